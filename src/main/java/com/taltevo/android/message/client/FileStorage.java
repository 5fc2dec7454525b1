package com.taltevo.android.message.client;

/**
 * A local file as the web pages are told about it.
 */
public class FileStorage {
    private final String path;

    public FileStorage(String path) {
        this.path = path;
    }

    /** The file's extension in lower case, e.g. "jpg"; "" when it has none. */
    public String getJsFormat() {
        int dot = path.lastIndexOf('.');
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1).toLowerCase();
    }
}
