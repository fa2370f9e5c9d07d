/*
 * Gson model for one payment: library id from "bookid", price text and payment date.
 */
package ru.calrerel.library.rest.model;

import com.google.gson.annotations.SerializedName;

public class Payment {

    @SerializedName("bookid")
    public Long libraryId;

    public String price;

    @SerializedName("payment_date")
    public String paymentDate;

}
