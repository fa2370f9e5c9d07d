/*
 * Runs the purchase flows in the started app against a local HTTP server: a library is bought by
 * card through the choice, e-mail and payment-page dialogs, and the outcome is read from
 * PayManager, AuthManager, toasts and the Pay table. buyByCard walks the flow up to the return
 * from the payment page, optionally calling the page's redirect URL with paid=1 first, then
 * replays the page's back navigation and hands its result to the app. PayManager's singleton is
 * cleared before each start so it is built again for the new application, and the billing service
 * bind is refused.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.calrerel.library.TestApp.waitFor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.URL;

import app.data.DaoHelper;
import app.data.DatabaseHolder;
import app.dialogs.AuthDialog;
import app.dialogs.PayChoiceDialog;
import app.dialogs.PaymentDialog;
import app.dialogs.SubscribeDialogFragment;
import app.rest.RestClient;
import auth.AuthManager;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.Pay;
import ru.calrerel.allinone.R;
import ru.calrerel.library.AppActivity;
import ru.calrerel.library.PayDiffActivity;
import ru.calrerel.library.TestApp;

/** Purchases and sign-in in the running app, against the API server stand-in; no Play store answers. */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {
    /**
     * Static so one server serves all tests of the class, started once before them and stopped
     * after.
     */
    private static HttpServer server;
    private ActivityController<AppActivity> app;
    private AppActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        System.clearProperty("server.url");
    }

    @Before
    public void startApp() {
        // No Play store: its billing service cannot be bound.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        ReflectionHelpers.setStaticField(PayManager.class, "instance", null); // it keeps the first test's application
        app = TestApp.start();
        activity = app.get();
    }

    @After
    public void stopApp() {
        app.destroy();
        // Closed only after the activity is destroyed, so the app no longer runs when its database
        // goes.
        DatabaseHolder.close();
    }

    @Test
    public void aCardPaymentMadeOnThePageSignsInTheNewUserAndPaysTheLibrary() throws Exception {
        Library library = buyByCard("paid@example.ru", true);
        waitFor(() -> PayManager.getInstance().isPaid(library));
        // After a paid order the new user is signed in; the test expects AuthManager's access
        // token to equal the e-mail given.
        assertEquals("paid@example.ru", AuthManager.getAccessToken());
    }

    @Test
    public void anOrderLeftUnpaidLeavesTheLibraryUnpaid() throws Exception {
        Library library = buyByCard("unpaid@example.ru", false);
        // Any toast ends the wait; the test then checks that neither the payment nor a sign-in
        // took place.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(PayManager.getInstance().isPaid(library));
        assertFalse(AuthManager.isLoggedIn());
    }

    @Test
    public void aKnownEmailOpensAuthDialogWhereAWrongPasswordShowsTheServersErrorAndBackClosesIt() throws Exception {
        // Registers the e-mail on the server first so the purchase meets an existing account and
        // asks for its password; blockingFirst waits for the server's reply.
        RestClient.getInstance().register("known@example.ru", "secret", "device").blockingFirst();
        buyByCard("known@example.ru", true);
        waitFor(() -> dialog(AuthDialog.class) != null);
        View view = dialog(AuthDialog.class).getView();
        assertEquals("known@example.ru", ((EditText) view.findViewById(R.id.email)).getText().toString());
        ((EditText) view.findViewById(R.id.password)).setText("wrong");
        view.findViewById(R.id.login_button).performClick();
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // failing on a null.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Неверный e-mail или пароль"));
        assertFalse(AuthManager.isLoggedIn());

        dialog(AuthDialog.class).getDialog().cancel(); // back, or a touch outside
        // The idle lets the cancel remove the fragment before it is looked up.
        idle();
        assertNull(dialog(AuthDialog.class));
    }

    @Test
    public void theSubscribeDialogShowsTheServersPricesAndGooglePlayWithoutAStorePaysNothing() throws Exception {
        Library library = library();
        new SubscribeDialogFragment().show(activity.getSupportFragmentManager(), null);
        idle();
        View view = dialog(SubscribeDialogFragment.class).getView();
        // Prices come from the server, so the content stays hidden until they have arrived.
        waitFor(() -> view.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals("299 ₽ — 1 месяц", ((TextView) view.findViewById(R.id.mthSubscriptionButton)).getText().toString());
        assertEquals("749 ₽ — 3 месяца", ((TextView) view.findViewById(R.id.threeMthSubscriptionButton)).getText().toString());
        assertEquals("2490 ₽ — 1 год", ((TextView) view.findViewById(R.id.yearSubscriptionButton)).getText().toString());

        view.findViewById(R.id.googlePlayButton).performClick();
        // With the bind refused, neither the Google Play button nor buy is expected to record a
        // payment; twenty rounds of idling, each with a 20 ms sleep, give background work time
        // before the Pay table is checked.
        PayManager.getInstance().buy(library);
        for (int i = 0; i < 20; i++) idle();
        assertTrue(DaoHelper.loadAll(Pay.class).isEmpty());
    }

    /** Buys library 11 by card as a user who is not signed in, up to the return from the payment page. */
    private Library buyByCard(String email, boolean payOnThePage) throws Exception {
        Library library = library();
        PayManager.getInstance().showPurchaseDialog(library);
        idle();
        // Each step idles so the next dialog's fragment has been added before it is looked up.
        dialog(PayChoiceDialog.class).getView().findViewById(R.id.pay_card_btn).performClick();
        idle();
        AlertDialog emailDialog = (AlertDialog) dialog(PaymentDialog.class).getDialog();
        ((EditText) emailDialog.findViewById(R.id.email)).setText(email);
        emailDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Confirming the e-mail leads, after server work, to the payment page being started for a
        // result; its intent carries the page's redirect_url.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent intent = shadow.peekNextStartedActivityForResult().intent;
        if (payOnThePage) {
            HttpURLConnection pay = (HttpURLConnection) new URL(intent.getStringExtra("redirect_url") + "&paid=1").openConnection();
            pay.setInstanceFollowRedirects(false);
            assertEquals("android://back", pay.getHeaderField("Location"));
        }
        PayDiffActivity page = Robolectric.buildActivity(PayDiffActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.content);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "android://back");
        assertTrue(page.isFinishing());
        shadow.receiveResult(intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        return library;
    }

    /** Library 11 (a product id, 99 ₽) once the app has loaded its bundled catalogue. */
    private Library library() throws Exception {
        // The catalogue loads in the background, so library 11 may not be in the database yet when
        // a test begins.
        waitFor(() -> DaoHelper.load(Library.class, 11L) != null);
        return DaoHelper.load(Library.class, 11L);
    }

    private <T extends Fragment> T dialog(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Returns the first fragment of this type in the activity's manager, or null when none
            // is added.
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep gives the app's background threads time to post results that the next idle
        // will run.
        Thread.sleep(20);
    }
}
