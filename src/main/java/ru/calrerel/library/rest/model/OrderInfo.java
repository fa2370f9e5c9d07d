/*
 * Gson model for an order: status, price and error as text, plus the library id from "bookid" and
 * a payment date.
 */
package ru.calrerel.library.rest.model;

import com.google.gson.annotations.SerializedName;

public class OrderInfo {
    public String status;
    public String price;
    public String error;

    @SerializedName("bookid")
    public Long libraryId;
    @SerializedName("payment_date")
    public String paymentDate;
}
