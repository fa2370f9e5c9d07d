/*
 * Generic envelope for API responses: a status, a code, an error object, an error list and a typed
 * data list. Both lists are read through AlwaysListTypeAdapterFactory instead of Gson's default
 * list handling.
 */
package ru.calrerel.library.rest.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.calrerel.library.rest.adapters.AlwaysListTypeAdapterFactory;

public class ResponseData<T> {
    public String status;
    public Integer code;
    public Error error;
    @JsonAdapter(AlwaysListTypeAdapterFactory.class)
    public ArrayList<String> errors;

    /**
     * When reading, Gson accepts "data" or any alternate key; if several are present, the last one
     * read wins.
     */
    @SerializedName(value = "data", alternate = {"Data", "DATA", "items"})
    @JsonAdapter(AlwaysListTypeAdapterFactory.class)
    public List<T> data;

    @Override
    public String toString() {
        // code is an Integer, so a missing code prints as "null" through %d instead of failing.
        return String.format(Locale.getDefault(), "Status: %1$s, Code: %2$d",
                status, code);
    }

    /**
     * Error detail from the "error" object: a message, a numeric code from "error_code" and a
     * detail address from "detail_url".
     */
    public class Error {

        public String message;

        @SerializedName("error_code")
        public Integer errorCode;

        @SerializedName("detail_url")
        public String detailUrl;

    }
}
