package app.search;

/**
 * Told when a library's "more" row is tapped, to load the library's remaining hits.
 */
public interface MoreClickListener {
    void onMoreClicked(LibrarySearchItem item, LibraryModel library);
}
