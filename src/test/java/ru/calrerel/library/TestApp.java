package ru.calrerel.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import app.data.DaoHelper;
import app.rest.RestClient;
import app.util.FileManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import ru.brarevel.library.database.Prayer;
import ru.calrerel.library.audio.AudioConnector;
import ru.calrerel.library.audio.AudioService;

/** Test support: the API server stand-in, and the app started as on a device. */
public final class TestApp {

    private static ServiceController<AudioService> service;

    /** Starts the stand-in on a free port and points the app at it; stop it with stop(0). */
    public static HttpServer startServer() throws IOException {
        HttpServer server = ApiServer.start(0, Paths.get("stubs/server/data"));
        System.setProperty("server.url", "http://localhost:" + server.getAddress().getPort() + "/");
        ReflectionHelpers.setStaticField(RestClient.class, "instance", null); // it keeps the URL of its first call
        return server;
    }

    /**
     * Starts AppActivity with its AudioService bound (Robolectric binds nothing by itself). The
     * MediaPlayer behind the BASS stand-in takes every source as a 1 s sound.
     */
    public static ActivityController<AppActivity> start() {
        // The connector's state is static: drop what an earlier test's service left there.
        ReflectionHelpers.setStaticField(AudioConnector.class, "service", null);
        ReflectionHelpers.<List<?>>getStaticField(AudioConnector.class, "pendingCallbacks").clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        if (service != null) {
            service.destroy(); // the last test's service, whose player and timer would run on
        }
        service = Robolectric.buildService(AudioService.class).create();
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(name), name, service.get().onBind(null));
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * Waits for the texts a sync with the server downloads, so that no download ends in a later
     * test, on that test's database.
     */
    public static void waitForTextDownloads() {
        waitFor(() -> {
            for (Prayer prayer : DaoHelper.loadAll(Prayer.class)) {
                if (prayer.getTextSize() != null && prayer.getTextSize() > 0
                        && !prayer.getServerTextVersion().equals(prayer.getLocalTextVersion())) return false;
            }
            return true;
        });
    }

    /** Puts a downloaded text, its body as given, in place of the prayer's bundled one. */
    public static void writeText(long prayerId, String body) throws IOException {
        Path text = Paths.get(FileManager.getPrayerTextFile(RuntimeEnvironment.getApplication(), new Prayer(prayerId)));
        Files.createDirectories(text.getParent());
        Files.write(text, ("<html>\n<head>\n</head>\n<body>\n" + body).getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper's due tasks while background work goes on, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
