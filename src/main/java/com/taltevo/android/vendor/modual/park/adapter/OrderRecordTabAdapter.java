/*
 * Supplies the two pages of the order record screen, a recharge record page and a VIP reservation
 * page. Both are made once in the constructor from the same lot id, and only the VIP page also
 * takes the resource type id and URL.
 */
package com.taltevo.android.vendor.modual.park.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.taltevo.android.vendor.modual.park.recharge.RechargeRecordFragment;
import com.taltevo.android.vendor.modual.park.vipparking.VIPReserveFragment;

public class OrderRecordTabAdapter extends FragmentPagerAdapter {

    private final static int FRAGMENT_RECHARGE = 0;
    private final static int FRAGMENT_VIP_RESERVE = 1;

    private final static String[] TITLES = {"停车缴费", "VIP车位预订"};
    /**
     * Keys are the FRAGMENT_ constants, which match the indexes of TITLES, so positions 0 and 1
     * fetch the page whose title sits at the same index.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<>(2);

    public OrderRecordTabAdapter(FragmentManager fm, Long parkingLotId, long resourceTypeId, String vipParkingUrl) {
        super(fm);
        fragments.append(FRAGMENT_RECHARGE, RechargeRecordFragment.newInstance(parkingLotId));
        fragments.append(FRAGMENT_VIP_RESERVE, VIPReserveFragment.newInstance(parkingLotId, resourceTypeId, vipParkingUrl));
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

}
