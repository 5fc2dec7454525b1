/*
 * Feeds a list view one centred row per FlowButtonDTO, showing the button's name, and treats a
 * null list as empty. Each row is a plain TextView built in code, so a row the list recycles is
 * reused as it is and only its text changes.
 */
package com.taltevo.android.vendor.modual.workflow.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.android.tools.StaticUtils;
import com.taltevo.rest.flow.FlowButtonDTO;

import java.util.List;

/**
 * The extra buttons of a flow case, one name per row, in the "more" popup.
 */
public class ChooseMoreAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<FlowButtonDTO> mData;

    public ChooseMoreAdapter(Context context, List<FlowButtonDTO> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public FlowButtonDTO getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter creates only TextViews, so any convertView it gets
        // back is one of them.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(mContext);
            textView.setGravity(Gravity.CENTER);
            // Rows are 48dp tall; AbsListView.LayoutParams is the kind a list view expects of its
            // children.
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StaticUtils.dpToPixel(48)));
        }
        textView.setText(getItem(position).getButtonName());
        return textView;
    }
}
