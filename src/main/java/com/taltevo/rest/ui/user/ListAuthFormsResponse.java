/*
 * Read-only holder of a FormSourceDTO list, null on default construction.
 */
package com.taltevo.rest.ui.user;

import java.util.List;

public class ListAuthFormsResponse {
    private List<FormSourceDTO> sourceDto;

    public List<FormSourceDTO> getSourceDto() {
        return sourceDto;
    }
}
