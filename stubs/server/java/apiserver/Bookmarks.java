package apiserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The bookmark endpoints of the API stand-in, kept in memory per server: favourite books
 * ({@code addBookmarkBook.php}, {@code getBookmarksBook.php}) and places in prayers
 * ({@code addBookmark.php} with {@code sec}, {@code getBookmarks.php}). The user is {@code email},
 * else {@code appid}; {@code listid}, {@code bname} and {@code sec} are ';'-joined lists;
 * {@code method=remove} removes. An add answers {@code {"<listid>":{status,code,errors}}} per id; a
 * get answers the envelope with {@code data:[{email,listid,bname[,sec]}]}, sec in whole seconds.
 */
final class Bookmarks {

    /** user -> (books or places) -> listid -> {email, listid, bname[, sec]} */
    private final Map<String, Map<Long, Map<String, Object>>> books = new LinkedHashMap<>();
    private final Map<String, Map<Long, Map<String, Object>>> places = new LinkedHashMap<>();

    synchronized void handle(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String user = q.get("email") != null ? q.get("email") : q.get("appid");
        if (user == null) {
            ApiServer.error(ex, 400, "email or appid required");
            return;
        }
        boolean placesPath = path.endsWith("/addBookmark.php") || path.endsWith("/getBookmarks.php");
        Map<Long, Map<String, Object>> marks = (placesPath ? places : books).computeIfAbsent(user, k -> new LinkedHashMap<>());
        if (path.contains("/get")) {
            ApiServer.send(ex, 200, ApiServer.JSON, ApiServer.bytes(ApiServer.envelope(new ArrayList<Object>(marks.values()))));
            return;
        }
        String[] ids = String.valueOf(q.get("listid")).split(";", -1);
        String[] names = String.valueOf(q.get("bname")).split(";", -1);
        String[] seconds = String.valueOf(q.get("sec")).split(";", -1);
        Map<String, Object> reply = new LinkedHashMap<>();
        for (int k = 0; k < ids.length; k++) {
            Long id = ApiServer.toLong(ids[k]);
            if (id == null) {
                ApiServer.error(ex, 400, "bad listid " + q.get("listid"));
                return;
            }
            if ("remove".equals(q.get("method"))) {
                marks.remove(id);
            } else {
                Map<String, Object> mark = new LinkedHashMap<>();
                mark.put("email", user);
                mark.put("listid", id);
                mark.put("bname", k < names.length ? names[k] : "");
                if (placesPath) mark.put("sec", k < seconds.length ? (long) Double.parseDouble(seconds[k]) : 0L);
                marks.put(id, mark);
            }
            reply.put(String.valueOf(id), ApiServer.object("status", "ok", "code", 200, "errors", Collections.emptyList()));
        }
        ApiServer.send(ex, 200, ApiServer.JSON, ApiServer.bytes(ApiServer.GSON.toJson(reply)));
    }
}
