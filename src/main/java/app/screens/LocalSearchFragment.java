/*
 * Searches the text of one prayer page for a query and lists each hit as a snippet tied to the
 * nearest word anchor. updateQuery starts a SearchTask, which loads the page body into pageHtml
 * when the prayer changes and calls search; onPostExecute posts a result count on the EventBus and
 * shows the list or a message. search finds tag-led text runs holding the query's first word,
 * checks that the whole query follows, builds a snippet around the hit, then cuts the text past it
 * and looks again. pageHtml, prayerId and loadedPrayerId are written on the task thread.
 */
package app.screens;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.data.LibraryRepository;
import app.search.SearchResult;
import app.search.SearchResultAdapter;
import app.util.AppUtils;
import app.util.BusEvent;
import app.util.FileManager;
import org.greenrobot.eventbus.EventBus;
import ru.brarevel.library.database.Prayer;
import ru.calrerel.allinone.R;
import ru.calrerel.library.AppActivity;
import ui.decoration.SearchResultDecoration;

public class LocalSearchFragment extends SearchPageFragment {

    /**
     * The last task started by updateQuery; a new search cancels it before starting another.
     */
    private SearchTask searchTask;
    /**
     * Kept so a recreated view can show the earlier results again.
     */
    private List<SearchResult> results;
    private SearchResultAdapter resultsAdapter;
    private RecyclerView resultsView;
    private TextView errorMessage;
    private RelativeLayout progressContainer;
    private String lastQuery;
    /**
     * Id of the prayer being searched; search attaches the matching prayer to each result through
     * it.
     */
    private Long loadedPrayerId;
    /**
     * Id of the page cached in pageHtml; a different loadedPrayerId makes the task load the page
     * again.
     */
    private Long prayerId;
    String pageHtml = null;

