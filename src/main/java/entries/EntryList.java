/*
 * Typed list of text entries that also keeps the Android Context it was created with, for
 * subclasses and callers through getContext.
 */
package entries;

import android.content.Context;

import java.util.ArrayList;

public abstract class EntryList<T extends TextEntry> extends ArrayList<T> {

    private final Context context;

    protected EntryList(final Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

}
