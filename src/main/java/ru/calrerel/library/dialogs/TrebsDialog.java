/*
 * Shows a one-time hint dialog whose message is built from an HTML string resource, with its links
 * drawn without underline. showIfDue reads and clears a preference flag before showing the dialog,
 * so the hint appears at most once each time that flag is set. A tap on the text runs the optional
 * content listener and then dismisses the dialog. A tap on OK or on the backdrop only dismisses
 * it.
 */
package ru.calrerel.library.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import org.greenrobot.eventbus.EventBus;

import app.util.BusEvent;

import ru.calrerel.allinone.R;
import ru.calrerel.library.wrappers.AppPreferences;

public class TrebsDialog extends DialogFragment {
    /**
     * Optional; while null, a tap on the text only dismisses the dialog.
     */
    private View.OnClickListener contentClickListener;
    private void onRootClick(View ignored){
        dismiss();
    }

    private void onOkClick(View ignored){
        dismiss();
    }

    /**
     * Hands the listener the content TextView rather than the clicked view, then dismisses whether
     * or not a listener was set.
     */
    private void notifyContentClick(TextView content, View ignored){
        if(contentClickListener!=null){
            contentClickListener.onClick(content);
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is null when the fragment is not shown as a dialog, so the window changes
        // are skipped.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            if(getDialog().getWindow()!=null) {
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        View view = inflater.inflate(R.layout.trebs_dialog, null);
        final TextView content = view.findViewById(R.id.content);
        Spannable spannable = (Spannable) Html.fromHtml(getString(R.string.message_feature_trebs_content));
        URLSpan[] urls = spannable.getSpans(0, spannable.length(), URLSpan.class);
        // Links keep their spans but are shown without underline
        for(final URLSpan span : urls) {
            spannable.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint tp) {
                    tp.setUnderlineText(false);
                }
            }, spannable.getSpanStart(span), spannable.getSpanEnd(span), 0);
        }
        content.setText(spannable);
        content.setOnClickListener(v -> notifyContentClick(content, v));
        final Button ok = view.findViewById(R.id.btnOK);
        ok.setOnClickListener(this::onOkClick);
        // Taps that reach the root view close the dialog.
        view.setOnClickListener(this::onRootClick);
        return view;
    }

    /**
     * Shows the hint once, while AppPreferences says it is due; a tap on its text opens the trebs
     * screen (event 52).
     */
    public static void showIfDue(FragmentManager fragmentManager) {
        if (AppPreferences.isShowTrebsTooltip()) {
            // The flag is cleared before show is called, so a dismissed or lost dialog is not
            // offered again.
            AppPreferences.setShowTrebsTooltip(false);
            TrebsDialog dialog = new TrebsDialog();
            // Posts on the default EventBus with a null payload.
            dialog.setContentClickListener(v -> EventBus.getDefault().post(new BusEvent(52, null)));
            dialog.show(fragmentManager, "trebs_dialog");
        }
    }

    /**
     * A later call replaces the earlier listener.
     */
    public void setContentClickListener(View.OnClickListener listener){
        contentClickListener = listener;
    }
}
