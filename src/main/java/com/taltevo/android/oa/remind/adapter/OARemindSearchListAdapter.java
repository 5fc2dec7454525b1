/*
 * A RecyclerView adapter for remind search results that holds four lists: undone and done reminds
 * for self and for shared. mListType chooses the pair shown: 0 shows the self lists with
 * OARemindSelfHolder, any other value shows the shared lists with OARemindShareHolder, and in both
 * modes undone items come first, then done items. Row taps go to OnItemClickListener with the
 * current list type; a status change on a self row sends an UpdateRemindStatusRequest with this
 * adapter as callback, and on completion the search activity refreshes. The set, add and clear
 * methods only change the lists and notify nothing, so the caller refreshes the view.
 */
package com.taltevo.android.oa.remind.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.oa.remind.activity.OARemindSearchActivity;
import com.taltevo.android.oa.remind.bean.OARemindBean;
import com.taltevo.android.oa.remind.holder.OARemindSelfHolder;
import com.taltevo.android.oa.remind.holder.OARemindShareHolder;
import com.taltevo.android.oa.remind.rest.UpdateRemindStatusRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.remind.UpdateRemindStatusCommand;

import java.util.ArrayList;
import java.util.List;

public class OARemindSearchListAdapter extends RecyclerView.Adapter implements RestCallback {

    private static final int ITEM_VIEW_TYPE_SELF = 1;
    private static final int ITEM_VIEW_TYPE_SHARE = 2;
    private List<OARemindBean> mSelfRemindUndoList;
    private List<OARemindBean> mSelfRemindDoneList;
    private List<OARemindBean> mShareRemindUndodList;
    private List<OARemindBean> mShareRemindDoneList;
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;

    /**
     * 0 selects the self lists; any other value selects the shared lists in getItemCount,
     * getItemViewType and onBindViewHolder.
     */
    private byte mListType;

