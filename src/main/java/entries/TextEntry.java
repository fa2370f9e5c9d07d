/*
 * Immutable base for entries, pairing a text with a float scale; both are set once by the subclass
 * constructor.
 */
package entries;

public abstract class TextEntry {

    private final CharSequence text;
    private final float scale;

    protected TextEntry(final CharSequence text, final float scale) {
        this.text = text;
        this.scale = scale;
    }

    public CharSequence getText() {
        return this.text;
    }

}
