/*
 * Drives the header row of a library's prayer list. It inflates the row, keeps the last bound
 * LibraryViewHolder, and repaints the pay, control and download views when the adapter binds it or
 * forwards playback and library-download callbacks. Binding must come first, because it stores
 * both the holder and the Activity context that the callbacks use. Each callback that touches
 * views returns early while the holder is null. Download state is read from DownloadService and
 * LibraryRepository each time rather than cached, so a rebind shows the current state.
 */
package ui.prayer;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import app.adapter.AdapterBase;
import app.audiodownload.DownloadService;
import app.data.LibraryRepository;
import app.fragment.FragmentAdapter;
import app.reader.ThemeUtils;
import app.selection.BaseSelectionAdapter;
import audio.TaggedValue;
import billing.PayManager;
import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.Prayer;
import ru.calrerel.allinone.R;
import ru.calrerel.library.audio.AudioService;

public class LibraryControlItem extends BaseSelectionAdapter<LibraryViewHolder> implements AudioService.PlaybackListener, DownloadService.LibraryDownloadListener {

    private LayoutInflater inflater;
    private Library library;
    private LibraryViewHolder holder;
    private Context context;

    /**
     * Captured once at construction from PayManager.isPurchasable. equals compares only this flag,
     * so two control items for different libraries with the same flag are equal.
     */
    private Boolean paid;

    public LibraryControlItem(Library library) {
        this.library = library;

        this.paid = PayManager.getInstance().isPurchasable(library);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.prayer_list_control_part;
    }

    @Override
    public LibraryViewHolder createViewHolder(AdapterBase adapter, LayoutInflater inflater, ViewGroup parent) {
        // Created from the first parent's context and reused for every later holder.
        if (this.inflater == null) {
            this.inflater = LayoutInflater.from(parent.getContext());
        }
        // The holder is built with this item's library, so its click handlers and cover image
        // refer to that same library.
        return new LibraryViewHolder(this.inflater.inflate(getLayoutRes(), parent, false), adapter, this.library);
    }

    @Override
    public boolean equals(Object obj) {
        // Any object that is not a LibraryControlItem, including null, is unequal.
        if (obj instanceof LibraryControlItem) {
            return ((LibraryControlItem) obj).paid.equals(this.paid);
        }
        return false;
    }

    /**
     * While DownloadService reports this library as downloading, only the progress view is
     * switched on. Otherwise onLibraryChanged recomputes the download button and indicator from
     * the repository. Needs a bound holder, which both callers ensure.
     */
    private void refreshButtons() {
        if (DownloadService.getInstance().isLibraryDownloading(this.library)) {
            this.holder.downloadButton.setVisibility(View.GONE);
            this.holder.downloadProgress.setVisibility(View.VISIBLE);
        } else {
            this.onLibraryChanged(this.library);
        }
    }

    public Library getLibrary() {
        return library;
    }

    @Override
    public void bindViewHolder(AdapterBase adapter, LibraryViewHolder holder, int position, List payloads) {
        // Keeps the most recent holder so later callbacks update whichever view shows this item
        // now. context must be set here before refreshButtons, since onLibraryChanged passes it to
        // ThemeUtils.
        this.holder = holder;

        this.context = ((FragmentAdapter) adapter).getFragment().getActivity();
        // Re-reads PayManager on every bind instead of using the paid field, so a changed answer
        // since construction shows on the next bind. True hides the pay container and shows the
        // control panel and continuous-playback toggle; false does the reverse.
        if (PayManager.getInstance().isPurchasable(library)) {
            this.holder.payContainer.setVisibility(View.GONE);
            this.holder.controlPanel.setVisibility(View.VISIBLE);
            this.holder.continuousPlaybackButton.setVisibility(View.VISIBLE);
        } else {
            this.holder.payContainer.setVisibility(View.VISIBLE);
            this.holder.controlPanel.setVisibility(View.GONE);
            this.holder.continuousPlaybackButton.setVisibility(View.GONE);
        }

        this.refreshButtons();

        // Play/pause icon comes last, from the audio service's current state.
        holder.updatePlayPauseIcon();
    }

    @Override
    public void onPlaybackStateChanged(Prayer prayer, TaggedValue playbackState) {
        // Playback events can arrive before any bind; they are logged and dropped.
        if (this.holder == null) {
            Log.e("PrayerControlItem", "Holder equals nullable value.");
            return;
        }
        // Tags 8 and 9 only swap the play/pause icon. Tag 11 reloads the library and redraws the
        // download controls. Other tags are ignored.
        switch (playbackState.getTag()) {
            case 8:
            case 9:
                this.holder.updatePlayPauseIcon();
                break;
            case 11:
                library.refresh();
                refreshButtons();
                break;
        }
    }

    @Override
    public void onLibraryFailed(Library library, int code, String reason) {

    }

    @Override
    public void onLibraryStarted(Library library) {
        if (this.holder == null) {
            return;
        }
        // Starting a download hides both the button and the indicator so only the progress view
        // shows.
        this.holder.downloadButton.setVisibility(View.GONE);
        this.holder.downloadedIndicator.setVisibility(View.GONE);
        this.holder.downloadProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLibraryProgress(Library library, long totalBytes, long downloadedBytes, int progressPercent) {
        LibraryViewHolder holder = this.holder;
        if (holder != null) {
            // The drawable level is set straight to the percent value, then the progress view is
            // invalidated so it redraws.
            holder.progressDrawable.setLevel(progressPercent);
            this.holder.downloadProgress.invalidate();
        }
    }

    @Override
    public void onLibraryDownloaded(Library library) {

    }

    @Override
    public void onLibraryChanged(Library library) {
        if (this.holder == null) {
            return;
        }
        // All three download views start hidden, so exactly one of downloadButton or
        // downloadedIndicator ends visible.
        this.holder.downloadProgress.setVisibility(View.GONE);

        this.holder.downloadButton.setVisibility(View.GONE);
        this.holder.downloadedIndicator.setVisibility(View.GONE);
        // A type above -1 shows the indicator: type 1 with internalIcon, type 2 with sdIcon, and
        // any other non-negative type with whatever image it already had. Example: type 2 gives
        // sdIcon with the button hidden; type -1 hides the indicator and shows the download
        // button.
        int downloadType = LibraryRepository.getInstance().getDownloadType(this.library);
        if (downloadType > -1) {
            this.holder.downloadedIndicator.setVisibility(View.VISIBLE);
            switch (downloadType) {
                case 1:
                    this.holder.downloadedIndicator.setImageDrawable(
                            ThemeUtils.getThemeDrawable(context, R.attr.internalIcon));
                    break;
                case 2:
                    this.holder.downloadedIndicator.setImageDrawable(
                            ThemeUtils.getThemeDrawable(context, R.attr.sdIcon));
                    break;
            }
        } else {
            this.holder.downloadButton.setVisibility(View.VISIBLE);
        }
    }
}
