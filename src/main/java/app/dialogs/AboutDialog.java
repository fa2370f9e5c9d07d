/*
 * Shows an about page in a borderless, untitled dialog that fills most of the screen. onCreateView
 * inflates the layout and keeps its four views, onActivityCreated sizes the window, and onResume
 * starts loading the page into the web view. The load listener then switches between a progress
 * view, an error message and the page itself as the load reports its state.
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

import androidx.fragment.app.DialogFragment;

import ru.brarevel.library.database.Prayer;
import ru.calrerel.allinone.R;
import ru.calrerel.library.AppActivity;
import ru.calrerel.library.wrappers.PrayerWebLoader;

public class AboutDialog extends DialogFragment {
	
	private LinearLayout errorContainer;
	private TextView errorMessage;
	private RelativeLayout progressContainer;
	private WebView contentView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Both sides start at 90% of the screen. On a tablet the dialog becomes a landscape box:
		// on a 1080x1920 screen, 972x1728 turns into width round(972*0.8)=778 and height 972.
		int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
		int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.9);

		if (AppActivity.isTablet()) {
			int tabletWidth = Math.round(Math.min(width, height) * 0.8f);
			height = Math.min(width, height);
			width = tabletWidth;
		}

		getDialog().getWindow().setLayout(width, height);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));

		View rootView = inflater.inflate(R.layout.activity_about, null);

		errorContainer = rootView.findViewById(R.id.error_message_container);
		errorMessage = rootView.findViewById(R.id.error_message);
		progressContainer = rootView.findViewById(R.id.progress_loader_container);
		contentView = rootView.findViewById(R.id.content);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so the page is loaded again each time the dialog returns to the
		// foreground; the page id comes from an integer resource and is boxed to Long for the
		// Prayer constructor.
		PrayerWebLoader.create(contentView)
			.setPadding(R.color.black)
			.setListener(stateListener)
			.load(new Prayer(Long.valueOf(getResources().getInteger(R.integer.about_page_id))));
	}

    private PrayerWebLoader.LoadListener stateListener = new PrayerWebLoader.LoadListener() {

        @Override
        public void onLoadStarted(View webView) {
            errorContainer.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the web view's layout space while it loads behind
            // the progress view.
            contentView.setVisibility(View.INVISIBLE);
            progressContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadFailed(View webView) {
            // The content view is not changed here; only the progress view is swapped for the
            // error text.
            progressContainer.setVisibility(View.GONE);
            errorContainer.setVisibility(View.VISIBLE);
            errorMessage.setText(R.string.message_error_load_page);
        }

        @Override
        public void onPageLoaded(View webView) {
            progressContainer.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }

    };

}
