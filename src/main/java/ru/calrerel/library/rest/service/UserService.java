/*
 * Retrofit API for the account, bookmark and payment calls under order/act. Most calls are
 * multipart POSTs whose fields come in as a map of part name to RequestBody, so callers build
 * every field themselves. Most return an RxJava Observable of Response, while checkPayment and
 * makeOrder return a Call that the caller must execute or enqueue. The paths have no leading
 * slash, so Retrofit resolves them against the base URL's own path, unlike the /api/v2 services,
 * whose paths are absolute.
 */
package ru.calrerel.library.rest.service;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.util.Map;

import auth.UserInfo;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.Response;

import ru.calrerel.library.rest.model.BookmarkPayload;
import ru.calrerel.library.rest.model.LoginInfo;
import ru.calrerel.library.rest.model.MakeOrderData;
import ru.calrerel.library.rest.model.PaymentData;
import ru.calrerel.library.rest.model.PaymentInfo;
import ru.calrerel.library.rest.model.RegisterInfo;
import ru.calrerel.library.rest.model.ResponseData;
import ru.calrerel.library.rest.model.YandexSubscribeRedirectInfo;
import ru.calrerel.library.rest.model.subsctiption.SubscriptionResponse;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * With the RxJava adapter, Observable<Response<T>> emits the Response for any HTTP status, so a
 * 4xx or 5xx reply arrives as a value whose isSuccessful() is false and whose body() is null,
 * while network or conversion failures reach onError; callers must check the status before reading
 * the body. Methods typed with raw ResponseData or JsonObject leave the payload untyped.
 * changePhoto sends the map parts plus one extra file part, and the subscribe-redirect call
 * instead sends six url-encoded fields.
 */
public interface UserService {
    /**
     * Авторизация
     */
    @Multipart
    @POST("order/act/act_login2.php")
    Observable<Response<LoginInfo>> logIn(
            @PartMap Map<String, RequestBody> options
    );

    /**
     * Регистрация
     */
    @Multipart
    @POST("order/act/registerUser.php")
    Observable<Response<ResponseData<RegisterInfo>>> register(
            @PartMap Map<String, RequestBody> options
    );

    /**
     * Получение инфы о пользователе
     */
    @Multipart
    @POST("order/act/getUserInfo.php")
    Observable<Response<ResponseData<UserInfo>>> getUserInfo(
            @PartMap Map<String, RequestBody> options
    );

    /**
     * Изменить фото
     */
    @Multipart
    @POST("order/act/changeFoto.php")
    Observable<Response<ResponseData>> changePhoto(
            @PartMap Map<String, RequestBody> options,
            @Part MultipartBody.Part photo
    );

    /**
     * Изменить личную инфорамцию пользователя
     */
    @Multipart
    @POST("order/act/changeUserData.php")
    Observable<Response<ResponseData>> changeUserPersonalData(
            @PartMap Map<String, RequestBody> options
    );

    /**
     * Изменить пароль пользователя
     */
    @Multipart
    @POST("order/act/changePassrord.php")
    Observable<Response<ResponseData>> changePassword(
            @PartMap Map<String, RequestBody> options
    );

    /**
     * Восстановить пароль
     */
    @Multipart
    @POST("order/act/act_forget.php")
    Observable<Response<ResponseData<Integer>>> restorePassword(
            @PartMap Map<String, RequestBody> options
    );

    /**
     * Добавить книгу в закладки
     */
    @Multipart
    @POST("order/act/addBookmarkBook.php")
    Observable<Response<JsonObject>> addBookmarkBook(
            @PartMap Map<String, RequestBody> options
    );

    /**
     * Добавить молитву в закладки
     */
    @Multipart
    @POST("order/act/addBookmark.php")
    Observable<Response<JsonObject>> addBookmark(
            @PartMap Map<String, RequestBody> options
    );

    /**
     * Получить молитвы книги из закладок
     */
    @Multipart
    @POST("order/act/getBookmarks.php")
    Observable<Response<ResponseData<BookmarkPayload>>> getBookmarks(
            @PartMap Map<String, RequestBody> options
    );

    /**
     * Получить книги из закладок
     */
    @Multipart
    @POST("order/act/getBookmarksBook.php")
    Observable<Response<ResponseData<BookmarkPayload>>> getBookmarksBook(
            @PartMap Map<String, RequestBody> options
    );

    /**
     * Получить информацию об оплате
     */
    @GET("order/act/getPaymentInfo.php")
    Observable<Response<PaymentInfo>> getPaymentInfo();

    /**
     * Получить инфомрацию по разным подпискам
     */
    @Multipart
    @POST("order/act/common.php")
    Observable<Response<SubscriptionResponse>> getSubscriptions(
            @PartMap Map<String, RequestBody> options
    );

    /**
     * Получить URL перенаправления на оплату
     */
    @FormUrlEncoded
    @POST("order/act/act_subscribe.php")
    Observable<Response<YandexSubscribeRedirectInfo>> getUrlToSubscribeByYandex(
            @Field("days") int days,
            @Field("email") String email,
            @Field("deviceid") String deviceId,
            @Field("okUrl") String okUrl,
            @Field("payment_type") String paymentType,
            @Field("key") String key
    );

    /**
     * Проверить историю оплаты пользователя
     */
    @Multipart
    @POST("order/act/getPayments.php")
    Call<ResponseData<PaymentData>> checkPayment(
            @PartMap Map<String, RequestBody> options
    );

    /**
     * makeOrder sends one caller-built RequestBody as the whole request body, so the caller sets
     * its content and media type, and no part or field encoding is applied. It returns a Call,
     * which does nothing until executed or enqueued, and the reply converts straight to
     * MakeOrderData with no ResponseData wrapper.
     */
    @POST("order/act/act_makeorder.php")
    Call<MakeOrderData> makeOrder(
            @Body RequestBody data
    );

    /**
     * Пропинговать сервер
     */
    @GET("order/test204.php")
    Observable<Response<ResponseData>> ping();

    /**
     * Уведомить сервер о том, что используется наше приложение
     */
    @Multipart
    @POST("order/act/perelinkovka.php")
    Observable<Response<ResponseData>> notifyServerAboutAppId(
            @PartMap Map<String, RequestBody> options
    );
}
