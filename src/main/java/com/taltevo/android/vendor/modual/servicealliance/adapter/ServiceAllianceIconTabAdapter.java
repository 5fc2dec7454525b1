package com.taltevo.android.vendor.modual.servicealliance.adapter;

import android.support.v4.app.FragmentManager;

import com.taltevo.rest.yellowPage.ServiceAllianceCategoryDTO;

import java.util.List;

/**
 * The pages of the icon tabs: one list page per category, as in the plain tabs.
 */
public class ServiceAllianceIconTabAdapter extends ServiceAllianceTabAdapter {

    public ServiceAllianceIconTabAdapter(FragmentManager fm, List<ServiceAllianceCategoryDTO> dtos, long type) {
        super(fm, dtos, type, false);
    }
}
