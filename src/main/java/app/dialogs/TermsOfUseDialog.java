/*
 * Shows the terms of use in a WebView inside an untitled dialog. onCreateView only binds the
 * error, progress and web views. onResume starts the load through PrayerWebLoader each time the
 * dialog resumes, and webViewCallback switches between the loader, the page and the error text as
 * the load progresses. onActivityCreated sizes the window from the screen.
 */
package app.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.brarevel.library.database.Prayer;
import ru.calrerel.allinone.R;
import ru.calrerel.library.AppActivity;
import ru.calrerel.library.wrappers.PrayerWebLoader;

public class TermsOfUseDialog extends androidx.fragment.app.DialogFragment
{
    private LinearLayout errorContainer;
    private TextView errorText;
    private RelativeLayout progressContainer;
    private WebView webView;

    /**
     * Uses the views bound in onCreateView, so it only works once that has run. A failed load
     * leaves the web view hidden and shows the error text.
     */
    private PrayerWebLoader.LoadListener webViewCallback = new PrayerWebLoader.LoadListener() {
        @Override
        public void onLoadStarted(View view)
        {
            errorContainer.setVisibility(View.GONE);
            webView.setVisibility(View.INVISIBLE);
            progressContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadFailed(View view)
        {
            progressContainer.setVisibility(View.GONE);
            errorContainer.setVisibility(View.VISIBLE);
            errorText.setText(R.string.message_error_load_page);
        }

        @Override
        public void onPageLoaded(View view)
        {
            progressContainer.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // 90% of each side, so a 1080 by 1920 phone screen gives 972 by 1728.
        int width = (int)(getResources().getDisplayMetrics().widthPixels * 0.9);
        int height = (int)(getResources().getDisplayMetrics().heightPixels * 0.9);

        // On tablets: height is the shorter side, width 80% of it
        if (AppActivity.isTablet())
        {
            // A 1600 by 2560 screen first gives 1440 by 2304, then a height of 1440 and a width of
            // 1152.
            height = Math.min(width, height);
            width  = Math.round(height * 0.8f);
        }

        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View contentView                 = inflater.inflate(R.layout.activity_terms_of_use, null);

        errorContainer                   = contentView.findViewById(R.id.error_message_container);
        errorText                        = contentView.findViewById(R.id.error_message);
        progressContainer                = contentView.findViewById(R.id.progress_loader_container);
        webView                          = contentView.findViewById(R.id.content);

        return contentView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so returning to the dialog reloads the page and the listener shows
        // the loader again.
        Prayer prayer = new Prayer(1818L);

        PrayerWebLoader.create(webView)
            .setPadding(R.color.black)
            .setListener(webViewCallback)
            .load(prayer);
    }
}
