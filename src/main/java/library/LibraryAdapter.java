/*
 * Receives download and playback events for libraries and forwards each to the LibraryItem showing
 * the same library, if that item is currently on screen. The layout manager given at construction
 * supplies the visible range, and findVisibleItem walks it through getItem, matching libraries
 * with Library.equals. Events for libraries off screen are dropped; an item picks up download and
 * play state again when it is bound.
 */
package library;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.List;

import audio.TaggedValue;
import app.audiodownload.DownloadService;
import app.fragment.FragmentAdapter;
import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.Prayer;
import ru.calrerel.library.audio.AudioService;
import app.selection.BaseSelectionAdapter;

public class LibraryAdapter extends FragmentAdapter<BaseSelectionAdapter> implements
        DownloadService.LibraryDownloadListener, AudioService.PlaybackListener {

    private LinearLayoutManager layoutManager;

    public LibraryAdapter(final Fragment fragment, final LinearLayoutManager layoutManager,
                          final List<BaseSelectionAdapter> items) {
        super(fragment, items);
        this.layoutManager = layoutManager;
    }

    // Only the items currently on screen receive the event
    private LibraryItem findVisibleItem(final Library library) {
        // When nothing is laid out the first visible position is RecyclerView.NO_POSITION, which
        // is negative, so the search ends before looping.
        int position = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (position < 0) {
            return null;
        }
        // Entries of other adapter types in the range are skipped, and the first LibraryItem whose
        // library matches is returned.
        for (; position <= last; position++) {
            BaseSelectionAdapter item = getItem(position);
            if (item instanceof LibraryItem) {
                LibraryItem libraryItem = (LibraryItem) item;
                if (libraryItem.getLibrary().equals(library)) {
                    return libraryItem;
                }
            }
        }
        return null;
    }

    @Override
    public void onLibraryFailed(Library library, int code, String reason) {
        LibraryItem item = findVisibleItem(library);
        if (item != null) {
            item.onLibraryFailed(library, code, reason);
        }
    }

    @Override
    public void onPlaybackStateChanged(Prayer prayer, TaggedValue state) {
        LibraryItem item;
        // Resolving the prayer's library is guarded; any exception is printed and the event is
        // dropped instead of reaching the item.
        try {
            item = findVisibleItem(prayer.getLibrary());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (item != null) {
            item.onPlaybackStateChanged(prayer, state);
        }
    }

    @Override
    public void onLibraryStarted(Library library) {
        LibraryItem item = findVisibleItem(library);
        if (item != null) {
            item.onLibraryStarted(library);
        }
    }

    @Override
    public void onLibraryProgress(Library library, long totalBytes, long bytesReceived, int level) {
        // The byte counts and level are passed through unchanged; the item draws its progress from
        // the level alone.
        LibraryItem item = findVisibleItem(library);
        if (item != null) {
            item.onLibraryProgress(library, totalBytes, bytesReceived, level);
        }
    }

    @Override
    public void onLibraryDownloaded(Library library) {
        LibraryItem item = findVisibleItem(library);
        if (item != null) {
            item.onLibraryDownloaded(library);
        }
    }

    @Override
    public void onLibraryChanged(Library library) {
        LibraryItem item = findVisibleItem(library);
        if (item != null) {
            item.onLibraryChanged(library);
        }
    }
}
