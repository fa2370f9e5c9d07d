package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * A stand-in for the app's HTTP API server, for local runs and tests (not the real server). Every
 * reply is computed from the request and the files of a data folder (default stubs/server/data),
 * which hold a small made-up catalogue. GET, and POST with url-encoded or multipart fields; a
 * parameter that arrives twice, as in {@code prayer.php?id=[id]&id=42}, takes its LAST value.
 * <ul>
 * <li>{@code /api/v2/getdate.php}: a JSON number, the current time in minutes since the epoch;</li>
 * <li>{@code /api/v2/audio.php?authkey=K&id=N}: the audio of prayer N, a 1 s WAV tone
 *     ({@code audio.wav}, the same for every prayer); K must be md5hex("AUTH_KEY_PLACEHOLDER" + d)
 *     for the current or the previous getdate value d (else 403); an unknown N gives 404;</li>
 * <li>{@code /api/v2/libraries.php?platform=android}: the catalogue, {@code catalogue.json}, in the
 *     format of the app's bundled assets/data.json (the ResponseData envelope);</li>
 * <li>{@code /api/v2/recomendations.php}: {@code recomendations.json}, less links to libraries that
 *     the catalogue lacks;</li>
 * <li>{@code /api/v2/prayer.php?id=N}: a page built from {@code texts/N.txt}, each word an anchor
 *     {@code <a id="wK">} (K from 1), then a last script {@code var aData = Array(0,t1,...,tn);}
 *     spreading the words evenly over the prayer's audioLength, in milliseconds; an id with a
 *     {@code pages/N.html} is served from it (the information pages: about 1817, terms 1818,
 *     cancel subscription 3284; the subscribe blurb 1816, a prayer of the dynamic-content rubric 1);</li>
 * <li>{@code /api/v2/picture.php?level=2&id=L}: {@code cover.png} for a library or rubric id.</li>
 * <li>{@code /api/v2/methods/search.php?searchString=Q[&libraryID=L]}: hits of Q in the texts (see
 *     Search).</li>
 * <li>{@code /order/act/addBookmarkBook.php}, {@code addBookmark.php}, {@code getBookmarksBook.php},
 *     {@code getBookmarks.php}: favourite books and places, kept in memory (see Bookmarks).</li>
 * <li>{@code /order/act/getUserInfo.php}, {@code act_login2.php}, {@code registerUser.php},
 *     {@code act_forget.php}, {@code getPaymentInfo.php}, {@code common.php},
 *     {@code act_makeorder.php}, {@code act_subscribe.php}, {@code getPayments.php} and the payment
 *     page {@code /order/pay.php?order=N} (only a test's own {@code &paid=1} request pays): users
 *     and orders, kept in memory (see Payments).</li>
 * </ul>
 * Anything else is 404; errors are JSON {@code {"status":"error","code":...,"errors":[...]}}.
 * Start from the project root with {@code apiserver.ApiServer 8080 [dataDir]} (README);
 * in-process: {@code HttpServer s = ApiServer.start(0, dataDir);} (port 0 = a free port, see
 * {@code s.getAddress().getPort()}), then {@code s.stop(0)}. stubs/server/make_media.py made the
 * WAV and PNG files.
 */
@SuppressWarnings("unchecked")
public final class ApiServer {

    static final String AUTH_KEY = "AUTH_KEY_PLACEHOLDER";
    static final String JSON = "application/json; charset=utf-8";
    /** Reads JSON objects in key order and whole numbers as Long; writes nulls and no HTML escapes. */
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .serializeNulls().disableHtmlEscaping().create();

    private final Path dir;
    private final Bookmarks bookmarks = new Bookmarks();
    private final Payments payments = new Payments();

    private ApiServer(Path dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        HttpServer server = start(port, dataDir);
        System.out.println("API stand-in on http://localhost:" + server.getAddress().getPort()
                + "/ serving " + dataDir.toAbsolutePath());
    }

    /** Starts the server on all interfaces (port 0 = a free port) and returns it; stop it with stop(0). */
    public static HttpServer start(int port, Path dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        final ApiServer api = new ApiServer(dataDir);
        server.createContext("/", api::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("POST")) {
                q.putAll(form(ex));
            } else if (!ex.getRequestMethod().equals("GET") && !ex.getRequestMethod().equals("HEAD")) {
                error(ex, 405, "only GET, HEAD and POST");
                return;
            }
            switch (path) {
                case "/api/v2/getdate.php":
                    send(ex, 200, JSON, bytes(String.valueOf(minutesNow())));
                    break;
                case "/api/v2/libraries.php":
                    send(ex, 200, JSON, bytes(envelope(catalogue())));
                    break;
                case "/api/v2/recomendations.php":
                    send(ex, 200, JSON, bytes(envelope(recommendations())));
                    break;
                case "/api/v2/prayer.php":
                    prayerPage(ex, q.get("id"));
                    break;
                case "/api/v2/methods/search.php":
                    send(ex, 200, JSON, bytes(envelope(Search.find(dir, catalogue(), q.get("searchString"), toLong(q.get("libraryID"))))));
                    break;
                case "/api/v2/audio.php":
                    audio(ex, q.get("authkey"), q.get("id"));
                    break;
                case "/order/act/addBookmarkBook.php":
                case "/order/act/addBookmark.php":
                case "/order/act/getBookmarksBook.php":
                case "/order/act/getBookmarks.php":
                    bookmarks.handle(ex, path, q);
                    break;
                case "/order/act/getUserInfo.php":
                case "/order/act/act_login2.php":
                case "/order/act/registerUser.php":
                case "/order/act/act_forget.php":
                case "/order/act/getPaymentInfo.php":
                case "/order/act/common.php":
                case "/order/act/act_makeorder.php":
                case "/order/act/act_subscribe.php":
                case "/order/act/getPayments.php":
                case "/order/pay.php":
                    payments.handle(ex, path, q);
                    break;
                case "/api/v2/picture.php":
                    Long id = toLong(q.get("id"));
                    List<Object> rubrics = catalogue();
                    if (id == null || (find(rubrics, "rubric", id) == null && find(rubrics, "library", id) == null)) {
                        error(ex, 404, "no library or rubric " + q.get("id"));
                    } else {
                        send(ex, 200, "image/png", Files.readAllBytes(dir.resolve("cover.png")));
                    }
                    break;
                default:
                    error(ex, 404, "unknown path " + path);
            }
        } catch (Exception e) {
            if (ex.getResponseCode() < 0) { // else the reply had started and the client went away
                e.printStackTrace();
                error(ex, 500, String.valueOf(e));
            }
        } finally {
            ex.close();
        }
    }

    private void prayerPage(HttpExchange ex, String idParam) throws IOException {
        Long id = toLong(idParam);
        Map<String, Object> prayer = id == null ? null : find(catalogue(), "prayer", id);
        Path file = dir.resolve("texts").resolve(id + ".txt");
        Path page = dir.resolve("pages").resolve(id + ".html");
        if (Files.isRegularFile(page)) {
            send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(page));
            return;
        }
        if (prayer == null || !Files.isRegularFile(file)) {
            error(ex, 404, "no text for prayer " + idParam);
            return;
        }
        List<String> lines = new ArrayList<>();
        int words = 0;
        for (String line : new String(Files.readAllBytes(file), StandardCharsets.UTF_8).split("\n")) {
            if (line.trim().isEmpty()) continue;
            StringBuilder p = new StringBuilder("<p>");
            for (String w : line.trim().split("\\s+")) {
                words++;
                p.append(p.length() > 3 ? " " : "").append("<a id=\"w").append(words).append("\">")
                        .append(escape(w)).append("</a>");
            }
            lines.add(p.append("</p>").toString());
        }
        long totalMs = num(prayer.get("audioLength")) * 1000;
        StringBuilder times = new StringBuilder("0");
        for (int k = 1; k <= words; k++) times.append(',').append((k - 1) * totalMs / words);
        String html = "<html>\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n"
                + "<title>" + escape(String.valueOf(prayer.get("title"))) + "</title>\n</head>\n<body>\n"
                + String.join("\n", lines) + "\n</body>\n<script>\nvar aData = Array(" + times + ");\n</script>\n</html>\n";
        send(ex, 200, "text/html; charset=utf-8", bytes(html));
    }

    private void audio(HttpExchange ex, String key, String idParam) throws IOException {
        long now = minutesNow();
        if (key == null || !(key.equals(md5hex(AUTH_KEY + now)) || key.equals(md5hex(AUTH_KEY + (now - 1))))) {
            error(ex, 403, "bad authkey");
            return;
        }
        Long id = toLong(idParam);
        if (id == null || find(catalogue(), "prayer", id) == null) {
            error(ex, 404, "no prayer " + idParam);
            return;
        }
        send(ex, 200, "audio/wav", Files.readAllBytes(dir.resolve("audio.wav")));
    }

    /** The groups of recomendations.json, keeping only links to libraries of the catalogue. */
    private List<Object> recommendations() throws IOException {
        List<Object> rubrics = catalogue();
        List<Object> groups = new ArrayList<>();
        for (Object g : list(readJson("recomendations.json").get("data"))) {
            Map<String, Object> group = new LinkedHashMap<>(map(g));
            List<Object> links = new ArrayList<>();
            for (Object link : list(group.get("collections"))) {
                if (find(rubrics, "library", num(map(link).get("id"))) != null) links.add(link);
            }
            group.put("collections", links);
            groups.add(group);
        }
        return groups;
    }

    /** Finds a "rubric", a "library" or a "prayer" (an element that is not a group) by id, or null. */
    private static Map<String, Object> find(List<Object> rubrics, String kind, long id) {
        for (Object r : rubrics) {
            Map<String, Object> rubric = map(r);
            if (kind.equals("rubric") && num(rubric.get("id")) == id) return rubric;
            for (Object l : list(rubric.get("collections"))) {
                Map<String, Object> library = map(l);
                if (kind.equals("library") && num(library.get("id")) == id) return library;
                for (Object e : list(library.get("elements"))) {
                    Map<String, Object> el = map(e);
                    if (kind.equals("prayer") && num(el.get("id")) == id && num(el.get("is_group")) == 0) return el;
                }
            }
        }
        return null;
    }

    /** The rubrics of catalogue.json, read once per request. */
    private List<Object> catalogue() throws IOException {
        return list(readJson("catalogue.json").get("data"));
    }

    private Map<String, Object> readJson(String name) throws IOException {
        return map(GSON.fromJson(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8), Object.class));
    }

    /** The getdate value: minutes since the epoch. */
    static long minutesNow() {
        return System.currentTimeMillis() / 60000L;
    }

    static String md5hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes(s))) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Query parameters; for a repeated name the last value wins. */
    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            q.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    /** The fields of a POST body, url-encoded or multipart (text parts only); the last value of a name wins. */
    static Map<String, String> form(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        int b = type.indexOf("boundary=");
        if (!type.startsWith("multipart/") || b < 0) return query(body);
        Map<String, String> fields = new HashMap<>();
        for (String part : body.split("--" + type.substring(b + 9).replace("\"", ""))) {
            int name = part.indexOf("name=\"");
            int start = part.indexOf("\r\n\r\n");
            if (name < 0 || start < 0) continue;
            String value = part.substring(start + 4);
            fields.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return fields;
    }

    static byte[] readAll(java.io.InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static Long toLong(String s) {
        return s != null && s.trim().matches("-?\\d{1,18}") ? Long.valueOf(s.trim()) : null;
    }

    static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : -1;
    }

    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new HashMap<String, Object>();
    }

    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A JSON object, in key order, from key, value, key, value, ... */
    static Map<String, Object> object(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    static String envelope(Object data) {
        return GSON.toJson(object("status", "ok", "code", 200, "data", data));
    }

    static void error(HttpExchange ex, int code, String message) throws IOException {
        send(ex, code, JSON, bytes(GSON.toJson(object("status", "error", "code", code, "errors", Collections.singletonList(message)))));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean noBody = ex.getRequestMethod().equals("HEAD") || body.length == 0;
        ex.sendResponseHeaders(status, noBody ? -1 : body.length);
        if (!noBody) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
