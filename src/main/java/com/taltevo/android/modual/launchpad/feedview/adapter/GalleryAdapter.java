/*
 * Binds promotion entities to horizontally scrolled RecyclerView cards that show a poster, a
 * subject, one info line, an optional logo and a struck-through price label. Logo and price come
 * from each entity's JSON metadata, and subject line limits come from the optional instance
 * config. Because holders are reused, onBindViewHolder first hides every optional view and then
 * shows only what the current entity supplies. The info line's width is capped only after the
 * price text is set.
 */
package com.taltevo.android.modual.launchpad.feedview.adapter;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.sdk.widget.aspectratioview.NetworkAspectRatioImageView;
import com.taltevo.android.support.json.JSONException;
import com.taltevo.android.support.json.JSONObject;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.rest.promotion.ModulePromotionEntityDTO;
import com.taltevo.rest.promotion.ModulePromotionInfoDTO;
import com.taltevo.rest.promotion.ModulePromotionInfoType;
import com.taltevo.rest.widget.OPPushInstanceConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * Must be called before any holder is created, because each ViewHolder decides in its
     * constructor whether to attach a click handler.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    private List<ModulePromotionEntityDTO> mEntities = new ArrayList<>();

    private OPPushInstanceConfig mInstanceConfig;

    /**
     * Keeps the caller's list itself rather than a copy, and reads it on every count and bind.
     */
    public GalleryAdapter(List<ModulePromotionEntityDTO> entities, OPPushInstanceConfig instanceConfig) {
        this.mEntities = entities;
        this.mInstanceConfig = instanceConfig;
    }

    @Override
    public GalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_gallery_feed, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GalleryAdapter.ViewHolder holder, int position) {
        ModulePromotionEntityDTO modulePromotionEntityDTO = mEntities.get(position);
        /** 水平滚轴样式宽度随图片 */
        int leftRightMagin = (holder.mContainer.getContext().getResources().getDimensionPixelSize(R.dimen.sdk_spacing_medium)
                - holder.mContainer.getContext().getResources().getDimensionPixelSize(R.dimen.margin_tiny)) / 2;
        // The gap between two neighbouring cards is leftRightPadding plus leftRightMagin, where
        // leftRightMagin is half the difference of the medium and tiny dimensions, rounded down;
        // with 16 px and 5 px it is 5 px.
        int leftRightPadding = holder.mContainer.getContext().getResources().getDimensionPixelSize(R.dimen.sdk_spacing_tiny);
        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The outer edges get no margin; a list with one item takes this first branch, so its card
        // has only a right margin.
        if (position == 0) {// 第1个
            containerLayoutParams.leftMargin = 0;
            containerLayoutParams.rightMargin = leftRightPadding;
        } else if (position == getItemCount() - 1) {// 最后1个
            containerLayoutParams.leftMargin = leftRightMagin;
            containerLayoutParams.rightMargin = 0;
        } else {
            containerLayoutParams.leftMargin = leftRightMagin;
            containerLayoutParams.rightMargin = leftRightPadding;
        }
        holder.mContainer.setLayoutParams(containerLayoutParams);
        RequestManager.applyPortrait(holder.mPicture, modulePromotionEntityDTO.getPosterUrl());
        if (!TextUtils.isEmpty(modulePromotionEntityDTO.getSubject())) {
            holder.mSubject.setText(modulePromotionEntityDTO.getSubject());
            // One line by default; any non-null, non-zero subjectHeight from the config replaces
            // it.
            int maxLines = 1;
            if (mInstanceConfig != null
                    && mInstanceConfig.getSubjectHeight() != null
                    && mInstanceConfig.getSubjectHeight() != 0) {
                maxLines = mInstanceConfig.getSubjectHeight();
            }
            holder.mSubject.setMaxLines(maxLines);
            holder.mSubject.setEllipsize(TextUtils.TruncateAt.END);
            holder.mSubject.setVisibility(View.VISIBLE);
        } else {
            holder.mSubject.setVisibility(View.GONE);
        }

        // Hiding every slot first clears what a recycled holder showed for an earlier entity.
        for (TextView infoView : holder.mInfoViews) {
            infoView.setVisibility(View.GONE);
        }
        if (CollectionUtils.isNotEmpty(modulePromotionEntityDTO.getInfoList())) {
            int index = 0;
            for (ModulePromotionInfoDTO modulePromotionInfoDTO : modulePromotionEntityDTO.getInfoList()) {
                // Only one info slot exists, so only the first entry can be shown; a null entry
                // still advances the index and leaves its slot hidden.
                if (modulePromotionInfoDTO != null && index < holder.mInfoViews.size()) {
                    TextView infoView = holder.mInfoViews.get(index);
                    // Clearing first matters because setTextInfo writes nothing for a non-TEXT or
                    // unknown type, and such a slot is then shown empty.
                    infoView.setText(null);
                    setTextInfo(infoView, modulePromotionInfoDTO.getInfoType(), modulePromotionInfoDTO.getIconUrl(), modulePromotionInfoDTO.getContent());
                    infoView.setVisibility(View.VISIBLE);
                }
                index++;
            }
        }

        // Hidden before parsing so that a parse failure or a missing key leaves both views hidden.
        holder.mIvLogo.setVisibility(View.GONE);
        holder.mInfo2.setVisibility(View.GONE);
        try {
            // Null metadata is parsed as an empty string; any JSONException is caught below and
            // only logged.
            JSONObject jsonObject = new JSONObject(modulePromotionEntityDTO.getMetadata() == null ? "" : modulePromotionEntityDTO.getMetadata());
            String activityLogoUrl = jsonObject.optString("activityLogoUrl");
            if (!Utils.isNullString(activityLogoUrl)) {
                RequestManager.applyPortrait(holder.mIvLogo, activityLogoUrl);
                holder.mIvLogo.setVisibility(View.VISIBLE);
            }

            String priceLabel = jsonObject.optString("priceLabel");
            if (!Utils.isNullString(priceLabel)) {
                holder.mInfo2.setText(priceLabel);
                holder.mInfo2.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs last because it measures mInfo2, whose text was only just set.
        holder.fixInfo1Width();
    }

    /**
     * Writes content only for the TEXT type; a null code, or a code that fromCode does not map,
     * leaves the view untouched.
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

    @Override
    public int getItemCount() {
        return mEntities.size();
    }

    /**
     * Caches the card's child views; mDesc is looked up but not bound by this adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        RelativeLayout mContainer;
        NetworkImageView mIvLogo;
        NetworkAspectRatioImageView mPicture;
        TextView mSubject;
        TextView mDesc;

        TextView mInfo1;
        TextView mInfo2;
        /**
         * Holds only mInfo1; mInfo2 is filled from metadata instead.
         */
        List<TextView> mInfoViews = new ArrayList<>();

        public ViewHolder(View itemView) {
            super(itemView);

            mContainer = (RelativeLayout) itemView.findViewById(R.id.container);
            mIvLogo = (NetworkImageView) itemView.findViewById(R.id.iv_logo);
            mPicture = (NetworkAspectRatioImageView) itemView.findViewById(R.id.picture);
            mPicture.setConfig(new NetworkImageView.Config(1));
            mSubject = (TextView) itemView.findViewById(R.id.subject);
            mDesc = (TextView) itemView.findViewById(R.id.desc);

            mInfo1 = (TextView) itemView.findViewById(R.id.info1);
            mInfoViews.add(mInfo1);
            mInfo2 = (TextView) itemView.findViewById(R.id.info2);
            // Adds the strike-through bit to the existing paint flags, so every price label in
            // this card is drawn crossed out.
            mInfo2.getPaint().setFlags(mInfo2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            if (mOnItemClickListener != null) {
                mContainer.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition gives the item's current position, which can differ from the
                // position it was bound at.
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }

        /**
         * Measuring with 0, 0 gives mInfo2 its unconstrained width; with a picture width of 300 px
         * and a price of 80 px, info1 is capped at 220 px.
         */
        public void fixInfo1Width() {
            mInfo2.measure(0, 0);
            mInfo1.setMaxWidth(mPicture.getLayoutParams().width - mInfo2.getMeasuredWidth());
        }
    }
}
