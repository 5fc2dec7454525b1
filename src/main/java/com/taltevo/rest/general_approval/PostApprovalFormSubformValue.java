package com.taltevo.rest.general_approval;

import java.util.List;

public class PostApprovalFormSubformValue {
    private List<PostApprovalFormSubformItemValue> forms;

    public List<PostApprovalFormSubformItemValue> getForms() {
        return forms;
    }

    public void setForms(List<PostApprovalFormSubformItemValue> forms) {
        this.forms = forms;
    }
}
