package favorite;

import ru.brarevel.library.database.Track;

/**
 * A prayer row under a header. Binding, clicks and equals are inherited, so two children with the
 * same track and position are equal whatever their parent.
 */
public class FavoritePrayerChildItem extends FavoritePrayerItem implements v6.g_2<FavoritePrayerViewHolder, FavoriteHeaderItem> {
    private FavoriteHeaderItem parent;

    public FavoritePrayerChildItem(Track track, FavoriteHeaderItem favoriteHeaderItem) {
        super(track);
        m(false);
        A(false);
        this.parent = favoriteHeaderItem;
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
