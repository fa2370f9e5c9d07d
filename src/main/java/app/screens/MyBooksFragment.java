/*
 * Lists the user's library items in a RecyclerView, loaded off the main thread by MyBooksLoadTask.
 * onCreateView builds an empty adapter and starts the first load. It registers the adapter with
 * DownloadService and AudioConnector and this fragment with DatabaseUpdater, and onDestroyView
 * removes all three. Each database update starts a new load once the audio service is connected;
 * onPostExecute hides the loader, sets the empty placeholder and hands the list to the adapter.
 */
package app.screens;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import library.LibraryAdapter;
import ru.calrerel.allinone.R;
import ru.calrerel.library.audio.AudioConnector;
import ui.decoration.ListDividerDecoration;

public class MyBooksFragment extends MenuFragment implements DatabaseUpdater.UpdateListener {

    private LibraryAdapter adapter;
    /**
     * Written by the background load and read on the UI thread in onPostExecute and
     * updateEmptyState; each new load replaces it.
     */
    private List<BaseSelectionAdapter> books;
    private RelativeLayout progressLoader;
    private LinearLayout noAudioContainer;

    public static MyBooksFragment newInstance() {
        return new MyBooksFragment();
    }

    @Override
    public int getTitleRes() {
        return R.string.top_tab_layout_my_books;
    }

    /**
     * Each update starts a new task, but only after the audio service connection is available.
     */
    @Override
    public void onDataUpdated() {
        AudioConnector.whenConnected(new AudioConnector.ConnectionCallback() {
            @Override
            public void run() {
                new MyBooksLoadTask().execute();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.list, container, false);
        noAudioContainer = view.findViewById(R.id.no_audio_container);
        progressLoader = view.findViewById(R.id.progress_loader_container);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LibraryAdapter(this, layoutManager, new ArrayList<>());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity()));

        // The first load starts before the listeners below are registered, through the same path
        // as later updates.
        onDataUpdated();

        DownloadService.getInstance().addLibraryListener(adapter);
        DatabaseUpdater.getInstance().addListener(this);
        AudioConnector.addListener(adapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DownloadService.getInstance().removeLibraryListener(adapter);
        AudioConnector.removeListener(adapter);
        DatabaseUpdater.getInstance().removeListener(this);
    }

    public void updateEmptyState() {
        // Null, meaning not loaded yet, and a list of only the header row are treated alike and
        // show the no-audio placeholder.
        if (books == null || books.size() <= 1) {
            noAudioContainer.setVisibility(View.VISIBLE);
        } else {
            noAudioContainer.setVisibility(View.GONE);
        }
    }

    public class MyBooksLoadTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected void onPreExecute() {
            progressLoader.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object... objects) {
            long t = System.currentTimeMillis();

            // The result goes into the fragment's field, not the task, so a later task overwrites
            // an earlier one's list.
            books = LibraryRepository.getInstance().loadPayItems();

            // keep the loader visible for at least 500 ms
            long dt = System.currentTimeMillis() - t;
            // Pads the load up to defaultDelay: the thread sleeps for whatever part the load
            // didn't use, and not at all when the load alone took longer.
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
            // Hides the loader before the empty state is decided, so either the placeholder or the
            // list is what remains.
            progressLoader.setVisibility(View.GONE);
            updateEmptyState();
            // The list is handed over only if an adapter exists.
            if (adapter != null) {
                adapter.updateDataSet(books);
            }
        }
    }
}
