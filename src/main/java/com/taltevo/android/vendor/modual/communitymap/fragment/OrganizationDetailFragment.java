/*
 * Shows one organization's detail: a banner of attachments that advances every three seconds,
 * address, apartment, phone and website rows, and an HTML description in a WebView. Arguments are
 * read in onCreate, views are built in onCreateView, the request handler is made in onViewCreated
 * and the detail request is sent in onActivityCreated, so the handler exists before it is used.
 * The response reaches onRequestComplete, which stores dto for the click listeners and shows or
 * hides each section. Auto-scrolling runs on MainHandler messages, is paused while the user drags
 * the banner, and is dropped in onDestroyView.
 */
package com.taltevo.android.vendor.modual.communitymap.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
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

public class OrganizationDetailFragment extends BaseFragment implements UiSceneView.OnUiSceneRetryListener, CyclicCirclePageIndicator.OnPageScrollStateChanged {

    /**
     * Shared message code for the banner auto-scroll, which lets each scheduler cancel a pending
     * scroll before posting a new one.
     */
    private static final int MSG_CODE_AUTO_SCROLL = 10;

    private RelativeLayout mBanner;
    private ChildViewPager mBannerPager;
    private CyclicCirclePageIndicator mIndicator;
    private View mListDivider;
    private TextView mTvAddress;
    private TextView mTvApartment;
    private LinearLayout mTelContainer;
    private LinearLayout mWebsiteContainer;
    private LinearLayout mWebContainer;
    private WebView mWebView;
    private View mDivider;

    private Long id;
    private Long addressId;
    private Long buildingId;
    /**
     * Address text from the arguments, used to choose the apartment line when a returned address
     * contains it.
     */
    private String address;

    private ParkMapHandler mParkMapHandler;
    /**
     * Detail from the latest response; the phone and website click listeners read it at click
     * time.
     */
    private OrganizationDetailDTO dto;

    private BannerAdapter mBannerAdapter;

    /**
     * True while the indicator reports the banner being dragged; startRefreshBanner then cancels
     * the pending scroll instead of posting one.
     */
    private boolean isBannerMoved;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment,
     * normally the main thread.
     */
    private Handler mHandler = new MainHandler();

    /**
     * address is stored with putSerializable but read with getString in onCreate; this works
     * because the stored value is a String.
     */
    public static OrganizationDetailFragment newInstance(Long id, Long buildingId, String address){
        OrganizationDetailFragment f = new OrganizationDetailFragment();
        Bundle bdl = new Bundle();
        bdl.putSerializable("id", id);
        bdl.putSerializable("buildingId", buildingId);
        bdl.putSerializable("address", address);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bdl = getArguments();
        id = (Long)bdl.getSerializable("id");
        buildingId = (Long)bdl.getSerializable("buildingId");
        address = bdl.getString("address");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_organization_detail, container, false);

        //banner
        mBanner = (RelativeLayout) view.findViewById(R.id.banner);

        initBanner(view);

        mListDivider = view.findViewById(R.id.list_divider);
        mTvAddress = (TextView)view.findViewById(R.id.tv_address);
        mTvApartment = (TextView)view.findViewById(R.id.tv_apartment);
        mTelContainer = (LinearLayout)view.findViewById(R.id.tel_container);
        mWebsiteContainer = (LinearLayout)view.findViewById(R.id.website_container);

        mTelContainer.setOnClickListener(new MildClickListener() {

            @Override
            public void onMildClick(View v) {
                // Reads dto at click time, so the number dialed is the contact from the latest
                // response.
                if(!Utils.isNullString(dto.getContact())){
                    DeviceUtils.call(getContext(), dto.getContact());
                }
            }
        });

        mWebContainer = (LinearLayout)view.findViewById(R.id.web_container);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The WebView is built in code and added with full width and wrap-content height, so its
        // height follows the page content.
        mWebView = new WebView(getContext());
        mWebContainer.addView(mWebView, lp);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(false);

