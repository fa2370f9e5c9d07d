package apiserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The text search of the API stand-in, {@code /api/v2/methods/search.php?searchString=Q}, over the
 * prayer texts of the data folder ({@code texts/N.txt}, words numbered from 1 as prayer.php numbers
 * them). Case, punctuation and runs of spaces are ignored; a hit is a place where Q starts inside a
 * word, and its word is that word. Each prayer with hits is one element {@code {elementID, context,
 * wordIndex, allContextCount}}: its first hit's word, the words around it, and its hit count. The
 * reply lists each library with hits as {@code {collectionId, allResultsCount, elements}}: its
 * number of such prayers and the first {@link #PAGE} of them, in catalogue order. With
 * {@code &libraryID=L} the reply is all the elements of library L.
 */
final class Search {

    /** Prayers per library in the first reply. */
    static final int PAGE = 2;

    private Search() {
    }

    static List<Object> find(Path dir, List<Object> rubrics, String query, Long libraryId) throws IOException {
        String q = query == null ? "" : normalize(query);
        List<Object> data = new ArrayList<>();
        for (Object r : rubrics) {
            for (Object l : ApiServer.list(ApiServer.map(r).get("collections"))) {
                Map<String, Object> library = ApiServer.map(l);
                long id = ApiServer.num(library.get("id"));
                if (libraryId != null && id != libraryId) continue;
                List<Object> elements = new ArrayList<>();
                for (Object e : ApiServer.list(library.get("elements"))) {
                    Map<String, Object> element = hits(dir, ApiServer.map(e), q);
                    if (element != null) elements.add(element);
                }
                if (libraryId != null) return elements;
                if (!elements.isEmpty()) {
                    Map<String, Object> found = new LinkedHashMap<>();
                    found.put("collectionId", id);
                    found.put("allResultsCount", elements.size());
                    found.put("elements", elements.subList(0, Math.min(PAGE, elements.size())));
                    data.add(found);
                }
            }
        }
        return data;
    }

    /** The element of a prayer with hits of q, or null. */
    private static Map<String, Object> hits(Path dir, Map<String, Object> prayer, String q) throws IOException {
        Path file = dir.resolve("texts").resolve(ApiServer.num(prayer.get("id")) + ".txt");
        if (q.isEmpty() || ApiServer.num(prayer.get("is_group")) != 0 || !Files.isRegularFile(file)) return null;
        String[] words = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim().split("\\s+");
        StringBuilder joined = new StringBuilder();
        int[] starts = new int[words.length];
        for (int k = 0; k < words.length; k++) {
            if (k > 0) joined.append(' ');
            starts[k] = joined.length();
            joined.append(normalize(words[k]));
        }
        int first = -1;
        int count = 0;
        for (int at = joined.indexOf(q); at >= 0; at = joined.indexOf(q, at + 1)) {
            int k = words.length - 1;
            while (starts[k] > at) k--;
            if (first < 0) first = k;
            count++;
        }
        if (count == 0) return null;
        StringBuilder context = new StringBuilder();
        for (int k = Math.max(0, first - 5); k <= Math.min(words.length - 1, first + 5); k++) {
            context.append(context.length() > 0 ? " " : "").append(words[k]);
        }
        Map<String, Object> element = new LinkedHashMap<>();
        element.put("elementID", ApiServer.num(prayer.get("id")));
        element.put("context", context.toString());
        element.put("wordIndex", first + 1);
        element.put("allContextCount", count);
        return element;
    }

    /** Lower case, every run of other than letters and digits one space, trimmed. */
    private static String normalize(String s) {
        return s.toLowerCase().replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }
}
