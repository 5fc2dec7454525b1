/*
 * Shows a list of region records as plain one-line text rows, each row showing a record's name. A
 * row view is inflated only when no recycled convertView is passed in. getHolder caches the
 * TextView lookup on the view's tag, so findViewById runs only the first time a given view is
 * bound.
 */
package com.taltevo.android.modual.region.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.rest.region.RegionDTO;

import java.util.ArrayList;
import java.util.List;

public class RegionListAdapter extends BaseAdapter{
    private Context mContext;
    private LayoutInflater inflater;
    private List<RegionDTO> regionDTOs = new ArrayList<RegionDTO>();

    public RegionListAdapter(Context mContext, List<RegionDTO> regionDTOs) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        // The caller's list object itself is kept, not copied, so the adapter reads whatever that
        // list holds when a row is bound.
        this.regionDTOs = regionDTOs;
    }

    @Override
    public int getCount() {
        return regionDTOs.size();
    }

    @Override
    public RegionDTO getItem(int position) {
        return regionDTOs.get(position);
    }

    @Override
    public long getItemId(int position) {
        RegionDTO item = getItem(position);
        // A missing record and a missing id both map to 0, so rows without an id share id 0.
        return item == null || item.getId() == null ? 0 : item.getId().longValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.simple_list_item_text, null);
        }

        Holder holder = getHolder(convertView);
        RegionDTO item = getItem(position);

        holder.tvDisplay.setText(item.getName());
        return convertView;
    }
    public Holder getHolder(View v) {
        Holder h = (Holder) v.getTag();
        if (h == null) {
            h = new Holder(v);
            v.setTag(h);
        }
        return h;
    }

    class Holder {
        TextView tvDisplay;
        public Holder(View v) {
            tvDisplay = (TextView) v.findViewById(android.R.id.text1);
        }
    }
}
