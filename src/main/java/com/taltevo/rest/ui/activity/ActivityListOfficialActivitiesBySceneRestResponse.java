/*
 * Wraps a ListOfficialActivitiesBySceneReponse, which is a page of ActivityDTO entries with its
 * next anchor, in a RestResponseBase subclass.
 */
package com.taltevo.rest.ui.activity;

import com.taltevo.rest.RestResponseBase;

public class ActivityListOfficialActivitiesBySceneRestResponse extends RestResponseBase {
    private ListOfficialActivitiesBySceneReponse response;

    public ListOfficialActivitiesBySceneReponse getResponse() {
        return response;
    }

    public void setResponse(ListOfficialActivitiesBySceneReponse response) {
        this.response = response;
    }
}
