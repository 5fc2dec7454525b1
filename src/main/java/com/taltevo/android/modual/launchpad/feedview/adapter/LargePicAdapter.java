/*
 * Binds a list of promotion entities to rows of the large-picture feed, one entity per row in list
 * order. When present, the instance config limits how many lines the subject may take. Rows are
 * recycled through convertView, and each entity is bound in full every time.
 */
package com.taltevo.android.modual.launchpad.feedview.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.sdk.widget.aspectratioview.NetworkAspectRatioImageView;
import com.taltevo.rest.promotion.ModulePromotionEntityDTO;
import com.taltevo.rest.widget.OPPushInstanceConfig;

import java.util.List;

/**
 * Rows of the large-picture feed: the poster across the width, the subject below it.
 */
public class LargePicAdapter extends BaseAdapter {

    private List<ModulePromotionEntityDTO> mEntities;
    private OPPushInstanceConfig mInstanceConfig;

    public LargePicAdapter(List<ModulePromotionEntityDTO> entities, OPPushInstanceConfig instanceConfig) {
        // The list is kept by reference; getCount and getView read its current size and order.
        this.mEntities = entities;
        this.mInstanceConfig = instanceConfig;
    }

    @Override
    public int getCount() {
        return mEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return mEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled one is offered; either way, text and
        // visibility are reset below for this entity.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_large_pic_feed, parent, false);
        }
        ModulePromotionEntityDTO entity = mEntities.get(position);
        RequestManager.applyPortrait((NetworkAspectRatioImageView) convertView.findViewById(R.id.picture), entity.getPosterUrl());
        TextView subject = (TextView) convertView.findViewById(R.id.subject);
        subject.setText(entity.getSubject());
        // Visibility is set in both directions because a recycled row may have hidden its subject
        // for an earlier entity.
        subject.setVisibility(TextUtils.isEmpty(entity.getSubject()) ? View.GONE : View.VISIBLE);
        // Only a positive subject height changes maxLines; a null or 0 value leaves the layout's
        // own setting.
        if (mInstanceConfig != null && mInstanceConfig.getSubjectHeight() != null && mInstanceConfig.getSubjectHeight() > 0) {
            subject.setMaxLines(mInstanceConfig.getSubjectHeight());
        }
        return convertView;
    }
}
