/*
 * Adapts a list of AddressDTO to rows of the platform's one-line layout, each showing the
 * apartment name.
 */
package com.taltevo.android.vendor.modual.enterprisesettled.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.rest.address.AddressDTO;

import java.util.List;

/**
 * Apartments of a building, one door number a row.
 */
public class ChooseApartmentAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so changes to the caller's list show after
     * notifyDataSetChanged; a null list makes getCount throw.
     */
    private List<AddressDTO> mItems;

    public ChooseApartmentAdapter(List<AddressDTO> items) {
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public AddressDTO getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not an apartment id, so it shifts whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getApartmentName());
        return convertView;
    }
}
