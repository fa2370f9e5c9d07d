/*
 * A favourite prayer row tied to a header item: it stores that header as its parent, lets
 * setParent replace it, and turns off drag and swipe at construction.
 */
package favorite;

import app.selection.ChildSelectableItem;
import ru.brarevel.library.database.Track;

public class FavoritePrayerChildItem extends FavoritePrayerItem implements ChildSelectableItem<FavoritePrayerViewHolder, FavoriteHeaderItem> {
    private FavoriteHeaderItem parent;

    public FavoritePrayerChildItem(Track track, FavoriteHeaderItem favoriteHeaderItem) {
        super(track);
        setDraggable(false);
        setSwipeable(false);
        this.parent = favoriteHeaderItem;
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
