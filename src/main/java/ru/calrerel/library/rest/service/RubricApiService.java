/*
 * Retrofit API that loads the library catalogue for the android platform, wrapped as a
 * ResponseData of RubricApiResponse.
 */
package ru.calrerel.library.rest.service;

import retrofit2.Call;

import ru.calrerel.library.rest.model.ResponseData;
import ru.calrerel.library.rest.model.alldata.RubricApiResponse;

import retrofit2.http.GET;

public interface RubricApiService {
    @GET("/api/v2/libraries.php?platform=android")
    Call<ResponseData<RubricApiResponse>> getLibraries();
}
