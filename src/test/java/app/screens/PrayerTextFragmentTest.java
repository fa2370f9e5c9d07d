/*
 * Drives the prayer reader in the started app: each test opens prayer 101 through the activity,
 * then does the page script's work itself by calling the WebView's JavaScript bridges by
 * reflection and reading back the URLs the reader loads. Setup order matters: RxJava's io
 * scheduler is made synchronous before the app starts, the font size is stored before the reader
 * builds its page, and the main looper is idled after each step so posted fragment work has run.
 * Highlighting is checked by feeding playback positions straight to the fragment and reading the
 * last javascript: URL it loaded.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;

import app.data.DaoHelper;
import audio.DoublePair;
import audio.TaggedValue;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import ru.brarevel.library.database.Prayer;
import ru.calrerel.allinone.R;
import ru.calrerel.library.AppActivity;
import ru.calrerel.library.TestApp;
import ru.calrerel.library.widgets.CalrerelWebView;
import ru.calrerel.library.wrappers.AppPreferences;

/** The reader on the bundled text of prayer 101 (5 words over 6 s). Robolectric runs no JavaScript: the tests play the page's part. */
@RunWith(RobolectricTestRunner.class)
public class PrayerTextFragmentTest {
    private HttpServer server;
    private ActivityController<AppActivity> controller;
    private PrayerTextFragment fragment;
    private CalrerelWebView webView;

    @Before
    public void openPrayer() throws IOException {
        // Makes any io()-scheduled work run inline on the calling thread instead of on a worker;
        // close resets the plugins so the handler does not reach other test classes.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        server = TestApp.startServer();
        // Stored before the app starts so the reader builds its page with it; the first test
        // expects this setting to show up as font-size: 1.2em in the page.
        AppPreferences.setPrayerTextFontSize(50);
        controller = TestApp.start();
        // The first idle lets the activity finish its start-up posts before a prayer is opened;
        // the second commits the reader's fragment transaction, without which findFragmentById
        // would return null.
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().openPrayer(DaoHelper.load(Prayer.class, 101L));
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (PrayerTextFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.main_content);
        webView = controller.get().findViewById(R.id.prayer_web_view);
    }

    @After
    public void close() {
        // The activity goes first, then the server; stop(0) closes the server without waiting for
        // open exchanges.
        controller.destroy();
        server.stop(0);
        RxJavaPlugins.reset();
    }

    @Test
    public void opensTheBundledTextInTheChosenSizeAndHighlightsTheSpokenWord() throws Exception {
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("font-size: 1.2em;"));
        assertTrue(page.contains("<a id=\"w2\">милостив</a> <a id=\"w3\">буди</a>"));
        pageLoaded();
        assertEquals(View.VISIBLE, webView.getVisibility());

        // wordAt returns the last URL the WebView loaded, so this checks the reader's latest
        // highlight command: at 2.5 s of 6.0 s it is expected to select word 3 of the five.
        assertEquals("javascript:selectWord(3,false)", wordAt(2.5));
    }

    @Test
    public void theLastWordIsHighlightedFromItsTime() throws Exception {
        pageLoaded();
        // At 4.8 s, before the 6.0 s end, the highlight is expected on word 5, the last of the
        // five.
        assertEquals("javascript:selectWord(5,false)", wordAt(4.8));
    }

    @Test
    public void selectionMenuOffersCopyPlayFromHereAndShare() throws Exception {
        pageLoaded();
        // Started with no callback; the reader's WebView is expected to fill the floating menu
        // with exactly these three items, in this order.
        ActionMode mode = webView.startActionMode(null, ActionMode.TYPE_FLOATING);
        Menu menu = mode.getMenu();
        assertEquals(Arrays.asList("Копировать", "Слушать отсюда", "Поделиться"), Arrays.asList(
                menu.getItem(0).getTitle().toString(), menu.getItem(1).getTitle().toString(), menu.getItem(2).getTitle().toString()));

        // shareSelection asks the page for the selection through a javascript: URL; the text
        // between that URL's first quote and its first quote-comma is handed back to
        // onGetSelection as the page would, followed by the selected text.
        webView.shareSelection(mode);
        String url = shadowOf(webView).getLastLoadedUrl();
        bridge("CustomWebView", "onGetSelection", url.substring(url.indexOf('"') + 1, url.indexOf("\",")), "милостив буди");
        // The page's answer to the index lookup: the selection starts at word 2, the anchor w2
        // holding its first word.
        bridge("Android", "onGetIndexFromSelection", "милостив буди", "2");
        // The share goes out wrapped in a chooser, so the text is read from the Intent carried in
        // its EXTRA_INTENT.
        Intent shared = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("милостив буди", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aTextCutShortInItsScriptShowsItsWordsAndOneCutInItsBodyShowsTheError() throws Exception {
        // The cut falls in the script after the body is closed, so every anchor is whole and the
        // reader is expected to show the words.
        openText(102L, "<p><a id=\"w1\">Царю</a> <a id=\"w2\">Небесный,</a></p>\n</body>\n<script>\nvar aData = Array(0,");
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<a id=\"w2\">Небесный,</a>"));

        // This cut ends inside an open anchor in the body, so the reader is expected to show its
        // error container instead of the text.
        openText(111L, "<p><a id=\"w1\">Богородице</a> <a id=\"w2\">Дево,");
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.error_message_container).getVisibility());
    }

    /** Opens the prayer with a downloaded text, the body given, in place of its bundled one. */
    private void openText(long prayerId, String body) throws IOException {
        TestApp.writeText(prayerId, body);
        controller.get().openPrayer(DaoHelper.load(Prayer.class, prayerId));
        shadowOf(Looper.getMainLooper()).idle();
        // Fetched again after each opening so later checks read the WebView of the prayer just
        // opened, not the one found in setup.
        webView = controller.get().findViewById(R.id.prayer_web_view);
    }

    /** What the page does once loaded: the WebView tells its client, and the script hands the page to the bridge. */
    private void pageLoaded() throws Exception {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "blarg://ignored");
        // processHTML gets exactly the data the reader loaded, as the page's script would pass it
        // on.
        bridge("Android", "processHTML", shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }

    private String wordAt(double seconds) {
        // The fragment gets the playback state directly, with the given seconds and 6.0, prayer
        // 101's length, and no player involved.
        fragment.onPlaybackStateChanged(DaoHelper.load(Prayer.class, 101L), new TaggedValue(3, new DoublePair(seconds, 6.0)));
        return shadowOf(webView).getLastLoadedUrl();
    }

    private void bridge(String name, String method, String... args) throws Exception {
        // Looks up the object the reader registered under this name; the bridge methods called
        // here take only Strings, so every parameter type is String.class.
        Object bridge = shadowOf(webView).getJavascriptInterface(name);
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method call = bridge.getClass().getMethod(method, types);
        // getMethod finds public methods only; setAccessible lets invoke reach them even when the
        // declaring class itself is not public.
        call.setAccessible(true);
        call.invoke(bridge, (Object[]) args);
        // Idled so any work the bridge posts to the main thread has run before the test checks its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
