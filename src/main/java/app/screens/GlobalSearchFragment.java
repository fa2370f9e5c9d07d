/*
 * Runs a two-level remote search over libraries and their prayers. For a non-empty query,
 * updateQuery cancels any requests in flight and starts a single 3-second timer. That timer's task
 * moves to the main thread through the Handler and searches libraries with whatever query is
 * current at that moment. LibraryResultsCallback turns the reply into prayer rows, plus one teaser
 * per library that still has unshown hits, and installs a fresh SearchAdapter. Clicking a teaser
 * reaches onMoreClicked, which fetches that library's prayers; PrayerResultsCallback then splices
 * them into the list in place of the teaser.
 */
package app.screens;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.data.LibraryRepository;
import app.rest.RestClient;
import app.selection.BaseSelectionAdapter;
import ui.decoration.SearchResultDecoration;
import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.Prayer;
import ru.calrerel.allinone.R;
import ru.calrerel.library.rest.model.search.LibraryFoundResponse;
import ru.calrerel.library.rest.model.search.PrayerFoundResponse;
import app.search.LibraryModel;
import app.search.LibrarySearchItem;
import app.search.MoreClickListener;
import app.search.PrayerSearchItem;
import app.search.SearchAdapter;
import app.search.SearchListener;

public class GlobalSearchFragment extends SearchPageFragment implements SearchListener, MoreClickListener {

	/**
	 * Latest non-null query. It is read when the timer fires, by onMoreClicked, and when
	 * PrayerResultsCallback builds rows.
	 */
	private String query;

	private Timer debounceTimer;

	private Handler handler;

	private RelativeLayout progressContainer;

	private TextView errorMessage;

	private RestClient searchService;

	private RecyclerView resultsView;

	private FrameLayout stickyHeader;

	private SearchAdapter resultsAdapter;

	/**
	 * The list the callbacks edit. Adapters built after a reply receive copies of it.
	 */
	private List<BaseSelectionAdapter> results = new ArrayList<>();

	public static GlobalSearchFragment newInstance(String searchString) {
		Bundle args = new Bundle();
		args.putString("SEARCH_STRING", searchString);

		GlobalSearchFragment fragment = new GlobalSearchFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onMoreClicked(final LibrarySearchItem item, LibraryModel library) {
		Log.d("GlobalSearch", "More item click for library: " + library.getLibrary().getId());

		// The loading flag blocks a second request for the same teaser while one is still pending.
		if (!item.isLoading()) {
			item.setLoading(true);
			searchService.searchPrayers(library.getLibrary().getId(), query, new PrayerResultsCallback(library.getLibrary().getId(), item));
		}
	}

	@Override
	public void updateQuery(String query, Object prayer) {
		// A null query changes nothing; an empty one clears the screen.
		if (query == null) {
			return;
		}

		this.query = query;
		// Results stay hidden until the next reply arrives.
		resultsView.setVisibility(View.GONE);
		stickyHeader.setVisibility(View.GONE);

		// остановим запросы
		searchService.cancelLibrarySearch();
		searchService.cancelPrayerSearch();

		// An empty query drops the pending search, so text typed and erased within 3 s sends
		// nothing.
		if (this.query.isEmpty()) {
			// остановим таймер
			if (debounceTimer != null) {
				debounceTimer.cancel();
				debounceTimer = null;
			}
			resultsView.setVisibility(View.GONE);
			progressContainer.setVisibility(View.GONE);

			errorMessage.setText(R.string.common_please_enter);
			errorMessage.setVisibility(View.VISIBLE);
		} else {
			errorMessage.setVisibility(View.GONE);
			progressContainer.setVisibility(View.VISIBLE);

			// отправим запрос по таймеру
			if (debounceTimer == null) {
				debounceTimer = new Timer();
				debounceTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Timer tasks run on a background thread. Posting through the Handler
						// created in onCreateView runs the request and the view changes on the
						// thread that built the view.
						handler.post(new Runnable() {
							@Override
							public void run() {
								// берётся последний введённый запрос
								searchService.searchLibraries(GlobalSearchFragment.this.query, new LibraryResultsCallback(GlobalSearchFragment.this.query));
								// Clearing the timer lets the next non-empty update open a new
								// 3-second window.
								if (debounceTimer != null) {
									debounceTimer.cancel();
									debounceTimer = null;
								}
							}
						});
					}
				}, 3000);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.global_search, container, false);

		handler = new Handler();

		this.errorMessage = rootView.findViewById(R.id.error_message);
		errorMessage.setVisibility(View.GONE);

		this.progressContainer = rootView.findViewById(R.id.progress_loader_container);
		progressContainer.setVisibility(View.GONE);

		this.resultsView = rootView.findViewById(R.id.recyclerView);

		this.stickyHeader = rootView.findViewById(R.id.sticky_header_container);

		final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		resultsView.setLayoutManager(layoutManager);
		resultsView.addItemDecoration(new SearchResultDecoration(getActivity()));

