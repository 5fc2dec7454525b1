/*
 * Read-only page of ActivityAttachmentDTO entries together with the Long anchor of the following
 * page.
 */
package com.taltevo.rest.activity;

import java.util.List;

public class ListActivityAttachmentsResponse {
    private List<ActivityAttachmentDTO> attachments;
    private Long nextPageAnchor;

    public List<ActivityAttachmentDTO> getAttachments() {
        return attachments;
    }

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }
}
