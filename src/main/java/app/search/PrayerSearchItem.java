/*
 * Builds a server-search row for one prayer. Binding shows the prayer title, the hit's context
 * text and a count string from allContextCount. It also stores a Bundle on the holder, which
 * SearchResultViewHolder hands to openPrayer on a tap. The Bundle carries the library and prayer
 * ids, the query and a GlobalSearchResultInfo made from the query and the word index. The header
 * parent is made from the library title in the constructor, and the LibraryModel itself is not
 * kept.
 */
package app.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import app.adapter.AdapterBase;
import app.selection.BaseSelectionAdapter;
import app.selection.ChildSelectableItem;
import ru.brarevel.library.database.Prayer;
import ru.calrerel.allinone.R;
import ru.calrerel.library.utils.GlobalSearchResultInfo;
import search.SearchHeaderItem;

/**
 * A prayer with server search hits: its title, the context of its first hit and its number of
 * hits, under its library's header. A tap opens the text at that hit.
 */
public class PrayerSearchItem extends BaseSelectionAdapter<SearchResultViewHolder> implements ChildSelectableItem<SearchResultViewHolder, SearchHeaderItem> {

    private String query;
    private Prayer prayer;
    private Integer wordIndex;
    private Integer allContextCount;
    private String context;
    private SearchHeaderItem parent;

    public PrayerSearchItem(String query, LibraryModel library, Prayer prayer, Integer wordIndex, Integer allContextCount, String context) {
        this.query = query;
        this.prayer = prayer;
        this.wordIndex = wordIndex;
        this.allContextCount = allContextCount;
        this.context = context;
        // Only the library title is taken, so later changes to the LibraryModel do not reach this
        // header.
        this.parent = new SearchHeaderItem(library.getLibrary().getTitle());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.search_result_item;
    }

    @Override
    public SearchResultViewHolder createViewHolder(AdapterBase adapter, LayoutInflater inflater, ViewGroup parent) {
        return new SearchResultViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(AdapterBase adapter, SearchResultViewHolder holder, int position, List payloads) {
        holder.titleView.setText(this.prayer.getTitle());
        holder.contextView.setText(this.context);
        // The total hit count fills the string's placeholder; a prayer with 3 hits shows 3, while
        // the context text shows just one hit.
        holder.countView.setText(holder.itemView.getContext().getString(R.string.search_in_libraries_conformity_1, this.allContextCount));

        // The reader searches the query in the text and selects the hit's word.
        Bundle arguments = new Bundle();
        // A fresh Bundle is built on each bind, so the holder never keeps arguments from the row
        // it showed before.
        arguments.putLong("LIBRARY_ID", this.prayer.getLibraryId());
        arguments.putLong("PRAYER_ID", this.prayer.getId());
        arguments.putString("SEARCH_QUERY", this.query);
        arguments.putParcelable("GLOBAL_SEARCH_RESULT_INFO", new GlobalSearchResultInfo(this.query, this.wordIndex));
        holder.arguments = arguments;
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
        // Equality uses the prayer id only, so two items for the same prayer with different word
        // indexes count as one row.
        return this == obj || (obj instanceof PrayerSearchItem && this.prayer.getId().equals(((PrayerSearchItem) obj).prayer.getId()));
    }
}
