/*
 * Feeds a list of comment wrappers to a RecyclerView. Every row is created from the same layout,
 * and binding is delegated to CommentViewHolder, which swaps in the type-specific content view
 * itself. The listeners are handed to each holder when it is created, so setting them after
 * holders exist does not reach those holders.
 */
package com.taltevo.android.comment.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.comment.OnItemClickListener;
import com.taltevo.android.comment.OnItemLongClickListener;
import com.taltevo.android.comment.entity.CommentDTOWrapper;

import java.util.ArrayList;
import java.util.List;

public class CommentRecycleAdapter extends RecyclerView.Adapter {

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    /**
     * Starts empty so getItemCount works before setData is called.
     */
    private List<CommentDTOWrapper> commentDTOWrappers = new ArrayList<>();
    private Activity activity;

    public CommentRecycleAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it appear once the
     * caller notifies the adapter; nothing is notified here.
     */
    public void setData(List<CommentDTOWrapper> data) {
        this.commentDTOWrappers = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because all rows share one holder type, and the different content
        // kinds are handled at bind time.
        CommentViewHolder holder = CommentViewHolder.createViewHolder(activity, parent, R.layout.list_item_comment);
        holder.setOnItemClickListener(onItemClickListener);
        holder.setOnItemLongClickListener(onItemLongClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null) ((CommentViewHolder) holder).bindData(position, commentDTOWrappers.get(position));
    }

    @Override
    public int getItemCount() {
        return commentDTOWrappers.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }
}
