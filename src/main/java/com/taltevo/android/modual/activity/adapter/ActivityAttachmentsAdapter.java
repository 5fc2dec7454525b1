/*
 * Feeds a RecyclerView with one row per attachment plus a trailing footer that holds a loading
 * indicator. getItemCount adds one slot for the footer and getItemViewType marks the last slot as
 * the footer. onCreateViewHolder inflates the matching layout. onBindViewHolder either fills an
 * attachment row or sets the footer's visibility from the stop-loading flag. Tapping a row opens
 * that attachment's details through ActivityUtils.
 */
package com.taltevo.android.modual.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.modual.activity.ActivityUtils;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.AttachmentUtils;
import com.taltevo.rest.activity.ActivityAttachmentDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * <ul>
 * <li>R.layout.recycler_item_activity_attachment</li>
 * <li>R.layout.recycler_load_more</li>
 * </ul>
 */
public class ActivityAttachmentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private Context mContext;
    /**
     * The constructor replaces this with the caller's list, so the adapter reads that same list
     * and shows changes to it after a notify call.
     */
    private List<ActivityAttachmentDTO> mAttachments = new ArrayList<>();
    /**
     * When true the footer's loading view is hidden; it starts false, so the indicator shows until
     * setStopLoadingMore(true) is called.
     */
    private boolean isStopLoadingMore;

    public ActivityAttachmentsAdapter(Context context, List<ActivityAttachmentDTO> activityAttachmentDTOS) {
        this.mContext = context;
        this.mAttachments = activityAttachmentDTOS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_ITEM: {
                View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_activity_attachment, parent, false);
                viewHolder = new ViewHolder(layout);
                break;
            }
            case TYPE_FOOTER: {
                View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_load_more, parent, false);
                viewHolder = new FooterViewHolder(layout);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer always takes the final slot: with 3 attachments the count is 4, positions 0
        // to 2 are items and position 3 is the footer. With an empty list position 0 is the
        // footer.
        return (position + 1 == getItemCount()) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Item positions match list indices directly because the footer is appended after all
            // items.
            viewHolder.bindData(mAttachments.get(position));
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).setVisibility(isStopLoadingMore ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // The extra one reserves the footer slot, so the count is never below 1.
        return mAttachments.size() + 1;
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        private View loadingView;

        public FooterViewHolder(View view) {
            super(view);
            loadingView = view.findViewById(R.id.loading_view);
        }

        public void setVisibility(int visibility) {
            loadingView.setVisibility(visibility);
        }
    }

    public void setStopLoadingMore(boolean isStopLoadingMore) {
        this.isStopLoadingMore = isStopLoadingMore;
        // Rebinding every row is what lets the footer pick up its new visibility.
        notifyDataSetChanged();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivFileType;
        private TextView tvFileName;
        private ActivityAttachmentDTO activityAttachmentDTO;

        public ViewHolder(View itemView) {
            super(itemView);
            ivFileType = (ImageView) itemView.findViewById(R.id.iv_file_type);
            tvFileName = (TextView) itemView.findViewById(R.id.tv_file_name);

            // The listener field's initializer runs before this constructor body, so it is already
            // set here even though it is declared below.
            itemView.setOnClickListener(mildClickListener);
        }

        private MildClickListener mildClickListener = new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // Reads the attachment stored by the latest bindData, so a recycled holder opens
                // the item it currently shows.
                ActivityUtils.showAttachmentInfo(mContext, activityAttachmentDTO);
            }
        };

        public void bindData(ActivityAttachmentDTO activityAttachmentDTO) {
            this.activityAttachmentDTO = activityAttachmentDTO;

            // The type icon is picked from the file name, so the name's form decides which image
            // appears.
            ivFileType.setBackgroundResource(AttachmentUtils.getAttachmentTypeImageResId(activityAttachmentDTO.getName()));
            tvFileName.setText(activityAttachmentDTO.getName());
        }
    }
}
