package favorite;

import app.selection.ChildSelectableItem;
import library.LibraryItem;
import library.LibraryViewHolder;
import ru.brarevel.library.database.Library;

/**
 * A library row attached to a favourites header. The parent is the header given to the constructor
 * and can be replaced through setParent.
 */
public class FavoriteLibraryItem extends LibraryItem implements ChildSelectableItem<LibraryViewHolder, FavoriteHeaderItem> {
    private FavoriteHeaderItem parent;

    public FavoriteLibraryItem(Library library, FavoriteHeaderItem favoriteHeaderItem) {
        super(library);
        this.parent = favoriteHeaderItem;
        setDraggable(false);
        setSwipeable(false);
    }

    @Override
    public FavoriteHeaderItem getParent() {
        return this.parent;
    }

    @Override
    public void setParent(FavoriteHeaderItem favoriteHeaderItem) {
        this.parent = favoriteHeaderItem;
    }
}
