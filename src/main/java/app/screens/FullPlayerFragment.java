/*
 * Shows the currently playing prayer in a full-screen player: library and prayer titles, a seek
 * bar with elapsed and remaining time, transport buttons and a download-state area. Playback
 * callbacks from AudioService drive progress, the play/pause icon and a loading spinner.
 * DownloadService callbacks switch between a download button, a progress ring and a downloaded
 * indicator. Work that needs the bound audio service is wrapped in ConnectionCallbacks, queued
 * with AudioConnector.whenConnected in onResume and cancelled in onPause, while the listener
 * registrations made in onCreateView are undone in onDestroyView. Most taps are posted to EventBus
 * as BusEvent messages rather than handled here.
 */
package app.screens;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.audiodownload.DownloadService;
import app.drawable.DownloadProgressDrawable;
import app.reader.ThemeUtils;
import app.util.AppUtils;
import app.util.BusEvent;
import audio.DoublePair;
import audio.TaggedValue;
import org.greenrobot.eventbus.EventBus;
import ru.brarevel.library.database.Prayer;
import ru.calrerel.allinone.R;
import ru.calrerel.library.AppActivity;
import ru.calrerel.library.audio.AudioConnector;
import ru.calrerel.library.audio.AudioService;

public class FullPlayerFragment extends BaseFragment implements AudioService.PlaybackListener, DownloadService.PrayerDownloadListener {

    /**
     * Set only by updateListener. The download callbacks skip events until then; the click
     * handlers dereference it, so they require that listener to have run first.
     */
    private Prayer prayer;
    /**
     * Length of the current track in the unit playback positions use; the seek bar works in
     * thousandths of it. Replaced on every updateProgress call and read by the seek bar listener
     * while the user drags.
     */
    private Double duration;
    private TextView libraryTitle;
    private TextView prayerTitle;
    private SeekBar seekBar;
    private TextView timePassed;
    private TextView timeLeft;
    private ImageButton showTextButton;
    private ImageButton collapseButton;
    private ImageView prevButton;
    private ImageView playPauseButton;
    private ProgressBar indeterminator;
    private ImageView nextButton;
    private ImageView favoriteButton;
    private ImageView downloadButton;
    private ImageView downloadedIndicator;
    private ImageView downloadProgressView;
    private DownloadProgressDrawable progressDrawable;

