/*
 * Payload returning entries in two lists of the same FileContentDTO type, one named files and one
 * folders.
 */
package com.taltevo.rest.filemanagement;

import java.util.List;

public class ListFileContentResponse {
    /**
     * The split is by list only; nothing here checks each element's own contentType.
     */
    private List<FileContentDTO> files;
    private List<FileContentDTO> folders;

    public List<FileContentDTO> getFiles() {
        return files;
    }

    public void setFiles(List<FileContentDTO> files) {
        this.files = files;
    }

    public List<FileContentDTO> getFolders() {
        return folders;
    }

    public void setFolders(List<FileContentDTO> folders) {
        this.folders = folders;
    }
}
