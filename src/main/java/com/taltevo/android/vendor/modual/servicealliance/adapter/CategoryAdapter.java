/*
 * Grid adapter that binds each category to a cell, loading the logo through RequestManager and
 * setting the name. Count and items come straight from the held list, so that list must be
 * non-null, and changes to it appear only after notifyDataSetChanged.
 */
package com.taltevo.android.vendor.modual.servicealliance.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.rest.yellowPage.ServiceAllianceCategoryDTO;

import java.util.List;

/**
 * Grid cells of service alliance categories: logo over name. The caller's list is kept by
 * reference.
 */
public class CategoryAdapter extends BaseAdapter {

    private List<ServiceAllianceCategoryDTO> mData;

    public CategoryAdapter(List<ServiceAllianceCategoryDTO> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ServiceAllianceCategoryDTO getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A cell is inflated only when no recycled view is offered; a recycled cell gets both logo
        // and name rebound, so nothing from its previous item remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_service_alliance_category, parent, false);
        }
        ServiceAllianceCategoryDTO dto = getItem(position);
        RequestManager.applyPortrait((NetworkImageView) convertView.findViewById(R.id.logo), dto.getLogoUrl());
        ((TextView) convertView.findViewById(R.id.name)).setText(dto.getName());
        return convertView;
    }
}
