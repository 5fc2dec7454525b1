/*
 * RecyclerView adapter that shows categories and reports taps, with the tapped position and item,
 * to an optional listener. Each bind sets the logo, the name and a new click handler. The listener
 * field is read at tap time, so it can be set or replaced after rows are bound.
 */
package com.taltevo.android.vendor.modual.servicealliance.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.rest.yellowPage.ServiceAllianceCategoryDTO;

import java.util.List;

/**
 * One row per service alliance category: logo and name. The caller's list is kept by reference.
 */
public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, ServiceAllianceCategoryDTO dto);
    }

    /**
     * The list is held by reference and never copied here; it must be non-null, and its owner must
     * notify the adapter after changing it.
     */
    private List<ServiceAllianceCategoryDTO> mData;
    private OnItemClickListener mOnItemClickListener;

    public CategoryListAdapter(List<ServiceAllianceCategoryDTO> data) {
        mData = data;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_service_alliance_category, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ServiceAllianceCategoryDTO dto = mData.get(position);
        RequestManager.applyPortrait(holder.logo, dto.getLogoUrl());
        holder.name.setText(dto.getName());
        holder.itemView.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // The position is read at tap time, not taken from the bind, so after inserts or
                // removes the reported item is the current one. NO_POSITION means the holder is
                // being removed or is not laid out yet, and the tap is then dropped.
                int adapterPosition = holder.getAdapterPosition();
                if (mOnItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(adapterPosition, mData.get(adapterPosition));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Finds logo and name once per holder, so binding does no view lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        NetworkImageView logo;
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            logo = (NetworkImageView) itemView.findViewById(R.id.logo);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
