/*
 * Robolectric tests of DownloadService against a local HTTP server that TestApp starts once for
 * the whole class. The first test downloads audio through the destination dialog, checks that the
 * stored file differs from the source, plays the decoded cache copy and then deletes the download.
 * The second asks for a prayer the server answers with 404 and checks the prayer and library
 * listeners and the file system afterwards. The third starts the app twice and checks that a newer
 * text on the server is fetched and saved on the second start.
 */
package app.audiodownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.calrerel.library.TestApp.waitFor;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.DaoHelper;
import app.data.LibraryRepository;
import app.util.BusEvent;
import app.util.FileManager;
import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.Prayer;
import ru.calrerel.allinone.R;
import ru.calrerel.library.AppActivity;
import ru.calrerel.library.TestApp;
import ru.calrerel.library.audio.AudioConnector;
import ru.calrerel.library.wrappers.AppPreferences;

/**
 * Downloads from the API server stand-in: audio stored XOR-encrypted, marked, played from the
 * decrypted copy, deleted; a 404 fails; a text newer on the server is fetched at start.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private static HttpServer server;
    /**
     * Robolectric's application context, used to build the file and cache paths.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws IOException {
        server = TestApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        // stop(0) closes the server at once, without waiting for open exchanges.
        server.stop(0);
        // Clears the server.url property so that it does not outlive this class's server.
        System.clearProperty("server.url");
    }

    @Test
    public void aDownloadChosenForInternalStoragePlaysDecryptedUntilDeleted() throws Exception {
        // The activity controller is destroyed at the end of the test.
        ActivityController<AppActivity> app = TestApp.start();
        Prayer prayer = LibraryRepository.getInstance().findPrayer(101L);
        EventBus.getDefault().post(new BusEvent(7, prayer)); // the full player's download button
        // Runs the work queued on the main thread so that the destination dialog exists before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = app.get().getFragmentManager().findFragmentByTag("select_destination").getView();
        ((RadioButton) dialog.findViewById(R.id.rbInternal)).setChecked(true);
        dialog.findViewById(R.id.btnOK).performClick();
        // The download finishes asynchronously, so the test waits until the database row shows the
        // prayer as downloaded.
        waitFor(() -> Boolean.TRUE.equals(LibraryRepository.getInstance().findPrayer(101L).getIsDownloaded()));

        File file = new File(FileManager.getAudioFilePath(context, prayer, 1));
        byte[] original = Files.readAllBytes(Paths.get("stubs/server/data/audio.wav"));
        // Checking only the first byte shows that the stored file is not the raw audio, provided
        // that byte changes.
        assertNotEquals(original[0], Files.readAllBytes(file.toPath())[0]);

        // Only the decrypted copy opens, so a stream from the server would fail.
        File decoded = new File(context.getCacheDir(), "audio_cache");
        // Gives media info only for the decoded cache path: 1000 ms long with no preparation
        // delay. Any other source has no info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(decoded.getAbsolutePath()))
                ? new ShadowMediaPlayer.MediaInfo(1000, 0) : null);
        AudioConnector.getService().play(prayer);
        waitFor(() -> AudioConnector.getService().getPlaybackState(prayer).getTag() == 3);
        // Byte equality with the bundled WAV shows that the cache copy is the fully restored
        // audio.
        assertArrayEquals(original, Files.readAllBytes(decoded.toPath()));

        EventBus.getDefault().post(new BusEvent(4, prayer)); // the full player's downloaded indicator
        // These checks follow the post without waiting, so the deletion has to be finished when
        // post returns.
        assertFalse(file.exists());
        assertFalse(LibraryRepository.getInstance().findPrayer(101L).getIsDownloaded());
        app.destroy();
    }

    @Test
    public void aMissingAudioFailsAndLeavesThePrayerNotDownloaded() {
        // Library 10 and prayer 999 are written straight into the database; the test expects the
        // server to answer 404 for this prayer.
        DaoHelper.insertOrReplace(Library.class, new Library(10L));
        Prayer prayer = new Prayer(999L);
        prayer.setLibraryId(10L);
        prayer.setIsDownloaded(false);
        prayer.setAudioSize(16044L);
        DaoHelper.insertOrReplace(Prayer.class, prayer);
        // A one-element array lets the anonymous listener store the failure code; 0 means no
        // failure yet, and waitFor polls for a change.
        final int[] failure = {0};
        DownloadService.getInstance().addPrayerListener(new DownloadService.PrayerDownloadListener() {
            public void onPrayerStarted(Prayer prayer) { }
            public void onPrayerProgress(Prayer prayer, long downloaded, long total, int percent) { }
            public void onPrayerFailed(Prayer prayer, int code, String message) { failure[0] = code; }
            public void onPrayerDownloaded(Prayer prayer) { }
            public void onPrayerFinished(Prayer prayer) { }
        });
        final List<String> libraryEvents = new ArrayList<>();
        DownloadService.getInstance().addLibraryListener(new DownloadService.LibraryDownloadListener() {
            public void onLibraryStarted(Library library) { libraryEvents.add("started"); }
            public void onLibraryProgress(Library library, long total, long downloaded, int percent) { }
            public void onLibraryFailed(Library library, int code, String message) { libraryEvents.add("failed " + code); }
            public void onLibraryDownloaded(Library library) { libraryEvents.add("downloaded"); }
            public void onLibraryChanged(Library library) { libraryEvents.add("changed"); }
        });

        String path = FileManager.getAudioFilePath(context, prayer, 1);
        DownloadService.getInstance().downloadPrayer(prayer, path, 1);
        waitFor(() -> failure[0] != 0);

        assertEquals(404, failure[0]);
        // The library's only download failed: its rows stop showing it as downloading.
        assertEquals(Arrays.asList("started", "failed 404", "changed"), libraryEvents);
        assertFalse(DownloadService.getInstance().isLibraryDownloading(prayer.getLibrary()));
        assertFalse(DownloadService.getInstance().isPrayerDownloading(prayer));
        assertFalse(LibraryRepository.getInstance().findPrayer(999L).getIsDownloaded());
        // The target folder must exist and hold no files, so the failed download leaves no partial
        // file behind.
        assertEquals(0, new File(path).getParentFile().list().length);
    }

    @Test
    public void aTextNewerOnTheServerIsFetchedAtTheNextStart() throws IOException {
        ActivityController<AppActivity> first = TestApp.start(); // fills the database from the bundled catalogue
        // Lets the first start finish filling the database before it is torn down.
        waitFor(AppPreferences::isDatabaseFilled);
        first.destroy();
        final List<String> textEvents = new ArrayList<>();
        // Records the events as strings so that the check below can match them.
        DownloadService.PrayerTextListener listener = new DownloadService.PrayerTextListener() {
            public void onTextStarted(Prayer prayer) { textEvents.add("started " + prayer.getId()); }
            public void onTextFailed(Prayer prayer, int code, String message) { textEvents.add("failed " + prayer.getId()); }
            public void onTextUpdated(Prayer prayer) { textEvents.add("updated " + prayer.getId()); }
            public void onTextFinished(Prayer prayer) { textEvents.add("finished " + prayer.getId()); }
        };
        DownloadService.getInstance().addTextListener(listener);
        ActivityController<AppActivity> app = TestApp.start(); // syncs with the server, whose text of 103 is newer
        Prayer prayer = LibraryRepository.getInstance().findPrayer(103L);
        // Waits for the text downloads to end before the listener is removed, so no event is
        // missed.
        TestApp.waitForTextDownloads();
        DownloadService.getInstance().removeTextListener(listener);
        // containsAll ignores order and any extra events for other prayers.
        assertTrue(textEvents.containsAll(Arrays.asList("started 103", "updated 103", "finished 103")));
        assertEquals(Integer.valueOf(1), LibraryRepository.getInstance().findPrayer(103L).getLocalTextVersion());
        String text = new String(Files.readAllBytes(Paths.get(FileManager.getPrayerTextFile(context, prayer))), StandardCharsets.UTF_8);
        // The saved file is read as UTF-8 and must contain the fragment from the server's text.
        assertTrue(text.contains(">Святый<"));
        app.destroy();
    }
}
