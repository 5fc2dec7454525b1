/*
 * Wraps org.json.JSONObject. get… methods throw the unchecked JSONException when a name is missing
 * or has the wrong type, while opt… methods and get… overloads with a fallback return a default
 * instead. On put, this package's wrappers are unwrapped; on read, wrap turns nested values back
 * into wrappers, so org.json types do not reach callers. A returned wrapper shares the underlying
 * org.json object, so changes through it show in the parent.
 */
package com.taltevo.android.support.json;

/**
 * A JSON object (over org.json) that also reads with a default instead of failing.
 */
public class JSONObject {
    /**
     * Package-private so JSONArray.put and put here can reach the underlying object.
     */
    final org.json.JSONObject json;

    public JSONObject() {
        json = new org.json.JSONObject();
    }

    public JSONObject(String text) throws JSONException {
        try {
            json = new org.json.JSONObject(text);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    /**
     * Only JSONObject and JSONArray values are wrapped; strings, numbers, booleans and org.json's
     * NULL are returned unchanged.
     */
    static Object wrap(Object value) {
        if (value instanceof org.json.JSONObject) {
            return new JSONObject((org.json.JSONObject) value);
        } else if (value instanceof org.json.JSONArray) {
            return new JSONArray((org.json.JSONArray) value);
        }
        return value;
    }

    public Object get(String name) throws JSONException {
        try {
            return wrap(json.get(name));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public Object opt(String name) {
        // Null when the name is absent.
        return wrap(json.opt(name));
    }

    public boolean has(String name) {
        return json.has(name);
    }

    public int length() {
        return json.length();
    }

    public boolean getBoolean(String name) throws JSONException {
        try {
            return json.getBoolean(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public boolean getBoolean(String name, boolean fallback) {
        // Returns fallback when the value is absent or is neither a boolean nor the text "true" or
        // "false".
        return json.optBoolean(name, fallback);
    }

    public boolean optBoolean(String name) {
        return json.optBoolean(name);
    }

    public int getInt(String name) throws JSONException {
        try {
            return json.getInt(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public int getInt(String name, int fallback) {
        return json.optInt(name, fallback);
    }

    public int optInt(String name) {
        return json.optInt(name);
    }

    public int optInt(String name, int fallback) {
        return json.optInt(name, fallback);
    }

    public long getLong(String name) throws JSONException {
        try {
            return json.getLong(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public long optLong(String name) {
        return json.optLong(name);
    }

    public String getString(String name) throws JSONException {
        try {
            return json.getString(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /**
     * The text of name, fallback when it is absent or null.
     */
    public String getString(String name, String fallback) {
        // isNull is true for both a missing name and a JSON null. Without this check, optString
        // would turn a JSON null into the text "null". So {"a":null} gives fallback, and {"a":5}
        // gives "5".
        return json.isNull(name) ? fallback : json.optString(name, fallback);
    }

    public String optString(String name) {
        return json.optString(name);
    }

    public JSONObject getJSONObject(String name) throws JSONException {
        try {
            return new JSONObject(json.getJSONObject(name));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject optJSONObject(String name) {
        org.json.JSONObject value = json.optJSONObject(name);
        return value == null ? null : new JSONObject(value);
    }

    public JSONArray optJSONArray(String name) {
        org.json.JSONArray value = json.optJSONArray(name);
        // Null when the name is absent or its value is not an array.
        return value == null ? null : new JSONArray(value);
    }

    /**
     * The array of name, an empty one when it is absent or no array.
     */
    public JSONArray getJSONArraySecurity(String name) {
        JSONArray array = optJSONArray(name);
        // The empty array is new and not attached to this object, so adding to it does not change
        // this object.
        return array == null ? new JSONArray() : array;
    }

    public JSONObject put(String name, Object value) throws JSONException {
        try {
            // Wrappers are unwrapped so the stored tree holds only org.json objects, which
            // toString can serialise and wrap can rewrap on read.
            json.put(name, value instanceof JSONObject ? ((JSONObject) value).json
                    : value instanceof JSONArray ? ((JSONArray) value).json : value);
            return this;
        } catch (org.json.JSONException e) {
            // org.json rejects some values, such as a NaN or infinite double, and that failure
            // comes out as the unchecked JSONException.
            throw new JSONException(e);
        }
    }

    public JSONObject put(String name, int value) throws JSONException {
        // Boxing sends every numeric put through put(String, Object); the value is stored as an
        // Integer, Long or Double.
        return put(name, (Object) value);
    }

    public JSONObject put(String name, long value) throws JSONException {
        return put(name, (Object) value);
    }

    public JSONObject put(String name, double value) throws JSONException {
        return put(name, (Object) value);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
