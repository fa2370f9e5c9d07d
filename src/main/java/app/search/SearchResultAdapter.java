package app.search;

import androidx.fragment.app.Fragment;

import java.util.List;

import app.fragment.FragmentAdapter;

/**
 * The hits of the search in the open text.
 */
public class SearchResultAdapter extends FragmentAdapter<SearchResult> {

    public SearchResultAdapter(Fragment fragment, List<SearchResult> results) {
        super(fragment, results);
    }
}
