/*
 * Shows library items in a vertical grid and reloads them from LibraryRepository whenever
 * DatabaseUpdater reports a change. onCreateView finds the views, runs onDataUpdated once to fill
 * the list and the empty message, then builds the grid and an adapter over that same list. After
 * that it registers for updates. onDestroyView removes that registration, so later updates no
 * longer reach views that are gone.
 */
package app.screens;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.data.DatabaseUpdater;
import app.data.LibraryRepository;
import app.selection.BaseSelectionAdapter;
import ui.library.LibraryAdapter;
import ui.decoration.GridSpacingDecoration;
import ru.calrerel.allinone.R;
import ru.calrerel.library.AppActivity;

public class LibraryGridFragment extends MenuFragment implements DatabaseUpdater.UpdateListener {

  private LinearLayout noAudioContainer;
  private RelativeLayout progressContainer;
  private RecyclerView recyclerView;

  private List<BaseSelectionAdapter> libraries;
  private LibraryAdapter adapter;

  public static LibraryGridFragment newInstance() {
    return new LibraryGridFragment();
  }

  @Override
  public void onDataUpdated() {
    // Each update replaces the list reference, so the new list must be pushed to the adapter
    // below.
    libraries = LibraryRepository.getInstance().loadRubricItems();

    updateEmptyView();
    // The adapter is still null on the first call from onCreateView; it receives this same list
    // through its constructor instead.
    if (adapter != null) {
      adapter.updateDataSet(libraries);
    }
  }

  @Override
  public int getTitleRes() {
    return R.string.top_tab_layout_media_store;
  }

  public void updateEmptyView() {
    // A null list, before anything loads, is treated the same as an empty one.
    if (libraries == null || libraries.size() == 0) {
      noAudioContainer.setVisibility(View.VISIBLE);
    } else {
      noAudioContainer.setVisibility(View.GONE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.list, container, false);

    noAudioContainer = root.findViewById(R.id.no_audio_container);

    progressContainer = root.findViewById(R.id.progress_loader_container);
    progressContainer.setVisibility(View.GONE);

    // Must run after noAudioContainer is found, because updateEmptyView dereferences it; the data
    // is loaded here synchronously.
    onDataUpdated();

    recyclerView = root.findViewById(R.id.recyclerView);

    // Tablets: 3 columns in portrait, 4 otherwise; phones: 2 columns
    int columnCount = AppActivity.isTablet() ?
      (AppActivity.getOrientation() == Configuration.ORIENTATION_PORTRAIT ? 3 : 4) : 2;
    // For example, a tablet in landscape gets 4 columns, a tablet in portrait 3, and a phone 2 in
    // either orientation.
    LinearLayoutManager layoutManager = new GridLayoutManager(getActivity(), columnCount);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(true);
    recyclerView.addItemDecoration(new GridSpacingDecoration(getActivity(), columnCount, R.dimen.grid_margins));

    adapter = new LibraryAdapter(this, libraries);
    recyclerView.setAdapter(adapter);

    // Registered only once the adapter exists, so an update always finds a non-null adapter from
    // here on.
    DatabaseUpdater.getInstance().addListener(this);

    // An inactive fragment keeps its layout but starts fully transparent.
    if (!isActive()) {
      root.setAlpha(0f);
    }

    return root;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    DatabaseUpdater.getInstance().removeListener(this);
  }
}
