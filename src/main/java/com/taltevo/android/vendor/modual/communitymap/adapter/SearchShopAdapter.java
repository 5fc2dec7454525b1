/*
 * Lists community-map shops in a ListView, reusing the building row layout: each row shows the
 * shop name and an address text made from the shop's buildings and apartments. getView inflates
 * only when no recycled convertView is given. getHolder stores a ViewHolder in the view tag on
 * first use and returns it on every later bind.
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
import com.taltevo.rest.community_map.CommunityMapShopDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class SearchShopAdapter extends BaseAdapter {

    /**
     * Overwritten by the constructor argument, which getCount and getItem use without a null
     * check, so a non-null list is required.
     */
    private List<CommunityMapShopDTO> mDTOs = new ArrayList<>();

    public SearchShopAdapter(List<CommunityMapShopDTO> DTOs) {
        mDTOs = DTOs;
    }

    @Override
    public int getCount() {
        return mDTOs.size();
    }

    @Override
    public CommunityMapShopDTO getItem(int position) {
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

        CommunityMapShopDTO dto = getItem(position);

        if (!Utils.isNullString(dto.getShopName())) {
            holder.name.setText(dto.getShopName());
        } else {
            // The name is cleared when missing, because a reused row still holds the previous
            // shop's text.
            holder.name.setText("");
        }

        // Apartments of one building are joined by a full-width comma after the building name. A 、
        // follows a building only if that building has apartments and another building comes after
        // it. For example, "C" with "301" and "302" followed by "D" with "401" yields
        // "C301，302、D401", and a building with no apartments is followed directly by the next
        // building's name.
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
            // Without buildings, the address is cleared for the same recycling reason.
            holder.address.setText("");
        }

        return view;
    }

    public ViewHolder getHolder(View convertView) {
        // The cast assumes the tag is either unset or the ViewHolder placed here earlier.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    /**
     * Holds the name and address TextViews found once per row view.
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
