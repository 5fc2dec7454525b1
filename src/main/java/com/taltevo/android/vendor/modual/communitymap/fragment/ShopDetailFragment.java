/*
 * Shows one shop's details on a single page. onCreate reads the shop number from the arguments.
 * onCreateView builds the layout: a UiSceneView status view laid over the scrolling content, plus
 * a WebView added in code. onActivityCreated then creates a ParkMapHandler and sends the detail
 * request. The handler's callbacks switch the status view between loading, success and failure,
 * and a finished request fills the text fields and loads the shop description into the WebView.
 * The call order matters: shopNo and mUiSceneView must both exist before the handler issues a
 * request or fires a callback, and a retry sends the same request again.
 */
package com.taltevo.android.vendor.modual.communitymap.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.taltevo.android.base.BaseFragment;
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

public class ShopDetailFragment extends BaseFragment implements UiSceneView.OnUiSceneRetryListener{

    /**
     * Root frame that holds both the inflated content and the status view added over it.
     */
    private FrameLayout mFrameRoot;
    private ScrollView mContentContainer;
    private UiSceneView mUiSceneView;

    /**
     * Assigned in onActivityCreated and used again by onUiSceneRetry to resend the request.
     */
    private ParkMapHandler mHandler;

    private NetworkImageView mLogo;
    private TextView mName;
    private TextView mContact;
    private TextView mCategory;
    private TextView mAddress;
    private TextView mTime;
    private WebView mWebView;
    private LinearLayout mWebContainer;
    /**
     * Shop number read from the arguments; it is 0 when the argument is absent.
     */
    private long shopNo;

    /**
     * The long is boxed and stored as a Serializable, and onCreate reads it back with getLong
     * under the same "shopNo" key.
     */
    public static Fragment newInstance(long shopNo){
        ShopDetailFragment fragment = new ShopDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("shopNo", shopNo);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLong falls back to 0 if the key is missing, and getArguments returns non-null only
        // when the fragment was built by newInstance.
        shopNo = getArguments().getLong("shopNo",0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_shop_detail, container,false);

        mFrameRoot = (FrameLayout) view.findViewById(R.id.frame_root);
        mContentContainer = (ScrollView) view.findViewById(R.id.content_container);

        // The status view is built around the scroll container, and its own view is added to the
        // root frame so the loading, empty and failed states have a place to show.
        mUiSceneView = new UiSceneView(getContext(), mContentContainer);
        mUiSceneView.setEmptyMsg(R.string.empty_hint_text);
        mFrameRoot.addView(mUiSceneView.getView());
        mUiSceneView.setOnRetryListener(this);

        mLogo = (NetworkImageView) view.findViewById(R.id.img_logo);
        mName = (TextView) view.findViewById(R.id.tv_name);
        mContact = (TextView) view.findViewById(R.id.tv_contact);
        mCategory = (TextView) view.findViewById(R.id.tv_category);
        mAddress = (TextView) view.findViewById(R.id.tv_address);
        mTime = (TextView) view.findViewById(R.id.tv_time);
        mWebContainer = (LinearLayout) view.findViewById(R.id.web_container);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The WebView is made in code and added with match-parent width and wrap-content height,
        // so inside the ScrollView its height follows the loaded content.
        mWebView = new WebView(getContext());
        mWebContainer.addView(mWebView, lp);

        WebSettings webSettings = mWebView.getSettings();
        //自适应屏幕
        webSettings.setUseWideViewPort(true);
        // Wide viewport together with overview mode lays the page out at its declared viewport
        // width and scales it to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);

        // JavaScript must be on because the description page built in onRequestComplete ends with
        // a script that resizes images.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mHandler = new ParkMapHandler(getActivity()){
            @Override
            public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                // Only RUNNING and DONE change the status view, while failures reach the view
                // through onError.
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
                // The handler's requests run through the fragment's own executeRequest.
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
            public void onComplete(RestRequestBase request, RestResponseBase response) {
                onRequestComplete(request, response);
            }

            @Override
            public boolean onError(RestRequestBase request, int errCode, String errDesc) {
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                return false;
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {
            }
        };

        // The first load passes the build namespace, the COMMUNITY owner-type code, the current
        // community id and the shop number.
        mHandler.getCommunityMapShopDetailById(BuildConfig.NAMESPACE, CommunityMapOwnerType.COMMUNITY.getCode(),
                EntityHelper.getCurrentCommunityId(), shopNo);
    }

