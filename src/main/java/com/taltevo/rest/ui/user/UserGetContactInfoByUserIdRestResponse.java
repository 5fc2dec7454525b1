/*
 * Response envelope carrying one SceneContactV2DTO payload over the fields inherited from
 * RestResponseBase.
 */
package com.taltevo.rest.ui.user;

import com.taltevo.rest.RestResponseBase;

public class UserGetContactInfoByUserIdRestResponse extends RestResponseBase {
    private SceneContactV2DTO response;

    public SceneContactV2DTO getResponse() {
        return response;
    }

    public void setResponse(SceneContactV2DTO response) {
        this.response = response;
    }
}
