/*
 * Volley's disk cache under a given directory, capped at a byte size the caller chooses.
 */
package com.taltevo.android.volley.framwork.toolbox;

import java.io.File;

public class DiskBasedCache extends com.android.volley.toolbox.DiskBasedCache {

    public DiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
        super(rootDirectory, maxCacheSizeInBytes);
    }
}
