/*
 * Loads the promotion entities for an activity item on the launchpad. loadData parses the item's
 * action data; on the first call a background task reads the cached list for the request's API
 * key, shows it if it is not empty, and then requests the server, while later calls go straight to
 * the server. Every network outcome (complete, error or QUIT state) hands the current list to the
 * OnUpdateUI callback saved by loadData, so loadData must run before any request. Clicks open the
 * activity detail screen or forward the item's action, and post a statistics event on the
 * EventBus.
 */
package com.taltevo.android.modual.launchpad.feedview.datasource;

import android.app.Activity;

import com.taltevo.android.cache.PromotionEntitiesCache;
import com.taltevo.android.dispatcher.DispatchingController;
import com.taltevo.android.modual.activity.activity.ActivityDetailActivity;
import com.taltevo.android.modual.launchpad.event.StatisticsEvent;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.feed.rest.ListActivityPromotionEntitiesBySceneRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.common.ActivityActionData;
import com.taltevo.rest.common.PostDetailActionData;
import com.taltevo.rest.launchpad.LaunchPadItemDTO;
import com.taltevo.rest.promotion.ModulePromotionEntityDTO;
import com.taltevo.rest.ui.activity.ActivityListActivityPromotionEntitiesBySceneRestResponse;
import com.taltevo.rest.ui.activity.ListActivityPromotionEntitiesBySceneCommand;
import com.taltevo.rest.ui.activity.ListActivityPromotionEntitiesBySceneReponse;
import com.taltevo.rest.widget.OPPushInstanceConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * activity资讯
 */

public class ActivityFeed extends BaseFeed implements RestCallback {

    /**
     * Set to true once the cache read has finished, so later loadData calls skip the cache and
     * request the server directly.
     */
    private boolean mCacheDataLoaded = false;
    /**
     * Passed as the isMore argument of every updateUI call and as the second argument of
     * addRequest.
     */
    private boolean mIsHiddenMore = false;
    /**
     * Parsed in loadData from the launchpad item's action data; createRequest copies the
     * privileges and the category from it only when it is non-null.
     */
    private ActivityActionData mActionData;

    /**
     * The list last shown. It is replaced by the cache result, which may be null, or by the server
     * response, and is sent again unchanged on error or QUIT.
     */
    private List<ModulePromotionEntityDTO> dtos = new ArrayList<>();

    /**
     * Saved by loadData and called by the cache task and all three rest callbacks, none of which
     * checks it for null.
     */
    private OnUpdateUI onUpdateUI;

    /**
     * API key of the latest request, which the cache lookup also uses.
     */
    private String mApiKey;

    public ActivityFeed(Activity activity, OPPushInstanceConfig instanceConfig, LaunchPadItemDTO launchPadItemDTO) {
        super(activity, instanceConfig, launchPadItemDTO);
    }

    /**
     * Does nothing when there is no launchpad item; otherwise hands its action type, label and
     * data to the dispatcher.
     */
    public void clickMore() {
        if (null != mLaunchPadItemDTO) {
            DispatchingController.forward(mActivity, mLaunchPadItemDTO.getActionType(),
                    mLaunchPadItemDTO.getItemLabel(), mLaunchPadItemDTO.getActionData());
        }
    }

