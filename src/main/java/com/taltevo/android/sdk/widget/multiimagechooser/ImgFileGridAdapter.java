/*
 * Adapts a list of GridItem records to grid cells built in code, each an image with a check box in
 * its top end corner. Binding loads the thumbnail through the shared BitmapProvider and sets the
 * box from the item. Clicks go to the onItemOptions listener, which owns the checked state.
 * Recycled cells are rebound with fresh listeners for their new position.
 */
package com.taltevo.android.sdk.widget.multiimagechooser;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taltevo.android.sdk.widget.MildClickListener;

import java.util.ArrayList;

/**
 * Square picture cells with a check box; the box reports onItemChecked, the picture onItemClicked.
 */
public class ImgFileGridAdapter extends BaseAdapter {

    public static class GridItem {
        /**
         * Read on each bind; the adapter never writes it.
         */
        public boolean isChecked;
        public String path;
    }

    public interface onItemOptions {
        void onItemChecked(int position);

        void onItemClicked(String path);
    }

    private final Context mContext;
    private final BitmapProvider mBitmapProvider;
    private final ArrayList<GridItem> mItems;
    private final onItemOptions mListener;

    public ImgFileGridAdapter(Context context, BitmapProvider bitmapProvider, ArrayList<GridItem> items, onItemOptions listener) {
        mContext = context;
        mBitmapProvider = bitmapProvider;
        mItems = items;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public GridItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            FrameLayout cell = new FrameLayout(mContext);
            // The height is a quarter of the grid's width, or of the screen width before the grid
            // is laid out.
            int size = parent.getWidth() > 0 ? parent.getWidth() / 4 : mContext.getResources().getDisplayMetrics().widthPixels / 4;
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            ImageView image = new ImageView(mContext);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Added first, so getChildAt(0) is the image and getChildAt(1) is the box.
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            CheckBox check = new CheckBox(mContext);
            cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            convertView = cell;
        }
        FrameLayout cell = (FrameLayout) convertView;
        ImageView image = (ImageView) cell.getChildAt(0);
        CheckBox check = (CheckBox) cell.getChildAt(1);
        final GridItem item = mItems.get(position);
        // Tags the image with this item's path, so a late decode for the cell's previous path is
        // not shown.
        mBitmapProvider.load(position, image);
        check.setChecked(item.isChecked);
        // Listeners are set on each bind so a recycled cell reports its current position and path.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity decides; the box shows its decision after notifyDataSetChanged.
                ((CheckBox) v).setChecked(item.isChecked);
                // The position indexes mItems, so the listener can look the item up with getItem.
                mListener.onItemChecked(position);
            }
        });
        image.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // Reports the item's path rather than its position.
                mListener.onItemClicked(item.path);
            }
        });
        return convertView;
    }
}
