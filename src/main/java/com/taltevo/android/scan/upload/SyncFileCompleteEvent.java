/*
 * Carries the PC's uploaded file list from PcUploadStepActivity to FileUploadActivity over
 * EventBus. The list may be null, so receivers check it.
 */
package com.taltevo.android.scan.upload;

import com.taltevo.rest.contentserver.UploadFileInfo;

import java.util.List;

/**
 * The files the PC uploaded.
 */
public class SyncFileCompleteEvent {

    private final List<UploadFileInfo> infos;

    public SyncFileCompleteEvent(List<UploadFileInfo> infos) {
        this.infos = infos;
    }

    public List<UploadFileInfo> getInfos() {
        return infos;
    }
}
