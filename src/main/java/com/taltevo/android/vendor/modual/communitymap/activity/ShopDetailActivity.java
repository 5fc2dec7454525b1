/*
 * Shows one shop's details for the current community, fetched by the shop number passed in the
 * intent. onCreate builds the scene view and a WebView created in code, then starts the request.
 * The handler switches between the loading and success scenes. onRequestComplete fills the header
 * fields, hides rows that have no value and renders the HTML description in the WebView. The retry
 * hook repeats the same request, and onDestroy tears the WebView down.
 */
package com.taltevo.android.vendor.modual.communitymap.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.DeviceUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.communitymap.ParkMapHandler;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.community_map.CommunityMapOwnerType;
import com.taltevo.rest.community_map.CommunityMapShopDetailDTO;
import com.taltevo.rest.community_map.GetCommunityMapShopDetailByIdRestResponse;

public class ShopDetailActivity extends BaseFragmentActivity implements UiSceneView.OnUiSceneRetryListener {

    private UiSceneView mUiSceneView;
    private NetworkImageView mLogo;
    private TextView mName;
    private TextView mContact;
    private TextView mCategory;
    private TextView mAddress;
    private TextView mTime;
    private WebView mWebView;
    private LinearLayout mWebContainer;
    private FrameLayout mFrameRoot;
    private ScrollView mContentContainer;

    /**
     * Read once in onCreate and reused by onUiSceneRetry; it is 0 when the intent carries no
     * shopNo extra.
     */
    private long shopNo;

    private ParkMapHandler mHandler = new ParkMapHandler(this) {
        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

            // QUIT leaves the scene unchanged; only RUNNING and DONE move between the loading and
            // success scenes, and failures arrive through onError.
            switch (state) {
                case RUNNING:
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
                    break;
                case QUIT:

                    break;
                case DONE:
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                    break;
            }
        }

        @Override
        public void progressShow() {

        }

        @Override
        public void progressHide() {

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

        @Override
        public void call(Request request) {
            ShopDetailActivity.this.executeRequest(request);
        }

        @Override
        public void cancel(Request request) {
            request.cancel();
        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener l, Intent i, int c) {

        }
    };

    public static void actionActivity(Context context, long shopNo){
        Intent intent = new Intent(context, ShopDetailActivity.class);
        intent.putExtra("shopNo", shopNo);
        context.startActivity(intent);
    }

    private void onRequestComplete(RestRequestBase request, RestResponseBase response){
        GetCommunityMapShopDetailByIdRestResponse restResponse = (GetCommunityMapShopDetailByIdRestResponse)response;
        final CommunityMapShopDetailDTO dto = restResponse.getResponse();
        // A null dto leaves every view as laid out. The logo and name are only set when present,
        // and they are never hidden.
        if(dto != null) {
            if(!Utils.isNullString(dto.getShopAvatarUrl())){
                RequestManager.applyPortrait(mLogo, dto.getShopAvatarUrl());
            }

            if(!Utils.isNullString(dto.getShopName())){
                mName.setText(dto.getShopName());
            }

            // The listener is installed even without a phone number and captures the final dto; a
            // tap with a blank number does nothing.
            mContact.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View view) {
                    if(!Utils.isNullString(dto.getContactPhone())){
                        DeviceUtils.call(ShopDetailActivity.this, dto.getContactPhone());
                    }
                }
            });

            // Building and apartment are joined with no separator, so building A and apartment 101
            // give 地址：A101. The row is hidden only when both are blank.
            if(!Utils.isNullString(dto.getBuildingName())){
                if(!Utils.isNullString(dto.getApartmentName())){
                    mAddress.setText("地址：" + dto.getBuildingName() + dto.getApartmentName());
                }else {
                    mAddress.setText("地址：" + dto.getBuildingName());
                }
            }else{
                if(!Utils.isNullString(dto.getApartmentName())){
                    mAddress.setText("地址：" + dto.getApartmentName());
                }else {
                    mAddress.setVisibility(View.GONE);
                }
            }

            if(!Utils.isNullString(dto.getShopType())){
                mCategory.setText("类型：" + dto.getShopType());
            }else{
                mCategory.setVisibility(View.GONE);
            }

            if(!Utils.isNullString(dto.getBusinessHours())){
                mTime.setText("营业时间：" + dto.getBusinessHours());
            }else{
                mTime.setVisibility(View.GONE);
            }

            if(!Utils.isNullString(dto.getDescription())){
                // The description goes as-is into the body of a full HTML page with a
                // device-width, non-scalable viewport, and is loaded with a null base URL. The
                // image script needs JavaScript, which onCreate enables.
                String description = dto.getDescription();
                // the script scales every image to the page width
                mWebView.loadDataWithBaseURL(null,"<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, user-scalable=no\" /></head><body>"+description+"<script>(function(){var allImage = document.getElementsByTagName('img');var length = allImage.length;for(var i=0;i<length;i++){var img = allImage[i];img.style.width = '100%';img.style.height = 'auto';}})()</script></body></html>", "text/html", "UTF-8",null);
            }else{
                // An empty description hides only the WebView; its container stays in place.
                mWebView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);

        mFrameRoot = (FrameLayout) findViewById(R.id.frame_root);
        mContentContainer = (ScrollView) findViewById(R.id.content_container);
        // The scene view covers the scroll container inside the root frame, and this activity acts
        // as its retry listener.
        mUiSceneView = new UiSceneView(this, mContentContainer);
        mUiSceneView.setEmptyMsg(R.string.empty_hint_text);
        mFrameRoot.addView(mUiSceneView.getView());
        mUiSceneView.setOnRetryListener(this);

        mLogo = (NetworkImageView)findViewById(R.id.img_logo);
        mName = (TextView)findViewById(R.id.tv_name);
        mContact = (TextView)findViewById(R.id.tv_contact);
        mCategory = (TextView)findViewById(R.id.tv_category);
        mAddress = (TextView)findViewById(R.id.tv_address);
        mTime = (TextView)findViewById(R.id.tv_time);
        mWebContainer = (LinearLayout)findViewById(R.id.web_container);

        // Full width, with a height that follows the content, so the WebView sits inside the
        // ScrollView sized to its page.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        mWebView = new WebView(this);
        mWebContainer.addView(mWebView, lp);
        WebSettings webSettings = mWebView.getSettings();
        // Wide viewport plus overview mode fits the page to the view width, and zoom is off.
        // JavaScript must stay on for the image-sizing script.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        mWebView.setWebChromeClient(new WebChromeClient());
        // Every link the page navigates to loads in this same WebView.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        } );

        // onCreate and onUiSceneRetry send the same four arguments: namespace, community owner
        // type, current community id and shopNo.
        shopNo = getIntent().getLongExtra("shopNo", 0l);
        mHandler.getCommunityMapShopDetailById(BuildConfig.NAMESPACE, CommunityMapOwnerType.COMMUNITY.getCode(), EntityHelper.getCurrentCommunityId(), shopNo);
    }

    @Override
    public void onUiSceneRetry() {
        mHandler.getCommunityMapShopDetailById(BuildConfig.NAMESPACE, CommunityMapOwnerType.COMMUNITY.getCode(), EntityHelper.getCurrentCommunityId(), shopNo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its container before destroy(), and any exception from
        // destroy() is ignored. The field is then nulled, so this guard skips it afterward.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebContainer.removeAllViews();
            try {
                mWebView.destroy();
            } catch (Throwable ex) {

            }
            mWebView = null;
        }
    }
}
