/*
 * Binds a list of attachment records to a RecyclerView and adds one footer row after the last
 * record. The footer shows a loading indicator until setStopLoadingMore(true) hides it.
 * getItemCount adds one to the list size and getItemViewType marks that last position as the
 * footer, so every other position maps straight to a list index. Each item row shows the file name
 * and a type icon chosen from that name, and a click passes the bound record and icon to
 * AttachmentUtils.showAttachmentInfo.
 */
package com.taltevo.android.vendor.modual.attachment.adater;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.AttachmentUtils;
import com.taltevo.rest.yellowPage.AttachmentDTO;

import java.util.ArrayList;
import java.util.List;

public class AttachmentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = AttachmentsAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * The constructor overwrites this initial list with the caller's list reference, so later
     * changes to that list appear after a notify call.
     */
    private List<AttachmentDTO> mAttachments = new ArrayList<>();
    /**
     * Starts false, so the footer's loading view is visible until told to stop.
     */
    private boolean isStopLoadingMore;

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    public AttachmentsAdapter(Context mContext, List<AttachmentDTO> mAttachments) {
        this.mContext = mContext;
        this.mAttachments = mAttachments;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two constants, but getItemViewType returns
        // only those two.
        RecyclerView.ViewHolder holder = null;
        View view = null;
        switch (viewType){
            case TYPE_ITEM : {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_attachment, parent, false);
                holder = new ViewHolder(view);
            }
            break;

            case TYPE_FOOTER : {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_load_more, parent, false);
                holder = new FooterViewHolder(view);
            }
            break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 attachments the count is 4, so position 3 is the footer and positions 0 to 2 are
        // items. With an empty list, position 0 is the footer alone.
        return (position + 1 == getItemCount())? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An item holder's position is always below the list size because the footer takes the
        // last position. The footer branch re-reads the flag on every bind.
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.bindData(mAttachments.get(position));
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder)holder).setVisibility(isStopLoadingMore? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mAttachments.size() + 1;
    }

    public void setStopLoadingMore(boolean isStopLoadingMore) {
        this.isStopLoadingMore = isStopLoadingMore;
        // Rebinds every row, including the footer, which is how the new visibility reaches the
        // loading view.
        notifyDataSetChanged();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Kept from bind time so the click handler reuses the same icon without computing it
         * again.
         */
        private int mAttachmentTypeImageResId;
        private AttachmentDTO activityAttachmentDTO;
        private ImageView ivFileType;
        private TextView tvFileName;

        public ViewHolder(View itemView) {
            super(itemView);
            ivFileType = (ImageView) itemView.findViewById(R.id.iv_file_type);
            tvFileName = (TextView) itemView.findViewById(R.id.tv_file_name);

            // Set once per holder. The listener reads the holder's fields at click time, so a
            // recycled holder opens whichever record it was last bound to.
            itemView.setOnClickListener(mildClickListener);
        }

        /**
         * Instance field initializers run after super() and before the rest of the constructor
         * body, so this is already non-null when the constructor registers it.
         */
        private MildClickListener mildClickListener = new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                AttachmentUtils.showAttachmentInfo(mContext, activityAttachmentDTO, mAttachmentTypeImageResId);
            }
        };

        public void bindData(AttachmentDTO attachmentDTO) {
            activityAttachmentDTO = attachmentDTO;
            mAttachmentTypeImageResId = AttachmentUtils.getAttachmentTypeImageResId(attachmentDTO.getName());
            // The icon is applied as the view's background, not as its image source.
            ivFileType.setBackgroundResource(mAttachmentTypeImageResId);

            tvFileName.setText(attachmentDTO.getName());
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private View loadingView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.loading_view);
        }

        public void setVisibility(int visibility) {
            loadingView.setVisibility(visibility);
        }
    }
}
