/*
 * Wraps a local file for upload: it opens a new stream on each call, reports the length and picks
 * the upload type from the file name's extension.
 */
package com.taltevo.android.volley.vendor.storage;

import com.taltevo.android.volley.vendor.tools.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A local file to upload.
 */
public class StorageBase {
    private final File file;

    StorageBase(File file) {
        this.file = file;
    }

    public InputStream newInputStream() throws IOException {
        return new FileInputStream(file);
    }

    /**
     * The path segment after /upload/: image, audio, video or file, from the file name.
     */
    public String getUploadType() {
        // Lowercased so that "PHOTO.JPG" and "Clip.MP4" match the lowercase extension patterns.
        String name = file.getName().toLowerCase();
        // Images are tested first, then audio, then video; any other or missing extension falls
        // back to "file", e.g. "notes.txt".
        if (ImageUtils.isFileImage(name)) {
            return "image";
        }
        if (name.matches(".*\\.(amr|mp3|aac|m4a|wav|ogg)$")) {
            return "audio";
        }
        if (name.matches(".*\\.(mp4|3gp|mov|avi|mkv)$")) {
            return "video";
        }
        return "file";
    }

    public long getTotalLength() {
        return file.length();
    }
}
