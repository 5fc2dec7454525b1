/*
 * Shows a tab strip over a ViewPager whose pages come from EnterpriseSettledFragmentPagerAdapter.
 * It is configured entirely by the arguments that newInstance packs, and onCreateView unpacks them
 * and hands them to the adapter.
 */
package com.taltevo.android.vendor.modual.enterprisesettled.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.vendor.main.adapter.ServicePagerHelper;
import com.taltevo.android.vendor.modual.enterprisesettled.adapter.EnterpriseSettledFragmentPagerAdapter;

import java.util.ArrayList;

public class EnterpriseSettledFragment extends BaseFragment {

    private ServicePagerHelper mTabs;
    private ViewPager mViewPager;
    private EnterpriseSettledFragmentPagerAdapter mViewPagerAdapter;



    /**
     * The flags go in as Serializable Byte and the lists as typed ArrayLists, so onCreateView can
     * read them back with matching getters and casts.
     */
    public static Fragment newInstance(String actionType, Byte rentAmountFlag, Byte isLeaseIssuerFlag, Byte areaSearchFlag, ArrayList<String> displayNames, ArrayList<Integer> displayOrders, String rentAmountUnit, Long categoryId){

        EnterpriseSettledFragment fragment = new EnterpriseSettledFragment();
        Bundle bundle = new Bundle();
        bundle.putString("rentType", actionType);
        bundle.putSerializable("rentAmountFlag", rentAmountFlag);
        bundle.putSerializable("isLeaseIssuerFlag", isLeaseIssuerFlag);
        bundle.putSerializable("areaSearchFlag", areaSearchFlag);
        bundle.putStringArrayList("displayNames", displayNames);
        bundle.putIntegerArrayList("displayOrders", displayOrders);
        bundle.putString("rentAmountUnit", rentAmountUnit);
        bundle.putSerializable("categoryId", categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_enterprisesettled, container, false);

        mTabs = (ServicePagerHelper) view.findViewById(R.id.tabs);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // The arguments must have been set through newInstance; onCreateView does not check for
        // null.
        Bundle bundle = getArguments();
        String actionType = bundle.getString("rentType");
        Byte rentAmountFlag = (Byte) bundle.getSerializable("rentAmountFlag");
        Byte isLeaseIssuerFlag = (Byte) bundle.getSerializable("isLeaseIssuerFlag");
        Byte areaSearchFlag = (Byte) bundle.getSerializable("areaSearchFlag");
        ArrayList<String> displayNames = bundle.getStringArrayList("displayNames");
        ArrayList<Integer> displayOrders = bundle.getIntegerArrayList("displayOrders");
        String rentAmountUnit = bundle.getString("rentAmountUnit");
        Long categoryId = (Long) bundle.getSerializable("categoryId");

        // Keeps up to two pages on each side of the current one alive, so nearby pages are not
        // rebuilt when swiping between them.
        mViewPager.setOffscreenPageLimit(2);
        // Uses the child fragment manager, so the page fragments belong to this fragment rather
        // than to the activity.
        mViewPagerAdapter = new EnterpriseSettledFragmentPagerAdapter(getContext(), getChildFragmentManager(), actionType, rentAmountFlag, isLeaseIssuerFlag, areaSearchFlag, displayNames, displayOrders, rentAmountUnit, categoryId);

        mViewPager.setAdapter(mViewPagerAdapter);
        mTabs.setShouldExpand(true);
        // The tabs are bound only after the adapter is set, so the pager already has its pages
        // when the tab strip attaches.
        mTabs.setViewPager(mViewPager);
        return view;
    }

}
