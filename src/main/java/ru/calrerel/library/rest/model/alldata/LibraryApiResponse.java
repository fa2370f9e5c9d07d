/*
 * Gson model for one collection in a rubric: id, title, description, order, signature, minimum
 * price from "price_min", product id and cover version. The text-ready and default nonstop-play
 * flags arrive as integers. The "elements" key holds its PrayerApiResponse items.
 */
package ru.calrerel.library.rest.model.alldata;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LibraryApiResponse {

    public Long id;
    public String title;
    public String description;
    public Integer orderNumber;
    public String signature;
    @SerializedName("price_min")
    public Integer price;
    @SerializedName("product_id")
    public String productId;
    public Integer coverVersion;
    @SerializedName("is_text_ready")
    public Integer isTextReady;
    @SerializedName("is_default_nonstop_play")
    public Integer isDefaultNonStopPlay;

    @SerializedName("elements")
    public List<PrayerApiResponse> prayerApiList;

}
