package com.taltevo.android.oa.filemanager.utils;

/**
 * Tells whether a file can be previewed inside the app.
 */
public interface FileManagerOpenListener {
    void success();

    void failure();

    void unsupport();
}
