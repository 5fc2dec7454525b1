/*
 * A RecyclerView adapter that shows a list of category beans and marks one row as selected by
 * comparing each bean's id with a stored selected id. A tap reported by a holder stores that
 * bean's id, passes the bean to the optional outside listener, then rebinds every row so the old
 * mark clears and the new one shows. setDataList and setSelectedCategoryId only store values and
 * call no notify method, so the caller refreshes the view after using them.
 */
package com.taltevo.android.oa.remind.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.taltevo.android.oa.remind.bean.OARemindCategoryBean;
import com.taltevo.android.oa.remind.holder.OARemindChooseCategoryHolder;

import java.util.List;

public class OARemindChooseCategoryListAdapter extends RecyclerView.Adapter {

    private List<OARemindCategoryBean> mCategoryList;
    private OnOARemindChooseCategoryClickListener mOnOARemindChooseCategoryClickListenr;
    /**
     * Selected category id; it becomes 0 when setSelectedCategoryId gets null, so then no row
     * matches unless a bean's id is 0.
     */
    private long mCategoryId;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OARemindChooseCategoryHolder holder = new OARemindChooseCategoryHolder(parent.getContext());

        // One listener per created holder; it uses the bean the holder hands back, so it stays
        // correct when the holder is rebound to another position.
        holder.setOnItemClickListener(new OARemindChooseCategoryHolder.OnItemClickListener() {

            @Override
            public void onItemClick(OARemindCategoryBean bean) {
                mCategoryId = bean.getId();
                if(mOnOARemindChooseCategoryClickListenr != null){
                    mOnOARemindChooseCategoryClickListenr.onOARemindChooseCategoryClick(bean);
                }
                // A full rebind is needed because the previously selected row must be unmarked as
                // well as the tapped row marked.
                notifyDataSetChanged();
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OARemindChooseCategoryHolder chooseCategoryHolder = (OARemindChooseCategoryHolder)holder;

        OARemindCategoryBean dto = mCategoryList.get(position);
        chooseCategoryHolder.bindData(dto);

        // Only the last row hides its divider, e.g. with 3 items positions 0 and 1 show it and
        // position 2 does not; both branches set it because holders are recycled.
        if(position >= getItemCount() - 1){
            chooseCategoryHolder.setShowDivider(false);
        }else{
            chooseCategoryHolder.setShowDivider(true);
        }

        // The else branch clears a selection mark left on a recycled holder from an earlier bind.
        if(mCategoryId == dto.getId().longValue()){
            chooseCategoryHolder.setSelected(true);
        }else{
            chooseCategoryHolder.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return mCategoryList == null ? 0 : mCategoryList.size();
    }

    public void setDataList(List<OARemindCategoryBean> categoryList) {
        this.mCategoryList = categoryList;
    }

    /**
     * Null is turned into 0 because the field is a primitive long.
     */
    public void setSelectedCategoryId(Long categoryId){
        if(categoryId == null){
            this.mCategoryId = 0;
        }else{
            this.mCategoryId = categoryId;
        }
    }

    public void setOnOARemindChooseCategoryClickListener(OnOARemindChooseCategoryClickListener l){
        mOnOARemindChooseCategoryClickListenr = l;
    }

    public interface OnOARemindChooseCategoryClickListener{
        void onOARemindChooseCategoryClick(OARemindCategoryBean bean);
    }
}
