/*
 * Search result holding matched catalogs as FileCatalogDTO and matched files and folders as two
 * FileContentDTO lists.
 */
package com.taltevo.rest.filemanagement;

import java.util.List;

public class SearchFileResponse {
    private List<FileCatalogDTO> catalogs;
    private List<FileContentDTO> files;
    private List<FileContentDTO> folders;

    public List<FileCatalogDTO> getCatalogs() {
        return catalogs;
    }

    public List<FileContentDTO> getFiles() {
        return files;
    }

    public List<FileContentDTO> getFolders() {
        return folders;
    }
}
