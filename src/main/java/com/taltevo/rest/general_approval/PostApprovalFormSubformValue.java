/*
 * Value of a subform field: a set-only list of entries, each wrapping its own PostApprovalFormItem
 * list.
 */
package com.taltevo.rest.general_approval;

import java.util.List;

public class PostApprovalFormSubformValue {
    private List<PostApprovalFormSubformItemValue> forms;

    public void setForms(List<PostApprovalFormSubformItemValue> forms) {
        this.forms = forms;
    }
}
