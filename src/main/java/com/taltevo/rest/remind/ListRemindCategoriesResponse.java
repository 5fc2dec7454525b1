/*
 * Read-only holder of a list of reminder categories, with no setter here.
 */
package com.taltevo.rest.remind;

import java.util.List;

public class ListRemindCategoriesResponse {
    private List<RemindCategoryDTO> categories;

    public List<RemindCategoryDTO> getCategories() {
        return categories;
    }
}
