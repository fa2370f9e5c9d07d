/*
 * Represents one prayer row and keeps its title, highlight, play button and download views in step
 * with the audio service and DownloadService. bindViewHolder stores the holder and Activity
 * context, reloads the prayer and paints everything from current service state. The playback and
 * download callbacks then repaint only the affected views of that last bound holder.
 * refreshDownloadState and onPrayerFinished share the download logic: the first hides both views
 * and either shows progress or hands off to the second, which shows the indicator only for
 * downloaded prayers.
 */
package ui.prayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import app.adapter.AdapterBase;
import app.audiodownload.DownloadService;
import app.fragment.FragmentAdapter;
import app.reader.ThemeUtils;
import app.selection.BaseSelectionAdapter;
import audio.TaggedValue;
import ru.brarevel.library.database.Prayer;
import ru.calrerel.allinone.R;
import ru.calrerel.library.AppActivity;
import ru.calrerel.library.audio.AudioConnector;
import ru.calrerel.library.audio.AudioService;

public class PrayerItem extends BaseSelectionAdapter<PrayerViewHolder> implements DownloadService.PrayerDownloadListener, AudioService.PlaybackListener {

    private LayoutInflater inflater;
    private Prayer prayer;
    private FragmentAdapter fragmentAdapter;
    private Context context;
    /**
     * Set in bindViewHolder; while null, the callbacks return early.
     */
    private PrayerViewHolder holder;

    public PrayerItem(Prayer prayer) {
        this.prayer = prayer;
    }

    @Override
    public boolean hasPlayButton() {
        return true;
    }

    @Override
    public int getLayoutRes() {
        // The layout is chosen at each inflation, so existing holders keep the layout they were
        // created with.
        if (AppActivity.getInstance().isPlayerScreenTop()) {
            return R.layout.prayer_tablet_land_item;
        } else {
            return R.layout.prayer_item;
        }
    }

