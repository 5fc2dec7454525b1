/*
 * Shows text choices as single-choice rows and checks the row whose text equals the current value.
 * getView inflates the platform single-choice layout, so every row is a CheckedTextView. setText
 * notifies the list so each visible row is checked again against the new value.
 */
package com.taltevo.android.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.taltevo.android.group.model.ClubTextItem;

import java.util.List;

/**
 * The choices of ClubChooseTextActivity; the current value is checked.
 */
public class ClubTextAdapter extends BaseAdapter {
    private final Context context;
    private final List<ClubTextItem> items;
    /**
     * The current value. It stays null until setText is called, and then no row is checked,
     * because equals(null) is false.
     */
    private String text;

    public ClubTextAdapter(Context context, List<ClubTextItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setText(String text) {
        this.text = text;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ClubTextItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        CheckedTextView view = (CheckedTextView) convertView;
        view.setText(getItem(position).getText());
        // The match is exact and case-sensitive, and if several items share the text, all of them
        // are checked.
        view.setChecked(getItem(position).getText().equals(text));
        return convertView;
    }
}
