/*
 * Gson model reading a subscription's display name from NAME and its price from VAL.
 */
package ru.calrerel.library.rest.model.subsctiption;

import com.google.gson.annotations.SerializedName;

public class SubscriptionDescription {
    @SerializedName("NAME")
    public String name;
    @SerializedName("VAL")
    public int price;
}
