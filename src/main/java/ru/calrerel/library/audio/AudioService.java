/*
 * Plays prayer audio as an Android service that clients bind to, and it asks to be restarted after
 * the system kills it. The service keeps a PrayerQueue as the playlist, a BassMediaPlayer and a
 * PlaybackStateMap of per-prayer TaggedValue states, which the public methods, the worker threads
 * and the main-thread callbacks all read and write. playPrayer either reseeks the stream that is
 * already open or releases the player and starts a PlaybackThread. That thread opens a local file
 * or a URL, seeks, and then starts playback on the main thread and saves tag 3; pause later saves
 * tag 9 with position and duration. Every change is pushed to registered PlaybackListeners,
 * mirrored into a MediaSessionCompat and shown in a foreground notification whose buttons come
 * back through onStartCommand.
 */
package ru.calrerel.library.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.session.MediaButtonReceiver;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import app.data.DaoHelper;
import app.data.DatabaseHolder;
import app.data.DatabaseUpdater;
import app.data.LibraryRepository;
import app.rest.RestClient;
import app.util.BusEvent;
import app.util.FileManager;

import audio.AudioMediaControlReceiver;
import audio.DoublePair;
import audio.PlaybackStateMap;
import audio.PrayerAudioDecoder;
import audio.PrayerQueue;
import audio.TaggedValue;

import billing.PayManager;

import org.greenrobot.eventbus.EventBus;

import store.LibraryAudioStore;
import store.TrackStore;

import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.Prayer;
import ru.brarevel.library.database.Track;
import ru.calrerel.allinone.R;
import ru.calrerel.library.wrappers.AppPreferences;

/**
 * As a DatabaseUpdater listener it gets onDataUpdated from onCreate until onDestroy, and as an
 * EndListener it gets onEnd once PlaybackThread registers it just before starting the player.
 */
public class AudioService extends Service implements DatabaseUpdater.UpdateListener, BassMediaPlayer.EndListener {
    /**
     * Hands this same instance to clients in the same process through LocalBinder.getService.
     */
    private final IBinder binder = new LocalBinder();
    private MediaSessionCompat mediaSession;
    private RestClient audioSource;
    /**
     * Holds at most one worker; every replacement interrupts the old thread before the new one is
     * stored.
     */
    private Thread playbackThread;
    private BassMediaPlayer player;
    private Timer timer;
    private PrayerQueue playlist;
    /**
     * A prayer with no entry here gets a state derived from its database fields in
     * getPlaybackState.
     */
    private PlaybackStateMap stateStore;
    /**
     * Created in onCreate, after initSession; null entries are skipped, and a listener added twice
     * is called twice.
     */
    private List<PlaybackListener> listeners;
    private Track currentTrack;
    private AudioManager audioManager;
    private CoverArtLoader coverThread;
    /**
     * Starts at -1 so the first cover for any library is applied; updateCover then skips covers
     * for the library it last applied.
     */
    private Long currentLibraryId = -1L;
    private NotificationManagerCompat notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Kept across rebuilds, so a notification built without a new cover reuses the last one
     * loaded.
     */
    private Bitmap coverBitmap = null;
    private boolean foreground = false;

    /**
     * Both transient losses pause without giving up focus or leaving the foreground (isUserClick
     * false). Gain calls play, which reloads the prayer and takes the position that pause saved.
     * Permanent loss calls stop, which also abandons focus and removes the notification.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        pause(false, true);
                    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        // Trace after a transient loss: pause stored tag 9 and wrote the position;
                        // play reloads the prayer, finds the same id with tag 9, and only starts a
                        // seek thread on the open stream.
                        play(getCurrentPrayer());
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        stop();
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                        pause(false, true);
                    }
                }
            };

    /**
     * Computes the state once through getPlaybackState, which refreshes the prayer first, and
     * sends that same value to every non-null listener in list order.
     */
    private void notifyListeners(Prayer prayer) {
        TaggedValue state = getPlaybackState(prayer);
        for (int index = 0; index < listeners.size(); index++) {
            if (listeners.get(index) != null) {
                listeners.get(index).onPlaybackStateChanged(prayer, state);
            }
        }
    }

    /**
     * Each field is cleared before its thread is interrupted, so a second call does nothing and
     * new workers can be stored at once. Interrupting only sets a flag: the workers stop at their
     * own isInterrupted checks, and runnables they already posted check the same flag before
     * acting.
     */
    private void stopThreads() {
        if (playbackThread != null) {
            Thread temp = playbackThread;
            playbackThread = null;
            temp.interrupt();
        }

        if (coverThread != null) {
            CoverArtLoader temp = coverThread;
            coverThread = null;
            temp.interrupt();
        }
    }

