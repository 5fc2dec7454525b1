/*
 * Shows a paged, auto-advancing image carousel of banners. bindView reports status 1, loads cached
 * banners on a background task and requests fresh ones from the server at the same time. The flags
 * mFinishLoadFromLocal, mFinishLoadFromRemote and mRemoteLoadFailure decide whether the cached
 * list may still be shown and which status to report after a failure. refreshBanner is the only
 * place where a list reaches the ViewPager and indicator, and it restarts the three-second
 * auto-scroll that MainHandler drives. Taps open the banner's action through DispatchingController
 * and post a statistics event on EventBus.
 */
package com.taltevo.android.modual.launchpad.view;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.taltevo.android.R;
import com.taltevo.android.cache.BannerCache;
import com.taltevo.android.dispatcher.DispatchingController;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.modual.launchpad.event.StatisticsEvent;
import com.taltevo.android.rest.banner.GetBannersRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.viewpagerindicator.CyclicCirclePageIndicator;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.banner.BannerDTO;
import com.taltevo.rest.banner.GetBannersRestResponse;
import com.taltevo.rest.ui.banner.GetBannersBySceneCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.greenrobot.eventbus.EventBus;

public class Banner extends LaunchPadBaseView implements CyclicCirclePageIndicator.OnPageScrollStateChanged, RestCallback {

    private static final String TAG = Banner.class.getSimpleName();
    /**
     * The message code for one auto-scroll tick, handled by MainHandler.
     */
    private static final int MSG_CODE_AUTO_SCROLL = 10;

    private CyclicCirclePageIndicator mIndicator;
    private ViewPager mPager;
    private LinearLayout mLayoutIndicator;
    private BannerAdapter mBannerAdapter;
    private List<BannerDTO> mBannerDTOS;
    /**
     * Created with the looper of the thread that constructs this view, so each tick runs on that
     * thread.
     */
    private Handler mHandler = new MainHandler();
    private String restTag = "";
    private GetBannersRequest mRequest;
    /**
     * Set when the server request is done, has failed or has quit, and reset to false when a new
     * request starts running.
     */
    private boolean mFinishLoadFromRemote = false;
    private boolean mFinishLoadFromLocal = false;
    /**
     * Records a server failure that happened before the cache finished, so the cache result can
     * still be shown and status 3 reported if it is empty.
     */
    private boolean mRemoteLoadFailure = false;
    /**
     * True while the user drags the pager; while it is set, no tick is scheduled.
     */
    private boolean isBannerMoved;
    /**
     * Root view; it is nulled in onDestroy, and refreshBanner checks it before touching child
     * views.
     */
    private View view;

    public Banner(FragmentActivity context, Handler handler, RequestHandler requestHandler) {
        super(context, handler, requestHandler);
    }

    @Override
    public View newView() {
        mHiddenInEmpty = false;
        view = LayoutInflater.from(mContext).inflate(R.layout.launchpad_layout_banner, null);
        mPager = (ViewPager) view.findViewById(R.id.pager);
        mLayoutIndicator = (LinearLayout) view.findViewById(R.id.layout_indicator);
        mLayoutIndicator.setGravity(Gravity.RIGHT);
        mIndicator = (CyclicCirclePageIndicator) view.findViewById(R.id.indicator);
        mIndicator.setScrollStateChangedListener(this);
        // The carousel starts empty until the cache or the server delivers banners.
        mIndicator.setCount(0);
        mPager.setAdapter(null);
        // Schedules the first tick now; the handler does nothing until an adapter exists.
        autoRefreshBanner(true);
        return view;
    }

    @Override
    public void bindView() {
        updateStatus(1);
        loadFromCache();
        loadItems();
    }

    @Override
    public void updateData() {
        loadItems();
    }

    @Override
    public void onDestroy() {
        view = null;
        autoRefreshBanner(false);
        super.onDestroy();
    }

    @Override
    public void onScrollStateChanged(boolean isMoving) {
        // When dragging starts, the pending tick is removed. When dragging ends, a new tick is
        // scheduled 3000 ms later.
        isBannerMoved = isMoving;
        startRefreshBanner(mHandler, MSG_CODE_AUTO_SCROLL, 3000);
    }

