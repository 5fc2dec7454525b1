/*
 * Describes a form as a list of GeneralFormFieldDTO entries, held by reference with a getter and
 * setter.
 */
package com.taltevo.rest.general_approval;

import java.util.List;

public class GeneralFormDTO {
    private List<GeneralFormFieldDTO> formFields;

    public List<GeneralFormFieldDTO> getFormFields() {
        return formFields;
    }

    public void setFormFields(List<GeneralFormFieldDTO> formFields) {
        this.formFields = formFields;
    }
}
