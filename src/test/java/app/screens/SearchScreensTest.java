/*
 * Exercises the search screen end to end: each test starts the app, waits until the catalogue
 * holds prayer 202, opens search through the toolbar menu, picks one of its three tabs and types
 * into the toolbar's SearchView. Results are read from the laid-out rows of each tab's
 * RecyclerView, reached through the ViewPager's adapter, and every check polls with waitFor
 * because results arrive asynchronously. Match counts for the open-text tab come over the EventBus
 * as code 24 events and are collected in matchCounts. Tab 0 searches names, tab 1 the server's
 * texts, and tab 2 the text open in the reader.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.calrerel.library.TestApp.waitFor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.LibraryRepository;
import app.util.BusEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import ru.calrerel.allinone.R;
import ru.calrerel.library.AppActivity;
import ru.calrerel.library.TestApp;
import ru.calrerel.library.audio.AudioConnector;
import ru.calrerel.library.utils.GlobalSearchResultInfo;
import ru.calrerel.library.utils.LocalSearchResultInfo;

/**
 * The search screen, opened from the toolbar's search item, on the bundled catalogue and the
 * stand-in's texts. (The search item and hasSearchStack are AppActivity's.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SearchScreensTest {
    /**
     * Static so one server serves every test of the class; it is started before the first and
     * stopped after the last.
     */
    private static HttpServer server;
    private ActivityController<AppActivity> app;
    /**
     * Filled by onEvent; JUnit makes a new instance for each test, so it starts empty in each.
     */
    private final List<Integer> matchCounts = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws IOException {
        server = TestApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        // Cleared so the server.url property does not carry over to classes run later in the same
        // JVM.
        System.clearProperty("server.url");
    }

    @Before
    public void startApp() throws Exception {
        app = TestApp.start();
        // Prayer 202 being found marks the catalogue as loaded; waitFor polls until the condition
        // holds.
        waitFor(() -> LibraryRepository.getInstance().findPrayer(202L) != null);
        // Registered after the app starts and unregistered before it is destroyed, so only events
        // from the running test's app are counted.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopApp() {
        EventBus.getDefault().unregister(this);
        app.destroy();
    }

    @Subscribe
    public void onEvent(BusEvent event) {
        // Only code 24 events are kept, and their data is taken as the Integer match count.
        if (event.code == 24) matchCounts.add((Integer) event.data);
    }

    @Test
    public void aNameSearchFindsTheLibrariesAndPrayersWhoseTitlesHoldTheQuery() {
        openSearch();
        type("молитв");
        // Waits on the library names, which sit in tvTitle, then checks the rows with a title
        // view: the two headings and the one prayer whose name holds the query.
        waitFor(() -> texts(page(0), R.id.tvTitle).equals(Arrays.asList("Утренние молитвы", "Молитвы ко Пресвятой Богородице")));
        assertEquals(Arrays.asList("Сборники", "Треки", "Молитва мытаря"), texts(page(0), R.id.title));
    }

    @Test
    public void aServerSearchShowsTheHitsAndMoreAddsOnlyTheRest() {
        openSearch();
        tab(1).view.performClick();
        type("же");
        // One hit is held back behind the more row; its label gives how many are left.
        waitFor(() -> texts(page(1), R.id.more).equals(Arrays.asList("Показать ещё: 1")));
        assertEquals(Arrays.asList("Утренние молитвы", "Молитва мытаря", "Царю Небесный", "Молитвы ко Пресвятой Богородице",
                "Богородице Дево, радуйся", "Достойно есть"), texts(page(1), R.id.title));

        // Tapping more is expected to put the remaining hit, Трисвятое, in its place after Царю
        // Небесный and drop the more row, with no title repeated.
        rows(page(1), R.id.more).get(0).performClick();
        waitFor(() -> texts(page(1), R.id.more).isEmpty());
        assertEquals(Arrays.asList("Утренние молитвы", "Молитва мытаря", "Царю Небесный", "Трисвятое",
                "Молитвы ко Пресвятой Богородице", "Богородице Дево, радуйся", "Достойно есть"), texts(page(1), R.id.title));

        rows(page(1), R.id.context).get(1).performClick(); // Царю Небесный: its first hit is word 6, "Иже"
        Bundle text = openedText();
        // The tap opens the reader with the prayer's id and a global hit whose context is the
        // query and whose word index is the word to show.
        assertEquals(102L, text.getLong("PRAYER_ID"));
        GlobalSearchResultInfo hit = text.getParcelable("GLOBAL_SEARCH_RESULT_INFO");
        assertEquals("же", hit.getContext());
        assertEquals(6, hit.getWordIndex());
    }

    @Test
    public void aSearchInTheOpenTextCountsItsMatchesAndOpensTheTextAtOne() {
        searchTheOpenText(103L, "Святый Боже");
        // matchCounts keeps every count posted, so this wait ends once any search has reported 3.
        waitFor(() -> matchCounts.contains(3));
        assertEquals(3, texts(page(2), R.id.context).size());

        // Tapping the second of the three rows opens the reader with a local hit rather than a
        // global one.
        rows(page(2), R.id.context).get(1).performClick();
        LocalSearchResultInfo hit = openedText().getParcelable("LOCAL_SEARCH_RESULT_INFO");
        assertEquals("святый боже", hit.getContext()); // the reader's search(query, anchor, direction), as typed
        assertEquals(9, hit.getAllContextCount());
        assertEquals(1, hit.getWordIndex());
    }

    @Test
    public void aSearchInTheOpenTextFindsAVerseNumber() throws IOException {
        // verse 1 is word 1, so "1" first stands in its anchor, <a id="w1">, before its text
        TestApp.writeText(202L, "<p>" + anchors("1 Се ныне благословите Господа, вси раби Господни, стоящии в храме Господни, "
                + "во дворех дома Бога нашего. 2 В нощех воздежите руки ваша во святая, и благословите Господа. "
                + "3 Благословит тя Господь от Сиона, сотворивый небо и землю.") + "</p>\n</body>\n</html>\n");
        searchTheOpenText(202L, "1");
        // As above, any posted count of 1 ends the wait; the first context row must then start
        // with the verse number.
        waitFor(() -> matchCounts.contains(1));
        assertTrue(texts(page(2), R.id.context).get(0).startsWith("1 Се ныне"));
    }

    @Test
    public void aSearchInATextCutShortFindsNothing() throws IOException {
        // The body stops after the anchors with no closing tags, and the tab is expected to show
        // its empty-result message instead of a list.
        TestApp.writeText(201L, "<p>" + anchors("Хвалите Господа вси языцы"));
        searchTheOpenText(201L, "Господа");
        // The message sits beside the list, in the page's parent view, not in a row.
        TextView message = ((View) page(2).getParent()).findViewById(R.id.error_message);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("Ничего не найдено", message.getText().toString());
    }

    @Test
    public void theTextTabWithNoOpenTextOffersToOpenTheCurrentPrayer() {
        // Makes prayer 101 the player's current prayer without opening its text, so the text tab
        // has nothing open.
        AudioConnector.getService().selectPrayer(LibraryRepository.getInstance().findPrayer(101L));
        SearchTabsFragment search = openSearch();
        tab(2).view.performClick();
        // Tapping the text tab is expected to ask first: the dialog names the current prayer and
        // the selected tab stays at 0 until the user agrees.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Молитва мытаря"));
        assertEquals(0, ((TabLayout) search.getView().findViewById(R.id.tab_layout)).getSelectedTabPosition());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Agreeing opens the prayer's text and then search again over it; the wait holds until the
        // search is back on top, AppActivity reports its search stack and the text page has its
        // view.
        waitFor(() -> top() == search && app.get().hasSearchStack() && page(2) != null);
        assertEquals(2, ((TabLayout) search.getView().findViewById(R.id.tab_layout)).getSelectedTabPosition());
        type("милостив");
        waitFor(() -> matchCounts.contains(1));
        assertEquals(1, texts(page(2), R.id.context).size());
        app.get().getSupportFragmentManager().popBackStackImmediate(); // the search stood over the text it opened
        // With the search popped, the fragment on top is the reader of prayer 101.
        assertEquals(101L, top().getArguments().getLong("PRAYER_ID"));
    }

    /** The words as the server gives them: each one an anchor wN, N counted from 1. */
    private static String anchors(String words) {
        StringBuilder html = new StringBuilder();
        String[] split = words.split(" ");
        // For "1 Се ныне" this builds <a id="w1">1</a> <a id="w2">Се</a> <a id="w3">ныне</a>;
        // splitting on single spaces means two spaces in a row would make an empty anchor.
        for (int i = 0; i < split.length; i++) html.append(i > 0 ? " " : "").append("<a id=\"w").append(i + 1).append("\">").append(split[i]).append("</a>");
        return html.toString();
    }

    /** Opens the prayer's text, then the search over it on its local tab, and types the query. */
    private void searchTheOpenText(long prayerId, String query) {
        app.get().openPrayer(LibraryRepository.getInstance().findPrayer(prayerId));
        // Search is opened only once the audio service holds this prayer as current, the one the
        // text tab searches.
        waitFor(() -> AudioConnector.getService().getCurrentPrayer().getId() == prayerId);
        SearchTabsFragment search = openSearch();
        tab(2).view.performClick();
        // The query is typed only after tab 2 is actually selected, so it reaches the text search
        // and not the tab shown before.
        waitFor(() -> ((TabLayout) search.getView().findViewById(R.id.tab_layout)).getSelectedTabPosition() == 2);
        type(query);
    }

    /** Taps the search item of the toolbar's menu as the top screen built it. */
    private SearchTabsFragment openSearch() {
        // The idle lets the top screen build its toolbar menu first; performIdentifierAction
        // returns false when nothing handled the item, which fails the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.get().getToolbar().getMenu().performIdentifierAction(R.id.toolbar_lists_search, 0));
        // page returns null until the adapter has made a tab's fragment and its view, so all three
        // must exist before search is used.
        waitFor(() -> top() instanceof SearchTabsFragment && page(0) != null && page(1) != null && page(2) != null);
        return (SearchTabsFragment) top();
    }

    /** Types the query into the toolbar's search field. */
    private void type(String query) {
        waitFor(() -> searchField() != null);
        // With submit false the text is set as typing would set it, through the query-change
        // listener rather than a submit.
        searchField().setQuery(query, false);
    }

    private SearchView searchField() {
        Menu menu = app.get().getToolbar().getMenu();
        // The field is found by its action view's type each time, since the menu belongs to
        // whichever screen built it; null until a menu holds a SearchView.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getActionView() instanceof SearchView) return (SearchView) menu.getItem(i).getActionView();
        }
        return null;
    }

    private TabLayout.Tab tab(int position) {
        // Reads the tab layout of whatever fragment is on top, so the search screen must be there.
        return ((TabLayout) top().getView().findViewById(R.id.tab_layout)).getTabAt(position);
    }

    private Fragment top() {
        return app.get().getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** The arguments of the prayer text a tap opened. */
    private Bundle openedText() {
        waitFor(() -> top() instanceof PrayerTextFragment);
        return top().getArguments();
    }

    /** The list of the search page at this position. */
    private RecyclerView page(int position) {
        // Casts to the search screen's own adapter to reach a page fragment by position; null
        // while that fragment or its view is missing.
        Fragment page = ((SearchTabsFragment.SearchPagerAdapter) ((androidx.viewpager.widget.ViewPager) top().getView()
                .findViewById(R.id.view_pager)).getAdapter()).getFragment(position);
        return page == null || page.getView() == null ? null : page.getView().findViewById(R.id.recyclerView);
    }

    /** The list's rows that show a view with this id. */
    private static List<View> rows(RecyclerView list, int id) {
        List<View> rows = new ArrayList<>();
        // Only laid-out children are seen, and rows whose view with this id is missing or not
        // visible are left out; a null list gives an empty result.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null && view.getVisibility() == View.VISIBLE) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list, id)) texts.add(((TextView) row.findViewById(id)).getText().toString());
        return texts;
    }
}
