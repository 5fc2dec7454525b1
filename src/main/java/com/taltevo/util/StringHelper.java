/*
 * Turns objects into text: JSON through a default Gson, or a flat map of string entries built from
 * one object's instance fields. The flattening walks from the runtime class up to, but not
 * including, Object.
 */
package com.taltevo.util;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

public class StringHelper {

    public static String toJsonString(Object obj) {
        // A new default Gson is built on each call, so the Date and Timestamp adapters in this
        // package do not apply here.
        return new Gson().toJson(obj);
    }

    /**
     * Puts every non-null field of obj into map as a string, keyed by its name (prefix.name under
     * a prefix). A Map field is put entry by entry under name.key.
     */
    public static void toStringMap(String prefix, Object obj, Map<String, String> map) {
        // Subclass fields are visited before parent fields, so a parent field with the same name
        // writes last and replaces the subclass's entry.
        for (Class<?> clz = obj.getClass(); clz != null && clz != Object.class; clz = clz.getSuperclass()) {
            for (Field field : clz.getDeclaredFields()) {
                // Static fields are skipped, so constants do not become entries.
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(obj);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
                if (value == null) {
                    continue;
                }
                // Prefix "a" and field "b" give key "a.b"; a null prefix gives just "b".
                String key = prefix == null ? field.getName() : prefix + "." + field.getName();
                // Only one level of a Map is flattened: with key "m", entry x=1 becomes "m.x"
                // mapped to "1", and entries with null values are dropped, just as null fields
                // are.
                if (value instanceof Map) {
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                        if (e.getValue() != null) {
                            map.put(key + "." + e.getKey(), String.valueOf(e.getValue()));
                        }
                    }
                } else {
                    // Any other value, nested objects included, is stored as its String.valueOf
                    // text and not walked into.
                    map.put(key, String.valueOf(value));
                }
            }
        }
    }
}
