/*
 * Shows a launchpad bulletin strip: an icon plus a MarqueeView that cycles the subjects of posts
 * fetched for the current scene. bindView applies the layout-group config, loads cached posts on a
 * background task and starts a remote ListNoticeBySceneRequest. Both results flow into updateUI,
 * which keeps mBulletList and the marquee in step and picks a status. The cache callback and the
 * REST callbacks share mFinishLoadFromRemote, mFinishLoadFromLocal and mRemoteLoadFailure, so
 * whichever finishes last decides what is shown. A network listener, registered in newView and
 * removed in onDestroy, repeats the request when connectivity returns while the status is 4.
 */
package com.taltevo.android.modual.launchpad.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.cache.PostCache;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.forum.ForumHelper;
import com.taltevo.android.forum.fragment.PostShotsInCategoryFragment;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.modual.launchpad.LaunchPadLayoutUtils;
import com.taltevo.android.modual.launchpad.event.StatisticsEvent;
import com.taltevo.android.rest.forum.ListNoticeBySceneRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.marqueeview.MarqueeView;
import com.taltevo.android.tools.NetHelper;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.forum.ListPostCommandResponse;
import com.taltevo.rest.forum.PostDTO;
import com.taltevo.rest.forum.TopicPublishStatus;
import com.taltevo.rest.ui.forum.ForumListNoticeBySceneRestResponse;
import com.taltevo.rest.ui.forum.ListNoticeBySceneCommand;
import com.taltevo.rest.visibility.VisibleRegionType;
import com.taltevo.rest.widget.BulletinsInstanceConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.greenrobot.eventbus.EventBus;

public class Bulletin extends LaunchPadBaseView implements RestCallback, NetHelper.NetStateListener {
    private static final String TAG = Bulletin.class.getSimpleName();

    /**
     * Backing list for the marquee; it is cleared and refilled only in updateUI, and marquee item
     * positions index into it.
     */
    private List<PostDTO> mBulletList = new ArrayList<>();

    /**
     * The in-flight request, kept so cancelUpdateData can detach its callback and cancel it; null
     * when nothing is pending.
     */
    private ListNoticeBySceneRequest mRequest;

    private int mRowCount = 1; // 公告显示的行数
    private int mNoticeCount = 1; // 一个公告中标题的列数
    private byte mStyle = 1; // 显示方式；一：默认；二：自定义

    private byte mShadow = 0;// 0：无阴影+白底；1.有阴影+白底;

    private LayoutInflater mInflater;
    private View mDivider;
    private NetworkImageView mImgBulletin;
    private MarqueeView mMarqueeView;

    private String mIconUrl;

    /** 表示远程请求有没有结束；因为还有一种情况是没有联网，没有回调，占位图会一直起效，所以也做标记。*/
    private boolean mFinishLoadFromRemote = false;
    /** 表示本地缓存有没有加载过；如果加载过UI来不及显示，那么在远程加载过程中就不显示占位图和“加载更多”；*/
    private boolean mFinishLoadFromLocal = false;
    /** 远程请求失败，当本地缓存加载结束，根据标记以显示占位图；*/
    private boolean mRemoteLoadFailure = false;

    public Bulletin(FragmentActivity activity, Handler handler, RequestHandler requestHandler) {
        super(activity, handler, requestHandler);
        mHiddenInitial = true;
    }

    @Override
    public View newView() {
        mInflater = LayoutInflater.from(mContext);
        mView = mInflater.inflate(R.layout.launchpad_layout_bulletin, null);
        mDivider = mView.findViewById(R.id.divider);
        mImgBulletin = (NetworkImageView) mView.findViewById(R.id.img_bulletin);
        mImgBulletin.setOnClickListener(mOnClickListener);

        mMarqueeView = (MarqueeView) mView.findViewById(R.id.view_marquee);
        mMarqueeView.setOnItemClickListener(mOnBulletinItemClickListener);

        // The view starts in status 1 before any data arrives; the listener is added weakly and
        // removed again in onDestroy.
        updateStatus(1);
        TaltevoApp.getNetHelper().addWeakListener(this);
        return mView;
    }

    @Override
    public void bindView() {
        // Config runs first because it sizes the icon and sets the background. The cache load runs
        // asynchronously while the remote request starts, so either may finish first.
        setConfig();
        loadFromCache();
        updateData();
    }

    @Override
    public void onDestroy() {
        mView = null;
        TaltevoApp.getNetHelper().removeWeakListener(this);
        super.onDestroy();
    }

    @Override
    public void updateData() {
        // A repeated call drops the earlier request before starting another, so only one request's
        // callbacks can reach updateUI.
        cancelUpdateData();
        requestBulletin();
    }

