package com.taltevo.android.oa.approval.event;

/**
 * A sub-form finished uploading its attachments (or failed to).
 */
public class AttachmentUploadSuccessEvent {
    public boolean isSuccess;

    public AttachmentUploadSuccessEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
