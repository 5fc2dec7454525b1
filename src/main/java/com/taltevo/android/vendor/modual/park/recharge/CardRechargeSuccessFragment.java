/*
 * Renders the receipt for a finished recharge or payment from the type and the order JSON passed
 * in its arguments. Arguments are read in onCreate. onCreateView then inflates the layout, binds
 * the views, wires the back button and fills the fields, so initData relies on mType and mJson
 * already being set. Type 1 masks the plate owner's name, or falls back to the cached account
 * name. Type 2 sets a paid tip and shows the cached nickname. Both types show the plate number and
 * the price, and the validity end date row appears when the order has a status and an end period.
 * Back closes the host activity; for type 2 it first finishes the payment confirmation screen.
 */
package com.taltevo.android.vendor.modual.park.recharge;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.park.util.ParkUtil;
import com.taltevo.android.vendor.modual.park.workflow.PaymentConfirmActivity;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.parking.ParkingRechargeOrderDTO;
import com.taltevo.rest.user.UserInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CardRechargeSuccessFragment extends BaseFragment {

    // 月卡充值
    public static final int TYPE_CARD_RECHARGE = 0x1;
    // 缴费成功
    public static final int TYPE_APPLY_PROCESS = 2;

    private final String TAG = CardRechargeSuccessFragment.class.getSimpleName();

    /**
     * Shared by all instances. Formats the end period as a four-digit year, a two-digit month and
     * a two-digit day joined by Chinese unit characters.
     */
    private final static SimpleDateFormat SDF = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
    /**
     * Keeps at most two decimals and drops trailing zeros: 30 gives "30", 12.5 gives "12.5", and
     * 9.999 rounds to "10".
     */
    private static DecimalFormat format = new DecimalFormat("#.##");

    private TextView mTvTips;
    private TextView mTvOwnerName;
    private TextView mTvPlateNumber;
    private TextView mTvCardRechargeAmount;
    private TextView mTvValidityPeriod; // 缴费截止时间
    private TextView mBtnBack;

    private TableRow mPeriodTableRow;

    private ParkingRechargeOrderDTO mParkingRechargeOrderDTO;
    private int mType; //  类型: 1-月卡充值，2-缴费成功
    private String mJson;

    /**
     * Type and JSON go into the fragment arguments, so they are available again when the framework
     * recreates the fragment.
     */
    public static CardRechargeSuccessFragment newInstance(int type, String json) {
        CardRechargeSuccessFragment instance = new CardRechargeSuccessFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("json", json);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Public no-argument constructor that the framework uses to recreate the fragment; state comes
     * only from the arguments.
     */
    public CardRechargeSuccessFragment() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Parsed here so mType and mJson are set before onCreateView calls initData.
        parseArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_card_recharge_success, container, false);
        initView(view);
        initListener();
        initData();
        return view;
    }

    private void initView(View view) {
        mTvTips = (TextView) view.findViewById(R.id.tv_tips);
        mTvOwnerName = (TextView) view.findViewById(R.id.tv_owner_name);
        mTvPlateNumber = (TextView) view.findViewById(R.id.tv_plate_number);
        mTvCardRechargeAmount = (TextView) view.findViewById(R.id.tv_card_recharge_amount);
        mPeriodTableRow = (TableRow) view.findViewById(R.id.tr_validity_period);
        mTvValidityPeriod = (TextView) view.findViewById(R.id.tv_validity_period);
        mBtnBack = (TextView) view.findViewById(R.id.btn_back);
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    // For type 2, a live PaymentConfirmActivity instance is finished before the
                    // host. Type 1 finishes only the host activity.
                    if(mType == TYPE_APPLY_PROCESS && PaymentConfirmActivity.instance != null) {
                        PaymentConfirmActivity.instance.finishActivityForResult();
                    }
                    getActivity().finish();
                    break;
            }
        }
    };

    /**
     * With no arguments the type stays 0 and the JSON null. Then neither branch of initData runs,
     * the DTO stays null, and the layout keeps its default texts.
     */
    private void parseArguments() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            mType = bundle.getInt("type", 0);
            mJson = bundle.getString("json");
        }
    }

    private void initListener() {
        mBtnBack.setOnClickListener(mMildClickListener);
    }

    private void initData() {
        if(mType == TYPE_CARD_RECHARGE) {
            mParkingRechargeOrderDTO = GsonHelper.fromJson(mJson, ParkingRechargeOrderDTO.class);
            if(mParkingRechargeOrderDTO == null) return;
            // A blank or null owner name falls through to the cached account name. A one-character
            // name shows as a single asterisk. Longer names go to ParkUtil.replace at index length
            // minus 2, so a three-character name passes index 1.
            if (mParkingRechargeOrderDTO.getPlateOwnerName() != null && !Utils.isNullString(mParkingRechargeOrderDTO.getPlateOwnerName().trim())) {
                String ownerName = mParkingRechargeOrderDTO.getPlateOwnerName().trim();
                int nameLength = ownerName.trim().length();
                if (nameLength == 1) {
                    mTvOwnerName.setText("*");
                } else if (nameLength > 1) {
                    mTvOwnerName.setText(ParkUtil.replace(ownerName, ownerName.length()-2, '*'));
                }
            } else {
                // If no user is cached, the owner name view keeps its layout text.
                UserInfo userInfo = UserCacheSupport.get(getContext());
                if (userInfo != null) {
                    mTvOwnerName.setText(userInfo.getAccountName());
                }
            }
            if (!Utils.isNullString(mParkingRechargeOrderDTO.getPlateNumber())) {
                mTvPlateNumber.setText(mParkingRechargeOrderDTO.getPlateNumber());
            }
            if (mParkingRechargeOrderDTO.getPrice() != null) {
                mTvCardRechargeAmount.setText("¥" + format.format(mParkingRechargeOrderDTO.getPrice()));
            }
        }else if(mType == TYPE_APPLY_PROCESS) {
            mParkingRechargeOrderDTO = GsonHelper.fromJson(mJson, ParkingRechargeOrderDTO.class);
            // Set before the null check, so the paid tip shows even when the JSON does not parse.
            mTvTips.setText("缴费成功！");
            if(mParkingRechargeOrderDTO == null) return;
            // Type 2 always shows the cached user's nickname and ignores the order's owner name.
            UserInfo mUserInfo = UserCacheSupport.get(getContext());
            if(mUserInfo != null) {
                mTvOwnerName.setText(mUserInfo.getNickName());
            }
            if (!Utils.isNullString(mParkingRechargeOrderDTO.getPlateNumber())) {
                mTvPlateNumber.setText(mParkingRechargeOrderDTO.getPlateNumber());
            }
            if (mParkingRechargeOrderDTO.getPrice() != null) {
                mTvCardRechargeAmount.setText("¥" + format.format(mParkingRechargeOrderDTO.getPrice()));
            }
        }

        // 用到的有效期的地方
        if(mParkingRechargeOrderDTO != null && mParkingRechargeOrderDTO.getStatus() != null && mParkingRechargeOrderDTO.getEndPeriod() != null) {
            // Runs for either type, but only when the DTO parsed and both its status and end
            // period are set. Otherwise the row keeps its layout visibility.
            mTvValidityPeriod.setText(getString(R.string.deadline, SDF.format(mParkingRechargeOrderDTO.getEndPeriod())));
            mPeriodTableRow.setVisibility(View.VISIBLE);
        }
    }

}
