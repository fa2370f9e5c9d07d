/*
 * Lists a library's control row and prayer rows, and routes the audio and download callbacks it
 * receives to the row items now on screen. Each callback finds its target by scanning only the
 * positions the LinearLayoutManager reports as visible, then calls the same method on that item.
 * Rows outside that range get nothing and catch up when bound again, since both item types read
 * current state in bindViewHolder. Playback changes go to two targets: the matching prayer row and
 * the first visible library control row.
 */
package ui.prayer;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;

import app.audiodownload.DownloadService;
import app.fragment.FragmentAdapter;
import app.selection.BaseSelectionAdapter;
import audio.TaggedValue;
import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.Prayer;
import ru.calrerel.library.audio.AudioService;

public class PrayerListAdapter extends FragmentAdapter<BaseSelectionAdapter> implements AudioService.PlaybackListener, DownloadService.PrayerDownloadListener, DownloadService.LibraryDownloadListener {

    /**
     * Used only to learn the visible position range for the lookups below.
     */
    private LinearLayoutManager layoutManager;
    private Library library;

    private HashMap<Long, Integer> positionsById = new HashMap<>();

    public PrayerListAdapter(Fragment fragment, Library library, LinearLayoutManager layoutManager) {
        // Starts with an empty list of items.
        super(fragment, new ArrayList<>());
        this.layoutManager = layoutManager;
        this.library = library;
    }

    /**
     * Scans the visible positions only; a negative first value returns null. Matches by
     * library id, so another Library object with the same id still matches.
     */
    private LibraryControlItem findLibraryControlItem(Library library) {
        int firstPosition = this.layoutManager.findFirstVisibleItemPosition();
        int lastPosition = this.layoutManager.findLastVisibleItemPosition();
        if (firstPosition < 0) {
            return null;
        }
        // Both bounds are inclusive: with first 2 and last 5 the loop checks positions 2, 3, 4 and
        // 5.
        for (int i = firstPosition; i <= lastPosition; i++) {
            BaseSelectionAdapter item = this.getItem(i);
            if (item instanceof LibraryControlItem) {
                LibraryControlItem rv = (LibraryControlItem) item;
                if (rv != null) {
                    if (library.getId().equals(rv.getLibrary().getId())) {
                        return rv;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first LibraryControlItem in the visible range, whatever library it holds. If the
     * control row is scrolled off screen the result is null.
     */
    private LibraryControlItem findFirstLibraryItem(Prayer prayer) {
        int firstPosition = this.layoutManager.findFirstVisibleItemPosition();
        int lastPosition = this.layoutManager.findLastVisibleItemPosition();
        if (firstPosition < 0) {
            return null;
        }
        for (int i = firstPosition; i <= lastPosition; i++) {
            BaseSelectionAdapter item = this.getItem(i);
            if (item instanceof LibraryControlItem) {
                return (LibraryControlItem) item;
            }
        }
        return null;
    }

    private PrayerItem findPrayerItem(Prayer prayer) {
        int firstPosition = this.layoutManager.findFirstVisibleItemPosition();
        int lastPosition = this.layoutManager.findLastVisibleItemPosition();
        if (firstPosition < 0) {
            return null;
        }
        for (int i = firstPosition; i <= lastPosition; i++) {
            BaseSelectionAdapter item = this.getItem(i);
            if (item instanceof PrayerItem) {
                PrayerItem rv = (PrayerItem) item;
                if (rv != null) {
                    // Matching relies on Prayer.equals; the first visible PrayerItem whose prayer
                    // equals the argument wins.
                    if (rv.getPrayer().equals(prayer)) {
                        return rv;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onPrayerFailed(Prayer prayer, int code, String reason) {
        // Prayer download callbacks reach a row only while it is visible; an off-screen row
        // repaints from DownloadService on its next bind.
        PrayerItem rv = this.findPrayerItem(prayer);
        if (rv != null) {
            rv.onPrayerFailed(prayer, code, reason);
        }
    }

    @Override
    public void onPrayerFinished(Prayer prayer) {
        PrayerItem rv = this.findPrayerItem(prayer);
        if (rv != null) {
            rv.onPrayerFinished(prayer);
        }
    }

    @Override
    public void onPrayerStarted(Prayer prayer) {
        PrayerItem rv = this.findPrayerItem(prayer);
        if (rv != null) {
            rv.onPrayerStarted(prayer);
        }
    }

    @Override
    public void onPrayerProgress(Prayer prayer, long downloadedBytes, long totalBytes, int progressPercent) {
        PrayerItem rv = this.findPrayerItem(prayer);
        if (rv != null) {
            rv.onPrayerProgress(prayer, downloadedBytes, totalBytes, progressPercent);
        }
    }


    @Override
    public void onPrayerDownloaded(Prayer prayer) {
        PrayerItem rv = this.findPrayerItem(prayer);
        if (rv != null) {
            rv.onPrayerDownloaded(prayer);
        }
    }

    @Override
    public void onLibraryFailed(Library library, int code, String reason) {
        LibraryControlItem rv = this.findLibraryControlItem(library);
        if (rv != null) {
            rv.onLibraryFailed(library, code, reason);
        }
    }

    @Override
    public void onPlaybackStateChanged(Prayer prayer, TaggedValue playbackState) {
        // The prayer row and the control row are updated independently, and either may be absent.
        PrayerItem rv = this.findPrayerItem(prayer);
        if (rv != null) {
            rv.onPlaybackStateChanged(prayer, playbackState);
        }
        // The control row gets every playback change, whatever library the prayer belongs to, and
        // decides by tag which views to refresh.
        LibraryControlItem rv2 = this.findFirstLibraryItem(prayer);
        if (rv2 != null) {
            rv2.onPlaybackStateChanged(prayer, playbackState);
        }
    }

    @Override
    public void onLibraryStarted(Library library) {
        LibraryControlItem rv = this.findLibraryControlItem(library);
        if (rv != null) {
            rv.onLibraryStarted(library);
        }
    }

    @Override
    public void onLibraryProgress(Library library, long totalBytes, long downloadedBytes, int progressPercent) {
        LibraryControlItem rv = this.findLibraryControlItem(library);
        if (rv != null) {
            rv.onLibraryProgress(library, totalBytes, downloadedBytes, progressPercent);
        }
    }

    @Override
    public void onLibraryDownloaded(Library library) {
        LibraryControlItem rv = this.findLibraryControlItem(library);
        if (rv != null) {
            rv.onLibraryDownloaded(library);
        }
    }

    @Override
    public void onLibraryChanged(Library library) {
        // This is the callback that rebuilds the row's download button and indicator from
        // LibraryRepository.
        LibraryControlItem rv = this.findLibraryControlItem(library);
        if (rv != null) {
            rv.onLibraryChanged(library);
        }
    }
}
