/*
 * One subform entry, described by its own list of GeneralFormFieldDTO fields.
 */
package com.taltevo.rest.general_approval;

import java.util.List;

public class GeneralFormSubFormValueDTO {
    private List<GeneralFormFieldDTO> formFields;

    public List<GeneralFormFieldDTO> getFormFields() {
        return formFields;
    }
}
