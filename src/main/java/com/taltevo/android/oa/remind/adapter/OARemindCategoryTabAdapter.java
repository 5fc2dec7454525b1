/*
 * Drives a RecyclerView that shows either category tabs or sharing-person tabs, chosen by
 * mListType, and tracks one selected tab. In category mode, row 0 is bound with null and row n
 * shows mRemindCategories entry n-1; in sharing mode, rows index mSharingPersonList directly. A
 * tap records the selected id, clears the other kind's selection, informs the listener and rebinds
 * through notifyCategoryDataSetChanged. That method also drops a category selection whose id is no
 * longer in the list.
 */
package com.taltevo.android.oa.remind.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.taltevo.android.oa.remind.bean.OARemindCategoryBean;
import com.taltevo.android.oa.remind.holder.OARemindCategoryTabHolder;
import com.taltevo.android.oa.remind.holder.OARemindSharingPersonHolder;
import com.taltevo.rest.remind.SharingPersonDTO;

import java.util.List;

public class OARemindCategoryTabAdapter extends RecyclerView.Adapter{
    private final static int ITEM_VIEW_TYPE_CATEGORY = 1;
    private final static int ITEM_VIEW_TYPE_SHARING_PERSON = 2;
    /**
     * 0 means category mode and 1 means sharing-person mode; setListType turns any other value
     * into 0.
     */
    private int mListType = 0;
    private List<OARemindCategoryBean> mRemindCategories;
    private List<SharingPersonDTO> mSharingPersonList;

    /**
     * A null category id selects the null-bound first tab. A null person id highlights no person
     * row unless the list holds a null entry.
     */
    private Long mSelectedCategoryId = null;
    private Long mSelectedSharingPersonId = null;

