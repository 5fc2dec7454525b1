package com.taltevo.android.volley.vendor.storage;

import java.io.File;

public class StorageFactory {

    /**
     * @return null when there is no such file
     */
    public static StorageBase FromFile(String path) {
        File file = new File(path);
        return file.isFile() ? new StorageBase(file) : null;
    }
}