		resultsAdapter = new SearchAdapter(rootView, this, results);
		resultsAdapter.addListener(this);
		resultsAdapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true);

		resultsView.setHasFixedSize(true);
		resultsView.setAdapter(resultsAdapter);
		resultsView.setVisibility(View.GONE);
		searchService = new RestClient();

		// The first query comes from the arguments. If that string is absent, updateQuery returns
		// at once, so both the loader and the error stay hidden.
		updateQuery(getArguments().getString("SEARCH_STRING"), null);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// остановим запросы
		searchService.cancelLibrarySearch();
		searchService.cancelPrayerSearch();

		// Stops the timer so no search is posted after the view is gone.
		if (debounceTimer != null) {
			debounceTimer.cancel();
			debounceTimer = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private class PrayerResultsCallback implements RestClient.PrayerSearchListener {

		private Long libraryId;

		private LibrarySearchItem libraryItem;

		public PrayerResultsCallback(Long libraryId, LibrarySearchItem libraryItem) {
			this.libraryId = libraryId;
			this.libraryItem = libraryItem;
		}

		@Override
		public void onPrayersFound(List<PrayerFoundResponse> data) {
			// The teaser may be missing if a newer library search has replaced results. In that
			// case nothing is spliced, but the loading flag is still cleared.
			LibraryModel library = libraryItem.getModel();
			// ищем позицию тизера в массиве результатов
			int index = results.indexOf(libraryItem);

			if (index > -1) {
				// Only the last getRemainingCount entries of the reply are used. For example, a
				// reply of 8 with 5 remaining uses indices 3 to 7.
				List<BaseSelectionAdapter> items = new ArrayList<>();
				// формируем список молитв; a reply shorter than the remaining count is taken whole
				for (int i = Math.max(0, data.size() - library.getRemainingCount()); i < data.size(); i++) {
					PrayerFoundResponse prayerFound = data.get(i);
					Prayer prayer = LibraryRepository.getInstance().findPrayer(prayerFound.id);
					if (prayer != null) {
						items.add(new PrayerSearchItem(query, library, prayer, prayerFound.wordIndex, prayerFound.allContextCount, prayerFound.context));
					} else {
						Log.e("GlobalSearch", "Prayer with id " + prayerFound.id.toString() + " not found.");
					}
				}
				// добавляем
				results.addAll(index, items);
				// удаляем тизер
				results.remove(index + items.size());
				resultsAdapter.updateDataSet(new ArrayList<>(results));
			}
			// Cleared whether or not the splice happened, so a remaining teaser can be clicked
			// again.
			libraryItem.setLoading(false);
		}

		@Override
		public void onError() {
			// Clears the loading flag so the same teaser can retry.
			libraryItem.setLoading(false);
			Toast.makeText(getActivity(), R.string.message_error_no_internet, Toast.LENGTH_SHORT).show();
		}
	}

	private class LibraryResultsCallback implements RestClient.LibrarySearchListener {

		/**
		 * The query as it was when the request was sent. Rows are built with the text that was
		 * actually searched, even if the outer query has changed since.
		 */
		private String query;

		public LibraryResultsCallback(String query) {
			this.query = query;
		}

		@Override
		public void onLibrariesFound(List<LibraryFoundResponse> data) {
			List<BaseSelectionAdapter> items = new ArrayList<>();
			for (int i = 0; i < data.size(); i++) {
				LibraryFoundResponse libraryFound = data.get(i);
				Library library = LibraryRepository.getInstance().findLibrary(libraryFound.id);
				// A library not found locally is skipped along with all of its hits.
				if (library == null) {
					Log.e("GlobalSearch", "Library with id " + libraryFound.id.toString() + " not found.");
					continue;
				}
				// Remaining equals the total hits minus those returned inline. For example, 12
				// total with 4 returned leaves 8. Prayers that are not found locally are dropped,
				// but they still count as returned.
				LibraryModel model = new LibraryModel(library, libraryFound.allResultsCount - libraryFound.mPrayersFound.size());

				for (int j = 0; j < libraryFound.mPrayersFound.size(); j++) {
					PrayerFoundResponse prayerFound = libraryFound.mPrayersFound.get(j);
					Prayer prayer = LibraryRepository.getInstance().findPrayer(prayerFound.id);
					if (prayer != null) {
						PrayerSearchItem item = new PrayerSearchItem(query, model, prayer, prayerFound.wordIndex, prayerFound.allContextCount, prayerFound.context);
						items.add(item);
					} else {
						Log.e("GlobalSearch", "Prayer with id " + prayerFound.id.toString() + " not found.");
					}
				}

				// A teaser is added only when some hits remain unshown.
				if (model.getRemainingCount().intValue() > 0) {
					LibrarySearchItem resultItem = new LibrarySearchItem(model);
					items.add(resultItem);
				}
			}
			// The whole result list is replaced, and a new adapter is built with the fragment
			// registered on it again. getView is used because this callback does not hold the root
			// view.
			GlobalSearchFragment.this.results = items;
			resultsAdapter = new SearchAdapter(getView(), GlobalSearchFragment.this, new ArrayList<>(results));
			resultsAdapter.addListener(GlobalSearchFragment.this);
			resultsAdapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true);
			resultsView.setAdapter(resultsAdapter);
			resultsView.setVisibility(View.VISIBLE);
			stickyHeader.setVisibility(View.VISIBLE);
			errorMessage.setVisibility(View.GONE);
			progressContainer.setVisibility(View.GONE);
		}

		@Override
		public void onError() {
			// Teasers and earlier results stay in the list, hidden behind the error message.
			errorMessage.setText(R.string.message_error_no_internet);
			errorMessage.setVisibility(View.VISIBLE);
			resultsView.setVisibility(View.GONE);
			progressContainer.setVisibility(View.GONE);
		}
	}
}
