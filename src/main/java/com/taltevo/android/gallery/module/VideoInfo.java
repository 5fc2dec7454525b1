/*
 * A holder for five text properties of one video: file path, title, display name, MIME type, and
 * the display name of the bucket (folder) it is in. Each is set through its own setter with no
 * checks.
 */
package com.taltevo.android.gallery.module;

/**
 * One video of the media store.
 */
public class VideoInfo {

    private String filePath;
    private String title;
    private String displayName;
    private String mimeType;
    private String bucketDisplayName;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setBucketDisplayName(String bucketDisplayName) {
        this.bucketDisplayName = bucketDisplayName;
    }
}
