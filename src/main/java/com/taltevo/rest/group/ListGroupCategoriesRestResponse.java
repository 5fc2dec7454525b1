/*
 * Wraps a list of CategoryDTO from the category package as the payload of a RestResponseBase
 * reply.
 */
package com.taltevo.rest.group;

import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.category.CategoryDTO;

import java.util.List;

public class ListGroupCategoriesRestResponse extends RestResponseBase {
    private List<CategoryDTO> response;

    public List<CategoryDTO> getResponse() {
        return response;
    }
}
