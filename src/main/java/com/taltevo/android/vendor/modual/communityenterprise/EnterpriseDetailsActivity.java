/*
 * Shows one organization's detail page: a rotating picture banner, an HTML description, address
 * and phone rows, and a link to a map. onCreate binds the views, wires the listeners and then
 * calls initData, which shows the loading scene and asks mEnterpriseHandler for the organization
 * by the "id" extra. The handler's callbacks either mark the scene as failed or pass the response
 * through onRequestComplete into fillData, which fills every section and switches the scene to
 * success. mHandler, isBannerMoved and mBannerAdapter are shared by the banner methods to post a
 * scroll step every three seconds, unless the user is dragging the banner.
 */
package com.taltevo.android.vendor.modual.communityenterprise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.viewpagerindicator.ChildViewPager;
import com.taltevo.android.sdk.widget.viewpagerindicator.CyclicCirclePageIndicator;
import com.taltevo.android.tools.DeviceUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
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

import org.apache.commons.collections.CollectionUtils;

/**
 * 园区入驻的详情页面
 */
public class EnterpriseDetailsActivity extends BaseFragmentActivity implements CyclicCirclePageIndicator.OnPageScrollStateChanged, UiSceneView.OnUiSceneRetryListener {

    private static final String KEY_ENTERPRISE = "key_enterprise";

    /**
     * The what code of the banner step message, and the only one MainHandler handles; onDestroy
     * removes any pending one.
     */
    private static final int MSG_CODE_AUTO_SCROLL = 10;

    /**
     * Built with the no-argument Handler constructor during construction, so it runs on the looper
     * of the thread that creates the activity.
     */
    private Handler mHandler = new MainHandler();

    private FrameLayout layoutRoot;
    private RelativeLayout layoutContent;

    private ChildViewPager mPager;
    private CyclicCirclePageIndicator mIndicator;

    private RelativeLayout mAddressContainer;
    private TextView mTvAddress;
    private ImageView mIvNavigation;

    private LinearLayout mPhoneContainer;
    private TextView mTvPhone;
    private TextView mTvCall;

    private LinearLayout mApartmentContainer;
    private LinearLayout mWebContainer;

    private WebView mWebView;

    /**
     * Last state reported by the indicator; while true, startRefreshBanner cancels the pending
     * step instead of posting one.
     */
    private boolean isBannerMoved;

    private UiSceneView mUiSceneView;

    private BannerAdapter mBannerAdapter;

    /**
     * Filled by fillData and read by the call button; it stays null until a response arrives, so a
     * tap before that does nothing.
     */
    private String phone;

