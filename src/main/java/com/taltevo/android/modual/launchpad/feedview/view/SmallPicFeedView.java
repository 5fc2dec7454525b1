/*
 * Shows a titled feed block with a non-scrolling list of promotion entities and a "more" link,
 * built on FeedBaseView. getView inflates the layout once, wires the list to a SmallPicAdapter
 * over mEntities and calls updateData, which sets the title from the item label and then calls the
 * base class's getNetworkData. When onUpdate receives entities, it refills mEntities in place,
 * redraws the adapter, toggles "more" and tells mOnDataUpdatedListener. Row taps go to itemClick
 * and "more" taps go to clickMore, both from the base class.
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
import com.taltevo.android.modual.launchpad.feedview.adapter.SmallPicAdapter;
import com.taltevo.android.sdk.widget.NoScrollListView;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.launchpad.LaunchPadItemDTO;
import com.taltevo.rest.promotion.ModulePromotionEntityDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class SmallPicFeedView extends FeedBaseView implements AdapterView.OnItemClickListener {


    /**
     * The adapter is given this list instance in getView; onUpdate clears and refills it rather
     * than replacing it, then notifies the adapter.
     */
    private List<ModulePromotionEntityDTO> mEntities = new ArrayList<>();
    private TextView mTvTitle;
    private TextView mTvMore;
    private SmallPicAdapter mAdapter;
    private NoScrollListView mListView;
    private View mView;

    public SmallPicFeedView(Activity activity, LaunchPadLayoutGroupDTO launchPadLayoutGroupDTO, LaunchPadItemDTO launchPadItemDTO) {
        super(activity, launchPadLayoutGroupDTO, launchPadItemDTO);
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container) {
        // The view is built only on the first call; later calls return the cached mView without
        // reading data again, even when given a different container.
        if (mView == null) {
            mView = inflater.inflate(R.layout.layout_small_pic_feed, container, false);
            mTvTitle = (TextView) mView.findViewById(R.id.tv_title);
            mTvMore = (TextView) mView.findViewById(R.id.tv_more);
            // mOnClickListener is a field initializer, so it is already set when this runs even
            // though it is declared below.
            mTvMore.setOnClickListener(mOnClickListener);
            mListView = (NoScrollListView) mView.findViewById(R.id.list_view);
            // Both focus flags are cleared so the list can take focus neither by key nor by touch.
            mListView.setFocusable(false);
            mListView.setFocusableInTouchMode(false);
            mAdapter = new SmallPicAdapter(mEntities, mInstanceConfig);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);

            // Runs only after the child views are found, because updateData writes to mTvTitle.
            updateData(mLaunchPadItemDTO);
        }
        return mView;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickMore();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row object comes from the list's adapter; a null item is ignored rather than passed
        // to itemClick.
        ModulePromotionEntityDTO modulePromotionEntityDTO = (ModulePromotionEntityDTO) parent.getItemAtPosition(position);

        if (modulePromotionEntityDTO != null) {
            itemClick(modulePromotionEntityDTO);
        }
    }

    @Override
    public void updateData(LaunchPadItemDTO launchPadItemDTO) {
        // Expects getView to have run, since mTvTitle is null before then. An empty or null label
        // keeps whatever title was already shown.
        mLaunchPadItemDTO = launchPadItemDTO;
        if (!TextUtils.isEmpty(launchPadItemDTO.getItemLabel())) {
            mTvTitle.setText(launchPadItemDTO.getItemLabel());
        }

        getNetworkData();
    }

    @Override
    protected void onUpdate(List<ModulePromotionEntityDTO> entities, boolean isHiddenMore) {
        // A non-empty list whose JSON equals the current list's JSON skips the redraw. The "more"
        // visibility is still set and the listener notified. An empty or null list always
        // clears the list and redraws.
        if (CollectionUtils.isNotEmpty(entities) && GsonHelper.toJson(entities).equals(GsonHelper.toJson(mEntities))) {
            mTvMore.setVisibility(isHiddenMore ? View.GONE : View.VISIBLE);
            if (mOnDataUpdatedListener != null) {
                mOnDataUpdatedListener.onDataUpdated(entities);
            }
            return;
        }
        // Refilling in place keeps the same list the adapter was built with; a null entities
        // argument leaves it empty.
        mEntities.clear();
        if (entities != null) {
            mEntities.addAll(entities);
        }
        mAdapter.notifyDataSetChanged();
        mTvMore.setVisibility(isHiddenMore ? View.GONE : View.VISIBLE);
        if (mOnDataUpdatedListener != null) {
            // The listener gets the argument as passed, which may be null or empty.
            mOnDataUpdatedListener.onDataUpdated(entities);
        }
    }
}
