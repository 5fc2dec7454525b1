/*
 * Loads business promotion entities for a launchpad item, using the same cache-then-server flow as
 * the activity feed. The first loadData call reads the cached list on a background task and shows
 * it only when it is not empty, then requests the server; later calls request the server directly.
 * The response, an error or a QUIT state each pass the current list to the OnUpdateUI callback
 * saved by loadData. Item clicks parse the metadata for a URL and an id, redirect to the URL and
 * post a statistics event.
 */
package com.taltevo.android.modual.launchpad.feedview.datasource;

import android.app.Activity;

import com.taltevo.android.browser.oauth.UrlHandler;
import com.taltevo.android.cache.PromotionEntitiesCache;
import com.taltevo.android.dispatcher.DispatchingController;
import com.taltevo.android.modual.launchpad.event.StatisticsEvent;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.feed.rest.ListBusinessPromotionEntitiesRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.business.ListBusinessPromotionEntitiesCommand;
import com.taltevo.rest.business.ListBusinessPromotionEntitiesReponse;
import com.taltevo.rest.business.ListBusinessPromotionEntitiesRestResponse;
import com.taltevo.rest.launchpad.LaunchPadItemDTO;
import com.taltevo.rest.promotion.ModulePromotionEntityDTO;
import com.taltevo.rest.widget.OPPushInstanceConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 商家推广资讯
 */

public class BizFeed extends BaseFeed implements RestCallback {

    /**
     * Set to true after the first cache read, so later loadData calls go straight to the server.
     */
    private boolean mCacheDataLoaded = false;
    private boolean mIsHiddenMore = false;

    /**
     * Last list shown. Unlike the activity feed, a null or empty cache result does not replace it,
     * so an error still shows the previous list or the initial empty list.
     */
    private List<ModulePromotionEntityDTO> mModulePromotionEntityDTOS = new ArrayList<>();

    /**
     * Saved by loadData; every later step calls it without a null check.
     */
    private OnUpdateUI onUpdateUI;

    private String mApiKey;

    public BizFeed(Activity activity, OPPushInstanceConfig opPushInstanceConfig, LaunchPadItemDTO dto) {
        super(activity, opPushInstanceConfig, dto);
    }

    public void clickMore() {
        // Without a launchpad item nothing happens; otherwise the item's action is forwarded.
        if (null != mLaunchPadItemDTO) {
            DispatchingController.forward(mActivity, mLaunchPadItemDTO.getActionType(),
                    mLaunchPadItemDTO.getItemLabel(), mLaunchPadItemDTO.getActionData());
        }
    }

    /**
     * 浏览事件处理
     */
    @Override
    public void itemClick(ModulePromotionEntityDTO modulePromotionEntityDTO) {
        if(modulePromotionEntityDTO != null && !Utils.isNullString(modulePromotionEntityDTO.getMetadata())) {
            String metaData = modulePromotionEntityDTO.getMetadata();
            ActionData data = null;
            try {
                // A metadata string that fails to parse is only logged, which leaves data null and
                // skips both the redirect and the statistics.
                data = GsonHelper.fromJson(metaData, ActionData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(data != null) {
                // The redirect happens before the statistics event is built.
                UrlHandler.redirect(mActivity, data.url);

                //统计点击
                Map<String,String> param = new HashMap<String,String>();

                // The id is recorded only when the metadata carries commoNo.
                if(data.commoNo != null) {
                    param.put("id", data.commoNo);
                }
                if(mLaunchPadItemDTO != null) {
                    param.put("location", mLaunchPadItemDTO.getItemLocation());
                }
                StatisticsEvent statisticsEvent = new StatisticsEvent();
                statisticsEvent.param = param;
                statisticsEvent.eventName = "launchpad_on_oppush_biz_item_click";
                EventBus.getDefault().post(statisticsEvent);
            }
        }
    }

    @Override
    public void loadData(OnUpdateUI onUpdateUI) {
        // The callback must be stored before loading starts, because the cache task and the rest
        // callbacks use it.
        this.onUpdateUI = onUpdateUI;
        //如果有缓存数据标志位为true,直接向后台获取数据
        if (mCacheDataLoaded) {
            listBusinessPromotionEntities();
        } else {//如果为false,从缓存中取，然后请求网络
            loadDataFromCacheThenServer();
        }
    }

    /**
     * 从缓存中获取数据，然后从网络获取数据
     */
    private void loadDataFromCacheThenServer() {
        // The cache lookup runs off the UI thread; onPostExecute updates the UI and then starts
        // the network request.
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, List<ModulePromotionEntityDTO>, Object>(mActivity) {
            @Override
            protected List<ModulePromotionEntityDTO> doInBackground(Object o, Object... objects) {
                // A request is built here only for its API key, so the cache and the network
                // request use the same key.
                mApiKey = createRequest().getApiKey();
                return PromotionEntitiesCache.get(mActivity, mApiKey);
            }

            @Override
            protected void onPostExecute(Object o, List<ModulePromotionEntityDTO> entityDTOS) {
                mCacheDataLoaded = true;
                // Only a non-empty cache result replaces the list and is shown, always with isMore
                // set to false.
                if(entityDTOS != null && entityDTOS.size() > 0) {
                    mModulePromotionEntityDTOS = entityDTOS;
                    onUpdateUI.updateUI(mModulePromotionEntityDTOS, false);
                }
                // The server request always follows, even after a cache hit.
                listBusinessPromotionEntities();
            }
        });
    }

    /**
     * 创建请求
     */
    private ListBusinessPromotionEntitiesRequest createRequest() {
        // Page size and recommend type come from the instance config only when it is non-null;
        // otherwise the command keeps its defaults.
        ListBusinessPromotionEntitiesCommand cmd = new ListBusinessPromotionEntitiesCommand();
        //这条资讯加载的数据
        if (mInstanceConfig != null) {
            cmd.setPageSize(mInstanceConfig.getNewsSize());
            cmd.setRecommendType(mInstanceConfig.getRecommendType());
        }
        return new ListBusinessPromotionEntitiesRequest(mActivity, cmd);
    }

    /**
     * 创建设置request参数，并发送request
     */
    private void listBusinessPromotionEntities() {
        // Each load builds a new request, records its API key, registers this feed as the callback
        // and queues it with this object as the second argument.
        ListBusinessPromotionEntitiesRequest request = createRequest();
        mApiKey = request.getApiKey();
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), this);

    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // The cast expects the response type of this request; its entities replace the stored
        // list.
        ListBusinessPromotionEntitiesReponse resp = ((ListBusinessPromotionEntitiesRestResponse) response).getResponse();
        //获取response解析后得到的数据
        mModulePromotionEntityDTOS = resp.getEntities();

        //更新数据
        onUpdateUI.updateUI(mModulePromotionEntityDTOS, this.mIsHiddenMore);
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        //更新数据
        onUpdateUI.updateUI(mModulePromotionEntityDTOS, this.mIsHiddenMore);
        // An error shows whatever list is already stored.
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            // QUIT resends the stored list the same way an error does.
            case QUIT:
                //更新数据
                onUpdateUI.updateUI(mModulePromotionEntityDTOS, mIsHiddenMore);
                break;
            default:
                break;
        }
    }

    /**
     * Gson target for item metadata: url is the redirect target and commoNo becomes the "id"
     * statistics parameter.
     */
    private class ActionData {
        String commoNo;
        String url;
    }
}
