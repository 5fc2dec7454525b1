/*
 * Backs a list with a JSONArray of pay styles and renders each one as a display name in
 * item_list_pay_style. The name comes from the item's onlinePayStyleNo. The Alipay and WeChat
 * codes map to string resources. Any other code is shown exactly as it appears in the JSON.
 */
package com.taltevo.android.pay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The pay styles of the old pay screen; each item is the style's JSONObject.
 */
public class PayStyleAdapter extends BaseAdapter {
    /**
     * Kept by reference; getCount and getItem read it on every call.
     */
    private JSONArray mPayStyleArray;

    public PayStyleAdapter(JSONArray payStyleArray) {
        this.mPayStyleArray = payStyleArray;
    }

    @Override
    public int getCount() {
        return mPayStyleArray.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // Returns the object at that position, or null when that entry is not a JSON object.
        return mPayStyleArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates a row only when there is nothing to recycle; a reused row just gets new
            // text.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_pay_style, parent, false);
        }
        String styleNo = getItem(position).optString("onlinePayStyleNo");
        // Starts from the raw style number, so an unrecognised style still shows something.
        String name = styleNo;
        if (PayConstant.OnLinePayStyleNo.ALIPAY.getTypeNo().equals(styleNo)) {
            name = parent.getContext().getString(R.string.pay_style_alipay);
        } else if (PayConstant.OnLinePayStyleNo.WECHAT.getTypeNo().equals(styleNo)) {
            name = parent.getContext().getString(R.string.pay_style_wechat);
        }
        ((TextView) convertView.findViewById(R.id.tv_pay_name)).setText(name);
        return convertView;
    }
}
