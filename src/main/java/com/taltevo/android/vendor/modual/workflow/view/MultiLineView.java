/*
 * Shows a key above a multi-line value, and marks a value that passes the phone-number check as a
 * tappable link that starts a call. getView inflates the layout and its text views once and caches
 * them; bindData relies on those views and so must be called after it.
 */
package com.taltevo.android.vendor.modual.workflow.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.DeviceUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.tools.ValidatorUtil;

public class MultiLineView extends BaseItemView {
    private static final String TAG = MultiLineView.class.getSimpleName();

    private TextView mTvContent;
    private TextView mTvKey;

    public MultiLineView(Context context) {
        super(context);
    }

    @Override
    public View getView() {

        if (null == mView) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.post_item_multi_line, null);
            mTvContent = (TextView) mView.findViewById(R.id.content);
            mTvKey = (TextView) mView.findViewById(R.id.key);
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


        // Here emptiness is judged by Utils.isNullString, and values it flags are shown as 无.
        mTvContent.setText(Utils.isNullString(value) ? "无" : value);

        // The trimmed value decides the link, and a null value is tested as an empty string. A
        // match colors the text with sdk_color_099 and hands the trimmed value to DeviceUtils.call
        // on tap.
        boolean phoneNumber = ValidatorUtil.isPhoneNumber(null == value ? "" : value.trim());

        if (phoneNumber) {
            mTvContent.setTextColor(mContext.getResources().getColor(R.color.sdk_color_099));
            mTvContent.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    DeviceUtils.call(mContext, value.trim());
                }
            });
        }
    }



}
