/*
 * Shows the detail of one organization. onCreate reads the organization id from the launching
 * intent, plus an optional address id, keyword or building id. It builds the views, including a
 * WebView created in code, and then asks the ParkMapHandler to fetch the detail. The handler moves
 * the UiSceneView through the loading, success and failed states. On completion, onRequestComplete
 * fills the banner, address, phone, website, HTML description and apartment line from the returned
 * DTO, and keeps that DTO in a field for the click listeners. The banner moves forward by one page
 * through a Handler message that reposts itself every 3000 ms and pauses while the indicator
 * reports a drag; onDestroy stops that timer and destroys the WebView.
 */
package com.taltevo.android.vendor.modual.communitymap.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.browser.oauth.UrlHandler;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.viewpagerindicator.ChildViewPager;
import com.taltevo.android.sdk.widget.viewpagerindicator.CyclicCirclePageIndicator;
import com.taltevo.android.tools.DeviceUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.communitymap.ParkMapHandler;
import com.taltevo.android.vendor.modual.communitymap.adapter.BannerAdapter;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.address.AddressDTO;
import com.taltevo.rest.forum.AttachmentDescriptor;
import com.taltevo.rest.organization.GetOrganizationDetailByIdRestResponse;
import com.taltevo.rest.organization.OrganizationDetailDTO;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class OrganizationDetailActivity extends BaseFragmentActivity implements UiSceneView.OnUiSceneRetryListener,
        CyclicCirclePageIndicator.OnPageScrollStateChanged {
    /**
     * The what code of the one message MainHandler handles; each such message moves the banner
     * forward by one page.
     */
    private static final int MSG_CODE_AUTO_SCROLL = 10;
    private FrameLayout mFrameRoot;
    private ScrollView mContentContainer;
    private UiSceneView mUiSceneView;
    private TextView mTvAddress;
    private TextView mTvApartment;
    private LinearLayout mTelContainer;
    private LinearLayout mWebsiteContainer;
    private View mDivider;

    /**
     * Detail from the last completed request. It stays null until then and is read later by the
     * phone and website click listeners.
     */
    private OrganizationDetailDTO dto;

    //webview
    private LinearLayout mWebContainer;
    private WebView mWebView;

    //banner
    private ChildViewPager mBannerPager;
    private CyclicCirclePageIndicator mIndicator;
    private Handler mHandler = new MainHandler();
    /**
     * Set while the indicator reports that the user is dragging the banner. While it is true,
     * startRefreshBanner drops the pending auto-scroll message instead of reposting it.
     */
    private boolean isBannerMoved;
    private BannerAdapter mBannerAdapter;

    /**
     * addressId, keyword and buildingId are optional filters for the apartment line, tried in that
     * order. Only the first one that is set is used.
     */
    private Long addressId;
    private String keyword;
    private Long buildingId;



    /**
     * Opens the page with only the id and title, so none of the apartment filters is set and the
     * apartment line keeps its layout text. SINGLE_TOP with CLEAR_TOP reuses an instance already
     * on top of the task, or clears the activities above an earlier instance.
     */
    public static void actionActivity(Context context, Long id , String actionBarTitle) {
        Intent intent = new Intent(context, OrganizationDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("displayName", actionBarTitle);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Also passes an address id, which picks the apartment line by an exact id match against the
     * returned addresses.
     */
    public static void actionActivity(Context context, Long id , String actionBarTitle, Long addressId) {
        Intent intent = new Intent(context, OrganizationDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("displayName", actionBarTitle);
        intent.putExtra("addressId", addressId);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Passes a keyword and a building id. A non-empty keyword takes precedence, and the building
     * id is used only when the keyword is empty.
     */
    public static void actionActivity(Context context, Long id , String actionBarTitle, String keyword, Long buildingId) {
        Intent intent = new Intent(context, OrganizationDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("displayName", actionBarTitle);
        intent.putExtra("keyword", keyword);
        intent.putExtra("buildingId", buildingId);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onUiSceneRetry() {

    }

    /**
     * moving is true when a drag starts and false when it ends. Restarting the timer here cancels
     * auto-scroll during the drag and gives a full 3000 ms after release before the next automatic
     * page.
     */
    @Override
    public void onScrollStateChanged(boolean moving) {
        isBannerMoved = moving;
        startRefreshBanner(mHandler, MSG_CODE_AUTO_SCROLL, 3000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_detail);
        setTitle(mActionBarTitle);

        Intent intent = getIntent();
        // Read as a Serializable because putExtra stored a boxed Long. If the extra is absent,
        // null is passed on to the request.
        Long id = (Long) intent.getSerializableExtra("id");
        // Each optional extra is read only if present, so the other filter fields stay null. The
        // apartment matching in onRequestComplete relies on this.
        if (intent.hasExtra("keyword")) {
            keyword = intent.getStringExtra("keyword");
        }
        if (intent.hasExtra("addressId")) {
            addressId = (Long) intent.getSerializableExtra("addressId");
        }
        if (intent.hasExtra("buildingId")) {
            buildingId = (Long) intent.getSerializableExtra("buildingId");
        }

        //ui相关
        mFrameRoot = (FrameLayout) findViewById(R.id.frame_root);
        mContentContainer = (ScrollView) findViewById(R.id.content_container);
        // The UiSceneView wraps the scroll content and is added to the root frame, so it can cover
        // the content with the loading, empty or failed states.
        mUiSceneView = new UiSceneView(this, mContentContainer);
        mUiSceneView.setEmptyMsg(R.string.empty_hint_text);
        mFrameRoot.addView(mUiSceneView.getView());
        mUiSceneView.setOnRetryListener(this);

        mTvAddress = (TextView) findViewById(R.id.tv_address);
        mTvApartment = (TextView) findViewById(R.id.tv_apartment);
        mTelContainer = (LinearLayout) findViewById(R.id.tel_container);
        mWebsiteContainer = (LinearLayout) findViewById(R.id.website_container);

        mTelContainer.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // Dials the contact number from the loaded detail only when it is non-empty.
                if (!Utils.isNullString(dto.getContact())) {
                    DeviceUtils.call(OrganizationDetailActivity.this, dto.getContact());
                }
            }
        });

        mWebContainer = (LinearLayout) findViewById(R.id.web_container);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Created in code and added to the container so that onDestroy can detach and destroy it
        // explicitly.
        mWebView = new WebView(this);
        mWebContainer.addView(mWebView, lp);
        WebSettings webSettings = mWebView.getSettings();
        // Wide viewport plus overview mode scales the page to the screen width, and zoom is turned
        // off.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());

        // Every link tapped inside the description is loaded in this same WebView, not handed to
        // another app.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        mDivider = findViewById(R.id.divider);

        // Starts the detail request; results come back through the mParkMapHandler callbacks. The
        // field is already built by the instance initializer, because that runs before onCreate.
        mParkMapHandler.getOrganizationDetailById(id);


        // banner
        initBanner();
    }

    /**
     * Moves the banner one page forward on each message and wraps to the first page. For example,
     * with 3 pages and the current item 2, the next index is 3, which is >= 3, so it becomes 0.
     * The next message is posted only when there is more than one page, so a one-image banner
     * stops after one tick.
     */
    private class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE_AUTO_SCROLL:
                    // The adapter stays null until a detail with attachments arrives, so ticks
                    // scheduled by initBanner before then do nothing and are not reposted.
                    if (mBannerPager != null && mBannerAdapter != null) {
                        int current = mBannerPager.getCurrentItem() + 1;
                        if (current >= mBannerAdapter.getCount()) {
                            current = 0;
                        }
                        // false jumps to the page without the smooth scroll animation.
                        mBannerPager.setCurrentItem(current,false);

                        if (mHandler != null&& mBannerAdapter.getCount() > 1) {
                            mHandler.sendEmptyMessageDelayed(MSG_CODE_AUTO_SCROLL, 3000);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Connects the request layer to this screen. Requests run through the activity's
     * executeRequest, RUNNING and DONE switch the status view, completion goes to
     * onRequestComplete, and every error shows the failed state. The progress and requestForResult
     * hooks are left empty.
     */
    private ParkMapHandler mParkMapHandler = new ParkMapHandler(this) {

        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            switch (state) {
                case RUNNING:
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
                    break;
                case DONE:
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void call(Request request) {
            executeRequest(request);
        }

        @Override
        public void cancel(Request request) {
            request.cancel();
        }

        @Override
        public void progressShow() {
        }

        @Override
        public void progressHide() {

        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

        }

        @Override
        public void onComplete(RestRequestBase request, RestResponseBase response) {
            onRequestComplete(request, response);
        }

        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
            return false;
        }
    };

    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        // The cast relies on the detail-by-id request being the only request this screen issues.
        dto = ((GetOrganizationDetailByIdRestResponse) response).getResponse();
        if (dto != null) {
            // With no attachments the whole banner area is hidden. Ticks already scheduled stay
            // harmless because the adapter remains null.
            if (CollectionUtils.isNotEmpty(dto.getAttachments())) {
                refreshBanner(dto.getAttachments());
            } else {
                findViewById(R.id.banner).setVisibility(View.GONE);
            }
            if (!Utils.isNullString(dto.getAddress())) {
                mTvAddress.setText(dto.getAddress());
            }

            // With no phone number, both the phone row and the shared list divider are hidden.
            if (!Utils.isNullString(dto.getContact())) {
                mTelContainer.setVisibility(View.VISIBLE);
            } else {
                mTelContainer.setVisibility(View.GONE);
                findViewById(R.id.list_divider).setVisibility(View.GONE);
            }
            // With a website, tapping the row opens it through UrlHandler. Without one, the row
            // and the same list divider are hidden.
            if (!Utils.isNullString(dto.getWebsite())) {
                mWebsiteContainer.setOnClickListener(new MildClickListener() {
                    @Override
                    public void onMildClick(View v) {
                        UrlHandler.open(OrganizationDetailActivity.this, dto.getWebsite());
                    }
                });
            } else {
                mWebsiteContainer.setVisibility(View.GONE);
                findViewById(R.id.list_divider).setVisibility(View.GONE);
            }

            if (!Utils.isNullString(dto.getDescription())) {
                String content = dto.getDescription();
                // Wraps the description in a small HTML page with a device-width viewport. The
                // script after the body sets every img to 100% width and auto height, so images
                // fit the screen while keeping their aspect ratio.
                mWebView.loadDataWithBaseURL(null, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, user-scalable=no\" /></head><body>"
                        +content+"</body><script>(function(){var allImage = document.getElementsByTagName('img');var length = allImage.length;for(var i=0;i<length;i++){var img = allImage[i];img.style.width = '100%';" +
                        "img.style.height = 'auto';}})()</script></html>", "text/html", "UTF-8", null);
            } else {
                // With no description, the WebView and its divider are hidden.
                mWebView.setVisibility(View.GONE);
                mDivider.setVisibility(View.GONE);
            }

            if (CollectionUtils.isNotEmpty(dto.getAddresses())) {
                List<AddressDTO> list = dto.getAddresses();
                // Each match overwrites the text, so the last matching address wins. For example,
                // the keyword "B" against the addresses "A1", "B2" and "B3" shows "B3". With no
                // match, the text keeps its layout value.
                if (addressId != null) {
                    for (AddressDTO addressDTO : list) {
                        if (addressDTO.getId().equals(addressId)) {
                            mTvApartment.setText(addressDTO.getAddress());
                        }
                    }
                } else if (!Utils.isNullString(keyword)) {
                    for (AddressDTO addressDTO : list) {
                        if (!Utils.isNullString(addressDTO.getAddress()) && addressDTO.getAddress().contains(keyword)) {
                            mTvApartment.setText(addressDTO.getAddress());
                        }
                    }
                } else if (buildingId != null) {
                    for (AddressDTO addressDTO : list) {
                        if (addressDTO.getBuildingId().equals(buildingId)) {
                            mTvApartment.setText(addressDTO.getAddress());
                        }
                    }
                }

            }
        }
    }

    /**
     * Starts with an empty indicator and no adapter, then schedules a first tick that does nothing
     * until data arrives.
     */
    private void initBanner() {
        //初始化ChildViewPager和CircleIndicator
        mBannerPager = (ChildViewPager) findViewById(R.id.banner_pager);
        mIndicator = (CyclicCirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setScrollStateChangedListener(this);
        mIndicator.setCount(0);
        mBannerPager.setAdapter(null);
        autoRefreshBanner(true);
    }

    /**
     * An empty list cancels pending ticks and clears the indicator and adapter. Otherwise a new
     * adapter is set, the indicator is bound at page 0 with the list size, and the timer restarts.
     */
    private void refreshBanner(List<AttachmentDescriptor> bannerList) {
        if (null == bannerList || 0 == bannerList.size()) {
            if (mHandler != null) mHandler.removeMessages(MSG_CODE_AUTO_SCROLL);
            if (mBannerPager != null && mIndicator != null) {
                mIndicator.setCount(0);
                if (mBannerPager != null) {
                    mBannerPager.setAdapter(null);
                }
                mBannerAdapter = null;
            }
        } else {
            //刷新轮播图
            mBannerAdapter = new BannerAdapter(bannerList);

            if (mBannerPager != null) {
                mBannerPager.setAdapter(mBannerAdapter);
            }
            if (mIndicator != null) {
                mIndicator.setCount(bannerList.size());
                mIndicator.setViewPager(mBannerPager, 0);
            }
            startRefreshBanner(mHandler, MSG_CODE_AUTO_SCROLL, 3000);
        }
    }

    /**
     * Keeps at most one pending message. While dragging it only removes that message; otherwise it
     * replaces any pending message with one due after delay ms.
     */
    private void startRefreshBanner(Handler handler, int msg, int delay) {
        if (isBannerMoved) {
            handler.removeMessages(msg);
        } else {
            if (handler.hasMessages(msg)) {
                handler.removeMessages(msg);
            }
            handler.sendEmptyMessageDelayed(msg, delay);
        }
    }

    /**
     * true restarts the 3000 ms timer and false only cancels it. onDestroy passes false so no tick
     * runs after the views are gone.
     */
    private void autoRefreshBanner(boolean enable) {
        if (mHandler != null) mHandler.removeMessages(MSG_CODE_AUTO_SCROLL);
        if (true == enable) {
            if (mHandler != null)
                mHandler.sendEmptyMessageDelayed(MSG_CODE_AUTO_SCROLL, 3000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        autoRefreshBanner(false);
        // Detaches the WebView from its container before destroying it. Any Throwable from destroy
        // is swallowed so that the reference is still cleared.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebContainer.removeAllViews();
            try {
                mWebView.destroy();
            } catch (Throwable ignored) {
            }
            mWebView = null;
        }
    }
}
