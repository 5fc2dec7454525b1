/*
 * Binds parking recharge rates to card views for a grid. Each card shows a price and a rate name.
 * When the monthly discount flag given at construction equals the SUPPORT code, each card also
 * shows a discount badge and the original price. Cells are reused through a tag-cached ViewHolder.
 */
package com.taltevo.android.vendor.modual.park.recharge.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.checkableview.CheckableImageView;
import com.taltevo.android.sdk.widget.checkableview.CheckableRelativeLayout;
import com.taltevo.android.sdk.widget.checkableview.CheckableTextView;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.parking.ParkingConfigFlag;
import com.taltevo.rest.parking.ParkingRechargeRateDTO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ParkingRechargeAdapter extends BaseAdapter {

    /**
     * This keeps at most two decimals and drops trailing zeros, so 10 becomes "10", 12.5 becomes
     * "12.5" and 3.456 becomes "3.46".
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");
    private List<ParkingRechargeRateDTO> parkingRechargeRateDTOs = new ArrayList<>();
    private Byte monthlyDiscountFlag;

    public ParkingRechargeAdapter(
            List<ParkingRechargeRateDTO> parkingRechargeRateDTOs, Byte monthlyDiscountFlag) {
        // The caller's list is kept by reference, so changes to it show after
        // notifyDataSetChanged. The flag applies to every card.
        this.parkingRechargeRateDTOs = parkingRechargeRateDTOs;
        this.monthlyDiscountFlag = monthlyDiscountFlag;
    }

    @Override
    public int getCount() {
        return parkingRechargeRateDTOs.size();
    }

    @Override
    public ParkingRechargeRateDTO getItem(int position) {
        return parkingRechargeRateDTOs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            // A new cell is inflated only when no recycled view is passed in.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_card_recharge, parent, false);
        }
        ViewHolder holder = getHolder(convertView);
        ParkingRechargeRateDTO parkingRechargeRateDTO = getItem(position);
        // Both ratios are set again on every bind, so recycled cells keep the same values.
        holder.container.setHeightRatio(2);
        holder.container.setWidthRatio(3);
        if (parkingRechargeRateDTO.getPrice() != null) {
            // A price of 300 shows as "¥300". A null price clears the text so a recycled cell
            // shows no old value.
            holder.price.setText("¥" + DECIMAL_FORMAT.format(parkingRechargeRateDTO.getPrice()));
        }else {
            holder.price.setText("");
        }
        if (!Utils.isNullString(parkingRechargeRateDTO.getRateName())) {
            // The name gets a "/" prefix so it reads after the price, for example "¥300" followed
            // by "/" and the name.
            holder.rateName.setText("/" + parkingRechargeRateDTO.getRateName());
        }else {
            holder.rateName.setText("");
        }
        // The flag is compared by its byte code. Any value other than SUPPORT hides both views
        // with GONE, which also frees their space.
        if (monthlyDiscountFlag.byteValue() == ParkingConfigFlag.SUPPORT.getCode()) {
            holder.discount.setVisibility(View.VISIBLE);
            if (parkingRechargeRateDTO.getOriginalPrice() != null) {
                // Joining the Spanned from Html.fromHtml to a String turns it into plain text
                // before setText.
                holder.originalPrice.setText("原价：" + Html.fromHtml("¥" +
                        DECIMAL_FORMAT.format(parkingRechargeRateDTO.getOriginalPrice())));
            }else {
                holder.originalPrice.setText("");
            }
            holder.originalPrice.setVisibility(View.VISIBLE);
        }else {
            holder.discount.setVisibility(View.GONE);
            holder.originalPrice.setVisibility(View.GONE);
        }
        return convertView;
    }

    private ViewHolder getHolder(View view){
        // The holder is cached in the view's tag, so findViewById runs only once per inflated
        // cell.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null){
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    static class ViewHolder{

        CheckableRelativeLayout container;
        CheckableImageView discount;
        CheckableTextView price;
        CheckableTextView rateName;
        CheckableTextView originalPrice;

        private ViewHolder(View view) {
            container = (CheckableRelativeLayout) view.findViewById(R.id.parking_recharge_container);
            discount = (CheckableImageView) view.findViewById(R.id.img_discount);
            price = (CheckableTextView) view.findViewById(R.id.tv_price);
            rateName = (CheckableTextView) view.findViewById(R.id.tv_rate_name);
            originalPrice = (CheckableTextView) view.findViewById(R.id.original_price);
        }
    }
}
