/*
 * Checks list-row behaviour in the started app with its bundled catalogue: the favourites tab's
 * section headers and pinned header, single selection on a prayer list, and download news that
 * reach the adapter before its reloaded rows are bound. The RecyclerView under the main content is
 * found anew on each call by a depth-first walk, and rows are read from its laid-out children
 * only. Setup waits until that list has children, which marks the catalogue as loaded, before any
 * test runs.
 */
package library;

import static org.junit.Assert.assertEquals;
import static ru.calrerel.library.TestApp.waitFor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapter.AdapterBase;
import app.data.LibraryRepository;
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
import ru.brarevel.library.database.Library;
import ru.calrerel.allinone.R;
import ru.calrerel.library.AppActivity;
import ru.calrerel.library.TestApp;
import ru.calrerel.library.audio.AudioConnector;
import ui.prayer.PrayerItem;
import ui.prayer.PrayerListAdapter;

/**
 * The list framework's rules in the started app, with the catalogue it loads from its bundled
 * data: section headers on the favourites, single selection on a prayer list. (A rubric's library
 * rows are CatalogueScreensTest's.)
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryRowsTest {
    /**
     * Static so one server serves all tests of the class, started before the first and stopped
     * after the last.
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
        app = TestApp.start();
        waitFor(() -> list() != null && list().getChildCount() > 0); // the rubric grid, once the catalogue is loaded
    }

    @After
    public void stopApp() {
        app.destroy();
    }

    @Test
    public void favouritesShowTheirSectionHeadersAndPinTheTopOne() {
        Library library = LibraryRepository.getInstance().findLibrary(10L);
        library.setIsFavorite(true);
        library.update();
        // Library 10 as a favourite and prayer 102 as a track give the favourites tab one row in
        // each of its two sections.
        AudioConnector.getService().addTrack(LibraryRepository.getInstance().findPrayer(102L), 12.5);
        ((TabLayout) app.get().findViewById(R.id.main_tabs)).getTabAt(3).select();
        // Tab 3 holds the favourites; the wait ends when its four rows, two headers and two items,
        // are laid out.
        waitFor(() -> texts(list(), R.id.title).size() == 4);

        // texts keeps a null for a row with no title view; the second row is the library, whose
        // name sits in tvTitle instead.
        assertEquals(Arrays.asList("Книги", null, "Места", "Царю Небесный"), texts(list(), R.id.title));
        assertEquals("Утренние молитвы", text(list().getChildAt(1), R.id.tvTitle));
        // The sticky container repeats the header of the section at the top of the list.
        ViewGroup sticky = app.get().findViewById(R.id.sticky_header_container);
        assertEquals("Книги", text(sticky, R.id.title));
    }

    @Test
    public void inSingleModeSelectingARowDeselectsTheOther() {
        // A code 0 event carrying library 10 opens its prayer list; the wait ends when that list
        // shows the current prayer, Молитва мытаря, as selected.
        EventBus.getDefault().post(new BusEvent(0, LibraryRepository.getInstance().findLibrary(10L)));
        waitFor(() -> activated().equals(Arrays.asList("Молитва мытаря"))); // the current prayer, row 2
        AdapterBase adapter = (AdapterBase) list().getAdapter();
        adapter.setMode(AdapterBase.MODE_SINGLE); // as on the player screen

        adapter.toggleSelection(3); // Царю Небесный, as a tap there does
        // In single mode only the tapped row stays selected; the current prayer's row 2 loses its
        // selection.
        assertEquals(Arrays.asList(false, true), Arrays.asList(adapter.isSelected(2), adapter.isSelected(3)));
    }

    @Test
    public void downloadNewsForAReloadedHeaderBeforeItsBindWaitForTheBind() {
        Library library = LibraryRepository.getInstance().findLibrary(10L);
        EventBus.getDefault().post(new BusEvent(0, library));
        waitFor(() -> activated().equals(Arrays.asList("Молитва мытаря")));
        PrayerListAdapter adapter = (PrayerListAdapter) list().getAdapter();
        // Swaps in fresh items and then delivers the download news before any layout, so the
        // header row that gets the news is not yet bound.
        adapter.updateDataSet(LibraryRepository.getInstance().loadPrayerItems(library)); // the list's reload after a sync
        adapter.onLibraryStarted(library); // the download service, before the next layout binds the new rows
        adapter.onLibraryChanged(library);
        // Once the next layout binds the new header row, it is expected to show the download
        // button anyway.
        waitFor(() -> list().getChildAt(0).findViewById(R.id.download_library_btn).getVisibility() == View.VISIBLE);
    }

    private RecyclerView list() {
        return findList(app.get().findViewById(R.id.main_content));
    }

    private static RecyclerView findList(View view) {
        // Depth-first in child order: returns the first RecyclerView met, or null when the view
        // holds none.
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /** Titles of the prayer rows shown as selected. */
    private List<String> activated() {
        List<String> titles = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only activated rows whose adapter item is a PrayerItem count, so header and library
            // rows are left out.
            if (row.isActivated() && ((AdapterBase) list.getAdapter()).getItem(list.getChildAdapterPosition(row)) instanceof PrayerItem) {
                titles.add(text(row, R.id.title));
            }
        }
        return titles;
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Adds null for a row without this view, so the result keeps one entry per laid-out row.
        for (int i = 0; list != null && i < list.getChildCount(); i++) texts.add(text(list.getChildAt(i), id));
        return texts;
    }

    private static String text(View view, int id) {
        TextView text = view.findViewById(id);
        return text == null ? null : text.getText().toString();
    }
}
