/*
 * Base class that sends the REST requests for searching communities, buildings and apartments and
 * for claiming an address, registering itself as the callback for each. Every request method fills
 * a command, wraps it in its request type, tags the request with a fixed id, and passes
 * request.call() to the inherited call method. Responses and errors are forwarded to onComplete
 * and onError, and state changes go to the abstract onStateChanged, so a subclass tells requests
 * apart by id. The api key of the latest search of each kind is kept for the getters.
 */
package com.taltevo.android.modual.auth;

import android.app.Activity;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.modual.auth.enterpriseauth2.EnterpriseAuthConstant;
import com.taltevo.android.rest.address.ClaimAddressRequest;
import com.taltevo.android.rest.address.ListApartmentsByKeywordRequest;
import com.taltevo.android.rest.address.ListBuildingsByKeywordRequest;
import com.taltevo.android.rest.address.SearchCommunitiesRequest;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.address.ClaimAddressCommand;
import com.taltevo.rest.address.ListBuildingByKeywordCommand;
import com.taltevo.rest.address.ListPropApartmentsByKeywordCommand;
import com.taltevo.rest.address.SearchCommunityCommand;
import com.taltevo.rest.community.CommunityType;

public abstract class AuthHandler extends RequestHandler implements RestCallback, EnterpriseAuthConstant {

    private final static String TAG = AuthHandler.class.getSimpleName();

    private final Activity mContext;

    /**
     * Each key is overwritten by the next request of that kind and stays null until one is made;
     * claimAddress records no key.
     */
    private String mCommunityApiKey;
    private String mBuildingApiKey;
    private String mApartmentApiKey;

    public AuthHandler(Activity context) {
        super(context);

        this.mContext = context;
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {

        this.onComplete(request, response);

        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String message) {
        return this.onError(request, errorCode, message);
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        this.onStateChanged(request, state);
    }

    public abstract void onStateChanged(RestRequestBase request, RestRequestBase.RestState state);

    public void searchCommunities(Long therdPartyServiceId, String therdPartyAppName) {
        SearchCommunityCommand cmd = new SearchCommunityCommand();
        // The service id is sent as the city id, and the search is always limited to residential
        // communities.
        cmd.setCityId(therdPartyServiceId);
        cmd.setCommunityType(CommunityType.RESIDENTIAL.getCode());
        // The keyword is set only when Utils.isNullString returns false; otherwise the command has
        // no keyword.
        if (!Utils.isNullString(therdPartyAppName)) {
            cmd.setKeyword(therdPartyAppName);
        }
        SearchCommunitiesRequest request = new SearchCommunitiesRequest(mContext, cmd);
        mCommunityApiKey = request.getApiKey();
        // Request ids are 4 for the community search, 1 for the building list, 2 for the apartment
        // list and 3 for the claim; subclass handlers compare against these.
        request.setId(4);
        request.setRestCallback(this);
        this.call(request.call());
    }

    public void listBuildingByKeyword(Long communityId, String buildingName) {
        ListBuildingByKeywordCommand cmd = new ListBuildingByKeywordCommand();
        cmd.setCommunityId(communityId);
        if (!Utils.isNullString(buildingName)) {
            cmd.setKeyword(buildingName);
        }
        // The building and apartment lookups are scoped to the build-time namespace, while the
        // community search and the claim are not.
        cmd.setNamespaceId(BuildConfig.NAMESPACE);

        ListBuildingsByKeywordRequest request = new ListBuildingsByKeywordRequest(mContext, cmd);
        mBuildingApiKey = request.getApiKey();
        request.setId(1);
        request.setRestCallback(this);
        this.call(request.call());
    }

    public void listPropApartmentsByKeyword(Long organizationId, Long communityId, String buildingName,
                                            String apartmentName) {

        ListPropApartmentsByKeywordCommand cmd = new ListPropApartmentsByKeywordCommand();
        cmd.setOrganizationId(organizationId);
        cmd.setCommunityId(communityId);
        cmd.setBuildingName(buildingName);
        if (!Utils.isNullString(apartmentName)) {
            cmd.setKeyword(apartmentName);
        }
        cmd.setNamespaceId(BuildConfig.NAMESPACE);

        ListApartmentsByKeywordRequest request = new ListApartmentsByKeywordRequest(mContext, cmd);
        mApartmentApiKey = request.getApiKey();
        request.setId(2);
        request.setRestCallback(this);
        this.call(request.call());
    }

    public void claimAddress(Long addressId, Long communityId, String buildingName, String apartmentName, Long historyId) {
        ClaimAddressCommand cmd = new ClaimAddressCommand();
        // addressId is unboxed for this comparison, so it must not be null; a value of 0 leaves
        // the replaced address unset.
        if (addressId != 0) {
            cmd.setReplacedAddressId(addressId);
        }
        cmd.setCommunityId(communityId);
        cmd.setBuildingName(buildingName);
        cmd.setApartmentName(apartmentName);
        // historyId is optional and is left out of the command when null.
        if (historyId != null) {
            cmd.setHistoryId(historyId);
        }

        ClaimAddressRequest request = new ClaimAddressRequest(mContext, cmd);
        request.setId(3);
        request.setRestCallback(this);
        this.call(request.call());
    }

    public String getCommunityApiKey() {
        return mCommunityApiKey;
    }

    public String getBuildingApiKey() {
        return mBuildingApiKey;
    }

    public String getApartmentApiKey() {
        return mApartmentApiKey;
    }
}
