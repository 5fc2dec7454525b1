/*
 * Shows tag names in a RecyclerView and reports each tap with the tag at the tapped position. The
 * list is held as given, so the caller changes it and notifies the adapter itself.
 */
package com.taltevo.android.modual.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.rest.hotTag.TagDTO;

import java.util.List;

/**
 * Tag search results, one name a row; a tap reports the row's tag.
 */
public class ActivityTagAdapter extends RecyclerView.Adapter<ActivityTagAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position, TagDTO tagDTO);
    }

    private final List<TagDTO> tags;
    private OnItemClickListener listener;
    private boolean stopLoadingMore;

    public ActivityTagAdapter(List<TagDTO> tags) {
        this.tags = tags;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** True once the last page is shown (the callers page with their own anchor). */
    public void setStopLoadingMore(boolean stopLoadingMore) {
        this.stopLoadingMore = stopLoadingMore;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.text.setText(tags.get(position).getName());
        // A listener is set on each bind. It reads the position when the tap happens, not when the
        // row was bound, so a row that has moved since binding reports its current tag.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = holder.getAdapterPosition();
                // getAdapterPosition returns NO_POSITION (-1) while a row is being removed or
                // before a data change has been laid out; the p >= 0 check skips such taps.
                if (listener != null && p >= 0) {
                    listener.onItemClick(p, tags.get(p));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View view) {
            super(view);
            // text1 is the TextView of the platform layout inflated in onCreateViewHolder.
            text = (TextView) view.findViewById(android.R.id.text1);
        }
    }
}
