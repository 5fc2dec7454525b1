/*
 * Feeds a PinnedSectionListView with one flat list that mixes header rows (type 0) and enterprise
 * rows (type 1), and keeps header rows pinned while scrolling. The adapter holds its own list
 * reference and overrides getCount, getItem and getItemViewType to read it, so counts and lookups
 * come from that list rather than from ArrayAdapter's own storage. getView picks a layout for each
 * type and reuses a view holder cached in the row's tag. The section methods map positions to the
 * first character of each item's text.
 */
package com.taltevo.android.vendor.modual.communityenterprise.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.sdk.widget.pinnedsectionlistview.PinnedSectionListView;
import com.taltevo.android.vendor.modual.park.model.Item;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;

import java.util.ArrayList;

public class BuildingAdapter extends ArrayAdapter<Item> implements PinnedSectionListView.PinnedSectionListAdapter, SectionIndexer {

    private LayoutInflater mInflater;

    private static final int VIEW_TYPE_COUNT = 2;
    private ArrayList<Item> items = new ArrayList<>();

    public BuildingAdapter(Context context, int textViewResId, ArrayList<Item> items) {
        // textViewResId is passed only to ArrayAdapter; getView inflates rows from fixed layouts,
        // so this id picks no row layout.
        super(context, textViewResId);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The caller's list is kept by reference, so later edits to it show after
        // notifyDataSetChanged; every item's type must be 0 or 1 to match the two view types.
        this.items = items;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        int type = getItemViewType(position);
        Item o = this.getItem(position);
        // type 1: enterprise item, type 0: section header
        switch (type) {
            case 1: {
                // ListView recycles views per view type, so a non-null convertView here was built
                // for an enterprise row and already carries a ChildViewHolder tag.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.list_item_enterprise, parent, false);
                }
                ChildViewHolder holder = getChildHolder(convertView);
                holder.name.setText(o.text);
                RequestManager.applyPortrait(holder.logo, R.drawable.uikit_default_icon, o.avatarUrl);
                holder.address.setText(o.address);
                // The divider is hidden when the next row is a header and shown before another
                // enterprise row, so with a header at position 4, the row at 3 hides it. The last
                // row skips this check and keeps whatever visibility its recycled view last had.
                if((position+1) < getCount()) {
                    if (getItemViewType(position + 1) == 0) {
                        holder.divider.setVisibility(View.INVISIBLE);
                    } else {
                        holder.divider.setVisibility(View.VISIBLE);
                    }
                }
                view = convertView;
                break;
            }
            case 0: {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.simple_list_item_text_header, parent, false);
                }
                GroupViewHolder holder = getGroupHolder(convertView);
                holder.textView.setText(o.text);
                view = convertView;
                break;
            }
        }
        return view;
    }


    /**
     * Builds the holder once per inflated view and stores it as the tag, so later bindings skip
     * the findViewById lookups.
     */
    private GroupViewHolder getGroupHolder(View convertView) {
        GroupViewHolder holder = (GroupViewHolder)convertView.getTag();
        if(null == holder) {
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    private ChildViewHolder getChildHolder(View convertView) {
        ChildViewHolder holder = (ChildViewHolder)convertView.getTag();
        if(null == holder) {
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type field is the view type; ListView needs it between 0 and
        // getViewTypeCount()-1, here 0 or 1.
        return items.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Nullable
    @Override
    public Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Header rows (type 0) are the ones the list keeps stuck to the top while scrolling.
        return viewType == 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Scans from the top and returns the first position whose text starts with the character
        // whose code equals sectionIndex, so 66 matches text beginning with 'B'; -1 when nothing
        // matches. Every item's text must be non-empty, since charAt(0) is read unguarded.
        int count = getCount();
        for(int i = 0; i < count ; i++) {
            char firstChar = items.get(i).text.charAt(0);
            if(firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the first character's code, so text "Block C" yields 66, the code of 'B'.
        return items.get(position).text.charAt(0);
    }


    static class ChildViewHolder {
        NetworkImageView logo;
        TextView name;
        TextView address;
        View divider;

        private ChildViewHolder(View view) {
            this.logo = (NetworkImageView)view.findViewById(R.id.logo);
            this.logo.setConfig(new NetworkImageView.Config(1));
            this.name = (TextView)view.findViewById(R.id.name);
            this.address = (TextView)view.findViewById(R.id.address);
            this.divider = view.findViewById(R.id.divider);
        }
    }

    static class GroupViewHolder {
        TextView textView;

        private GroupViewHolder(View view) {
            // android.R.id.text1 is the id the header layout must give its text view.
            this.textView = (TextView)view.findViewById(android.R.id.text1);
        }
    }
}