    /**
     * 0 means "not known": fillData only overwrites them when the DTO has a non-empty value, and
     * the address click and the map screen both treat 0 as missing.
     */
    private double latitude;
    private double longitude;

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.address_container:
                    if (latitude != 0 && longitude != 0) {
                        ShowLocationActivity.actionActivity(EnterpriseDetailsActivity.this, latitude, longitude);
                    }
                    break;
                case R.id.tv_call:
                    if (!Utils.isNullString(phone)) {
                        DeviceUtils.call(EnterpriseDetailsActivity.this, phone);
                    }
                    break;
            }
        }
    };

    /**
     * The id is read back in initData with a default of 0. With SINGLE_TOP, starting this screen
     * while it is already on top reuses that instance instead of stacking a new one.
     */
    public static void actionActivity(Context context, long id) {
        Intent intent = new Intent(context, EnterpriseDetailsActivity.class);
        intent.putExtra("id", id);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_enterprise_detail);
        initView();
        initListener();
        // initData uses mEnterpriseHandler, which is declared further down but is still ready
        // here, because field initializers run when the object is built, before onCreate.
        initData();
    }

    private void initView() {
        layoutRoot = (FrameLayout) findViewById(R.id.layout_root);
        layoutContent = (RelativeLayout) findViewById(R.id.layout_content);

        mPager = findViewById(R.id.pager);
        mIndicator = findViewById(R.id.indicator);
        mAddressContainer = findViewById(R.id.address_container);
        mTvAddress = findViewById(R.id.tv_address);
        mIvNavigation = findViewById(R.id.iv_navigation);
        mPhoneContainer = findViewById(R.id.phone_container);
        mTvPhone = findViewById(R.id.tv_phone);
        mTvCall = findViewById(R.id.tv_call);

        mUiSceneView = new UiSceneView(this, layoutContent);
        mUiSceneView.setFailedMsg(R.string.load_data_fail);
        mUiSceneView.setEmptyMsg(R.string.load_empty_data);
        layoutRoot.addView(mUiSceneView.getView());

        mApartmentContainer = findViewById(R.id.apartment_container);
        mWebContainer = findViewById(R.id.web_container);

        // Built in code and added to mWebContainer, so onDestroy can take it out of the container
        // before destroying it.
        mWebView = new WebView(this);
        mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebContainer.addView(mWebView);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        mWebView.setWebChromeClient(new WebChromeClient());
        // Links tapped inside the description are loaded in this same WebView; returning true
        // stops the system from handing the URL to another app.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void initListener() {
        mIndicator.setScrollStateChangedListener(this);
        mAddressContainer.setOnClickListener(mMildClickListener);
        mTvCall.setOnClickListener(mMildClickListener);
        mUiSceneView.setOnRetryListener(this);
    }

    /**
     * Also used for retry, so it first clears the banner and restarts the step timer. A step that
     * fires before data arrives does nothing, because MainHandler needs a non-null mBannerAdapter.
     */
    private void initData() {
        mIndicator.setCount(0);
        mPager.setAdapter(null);

        autoRefreshBanner(true);

        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);

        long companyId = getIntent().getLongExtra("id", 0);
        mEnterpriseHandler.getOrganizationDetailWithDefaultAttachmentById(companyId);
    }

    /**
     * Field initializer used by initData. The progress hooks are left empty because loading is
     * shown through mUiSceneView, and call sends requests through the activity's executeRequest.
     */
    private EnterpriseHandler mEnterpriseHandler = new EnterpriseHandler(this) {
        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            // QUIT comes when there was no network to send the request.
            if (state == RestRequestBase.RestState.QUIT) {
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
            }
        }

        @Override
        public void call(Request request) {
            EnterpriseDetailsActivity.this.executeRequest(request);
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
        public void onComplete(RestRequestBase request, RestResponseBase response) {
            EnterpriseDetailsActivity.this.onRequestComplete(request, response);
        }

        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
            // This value is what EnterpriseHandler.onRestError returns to the REST layer.
            return false;
        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent data, int requestCode) {

        }
    };

    /**
     * Each section is hidden when its data is empty. A null dto changes nothing, so the scene
     * stays in whatever state it was in, such as loading.
     */
    private void fillData(OrganizationDetailDTO dto) {
        if (dto != null) {
            if (!Utils.isNullString(dto.getDescription())) {
                // Wraps the description in a full HTML page with a mobile viewport. The inline
                // script then forces every img to full width and auto height, so pictures scale to
                // the screen width.
                StringBuilder sb = new StringBuilder();
                sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                sb.append("<!DOCTYPE html>");
                sb.append("<html>");
                sb.append("<head>");
                sb.append("<meta charset=\"utf-8\">");
                sb.append("<meta name=\"viewport\" content=\"width=device-width, user-scalable=no\" />");
                sb.append("</head>");
                sb.append("<body>");
                sb.append(dto.getDescription());

                // 控制webview的img标签在loaddata后才会设定属性，导致img标签属性获取不到而width为0，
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
                    // A null base URL and UTF-8 encoding; the page text comes entirely from the
                    // DTO.
                    mWebView.loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", null);
                }
            } else {
                mWebContainer.setVisibility(View.GONE);
            }

            if (CollectionUtils.isNotEmpty(dto.getAddresses())) {
                List<AddressDTO> addresses = dto.getAddresses();
                TextView textView = null;
                // Each non-empty address gets its own one-line, end-ellipsized row. Empty entries
                // are skipped, so a list that holds only blanks leaves the container visible but
                // empty.
                for (AddressDTO address: addresses) {
                    if (!Utils.isNullString(address.getAddress())) {
                        textView = new TextView(this);
                        textView.setMaxLines(1);
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        textView.setText(address.getAddress());
                        textView.setTextAppearance(this, R.style.Sdk_TextAppearance_Gray_Light_Normal);
                        mApartmentContainer.addView(textView);
                    }
                }
            } else {
                mApartmentContainer.setVisibility(View.GONE);
            }

            // With no address, the location icon, the text and the navigation arrow are all hidden
            // together.
            if (!Utils.isNullString(dto.getAddress())) {
                mTvAddress.setText(dto.getAddress());
            } else {
                findViewById(R.id.ic_location).setVisibility(View.GONE);
                mTvAddress.setVisibility(View.GONE);
                mIvNavigation.setVisibility(View.GONE);
            }

            phone = dto.getAccountPhone();
            if (!Utils.isNullString(phone)) {
                mTvPhone.setText(phone);
                mPhoneContainer.setVisibility(View.VISIBLE);
            } else {
                mPhoneContainer.setVisibility(View.GONE);
            }

            if (CollectionUtils.isNotEmpty(dto.getAttachments())) {
                refreshBanner(dto.getAttachments());
            }

            // The arrow is shown only when both coordinates are present. This matches the click
            // handler, which needs both values to be non-zero.
            if (!Utils.isNullString(dto.getLatitude()) && !Utils.isNullString(dto.getLongitude())) {
                mIvNavigation.setVisibility(View.VISIBLE);
            } else {
                mIvNavigation.setVisibility(View.GONE);
            }

            if (!Utils.isNullString(dto.getLatitude())) {
                latitude = Double.parseDouble(dto.getLatitude());
            }

            if (!Utils.isNullString(dto.getLongitude())) {
                longitude = Double.parseDouble(dto.getLongitude());
            }

            setTitle(dto.getName());

            // Set last, so the content only appears after every section has been filled.
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        }
    }

    /**
     * An empty or null list stops the timer and detaches the adapter. Otherwise a new adapter
     * replaces the old one, the indicator is reset to page 0 with the new count, and the step
     * timer is restarted.
     */
    private void refreshBanner(List<AttachmentDescriptor> bannerList) {
        if (bannerList == null || bannerList.size() == 0) {
            if (mHandler != null) {
                mHandler.removeMessages(MSG_CODE_AUTO_SCROLL);
            }

            if (mPager != null && mIndicator != null) {
                mIndicator.setCount(0);
                if (mPager != null) {
                    mPager.setAdapter(null);
                }
                mBannerAdapter = null;
            }
            return;
        }

        mBannerAdapter = new BannerAdapter(bannerList);

        if (mPager != null) {
            mPager.setAdapter(mBannerAdapter);
        }

        if (mIndicator != null) {
            mIndicator.setCount(bannerList.size());
            mIndicator.setViewPager(mPager, 0);
        }

        startRefreshBanner(mHandler, MSG_CODE_AUTO_SCROLL, 3 * 1000);
    }

    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE_AUTO_SCROLL:
                    if (mPager != null && mBannerAdapter != null) {
                        // Steps to the next page and wraps around. With 3 pictures on page 2,
                        // index 3 is at least 3 and becomes 0. The jump is made without animation.
                        int index = mPager.getCurrentItem() + 1;
                        if (index >= mBannerAdapter.getCount()) {
                            index = 0;
                        }
                        mPager.setCurrentItem(index, false);
                        // Re-posts itself every 3 seconds, but only when there is more than one
                        // page. A single picture therefore stops after one step.
                        if (mHandler != null && mBannerAdapter.getCount() > 1) {
                            mHandler.sendEmptyMessageDelayed(MSG_CODE_AUTO_SCROLL, 3 * 1000);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Fed by the indicator's drag state. While the user is dragging, any pending step is
     * cancelled. Once the drag ends, a fresh full delay is started, so the banner never jumps
     * right after a manual swipe.
     */
    private void startRefreshBanner(Handler handler, int msgCode, int delayTime) {
        if (isBannerMoved) {
            handler.removeMessages(msgCode);
        } else {
            if (handler.hasMessages(msgCode)) {
                handler.removeMessages(msgCode);
            }

            handler.sendEmptyMessageDelayed(msgCode, delayTime);
        }
    }

    /**
     * Always cancels any pending step. With reset true it posts a new one 3 seconds later, without
     * looking at isBannerMoved.
     */
    private void autoRefreshBanner(boolean reset) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_CODE_AUTO_SCROLL);
        }

        if (reset && mHandler != null) {
            mHandler.sendEmptyMessageDelayed(MSG_CODE_AUTO_SCROLL, 3 * 1000);
        }
    }

    @Override
    public void onUiSceneRetry() {
        initData();
    }

    @Override
    public void onScrollStateChanged(boolean state) {
        isBannerMoved = state;
        // The same call both pauses (state true) and resumes (state false) the auto-scroll.
        startRefreshBanner(mHandler, MSG_CODE_AUTO_SCROLL, 3 * 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending step so MainHandler cannot touch the pager after the activity is gone.
        mHandler.removeMessages(MSG_CODE_AUTO_SCROLL);
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebContainer.removeAllViews();
            // Any Throwable from destroy is swallowed, so cleanup cannot crash the teardown; the
            // reference is cleared either way.
            try {
                // 先从容器中移除再销毁WebView
                mWebView.destroy();
            } catch (Throwable ignore) { }
            mWebView = null;
        }
    }

    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        // The cast relies on this activity only sending the organization-detail request through
        // mEnterpriseHandler.
        GetOrganizationDetailByIdRestResponse getOrganizationDetailByIdRestResponse = (GetOrganizationDetailByIdRestResponse) response;
        OrganizationDetailDTO dto = getOrganizationDetailByIdRestResponse.getResponse();
        fillData(dto);
    }
}
