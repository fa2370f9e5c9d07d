/*
 * Gson model of the subscriptions reply: a status plus the type list found under price.
 */
package ru.calrerel.library.rest.model.subsctiption;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubscriptionResponse {
    public String status;
    @SerializedName("price")
    public List<SubscriptionType> types;
}
