/*
 * Lets Gson read a List field whose JSON is an array, a single element or null. create answers
 * only for List types and resolves two adapters once, one for the element type and one for the
 * whole list type. The returned adapter peeks at each value's first token and picks one of them;
 * writing always goes through the list adapter.
 */
package ru.calrerel.library.rest.adapters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a list field that the server sends either as an array or as a single value: an array
 * becomes a list, a single value a list of one, and null stays null.
 */
public class AlwaysListTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Returning null tells Gson that this factory does not handle the type, so Gson goes on to
        // its other factories.
        if (!List.class.isAssignableFrom(type.getRawType())) {
            return null;
        }
        // A raw List has no type argument, so its elements are read as Object; for List<Long> the
        // element type is Long.
        Type elementType = type.getType() instanceof ParameterizedType
                ? ((ParameterizedType) type.getType()).getActualTypeArguments()[0] : Object.class;
        TypeAdapter<Object> elementAdapter = (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(elementType));
        TypeAdapter<T> listAdapter = gson.getAdapter(type);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                listAdapter.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                // The null token has to be consumed, or the reader would stay on it.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                if (in.peek() == JsonToken.BEGIN_ARRAY) {
                    return listAdapter.read(in);
                }
                // Any other value, such as the bare number 5 for a List<Long> field, is read with
                // the element adapter and wrapped in a new one-element ArrayList, [5].
                List<Object> list = new ArrayList<>();
                list.add(elementAdapter.read(in));
                return (T) list;
            }
        };
    }
}
