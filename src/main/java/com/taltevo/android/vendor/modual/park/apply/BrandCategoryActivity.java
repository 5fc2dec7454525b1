/*
 * Hosts two fragments for one brand: a category list created from the parent id and a sub-category
 * list given the brand name. Both share a single loading, empty and success scene. The activity is
 * subscribed to EventBus from onCreate until onDestroy, and updates the scene on the main thread
 * from CategoryLoadedEvent and SubCategoryLoadedEvent.
 */
package com.taltevo.android.vendor.modual.park.apply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.park.apply.event.CategoryLoadedEvent;
import com.taltevo.android.vendor.modual.park.apply.event.SubCategoryLoadedEvent;
import com.taltevo.android.vendor.modual.park.apply.fragment.CategoryFragment;
import com.taltevo.android.vendor.modual.park.apply.fragment.SubCategoryFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrandCategoryActivity extends BaseFragmentActivity {
    private static final String TAG = BrandCategoryActivity.class.getSimpleName();
    private FrameLayout mLayoutContainer;
    private LinearLayout mLayoutRoot;
    private UiSceneView mUiSceneView;

    /**
     * Extra keys shared by actionActivity and onCreate; both sides must use the same names.
     */
    private static final String PARENT_ID_EXTRA_NAME = "parent_id";
    private static final String BRAND_NAME_EXTRA_NAME = "car_brand";

    public static void actionActivity(Context context, long parentId, String brand) {
        Intent intent = new Intent(context, BrandCategoryActivity.class);
        intent.putExtra(PARENT_ID_EXTRA_NAME, parentId);
        intent.putExtra(BRAND_NAME_EXTRA_NAME, brand);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_category);

        // EventBus throws if the same subscriber registers twice, hence the isRegistered guard
        // here and again before unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mLayoutContainer = (FrameLayout) findViewById(R.id.root_container);
        mLayoutRoot = (LinearLayout) findViewById(R.id.frame_root);

        mUiSceneView = new UiSceneView(this, mLayoutRoot);
        mUiSceneView.setFailedMsg(R.string.activity_shots_loading_failed);
        mUiSceneView.setEmptyOrFailedShowDelayMillis(100);
        mLayoutContainer.addView(mUiSceneView.getView());
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);

        // A missing parent id extra reads as 0.
        long parentId = getIntent().getLongExtra(PARENT_ID_EXTRA_NAME, 0);
        String brand = getIntent().getStringExtra(BRAND_NAME_EXTRA_NAME);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores them, and adding again would stack duplicates.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(R.id.category_container, CategoryFragment.newInstance(parentId)).commit();
            fragmentManager.beginTransaction().add(R.id.sub_category_container, SubCategoryFragment.newInstance(brand)).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCategoryLoadedEvent(CategoryLoadedEvent event) {
        // A non-empty category event leaves the scene as it is; only the sub-category event can
        // switch it to success.
        if (event != null && event.isEmpty) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubCategoryLoadedEvent(SubCategoryLoadedEvent event) {
        if (event != null) {
            if (event.isEmpty) {
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
            } else {
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
            }
        }
    }


}
