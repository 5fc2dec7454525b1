/*
 * Read-only holder of one category id, with no setter.
 */
package com.taltevo.rest.common;

public class OfficialActivityActionData {
    private Long categoryId;

    public Long getCategoryId() {
        return categoryId;
    }
}
