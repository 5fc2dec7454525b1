/*
 * RestResponseBase subclass whose payload is a GeneralFormDTO template, set and read through the
 * response field.
 */
package com.taltevo.rest.general_approval;

import com.taltevo.rest.RestResponseBase;

public class GetTemplateBySourceIdRestResponse extends RestResponseBase {
    private GeneralFormDTO response;

    public GeneralFormDTO getResponse() {
        return response;
    }

    public void setResponse(GeneralFormDTO response) {
        this.response = response;
    }
}
