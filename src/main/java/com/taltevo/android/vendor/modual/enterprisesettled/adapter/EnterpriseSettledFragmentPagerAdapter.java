/*
 * Builds the pages of the park leasing screen from an order given by the caller. Each code in
 * displayOrders is mapped to a page type, the matching fragment is created, and its title is taken
 * from displayNames at the same position. The park introduction page gets only the category. The
 * rent list page also gets the action type, the display flags and the rent unit.
 */
package com.taltevo.android.vendor.modual.enterprisesettled.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.taltevo.android.vendor.modual.enterprisesettled.fragment.ApplySettledFragment;
import com.taltevo.android.vendor.modual.enterprisesettled.fragment.ListForRentsFragment;
import com.taltevo.rest.techpark.expansion.LeasePromotionOrder;

import java.util.ArrayList;

/**
 * 招租页面
 * 1.园区介绍
 * 2.招租列表
 *
 */
public class EnterpriseSettledFragmentPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments = new ArrayList<>(2);
    private ArrayList<String> displayNames = new ArrayList<>(2);

    public EnterpriseSettledFragmentPagerAdapter(Context context, FragmentManager fm, String actionType, Byte rentAmountFlag, Byte isLeaseIssuerFlag, Byte areaSearchFlag,ArrayList<String> displayNames, ArrayList<Integer> displayOrders, String rentAmountUnit,Long categoryId) {
        super(fm);

        this.displayNames = displayNames;
        // Page i gets the fragment for the i-th order code. A code that maps to no known type, or
        // to a type other than the two handled here, adds no fragment.
        for (int i = 0, size = displayOrders.size(); i < size; i++) {
            int displayOrder = displayOrders.get(i);
            LeasePromotionOrder leasePromotionOrder = LeasePromotionOrder.fromType((byte)displayOrder);
            if(leasePromotionOrder != null){
                switch (leasePromotionOrder){
                    case PARK_INTRODUCE:
                        fragments.add(i, ApplySettledFragment.newInstance(categoryId));
                        break;
                    case LEASE_PROMOTION:
                        fragments.add(i, ListForRentsFragment.newInstance(actionType,rentAmountFlag,isLeaseIssuerFlag,areaSearchFlag,rentAmountUnit,categoryId));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the titles, not from the fragments built above, so every title
        // index needs a fragment at the same index.
        return displayNames.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return displayNames.get(position);
    }
}
