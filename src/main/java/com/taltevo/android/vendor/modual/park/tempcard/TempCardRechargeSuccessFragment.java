/*
 * Shows the success page of a temporary card recharge, built from an order passed in as JSON.
 * newInstance stores the JSON under the "data" argument. onCreateView inflates the layout, binds
 * the views and the back listener, then parses the JSON and fills in the tips, plate number and
 * paid amount. The back button finishes the host activity.
 */
package com.taltevo.android.vendor.modual.park.tempcard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.parking.ParkingRechargeOrderDTO;

import java.text.DecimalFormat;

public class TempCardRechargeSuccessFragment extends BaseFragment {

    private static final String TAG = TempCardRechargeSuccessFragment.class.getSimpleName();

    /**
     * Keeps at most two decimals and drops trailing zeros: 12.0 prints as 12, 12.5 as 12.5, and
     * 3.456 as 3.46. One instance is shared by all fragments.
     */
    private static DecimalFormat format = new DecimalFormat("#.##");

    private TextView mTvTips;
    private TextView mTvPlateNumber;
    private TextView mTvPayAmount;
    private Button mBtnBack;

    private ParkingRechargeOrderDTO parkingRechargeOrderDTO;

    public static TempCardRechargeSuccessFragment newInstance(String json) {
        TempCardRechargeSuccessFragment fragment = new TempCardRechargeSuccessFragment();
        Bundle args = new Bundle();
        args.putString("data", json);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_temp_card_recharge_success, container, false);
        // 初始化 view
        initView(view);
        // 初始化 listener
        initListener();
        // 初始化数据
        initData();
        return view;
    }

    private void initView(View view) {
        mTvTips = (TextView) view.findViewById(R.id.tv_tips);
        mTvPlateNumber = (TextView) view.findViewById(R.id.tv_plate_number);
        mTvPayAmount = (TextView) view.findViewById(R.id.tv_pay_amount);
        mBtnBack = (Button) view.findViewById(R.id.btn_back);
    }
    
    private void initListener() {
        mBtnBack.setOnClickListener(mMildClickListener);
    }

    private void initData() {
        // The arguments must have been set through newInstance, and the JSON must describe a
        // single order object.
        String json = getArguments().getString("data");
        parkingRechargeOrderDTO = GsonHelper.fromJson(json, ParkingRechargeOrderDTO.class);

        // The hint resource is filled with the delay time and rendered as HTML, so markup in the
        // string shows as styled text.
        mTvTips.setText(Html.fromHtml(getString(R.string.temp_card_recharge_success_hint, parkingRechargeOrderDTO.getDelayTime())));
        // The plate and the amount keep their layout defaults when the order has no value for
        // them.
        if (!Utils.isNullString(parkingRechargeOrderDTO.getPlateNumber())) {
            mTvPlateNumber.setText(parkingRechargeOrderDTO.getPlateNumber());
        }
        if (parkingRechargeOrderDTO.getPrice() != null) {
            // The yuan sign is appended after formatting, so a price of 20 shows as 20元.
            mTvPayAmount.setText(format.format(parkingRechargeOrderDTO.getPrice()) + "元");
        }
        
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back: getActivity().finish(); break;
            }
        }
    };

}
