/*
 * Retrofit API that registers the device with the server: app id, device token, app name and time
 * zone go out as query parameters, and only a status comes back.
 */
package ru.calrerel.library.rest.service;

import retrofit2.Call;

import ru.calrerel.library.rest.model.ResponseOnlyStatus;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RegisterGcmApiService {
    @GET("/api/v2/register_app_android.php?appID=[appId]&deviceToken=[deviceToken]&appName=[appName]&timeZone=[timeZone]")
    Call<ResponseOnlyStatus> register(
            @Query("appID") String appId,
            @Query("deviceToken") String deviceToken,
            @Query("appName") String appName,
            @Query("timeZone") String timeZone
    );
}