    /**
     * Called on Android O and above before every notification build; creating a channel whose id
     * already exists does not create a second one. Low importance keeps the notification silent.
     */
    private void createNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String channelId = "media_playback_channel";
        String channelName = "Воспроизведение";
        NotificationChannel channel = new NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_LOW
        );
        channel.setDescription("Управление воспроизведением");
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Sends the given state as is, without a lookup; used for tags that are not stored and for the
     * progress ticks.
     */
    private void notifyListenersWithState(Prayer prayer, TaggedValue state) {
        for (int index = 0; index < listeners.size(); index++) {
            if (listeners.get(index) != null) {
                listeners.get(index).onPlaybackStateChanged(prayer, state);
            }
        }
    }

    /**
     * Acts on the current prayer according to its stored tag. With tag 8 the worker is cancelled
     * and the entry dropped, so listeners see the derived state. With tag 3 the player pauses, tag
     * 9 is saved with position and duration, and the position is written to the database. With any
     * other tag, or none, the player is not touched, but the session is still set to paused.
     */
    public void pause(boolean isUserClick, boolean stopForeground) {
        // Requires a current prayer in the queue; every branch below reads it again.
        Log.d("AudioService", "Pause audio " +getCurrentPrayer().getId());
        TaggedValue currentState = stateStore.lookup(getCurrentPrayer());
        if (currentState != null) {
            if (currentState.getTag() == 8) {
                Log.d("AudioService", "Stop initialize");
                stopThreads();
                stateStore.remove(getCurrentPrayer());
                notifyListeners(getCurrentPrayer());
            }
            else if (currentState.getTag() == 3) {
                Log.d("AudioService", "Pause playing audio " +getCurrentPrayer().getId());
                player.pause();
                // Saving tag 9 is what later lets playPrayer reuse the open stream instead of
                // reopening it.
                stateStore.save(getCurrentPrayer(), new TaggedValue(9, new DoublePair(player.getPosition(), player.getDuration())));

                // Refreshed before the write, so only the position changes on the stored row.
                Prayer current = getCurrentPrayer();
                current.refresh();
                current.setAudioPosition(player.getPosition());
                current.update();
                notifyListenersWithState(getCurrentPrayer(), new TaggedValue(9, new DoublePair(player.getPosition(), player.getDuration())));
            }
            else {
                Log.e("AudioService","Can't stop stream. Current status unknown");
            }
        }

        // Play/pause is always offered, and next or previous only when the queue has that
        // neighbour. Example: on the first of three prayers getPrevious is null, so the mask is
        // PLAY_PAUSE plus SKIP_TO_NEXT.
        long actions = PlaybackStateCompat.ACTION_PLAY_PAUSE;
        if (playlist.getNext() != null) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }
        if (playlist.getPrevious() != null) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }

        // A position of -1 is the session's unknown-position value, and speed 0 goes with the
        // paused state.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_PAUSED, -1, 0)
                .setActions(actions)
                .build());

        // Only a user action gives up focus and leaves the foreground. With stopForeground false
        // the notification is rebuilt with the play button, and showNotificationWithCover calls
        // startForeground again.
        if (isUserClick) {
            audioManager.abandonAudioFocus(focusListener);
            stopForegroundNotification(stopForeground);
            if (!stopForeground) showNotification(getCurrentPrayer().getTitle(), getCurrentPrayer().getLibrary().getTitle());
        }
    }

    /**
     * True only when the current queue item belongs to this library and has tag 3 or tag 8, so a
     * library counts as playing while its worker is still loading.
     */
    public boolean isLibraryPlaying(Library library) {
        boolean result = false;
        Prayer current = playlist.getCurrent();
        if (current != null) {
            TaggedValue state = stateStore.lookup(current);
            if (state != null && (state.getTag() == 3 || state.getTag() == 8) && library.getId().equals(current.getLibraryId())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Goes through playPrayerWithTrack, so the start position is the one stored in the database
     * and the current track is cleared.
     */
    public void play(Prayer prayer) {
        playPrayerWithTrack(prayer, null);
    }

    /**
     * Uses the caller's prayer object and position as given, and clears the current track.
     */
    public void playFromPosition(Prayer prayer, double seekPosition) {
        playPrayer(prayer,seekPosition, null);
    }

    /**
     * Chooses one of four outcomes: locked (tag 1), reseek of the stream already open, nothing to
     * play (tag 0), or a full reload with a new worker. currentTrack is replaced before any of
     * them, even when the method returns early.
     */
    public void playPrayer(final Prayer prayer, final double seekPosition, Track track) {
        Log.i("AudioService", "Trying play audio from position " + String.valueOf(seekPosition) + " for prayer " + prayer.getTitle());
        currentTrack = track;
        // Both the old current prayer and the requested one get tag 13 before anything is decided.
        notifyListenersWithState(getCurrentPrayer(), new TaggedValue(13, null));
        notifyListenersWithState(prayer, new TaggedValue(13,null));

        prayer.refresh();
        // Tag 1 comes back only when no state is stored and the prayer is neither free nor
        // purchasable, so a prayer with a stored state skips this check. The bus event carries the
        // library id.
        if (getPlaybackState(prayer).getTag() == 1) {
            EventBus.getDefault().post(new BusEvent(21, prayer.getLibraryId()));
            notifyListenersWithState(prayer, new TaggedValue(1, null));
            return;
        }

        // Same prayer as current: if it is playing, or stored with tag 9 after a pause, only a new
        // seek thread is started and the open stream is kept. wasPaused is true only in the
        // paused case.
        if ((playlist.getCurrent().getId().equals(prayer.getId()))) {
            TaggedValue state = stateStore.lookup(prayer);
            if (player.isPlaying() || (state != null && state.getTag() == 9)) {
                Log.i("AudioService", "Audio already playing, just seek position to " + String.valueOf(seekPosition));
                if (playbackThread != null) {
                    Thread temp = playbackThread;
                    playbackThread = null;
                    temp.interrupt();
                }
                // Focus is requested again even on the reseek path; if it is refused, stop pauses
                // the current prayer and removes the notification.
                if (audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    long actions = PlaybackStateCompat.ACTION_PLAY_PAUSE;
                    if (playlist.getNext() != null) {
                        actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
                    }
                    if (playlist.getPrevious() != null) {
                        actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
                    }

                    mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                            .setState(PlaybackStateCompat.STATE_PLAYING, -1, 0)
                            .setActions(actions)
                            .build());
                    mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, prayer.getLibrary().getRubric().getTitle())
                            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, prayer.getLibrary().getTitle())
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, prayer.getTitle())
                            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 10000)
                            .build());

                    boolean wasPaused = (state != null && state.getTag() == 9);
                    // alreadyOpen true makes the worker skip both loaders and only seek. Its
                    // constructor stores tag 8 again and notifies listeners.
                    playbackThread = new PlaybackThread(prayer, seekPosition, true, wasPaused);
                    playbackThread.start();
                    // Built after the constructor stored tag 8, so isPlaying is true and the
                    // notification shows the pause button.
                    showNotification(prayer.getTitle(), prayer.getLibrary().getTitle());
                }
                else {
                    stop();
                }
                return;
            }
        }

        // Full reload: the old current prayer loses its stored state, and listeners get its
        // derived state.
        stateStore.remove(getCurrentPrayer());
        notifyListeners(getCurrentPrayer());
        // The old prayer's position is written back only when the player reports a position above
        // -1. A position equal to the duration is saved as 0.0 so that prayer restarts; otherwise
        // the value itself, for example 42.5, is saved.
        if (player.getPosition() > -1) {
            Prayer prev = getCurrentPrayer();
            prev.refresh();
            if (player.getPosition() == player.getDuration()) {
                prev.setAudioPosition(0.0);
            }
            else {
                prev.setAudioPosition(player.getPosition());
            }
            DaoHelper.update(Prayer.class, prev);
        }
        // The old prayer is reported with tag 9 and the player's last position and duration,
        // although no tag 9 is stored for it.
        notifyListenersWithState(getCurrentPrayer(), new TaggedValue(9, 
                new DoublePair(player.getPosition(), player.getDuration())));

        // Released before any new open; the new worker opens the audio again.
        player.release();

        // Tag 0 is derived when nothing is stored and the audio size is 0; the method returns with
        // the old player already released.
        if (getPlaybackState(prayer).getTag() == 0) {
            return;
        }

        // Moves the queue to the requested prayer. If setCurrent refuses, tag 6 with value 3 is
        // sent and nothing else starts.
        if (!playlist.getCurrent().getId().equals(prayer.getId())) {
            if (playlist.setCurrent(prayer)) {
                notifyListenersWithState(prayer, new TaggedValue(7, 
                        new DoublePair(prayer.getAudioPosition(), prayer.getAudioDuration().intValue() * 1.0)));
            } else {
                notifyListenersWithState(prayer, new TaggedValue(6, 3));
                return;
            }
        }

        // stopThreads runs after the notification, so a worker or cover loader still running for
        // an earlier prayer cannot act on the new one.
        showNotification(prayer.getTitle(), prayer.getLibrary().getTitle());
        stopThreads();
        // The cover URL is built from the server URL and the library id; the loader delivers its
        // result through updateCover.
        String imageUrl = String.format(RestClient.getServerUrl() + "api/v2/picture.php?level=2&id=%s", prayer.getLibrary().getId());
        coverThread = new CoverArtLoader(imageUrl);
        coverThread.start();

        // If focus is refused, no state is stored and no worker starts, but the notification shown
        // above stays.
        if (audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            long actions = PlaybackStateCompat.ACTION_PLAY_PAUSE;
            if (playlist.getNext() != null) {
                actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
            }
            if (playlist.getPrevious() != null) {
                actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
            }

            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_PLAYING, -1, 0)
                    .setActions(actions)
                    .build());
            mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, prayer.getLibrary().getRubric().getTitle())
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, prayer.getLibrary().getTitle())
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, prayer.getTitle())
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 10000)
                    .build());

            // Stored before the worker exists, so isPlaying is already true while the thread is
            // being built.
            stateStore.save(prayer, new TaggedValue(8, null));
            // Downloaded prayers are opened from local storage. For the others the URL only serves
            // as a non-null switch and a log text: loadStream opens the address from
            // audioSource.getPrayerUrl.
            if (Boolean.TRUE.equals(prayer.getIsDownloaded())) {
                playbackThread = new PlaybackThread(prayer, seekPosition, false, false);
            } else {
                final String url = RestClient.getServerUrl() + "audio/" + prayer.getId() + ".mp3";
                playbackThread = new PlaybackThread(url, prayer, seekPosition);
            }
            playbackThread.start();
        }
    }

    /**
     * Reloads the prayer by id from the repository, so the resume position is the stored one and
     * not the caller's copy.
     */
    public void playPrayerWithTrack(Prayer prayer, Track track) {
        Log.i("AudioService", "Trying play audio from position for prayer " + prayer.getTitle());
        Prayer dbPrayer = LibraryRepository.getInstance().findPrayer(prayer.getId());
        playPrayer(dbPrayer, dbPrayer.getAudioPosition(), track);
    }

    /**
     * Does nothing at the end of the queue, and starts the next prayer at 0.0 instead of its saved
     * position.
     */
    public void playNext() {
        final Prayer item = playlist.getNext();
        if (item != null) {
            Log.i("AudioService", "Staring open next audio for playing " + item.getTitle());
            playFromPosition(item, 0.0);
        }
    }

    /**
     * Does nothing at the start of the queue, and starts the previous prayer at 0.0.
     */
    public void playPrevious() {
        final Prayer item = playlist.getPrevious();
        if (item != null) {
            Log.i("AudioService", "Staring open previous audio for playing " + item.getTitle());
            playFromPosition(item, 0.0);
        }
    }

    /**
     * Acts only when the database row is marked as downloaded. If the prayer is current, the
     * workers and the player are released first, so the file is no longer open when it is deleted.
     */
    public void deleteDownload(Prayer prayer) {
        Prayer dbItem = LibraryRepository.getInstance().findPrayer(prayer.getId());
        if (dbItem.getIsDownloaded()) {
            if (dbItem.equals(getCurrentPrayer())) {
                stopThreads();
                player.release();

                stateStore.remove(getCurrentPrayer());
                notifyListeners(getCurrentPrayer());
            }

            String filePath = FileManager.getAudioFilePath(this, dbItem, dbItem.getDownloadType());
            // A null path or a missing file still counts as success and resets the row. Only a
            // failed delete sends tag 6 with value 4 and leaves the row unchanged.
            if (filePath != null) {
                File audioFile = new File(filePath);
                if (audioFile.exists()){
                    if (!audioFile.delete()) {
                        notifyListenersWithState(prayer, new TaggedValue(6, 4));
                        return;
                    }
                }
            }
            Log.i("AudioService","File " + filePath + " removed successful");

            dbItem.setIsDownloaded(false);
            dbItem.setAudioDownloadedSize(0L);
            DaoHelper.update(Prayer.class, dbItem);
            // Tag 11 carries the caller's prayer object, not the reloaded row.
            notifyListenersWithState(prayer, new TaggedValue(11, prayer));
        }
    }

    /**
     * Removes the first entry equal to the listener.
     */
    public void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners are told only when the store reports a removal; the prayer argument is null and
     * the value is the library.
     */
    public void removeLibraryAudio(Library library) {
        if (LibraryAudioStore.getInstance().remove(library)) {
            notifyListenersWithState(null, new TaggedValue(12, library));
        }
    }

    /**
     * Sends tag 10 with false whatever the store's remove returned.
     */
    public void removeTrack(Track track) {
        TrackStore.getInstance().remove(track);
        notifyListenersWithState(track.getPrayer(), new TaggedValue(10, false));
    }

    /**
     * Saves the new position and notifies listeners. If the prayer is current and isPlaying is
     * true (tag 8 counts too), playFromPosition seeks there, which for an open stream only starts
     * a seek thread.
     */
    public void updatePosition(Prayer prayer, double position) {
        prayer.refresh();
        prayer.setAudioPosition(position);
        DaoHelper.update(Prayer.class, prayer);
        notifyListeners(prayer);
        if (getCurrentPrayer().equals(prayer)) {
            if (isPlaying()) {
                playFromPosition(getCurrentPrayer(), position);
            }
        }
    }

    /**
     * Changes the current prayer without playing it; a prayer with the same id does nothing. The
     * new title is shown first, then stop pauses the old prayer with stopForeground set, which
     * leaves the foreground and removes that notification.
     */
    public void selectPrayer(Prayer prayer) {
        prayer.refresh();
        if (!getCurrentPrayer().getId().equals(prayer.getId())) {
            showNotification(prayer.getTitle(), prayer.getLibrary().getTitle());
            stop();
            stateStore.remove(getCurrentPrayer());
            if (playlist.setCurrent(prayer)) {
                // intValue drops any fraction of the stored duration. Example: position 30.0 and
                // duration 125 give the pair (30.0, 125.0).
                notifyListenersWithState(prayer, new TaggedValue(7, 
                        new DoublePair(prayer.getAudioPosition(), prayer.getAudioDuration().intValue() * 1.0)));
            }
        }
    }

    /**
     * Uses a fixed notification id of 101, so each call replaces the same notification. From API
     * 33 the media playback service type is passed too.
     */
    public void startForegroundNotification(Notification notification) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            startForeground(101, notification);
        }
        else {
            startForeground(101, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        }
        foreground = true;
    }

    /**
     * True also removes the notification, and false keeps it shown.
     */
    public void stopForegroundNotification(boolean isRemove) {
        stopForeground(isRemove);
        foreground = false;
    }

    /**
     * Covers are applied once per library change. Example: a cover for library 5 arrives while the
     * id is -1, so the notification is rebuilt and the id becomes 5; a later cover for library 5
     * is ignored. The cover goes to whatever prayer is current when it arrives.
     */
    public void updateCover(Bitmap bitmap) {
        if (!currentLibraryId.equals(getCurrentPrayer().getLibraryId())) {
            showNotificationWithCover(getCurrentPrayer().getTitle(), getCurrentPrayer().getLibrary().getTitle(), bitmap);
            currentLibraryId = getCurrentPrayer().getLibraryId();
        }
    }

    @Override
    public void onEnd() {
        // The event is posted when the app is not liked and the count before the increment is a
        // non-zero multiple of 10, for example 10 or 20 but never 0. The stored count wraps: 99999
        // + 1 is saved as 0.
        int playCount = AppPreferences.getPlayCount();
        if (Boolean.FALSE.equals(AppPreferences.isAppAlreadyLiked()) && playCount != 0 && playCount % 10 == 0) {
            EventBus.getDefault().post(new BusEvent(43, null));
        }
        playCount++;
        AppPreferences.setPlayCount((playCount % 100000));

        // Focus is given up before the decision below; playNext asks for it again inside
        // playPrayer.
        audioManager.abandonAudioFocus(focusListener);
        long actions = PlaybackStateCompat.ACTION_PLAY_PAUSE;
        if (playlist.getNext() != null) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }
        if (playlist.getPrevious() != null) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }

        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_PAUSED, -1, 0)
                .setActions(actions)
                .build());

        // The library is reloaded so that the current continuous-playback setting is used.
        Library library = LibraryRepository.getInstance().findLibrary(getCurrentPrayer().getLibrary().getId());
        if (Boolean.TRUE.equals(library.getIsContinuousPlayback()) && playlist.getNext() != null){
            playNext();
        }
        else {
            audioManager.abandonAudioFocus(focusListener);
            stopForegroundNotification(true);

            // A finished prayer starts from the beginning the next time it is played.
            Prayer finished = getCurrentPrayer();
            finished.refresh();
            finished.setAudioPosition(0.0);
            finished.update();
            // With the entry removed, listeners get the derived state with the position reset to
            // 0.0.
            stateStore.remove(getCurrentPrayer());
            notifyListeners(getCurrentPrayer());
        }
    }

    /**
     * Called by DatabaseUpdater: the queue is refreshed, the current prayer is sent again with tag
     * 7 and its saved position and duration, and the session metadata is rebuilt from the
     * refreshed data.
     */
    @Override
    public void onDataUpdated() {
        playlist.refresh();
        Prayer prayer = getCurrentPrayer();
        notifyListenersWithState(playlist.getCurrent(), new TaggedValue(7,
                new DoublePair(prayer.getAudioPosition(), prayer.getAudioDuration().intValue() * 1.0)));
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, prayer.getLibrary().getRubric().getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, prayer.getLibrary().getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, prayer.getTitle())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 10000)
                .build());
    }

    /**
     * The value's type depends on the tag, and prayer can be null. Example: tag 12 carries a
     * Library from add/removeLibraryAudio, but a DoublePair when playback starts.
     */
    public interface PlaybackListener {
        void onPlaybackStateChanged(Prayer prayer, TaggedValue state);
    }

    /**
     * Downloads a 128 by 128 cover on its own thread with Glide's blocking get. The Handler binds
     * to the thread that builds the loader (playPrayer runs on the main thread), so decoding and
     * updateCover run there.
     */
    private class CoverArtLoader extends Thread {
        private String url;
        private Handler handler;

        public CoverArtLoader(String url) {
            this.url = url;
            this.handler = new Handler();
        }

        @Override
        public void run() {
            try {
                File coverFile = Glide.with(AudioService.this)
                        .download(url)
                        .submit(128, 128)
                        .get();
                // An interrupt during the blocking get throws InterruptedException from get
                // itself; one that arrives after the download is caught here. Either way nothing
                // is posted.
                if (isInterrupted()) {
                    throw new InterruptedException("CoverArtLoadTask interrupted");
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmapImage = BitmapFactory.decodeFile(coverFile.getAbsolutePath());
                        updateCover(bitmapImage);
                    }
                });
            } catch (InterruptedException e) {
                Log.i("CoverArtLoadTask","Thread interrupted");
            } catch (ExecutionException e) {
                Log.e("CoverArtLoadTask","Error load image from url " + url);
            }
        }
    }

    /**
     * Carries one load-seek-play sequence. Both constructors run on the calling thread: they store
     * tag 8 and notify listeners before start, so isPlaying is already true. The Handler captured
     * there gets the seek and play steps that must touch the player on that thread.
     */
    private class PlaybackThread extends Thread {
        private String url;
        private Prayer prayer;
        private Double position;
        private Handler handler;
        /**
         * Set by the seek runnable on the handler thread and polled by the worker loop.
         */
        private boolean finished;
        private boolean alreadyOpen;
        private boolean wasPaused;

        public PlaybackThread(String url, Prayer prayer, Double position) {
            this.url = url;
            this.prayer = prayer;
            this.position = position;
            this.handler = new Handler();
            this.alreadyOpen = false;
            this.wasPaused = false;

            prayer.refresh();
            stateStore.save(prayer, new TaggedValue(8, null));
            notifyListenersWithState(prayer, new TaggedValue(8,null));
        }

        public PlaybackThread(Prayer prayer, Double position, boolean alreadyOpen, boolean wasPaused) {
            this.prayer = prayer;
            this.position = position;
            this.alreadyOpen = alreadyOpen;
            this.handler = new Handler();
            this.wasPaused = wasPaused;

            prayer.refresh();
            stateStore.save(prayer, new TaggedValue(8, null));
            notifyListenersWithState(prayer, new TaggedValue(8, null));
        }

        /**
         * Posts a seek to the handler thread once a second until seekSeconds reports success,
         * checking for interruption before each post. An interrupt during the sleep also ends the
         * loop. Example: two failed seeks and then a successful one take about three seconds.
         */
        private void seekUntilDone() throws InterruptedException {
            finished = false;
            while(!finished) {
                if (isInterrupted()) {
                    throw new InterruptedException("Seek audio " + prayer.getTitle() + " interrupted");
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isInterrupted()){
                            finished = player.seekSeconds(position);
                        }
                    }
                });

                Thread.sleep(1000);
            }
        }

        /**
         * Runs only for a local prayer that is not already open. The file is decoded into the
         * cache and opened on the worker. On IOException the stream is freed, and on the handler
         * thread the service leaves the foreground and clears the current prayer's state.
         */
        private void loadLocal() {
            if (!alreadyOpen && url == null) {
                PrayerAudioDecoder decoder = new PrayerAudioDecoder(AudioService.this, prayer);
                try {
                    player.openFile(decoder.decodeToCache());
                }
                catch (IOException ioException) {
                    player.freeStream(0);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopForegroundNotification(true);
                            Log.e("AudioService", "Error load audio from local storage for prayer " + prayer.getId());
                            stateStore.remove(playlist.getCurrent());
                            notifyListeners(prayer);
                        }
                    });
                }
            }
        }

        /**
         * The error listener is installed before the open, so errors from the stream are handled
         * too. They act only if this worker was not interrupted and its prayer is still current:
         * stop runs, tag 6 with the error code is sent, and then the state is cleared so listeners
         * see the derived state.
         */
        private void loadStream(String url) {
            if (url != null) {
                player.setErrorListener(new BassMediaPlayer.ErrorListener() {
                    @Override
                    public void onError(int errorCode) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isInterrupted()) {
                                    if (prayer.equals(getCurrentPrayer())) {
                                        AudioService.this.stop();
                                        notifyListenersWithState(playlist.getCurrent(), new TaggedValue(6, errorCode));
                                        stateStore.remove(playlist.getCurrent());
                                        notifyListeners(prayer);
                                    }
                                }
                            }
                        });
                    }
                });
                try {
                    player.openUrl(audioSource.getPrayerUrl(prayer));

                } catch (IOException ioException) {
                    player.freeStream(0);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopForegroundNotification(true);
                            stateStore.remove(playlist.getCurrent());
                            // Clearing the state and leaving the foreground happen even after an
                            // interrupt; only the listener update is skipped.
                            if (!isInterrupted()) notifyListeners(prayer);
                        }
                    });
                }
            }
        }

        @Override
        public void run() {
            try {
                // Only one of the two loaders acts. loadStream needs a url, and loadLocal needs no
                // url and alreadyOpen off. With alreadyOpen on, neither opens anything, and the thread
                // only seeks the stream that is already open.
                loadStream(url);
                loadLocal();
                // A worker cancelled during loading stops here before any seek is posted.
                if (isInterrupted()) {
                    throw new InterruptedException("Load url interrupted. " + url);
                }
                seekUntilDone();

                // Playback starts only if the prayer is still current and this worker was not
                // interrupted, so a superseded worker never starts the player. Tag 3 records the
                // requested position, not the one the player reports.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (prayer.equals(getCurrentPrayer())) {
                            if (!isInterrupted()) {
                                player.setEndListener(AudioService.this);
                                player.play();

                                stateStore.save(prayer, new TaggedValue(3, new DoublePair(position, player.getDuration())));
                                notifyListeners(prayer);
                                notifyListenersWithState(prayer, new TaggedValue(12, new DoublePair(position, player.getDuration())));
                            }
                        }
                    }
                });

            } catch (InterruptedException e) {
                Log.i("AudioService","Init url audio thread interrupted");
            }
        }
    }

    /**
     * getService has package access, so only callers in this package can reach the instance.
     */
    public class LocalBinder extends Binder {
        AudioService getService() {
            return AudioService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("AudioService", "onBind audio service");
        return binder;
    }

    /**
     * initSession must come first: it builds the queue, the player and the state map that every
     * other method uses. The listener list exists only after it, so initSession must not notify
     * anyone.
     */
    @Override
    public void onCreate() {
        Log.d("AudioService", "Start audio service");
        audioSource = new RestClient();
        initSession();
        audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        listeners = new ArrayList<>();
        notificationManager = NotificationManagerCompat.from(this);
        DatabaseUpdater.getInstance().addListener(this);
    }

    /**
     * Focus is released and workers, progress timer and player are stopped before the session is
     * handled and the database listener is removed.
     */
    @Override
    public void onDestroy() {
        Log.d("AudioService", "Audio service destroy");
        audioManager.abandonAudioFocus(focusListener);
        stopThreads();
        timer.cancel();
        player.release();
        mediaSession.release();
        DatabaseUpdater.getInstance().removeListener(this);
    }

    /**
     * MediaButtonReceiver passes media button intents to the session callback. The action strings
     * built by actionIntent then pick the step. Because START_STICKY can redeliver a null intent
     * after a restart, the intent and its action are checked for null.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);

        MediaButtonReceiver.handleIntent(mediaSession, intent);

        if (intent != null && intent.getAction() != null) {
            if ("com.truiton.foregroundservice.action.prev".equals(intent.getAction())) {
                playPrevious();
            }
            else if ("com.truiton.foregroundservice.action.next".equals(intent.getAction())) {
                playNext();
            }
            else if ("com.truiton.foregroundservice.action.pause".equals(intent.getAction())) {
                pause(true, false);
            }
            else if ("com.truiton.foregroundservice.action.play".equals(intent.getAction())) {
                play(getCurrentPrayer());
            }
        }

        return START_STICKY;
    }

    /**
     * Order of precedence: stored state first; otherwise audio size 0 gives tag 0; a free prayer,
     * or a library that PayManager reports as purchasable, gives tag 2 with the saved position and
     * duration; any other case gives tag 1. The prayer is refreshed first so these fields come
     * from the database.
     */
    public TaggedValue getPlaybackState(Prayer prayer) {
        prayer.refresh();
        TaggedValue result = stateStore.lookup(prayer);
        if (result != null) {
            return result;
        }

        if (prayer.getAudioSize() == 0) {
            return new TaggedValue(0,null);
        }

        if (prayer.getIsFree()) {
            return new TaggedValue(2,
                    new DoublePair(prayer.getAudioPosition(), prayer.getAudioDuration().intValue() * 1.0));
        } else {
            if (PayManager.getInstance().isPurchasable(prayer.getLibrary())) {
                return new TaggedValue(2,
                        new DoublePair(prayer.getAudioPosition(), prayer.getAudioDuration().intValue() * 1.0));
            } else {
                return new TaggedValue(1, null);
            }
        }
    }

    public Prayer getCurrentPrayer() {
        return playlist.getCurrent();
    }

    /**
     * Needs a stored state, plus either a playing player or tag 8. Example: after pause stores tag
     * 9 and the player stops, this returns false.
     */
    public boolean isPlaying() {
        TaggedValue state = stateStore.lookup(getCurrentPrayer());
        return state != null && (player.isPlaying() || state.getTag() == 8);
    }

    public Track getCurrentTrack() {
        return currentTrack;
    }

    /**
     * While loading or playing it reads the live player position, and otherwise the saved database
     * position.
     */
    public double getCurrentPosition() {
        if (isPlaying()) {
            return player.getPosition();
        } else {
            return getCurrentPrayer().getAudioPosition();
        }
    }

    /**
     * The queue, player and state map are built before the session because the metadata below
     * reads the current prayer. The first metadata is replaced at once by the second, so the
     * current prayer's titles are what the session shows.
     */
    public void initSession() {
        playlist = new PrayerQueue(this);
        player = new BassMediaPlayer(this);
        stateStore = new PlaybackStateMap();
        ComponentName mediaButtonReceiver = new ComponentName(getPackageName(), AudioMediaControlReceiver.class.getName());
        mediaSession = new MediaSessionCompat(this, "PlayerService");
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(new MediaCallback());
        mediaSession.setActive(true);
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_PAUSED, -1, 0)
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                .build());
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Test Artist")
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "Test Album")
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "Test Track Name")
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 10000)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .build());
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST,getCurrentPrayer().getLibrary().getRubric().getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, getCurrentPrayer().getLibrary().getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, getCurrentPrayer().getTitle())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 10000)
                .build());

        // The timer runs on its own thread every 100 ms; ProgressTask moves each tick onto the
        // main thread.
        timer = new Timer();
        ProgressTask progressTask = new ProgressTask();
        timer.schedule(progressTask, 0, 100);
    }

    public void showNotification(String title, String subtitle) {
        showNotificationWithCover(title, subtitle, null);
    }

    /**
     * Every call builds a new notification and calls startForeground, which both shows it and puts
     * the service in the foreground. The play or pause button is chosen from isPlaying at build
     * time. Example: after a pause stores tag 9, isPlaying is false, so the button sends the play
     * action.
     */
    public void showNotificationWithCover(String title, String subtitle, Bitmap coverImage) {
        Bitmap defaultIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.splash);
        if (coverImage != null) {
            coverBitmap = coverImage;
        }
        Log.i("AudioService","isPlaying Notification: " + (isPlaying() ? "yes" : "false"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        boolean playing = isPlaying();
        notificationBuilder = new NotificationCompat.Builder(this, "media_playback_channel")
                .setContentTitle(title)
                .setContentText(subtitle)
                .setSmallIcon(R.mipmap.play_tray)
                .setLargeIcon(coverBitmap != null ? coverBitmap : 
                Bitmap.createScaledBitmap(defaultIcon, 128, 128, false))
                // Each action starts this service with the action that onStartCommand handles.
                .addAction(R.mipmap.player_prev, getString(R.string.notification_action_prev), actionIntent("prev"))
                .addAction(playing ? R.mipmap.player_pause : R.mipmap.player_play,
                        getString(playing ? R.string.notification_action_pause : R.string.notification_action_play),
                        actionIntent(playing ? "pause" : "play"))
                .addAction(R.mipmap.player_next, getString(R.string.notification_action_next), actionIntent("next"));

        startForegroundNotification(notificationBuilder.build());
    }

    /**
     * All the intents share request code 0. They still yield distinct PendingIntents because their
     * actions differ, and intent matching compares the action. FLAG_IMMUTABLE is required from API
     * 31.
     */
    private PendingIntent actionIntent(String action) {
        Intent intent = new Intent(this, AudioService.class).setAction("com.truiton.foregroundservice.action." + action);
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Treated as a user action: focus is abandoned and the notification is removed.
     */
    public void stop() {
        pause(true, true);
    }

    /**
     * Its Handler binds to the thread that creates the task in initSession, so each tick runs
     * there. A position past the duration is clamped, for example 120.3 of 120.0 becomes 120.0.
     * The tag 3 pair is only sent, never stored.
     */
    private class ProgressTask extends TimerTask {
        private Handler handler = new Handler();

        public ProgressTask() {

        }

        @Override
        public void run() {
            handler.post(new Runnable() {
                public void run() {
                    if (player != null && player.isPlaying()) {
                        double totalDuration = player.getDuration();
                        double currentDuration = player.getPosition();
                        if (totalDuration - currentDuration < 0.0) currentDuration = totalDuration;
                        notifyListenersWithState(getCurrentPrayer(), new TaggedValue(3, new DoublePair(currentDuration, totalDuration)));
                    }
                }
            });
        }
    }

    // Transport controls are never assigned, so this always yields null.
    private MediaControllerCompat.TransportControls getTransportControls() {
        return null;
    }

    /**
     * Maps the session's transport callbacks to the service methods. onPause uses stop, so it also
     * abandons focus and removes the notification.
     */
    private final class MediaCallback extends MediaSessionCompat.Callback {

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            playPrevious();
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent)) {
                KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                if (event == null){
                    return super.onMediaButtonEvent(mediaButtonEvent);
                }

                int keycode = event.getKeyCode();
                int action = event.getAction();
                event.getEventTime();

                // Every handled key reaches the missing transport controls and fails with a NullPointerException.
                switch(keycode){
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        if(event.getRepeatCount() == 0 && action == KeyEvent.ACTION_DOWN){
                            if (isPlaying()) {
                                getTransportControls();
                                throw new NullPointerException();
                            }
                            getTransportControls();
                            throw new NullPointerException();
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        if(event.getRepeatCount() == 0 && action == KeyEvent.ACTION_DOWN){
                            getTransportControls();
                            throw new NullPointerException();
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        if(event.getRepeatCount() == 0 && action == KeyEvent.ACTION_DOWN){
                            getTransportControls();
                            throw new NullPointerException();
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        if(event.getRepeatCount() == 0 && action == KeyEvent.ACTION_DOWN){
                            getTransportControls();
                            throw new NullPointerException();
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        if(event.getRepeatCount() == 0 && action == KeyEvent.ACTION_DOWN){
                            getTransportControls();
                            throw new NullPointerException();
                        }
                        break;
                }
            }
            // Keys that are not handled, and repeats, go to the base implementation, which maps
            // media keys to the onPlay, onPause and skip callbacks below.
            return super.onMediaButtonEvent(mediaButtonEvent);
        }

        @Override
        public void onPause() {
            super.onPause();
            stop();
        }

        @Override
        public void onPlay() {
            super.onPlay();
            play(getCurrentPrayer());
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            playNext();
        }
    }

    /**
     * No check for duplicates; a listener added twice is notified twice.
     */
    public void addListener(PlaybackListener listener) {
        listeners.add(listener);
    }

    /**
     * Listeners are told only when the store reports an addition; the prayer argument is null.
     */
    public void addLibraryAudio(Library library) {
        if (LibraryAudioStore.getInstance().add(library)) {
            notifyListenersWithState(null, new TaggedValue(12, library));
        }
    }

    /**
     * The order number is the track count before this insert, so the first track gets 0; with 3
     * stored tracks the new one gets 3. The count is cast to int, and listeners get tag 10 with
     * true.
     */
    public void addTrack(Prayer prayer, double position) {
        Track track = new Track();
        track.setPrayer(prayer);
        track.setAudioPosition(position);
        track.setOrderNumber((int) DatabaseHolder.getSession().getTrackDao().queryBuilder().count());

        TrackStore.getInstance().add(track);
        notifyListenersWithState(prayer, new TaggedValue(10, true));
    }
}
