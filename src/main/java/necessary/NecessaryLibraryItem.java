package necessary;

import favorite.FavoriteLibraryItem;
import ru.brarevel.library.database.Library;

/**
 * A library row under its group header.
 */
public class NecessaryLibraryItem extends FavoriteLibraryItem {

    public NecessaryLibraryItem(Library library, NecessaryGroupItem group) {
        super(library, group);
    }
}
