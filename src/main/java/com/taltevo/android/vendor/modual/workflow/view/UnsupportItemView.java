/*
 * Shows a fixed string resource in place of an item's content, ignoring its key and value; the
 * layout is inflated once, on the first getView call.
 */
package com.taltevo.android.vendor.modual.workflow.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;

/**
 * 不支持显示内容
 */
public class UnsupportItemView extends BaseItemView{
    private static final String TAG = UnsupportItemView.class.getSimpleName();
    private TextView mTvValue;
    public UnsupportItemView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        if (null == mView){
            mView = LayoutInflater.from(mContext).inflate(R.layout.post_item_unsupport_item, null);
            mTvValue = (TextView) mView.findViewById(R.id.tv_value);
        }
        return mView;
    }

    @Override
    public void bindData(KeyValue keyValue) {
        if (null != keyValue){
            // The KeyValue's contents are ignored; it only has to be non-null for the fixed text
            // to be set, and getView must run first.
            mTvValue.setText(R.string.my_task_post_item_unsupport);
        }
    }
}
