/*
 * Shows a recharge-failure message and a detail link that opens the order's detail screen.
 * newInstance stores the error text and order JSON as arguments, onCreate reads them back, and
 * onCreateView inflates the layout, wires the link and fills in the text. The order JSON is parsed
 * in loadData; if it is empty the link has no effect.
 */
package com.taltevo.android.vendor.modual.park.recharge;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.parking.ParkingRechargeOrderDTO;

public class CardRechargeFailFragment extends BaseFragment {
    private final String TAG = CardRechargeFailFragment.class.getSimpleName();
    private ParkingRechargeOrderDTO mParkingRechargeOrderDTO;
    private String errorDesc;
    private TextView mTvFailTips;
    private TextView mTvDetail;

    /**
     * The argument keys "error_desc" and "data" must match the ones parseArguments reads.
     */
    public static CardRechargeFailFragment newInstance(String errorDesc, String json) {
        CardRechargeFailFragment cardRechargeFailFragment = new CardRechargeFailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("error_desc",errorDesc);
        bundle.putString("data",json);
        cardRechargeFailFragment.setArguments(bundle);
        return cardRechargeFailFragment;
    }

    private String mJson;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_card_recharge_fail, container, false);
        initView(view);
        initListener();
        loadData();
        return view;
    }

    /**
     * Without arguments both fields stay null, so the layout's default text is shown and the link
     * does nothing.
     */
    private void parseArguments() {
        Bundle bundle = getArguments();
        if(bundle!=null){
            errorDesc = bundle.getString("error_desc");
            mJson = bundle.getString("data");
        }
    }

    private void initView(View view) {
        mTvFailTips = (TextView) view.findViewById(R.id.tv_fail_tips);
        mTvDetail = (TextView) view.findViewById(R.id.tv_detail);
    }

    private void initListener() {
        mTvDetail.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View view) {
                // Opens the order detail screen with the order serialized back to JSON and closes
                // the host activity; when no order was parsed the click is ignored.
                if (mParkingRechargeOrderDTO != null) {
                    RechargeOrderDetailActivity.actionActivity(getContext(), GsonHelper.toJson(mParkingRechargeOrderDTO));
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * The order is parsed only from non-empty JSON, and the error text replaces the layout's
     * default only when it is non-empty.
     */
    private void loadData() {
        if(!Utils.isNullString(mJson)) {
            mParkingRechargeOrderDTO = GsonHelper.fromJson(mJson, ParkingRechargeOrderDTO.class);
        }
        if(!Utils.isNullString(errorDesc)) {
            mTvFailTips.setText(errorDesc);
        }
    }
}
