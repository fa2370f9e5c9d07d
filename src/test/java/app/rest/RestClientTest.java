/*
 * Exercises RestClient and the API models against ApiServer, a local HTTP server that serves the
 * files under stubs/server/data on a free port. The server's address goes into the server.url
 * system property, which each RestClient created afterwards uses. One test swaps in a server that
 * answers every path with an error reply, and puts the class server's URL back afterwards. The
 * last test checks the Gson mapping of ResponseData without any server.
 */
package app.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import ru.brarevel.library.database.Prayer;
import ru.calrerel.library.rest.model.ResponseData;
import ru.calrerel.library.rest.model.alldata.LibraryApiResponse;
import ru.calrerel.library.rest.model.alldata.RubricApiResponse;
import ru.calrerel.library.rest.model.necessary.NecessaryGroupResponse;
import ru.calrerel.library.rest.service.RegisterGcmApiService;

/** RestClient against the API server stand-in, started on a free local port. */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {
    private static HttpServer server;
    private static String serverUrl;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system pick a free port; the chosen port is read back to build the base
        // URL.
        server = ApiServer.start(0, Paths.get("stubs/server/data"));
        serverUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        System.setProperty("server.url", serverUrl);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        // Drops the property so later test classes do not reach a stopped server.
        System.clearProperty("server.url");
    }

    @Test
    public void downloadsTheCatalogue() throws IOException {
        // getRubricLibraries takes a Context and returns the raw Retrofit response; its body holds
        // the code and the rubric list.
        Response<ResponseData<RubricApiResponse>> response =
                new RestClient().getRubricLibraries(RuntimeEnvironment.getApplication());

        ResponseData<RubricApiResponse> body = response.body();
        assertEquals(Integer.valueOf(200), body.code);
        assertEquals(3, body.data.size()); // with rubric 1, the dynamic content
        // Rubric 1 is the second rubric; its first library, id 20, is priced 149, and that
        // library's second prayer is not free (isFree 0) with an audioDuration of 28.
        RubricApiResponse rubric = body.data.get(1);
        assertEquals("Псалтирь и песнопения", rubric.title);
        // The first rubric carries its sub-text colour as a hex string without a leading sign.
        assertEquals("E8D9B5", body.data.get(0).colorSubText);
        LibraryApiResponse library = rubric.libraryApiList.get(0);
        assertEquals(Long.valueOf(20), library.id);
        assertEquals("Избранные псалмы", library.title);
        assertEquals(Integer.valueOf(149), library.price);
        assertEquals("Псалом 133", library.prayerApiList.get(1).title);
        assertEquals(Integer.valueOf(0), library.prayerApiList.get(1).isFree);
        assertEquals(Integer.valueOf(28), library.prayerApiList.get(1).audioDuration);
    }

    @Test
    public void downloadsTheRecommendations() throws IOException {
        // Each recommendation group lists its collections by library id: group 0 has library 20
        // second, group 1 starts with library 11.
        List<NecessaryGroupResponse> groups = new RestClient().getRecommendations().body().data;

        assertEquals("Для начинающих", groups.get(0).title);
        assertEquals(Long.valueOf(20), groups.get(0).collections.get(1).id);
        assertEquals(Long.valueOf(11), groups.get(1).collections.get(0).id);
    }

    @Test
    public void loadsThePrayerPageOfTheRequestedIdAndAnErrorStatusAsIOException() throws IOException {
        // The two contains checks show the body is prayer 101's page and not another prayer's.
        String html = new RestClient().getPrayerHtml(new Prayer(101L));

        assertTrue(html, html.contains("милостив"));
        assertFalse(html, html.contains("Утешителю")); // the text of prayer 102
        // getPrayerHtml turns a non-success HTTP status into an IOException.
        assertThrows(IOException.class, () -> new RestClient().getPrayerHtml(new Prayer(999L))); // no such prayer: 404
    }

    @Test
    public void deviceRegistrationSendsTheAppIdUnderTheServersKey() {
        // A plain Retrofit instance with the Gson converter builds the registration call;
        // request() exposes the URL it would send without executing it.
        RegisterGcmApiService service = new Retrofit.Builder().baseUrl(serverUrl)
                .addConverterFactory(GsonConverterFactory.create()).build().create(RegisterGcmApiService.class);

        // Reads every appID value in the query string, in case the key appears more than once.
        List<String> ids = service.register("app-1", "token", "app", "Europe/Moscow").request().url().queryParameterValues("appID");
        assertEquals("app-1", ids.get(ids.size() - 1)); // the server takes a repeated key's last value
    }

    @Test
    public void audioUrlCarriesAKeyTheServerAccepts() throws IOException {
        // The audio URL embeds an authkey query parameter.
        String url = new RestClient().getPrayerUrl(new Prayer(101L));

        assertTrue(url, url.startsWith(serverUrl + "api/v2/audio.php?authkey="));
        // Opening the URL must give status 200 with audio/wav content, which the server returns
        // only after accepting the key.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertEquals("audio/wav", connection.getContentType());
    }

    @Test
    public void errorReplyBecomesApiExceptionWithItsCode() throws IOException {
        // This server answers every path with HTTP 200 and a body whose status is error with code
        // 106, so the error must be taken from the body, not from the HTTP status.
        HttpServer errors = HttpServer.create(new InetSocketAddress(0), 0);
        errors.createContext("/", exchange -> {
            byte[] reply = "{\"status\":\"error\",\"code\":106}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        errors.start();
        System.setProperty("server.url", "http://localhost:" + errors.getAddress().getPort() + "/");
        try {
            RestClient client = new RestClient();
            // Both calls return observables; test() subscribes and the failure must be an
            // ApiException carrying code 106.
            client.getUserInfo("User@Mail.ru ").test()
                    .assertError(e -> e instanceof ApiException && ((ApiException) e).getCode() == 106);
            client.restorePassword("user@mail.ru").test()
                    .assertError(e -> e instanceof ApiException && ((ApiException) e).getCode() == 106);
        } finally {
            // Restores the class server's URL for the remaining tests before this server stops.
            System.setProperty("server.url", serverUrl);
            errors.stop(0);
        }
    }

    @Test
    public void listFieldsTakeArraysSingleValuesAndNull() {
        // A plain Gson instance with no adapters registered on it.
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<ResponseData<Integer>>() {}.getType();

        // Arrays fill both list fields as they are.
        ResponseData<Integer> array = gson.fromJson("{\"data\":[1,2],\"errors\":[\"a\",\"b\"]}", type);
        assertEquals(Arrays.asList(1, 2), array.data);
        assertEquals(Arrays.asList("a", "b"), array.errors);

        // A single value is wrapped into a one-element list, and the items key fills data just as
        // data does.
        ResponseData<Integer> single = gson.fromJson("{\"items\":1,\"errors\":\"text\"}", type);
        assertEquals(Arrays.asList(1), single.data);
        assertEquals(Arrays.asList("text"), single.errors);

        // A null data and an absent errors field both leave the list fields null.
        ResponseData<Integer> none = gson.fromJson("{\"data\":null}", type);
        assertNull(none.data);
        assertNull(none.errors);
    }
}
