/*
 * Lists parking lots as one-line rows showing their names, with one chosen row drawn in blue and
 * the rest in dark gray.
 */
package com.taltevo.android.vendor.modual.park.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.rest.parking.ParkingLotDTO;

import java.util.List;

/**
 * The parking lots of the lot picker popup; the highlighted row is the lot in use.
 */
public class ParkPopupAdapter extends BaseAdapter {

    private List<ParkingLotDTO> mParkingLotDTOs;
    /**
     * -1 matches no position, so no row is highlighted until setHighlight is called.
     */
    private int mHighlight = -1;

    public ParkPopupAdapter(List<ParkingLotDTO> parkingLotDTOs) {
        // Keeps the caller's list itself, so later changes to that list show only after
        // notifyDataSetChanged.
        this.mParkingLotDTOs = parkingLotDTOs;
    }

    public void setHighlight(int position) {
        mHighlight = position;
        // Redraws the visible rows so the old highlight turns gray and the new one turns blue.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mParkingLotDTOs.size();
    }

    @Override
    public ParkingLotDTO getItem(int position) {
        return mParkingLotDTOs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one; each row is the platform's one-line
        // TextView, which the cast below relies on.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView textView = (TextView) convertView;
        textView.setText(getItem(position).getName());
        // The color is set on both branches because a recycled row may still carry the highlight
        // color.
        textView.setTextColor(position == mHighlight ? Color.BLUE : Color.DKGRAY);
        return convertView;
    }
}
