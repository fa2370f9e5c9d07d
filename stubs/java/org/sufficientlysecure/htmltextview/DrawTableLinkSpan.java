package org.sufficientlysecure.htmltextview;

/**
 * A plain stand-in for DrawTableLinkSpan of the html-textview library (org.sufficientlysecure, not
 * in any registry); here it only holds the text that HtmlTagHandler shows in place of a table.
 */
public class DrawTableLinkSpan {

    String tableLinkText = "";

    public void setTableLinkText(String tableLinkText) {
        this.tableLinkText = tableLinkText;
    }
}
