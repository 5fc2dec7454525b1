/*
 * Wraps org.json.JSONArray. Nested objects and arrays come back as this package's wrappers, and
 * the checked org.json.JSONException is rethrown as the package's unchecked JSONException.
 */
package com.taltevo.android.support.json;

public class JSONArray {
    /**
     * Package-private so JSONObject can unwrap it when an array is put into an object.
     */
    final org.json.JSONArray json;

    public JSONArray() {
        json = new org.json.JSONArray();
    }

    JSONArray(org.json.JSONArray json) {
        this.json = json;
    }

    public int length() {
        return json.length();
    }

    public Object get(int index) throws JSONException {
        try {
            // Nested objects and arrays are wrapped; strings, numbers and booleans are returned as
            // they are.
            return JSONObject.wrap(json.get(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        try {
            return new JSONObject(json.getJSONObject(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject optJSONObject(int index) {
        org.json.JSONObject value = json.optJSONObject(index);
        // Null when the index is out of range or the element is not an object.
        return value == null ? null : new JSONObject(value);
    }

    public String getString(int index) throws JSONException {
        try {
            return json.getString(index);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String optString(int index) {
        return json.optString(index);
    }

    public int optInt(int index) {
        return json.optInt(index);
    }

    public JSONArray put(JSONObject value) {
        // Stores the inner org.json object, so the array holds only org.json values.
        json.put(value.json);
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
