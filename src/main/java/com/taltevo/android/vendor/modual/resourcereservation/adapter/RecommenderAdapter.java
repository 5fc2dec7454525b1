/*
 * Feeds an AdapterView with the recommenders a user can pick, drawing each row with the platform's
 * single-line text layout and showing the user name. The constructor keeps the caller's list
 * reference, so changes made to that list appear once notifyDataSetChanged is called.
 */
package com.taltevo.android.vendor.modual.resourcereservation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.rest.rentalv2.RentalRecommendUser;

import java.util.List;

/**
 * The recommenders to choose from; each row shows the user's name.
 */
public class RecommenderAdapter extends BaseAdapter {

    private List<RentalRecommendUser> mItems;

    public RecommenderAdapter(List<RentalRecommendUser> items) {
        this.mItems = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn and nothing fails.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public RentalRecommendUser getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; the TextView cast holds because
        // simple_list_item_1 has a TextView root.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getUserName());
        return convertView;
    }
}
