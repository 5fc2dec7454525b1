/*
 * Feeds a list of flow nodes into an Android list view, one row per node showing its name, with a
 * check mark on the row whose node id matches the chosen id. Rows are inflated once and recycled,
 * and a holder kept in each row's tag keeps its child views so each bind skips the lookups.
 */
package com.taltevo.android.vendor.modual.workflow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.rest.flow.FlowNodeDTO;

import java.util.List;

public class ChooseNodeAdapter extends BaseAdapter {

    private List<FlowNodeDTO> mData;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Id of the node to mark; 0 marks no row, since binding ignores a chosen id of 0.
     */
    private long mChoosenNodeId;

    public ChooseNodeAdapter(Context context, List<FlowNodeDTO> data) {
        super();

        mContext = context;
        mInflater = LayoutInflater.from(context);

        mData = data;
    }

    /**
     * Only stores the id; rows already on screen keep their old mark until the list redraws them,
     * for example after notifyDataSetChanged.
     */
    public void setChoosenNodeId(long choosenNodeId) {
        this.mChoosenNodeId = choosenNodeId;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public FlowNodeDTO getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        FlowNodeDTO dto = getItem(position);
        return dto == null ? 0 : dto.getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_choose, parent, false);
        }

        FlowNodeDTO object = getItem(position);

        Holder holder = getHolder(convertView);
        holder.bindView(object);

        return convertView;
    }

    /**
     * Creates the holder on a row's first use and caches it in the tag, so later binds of the
     * recycled row reuse the same child-view references.
     */
    public Holder getHolder(View convertView) {
        Holder holder = (Holder) convertView.getTag();
        if (holder == null) {
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    private class Holder {

        TextView tvCategory;
        ImageView imgChecked;
        ImageView imgArrow;
        TextView tvNum;

        public Holder(View convertView) {
            tvCategory = convertView.findViewById(R.id.tv_category);
            imgChecked = convertView.findViewById(R.id.img_checked);
            imgArrow = convertView.findViewById(R.id.img_arrow);
            tvNum = convertView.findViewById(R.id.tv_num);
        }

        public void bindView(FlowNodeDTO flowNodeDTO) {
            // Arrow and number stay hidden in this list; only the name and the check mark can
            // show.
            imgArrow.setVisibility(View.GONE);
            imgChecked.setVisibility(View.GONE);
            tvNum.setVisibility(View.GONE);
            // With chosen id 7, only the node whose id is 7 gets the mark; every other row,
            // including a recycled one that showed it before, hides it.
            if (0 != mChoosenNodeId && mChoosenNodeId == flowNodeDTO.getId()) {
                imgChecked.setVisibility(View.VISIBLE);
            } else
                imgChecked.setVisibility(View.GONE);
            if (null != flowNodeDTO) {
                // A null name shows two spaces, so a recycled row does not keep a previous node's
                // name.
                tvCategory.setText(null == flowNodeDTO.getNodeName() ? "  " : flowNodeDTO.getNodeName());
            }
        }
    }

}
