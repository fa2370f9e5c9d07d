/*
 * Routes download and playback events to the rows currently on screen of a list that holds library
 * rows and favourite prayer rows. Each handler reads the first and last visible positions from the
 * layout manager, finds the rows whose library or prayer id matches the event, and forwards the
 * same event to them; rows outside that range receive nothing. Library events go to at most one
 * row, the first match, while prayer events go to every matching row. The move hooks log and defer
 * to the base adapter, and onActionStateChanged only logs.
 */
package favorite;

import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.fragment.FragmentAdapter;
import app.selection.BaseSelectionAdapter;
import audio.TaggedValue;
import app.audiodownload.DownloadService;
import library.LibraryItem;
import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.Prayer;
import ru.calrerel.library.audio.AudioService;

public class SearchResultsAdapter extends FragmentAdapter<BaseSelectionAdapter> implements DownloadService.PrayerDownloadListener, DownloadService.LibraryDownloadListener, AudioService.PlaybackListener {
    /**
     * The positions it reports are used as indexes into this adapter's items, so it has to be the
     * manager of the list this adapter fills.
     */
    private LinearLayoutManager layoutManager;
    private View rootView;

    /**
     * Action applied to each matching prayer row; it receives the event's prayer and that row.
     */
    public interface PrayerItemCallback {
        void accept(Prayer prayer, FavoritePrayerItem prayerItem);
    }

    public SearchResultsAdapter(View view, Fragment fragment, LinearLayoutManager linearLayoutManager, List<BaseSelectionAdapter> list) {
        super(fragment, list);
        this.rootView = view;
        this.layoutManager = linearLayoutManager;
    }

    // Looks only at the currently visible rows.
    private LibraryItem findLibraryItem(final Library library) {
        // Both ends are inclusive: with first 3 and last 7, rows 3 to 7, five in all, are checked,
        // and the first LibraryItem whose library id equals the event's is returned.
        int first = this.layoutManager.findFirstVisibleItemPosition();
        int last = this.layoutManager.findLastVisibleItemPosition();
        // A negative first position ends the search with no match; otherwise a negative index
        // would be passed to getItem.
        if (first < 0) {
            return null;
        }
        while (first <= last) {
            BaseSelectionAdapter item = getItem(first);
            if (item instanceof LibraryItem) {
                LibraryItem libraryItem = (LibraryItem) item;
                if (libraryItem.getLibrary().getId().equals(library.getId())) {
                    return libraryItem;
                }
            }
            first++;
        }
        return null;
    }

    // Calls the callback for every visible row that shows the given prayer.
    private void forEachPrayerItem(final Prayer prayer, final PrayerItemCallback prayerItemCallback) {
        int first = this.layoutManager.findFirstVisibleItemPosition();
        int last = this.layoutManager.findLastVisibleItemPosition();
        if (first < 0) {
            return;
        }
        // Unlike the library lookup, the loop keeps going after a match, so a prayer shown in
        // several rows, for instance saved at different positions, reaches all of them.
        while (first <= last) {
            BaseSelectionAdapter item = getItem(first);
            if (item instanceof FavoritePrayerItem) {
                FavoritePrayerItem favoritePrayerItem = (FavoritePrayerItem) item;
                // The match uses the prayer id of the row's track, not the track id.
                if (favoritePrayerItem.getTrack().getPrayer().getId().equals(prayer.getId())) {
                    prayerItemCallback.accept(prayer, favoritePrayerItem);
                }
            }
            first++;
        }
    }

    @Override
    public void onPrayerFailed(final Prayer prayer, final int code, final String message) {
        // Each download callback forwards its arguments unchanged to every matching visible row.
        forEachPrayerItem(prayer, new PrayerItemCallback() {
            @Override
            public void accept(Prayer itemPrayer, FavoritePrayerItem favoritePrayerItem) {
                if (favoritePrayerItem != null) {
                    favoritePrayerItem.onPrayerFailed(itemPrayer, code, message);
                }
            }
        });
    }

