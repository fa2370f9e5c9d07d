/*
 * Exercises the app's data path under Robolectric: the first start fills the database from the
 * bundled catalogue, later loads sync with a local HTTP server, and the crash handler installed at
 * start writes stack traces. Before each test, RxJava's io scheduler is swapped for the trampoline
 * so background loads run on the calling thread. Each step then idles the main looper so
 * main-thread callbacks have run before the assertions. Rows are read back through DaoHelper, and
 * the DAO session is cleared before reads that must see what a load wrote rather than entities
 * cached in memory.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.NecessaryGroup;
import ru.brarevel.library.database.Prayer;
import ru.calrerel.allinone.R;
import ru.calrerel.library.AppActivity;
import ru.calrerel.library.TestApp;
import ru.calrerel.library.wrappers.AppPreferences;
import unnamed.CustomizedExceptionHandler;

/** The app's start and data flow: bundled catalogue, sync with the server stand-in, crash handler. */
@RunWith(RobolectricTestRunner.class)
public class DataFlowTest {
    /**
     * Robolectric's application context; its files folder is where the crash-trace test looks for
     * the written files.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void runBackgroundWorkInline() {
        // With the trampoline, work scheduled on Schedulers.io() runs synchronously on the
        // subscribing thread, so a load has finished by the time test() returns in load().
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void reset() {
        // Restores the default schedulers so the trampoline does not carry into other test
        // classes, and drops server.url, which tests set to point the REST client at a local
        // server.
        RxJavaPlugins.reset();
        System.clearProperty("server.url");
    }

    @Test
    public void firstStartFillsTheDatabaseFromTheBundledCatalogueAndShowsItsRubrics() {
        ActivityController<AppActivity> controller = TestApp.start();
        // Lets main-thread work queued during start, such as filling the rubric grid, run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // After the first start the filled flag is set and prayer 102 carries its bundled title.
        assertTrue(AppPreferences.isDatabaseFilled());
        assertEquals("Царю Небесный", DaoHelper.load(Prayer.class, 102L).getTitle());
        // Only laid-out rows are children of the RecyclerView, so this reads the visible rubric
        // cells, two of them in this order.
        RecyclerView grid = controller.get().findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        assertEquals(Arrays.asList("Молитвослов", "Псалтирь и песнопения"), titles);
        controller.destroy();
    }

    @Test
    public void syncBringsTheServerCatalogueKeepsFavouritesAndHighlightsChangedTitles() throws IOException {
        // The server stops in finally so its port is freed even when an assertion fails.
        HttpServer server = TestApp.startServer();
        try {
            // First load: the bundled catalogue fills the database.
            load().assertValue(true);
            // Library 10 is marked favourite before the sync, to check that the sync keeps that
            // user flag.
            Library library = DaoHelper.load(Library.class, 10L);
            library.setIsFavorite(true);
            library.update();

            // Second load: the sync with the server's catalogue.
            load().assertValue(true);

            // Clearing the DAO session drops cached entities, so the loads below read the rows the
            // sync actually wrote.
            DatabaseHolder.getSession().clear();
            assertTrue(DaoHelper.load(Library.class, 10L).getIsFavorite());
            // Prayer 102 comes back with the server's title and is flagged as highlighted, while
            // prayer 101 is not.
            Prayer changed = DaoHelper.load(Prayer.class, 102L);
            assertEquals("Молитва Святому Духу", changed.getTitle());
            assertTrue(changed.getIsHighlighted());
            assertFalse(DaoHelper.load(Prayer.class, 101L).getIsHighlighted());
            assertEquals(2, DaoHelper.loadAll(NecessaryGroup.class).size());
            // Waits for the prayer text downloads started by the sync, so they finish before the
            // server stops.
            TestApp.waitForTextDownloads();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void catalogueReplyWithoutCodeLeavesTheDatabaseAsItWas() throws IOException {
        // The served catalogue file with its code field removed, so the reply still parses but
        // carries no code.
        byte[] reply = new String(Files.readAllBytes(Paths.get("stubs/server/data/catalogue.json")), StandardCharsets.UTF_8)
                .replace("\"code\": 200,", "").getBytes(StandardCharsets.UTF_8);
        // Port 0 binds a free port; only the catalogue path is answered, always with this reply.
        HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/api/v2/libraries.php", exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            System.setProperty("server.url", "http://localhost:" + server.getAddress().getPort() + "/");
            // Both loads still report true: the first fills from the bundled data, the second
            // receives the code-less reply.
            load().assertValue(true);
            load().assertValue(true);

            DatabaseHolder.getSession().clear();
            // With the cache cleared, prayer 102 keeps its bundled title, so nothing from that
            // reply was written.
            assertEquals("Царю Небесный", DaoHelper.load(Prayer.class, 102L).getTitle());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void downloadedAudioOfALibraryIsOnlyItsOwn() {
        // Libraries 1 and 2, each with one prayer (ids 100 and 200) holding 1000 bytes of
        // downloaded audio.
        for (long id = 1; id <= 2; id++) {
            DaoHelper.insertOrReplace(Library.class, new Library(id));
            Prayer prayer = new Prayer(id * 100);
            prayer.setLibraryId(id);
            prayer.setAudioDownloadedSize(1000L);
            DaoHelper.insertOrReplace(Prayer.class, prayer);
        }

        // Asking for library 2 must return prayer 200 alone, not library 1's downloaded prayer.
        List<Prayer> found = LibraryRepository.getInstance().findDownloadedAudioPrayers(DaoHelper.load(Library.class, 2L));
        assertEquals(1, found.size());
        assertEquals(Long.valueOf(200), found.get(0).getId());
    }

    @Test
    public void theStartedAppsCrashHandlerWritesTheTrace() throws IOException {
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler(); // by MediatekaApplication
        assertTrue(installed instanceof CustomizedExceptionHandler);
        // Calling the handler directly writes a trace file without any thread actually dying.
        installed.uncaughtException(Thread.currentThread(), new RuntimeException("boom"));

        // One file per handler in the chain: each test's application installs one over the last.
        File[] traces = new File(context.getFilesDir(), "StackTraces").listFiles();
        // Every file must hold this exception's message followed by a stack frame from this test
        // class, as printStackTrace writes it.
        assertTrue(traces.length > 0);
        for (File trace : traces) {
            assertTrue(new String(Files.readAllBytes(trace.toPath()), StandardCharsets.UTF_8)
                    .contains("java.lang.RuntimeException: boom\n\tat app.data.DataFlowTest"));
        }
    }

    /** One start of the loader the app runs (the bundled catalogue first, then the server's). */
    private TestObserver<Boolean> load() {
        // test() subscribes at once; the load runs inside this call on the trampoline, and idling
        // the main looper delivers anything posted back to the main thread before the observer is
        // read.
        TestObserver<Boolean> result = LoaderFactory.create(context).loadAsync().test();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }
}
