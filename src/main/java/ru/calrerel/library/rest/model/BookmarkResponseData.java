/*
 * Holds the result of a bookmark request: item id, status text, numeric code and a list of error
 * messages. All four are set once in the constructor and read through getters; the error list is
 * the only non-final field and is package-visible.
 */
package ru.calrerel.library.rest.model;

import java.util.List;

public class BookmarkResponseData {
    private final long itemId;
    private final String status;
    private final int code;
    List<String> error;

    public BookmarkResponseData(long itemId, String status, int code, List<String> error) {
        this.itemId = itemId;
        this.status = status;
        this.code = code;
        this.error = error;
    }

    public int getCode() {
        return code;
    }

    public List<String> getError() {
        return error;
    }

    public String getStatus() {
        return status;
    }

    public long getItemId() {
        return itemId;
    }
}
