/*
 * Shortens a library description in a TextView to a line limit and appends a tappable expand
 * marker. ellipsizeWithLink saves the full text in the view's tag, waits for the next layout pass
 * to learn where lines end, rebuilds the text as HTML with the marker, and applyClickSpan puts a
 * click span over that marker. With expanded set, a tap restores the full text from the tag. The
 * resulting span or full text is handed to the LibraryDescriptionItem through setSpannable, so a
 * later bind can reuse it instead of measuring again.
 */
package library;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.calrerel.allinone.R;

public class DescriptionHolder extends RecyclerView.ViewHolder {

    public TextView description;
    public TextView signature;

    public DescriptionHolder(View view) {
        super(view);
        signature = view.findViewById(R.id.library_signature);
        description = view.findViewById(R.id.library_description);
    }

    /**
     * Copies the spanned text and, if its plain text contains expandText, covers the first
     * occurrence with a non-underlined click span; otherwise the copy comes back with no click
     * span. When expanded is true a tap puts back the full text saved in the tag and caches it on
     * the item; when false it puts back the full text and runs ellipsizeWithLink again with three
     * lines, the fixed marker and expanded true.
     */
    public SpannableStringBuilder applyClickSpan(final Spanned spanned,
                                                 final TextView textView, final int maxLines, final String expandText, final boolean expanded, final LibraryDescriptionItem item) {
        final String text = spanned.toString();

        final SpannableStringBuilder span = new SpannableStringBuilder(spanned);

        if (text.contains(expandText)) {
            span.setSpan(new UnderlineSpan(false) {
                             @Override
                             public void onClick(final View widget) {
                                 if (expanded) {

                                     // Setting the existing layout params again requests a new
                                     // layout, so the view is measured for the longer text.
                                     textView.setLayoutParams(textView.getLayoutParams());

                                     textView.setText(textView.getTag()
                                                              .toString(), TextView.BufferType.SPANNABLE);

                                     textView.invalidate();
                                     // Caching the full text makes the next bind show the
                                     // description expanded instead of shortening it again.
                                     item.setSpannable(new SpannableStringBuilder(textView.getTag().toString()));
                                 } else {
                                     textView.setLayoutParams(textView.getLayoutParams());
                                     textView.setText(textView.getTag()
                                                              .toString(), TextView.BufferType.SPANNABLE);
                                     textView.invalidate();
                                     // The new shortening takes effect only after the next layout,
                                     // because ellipsizeWithLink defers its work to a layout
                                     // listener.
                                     ellipsizeWithLink(textView, 3, "ещё", true, item);
                                 }
                             }
                         },

                    text.indexOf(expandText), text.indexOf(expandText) + expandText.length(),
                    0);
        }

        return span;
    }

    public void ellipsizeWithLink(final TextView textView,
                                  final int maxLines, final String expandText, final boolean expanded, final LibraryDescriptionItem item) {

        // The tag keeps the unshortened text and is set only while empty, so later calls restore
        // from the original description rather than an already shortened one.
        if (textView.getTag() == null) {
            textView.setTag(textView.getText());
        }

        ViewTreeObserver vto = textView.getViewTreeObserver();
        // Line ends and line counts are known only after layout, so the shortening waits for the
        // next global layout pass.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = textView.getViewTreeObserver();
                // The listener removes itself on its first call so it runs once; left registered,
                // each later layout would shorten the text again.
                obs.removeGlobalOnLayoutListener(this);
                SpannableStringBuilder span = null;
                String text;
                int index;

                // A limit of zero keeps only the first line and appends the marker after a space,
                // without HTML styling.
                if (maxLines == 0) {
                    index = textView.getLayout().getLineEnd(
                            0);
                    text = textView.getText().subSequence(0,
                            index - expandText.length() + 1)
                            + " "
                            + expandText;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    span = applyClickSpan(Html.fromHtml(textView.getText()
                                                                .toString()), textView, maxLines, expandText, expanded, item);

                    textView.setText(span, TextView.BufferType.SPANNABLE);

                } else if (maxLines > 0 && textView.getLineCount() > maxLines) {

                    // Example: with maxLines 3, a three-character marker and the third line ending
                    // at offset 120, the first 118 characters are kept, since index minus marker
                    // length plus one trims room before the dots and the bold coloured marker are
                    // added as HTML.
                    index = textView.getLayout().getLineEnd(
                            maxLines - 1);
                    text = textView.getText().subSequence(0,
                            index - expandText.length() + 1)
                            + "... <b><font color=\"#ff3b30\">"
                            + expandText
                            + "</font></b>";
                    // The text is set as plain markup, read back and parsed by Html.fromHtml so
                    // the bold and colour tags become spans; LinkMovementMethod is needed for the
                    // click span to receive taps.
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    span = applyClickSpan(Html.fromHtml(textView.getText()
                                                                .toString()), textView, maxLines, expandText, expanded, item);

                    textView.setText(span, TextView.BufferType.SPANNABLE);
                } else {

                    // Reached when maxLines is negative, or positive with the text already
                    // fitting; in the second case this test fails and nothing changes, while a
                    // negative limit always passes and appends the marker after the whole text.
                    if (textView.getLineCount() > maxLines) {


                        index = textView
                                .getLayout()
                                .getLineEnd(
                                        textView.getLayout()
                                                .getLineCount() - 1);

                        text = textView.getText().subSequence(0, index)
                                + " <b><font color=\"#ff3b30\">"
                                + expandText
                                + "</font></b>";

                        textView.setText(text);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        span = applyClickSpan(Html.fromHtml(textView
                                .getText().toString()), textView, index,

                                expandText, expanded, item);

                        textView.setText(span, TextView.BufferType.SPANNABLE);
                    }

                }
                // When no branch rewrote the text the span is still null, so the item's cache is
                // cleared and the next bind shortens the description again.
                item.setSpannable(span);

            }

        });

    }

}
