/*
 * Response envelope wrapping one ListNewsBySceneResponse on top of the fields inherited from
 * RestResponseBase.
 */
package com.taltevo.rest.ui.news;

import com.taltevo.rest.RestResponseBase;

public class NewsListNewsBySceneRestResponse extends RestResponseBase {
    private ListNewsBySceneResponse response;

    public ListNewsBySceneResponse getResponse() {
        return response;
    }

    public void setResponse(ListNewsBySceneResponse response) {
        this.response = response;
    }
}
