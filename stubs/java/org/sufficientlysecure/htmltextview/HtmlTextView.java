package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A plain stand-in for HtmlTextView of the html-textview library (org.sufficientlysecure, not in any
 * registry). It has only what DynamicContentWrapper and SubscribeViewHolder use: a TextView for
 * layouts, and removeHtmlBottomPadding for the text that Android's own Html.fromHtml gives.
 */
public class HtmlTextView extends TextView {

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Html.fromHtml ends a paragraph with newlines; this drops the trailing ones and keeps the spans.
     */
    public static CharSequence removeHtmlBottomPadding(CharSequence text) {
        while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
            text = text.subSequence(0, text.length() - 1);
        }
        return text;
    }
}
