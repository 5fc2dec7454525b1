/*
 * Lists community-map organizations in a ListView, each row showing the organization name and an
 * address text built from its buildings and their apartments. getView inflates a row only when no
 * recycled convertView is offered. getHolder caches the row's TextViews in the view tag, so later
 * binds of the same view skip the lookups.
 */
package com.taltevo.android.vendor.modual.communitymap.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.address.ApartmentDTO;
import com.taltevo.rest.community_map.CommunityMapBuildingDTO;
import com.taltevo.rest.community_map.CommunityMapOrganizationDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class OrganizationAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor argument, which getCount and getItem read directly, so the list
     * given must not be null.
     */
    private List<CommunityMapOrganizationDTO> mDTOs = new ArrayList<>();

    public OrganizationAdapter(List<CommunityMapOrganizationDTO> DTOs) {
        mDTOs = DTOs;
    }

    @Override
    public int getCount() {
        return mDTOs.size();
    }

    @Override
    public CommunityMapOrganizationDTO getItem(int position) {
        return mDTOs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_community_map_building, parent, false);
        }

        ViewHolder holder = getHolder(view);

        CommunityMapOrganizationDTO dto = getItem(position);

        if (!Utils.isNullString(dto.getName())) {
            holder.name.setText(dto.getName());
        } else {
            // Recycled rows still show the previous item's text, so a missing name must clear it
            // explicitly.
            holder.name.setText("");
        }

        // Each building name is followed by its apartment names joined with a full-width comma,
        // and a 、 is added after a building only when it has apartments and is not the last one.
        // For example, building "A" with apartments "101" and "102" followed by "B" with "201"
        // gives "A101，102、B201", while a building without apartments is followed directly by the
        // next name.
        if (CollectionUtils.isNotEmpty(dto.getBuildings())) {
            List<CommunityMapBuildingDTO> buildings = dto.getBuildings();
            StringBuilder sb = new StringBuilder();
            CommunityMapBuildingDTO building;

            for (int i = 0, size = buildings.size(); i < size; i++) {
                building = buildings.get(i);
                sb.append(building.getName());
                if (CollectionUtils.isNotEmpty(building.getApartments())) {
                    List<ApartmentDTO> apartments = building.getApartments();
                    ApartmentDTO apartmentDTO;
                    for (int j = 0, len = apartments.size(); j < len; j++) {
                        apartmentDTO = apartments.get(j);
                        sb.append(apartmentDTO.getApartmentName());
                        if (j != len - 1) {
                            sb.append("，");
                        }
                    }
                    if (i != size - 1) {
                        sb.append("、");
                    }
                }
            }
            holder.address.setText(sb.toString());
        } else {
            // The address is cleared for the same recycling reason as the name.
            holder.address.setText("");
        }

        return view;
    }

    public ViewHolder getHolder(View convertView) {
        // The tag is expected to hold the ViewHolder set on the first bind; any other tag object
        // would fail this cast.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    /**
     * Caches the name and address views of one list_item_community_map_building row, so getView
     * never repeats findViewById on a reused view.
     */
    class ViewHolder {
        TextView name;
        TextView address;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.name);
            address = (TextView) view.findViewById(R.id.address);
        }
    }
}
