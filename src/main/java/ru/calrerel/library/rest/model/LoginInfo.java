/*
 * Gson model that adds a user id, read from the upper-case "USERID" key, to the common response
 * fields.
 */
package ru.calrerel.library.rest.model;

import com.google.gson.annotations.SerializedName;

public class LoginInfo extends ResponseData {
    @SerializedName("USERID")
    public String userId;
}
