/*
 * Gson model with a user id read from the snake-case "user_id" key.
 */
package ru.calrerel.library.rest.model;

import com.google.gson.annotations.SerializedName;

public class RegisterInfo {
    @SerializedName("user_id")
    public String userId;
}
