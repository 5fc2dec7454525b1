/*
 * Binds parking recharge orders to list rows, each showing a plate number, a status badge, an
 * amount, a paid time and a recharge type. The status code is mapped to an enum whose description
 * fills the badge, and FAILED, PAID, RECHARGED and REFUNDED each get a background and text color.
 * Rows are reused through a tag-cached ViewHolder whose bindView fills every field from one order.
 */
package com.taltevo.android.vendor.modual.park.recharge.adapter;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.parking.ParkingRechargeOrderDTO;
import com.taltevo.rest.parking.ParkingRechargeOrderStatus;
import com.taltevo.rest.parking.ParkingRechargeType;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RechargeRecordAdapter extends BaseAdapter {

    /**
     * The time is shown to the minute on a 24-hour clock.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    /**
     * Amounts keep at most two decimals, so 25.50 becomes "25.5" and 30 becomes "30".
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");
    private List<ParkingRechargeOrderDTO> parkingRechargeOrderDTOs = new ArrayList<>();

    public RechargeRecordAdapter(List<ParkingRechargeOrderDTO> parkingRechargeOrderDTOs) {
        // This is the fragment's own order list, so appending or clearing there changes what this
        // adapter reports after notifyDataSetChanged.
        this.parkingRechargeOrderDTOs = parkingRechargeOrderDTOs;
    }

    @Override
    public int getCount() {
        return parkingRechargeOrderDTOs.size();
    }

    @Override
    public ParkingRechargeOrderDTO getItem(int position) {
        return parkingRechargeOrderDTOs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row layout is inflated only when ListView has no recycled view to pass in.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_recharge_record, parent, false);
        }
        ViewHolder holder = getHolder(convertView);
        ParkingRechargeOrderDTO dto = getItem(position);
        holder.bindView(dto);
        return convertView;
    }

    private ViewHolder getHolder(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            // Caching the holder in the tag runs the findViewById lookups once per inflated row.
            view.setTag(holder);
        }
        return holder;
    }

    static class ViewHolder {

        TextView tvPlateNumber;
        TextView tvOrderStatus;
        TextView tvAmount;
        TextView tvRechargeTime;
        TextView tvRechargeType;

        private ViewHolder(View view) {
            tvPlateNumber = (TextView) view.findViewById(R.id.tv_plate_number);
            tvOrderStatus = (TextView) view.findViewById(R.id.tv_order_status);
            tvAmount = (TextView) view.findViewById(R.id.tv_amount);
            tvRechargeTime = (TextView) view.findViewById(R.id.tv_recharge_time);
            tvRechargeType = (TextView) view.findViewById(R.id.tv_recharge_type);
        }

        public void bindView(ParkingRechargeOrderDTO dto) {
            if (!Utils.isNullString(dto.getPlateNumber())) {
                tvPlateNumber.setText(dto.getPlateNumber());
            } else {
                // An empty or null plate clears the text so a reused row shows no old plate.
                tvPlateNumber.setText("");
            }

            if (dto.getStatus() != null) {
                // fromCode turns the raw status code into the enum. A null result skips the badge
                // text and colors.
                ParkingRechargeOrderStatus status = ParkingRechargeOrderStatus.fromCode(dto.getStatus());
                if (status != null) {
                    tvOrderStatus.setText(status.getDescription());
                    // FAILED is red, PAID and RECHARGED share the light gray style, and REFUNDED
                    // uses the blue drawable.
                    switch (status) {
                        case FAILED:
                            tvOrderStatus.setBackgroundResource(R.drawable.sdk_circle_red_with_stroke_small_radius);
                            tvOrderStatus.setTextColor(ContextCompat.getColor(tvOrderStatus.getContext(), R.color.sdk_color_red));
                            break;
                        case PAID:
                        case RECHARGED:
                            tvOrderStatus.setBackgroundResource(R.drawable.sdk_circle_gray_light_with_stroke_small_radius);
                            tvOrderStatus.setTextColor(ContextCompat.getColor(tvOrderStatus.getContext(), R.color.sdk_color_gray_light));
                            break;
                        case REFUNDED:
                            tvOrderStatus.setBackgroundResource(R.drawable.sdk_circle_blue_with_stroke_small_radius);
                            tvOrderStatus.setTextColor(ContextCompat.getColor(tvOrderStatus.getContext(), R.color.sdk_color_099));
                            break;
                    }
                }
            }

            if (dto.getPrice() != null) {
                // The formatted number is passed to the price_cny string resource, so a price of
                // 25.5 fills its placeholder with "25.5".
                tvAmount.setText(tvAmount.getContext().getString(R.string.price_cny, DECIMAL_FORMAT.format(dto.getPrice())));
            } else {
                tvAmount.setText("");
            }

            if (dto.getPaidTime() != null) {
                // A missing paid time clears the text.
                tvRechargeTime.setText(DATE_FORMAT.format(dto.getPaidTime()));
            } else {
                tvRechargeTime.setText("");
            }

            if (dto.getRechargeType() != null) {
                // The recharge type code is mapped through ParkingRechargeType.fromCode, and the
                // text is set only when the code matches a type.
                ParkingRechargeType rechargeType = ParkingRechargeType.fromCode(dto.getRechargeType());
                if (rechargeType != null) {
                    tvRechargeType.setText(rechargeType.getDescribe());
                }
            }
        }
    }
}
