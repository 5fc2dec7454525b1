/*
 * Shows a launch-pad feed block whose items come from two sources at once: a background read of
 * the local cache and a server request keyed by scene token, item group and location. Both sources
 * fill the shared itemDTOs list, and updateUI builds a style-specific FeedBaseView from the first
 * item, or refreshes the existing one. The three load flags decide which source wins: a cache
 * result is applied only while the remote load is unfinished or has failed. restTag holds the
 * command string of the latest request, so responses to older requests are dropped.
 */
package com.taltevo.android.modual.launchpad.view;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.everhomes.compat.launchpad.LaunchPadLayoutGroupDTO;
import com.taltevo.android.R;
import com.taltevo.android.cache.LaunchPadItemsCache;
import com.taltevo.android.modual.launchpad.LaunchPadLayoutUtils;
import com.taltevo.android.modual.launchpad.feedview.FeedViewStyleMapping;
import com.taltevo.android.modual.launchpad.feedview.view.FeedBaseView;
import com.taltevo.android.rest.launchpad.GetLaunchPadItemsRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.launchpad.GetLaunchPadItemsCommandResponse;
import com.taltevo.rest.launchpad.GetLaunchPadItemsRestResponse;
import com.taltevo.rest.launchpad.LaunchPadItemDTO;
import com.taltevo.rest.promotion.ModulePromotionEntityDTO;
import com.taltevo.rest.ui.launchpad.GetLaunchPadItemsBySceneCommand;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class FeedView extends LaunchPadBaseView implements RestCallback, FeedBaseView.OnDataUpdatedListener {

    private static final String TAG = FeedView.class.getSimpleName();

    /**
     * String form of the most recent request command; onRestComplete ignores any response whose
     * command string differs. The field is reassigned inside the block that locks on it.
     */
    private String restTag = "";

    private GetLaunchPadItemsRequest mRequest;
    private LinearLayout view;
    /**
     * Shared by the cache and remote paths, and each path replaces its contents wholesale;
     * updateUI only reads element 0.
     */
    private List<LaunchPadItemDTO> itemDTOs = new ArrayList<>();
    private boolean mFinishLoadFromRemote = false;
    private boolean mFinishLoadFromLocal = false;
    private boolean mRemoteLoadFailure = false;
    private FeedBaseView mFeedView;
    /**
     * First item last used to build mFeedView, compared by toString to decide between refreshing
     * the child and rebuilding it.
     */
    private LaunchPadItemDTO mLaunchPadItemDTO;

    public FeedView(FragmentActivity context, Handler uiHandler, RequestHandler requestHandler) {
        super(context, uiHandler, requestHandler);
    }

    @Override
    public View newView() {
        view = (LinearLayout) mLayoutInflater.inflate(R.layout.feed_view, null);
        return view;
    }

    @Override
    public void bindView() {
        // The view is null when newView was never called or after onDestroy, so the block is
        // hidden and nothing loads.
        if (view == null) {
            hide();
            return;
        }
        // Status 1 is set first. The cache read runs asynchronously, so the remote request starts
        // without waiting for it.
        updateStatus(1);
        loadCache();
        loadItems(mLayoutGroup, mItemLocation);
    }

    @Override
    public void updateData() {
        super.updateData();
        // Only the remote flags are cleared, because updateData refetches from the server and
        // leaves the cache result that already arrived in place.
        mFinishLoadFromRemote = false;
        mRemoteLoadFailure = false;
        loadItems(mLayoutGroup, mItemLocation);
    }

    @Override
    public void onDestroy() {
        view = null;
        super.onDestroy();
    }

    private void loadItems(final LaunchPadLayoutGroupDTO layoutGroup, final String location) {
        GetLaunchPadItemsBySceneCommand cmd = new GetLaunchPadItemsBySceneCommand();
        cmd.setItemGroup(parseTargetGroup(layoutGroup));
        cmd.setItemLocation(location);
        cmd.setSceneToken(SceneHelper.getToken());
        synchronized (restTag) {
            // restTag is set before the old request is cancelled, so any late response from the
            // old request no longer matches it.
            restTag = cmd.toString();
            cancelUpdateData();
            // This same config string keys the cache lookup in loadCache.
            mRequest = new GetLaunchPadItemsRequest(mContext, cmd, LaunchPadLayoutUtils.getInstanceConfigString(mLayoutGroup));
            mRequest.setRestCallback(this);
            mRequestHandler.call(mRequest.call());
        }
    }

    @Override
    public void cancelUpdateData() {
        if (mRequest != null) {
            // The callback is detached before cancelling so a cancelled request can no longer
            // reach onRestComplete or onRestError.
            mRequest.setRestCallback(null);
            mRequest.cancel();
            mRequest = null;
        }
        super.cancelUpdateData();
    }

    private void loadCache() {
        if (mLayoutGroup != null) {
            ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, List<LaunchPadItemDTO>, Object>(mContext) {
                @Override
                protected List<LaunchPadItemDTO> doInBackground(Object o, Object... params) {
                    // Runs off the main thread. The lookup is keyed by scene token, location and
                    // layout config string.
                    return LaunchPadItemsCache.get(mContext, SceneHelper.getToken(), mItemLocation, LaunchPadLayoutUtils.getInstanceConfigString(mLayoutGroup));
                }

                @Override
                protected void onPostExecute(Object o, List<LaunchPadItemDTO> items) {
                    mFinishLoadFromLocal = true;
                    // The cache result is applied if no remote result has arrived yet, or if the
                    // remote load failed before the cache finished, so it never overwrites fresh
                    // server data.
                    if (!mFinishLoadFromRemote || mRemoteLoadFailure) {
                        itemDTOs.clear();
                        itemDTOs.addAll(items);
                        updateUI();
                    }
                }
            });
        }
    }

    /**
     * With an empty list this only sets status 3 when a remote failure is recorded; otherwise the
     * current status is left as it is.
     */
    private synchronized void updateUI() {
        if (CollectionUtils.isEmpty(itemDTOs)) {
            if (mRemoteLoadFailure) {
                updateStatus(3);
            }
            return;
        }
        LaunchPadItemDTO remoteLaunchPadItemDTO = itemDTOs.get(0);
        // When the first item prints the same as the one already shown and a child view exists,
        // the child is refreshed in place rather than rebuilt.
        if (remoteLaunchPadItemDTO != null
                && mLaunchPadItemDTO != null
                && mLaunchPadItemDTO.toString().equals(remoteLaunchPadItemDTO.toString())
                && mFeedView != null) {
            mFeedView.updateData(mLaunchPadItemDTO);
        } else {
            mLaunchPadItemDTO = remoteLaunchPadItemDTO;

            if (view != null) view.removeAllViews();

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Instantiate the feed view class registered for this layout style
            if (!TextUtils.isEmpty(mLayoutGroup.getStyle())) {
                FeedViewStyleMapping feedViewStyleMapping = new FeedViewStyleMapping();
                Class<? extends FeedBaseView> feedViewClass = feedViewStyleMapping.getFeedViewClassByStyle(mLayoutGroup.getStyle());
                if (null != feedViewClass) {
                    try {
                        // The style class must declare an (Activity, LaunchPadLayoutGroupDTO,
                        // LaunchPadItemDTO) constructor. If reflection fails, the stack trace is
                        // printed and no child is added.
                        Constructor<? extends FeedBaseView> constructor = feedViewClass.getDeclaredConstructor(Activity.class, LaunchPadLayoutGroupDTO.class, LaunchPadItemDTO.class);
                        mFeedView = constructor.newInstance(mContext, mLayoutGroup, remoteLaunchPadItemDTO);
                        mFeedView.setOnDataUpdatedListener(this);

                        if (view != null) view.addView(mFeedView.getView(mLayoutInflater, view), params);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Status 2 is set after every rebuild, including when no child view could be created.
            updateStatus(2);
        }
    }

    // rest callback
    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {

        // The stale-response check is skipped when the request, its command or restTag is null,
        // and the response is then processed.
        if (request != null && request.getCommand() != null && restTag != null) {
            if (!request.getCommand().toString().equals(restTag)) {
                return true;
            }
        }
        mFinishLoadFromRemote = true;
        GetLaunchPadItemsRestResponse resp = (GetLaunchPadItemsRestResponse) response;
        GetLaunchPadItemsCommandResponse itemResp = resp.getResponse();
        // An empty or missing item list clears itemDTOs, so earlier cache data is discarded.
        itemDTOs.clear();
        if (itemResp != null && itemResp.getLaunchPadItems() != null) {
            itemDTOs.addAll(itemResp.getLaunchPadItems());
        }
        updateUI();

        if (CollectionUtils.isEmpty(itemDTOs)) {
            // Runs after updateUI, which returns early on an empty list, so status 4 ends up as
            // the final status here.
            updateStatus(4);
        }

        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        onGetDataFailed();
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            case RUNNING:
                this.mFinishLoadFromRemote = false;
                this.mRemoteLoadFailure = false;
                break;
            case QUIT:
                // A request that quits is handled the same way as a REST error.
                onGetDataFailed();
                break;
        }
    }

    /**
     * Called by the child feed view with its entity list. A null or empty list gives status 4,
     * anything else status 2.
     */
    @Override
    public void onDataUpdated(List<ModulePromotionEntityDTO> entities) {
        // 更新状态
        if (entities == null || entities.size() == 0) {
            updateStatus(4);
        } else {
            updateStatus(2);
        }
    }

    private void onGetDataFailed() {
        mFinishLoadFromRemote = true;

        // If the cache has already been applied, status 3 is shown only when it held nothing.
        // Otherwise the failure is recorded so that loadCache applies its result and updateUI can
        // report status 3 when that result is empty.
        if (mFinishLoadFromLocal) {
            if (CollectionUtils.isEmpty(itemDTOs)) {
                updateStatus(3);
            }
        } else {
            mRemoteLoadFailure = true;
        }
    }
}
