/*
 * Feeds a RecyclerView with enterprise notices followed by a single footer row whose content
 * follows a status of IDEL, LOADING or FINISH. getItemViewType marks positions below the list size
 * as notices (type 1) and every other position as the footer (type 2), and both onCreateViewHolder
 * and onBindViewHolder branch on that type. Each notice row carries its DTO in the item view's
 * tag, and the click listener reads it back on tap. The data setters change the list without
 * notifying the RecyclerView, while updateStatus refreshes only the footer row.
 */
package com.taltevo.android.oa.enterprisenotice.adapter;

import android.support.annotation.IntDef;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.oa.enterprisenotice.adapter.holder.EnterpriseNoticeListHolder;
import com.taltevo.android.oa.enterprisenotice.adapter.holder.EnterpriseNoticeListLoadingHolder;
import com.taltevo.rest.notice.EnterpriseNoticeDTO;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class EnterpriseNoticeListAdapter extends RecyclerView.Adapter {

    private static final String TAG = EnterpriseNoticeListAdapter.class.getSimpleName();

    public static final int IDEL = 0x0;
    public static final int LOADING = 0x1;
    public static final int FINISH = 0x2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value={ IDEL, LOADING, FINISH})
    public @interface Status {}

    /**
     * Starts at IDEL, so the footer shows neither loading nor finish content until updateStatus is
     * called.
     */
    @Status
    private int mStatus = IDEL;

    private List<EnterpriseNoticeDTO> mEnterpriseNoticeList;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Any other type, which is 2 from getItemViewType, gets the loading footer holder.
        if (viewType == 1) {
            holder = new EnterpriseNoticeListHolder(parent.getContext());
            // The listener reads the DTO from the tag set in onBindViewHolder instead of capturing
            // one, so it stays correct after the holder is rebound to another position.
            final RecyclerView.ViewHolder clickHolder = holder;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnEnterpriseNoticeListItemClickListener != null) {
                        mOnEnterpriseNoticeListItemClickListener.onItemClick((EnterpriseNoticeDTO)clickHolder.itemView.getTag());
                    }
                }
            });
        } else {
            holder = new EnterpriseNoticeListLoadingHolder(parent.getContext());
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);

        if (itemType == 1) {
            EnterpriseNoticeDTO enterpriseNoticeDTO = mEnterpriseNoticeList.get(position);
            holder.itemView.setTag(enterpriseNoticeDTO);
            EnterpriseNoticeListHolder enterpriseNoticeListHolder = (EnterpriseNoticeListHolder)holder;
            enterpriseNoticeListHolder.bindData(enterpriseNoticeDTO);
        } else {
            EnterpriseNoticeListLoadingHolder enterpriseNoticeListLoadingHolder = (EnterpriseNoticeListLoadingHolder) holder;
            // Any status other than IDEL and LOADING falls through to finish().
            if (mStatus == IDEL) {
                enterpriseNoticeListLoadingHolder.idel();
            } else if (mStatus == LOADING) {
                enterpriseNoticeListLoadingHolder.loading();
            } else {
                enterpriseNoticeListLoadingHolder.finish();
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;

        if (mEnterpriseNoticeList != null) {
            count += mEnterpriseNoticeList.size();
        }

        // +1 for loading footer.
        count++;

        // The footer is always counted, so the minimum is 1 even for a null or empty list; e.g. 10
        // notices give 11 rows, with the footer at position 10.
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // With a null or empty list every position is the footer. Otherwise num is negative only
        // inside the list: with 10 notices, position 9 gives -1 (notice) and position 10 gives 0
        // (footer).
        int type = 2;   //表示loading footer
        if (mEnterpriseNoticeList != null && mEnterpriseNoticeList.size() > 0) {
            int num = position - mEnterpriseNoticeList.size();
            if (num < 0) {
                type = 1;
            }
        }
        return type;

    }

    /**
     * Stores the caller's list object itself, so later addEnterpriseNoticeData and clear calls
     * modify that same object; no change notification is sent.
     */
    public void setEnterpriseNoticeData(List<EnterpriseNoticeDTO> enterpriseNoticeDTOList) {
        this.mEnterpriseNoticeList = enterpriseNoticeDTOList;
    }

    /**
     * Creates a list on first use so appending works before any set call; no change notification
     * is sent.
     */
    public void addEnterpriseNoticeData(List<EnterpriseNoticeDTO> enterpriseNoticeDTOList) {
        if (mEnterpriseNoticeList == null){
            mEnterpriseNoticeList = new ArrayList<>();
        }
        mEnterpriseNoticeList.addAll(enterpriseNoticeDTOList);
    }

    /**
     * Empties the list in place, leaves a null list null, and keeps the footer row since
     * getItemCount always adds it.
     */
    public void clear() {
        if (mEnterpriseNoticeList != null) {
            mEnterpriseNoticeList.clear();
        }
    }

    public void updateStatus(int status) {
        // getItemCount() - 1 is always the footer position, because getItemCount counts the footer
        // last.
        mStatus = status;
        notifyItemChanged(getItemCount() - 1);
    }

    public @Status int getStatus() {
        return mStatus;
    }

    private OnEnterpriseNoticeListItemClickListener mOnEnterpriseNoticeListItemClickListener;

    public interface OnEnterpriseNoticeListItemClickListener {
        void onItemClick(EnterpriseNoticeDTO enterpriseNoticeDTO);
    }

    public void setOnEnterpriseNoticeListItemClickListener(OnEnterpriseNoticeListItemClickListener onEnterpriseNoticeListItemClickListener) {
        this.mOnEnterpriseNoticeListItemClickListener = onEnterpriseNoticeListItemClickListener;
    }

}
