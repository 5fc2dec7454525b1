/*
 * Pairs an approval category id with its name, read through getters only.
 */
package com.taltevo.rest.approval;

public class ApprovalCategoryDTO {
    private String categoryName;
    private Long id;

    public String getCategoryName() {
        return categoryName;
    }

    public Long getId() {
        return id;
    }
}
