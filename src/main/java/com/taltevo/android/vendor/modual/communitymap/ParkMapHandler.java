/*
 * Builds the community map's REST commands, tags each request with an id and passes it to the
 * subclass's call, which decides how the request is run. REST callbacks come back to this object
 * and are forwarded to onComplete, onError and onStateChanged, where subclasses handle responses
 * by request id. The init-data command is built in a single place, so getApiKey reproduces the key
 * that the response is cached under.
 */
package com.taltevo.android.vendor.modual.communitymap;

import android.app.Activity;

import com.taltevo.android.vendor.modual.communitymap.rest.GetCommunityMapBuildingDetailByIdRequest;
import com.taltevo.android.vendor.modual.communitymap.rest.GetCommunityMapInitDataRequest;
import com.taltevo.android.vendor.modual.communitymap.rest.GetCommunityMapShopDetailByIdRequest;
import com.taltevo.android.vendor.modual.communitymap.rest.GetOrganizationDetailByIdRequest;
import com.taltevo.android.vendor.modual.communitymap.rest.ListCommunityMapSearchTypesRequest;
import com.taltevo.android.vendor.modual.communitymap.rest.SearchCommunityMapContentsRequest;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.community_map.GetCommunityMapBuildingDetailByIdCommand;
import com.taltevo.rest.community_map.GetCommunityMapInitDataCommand;
import com.taltevo.rest.community_map.GetCommunityMapShopDetailByIdCommand;
import com.taltevo.rest.community_map.ListCommunityMapSearchTypesCommand;
import com.taltevo.rest.community_map.SearchCommunityMapContentsCommand;
import com.taltevo.rest.organization.GetOrganizationDetailByIdCommand;

/**
 * The community map's server calls. Request ids: 1 init data, 2 building detail (CommunityMapActivity
 * tells the two apart by it), 3 organization detail, 4 search types, 5 search, 6 shop detail.
 */
public abstract class ParkMapHandler extends RequestHandler implements RestCallback {

    public ParkMapHandler(Activity activity) {
        super(activity);
    }

    /** The cache key of the init data for these arguments. */
    public String getApiKey(String sceneToken, String version, byte geoType) {
        // Builds the same command as getCommunityMapInitData without sending it, so the key equals
        // the one GetCommunityMapInitDataRequest caches its response under.
        return new GetCommunityMapInitDataRequest(context, initDataCommand(sceneToken, version, geoType)).getApiKey();
    }

    public void getCommunityMapInitData(String sceneToken, String version, byte geoType) {
        GetCommunityMapInitDataRequest request = new GetCommunityMapInitDataRequest(context, initDataCommand(sceneToken, version, geoType));
        send(request, 1);
    }

    /**
     * Used by both methods above, so the request that is sent and the key lookup never differ in
     * their command fields.
     */
    private GetCommunityMapInitDataCommand initDataCommand(String sceneToken, String version, byte geoType) {
        GetCommunityMapInitDataCommand cmd = new GetCommunityMapInitDataCommand();
        cmd.setSceneToken(sceneToken);
        cmd.setVersion(version);
        cmd.setGeoType(geoType);
        return cmd;
    }

    public void getCommunityMapBuildingDetailById(String sceneToken, Long buildingId, byte geoType) {
        GetCommunityMapBuildingDetailByIdCommand cmd = new GetCommunityMapBuildingDetailByIdCommand();
        cmd.setSceneToken(sceneToken);
        cmd.setBuildingId(buildingId);
        cmd.setGeoType(geoType);
        // Id 2 lets a handler tell this response apart from the init data response.
        send(new GetCommunityMapBuildingDetailByIdRequest(context, cmd), 2);
    }

    public void getOrganizationDetailById(Long id) {
        GetOrganizationDetailByIdCommand cmd = new GetOrganizationDetailByIdCommand();
        cmd.setId(id);
        send(new GetOrganizationDetailByIdRequest(context, cmd), 3);
    }

    public void listCommunityMapSearchTypes(String sceneToken) {
        ListCommunityMapSearchTypesCommand cmd = new ListCommunityMapSearchTypesCommand();
        cmd.setSceneToken(sceneToken);
        send(new ListCommunityMapSearchTypesRequest(context, cmd), 4);
    }

    /**
     * pageAnchor and pageSize are passed through unchanged for paged search.
     */
    public void searchCommunityMapContents(String sceneToken, Long buildingId, String keyword, String contentType,
                                           Long pageAnchor, Integer pageSize, byte geoType) {
        SearchCommunityMapContentsCommand cmd = new SearchCommunityMapContentsCommand();
        cmd.setSceneToken(sceneToken);
        cmd.setBuildingId(buildingId);
        cmd.setKeyword(keyword);
        cmd.setContentType(contentType);
        cmd.setPageAnchor(pageAnchor);
        cmd.setPageSize(pageSize);
        cmd.setGeoType(geoType);
        send(new SearchCommunityMapContentsRequest(context, cmd), 5);
    }

    public void getCommunityMapShopDetailById(Integer namespaceId, String ownerType, Long ownerId, Long shopNo) {
        GetCommunityMapShopDetailByIdCommand cmd = new GetCommunityMapShopDetailByIdCommand();
        cmd.setNamespaceId(namespaceId);
        cmd.setOwnerType(ownerType);
        cmd.setOwnerId(ownerId);
        cmd.setShopNo(shopNo);
        send(new GetCommunityMapShopDetailByIdRequest(context, cmd), 6);
    }

    /**
     * The id and callback are set before the request is turned into a call, so every response
     * comes back to this object carrying its id.
     */
    private void send(RestRequestBase request, int id) {
        request.setId(id);
        request.setRestCallback(this);
        call(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Always reports the response as handled once it has been passed on.
        onComplete(request, response);
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // Unlike completion, the result here is whatever onError returns.
        return onError(request, errCode, errDesc);
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        onStateChanged(request, state);
    }

    /**
     * Every subclass must implement this, even if it ignores the states, as BuildingDetailActivity
     * does.
     */
    public abstract void onStateChanged(RestRequestBase request, RestRequestBase.RestState state);
}
