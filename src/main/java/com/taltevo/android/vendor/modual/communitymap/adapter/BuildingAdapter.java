/*
 * List adapter over building DTOs, using the platform's two-line item layout.
 */
package com.taltevo.android.vendor.modual.communitymap.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.android.tools.Utils;
import com.taltevo.rest.community_map.CommunityMapBuildingDTO;

import java.util.List;

/**
 * List adapter for a building search result: the building's alias (or name) and its address.
 */
public class BuildingAdapter extends BaseAdapter {
    /**
     * Holds the caller's list itself, so changes to it show after notifyDataSetChanged.
     */
    private List<CommunityMapBuildingDTO> mDTOs;

    public BuildingAdapter(List<CommunityMapBuildingDTO> DTOs) {
        this.mDTOs = DTOs;
    }

    @Override
    public int getCount() {
        return mDTOs.size();
    }

    @Override
    public CommunityMapBuildingDTO getItem(int position) {
        return mDTOs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so rows have no stable id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already contains text1 and text2, so only new rows are inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // The first line falls back to the name when Utils.isNullString rejects the alias.
        CommunityMapBuildingDTO dto = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(Utils.isNullString(dto.getAliasName()) ? dto.getName() : dto.getAliasName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(dto.getAddress());
        return convertView;
    }
}
