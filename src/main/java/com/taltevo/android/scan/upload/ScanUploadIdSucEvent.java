package com.taltevo.android.scan.upload;

/**
 * The id read from the PC's upload code.
 */
public class ScanUploadIdSucEvent {

    private final String uploadId;

    public ScanUploadIdSucEvent(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getUploadId() {
        return uploadId;
    }
}
