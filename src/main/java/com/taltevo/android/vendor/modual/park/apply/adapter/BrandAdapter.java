/*
 * Feeds a PinnedSectionListView with a list of Item rows, where rows of type 0 are pinned section
 * headers and rows of type 1 are entries. getView inflates one of two layouts by type and reuses a
 * holder cached in each row view's tag. It also hides an entry's divider when the next row is a
 * header. Section lookups for the SectionIndexer are keyed on the first character of each row's
 * text, not on a sections array.
 */
package com.taltevo.android.vendor.modual.park.apply.adapter;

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
import com.taltevo.android.sdk.widget.pinnedsectionlistview.PinnedSectionListView;
import com.taltevo.android.vendor.modual.park.model.Item;

import java.util.ArrayList;

public class BrandAdapter extends ArrayAdapter<Item> implements
        PinnedSectionListView.PinnedSectionListAdapter, SectionIndexer {

    private LayoutInflater mInflater;
    private ArrayList<Item> items = new ArrayList<>();
    private static final int VIEW_TYPE_COUNT = 2;

    public BrandAdapter(Context context, int resource, ArrayList<Item> items) {
        // Rows are read from the items list, not from ArrayAdapter's own storage, which this super
        // call leaves empty. getCount, getItem and getItemViewType all index into that list.
        super(context, resource);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Recycling relies on ListView handing back a convertView of the same view type, so the
        // holder found in its tag matches the layout chosen below.
        int type = getItemViewType(position);
        Item item = getItem(position);
        // type 0 is a section header, type 1 a regular entry
        if (type == 0) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.simple_list_item_text_header, parent, false);
            }
            GroupViewHolder groupHolder = getGroupHolder(convertView);
            groupHolder.textView.setText(item.text);
        } else if (type == 1) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.simple_list_item_text1, parent, false);
            }
            ChildViewHolder childHolder = getChildHolder(convertView);
            childHolder.textView.setText(item.text);
            // Divider example: for rows header, A, B, header, C, row A shows its divider, B hides
            // it because the next row is a header, and C, being last, shows it.
            if (position + 1 < getCount()) {
                int nextItemViewType = getItemViewType(position + 1);
                if (nextItemViewType == 0) {
                    childHolder.divider.setVisibility(View.GONE);
                } else {
                    childHolder.divider.setVisibility(View.VISIBLE);

                }
            } else {
                childHolder.divider.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    private GroupViewHolder getGroupHolder(View convertView) {
        GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    private ChildViewHolder getChildHolder(View convertView) {
        ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows stay pinned at the top while the list scrolls.
        return viewType == 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every Item.type must be 0 or 1, because ListView requires view types from 0 to
        // getViewTypeCount() minus one.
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
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Returns the first row whose text starts with the character whose code equals
        // sectionIndex, or -1 if there is none. For example, 65 finds the first row beginning with
        // 'A'. Each scanned row's text must be non-empty, since charAt(0) throws on an empty
        // string.
        final int itemCount = getCount();
        int position = -1;
        for (int i = 0; i < itemCount; i++) {
            final char firstChar = items.get(i).text.charAt(0);
            if (firstChar == sectionIndex) {
                position = i;
                break;
            }
        }
        return position;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section number is the code of the first character, so a row reading Audi maps to 65,
        // the value getPositionForSection searches for.
        return items.get(position).text.charAt(0);
    }


    static class ChildViewHolder {
        TextView textView;
        View divider;

        /**
         * Both row layouts look up android.R.id.text1; the entry layout also needs a view with the
         * id R.id.divider.
         */
        private ChildViewHolder(View view) {
            textView = (TextView) view.findViewById(android.R.id.text1);
            divider = view.findViewById(R.id.divider);
        }
    }

    static class GroupViewHolder {
        TextView textView;

        private GroupViewHolder(View view) {
            textView = (TextView) view.findViewById(android.R.id.text1);
        }
    }
}
