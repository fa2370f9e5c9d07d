/*
 * Runs a library search for a query string and shows one of three outcomes: a results list with a
 * sticky header, a please-enter message for an empty query, or a nothing-found message.
 * updateQuery cancels any running SearchTask before starting a new one. A cancelled AsyncTask gets
 * onCancelled instead of onPostExecute, so only the latest query updates the views. onCreateView
 * sets up the views hidden and runs the query from the arguments, or from saved state when
 * restoring.
 */
package app.screens;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.data.LibraryRepository;
import app.selection.BaseSelectionAdapter;
import app.util.AppUtils;
import ui.decoration.ListSpacingDecoration;
import ru.calrerel.allinone.R;
import favorite.SearchResultsAdapter;

public class SearchFragment extends SearchPageFragment {

    private RelativeLayout progressLoader;
    private RecyclerView resultsList;
    private SearchResultsAdapter resultsAdapter;
    private TextView errorMessage;
    private FrameLayout stickyHeader;
    private SearchTask searchTask;

    /**
     * The query is stored under "SEARCH_STRING", the same key onCreateView reads from the
     * arguments and from saved state.
     */
    public static SearchFragment newInstance(String query) {
        Bundle bundle = new Bundle();
        bundle.putString("SEARCH_STRING", query);

        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void updateQuery(String query, Object prayer) {
        // A null query is ignored and leaves whatever the screen already shows.
        if (query == null) {
            return;
        }

        if (searchTask != null) {
            searchTask.cancel(true);
        }
        searchTask = new SearchTask();
        searchTask.execute(query);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.names_search, container, false);
        resultsList = view.findViewById(R.id.recyclerView);
        stickyHeader = view.findViewById(R.id.sticky_header_container);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        // init adapter
        resultsAdapter = new SearchResultsAdapter(view, this, layoutManager, new ArrayList<>());
        resultsAdapter.expandItemsAtStartUp();
        resultsAdapter.setDisplayHeadersAtStartUp(true);

        resultsList.setLayoutManager(layoutManager);
        resultsList.setAdapter(resultsAdapter);
        resultsList.addItemDecoration(new ListSpacingDecoration(getActivity()));
        resultsList.setVisibility(View.GONE);

        errorMessage = view.findViewById(R.id.error_message);
        errorMessage.setVisibility(View.GONE);
        progressLoader = view.findViewById(R.id.progress_loader_container);
        progressLoader.setVisibility(View.GONE);

        // update query
        String query = getArguments().getString("SEARCH_STRING");
        // When restoring, the saved bundle's value replaces the argument; if the key is absent
        // there, getString returns null and updateQuery does nothing.
        if (savedInstanceState != null) {
            query = savedInstanceState.getString("SEARCH_STRING");
        }
        updateQuery(query, null);

        return view;
    }

    /**
     * The query and results are set in the background and read in onPostExecute.
     */
    public class SearchTask extends AsyncTask<String, Object, Object> {
        private String query;
        private List<BaseSelectionAdapter> results;

        @Override
        protected void onPreExecute() {
            // Hides every outcome view so only the loader shows while the search runs.
            resultsList.setVisibility(View.GONE);
            errorMessage.setVisibility(View.GONE);
            stickyHeader.setVisibility(View.GONE);
            progressLoader.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(String... strings) {
            long t = System.currentTimeMillis();

            query = strings[0];
            // The search runs even for an empty query; its results are then ignored in
            // onPostExecute.
            results = LibraryRepository.getInstance().searchItems(query);

            // keep the loader visible for at least 500 ms
            if (!query.isEmpty()) {
                // Only non-empty queries wait. An empty query shows its prompt at once. If the
                // search took 120 ms, the task sleeps 380 ms; if it took 600 ms, delay is negative
                // and there is no sleep.
                long dt = System.currentTimeMillis() - t;
                long delay = AppUtils.defaultDelay - dt;
                if (delay > 0) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            progressLoader.setVisibility(View.GONE);
            // The empty check comes first, so results are never read for an empty query. The size
            // check below needs searchItems to return a list rather than null.
            if (query == null || query.isEmpty()) {
                errorMessage.setText(R.string.common_please_enter);
                errorMessage.setVisibility(View.VISIBLE);
            } else if (results.size() > 0) {
                // The sticky header is shown only together with a non-empty result list.
                stickyHeader.setVisibility(View.VISIBLE);
                resultsAdapter.updateDataSet(results);
                resultsList.setVisibility(View.VISIBLE);
            } else {
                errorMessage.setText(R.string.common_nothing_found);
                errorMessage.setVisibility(View.VISIBLE);
            }
        }
    }
}
