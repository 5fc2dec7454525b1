/*
 * Keeps DataPool instances in a static map keyed by a gather name, shared by every caller in the
 * process. register creates a pool on first use. notifyChange and putData go through register, so
 * they also create an empty pool for an unknown name. unRegister drops the pool and returns it, or
 * null.
 */
package com.taltevo.android.editor.helper;

import com.taltevo.android.editor.EditNumberInput;

import java.util.HashMap;
import java.util.Map;

public class DataPoolHelper {

    private static Map<String, DataPool> mPool = new HashMap<String, DataPool>();

    private DataPoolHelper() {

    }

    public static DataPool register(String gather) {
        DataPool object = mPool.get(gather);
        if (object == null) {
            object = new DataPool();
            mPool.put(gather, object);
        }

        return object;
    }

    public static DataPool unRegister(final String key) {
        return mPool.remove(key);
    }

    public static void notifyChange(String gather, String identifier) {
        DataPool object = register(gather);
        object.notifyChange(identifier);
    }

    public static void putData(String gather, String identifier, EditNumberInput editNumberInput) {
        DataPool object = register(gather);
        object.putData(identifier, editNumberInput);
    }

}
