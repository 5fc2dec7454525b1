/*
 * Opened through actionActivity with a building id and a title. It requests that building's detail
 * on each onCreate and, on success, swaps a BuildingDetailFragment into a container built in code.
 */
package com.taltevo.android.vendor.modual.communitymap.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.communitymap.ParkMapHandler;
import com.taltevo.android.vendor.modual.communitymap.fragment.BuildingDetailFragment;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.community_map.CommunityMapBuildingDetailDTO;
import com.taltevo.rest.community_map.CommunityMapGeoType;
import com.taltevo.rest.community_map.GetCommunityMapBuildingDetailByIdRestResponse;

/**
 * A building of the community map on its own screen: loads its detail and shows it in
 * BuildingDetailFragment.
 */
public class BuildingDetailActivity extends BaseFragmentActivity {

    /**
     * Its id is carried across recreation by onSaveInstanceState, so restored fragments find their
     * container.
     */
    private FrameLayout mContainer;
    private String mTitle;

    /**
     * Only building detail requests go through this handler, which is why onComplete casts every
     * response to that type.
     */
    private final ParkMapHandler mParkMapHandler = new ParkMapHandler(this) {
        @Override
        public void call(Request request) {
            executeRequest(request);
        }

        @Override
        public void onComplete(RestRequestBase request, RestResponseBase response) {
            CommunityMapBuildingDetailDTO dto = ((GetCommunityMapBuildingDetailByIdRestResponse) response).getResponse();
            // Nothing is shown when the server returns no building or the screen is closing.
            if (dto != null && !isFinishing()) {
                // replace keeps a single detail fragment even when a restored one is already
                // there; commitAllowingStateLoss lets a late response commit after state has been
                // saved.
                getSupportFragmentManager().beginTransaction().replace(mContainer.getId(),
                        BuildingDetailFragment.newInstance(GsonHelper.toJson(dto), mTitle)).commitAllowingStateLoss();
            }
        }

        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        }
    };

    public static void actionActivity(Context context, Long buildingId, String title) {
        Intent intent = new Intent(context, BuildingDetailActivity.class);
        // A Long argument selects the Serializable overload, which is why onCreate reads it back
        // with getSerializableExtra.
        intent.putExtra("buildingId", buildingId);
        intent.putExtra("displayName", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContainer = new FrameLayout(this);
        // Reusing the saved id matters: a newly generated id would not match the container that
        // restored fragments were added to.
        int containerId = savedInstanceState != null
                ? savedInstanceState.getInt("containerId", View.NO_ID) : View.NO_ID;
        mContainer.setId(containerId != View.NO_ID ? containerId : View.generateViewId());
        setContentView(mContainer);
        mTitle = getIntent().getStringExtra("displayName");
        // A title rejected by Utils.isNullString leaves the activity's default title.
        if (!Utils.isNullString(mTitle)) {
            setTitle(mTitle);
        }
        // Detail is requested in GAO_DE coordinates.
        mParkMapHandler.getCommunityMapBuildingDetailById(SceneHelper.getToken(),
                (Long) getIntent().getSerializableExtra("buildingId"), CommunityMapGeoType.GAO_DE.getCode());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mContainer != null) {
            outState.putInt("containerId", mContainer.getId());
        }
    }
}
