/*
 * Gson model for a subscription redirect reply: status, message and the redirect address, each
 * mapped by an explicit key.
 */
package ru.calrerel.library.rest.model;

import com.google.gson.annotations.SerializedName;

public class YandexSubscribeRedirectInfo {
    @SerializedName("status")
    public String status;
    @SerializedName("message")
    public String message;
    @SerializedName("redirect_url")
    public String redirectUrl;
}
