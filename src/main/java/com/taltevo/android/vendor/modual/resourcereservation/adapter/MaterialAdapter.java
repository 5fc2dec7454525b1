/*
 * Feeds a multiple-choice list with the goods a reservation may request, drawing each row with the
 * platform's checkable single-line layout that shows the item name. Which rows are checked is held
 * by the list view, not by this adapter, which only supplies the items and their names.
 */
package com.taltevo.android.vendor.modual.resourcereservation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.rest.rentalv2.RentalGoodItem;

import java.util.List;

/**
 * The goods a reservation may ask for; the list checks the rows chosen.
 */
public class MaterialAdapter extends BaseAdapter {

    private List<RentalGoodItem> mGoodItems;

    public MaterialAdapter(List<RentalGoodItem> goodItems) {
        this.mGoodItems = goodItems;
    }

    @Override
    public int getCount() {
        // The list must not be null, since size() is called on it directly.
        return mGoodItems.size();
    }

    @Override
    public RentalGoodItem getItem(int position) {
        return mGoodItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of simple_list_item_multiple_choice is a CheckedTextView, so the TextView
            // cast holds and its check mark follows the list's choice state.
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getItemName());
        return convertView;
    }
}
