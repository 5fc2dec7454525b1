/*
 * Shows each verified vehicle as a one-line row holding its plate number; getItem returns the
 * whole DTO so a click handler can read the chosen vehicle.
 */
package com.taltevo.android.vendor.modual.park.vehicle.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.rest.parking.ParkingCarVerificationDTO;

import java.util.List;

/**
 * The user's verified vehicles to pick a plate from.
 */
public class ChooseVehicleAdapter extends BaseAdapter {

    private List<ParkingCarVerificationDTO> mItems;

    /**
     * Holds the caller's list by reference, so adding or removing vehicles there needs
     * notifyDataSetChanged to appear.
     */
    public ChooseVehicleAdapter(List<ParkingCarVerificationDTO> items) {
        this.mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ParkingCarVerificationDTO getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled row is offered; the platform one-line layout's root
            // is the TextView the cast below needs.
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getPlateNumber());
        return convertView;
    }
}
