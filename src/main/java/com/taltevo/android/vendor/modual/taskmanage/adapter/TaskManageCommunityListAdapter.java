/*
 * Lists communities by name in plain padded TextViews, reusing recycled rows.
 */
package com.taltevo.android.vendor.modual.taskmanage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.android.tools.StaticUtils;
import com.taltevo.rest.address.CommunityDTO;

import java.util.List;

/**
 * The communities to manage tasks in, one name per row.
 */
public class TaskManageCommunityListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<CommunityDTO> mList;

    public TaskManageCommunityListAdapter(Context context, List<CommunityDTO> list) {
        mContext = context;
        mList = list;
    }

    /**
     * A null list counts as empty, so no rows are shown; getItem has no such guard and is reached
     * only for positions below this count.
     */
    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public CommunityDTO getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are bare TextViews, so a recycled view can be cast directly; padding is set only
        // when a row is created, and reused rows keep it.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(mContext);
            int padding = StaticUtils.dpToPixel(16);
            textView.setPadding(padding, padding, padding, padding);
        }
        textView.setText(getItem(position).getName());
        return textView;
    }
}