    @Override
    public void itemClick(ModulePromotionEntityDTO modulePromotionEntityDTO) {
        // Entities that are null, or whose metadata Utils.isNullString rejects, are ignored.
        if(modulePromotionEntityDTO != null && !Utils.isNullString(modulePromotionEntityDTO.getMetadata())) {
            String metaData = modulePromotionEntityDTO.getMetadata();

            // Navigation happens before parsing, so a parse failure still opens the detail screen
            // but posts no statistics.
            ActivityDetailActivity.actionActivity(mActivity, metaData);

            //统计activity点击
            try{
                // The metadata is read as PostDetailActionData only to get the topic and forum
                // ids; any exception here, including one from a null parse result, drops the
                // statistics event.
                PostDetailActionData actionData = GsonHelper.fromJson(metaData, PostDetailActionData.class);
                Map<String,String> param = new HashMap<String,String>();

                if(actionData.getTopicId() != null) {
                    param.put("topicId", String.valueOf(actionData.getTopicId()));
                }
                if(actionData.getForumId() != null) {
                    param.put("forumId", String.valueOf(actionData.getForumId()));
                }
                if(mLaunchPadItemDTO != null) {
                    param.put("location", mLaunchPadItemDTO.getItemLocation());
                }
                StatisticsEvent statisticsEvent = new StatisticsEvent();
                statisticsEvent.param = param;
                statisticsEvent.eventName = "launchpad_on_oppush_activity_item_click";
                EventBus.getDefault().post(statisticsEvent);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载资讯的入口
     */
    @Override
    public void loadData(OnUpdateUI onUpdateUI) {
        // Saved before any asynchronous work so that the cache task and the rest callbacks can
        // reach it.
        this.onUpdateUI = onUpdateUI;
        //获取部件配置的动作对象
        mActionData = GsonHelper.fromJson(mLaunchPadItemDTO.getActionData(), ActivityActionData.class);
        //如果有缓存数据标志位为true,直接向后台获取数据
        if (mCacheDataLoaded) {
            listActivityPromotionEntitiesByScene();
        } else {//如果为false,从缓存中取，然后请求网络
            loadDataFromCacheThenServer();
        }
    }

    /**
     * 从缓存中获取数据，然后从网络获取数据
     */
    private void loadDataFromCacheThenServer() {
        // The task is tied to mActivity through WeakAsyncTask; the cache read runs in
        // doInBackground and the follow-up runs in onPostExecute.
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, List<ModulePromotionEntityDTO>, Object>(mActivity) {
            @Override
            protected List<ModulePromotionEntityDTO> doInBackground(Object o, Object... objects) {
                // Builds a request only to read its API key, so the cache lookup uses the same key
                // as the network request that follows.
                mApiKey = createRequest().getApiKey();
                return PromotionEntitiesCache.get(mActivity, mApiKey);
            }

            @Override
            protected void onPostExecute(Object o, List<ModulePromotionEntityDTO> entityDTOS) {
                // Set before the network call so that later loadData calls skip the cache.
                mCacheDataLoaded = true;
                dtos = entityDTOS;
                // A null or empty cache shows nothing yet; the server response fills the UI
                // instead.
                if(dtos != null && dtos.size() > 0 ) {
                    onUpdateUI.updateUI(dtos, mIsHiddenMore);
                }
                // The server is always asked after the cache read, whether or not the cache had
                // data.
                listActivityPromotionEntitiesByScene();
            }
        });
    }

    /**
     * 创建请求
     */
    private ListActivityPromotionEntitiesBySceneRequest createRequest() {
        // Built fresh on each call from the current scene token, action data and configured page
        // size.
        ListActivityPromotionEntitiesBySceneCommand cmd = new ListActivityPromotionEntitiesBySceneCommand();

        //同步token
        cmd.setSceneToken(SceneHelper.getToken());
        //加载该条资讯的配置
        if (mActionData != null) {
            cmd.setPublishPrivilege(mActionData.getPublishPrivilege());
            cmd.setLivePrivilege(mActionData.getLivePrivilege());
            cmd.setCategoryId(mActionData.getCategoryId());
        }

        //这条资讯加载的数据
        cmd.setPageSize(mInstanceConfig.getNewsSize());
        // A null anchor asks for the first page every time.
        cmd.setPageAnchor(null);
        return new ListActivityPromotionEntitiesBySceneRequest(mActivity, cmd);
    }

    /**
     * 创建设置request参数，并发送request
     */
    private void listActivityPromotionEntitiesByScene() {
        // Each load builds a new request and updates mApiKey before sending, with this object as
        // the callback.
        ListActivityPromotionEntitiesBySceneRequest request = createRequest();
        mApiKey = request.getApiKey();
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), this.mIsHiddenMore);
    }


    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // The cast expects the response type of this request; the entities it carries replace
        // dtos.
        ListActivityPromotionEntitiesBySceneReponse resp = ((ActivityListActivityPromotionEntitiesBySceneRestResponse) response).getResponse();

        //获取response解析后得到的数据
        this.dtos = resp.getEntities();

        //更新数据
        onUpdateUI.updateUI(dtos, mIsHiddenMore);
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        //更新数据
        onUpdateUI.updateUI(dtos, mIsHiddenMore);
        // On error the UI gets the previous list, whether it came from the cache or an earlier
        // response.
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            // A QUIT state also sends the current list again.
            case QUIT:
                //更新数据
                onUpdateUI.updateUI(dtos, mIsHiddenMore);
                break;
            default:
                break;
        }
    }
}
