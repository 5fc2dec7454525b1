/*
 * Lists parking card request types, one row per type, showing the type name and a monthly price.
 * getView inflates or reuses a row, takes its holder from the view tag and fills both fields from
 * the DTO at that position. When the name or the price is missing, it writes fixed fallback text
 * instead.
 */
package com.taltevo.android.vendor.modual.park.apply.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.parking.ParkingCardRequestTypeDTO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CardCategoryAdapter extends BaseAdapter {
    /**
     * Prints at most two decimals and drops trailing zeros: 150 prints as 150, 99.5 as 99.5 and
     * 12.346 as 12.35.
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");
    private List<ParkingCardRequestTypeDTO> mParkingCardRequestTypeDTOs = new ArrayList<>();

    public CardCategoryAdapter(List<ParkingCardRequestTypeDTO> parkingCardRequestTypeDTOs) {
        // The list is kept by reference, so a caller that changes it afterwards must call
        // notifyDataSetChanged for the rows to update.
        this.mParkingCardRequestTypeDTOs = parkingCardRequestTypeDTOs;
    }

    @Override
    public int getCount() {
        return mParkingCardRequestTypeDTOs.size();
    }

    @Override
    public ParkingCardRequestTypeDTO getItem(int i) {
        return mParkingCardRequestTypeDTOs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView  = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_card_category, viewGroup, false);
        }
        ViewHolder holder = getHolder(convertView);
        ParkingCardRequestTypeDTO parkingCardRequestTypeDTO = getItem(i);
        // Both branches of each check write the field, so a recycled row never keeps the name or
        // price of the card it showed before.
        if (!Utils.isNullString(parkingCardRequestTypeDTO.getCardTypeName())) {
            holder.cardName.setText(parkingCardRequestTypeDTO.getCardTypeName());
        } else {
            holder.cardName.setText("无");
        }
        if (parkingCardRequestTypeDTO.getPrice() != null) {
            // A price of 200 shows as ¥200元/月.
            holder.cardPrice.setText("¥" + DECIMAL_FORMAT.format(parkingCardRequestTypeDTO.getPrice()) + "元/月");
        } else {
            holder.cardPrice.setText("");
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
        TextView cardName;
        TextView cardPrice;
        private ViewHolder(View convertView) {
            cardName = (TextView) convertView.findViewById(R.id.card_name);
            cardPrice = (TextView) convertView.findViewById(R.id.card_price);
        }
    }
}