    public OARemindSearchListAdapter(Context context){
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType gives 1 in self mode, which gets a self holder; any other type gets a
        // share holder.
        RecyclerView.ViewHolder holder = null;

        if(viewType == ITEM_VIEW_TYPE_SELF){
            OARemindSelfHolder selfHolder = new OARemindSelfHolder(parent.getContext());
            holder = selfHolder;

            selfHolder.setOnItemClickListener(new OARemindSelfHolder.OnItemClickListener() {
                @Override
                public void onItemClick(OARemindBean dto) {
                    if(mOnItemClickListener != null){
                        // The list type is read when the click happens, not when the holder is
                        // created.
                        mOnItemClickListener.onItemClick(dto, mListType);
                    }
                }
            });

            selfHolder.setOnRemindStatusChangeListener(new OARemindSelfHolder.OnRemindStatusChangeListener() {
                @Override
                public void onRemindStatusChange(OARemindBean bean, boolean isChecked) {
                    updateRemindStatus(bean, isChecked);
                }
            });
        }else{
            OARemindShareHolder oaRemindShareHolder = new OARemindShareHolder(parent.getContext());
            holder = oaRemindShareHolder;

            oaRemindShareHolder.setOnItemClickListener(new OARemindShareHolder.OnItemClickListener() {
                @Override
                public void onItemClick(OARemindBean dto) {
                    if(mOnItemClickListener != null){
                        mOnItemClickListener.onItemClick(dto, mListType);
                    }
                }
            });
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OARemindBean remindDTO = null;

        // Undone items come first, then done items offset by the undone size, e.g. with 3 undone
        // and 2 done, position 2 is undone[2] and position 4 is done[1].
        if(mListType == 0){
            OARemindSelfHolder oaRemindSelfHolder = (OARemindSelfHolder)holder;

            // When the undone list is null or empty, the position indexes the done list directly.
            if(mSelfRemindUndoList != null && mSelfRemindUndoList.size() > 0){
                if(mSelfRemindUndoList.size() > position){
                    remindDTO = mSelfRemindUndoList.get(position);
                }else{
                    remindDTO = mSelfRemindDoneList.get(position - mSelfRemindUndoList.size());
                }
            }else{
                remindDTO = mSelfRemindDoneList.get(position);
            }

            oaRemindSelfHolder.bindData(remindDTO);
        }else{
            OARemindShareHolder oaRemindShareHolder = (OARemindShareHolder)holder;
            if(mShareRemindUndodList != null && mShareRemindUndodList.size() > 0){
                if(mShareRemindUndodList.size() > position){
                    remindDTO = mShareRemindUndodList.get(position);
                }else{
                    remindDTO = mShareRemindDoneList.get(position - mShareRemindUndodList.size());
                }
            }else{
                remindDTO = mShareRemindDoneList.get(position);
            }

            oaRemindShareHolder.bindData(remindDTO);
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;

        if(mListType == 0){
            // A null list counts as 0, matching the checks in onBindViewHolder.
            count += (mSelfRemindUndoList == null ? 0 : mSelfRemindUndoList.size());
            count += (mSelfRemindDoneList == null ? 0 : mSelfRemindDoneList.size());
        }else{
            count += (mShareRemindUndodList == null ? 0 : mShareRemindUndodList.size());
            count += (mShareRemindDoneList == null ? 0 : mShareRemindDoneList.size());
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row in one mode has the same view type, so the type changes only with mListType.
        return mListType == 0 ? ITEM_VIEW_TYPE_SELF : ITEM_VIEW_TYPE_SHARE;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // This adapter registers itself as callback only on the status update request, and a
        // completed update reloads the search results through the activity when the context is an
        // OARemindSearchActivity.
        if(mContext instanceof OARemindSearchActivity){
            ((OARemindSearchActivity)mContext).refresh();
        }
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        return false;
    }

    public void setOnItemClickListener(OnItemClickListener l){
        mOnItemClickListener = l;
    }

    //类型：自己、共享  已办、未办

    public void setSelfRemindUndoList(List<OARemindBean> selfRemindUndoList) {
        // The reference is kept as given, so later add and clear calls act on the caller's list.
        this.mSelfRemindUndoList = selfRemindUndoList;
    }

    /**
     * Creates the list on first use so later adds append to it; null or empty input only makes
     * sure the list exists.
     */
    public void addSelfRemindUndoList(List<OARemindBean> selfRemindUndoList) {
        if(mSelfRemindUndoList == null){
            mSelfRemindUndoList = new ArrayList<OARemindBean>();
        }

        if(selfRemindUndoList != null && (!selfRemindUndoList.isEmpty())){
            mSelfRemindUndoList.addAll(selfRemindUndoList);
        }
    }

    /**
     * Empties the list in place, keeping the same list object, including one handed to the setter.
     */
    public void clearSelfRemindUndoList(){
        if(mSelfRemindUndoList != null){
            mSelfRemindUndoList.clear();
        }
    }

    public void setSelfRemindDoneList(List<OARemindBean> selfRemindDoneList) {
        this.mSelfRemindDoneList = selfRemindDoneList;
    }
    
    /**
     * Same lazy creation and append as for the undone self list.
     */
    public void addSelfRemindDoneList(List<OARemindBean> selfRemindDoneList) {
        if(mSelfRemindDoneList == null){
            mSelfRemindDoneList = new ArrayList<OARemindBean>();
        }

        if(selfRemindDoneList != null && (!selfRemindDoneList.isEmpty())){
            mSelfRemindDoneList.addAll(selfRemindDoneList);
        }
    }

    public void clearSelfRemindDoneList(){
        if(mSelfRemindDoneList != null){
            mSelfRemindDoneList.clear();
        }
    }

    public void setShareRemnidUndoList(List<OARemindBean> shareRemnidUndoList) {
        // Stored without copying, like the self list setters.
        this.mShareRemindUndodList = shareRemnidUndoList;
    }

    /**
     * Creates the shared undone list on first use; null or empty input adds nothing.
     */
    public void addShareRemindUndoList(List<OARemindBean> shareRemnidUndoList) {
        if(mShareRemindUndodList == null){
            mShareRemindUndodList = new ArrayList<OARemindBean>();
        }

        if(shareRemnidUndoList != null && (!shareRemnidUndoList.isEmpty())){
            mShareRemindUndodList.addAll(shareRemnidUndoList);
        }
    }

    public void clearShareRemindUndoList(){
        if(mShareRemindUndodList != null){
            mShareRemindUndodList.clear();
        }
    }

    public void setShareRemnidDoneList(List<OARemindBean> shareRemnidDoneList) {
        this.mShareRemindDoneList = shareRemnidDoneList;
    }

    /**
     * Same lazy creation and append as for the shared undone list.
     */
    public void addShareRemindDoneList(List<OARemindBean> shareRemnidDoneList) {
        if(mShareRemindDoneList == null){
            mShareRemindDoneList = new ArrayList<OARemindBean>();
        }

        if(shareRemnidDoneList != null && (!shareRemnidDoneList.isEmpty())){
            mShareRemindDoneList.addAll(shareRemnidDoneList);
        }
    }

    public void clearShareRemindDoneList(){
        if(mShareRemindDoneList != null){
            mShareRemindDoneList.clear();
        }
    }

    /**
     * Takes effect on the next count and bind; the caller must refresh the view for the switch to
     * show.
     */
    public void setListType(byte listType){
        this.mListType = listType;
    }

    /**
     * Builds the command from the bean's id, the current entity context id as owner and the status
     * read from the bean, then queues the request along with this adapter's toString(); the result
     * arrives through onRestComplete or onRestError.
     */
    private void updateRemindStatus(OARemindBean bean, boolean isChecked){
        UpdateRemindStatusCommand cmd = new UpdateRemindStatusCommand();
        cmd.setRemindId(bean.getId());
        cmd.setOwnerId(EntityHelper.getEntityContextId());
        cmd.setStatus(bean.getStatus());
        UpdateRemindStatusRequest request = null;
        request = new UpdateRemindStatusRequest(TaltevoApp.getContext(), cmd);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), this.toString());
    }

    public interface OnItemClickListener{
        void onItemClick(OARemindBean bean, byte listTyp);
    }

    /**
     * True only when both self lists are null or empty, whatever the current list type.
     */
    public boolean isSelfEmpty(){
        boolean undoEmpty = true;
        if(mSelfRemindUndoList == null || mSelfRemindUndoList.size() <= 0){
            undoEmpty = true;
        }else{
            undoEmpty = false;
        }

        boolean doneEmpty = true;
        if(mSelfRemindDoneList == null || mSelfRemindDoneList.size() <= 0){
            doneEmpty = true;
        }else{
            doneEmpty = false;
        }

        return undoEmpty && doneEmpty ? true : false;
    }

    /**
     * True only when both shared lists are null or empty, whatever the current list type.
     */
    public boolean isShareEmpty(){
        boolean undoEmpty = true;
        if(mShareRemindUndodList == null || mShareRemindUndodList.size() <= 0){
            undoEmpty = true;
        }else{
            undoEmpty = false;
        }

        boolean doneEmpty = true;
        if(mShareRemindDoneList == null || mShareRemindDoneList.size() <= 0){
            doneEmpty = true;
        }else{
            doneEmpty = false;
        }

        return undoEmpty && doneEmpty ? true : false;
    }

}
