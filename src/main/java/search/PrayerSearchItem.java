/*
 * A search result row for one prayer, built with the group header it belongs to and the query. On
 * bind it hands the prayer to the holder, bolds the query in the title and shows the library
 * title, or clears that line when the prayer has no library. highlight is shared with
 * LibrarySearchItem, which bolds library titles the same way. Two items count as equal when their
 * prayers share an id, whatever header or query they carry.
 */
package search;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import app.adapter.AdapterBase;
import app.selection.BaseSelectionAdapter;
import app.selection.ChildSelectableItem;
import ru.brarevel.library.database.Prayer;
import ru.calrerel.allinone.R;

/**
 * A prayer found by the search: its title with the match in bold and its library's title; a tap
 * opens the text.
 */
public class PrayerSearchItem extends BaseSelectionAdapter<PrayerSearchViewHolder> implements ChildSelectableItem<PrayerSearchViewHolder, SearchHeaderItem> {

    private Prayer prayer;
    /**
     * The header this row is grouped under; setParent can move the row to another group.
     */
    private SearchHeaderItem parent;
    private String query;

    public PrayerSearchItem(Prayer prayer, SearchHeaderItem header, String query) {
        this.prayer = prayer;
        this.parent = header;
        this.query = query;
    }

    /**
     * Bolds the first occurrence of the upper-cased query in the title.
     */
    static CharSequence highlight(String title, String query) {
        SpannableString text = new SpannableString(title);
        // Only the title is upper-cased, so the query has to arrive in upper case already. For the
        // title 'Отче наш' and the query 'НАШ', start is 5 and characters 5 to 8 turn bold; a
        // lower-case query finds nothing.
        int start = title.toUpperCase().indexOf(query);
        // An empty query would match at index 0 and make an empty span, so it is skipped.
        if (start > -1 && !query.isEmpty()) {
            // EXCLUSIVE_EXCLUSIVE keeps the bold from spreading to text inserted at either edge of
            // the span.
            text.setSpan(new StyleSpan(Typeface.BOLD), start, start + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.search_prayer_item;
    }

    @Override
    public PrayerSearchViewHolder createViewHolder(AdapterBase adapter, LayoutInflater inflater, ViewGroup parent) {
        return new PrayerSearchViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(AdapterBase adapter, PrayerSearchViewHolder holder, int position, List payloads) {
        holder.prayer = this.prayer;
        holder.titleView.setText(highlight(this.prayer.getTitle(), this.query));
        holder.libraryTitleView.setText(this.prayer.getLibrary() != null ? this.prayer.getLibrary().getTitle() : null);
    }

    @Override
    public SearchHeaderItem getParent() {
        return this.parent;
    }

    @Override
    public void setParent(SearchHeaderItem parent) {
        this.parent = parent;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares prayer ids only, so the same prayer found under another query is still equal.
        return this == obj || (obj instanceof PrayerSearchItem && this.prayer.getId().equals(((PrayerSearchItem) obj).prayer.getId()));
    }
}
