/*
 * Backs a read-only RecyclerView of shared reminds, laid out as pending items, then one divider
 * row, then completed items. The three layout methods share the same position arithmetic, driven
 * by the two lists and isHide. A row tap is passed to the registered listener, and tapping the
 * divider collapses or expands the completed rows. Unlike the self-list adapter it sends no
 * requests and has no drag support.
 */
package com.taltevo.android.oa.remind.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.oa.remind.bean.OARemindBean;
import com.taltevo.android.oa.remind.holder.OARemindHandleHolder;
import com.taltevo.android.oa.remind.holder.OARemindShareHolder;
import com.taltevo.android.sdk.widget.MildClickListener;

import java.util.ArrayList;
import java.util.List;

public class OARemindShareListAdapter extends RecyclerView.Adapter {
    public interface OnItemClickListenr {
        void onItemClick(OARemindBean oaRemindDto);
    }

    private static final int ITEM_VIEW_TYPE_TODO = 1;
    private static final int ITEM_VIEW_TYPE_HANDLE = 2;
    private static final int ITEM_VIEW_TYPE_DONE = 3;

    private List<OARemindBean> mRemindTodoList;
    private List<OARemindBean> mRemindDoneList;

    private OnItemClickListenr mOnItemClickListenr;
    /**
     * True while completed rows are hidden, which excludes them from getItemCount.
     */
    private boolean isHide = false;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (ITEM_VIEW_TYPE_TODO == viewType || ITEM_VIEW_TYPE_DONE == viewType) {
            OARemindShareHolder oaRemindShareHolder = new OARemindShareHolder(parent.getContext());
            oaRemindShareHolder.setOnItemClickListener(new OARemindShareHolder.OnItemClickListener() {
                @Override
                public void onItemClick(OARemindBean dto) {
                    if(mOnItemClickListenr != null) {
                        mOnItemClickListenr.onItemClick(dto);
                    }
                }
            });
            holder = oaRemindShareHolder;
        }else {
            final OARemindHandleHolder oaRemindHandleHolder = new OARemindHandleHolder(parent.getContext());
            holder = oaRemindHandleHolder;
            holder.itemView.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    // Flipping isHide changes the item count, so the whole list is refreshed.
                    if(oaRemindHandleHolder.isShow()) {
                        isHide = true;
                        oaRemindHandleHolder.hide();
                        notifyDataSetChanged();
                    }else {
                        isHide = false;
                        oaRemindHandleHolder.show();
                        notifyDataSetChanged();
                    }
                }
            });
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == ITEM_VIEW_TYPE_TODO) {
            OARemindShareHolder oaRemindShareHolder = (OARemindShareHolder) holder;
            oaRemindShareHolder.bindData(mRemindTodoList.get(position));
        }else if(getItemViewType(position) == ITEM_VIEW_TYPE_DONE){
            int realPosition;
            if(mRemindTodoList != null && mRemindTodoList.size() > 0)
                realPosition = position - mRemindTodoList.size() - 1;
            else
                realPosition = position - 1;
            OARemindShareHolder oaRemindShareHolder = (OARemindShareHolder) holder;
            oaRemindShareHolder.bindData(mRemindDoneList.get(realPosition));
        }
    }

    @Override
    public int getItemViewType(int position) {
        int remindType = ITEM_VIEW_TYPE_TODO;
        if(mRemindTodoList != null && mRemindTodoList.size() > 0){
            if (mRemindDoneList != null && mRemindTodoList.size() <= position){
                if(mRemindTodoList.size() == position)
                    remindType = ITEM_VIEW_TYPE_HANDLE;
                else
                    remindType = ITEM_VIEW_TYPE_DONE;
            }
        }else {
            if (mRemindDoneList != null && mRemindDoneList.size() > 0) {
                if (position <= 0)
                    remindType = ITEM_VIEW_TYPE_HANDLE;
                else
                    remindType = ITEM_VIEW_TYPE_DONE;
            }
        }
        return remindType;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if(mRemindTodoList != null && mRemindTodoList.size() > 0){
            if (mRemindDoneList != null && mRemindDoneList.size() > 0) {
                count = count + mRemindTodoList.size() + 1;//加1是分隔器
                if(!isHide)
                    count = count + mRemindDoneList.size();
            }else
                count += mRemindTodoList.size();
        }else if(mRemindDoneList != null && mRemindDoneList.size() > 0){
            count += 1;//加1是分隔器
            // When collapsed, only the divider counts (1). Otherwise the count is overwritten with
            // the done size plus one.
            if(!isHide)
                count = mRemindDoneList.size() + 1;
        }

        return count;
    }

    public void sort() {

    }

    public void setOnItemClickListener(OnItemClickListenr listener) {
        this.mOnItemClickListenr = listener;
    }

    public void setTodoList(List<OARemindBean> remindList) {
        // Keeps the caller's list reference as is; the caller must notify the adapter after
        // changing it.
        this.mRemindTodoList = remindList;
    }

    public void clearTodoList() {
        this.mRemindTodoList = null;
    }

    public void addTodoList(List<OARemindBean> remindList) {
        // Null input is ignored; a null list is created before appending.
        if(remindList == null)
            return;
        if (mRemindTodoList == null)
            mRemindTodoList = new ArrayList<>();
        mRemindTodoList.addAll(remindList);
    }

    public void setDoneList(List<OARemindBean> remindList) {
        this.mRemindDoneList = remindList;
    }

    public void clearDoneList() {
        this.mRemindDoneList = null;
    }

    public void addDoneList(List<OARemindBean> remindList) {
        // Null input is ignored; otherwise items are appended to the done list, which is created
        // first if it was cleared.
        if(remindList == null)
            return;
        if (mRemindDoneList == null)
            mRemindDoneList = new ArrayList<>();
        mRemindDoneList.addAll(remindList);
    }

    public boolean isEmpty() {
        // Null and empty lists count the same; true only when both sections have no items.
        boolean todoEmpty = mRemindTodoList == null || mRemindTodoList.size() <= 0;
        boolean doneEmpty = mRemindDoneList == null || mRemindDoneList.size() <= 0;
        return todoEmpty && doneEmpty;
    }

}
