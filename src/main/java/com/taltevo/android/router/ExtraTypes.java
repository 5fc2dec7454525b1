package com.taltevo.android.router;

import android.os.Bundle;

import java.util.Arrays;
import java.util.Map;

/**
 * Declared types of a route's query parameters; a parameter not declared stays a String.
 * transfer renames a query key before it is put into the Bundle.
 */
public class ExtraTypes {
    private String[] intExtra;
    private String[] longExtra;
    private String[] booleanExtra;
    private String[] byteExtra;
    private Map<String, String> transfer;

    public void setIntExtra(String[] intExtra) {
        this.intExtra = intExtra;
    }

    public void setLongExtra(String[] longExtra) {
        this.longExtra = longExtra;
    }

    public void setBooleanExtra(String[] booleanExtra) {
        this.booleanExtra = booleanExtra;
    }

    public void setByteExtra(String[] byteExtra) {
        this.byteExtra = byteExtra;
    }

    public void setTransfer(Map<String, String> transfer) {
        this.transfer = transfer;
    }

    /**
     * A value that doesn't parse as its declared type (such as "null") is put as the String.
     */
    void put(Bundle bundle, String key, String value) {
        String name = transfer != null && transfer.containsKey(key) ? transfer.get(key) : key;
        try {
            if (has(intExtra, key)) {
                bundle.putInt(name, Integer.parseInt(value));
            } else if (has(longExtra, key)) {
                bundle.putLong(name, Long.parseLong(value));
            } else if (has(booleanExtra, key)) {
                bundle.putBoolean(name, Boolean.parseBoolean(value));
            } else if (has(byteExtra, key)) {
                bundle.putByte(name, Byte.parseByte(value));
            } else {
                bundle.putString(name, value);
            }
        } catch (NumberFormatException e) {
            bundle.putString(name, value);
        }
    }

    private static boolean has(String[] names, String key) {
        return names != null && Arrays.asList(names).contains(key);
    }
}
