/*
 * Checks that the settings dialog, opened over a prayer text from the font menu item, stores each
 * choice in AppPreferences and applies it to the text's WebView or to the whole app. Setup starts
 * the local server and the app, opens prayer 101 and clicks the menu item, idling the main looper
 * after each step so fragments and loads are in place. The settings() helper finds the dialog
 * among the activity's fragments each time it is needed, because the dialog is dismissed and
 * reopened within the test.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;

import app.data.DaoHelper;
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
import ru.calrerel.library.wrappers.AppPreferences;

/** The settings dialog over an open prayer text, opened from the text's font menu item. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {
    private HttpServer server;
    private ActivityController<AppActivity> controller;

    @Before
    public void openSettingsOverAText() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        server = TestApp.startServer();
        // The size starts at 50, so the biggest button has a visible change to make.
        AppPreferences.setPrayerTextFontSize(50);
        controller = TestApp.start();
        // Lets the start's catalogue load finish so prayer 101 exists before it is opened.
        idle();
        controller.get().openPrayer(DaoHelper.load(Prayer.class, 101L));
        idle();
        shadowOf(controller.get()).clickMenuItem(R.id.menu_font_settings);
        idle();
    }

    @After
    public void close() {
        // Runs pending main-thread work from the last step before the activity is destroyed.
        idle();
        controller.destroy();
        server.stop(0);
        RxJavaPlugins.reset();
    }

    @Test
    public void textSizeFontAndThemeChangeThePreferencesAndTheTextAndTheStorageTabSavesThePlace() {
        Dialog dialog = settings().getDialog();
        WebView text = controller.get().findViewById(R.id.prayer_web_view);

        // btnBiggest stores size 60 and hands it to the open page through a javascript: URL,
        // without reloading the text.
        dialog.findViewById(R.id.btnBiggest).performClick();
        assertEquals(60, AppPreferences.getPrayerTextFontSize());
        assertEquals("javascript:window.Android.onChangeFontSize(setFontsize(60))", shadowOf(text).getLastLoadedUrl());

        ((Spinner) dialog.findViewById(R.id.font_spinner)).setSelection(0);
        idle();
        // Spinner position 0 stores font type 1, and the text is reloaded with HTML that
        // references the OpenSans regular font file.
        assertEquals(1, AppPreferences.getPrayerFontType());
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("OpenSans_Regular.ttf"));

        ((ViewPager) dialog.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Page 1 of the pager is the storage tab; the internal-storage choice there reads back as
        // download mode 1 after the dialog is dismissed.
        idle();
        dialog.findViewById(R.id.rbInternal).performClick();
        settings().dismiss();
        idle();
        assertEquals(1, AppPreferences.getDefaultDownloadMode());

        shadowOf(controller.get()).clickMenuItem(R.id.menu_font_settings);
        idle();
        // The black theme recreates the activity, so the current instance is kept to check that a
        // new one replaced it.
        AppActivity before = controller.get();
        settings().getDialog().findViewById(R.id.theme_black_button).performClick();
        idle();
        // theme_black_button stores theme 2.
        assertEquals(2, AppPreferences.getAppTheme());
        assertTrue(AppActivity.getInstance() != before);
    }

    private SettingsDialog settings() {
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingsDialog) return (SettingsDialog) f;
        }
        // Fails the test outright when no SettingsDialog is attached, instead of returning null.
        throw new AssertionError("no settings dialog");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
