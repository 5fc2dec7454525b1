/*
 * Shows one list row per picture folder, each built from a map that holds a picture path, a folder
 * name and a count. getView builds a row of a square thumbnail and two text views only when
 * nothing is recycled, then refills it on every call from the map at that position. Each thumbnail
 * is decoded from its file at a sample size that brings its smaller side near the 64dp thumbnail
 * side. The list given to the constructor is kept by reference and read on each call.
 */
package com.taltevo.android.sdk.widget.multiimagechooser;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Folder rows: first picture, folder name and picture count (keys img_path, file_name, file_count).
 */
public class ImgFileListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<HashMap<String, String>> mData;

    public ImgFileListAdapter(Context context, List<HashMap<String, String>> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 64dp in pixels: the thumbnail side, and in quarters and eighths the paddings; e.g. at
        // density 2 it is 128 px, with 32 px side and 16 px top and bottom row padding.
        int size = (int) (64 * mContext.getResources().getDisplayMetrics().density);
        if (convertView == null) {
            LinearLayout row = new LinearLayout(mContext);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(size / 4, size / 8, size / 4, size / 8);
            ImageView image = new ImageView(mContext);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(image, new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(mContext);
            name.setPadding(size / 4, 0, size / 4, 0);
            row.addView(name);
            // The third child holds the count; the code below finds the children by index 0, 1 and
            // 2, so this order must stay.
            row.addView(new TextView(mContext));
            convertView = row;
        }
        LinearLayout row = (LinearLayout) convertView;
        HashMap<String, String> item = mData.get(position);
        String path = item.get("img_path");
        ImageView image = (ImageView) row.getChildAt(0);
        // Clearing first keeps a row whose map has no path from showing the picture of the row it
        // was recycled from.
        image.setImageBitmap(null);
        if (path != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the picture size, so the sample size is known before any
            // pixels are decoded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // The smaller side divided by the thumbnail side, at least 1; e.g. a 3000x2000 picture
            // with size 128 gives 2000 / 128 = 15.
            options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
            options.inJustDecodeBounds = false;
            image.setImageBitmap(BitmapFactory.decodeFile(path, options));
        }
        ((TextView) row.getChildAt(1)).setText(item.get("file_name"));
        ((TextView) row.getChildAt(2)).setText(item.get("file_count"));
        return convertView;
    }
}
