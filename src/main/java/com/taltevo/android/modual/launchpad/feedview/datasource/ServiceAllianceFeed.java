/*
 * Loads service alliance enterprises for the current community, turns them into promotion entities
 * and hands them to a view callback. Building the feed parses the item's action data and sends a
 * display mode request, whose result is kept for the "more" screen. On the first loadData, cached
 * entities are read in the background and shown if there are any, and then the server is asked;
 * later calls go straight to the server. Both requests report back through onRestComplete, told
 * apart by request id. A list response is mapped, cached under mApiKey and shown, while a list
 * error or quit shows the empty datas list.
 */
package com.taltevo.android.modual.launchpad.feedview.datasource;

import android.app.Activity;

import com.taltevo.android.cache.PromotionEntitiesCache;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.modual.launchpad.event.StatisticsEvent;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.servicealliance.ServiceAllianceActionData;
import com.taltevo.android.vendor.modual.servicealliance.fragment.ServiceAllianceCategoryFragment;
import com.taltevo.android.vendor.modual.servicealliance.fragment.ServiceAllianceDetailFragment;
import com.taltevo.android.vendor.modual.servicealliance.rest.GetServiceAllianceDisplayModeRequest;
import com.taltevo.android.vendor.modual.servicealliance.rest.ListServiceAllianceEnterpriseRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.launchpad.LaunchPadItemDTO;
import com.taltevo.rest.promotion.ModulePromotionEntityDTO;
import com.taltevo.rest.widget.OPPushInstanceConfig;
import com.taltevo.rest.yellowPage.GetServiceAllianceDisplayModeCommand;
import com.taltevo.rest.yellowPage.GetServiceAllianceDisplayModeRestResponse;
import com.taltevo.rest.yellowPage.GetServiceAllianceEnterpriseListCommand;
import com.taltevo.rest.yellowPage.ListServiceAllianceEnterpriseRestResponse;
import com.taltevo.rest.yellowPage.ServiceAllianceCategoryDisplayMode;
import com.taltevo.rest.yellowPage.ServiceAllianceDTO;
import com.taltevo.rest.yellowPage.ServiceAllianceDisplayModeDTO;
import com.taltevo.rest.yellowPage.ServiceAllianceListResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.greenrobot.eventbus.EventBus;

public class ServiceAllianceFeed extends BaseFeed implements RestCallback {

    /**
     * Parsed in init from the item's action data; its parentId and type feed the display mode
     * request, the list command, clickMore and itemClick.
     */
    private ServiceAllianceActionData serviceAllianceActionData;

    /**
     * Set on each outgoing request so the shared callbacks can route by id; the two values must
     * stay distinct.
     */
    private static final int LIST_SERVICE_ALLIANCE_ENTERPRISE_REQUEST_ID = 999;

    private static final int GET_SERVICE_ALLIANCE_DISPLAY_MODE_REQUEST_ID = 1000;
    /**
     * Starts as the LIST code and is replaced when the display mode response arrives, so a "more"
     * click before that opens the list mode.
     */
    private byte displayMode = ServiceAllianceCategoryDisplayMode.LIST.getCode();

    public ServiceAllianceFeed(Activity activity, OPPushInstanceConfig instanceConfig, LaunchPadItemDTO launchPadItemDTO) {
        super(activity, instanceConfig, launchPadItemDTO);
        // Running init here sends the display mode request as soon as the feed is built, before
        // any loadData call.
        init();
    }

    private void init() {
        serviceAllianceActionData = GsonHelper.fromJson(mLaunchPadItemDTO.getActionData(), ServiceAllianceActionData.class);
        getServiceAllianceDisplayMode(serviceAllianceActionData.parentId);
    }

    /**
     * Cache key of the list request; set in the background cache read and again before each server
     * call, and read when the list response is written back to the cache.
     */
    private String mApiKey;

    @Override
    public void clickMore() {
        // Passes displayMode as it stands at click time, together with the parent id and type from
        // the action data.
        ServiceAllianceCategoryFragment.actionActivity(mActivity, 0L, serviceAllianceActionData.parentId, serviceAllianceActionData.type, "", displayMode);
    }

