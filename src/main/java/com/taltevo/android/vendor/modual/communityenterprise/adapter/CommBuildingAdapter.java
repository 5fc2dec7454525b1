/*
 * Shows a list of buildings, one row per BuildingDTO, with a check mark on each row whose building
 * name equals the name given to setChecked. Rows reuse an inflated list_item_category view and a
 * Holder stored in its tag. The list passed to the constructor is kept by reference, so its size
 * and order drive getCount and positions directly.
 */
package com.taltevo.android.vendor.modual.communityenterprise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.rest.community.BuildingDTO;

import java.util.ArrayList;
import java.util.List;

public class CommBuildingAdapter extends BaseAdapter {
    private List<BuildingDTO> dataSet = new ArrayList<>();
    private String checkedItem;
    private LayoutInflater mInflater;

    public CommBuildingAdapter(Context ctx, List<BuildingDTO> data) {
        this.mInflater = LayoutInflater.from(ctx);
        this.dataSet = data;

    }

    /**
     * Only stores the name; rows read it in getView, so the caller must call notifyDataSetChanged
     * before visible rows change. A null name checks no row, because equals(null) is false.
     */
    public void setChecked(String checkedItem) {
        this.checkedItem = checkedItem;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public BuildingDTO getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 when the item or its id is null, so all such rows share id 0.
        BuildingDTO category = getItem(position);
        if(null == category || null == category.getId() ) {
            return 0;
        }
        return category.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_category, parent, false);
        }
        final Holder holder = getHolder(convertView);

        BuildingDTO category = dataSet.get(position);

        if(category != null) {
            holder.tvDisplayName.setText(category.getBuildingName());

            // Matching is by name, not id, so every building that shares the checked name shows
            // the mark.
            if(category.getBuildingName() != null && category.getBuildingName().equals(checkedItem)) {
                holder.imgCheckable.setVisibility(View.VISIBLE);
            } else {
                holder.imgCheckable.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public Holder getHolder(View convertView) {
        Holder holder = (Holder)convertView.getTag();
        if(null == holder) {
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    class Holder {
        private TextView tvDisplayName;
        private ImageView imgCheckable;

        public Holder(View view) {
            tvDisplayName = (TextView)view.findViewById(R.id.tv_display_name);
            imgCheckable = (ImageView)view.findViewById(R.id.img_checkable);
        }
    }

}
