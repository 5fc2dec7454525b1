/*
 * Backs a list with the caller's List<PayMethodDTO> and shows each method's payment type as a name
 * in item_list_pay_style. getView resolves the byte code through PayConstant.PaymentType.fromCode.
 * WECHAT gets the WeChat name and every other resolved type gets the Alipay name. A code that does
 * not resolve shows as its number, and a null code shows as the text "null".
 */
package com.taltevo.android.pay;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.rest.order.PayMethodDTO;

import java.util.List;

/**
 * The pay methods of a PreOrderDTO; each item is its PayMethodDTO.
 */
public class PayTypeAdapter extends BaseAdapter {
    /**
     * Used both to inflate rows and to look up the name strings.
     */
    private Activity mContext;
    /**
     * Read through on every call, so its size sets the row count.
     */
    private List<PayMethodDTO> mPayMethods;

    public PayTypeAdapter(Activity context, List<PayMethodDTO> payMethods) {
        this.mContext = context;
        this.mPayMethods = payMethods;
    }

    @Override
    public int getCount() {
        return mPayMethods.size();
    }

    @Override
    public PayMethodDTO getItem(int position) {
        return mPayMethods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when there is nothing to recycle; a reused row only has its text
        // replaced.
        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(R.layout.item_list_pay_style, parent, false);
        }
        Byte type = getItem(position).getPaymentType();
        // The null check keeps a missing payment type away from fromCode.
        PayConstant.PaymentType paymentType = type == null ? null : PayConstant.PaymentType.fromCode(type);
        String name;
        if (paymentType == PayConstant.PaymentType.WECHAT) {
            name = mContext.getString(R.string.pay_style_wechat);
        } else if (paymentType != null) {
            name = mContext.getString(R.string.pay_style_alipay);
        } else {
            name = String.valueOf(type);
        }
        ((TextView) convertView.findViewById(R.id.tv_pay_name)).setText(name);
        return convertView;
    }
}
