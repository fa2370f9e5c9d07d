/*
 * Retrofit API returning a prayer page for an id as a raw ResponseBody, which the caller must read
 * and close.
 */
package ru.calrerel.library.rest.service;

import okhttp3.ResponseBody;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PrayerService {
    /**
     * Получить html код прогремма
     */
    @GET("/api/v2/prayer.php?id=[id]")
    Call<ResponseBody> getPrayerHtml(@Query("id") String prayerId);
}
