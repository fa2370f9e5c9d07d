/*
 * Retrofit API that runs a search on the same search.php endpoint within one library, adding
 * libraryID to the query, and reads back a ResponseData of PrayerFoundResponse hits.
 */
package ru.calrerel.library.rest.service;

import retrofit2.Call;

import ru.calrerel.library.rest.model.ResponseData;
import ru.calrerel.library.rest.model.search.PrayerFoundResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SearchLoadAllContextApiService {
    /**
     * Поиск молитвы
     */
    @GET("api/v2/methods/search.php?searchString=[searchString]&libraryID=[libraryId]")
    Call<ResponseData<PrayerFoundResponse>> getResults(@Query("searchString") String searchString,
                                                       @Query("libraryID") Long libraryId);
}
