/*
 * Feeds a list view with lease projects, where each row shows a poster image loaded from its URL,
 * the project name and a plain-text description. Rows are inflated once and then recycled.
 * getHolder caches each row's child views in the row's tag so that later binds skip the lookups.
 * getView rewrites every field on each bind.
 */
package com.taltevo.android.vendor.modual.enterprisesettled.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.tools.StringUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.rest.techpark.expansion.LeaseProjectDTO;

import java.util.ArrayList;
import java.util.List;

public class AllLeaseProjectAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor replaces this with the caller's list and keeps it without copying, so
     * changes the caller makes to that list show on the next bind.
     */
    private List<LeaseProjectDTO> mDTOs = new ArrayList<>();

    public AllLeaseProjectAdapter(Context context,List<LeaseProjectDTO> mDTOs) {
        this.context = context;
        this.mDTOs = mDTOs;
    }

    @Override
    public int getCount() {
        return mDTOs.size();
    }

    @Override
    public LeaseProjectDTO getItem(int position) {
        return mDTOs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still carries the previous item's text, which is why each field below is
        // set on both branches.
        if (null == convertView) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_enterprise_settle, parent, false);
        }
        LeaseProjectDTO leaseProjectDTO = mDTOs.get(position);
        ViewHolder viewHolder = getHolder(convertView);
        viewHolder.poster.setConfig(new NetworkImageView.Config(3));
        RequestManager.applyPortrait(viewHolder.poster,leaseProjectDTO.getPosterUrl());

        if(!Utils.isNullString(leaseProjectDTO.getName())) {
            viewHolder.title.setText(leaseProjectDTO.getName());
        }else {
            viewHolder.title.setText("");
        }
        if(!Utils.isNullString(leaseProjectDTO.getDescription())) {
            // The description is trimmed before and after tag stripping, so outer whitespace
            // around the markup never reaches the view. If nothing is left, the field is cleared
            // instead of keeping an old value.
            String description = StringUtils.stripTags(leaseProjectDTO.getDescription().trim()).trim();
            if (!Utils.isNullString(description)){
                viewHolder.desc.setText(description);
            }else {
                viewHolder.desc.setText("");
            }
        }else {
            viewHolder.desc.setText("");
        }

        return convertView;
    }
    private ViewHolder getHolder(View view) {
        // The tag holds the ViewHolder made on this row view's first bind. A null tag means the
        // view has just been inflated.
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }
    static class ViewHolder {

        private NetworkImageView poster;
        private TextView title;
        private TextView desc;

        public ViewHolder(View view) {
            this.poster = (NetworkImageView) view.findViewById(R.id.img_enterprise);
            this.title = (TextView)view.findViewById(R.id.showEnterpriseName);
            this.desc = (TextView)view.findViewById(R.id.tv_desc);
        }
    }
}
