/*
 * Lists the prayers of one library, chosen by LIBRARY_ID from the arguments or else from saved
 * state. Prayers are loaded off the main thread by LoadPrayersTask each time DatabaseUpdater
 * reports a change, and only once AudioConnector is connected. Afterwards the item for the current
 * prayer is highlighted, as it also is whenever playback reports tag 7. onCreateView registers the
 * fragment and its adapter with DatabaseUpdater, AudioConnector and DownloadService, and
 * onDestroyView removes the same five registrations. A scroll listener slides the header as the
 * list scrolls.
 */
package app.screens;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.data.DaoHelper;
import app.data.DatabaseUpdater;
import app.data.LibraryRepository;
import app.audiodownload.DownloadService;
import app.reader.ThemeUtils;
import app.adapter.AdapterBase;
import app.selection.BaseSelectionAdapter;
import app.util.AppUtils;
import audio.TaggedValue;
import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.Prayer;
import ru.calrerel.allinone.R;
import ru.calrerel.library.AppActivity;
import ru.calrerel.library.audio.AudioConnector;
import ru.calrerel.library.audio.AudioService;
import ui.prayer.PrayerItem;
import ui.prayer.PrayerListAdapter;
import ui.decoration.ListSpacingDecoration;

public class PrayerListFragment extends MenuFragment implements
DatabaseUpdater.UpdateListener,
AudioService.PlaybackListener {



  private LinearLayout noAudioContainer;
  private PrayerListAdapter adapter;
  private Library library;
  private RelativeLayout progressContainer;
  private RecyclerView recyclerView;
  /**
   * Written by LoadPrayersTask on its background thread and then handed to the adapter; null until
   * the first load finishes.
   */
  private List<BaseSelectionAdapter> prayers;
  private TextView headerView;

  public static PrayerListFragment newInstance(Bundle arguments) {
    PrayerListFragment instance = new PrayerListFragment();
    instance.setArguments(arguments);
    return instance;
  }

  private void loadPrayers() {
    // A new task is created on every call because an AsyncTask instance can only be executed once.
    new LoadPrayersTask().execute();
  }

  @Override
  public void onDataUpdated() {
    // Loading waits for the audio connection because onPostExecute asks
    // AudioConnector.getService() for the current prayer.
    AudioConnector.whenConnected(() -> {
      loadPrayers();
    });
  }

  @Override
  public String getTitle() {
    // Null when no bundle was available or the id matched no library; the header then shows no
    // text.
    return library != null ? library.getTitle() : null;
  }

  @Override
  public void onPlaybackStateChanged(Prayer prayer, TaggedValue taggedValue) {
    if (taggedValue.getTag() == 7) {
      highlightPrayer(prayer);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.prayer_list, container, false);

    Bundle bundle;
    // Arguments win over saved state; saved state is used only when the fragment was created
    // without arguments.
    if (getArguments() != null) {
      bundle = getArguments();
    } else {
      bundle = savedInstanceState;
    }
    if (bundle != null) {
      // A missing key reads as 0, which is then passed to DaoHelper.load.
      final Long id = bundle.getLong("LIBRARY_ID");
      library = DaoHelper.load(Library.class, id);
    }

    headerView = root.findViewById(R.id.prayer_list_header);
    headerView.setText(getTitle());
    progressContainer = root.findViewById(R.id.progress_loader_container);
    progressContainer.setVisibility(View.GONE);
    noAudioContainer = root.findViewById(R.id.no_audio_container);
    noAudioContainer.setVisibility(View.GONE);

    recyclerView = root.findViewById(R.id.recyclerView);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);
    adapter = new PrayerListAdapter(this, library, layoutManager);
    // Click-to-select in single mode is set up only while the player screen is on top.
    if (AppActivity.getInstance().isPlayerScreenTop()) {
      adapter.setMode(AdapterBase.MODE_SINGLE);

      adapter.addListener(new AdapterBase.OnItemClickListener() {
        @Override
        public boolean onItemClick(int position) {
          // Positions 0 and 1 are never handled as prayers; only later positions are cast to
          // PrayerItem.
          if (position > 1) {
            final PrayerItem prayerItem = (PrayerItem)adapter.getItem(position);
            final Prayer prayer = prayerItem.getPrayer();
            // The prayer is refreshed, its stored audio position is set to zero and written back,
            // and only then is the item selected.
            prayer.refresh();
            prayer.setAudioPosition(0d);
            prayer.update();
            adapter.toggleSelection(position);
            return position > 1;
          }
          return false;
        }
      });
    }
    recyclerView.addItemDecoration(new ListSpacingDecoration(getActivity()));
    recyclerView.setAdapter(adapter);
    // The header moves in step with the scroll through PrayerScrollListener.onOffsetChanged.
    recyclerView.setOnScrollListener(new PrayerScrollListener(getActivity()));

    // The first load starts only after the adapter is set, so onPostExecute has an adapter to give
    // the result to.
    onDataUpdated();

    DatabaseUpdater.getInstance().addListener(this);
    AudioConnector.addListener(adapter);
    AudioConnector.addListener(this);
    DownloadService.getInstance().addPrayerListener(adapter);
    DownloadService.getInstance().addLibraryListener(adapter);


    if (!isActive()) {
      // On a landscape tablet the list stays visible even while inactive; in every other case an
      // inactive fragment starts transparent.
      if (!AppActivity.isTablet() || AppActivity.getOrientation() != Configuration.ORIENTATION_LANDSCAPE) {
        root.setAlpha(0f);
      }
    }

    return root;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    DatabaseUpdater.getInstance().removeListener(this);
    AudioConnector.removeListener(adapter);
    AudioConnector.removeListener(this);
    DownloadService.getInstance().removePrayerListener(adapter);
    DownloadService.getInstance().removeLibraryListener(adapter);
  }

  @Override
  public void onPause() {
    super.onPause();
    if (headerView != null) {
      // Only the header shift is undone; the listener's accumulated scroll is kept and is used
      // again on the next scroll.
      headerView.setTranslationY(0f);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    Log.d("PrayerFragment", "onSaveInstanceState");
    if (library != null) {
      // onCreateView reads this id back only when the fragment has no arguments.
      outState.putLong("LIBRARY_ID", library.getId());
    }
  }

  /**
   * Highlights the list item that holds the given prayer.
   *
   * @param prayer
   */
  public void highlightPrayer(Prayer prayer) {
    // Does nothing before the first load completes. The index into prayers is also used as the
    // adapter position, because the same list is handed to the adapter. Only the first matching
    // item is used, and it becomes the only highlighted one.
    if (prayers != null) {
      for (int i = 0; i < prayers.size(); i++) {
        if (prayers.get(i) instanceof PrayerItem) {
          PrayerItem prayerItem = ((PrayerItem)prayers.get(i));
          if (prayerItem.getPrayer().equals(prayer)) {
            // An item that is already selected is left alone, so it is not cleared and rebound
            // needlessly.
            if (!adapter.isSelected(i)) {
              adapter.clearSelection();
              adapter.toggleSelection(i);
              adapter.notifyItemChanged(i);
            }
            break;
          }
        }
      }
    }
  }

  /**
   * onPreExecute shows the loader, doInBackground reads the prayers and pads the time, and
   * onPostExecute hides the loader and updates the views on the main thread.
   */
  public class LoadPrayersTask extends AsyncTask<Object, Object, Object> {

    @Override
    protected Object doInBackground(Object... objects) {
      final long time = System.currentTimeMillis();

      // The library entity is refreshed from the database before its prayers are read.
      library.refresh();

      prayers = LibraryRepository.getInstance().loadPrayerItems(library);
      // Keep the loader visible for at least the default delay
      final long delay = AppUtils.defaultDelay - (System.currentTimeMillis() - time);
      // For example, with a default delay of 500 ms and a 120 ms load, the task sleeps 380 ms; a
      // load taking 500 ms or more does not sleep at all.
      if (delay > 0L) {
        try {
          Thread.sleep(delay);
        } catch (InterruptedException ignored) {}
      }
      return null;
    }

    @Override
    protected void onPostExecute(Object result) {
      progressContainer.setVisibility(View.GONE);

      // Fewer than three items, for example 2, counts as no prayers: the list wraps its content
      // and the empty message appears; three or more fill the parent.
      if (prayers.size() < 3) {
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));
        noAudioContainer.setVisibility(View.VISIBLE);
      } else {
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT));
        noAudioContainer.setVisibility(View.GONE);
      }

      if (adapter != null) {
        adapter.updateDataSet(prayers);
        // Highlighting is reapplied after every reload, because the new data set replaces the old
        // selection state.
        highlightPrayer(AudioConnector.getService().getCurrentPrayer());
      }
    }

    @Override
    protected void onPreExecute() {
      progressContainer.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Sums dy into scrollY and maps it to an offset that runs from maxOffset, the action bar height,
   * down to 0; subclasses receive that offset on every scroll.
   */
  public abstract class ToolbarScrollListener extends RecyclerView.OnScrollListener {
    public abstract void onOffsetChanged(int offset);

    private int toolbarOffset = 0;
    private int scrollY = 0;

    private Context context;

    private int maxOffset;

    public ToolbarScrollListener(Context context) {
      this.context = context;

      maxOffset = ThemeUtils.getAttributeDimension(context, R.attr.actionBarSize);
    }

    private int dpToPx(Context context, float dp) {
      return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    private void updateOffset() {
      // Example at density 2: moveEdge is 120 px; with maxOffset 112, scrollY 100 gives 112,
      // scrollY 150 gives 82, and scrollY 300 is clamped to 0.
      final int moveEdge = dpToPx(context, 60f);

      if (scrollY > moveEdge) {
        toolbarOffset = maxOffset - (scrollY - moveEdge);
        if (toolbarOffset > maxOffset) {
          toolbarOffset = maxOffset;
        }
        if (toolbarOffset < 0) {
          toolbarOffset = 0;
        }
      } else {
        toolbarOffset = maxOffset;
      }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
      // scrollY is the running total of dy since this listener was created and is never reset,
      // even when the data changes.
      scrollY += dy;
      updateOffset();
      onOffsetChanged(toolbarOffset);
    }
  }

  class PrayerScrollListener extends ToolbarScrollListener {
    PrayerScrollListener(Context context) {
      super(context);
    }

    @Override
    public void onOffsetChanged(int offset) {
      if (headerView != null) {
        // At the top of the list the header is shifted down by maxOffset and slides back to its
        // layout position as the list scrolls.
        headerView.setTranslationY(offset);
      }
    }
  }
}
