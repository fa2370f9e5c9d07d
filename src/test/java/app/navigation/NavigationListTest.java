/*
 * Checks AppActivity's navigation list and the about dialog it opens, with a local server started
 * for each test. Rows are reached through the RecyclerView's view holders by adapter position, so
 * the tests depend on the row order: a subscribe row at 0, four titled rows at 1 to 4, the trebs
 * row at 6 and the saved-audio switcher at 7. The about dialog loads its page in the background;
 * waitForPage blocks until that load has ended, and the tests then check which of the content,
 * progress and error views is shown.
 */
package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.calrerel.library.TestApp.waitFor;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import app.dialogs.AboutDialog;
import app.dialogs.SettingsDialog;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;
import ru.calrerel.allinone.R;
import ru.calrerel.library.AppActivity;
import ru.calrerel.library.TestApp;
import ru.calrerel.library.wrappers.AppPreferences;

/** The navigation list of AppActivity, and the about page it opens, from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NavigationListTest {
    private HttpServer server;
    private ActivityController<AppActivity> controller;
    private RecyclerView list;

    @Before
    public void start() throws Exception {
        // Background loads run inline on the calling thread, so the list is filled by the time
        // start() idles.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        server = TestApp.startServer();
        controller = TestApp.start();
        idle();
        // Read once per start; a test that recreates the activity must look it up again.
        list = controller.get().findViewById(R.id.navigation_list);
    }

    @After
    public void close() {
        controller.destroy();
        server.stop(0);
        RxJavaPlugins.reset();
    }

    @Test
    public void showsItsRowsOpensSettingsAndAboutAndTogglesOnlySavedAudio() {
        // Eight rows in all; row 0 uses the subscribe layout and row 6 the trebs layout.
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals(R.layout.navigation_subscribe, list.getAdapter().getItemViewType(0));
        String[] titles = {"Настройки", "О приложении", "Восстановить покупки", "Отменить подписку"};
        for (int i = 0; i < titles.length; i++) {
            // Rows 1 to 4 carry these titles in this order.
            assertEquals(titles[i], ((TextView) row(i + 1).findViewById(R.id.title)).getText().toString());
        }
        assertEquals(R.layout.navigation_trebs_item, list.getAdapter().getItemViewType(6));

        // Row 1 opens the settings dialog and row 2 the about dialog, each found afterwards among
        // the activity's fragments.
        row(1).performClick();
        idle();
        assertTrue(dialog(SettingsDialog.class) != null);
        row(2).performClick();
        idle();
        assertTrue(dialog(AboutDialog.class) != null);

        // Each click on the row-7 switcher flips the only-saved-audio preference at once, with no
        // idling needed.
        View switcher = row(7).findViewById(R.id.switcher_saved_audio);
        switcher.performClick();
        assertTrue(AppPreferences.isShowOnlySavedAudio());
        switcher.performClick();
        assertFalse(AppPreferences.isShowOnlySavedAudio());
    }

    @Test
    public void aboutShowsTheServerPage() {
        row(2).performClick();
        View about = waitForPage();
        WebView content = about.findViewById(R.id.content);
        // Robolectric never calls the WebViewClient itself, so onPageFinished is invoked by hand
        // below.
        ShadowWebView page = shadowOf(content);
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("<h3>Молитвослов</h3>"));
        // Finishing the page shows the content and hides the progress container.
        page.getWebViewClient().onPageFinished(content, null);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.progress_loader_container).getVisibility());
    }

    @Test
    public void aboutShowsTheErrorWithTheServerDown() {
        // Stopping the server before the click makes the about load fail.
        server.stop(0);
        row(2).performClick();
        View about = waitForPage();
        assertEquals(View.VISIBLE, about.findViewById(R.id.error_message_container).getVisibility());
        assertEquals("Не удалось загрузить страницу", ((TextView) about.findViewById(R.id.error_message)).getText().toString());
        // On failure the content is INVISIBLE rather than GONE, while the error container is
        // shown.
        assertEquals(View.INVISIBLE, about.findViewById(R.id.content).getVisibility());
    }

    @Test
    public void aSubscribeTextCutShortLeavesTheRowWithoutIt() throws Exception {
        // Stores a cut-short subscribe text for id 1816, which the subscribe row reads when the
        // activity is built.
        TestApp.writeText(1816L, "<p>Подписка открывает");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // what the load throws reaches the test
        // Recreating rebuilds the activity, so its subscribe row reads the stored text again.
        controller.recreate();
        idle();
        list = controller.get().findViewById(R.id.navigation_list);
        // The row's sub text is left empty rather than showing the partial HTML.
        assertEquals("", ((TextView) row(0).findViewById(R.id.subscribe_sub_text)).getText().toString());
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so asking
        // for such a position fails the test with a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private DialogFragment dialog(Class<? extends DialogFragment> type) {
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (DialogFragment) f;
        }
        // null means the dialog is not open, which the tests assert against.
        return null;
    }

    /** Waits for the about page's loader to leave its progress state; returns the dialog's view. */
    private View waitForPage() {
        idle();
        View about = dialog(AboutDialog.class).getView();
        // The page counts as loaded once the progress container is hidden or the WebView has been
        // given data; waitFor blocks until either holds.
        waitFor(() -> about.findViewById(R.id.progress_loader_container).getVisibility() != View.VISIBLE
                || shadowOf((WebView) about.findViewById(R.id.content)).getLastLoadDataWithBaseURL() != null);
        return about;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
