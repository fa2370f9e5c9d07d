package necessary;

import favorite.FavoriteHeaderItem;
import ru.brarevel.library.database.NecessaryGroup;

/**
 * The header of a group of necessary books, showing the group's title.
 */
public class NecessaryGroupItem extends FavoriteHeaderItem {

    public NecessaryGroupItem(NecessaryGroup group) {
        super(group.getTitle());
    }
}
