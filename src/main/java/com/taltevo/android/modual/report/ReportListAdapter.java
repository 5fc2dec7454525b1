/*
 * Backs a list with a fixed string array: each row shows one string, and the row's position serves
 * as its id.
 */
package com.taltevo.android.modual.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.android.R;

/**
 * The report reasons, one row each; ReportActivity shows the tick (select_item_iv) of the picked row.
 */
public class ReportListAdapter extends BaseAdapter {

    private Context mContext;
    private String[] mItems;

    public ReportListAdapter(Context context, String[] items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        // A null array gives an empty list instead of failing.
        return mItems == null ? 0 : mItems.length;
    }

    @Override
    public String getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has none to reuse; a recycled row just gets its
        // text replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_report, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.select_item_tv)).setText(getItem(position));
        return convertView;
    }
}
