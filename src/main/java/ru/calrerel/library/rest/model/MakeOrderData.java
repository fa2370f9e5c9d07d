/*
 * Gson model that adds the redirect address from "redirect_url" to the common response fields.
 */
package ru.calrerel.library.rest.model;

import com.google.gson.annotations.SerializedName;

public class MakeOrderData extends ResponseData {

    @SerializedName("redirect_url")
    public String redirectUrl;
}
