/*
 * Drives AudioService through the running app and checks the effects: listener states, player
 * position, notification actions, and rows in the PRAYER, LIBRARY and TRACK tables together with
 * the server's bookmark lists. Before each test, TestApp.start creates a fresh activity and
 * service, and a listener records every call into states. Tests wait by running the main looper
 * until an expected prayer and tag pair appears. Because waitForState matches anything recorded so
 * far, tests clear states before waiting for a tag that an earlier step may already have produced.
 */
package ru.calrerel.library.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.calrerel.library.TestApp.waitFor;

import android.app.Notification;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.DatabaseHolder;
import app.data.LibraryRepository;
import app.rest.RestClient;
import app.util.BusEvent;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.util.ReflectionHelpers;

import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.Prayer;
import ru.calrerel.allinone.R;
import ru.calrerel.library.AppActivity;
import ru.calrerel.library.TestApp;
import ru.calrerel.library.rest.model.BookmarkPayload;

/**
 * Playback, favourites and bookmarks from the started app: AppActivity binds the AudioService as on
 * a device, the catalogue comes from the bundled data, audio URLs and bookmarks from the API
 * stand-in. Robolectric's MediaPlayer (behind the BASS stand-in) is told the stand-in's audio is a
 * 1 s tone; its clock moves only when the test idles the main looper for a while.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackTest {
    private static HttpServer server;
    /**
     * JUnit builds a new instance for each test, so each test starts with an empty list, which the
     * listener added in startApp fills.
     */
    private final List<Object[]> states = new ArrayList<>(); // {prayer id, tag, value}
    private ActivityController<AppActivity> app;
    private AudioService service;

    @BeforeClass
    public static void startServer() throws IOException {
        server = TestApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        // Removes the address TestApp.startServer put in the system properties, since its port
        // belongs to a server that is now stopped.
        System.clearProperty("server.url");
    }

    @Before
    public void startApp() {
        app = TestApp.start();
        service = AudioConnector.getService();
        AudioConnector.addListener((prayer, state) -> states.add(
                new Object[] {prayer == null ? null : prayer.getId(), state.getTag(), state.getValue()}));
        waitFor(() -> service.getCurrentPrayer().getId() == 101L); // the catalogue is loaded
    }

    @After
    public void stopApp() {
        // eachScreenUnbindsItsOwnConnection destroys this activity itself, so a second destroy is
        // skipped here.
        if (!app.get().isDestroyed()) app.destroy();
    }

    @Test
    public void eachScreenUnbindsItsOwnConnection() {
        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class).setup();
        second.destroy();
        app.destroy();
        // Both screens bind the same service through separate connectors; each connector's own
        // ServiceConnection must be among those Robolectric recorded as unbound, so neither screen
        // unbinds the other's.
        List<ServiceConnection> unbound = shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections();
        for (ActivityController<AppActivity> screen : Arrays.asList(second, app)) {
            Object connector = ReflectionHelpers.getField(screen.get(), "audioConnector");
            assertTrue(unbound.contains(ReflectionHelpers.<ServiceConnection>getField(connector, "connection")));
        }
    }

    @Test
    public void playsPausesWhereItStoppedAndMovesOn() {
        service.play(LibraryRepository.getInstance().findPrayer(101L));
        waitForState(101L, 3);
        double start = service.getCurrentPosition();
        // Robolectric's MediaPlayer moves with the looper clock: 400 ms of idling advances the
        // position by 0.4 s, checked to a millisecond.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(start + 0.4, service.getCurrentPosition(), 0.001);

        // Cleared so the wait below matches only states caused by the click.
        states.clear();
        app.get().findViewById(R.id.play_pause).performClick();
        waitForState(101L, 9);
        assertFalse(service.isPlaying());
        // The pause stored the position in PRAYER.AUDIO_POSITION, and at least the 0.4 s idled
        // above had played.
        assertTrue(storedPosition(101L) >= 0.4);

        app.get().findViewById(R.id.next).performClick();
        waitForState(102L, 7);
        waitForState(102L, 3);
        assertEquals(Long.valueOf(102L), service.getCurrentPrayer().getId());
    }

    @Test
    public void theNotificationsActionsPauseAndMoveOn() {
        service.play(LibraryRepository.getInstance().findPrayer(101L));
        waitForState(101L, 3);
        Notification.Action[] actions = shadowOf(service).getLastForegroundNotification().actions;
        // Index 1 is the pause action and index 2 the next action; both are sent below.
        assertEquals(Arrays.asList("Предыдущая", "Пауза", "Следующая"), titles(actions));

        states.clear();
        // The array was read before the pause, so the next action sent later comes from the first
        // notification.
        send(actions[1]);
        waitForState(101L, 9);
        assertFalse(service.isPlaying());
        // After the pause only the middle action's title is checked; it now carries the play
        // label.
        assertEquals("Играть", titles(shadowOf(service).getLastForegroundNotification().actions).get(1));

        send(actions[2]);
        waitForState(102L, 3);
        assertEquals(Long.valueOf(102L), service.getCurrentPrayer().getId());
    }

    @Test
    public void favouritesAndBookmarksReachTheDatabaseAndTheServer() {
        Library library = LibraryRepository.getInstance().findLibrary(10L);
        EventBus.getDefault().post(new BusEvent(31, library)); // the library menu's "add to favourites"
        service.addTrack(LibraryRepository.getInstance().findPrayer(102L), 12.5);
        // Both uploads finish in the background; the wait ends only when the library row is a
        // favourite and uploaded, and the track row for prayer 102 at 12.5 s is uploaded.
        waitFor(() -> count("SELECT ID FROM LIBRARY WHERE ID = ? AND IS_FAVORITE = ? AND IS_UPLOADED = ?", "10", "1", "1") == 1
                && count("SELECT ID FROM TRACK WHERE PRAYER_ID = ? AND AUDIO_POSITION = ? AND IS_UPLOADED = ?", "102", "12.5", "1") == 1);
        // Two items after both additions; after the library's removal below, one remains.
        assertEquals(2, LibraryRepository.getInstance().loadFavoriteItems().size());
        BookmarkPayload book = RestClient.getInstance().getBookmarksBook().blockingFirst().body().data.get(0);
        assertEquals(Long.valueOf(10L), book.itemId);
        BookmarkPayload place = RestClient.getInstance().getBookmarks().blockingFirst().body().data.get(0);
        assertEquals(Long.valueOf(102L), place.itemId);
        // The bookmark holds whole seconds: the track's 12.5 s comes back as 12.
        assertEquals(Long.valueOf(12L), place.seconds);

        EventBus.getDefault().post(new BusEvent(33, library));
        // Event 33 keeps the row but sets IS_FAVORITE to 0 and ACTION to remove, and the row is
        // marked uploaded once the removal is sent.
        waitFor(() -> count("SELECT ID FROM LIBRARY WHERE ID = ? AND IS_FAVORITE = ? AND ACTION = ? AND IS_UPLOADED = ?", "10", "0", "remove", "1") == 1);
        assertTrue(RestClient.getInstance().getBookmarksBook().blockingFirst().body().data.isEmpty());
        assertEquals(1, LibraryRepository.getInstance().loadFavoriteItems().size());
    }

    @Test
    public void continuousPlaybackGoesOnOnlyWhenTheLibraryHasItOn() {
        Prayer prayer = LibraryRepository.getInstance().findPrayer(111L); // library 11: off
        service.play(prayer);
        waitForState(111L, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        service.stop();
        states.clear();
        service.play(prayer); // resumes where it stopped
        waitForState(111L, 3);
        // The resumed position matches the one stopping stored, about 0.4 s, within 0.05 s.
        assertEquals(storedPosition(111L), service.getCurrentPosition(), 0.05);
        // 1000 ms of idling carries the 1 s sound from about 0.4 s past its end, so completion
        // fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitFor(() -> !service.isPlaying());
        // With library 11's setting off, the service stays on prayer 111 after the end.
        assertEquals(Long.valueOf(111L), service.getCurrentPrayer().getId());
        assertEquals(0.0, storedPosition(111L), 0.0); // a finished prayer starts over

        states.clear();
        service.play(LibraryRepository.getInstance().findPrayer(101L)); // library 10: on
        waitForState(101L, 3);
        // 1100 ms exceeds the whole 1 s sound, so 101 ends and library 10's setting starts 102.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitForState(102L, 3);
        assertEquals(Long.valueOf(102L), service.getCurrentPrayer().getId());
    }

    @Test
    public void aStreamThatCannotOpenReportsTheError() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> null); // the player cannot read the stream
        service.play(LibraryRepository.getInstance().findPrayer(101L));
        // BASS.open fails in prepare and leaves error code 2, which the test expects as the value
        // of tag 6.
        waitForState(101L, 6);
        assertEquals(2, lastValue(101L, 6)); // BASS_ERROR_FILEOPEN
        assertFalse(service.isPlaying());
    }

    private static List<String> titles(Notification.Action[] actions) {
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : actions) titles.add(action.title.toString());
        return titles;
    }

    /** What the system does with an action's PendingIntent: starts AudioService with its intent. */
    private void send(Notification.Action action) {
        // Robolectric delivers no PendingIntent: the saved intent is checked to target
        // AudioService and handed to onStartCommand directly, with flags 0 and start id 1.
        ShadowPendingIntent pending = shadowOf(action.actionIntent);
        assertTrue(pending.isServiceIntent());
        assertEquals(AudioService.class.getName(), pending.getSavedIntent().getComponent().getClassName());
        service.onStartCommand(pending.getSavedIntent(), 0, 1);
    }

    private double storedPosition(long prayerId) {
        // Reads the column straight from SQLite rather than from a cached entity, so it sees what
        // the service last wrote.
        try (Cursor cursor = DatabaseHolder.getSession().getDatabase()
                .rawQuery("SELECT AUDIO_POSITION FROM PRAYER WHERE ID = ?", new String[] {String.valueOf(prayerId)})) {
            cursor.moveToFirst();
            return cursor.getDouble(0);
        }
    }

    private int count(String sql, String... args) {
        // Each query selects by ID with all conditions in its WHERE clause, so a count of 1 means
        // that exact row matched.
        try (Cursor cursor = DatabaseHolder.getSession().getDatabase().rawQuery(sql, args)) {
            return cursor.getCount();
        }
    }

    private Object lastValue(long prayerId, int tag) {
        // Later matches overwrite earlier ones, so the latest value is returned; null if none
        // matched.
        Object value = null;
        for (Object[] state : states) {
            if (Long.valueOf(prayerId).equals(state[0]) && state[1].equals(tag)) value = state[2];
        }
        return value;
    }

    private void waitForState(long prayerId, int tag) {
        waitFor(() -> {
            for (Object[] state : states) {
                if (Long.valueOf(prayerId).equals(state[0]) && state[1].equals(tag)) return true;
            }
            return false;
        });
    }
}
