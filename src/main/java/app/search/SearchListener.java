package app.search;

/**
 * Marks a screen that shows server search results.
 */
public interface SearchListener {
}
