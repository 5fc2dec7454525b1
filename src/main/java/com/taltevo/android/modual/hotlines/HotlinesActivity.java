/*
 * Shows the hotline subjects of the current community as ViewPager pages under a tab strip.
 * onCreate binds the views, wraps the content in a UiSceneView that shows the loading, empty and
 * failed states, and sends the subject request. The request reports back through the RestCallback
 * methods, and a retry from the UiSceneView sends the request again. On success the subjects are
 * collected into mHotlineSubjects and passed to HotlinesViewpagerAdapter, which makes one page per
 * subject.
 */
package com.taltevo.android.modual.hotlines;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.modual.hotlines.adapter.HotlinesViewpagerAdapter;
import com.taltevo.android.rest.hotline.GetHotlineSubjectRequest;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.servicehotline.GetHotlineSubjectCommand;
import com.taltevo.rest.servicehotline.GetHotlineSubjectResponse;
import com.taltevo.rest.servicehotline.GetHotlineSubjectRestResponse;
import com.taltevo.rest.servicehotline.HotlineSubject;
import com.taltevo.rest.user.UserCurrentEntityType;

import java.util.ArrayList;
import java.util.List;

@Router(value = {"park-service/hot-line"},stringParams = "displayName")
public class HotlinesActivity extends BaseFragmentActivity implements UiSceneView.OnUiSceneRetryListener, RestCallback {

    private TabLayout mTabLayout;
    private View mDivider;
    private ViewPager mViewPager;

    private HotlinesViewpagerAdapter mHotlinesViewpagerAdapter;
    // Accumulates subjects across responses; each completed request appends its subjects here
    // before the pager adapter is built from the list.
    private List<HotlineSubject> mHotlineSubjects = new ArrayList<>();

    private UiSceneView mUiSceneView;
    private FrameLayout mLayoutRoot;
    private LinearLayout mLayoutContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews looks up every view by id.
        setContentView(R.layout.activity_hotlines);
        initViews();
        // Must run after initViews, which creates mUiSceneView.
        initListeners();
        getHotlineSubject();
    }

    private void initViews() {
        if (!Utils.isNullString(mActionBarTitle)) {
            setTitle(mActionBarTitle);
        }
        mLayoutRoot = (FrameLayout) findViewById(R.id.layout_root);
        mLayoutContent = (LinearLayout) findViewById(R.id.layout_content);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mDivider = findViewById(R.id.top_divider);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // setup UiSceneView
        mUiSceneView = new UiSceneView(this, mLayoutContent);
        mUiSceneView.attachTo(mLayoutRoot);
    }

    private void initListeners() {
        mUiSceneView.setOnRetryListener(this);
    }

    // The divider is shown and hidden together with the tab strip, so it never appears without
    // tabs.
    private void setTabEnable(boolean isTabEnable) {
        if (isTabEnable) {
            mTabLayout.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.VISIBLE);
        } else {
            mTabLayout.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUiSceneRetry() {
        // Builds and sends a fresh request with the same command values as the first load.
        getHotlineSubject();
    }

    private void getHotlineSubject() {
        GetHotlineSubjectCommand commond = new GetHotlineSubjectCommand();
        // Asks for the subjects that belong to the community the user has currently selected.
        commond.setOwnerType(UserCurrentEntityType.COMMUNITY.getCode());
        commond.setOwnerId(EntityHelper.getCurrentCommunityId());
        GetHotlineSubjectRequest getHotlineSubjectRequest = new GetHotlineSubjectRequest(this, commond);
        getHotlineSubjectRequest.setRestCallback(this);
        executeRequest(getHotlineSubjectRequest.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Success is set first so the content is shown; the EMPTY branch below can still replace
        // it when no subjects arrived.
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        GetHotlineSubjectRestResponse rsp = (GetHotlineSubjectRestResponse) response;
        GetHotlineSubjectResponse getHotlineSubjectResponse = rsp.getResponse();
        if(getHotlineSubjectResponse != null) {
            // A null response body adds nothing, which leads to the EMPTY state below.
            mHotlineSubjects.addAll(getHotlineSubjectResponse.getSubjects());
        }
        if (mHotlineSubjects.size() == 0) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        } else {
            // Tabs only appear when there are two or more subjects; with a single subject its page
            // fills the screen without a tab strip.
            setTabEnable(mHotlineSubjects.size() > 1);
            mHotlinesViewpagerAdapter = new HotlinesViewpagerAdapter(getSupportFragmentManager(), mHotlineSubjects);
            mViewPager.setAdapter(mHotlinesViewpagerAdapter);
            int count = mHotlinesViewpagerAdapter.getCount();
            // Caps the number of pages kept alive at 5. For example, 3 subjects give a limit of 3
            // and fixed tabs, while 8 subjects give a limit of 5 and scrollable tabs.
            mViewPager.setOffscreenPageLimit((count > 5)? 5 : count);
            mTabLayout.setTabMode((count > 5)? TabLayout.MODE_SCROLLABLE: TabLayout.MODE_FIXED);
            // Called after the adapter is set, so the tab strip builds one tab for each page,
            // titled by getPageTitle.
            mTabLayout.setupWithViewPager(mViewPager);
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // Only QUIT and DONE change the scene; every other state leaves the current status as it
        // is.
        switch (state) {
            case QUIT:
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                break;
            case DONE:
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                break;
        }

    }
}
