/*
 * Renders rental bills in a RecyclerView, one card per bill with reservation time, a status badge,
 * site name, use detail, rental count and total price. onCreateViewHolder inflates the card and
 * onBindViewHolder passes the bill at that position to ViewHolder.bindData, which does all
 * formatting. The pay mode given to the constructor is shared by every row and decides how a bill
 * awaiting final payment shows its badge. The date and number formatters are static and shared by
 * all instances.
 */
package com.taltevo.android.vendor.modual.resourcereservation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.rest.rentalv2.RentalBillDTO;
import com.taltevo.rest.rentalv2.SiteBillStatus;
import com.taltevo.rest.rentalv2.admin.PayMode;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OrderRecordAdapter extends RecyclerView.Adapter<OrderRecordAdapter.ViewHolder> {

    private Context mContext;
    private List<RentalBillDTO> rentalBills;
    /**
     * Formats reservation time as year-month-day followed by 24-hour hours and minutes.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    /**
     * At most two decimals and no trailing zeros: 12.5 prints "12.5", 3.456 prints "3.46", 8.0
     * prints "8".
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");
    /**
     * Unboxed with byteValue() when a PAYINGFINAL bill is bound, so it must be non-null for lists
     * containing such bills.
     */
    private Byte mPayMode;

    public OrderRecordAdapter(Context context, List<RentalBillDTO> rentalBills , Byte payMode) {
        this.mContext = context;
        this.rentalBills = rentalBills;
        this.mPayMode = payMode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_order_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindData(rentalBills.get(position));
    }

    @Override
    public int getItemCount() {
        // A null bill list is treated as empty rather than failing.
        return null != rentalBills ? rentalBills.size() : 0;
    }

    /**
     * Inner class so bindData can read mContext and mPayMode from the adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvReserveTime;
        public TextView tvStatus;
        public TextView tvResourceName;
        public TextView tvInfo;
        public TextView tvUseDetail;
        public LinearLayout reserveNumContainer;
        public TextView tvReserveNum;
        public TextView tvOrderPrice;

        public ViewHolder(View itemView) {
            super(itemView);
            tvReserveTime = (TextView) itemView.findViewById(R.id.tv_reserve_time);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
            tvResourceName = (TextView) itemView.findViewById(R.id.tv_resource_name);
            tvInfo = (TextView) itemView.findViewById(R.id.tv_info);
            tvUseDetail = (TextView) itemView.findViewById(R.id.tv_use_info);
            reserveNumContainer = (LinearLayout) itemView.findViewById(R.id.container_reserve_num);
            tvReserveNum = (TextView) itemView.findViewById(R.id.tv_reserve_num);
            tvOrderPrice = (TextView) itemView.findViewById(R.id.tv_order_price);
        }

        public void bindData(RentalBillDTO rentalBillDTO) {
            // Clearing on null keeps a recycled card from showing the previous bill's time.
            if (null != rentalBillDTO.getReserveTime()) {
                tvReserveTime.setText(FORMAT.format(rentalBillDTO.getReserveTime()));

            } else {
                tvReserveTime.setText("");
            }
            // Every branch sets visibility explicitly because holders are reused; COMPLETE and
            // REFUNDED share the grey-blue color while REFUNDING uses the red resource color.
            switch (SiteBillStatus.fromCode(rentalBillDTO.getStatus())) {
                case COMPLETE:
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setTextColor(Color.parseColor("#91ABC5"));
                    tvStatus.setText(R.string.order_completed);
                    break;
                case REFUNDING:
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.sdk_color_red));
                    tvStatus.setText(R.string.order_refunding);
                    break;
                case REFUNDED:
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setTextColor(Color.parseColor("#91ABC5"));
                    tvStatus.setText(R.string.order_refunded);
                    break;
                case PAYINGFINAL:
                    // Only online payment shows a deadline badge for a bill awaiting final
                    // payment; other pay modes hide it.
                    if(mPayMode.byteValue() == PayMode.ONLINE_PAY.getCode()) {
                        // Without a cancel deadline there is nothing to count down to, so the
                        // badge is hidden.
                        if (rentalBillDTO.getUnpayCancelTime() == null) {
                            tvStatus.setVisibility(View.GONE);
                            break;
                        }
                        tvStatus.setVisibility(View.VISIBLE);
                        tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.sdk_color_orange));
                        // The deadline is read as epoch milliseconds; a non-zero price shows the
                        // pay-by text, while a null or zero price shows the confirm-by text, e.g.
                        // total 0 gives the confirm wording.
                        if(rentalBillDTO.getTotalPrice() != null && rentalBillDTO.getTotalPrice().doubleValue() != 0) {
                            tvStatus.setText(mContext.getString(R.string.order_to_be_paid_with_deadline, DateUtils.changeDate2StringHourMinutes(new Date(rentalBillDTO.getUnpayCancelTime()))));
                        } else{
                            tvStatus.setText(mContext.getString(R.string.order_to_be_confirm_with_deadline, DateUtils.changeDate2StringHourMinutes(new Date(rentalBillDTO.getUnpayCancelTime()))));
                        }
                        break;
                    }else {
                        tvStatus.setVisibility(View.GONE);
                        break;
                    }
                // Statuses without a case, such as any not listed above, hide the badge.
                default:
                    tvStatus.setVisibility(View.GONE);
                    break;
            }
            tvResourceName.setText(rentalBillDTO.getSiteName());
            tvUseDetail.setText(rentalBillDTO.getUseDetail());
            // A rental count switches the label to the time wording and shows the count row, e.g.
            // count 2.0 prints "2"; without it the info wording is used and the row hidden.
            if (null != rentalBillDTO.getRentalCount()) {
                tvInfo.setText("使用时间：");
                reserveNumContainer.setVisibility(View.VISIBLE);
                tvReserveNum.setText(DECIMAL_FORMAT.format(rentalBillDTO.getRentalCount()));
            } else {
                tvInfo.setText("使用信息：");
                reserveNumContainer.setVisibility(View.GONE);
            }
            // No price clears the text set by an earlier bind of this holder.
            if (null != rentalBillDTO.getTotalPrice()) {
                // The reserve_price string wraps the formatted total, e.g. 99.50 prints "99.5".
                tvOrderPrice.setText(mContext.getString(R.string.reserve_price, DECIMAL_FORMAT.format(rentalBillDTO.getTotalPrice())));
            } else {
                tvOrderPrice.setText("");
            }
        }
    }
}