    @Override
    public void itemClick(ModulePromotionEntityDTO modulePromotionEntityDTO) {
        // Entities with no metadata are ignored entirely: no navigation and no statistics event.
        // For mapped entities the metadata is the JSON of the whole ServiceAllianceDTO.
        if (modulePromotionEntityDTO != null && !Utils.isNullString(modulePromotionEntityDTO.getMetadata())) {
            String metaData = modulePromotionEntityDTO.getMetadata();
            ServiceAllianceDetailFragment.actionActivity(mActivity, metaData, serviceAllianceActionData.type);
            // The id goes in only when non-null and the location only when the launch pad item is
            // set, so the event can carry zero, one or two params.
            Map<String, String> param = new HashMap<>();
            if (modulePromotionEntityDTO.getId() != null) {
                param.put("id", String.valueOf(modulePromotionEntityDTO.getId()));
            }
            if (mLaunchPadItemDTO != null) {
                param.put("location", mLaunchPadItemDTO.getItemLocation());
            }
            StatisticsEvent statisticsEvent = new StatisticsEvent();
            statisticsEvent.param = param;
            statisticsEvent.eventName = "launchpad_on_oppush_service_alliance_item_click";
            EventBus.getDefault().post(statisticsEvent);
        }
    }

    /**
     * Set by loadData; every path that reaches updateUI starts from loadData, so it is set before
     * use.
     */
    private OnUpdateUI onUpdateUI;

    @Override
    public void loadData(OnUpdateUI onUpdateUI) {
        this.onUpdateUI = onUpdateUI;
        // Only the first call reads the cache; mCacheDataLoaded is set when that read finishes, so
        // calls made before then also take the cache path.
        if (mCacheDataLoaded) {
            listServiceAllianceEnterprise();
        } else {
            loadDataFromCacheThenServer();
        }
    }

    private boolean mCacheDataLoaded = false;