    private OnCategoryTabClickListener mOnCategoryTabClickListener;
    private OnShareMemberClickListener mOnShareMemberClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if(viewType == ITEM_VIEW_TYPE_CATEGORY) {
            viewHolder = new OARemindCategoryTabHolder(parent.getContext());
            ((OARemindCategoryTabHolder)viewHolder).setOnItemClickListener(new OARemindCategoryTabHolder.OnItemClickListener() {
                @Override
                public void onItemClick(OARemindCategoryBean oaRemindCategoryBean) {
                    // A tap on the first tab passes null, which sets the selected category id to
                    // null.
                    mSelectedCategoryId = oaRemindCategoryBean == null ? null : oaRemindCategoryBean.getId();
                    mSelectedSharingPersonId = null;
                    if(mOnCategoryTabClickListener != null){
                        mOnCategoryTabClickListener.onCategoryTabClick(oaRemindCategoryBean);
                    }
                    notifyCategoryDataSetChanged();
                }
            });
        }else {
            viewHolder = new OARemindSharingPersonHolder(parent.getContext());
            ((OARemindSharingPersonHolder)viewHolder).setOnItemClickListener(new OARemindSharingPersonHolder.OnItemClickListener() {
                @Override
                public void onItemClick(SharingPersonDTO sharingPersonDTO) {
                    mSelectedCategoryId = null;
                    mSelectedSharingPersonId = sharingPersonDTO.getUserId();
                    if(mOnShareMemberClickListener != null) {
                        mOnShareMemberClickListener.onShareMemberClick(sharingPersonDTO);
                    }
                    notifyCategoryDataSetChanged();
                }
            });
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == ITEM_VIEW_TYPE_CATEGORY) {
            OARemindCategoryTabHolder oaRemindCategoryTabHolder = (OARemindCategoryTabHolder) holder;
            OARemindCategoryBean categoryBean = null;
            if(position > 0) {
                // position 0 is the tab without a category
                categoryBean = mRemindCategories.get(position -1);
            }
            oaRemindCategoryTabHolder.bindData(categoryBean);

            // With no selected id, only the null tab is highlighted; otherwise only the category
            // with an equal id is. For example, with id 7 selected and categories [5, 7], rows 0
            // and 1 are off and row 2 is on.
            if(mSelectedCategoryId == null) {
                if(categoryBean == null) {
                    oaRemindCategoryTabHolder.setSelected(true);
                }else {
                    oaRemindCategoryTabHolder.setSelected(false);
                }
            }else {
                if(categoryBean == null) {
                    oaRemindCategoryTabHolder.setSelected(false);
                }else {
                    if(mSelectedCategoryId.longValue() == categoryBean.getId()){
                        oaRemindCategoryTabHolder.setSelected(true);
                    }else {
                        oaRemindCategoryTabHolder.setSelected(false);
                    }
                }
            }
        }else {
            // Person rows use the position with no offset.
            SharingPersonDTO sharingPersonDTO = mSharingPersonList.get(position);
            OARemindSharingPersonHolder remindSharingPersonHolder = (OARemindSharingPersonHolder) holder;
            remindSharingPersonHolder.bindData(sharingPersonDTO);

            if(mSelectedSharingPersonId == null){
                if(sharingPersonDTO == null) {
                    remindSharingPersonHolder.setSelected(true);
                }else {
                    remindSharingPersonHolder.setSelected(false);
                }
            }else {
                if(sharingPersonDTO == null){
                    remindSharingPersonHolder.setSelected(false);
                }else {
                    if(mSelectedSharingPersonId.longValue() == sharingPersonDTO.getUserId()){
                        remindSharingPersonHolder.setSelected(true);
                    }else {
                        remindSharingPersonHolder.setSelected(false);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if(mListType == 0) {
            count = (mRemindCategories == null) ? 0 : mRemindCategories.size();
            // The extra row is the null-category tab, so a null or empty category list still gives
            // 1 item. Person mode with no list gives 0.
            count++;
        }else {
            count = (mSharingPersonList == null) ? 0 : mSharingPersonList.size();
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type, decided by the mode alone.
        return (mListType == 0) ? ITEM_VIEW_TYPE_CATEGORY : ITEM_VIEW_TYPE_SHARING_PERSON;
    }

    public interface OnCategoryTabClickListener{
        void onCategoryTabClick(OARemindCategoryBean oaRemindCategoryBean);
    }

    public interface OnShareMemberClickListener{
        void onShareMemberClick(SharingPersonDTO sharingPersonDTO);
    }

    public void setOnCategoryTabClickListener(OnCategoryTabClickListener onCategoryTabClickListener) {
        this.mOnCategoryTabClickListener = onCategoryTabClickListener;
    }

    public void setOnShareMemberClickListener(OnShareMemberClickListener onShareMemberClickListener) {
        this.mOnShareMemberClickListener = onShareMemberClickListener;
    }

    /**
     * Both setters store the reference without notifying. The list is redrawn only when the caller
     * notifies the adapter, and notifyCategoryDataSetChanged also checks the selection against the
     * new list.
     */
    public void setRemindCategories(List<OARemindCategoryBean> remindCategory) {
        this.mRemindCategories = remindCategory;
    }

    public void setShareMembers(List<SharingPersonDTO> sharingPersonDTO) {
        this.mSharingPersonList = sharingPersonDTO;
    }

    public void setListType(int listType) {
        if(listType != 1){
            mListType = 0;
        }else {
            mListType = 1;
        }
    }

    /**
     * Linear search by id. It returns null when there is no list, no selection, or no match, so a
     * selected first tab yields null.
     */
    public OARemindCategoryBean getSelectedCategory() {
        if(mRemindCategories == null || mSelectedCategoryId == null) {
            return null;
        }else {
            for (OARemindCategoryBean category : mRemindCategories) {
                if(category.getId().longValue() == mSelectedCategoryId.longValue()) {
                    return category;
                }
            }
            return null;
        }
    }

    /**
     * Same lookup for people: null without a list, without a selection, or when no userId matches.
     */
    public SharingPersonDTO getSelctedSharingPerson() {
        if(mSharingPersonList == null || mSelectedSharingPersonId == null){
            return null;
        }else {
            for (SharingPersonDTO personDTO : mSharingPersonList) {
                if(mSelectedSharingPersonId.longValue() == personDTO.getUserId().longValue()) {
                    return personDTO;
                }
            }
            return null;
        }
    }

    public void notifyCategoryDataSetChanged() {
        // If the selected id is missing from the current list, it resets to null and the first tab
        // becomes selected on rebind. For example, with id 9 selected and categories [5, 7], the
        // id becomes null. A null list leaves the id untouched.
        if(mSelectedCategoryId != null && mRemindCategories != null) {
            boolean isDeleted = true;
            for (OARemindCategoryBean category : mRemindCategories) {
                if(mSelectedCategoryId.longValue() == category.getId()){
                    isDeleted = false;
                    break;
                }
            }
            if(isDeleted){
                mSelectedCategoryId = null;
            }
        }
        notifyDataSetChanged();
    }
}
