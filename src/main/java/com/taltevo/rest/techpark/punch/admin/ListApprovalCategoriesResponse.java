/*
 * Exposes a list of ApprovalCategoryDTO through a getter only; nothing in this class sets it.
 */
package com.taltevo.rest.techpark.punch.admin;

import com.taltevo.rest.approval.ApprovalCategoryDTO;
import java.util.List;

public class ListApprovalCategoriesResponse {
    private List<ApprovalCategoryDTO> categoryList;

    public List<ApprovalCategoryDTO> getCategoryList() {
        return categoryList;
    }
}
