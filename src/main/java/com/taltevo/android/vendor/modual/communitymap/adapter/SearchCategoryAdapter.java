/*
 * RecyclerView adapter that shows search categories laid out three to a row, as the divider rule
 * below assumes. Each bind sets the category name, shows or hides the item's divider by position,
 * and installs a click listener. The listener opens SearchDetailsListActivity for the category's
 * content type and name.
 */
package com.taltevo.android.vendor.modual.communitymap.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.communitymap.activity.SearchDetailsListActivity;
import com.taltevo.rest.community_map.CommunityMapSearchTypeDTO;

import java.util.ArrayList;
import java.util.List;

public class SearchCategoryAdapter extends RecyclerView.Adapter<SearchCategoryAdapter.ViewHolder> {

    /**
     * Replaced by the constructor argument, which getItemCount and onBindViewHolder read directly,
     * so it must not be null.
     */
    private List<CommunityMapSearchTypeDTO> mDTOs = new ArrayList<>();

    public SearchCategoryAdapter(List<CommunityMapSearchTypeDTO> dtos) {
        mDTOs = dtos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_search_category, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindView(position, mDTOs.get(position));
    }

    @Override
    public int getItemCount() {
        return mDTOs.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        View item;
        TextView tvName;
        View line; //横分割线

        public ViewHolder(View itemView) {
            super(itemView);
            item = itemView;
            tvName = (TextView)itemView.findViewById(R.id.tv_name);
            line = itemView.findViewById(R.id.line);
        }

        public void bindView(int position, final CommunityMapSearchTypeDTO dto) {
            if (dto != null) {
                // A missing name is shown as a single space rather than as empty text.
                tvName.setText(Utils.isNullString(dto.getName()) ? " " : dto.getName());

                // With 7 items, positions 2, 5 and 6 hide the line: 2 and 5 leave remainder 2, and
                // 6 is the last index. Every other position shows it again, which undoes the
                // hiding left on a recycled holder.
                if (position % 3 == 2 || position == mDTOs.size() - 1) { //每行最后一列和最后一条记录不显示横分割线
                    line.setVisibility(View.GONE);
                } else {
                    line.setVisibility(View.VISIBLE);
                }

                // The listener is replaced on every bind, so a recycled holder opens the category
                // of the dto it now shows. The first argument passed is always an empty string.
                item.setOnClickListener(new MildClickListener() {
                    @Override
                    public void onMildClick(View v) {
                        SearchDetailsListActivity.actionActivity(v.getContext(), "", dto.getContentType(), dto.getName());
                    }
                });
            }
        }
    }
}
