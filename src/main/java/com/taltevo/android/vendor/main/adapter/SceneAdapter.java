/*
 * Backs a list view with the SceneDTO list given to setScenes. It reuses row views and fills a
 * platform one-line layout with each scene's name.
 */
package com.taltevo.android.vendor.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.rest.ui.user.SceneDTO;

import java.util.List;

/**
 * The scenes of the side drawer, one line each with the scene's name.
 */
public class SceneAdapter extends BaseAdapter {
    private final Context mContext;
    private List<SceneDTO> mScenes;

    public SceneAdapter(Context context) {
        mContext = context;
    }

    public void setScenes(List<SceneDTO> scenes) {
        // Keeps the list as given and does not call notifyDataSetChanged, so a list on screen
        // updates only when the caller does.
        mScenes = scenes;
    }

    @Override
    public int getCount() {
        return mScenes == null ? 0 : mScenes.size();
    }

    @Override
    public SceneDTO getItem(int position) {
        // Needs setScenes to have given a list; with none, getCount is 0, so no item is requested.
        return mScenes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of simple_list_item_1 is a TextView, which the cast below relies on.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getName());
        return convertView;
    }
}
