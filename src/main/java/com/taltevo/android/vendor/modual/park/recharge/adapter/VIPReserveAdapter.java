/*
 * Shows a list of rental orders, one row per order, with a plate number, a colored status badge,
 * an amount and a creation time. getView reuses or inflates a row, getHolder keeps a ViewHolder on
 * the row's tag, and ViewHolder.bindView writes one order into the row's four text views. The
 * adapter keeps the caller's list by reference, so changes to that list appear once the list view
 * is told the data changed.
 */
package com.taltevo.android.vendor.modual.park.recharge.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.support.json.JSONException;
import com.taltevo.android.support.json.JSONObject;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.rentalv2.RentalBriefOrderDTO;
import com.taltevo.rest.rentalv2.SiteBillStatus;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VIPReserveAdapter extends BaseAdapter {

    /**
     * Shared by every row. Locale.CHINA sets the symbols the formatter uses, not the time zone, so
     * times print in the device's default zone.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    /**
     * Prints at most two decimal places and drops trailing zeros: 12.50 prints as 12.5, 12.00 as
     * 12, and 3.456 rounds to 3.46.
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");
    private Context mContext;
    /**
     * The constructor replaces this empty list with its argument, so a null argument makes the
     * first getCount call throw.
     */
    private List<RentalBriefOrderDTO> rentalBriefOrderDTOs = new ArrayList<>();

    public VIPReserveAdapter(Context context, List<RentalBriefOrderDTO> rentalBriefOrderDTOs) {
        mContext = context;
        this.rentalBriefOrderDTOs = rentalBriefOrderDTOs;
    }


    @Override
    public int getCount() {
        return rentalBriefOrderDTOs.size();
    }

    @Override
    public RentalBriefOrderDTO getItem(int i) {
        return rentalBriefOrderDTOs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the row id, so an order's id changes when items are inserted
        // before it.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only inflates when the list view has no recycled row to pass in. Inflating with the
            // parent but with attachToRoot false applies the layout's parameters without attaching
            // the view, because the list view adds the returned view itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_recharge_record, parent, false);
        }
        ViewHolder holder = getHolder(convertView);
        RentalBriefOrderDTO rentalBriefOrderDTO = getItem(position);
        holder.bindView(mContext, rentalBriefOrderDTO);
        return convertView;
    }

    private ViewHolder getHolder(View view) {
        // A newly inflated row has no tag, so the first call builds the holder and stores it on
        // the view. Each later call returns the stored holder, which skips the findViewById
        // lookups.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        return holder;
    }

    static class ViewHolder {
        TextView tvPlateNumber;
        TextView tvOrderStatus;
        TextView tvAmount;
        TextView tvRechargeTime;

        private ViewHolder(View view) {
            tvPlateNumber = (TextView) view.findViewById(R.id.tv_plate_number);
            tvOrderStatus = (TextView) view.findViewById(R.id.tv_order_status);
            tvAmount = (TextView) view.findViewById(R.id.tv_amount);
            tvRechargeTime = (TextView) view.findViewById(R.id.tv_recharge_time);
        }

        public void bindView(Context context, RentalBriefOrderDTO rentalBriefOrderDTO) {
            // The custom object is JSON text whose plateNumber field holds the plate, so
            // {"plateNumber":"X"} shows X.
            String carNumber = rentalBriefOrderDTO.getCustomObject();
            if (!Utils.isNullString(carNumber)) {
                try {
                    JSONObject jsonObject = new JSONObject(carNumber);
                    String carNum = jsonObject.optString("plateNumber");
                    tvPlateNumber.setText(carNum);
                } catch (JSONException e) {
                    // Bad JSON is logged and the plate is cleared, so a recycled row never keeps
                    // the previous order's plate.
                    e.printStackTrace();
                    tvPlateNumber.setText("");
                }
            } else {
                // Each text field is blanked when its value is missing, for the same recycling
                // reason. The status badge below is the exception.
                tvPlateNumber.setText("");
            }
            // A null status, an unknown code or an unlisted status leaves the badge as the
            // recycled row had it.
            if (rentalBriefOrderDTO.getStatus() != null){
                SiteBillStatus orderStatus = SiteBillStatus.fromCode(rentalBriefOrderDTO.getStatus());
                if (orderStatus != null){
                    // Each listed case sets the text, background and text color together, so a
                    // listed state never mixes with the old badge's look. Approving and final
                    // payment show red, success and in use show blue, complete, failed and
                    // refunded show light gray, and owing fee shows orange.
                    switch (orderStatus) {
                        case APPROVING:
                            tvOrderStatus.setText("待审批");
                            tvOrderStatus.setBackgroundResource(R.drawable.sdk_circle_red_with_stroke_small_radius);
                            // Colors come from the TextView's own context, not from the context
                            // passed into bindView.
                            tvOrderStatus.setTextColor(ContextCompat.getColor(tvOrderStatus.getContext(), R.color.sdk_color_red));
                            break;
                        case PAYINGFINAL:
                            tvOrderStatus.setText("待支付");
                            tvOrderStatus.setBackgroundResource(R.drawable.sdk_circle_red_with_stroke_small_radius);
                            tvOrderStatus.setTextColor(ContextCompat.getColor(tvOrderStatus.getContext(), R.color.sdk_color_red));
                            break;
                        case SUCCESS:
                            tvOrderStatus.setText("待使用");
                            tvOrderStatus.setBackgroundResource(R.drawable.sdk_circle_blue_with_stroke_small_radius);
                            tvOrderStatus.setTextColor(ContextCompat.getColor(tvOrderStatus.getContext(), R.color.sdk_color_099));
                            break;
                        case IN_USING:
                            tvOrderStatus.setText("使用中");
                            tvOrderStatus.setBackgroundResource(R.drawable.sdk_circle_blue_with_stroke_small_radius);
                            tvOrderStatus.setTextColor(ContextCompat.getColor(tvOrderStatus.getContext(), R.color.sdk_color_099));
                            break;
                        case COMPLETE:
                            tvOrderStatus.setText("已完成");
                            tvOrderStatus.setBackgroundResource(R.drawable.sdk_circle_gray_light_with_stroke_small_radius);
                            tvOrderStatus.setTextColor(ContextCompat.getColor(tvOrderStatus.getContext(), R.color.sdk_color_gray_light));
                            break;
                        case FAIL:
                            tvOrderStatus.setText("已取消");
                            tvOrderStatus.setBackgroundResource(R.drawable.sdk_circle_gray_light_with_stroke_small_radius);
                            tvOrderStatus.setTextColor(ContextCompat.getColor(tvOrderStatus.getContext(), R.color.sdk_color_gray_light));
                            break;
                        case REFUNDED:
                            tvOrderStatus.setText("已退款");
                            tvOrderStatus.setBackgroundResource(R.drawable.sdk_circle_gray_light_with_stroke_small_radius);
                            tvOrderStatus.setTextColor(ContextCompat.getColor(tvOrderStatus.getContext(), R.color.sdk_color_gray_light));
                            break;
                        case OWING_FEE:
                            tvOrderStatus.setText("欠费");
                            tvOrderStatus.setBackgroundResource(R.drawable.sdk_circle_orange_with_stroke_small_radius);
                            tvOrderStatus.setTextColor(ContextCompat.getColor(tvOrderStatus.getContext(), R.color.sdk_color_orange));
                            break;
                    }
                }
            }
            if (rentalBriefOrderDTO.getTotalAmount() != null){
                // The price_cny string resource gets the formatted amount as its argument, so
                // 25.50 is passed in as 25.5.
                tvAmount.setText(tvAmount.getContext().getString(R.string.price_cny, DECIMAL_FORMAT.format(rentalBriefOrderDTO.getTotalAmount())));
            } else {
                tvAmount.setText("");
            }
            if (rentalBriefOrderDTO.getCreateTime() != null){
                // DateFormat.format(Object) accepts a Date or a Number of epoch milliseconds, and
                // both print through the shared pattern.
                tvRechargeTime.setText(DATE_FORMAT.format(rentalBriefOrderDTO.getCreateTime()));
            } else {
                tvRechargeTime.setText("");
            }
        }
    }

}
