/*
 * Holds the list of GeneralApprovalDTO results, readable through getDtos.
 */
package com.taltevo.rest.general_approval;

import java.util.List;

public class ListGeneralApprovalResponse {
    private List<GeneralApprovalDTO> dtos;

    public List<GeneralApprovalDTO> getDtos() {
        return dtos;
    }
}