        webSettings.setBuiltInZoomControls(false);
        // JavaScript is needed for the image-scaling script that onRequestComplete appends to the
        // description.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links load inside this same WebView rather than an outside browser, because
                // returning true tells the WebView the URL is handled here.
                view.loadUrl(url);
                return true;
            }
        });

        mDivider = view.findViewById(R.id.divider);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sends requests through executeRequest and passes completions to onRequestComplete; it is
        // created here so it exists before onActivityCreated and onUiSceneRetry use it.
        mParkMapHandler = new ParkMapHandler(getActivity()) {
            @Override
            public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                switch (state) {
                }
            }

            @Override
            public void call(Request request) {
                OrganizationDetailFragment.this.executeRequest(request);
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
                return false;
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener requestOnActivityResult, Intent intent, int requestCode) {

            }
        };
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts loading the detail for id; the result returns through onComplete.
        mParkMapHandler.getOrganizationDetailById(id);
    }

    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        // The cast holds because getOrganizationDetailById is the only request this fragment
        // sends.
        dto = ((GetOrganizationDetailByIdRestResponse)response).getResponse();
        if(dto != null){
            //refresh banner
            if (CollectionUtils.isNotEmpty(dto.getAttachments())) {
                refreshBanner(dto.getAttachments());
            }else {
                mBanner.setVisibility(View.GONE);
            }

            if(!Utils.isNullString(dto.getAddress())){
                mTvAddress.setText(dto.getAddress());
            }

            if(!Utils.isNullString(dto.getContact())){
                mTelContainer.setVisibility(View.VISIBLE);
            }else{
                mTelContainer.setVisibility(View.GONE);
                // The shared list divider is hidden when either the phone row or the website row
                // is missing.
                mListDivider.setVisibility(View.GONE);
            }

            if(!Utils.isNullString(dto.getWebsite())){
                // The website row gets a listener only when a website exists; the listener opens
                // it through UrlHandler.
                mWebsiteContainer.setOnClickListener(new MildClickListener() {

                    @Override
                    public void onMildClick(View v) {
                        UrlHandler.open(getActivity(), dto.getWebsite());
                    }
                });
            }else{
                mWebsiteContainer.setVisibility(View.GONE);
                mListDivider.setVisibility(View.GONE);
            }

            if(!Utils.isNullString(dto.getDescription())){
                // Wrap the description in a page whose script scales images to the view width
                StringBuilder sb = new StringBuilder();
                sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                sb.append("<!DOCTYPE html>");
                sb.append("<html>");
                sb.append("<head>");
                sb.append("<meta charset=\"utf-8\">");
                sb.append("<meta name=\"viewport\" content=\"width=device-width, user-scalable=no\" />");
                sb.append("</head>");
                sb.append("<body>");
                // The description goes into the body as raw HTML, before the script, so every img
                // tag already exists when the script runs.
                sb.append(dto.getDescription());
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

                if(mWebView != null){
                    // A null base URL loads the built page as in-memory data with UTF-8 encoding.
                    mWebView.loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", null);
                }
            }else{
                mWebView.setVisibility(View.GONE);
                mDivider.setVisibility(View.GONE);
            }

            if(CollectionUtils.isNotEmpty(dto.getAddresses())){
                List<AddressDTO> addresses = dto.getAddresses();

                // Pick the apartment by addressId, then address text, then buildingId, else the first one
                if(addressId != null){
                    for (AddressDTO addressDTO : addresses){
                        // None of these loops breaks, so the last matching address is shown; with
                        // no match, the apartment text stays as laid out.
                        if(addressDTO.getId().equals(addressId)){
                            mTvApartment.setText(addressDTO.getAddress());
                        }
                    }
                }else if(!Utils.isNullString(address)){
                    for (AddressDTO addressDTO : addresses){
                        if(!Utils.isNullString(addressDTO.getAddress()) && addressDTO.getAddress().contains(address)){
                            mTvApartment.setText(addressDTO.getAddress());
                        }
                    }

                }else if(buildingId != null){
                    for (AddressDTO addressDTO : addresses){
                        if(addressDTO.getBuildingId().equals(buildingId)){
                            mTvApartment.setText(addressDTO.getAddress());
                        }
                    }

                }else{
                    // Fallback when there is no addressId, address text or buildingId: the first
                    // address is used if it has text.
                    if(!Utils.isNullString(addresses.get(0).getAddress())){
                        mTvApartment.setText(addresses.get(0).getAddress());
                    }
                }
            }

        }else{
            // No detail: every optional section is hidden, leaving the address and apartment rows
            // as laid out.
            mBanner.setVisibility(View.GONE);
            mTelContainer.setVisibility(View.GONE);
            mListDivider.setVisibility(View.GONE);
            mWebsiteContainer.setVisibility(View.GONE);
            if(mWebView != null){
                mWebView.setVisibility(View.GONE);
            }
            mDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUiSceneRetry() {
        // Retry repeats the same request, and its result again reaches onRequestComplete.
        mParkMapHandler.getOrganizationDetailById(id);
    }

    @Override
    public void onDestroyView() {
        // Removing the pending scroll and nulling the pager make any message that still runs
        // return early in MainHandler.
        mHandler.removeMessages(MSG_CODE_AUTO_SCROLL);
        mBannerPager = null;
        super.onDestroyView();
    }

    private void initBanner(View view) {
        mBannerPager = (ChildViewPager) view.findViewById(R.id.banner_pager);
        mIndicator = (CyclicCirclePageIndicator) view.findViewById(R.id.indicator);
        mIndicator.setScrollStateChangedListener(this);
        // Starts empty; refreshBanner sets the real count once attachments arrive.
        mIndicator.setCount(0);
        mBannerPager.setAdapter(null);
        // This first scroll message does nothing unless attachments have loaded by then, because
        // MainHandler returns while mBannerAdapter is null; refreshBanner schedules again once
        // data arrives.
        autoRefreshBanner(true);
    }

    private void refreshBanner(List<AttachmentDescriptor> bannerList){
        // An empty list cancels scrolling and clears the indicator, pager and adapter;
        // onRequestComplete calls this only with a non-empty list.
        if(bannerList == null || bannerList.size() == 0) {
            if (mHandler != null) {
                mHandler.removeMessages(MSG_CODE_AUTO_SCROLL);
            }
            if(mBannerPager == null || mIndicator == null){
                return ;
            }
            mIndicator.setCount(0);

            if(mBannerPager != null) {
                mBannerPager.setAdapter(null);
            }
            mBannerAdapter = null;
            return ;
        }

        mBannerAdapter = new BannerAdapter(bannerList);
        if(mBannerPager != null) {
            mBannerPager.setAdapter(mBannerAdapter);
        }
        if(mIndicator != null) {
            mIndicator.setCount(bannerList.size());
            mIndicator.setViewPager(mBannerPager, 0);
        }
        // The first auto-scroll runs three seconds after the banner is filled.
        startRefreshBanner(mHandler, MSG_CODE_AUTO_SCROLL, 3000);
    }

    /**
     * Schedules the scroll delay ms from now and replaces any pending one, unless the banner is
     * being dragged.
     */
    private void startRefreshBanner(Handler handler , int msgCode, int delay){
        if(isBannerMoved) {
            // The user is dragging the banner, so stop auto scrolling
            handler.removeMessages(msgCode);
            return;
        }

        if(handler.hasMessages(msgCode)){
            handler.removeMessages(msgCode);
        }

        handler.sendEmptyMessageDelayed(msgCode, delay);
    }

    /**
     * Always cancels the pending scroll; with isLooped it posts a new one three seconds ahead.
     */
    private void autoRefreshBanner(boolean isLooped){
        if(mHandler != null) {
            mHandler.removeMessages(MSG_CODE_AUTO_SCROLL);
        }

        if(isLooped && mHandler != null) {
            mHandler.sendEmptyMessageDelayed(MSG_CODE_AUTO_SCROLL, 3000);

        }
    }

    @Override
    public void onScrollStateChanged(boolean isMoved) {
        // A drag start cancels the pending scroll through startRefreshBanner; a drag end schedules
        // the next one three seconds later.
        isBannerMoved = isMoved;

        startRefreshBanner(mHandler, MSG_CODE_AUTO_SCROLL, 3000);
    }

    private class MainHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE_AUTO_SCROLL:

                    if (mBannerPager == null || mBannerAdapter == null) {
                        return;
                    }

                    // Wraps to the first page: with 3 pages and current item 2, next is 3, which
                    // is not below 3, so next becomes 0.
                    int next = mBannerPager.getCurrentItem() + 1;
                    if (next >= mBannerAdapter.getCount()) {
                        next = 0;
                    }

                    // Passing false jumps to the page without the slide animation.
                    mBannerPager.setCurrentItem(next, false);

                    // Reschedules only when there is more than one page, so a single image is not
                    // advanced again.
                    if (mHandler != null && mBannerAdapter.getCount() > 1) {
                        mHandler.sendEmptyMessageDelayed(MSG_CODE_AUTO_SCROLL, 3000);
                    }
                    break;
            }
        }
    }
}