    @Override
    public void cancelUpdateData() {
        if (mRequest != null) {
            // The callback is cleared before cancel so a response already on its way is not
            // delivered to this view.
            mRequest.setRestCallback(null);
            mRequest.cancel();
            mRequest = null;
        }
        super.cancelUpdateData();
    }

    private void setConfig() {
        // 解析config
        BulletinsInstanceConfig config = LaunchPadLayoutUtils.getInstanceConfig(mLayoutGroup, BulletinsInstanceConfig.class);
        if (config != null) {
            if (config.getRowCount() != null) {
                mRowCount = config.getRowCount();
            }
            if (config.getNoticeCount() != null) {
                mNoticeCount = config.getNoticeCount();
            }
            if (config.getStyle() != null) {
                mStyle= config.getStyle();
            }
            if (config.getIconUrl() != null) {
                mIconUrl= config.getIconUrl();
            }
            if (config.getShadow() != null) {
                mShadow= config.getShadow();
            }

            // Example: rowCount 1 with noticeCount 2 gives noticeCount 1, which also selects the
            // single-column icon below.
            mNoticeCount = Math.min(mRowCount, mNoticeCount); // 列数不能大于行数
        }
        int pixel = 0;
        ViewGroup.LayoutParams layoutParams = mImgBulletin.getLayoutParams();

        switch (mStyle) {
            case 2: // 自定义
                // Style 2 loads mIconUrl over a default drawable and hides the divider. Other
                // styles use a bundled icon chosen by column count: 29dp for one column, 40dp for
                // two.
                int defaultCustomIconRes = R.drawable.component_launchpad_bulletin_announcement_custom_default_icon;
                pixel = StaticUtils.dpToPixel(29);
                RequestManager.applyPortrait(mImgBulletin, defaultCustomIconRes, mIconUrl);
                mDivider.setVisibility(View.GONE);
                break;
            default:
                int defaultIconRes;
                if (mNoticeCount <= 1) { // 一列
                    defaultIconRes = R.drawable.component_launchpad_bulletin_announcement_default_single_words_icon;
                    pixel = StaticUtils.dpToPixel(29);
                } else { // 两列
                    defaultIconRes = R.drawable.component_launchpad_bulletin_announcement_default_double_words_icon;
                    pixel = StaticUtils.dpToPixel(40);
                }
                RequestManager.applyPortrait(mImgBulletin, defaultIconRes, null);
                mDivider.setVisibility(View.VISIBLE);
                break;
        }
        // The icon is square, so the same pixel size is used for width and height.
        layoutParams.width = pixel;
        layoutParams.height = pixel;
        mImgBulletin.setLayoutParams(layoutParams);
        mMarqueeView.setConfig(mRowCount, mNoticeCount);

        // The background depends on mStyle and mShadow, so it is built only after both are read.
        mView.setBackgroundDrawable(getBackgroundDrawable());
    }

    private synchronized void addBulletinItemViews() {
        // Flipping is stopped and the old rows removed before rebuilding, so a refresh never
        // leaves stale rows; an empty list leaves the marquee cleared and stopped.
        mMarqueeView.stopFlipping();
        mMarqueeView.removeAllViews();

        if (mBulletList == null || mBulletList.size() == 0) {
            // nothing
        } else {
            List<MarqueeView.ItemModule> list = new ArrayList<>();
            for (int i = 0; i < mBulletList.size(); i++) {
                PostDTO postDTO = mBulletList.get(i);
                // Posts without an id or subject are skipped, but each ItemModule keeps its index
                // i in mBulletList, so a click still maps to the right post. For example, if post
                // 0 has no subject, the first shown row carries position 1.
                if(postDTO != null && postDTO.getId() != null && !Utils.isNullString(postDTO.getSubject())) {
                    list.add(new MarqueeView.ItemModule(i, postDTO.getSubject()));
                }
            }
            mMarqueeView.startWithList(list);
        }
    }

