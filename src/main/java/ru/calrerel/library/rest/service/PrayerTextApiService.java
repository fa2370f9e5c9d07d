/*
 * Retrofit API fetching a prayer's text by id as an unconverted ResponseBody.
 */
package ru.calrerel.library.rest.service;

import okhttp3.ResponseBody;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PrayerTextApiService {
    /**
     * Получить текст молитвы
     */
    @GET("/api/v2/prayer.php?id=[id]")
    Call<ResponseBody> getPrayerHtml(@Query("id") String id);
}
