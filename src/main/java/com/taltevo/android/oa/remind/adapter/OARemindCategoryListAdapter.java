/*
 * Feeds a drag-reorderable RecyclerView of reminder categories, one OARemindCategoryHolder per
 * row, and each tap is forwarded to an optional listener. setCategoryList keeps the caller's list
 * by reference, and onMove swaps entries in that same list, so the caller sees the new order.
 * needSort records that a move happened until the caller resets it with setNeedSort.
 */
package com.taltevo.android.oa.remind.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.taltevo.android.oa.remind.bean.OARemindCategoryBean;
import com.taltevo.android.oa.remind.holder.OARemindCategoryHolder;

import java.util.Collections;
import java.util.List;

public class OARemindCategoryListAdapter extends OARemindItemTouchAdapter {
    private List<OARemindCategoryBean> mRemindCategoryList;
    private OnOARemindCategoryClickListener mOnOARemindCategoryClickListener;
    /**
     * Becomes true after any accepted move; only setNeedSort clears it.
     */
    private boolean needSort = false;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OARemindCategoryHolder oaRemindCategoryHolder = new OARemindCategoryHolder(parent.getContext());
        oaRemindCategoryHolder.setOnItemClickListener(new OARemindCategoryHolder.OnItemClickListener() {
            @Override
            public void onItemClick(OARemindCategoryBean oaRemindCategoryBean) {
                if (mOnOARemindCategoryClickListener != null) {
                    mOnOARemindCategoryClickListener.onOARemindCategoryClick(oaRemindCategoryBean);
                }
            }
        });
        return oaRemindCategoryHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OARemindCategoryHolder oaRemindCategoryHolder = (OARemindCategoryHolder) holder;
        oaRemindCategoryHolder.bindDTO(mRemindCategoryList.get(position));
    }

    @Override
    public int getItemCount() {
        return (mRemindCategoryList == null) ? 0 : mRemindCategoryList.size();
    }

    public void setCategoryList(List<OARemindCategoryBean> mRemindCategoryList) {
        this.mRemindCategoryList = mRemindCategoryList;
    }

    public List<OARemindCategoryBean> getCategoryList() {
        return mRemindCategoryList;
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {
        int size = mRemindCategoryList.size();
        // A move is ignored if either index is at or beyond the size. For example, with 3 items a
        // move from 1 to 3 does nothing, while a move from 0 to 2 swaps those two entries.
        if(fromPosition < size && toPosition < size) {
            Collections.swap(mRemindCategoryList, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            needSort = true;
        }
    }

    /**
     * Swiping has no effect on the list.
     */
    @Override
    public void onSwiped(int position) {

    }

    /**
     * Every row can be dragged.
     */
    @Override
    public boolean canDrag(int position) {
        return true;
    }

    public void setNeedSort(boolean need) {
        this.needSort = need;
    }

    public boolean getNeedSort() {
        return needSort;
    }

    public interface OnOARemindCategoryClickListener{
        void onOARemindCategoryClick(OARemindCategoryBean oaRemindCategoryBean);
    }

    public void setOnOARemindCategoryClickListener(OnOARemindCategoryClickListener listener) {
        this.mOnOARemindCategoryClickListener = listener;
    }
}
