package search;

import android.widget.TextView;

import java.util.List;

import app.adapter.AdapterBase;
import favorite.FavoriteLibraryItem;
import library.LibraryViewHolder;
import ru.brarevel.library.database.Library;
import ru.calrerel.allinone.R;

/**
 * A library found by the search, shown as a library row with the match in bold; a tap opens the
 * library.
 */
public class LibrarySearchItem extends FavoriteLibraryItem {

    private String query;

    public LibrarySearchItem(Library library, SearchHeaderItem header, String query) {
        super(library, header);
        this.query = query;
    }

    @Override
    public void bindViewHolder(AdapterBase adapter, LibraryViewHolder holder, int position, List payloads) {
        super.bindViewHolder(adapter, holder, position, payloads);
        TextView titleView = holder.itemView.findViewById(R.id.tvTitle);
        titleView.setText(PrayerSearchItem.highlight(getLibrary().getTitle(), this.query));
    }
}
