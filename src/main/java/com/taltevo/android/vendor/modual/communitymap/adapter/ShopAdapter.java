/*
 * Binds a list of shop records to reusable list rows, each showing a logo, a shop name and an
 * address line. getView inflates a row only when it is given no recycled view, and getHolder keeps
 * the looked-up child views in the row's tag so later binds reuse them. The address line is built
 * from the shop's buildings, filtered by the keyword passed to the constructor.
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
import com.taltevo.rest.community_map.CommunityMapShopDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ShopAdapter extends BaseAdapter {
    private List<CommunityMapShopDTO> mDTOs = new ArrayList<>();
    /**
     * Filter text for buildings; when it is null or empty no building passes, so a shop that has
     * buildings gets an empty address line.
     */
    private String mKeyword;

    public ShopAdapter(List<CommunityMapShopDTO> DTOs, String keyword) {
        this.mDTOs = DTOs;
        this.mKeyword = keyword;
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
        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_settled_enterprise, parent, false);
        }

        ViewHolder holder = getHolder(convertView);
        CommunityMapShopDTO dto = getItem(position);
        RequestManager.applyPortrait(holder.logo, dto.getShopLogo());
        // The text is set even for a null or empty name so that a recycled row never keeps the
        // previous shop's name.
        if(!Utils.isNullString(dto.getShopName())){
            holder.name.setText(dto.getShopName());
        } else {
            holder.name.setText("");
        }

        // Only buildings whose name or alias contains the keyword are kept, and each one appends
        // its name followed directly by its first apartment's name, with no separator. Example:
        // keyword "B2" and a building "Tower B2" whose first apartment is "1201" give "Tower
        // B21201"; a second match is appended straight after it.
        if(CollectionUtils.isNotEmpty(dto.getBuildings())) {
            List<CommunityMapBuildingDTO> buildings = dto.getBuildings();
            StringBuilder sb = new StringBuilder();
            for(int j = 0, len2 = buildings.size(); j < len2; j++) {
                CommunityMapBuildingDTO building = buildings.get(j);
                if(!Utils.isNullString(mKeyword)) {
                    if((!Utils.isNullString(building.getName()) && building.getName().contains(mKeyword)) ||
                            (!Utils.isNullString(building.getAliasName()) && building.getAliasName().contains(mKeyword))) {
                        sb.append(building.getName());
                        if(CollectionUtils.isNotEmpty(building.getApartments())) {
                            List<ApartmentDTO> apartments = building.getApartments();
                            // Only the apartment at index 0 is used; the others are ignored.
                            ApartmentDTO apartmentDTO = apartments.get(0);
                            if(apartmentDTO != null && !Utils.isNullString(apartmentDTO.getApartmentName())) {
                                sb.append(apartmentDTO.getApartmentName());
                            }
                        }
                    }
                }
            }

            holder.address.setText(sb.toString());
        }
        else if(!Utils.isNullString(mKeyword)){
            holder.address.setText(mKeyword);
        }
        else {
            holder.address.setText("");
        }
        return convertView;
    }

    /**
     * Returns the holder stored in the view's tag, creating and storing one the first time a
     * freshly inflated row is bound.
     */
    public ViewHolder getHolder(View view){
        ViewHolder holder = (ViewHolder) view.getTag();
        if(holder == null){
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    class ViewHolder {
        NetworkImageView logo;
        TextView name;
        TextView address;

        public ViewHolder(View view) {
            logo = (NetworkImageView) view.findViewById(R.id.logo);
            logo.setConfig(new NetworkImageView.Config(1));
            name = (TextView) view.findViewById(R.id.name);
            address = (TextView) view.findViewById(R.id.address);
        }
    }
}
