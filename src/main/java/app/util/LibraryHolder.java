/*
 * Holds a single Library reference, exposed through a getter.
 */
package app.util;

import ru.brarevel.library.database.Library;

public class LibraryHolder {
    private Library library;

    public Library getLibrary() {
        return library;
    }
}
