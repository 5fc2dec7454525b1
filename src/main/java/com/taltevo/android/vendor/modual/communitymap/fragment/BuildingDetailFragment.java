/*
 * Shows one building's details: an auto-scrolling banner of attachments, an HTML description in a
 * WebView that can be collapsed, and tabs of organizations and shops in a pager whose height
 * follows its content. newInstance stores the building as JSON, onCreate parses it into mDTO,
 * onCreateView builds the views, and onActivityCreated fills them, so the views must exist before
 * the data is bound. Auto-scroll runs on handler messages posted 3000 ms apart. The banner
 * indicator pauses it while the user moves the banner, and onDestroyView cancels it.
 */
package com.taltevo.android.vendor.modual.communitymap.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.sdk.widget.WrapFragmentHeightViewPager;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.sdk.widget.viewpagerindicator.ChildViewPager;
import com.taltevo.android.sdk.widget.viewpagerindicator.CyclicCirclePageIndicator;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.communitymap.adapter.BannerAdapter;
import com.taltevo.android.vendor.modual.communitymap.adapter.TabAdapter;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.community.BuildingAttachmentDTO;
import com.taltevo.rest.community_map.CommunityMapBuildingDetailDTO;
import com.taltevo.rest.forum.AttachmentDescriptor;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class BuildingDetailFragment extends BaseFragment implements CyclicCirclePageIndicator.OnPageScrollStateChanged {

    /**
     * Message code for one auto-scroll tick. Every scheduling path removes this code before
     * posting, so at most one tick is pending at a time.
     */
    private static final int MSG_CODE_AUTO_SCROLL = 10;

    private RelativeLayout mBanner;
    private LinearLayout mContainer;
    private WebView mWebView;
    private View mDivider;
    private ImageView mExpandDrawable;
    /**
     * True while the WebView has wrap-content height, false while it is clipped to 51dp; it
     * decides what the expand button does next.
     */
    private boolean isExpand;

    private TabLayout mTabs;
    private WrapFragmentHeightViewPager mPager;
    private TabAdapter mAdapter;
    private LinearLayout mWebContainer;

    private CommunityMapBuildingDetailDTO mDTO;

    private ChildViewPager mBannerPager;
    private CyclicCirclePageIndicator mIndicator;
    private BannerAdapter mBannerAdapter;
    private Handler mHandler = new MainHandler();
    /**
     * Last state reported by the banner indicator; while it is true, startRefreshBanner cancels
     * ticks instead of scheduling them.
     */
    private boolean isBannerMoved;

    /**
     * 父view高度随子view高度变化而动态变化
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        //position  :  当前页面，及你点击滑动的页面
        //offset:  当前页面偏移的百分比
        //offsetPixels:  当前页面偏移的像素位置
        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            // While a swipe is in progress, the pager height is interpolated between the current
            // and next pages' natural heights. Example: h = 400, nextH = 800, offset = 0.25 gives
            // 400 + 400 * 0.25 = 500 px. The method returns early when position is the last child
            // index, since there is no next page.
            if (position == mPager.getChildCount() - 1) {
                return;
            }
            // A page fragment has no view until it has created one, so the height is left
            // unchanged until both views exist.
            View currentView = mAdapter.getItem(position).getView();

            if (currentView == null)
                return;

            // A spec of 0 is UNSPECIFIED with size 0, so the measured height is the content's own
            // height, unconstrained by the pager.
            currentView.measure(0, 0);
            int h = currentView.getMeasuredHeight();
            View nextView = mAdapter.getItem(position + 1).getView();

            if (nextView == null)
                return;

            nextView.measure(0, 0);
            int nextH = nextView.getMeasuredHeight();
            //矫正高度
            int newH = (int) (h + (nextH - h) * offset);
            ViewGroup.LayoutParams layoutParams = mPager.getLayoutParams();
            layoutParams.height = newH;
            mPager.setLayoutParams(layoutParams);
        }

        @Override
        public void onPageSelected(int position) {
            // Asks the pager to measure again once a page is selected, so its height settles on
            // the selected page.
            mPager.requestLayout();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                // Wrapping stops while dragging so the height set in onPageScrolled is not
                // overridden.
                case ViewPager.SCROLL_STATE_DRAGGING://viewpager被拖拽
                    mPager.setStopWrap(true);
                    break;
                default:
                    // When idle or settling, wrapping is turned back on so the pager can measure
                    // itself to its page again.
                    mPager.setStopWrap(false);
                    break;
            }
        }
    };

    /**
     * Each tick moves the banner forward by one page without animation and wraps to 0 after the
     * last page. Example: with 3 pages, item 2 becomes 3, which resets to 0. The tick does nothing
     * until refreshBanner has set an adapter.
     */
    private class MainHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE_AUTO_SCROLL:
                    if (mBannerPager != null && mBannerAdapter != null) {
                        int i = mBannerPager.getCurrentItem();
                        i++;
                        if (i >= mBannerAdapter.getCount())
                            i = 0;
                        mBannerPager.setCurrentItem(i, false);

                        // The tick reschedules itself only when there is more than one page, so a
                        // single-image banner stops after one tick.
                        if (mHandler != null && mBannerAdapter.getCount() > 1) {
                            mHandler.sendEmptyMessageDelayed(MSG_CODE_AUTO_SCROLL, 3000);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Stores the building JSON and the display name in the arguments bundle under the keys "json"
     * and "displayName".
     */
    public static BuildingDetailFragment newInstance(String json, String displayName) {
        BuildingDetailFragment fragment = new BuildingDetailFragment();
        Bundle args = new Bundle();
        args.putString("json", json);
        args.putString("displayName", displayName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the arguments directly, so the fragment must be created through newInstance. If
        // parsing leaves mDTO null, onActivityCreated skips all binding.
        String json = this.getArguments().getString("json");
        mDTO = GsonHelper.fromJson(json, CommunityMapBuildingDetailDTO.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_map_building_detail, container, false);
        mBanner = (RelativeLayout) contentView.findViewById(R.id.banner);
        // initBanner also finds mTabs and mPager and attaches the height listener, so it must run
        // before onActivityCreated uses them.
        initBanner(contentView);
        mContainer = (LinearLayout) contentView.findViewById(R.id.container);
        mWebContainer = (LinearLayout) contentView.findViewById(R.id.web_container);
        LinearLayout.LayoutParams linkParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The WebView is created in code and starts at full width with wrap-content height;
        // onProgressChanged may later clip it.
        mWebView = new WebView(getContext());
        mWebContainer.addView(mWebView,linkParams);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);//自动加载图片
        webSettings.setSupportZoom(false);//不支持缩放
        webSettings.setBuiltInZoomControls(false);//关闭内置缩放按钮
        webSettings.setJavaScriptEnabled(true);//设置支持JavaScript
        webSettings.setDomStorageEnabled(true);
        mDivider = contentView.findViewById(R.id.divider);
        mExpandDrawable = (ImageView) contentView.findViewById(R.id.expand_drawable);
        mExpandDrawable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between wrap-content height with the up icon and a fixed 51dp with the
                // down icon, keeping isExpand in step with the height.
                if (!isExpand) {//展开
                    LinearLayout.LayoutParams linkParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    mWebView.setLayoutParams(linkParams);
                    mExpandDrawable.setImageResource(R.drawable.ic_expand_up);
                    isExpand = true;
                } else {
                    int layoutParamsHeight = WidgetUtils.dp2px(getContext(), 51);
                    LinearLayout.LayoutParams linkParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutParamsHeight);
                    mWebView.setLayoutParams(linkParams);
                    mExpandDrawable.setImageResource(R.drawable.ic_expand_down);
                    isExpand = false;
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Enables the crash-reporting library's JavaScript monitor on this WebView at
                // every progress callback.
                CrashReport.setJavascriptMonitor(view, true);

                super.onProgressChanged(view, newProgress);
                // At full progress the measured height is compared with 51dp. Example at density
                // 2: the limit is 102 px, so a 300 px page is clipped to 102 and shows the expand
                // button (isExpand false), while an 80 px page keeps wrap-content and hides the
                // button (isExpand true). If the view has not been measured yet (height 0),
                // nothing changes.
                if (newProgress == 100) {
                    int height = WidgetUtils.dp2px(view.getContext(), 51);
                    int webHeight = mWebView.getMeasuredHeight();
                    if (webHeight == 0) {
                        return;
                    }

                    if (webHeight > height) {
                        LinearLayout.LayoutParams linkParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                        mWebView.setVerticalScrollBarEnabled(false);
                        mWebView.setLayoutParams(linkParams);

                        mExpandDrawable.setVisibility(View.VISIBLE);
                        isExpand = false;
                    }
                    else {
                        LinearLayout.LayoutParams linkParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        mWebView.setVerticalScrollBarEnabled(false);
                        mWebView.setLayoutParams(linkParams);

                        mExpandDrawable.setVisibility(View.GONE);
                        isExpand = true;
                    }
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
                if (view != null) {
                    view.loadUrl(url);
                    result = true;
                }
                return result;
            }
        });

        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(mDTO != null) {
            List<BuildingAttachmentDTO> attachmentDTOs = mDTO.getAttachments();
            if(CollectionUtils.isNotEmpty(attachmentDTOs)) {
                // Copies each attachment's content type, URI and URL into a descriptor, the form
                // the banner adapter takes.
                List<AttachmentDescriptor> attachDTOs = new ArrayList<>();
                for (BuildingAttachmentDTO attachment: attachmentDTOs) {
                    AttachmentDescriptor attachmentDescriptor = new AttachmentDescriptor();
                    attachmentDescriptor.setContentType(attachment.getContentType());
                    attachmentDescriptor.setContentUri(attachment.getContentUri());
                    attachmentDescriptor.setContentUrl(attachment.getContentUrl());
                    attachDTOs.add(attachmentDescriptor);
                }

                refreshBanner(attachDTOs);
            } else {
                // With no attachments the banner is hidden. The tick posted by initBanner then
                // finds no adapter and does not reschedule.
                mBanner.setVisibility(View.GONE);
            }

            if(!Utils.isNullString(mDTO.getDescription())) {
                StringBuilder sb = new StringBuilder();
                // Wraps the description in a full HTML page with a device-width viewport and a
                // script that sets every img to 100% width and auto height, so images fit the
                // screen width.
                sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                sb.append("<!DOCTYPE html>");
                sb.append("<html>");
                sb.append("<head>");
                sb.append("<meta charset=\"utf-8\">");
                sb.append("<meta name=\"viewport\" content=\"width=device-width, user-scalable=no\" />");
                sb.append("</head>");
                sb.append("<body>");
                sb.append(mDTO.getDescription());
                sb.append("<script>");
                sb.append("(function(){");
                sb.append("var allImage = document.getElementsByTagName('img');");
                sb.append("var length = allImage.length;");
                sb.append("for(var i=0;i<length;i++){");
                sb.append("var img = allImage[i];");
                sb.append("img.style.width = '100%';");
                sb.append("img.style.height = 'auto';");
                sb.append("}})()");
                sb.append("</script>");
                sb.append("</body>");
                sb.append("</html>");

                if (mWebView != null) {
                    mWebView.loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", null);
                }
            } else {
                // With no description, both the description container and its divider are hidden.
                mContainer.setVisibility(View.GONE);
                mDivider.setVisibility(View.GONE);
            }

            // With neither organizations nor shops, the tabs and pager are hidden and no page
            // adapter is created.
            if(CollectionUtils.isEmpty(mDTO.getOrganizations()) && CollectionUtils.isEmpty(mDTO.getShops())) {
                mTabs.setVisibility(View.GONE);
                mPager.setVisibility(View.GONE);
            } else {
                // When exactly one of the two lists has entries there is a single tab, so the
                // selected-tab underline is hidden with zero height and a transparent color. The
                // two branches are mirror cases.
                if(CollectionUtils.isEmpty(mDTO.getOrganizations()) && CollectionUtils.isNotEmpty(mDTO.getShops())) {
                    mTabs.setSelectedTabIndicatorHeight(0);
                    if (getActivity() != null) {
                        mTabs.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(),android.R.color.transparent));
                    }
                }

                if(mTabs != null) {
                    if (CollectionUtils.isNotEmpty(mDTO.getOrganizations()) && CollectionUtils.isEmpty(mDTO.getShops())) {
                        mTabs.setSelectedTabIndicatorHeight(0);

                        if (getActivity() != null) {
                            mTabs.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(),android.R.color.transparent));
                        }
                    }
                }

                // The child fragment manager is used so the page fragments are nested inside this
                // fragment.
                mAdapter = new TabAdapter(getChildFragmentManager(), mDTO);
                mPager.setAdapter(mAdapter);
                mTabs.setupWithViewPager(mPager);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Passing false only removes the pending tick, so no auto-scroll runs after the views are
        // gone.
        autoRefreshBanner(false);
        super.onDestroyView();
    }

    @Override
    public void onScrollStateChanged(boolean isMoved) {
        // While the banner is moved, the pending tick is cancelled; on release a fresh 3000 ms
        // countdown starts.
        isBannerMoved = isMoved;
        startRefreshBanner(mHandler, MSG_CODE_AUTO_SCROLL, 3000);
    }

    private void initBanner(View contentView) {
        //banner相关
        mBannerPager = (ChildViewPager) contentView.findViewById(R.id.banner_pager);
        mIndicator = (CyclicCirclePageIndicator) contentView.findViewById(R.id.indicator);
        // The banner starts empty: indicator count 0, no adapter, and a first tick posted after
        // 3000 ms, which stays a no-op until refreshBanner supplies pages.
        mIndicator.setScrollStateChangedListener(this);
        mIndicator.setCount(0);
        mBannerPager.setAdapter(null);
        autoRefreshBanner(true);

        mTabs = (TabLayout) contentView.findViewById(R.id.tabs);
        mPager = (WrapFragmentHeightViewPager) contentView.findViewById(R.id.pager);
        mPager.addOnPageChangeListener(mOnPageChangeListener);
    }

    private void refreshBanner(List<AttachmentDescriptor> bannerList) {
        // A non-empty list gets a new adapter, sets the indicator count, binds the indicator at
        // page 0 and restarts the countdown. An empty list cancels the ticks, and the count and
        // adapter are cleared only when both the pager and the indicator exist.
        if (bannerList != null && bannerList.size() != 0) {
            mBannerAdapter = new BannerAdapter(bannerList);
            if (mBannerPager != null)
                mBannerPager.setAdapter(mBannerAdapter);

            if (mIndicator != null) {
                mIndicator.setCount(bannerList.size());
                mIndicator.setViewPager(mBannerPager, 0);
            }

            startRefreshBanner(mHandler, MSG_CODE_AUTO_SCROLL, 3000);
        } else {
            if (mHandler != null) {
                mHandler.removeMessages(MSG_CODE_AUTO_SCROLL);
            }

            if (mBannerPager != null && mIndicator != null) {
                mIndicator.setCount(0);

                if (mBannerPager != null) {
                    mBannerPager.setAdapter(null);
                }

                mBannerAdapter = null;
            }
        }
    }

    /**
     * Always clears a pending tick first, so a call while not moved restarts the full delay
     * instead of adding a second tick.
     */
    private void startRefreshBanner(Handler handler, int what, int delay) {
        if (isBannerMoved) {
            handler.removeMessages(what);
        } else {
            if (handler.hasMessages(what)) {
                handler.removeMessages(what);
            }
            handler.sendEmptyMessageDelayed(what, delay);
        }
    }

    /**
     * Resets auto-scroll: the pending tick is always removed, and a new one 3000 ms out is posted
     * only when enable is true.
     */
    private void autoRefreshBanner(boolean enable) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_CODE_AUTO_SCROLL);
        }

        if (enable && mHandler != null) {
            mHandler.sendEmptyMessageDelayed(MSG_CODE_AUTO_SCROLL, 3000);
        }
    }
}
