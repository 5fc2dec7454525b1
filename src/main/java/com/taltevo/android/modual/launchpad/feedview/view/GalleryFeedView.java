/*
 * Shows feed entities in a horizontal scrolling row under a title and a "more" link. getView
 * inflates the layout once, binds a GalleryAdapter to mEntities and calls updateData, which sets
 * the title and starts the feed's load. Results arrive in onUpdate, which refills mEntities and
 * refreshes the adapter. Item taps look up the entity by position in mEntities and pass it to the
 * base class.
 */
package com.taltevo.android.modual.launchpad.feedview.view;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.everhomes.compat.launchpad.LaunchPadLayoutGroupDTO;
import com.taltevo.android.R;
import com.taltevo.android.modual.launchpad.feedview.adapter.GalleryAdapter;
import com.taltevo.android.sdk.widget.NestedRecyclerView;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.launchpad.LaunchPadItemDTO;
import com.taltevo.rest.promotion.ModulePromotionEntityDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class GalleryFeedView extends FeedBaseView implements GalleryAdapter.OnItemClickListener {

    private View mView;
    private NestedRecyclerView mRecyclerView;
    private TextView mTvTitle;
    private TextView mTvMore;
    private GalleryAdapter mAdapter;
    /**
     * The adapter is built on this list, so onUpdate clears and refills it instead of assigning a
     * new one.
     */
    private List<ModulePromotionEntityDTO> mEntities = new ArrayList<>();

    public GalleryFeedView(Activity activity, LaunchPadLayoutGroupDTO launchPadLayoutGroupDTO, LaunchPadItemDTO launchPadItemDTO) {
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
        // Inflates only on the first call with a non-null root; a first call with a null root
        // returns null. Later calls return the same view.
        if (mView == null && root != null) {
            mView = inflater.inflate(R.layout.layout_gallery_feed, root, false);
            mTvTitle = (TextView) mView.findViewById(R.id.tv_title);
            mTvMore = (TextView) mView.findViewById(R.id.tv_more);
            mTvMore.setOnClickListener(mOnClickListener);
            mRecyclerView = (NestedRecyclerView) mView.findViewById(R.id.gallery);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(root.getContext(), LinearLayoutManager.HORIZONTAL, false);
            linearLayoutManager.setSmoothScrollbarEnabled(true);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.setHasFixedSize(true);
            // Turns off nested scrolling for the row, so horizontal swipes do not drive the
            // parent's nested scrolling.
            mRecyclerView.setNestedScrollingEnabled(false);
            mAdapter = new GalleryAdapter(mEntities, mInstanceConfig);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(this);
            // Must come after the views are found, because updateData writes the title; this
            // starts the first load.
            updateData(mLaunchPadItemDTO);
        }
        return mView;
    }

    @Override
    public void onItemClick(int position) {
        ModulePromotionEntityDTO modulePromotionEntityDTO = mEntities.get(position);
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
        // Both lists are serialized to JSON and compared. For example, a cached list followed by
        // an identical server list skips the refresh the second time, only setting the "more"
        // visibility and notifying. Null or empty input always clears the row.
        if (CollectionUtils.isNotEmpty(entities) && GsonHelper.toJson(entities).equals(GsonHelper.toJson(mEntities))) {
            mTvMore.setVisibility(isHiddenMore ? View.GONE : View.VISIBLE);
            if (null != mOnDataUpdatedListener) {
                mOnDataUpdatedListener.onDataUpdated(entities);
            }
            return;
        }
        mEntities.clear();
        if (null != entities) {
            mEntities.addAll(entities);
        }
        // The adapter holds mEntities, so this shows the refilled list.
        mAdapter.notifyDataSetChanged();

        int visibility = isHiddenMore ? View.GONE : View.VISIBLE;
        // The visibility is written only when it changes.
        if (mTvMore.getVisibility() != visibility) {
            mTvMore.setVisibility(visibility);
        }
        if (null != mOnDataUpdatedListener) {
            // The listener gets the incoming list as passed, which can be null.
            mOnDataUpdatedListener.onDataUpdated(entities);
        }
    }
}
