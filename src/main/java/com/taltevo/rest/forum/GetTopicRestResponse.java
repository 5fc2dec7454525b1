/*
 * REST envelope carrying a single PostDTO as its payload on top of RestResponseBase.
 */
package com.taltevo.rest.forum;

import com.taltevo.rest.RestResponseBase;

public class GetTopicRestResponse extends RestResponseBase {
    private PostDTO response;

    public PostDTO getResponse() {
        return response;
    }

    public void setResponse(PostDTO response) {
        this.response = response;
    }
}
