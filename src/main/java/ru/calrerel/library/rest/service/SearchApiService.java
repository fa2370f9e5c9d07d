/*
 * Retrofit API for a search across libraries: the string goes out as the searchString query
 * parameter and hits come back grouped per library in LibraryFoundResponse.
 */
package ru.calrerel.library.rest.service;

import retrofit2.Call;

import ru.calrerel.library.rest.model.ResponseData;
import ru.calrerel.library.rest.model.search.LibraryFoundResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SearchApiService {
    /**
     * Поиск молитвы
     */
    @GET("api/v2/methods/search.php?searchString=[searchString]")
    Call<ResponseData<LibraryFoundResponse>> getResults(@Query("searchString") String searchString);
}
