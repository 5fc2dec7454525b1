/*
 * A ViewPager whose private adapter inflates one page per QR key, records live pages by position
 * in mPages and hands each page's four views to the DisplayContentListener to fill in; display
 * also shows or hides the storey chooser. setData replaces the keys and rebuilds all pages. Pages
 * are filled only when created or refreshed, so set the listener and the chooser flag first, or
 * call refresh afterwards.
 */
package com.taltevo.android.plugin.accesscontrol.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.plugin.accesscontrol.model.QrKey;

import java.util.ArrayList;

/**
 * Pages of door-access QR keys: each page shows the QR image, the door name and, if enabled, the
 * lift storey chooser; the listener fills a page in.
 */
public class Gallery extends ViewPager {

    public interface OnGalleryPageChangeListener {
        void onPageChange(int position);
    }

    public interface DisplayContentListener {
        /** views: QR image, title, storey chooser layout, storey text. */
        void displayContent(int position, View... views);
    }

    /**
     * Private copy of the caller's list: setData clears and refills it, so later changes to the
     * caller's list don't reach the pager.
     */
    private final ArrayList<QrKey> mData = new ArrayList<>();
    private final SparseArray<View> mPages = new SparseArray<>();
    private boolean mShowChoosenFloor;
    private DisplayContentListener mDisplayContentListener;

    public Gallery(Context context) {
        this(context, null);
    }

    public Gallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new QrPagerAdapter());
    }

    public void setData(ArrayList<QrKey> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        getAdapter().notifyDataSetChanged();
        // Refills only the current page, and only if its view is already in mPages; otherwise the
        // page is filled when the adapter creates it.
        refresh();
    }

    public void showChoosenFloor(boolean show) {
        mShowChoosenFloor = show;
    }

    public void setOnGalleryPageChangeListener(final OnGalleryPageChangeListener listener) {
        // Each call adds another listener instead of replacing the last, so two calls report every
        // selection twice.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                listener.onPageChange(position);
            }
        });
    }

    public void setDisplayContentListener(DisplayContentListener listener) {
        mDisplayContentListener = listener;
    }

    /** Fills the current page in again. */
    public void refresh() {
        View page = getCurView(getCurrentItem());
        if (page != null) {
            display(getCurrentItem(), page);
        }
    }

    public int getCurSelectIndex() {
        return getCurrentItem();
    }

    public View getCurView(int position) {
        return mPages.get(position);
    }

    private void display(int position, View page) {
        // The page layout must contain layout_choose_floor, qr_iv, tv_door_name and tv_floor;
        // without layout_choose_floor this line throws.
        View floorLayout = page.findViewById(R.id.layout_choose_floor);
        floorLayout.setVisibility(mShowChoosenFloor ? VISIBLE : GONE);
        if (mDisplayContentListener != null) {
            mDisplayContentListener.displayContent(position, page.findViewById(R.id.qr_iv),
                    page.findViewById(R.id.tv_door_name), floorLayout, page.findViewById(R.id.tv_floor));
        }
    }

    private class QrPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-create every page after
            // notifyDataSetChanged, so no stale page survives a data change.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(getContext()).inflate(R.layout.item_accesscontrol_qr_page, container, false);
            container.addView(page);
            mPages.put(position, page);
            display(position, page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Removes the entry only if it still maps to this view, so a page already re-created
            // for the same position during a rebuild is not lost.
            if (mPages.get(position) == object) {
                mPages.remove(position);
            }
        }
    }
}
