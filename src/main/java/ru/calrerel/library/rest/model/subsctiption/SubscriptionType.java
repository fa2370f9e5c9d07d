/*
 * Gson model pairing a subscription length in days with the description under name.
 */
package ru.calrerel.library.rest.model.subsctiption;

import com.google.gson.annotations.SerializedName;

public class SubscriptionType {
    public int days;
    @SerializedName("name")
    public SubscriptionDescription description;
}
