/*
 * Single entry point for the app's HTTP calls: it builds one OkHttp client and Retrofit instance,
 * turns arguments into form fields or encoded bodies, and passes them to Retrofit service
 * interfaces. Results arrive in three ways: as RxJava Observables, often unwrapped by extractList
 * or extractData so HTTP failures and a non-ok status become stream errors; as Retrofit callbacks
 * on the main thread; or from blocking calls. Payment requests, password-less logins and audio
 * links carry an MD5 hex key. The two searches keep their in-flight Call in fields, so a newer
 * query or a cancel method can abort it.
 */
package app.rest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.util.AppUtils;
import app.util.Logger;

import auth.AuthManager;
import auth.UserInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.Prayer;
import ru.brarevel.library.database.Track;
import ru.calrerel.library.rest.model.BookmarkPayload;
import ru.calrerel.library.rest.model.BookmarkResponseData;
import ru.calrerel.library.rest.model.LoginInfo;
import ru.calrerel.library.rest.model.MakeOrderData;
import ru.calrerel.library.rest.model.PaymentData;
import ru.calrerel.library.rest.model.PaymentInfo;
import ru.calrerel.library.rest.model.PostParams;
import ru.calrerel.library.rest.model.RegisterInfo;
import ru.calrerel.library.rest.model.ResponseData;
import ru.calrerel.library.rest.model.YandexSubscribeRedirectInfo;
import ru.calrerel.library.rest.model.alldata.RubricApiResponse;
import ru.calrerel.library.rest.model.necessary.NecessaryGroupResponse;
import ru.calrerel.library.rest.model.search.LibraryFoundResponse;
import ru.calrerel.library.rest.model.search.PrayerFoundResponse;
import ru.calrerel.library.rest.model.subsctiption.SubscriptionResponse;
import ru.calrerel.library.rest.service.DateServerService;
import ru.calrerel.library.rest.service.NecessaryApiService;
import ru.calrerel.library.rest.service.PrayerService;
import ru.calrerel.library.rest.service.RubricApiService;
import ru.calrerel.library.rest.service.SearchApiService;
import ru.calrerel.library.rest.service.SearchLoadAllContextApiService;
import ru.calrerel.library.rest.service.UserService;

public class RestClient {

    private final static String TAG = "RestClient";

    /**
     * Created lazily by getInstance; the constructor is public, so separate instances, each with
     * its own Retrofit and search fields, can also exist.
     */
    private static RestClient instance = null;

    /**
     * Built once in the constructor; service interfaces other than UserService are created from it
     * on each call that needs them.
     */
    private Retrofit retrofit;
    private UserService userService;
    private RubricApiService rubricService;
    /**
     * Last search started of each kind, kept so the matching cancel method can abort it; only
     * those cancel methods reset it to null.
     */
    private Call<ResponseData<LibraryFoundResponse>> searchLibraryCall;
    private Call<ResponseData<PrayerFoundResponse>> searchPrayerCall;

    /**
     * Results of searchLibraries arrive on the main thread through Retrofit's callback executor;
     * onError runs only for failures of calls that were not cancelled.
     */
    public interface LibrarySearchListener {

        void onLibrariesFound(List<LibraryFoundResponse> libraries);

        void onError();
    }

    /**
     * Same contract as LibrarySearchListener, for searchPrayers.
     */
    public interface PrayerSearchListener {

        void onPrayersFound(List<PrayerFoundResponse> prayers);

        void onError();
    }

