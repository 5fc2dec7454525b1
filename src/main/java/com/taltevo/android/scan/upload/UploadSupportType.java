package com.taltevo.android.scan.upload;

/**
 * Which files the PC may upload.
 */
public enum UploadSupportType {
    ALL_TYPE(0);

    private final int type;

    UploadSupportType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