    @Override
    public PrayerViewHolder createViewHolder(AdapterBase adapter, LayoutInflater inflater, ViewGroup parent) {
        // Created from the first parent's context and reused afterwards.
        if (this.inflater == null) {
            this.inflater = LayoutInflater.from(parent.getContext());
        }
        return new PrayerViewHolder(this.inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    @Override
    public void onPlaybackStateChanged(Prayer prayer, TaggedValue playbackState) {
        this.updatePlaybackState(playbackState);
    }

    public void updatePlaybackState(TaggedValue playbackState) {
        if (this.holder == null) {
            return;
        }
        // Each update starts from play button visible and state view hidden, so only tag 8 leaves
        // them swapped. Unlisted tags keep that default and the button's current drawable.
        this.holder.playButton.setVisibility(View.VISIBLE);
        this.holder.stateView.setVisibility(View.GONE);

        // Tags 0 and 1 show the no-audio icon, 2 and 9 the play icon, 3 the pause icon. Tag 11
        // reloads the prayer and recomputes the download views instead of changing the icon.
        switch (playbackState.getTag()) {
            case 0:
            case 1:
                this.holder.playButton.setImageDrawable(
                        ThemeUtils.getThemeDrawable(context, R.attr.prayerNoAudioIcon));
                break;
            case 2:
            case 9:
                this.holder.playButton.setImageDrawable(
                        ThemeUtils.getThemeDrawable(context, R.attr.prayerPlayIcon));
                break;
            case 3:
                this.holder.playButton.setImageDrawable(
                        ThemeUtils.getThemeDrawable(context, R.attr.prayerPauseIcon));
                break;
            case 11:
                this.prayer.refresh();
                this.refreshDownloadState();
                break;
            case 8:
                this.holder.playButton.setVisibility(View.GONE);
                this.holder.stateView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void bindViewHolder(AdapterBase adapter, PrayerViewHolder holder, int position, List payloads) {
        this.holder = holder;

        this.fragmentAdapter = (FragmentAdapter) adapter;
        this.context = this.fragmentAdapter.getFragment().getActivity();

        // Reloads the prayer before reading title, size and flags, so the row shows stored values
        // rather than those held at construction.
        this.prayer.refresh();

        holder.prayer = this.prayer;

        holder.titleView.setText(this.prayer.getTitle());

        // A text size of zero gets prayerNoHaveTextColor; any other value gets the rubric title
        // colour.
        if (this.prayer.getTextSize() == 0) {
            holder.titleView.setTextColor(
                    ThemeUtils.getThemeColor(context, R.attr.prayerNoHaveTextColor));
        } else {
            holder.titleView.setTextColor(
                    ThemeUtils.getThemeColor(context, R.attr.rubricTitleColor));
        }

        // Boolean.TRUE.equals treats a null flag as not highlighted. INVISIBLE keeps the
        // highlight's space in the layout.
        if (Boolean.TRUE.equals(this.prayer.getIsHighlighted())) {
            this.holder.highlightView.setVisibility(View.VISIBLE);
        } else {
            this.holder.highlightView.setVisibility(View.INVISIBLE);
        }

        // Playback state is pulled from the service at bind time, so a row scrolled back into view
        // is correct even if it missed callbacks.
        TaggedValue playbackState = AudioConnector.getService().getPlaybackState(this.prayer);
        this.updatePlaybackState(playbackState);

        this.refreshDownloadState();
    }

    /**
     * Needs a bound holder; both callers run after one is set. Example: a downloading prayer shows
     * only the progress view; any other goes through onPrayerFinished, which may turn the
     * indicator back on.
     */
    private void refreshDownloadState() {
        this.holder.downloadProgress.setVisibility(View.GONE);
        this.holder.downloadedIndicator.setVisibility(View.GONE);

        if (DownloadService.getInstance().isPrayerDownloading(this.prayer)) {
            this.holder.downloadProgress.setVisibility(View.VISIBLE);
        } else {
            this.onPrayerFinished(this.prayer);
        }
    }

    public Prayer getPrayer() {
        return this.prayer;
    }

    @Override
    public void onPrayerFailed(Prayer prayer, int code, String reason) {
    }

    @Override
    public void onPrayerFinished(Prayer prayer) {
        if (this.holder == null) {
            return;
        }

        this.prayer.refresh();
        this.holder.downloadProgress.setVisibility(View.GONE);

        // Shows the indicator only for a downloaded prayer with a type above 0: type 1 uses
        // internalIcon, type 2 sdIcon, and other positive types keep the old image. Otherwise
        // nothing is shown: after refreshDownloadState both views stay hidden, while a direct
        // callback leaves the indicator as it was.
        if (this.prayer.getIsDownloaded() && this.prayer.getDownloadType() > 0) {
            switch (this.prayer.getDownloadType()) {
                case 1:
                    this.holder.downloadedIndicator.setImageDrawable(ThemeUtils.getThemeDrawable(context, R.attr.internalIcon));
                    break;
                case 2:
                    this.holder.downloadedIndicator.setImageDrawable(ThemeUtils.getThemeDrawable(context, R.attr.sdIcon));
                    break;
            }
            this.holder.downloadedIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPrayerStarted(Prayer prayer) {
        if (this.holder == null) {
            return;
        }
        this.holder.downloadProgress.setVisibility(View.VISIBLE);
        this.holder.downloadedIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onPrayerProgress(Prayer prayer, long downloadedBytes, long totalBytes, int progressPercent) {
        PrayerViewHolder holder = this.holder;
        if (holder != null) {
            // The level is set to the percent value, and the progress view is invalidated so the
            // new level is drawn.
            holder.progressView.setLevel(progressPercent);
            this.holder.downloadProgress.invalidate();
        }
    }

    @Override
    public void onPrayerDownloaded(Prayer prayer) {

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof PrayerItem) {
            PrayerItem item = (PrayerItem) obj;
            // Equality uses prayer id, downloaded flag, title and the owning library's paid flag.
            // A row whose download state or title changes therefore compares unequal to its
            // earlier item.
            return this.prayer.getId().equals(item.getPrayer().getId())
                    && this.prayer.getIsDownloaded().equals(item.getPrayer().getIsDownloaded())
                    && this.prayer.getTitle().equals(item.getPrayer().getTitle())
                    && this.prayer.getLibrary().getIsPaid().equals(item.getPrayer().getLibrary().getIsPaid());
        }
        return false;
    }
}
