/*
 * Shows a RecyclerView list of offline caches in which an edit mode reveals a checkbox on each row
 * and lets taps select rows. The selection lives in one list owned by the adapter, shared by the
 * row holders, checkAll, uncheckAll and the getters. Membership is tested with the list's
 * contains, so it follows OfflineCache equality. Outside edit mode a long press goes to the
 * long-click listener; inside it, taps toggle selection and report each change to the check
 * listener. Each mode or bulk selection change rebinds all rows through notifyDataSetChanged.
 */
package com.taltevo.android.vendor.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.vendor.main.model.OfflineCache;

import java.util.ArrayList;
import java.util.List;

public class OfflineCacheAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<OfflineCache> mOfflineCaches;//Data
    private List<OfflineCache> mSelectedOfflineCaches = new ArrayList<>();
    private boolean mIsInEditMode = false;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public OfflineCacheAdapter(Context context, List<OfflineCache> offineCaches){
        this.mContext = context;
        this.mOfflineCaches = offineCaches;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    public void toogleEditMode(){
        // Leaving edit mode drops the selection, and the full rebind shows or hides every
        // checkbox.
        mIsInEditMode = !mIsInEditMode;
        if(!mIsInEditMode) {
            mSelectedOfflineCaches.clear();
        }
        notifyDataSetChanged();
    }

    public boolean isInEditMode(){
        return mIsInEditMode;
    }

    public interface OnItemLongClickListener{
        void onItemLongClick(int position, View itemView);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(OfflineCache bean, boolean isChecked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.mOnCheckedChangeListener = onCheckedChangeListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener){
        this.mOnItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.recycler_item_offline_cache, parent, false);
            return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((ViewHolder)holder).bindData(position, mOfflineCaches.get(position));
    }

    @Override
    public int getItemCount() {
        // A null data list is treated as empty.
        return mOfflineCaches == null ? 0 : mOfflineCaches.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        View mItemView;
        TextView mTvName;
        CheckBox mCheckBox;

        /**
         * Position and item are saved at bind time, so the click handlers report the row as it was
         * last bound.
         */
        int mPosition;
        OfflineCache mBean;
        public ViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.check_box);

            mItemView.setOnClickListener(this);
        }

        public void bindData(int position, OfflineCache bean){
            this.mPosition = position;
            this.mBean = bean;

            mTvName.setText(bean == null ? "" : bean.toString());
            mCheckBox.setVisibility(mIsInEditMode ? View.VISIBLE : View.GONE);
            // Checked state is recomputed from the shared selection on each bind; otherwise a
            // recycled holder would keep another row's state.
            mCheckBox.setChecked(mSelectedOfflineCaches.contains(mBean));

            // Long press is wired only outside edit mode, so it cannot fire while rows are being
            // selected.
            mItemView.setOnLongClickListener(mIsInEditMode ? null : this);
        }

        @Override
        public void onClick(View v) {
            // Taps outside edit mode do nothing here. In edit mode the checkbox is flipped first,
            // and its new state decides whether the item is added to or removed from the
            // selection.
            if(mIsInEditMode){
                mCheckBox.setChecked(!mCheckBox.isChecked());
                if(mCheckBox.isChecked()){
                    mSelectedOfflineCaches.add(mBean);
                    if (null != mOnCheckedChangeListener) {
                        mOnCheckedChangeListener.onCheckedChanged(mBean, true);
                    }
                } else{
                    mSelectedOfflineCaches.remove(mBean);
                    if (null != mOnCheckedChangeListener) {
                        mOnCheckedChangeListener.onCheckedChanged(mBean, false);
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns true, consuming the long press, only when a listener received it.
            boolean result = false;
            if(mOnItemLongClickListener != null){
                mOnItemLongClickListener.onItemLongClick(mPosition, v);
                result = true;
            }
            return result;
        }
    }

    /** 选中全部 */
    public void checkAll(){
        // Clearing first replaces the selection with every item, so repeated calls leave no
        // duplicates.
        mSelectedOfflineCaches.clear();
        mSelectedOfflineCaches.addAll(mOfflineCaches);
        notifyDataSetChanged();
    }

    /** 取消全部 */
    public void uncheckAll(){
        mSelectedOfflineCaches.clear();
        notifyDataSetChanged();
    }

    public List<OfflineCache> getSelectedOfflineCaches() {
        // Returns the live selection list, so changes the caller makes show up in the rows after
        // the next bind.
        return mSelectedOfflineCaches;
    }

    public int getSelectedOfflineCachesCount() {
        return mSelectedOfflineCaches == null ? 0 : mSelectedOfflineCaches.size();
    }
}
