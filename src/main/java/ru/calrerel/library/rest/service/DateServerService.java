/*
 * Retrofit API that fetches the server's date from one GET as a String.
 */
package ru.calrerel.library.rest.service;

import retrofit2.Call;

import retrofit2.http.GET;

public interface DateServerService {
    @GET("/api/v2/getdate.php")
    Call<String> get();
}
