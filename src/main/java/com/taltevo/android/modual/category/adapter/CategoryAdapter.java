/*
 * Backs a list of categories in which each row shows a category name and shows the check image
 * only on the row whose id equals the value given to setCheckId. Each row view is inflated once
 * and then reused, with its child views cached in a Holder stored in the view's tag.
 */
package com.taltevo.android.modual.category.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.rest.category.CategoryDTO;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    /**
     * The constructor replaces this list with the caller's list reference, so later changes the
     * caller makes to that list show up in getCount and getView.
     */
    private ArrayList<CategoryDTO> dataSet = new ArrayList<>();
    /**
     * Starts at 0 until setCheckId is called; a category whose id is null never matches it,
     * because getView checks for null first.
     */
    private long mCheckedId;

    public CategoryAdapter(Context context, ArrayList<CategoryDTO> data) {
        this.mInflater = LayoutInflater.from(context);
        this.dataSet = data;
    }

    /**
     * Only stores the id. Rows already on screen keep their old check state until the list binds
     * them again, for example after notifyDataSetChanged.
     */
    public void setCheckId(long checkId) {
        this.mCheckedId = checkId;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public CategoryDTO getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        CategoryDTO category = getItem(position);
        // A null category or a null id maps to 0 rather than throwing while the Long is unboxed.
        return category != null && category.getId() != null ? category.getId() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(null == convertView){
            convertView = mInflater.inflate(R.layout.list_item_category, parent, false);
        }
        Holder holder = getHolder(convertView);
        CategoryDTO categoryDTO = dataSet.get(position);
        if (categoryDTO != null) {
            String displayName =categoryDTO.getName();
            holder.tvDisplayName.setText(displayName);
            // The null check must come first, because the Long is unboxed to compare it with the
            // primitive mCheckedId, and unboxing a null id would throw a NullPointerException.
            if(categoryDTO.getId() != null && categoryDTO.getId() == mCheckedId){
                holder.imgCheckable.setVisibility(View.VISIBLE);
            }else{
                holder.imgCheckable.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Creates and tags a Holder the first time a view is seen, so that findViewById runs once per
     * inflated view and not on every bind.
     */
    public Holder getHolder(View rootView){
        Holder holder = (Holder) rootView.getTag();
        if(null == holder){
            holder = new Holder(rootView);
            rootView.setTag(holder);
        }
        return holder;
    }

    class Holder {
        private TextView tvDisplayName;
        private ImageView imgCheckable;

        public Holder(View root) {
            tvDisplayName = (TextView) root.findViewById(R.id.tv_display_name);
            imgCheckable = (ImageView) root.findViewById(R.id.img_checkable);
        }
    }


}
