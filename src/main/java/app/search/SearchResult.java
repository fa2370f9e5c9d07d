package app.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import app.adapter.AdapterBase;
import app.selection.BaseSelectionAdapter;
import ru.brarevel.library.database.Prayer;
import ru.calrerel.allinone.R;
import ru.calrerel.library.utils.LocalSearchResultInfo;

/**
 * A hit of the search in the open text: the snippet around it, and where the reader finds it (the
 * nearest word anchor and the direction from it). A tap opens the text at the hit.
 */
public class SearchResult extends BaseSelectionAdapter<SearchResultViewHolder> {

    private Prayer prayer;
    private int anchorIndex;
    private int direction;
    private String snippet;
    private String query;

    public SearchResult(Prayer prayer, int anchorIndex, int direction, String snippet, String query) {
        this.prayer = prayer;
        this.anchorIndex = anchorIndex;
        this.direction = direction;
        this.snippet = snippet;
        this.query = query;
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
        holder.titleView.setVisibility(View.GONE);
        holder.countView.setVisibility(View.GONE);
        holder.contextView.setText(this.snippet);

        Bundle arguments = new Bundle();
        arguments.putLong("LIBRARY_ID", this.prayer.getLibraryId());
        arguments.putLong("PRAYER_ID", this.prayer.getId());
        arguments.putString("SEARCH_QUERY", this.query);
        // The reader calls search(getContext(), getAllContextCount(), getWordIndex()) as
        // (query, anchor index, direction), and the constructor takes them in that order.
        arguments.putParcelable("LOCAL_SEARCH_RESULT_INFO", new LocalSearchResultInfo(this.query, this.anchorIndex, this.direction));
        holder.arguments = arguments;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof SearchResult && this.anchorIndex == ((SearchResult) obj).anchorIndex
                && this.direction == ((SearchResult) obj).direction && this.prayer.getId().equals(((SearchResult) obj).prayer.getId()));
    }
}
