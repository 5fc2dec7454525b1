/*
 * One filled subform entry, held as a set-only list of PostApprovalFormItem values.
 */
package com.taltevo.rest.general_approval;

import java.util.List;

public class PostApprovalFormSubformItemValue {
    private List<PostApprovalFormItem> values;

    public void setValues(List<PostApprovalFormItem> values) {
        this.values = values;
    }
}