    /**
     * Timeouts are 30 s to connect and read and 15 s to write. The Scalars converter is added
     * before Gson because Retrofit uses the first factory that accepts a type, so String bodies
     * pass through as plain text and are not parsed as JSON. The base URL is read here once, so
     * later changes to server.url leave this instance unchanged, although getPrayerUrl reads it
     * afresh on each call.
     */
    public RestClient() {

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(getServerUrl())
                .client(okHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new com.google.gson.Gson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                // Callbacks on the main thread, as Retrofit gives them on a device; on other hosts
                // it would call back on OkHttp's threads.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();

        userService = retrofit.create(UserService.class);
    }

    /**
     * Scheme and host of the app's server, ending in a slash. The system property server.url
     * points the app at another machine.
     */
    public static String getServerUrl() {
        // Retrofit's baseUrl rejects a URL whose path does not end in a slash, so an override of
        // server.url without the trailing slash makes the constructor throw.
        return System.getProperty("server.url", "https://app.example/");
    }

    /**
     * Reads a JSON object keyed by numeric id, each value shaped like a ResponseData, into one
     * BookmarkResponseData per entry; for example {"12":{"status":"ok","code":0}} yields id 12
     * with status ok and code 0. A key that is not a valid long makes Long.parseLong throw
     * NumberFormatException, and an empty object gives an empty list.
     */
    private List<BookmarkResponseData> toBookmarkList(JsonObject result) {
        List<BookmarkResponseData> response = new ArrayList<>();

        for (Map.Entry<String, JsonElement> entry : result.entrySet()) {
            ResponseData data = new com.google.gson.Gson().fromJson(entry.getValue().toString(), ResponseData.class);

            response.add(new BookmarkResponseData(
                    Long.parseLong(entry.getKey()),
                    data.status, data.code,
                    data.errors
            ));
        }

        return response;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes of message. For example, byte
     * -5 masks to 251, then becomes 0x1fb, and the kept digits are fb; byte 10 becomes 0x10a,
     * giving 0a. If either exception is caught, nothing has been appended yet and the result is an
     * empty string; a null message throws NullPointerException.
     */
    public static String md5Hex(String message) {
        byte[] b;
        StringBuffer buf = new StringBuffer();
        try {
            b = message.getBytes("UTF-8");
            byte[] bs = MessageDigest.getInstance("MD5").digest(b);
            for (int i = 0; i < bs.length; i++) {
                //если byte меньше 0, то при переводе в 16-ный вид будет FFFFFF**, поэтому обрезаем
                int a = bs[i] & 0xff;
                //если "а" меньше 0x10, то число будет однозначным, поэтому добавляем 0
                a = a | 0x100;
                String str = Integer.toHexString(a);
                buf.append(str.substring(1, 3));
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Unsupported encoding exception");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Impossible situation");
        }
        return buf.toString();
    }

    /**
     * Maps each Response to the data list of its body through extractList, so an HTTP failure or a
     * non-ok status surfaces as the Observable's error instead of as a value.
     */
    private <T> Observable<List<T>> wrapListResponse(Observable<Response<ResponseData<T>>> response) {
        return response.map(RestClient::extractList);
    }

    /**
     * Runs the same checks through extractData but emits the whole body, so callers can still read
     * fields such as code from it.
     */
    private <T extends ResponseData> Observable<T> wrapDataResponse(Observable<Response<T>> response) {
        return response.map(RestClient::extractData);
    }

    /**
     * For example, " Name@Host " becomes "name@host"; lower-casing follows the default locale, and
     * a null email throws. Every method that sends or hashes an email applies this first, except
     * makeOrder, which uses the email as given.
     */
    public static String normalizeEmail(String email) {
        return email.trim().toLowerCase();
    }

    /**
     * When logged in, the access token is sent under the field name email; otherwise the value of
     * AuthManager.getEmail() is sent under appid.
     */
    private void addAuthParams(PostParams params) {
        if (AuthManager.isLoggedIn()) {
            params.put("email", AuthManager.getAccessToken());
        } else {
            params.put("appid", AuthManager.getEmail());
        }
    }

    /**
     * Joins three parallel lists with semicolons, so entry i of each belongs to track i: tracks
     * with prayer ids 5 and 9 at positions 30 and 0 give listid 5;9 and sec 30;0. An empty list
     * sends three empty strings, and each track's getPrayer() must be non-null for the title.
     */
    private void addTracksParams(PostParams params, List<Track> tracks) {
        StringBuilder names = new StringBuilder();
        StringBuilder ids = new StringBuilder();
        StringBuilder seconds = new StringBuilder();

        for (int i = 0; i < tracks.size(); i++) {
            Track track = tracks.get(i);
            names.append(track.getPrayer().getTitle());
            ids.append(track.getPrayerId());
            seconds.append(track.getAudioPosition());
            if (i < tracks.size() - 1) {
                names.append(";");
                ids.append(";");
                seconds.append(";");
            }
        }

        params.put("listid", ids.toString());
        params.put("sec", seconds.toString());
        params.put("bname", names.toString());
    }

    /**
     * Same joining for libraries, without a position field; the bookmark methods pass a
     * one-element list, so no separator is written.
     */
    private void addLibrariesParams(PostParams params, List<Library> libraries) {
        StringBuilder names = new StringBuilder();
        StringBuilder ids = new StringBuilder();

        for (int i = 0; i < libraries.size(); i++) {
            Library library = libraries.get(i);
            names.append(library.getTitle());
            ids.append(library.getId());
            if (i < libraries.size() - 1) {
                names.append(";");
                ids.append(";");
            }
        }

        params.put("listid", ids.toString());
        params.put("bname", names.toString());
    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterward.
     */
    public static RestClient getInstance() {
        if (instance == null) {
            instance = new RestClient();
        }

        return instance;
    }



    /**
     * Checks in order: a non-2xx response throws Retrofit's HttpException; a body whose status is
     * not exactly ok, null included, throws ApiException with the body's code, so code 3 with
     * status error gives the message [3] Server returned status is error; otherwise the data list
     * is returned. Because this runs as an RxJava map function, both throws reach subscribers as
     * onError.
     */
    private static <T> List<T> extractList(Response<ResponseData<T>> response)
            throws HttpException, ApiException {
        if (!response.isSuccessful()) {
            throw new HttpException(response);
        } else if (!"ok".equals(response.body().status)) {
            throw new ApiException("[" + response.body().code + "] Server returned status is "
                    + response.body().status,
                    response.body().code);
        } else {
            return response.body().data;
        }
    }

    /**
     * Makes the same checks as extractList, but the ApiException message appends the errors field
     * through String.valueOf, so a missing errors value reads as null; on success the whole body
     * is returned.
     */
    private static <T extends ResponseData> T extractData(Response<T> response)
            throws HttpException, ApiException {
        if (!response.isSuccessful()) {
            throw new HttpException(response);
        } else if (!"ok".equals(response.body().status)) {
            String errors = String.valueOf(response.body().errors);
            throw new ApiException("[" + response.body().code + "] Server returned status is "
                    + response.body().status + " decoded error: " + errors,
                    response.body().code);
        } else {
            return response.body();
        }
    }

    /**
     * Only the HTTP status is checked here; each entry's own status and code stay in its
     * BookmarkResponseData for the caller to inspect, and no ApiException is raised. HttpException
     * is unchecked, so it passes through the map function as a stream error.
     */
    private List parseLibraryBookmarks(Response<JsonObject> response) {
        if (!response.isSuccessful()) throw new HttpException(response);
        return toBookmarkList(response.body());
    }


    /**
     * Same handling as parseLibraryBookmarks, used for track bookmark replies.
     */
    private List parseTrackBookmarks(Response<JsonObject> response) {
        if (!response.isSuccessful()) throw new HttpException(response);
        return toBookmarkList(response.body());
    }

    /* Make order */
    public void makeOrder(String email, Long bookId, String deviceId,
                          String okUrl, String paymentType, Callback<MakeOrderData> callback) {

        // An empty payment type becomes bank_card before it enters the hash, so the key and the
        // payment_type field carry the same value; a null paymentType throws here.
        if (paymentType.isEmpty()) {
            paymentType = "bank_card";
        }

        // The key input is bookId, email as passed, deviceId, paymentType and a fixed suffix, in
        // that order; for example book 7, email a@b, device d1 and bank_card give 7a@bd1bank_card
        // followed by the suffix. Changing the order or any part changes the MD5 key.
        String value = String.valueOf(bookId)
                .concat(email)
                .concat(deviceId)
                .concat(paymentType)
                .concat("PAYMENT_SALT_PLACEHOLDER");

        String hash = md5Hex(value);

        String params;
        try {
            // The text values are URL-encoded before they go into the form body, and the hex key
            // needs none; a null okUrl is formatted as the text null. The fixed locale keeps
            // number formatting independent of the device locale.
            params = String.format(
                    AppUtils.getRussianLocale(),
                    "email=%1$s&book=%2$d&key=%3$s&okUrl=%4$s&deviceId=%5$s&payment_type=%6$s",
                    URLEncoder.encode(email, "UTF-8"),
                    bookId,
                    hash,
                    okUrl == null ? null : URLEncoder.encode(okUrl, "UTF-8"),
                    URLEncoder.encode(deviceId, "UTF-8"),
                    URLEncoder.encode(paymentType, "UTF-8")
            );
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), params);
        // The order is sent as a raw form body rather than as a field map, and its result goes to
        // callback on the main thread.
        userService.makeOrder(body).enqueue(callback);
    }

    public Observable<List<RegisterInfo>> register(String email, String password, String deviceId) {
        email = normalizeEmail(email);
        Log.i(TAG, "Request register with email = " + email);

        PostParams params = new PostParams();
        params.put("email", email);
        params.put("pass", password);

        // The password is sent as given; extractList unwraps the reply, so a non-ok status becomes
        // an ApiException in onError.
        return wrapListResponse(userService.register(params.getMap()));
    }

    /**
     * Blocking: the request runs on the calling thread, which Android does not allow on the main
     * thread. The Response is returned unchecked, so the caller must test isSuccessful and the
     * body status; each call also replaces rubricService with a fresh service.
     */
    public Response<ResponseData<RubricApiResponse>> getRubricLibraries(final Context context) throws IOException {
        rubricService = retrofit.create(RubricApiService.class);

        return rubricService.getLibraries().execute();
    }

    public Observable<ResponseData<Integer>> restorePassword(String email) {
        email = normalizeEmail(email);

        PostParams params = new PostParams();
        params.put("email", email);

        // Emits the whole ResponseData<Integer> after extractData's HTTP and status checks.
        return wrapDataResponse(userService.restorePassword(params.getMap()));
    }

    public void searchLibraries(String query, LibrarySearchListener listener) {
        // Cancelling first leaves at most one library search pending from this instance; the
        // cancelled call then reaches onFailure, where isCanceled() sends it to a log line instead
        // of listener.onError.
        cancelLibrarySearch();
        SearchApiService searchService = retrofit.create(SearchApiService.class);

        searchLibraryCall = searchService.getResults(query);

        searchLibraryCall.enqueue(new Callback<ResponseData<LibraryFoundResponse>>() {
            @Override
            public void onResponse(Call<ResponseData<LibraryFoundResponse>> call, Response<ResponseData<LibraryFoundResponse>> response) {
                Log.d(TAG, "Global Search response success");
                if (listener != null) {
                    // Retrofit gives a null body for non-2xx replies, so such a reply is reported
                    // as an empty result rather than as an error.
                    if (response.body() != null) {
                        listener.onLibrariesFound(response.body().data);
                    } else {
                        listener.onLibrariesFound(new ArrayList<>());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseData<LibraryFoundResponse>> call, Throwable t) {
                Log.e(TAG, "Global Search response failed " + t.getMessage());
                if (!call.isCanceled() && listener != null) {
                    listener.onError();
                } else if (call.isCanceled()) {
                    Log.e(TAG, "Global Search canceled");
                }
            }
        });
    }

    /**
     * Follows the same pattern as searchLibraries, for prayers within one library; in addition,
     * onResponse drops the result of a call that was cancelled after its reply arrived.
     */
    public void searchPrayers(Long libraryId, String query, PrayerSearchListener listener) {
        cancelPrayerSearch();

        SearchLoadAllContextApiService searchPrayerService = retrofit.create(SearchLoadAllContextApiService.class);

        searchPrayerCall = searchPrayerService.getResults(query, libraryId);

        searchPrayerCall.enqueue(new Callback<ResponseData<PrayerFoundResponse>>() {
            @Override
            public void onResponse(Call<ResponseData<PrayerFoundResponse>> call, Response<ResponseData<PrayerFoundResponse>> response) {
                Log.d(TAG, "Global Search response success");
                if (listener != null) {
                    if (!call.isCanceled()) {
                        if (response.body() != null) {
                            listener.onPrayersFound(response.body().data);
                        } else {
                            listener.onPrayersFound(new ArrayList<>());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseData<PrayerFoundResponse>> call, Throwable t) {
                Log.e(TAG, "Global Search response failed " + t.getMessage());
                if (!call.isCanceled() && listener != null) {
                    listener.onError();
                } else if (call.isCanceled()) {
                    Log.e(TAG, "Global Search canceled");
                }
            }
        });
    }

    /**
     * Sends a single library's id and title, plus method=remove when shouldDelete is true;
     * otherwise no method field is sent. parseLibraryBookmarks turns the per-id reply map into
     * BookmarkResponseData entries.
     */
    public Observable<List<BookmarkResponseData>> addLibraryBookmark(Library library, boolean shouldDelete) {
        final PostParams params = new PostParams();
        addAuthParams(params);

        addLibrariesParams(params, Collections.singletonList(library));
        if (shouldDelete) {
            params.put("method", "remove");
        }

        return userService.addBookmarkBook(params.getMap())
                .map(this::parseLibraryBookmarks);
    }
    /**
     * Counterpart for tracks: the single track's prayer id, title and audio position go into
     * listid, bname and sec.
     */
    public Observable<List<BookmarkResponseData>> addTrackBookmark(Track track, boolean shouldDelete) {
        final PostParams params = new PostParams();
        addAuthParams(params);

        addTracksParams(params, Collections.singletonList(track));
        if (shouldDelete) {
            params.put("method", "remove");
        }

        return userService.addBookmark(params.getMap())
                .map(this::parseTrackBookmarks);
    }

    /**
     * Does nothing when no search has been started or the last one was already cancelled.
     */
    public void cancelLibrarySearch() {
        if (searchLibraryCall != null) {
            searchLibraryCall.cancel();
            searchLibraryCall = null;
        }
    }

    public void cancelPrayerSearch() {
        if (searchPrayerCall != null) {
            searchPrayerCall.cancel();
            searchPrayerCall = null;
        }
    }

    /**
     * A null bookId is sent as the text null; callback runs on the main thread.
     */
    public void checkBookPayment(String email, Long bookId, Callback<ResponseData<PaymentData>>
            callback) {
        email = normalizeEmail(email);

        PostParams params = new PostParams();
        params.put("email", email);
        params.put("bookid", String.valueOf(bookId));

        userService.checkPayment(params.getMap()).enqueue(callback);
    }

    /**
     * Makes one blocking request to DateServerService, appends its body to a fixed prefix and
     * turns the result into an MD5 hex authkey with the same loop as md5Hex.
     * UnsupportedEncodingException is an IOException, so here it propagates to the caller, and if
     * MD5 were unavailable the key would be empty. The URL is built from getServerUrl at call
     * time.
     */
    public String getPrayerUrl(Prayer prayer) throws IOException {
        DateServerService dateServerService = retrofit.create(DateServerService.class);

        String auth = "AUTH_KEY_PLACEHOLDER" + dateServerService.get().execute().body();

        byte[] b;
        StringBuffer buf = new StringBuffer();
        try {
            b = auth.getBytes("UTF-8");
            byte[] bs = MessageDigest.getInstance("MD5").digest(b);
            for (int i = 0; i < bs.length; i++) {
                //если byte меньше 0, то при переводе в 16-ный вид будет FFFFFF**, поэтому обрезаем
                int a = bs[i] & 0xff;
                //если "а" меньше 0x10, то число будет однозначным, поэтому добавляем 0
                a = a | 0x100;
                String str = Integer.toHexString(a);
                buf.append(str.substring(1, 3));
            }
        } catch (NoSuchAlgorithmException e) {
            Log.d(TAG, "Impossible situation");
        }

        return String.format(getServerUrl() + "api/v2/audio.php?authkey=%1$s&id=%2$d",
                buf.toString(), prayer.getId());
    }

    /**
     * Returns the raw Response stream with no status check, so the caller has to unwrap it;
     * getBookmarksBook does the same for its own endpoint.
     */
    public Observable<Response<ResponseData<BookmarkPayload>>> getBookmarks() {
        PostParams params = new PostParams();
        addAuthParams(params);

        return userService.getBookmarks(params.getMap());
    }

    public Observable<Response<ResponseData<BookmarkPayload>>> getBookmarksBook() {
        PostParams params = new PostParams();
        addAuthParams(params);

        return userService.getBookmarksBook(params.getMap());
    }

    public Observable<Response<PaymentInfo>> getPaymentInfo() {
        return userService.getPaymentInfo();
    }

    /**
     * Blocking. A non-2xx reply throws IOException with text such as HTTP 404; otherwise the whole
     * body is read and decoded as UTF-8, whatever charset the server declares.
     */
    public String getPrayerHtml(Prayer prayer) throws IOException {
        PrayerService prayerService = retrofit.create(PrayerService.class);

        Response<ResponseBody> response = prayerService.getPrayerHtml(prayer.getId().toString()).execute();
        if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
        return new String(response.body().bytes(), "UTF-8");
    }

    /**
     * Blocking and unchecked, like getRubricLibraries.
     */
    public Response<ResponseData<NecessaryGroupResponse>> getRecommendations() throws IOException {
        NecessaryApiService necessaryService = retrofit.create(NecessaryApiService.class);

        return necessaryService.getRecommendations().execute();
    }

    public Observable<Response<SubscriptionResponse>> getSubscriptions() {
        final PostParams params = new PostParams();
        // Only action=price is sent; no auth fields are added.
        params.put("action", "price");

        return userService.getSubscriptions(params.getMap());
    }

    public Observable<Response<YandexSubscribeRedirectInfo>> getYandexSubscribeUrl(String email, int bookId, String paymentType) {
        // Same bank_card default as in makeOrder, applied before hashing.
        if (paymentType.isEmpty()) {
            paymentType = "bank_card";
        }

        email = normalizeEmail(email);
        // The value from AuthManager.getEmail() is sent as the device argument and also goes into
        // the key.
        String device = AuthManager.getEmail();
        String returnUrl = "android://back";

        // Unlike makeOrder's key, this one uses the normalized email and places the fixed return
        // URI between device and paymentType; every part is also passed to the service as its own
        // argument, next to key.
        String value = String.valueOf(bookId)
                .concat(email)
                .concat(device)
                .concat(returnUrl)
                .concat(paymentType)
                .concat("PAYMENT_SALT_PLACEHOLDER");

        String key = md5Hex(value);

        return userService.getUrlToSubscribeByYandex(
                bookId,
                email,
                device,
                returnUrl,
                paymentType,
                key
        );
    }

    public Observable<List<UserInfo>> getUserInfo(String email) {
        email = normalizeEmail(email);
        Log.i(TAG, "Get user info = " + email);

        PostParams params = new PostParams();
        params.put("email", email);

        // extractList unwraps the reply, so subscribers get either the data list or an error.
        return wrapListResponse(userService.getUserInfo(params.getMap()));
    }

    public void checkPaymentByEmail(String email, Callback<ResponseData<PaymentData>> callback) {
        email = normalizeEmail(email);

        PostParams params = new PostParams();
        params.put("email", email);

        // Uses the same payment endpoint as checkBookPayment, without a bookid field.
        userService.checkPayment(params.getMap()).enqueue(callback);
    }

    public Observable<LoginInfo> logIn(String username, String password) {
        username = normalizeEmail(username);
        String localPassword = password;

        // With a null password, the password becomes the MD5 hex of AuthManager.getEmail() plus
        // the fixed suffix, so a given device value always yields the same password.
        if (localPassword == null) {
            localPassword = md5Hex(AuthManager.getEmail().concat("PAYMENT_SALT_PLACEHOLDER"));
            Logger.debug("Try to login with generated password");
        }
        Log.i(TAG, "Request login with email = " + username + " and edPassword");

        PostParams params = new PostParams();
        params.put("email", username);
        params.put("pass", localPassword);

        // LoginInfo has to extend ResponseData for extractData to check its status.
        return wrapDataResponse(userService.logIn(params.getMap()));
    }

}
