/*
 * Shows a list of search categories by name and opens the detail list for a category when its row
 * is tapped. The adapter passes each position and its SearchTypeDTO to the view holder, which sets
 * the name, decides whether the divider line shows and attaches the click handler. The holder
 * reads the adapter's data list to find the last position, so the list must not change size
 * between counting and binding.
 */
package com.taltevo.android.vendor.modual.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.vendor.modual.search.SearchDetailsListActivity;
import com.taltevo.rest.ui.user.SearchTypeDTO;

import java.util.List;

public class SearchCategoryAdapter extends RecyclerView.Adapter<SearchCategoryAdapter.SearchViewHolder> {

    private Context mContext;
    private List<SearchTypeDTO> mData;

    public SearchCategoryAdapter(Context context, List<SearchTypeDTO> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_search_category, parent, false);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        holder.bindView(position, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class SearchViewHolder extends RecyclerView.ViewHolder {
        View item;
        TextView tvName;
        View line;

        public SearchViewHolder(View itemView) {
            super(itemView);
            item = itemView;
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            line = itemView.findViewById(R.id.line);
        }

        public void bindView(int position, final SearchTypeDTO dto) {
            // A null entry returns early, so the row keeps whatever text, divider state and click
            // listener it had from its previous binding.
            if (null == dto) {
                return;
            }

            tvName.setText(dto.getName() == null ? " " : dto.getName());
            // The divider is hidden on every third row (positions 2, 5, 8, ...) and on the last
            // row. For a list of 5, positions 2 and 4 hide it, and positions 0, 1 and 3 show it.
            if (position % 3 == 2 || position == mData.size() - 1) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name is read when the row is tapped, not when it is bound, and the same
                    // DTO captured at bind time supplies the content type.
                    String typeName = dto.getName();
                    SearchDetailsListActivity.actionActivity(mContext, "", dto.getContentType(), typeName);
                }
            });
        }
    }

}