    @Override
    public void onUiSceneRetry() {
        // A retry sends exactly the same request as the first load.
        mHandler.getCommunityMapShopDetailById(BuildConfig.NAMESPACE, CommunityMapOwnerType.COMMUNITY.getCode(),
                EntityHelper.getCurrentCommunityId(), shopNo);
    }


    private void onRequestComplete(RestRequestBase request, RestResponseBase response){
        // The response is cast to the shop-detail response type, and a null DTO leaves every view
        // as it was inflated.
        final CommunityMapShopDetailDTO dto = ((GetCommunityMapShopDetailByIdRestResponse) response).getResponse();
        if (dto != null) {
            // Logo and name change only when the value is non-empty, otherwise they keep their
            // layout defaults, whereas address, category and hours are hidden when empty.
            if (!Utils.isNullString(dto.getShopAvatarUrl())) {
                RequestManager.applyPortrait(mLogo, dto.getShopAvatarUrl());
            }

            if (!Utils.isNullString(dto.getShopName())){
                mName.setText(dto.getShopName());
            }

            // The phone number is read at click time, so an empty number makes the tap do nothing
            // while the contact view stays visible.
            mContact.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    if (!Utils.isNullString(dto.getContactPhone())){
                        DeviceUtils.call(getContext(), dto.getContactPhone());
                    }
                }
            });

            // Building and apartment are joined with no separator, e.g. building "B2" and
            // apartment "301" show the label followed by "B2301". Either one alone is shown by
            // itself, and when both are empty the address view is hidden.
            if (!Utils.isNullString(dto.getBuildingName())){
                if (!Utils.isNullString(dto.getApartmentName())){
                    mAddress.setText("地址：" + dto.getBuildingName()+dto.getApartmentName());
                }else{
                    mAddress.setText("地址：" + dto.getBuildingName());
                }
            }else {
                if (!Utils.isNullString(dto.getApartmentName())){
                    mAddress.setText("地址：" + dto.getApartmentName());
                }else{
                    mAddress.setVisibility(View.GONE);
                }
            }

            if (!Utils.isNullString(dto.getShopType())){
                mCategory.setText("类型：" + dto.getShopType());
            }else{
                mCategory.setVisibility(View.GONE);
            }

            if (!Utils.isNullString(dto.getBusinessHours())){
                mTime.setText("营业时间：" + dto.getBusinessHours());
            }else{
                mTime.setVisibility(View.GONE);
            }

            if (!Utils.isNullString(dto.getDescription())){
                // The description is wrapped in a full HTML page whose viewport meta sets the
                // width to the device width and turns off user scaling.
                StringBuilder builder = new StringBuilder();
                builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                builder.append("<!DOCTYPE html>");
                builder.append("<html>");
                builder.append("<head>");
                builder.append("<meta charset=\"utf-8\">");
                builder.append("<meta name=\"viewport\" content=\"width=device-width, user-scalable=no\" />");
                builder.append("</head>");
                builder.append("<body>");
                builder.append(dto.getDescription());
                // The script sits after the description, so it runs once the images are parsed and
                // sets each img to 100% width and auto height, which fits them to the screen.
                builder.append("<script>");
                builder.append("(function(){");
                builder.append("var allImage = document.getElementsByTagName('img');");
                builder.append("var length = allImage.length;");
                builder.append("for(var i=0;i<length;i++){");
                builder.append("var img = allImage[i];");
                builder.append("img.style.width = '100%';");
                builder.append("img.style.height = 'auto';");
                builder.append("}})()");
                builder.append("</script>");
                builder.append("</body>");
                builder.append("</html>");
                if ((mWebView != null)){
                    // The page string is loaded as UTF-8 text/html with no base URL and no history
                    // URL.
                    mWebView.loadDataWithBaseURL(null, builder.toString(), "text/html", "UTF-8",null);
                }
            }else{
                // With no description only the WebView is hidden, and its container stays in the
                // layout.
                mWebView.setVisibility(View.GONE);
            }
        }
    }
}
