/*
 * Checks the trebs fragment in the running app: how it is reached from the navigation list, which
 * address it loads and shares, how the toolbar's navigation button walks the web history before
 * the app closes, and that switching tabs gives the button back to the drawer. Each test starts
 * the local API server and the app with Rx IO work run synchronously, and tears both down
 * afterwards. Robolectric's WebView loads nothing, so the tests push history entries and call the
 * WebViewClient callbacks by hand.
 */
package ru.calrerel.library.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import ru.calrerel.allinone.R;
import ru.calrerel.library.AppActivity;
import ru.calrerel.library.TestApp;

/** The trebs tab, opened from the navigation list; the partner site is never opened, only its address checked. */
@RunWith(RobolectricTestRunner.class)
public class TrebsFragmentTest {
    private HttpServer server;
    private ActivityController<AppActivity> controller;

    @Before
    public void start() throws Exception {
        // Work scheduled on Schedulers.io() runs on the calling thread, so it has finished when
        // idle() returns; close() resets this.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        server = TestApp.startServer();
        controller = TestApp.start();
        idle();
    }

    @After
    public void close() {
        controller.destroy();
        server.stop(0);
        RxJavaPlugins.reset();
    }

    @Test
    public void theRowOpensThePartnerSiteBackWalksItsHistoryThenClosesAndShareAddsThePartner() {
        AppActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.navigation_list);
        // Row 6 of the navigation list holds the trebs button; the idle() in start has already
        // laid the list out.
        list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.trebs_btn).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof TrebsFragment);
        WebView web = activity.findViewById(R.id.web_view);
        assertEquals("https://zapiski.elitsy.ru?partner=examplepartner", shadowOf(web).getLastLoadedUrl());

        // Robolectric's WebView keeps no history by itself: the test records the pages it loads.
        WebViewClient client = shadowOf(web).getWebViewClient();
        shadowOf(web).pushEntryToHistory(web.getUrl());
        client.onPageFinished(web, web.getUrl());
        // Returning true means the fragment handles the link itself; web.getUrl() then gives that
        // page, which goes onto the history next.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://zapiski.elitsy.ru/zapiska/"));
        shadowOf(web).pushEntryToHistory(web.getUrl());
        client.onPageFinished(web, web.getUrl());

        shadowOf(activity).clickMenuItem(R.id.action_trebs_share);
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared address is the current page with its trailing slash dropped and the partner
        // query appended.
        assertEquals("https://zapiski.elitsy.ru/zapiska?partner=examplepartner", shared.getStringExtra(Intent.EXTRA_TEXT));

        // While history remains, the navigation button goes back one page instead of opening the
        // drawer.
        navigationButton(activity.getToolbar()).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        client.onPageFinished(web, web.getUrl());
        // Back on the first page no history is left, so the back press below closes the app.
        assertFalse(web.canGoBack());

        activity.onBackPressed(); // the trebs tab is a root screen: back closes the app
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareOfTheStartPageKeepsItsAddress() {
        // The fragment is put in place directly and nothing is pushed to its history, so sharing
        // gives the start address with its partner query.
        controller.get().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, TrebsFragment.newInstance()).commitNow();
        shadowOf(controller.get()).clickMenuItem(R.id.action_trebs_share);
        Intent shared = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://zapiski.elitsy.ru?partner=examplepartner", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anotherTabAfterAPageWithHistoryGetsTheDrawerButtonBack() {
        AppActivity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        // Tab 4 shows the trebs fragment, whose WebView is looked up next.
        tabs.getTabAt(4).select();
        WebView web = activity.findViewById(R.id.web_view);
        shadowOf(web).pushEntryToHistory(web.getUrl());
        shadowOf(web).pushEntryToHistory("https://zapiski.elitsy.ru/zapiska/");
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl()); // the back arrow

        // Leaving for tab 0 must give the navigation button back to the drawer even though the
        // WebView still has history.
        tabs.getTabAt(0).select();
        navigationButton(activity.getToolbar()).performClick();
        // One second on the looper clock covers the drawer's open animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.computeScroll(); // Robolectric draws nothing: the drawer's slide moves on here
        idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The button opened the drawer and called goBack zero times.
        assertEquals(0, shadowOf(web).getGoBackInvocations());
    }

    private static View navigationButton(Toolbar toolbar) {
        // The toolbar's navigation button is taken to be its first ImageButton child; without one
        // the test fails.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        }
        throw new AssertionError("no navigation button");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