    /**
     * Reads the cache off the main thread. The result is shown only if the server has not answered
     * yet or has failed; for example, when the server reply arrives first, the cached list is
     * discarded.
     */
    private void loadFromCache() {
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, List<BannerDTO>, Object>(mContext) {
            @Override
            protected List<BannerDTO> doInBackground(Object o, Object... params) {
                return BannerCache.get(mContext, SceneHelper.getToken(), mItemLocation, parseTargetGroup(mLayoutGroup));
            }

            @Override
            protected void onPostExecute(Object o, List<BannerDTO> bannerDTOs) {
                mFinishLoadFromLocal = true;
                if (!mFinishLoadFromRemote || mRemoteLoadFailure) {
                    refreshBanner(bannerDTOs);
                }
            }
        });
    }

    /**
     * Without a target group no request is sent, and the view keeps whatever the cache showed.
     */
    private void loadItems() {
        String targetGroup = parseTargetGroup(mLayoutGroup);
        if (!Utils.isNullString(targetGroup)) {
            GetBannersBySceneCommand cmd = new GetBannersBySceneCommand();
            cmd.setBannerLocation(mItemLocation);
            cmd.setBannerGroup(targetGroup);
            cmd.setSceneToken(SceneHelper.getToken());
            synchronized (restTag) {
                restTag = cmd.toString();
                // Cancels the previous request so that only the reply matching the new restTag can
                // arrive.
                cancelUpdateData();
                mRequest = new GetBannersRequest(mContext, cmd);
                mRequest.setRestCallback(this);
                mRequestHandler.call(mRequest.call());
            }
        }
    }

    @Override
    public void cancelUpdateData() {
        if (mRequest != null) {
            mRequest.setRestCallback(null);
            mRequest.cancel();
            mRequest = null;
        }
        super.cancelUpdateData();
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // A reply is applied when its command string matches restTag, or when either side is null.
        // The method returns true in every case.
        if (request.getCommand() == null || restTag == null || request.getCommand().toString().equals(restTag)) {
            mFinishLoadFromRemote = true;
            GetBannersRestResponse restResponse = (GetBannersRestResponse) response;
            List<BannerDTO> items = restResponse.getResponse();
            refreshBanner(items);
            // An empty server list clears the carousel in refreshBanner and then reports status 4.
            if (items == null || items.size() == 0) {
                updateStatus(4);
            }
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        onGetBannerFailed();
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            case RUNNING:
                // A new request clears both flags, so a cache result that arrives later may be
                // shown again until the server finishes.
                mFinishLoadFromRemote = false;
                mRemoteLoadFailure = false;
                break;

            case DONE:
                mFinishLoadFromRemote = true;
                break;

            case QUIT:
                // Quitting is handled the same way as an error.
                onGetBannerFailed();
                break;

            default:
                break;
        }
    }

    /**
     * If the cache has already finished, reports status 2 when pages are showing and status 3 when
     * none are. Otherwise it only records the failure and leaves the status to the cache result.
     */
    private void onGetBannerFailed() {
        mFinishLoadFromRemote = true;
        if (mFinishLoadFromLocal) {
            if (mBannerAdapter != null && mBannerAdapter.getCount() > 0) {
                updateStatus(2);
            } else {
                updateStatus(3);
            }
        } else {
            mRemoteLoadFailure = true;
        }
    }

    /**
     * Synchronized because the cache result and the server reply can both call it. A non-empty
     * list whose JSON equals the one already shown only reports status 2, so the pager is not
     * rebuilt and keeps its current page.
     */
    private synchronized void refreshBanner(List<BannerDTO> bannerDTOList) {
        if (CollectionUtils.isNotEmpty(bannerDTOList) && GsonHelper.toJson(bannerDTOList).equals(GsonHelper.toJson(mBannerDTOS))) {
            updateStatus(2);
        } else {
            // After this line mBannerDTOS is never null, so the JSON comparison above always has a
            // list to compare against.
            mBannerDTOS = bannerDTOList == null ? new ArrayList<BannerDTO>() : bannerDTOList;
            if (bannerDTOList != null && bannerDTOList.size() != 0) {
                mBannerAdapter = new BannerAdapter(bannerDTOList);
                if (mPager != null) {
                    mPager.setAdapter(mBannerAdapter);
                }
                if (mIndicator != null) {
                    mIndicator.setVisibility(View.VISIBLE);
                    mIndicator.setCount(bannerDTOList.size());
                    // Ties the indicator to the pager starting at page 0, matching the newly set
                    // adapter.
                    mIndicator.setViewPager(mPager, 0);
                }
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
                updateStatus(2);
                // Restarts the three-second timer, unless the user is dragging.
                startRefreshBanner(mHandler, MSG_CODE_AUTO_SCROLL, 3000);
            } else {
                // An empty or null list stops the ticks and, while the view still exists, clears
                // the indicator and the pager.
                if (mHandler != null) {
                    mHandler.removeMessages(MSG_CODE_AUTO_SCROLL);
                }
                if (view != null) {
                    mIndicator.setCount(0);
                    mIndicator.setVisibility(View.GONE);
                    if (mPager != null) {
                        mPager.setAdapter(null);
                    }
                    mBannerAdapter = null;
                }
                // Status 3 is reported only when a server failure has already been recorded;
                // otherwise the carousel is cleared without a status change.
                if (mRemoteLoadFailure) {
                    updateStatus(3);
                }
            }
        }
    }

    /**
     * Keeps at most one pending tick: while dragging it cancels the pending tick, and otherwise it
     * replaces it with one that fires after the delay.
     */
    private void startRefreshBanner(Handler handler, int msgId, int delay) {
        if (isBannerMoved) {
            handler.removeMessages(msgId);
        } else {
            if (handler.hasMessages(msgId)) {
                handler.removeMessages(msgId);
            }
            handler.sendEmptyMessageDelayed(msgId, delay);
        }
    }

    /**
     * Always clears pending ticks first, so enabling it twice still leaves a single tick.
     */
    private void autoRefreshBanner(boolean enable) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_CODE_AUTO_SCROLL);
        }
        if (enable && mHandler != null) {
            mHandler.sendEmptyMessageDelayed(MSG_CODE_AUTO_SCROLL, 3000);
        }
    }

    /**
     * Inflates a fresh page for each position and removes it in destroyItem. The page view itself
     * serves as the key object, which is why isViewFromObject compares by identity.
     */
    private class BannerAdapter extends PagerAdapter {

        private List<BannerDTO> mBannerDTOList;

        public BannerAdapter(List<BannerDTO> bannerDTOList) {
            mBannerDTOList = bannerDTOList;
        }

        @Override
        public int getCount() {
            return mBannerDTOList == null ? 0 : mBannerDTOList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View contentView = View.inflate(container.getContext(), R.layout.banner_page_view, null);
            NetworkImageView img = (NetworkImageView) contentView.findViewById(R.id.banner_page);
            img.setImageMaxHeight(0);
            img.setImageMaxWidth(0);
            BannerDTO banner = getBanner(position);
            // A banner without a poster path loads an empty URL instead of passing null.
            RequestManager.applyPortrait(img, banner != null && banner.getPosterPath() != null ? banner.getPosterPath() : "");
            if (banner != null) {
                // The banner is stored in the tag so that the shared click listener knows which
                // banner was tapped.
                contentView.setTag(banner);
            }
            contentView.setOnClickListener(mOnClickListener);
            container.addView(contentView);
            return contentView;
        }

        private BannerDTO getBanner(int index) {
            // An out-of-range index yields null, and the page is then shown without a tag.
            return mBannerDTOList!= null && index < mBannerDTOList.size() ? mBannerDTOList.get(index) : null;
        }

        public View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    BannerDTO banner = (BannerDTO) v.getTag();
                    if (banner != null) {
                        DispatchingController.forward(mContext, banner.getActionType(), banner.getName(), banner.getActionData());

                        // 埋点
                        Map<String, String> param = new HashMap<>();
                        // A missing id is reported as 0 together with the banner location.
                        param.put("id", String.valueOf(banner.getId() == null ? 0 : banner.getId()));
                        param.put("location", mItemLocation);
                        StatisticsEvent statisticsEvent = new StatisticsEvent();
                        statisticsEvent.param = param;
                        statisticsEvent.eventName = "launchpad_on_banner_click";
                        EventBus.getDefault().post(statisticsEvent);
                    }
                }
            }
        };
    }

    /**
     * Each tick moves to the next page without animation and wraps to 0 at the end. For example,
     * with 3 pages on index 2, the next index 3 is not below 3, so it becomes 0. The next tick is
     * scheduled only when there is more than one page.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE_AUTO_SCROLL:
                    if (mPager != null && mBannerAdapter != null) {
                        int index = mPager.getCurrentItem() + 1;
                        if (index >= mBannerAdapter.getCount()) {
                            index = 0;
                        }
                        mPager.setCurrentItem(index, false);
                        if (mHandler != null && mBannerAdapter.getCount() > 1) {
                            mHandler.sendEmptyMessageDelayed(MSG_CODE_AUTO_SCROLL, 3000);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
