/*
 * Loads a prayer's stored HTML, keeps only what lies between its body tags, and renders it with
 * one text color and no StyleSpans. loadPrayer parses on a background AsyncTask and applies the
 * color and span removal when it finishes. getPrayerText does similar work synchronously and
 * returns plain text. The single-argument constructor leaves the view null, so loadPrayer and
 * setCentered need the two-argument form.
 */
package ru.calrerel.library.wrappers;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;

import org.sufficientlysecure.htmltextview.DrawTableLinkSpan;
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTagHandler;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import ru.brarevel.library.database.Prayer;
import app.util.FileManager;

public class DynamicContentWrapper {
    /**
     * Holds at most one in-flight load, replaced on each loadPrayer call.
     */
    private ContentLoadTask loadTask;
    private HtmlTextView textView;
    private Activity activity;
    /**
     * Read when a load finishes, not when it starts, so a color set while loading still applies.
     */
    private int textColor = Color.BLACK;
    private boolean enabled = false;

    public DynamicContentWrapper(Activity activity){
        this.activity = activity;
    }

    public DynamicContentWrapper(Activity activity, HtmlTextView view){
        textView = view;
        this.activity = activity;
    }

    public static DynamicContentWrapper create(Activity activity, HtmlTextView view){
        return new DynamicContentWrapper(activity, view);
    }

    public void loadPrayer(Prayer prayer){
        // Cancelling the earlier task means AsyncTask skips its onPostExecute, so a slower old
        // prayer cannot overwrite the newer one.
        if(loadTask != null){
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new ContentLoadTask(prayer);
        loadTask.execute();
    }

    public DynamicContentWrapper setCentered(boolean value){
        // false leaves the gravity unchanged rather than resetting it.
        if(value){
            textView.setGravity(Gravity.CENTER);
        }
        return this;
    }

    public DynamicContentWrapper setTextColor(int color){
        textColor = color;
        return this;
    }

    public String getPrayerText(Long prayerId){
        Spannable span;
        Prayer prayer = new Prayer(prayerId);
        String prayerRawText = FileManager.loadPrayerText(activity, prayer);
        if(prayerRawText != null) {
            try {
                // 6 is the length of "<body>". Example: "<html><body>Hi</body>" gives start 12 and
                // end 14, so "Hi".
                String text = prayerRawText.substring(prayerRawText.indexOf("<body>") + 6, prayerRawText.lastIndexOf("</body>"));
                HtmlTagHandler config = new HtmlTagHandler();
                Spanned str = Html.fromHtml(text,
                        null,
                        config);
                span = (Spannable) HtmlTextView.removeHtmlBottomPadding(str);
                ForegroundColorSpan color = new ForegroundColorSpan(textColor);
                span.setSpan(color, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                removeBoldSpans(span);
                // toString drops every span, so the caller gets plain text.
                return span.toString();
            } catch (Exception e){
                return "";
            }
        } else {
            return "";
        }
    }


    public Spannable removeBoldSpans(Spannable span) {
        Log.d("DynamicContentWrapper", "Try to unbold selected text..");
        int textLength = span.length();
        // Collects every StyleSpan across the whole text, italic as well as bold, and removes each
        // one.
        StyleSpan[] spans = span.getSpans(0, textLength, StyleSpan.class);
        for (StyleSpan spanItem : spans) {
            span.removeSpan(spanItem);
        }
        return span;
    }

    private class ContentLoadTask extends AsyncTask<Object, Object, Spanned>{

        private Prayer prayer;

        public ContentLoadTask(Prayer prayer){
            this.prayer = prayer;
        }

        @Override
        protected Spanned doInBackground(Object... params) {
            String prayerRawText = FileManager.loadPrayerText(activity, this.prayer);
            // The check keeps substring from getting an end index before its start.
            if(prayerRawText != null && prayerRawText.lastIndexOf("</body>") >= prayerRawText.indexOf("<body>") + 6) {
                String text = prayerRawText.substring(prayerRawText.indexOf("<body>") + 6, prayerRawText.lastIndexOf("</body>"));
                HtmlTagHandler config = new HtmlTagHandler();
                DrawTableLinkSpan tableConfig = new DrawTableLinkSpan();
                tableConfig.setTableLinkText("[tap for table]");
                config.setDrawTableLinkSpan(tableConfig);
                Spanned str = Html.fromHtml(text,
                        new HtmlHttpImageGetter(textView),
                        config);
                return (Spanned) HtmlTextView.removeHtmlBottomPadding(str);
            } else {
                // No text, or none that closes its body after opening it, gives null, which leaves
                // the view showing whatever text it had before.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Spanned result) {
            if(result != null) {
                // Runs on the main thread, so touching the view here is allowed; the cast assumes
                // the parsed result is mutable.
                Spannable spanItem = (Spannable) result;
                ForegroundColorSpan color = new ForegroundColorSpan(textColor);
                // SPAN_EXCLUSIVE_EXCLUSIVE over 0..length colors all current text without
                // spreading to text inserted at either end.
                spanItem.setSpan(color, 0, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                removeBoldSpans(spanItem);
                textView.setText(result);
            }
        }
    }

}
