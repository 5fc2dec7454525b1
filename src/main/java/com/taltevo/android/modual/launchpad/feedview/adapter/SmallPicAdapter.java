/*
 * Fills a ListView with promotion entities, each row showing a poster, a subject and up to three
 * info lines. Rows reuse convertView, and each row keeps its view lookups in a Holder stored as
 * the view's tag. Binding first hides every info slot and then shows one slot per info entry.
 * Subject line limits come from the optional instance config.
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
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.rest.promotion.ModulePromotionEntityDTO;
import com.taltevo.rest.promotion.ModulePromotionInfoDTO;
import com.taltevo.rest.promotion.ModulePromotionInfoType;
import com.taltevo.rest.widget.OPPushInstanceConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class SmallPicAdapter extends BaseAdapter {


    private List<ModulePromotionEntityDTO> mEntities = new ArrayList<>();

    private OPPushInstanceConfig mInstanceConfig;

    /**
     * Keeps the caller's list itself, which getCount and getItem read directly.
     */
    public SmallPicAdapter(List<ModulePromotionEntityDTO> entities, OPPushInstanceConfig instanceConfig) {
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
        // The id is simply the position, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row is inflated only when no recycled view is offered; otherwise the old row is
        // rebound in place.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_small_pic_feed, parent, false);
        }

        // Creates the Holder on first use and reuses it afterwards, so findViewById runs once per
        // row view.
        Holder holder = getHolder(convertView);
        ModulePromotionEntityDTO modulePromotionEntityDTO = (ModulePromotionEntityDTO) getItem(position);
        RequestManager.applyPortrait(holder.mPicture, modulePromotionEntityDTO.getPosterUrl());
        if (!TextUtils.isEmpty(modulePromotionEntityDTO.getSubject())) {
            holder.mSubject.setText(modulePromotionEntityDTO.getSubject());
            // Only a positive subjectHeight is applied; otherwise the TextView keeps whatever line
            // limit it already had.
            if (mInstanceConfig != null && mInstanceConfig.getSubjectHeight() != null && mInstanceConfig.getSubjectHeight() > 0) {
                holder.mSubject.setMaxLines(mInstanceConfig.getSubjectHeight());
            }
            holder.mSubject.setEllipsize(TextUtils.TruncateAt.END);
            holder.mSubject.setVisibility(View.VISIBLE);
        } else {
            holder.mSubject.setVisibility(View.GONE);
        }

        // Hiding every slot first clears a recycled row; the null check covers a layout that lacks
        // one of the info ids.
        for (TextView infoView : holder.mInfoTextViews) {
            if (infoView != null) {
                infoView.setVisibility(View.GONE);
            }
        }
        if (CollectionUtils.isNotEmpty(modulePromotionEntityDTO.getInfoList())) {

            // Entries beyond the third have no slot and are skipped; a slotted entry is made
            // visible even when setTextInfo writes nothing, leaving the line blank.
            for (int index = 0; index < modulePromotionEntityDTO.getInfoList().size(); index++) {
                ModulePromotionInfoDTO modulePromotionInfoDTO = modulePromotionEntityDTO.getInfoList().get(index);
                TextView mInfo = null;

                if (index < holder.mInfoTextViews.size()) {
                    mInfo = holder.mInfoTextViews.get(index);
                }

                if (mInfo != null) {
                    mInfo.setText(null);
                    setTextInfo(mInfo, modulePromotionInfoDTO.getInfoType(), modulePromotionInfoDTO.getIconUrl(), modulePromotionInfoDTO.getContent());
                    mInfo.setVisibility(View.VISIBLE);
                }
            }

        }


        return convertView;
    }

    /**
     * Writes content only for the TEXT type; a null code, or a code that fromCode does not map,
     * leaves the cleared text empty.
     */
    private void setTextInfo(TextView textView, Byte infoType, String iconUrl, String content) {
        if (infoType == null) {
            return;
        }

        ModulePromotionInfoType typeEnum = ModulePromotionInfoType.fromCode(infoType);
        if (typeEnum == null) {
            return;
        }

        switch (typeEnum) {
            case TEXT:
                textView.setText(content);
                break;
            default:
                break;
        }
    }

    /**
     * A view without a Holder tag is given a new Holder, which is stored on it for later binds.
     */
    private Holder getHolder(View view) {
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * mInfoTextViews keeps info1, info2 and info3 in that order, so info entry n is drawn in slot
     * n.
     */
    public static class Holder {

        NetworkAspectRatioImageView mPicture;
        TextView mSubject;
        TextView mDesc;
        List<TextView> mInfoTextViews = new ArrayList<>();

        private TextView mInfo1;
        private TextView mInfo2;
        private TextView mInfo3;

        public Holder(View view) {
            mPicture = (NetworkAspectRatioImageView) view.findViewById(R.id.picture);
            mPicture.setConfig(new NetworkImageView.Config(1));
            mSubject = (TextView) view.findViewById(R.id.subject);
            mDesc = (TextView) view.findViewById(R.id.desc);
            mInfo1 = (TextView) view.findViewById(R.id.info1);
            mInfoTextViews.add(mInfo1);
            mInfo2 = (TextView) view.findViewById(R.id.info2);
            mInfoTextViews.add(mInfo2);
            mInfo3 = (TextView) view.findViewById(R.id.info3);
            mInfoTextViews.add(mInfo3);
        }
    }

}
