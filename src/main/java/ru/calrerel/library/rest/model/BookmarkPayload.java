/*
 * Gson model for a bookmark: an email, an item id, a title and a seconds value, mapped from short
 * JSON keys on top of the common response fields.
 */
package ru.calrerel.library.rest.model;

import com.google.gson.annotations.SerializedName;

public class BookmarkPayload extends ResponseData {

    public String email;

    @SerializedName("listid")
    public Long itemId;

    @SerializedName("bname")
    public String title;

    @SerializedName("sec")
    public Long seconds;
}
