/*
 * Sends the REST queries and updates behind the enterprise settlement and leasing screens. Each
 * public method builds a command from its arguments and from app-wide context: the namespace from
 * BuildConfig, and the current community and entity context id from EntityHelper. It wraps the
 * command in a request with a fixed numeric id, registers this object as the callback and passes
 * the request to call(). Results come back through the RestCallback methods, which forward to
 * onComplete, onError and the abstract onStateChanged. Because the ids differ per method, the
 * request handed back shows which call finished.
 */
package com.taltevo.android.vendor.modual.enterprisesettled;

import android.app.Activity;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.rest.region.ListChildRequest;
import com.taltevo.android.rest.region.ListRequest;
import com.taltevo.android.rest.techpark.entry.ListForRentsRequest;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.enterprisesettled.rest.CheckIsLeaseIssuerRequest;
import com.taltevo.android.vendor.modual.enterprisesettled.rest.DeleteLeasePromotionRequest;
import com.taltevo.android.vendor.modual.enterprisesettled.rest.GetLeasePromotionConfigRequest;
import com.taltevo.android.vendor.modual.enterprisesettled.rest.ListContractsByOraganizationIdRequest;
import com.taltevo.android.vendor.modual.enterprisesettled.rest.ListEnterpriseApplyEntryRequest;
import com.taltevo.android.vendor.modual.enterprisesettled.rest.ListLeaseBuildingsRequest;
import com.taltevo.android.vendor.modual.enterprisesettled.rest.ListLeaseIssuerApartmentsRequest;
import com.taltevo.android.vendor.modual.enterprisesettled.rest.ListLeaseIssuerBuildingsRequest;
import com.taltevo.android.vendor.modual.enterprisesettled.rest.ListLeaseProjectsRequest;
import com.taltevo.android.vendor.modual.enterprisesettled.rest.UpdateApplyEntryStatusRequest;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.contract.ListContractsByOraganizationIdCommand;
import com.taltevo.rest.region.ListRegionCommand;
import com.taltevo.rest.region.RegionScope;
import com.taltevo.rest.techpark.expansion.CheckIsLeaseIssuerCommand;
import com.taltevo.rest.techpark.expansion.DeleteLeasePromotionCommand;
import com.taltevo.rest.techpark.expansion.GetLeasePromotionConfigCommand;
import com.taltevo.rest.techpark.expansion.LeasePromotionStatus;
import com.taltevo.rest.techpark.expansion.ListBuildingForRentCommand;
import com.taltevo.rest.techpark.expansion.ListEnterpriseApplyEntryCommand;
import com.taltevo.rest.techpark.expansion.ListLeaseBuildingsCommand;
import com.taltevo.rest.techpark.expansion.ListLeaseIssuerApartmentsCommand;
import com.taltevo.rest.techpark.expansion.ListLeaseIssuerBuildingsCommand;
import com.taltevo.rest.techpark.expansion.ListLeaseProjectsCommand;
import com.taltevo.rest.techpark.expansion.UpdateApplyEntryStatusCommand;

import java.math.BigDecimal;

/**
 * Abstract because onStateChanged must be supplied by a subclass, which receives every progress
 * callback for the requests sent here.
 */
public abstract class EnterpriseSettledHandler extends RequestHandler implements RestCallback {

    @SuppressWarnings("unused")
    private static final String TAG = EnterpriseSettledHandler.class.getSimpleName();

    /**
     * Kept alongside the inherited context. listAllLeaseProjects and listApplyEntries build their
     * requests and read the user cache through this field.
     */
    private final Activity mContext;

    /**
     * Holds the api key of the most recent apartment listing request; it stays null until
     * listLeaseIssuerApartments has run once.
     */
    private String mApiKey;

    public EnterpriseSettledHandler(Activity context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Forwards the response and always reports it as handled by returning true, whatever
     * onComplete does with it.
     */
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        onComplete(request, response);
        return true;
    }

