/*
 * Shows the favorite prayers as a list, and shows an empty-state panel when there are none. The
 * favorites load from LibraryRepository when the view is created. The adapter is built only after
 * AudioConnector reports a connection, and it then joins the download and audio listener sets. The
 * fragment itself listens for playback changes and database updates, and reloads the favorites on
 * playback states tagged 10 or 12. onDestroyView removes every listener that onCreateView
 * registered.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import audio.TaggedValue;
import app.audiodownload.DownloadService;
import app.data.DatabaseUpdater;
import app.data.LibraryRepository;
import app.selection.BaseSelectionAdapter;
import favorite.SearchResultsAdapter;
import ru.brarevel.library.database.Prayer;
import ru.calrerel.allinone.R;
import ru.calrerel.library.audio.AudioConnector;
import ru.calrerel.library.audio.AudioService;
import ui.decoration.ListDividerDecoration;
import ui.decoration.ListSpacingDecoration;

public class FavoritesFragment extends MenuFragment implements DatabaseUpdater.UpdateListener, AudioService.PlaybackListener {

	private ScrollView emptyView;

	private RecyclerView recyclerView;

	private SearchResultsAdapter adapter;

	/**
	 * Current favorites list. It is replaced on each reload, and updateEmptyView reads its size.
	 */
	private List<BaseSelectionAdapter> prayers;

	private void updateEmptyView() {
		if (prayers.size() == 0) {
			emptyView.setVisibility(ScrollView.VISIBLE);
		} else {
			emptyView.setVisibility(ScrollView.GONE);
		}
	}

	public static FavoritesFragment newInstance() {
		return new FavoritesFragment();
	}

	@Override
	public int getTitleRes() {
		return R.string.top_tab_layout_favorites;
	}

	@Override
	public void onDataUpdated() {
		// Only toggles the empty panel against the list already held; no reload happens here.
		updateEmptyView();
	}

	@Override
	public void onPlaybackStateChanged(Prayer prayer, TaggedValue state) {
		int tag = state.getTag();

		// Only tags 10 and 12 reload the favorites and push them into the adapter; every other
		// playback state is ignored.
		if (tag == 10 || tag == 12) {
			prayers = LibraryRepository.getInstance().loadFavoriteItems();
			updateEmptyView();
			adapter.updateDataSet(prayers);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.favorites, container, false);
		this.recyclerView = rootView.findViewById(R.id.recycler_view);

		final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		this.recyclerView.setLayoutManager(layoutManager);
		this.recyclerView.addItemDecoration(new ListDividerDecoration(getActivity()));
		this.recyclerView.addItemDecoration(new ListSpacingDecoration(getActivity()));

		this.emptyView = rootView.findViewById(R.id.no_favorites_container);

		this.prayers = LibraryRepository.getInstance().loadFavoriteItems();
		updateEmptyView();

		// The adapter is only created once the audio service is connected. Until then the list has
		// no adapter, so its listeners are registered there too.
		AudioConnector.whenConnected(new AudioConnector.ConnectionCallback() {
			@Override
			public void run() {
				adapter = new SearchResultsAdapter(rootView, FavoritesFragment.this, layoutManager, prayers);
				adapter.expandItemsAtStartUp();
				adapter.setDisplayHeadersAtStartUp(true);
				adapter.setStickyHeaders(true);
				recyclerView.setAdapter(adapter);
				DownloadService.getInstance().addPrayerListener(adapter);
				DownloadService.getInstance().addLibraryListener(adapter);
				AudioConnector.addListener(adapter);
			}
		});

		// Unlike the adapter, the fragment registers at once, before any connection is reported.
		AudioConnector.addListener(this);
		DatabaseUpdater.getInstance().addListener(this);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Leaves the same listener sets that onCreateView joined, so the destroyed view's adapter
		// and this fragment stop getting callbacks.
		DownloadService.getInstance().removePrayerListener(adapter);
		DownloadService.getInstance().removeLibraryListener(adapter);
		AudioConnector.removeListener(adapter);
		AudioConnector.removeListener(this);
		DatabaseUpdater.getInstance().removeListener(this);
	}
}
