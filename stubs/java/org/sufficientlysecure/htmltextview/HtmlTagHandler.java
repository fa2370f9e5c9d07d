package org.sufficientlysecure.htmltextview;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * A plain stand-in for HtmlTagHandler of the html-textview library (org.sufficientlysecure, not in
 * any registry): the tag handler for Android's own Html.fromHtml. It handles only tables, which a
 * TextView cannot lay out: with a DrawTableLinkSpan set, a table's text is replaced by its link text.
 */
public class HtmlTagHandler implements Html.TagHandler {

    private DrawTableLinkSpan drawTableLinkSpan;
    private int tableStart;

    public void setDrawTableLinkSpan(DrawTableLinkSpan drawTableLinkSpan) {
        this.drawTableLinkSpan = drawTableLinkSpan;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!tag.equalsIgnoreCase("table")) {
            return;
        }
        if (opening) {
            tableStart = output.length();
        } else if (drawTableLinkSpan != null) {
            output.replace(tableStart, output.length(), drawTableLinkSpan.tableLinkText);
        }
    }
}
