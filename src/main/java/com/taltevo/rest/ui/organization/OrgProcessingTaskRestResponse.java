/*
 * Response envelope carrying one PostDTO as payload, added to the fields inherited from
 * RestResponseBase.
 */
package com.taltevo.rest.ui.organization;

import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.forum.PostDTO;

public class OrgProcessingTaskRestResponse extends RestResponseBase {
    private PostDTO response;

    public PostDTO getResponse() {
        return response;
    }

    public void setResponse(PostDTO response) {
        this.response = response;
    }
}
