/*
 * Builds the "more" row that follows a library's listed server hits. Binding writes the library's
 * remaining-hit count into a formatted string and stores the item on the holder. A tap then passes
 * that item and its LibraryModel to the SearchAdapter's MoreClickListener. The header parent is
 * made from the library title when the item is built, and the loading flag is only stored and
 * returned, never used when binding.
 */
package app.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import app.adapter.AdapterBase;
import app.selection.BaseSelectionAdapter;
import app.selection.ChildSelectableItem;
import app.viewholder.BaseViewHolder;
import ru.calrerel.allinone.R;
import search.SearchHeaderItem;

/**
 * The "more" row of a library whose server hits are not all shown; a tap tells the adapter's
 * MoreClickListener.
 */
public class LibrarySearchItem extends BaseSelectionAdapter<LibrarySearchItem.ViewHolder> implements ChildSelectableItem<LibrarySearchItem.ViewHolder, SearchHeaderItem> {

    private LibraryModel model;
    private SearchHeaderItem parent;
    private boolean loading;

    public LibrarySearchItem(LibraryModel model) {
        this.model = model;
        // Each item builds its own header from the library title, so rows of the same library hold
        // separate header objects unless setParent replaces them.
        this.parent = new SearchHeaderItem(model.getLibrary().getTitle());
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public LibraryModel getModel() {
        return model;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.search_more_item;
    }

    @Override
    public ViewHolder createViewHolder(AdapterBase adapter, LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(AdapterBase adapter, ViewHolder holder, int position, List payloads) {
        // Holders are reused across rows, so the item must be set on every bind; onClick reads
        // this field to know which library to load.
        holder.item = this;
        // The remaining count fills the string's placeholder, so a model with 12 hits left shows
        // 12 in the row.
        holder.moreView.setText(holder.itemView.getContext().getString(R.string.search_in_libraries_more, this.model.getRemainingCount()));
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
        // Rows match by library id alone, so two rows of one library are equal even when their
        // remaining counts differ.
        return this == obj || (obj instanceof LibrarySearchItem && this.model.getLibrary().getId().equals(((LibrarySearchItem) obj).model.getLibrary().getId()));
    }

    static class ViewHolder extends BaseViewHolder {

        TextView moreView;
        LibrarySearchItem item;

        ViewHolder(View view, AdapterBase adapter) {
            super(view, adapter);
            this.moreView = view.findViewById(R.id.more);
        }

        @Override
        public void onClick(View view) {
            // The item-click handling of the base holder runs first; the cast needs this holder's
            // adapter to be a SearchAdapter whose listener was set through addListener.
            super.onClick(view);
            ((SearchAdapter) adapter).moreClickListener.onMoreClicked(item, item.getModel());
        }
    }
}
