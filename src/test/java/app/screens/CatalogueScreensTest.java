/*
 * Walks the catalogue screens of the started app: the rubric grid, a rubric's libraries, a
 * library's prayers, the tablet split with the prayer text, and the my-books, recommendations and
 * favourites tabs. One local server runs for the whole class, while each test starts a fresh
 * activity and waits for the two rubric cells before acting. Screen state is read through the
 * helpers at the end: list() finds the first RecyclerView under main_content, texts() collects one
 * TextView text per row, and activated() lists the rows marked activated. waitFor lets background
 * loads and screen changes finish before the checks.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.calrerel.library.TestApp.waitFor;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.DaoHelper;
import app.data.LibraryRepository;
import app.data.LoaderFactory;
import app.util.BusEvent;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import ru.brarevel.library.database.NecessaryGroup;
import ru.brarevel.library.database.Pay;
import ru.brarevel.library.database.Prayer;
import ru.calrerel.allinone.R;
import ru.calrerel.library.AppActivity;
import ru.calrerel.library.TestApp;
import ru.calrerel.library.audio.AudioConnector;
import ru.calrerel.library.wrappers.AppPreferences;

/** The catalogue screens in the started app, on the catalogue it loads from its bundled data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CatalogueScreensTest {
    /**
     * Titles of the first rubric's libraries, and of its first library's prayers, in display
     * order.
     */
    private static final List<String> LIBRARIES = Arrays.asList("Утренние молитвы", "Молитвы ко Пресвятой Богородице");
    private static final List<String> MORNING = Arrays.asList("Молитва мытаря", "Царю Небесный", "Трисвятое");
    /**
     * Shared by all tests; started once before the class and stopped after it.
     */
    private static HttpServer server;
    private ActivityController<AppActivity> app;

    @BeforeClass
    public static void startServer() throws IOException {
        server = TestApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        System.clearProperty("server.url");
    }

    @Before
    public void startApp() {
        // A fresh activity per test, destroyed again in stopApp.
        app = TestApp.start();
        waitFor(() -> texts(list(), R.id.tvTitle).size() == 2); // the rubric grid
    }

    @After
    public void stopApp() {
        app.destroy();
    }

    @Test
    public void aRubricOpensItsLibrariesAndALibraryItsPrayersInOrder() {
        // Each rubric cell counts two libraries.
        assertEquals(Arrays.asList("2 сборника", "2 сборника"), texts(list(), R.id.tvCount));
        list().getChildAt(0).performClick(); // Молитвослов
        waitFor(() -> texts(list(), R.id.tvTitle).equals(LIBRARIES));
        list().getChildAt(0).performClick();
        waitFor(() -> texts(list(), R.id.title).equals(MORNING));

        // Idling a simulated second lets the screen's transition run out, so its alpha is fully 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first child of main_content is the prayer list screen; its header and the toolbar
        // both show the library's title.
        View screen = ((ViewGroup) app.get().findViewById(R.id.main_content)).getChildAt(0);
        assertEquals(1f, screen.getAlpha(), 0f);
        assertEquals("Утренние молитвы", app.get().getToolbar().getTitle().toString());
        assertEquals("Утренние молитвы", ((TextView) screen.findViewById(R.id.prayer_list_header)).getText().toString());
    }

    /**
     * In the tablet configuration the library grid opens a split screen: the prayer list in the
     * prayers container and a PrayerTextFragment nested in main_content's fragment, which opens on
     * the library's first prayer, 101.
     */
    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    public void onATabletALibraryOpensItsPrayersBesideTheText() {
        list().getChildAt(0).performClick(); // Молитвослов, its libraries as a grid
        waitFor(() -> texts(list(), R.id.tvTitle).equals(LIBRARIES) && list().getLayoutManager() instanceof GridLayoutManager);
        list().getChildAt(0).performClick();
        waitFor(() -> texts(findList(app.get().findViewById(R.id.prayers)), R.id.title).equals(MORNING));
        assertEquals(101L, textFragment().getArguments().getLong("PRAYER_ID")); // the library's first prayer

        RecyclerView prayers = findList(app.get().findViewById(R.id.prayers));
        // Clicking the last row switches the text pane to prayer 103.
        prayers.getChildAt(prayers.getChildCount() - 1).performClick(); // Трисвятое
        waitFor(() -> textFragment() != null && textFragment().getArguments().getLong("PRAYER_ID") == 103L);
        assertTrue(prayers.isAttachedToWindow()); // the list stays beside the new text

        AudioConnector.getService().play(LibraryRepository.getInstance().findPrayer(102L)); // the text follows playback
        waitFor(() -> "Царю Небесный".equals(textFragment().getTitle()));
        AudioConnector.getService().stop(); // paused there, so it does not go on to the next prayer
        prayers.getChildAt(prayers.getChildCount() - 1).performClick(); // Трисвятое again
        // The last row opens its prayer again even though the pane moved away with playback.
        waitFor(() -> "Трисвятое".equals(textFragment().getTitle()));
    }

    @Test
    public void myBooksListExactlyThePaidLibraries() {
        // Pay rows mark libraries 11 and 20 as paid; the my-books tab must list exactly these two,
        // in this order.
        DaoHelper.insertOrReplace(Pay.class, new Pay(11L));
        DaoHelper.insertOrReplace(Pay.class, new Pay(20L));
        tab(1);
        waitFor(() -> texts(list(), R.id.tvTitle).equals(Arrays.asList("Молитвы ко Пресвятой Богородице", "Избранные псалмы")));
    }

    @Test
    public void myBooksWithNothingPaidShowsItsEmptyView() {
        tab(1);
        View empty = app.get().findViewById(R.id.no_audio_container);
        waitFor(() -> list().getAdapter().getItemCount() == 1); // the header row alone, once loaded
        // With no Pay rows the tab shows its empty container.
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void necessaryBooksListTheGroupsInOrderWithTheirLibraries() {
        LoaderFactory.create(app.get()).loadAsync().subscribe(); // the next start syncs with the server
        // The tab is opened only once the sync has written both recommendation groups.
        waitFor(() -> DaoHelper.loadAll(NecessaryGroup.class).size() == 2);
        tab(2);
        // Group titles appear in order, and their library rows follow in the groups' order.
        waitFor(() -> texts(list(), R.id.title).equals(Arrays.asList("Для начинающих", "Богородичные молитвы")));
        assertEquals(Arrays.asList("Утренние молитвы", "Избранные псалмы", "Молитвы ко Пресвятой Богородице"), texts(list(), R.id.tvTitle));
        // Waits for the prayer text downloads the sync started, so they end before the next test.
        TestApp.waitForTextDownloads();
    }

    @Test
    public void favouritesShowTheEmptyViewUntilSomethingIsAdded() {
        tab(3);
        View empty = app.get().findViewById(R.id.no_favorites_container);
        // Waits until the favourites tab has its adapter and shows the empty container.
        waitFor(() -> empty.getVisibility() == View.VISIBLE && list().getAdapter() != null);

        // Adding library 20's audio through the audio service is what makes it appear here and
        // hides the empty view.
        AudioConnector.getService().addLibraryAudio(LibraryRepository.getInstance().findLibrary(20L));
        waitFor(() -> empty.getVisibility() == View.GONE && texts(list(), R.id.tvTitle).equals(Arrays.asList("Избранные псалмы")));
    }

    @Test
    public void onlySavedAudioHidesRubricsAndLibrariesWithoutDownloadedPrayers() {
        // Only prayer 101 is marked downloaded, so with the filter on only its rubric and its
        // library remain.
        Prayer prayer = LibraryRepository.getInstance().findPrayer(101L);
        prayer.setIsDownloaded(true);
        prayer.update();
        AppPreferences.setShowOnlySavedAudio(true);
        try {
            tab(0);
            waitFor(() -> texts(list(), R.id.tvTitle).equals(Arrays.asList("Молитвослов")));
            list().getChildAt(0).performClick();
            waitFor(() -> texts(list(), R.id.tvTitle).equals(Arrays.asList("Утренние молитвы")));
        } finally {
            // Resets the filter even when a wait fails, so later tests see the full catalogue.
            AppPreferences.setShowOnlySavedAudio(false);
        }
    }

    @Test
    public void theNowPlayingPrayerIsTheOnlyHighlightedOneAndStaysSo() {
        // BusEvent 0 with library 10 opens that library's prayer list, with its current prayer
        // shown activated.
        EventBus.getDefault().post(new BusEvent(0, LibraryRepository.getInstance().findLibrary(10L)));
        waitFor(() -> activated().equals(Arrays.asList("Молитва мытаря"))); // the current prayer
        // The prayer list screen is the fragment held in main_content.
        PrayerListFragment screen = (PrayerListFragment) app.get().getSupportFragmentManager().findFragmentById(R.id.main_content);
        Prayer second = LibraryRepository.getInstance().findPrayer(102L);
        // Playing prayer 102 moves the activation to it; calling highlightPrayer again for the
        // same prayer must leave it the only activated row.
        AudioConnector.getService().play(second);
        screen.highlightPrayer(second); // told twice, it stays
        waitFor(() -> activated().equals(Arrays.asList("Царю Небесный")));
    }

    /**
     * Selecting a tab switches main_content to that tab's screen: 0 rubrics, 1 my books, 2
     * recommendations, 3 favourites.
     */
    private void tab(int position) {
        ((TabLayout) app.get().findViewById(R.id.main_tabs)).getTabAt(position).select();
    }

    private PrayerTextFragment textFragment() {
        // On a tablet the text fragment sits in the child fragment manager of main_content's
        // fragment; this returns null until one is placed, which the waits check for.
        Fragment tablet = app.get().getSupportFragmentManager().findFragmentById(R.id.main_content);
        return (PrayerTextFragment) tablet.getChildFragmentManager().findFragmentById(R.id.prayer_text);
    }

    private RecyclerView list() {
        return findList(app.get().findViewById(R.id.main_content));
    }

    private static RecyclerView findList(View view) {
        // Depth-first search returning the first RecyclerView found, or null when the view holds
        // none.
        if (view instanceof RecyclerView) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    /** Titles of the rows shown as selected. */
    private List<String> activated() {
        // Only laid-out rows are checked, each read for its title when marked activated.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            if (list().getChildAt(i).isActivated()) titles.add(((TextView) list().getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /** The texts of the views with this id in the list's rows, skipping rows without one. */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // A null list yields an empty result, so waits can poll before the screen exists.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }
}