    private void loadFromCache() {
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, List<PostDTO>, Object>(mContext) {

            @Override
            protected List<PostDTO> doInBackground(Object target, Object[] objects) {
                // The key comes from an identically built request, so the cache is read under the
                // same API key the remote request reports.
                return PostCache.getBulletins(mContext, getApiKey());
            }

            @Override
            protected void onPostExecute(Object target, List<PostDTO> post) {
                // This is set before the check so a later remote failure knows the cache has
                // already been handled.
                mFinishLoadFromLocal = true;

                // Cached posts are applied only if the remote request has not delivered yet or has
                // failed; otherwise they would overwrite newer remote data already on screen.
                if (!mFinishLoadFromRemote || mRemoteLoadFailure) {
                    // 本地缓存，UI来不及显示，直接刷新；
                    updateUI(post, false);
                }
            }
        });
    }

    private void requestBulletin() {
        // The request is stored before the call so cancelUpdateData can reach it.
        mRequest = new ListNoticeBySceneRequest(mContext, getListNoticeBySceneCommand());
        mRequest.setRestCallback(this);
        mRequestHandler.call(mRequest.call());
    }

    /**
     * 获得一个全量公告请求Command。
     * */
    private ListNoticeBySceneCommand getListNoticeBySceneCommand() {
        ListNoticeBySceneCommand cmd = new ListNoticeBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setPublishStatus(TopicPublishStatus.PUBLISHED.getCode());
        // A null anchor with page size Integer.MAX_VALUE asks for a first page holding all
        // published notices in one response.
        cmd.setPageAnchor(null);
        cmd.setPageSize(Integer.MAX_VALUE);
        return cmd;
    }

    /**
     * 获得一个ApiKey。
     * */
    private String getApiKey() {
        // This request is built only to read its API key and is never sent.
        ListNoticeBySceneRequest request = new ListNoticeBySceneRequest(mContext, getListNoticeBySceneCommand());
        return request.getApiKey();
    }

    private synchronized void updateUI(List<PostDTO> postList, boolean isRemote) {
        // If the incoming list serializes to the same JSON as the current one, the marquee keeps
        // running untouched and only status 2 is set. An empty incoming list never takes this
        // path.
        if (CollectionUtils.isNotEmpty(postList)
                && GsonHelper.toJson(postList).equals(GsonHelper.toJson(mBulletList))) {
            updateStatus(2);
        } else {
            // Otherwise the list is replaced wholesale; a null postList leaves it empty.
            mBulletList.clear();
            if (postList != null) {
                mBulletList.addAll(postList);
            }

            // With no posts, being offline gives status 4, a recorded remote failure gives 3 and
            // an empty remote result gives 4. An empty cache result while online keeps the current
            // status so the remote request can still decide.
            if (mBulletList.size() == 0) {
                // 网络错误时，将隐藏此组件；
                if(!TaltevoApp.getNetHelper().isConnected()){
                    updateStatus(4);
                    ELog.e(TAG, "本地无缓冲，并且网络不可达，隐藏此控件！");
                } else if (mRemoteLoadFailure) {
                    updateStatus(3);
                } else {
                    if (isRemote) {
                        updateStatus(4);
                    }
                }
            } else {
                addBulletinItemViews();
                updateStatus(2);
            }
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Set before updateUI so a cache result arriving afterwards is ignored.
        mFinishLoadFromRemote = true;
        // A null inner response is passed on as null, which updateUI treats as an empty list.
        ForumListNoticeBySceneRestResponse res = (ForumListNoticeBySceneRestResponse) response;
        ListPostCommandResponse cmdRes = res.getResponse();
        updateUI(cmdRes == null ? null : cmdRes.getPosts(), true);

        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        onRequestBulletinFailed();
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            // RUNNING clears both remote flags, so a retry starts with no stale failure and a late
            // cache result can still be shown.
            case RUNNING:
                // Bulletin starts to load immediately,
                // If UI not finished, show placeholders.
                mFinishLoadFromRemote = false;
                mRemoteLoadFailure = false;
                break;
            // DONE re-checks the list whichever source filled it: empty gives status 4, non-empty
            // gives status 2.
            case DONE:
                // request done, check whether the list is empty.
                mFinishLoadFromRemote = true;
                if (mBulletList.size() == 0) {
                    updateStatus(4);
                } else {
                    updateStatus(2);
                }
                break;
            // QUIT is handled the same way as a REST error.
            case QUIT:
                // retry
                onRequestBulletinFailed();
                break;
        }
    }

    private void onRequestBulletinFailed() {
        // retry
        mFinishLoadFromRemote = true;
        // When the cache has already finished, the status is decided now: 2 if cached posts are
        // showing, otherwise 3.
        if (mFinishLoadFromLocal) {// 本地缓存加载完成,停止加载动画，显示“加载更多”
            if (mBulletList != null && mBulletList.size() > 0) {
                updateStatus(2);
            } else {
                updateStatus(3);
            }
        } else {// 本地缓存未加载完成
            // While the cache is still loading, the failure is recorded instead. The cache
            // callback then applies its posts, and if there are none, updateUI shows status 3.
            mRemoteLoadFailure = true;
        }
    }

    private void gotoBulletinList() {
        // Opens the bulletin list for the current community's default forum, then reports the
        // click.
        PostShotsInCategoryFragment.actionActivity(mContext,
                null,
                ForumHelper.getDefaultForumId(),
                VisibleRegionType.COMMUNITY.getCode(),
                EntityHelper.getCurrentCommunityId(),
                Long.valueOf(1003L),
                Long.valueOf(0L),
                mContext.getString(R.string.community_bulletin),
                mContext.getString(R.string.blank_community_bulletin,
                        mContext.getString(R.string.flavor_vi)));
        logClickEvent();
    }

    private void logClickEvent(){
        // 统计(应用汇报)功能
        Map<String, String> param = new HashMap<>();
        param.put("location",mItemLocation);

        StatisticsEvent event = new StatisticsEvent();
        event.eventName = "launchpad_on_bulletin_click";
        event.param = param;
        // The event goes to the default EventBus; whichever StatisticsEvent subscriber is
        // registered there does the reporting.
        EventBus.getDefault().post(event);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the icon registers this listener, so the switch has a single case.
            switch (v.getId()) {
                case R.id.img_bulletin:
                    gotoBulletinList();
                    break;
            }
        }
    };

    private Drawable getBackgroundDrawable() {

        // The bottom layer is a white rectangle whose padding insets the layers above it, because
        // LayerDrawable nests each layer inside the padding of those before it.
        RectShape rectangle = new RectShape();
        ShapeDrawable shapeDrawableRect = new ShapeDrawable();
        shapeDrawableRect.setShape(rectangle);
        shapeDrawableRect.getPaint().setStyle(Paint.Style.FILL);
        shapeDrawableRect.getPaint().setColor(Color.parseColor("#ffffff"));

        // Such a large radius on every corner makes the foreground ends fully rounded, giving a
        // pill shape.
        float roundComerRadius = 2000f;
        float[] outerR = new float[] { roundComerRadius, roundComerRadius, roundComerRadius, roundComerRadius, roundComerRadius, roundComerRadius, roundComerRadius, roundComerRadius};
        RoundRectShape roundRectShape = new RoundRectShape(outerR, null, null);
        ShapeDrawable shapeDrawableFg = new ShapeDrawable();
        // The 16dp horizontal padding on the foreground keeps content clear of the rounded ends.
        shapeDrawableFg.setPadding(StaticUtils.dpToPixel(16), 0, StaticUtils.dpToPixel(16), 0);
        shapeDrawableFg.setShape(roundRectShape);
        shapeDrawableFg.getPaint().setStyle(Paint.Style.FILL);
        shapeDrawableFg.getPaint().setColor(Color.parseColor("#ffffff"));

        Drawable[] layers;
        switch (mStyle) {
            case 2: // 自定义
                // Style 2 without shadow insets the pill 16dp at the sides and 12dp at top and
                // bottom. With shadow, the bottom inset drops to 2dp and the shadow drawable sits
                // between the rectangle and the pill. The default style has no inset, so the pill
                // fills the rectangle.
                if (mShadow == 0) {
                    shapeDrawableRect.setPadding(StaticUtils.dpToPixel(16), StaticUtils.dpToPixel(12), StaticUtils.dpToPixel(16), StaticUtils.dpToPixel(12));
                    layers = new Drawable[] {shapeDrawableRect, shapeDrawableFg};
                } else {
                    shapeDrawableRect.setPadding(StaticUtils.dpToPixel(16), StaticUtils.dpToPixel(12), StaticUtils.dpToPixel(16), StaticUtils.dpToPixel(2));
                    Drawable shadowDrawableBg = ContextCompat.getDrawable(mContext, R.drawable.bulletin_shadow);
                    layers = new Drawable[] {shapeDrawableRect, shadowDrawableBg, shapeDrawableFg};
                }
                break;
            default:
                shapeDrawableRect.setPadding(0, 0, 0, 0);
                layers = new Drawable[] {shapeDrawableRect, shapeDrawableFg};
                break;
        }
        return new LayerDrawable(layers);
    }

    private MarqueeView.OnItemClickListener mOnBulletinItemClickListener = new MarqueeView.OnItemClickListener() {
        @Override
        public void onItemClick(MarqueeView.ItemModule itemModule) {
            if(itemModule != null){
                // The position is an index into mBulletList, set in addBulletinItemViews, not the
                // row's place among the shown items.
                ForumHelper.gotoDetail(mContext, mBulletList.get(itemModule.getPosition()));
            }
        }
    };

    /**
     * 监听网络
     * */
    @Override
    public void onStateChange(boolean isConnected) {
        // Only a change to connected while in status 4 triggers a reload; other statuses ignore
        // network changes.
        if(mCurrentStatus == 4 && isConnected){
            updateData();
        }
    }
}
