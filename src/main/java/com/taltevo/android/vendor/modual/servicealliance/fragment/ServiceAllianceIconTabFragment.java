/*
 * Shows the service categories under one parent as icon tabs, each tab paired with a page of a
 * view pager. When the view is created, the fragment reads the type and parent id from its
 * arguments and sets the title. It then builds a request handler and asks it to list the
 * categories for the parent id. When the reply arrives, onRequestComplete builds the pager adapter
 * over the returned categories, links the tab bar to the pager, and hands the tab bar one item per
 * category with its name and icons. Selecting a tab moves the pager to the same index.
 */
package com.taltevo.android.vendor.modual.servicealliance.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.sdk.widget.zltablayout.TabItem;
import com.taltevo.android.sdk.widget.zltablayout.ZLTabLayout;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.servicealliance.ServiceAllianceHandler;
import com.taltevo.android.vendor.modual.servicealliance.adapter.ServiceAllianceIconTabAdapter;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.yellowPage.ListServiceAllianceCategoriesRestResponse;
import com.taltevo.rest.yellowPage.ServiceAllianceCategoryDTO;

import java.util.ArrayList;
import java.util.List;

public class ServiceAllianceIconTabFragment extends BaseFragment {

    private static final String TAG = ServiceAllianceIconTabFragment.class.getSimpleName();
    /**
     * Both keys are written by actionActivity and newInstance and read back in parseArguments, so
     * the strings must match in all three places.
     */
    private static final String KEY_CATEGORY_PARENT_ID = "key_category_parent_id";
    private static final String KEY_TYPE = "key_type";

    private ZLTabLayout mTabLayout;
    private ViewPager mViewPager;
    private ServiceAllianceIconTabAdapter mTabAdapter;

    private long mType;
    private long mParentId;

    private ServiceAllianceHandler mHandler;

    private List<ServiceAllianceCategoryDTO> serviceAllianceCategoryDTOs = new ArrayList<>();

    /**
     * Opens this fragment in its own screen through FragmentLaunch. Unlike newInstance, it also
     * puts the title into the bundle under "displayName".
     */
    public static void actionActivity(Context context, String actionBarTitle, long type, long parentId) {
        Bundle bundle = new Bundle();
        bundle.putString("displayName", actionBarTitle);
        bundle.putLong(KEY_CATEGORY_PARENT_ID, parentId);
        bundle.putLong(KEY_TYPE, type);

        FragmentLaunch.launch(context, ServiceAllianceIconTabFragment.class.getName(), bundle);
    }

    public static ServiceAllianceIconTabFragment newInstance(long type, long parentId) {
        ServiceAllianceIconTabFragment fragment = new ServiceAllianceIconTabFragment();

        Bundle bundle = new Bundle();
        bundle.putLong(KEY_CATEGORY_PARENT_ID, parentId);
        bundle.putLong(KEY_TYPE, type);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_service_alliance_icon_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTabLayout = (ZLTabLayout) findViewById(R.id.tablayout);
        mTabLayout.setStyle(4);

        mViewPager = (ViewPager) findViewById(R.id.pager);

        // Must run before initHandler, because the category request uses mParentId. Arguments must
        // be set, since parseArguments reads the bundle without a null check.
        parseArguments();
        if (Utils.isNullString(mActionBarTitle)) {
            setTitle(R.string.service_alliance);
        } else {
            setTitle(mActionBarTitle);
        }

        // Builds the handler and also sends the first request, so the parent id must already be
        // parsed at this point.
        initHandler();

    }

    private void initHandler() {
        // The handler sends its requests through executeRequest and passes completed replies to
        // onRequestComplete. The state, progress and result callbacks are empty, and onError only
        // returns false.
        mHandler = new ServiceAllianceHandler(getActivity()) {
            @Override
            public void onStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {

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
            public void onComplete(RestRequestBase request, RestResponseBase response) {
                onRequestComplete(request, response);
            }

            @Override
            public boolean onError(RestRequestBase request, int errCode, String errDesc) {
                return false;
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener onRequestForResultListener, Intent intent, int requestCode) {

            }
        };
        // This is the only request the fragment makes, so every completed reply that reaches
        // onRequestComplete is a category list.
        mHandler.listCategories(mParentId);
    }

    /**
     * 读取传递过来的数据
     */
    private void parseArguments() {
        Bundle bundle = getArguments();
        // A missing key gives 0 for both the type and the parent id.
        mType = bundle.getLong(KEY_TYPE, 0L);
        mParentId = bundle.getLong(KEY_CATEGORY_PARENT_ID, 0L);
    }

    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        // The cast relies on listCategories being the only request sent from here.
        ListServiceAllianceCategoriesRestResponse listServiceAllianceCategoriesRestResponse = (ListServiceAllianceCategoriesRestResponse) response;
        serviceAllianceCategoryDTOs = listServiceAllianceCategoriesRestResponse.getResponse();

        // The child fragment manager is used because the pages are nested inside this fragment.
        // mType is passed on to the adapter unchanged.
        mTabAdapter = new ServiceAllianceIconTabAdapter(getChildFragmentManager(), serviceAllianceCategoryDTOs, mType);
        mViewPager.setAdapter(mTabAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        ArrayList<TabItem> tabItems = new ArrayList<>();

        ServiceAllianceCategoryDTO serviceAllianceCategoryDTO;
        TabItem tabItem;
        String normalIconUrl;
        String selectedIconUrl;
        // The tab position is set to the list index i, so tab i and pager page i refer to the same
        // category, and onTabSelected can pass the position straight through.
        for (int i = 0, count = serviceAllianceCategoryDTOs.size(); i < count; i++) {
            serviceAllianceCategoryDTO = serviceAllianceCategoryDTOs.get(i);
            tabItem = new TabItem();
            tabItem.setPosition(i);
            tabItem.setName(serviceAllianceCategoryDTO.getName());
            normalIconUrl = serviceAllianceCategoryDTO.getLogoUrl();
            tabItem.setNormalIconUrl(normalIconUrl);
            selectedIconUrl = serviceAllianceCategoryDTO.getSelectedLogoUrl();
            // If a category has no selected logo (null or empty), the normal logo is used for both
            // states. For example, a category with only a logo URL shows the same icon whether or
            // not its tab is selected.
            if (TextUtils.isEmpty(selectedIconUrl)) {
                selectedIconUrl = normalIconUrl;
            }
            tabItem.setSelectedIconUrl(selectedIconUrl);
            tabItems.add(tabItem);
        }

        mTabLayout.setTabItems(tabItems);
        mTabLayout.setOnTabListener(new ZLTabLayout.OnTabListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only selection is handled. Reselecting a tab leaves the pager where it is.
                int position = tab.getPosition();
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

}
