/*
 * Shows club avatars as a row of equal squares in a RecyclerView, one per group. Each bind builds
 * new layout params, sized from a dimension resource, and picks margins by position so the first
 * and last squares get wider outer margins.
 */
package com.taltevo.android.group.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taltevo.android.R;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.rest.group.GroupDTO;

import java.util.ArrayList;
import java.util.List;

public class ClubImageAdapter extends RecyclerView.Adapter<ClubImageAdapter.ViewHolder> {
    private List<GroupDTO> mGroupDTOs = new ArrayList<>();

    public ClubImageAdapter(List<GroupDTO> groupDTOs) {
        mGroupDTOs=groupDTOs;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_my_club, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GroupDTO groupDTO = mGroupDTOs.get(position);
        //重新设置布局
        int delta=holder.mIcon.getContext().getResources().getDimensionPixelSize(R.dimen.post_attach_img_square);
        ViewGroup.LayoutParams lpParent = new ViewGroup.LayoutParams(delta,delta);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(lpParent);
        int tiny = holder.mIcon.getContext().getResources().getDimensionPixelSize(R.dimen.sdk_spacing_tiny);
        int medium = holder.mIcon.getContext().getResources().getDimensionPixelSize(R.dimen.sdk_spacing_medium);
        int xl = holder.mIcon.getContext().getResources().getDimensionPixelSize(R.dimen.sdk_spacing_xl);
        // The first item gets a wide left margin, the last a wide right margin, and middle items
        // tiny margins on both sides. A single item takes only the first branch, so its right
        // margin stays tiny.
        if(position==0){
            lp.leftMargin=xl;
            lp.topMargin=medium;
            lp.rightMargin=tiny;
            lp.bottomMargin=medium;
        }else if(position==getItemCount()-1){
            lp.leftMargin=tiny;
            lp.topMargin=medium;
            lp.rightMargin=xl;
            lp.bottomMargin=medium;
        }else{
            lp.leftMargin=tiny;
            lp.topMargin=medium;
            lp.rightMargin=tiny;
            lp.bottomMargin=medium;
        }
        holder.mIcon.setLayoutParams(lp);
        RequestManager.applyPortrait(holder.mIcon, groupDTO.getAvatarUrl());
    }

    @Override
    public int getItemCount() {
        return mGroupDTOs.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        NetworkImageView mIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            mIcon=(NetworkImageView)itemView.findViewById(R.id.icon);
            mIcon.setConfig(new NetworkImageView.Config(1));
        }
    }
}
