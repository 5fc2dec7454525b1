/*
 * Holds a list of IndustryTypeDTO entries as a response payload.
 */
package com.taltevo.rest.group;

import java.util.List;

public class ListIndustryTypesResponse {
    private List<IndustryTypeDTO> dtos;

    public List<IndustryTypeDTO> getDtos() {
        return dtos;
    }
}
