/*
 * Holds a subform field's value as a list of subform entries, each carrying its own fields.
 */
package com.taltevo.rest.general_approval;

import java.util.List;

public class GeneralFormSubFormValue {
    private List<GeneralFormSubFormValueDTO> subForms;

    public List<GeneralFormSubFormValueDTO> getSubForms() {
        return subForms;
    }
}
