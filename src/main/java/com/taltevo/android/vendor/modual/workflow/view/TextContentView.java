/*
 * Shows one KeyValue as a single text line, key followed by value, inflating its layout on the
 * first getView call and reusing it after that.
 */
package com.taltevo.android.vendor.modual.workflow.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.tools.Utils;

/**
 * 真正的数据
 */
public class TextContentView extends BaseItemView {
    private static final String TAG = TextContentView.class.getSimpleName();
    private TextView mTvContent;

    public TextContentView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        if (mView == null) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.post_item_text_content, null);
            mTvContent = (TextView) mView.findViewById(R.id.content);
        }
        return mView;
    }

    @Override
    public void bindData(KeyValue keyValue) {
        if (null != keyValue) {
            String key = keyValue.getKey();
            String value = keyValue.getValue();
            // Values that Utils.isNullString treats as empty show the placeholder text instead. A
            // null keyValue leaves the text unchanged, and getView must run first so mTvContent
            // exists.
            mTvContent.setText(key + "： " + (Utils.isNullString(value) ? "无" : value));
        }
    }
}
