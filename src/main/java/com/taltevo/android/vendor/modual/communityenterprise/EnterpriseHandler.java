/*
 * Builds and sends the REST requests for the enterprise screens. Each public request method fills
 * a command with the current community and its own parameters, wraps it in a request type, tags it
 * with a number (101 to 104) and registers this object as its callback, then hands the result of
 * request.call() to call. The RestCallback methods forward results to onComplete and onError, and
 * state changes to the abstract onStateChanged. Subclasses such as the detail activity's handler
 * supply call, onComplete, onError and onStateChanged.
 */
package com.taltevo.android.vendor.modual.communityenterprise;

import android.app.Activity;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.rest.community.ListBuildingRequest;
import com.taltevo.android.rest.techpark.entry.ListEnterpriseDetailsRequest;
import com.taltevo.android.vendor.modual.communityenterprise.rest.GetOrganizationDetailFlagRequest;
import com.taltevo.android.vendor.modual.communityenterprise.rest.ListEnterprisesAbstractRequest;
import com.taltevo.android.vendor.modual.communitymap.rest.GetOrganizationDetailByIdRequest;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.community.ListBuildingCommand;
import com.taltevo.rest.organization.GetOrganizationDetailByIdCommand;
import com.taltevo.rest.organization.GetOrganizationDetailFlagCommand;
import com.taltevo.rest.techpark.expansion.ListEnterpriseDetailCommand;

public abstract class EnterpriseHandler extends RequestHandler implements RestCallback {

    /**
     * Set only by listEnterprisesAbstract, so it is null until that method has run once.
     */
    private String mApiKey;
    private final Activity mContext;

    public String getApiKey() {
        return mApiKey;
    }

    public EnterpriseHandler(Activity activity) {
        super(activity);
        this.mContext = activity;
    }

    public void listEnterprisesAbstract(String building){
        ListEnterpriseDetailCommand cmd = new ListEnterpriseDetailCommand();
        // Choosing the localized "all" label sends no building filter. Any other value, including
        // null, is passed on as the building name.
        if(!mContext.getString(R.string.all).equals(building)){
            cmd.setBuildingName(building);
        }
        cmd.setCommunityId(EntityHelper.getCurrentCommunityId());
        ListEnterprisesAbstractRequest request = new ListEnterprisesAbstractRequest(mContext, cmd);
        mApiKey = request.getApiKey();
        // Uses the same id, 103, as listEnterpriseDetail.
        request.setId(103);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Builds the same kind of request without a building filter, only to read its API key. Nothing
     * is sent, and mApiKey is left as it was.
     */
    public String generateApiKey(){
        ListEnterpriseDetailCommand cmd = new ListEnterpriseDetailCommand();
        cmd.setCommunityId(EntityHelper.getCurrentCommunityId());
        ListEnterprisesAbstractRequest request = new ListEnterprisesAbstractRequest(mContext, cmd);
        return request.getApiKey();
    }

    public void getOrganizationDetailFlag(){
        GetOrganizationDetailFlagCommand cmd = new GetOrganizationDetailFlagCommand();
        cmd.setCommunityId(EntityHelper.getCurrentCommunityId());
        // The namespace comes from the build configuration, not from the current community.
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        GetOrganizationDetailFlagRequest request = new GetOrganizationDetailFlagRequest(mContext, cmd);
        request.setId(101);
        request.setRestCallback(this);
        call(request.call());
    }

    public void listEnterpriseDetail(String building){
        ListEnterpriseDetailCommand cmd = new ListEnterpriseDetailCommand();
        if(!mContext.getString(R.string.all).equals(building)){
            cmd.setBuildingName(building);
        }
        cmd.setCommunityId(EntityHelper.getCurrentCommunityId());
        ListEnterpriseDetailsRequest request = new ListEnterpriseDetailsRequest(mContext, cmd);
        request.setId(103);
        request.setRestCallback(this);
        call(request.call());
    }

    public void listBuilding(Long pageAnchor) {
        ListBuildingCommand cmd = new ListBuildingCommand();
        cmd.setCommunityId(EntityHelper.getCurrentCommunityId());
        // A null anchor is passed through unchanged to the command.
        cmd.setPageAnchor(pageAnchor);
        ListBuildingRequest request = new ListBuildingRequest(mContext, cmd);
        request.setId(102);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * The only request the detail activity uses; its response is read as
     * GetOrganizationDetailByIdRestResponse there.
     */
    public void getOrganizationDetailWithDefaultAttachmentById(Long id) {
        GetOrganizationDetailByIdCommand cmd = new GetOrganizationDetailByIdCommand();
        cmd.setId(id);
        GetOrganizationDetailByIdRequest request = new GetOrganizationDetailByIdRequest(mContext, cmd);
        request.setId(104);
        request.setRestCallback(this);
        call(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Always reports the result as handled, whatever onComplete does.
        onComplete(request, response);
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // The subclass decides the return value; the detail activity returns false after showing
        // the failed scene.
        return onError(request, errCode, errDesc);
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        onStateChanged(request, state);
    }

    public abstract void onStateChanged(RestRequestBase request, RestRequestBase.RestState state);
}
