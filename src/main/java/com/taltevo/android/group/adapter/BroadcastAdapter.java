/*
 * Lists broadcasts in a RecyclerView with a load-more footer after them. Every position except the
 * last is a broadcast whose list index equals its position. The last position is the footer, whose
 * loading indicator follows isStopLoadingMore. setStopLoadingMore rebinds all rows so the footer
 * reflects the new value.
 */
package com.taltevo.android.group.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.indicator.IndicatorView;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.rest.group.BroadcastDTO;

import java.util.ArrayList;
import java.util.List;

public class BroadcastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM   = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * The constructor replaces this with the caller's list, kept by reference.
     */
    private List<BroadcastDTO> mBroadcastDTOs = new ArrayList<>();
    /**
     * Starts true, so the footer indicator stays hidden until loading is switched on.
     */
    private boolean isStopLoadingMore=true;

    public BroadcastAdapter(List<BroadcastDTO> broadcastDTOs) {
        mBroadcastDTOs=broadcastDTOs;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder=null;
        switch (viewType){
            case TYPE_ITEM:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_broadcast, parent, false);
                holder=new ViewHolder(view);
                break;
            case TYPE_FOOTER:
                View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_load_more, parent, false);
                holder=new FooterViewHolder(footerView);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ViewHolder){
            // No offset is needed because there is no header: position n is index n.
            BroadcastDTO broadcastDTO = mBroadcastDTOs.get(position);
            ((ViewHolder) holder).bindView(broadcastDTO);
        }else if(holder instanceof FooterViewHolder){
            ((FooterViewHolder)holder).setVisibility(isStopLoadingMore?View.GONE:View.VISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // An empty list still has one item, which is the footer at position 0.
        if (position + 1 == getItemCount()) {
            viewType = TYPE_FOOTER;
        } else {
            viewType = TYPE_ITEM;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        // Always one more than the list size, to make room for the footer.
        return mBroadcastDTOs.size() + 1;
    }

    /**
     * notifyDataSetChanged makes the footer rebind with the new visibility.
     */
    public void setStopLoadingMore(boolean stopLoadingMore) {
        isStopLoadingMore = stopLoadingMore;
        notifyDataSetChanged();
    }

    public boolean isStopLoadingMore() {
        return isStopLoadingMore;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle;
        TextView mContent;
        TextView mCreateTime;
        TextView mCreator;

        public ViewHolder(View itemView) {
            super(itemView);
            mTitle=(TextView)itemView.findViewById(R.id.title);
            mContent=(TextView)itemView.findViewById(R.id.content);
            mCreateTime=(TextView)itemView.findViewById(R.id.create_time);
            mCreator=(TextView)itemView.findViewById(R.id.creator);
        }
        /**
         * Sets all four fields on each bind, so a recycled row never keeps another broadcast's
         * text. The time is formatted from the create time's millisecond value.
         */
        public void bindView(BroadcastDTO broadcastDTO){
            mTitle.setText(broadcastDTO.getTitle());
            mCreateTime.setText(DateUtils.formatTime(broadcastDTO.getCreateTime().getTime(), mCreateTime.getContext()));
            mCreator.setText(broadcastDTO.getCreatorName());
            mContent.setText(broadcastDTO.getContent());
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private IndicatorView progressBar;
        public FooterViewHolder(View itemView) {
            super(itemView);
            progressBar=(IndicatorView)itemView.findViewById(R.id.loading_view);
        }
        /**
         * Changes only the indicator's visibility; the footer row keeps its place in the list.
         */
        public void setVisibility(int visibility){
            progressBar.setVisibility(visibility);
        }
    }
}
