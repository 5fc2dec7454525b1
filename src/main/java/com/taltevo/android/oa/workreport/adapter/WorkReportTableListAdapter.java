/*
 * Shows a paged RecyclerView of work report entries, with a loading footer after the last one.
 * getItemCount adds one footer slot to a non-empty list, and getItemViewType marks that slot as
 * type 2 and the rest as type 1. onBindViewHolder binds a report and decides its divider, or sizes
 * the footer from the stop-loading flag. setData replaces or appends pages without notifying the
 * RecyclerView, so the caller has to refresh it. Row taps go through onClick, which reads the
 * position stored in the row's tag.
 */
package com.taltevo.android.oa.workreport.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.oa.workreport.holder.WorkReportTableListHolder;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.rest.workReport.WorkReportDTO;

import java.util.ArrayList;
import java.util.List;

public class WorkReportTableListAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    private static final String TAG = WorkReportTableListAdapter.class.getSimpleName();

    private List<WorkReportDTO> mList;
    /**
     * When true, the footer collapses and the last report loses its divider; the flag is read only
     * during binding, so a change shows on the next bind of those rows.
     */
    private boolean mIsStopLoadingMore = false;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if(viewType == 0x000001) {
            // Every report row uses this adapter as its click listener; the row position reaches
            // onClick through the view tag set in onBindViewHolder.
            WorkReportTableListHolder holder = new WorkReportTableListHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_workreport_table_list, null));
            viewHolder = holder;
            holder.itemView.setOnClickListener(this);
        } else {
            // A single LoadingFooter is created lazily and its view is reused for every footer
            // holder.
            if(null == mLoadingFooter) {
                mLoadingFooter = new LoadingFooter(parent.getContext());
            }
            View root = mLoadingFooter.getView();
            // A View can have only one parent, so the shared footer view is detached from any
            // earlier parent before a new holder wraps it.
            ViewGroup parentView = (ViewGroup)root.getParent();
            if(null != parentView) {
                parentView.removeView(root);
            }
            viewHolder = new RecyclerView.ViewHolder(root) {
            };
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if(viewType == 0x000001) {
            WorkReportTableListHolder workReportTableListHolder = (WorkReportTableListHolder) holder;
            // Stores the bind-time position for onClick to read back.
            workReportTableListHolder.itemView.setTag(position);
            workReportTableListHolder.bindData(mList.get(position));
            // The last report sits at getItemCount() - 2 and hides its divider once loading has
            // stopped, since the collapsed footer leaves nothing below it; e.g. with 3 reports the
            // count is 4, so row 2 has no divider when stopped and shows one while the footer is
            // visible.
            if(getItemCount() - 1 <= position) {
                workReportTableListHolder.hideDivider();
            } else if(getItemCount() - 2 == position
                    && mIsStopLoadingMore) {
                workReportTableListHolder.hideDivider();
            } else {
                workReportTableListHolder.showDivider();
            }
        } else {
            // When stopped, zero-size layout params and GONE leave no gap; otherwise the footer
            // spans the display width and is 48 dp tall.
            if(mIsStopLoadingMore) {
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(0, 0);
                mLoadingFooter.getView().setLayoutParams(layoutParams);
                mLoadingFooter.getView().setVisibility(View.GONE);
            } else {
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(StaticUtils.getDisplayWidth(), StaticUtils.dpToPixel(48));
                mLoadingFooter.getView().setLayoutParams(layoutParams);
                mLoadingFooter.getView().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0x000001;
        // Only the last position is the footer: with 3 reports the count is 4, so positions 0 to 2
        // are type 1 and position 3 is type 2.
        if(position < getItemCount() - 1) {
            viewType = 0x000001;
        } else {
            viewType = 0x000002;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        int itemCount = 0;
        // A null or empty list gives 0 items, so the footer appears only alongside data.
        if(null != mList && mList.size() != 0) {
            itemCount = mList.size() + 1;
        }
        return itemCount;
    }

    public WorkReportDTO getItem(int position) {
        WorkReportDTO workReportDTO = null;
        if(null != mList && mList.size() > position && position >= 0) {
            workReportDTO = mList.get(position);
        }
        return workReportDTO;
    }

    public boolean isStopLoadingMore() {
        return mIsStopLoadingMore;
    }
    public void setStopLoadingMore(boolean stopLoadingMore) {
        mIsStopLoadingMore = stopLoadingMore;
    }

    private LoadingFooter mLoadingFooter;
    /**
     * With isFirst true, the caller's list reference replaces the current one, and null is
     * allowed. Otherwise a non-null page is appended, creating the list on first use, and a null
     * page is ignored.
     */
    public void setData(List<WorkReportDTO> list, boolean isFirst) {
        if(isFirst) {
            mList = list;
        } else {
            if(null != list) {
                if(null == mList) {
                    mList = new ArrayList<WorkReportDTO>();
                }
                mList.addAll(list);
            }
        }
    }
    public void setData(List<WorkReportDTO> list) {
        setData(list, true);
    }

    private OnWorkReportTableListItemClickListener mOnWorkReportTableListItemClickListener;
    public void setOnWorkReportTableListItemClickListener(OnWorkReportTableListItemClickListener listener) {
        mOnWorkReportTableListItemClickListener = listener;
    }
    public interface OnWorkReportTableListItemClickListener {
        void onWorkReportTableListItemClick(View view, int position);
    }

    @Override
    public void onClick(View v) {
        if(mOnWorkReportTableListItemClickListener != null) {
            // The tag holds the Integer boxed in onBindViewHolder, and the cast unboxes it.
            int position = (int)v.getTag();
            mOnWorkReportTableListItemClickListener.onWorkReportTableListItemClick(v, position);
        }
    }

}
