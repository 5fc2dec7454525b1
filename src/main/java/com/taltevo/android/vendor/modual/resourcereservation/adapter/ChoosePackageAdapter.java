/*
 * Feeds an AdapterView with a site's price packages, drawing each row with the platform's
 * single-line text layout and showing the package name. The constructor keeps the caller's list
 * reference, so changes made to that list appear after notifyDataSetChanged.
 */
package com.taltevo.android.vendor.modual.resourcereservation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.rest.rentalv2.SitePricePackageDTO;

import java.util.List;

/**
 * The price packages of a site; each row shows the package name.
 */
public class ChoosePackageAdapter extends BaseAdapter {

    private List<SitePricePackageDTO> mItems;

    public ChoosePackageAdapter(List<SitePricePackageDTO> items) {
        this.mItems = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public SitePricePackageDTO getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; the TextView cast holds because
        // simple_list_item_1 has a TextView root.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getName());
        return convertView;
    }
}
