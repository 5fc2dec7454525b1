/*
 * Turns a building detail record into up to two pager pages: first a page listing organizations,
 * then a page listing shops, each added only when its list is non-empty. Each page fragment
 * receives the building id, the name and its list serialized to JSON. Fragments and titles are
 * appended together, so index i in both lists refers to the same page and getCount can use the
 * title count. With both lists empty the pager has zero pages.
 */
package com.taltevo.android.vendor.modual.communitymap.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.taltevo.android.vendor.modual.communitymap.fragment.EnterpriseFragment;
import com.taltevo.android.vendor.modual.communitymap.fragment.ShopFragment;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.community_map.CommunityMapBuildingDetailDTO;

import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;

public class TabAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> mFragments = new ArrayList<>(2);
    private ArrayList<String> mTitles = new ArrayList<>(2);
    private EnterpriseFragment mEnterpriseFragment;
    private ShopFragment mMerchantFragment;

    public TabAdapter(FragmentManager fm, CommunityMapBuildingDetailDTO dto) {
        super(fm);
        // When the organization list is empty, the shop page ends up at index 0.
        if(CollectionUtils.isNotEmpty(dto.getOrganizations())) {
            String json = GsonHelper.toJson(dto.getOrganizations());
            mEnterpriseFragment = EnterpriseFragment.newInstance(dto.getId(), dto.getName(), json);
            mFragments.add(mEnterpriseFragment);
            mTitles.add("入驻企业");
        }

        if(CollectionUtils.isNotEmpty(dto.getShops())) {
            String json = GsonHelper.toJson(dto.getShops());
            mMerchantFragment = ShopFragment.newInstance(dto.getId(), dto.getName(), json);
            mFragments.add(mMerchantFragment);
            mTitles.add("入驻商户");
        }

    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
