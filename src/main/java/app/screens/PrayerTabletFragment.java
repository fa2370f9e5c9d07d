/*
 * Puts a prayer list and a prayer text side by side as child fragments, both built from the same
 * arguments. On first creation both are added in one transaction. After recreation they are taken
 * back from the child fragment manager under the keys written in onSaveInstanceState. While its
 * view exists, the fragment listens on EventBus for codes 47 and 48 to hide or show the list pane.
 * updateArguments replaces or updates the children when new arguments arrive.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.data.LibraryRepository;
import app.util.BusEvent;
import ru.brarevel.library.database.Library;
import ru.calrerel.allinone.R;
import ru.calrerel.library.utils.GlobalSearchResultInfo;
import ru.calrerel.library.utils.LocalSearchResultInfo;

public class PrayerTabletFragment extends BaseFragment {

  private PrayerListFragment prayerListFragment;
  private PrayerTextFragment prayerTextFragment;
  private FrameLayout prayersContainer;
  private FrameLayout textContainer;

  public static PrayerTabletFragment newInstance(Bundle arguments) {
    PrayerTabletFragment instance = new PrayerTabletFragment();
    instance.setArguments(arguments);
    return instance;
  }

  public PrayerTabletFragment() {
    setHasOptionsMenu(true);
  }

  @Override
  public String getTitle() {
    // A missing LIBRARY_ID reads as 0, and the lookup then simply finds no library.
    final Long id = getArguments().getLong("LIBRARY_ID");
    final Library library = LibraryRepository.getInstance().findLibrary(id);
    return library != null ? library.getTitle() : null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.prayer_tablet_text, container, false);

    prayersContainer = root.findViewById(R.id.prayers);
    textContainer = root.findViewById(R.id.prayer_text);

    // After recreation the child manager restores its fragments itself, so they are fetched by key
    // here instead of being created again.
    if (savedInstanceState == null) {
      prayerListFragment = PrayerListFragment.newInstance(getArguments());
      prayerTextFragment = PrayerTextFragment.newInstance(getArguments());
      FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
      transaction.replace(R.id.prayers, prayerListFragment);
      transaction.replace(R.id.prayer_text, prayerTextFragment);

      transaction.commit();
    } else {
      prayerListFragment = (PrayerListFragment) getChildFragmentManager().getFragment(savedInstanceState, "PRAYER_FRAGMENT_INSTANCE");
      prayerTextFragment = (PrayerTextFragment) getChildFragmentManager().getFragment(savedInstanceState, "PRAYER_TEXT_FRAGMENT_INSTANCE");
    }

    // Registered for the lifetime of the view; onDestroyView unregisters to match.
    EventBus.getDefault().register(this);

    return root;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(BusEvent event) {
    switch (event.code) {
      // The text fragment's full-screen menu item posts these: 47 hides the list container and 48
      // shows it again; other codes are ignored.
      case 47: {
        prayersContainer.setVisibility(View.GONE);
        break;
      }
      case 48: {
        prayersContainer.setVisibility(View.VISIBLE);
        break;
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // These keys must match the ones read in onCreateView when restoring.
    getChildFragmentManager().putFragment(outState, "PRAYER_FRAGMENT_INSTANCE", prayerListFragment);
    getChildFragmentManager().putFragment(outState, "PRAYER_TEXT_FRAGMENT_INSTANCE", prayerTextFragment);
  }

  public void saveTextState(Bundle outState) {
    // Writes the text fragment's PRAYER_ID into the caller's bundle rather than into the
    // fragment's own saved state.
    prayerTextFragment.onSaveInstanceState(outState);
  }

  /**
   * Replaces only the child whose id changed (for the text, the id of the prayer it shows), and
   * both replacements share a single commit. A missing id reads as 0. When the prayer is unchanged,
   * any search in the arguments is applied to the existing text instead.
   */
  public void updateArguments(Bundle arguments) {
    FragmentTransaction transaction = null;

    final Long libraryId = arguments.getLong("LIBRARY_ID");

    // Compares primitive ids: a list showing library 5 is kept for arguments with 5 and replaced
    // for arguments with 6.
    if (prayerListFragment.getArguments().getLong("LIBRARY_ID") != libraryId.longValue()) {
      prayerListFragment = PrayerListFragment.newInstance(arguments);
      transaction = getChildFragmentManager().beginTransaction();
      transaction.replace(R.id.prayers, prayerListFragment);
    }

    final Long prayerId = arguments.getLong("PRAYER_ID");
    // getPrayerId is null until the text view has been created, and null never equals the new id,
    // so the text is replaced in that case.
    if (!prayerId.equals(prayerTextFragment.getPrayerId())) {
      prayerTextFragment = PrayerTextFragment.newInstance(arguments);
      // Reuses the transaction opened for the list so both changes are committed together.
      transaction = transaction != null ? transaction : getChildFragmentManager().beginTransaction();
      transaction.replace(R.id.prayer_text, prayerTextFragment);
    } else {
      final LocalSearchResultInfo searchResultInfo = arguments.getParcelable("LOCAL_SEARCH_RESULT_INFO");
      final GlobalSearchResultInfo globalSearchResultInfo = arguments.getParcelable("GLOBAL_SEARCH_RESULT_INFO");
      if (searchResultInfo != null) {
        prayerTextFragment.searchLocal(searchResultInfo);
      }
      if (globalSearchResultInfo != null) {
        prayerTextFragment.searchGlobal(globalSearchResultInfo);
      }
    }

    if (transaction != null) {
      transaction.commit();
    }
  }
}
