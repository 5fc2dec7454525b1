package com.taltevo.android.scan.upload;

import com.taltevo.rest.contentserver.UploadFileInfo;

import java.util.List;

/**
 * What a form field accepts from the PC (count, size per file in bytes, extensions, type) and the
 * files it holds so far; sent to the PC as JSON.
 */
public class BusinessUploadInfo {

    private String title;
    private int limitCount;
    private int limitPerSize;
    private String fileExtension;
    private int uploadType;
    private List<UploadFileInfo> infos;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    public void setLimitPerSize(int limitPerSize) {
        this.limitPerSize = limitPerSize;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    public List<UploadFileInfo> getInfos() {
        return infos;
    }

    public void setInfos(List<UploadFileInfo> infos) {
        this.infos = infos;
    }
}
