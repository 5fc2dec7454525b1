/*
 * Shows organisation addresses as a single-choice list and marks the row whose address id equals
 * the id given at construction. Each row's label is built from the building and apartment names.
 * When both names are missing, it falls back to a fixed placeholder. Rows are inflated or reused,
 * and their views are cached in a holder stored in the view tag.
 */
package com.taltevo.android.vendor.modual.park.apply.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.organization.OrgAddressDTO;

import java.util.ArrayList;
import java.util.List;

public class OrgAddressAdapter extends BaseAdapter {
    private List<OrgAddressDTO> mOrgAddressDTOs = new ArrayList<>();
    /**
     * Must be non-null, because getView calls equals on it for every row.
     */
    private Long mChooseId;
    public OrgAddressAdapter(List<OrgAddressDTO> orgAddressDTOs, Long chooseId) {
        this.mOrgAddressDTOs = orgAddressDTOs;
        this.mChooseId = chooseId;
    }

    @Override
    public int getCount() {
        return mOrgAddressDTOs.size();
    }

    @Override
    public OrgAddressDTO getItem(int i) {
        return mOrgAddressDTOs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView  = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_choose_address, viewGroup, false);
        }
        ViewHolder holder = getHolder(convertView);
        OrgAddressDTO orgAddressDTO = getItem(i);
        // The names are joined with no separator, so building B2 with apartment 301 reads B2301.
        // Either name on its own is shown as it is.
        if (!Utils.isNullString(orgAddressDTO.getBuildingName())) {
            if (!Utils.isNullString(orgAddressDTO.getApartmentName())) {
                holder.name.setText(orgAddressDTO.getBuildingName() + orgAddressDTO.getApartmentName());
            } else {
                holder.name.setText(orgAddressDTO.getBuildingName());
            }
        } else {
            if (!Utils.isNullString(orgAddressDTO.getApartmentName())) {
                holder.name.setText(orgAddressDTO.getApartmentName());
            } else {
                holder.name.setText("无");
            }
        }
        // Long.equals compares ids by value, not by reference, and a null address id never
        // matches.
        if (mChooseId.equals(orgAddressDTO.getAddressId())) {
            holder.check.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the check icon's space reserved, so the row layout
            // does not shift between chosen and unchosen rows.
            holder.check.setVisibility(View.INVISIBLE);

        }
        return convertView;
    }

    private ViewHolder getHolder(View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    static class ViewHolder {
        TextView name;
        ImageView check;
        private ViewHolder(View convertView) {
            name = (TextView) convertView.findViewById(R.id.tv_content);
            check = (ImageView) convertView.findViewById(R.id.img_checked);
        }
    }
}
