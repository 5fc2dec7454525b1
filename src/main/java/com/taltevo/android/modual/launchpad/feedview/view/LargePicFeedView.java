/*
 * Shows feed entities as a list of large pictures in a NoScrollListView, under a title and a
 * "more" link. getView inflates the layout once, binds a LargePicAdapter to mEntities and calls
 * updateData, which sets the title and starts the feed's load. Results arrive in onUpdate, which
 * refills mEntities and refreshes the adapter. Item taps take the entity from the adapter and pass
 * it to the base class.
 */
package com.taltevo.android.modual.launchpad.feedview.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.everhomes.compat.launchpad.LaunchPadLayoutGroupDTO;
import com.taltevo.android.R;
import com.taltevo.android.modual.launchpad.feedview.adapter.LargePicAdapter;
import com.taltevo.android.sdk.widget.NoScrollListView;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.launchpad.LaunchPadItemDTO;
import com.taltevo.rest.promotion.ModulePromotionEntityDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class LargePicFeedView extends FeedBaseView implements AdapterView.OnItemClickListener {

    private TextView mTvTitle;
    private TextView mTvMore;
    private NoScrollListView mListView;
    private View mView;
    private LargePicAdapter mAdapter;

    private List<ModulePromotionEntityDTO> mEntities = new ArrayList<>();

    public LargePicFeedView(Activity activity, LaunchPadLayoutGroupDTO launchPadLayoutGroupDTO, LaunchPadItemDTO launchPadItemDTO) {
        super(activity, launchPadLayoutGroupDTO, launchPadItemDTO);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickMore();
        }
    };

    @Override
    public View getView(LayoutInflater inflater, ViewGroup root) {
        // Unlike the gallery, this inflates on the first call even with a null root; root serves
        // only for layout params, since attachToRoot is false.
        if (mView == null) {
            mView = inflater.inflate(R.layout.layout_large_pic_feed, root, false);
            mTvTitle = (TextView) mView.findViewById(R.id.tv_title);
            mTvMore = (TextView) mView.findViewById(R.id.tv_more);
            mTvMore.setOnClickListener(mOnClickListener);
            mListView = (NoScrollListView) mView.findViewById(R.id.list_view);
            mListView.setFocusable(false);
            mListView.setFocusableInTouchMode(false);
            mListView.setOnItemClickListener(this);
            mAdapter = new LargePicAdapter(mEntities, mInstanceConfig);
            mListView.setAdapter(mAdapter);
            // Must come after the views are found, because updateData writes the title; this
            // starts the first load.
            updateData(mLaunchPadItemDTO);
        }
        return mView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The entity comes from the adapter, so the adapter's items must be
        // ModulePromotionEntityDTO objects or this cast fails.
        ModulePromotionEntityDTO modulePromotionEntityDTO = (ModulePromotionEntityDTO) parent.getItemAtPosition(position);
        if (modulePromotionEntityDTO != null) {
            itemClick(modulePromotionEntityDTO);
        }
    }

    @Override
    public void updateData(LaunchPadItemDTO launchPadItemDTO) {
        // Needs getView to have inflated the layout first, since mTvTitle is used; an empty label
        // keeps the previous title.
        mLaunchPadItemDTO = launchPadItemDTO;
        if (!TextUtils.isEmpty(launchPadItemDTO.getItemLabel())) {
            mTvTitle.setText(launchPadItemDTO.getItemLabel());
        }
        getNetworkData();
    }

    @Override
    protected void onUpdate(List<ModulePromotionEntityDTO> entities, boolean isHiddenMore) {
        // Uses the same JSON comparison as the gallery: identical non-empty data only sets the
        // "more" visibility and notifies the listener, while empty or null data always clears the
        // list.
        if (CollectionUtils.isNotEmpty(entities) && GsonHelper.toJson(entities).equals(GsonHelper.toJson(mEntities))) {
            mTvMore.setVisibility(isHiddenMore ? View.GONE : View.VISIBLE);
            if (null != mOnDataUpdatedListener) {
                mOnDataUpdatedListener.onDataUpdated(entities);
            }
            return;
        }
        // Cleared and refilled in place because the adapter was built on this list.
        mEntities.clear();
        if (null != entities) {
            mEntities.addAll(entities);
        }
        mAdapter.notifyDataSetChanged();
        // Unlike the gallery, the visibility is written on every refresh, whether or not it
        // changed.
        mTvMore.setVisibility(isHiddenMore ? View.GONE : View.VISIBLE);
        if (null != mOnDataUpdatedListener) {
            // The listener gets the incoming list as passed, which can be null.
            mOnDataUpdatedListener.onDataUpdated(entities);
        }
    }
}
