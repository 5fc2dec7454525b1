/*
 * Shows car brand names as rows whose activated background follows the owning list's checked item.
 */
package com.taltevo.android.vendor.modual.park.apply.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.rest.parking.ParkingCarSerieDTO;

import java.util.List;

/**
 * The car brands of the brand picker; the checked row is the brand whose series show.
 */
public class BrandCategoryAdapter extends BaseAdapter {

    private List<ParkingCarSerieDTO> mItems;

    /**
     * Holds the caller's list by reference, so changes to it appear only after
     * notifyDataSetChanged.
     */
    public BrandCategoryAdapter(List<ParkingCarSerieDTO> items) {
        this.mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ParkingCarSerieDTO getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The activated variant of the platform layout is used so the list's check state is
            // drawn on the row; its root is a TextView, as the cast below assumes.
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_activated_1, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getName());
        return convertView;
    }
}
