/*
 * Shows the library items of one rubric as a vertical list on phones or a grid on tablets, loading
 * them off the main thread. onCreate reads the rubric id from the arguments. onCreateView builds
 * the RecyclerView and adapter, then calls onDataUpdated, which starts a LoadRubricTask from an
 * AudioConnector callback. That task fills the libraries field, and its onPostExecute hides the
 * progress view, toggles the empty placeholder and hands the list to the adapter. Listeners added
 * in onCreateView (the download one on phones only) are removed in onDestroyView, which also
 * cancels the held load.
 */
package app.screens;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.audiodownload.DownloadService;
import app.data.DatabaseUpdater;
import app.data.LibraryRepository;
import app.reader.AccessControl;
import app.selection.BaseSelectionAdapter;
import app.util.AppUtils;
import library.LibraryAdapter;
import ru.brarevel.library.database.Rubric;
import ru.calrerel.allinone.R;
import ru.calrerel.library.AppActivity;
import ru.calrerel.library.audio.AudioConnector;
import ui.decoration.GridSpacingDecoration;
import ui.decoration.ListDividerDecoration;

public class LibraryFragment extends MenuFragment implements DatabaseUpdater.UpdateListener {


    /**
     * Only the most recently started load is held here, so it is the one onDestroyView cancels.
     */
    private  LoadRubricTask loadTask;
    /**
     * Null until a load finds its rubric; after that it holds the repository's list, which is
     * passed to the adapter.
     */
    private List<BaseSelectionAdapter> libraries;
    private  LinearLayout noAudioContainer;
    private  RelativeLayout progressContainer;
    /**
     * Set from the arguments in onCreate and stays null when the fragment has no arguments.
     */
    private  Long rubricId;
    private LibraryAdapter adapter;



    public static LibraryFragment newInstance(Bundle args) {
        LibraryFragment fragment = new LibraryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDataUpdated() {
        // Each call starts a fresh LoadRubricTask inside the AudioConnector.whenConnected callback
        // and replaces loadTask with it.
        AudioConnector.whenConnected(new AudioConnector.ConnectionCallback() {
            @Override
            public void run() {
                loadTask = new LoadRubricTask();
                loadTask.execute();
            }
        });
    }

    @Override
    public String getTitle() {
        // Null is returned when access is allowed but the rubric id is null or no rubric is found;
        // without access the app name is returned, whatever the rubric.
        String title = null;

        if (AccessControl.isAllowed()) {
            if (rubricId != null) {
                Rubric rubric = LibraryRepository.getInstance().findRubric(rubricId);
                if (rubric != null) {
                    title = rubric.getTitle();
                }
            }
        } else {
            title = AppActivity.getInstance().getString(R.string.app_name);
        }

        return title;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("LibraryFragment", "onActivityCreated");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments()!=null) {
            // Bundle.getLong returns 0 for a missing key, so rubricId is non-null whenever
            // arguments exist.
            rubricId = getArguments().getLong("RUBRIC_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, container, false);

        // Готовимся к отображению данных
        noAudioContainer = view.findViewById(R.id.no_audio_container);
        progressContainer = view.findViewById(R.id.progress_loader_container);

        RecyclerView rv = view.findViewById(R.id.recyclerView);

        int orientation = AppActivity.getOrientation();

        // spanCount only matters on tablets, where it is 5 in portrait and 6 otherwise; it also
        // goes to GridSpacingDecoration so the spacing matches the column count.
        int spanCount = 6;

        LinearLayoutManager mLayoutManager;
        // GridLayoutManager extends LinearLayoutManager, so the phone list and the tablet grid
        // both fit mLayoutManager.
        if (!AppActivity.isTablet()) {
            mLayoutManager = new LinearLayoutManager(container.getContext());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL); /* listview */
        } else {

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                spanCount = 5;
            } else {
                spanCount = 6;
            }

            mLayoutManager = new GridLayoutManager(container.getContext(), spanCount);
        }

        rv.setLayoutManager(mLayoutManager);


        // The adapter starts empty and receives its items through setItems when a load finishes.
        adapter = new LibraryAdapter(this, mLayoutManager, new ArrayList<BaseSelectionAdapter>());
        rv.setAdapter(adapter);


        if (!AppActivity.isTablet()) {
            rv.addItemDecoration(new ListDividerDecoration(container.getContext()));
        } else {
            rv.addItemDecoration(new GridSpacingDecoration(container.getContext(), spanCount, R.dimen.grid_margins));
        }

        // The first load starts only after the adapter and both containers exist, since
        // onPostExecute writes to all of them.
        onDataUpdated();

        if (!AppActivity.isTablet()) {
            DownloadService.getInstance().addLibraryListener(adapter);
        }
        DatabaseUpdater.getInstance().addListener(this);
        AudioConnector.addListener(adapter);

        if (!isActive()) {
            view.setAlpha(0f);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(true) keeps the task's onPostExecute from running on the destroyed views and
        // interrupts its sleep.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        // Removal follows the same phone/tablet split as registration in onCreateView.
        if (!AppActivity.isTablet()) {
            DownloadService.getInstance().removeLibraryListener(adapter);
        }
        AudioConnector.removeListener(adapter);
        DatabaseUpdater.getInstance().removeListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("LibraryFragment", "onSaveInstanceState");

        // Saved under the arguments' key; onCreate reads only the arguments, not this state.
        outState.putLong("RUBRIC_ID", rubricId);
    }

    /**
     * The placeholder shows while libraries is null, which holds until a load finishes, and also
     * when the load returned no items.
     */
    public void updateEmptyView() {
        if (libraries == null || libraries.size() == 0) {
            noAudioContainer.setVisibility(View.VISIBLE);
        } else {
            noAudioContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the rubric by rubricId, loads its items into libraries and keeps the progress view
     * up for at least AppUtils.defaultDelay milliseconds.
     */
    public class LoadRubricTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            long start = System.currentTimeMillis();
            Rubric rubric = LibraryRepository.getInstance().findRubric(rubricId);
            if (rubric == null) {
                return null;
            }
            // libraries is written on the background thread and read in onPostExecute on the main
            // thread.
            libraries = LibraryRepository.getInstance().loadLibraryItems(rubric);
            // If defaultDelay were 500 and the load took 120 ms, delay is 380 and the thread
            // sleeps that long; a load slower than defaultDelay gives delay of 0 or less and no
            // sleep.
            long delay = start + AppUtils.defaultDelay - System.currentTimeMillis();
            if (delay > 0) {
                // An interrupt, such as the one from cancel(true), just ends the wait early.
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // This runs even when the rubric was missing; libraries then keeps its previous value.
            progressContainer.setVisibility(View.GONE);
            updateEmptyView();

            // setItems receives null when the rubric was missing on the first load.
            if (adapter != null) {
                adapter.setItems(libraries);
            }
        }

        @Override
        protected void onPreExecute() {
            progressContainer.setVisibility(View.VISIBLE);
        }
    }
}
