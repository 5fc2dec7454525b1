/*
 * Lists communities from an in-memory list, showing each one's name and one line of location text.
 * getView reuses convertView and the ViewHolder kept in its tag, and bindData fills the location
 * line from the address, else the city name, else hides it.
 */
package com.taltevo.android.modual.address.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.address.CommunityDTO;

import java.util.List;

public class CommunityAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<CommunityDTO> communityDTOs;

    public CommunityAdapter(Context context, List<CommunityDTO> communityDTOs) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.communityDTOs = communityDTOs;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return communityDTOs == null ? 0 : communityDTOs.size();
    }

    @Override
    public CommunityDTO getItem(int position) {
        return communityDTOs == null ? null : communityDTOs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the community's id, or 0 when there is no list or the item has no id.
        return (communityDTOs == null || communityDTOs.get(position).getId() == null) ? 0 : communityDTOs.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.recycler_item_enterprise, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.bindData(getItem(position));
        return convertView;
    }

    /**
     * Extends RecyclerView.ViewHolder only to hold the item view; this BaseAdapter stores it in
     * the view tag itself.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvEnterpriseName;
        private TextView mTvAddress;

        /**
         * tv_desc1 is hidden once when the row is created; since the holder stays with its view,
         * it remains hidden on every reuse.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            // hide
            itemView.findViewById(R.id.tv_desc1).setVisibility(View.GONE);
            mTvEnterpriseName = (TextView) itemView.findViewById(R.id.tv_name);
            mTvAddress = (TextView) itemView.findViewById(R.id.tv_desc2);

        }

        /**
         * Example: an empty address with a city name set shows the city, and both empty hides the
         * line; visibility is set in every branch so a reused row never keeps a previous state.
         */
        public void bindData(CommunityDTO communityDTO) {
            mTvEnterpriseName.setText(communityDTO.getName());
            if(!Utils.isNullString(communityDTO.getAddress())) {
                mTvAddress.setVisibility(View.VISIBLE);
                mTvAddress.setText(communityDTO.getAddress());
            } else  if(!Utils.isNullString(communityDTO.getCityName())){
                mTvAddress.setVisibility(View.VISIBLE);
                mTvAddress.setText(communityDTO.getCityName());
            }else{
                mTvAddress.setVisibility(View.GONE);
            }
        }

    }

}
