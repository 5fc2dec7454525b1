/*
 * Shows the details of one parking recharge order, which arrives as a JSON string in the launching
 * intent under the key "json". onCreate binds the views, then loadData parses the JSON into the
 * dto field and fills each row, hiding a row's container when its value is missing, and finally
 * initListener makes the customer-service row dial the order's contact. The recharge type chooses
 * between a monthly layout and a temporary-parking layout, and the order status chooses the notice
 * banner and whether the contact row is shown. The click listener reads dto, so it relies on
 * loadData having set it first.
 */
package com.taltevo.android.vendor.modual.park.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.DeviceUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.parking.ParkingRechargeOrderDTO;
import com.taltevo.rest.parking.ParkingRechargeOrderStatus;
import com.taltevo.rest.parking.ParkingRechargeType;
import com.taltevo.rest.payment.PaidTypeStatus;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class RechargeOrderDetailActivity extends BaseFragmentActivity {

    /**
     * FORMAT is used for the paid time, DATE_FORMAT for the monthly validity range, and
     * TIME_FORMAT for the temporary parking window. All three are static, so every instance of
     * this screen shares them.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
    /**
     * The pattern "#.##" keeps at most two decimals and drops trailing zeros: 12.0 prints as "12",
     * 12.5 as "12.5", and 3.456 rounds to "3.46".
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");
    private TextView mTvPayNotification;
    private TextView mTvOrderStatus;
    private TextView mTvPlateNum;
    private TextView mTvPayType;
    private TextView mTvPayAmountTitle;
    private TextView mTvPayAmount;
    private LinearLayout mPayMonthContainer;
    private TextView mTvPayMonth;
    private TextView mTvPeriodContainer;
    private TextView mTvParkingStartEndTime;
    private LinearLayout mParkingDurationContainer;
    private TextView mTvParkingDuration;
    private TextView mTvParkingLot;
    private TextView mTvOrderNo;
    private TextView mTvPayTime;
    private TextView mTvPayMethod;
    private LinearLayout mCustomServiceContainer;
    /**
     * Set once in loadData and read again later by the customer-service click handler.
     */
    private ParkingRechargeOrderDTO dto;

    /**
     * Callers pass the order already serialized to JSON, and loadData reads it back under the same
     * "json" key.
     */
    public static void actionActivity(Context context, String json) {
        Intent intent = new Intent(context, RechargeOrderDetailActivity.class);
        intent.putExtra("json", json);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_order_detail);
        initView();
        // loadData needs the views that initView bound, so it must run after it.
        loadData();
        initListener();
    }

    private void initView() {
        mTvPayNotification = (TextView) findViewById(R.id.tv_pay_notification);
        mTvOrderStatus = (TextView) findViewById(R.id.tv_order_status);
        mTvPlateNum = (TextView) findViewById(R.id.tv_plate_num);
        mTvPayType = (TextView) findViewById(R.id.tv_pay_type);
        mTvPayAmountTitle = (TextView) findViewById(R.id.tv_pay_amount_title);
        mTvPayAmount = (TextView) findViewById(R.id.tv_pay_amount);
        mPayMonthContainer = (LinearLayout) findViewById(R.id.pay_month_container);
        mTvPayMonth = (TextView) findViewById(R.id.tv_pay_month);
        mTvPeriodContainer = (TextView) findViewById(R.id.tv_period_container);
        mTvParkingStartEndTime = (TextView) findViewById(R.id.tv_parking_start_end_time);
        mParkingDurationContainer = (LinearLayout) findViewById(R.id.parking_duration_container);
        mTvParkingDuration = (TextView) findViewById(R.id.tv_parking_duration);
        mTvParkingLot = (TextView) findViewById(R.id.tv_parking_lot);
        mTvOrderNo = (TextView) findViewById(R.id.tv_order_no);
        mTvPayTime = (TextView) findViewById(R.id.tv_pay_time);
        mTvPayMethod = (TextView) findViewById(R.id.tv_pay_method);
        mCustomServiceContainer = (LinearLayout) findViewById(R.id.custom_service_container);
    }

    private void loadData() {
        String json = getIntent().getStringExtra("json");
        // Every later step reads this parsed DTO. Nullable fields decide whether each row is
        // filled or its container is hidden.
        dto = GsonHelper.fromJson(json, ParkingRechargeOrderDTO.class);

        // The recharge type code picks the row titles and which optional rows appear. A null code,
        // or a code that fromCode cannot resolve, leaves the layout's default titles and
        // visibility in place.
        if (dto.getRechargeType() != null) {
            ParkingRechargeType rechargeType = ParkingRechargeType.fromCode(dto.getRechargeType());
            if (rechargeType != null) {
                switch (rechargeType) {
                    case MONTHLY:
                        mTvPayAmountTitle.setText("充值金额");

                        if (dto.getMonthCount() != null) {
                            // The month count is shown as a whole number through intValue.
                            mTvPayMonth.setText(String.valueOf(dto.getMonthCount().intValue()));
                            mPayMonthContainer.setVisibility(View.VISIBLE);
                        } else {
                            mPayMonthContainer.setVisibility(View.GONE);
                        }
                        mTvPeriodContainer.setText("充值有效期");

                        if (dto.getStartPeriod() != null && dto.getEndPeriod() != null) {
                            // The start and end dates are joined with a "to" character, and only
                            // dates are shown, without times. If either end is null, the whole row
                            // container is hidden, not just the text view.
                            mTvParkingStartEndTime.setText(DATE_FORMAT.format(dto.getStartPeriod()) + "至" + DATE_FORMAT.format(dto.getEndPeriod()));
                        } else {
                            findViewById(R.id.parking_start_end_time_container).setVisibility(View.GONE);
                        }
                        // A monthly recharge has no parking duration, so that row is always hidden
                        // in this branch.
                        mParkingDurationContainer.setVisibility(View.GONE);
                        break;
                    case TEMPORARY:
                        mTvPayAmountTitle.setText("缴费金额");
                        mPayMonthContainer.setVisibility(View.GONE);
                        mTvPeriodContainer.setText("停车时段");

                        if (dto.getStartPeriod() != null && dto.getEndPeriod() != null) {
                            // Temporary parking shows month-day and hour-minute for both ends,
                            // because the window usually falls within a short span.
                            mTvParkingStartEndTime.setText(TIME_FORMAT.format(dto.getStartPeriod()) + "至" + TIME_FORMAT.format(dto.getEndPeriod()));
                            mTvParkingStartEndTime.setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.parking_start_end_time_container).setVisibility(View.GONE);
                        }

                        if (dto.getParkingTime() != null) {
                            // The parking time is appended with a minutes suffix, so 90 is shown
                            // as "90" followed by the unit for minutes.
                            mTvParkingDuration.setText(dto.getParkingTime() + "分钟");
                            mParkingDurationContainer.setVisibility(View.VISIBLE);
                        } else {
                            mParkingDurationContainer.setVisibility(View.GONE);
                        }

                        break;
                    default:
                        break;
                }
            }
        }

        // The status sets the status text, the notice banner and the customer-service row. PAID
        // and RECHARGED hide both the banner and the row. FAILED and REFUNDED show a banner, and
        // show the row only when a contact is present, because the row dials that contact.
        if (dto.getStatus() != null) {
            ParkingRechargeOrderStatus status = ParkingRechargeOrderStatus.fromCode(dto.getStatus());
            if (status != null) {
                mTvOrderStatus.setText(status.getDescription());

                switch (status) {
                    case PAID:
                    case RECHARGED:
                        mTvPayNotification.setVisibility(View.GONE);
                        mCustomServiceContainer.setVisibility(View.GONE);
                        break;
                    case FAILED:
                        mTvPayNotification.setText("抱歉，订单出现异常，请联系客服");
                        mTvPayNotification.setVisibility(View.VISIBLE);
                        if (!Utils.isNullString(dto.getContact())) {
                            mCustomServiceContainer.setVisibility(View.VISIBLE);
                        } else {
                            mCustomServiceContainer.setVisibility(View.GONE);
                        }
                        break;
                    case REFUNDED:
                        mTvPayNotification.setText("订单已退款，请注意接收到账通知");
                        mTvPayNotification.setVisibility(View.VISIBLE);
                        if (!Utils.isNullString(dto.getContact())) {
                            mCustomServiceContainer.setVisibility(View.VISIBLE);
                        } else {
                            mCustomServiceContainer.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // From here on, each field follows the same pattern: when the value is present it fills
        // its text view, otherwise the enclosing container is hidden.
        if (!Utils.isNullString(dto.getPlateNumber())) {
            mTvPlateNum.setText(dto.getPlateNumber());
        } else {
            findViewById(R.id.plate_num_container).setVisibility(View.GONE);
        }
        if (dto.getRechargeType() != null) {
            // The recharge type is resolved again here to get its label. A null code or an
            // unresolvable code hides the pay-type row.
            ParkingRechargeType rechargeType = ParkingRechargeType.fromCode(dto.getRechargeType());
            if (rechargeType != null) {
                mTvPayType.setText(rechargeType.getDescribe());
            } else {
                findViewById(R.id.pay_type_container).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.pay_type_container).setVisibility(View.GONE);
        }
        if (dto.getPrice() != null) {
            mTvPayAmount.setText(DECIMAL_FORMAT.format(dto.getPrice()) + "元");
        } else {
            findViewById(R.id.pay_amount_container).setVisibility(View.GONE);
        }
        if (!Utils.isNullString(dto.getParkingLotName())) {
            mTvParkingLot.setText(dto.getParkingLotName());
        } else {
            findViewById(R.id.parking_lot_container).setVisibility(View.GONE);
        }
        if (dto.getOrderNo() != null) {
            // The order number is displayed through its toString form.
            mTvOrderNo.setText(dto.getOrderNo().toString());
        } else {
            findViewById(R.id.order_no_container).setVisibility(View.GONE);
        }
        if (dto.getPaidTime() != null) {
            mTvPayTime.setText(FORMAT.format(dto.getPaidTime()));
        } else {
            findViewById(R.id.pay_time_container).setVisibility(View.GONE);
        }
        // Only ALIPAY and WECHATPAY get a label. Any other resolvable code, or a code that
        // fromCode cannot resolve, leaves the layout's text unchanged. The row is hidden only when
        // the code is null.
        if (dto.getPaidType() != null) {
            PaidTypeStatus paidTypeStatus = PaidTypeStatus.fromCode(dto.getPaidType());
            if (paidTypeStatus != null) {
                switch (paidTypeStatus) {
                    case ALIPAY:
                        mTvPayMethod.setText("支付宝");
                        break;
                    case WECHATPAY:
                        mTvPayMethod.setText("微信");
                        break;
                    default:
                        break;
                }
            }
        } else {
            findViewById(R.id.pay_method_container).setVisibility(View.GONE);
        }
    }

    /**
     * The click dials dto's contact through DeviceUtils.call. The row it is attached to is visible
     * only for FAILED or REFUNDED orders whose contact is not empty.
     */
    private void initListener() {
        mCustomServiceContainer.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                DeviceUtils.call(RechargeOrderDetailActivity.this, dto.getContact());
            }
        });
    }
}
