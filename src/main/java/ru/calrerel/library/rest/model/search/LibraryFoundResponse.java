/*
 * Gson model of one collection's search hits, mapping the JSON keys collectionId and elements onto
 * its fields.
 */
package ru.calrerel.library.rest.model.search;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LibraryFoundResponse {
    @SerializedName("collectionId")
    public Long id;
    @SerializedName("elements")
    public List<PrayerFoundResponse> mPrayersFound;
    public Integer allResultsCount;
}