    private void loadDataFromCacheThenServer() {
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, List<ModulePromotionEntityDTO>, Object>(mActivity) {
            @Override
            protected List<ModulePromotionEntityDTO> doInBackground(Object o, Object... objects) {
                // A request is built only to get its api key, so the cache is read under the same
                // key the list request will use.
                mApiKey = createRequest().getApiKey();
                return PromotionEntitiesCache.get(mActivity, mApiKey);
            }

            @Override
            protected void onPostExecute(Object o, List<ModulePromotionEntityDTO> entityDTOs) {
                // Set even when the cache was empty, so later loads skip the cache.
                mCacheDataLoaded = true;
                // A null or empty cache shows nothing and leaves the view as it was; the server
                // call follows either way.
                if (entityDTOs != null && entityDTOs.size() > 0) {
                    updateUI(entityDTOs);
                }
                listServiceAllianceEnterprise();
            }
        });
    }

    private ListServiceAllianceEnterpriseRequest createRequest() {
        GetServiceAllianceEnterpriseListCommand cmd = new GetServiceAllianceEnterpriseListCommand();
        cmd.setOwnerId(EntityHelper.getCurrentCommunityId());
        cmd.setOwnerType("community");
        if (serviceAllianceActionData != null) {
            cmd.setType(serviceAllianceActionData.type);
            cmd.setParentId(serviceAllianceActionData.parentId);
        }
        cmd.setCategoryId(null);
        // Example: newsSize 4 gives page size 4; a missing config or newsSize leaves the page size
        // null.
        cmd.setPageSize(mInstanceConfig != null && mInstanceConfig.getNewsSize() != null ? mInstanceConfig.getNewsSize() : null);
        cmd.setNextPageAnchor(null);
        return new ListServiceAllianceEnterpriseRequest(mActivity, cmd);
    }

    private void listServiceAllianceEnterprise() {
        ListServiceAllianceEnterpriseRequest request = createRequest();
        // mApiKey is refreshed from the request actually sent, and the response handler caches
        // under this value.
        mApiKey = request.getApiKey();
        request.setRestCallback(this);
        request.setId(LIST_SERVICE_ALLIANCE_ENTERPRISE_REQUEST_ID);
        RestRequestManager.addRequest(request.call(), this);
    }

    /**
     * The response lands in onRestComplete under GET_SERVICE_ALLIANCE_DISPLAY_MODE_REQUEST_ID and
     * only updates displayMode.
     */
    private void getServiceAllianceDisplayMode(Long parentId) {
        GetServiceAllianceDisplayModeCommand cmd = new GetServiceAllianceDisplayModeCommand();
        cmd.setParentId(parentId);
        GetServiceAllianceDisplayModeRequest request = new GetServiceAllianceDisplayModeRequest(mActivity, cmd);
        request.setRestCallback(this);
        request.setId(GET_SERVICE_ALLIANCE_DISPLAY_MODE_REQUEST_ID);
        RestRequestManager.addRequest(request.call(), this);
    }

    private void updateUI(List<ModulePromotionEntityDTO> entityDTOs) {
        // Always false here, so this feed never asks the view to hide its "more" link.
        boolean isHiddenMore = false;
        onUpdateUI.updateUI(entityDTOs, isHiddenMore);
    }

    private List<ModulePromotionEntityDTO> datas = new ArrayList<>();

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case LIST_SERVICE_ALLIANCE_ENTERPRISE_REQUEST_ID:
                // resp is captured by the background task below and read off the callback thread.
                ServiceAllianceListResponse resp = ((ListServiceAllianceEnterpriseRestResponse) response).getResponse();
                ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, List<ModulePromotionEntityDTO>, Object>(mActivity) {
                    @Override
                    protected List<ModulePromotionEntityDTO> doInBackground(Object o, Object... objects) {
                        // Each DTO becomes one entity in the same order, e.g. three DTOs give
                        // three entities with id, name as subject and poster URL. Null or empty
                        // dtos give an empty list, which is still cached and shown.
                        List<ServiceAllianceDTO> dtos = resp.getDtos();
                        List<ModulePromotionEntityDTO> entities = new ArrayList<>();
                        if (CollectionUtils.isNotEmpty(dtos)) {
                            for (ServiceAllianceDTO dto : dtos) {
                                ModulePromotionEntityDTO entity = new ModulePromotionEntityDTO();
                                entity.setId(dto.getId());
                                entity.setSubject(dto.getName());
                                entity.setPosterUrl(dto.getPosterUrl());
                                entity.setMetadata(GsonHelper.toJson(dto));
                                entities.add(entity);
                            }
                        }
                        // The cache is overwritten even with an empty list, so the next cache read
                        // then has nothing to show.
                        PromotionEntitiesCache.update(mActivity, mApiKey, entities);
                        return entities;
                    }

                    @Override
                    protected void onPostExecute(Object o, List<ModulePromotionEntityDTO> entities) {
                        updateUI(entities);
                    }
                });
                break;
            case GET_SERVICE_ALLIANCE_DISPLAY_MODE_REQUEST_ID:
                GetServiceAllianceDisplayModeRestResponse restResponse = (GetServiceAllianceDisplayModeRestResponse) response;
                ServiceAllianceDisplayModeDTO serviceAllianceDisplayModeDTO = restResponse.getResponse();
                // A null response or null mode falls back to LIST rather than keeping an earlier
                // value.
                if (serviceAllianceDisplayModeDTO != null && serviceAllianceDisplayModeDTO.getDisplayMode() != null) {
                    displayMode = serviceAllianceDisplayModeDTO.getDisplayMode();
                } else {
                    displayMode = ServiceAllianceCategoryDisplayMode.LIST.getCode();
                }
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Any failed request lands here, including the display mode one. datas is never filled in this
     * class, so on a failed list request the view receives an empty list and clears its items.
     */
    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        if (request.getId() == LIST_SERVICE_ALLIANCE_ENTERPRISE_REQUEST_ID) {
            updateUI(datas);
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            case QUIT:
                // A quit on the list request is treated like a failure: the view gets the empty
                // datas list.
                if (request.getId() == LIST_SERVICE_ALLIANCE_ENTERPRISE_REQUEST_ID) {
                    updateUI(datas);
                }
                break;
            default:
                break;
        }
    }

}