    @Override
    public void onPrayerFinished(final Prayer prayer) {
        forEachPrayerItem(prayer, new PrayerItemCallback() {
            @Override
            public void accept(Prayer itemPrayer, FavoritePrayerItem favoritePrayerItem) {
                if (favoritePrayerItem != null) {
                    favoritePrayerItem.onPrayerFinished(itemPrayer);
                }
            }
        });
    }

    @Override
    public void onActionStateChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        Log.d("FavoriteAdapter", "onActionStateChanged: " + actionState);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Log.d("FavoriteAdapter", "onItemMove from: " + fromPosition + "; to: " + toPosition);
        return super.onItemMove(fromPosition, toPosition);
    }

    @Override
    public void onPrayerStarted(final Prayer prayer) {
        forEachPrayerItem(prayer, new PrayerItemCallback() {
            @Override
            public void accept(Prayer itemPrayer, FavoritePrayerItem favoritePrayerItem) {
                if (favoritePrayerItem != null) {
                    favoritePrayerItem.onPrayerStarted(itemPrayer);
                }
            }
        });
    }

    @Override
    public void onPrayerProgress(final Prayer prayer, final long current, final long total, final int percent) {
        forEachPrayerItem(prayer, new PrayerItemCallback() {
            @Override
            public void accept(Prayer itemPrayer, FavoritePrayerItem favoritePrayerItem) {
                if (favoritePrayerItem != null) {
                    favoritePrayerItem.onPrayerProgress(itemPrayer, current, total, percent);
                }
            }
        });
    }

    @Override
    public void onPrayerDownloaded(final Prayer prayer) {
        forEachPrayerItem(prayer, new PrayerItemCallback() {
            @Override
            public void accept(Prayer itemPrayer, FavoritePrayerItem favoritePrayerItem) {
                if (favoritePrayerItem != null) {
                    favoritePrayerItem.onPrayerDownloaded(itemPrayer);
                }
            }
        });
    }

    @Override
    public boolean shouldMove(int fromPosition, int toPosition) {
        Log.d("FavoriteAdapter", "Should move from: " + fromPosition + "; to: " + toPosition);
        return super.shouldMove(fromPosition, toPosition);
    }

    @Override
    public void onLibraryFailed(Library library, int code, String message) {
        // When no visible row shows this library, the failure goes nowhere.
        LibraryItem findLibraryItem = findLibraryItem(library);
        if (findLibraryItem != null) {
            findLibraryItem.onLibraryFailed(library, code, message);
        }
    }

    @Override
    public void onPlaybackStateChanged(final Prayer prayer, final TaggedValue taggedValue) {
        // A null prayer returns early because the lookup calls getId on it for any visible prayer
        // row.
        if (prayer == null) {
            return;
        }
        forEachPrayerItem(prayer, new PrayerItemCallback() {
            @Override
            public void accept(Prayer itemPrayer, FavoritePrayerItem favoritePrayerItem) {
                if (favoritePrayerItem != null) {
                    favoritePrayerItem.onPlaybackStateChanged(itemPrayer, taggedValue);
                }
            }
        });
    }

    @Override
    public void onLibraryStarted(Library library) {
        LibraryItem findLibraryItem = findLibraryItem(library);
        if (findLibraryItem != null) {
            findLibraryItem.onLibraryStarted(library);
        }
    }

    @Override
    public void onLibraryProgress(Library library, long total, long current, int percent) {
        // Library progress arrives as total then current and is passed on in that same order.
        LibraryItem findLibraryItem = findLibraryItem(library);
        if (findLibraryItem != null) {
            findLibraryItem.onLibraryProgress(library, total, current, percent);
        }
    }

    @Override
    public void onLibraryDownloaded(Library library) {
        LibraryItem findLibraryItem = findLibraryItem(library);
        if (findLibraryItem != null) {
            findLibraryItem.onLibraryDownloaded(library);
        }
    }

    @Override
    public void onLibraryChanged(Library library) {
        LibraryItem findLibraryItem = findLibraryItem(library);
        if (findLibraryItem != null) {
            findLibraryItem.onLibraryChanged(library);
        }
    }
}
