/*
 * Lists organizations found by a keyword search, each row showing a logo loaded through
 * RequestManager, the name, and an address built only from buildings whose name or alias contains
 * the keyword. The keyword is fixed at construction and applies to every row. getView reuses
 * convertView when given and caches a ViewHolder in its tag. The ViewHolder configures the logo
 * view once, when it is first created.
 */
package com.taltevo.android.vendor.modual.communitymap.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.rest.address.ApartmentDTO;
import com.taltevo.rest.community_map.CommunityMapBuildingDTO;
import com.taltevo.rest.community_map.CommunityMapOrganizationDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class SettledEnterpriseAdapter extends BaseAdapter {

    private List<CommunityMapOrganizationDTO> mDTOs = new ArrayList<>();
    /**
     * If the keyword is missing, no building passes the filter in getView, so every address comes
     * out empty.
     */
    private String mKeyword;

    public SettledEnterpriseAdapter(List<CommunityMapOrganizationDTO> DTOs, String keyword) {
        mDTOs = DTOs;
        mKeyword = keyword;
    }

    @Override
    public int getCount() {
        // mDTOs comes from the constructor unchecked, so a null list fails here.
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
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_settled_enterprise, parent, false);
        }

        ViewHolder holder = getHolder(view);
        CommunityMapOrganizationDTO dto = getItem(position);
        // The logo is requested on every bind, so a recycled row replaces the previous
        // organization's image.
        RequestManager.applyPortrait(holder.logo, dto.getLogo());
        if (!Utils.isNullString(dto.getName())) {
            holder.name.setText(dto.getName());
        } else {
            holder.name.setText("");
        }

        if (CollectionUtils.isNotEmpty(dto.getBuildings())) {
            List<CommunityMapBuildingDTO> buildings = dto.getBuildings();
            StringBuilder sb = new StringBuilder();
            CommunityMapBuildingDTO building;

            for (int i = 0, size = buildings.size(); i < size; i++) {
                // With keyword "A", a building "A1" with apartments "101" and "102" and a building
                // "B2" whose alias is "Annex" with apartment "201" give "A1101B2201". No separator
                // is inserted between buildings, and a building whose name and alias both lack the
                // keyword adds nothing.
                building = buildings.get(i);

                //楼栋名称或别名包含关键字时才显示，门牌号只展示第一条
                if (!Utils.isNullString(mKeyword) && (
                        (!Utils.isNullString(building.getName()) && building.getName().contains(mKeyword)) ||
                                (!Utils.isNullString(building.getAliasName()) && building.getAliasName().contains(mKeyword)))) {
                    //楼栋名称
                    sb.append(building.getName());
                    //门牌号
                    if (CollectionUtils.isNotEmpty(building.getApartments())) {
                        List<ApartmentDTO> apartments = building.getApartments();
                        ApartmentDTO apartmentDTO;

                        // The isNotEmpty check guarantees index 0 exists. A null first entry or a
                        // missing apartment name adds nothing after the building name.
                        apartmentDTO = apartments.get(0);
                        if (apartmentDTO != null && !Utils.isNullString(apartmentDTO.getApartmentName())) {
                            sb.append(apartmentDTO.getApartmentName());
                        }

                    }
                }
            }
            // When no building matches, this sets an empty string, which also clears text left on
            // a recycled row.
            holder.address.setText(sb.toString());
        } else {
            holder.address.setText("");
        }

        return view;
    }

    public ViewHolder getHolder(View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    class ViewHolder {
        NetworkImageView logo;
        TextView name;
        TextView address;

        public ViewHolder(View view) {
            logo = (NetworkImageView) view.findViewById(R.id.logo);
            // Applied once when the holder is created, so every later bind of this row view reuses
            // the same logo configuration.
            logo.setConfig(new NetworkImageView.Config(1));
            name = (TextView) view.findViewById(R.id.name);
            address = (TextView) view.findViewById(R.id.address);
        }
    }
}