    /**
     * True while the user drags the seek bar. While it is set, updateProgress leaves the bar and
     * labels alone so playback updates don't move the thumb, and the change listener fills the
     * labels instead.
     */
    private boolean seeking;

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seeking) {
                // Progress is in thousandths, so with duration 200 a progress of 65000 shows 65
                // passed and 135 remaining.
                timeLeft.setText("-" + AppUtils.formatMinSec((int) (duration - progress / 1000f)));
                timePassed.setText(AppUtils.formatMinSec((int) (progress / 1000f)));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Divides by 1000 to return to the service's unit before seeking; the flag is cleared
            // only after the new position has been sent.
            AudioConnector.getService().updatePosition(prayer, seekBar.getProgress() / 1000.0);
            seeking = false;
        }
    };

    /**
     * Toggles playback: stops when playing, otherwise restarts the service's current prayer. It
     * runs through whenConnected, so the service is bound when it is read.
     */
    private AudioConnector.ConnectionCallback playPauseListener = new AudioConnector.ConnectionCallback() {
        @Override
        public void run() {
            AudioService service = AudioConnector.getService();
            if (service.isPlaying()) {
                service.stop();
            } else {
                service.play(service.getCurrentPrayer());
            }
        }
    };

    /**
     * Reloads the whole screen from the service's current prayer: titles, duration, text-button
     * tint, progress and download area.
     */
    private AudioConnector.ConnectionCallback updateListener = new AudioConnector.ConnectionCallback() {
        @Override
        public void run() {
            prayer = AudioConnector.getService().getCurrentPrayer();
            libraryTitle.setText(prayer.getLibrary().getTitle());
            prayerTitle.setText(prayer.getTitle());
            // intValue drops any fractional part, so the duration is kept as a whole number even
            // though the field is a Double.
            duration = 1.0 * prayer.getAudioDuration().intValue();

            // A text size of zero dims the show-text button by multiplying its colors with a
            // translucent white; any other size clears the filter.
            if (prayer.getTextSize().longValue() == 0) {
                showTextButton.setColorFilter(0x60FFFFFF, PorterDuff.Mode.MULTIPLY);
            } else {
                showTextButton.setColorFilter(null);
            }

            // Uses the prayer's stored position, so the bar shows saved progress before any
            // playback callback arrives.
            updateProgress(prayer.getAudioPosition(), duration);

            // Reuses the download callbacks to lay out the download area; they act because
            // this.prayer was just set to the same prayer.
            if (DownloadService.getInstance().isPrayerDownloading(prayer)) {
                onPrayerStarted(prayer);
            } else {
                onPrayerFinished(prayer);
            }
        }
    };

    /**
     * Chooses the pause or play icon from the current theme, depending on whether the service is
     * playing.
     */
    private AudioConnector.ConnectionCallback iconListener = new AudioConnector.ConnectionCallback() {
        @Override
        public void run() {
            if (AudioConnector.getService().isPlaying()) {
                playPauseButton.setImageDrawable(ThemeUtils.getThemeDrawable(AppActivity.getInstance(), R.attr.playerPause));
            } else {
                playPauseButton.setImageDrawable(ThemeUtils.getThemeDrawable(AppActivity.getInstance(), R.attr.playerPlay));
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.full_player, container, false);

        // A fresh creation starts fully transparent; when restored from saved state, the view
        // keeps its normal opacity.
        if (savedInstanceState == null) {
            root.setAlpha(0);
        }

        final LinearLayout libraryForward = root.findViewById(R.id.llLibraryForward);

        RelativeLayout libraryForwardHitBox = root.findViewById(R.id.library_forward_hit_box);
        libraryForwardHitBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View _view) {
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_anim);
                libraryForward.startAnimation(anim);
                // The shake animation starts before the prayer's library is posted, so both happen
                // on the same tap.
                EventBus.getDefault().post(new BusEvent(0, prayer.getLibrary()));
            }
        });

        libraryTitle = root.findViewById(R.id.library_title);

        prayerTitle = root.findViewById(R.id.prayer_title);

        seekBar = root.findViewById(R.id.playing_seek_bar);
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        timeLeft = root.findViewById(R.id.time_left);
        timePassed = root.findViewById(R.id.time_passed);

        showTextButton = root.findViewById(R.id.show_text_btn);
        showTextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new BusEvent(8, prayer));
            }
        });

        collapseButton = root.findViewById(R.id.collapse_player_btn);
        collapseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new BusEvent(9, null));
            }
        });

        prevButton = root.findViewById(R.id.prev);
        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AudioConnector.getService().playPrevious();
            }
        });

        playPauseButton = root.findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Play/pause waits for the connection, but previous, next and favorite call
                // getService directly and assume the service is already bound.
                AudioConnector.whenConnected(playPauseListener);
            }
        });

        nextButton = root.findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AudioConnector.getService().playNext();
            }
        });

        favoriteButton = root.findViewById(R.id.favorite_action);
        // The layout may lack this view, hence the null check; when it is present it is hidden but
        // still wired to add a track at the current position.
        if (favoriteButton != null) {
            favoriteButton.setVisibility(View.GONE);
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AudioConnector.getService().addTrack(prayer, AudioConnector.getService().getCurrentPosition());
                }
            });
        }

        downloadButton = root.findViewById(R.id.download);
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new BusEvent(7, prayer));
            }
        });

        downloadedIndicator = root.findViewById(R.id.indicator_downloaded);
        downloadedIndicator.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new BusEvent(4, prayer));
            }
        });

        downloadProgressView = root.findViewById(R.id.download_progress);
        // The ring is drawn red on a theme-colored track; onPrayerProgress later sets its level to
        // the download percent.
        progressDrawable = new DownloadProgressDrawable();
        progressDrawable.setProgressColor(Color.rgb(0xFF, 0x00, 0x00));
        progressDrawable.setTrackColor(ThemeUtils.getThemeColor(getActivity(), R.attr.downloaderBackgroundColor));
        downloadProgressView.setImageDrawable(progressDrawable);

        indeterminator = root.findViewById(R.id.indeterminator);

        // These registrations match the view's lifetime and are removed in onDestroyView.
        AudioConnector.addListener(this);
        DownloadService.getInstance().addPrayerListener(this);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AudioConnector.removeListener(this);
        DownloadService.getInstance().removePrayerListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any queued refreshes so they don't touch the views while paused; onResume queues
        // them again.
        AudioConnector.cancelCallback(updateListener);
        AudioConnector.cancelCallback(iconListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears a drag flag that may have been left set if a drag never reported its end.
        seeking = false;
        AudioConnector.whenConnected(updateListener);
        AudioConnector.whenConnected(iconListener);
    }

    /**
     * Stores the duration and, unless the user is dragging, scales both values by 1000 for the
     * bar. For position 12.5 and duration 90: max 90000, progress 12500, 12 passed and 77
     * remaining, because the int casts truncate 77.5.
     */
    private void updateProgress(double position, double duration) {
        this.duration = duration;

        if (!seeking) {
            seekBar.setMax(((int) duration) * 1000);
            seekBar.setProgress((int) (position * 1000));
            timeLeft.setText("-" + AppUtils.formatMinSec((int) (duration - position)));
            timePassed.setText(AppUtils.formatMinSec((int) position));
        }
    }

    @Override
    public void onPrayerProgress(Prayer prayer, long done, long total, int percent) {
        // Every progress event first runs onPrayerStarted, which shows the ring only when the
        // event is for the displayed prayer.
        onPrayerStarted(prayer);

        if (prayer.equals(this.prayer)) {
            // The percent becomes the drawable's level; invalidate makes the view redraw it.
            progressDrawable.setLevel(percent);
            downloadProgressView.invalidate();
        }
    }

    @Override
    public void onPrayerStarted(Prayer prayer) {
        if (prayer.equals(this.prayer)) {
            downloadProgressView.setVisibility(View.VISIBLE);
            downloadedIndicator.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPrayerFinished(Prayer prayer) {
        if (prayer.equals(this.prayer)) {
            // Reloads the prayer before its download flags are read, so they reflect the finished
            // download.
            this.prayer.refresh();
            downloadProgressView.setVisibility(View.GONE);

            // Not downloaded, or a download type of zero or less, shows the download button. Type
            // 1 and type 2 pick the internal or the SD icon; any other positive type keeps the
            // indicator's previous drawable but still shows it.
            if (!this.prayer.getIsDownloaded() || (this.prayer.getDownloadType() <= 0)) {
                downloadButton.setVisibility(View.VISIBLE);
                downloadedIndicator.setVisibility(View.GONE);
            } else {
                switch (this.prayer.getDownloadType()) {
                    case 1:
                        downloadedIndicator.setImageDrawable(ThemeUtils.getThemeDrawable(getActivity(), R.attr.internalIcon));
                        break;
                    case 2:
                        downloadedIndicator.setImageDrawable(ThemeUtils.getThemeDrawable(getActivity(), R.attr.sdIcon));
                        break;
                }
                downloadedIndicator.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPrayerFailed(Prayer prayer, int code, String msg) {

    }

    @Override
    public void onPrayerDownloaded(Prayer prayer) {

    }

    @Override
    public void onPlaybackStateChanged(final Prayer prayer, TaggedValue state) {
        // Compares by reference with the service's current prayer, unlike the download callbacks,
        // which use equals. Any matching event first restores the play/pause button and hides the
        // spinner; tag 8 reverses that.
        if (prayer == AudioConnector.getService().getCurrentPrayer()) {
            indeterminator.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.VISIBLE);
            switch (state.getTag()) {
                // These tags carry a DoublePair of position then duration, applied straight to the
                // bar.
                case 2:
                case 3:
                    DoublePair pair = (DoublePair) state.getValue();
                    updateProgress(pair.getFirst(), pair.getSecond());
                    break;

                // These tags change only the play/pause icon, so just the icon callback is queued.
                case 6:
                case 12:
                case 9:
                    AudioConnector.whenConnected(iconListener);
                    break;

                // Queues a full reload and also applies the pair's position and duration right
                // away, without waiting for the connection.
                case 7:
                    AudioConnector.whenConnected(updateListener);

                    DoublePair data = (DoublePair) state.getValue();
                    updateProgress(data.getFirst(), data.getSecond());
                    break;
                case 8:
                    playPauseButton.setVisibility(View.GONE);
                    indeterminator.setVisibility(View.VISIBLE);
                    break;
                // Re-runs the download-area layout for the prayer already shown, not the one in
                // the event.
                case 11:
                    onPrayerFinished(this.prayer);
                    break;
            }
        }
    }
}
