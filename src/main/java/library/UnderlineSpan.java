/*
 * Clickable span whose only styling is an underline switched on or off; subclasses supply onClick.
 */
package library;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class UnderlineSpan extends ClickableSpan {

    private boolean underline;

    public UnderlineSpan(final boolean underline) {
        this.underline = underline;
    }

    @Override
    public void updateDrawState(final TextPaint tp) {
        // ClickableSpan's own drawing is not called, so its link colour is skipped and the text
        // keeps its existing colour.
        tp.setUnderlineText(this.underline);
    }

}
