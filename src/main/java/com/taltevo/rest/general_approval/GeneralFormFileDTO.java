/*
 * Read-only settings of a file field: a count limit, a per-file size limit and an allowed
 * extension string. Each is null when absent.
 */
package com.taltevo.rest.general_approval;

public class GeneralFormFileDTO {
    private Integer limitCount;
    private Integer limitPerSize;
    private String fileExtension;

    public Integer getLimitCount() {
        return limitCount;
    }

    public Integer getLimitPerSize() {
        return limitPerSize;
    }

    public String getFileExtension() {
        return fileExtension;
    }
}
