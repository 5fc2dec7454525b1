/*
 * Read-only limits of an image field: a per-image size limit and a count limit, both nullable
 * Integers.
 */
package com.taltevo.rest.general_approval;

public class GeneralFormImageDTO {
    private Integer limitPerSize;
    private Integer limitCount;

    public Integer getLimitPerSize() {
        return limitPerSize;
    }

    public Integer getLimitCount() {
        return limitCount;
    }
}
