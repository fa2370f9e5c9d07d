/*
 * Gson model of one matching element: its elementID, a context snippet, a word index and a context
 * count.
 */
package ru.calrerel.library.rest.model.search;

import com.google.gson.annotations.SerializedName;

public class PrayerFoundResponse {
    @SerializedName("elementID")
    public Long id;
    public String context;
    public Integer wordIndex;
    public Integer allContextCount;
}
