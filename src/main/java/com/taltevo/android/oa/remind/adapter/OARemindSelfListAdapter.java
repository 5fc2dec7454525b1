/*
 * Backs a RecyclerView of the user's own reminds, laid out as pending items, then one divider row,
 * then completed items. getItemCount, getItemViewType and onBindViewHolder each work out that
 * layout from the two lists and isHide, so a change to one must be matched in the others. Ticking
 * a row sends a status-update request and moves the bean between lists straight away.
 * onRestComplete later replaces it with the server's copy and may add a repeating follow-up at the
 * top. Dragging reorders only pending rows and raises needSort for the caller to read.
 */
package com.taltevo.android.oa.remind.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.oa.remind.bean.OARemindBean;
import com.taltevo.android.oa.remind.helper.OARemindBeanConvertHelper;
import com.taltevo.android.oa.remind.holder.OARemindHandleHolder;
import com.taltevo.android.oa.remind.holder.OARemindSelfHolder;
import com.taltevo.android.oa.remind.rest.UpdateRemindStatusRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.remind.RemindDTO;
import com.taltevo.rest.remind.UpdateRemindStatusCommand;
import com.taltevo.rest.remind.UpdateRemindStatusResponse;
import com.taltevo.rest.remind.UpdateRemindStatusRestResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OARemindSelfListAdapter extends OARemindItemTouchAdapter implements RestCallback{
    public interface OnItemClickListenr {
        void onItemClick(OARemindBean oaRemindDto);
    }

    public static final int ITEM_VIEW_TYPE_TODO = 1;
    public static final int ITEM_VIEW_TYPE_HANDLE = 2;
    public static final int ITEM_VIEW_TYPE_DONE = 3;

    /**
     * Either list may be null, after a setter call or a clear; the counting and type methods treat
     * null the same as empty.
     */
    private List<OARemindBean> mRemindTodoList;
    private List<OARemindBean> mRemindDoneList;

    private OnItemClickListenr mOnItemClickListenr;
    /**
     * Set by onMove whenever a swap happens; only setNeedSort clears it.
     */
    private boolean needSort = false;
    private boolean isDragable = true;
    /**
     * True while the completed section is collapsed, which drops its rows from getItemCount; the
     * divider row's click flips it.
     */
    private boolean isHide = false;
    private boolean isShowCategory = true;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (ITEM_VIEW_TYPE_TODO == viewType || ITEM_VIEW_TYPE_DONE == viewType) {
            OARemindSelfHolder oaRemindSelfHolder = new OARemindSelfHolder(parent.getContext());
            oaRemindSelfHolder.setOnItemClickListener(new OARemindSelfHolder.OnItemClickListener() {
                @Override
                public void onItemClick(OARemindBean oaRemindDto) {
                    if(mOnItemClickListenr != null) {
                        mOnItemClickListenr.onItemClick(oaRemindDto);
                    }
                }
            });
            oaRemindSelfHolder.setOnRemindStatusChangeListener(new OARemindSelfHolder.OnRemindStatusChangeListener() {
                @Override
                public void onRemindStatusChange(final OARemindBean oaRemindDto, boolean statusDone) {
                    updateRemindStatus(oaRemindDto, statusDone);
                    if (statusDone) {
                        mRemindTodoList.remove(oaRemindDto);
                        if(mRemindDoneList == null)
                            mRemindDoneList = new ArrayList<>();
                        mRemindDoneList.add(0, oaRemindDto);
                    } else {
                        mRemindDoneList.remove(oaRemindDto);
                        if(mRemindTodoList == null)
                            mRemindTodoList = new ArrayList<>();
                        mRemindTodoList.add(0, oaRemindDto);
                    }
                    // A full refresh is used because the row count, the divider position and every
                    // done-row offset can all shift.
                    notifyDataSetChanged();
                }
            });
            holder = oaRemindSelfHolder;
        }else {
            final OARemindHandleHolder oaRemindHandleHolder = new OARemindHandleHolder(parent.getContext());
            holder = oaRemindHandleHolder;
            holder.itemView.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    // notifyDataSetChanged is needed because getItemCount rises or falls by the
                    // done-list size when isHide flips.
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

    /**
     * The reply arrives through this adapter's RestCallback methods, mainly onRestComplete.
     */
    private void updateRemindStatus(OARemindBean oaRemindDto, boolean statusDone) {
        UpdateRemindStatusCommand cmd = new UpdateRemindStatusCommand();
        cmd.setRemindId(oaRemindDto.getId());
        cmd.setOwnerId(EntityHelper.getEntityContextId());
        // The status is read from the bean as it is at call time; the statusDone argument is not
        // used in the command.
        cmd.setStatus(oaRemindDto.getStatus());
        UpdateRemindStatusRequest request = new UpdateRemindStatusRequest(TaltevoApp.getContext(), cmd);
        request.setRestCallback(this);
        // The request is registered with the adapter's toString() as its tag.
        RestRequestManager.addRequest(request.call(), toString());
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == ITEM_VIEW_TYPE_TODO) {
            OARemindSelfHolder oaRemindSelfHolder = (OARemindSelfHolder) holder;
            oaRemindSelfHolder.bindData(mRemindTodoList.get(position));
            oaRemindSelfHolder.setShowCategory(isShowCategory);
        }else if(getItemViewType(position) == ITEM_VIEW_TYPE_DONE){
            int realPosition;
            if(mRemindTodoList != null && mRemindTodoList.size() > 0)
                realPosition = position - mRemindTodoList.size() - 1;
            else
                realPosition = position - 1;
            OARemindSelfHolder oaRemindSelfHolder = (OARemindSelfHolder) holder;
            oaRemindSelfHolder.bindData(mRemindDoneList.get(realPosition));
            oaRemindSelfHolder.setShowCategory(isShowCategory);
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
            // When collapsed, only the divider remains, so the count stays 1. When expanded, the
            // count is overwritten with the done size plus the divider.
            if(!isHide)
                count = mRemindDoneList.size() + 1;
        }

        return count;
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {

        if(mRemindTodoList != null && mRemindTodoList.size() > 0) {
            if(mRemindDoneList != null && mRemindDoneList.size() > 0) {
                int maxPosition = mRemindTodoList.size() - 1;
                if (fromPosition <= maxPosition) {
                    toPosition = toPosition >= mRemindTodoList.size() ? maxPosition : toPosition;
                    Collections.swap(mRemindTodoList, fromPosition, toPosition);
                    notifyItemMoved(fromPosition, toPosition);
                    needSort = true;
                }
            }else {
                int maxPosition = mRemindTodoList.size();
                if (fromPosition < maxPosition && toPosition < maxPosition) {
                    Collections.swap(mRemindTodoList, fromPosition, toPosition);
                    notifyItemMoved(fromPosition, toPosition);
                    needSort = true;
                }
            }
        }

    }

    @Override
    public void onSwiped(int position) {
    }

    @Override
    public boolean canDrag(int position) {
        if(mRemindTodoList != null && mRemindTodoList.size() > 0 && mRemindTodoList.size() > position)
            return isDragable;
        return false;
    }

    /**
     * The response is cast to UpdateRemindStatusRestResponse, the type that updateRemindStatus's
     * request is expected to deliver.
     */
    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        //成功
        UpdateRemindStatusResponse updateRemindStatusResponse = ((UpdateRemindStatusRestResponse) response).getResponse();
        RemindDTO originRemindDTO = updateRemindStatusResponse.getOriginRemindDTO();
        RemindDTO repeatRemindDTO = updateRemindStatusResponse.getRepeatRemindDTO();
        if (originRemindDTO != null){
            OARemindBean oaRemindDto = OARemindBeanConvertHelper.transRemindDTO2Bean(originRemindDTO);
            if(mRemindTodoList != null) {
                // indexOf matches through OARemindBean.equals, so the server's fresh copy replaces
                // the local entry in whichever list now holds it.
                int i = mRemindTodoList.indexOf(oaRemindDto);
                if (i != -1)
                    mRemindTodoList.set(i, oaRemindDto);
            }
            if(mRemindDoneList != null) {
                int i = mRemindDoneList.indexOf(oaRemindDto);
                if (i != -1)
                    mRemindDoneList.set(i, oaRemindDto);
            }
        }

        if (repeatRemindDTO != null) {
            OARemindBean oaRemindDto = OARemindBeanConvertHelper.transRemindDTO2Bean(repeatRemindDTO);
            mRemindTodoList.add(0, oaRemindDto);
        }

        notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        //失败
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

    }

    public void setOnItemClickListener(OnItemClickListenr listener) {
        this.mOnItemClickListenr = listener;
    }

    /**
     * Stores the caller's list reference itself; later adapter edits change that same list, and
     * the caller must notify the adapter.
     */
    public void setTodoList(List<OARemindBean> remindList) {
        this.mRemindTodoList = remindList;
    }

    public List<OARemindBean> getTodoList() {
        return mRemindTodoList;
    }

    public void setDoneList(List<OARemindBean> remindList) {
        this.mRemindDoneList = remindList;
    }

    public List<OARemindBean> getDoneList() {
        return mRemindDoneList;
    }

    public boolean isEmpty() {
        boolean todoEmpty = mRemindTodoList == null || mRemindTodoList.size() <= 0;
        boolean doneEmpty = mRemindDoneList == null || mRemindDoneList.size() <= 0;
        return todoEmpty && doneEmpty;
    }

    public void clearTodoList() {
        // Clears to null rather than emptying; addTodoList recreates the list on the next add.
        this.mRemindTodoList = null;
    }

    public void addTodoList(List<OARemindBean> remindList) {
        // Null input is ignored; otherwise items are appended after any existing ones.
        if(remindList == null)
            return;
        if (mRemindTodoList == null)
            mRemindTodoList = new ArrayList<>();
        mRemindTodoList.addAll(remindList);
    }

    public void clearDoneList() {
        // Sets the list to null, like clearTodoList; addDoneList creates a new list on the next
        // add.
        this.mRemindDoneList = null;
    }

    public void addDoneList(List<OARemindBean> remindList) {
        if(remindList == null)
            return;
        if (mRemindDoneList == null)
            mRemindDoneList = new ArrayList<>();
        mRemindDoneList.addAll(remindList);
    }

    public void setDragable(boolean dragable) {
        this.isDragable = dragable;
    }

    public boolean getNeedSort() {
        return needSort;
    }

    public void setNeedSort(boolean needSort) {
        this.needSort = needSort;
    }

    public void setShowCategory(boolean isShowCategory) {
        this.isShowCategory = isShowCategory;
    }
}
