/*
 * Shows one saved track as a list row: its title, the library title when the prayer has a library,
 * the saved playback position, and an icon marking whether this track is the one loaded in the
 * player. bindViewHolder stores the holder, adapter and activity in fields, so later icon
 * refreshes triggered by playback events write into the holder bound most recently. The icon is
 * refreshed on every bind and again when a playback change tagged 13 arrives. Two rows are equal
 * only when both the track id and the saved audio position match.
 */
package favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import app.adapter.AdapterBase;
import app.fragment.FragmentAdapter;
import app.selection.BaseSelectionAdapter;
import audio.TaggedValue;
import app.audiodownload.DownloadService;
import ru.brarevel.library.database.Prayer;
import ru.brarevel.library.database.Track;
import ru.calrerel.allinone.R;
import ru.calrerel.library.audio.AudioConnector;
import ru.calrerel.library.audio.AudioService;
import app.util.AppUtils;

public class FavoritePrayerItem extends BaseSelectionAdapter<FavoritePrayerViewHolder> implements DownloadService.PrayerDownloadListener, AudioService.PlaybackListener {
    private Context context;
    private FragmentAdapter fragmentAdapter;
    private FavoritePrayerViewHolder holder;
    private LayoutInflater layoutInflater;
    private Track track;

    public FavoritePrayerItem(Track track) {
        this.track = track;
    }

    private void updateState() {
    }

    @Override
    public void bindViewHolder(AdapterBase adapter, FavoritePrayerViewHolder favoritePrayerViewHolder, int position, List list) {
        this.holder = favoritePrayerViewHolder;
        // The adapter must be a FragmentAdapter; any other type makes this cast throw
        // ClassCastException.
        FragmentAdapter fragmentAdapter = (FragmentAdapter) adapter;
        this.fragmentAdapter = fragmentAdapter;
        this.context = fragmentAdapter.getFragment().getActivity();
        favoritePrayerViewHolder.track = this.track;
        this.holder.titleView.setText(this.track.getPrayer().getTitle());
        if (this.track.getPrayer().getLibrary() != null) {
            this.holder.libraryTitleView.setText(this.track.getPrayer().getLibrary().getTitle());
        }
        // The position is truncated toward zero before formatting, so 125.7 is passed as 125.
        this.holder.timeView.setText(AppUtils.formatHourMinSec((int) this.track.getAudioPosition().doubleValue()));
        updateState();
        updateTrackIcon();
    }

    @Override
    public FavoritePrayerViewHolder createViewHolder(AdapterBase adapter, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        if (this.layoutInflater == null) {
            this.layoutInflater = LayoutInflater.from(viewGroup.getContext());
        }
        return new FavoritePrayerViewHolder(this.layoutInflater.inflate(getLayoutRes(), viewGroup, false), adapter);
    }

    public Track getTrack() {
        return this.track;
    }

    @Override
    public void onPlaybackStateChanged(Prayer prayer, TaggedValue taggedValue) {
        // Every tag other than 13 is ignored, and the icon stays as it was.
        if (taggedValue.getTag() != 13) {
            return;
        }
        updateTrackIcon();
    }

    @Override
    public void onPrayerDownloaded(Prayer prayer) {
    }

    @Override
    public void onPrayerFailed(Prayer prayer, int code, String message) {
    }

    @Override
    public void onPrayerFinished(Prayer prayer) {
    }

    @Override
    public void onPrayerProgress(Prayer prayer, long current, long total, int percent) {
    }

    @Override
    public void onPrayerStarted(Prayer prayer) {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FavoritePrayerItem)) {
            return false;
        }
        FavoritePrayerItem favoritePrayerItem = (FavoritePrayerItem) obj;
        // Because both id and position are compared, the same track saved at 30.0 and at 90.0
        // gives two unequal items.
        return this.track.getId().equals(favoritePrayerItem.track.getId()) && this.track.getAudioPosition().equals(favoritePrayerItem.track.getAudioPosition());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.favorite_prayer_item;
    }

    // Shows whether this track is the one currently loaded in the player.
    public void updateTrackIcon() {
        // The check is handed to AudioConnector.whenConnected as a callback and compares ids, so a
        // different Track object with the same id still shows the "on" icon.
        AudioConnector.whenConnected(new AudioConnector.ConnectionCallback() {
            @Override
            public void run() {
                Track currentTrack = AudioConnector.getService().getCurrentTrack();
                if (currentTrack != null && currentTrack.getId().equals(FavoritePrayerItem.this.track.getId())) {
                    FavoritePrayerItem.this.holder.iconView.setImageResource(R.mipmap.track_on);
                } else {
                    FavoritePrayerItem.this.holder.iconView.setImageResource(R.mipmap.track_off);
                }
            }
        });
    }
}
