/*
 * Gson model for one entry of a collection's "elements" list. It holds id, title, order, integer
 * free and group flags, a group id, audio length from "audioLength", and the sizes and versions of
 * its audio and text.
 */
package ru.calrerel.library.rest.model.alldata;

import com.google.gson.annotations.SerializedName;

public class PrayerApiResponse {

    public Long id;
    public String title;
    public Integer orderNumber;
    @SerializedName("is_free")
    public Integer isFree;
    @SerializedName("groupID")
    public Integer groupId;
    @SerializedName("is_group")
    public Integer isGroup;
    @SerializedName("audioLength")
    public Integer audioDuration;
    public Long audioSize;
    public Long textSize;

    public Integer audioVersion;
    public Integer textVersion;

}
