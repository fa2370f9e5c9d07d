/*
 * Retrofit API that fetches the recommendation groups with one parameterless GET, wrapped as a
 * ResponseData of NecessaryGroupResponse.
 */
package ru.calrerel.library.rest.service;

import retrofit2.Call;

import ru.calrerel.library.rest.model.ResponseData;
import ru.calrerel.library.rest.model.necessary.NecessaryGroupResponse;

import retrofit2.http.GET;

public interface NecessaryApiService {
    @GET("/api/v2/recomendations.php")
    Call<ResponseData<NecessaryGroupResponse>> getRecommendations();
}
