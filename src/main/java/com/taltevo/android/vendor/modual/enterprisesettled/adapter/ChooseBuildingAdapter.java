/*
 * Adapts a list of BuildingDTO to rows of the platform's one-line layout, each showing the
 * building name.
 */
package com.taltevo.android.vendor.modual.enterprisesettled.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.rest.community.BuildingDTO;

import java.util.List;

/**
 * Buildings of the lease issuer, one name a row.
 */
public class ChooseBuildingAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so changes to the caller's list show after
     * notifyDataSetChanged; a null list makes getCount throw.
     */
    private List<BuildingDTO> mItems;

    public ChooseBuildingAdapter(List<BuildingDTO> items) {
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public BuildingDTO getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not a building id, so it shifts whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getBuildingName());
        return convertView;
    }
}
