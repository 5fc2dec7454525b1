/*
 * Backs a list of parking cards with one row per ParkingCardDTO, reusing recycled row views
 * through a ViewHolder kept in each view's tag. Each row shows the card number with its end date,
 * or hides its text view when either value is missing.
 */
package com.taltevo.android.vendor.modual.park.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.checkableview.CheckableTextView;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.parking.ParkingCardDTO;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class CardAdapter extends BaseAdapter {

    private List<ParkingCardDTO> parkingCardDTOs;
    /**
     * One formatter is shared by all instances and turns the card's end time into a year-month-day
     * string inside the row text.
     */
    private final static SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    public CardAdapter(List<ParkingCardDTO> parkingCardDTOs) {
        this.parkingCardDTOs = parkingCardDTOs;
    }

    @Override
    public int getCount() {
        return parkingCardDTOs.size();
    }

    @Override
    public ParkingCardDTO getItem(int position) {
        return parkingCardDTOs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card, parent, false);
        }

        ViewHolder holder = getHolder(convertView);
        ParkingCardDTO parkingCardDTO = getItem(position);
        // Both branches set visibility, so a recycled row that was hidden for an earlier card is
        // shown again when its new card has data, and the other way round.
        if (!Utils.isNullString(parkingCardDTO.getCardNumber()) && parkingCardDTO.getEndTime() != null) {
            holder.parkingSpaceInfoText.setText(parkingCardDTO.getCardNumber()+ "号车位 (有效期至"+SIMPLE_DATE_FORMAT.format(parkingCardDTO.getEndTime())+")");
            holder.parkingSpaceInfoText.setVisibility(View.VISIBLE);
        } else {
            holder.parkingSpaceInfoText.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        CheckableTextView parkingSpaceInfoText;

        private ViewHolder(View view) {
            parkingSpaceInfoText = (CheckableTextView) view.findViewById(R.id.parking_space_info_text);
        }
    }

    private ViewHolder getHolder(View view) {

        // The tag is null on a freshly inflated view, so the holder is built once per view and
        // found again whenever that view is reused.
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }

        return viewHolder;
    }
}
