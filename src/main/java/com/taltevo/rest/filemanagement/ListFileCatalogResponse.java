/*
 * Payload listing FileCatalogDTO entries, with a getter and setter over the same list reference.
 */
package com.taltevo.rest.filemanagement;

import java.util.List;

public class ListFileCatalogResponse {
    private List<FileCatalogDTO> catalogs;

    public List<FileCatalogDTO> getCatalogs() {
        return catalogs;
    }

    public void setCatalogs(List<FileCatalogDTO> catalogs) {
        this.catalogs = catalogs;
    }
}
