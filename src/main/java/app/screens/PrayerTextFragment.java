/*
 * Shows one prayer's text in a web view through PrayerTextWrapper, loading it by the id from saved
 * state or the arguments. Each load also selects the prayer for playback once the audio service is
 * connected and the library is purchasable. Playback events drive the view: tag 3 selects the word
 * at the current time, tag 7 loads the newly playing prayer, and several tags set or clear the
 * keep-screen-on flag. EventBus messages change the font, reload the text, act on the web view
 * selection or switch word following. The menu posts font-settings and full-screen events for
 * other screens.
 */
package app.screens;

import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.data.DaoHelper;
import app.util.BusEvent;
import audio.DoublePair;
import audio.TaggedValue;
import billing.PayManager;
import ru.brarevel.library.database.Prayer;
import ru.calrerel.allinone.R;
import ru.calrerel.library.AppActivity;
import ru.calrerel.library.audio.AudioConnector;
import ru.calrerel.library.audio.AudioService;
import ru.calrerel.library.utils.GlobalSearchResultInfo;
import ru.calrerel.library.utils.LocalSearchResultInfo;
import ru.calrerel.library.widgets.CalrerelWebView;
import ru.calrerel.library.wrappers.AppPreferences;
import ru.calrerel.library.wrappers.PrayerTextWrapper;

public class PrayerTextFragment extends BaseFragment implements AudioService.PlaybackListener {

  private CalrerelWebView webView;
  private Prayer prayer;
  private PrayerTextWrapper textWrapper;
  /**
   * Starts from the saved preference and is then switched by EventBus code 10.
   */
  private boolean followPlayback;
  private LinearLayout errorContainer;
  private Long prayerId;
  private RelativeLayout progressContainer;
  private String searchQuery;
  private LocalSearchResultInfo localSearchInfo;
  /**
   * -1 when the bundle has no starting word.
   */
  private Integer wordIndex;
  private GlobalSearchResultInfo globalSearchInfo;

  public static PrayerTextFragment newInstance(Bundle arguments) {
    PrayerTextFragment instance = new PrayerTextFragment();
    instance.setArguments(arguments);
    return instance;
  }

  public PrayerTextFragment() {
    setHasOptionsMenu(true);
  }

  private void playPrayer() {
    // The prayer is selected for playback only when PayManager reports its library as purchasable.
    if (PayManager.getInstance().isPurchasable(prayer.getLibrary())) {
      AudioService service = AudioConnector.getService();
      service.selectPrayer(prayer);
    }
  }

  @Override
  public String getTitle() {
    return prayer != null ? prayer.getTitle() : null;
  }

  /**
   * The prayer shown, which playback (tag 7) may have changed since the arguments were given;
   * null before the view is created.
   */
  public Long getPrayerId() {
    return prayerId;
  }

