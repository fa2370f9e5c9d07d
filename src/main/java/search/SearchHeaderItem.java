package search;

import favorite.FavoriteHeaderItem;

/**
 * The header of a group of search results.
 */
public class SearchHeaderItem extends FavoriteHeaderItem {

    public SearchHeaderItem(String title) {
        super(title);
    }
}
