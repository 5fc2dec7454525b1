/*
 * Shows a paged RecyclerView of submitted work reports, with a loading footer after the last
 * report. getItemCount adds one footer slot to a non-empty list, and getItemViewType marks that
 * slot as type 2 and the rest as type 1. onBindViewHolder either binds a report or sizes the
 * footer from the stop-loading flag. setData replaces or appends pages, and removeReport drops one
 * report locally; neither calls a notify method, so the caller has to refresh the RecyclerView.
 * Row taps go through onClick, which reads the position stored in the row's tag.
 */
package com.taltevo.android.oa.workreport.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.oa.workreport.holder.WorkReportReporterListHolder;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.rest.workReport.WorkReportValDTO;

import java.util.ArrayList;
import java.util.List;

public class WorkReportReporterListAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    private static final String TAG = WorkReportReporterListAdapter.class.getSimpleName();

    private List<WorkReportValDTO> mList;
    /**
     * When true, the footer collapses to zero size and is hidden; the flag is read only while
     * binding the footer, so a change shows on the footer's next bind.
     */
    private boolean mIsStopLoadingMore = false;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if(viewType == 0x000001) {
            // Every report row uses this adapter as its click listener; the row position reaches
            // onClick through the view tag set in onBindViewHolder.
            WorkReportReporterListHolder holder = new WorkReportReporterListHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_workreport_reporter_list, null));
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
            WorkReportReporterListHolder workReportTableListHolder = (WorkReportReporterListHolder) holder;
            // Stores the bind-time position for onClick to read back.
            workReportTableListHolder.itemView.setTag(position);
            workReportTableListHolder.bindData(mList.get(position));
            workReportTableListHolder.showDivider();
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
        // Only the last position is the footer: with 5 reports the count is 6, so positions 0 to 4
        // are type 1 and position 5 is type 2.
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

    public WorkReportValDTO getItem(int position) {
        WorkReportValDTO workReportValDTO = null;
        // Returns null for any position outside the report list, such as the footer slot.
        if(null != mList && mList.size() > position && position >= 0) {
            workReportValDTO = mList.get(position);
        }
        return workReportValDTO;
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
    public void setData(List<WorkReportValDTO> list, boolean isFirst) {
        if(isFirst) {
            mList = list;
        } else {
            if(null != list) {
                if(null == mList) {
                    mList = new ArrayList<WorkReportValDTO>();
                }
                mList.addAll(list);
            }
        }
    }
    public void setData(List<WorkReportValDTO> list) {
        setData(list, true);
    }

    private OnWorkReportReporterListItemClickListener mOnWorkReportReporterListItemClickListener;
    /**
     * Despite its name, this setter registers the OnWorkReportReporterListItemClickListener that
     * onClick calls.
     */
    public void setOnWorkReportReciverListItemClickListener(OnWorkReportReporterListItemClickListener listener) {
        mOnWorkReportReporterListItemClickListener = listener;
    }
    public interface OnWorkReportReporterListItemClickListener {
        void onOnWorkReportReporterListItemClick(View view, int position);
    }

    @Override
    public void onClick(View v) {
        if(mOnWorkReportReporterListItemClickListener != null) {
            // The tag holds the Integer boxed in onBindViewHolder, and the cast unboxes it.
            int position = (int)v.getTag();
            mOnWorkReportReporterListItemClickListener.onOnWorkReportReporterListItemClick(v, position);
        }
    }

    /**
     * 本地移除用户提交的汇报
     */
    public WorkReportValDTO removeReport(long reportId, long reportValId) {
        // Finds the first report whose report id and value id both match, removes it from the list
        // and returns it; null means no match or no list.
        WorkReportValDTO dto = null;
        if(null != mList) {
            for(WorkReportValDTO workReportValDTO : mList) {
                Long id = workReportValDTO.getReportId();
                Long valId = workReportValDTO.getReportValId();
                if(reportId == id && reportValId == valId) {
                    dto = workReportValDTO;
                    break;
                }
            }
            if(null != dto) {
                mList.remove(dto);
            }
        }
        return dto;
    }

}