    public static LocalSearchFragment newInstance(String query, Prayer prayer) {
        Bundle args = new Bundle();
        args.putString("SEARCH_STRING", query);
        // -1 marks that there is no prayer; onCreateView reads it back to decide whether a search
        // runs.
        args.putLong("PRAYER_ID", prayer == null ? -1 : prayer.getId());

        LocalSearchFragment fragment = new LocalSearchFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * CASE_INSENSITIVE with UNICODE_CASE makes the Latin and Cyrillic letter classes match
     * capitals as well.
     */
    private String replaceRegex(String text, String a, String b) {
        Pattern pat = Pattern.compile(a, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Matcher mat = pat.matcher(text);
        return mat.replaceAll(b);
    }

    /**
     * Returns null for a blank query, the list of hits otherwise, and after any exception the hits
     * collected so far. s is masked and cut as the loop runs, while s2 keeps the lowercased body
     * as it was before the loop.
     */
    private ArrayList<SearchResult> search(String s, String query) {
        boolean wordFirst = false;
        int prevAnchorId = 0;
        int snippetStart = 1;
        int direction = 0;
        Integer[] anchor = null;

        ArrayList<SearchResult> found = new ArrayList<SearchResult>();

        try {
            if (query.trim().length() == 0) {
                return null;
            }

            query = query.trim().toLowerCase();
            // The page has lost its combining marks (й became и), so the query matched with it loses
            // them too; the reader, which searches the page as it is, gets the query as typed.
            String typed = query;
            query = Normalizer.normalize(query, Normalizer.Form.NFD).replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");

            // Example: typed "  Свят, свят!" is trimmed and lowercased to "свят, свят!", loses the
            // trailing "!", gets a space for the comma and has spaces collapsed, leaving "свят
            // свят" with first word "свят".
            query = replaceRegex(query, "^[^0-9a-zа-я]+", "");
            query = replaceRegex(query, "[^0-9a-zа-я]+$", "");
            query = replaceRegex(query, "[\\.\\,\\-\\!\\:\\?]+", " ");
            query = replaceRegex(query, "\\s+", " ");

            // первое слово ищем в тексте, весь запрос проверяем после него
            int p1;
            String word = query;

            if ((p1 = query.indexOf(' ')) >= 0) {
                word = query.substring(0, p1);
            }

            // A run of '$' as long as the word overwrites the hit in s, so the snippet code can
            // still find it with lastIndexOf(mask) after tags and spaces are rewritten, then
            // restore the page's spelling from foundWord.
            String mask = "";

            for (int m = 0; m < word.length(); m++) {
                mask += "$";
            }

            // A match always starts at a '<', and Pattern.quote makes the word literal text found
            // after the tag with no '<' before it.
            Pattern p = Pattern.compile("<[^>]+>[^<]*?" + Pattern.quote(word) + "[^<]*?<", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            // pt is anchored, so it matches only when the cleaned text at the hit starts with the
            // full query.
            Pattern pt = Pattern.compile("^" + Pattern.quote(query) + ".*", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

            // U+0301 is the combining acute accent used for stress marks; removing it lets a
            // stressed word match an unstressed query.
            s = s.replaceAll(Character.toString('\u0301'), "");

            // Taken before any masking or cutting, so positions in s2 refer to the body as it was
            // passed in.
            String s2 = s.toLowerCase();

            Matcher m;
            m = p.matcher(s);

            int pos;
            int pos0 = 0;
            int pos1;

            // Each pass handles one match of p, then cuts s just past the hit and restarts the
            // matcher on the shorter text.
            for (; m.find(); ) {

                // pos1 is the '<' that opens the match; pos is the first occurrence of word from
                // there, which can fall inside that tag when one of its attributes contains the
                // word.
                pos1 = m.toMatchResult().start();
                pos = s.toLowerCase().indexOf(word, pos1);

                String rest = s.toLowerCase();
                int cut = 0;

                // While pos lies inside an unclosed tag, findTagEnd moves it past that tag's '>'.
                // rest is the text from cut on, so pos - cut is pos within rest.
                while (true) {
                    // если найдем подходящий участок
                    int te = findTagEnd(rest, pos - cut);

                    // After one move cut equals pos, so the next call gets position 0, sees an
                    // empty prefix with no open tag and returns -1; pos therefore moves at most
                    // once.
                    if (te < 0) {
                        break;
                    }

                    rest = rest.substring(te + pos - cut + 1);

                    pos += te + 1;
                    cut = pos;
                }

                String s3;

                // The window is 3000 characters from pos, or the rest of s when fewer remain.
                if (pos + 3000 <= s.length()) {
                    s3 = s.toLowerCase().substring(pos, pos + 3000);
                } else {
                    s3 = s.toLowerCase().substring(pos);
                }

                // Punctuation is deleted here but became a space in the query, so "Свят, свят" in
                // the page gives "свят свят" and matches that query.
                s3 = s3.replaceAll("<[^>]+>|\\n|[\\.\\,\\-\\!\\:\\?]+", "");
                s3 = s3.replaceAll("\\s+", " ").toLowerCase();

                Matcher mt = pt.matcher(s3);

                if (mt.find()) {

                    mt.group(0);

                    String lowerText = s.toLowerCase();

                    // The nearest anchor tag at or after the match start is tried first, then the
                    // nearest one at or before it, both in the current cut text.
                    anchor = findAnchor(lowerText, pos1, false);

                    if (anchor == null) {
                        anchor = findAnchor(lowerText, pos1, true);
                    }

                    if (anchor != null) {
                        if (anchor[1].intValue() > pos) {
                            wordFirst = true;
                        } else {
                            wordFirst = false;
                        }
                    }

                    // When the cut text holds no anchor, the uncut s2 is searched backward at pos1
                    // + pos0, pos0 being the sum of te from earlier passes.
                    if (anchor == null) {
                        anchor = findAnchor(s2, pos1 + pos0, true);

                        if (anchor != null) {
                            if (anchor[1].intValue() > pos + pos0) {
                                wordFirst = true;
                            } else {
                                wordFirst = false;
                            }
                        }
                    }

                    // With no anchor at all the result points at anchor 1, and wordFirst keeps the
                    // value the last anchored hit gave it, false before any.
                    if (anchor == null) {
                        anchor = new Integer[2];
                        anchor[0] = 1;
                        anchor[1] = 0;
                    }

                    int anchorId = anchor[0].intValue();

                    // Read before the mask overwrites it, so it keeps the page's own capitals.
                    String foundWord = s.substring(pos, pos + word.length());

                    s = s.substring(0, pos) + mask + s.substring(pos + word.length());

                    String masked;

                    snippetStart = 0;

                    // pl is 240, half the 480-character window: for pos 1000 the snippet starts
                    // just after the first space at or after 760 and ends at the first space at or
                    // after that start plus 480, or at the end of s.
                    int pl = 60 * 8;
                    pl = pl / 2;

                    if (pos - pl > 0) {
                        snippetStart = s.toLowerCase().indexOf(" ", pos - pl) + 1;
                    }

                    int snippetEnd = s.toLowerCase().indexOf(" ", snippetStart + pl * 2);

                    if (snippetEnd < 0) {
                        snippetEnd = s.length();
                    }

                    masked = s.substring(snippetStart, snippetEnd);
                    // Tags become spaces and a space before . , ! ? : is removed, so "слово ,"
                    // reads "слово,".
                    masked = masked.replaceAll("<[^>]+>", " ").replaceAll("\n", "").replaceAll("\\s+", " ");
                    masked = masked.replaceAll("\\s+(\\.|\\,|\\!|\\?|\\:)", "$1");

                    // The window can open or close in the middle of a tag; everything up to the
                    // first '>' and from the last '<' is dropped.
                    p1 = masked.indexOf(">");

                    if (p1 >= 0) {
                        masked = masked.substring(p1 + 1);
                    }

                    p1 = masked.lastIndexOf("<");

                    if (p1 >= 0) {
                        masked = masked.substring(0, p1);
                    }

                    // Long snippets are cut to about 80 characters beginning about 40 before the
                    // mask: with the mask at 120, ps is the first space at or after 80 and the end
                    // the first space at or after ps + 80. A missing mask makes ps negative and
                    // the start 0.
                    if (masked.length() > 80) {
                        int ps = masked.lastIndexOf(mask) - 40;

                        ps = ps <= 0 ? 0 : masked.indexOf(" ", ps);

                        if (ps < 0) {
                            ps = 0;
                        }

                        int fi = masked.indexOf(" ", ps + 80);

                        if (fi < 0) {
                            fi = masked.length();
                        }

                        masked = masked.substring(ps, fi);
                    }

                    String snippet = masked.replace(mask, foundWord);

                    snippet = snippet.replaceAll("(?i)^[^0-9a-zа-я]+", "");
                    snippet = snippet.replaceAll("(?i)[^0-9a-zа-я]+$", "");

                    // direction is -1 when the anchor follows the word and 1 otherwise.
                    if (prevAnchorId != anchorId || direction != (wordFirst ? -1 : 1)) {

                        prevAnchorId = anchorId;
                        direction = (wordFirst ? -1 : 1);
                    }

                    found.add(new SearchResult(LibraryRepository.getInstance().findPrayer(loadedPrayerId), anchorId, direction, snippet, typed));
                }

                // The first space at or after pos in the current s, or -1; it is added to pos0 for
                // the fallback anchor lookup.
                int te = s.toLowerCase().indexOf(" ", pos);

                // Cutting one character past pos drops the first '$' of the mask, so p cannot
                // match this hit again; the "<p>" prefix supplies the opening tag p requires for
                // the next match.
                s = "<p>" + s.substring(pos + 1);

                m = p.matcher(s);
                pos0 += te;
            }

            return found;
        } catch (Exception e) {
        }

        // Reached only after an exception, such as a null page, an anchor id that is not a number
        // or an index outside s; the hits gathered so far are still returned.
        Log.e("LocalSearch", "Search with query " + query + " error");

        return found;
    }

    /**
     * Builds a new adapter on every call; before the view exists only the list is stored.
     */
    public void showResults(List<SearchResult> searchResults) {
        results = searchResults;

        if (resultsView != null) {
            resultsAdapter = new SearchResultAdapter(this, results);
            resultsView.setAdapter(resultsAdapter);
        }
    }

    @Override
    public void updateQuery(String query, Object prayer) {
        if (query == null) {
            return;
        }

        AppActivity activity = AppActivity.getInstance();

        // Without a search stack or a prayer no task runs, and the list, message and progress
        // views are all hidden.
        if (activity.hasSearchStack() && prayer != null) {
            if (searchTask != null) {
                // cancel(true) stops the earlier task's onPostExecute, so its results cannot
                // replace the new ones.
                searchTask.cancel(true);
            }

            searchTask = new SearchTask();
            searchTask.execute(prayer, query);
        } else {
            resultsView.setVisibility(View.GONE);
            errorMessage.setVisibility(View.GONE);
            progressContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.local_search, container, false);
        resultsView = view.findViewById(R.id.recyclerView);

        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        lm.setOrientation(LinearLayoutManager.VERTICAL);

        resultsView.setLayoutManager(lm);
        resultsView.setHasFixedSize(true);
        resultsView.addItemDecoration(new SearchResultDecoration(getActivity()));

        errorMessage = view.findViewById(R.id.error_message);
        errorMessage.setVisibility(View.GONE);

        progressContainer = view.findViewById(R.id.progress_loader_container);
        progressContainer.setVisibility(View.GONE);

        String query = getArguments().getString("SEARCH_STRING");
        // This local shadows the prayerId field; -1 from newInstance means no prayer.
        Long prayerId = getArguments().getLong("PRAYER_ID");
        if (prayerId != -1) {
            updateQuery(query, new Prayer(prayerId));
        } else {
            updateQuery(query, null);
        }

        // On first creation results is still null, because the task's onPostExecute can only run
        // after this method returns on the main thread; a recreated view shows the last results
        // again.
        showResults(results);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns the number after "w" and the tag's index for the nearest anchor tag at or after pos,
     * or at or before it when backward is set, and null when none exists. For <a id="w12"> at
     * index 50 it returns {12, 50}; a non-numeric id throws NumberFormatException.
     */
    Integer[] findAnchor(String s, int pos, boolean backward) {
        int pos1 = backward ? s.lastIndexOf("<a id=\"w", pos) : s.indexOf("<a id=\"w", pos);

        if (pos1 >= 0) {
            int tagEnd = s.indexOf(">", pos1);
            String tag = s.substring(pos1, tagEnd);

            int idStart = tag.indexOf("id=\"w") + 5;

            Integer[] anchor = new Integer[2];

            anchor[0] = Integer.parseInt(tag.substring(idStart, tag.indexOf("\"", idStart)));
            anchor[1] = pos1;

            return anchor;
        }

        return null;
    }

    /**
     * Returns the offset from pos of the '>' closing a tag that pos lies inside, or -1. That needs
     * an unclosed '<' before pos and a '>' within the next 300 characters with no '<' ahead of it.
     * For "<a title=x>" and pos 9 it returns 1.
     */
    int findTagEnd(String s, int pos) {
        String s2;
        String s3;

        s2 = s.toLowerCase().substring(0, pos);

        if (pos + 300 <= s.length()) {
            s3 = s.toLowerCase().substring(pos, pos + 300);
        } else {
            s3 = s.toLowerCase().substring(pos);
        }

        if (Pattern.compile("<[^>]*$").matcher(s2).find()) {
            if (Pattern.compile("^[^<]*>.*").matcher(s3).find()) {
                return s3.indexOf('>');
            }
        }

        return -1;
    }

    /**
     * Takes the Prayer and the query string, in that order, and returns the list built by search.
     */
    private class SearchTask extends AsyncTask<Object, Object, Object> {
        private String query;

        @Override
        protected Object doInBackground(Object... params) {
            ArrayList<SearchResult> results = new ArrayList<SearchResult>();

            query = (String) params[1];

            if (query == null) {
                return results;
            }

            query = query.toLowerCase();

            Prayer prayer = (Prayer) params[0];

            // Written on the background thread; search reads it for every result it builds.
            loadedPrayerId = (prayer.getId());

            if (loadedPrayerId == null) {
                return results;
            }

            long start = System.currentTimeMillis();

            // The page is loaded whenever the prayer changes, and only the body is kept. NFD
            // followed by stripping combining marks turns й into и and ё into е.
            if (!loadedPrayerId.equals(prayerId)) {
                pageHtml = FileManager.loadPrayerText(getActivity(), new Prayer((loadedPrayerId)));
                // The closing tag must come no earlier than the body's start: "<body></body>"
                // passes with an empty body, since </body> at 6 equals 0 + 6.
                if (pageHtml != null && pageHtml.lastIndexOf("</body>") >= pageHtml.indexOf("<body>") + 6) {
                    pageHtml = pageHtml.substring(pageHtml.indexOf("<body>") + 6, pageHtml.lastIndexOf("</body>"));

                    pageHtml = Normalizer.normalize(pageHtml, Normalizer.Form.NFD);
                    pageHtml = pageHtml.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
                } else {
                    pageHtml = null; // no text, or one cut short before its closing body tag
                }

                prayerId = (loadedPrayerId);
            }

            // A null pageHtml with a non-blank query makes search fail on its first use of the
            // page and return an empty list.
            results = search(pageHtml, query);

            lastQuery = query;

            // Same padding as the library load: the task lasts at least AppUtils.defaultDelay
            // milliseconds from start.
            long delay = start + AppUtils.defaultDelay - System.currentTimeMillis();

            if (delay > 0) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                }
            }

            return results;
        }

        @Override
        protected void onPostExecute(Object result) {
            List<SearchResult> searchResults = (List<SearchResult>) result;
            progressContainer.setVisibility(View.GONE);

            // A query of only spaces is not empty here, but search returns null for it, so the
            // nothing-found message appears.
            if (query != null && !query.isEmpty()) {
                if (searchResults != null && searchResults.size() > 0) {
                    EventBus.getDefault().post(new BusEvent(24, searchResults.size()));
                    if (pageHtml != null) {
                        showResults(searchResults);
                    }
                    resultsView.setVisibility(View.VISIBLE);
                } else {
                    EventBus.getDefault().post(new BusEvent(24, 0));
                    errorMessage.setText(R.string.common_nothing_found);
                    errorMessage.setVisibility(View.VISIBLE);
                }
            } else {
                EventBus.getDefault().post(new BusEvent(24, 0));
                errorMessage.setText(R.string.common_please_enter);
                errorMessage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            // All three views are reset here; onPostExecute then makes either the list or the
            // message visible.
            resultsView.setVisibility(View.GONE);
            errorMessage.setVisibility(View.GONE);
            progressContainer.setVisibility(View.VISIBLE);
        }
    }
}
