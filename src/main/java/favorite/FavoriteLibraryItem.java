package favorite;

import library.LibraryItem;
import library.LibraryViewHolder;
import ru.brarevel.library.database.Library;

/**
 * A library row attached to a favourites header. The parent is the header given to the constructor
 * and can be replaced through w.
 */
public class FavoriteLibraryItem extends LibraryItem implements v6.g_2<LibraryViewHolder, FavoriteHeaderItem> {
    private FavoriteHeaderItem parent;

    public FavoriteLibraryItem(Library library, FavoriteHeaderItem favoriteHeaderItem) {
        super(library);
        this.parent = favoriteHeaderItem;
        m(false);
        A(false);
    }

    @Override
    public FavoriteHeaderItem y() {
        return this.parent;
    }

    @Override
    public void w(FavoriteHeaderItem favoriteHeaderItem) {
        this.parent = favoriteHeaderItem;
    }
}
