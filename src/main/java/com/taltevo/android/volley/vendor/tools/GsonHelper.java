/*
 * Holds the shared Gson set-up of the protocol and builds flat parameter maps from objects.
 * Objects go to a JSON tree, then flatten walks it, giving nested fields dotted keys, list items
 * indexed keys and values their plain text. apiKey builds on the same map, sorted and without
 * pageAnchor, to make a query-style cache key. Date and Timestamp are written as epoch
 * milliseconds and read from either a number or a numeric string.
 */
package com.taltevo.android.volley.vendor.tools;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * The JSON settings of the protocol (dates and timestamps as epoch milliseconds), and the
 * flattening of a command into request parameters: nested fields as {@code a.b}, list items as
 * {@code a[0]}, values as their JSON text (strings unquoted), nulls left out.
 */
public class GsonHelper {

    /**
     * Built once and shared by every static helper here; newGson returns a fresh copy with the
     * same adapters.
     */
    private static final Gson GSON = newGson();

    public static Gson newGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new MillisAdapter<Date>() {
                    @Override
                    Date create(long millis) {
                        return new Date(millis);
                    }
                }.nullSafe())
                .registerTypeAdapter(Timestamp.class, new MillisAdapter<Timestamp>() {
                    @Override
                    Timestamp create(long millis) {
                        return new Timestamp(millis);
                    }
                }.nullSafe())
                .create();
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    /**
     * prefix null puts the fields at the top level; a non-null prefix nests them, e.g. "cmd" gives
     * "cmd.name". A null object adds nothing.
     */
    public static void toStringMap(String prefix, Object object, Map<String, String> params) {
        if (object != null) {
            flatten(prefix, GSON.toJsonTree(object), params);
        }
    }

    private static void flatten(String key, JsonElement element, Map<String, String> params) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : ((JsonObject) element).entrySet()) {
                // Example: {"a":{"b":1}} with key null gives "a.b" = "1".
                flatten(key == null ? e.getKey() : key + "." + e.getKey(), e.getValue(), params);
            }
        } else if (element.isJsonArray()) {
            JsonArray array = (JsonArray) element;
            for (int i = 0; i < array.size(); i++) {
                // Example: key "ids" with [5,7] gives "ids[0]" = "5" and "ids[1]" = "7"; a
                // top-level array gives "[0]".
                flatten((key == null ? "" : key) + "[" + i + "]", array.get(i), params);
            }
        } else if (element.isJsonPrimitive() && key != null) {
            // getAsString gives strings without quotes and numbers and booleans as text, e.g. true
            // becomes "true"; an existing key is overwritten.
            params.put(key, element.getAsString());
        }
    }

    /**
     * Key of the cached results of a call: the api and the command's parameters, without the page
     * anchor, so every page of a list shares the key of its first page.
     */
    public static String apiKey(String api, Object command) {
        // TreeMap so the key's parameters come out in name order, whatever order the fields have.
        Map<String, String> params = new TreeMap<>();
        toStringMap(null, command, params);
        params.remove("pageAnchor");
        StringBuilder sb = new StringBuilder(api);
        for (Map.Entry<String, String> e : params.entrySet()) {
            // '?' only before the first pair, while nothing has been appended yet. Example:
            // apiKey("list", {type:"a", pageAnchor:5}) gives "list?type=a".
            sb.append(sb.length() == api.length() ? '?' : '&').append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    /**
     * Maps a Date subtype to its millisecond count; the nullSafe wrapper at registration handles
     * JSON null and null values, so write never sees null.
     */
    private abstract static class MillisAdapter<T extends Date> extends TypeAdapter<T> {
        abstract T create(long millis);

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            out.value(value.getTime());
        }

        @Override
        public T read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.STRING) {
                String s = in.nextString();
                // An empty string reads as null; any other non-numeric text throws
                // NumberFormatException from parseLong.
                return s.isEmpty() ? null : create(Long.parseLong(s));
            }
            return create(in.nextLong());
        }
    }
}
