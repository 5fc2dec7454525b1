/*
 * Loads one rental site by id and resource type, then opens the booking step that the site's
 * pricing calls for inside a content container. onCreate sets up a UiSceneView, registers this
 * activity for retries and reads the extras. The handler field sends the lookup through
 * executeRequest and reports back through onRequestComplete, or by showing the failed scene. From
 * the failed scene, a retry repeats the same lookup.
 */
package com.taltevo.android.vendor.modual.resourcereservation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.resourcereservation.ResourceReserveHandler;
import com.taltevo.android.vendor.modual.resourcereservation.fragment.ChoosePackageFragment;
import com.taltevo.android.vendor.modual.resourcereservation.fragment.ChooseTimeUnitFragment;
import com.taltevo.android.vendor.modual.resourcereservation.fragment.ReserveFragment;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.rentalv2.FindRentalSiteByIdRestResponse;
import com.taltevo.rest.rentalv2.RentalSiteDTO;
import com.taltevo.rest.rentalv2.SitePricePackageDTO;
import com.taltevo.rest.rentalv2.SitePriceRuleDTO;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Registers the route "resource-reservation/booking" with a long parameter rentalSiteID and a
 * string parameter resourceType, the same keys that actionActivity writes and loadData reads.
 */
@Router(longParams = {"rentalSiteID"}, stringParams = "resourceType", value = {"resource-reservation/booking"})
public class ResourceReserveActivity extends BaseFragmentActivity implements UiSceneView.OnUiSceneRetryListener {

    private FrameLayout mFrameRoot;
    private FrameLayout mContentContainer;
    private UiSceneView mUiSceneView;
    // Adapts the request handler to this activity. Requests run through executeRequest and cancel
    // cancels them directly, while the progress, state and result-request hooks do nothing.
    // Success goes to onRequestComplete, and any error switches the scene to LOADING_FAILED.
    private ResourceReserveHandler mHandler = new ResourceReserveHandler(this) {
        @Override
        public void onStateChanged(RestRequestBase request,
                                   RestRequestBase.RestState restState) {

        }

        @Override
        public void call(Request request) {
            ResourceReserveActivity.this.executeRequest(request);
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

    // Set in loadData and reused by onUiSceneRetry, so a retry repeats exactly the first query.
    private Long id;
    private String mResourceType;

    public static void actionActivity(Context context, Long id, String resourceType) {
        Intent intent = new Intent(context, ResourceReserveActivity.class);
        // A boxed Long is stored as a Serializable extra, which is why loadData reads it back with
        // getSerializableExtra and a cast. A null id stays null.
        intent.putExtra("rentalSiteID", id);
        intent.putExtra("resourceType", resourceType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_alliance_cate);
        initView();
        initListener();
        loadData();
    }

    private void initView() {
        mFrameRoot = (FrameLayout) findViewById(R.id.frame_root);
        mContentContainer = (FrameLayout) findViewById(R.id.content_container);
        // The scene view is built around the content container and added to the frame root. Its
        // status becomes LOADING_FAILED or LOADING_SUCCESS when the lookup ends.
        mUiSceneView = new UiSceneView(this, mContentContainer);
        mUiSceneView.setEmptyMsg(R.string.empty_hint_text);
        mFrameRoot.addView(mUiSceneView.getView());
    }

    private void initListener() {
        mUiSceneView.setOnRetryListener(this);
    }

    private void loadData() {
        Intent intent = getIntent();
        id = (Long) intent.getSerializableExtra("rentalSiteID");
        mResourceType = intent.getStringExtra("resourceType");
        mHandler.findRentalSites(mResourceType, id);
    }

    @Override
    public void onUiSceneRetry() {
        mHandler.findRentalSites(mResourceType, id);
    }

    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        // Every completed request is treated as the site lookup, since the response is cast to
        // FindRentalSiteByIdRestResponse.
        RentalSiteDTO rentalSiteDTO = ((FindRentalSiteByIdRestResponse) response).getResponse();
        // The step follows the price rules. More than one rule opens the time unit picker, and one
        // rule with several packages opens the package picker. One rule with one package opens the
        // reserve form with that package. Anything else, such as no rules or one rule without
        // packages, opens the form with an empty package string and price type 0. For example, a
        // single rule holding packages P1 and P2 takes the second branch.
        if (CollectionUtils.isNotEmpty(rentalSiteDTO.getSitePriceRules()) && rentalSiteDTO.getSitePriceRules().size() > 1) {
            // 跳转至时间单元界面.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(
                    R.id.content_container,
                    ChooseTimeUnitFragment.newInstance(GsonHelper.toJson(rentalSiteDTO))
            ).commit();
        } else if (CollectionUtils.isNotEmpty(rentalSiteDTO.getSitePriceRules()) && rentalSiteDTO.getSitePriceRules().size() == 1
                && CollectionUtils.isNotEmpty(rentalSiteDTO.getSitePriceRules().get(0).getPricePackages()) && rentalSiteDTO.getSitePriceRules().get(0).getPricePackages().size() > 1) {
            // 跳转至价格选择界面.
            SitePriceRuleDTO priceRuleDTO = rentalSiteDTO.getSitePriceRules().get(0);
            // The site and its single rule are both passed as JSON, and a null price type is sent
            // as 0.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(
                    R.id.content_container,
                    ChoosePackageFragment.newInstance(GsonHelper.toJson(rentalSiteDTO),
                            GsonHelper.toJson(priceRuleDTO), priceRuleDTO.getPriceType() != null ? priceRuleDTO.getPriceType() : 0)
            ).commit();
        } else if (CollectionUtils.isNotEmpty(rentalSiteDTO.getSitePriceRules()) && rentalSiteDTO.getSitePriceRules().size() == 1
                && CollectionUtils.isNotEmpty(rentalSiteDTO.getSitePriceRules().get(0).getPricePackages()) && rentalSiteDTO.getSitePriceRules().get(0).getPricePackages().size() == 1) {
            // 直接跳至预定界面
            SitePriceRuleDTO rule = rentalSiteDTO.getSitePriceRules().get(0);
            // Only the site, this single package and the rule's price type (0 when null) are
            // passed, so the form does not receive the rule itself.
            SitePricePackageDTO pricePackageDTO = rentalSiteDTO.getSitePriceRules().get(0).getPricePackages().get(0);
            getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(
                    R.id.content_container,
                    ReserveFragment.newInstance(GsonHelper.toJson(rentalSiteDTO),
                            GsonHelper.toJson(pricePackageDTO), rule.getPriceType() != null ? rule.getPriceType() : 0, mResourceType)
            ).commit();
        } else {
            // 直接跳至预定界面
            getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(
                    R.id.content_container,
                    ReserveFragment.newInstance(GsonHelper.toJson(rentalSiteDTO), "", (byte) 0, mResourceType)
            ).commit();
        }
        // The success scene is set right after commit, which only schedules the fragment change.
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
    }
}
