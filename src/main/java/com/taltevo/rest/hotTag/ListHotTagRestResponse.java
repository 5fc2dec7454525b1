/*
 * Extends RestResponseBase with a payload holding a list of TagDTO, which is read and replaced
 * through its getter and setter.
 */
package com.taltevo.rest.hotTag;

import com.taltevo.rest.RestResponseBase;
import java.util.List;

public class ListHotTagRestResponse extends RestResponseBase {
    private List<TagDTO> response;

    public List<TagDTO> getResponse() {
        return response;
    }

    public void setResponse(List<TagDTO> response) {
        this.response = response;
    }
}
