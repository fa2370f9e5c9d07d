package ru.calrerel.library.rest.model;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Fields of a multipart request, in the order they were put. Each value is sent as a text/plain
 * part named by its key.
 */
public class PostParams {
    private static final MediaType TEXT = MediaType.parse("text/plain");

    private final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public Map<String, RequestBody> getMap() {
        Map<String, RequestBody> parts = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            parts.put(entry.getKey(), RequestBody.create(TEXT, String.valueOf(entry.getValue())));
        }
        return parts;
    }
}
