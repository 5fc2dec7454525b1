/*
 * Shows communities as grid cells with one name each. A null list gives no cells. The Context
 * argument is not kept, and a view passed in for reuse is used again with only its name text
 * replaced.
 */
package com.taltevo.android.modual.address.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.rest.address.CommunityDTO;

import java.util.List;

/**
 * Communities as grid cells, one name each.
 */
public class CommunityGridAdapter extends BaseAdapter {

    private List<CommunityDTO> mItems;

    public CommunityGridAdapter(Context context, List<CommunityDTO> items) {
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public CommunityDTO getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The custom cell layout must contain a TextView with the platform id text1, because
            // the bind looks it up by that id.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_community, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return convertView;
    }
}
