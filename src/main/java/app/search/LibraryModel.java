package app.search;

import ru.brarevel.library.database.Library;

/**
 * A library with server search hits, and how many of its hits are not shown yet.
 */
public class LibraryModel {
    private Library library;
    private Integer remainingCount;

    public LibraryModel(Library library, int remainingCount) {
        this.library = library;
        this.remainingCount = remainingCount;
    }

    public Library getLibrary() {
        return library;
    }

    public Integer getRemainingCount() {
        return remainingCount;
    }
}
