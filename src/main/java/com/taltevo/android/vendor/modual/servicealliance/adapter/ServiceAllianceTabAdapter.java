/*
 * Builds a pager with one ServiceAllianceTabChildFragment per category, all created up front in
 * the constructor. Each fragment gets a Bundle with the category's parent id and id, the shared
 * type, a display mode and two flags. Fragments and category names are stored in SparseArrays
 * keyed by list index, and getItem, getCount and getPageTitle read from them.
 */
package com.taltevo.android.vendor.modual.servicealliance.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.taltevo.android.vendor.modual.servicealliance.fragment.ServiceAllianceTabChildFragment;
import com.taltevo.rest.yellowPage.ServiceAllianceCategoryDTO;
import com.taltevo.rest.yellowPage.ServiceAllianceCategoryDisplayMode;

import java.util.List;

public class ServiceAllianceTabAdapter extends FragmentPagerAdapter {
    /**
     * Created eagerly, although the pager only asks getItem for fragments its FragmentManager does
     * not already hold.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();
    private SparseArray<String> items = new SparseArray<>();
    public ServiceAllianceTabAdapter(FragmentManager fm, List<ServiceAllianceCategoryDTO> dtos, long type, boolean isShowFirstPaddingTop) {
        super(fm);
        int len = dtos.size();
        for (int i = 0; i < len; i++) {
            ServiceAllianceCategoryDTO serviceAllianceCategoryDTO = dtos.get(i);
            Bundle bundle = new Bundle();
            bundle.putLong("key_parent_id", serviceAllianceCategoryDTO.getParentId());
            bundle.putLong("key_category_id", serviceAllianceCategoryDTO.getId());
            bundle.putLong("key_type", type);
            Byte displayMode = serviceAllianceCategoryDTO.getDisplayMode();
            // A category without a display mode falls back to the LIST code.
            if(displayMode == null){
                displayMode = ServiceAllianceCategoryDisplayMode.LIST.getCode();
            }
            bundle.putByte("key_display_mode", displayMode);
            // Pull-to-refresh is turned off in every tab.
            bundle.putBoolean("key_is_enable_refresh", false);
            // Each tab receives the same padding flag, not just the first one.
            bundle.putBoolean("key_is_show_padding_top", isShowFirstPaddingTop);
            fragments.append(i, ServiceAllianceTabChildFragment.newInstance(bundle));
            items.append(i, serviceAllianceCategoryDTO.getName());
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Equals the number of categories, since one name is added per index.
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position);
    }
}