  @Override
  public void onPlaybackStateChanged(Prayer prayer, TaggedValue taggedValue) {
    // Playback events that arrive before any prayer is loaded are ignored.
    if (this.prayer == null) {
      return;
    }
    switch (taggedValue.getTag()) {
      // Tags 2, 6 and 9 clear keep-screen-on; tags 3, 8 and 12 set it.
      case 2:
      case 6:
      case 9: {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        break;
      }
      case 3: {
        DoublePair position = (DoublePair)taggedValue.getValue();
        // The first value is scaled by 1000 and truncated, so 12.3456 becomes 12345. The word is
        // selected only for the prayer shown here and only while following playback.
        if (prayer.getId().equals(this.prayer.getId()) && followPlayback) {
          textWrapper.selectWordFromTime((int) (position.getFirst() * 1000));
        }
        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        break;
      }
      case 8:
      case 12: {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        break;
      }
      case 7: {
        // Loading the prayer that playback switched to also selects it for playback again, through
        // loadPrayer.
        loadPrayer(prayer.getId());
        break;
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.prayer_text, container, false);

    webView = root.findViewById(R.id.prayer_web_view);
    progressContainer = root.findViewById(R.id.progress_loader_container);
    progressContainer.setVisibility(View.GONE);
    errorContainer = root.findViewById(R.id.error_message_container);
    errorContainer.setVisibility(View.GONE);

    textWrapper = new PrayerTextWrapper(getActivity(), webView);
    textWrapper.addOnPrayerTextWrapperEvents(new PrayerTextWrapper.PrayerTextListener() {
      @Override
      public void onLoadFailed(Prayer prayer) {
        progressContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
      }

      @Override
      public void onTextLoaded(Prayer prayer) {
        // With a global search pending, the loader stays up until onSearchResults hides it.
        if (globalSearchInfo != null) {
          textWrapper.globalSearch(globalSearchInfo);
        } else {
          progressContainer.setVisibility(View.GONE);
          webView.setVisibility(View.VISIBLE);
        }
        // -1, or null when opened from playback, means there is no starting word to select.
        if (wordIndex != null && wordIndex != -1) {
          textWrapper.setCurrentSelectWord(wordIndex);
        }
      }

      @Override
      public void onSearchResults(List<PrayerTextWrapper.SearchDataItem> dataItems) {
        // Reports the number of matches; loadPrayer posts the same code with 0 to reset the count.
        EventBus.getDefault().post(new BusEvent(24, dataItems.size()));
        progressContainer.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
      }
    });

    followPlayback = AppPreferences.isPrayerTextHighlighting();

    if (savedInstanceState == null) {
      // Saved state holds only PRAYER_ID, so after recreation the search info is null and
      // wordIndex is -1; arguments supply them only on a fresh start.
      savedInstanceState = getArguments();
    }
    if (savedInstanceState != null) {
      // A missing PRAYER_ID reads as 0.
      prayerId = savedInstanceState.getLong("PRAYER_ID");
      searchQuery = savedInstanceState.getString("SEARCH_QUERY");
      localSearchInfo = savedInstanceState.getParcelable("LOCAL_SEARCH_RESULT_INFO");
      wordIndex = savedInstanceState.getInt("PLAY_FROM_WORD_INDEX", -1);
      globalSearchInfo = savedInstanceState.getParcelable("GLOBAL_SEARCH_RESULT_INFO");
      loadPrayer(prayerId);
    }

    AudioConnector.addListener(this);
    EventBus.getDefault().register(this);

    return root;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    AudioConnector.removeListener(this);
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(BusEvent event) {
    Log.d("PrayerTextFragment", "MessageEvent: "+event.code);
    switch (event.code) {
      case 22: {

        if (textWrapper != null) {
          textWrapper.updateFontSize();
        }
        break;
      }
      case 23: {
        if (textWrapper != null) {
          textWrapper.load(prayer);
        }
        break;
      }
      case 44: {
        webView.playFromPosition((ActionMode) event.data);
        break;
      }
      case 45: {
        webView.copySelection((ActionMode) event.data);
        break;
      }
      case 46: {
        webView.shareSelection((ActionMode) event.data);
        break;
      }
      case 10: {
        // The word highlight is cleared only when following turns from on to off.
        if (followPlayback && !(Boolean)event.data) {
          textWrapper.clearSelection();
        }
        followPlayback = (Boolean) event.data;
        break;
      }
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.toolbar_prayer_text, menu);
    // On a tablet the prayer list beside the text brings the search item already.
    if (AppActivity.isTablet()) menu.removeItem(R.id.toolbar_lists_search);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_font_settings: {
        // Code 15 asks for the font settings.
        EventBus.getDefault().post(new BusEvent(15, 0));
        break;
      }
    }
    if (item.getItemId() == R.id.menu_full_screen) {
      // The checked state is read before it is flipped: unchecked posts 47 to hide the list and
      // shows the collapse icon, checked posts 48 to show it again.
      if (!item.isChecked()) {
        EventBus.getDefault().post(new BusEvent(47, null));
        item.setIcon(R.mipmap.text_collapse);
      } else {
        EventBus.getDefault().post(new BusEvent(48, null));
        item.setIcon(R.mipmap.text_full_screen);
      }
      item.setChecked(!item.isChecked());
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Leaving the screen always drops keep-screen-on, even while audio is still playing.
    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only the prayer id is saved; search and word state are not.
    if (prayerId != null) {
      outState.putLong("PRAYER_ID", prayerId);
    }
  }

  public void loadPrayer(Long prayerId) {
    // The error is hidden, the match count is reset and the loader is shown before the lookup; if
    // no prayer has this id, the method returns with the loader still up.
    errorContainer.setVisibility(View.GONE);
    EventBus.getDefault().post(new BusEvent(24, 0));

    this.prayerId = prayerId;
    progressContainer.setVisibility(View.VISIBLE);
    webView.setVisibility(View.INVISIBLE);

    prayer = DaoHelper.load(Prayer.class, prayerId);
    if (prayer == null) {
      return;
    }

    // Selection for playback waits until the audio service is connected.
    AudioConnector.whenConnected(() -> playPrayer());

    textWrapper.load(prayer);
    // The title message is skipped on landscape tablets.
    if (!AppActivity.isTablet() || AppActivity.getOrientation() != android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
      showMessage(prayer.getTitle());
    }

    // A local search taken from the arguments is applied again after each load.
    if (localSearchInfo != null) {
      searchLocal(localSearchInfo);
    }
  }

  public void searchGlobal(GlobalSearchResultInfo resultInfo) {
    if (textWrapper != null) {
      textWrapper.globalSearch(resultInfo);
    }
  }

  public void searchLocal(LocalSearchResultInfo resultInfo) {
    if (textWrapper != null) {
      // Hands the search context, its total context count and its word index to the wrapper.
      textWrapper.search(resultInfo.getContext(), resultInfo.getAllContextCount(), resultInfo.getWordIndex());
    }
  }
}
