/*
 * Shows the necessary-books list with items expanded and headers displayed. NecessaryBooksLoadTask
 * loads it once the audio service is connected and hides the list while the loader is visible. The
 * fragment implements the database update listener with an empty method and is not added to
 * DatabaseUpdater here, so the list loads once per created view. The adapter is the only listener
 * registered with DownloadService and is removed in onDestroyView.
 */
package app.screens;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.audiodownload.DownloadService;
import app.data.DatabaseUpdater;
import app.data.LibraryRepository;
import app.selection.BaseSelectionAdapter;
import app.util.AppUtils;
import necessary.NecessaryBooksAdapter;
import ru.calrerel.allinone.R;
import ru.calrerel.library.audio.AudioConnector;
import ui.decoration.ListDividerDecoration;

public class NecessaryBooksFragment extends MenuFragment implements DatabaseUpdater.UpdateListener {

    private NecessaryBooksAdapter adapter;
    private RecyclerView recyclerView;
    private RelativeLayout progressLoader;

    public static NecessaryBooksFragment newInstance() {
        return new NecessaryBooksFragment();
    }

    @Override
    public int getTitleRes() {
        return R.string.top_tab_layout_necessary;
    }

    /**
     * Left empty, so database updates don't reload this list.
     */
    @Override
    public void onDataUpdated() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.list, container, false);
        progressLoader = view.findViewById(R.id.progress_loader_container);
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity()));
        adapter = new NecessaryBooksAdapter(this, layoutManager, new ArrayList<>());
        // Expansion and header display are configured before the adapter is attached and filled.
        adapter.expandItemsAtStartUp();
        adapter.setDisplayHeadersAtStartUp(true);
        recyclerView.setAdapter(adapter);
        DownloadService.getInstance().addLibraryListener(adapter);
        // The load is queued until the audio service connection is available, then runs on a
        // background thread.
        AudioConnector.whenConnected(new AudioConnector.ConnectionCallback() {
            @Override
            public void run() {
                new NecessaryBooksLoadTask().execute();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DownloadService.getInstance().removeLibraryListener(adapter);
    }

    public class NecessaryBooksLoadTask extends AsyncTask<Object, Object, Object> {

        /**
         * Each task keeps its own list, filled in the background and read in onPostExecute.
         */
        private List<BaseSelectionAdapter> books;

        @Override
        protected void onPreExecute() {
            progressLoader.setVisibility(View.VISIBLE);
            // The list is hidden during the load, so rows from an earlier load aren't seen under
            // the loader.
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        protected Object doInBackground(Object... objects) {
            long t = System.currentTimeMillis();

            books = LibraryRepository.getInstance().loadNecessaryItems();

            // keep the loader visible for at least 500 ms
            long dt = System.currentTimeMillis() - t;
            // Sleeps for whatever part of defaultDelay the load didn't use; a load longer than
            // defaultDelay gets no sleep.
            long stage = AppUtils.defaultDelay - dt;
            if (stage > 0) {
                try {
                    Thread.sleep(stage);
                } catch (InterruptedException e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            progressLoader.setVisibility(View.GONE);
            // The list is handed over only if an adapter exists.
            if (adapter != null) {
                adapter.updateDataSet(books);
            }

            // The list is shown again whether or not the adapter received data.
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