    /**
     * Unlike completion, the handled flag here is whatever onError decides, so error handling can
     * pass the error on.
     */
    public boolean onRestError(RestRequestBase request, int error, String description) {
        return onError(request, error, description);
    }

    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        onStateChanged(request, state);
    }

    public abstract void onStateChanged(RestRequestBase request, RestRequestBase.RestState state);

    /**
     * 入住项目
     * {@link ListLeaseProjectsRequest#ListLeaseProjectsRequest(Context, ListLeaseProjectsCommand)}
     * */
    public void listAllLeaseProjects(Integer namespaceId, Long cityId, Long areaId, String keyWord, Long pageAnchor, Long categoryId) {

        // City and area are optional filters and are set only when non-null. The page anchor is
        // passed through unchanged, null included.
        ListLeaseProjectsCommand cmd = new ListLeaseProjectsCommand();
        cmd.setNamespaceId(namespaceId);
        if (null != cityId)
            cmd.setCityId(cityId);
        if (null != areaId)
            cmd.setAreaId(areaId);

        //搜索关键字
        if(!Utils.isNullString(keyWord)){
            cmd.setKeyword(keyWord);
        }

        cmd.setPageAnchor(pageAnchor);
        // categoryId must not be null, because comparing the Long with 0 unboxes it. A value of 0
        // means no category filter.
        if (categoryId != 0){
            cmd.setCategoryId(categoryId);
        }

        // The community always comes from the current scene rather than from an argument, so
        // results follow whichever community the user is in.
        Long communityId = EntityHelper.getCurrentCommunityId();
        cmd.setCommunityId(communityId);

        //请求
        ListLeaseProjectsRequest request = new ListLeaseProjectsRequest(mContext, cmd);
        // Id 6 marks project-list responses. The ids used in this class are 1 to 6 and 8 to 14,
        // each used by one method only.
        request.setId(6);
        request.setRestCallback(this);
        call(request.call());
    }


    public void loadAllCities(){

        ListRegionCommand cmd = new ListRegionCommand();
        // With no parent id and city scope, this lists top-level cities; its responses carry id 8.
        cmd.setScope(RegionScope.CITY.getCode());

        ListRequest request = new ListRequest(context, cmd);
        request.setId(8);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * The parent id must be a city id from the loadAllCities results. Area scope then returns that
     * city's districts, with id 9.
     */
    public void loadCitySub(long cityId){

        ListRegionCommand cmd = new ListRegionCommand();
        cmd.setParentId(cityId);
        cmd.setScope(RegionScope.AREA.getCode());

        ListChildRequest request = new ListChildRequest(context, cmd);
        request.setId(9);
        request.setRestCallback(this);
        call(request.call());
    }



    /**
     * 查询招租房源
     * */
    public void listBuildingForRent(BigDecimal startRentArea, BigDecimal endRentArea, BigDecimal startRentAmount, BigDecimal endRentAmount, Long pageAnchor,
        String rentType,Long userId,Long buildingId,Long projectId, Long categoryId,String houseResourceType){
        // Area and amount bounds are copied as given, so a null bound is sent as null and a caller
        // can leave one end of a range open.
        ListBuildingForRentCommand cmd=new ListBuildingForRentCommand();
        cmd.setNamespaceId(BuildConfig.NAMESPACE);

        // projectId is sent as the community filter. The scene community is sent separately
        // further down.
        if (projectId != null){
            cmd.setCommunityId(projectId);
        }
        cmd.setStartRentArea(startRentArea);
        cmd.setEndRentArea(endRentArea);
        cmd.setStartRentAmount(startRentAmount);
        cmd.setEndRentAmount(endRentAmount);
        cmd.setPageAnchor(pageAnchor);

        cmd.setRentType(rentType);
        // status 默认"招租中"
        cmd.setStatus(LeasePromotionStatus.RENTING.getCode());
        cmd.setUserId(userId);

        // An entity context id of 0 means no organization is selected, and the organization filter
        // is then left out. The same check recurs in the methods below.
        if (EntityHelper.getEntityContextId() != 0){
            cmd.setOrganizationId(EntityHelper.getEntityContextId());
        }

        if (categoryId != 0){
            cmd.setCategoryId(categoryId);
        }
        if(!Utils.isNullString(houseResourceType)) {
            cmd.setHouseResourceType(houseResourceType);
        }

        //传入当前场景的 communityId
        Long communityId = EntityHelper.getCurrentCommunityId();
        // The scene community travels beside any project-based community filter, so the server
        // sees both the filter and where the user is.
        cmd.setSceneCommunityId(communityId);
        ListForRentsRequest request=new ListForRentsRequest(context,cmd);
        request.setId(10);
        request.setRestCallback(this);
        call(request.call());
    }


    /**
     * 按组织查询合同
     * */
    public void listContractsByOrganizationId(){

        // Takes no arguments; the organization comes only from the entity context and is omitted
        // when that id is 0.
        ListContractsByOraganizationIdCommand cmd=new ListContractsByOraganizationIdCommand();
        if (EntityHelper.getEntityContextId() != 0){
            cmd.setOrganizationId(EntityHelper.getEntityContextId());
        }

        ListContractsByOraganizationIdRequest request=new ListContractsByOraganizationIdRequest(context, cmd);
        request.setId(2);
        request.setRestCallback(this);
        call(request.call());
    }


    /**
     *判断是否出租人员
     * */
    public void checkIsLeaseIssuer(Long categoryId){
        // Asks whether the current organization may publish leases in the given category. The
        // answer arrives as a response with id 3.
        CheckIsLeaseIssuerCommand cmd=new CheckIsLeaseIssuerCommand();
        if (EntityHelper.getEntityContextId() != 0){
            cmd.setOrganizationId(EntityHelper.getEntityContextId());
        }
        cmd.setNamespaceId(BuildConfig.NAMESPACE);

        if (categoryId != 0){
            cmd.setCategoryId(categoryId);
        }

        CheckIsLeaseIssuerRequest request=new CheckIsLeaseIssuerRequest(context,cmd);
        request.setId(3);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     *入驻申请配置
     * */
    public void getLeasePromotionConfig(Long categoryId){

        // Fetches the settlement application configuration for the namespace, optionally narrowed
        // to a category, with id 1.
        GetLeasePromotionConfigCommand cmd = new GetLeasePromotionConfigCommand();
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        if (categoryId != 0){
            cmd.setCategoryId(categoryId);
        }

        GetLeasePromotionConfigRequest request = new GetLeasePromotionConfigRequest(context, cmd);
        request.setId(1);
        request.setRestCallback(this);
        call(request.call());

    }


    /**
     * 选择楼栋
     *
     */
    public void listBuildings(Long communityId, Long pageAnchor, Long categoryId){
        // Unlike the one-argument listBuildings, this overload takes the community from its caller
        // and sends no organization. Results are paged by pageAnchor.
        ListLeaseBuildingsCommand cmd = new ListLeaseBuildingsCommand();
        cmd.setCommunityId(communityId);
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        cmd.setPageAnchor(pageAnchor);
        if (categoryId != 0){
        cmd.setCategoryId(categoryId);
        }
        ListLeaseBuildingsRequest request=new ListLeaseBuildingsRequest(context,cmd);
        request.setId(4);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * 删除招租信息
    * */
    public void deleteLeasePromotion(Long id){
        // Deletes one lease promotion by its id. A null id is passed through as it is.
        DeleteLeasePromotionCommand cmd=new DeleteLeasePromotionCommand();
        cmd.setId(id);
        DeleteLeasePromotionRequest request=new DeleteLeasePromotionRequest(context,cmd);
        request.setId(5);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * 查询招租楼栋中的房源
     * */
    public void listLeaseIssuerApartments(Long buildingId, Long categoryId){
        // Lists the apartments of one building, limited to the current community and, when set,
        // the current organization.
        ListLeaseIssuerApartmentsCommand cmd=new ListLeaseIssuerApartmentsCommand();
        Long communityId = EntityHelper.getCurrentCommunityId();
        cmd.setCommunityId(communityId);
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        cmd.setBuildingId(buildingId);
        if(EntityHelper.getEntityContextId() != 0){
            cmd.setOrganizationId(EntityHelper.getEntityContextId());
        }
        if (categoryId != 0){
            cmd.setCategoryId(categoryId);
        }
        ListLeaseIssuerApartmentsRequest request =new ListLeaseIssuerApartmentsRequest(context,cmd);
        request.setId(11);
        // The key is read before the request is sent, so getApiKey returns it while the response
        // is still pending. Calling this method again overwrites it.
        this.mApiKey = request.getApiKey();
        request.setRestCallback(this);
        call(request.call());
    }


    /**
     * 查询当前组织的招租楼栋
     * */
    public void listBuildings(Long categoryId){
        // Lists the buildings with lease listings that belong to the current organization in the
        // current community. It has the same category rule as the other methods.
        ListLeaseIssuerBuildingsCommand cmd=new ListLeaseIssuerBuildingsCommand();
        Long communityId = EntityHelper.getCurrentCommunityId();
        cmd.setCommunityId(communityId);
        if (EntityHelper.getEntityContextId() != 0){
            cmd.setOrganizationId(EntityHelper.getEntityContextId());
        }
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        if (categoryId != 0){
            cmd.setCategoryId(categoryId);
        }
        ListLeaseIssuerBuildingsRequest request=new ListLeaseIssuerBuildingsRequest(context,cmd);
        request.setId(12);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * 更改入驻企业状态
     */
    public void updateApplyEntryStatus(Long id,Byte status){
        // The status is sent exactly as passed. Which byte values are allowed is decided by the
        // server command, not here.
        UpdateApplyEntryStatusCommand cmd=new UpdateApplyEntryStatusCommand();
        cmd.setId(id);
        cmd.setStatus(status);
        UpdateApplyEntryStatusRequest request=new UpdateApplyEntryStatusRequest(context,cmd);
        request.setId(13);
        request.setRestCallback(this);
        call(request.call());
    }


    /**
     *查询意向企业列表
     */
    public void listApplyEntries(Long pageAnchor,Long categoryId){
        // Lists the companies that applied to enter, page by page, for the current community.
        ListEnterpriseApplyEntryCommand cmd=new ListEnterpriseApplyEntryCommand();
        cmd.setPageAnchor(pageAnchor);
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        cmd.setCommunityId(EntityHelper.getCurrentCommunityId());
        // The lease issuer filter is added only when a cached user exists and has an id. Otherwise
        // every matching application in the community is requested.
        if((null != UserCacheSupport.get(mContext))&&(null != UserCacheSupport.get(mContext).getId())) {
            cmd.setLeaseIssuerId(UserCacheSupport.get(mContext).getId());
        }

        if (categoryId != 0){
            cmd.setCategoryId(categoryId);
        }

        ListEnterpriseApplyEntryRequest request=new ListEnterpriseApplyEntryRequest(mContext,cmd);
        request.setId(14);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Returns the key captured by the last listLeaseIssuerApartments call, or null if that method
     * has not been called.
     */
    public String getApiKey() {
        return mApiKey;
    }
}
