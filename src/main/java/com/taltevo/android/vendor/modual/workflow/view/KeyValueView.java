/*
 * Shows one key and value pair as a single row, and turns the value into a tap-to-call link when
 * it passes the phone-number check. getView inflates the layout and its two text views once and
 * caches them, so it must run before bindData, which writes into those views.
 */
package com.taltevo.android.vendor.modual.workflow.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.DeviceUtils;
import com.taltevo.android.tools.ValidatorUtil;

public class KeyValueView extends BaseItemView {
    private static final String TAG = KeyValueView.class.getSimpleName();

    private TextView mTvKey;
    private TextView mTvValue;

    public KeyValueView(Context context) {
        super(context);
    }

    @Override
    public View getView() {

        if (null == mView) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.post_item_key_value, null);

            mTvKey = (TextView) mView.findViewById(R.id.tv_keyname);
            mTvValue = (TextView) mView.findViewById(R.id.tv_value);

        }

        return mView;
    }

    @Override
    public void bindData(KeyValue keyValue) {
        if (null == keyValue) {
            return;
        }
        final String key = keyValue.getKey();
        final String value = keyValue.getValue();
        mTvKey.setText(key);
        // A null or empty value is shown as 无 rather than left blank.
        mTvValue.setText(TextUtils.isEmpty(value) ? "无" : value);

        // A null value is checked as an empty string, and the value is trimmed, so surrounding
        // spaces do not stop a number from being recognized; the number dialed is the same trimmed
        // text.
        boolean phoneNumber = ValidatorUtil.isPhoneNumber(null == value ? "" : value.trim());

        if (phoneNumber) {
            mTvValue.setTextColor(mContext.getResources().getColor(R.color.sdk_color_099));
            mTvValue.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    DeviceUtils.call(mContext, value.trim());
                }
            });
        }
    }

}
