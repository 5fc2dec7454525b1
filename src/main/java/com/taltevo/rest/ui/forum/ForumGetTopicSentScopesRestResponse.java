/*
 * Carries a bare List of TopicScopeDTO as the payload of a RestResponseBase subclass, set and read
 * as a single reference.
 */
package com.taltevo.rest.ui.forum;

import com.taltevo.rest.RestResponseBase;

import java.util.List;

public class ForumGetTopicSentScopesRestResponse extends RestResponseBase {
    private List<TopicScopeDTO> response;

    public List<TopicScopeDTO> getResponse() {
        return response;
    }

    public void setResponse(List<TopicScopeDTO> response) {
        this.response = response;
    }
}
