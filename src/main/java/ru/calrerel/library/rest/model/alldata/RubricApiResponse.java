/*
 * Gson model for a rubric: id, title, order, cover version, three colour strings, a buy-all
 * integer and the "collections" list of LibraryApiResponse items.
 */
package ru.calrerel.library.rest.model.alldata;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RubricApiResponse {

    public Long id;
    public String title;
    public Integer orderNumber;
    public Integer coverVersion;
    public String colorBackground;
    public String colorText;
    public String colorSubText;
    public Integer buyAll;
    @SerializedName("collections")
    public List<LibraryApiResponse> libraryApiList;

}
