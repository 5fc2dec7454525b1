/*
 * Binds LaunchpadItem objects to launchpad grid cells in one of four styles chosen by
 * NavSupportType at construction. getView inflates the style's layout for a new cell, gives it a
 * span from the item's NavItem and binds through an ItemViewHolder cached in the view tag. Gallery
 * cells show only the icon, sized to the item's height/width ratio once the icon is measured;
 * other styles show the label, a palette or white background, and delete and add badges controlled
 * by the support and active flags. Taps on a cell or badge go through the holder to
 * OnNavItemDelete, and items matching guide masks get a guide indicator.
 */
package com.taltevo.android.modual.launchpad.navigator;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.modual.launchpad.LaunchPadConstant;
import com.taltevo.android.modual.launchpad.modual.LaunchpadItem;
import com.taltevo.android.sdk.widget.imageview.RoundRectangleImageView;
import com.taltevo.android.vendor.modual.guide.GuideConst;
import com.taltevo.android.vendor.modual.guide.GuideIndicateManager;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.rest.namespace.MaskDTO;

import java.util.List;

public class NavAdapter extends ArrayAdapter<LaunchpadItem> implements SpanVariableGridView.CalculateChildrenPosition {
    private final static String TAG = NavAdapter.class.getName();
    private LayoutInflater mLayoutInflater = null;
    /**
     * Set only in the constructor; it decides which layout new cells inflate, so recycled cells
     * always match it.
     */
    private NavSupportType mType = NavSupportType.DEFAULT;
    /**
     * A badge shows only when both its support flag and its active flag are true. The setters only
     * store the flags, so cells already on screen change only when getView runs again.
     */
    private boolean deleteSupport = false;
    private boolean deleteActive = false;
    private boolean addSupport = false;
    private boolean addActive = false;
    private OnNavItemDelete onNavItemDelete;

    private Context mContext;

    private DragAndDropGridView mGridView;

    public NavAdapter(Context context, DragAndDropGridView originalView, List<LaunchpadItem> plugins, NavSupportType type, OnNavItemDelete onNavItemDelete) {
        super(context, R.layout.navigator_item_metro, plugins);
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        mType = type;
        mGridView = originalView;
        this.onNavItemDelete = onNavItemDelete;
    }

    public void insertItem(LaunchpadItem item, int index) {
        // Only the index of an existing position, 0 to getCount()-1, is accepted; appending at
        // getCount() or any other index is silently ignored, so nothing can be inserted into an
        // empty adapter.
        if (index >= 0 && index <= getCount() - 1) {
            insert(item, index);
        }

    }

    public boolean removeItem(LaunchpadItem item) {
        remove(item);
        return true;
    }

    public void setDeleteSupport(boolean value) {
        this.deleteSupport = value;
    }

    public void setDeleteActive(boolean deleteActive) {
        this.deleteActive = deleteActive;
    }

    public void setAddSupport(boolean addSupport) {
        this.addSupport = addSupport;
    }

    public void setAddActive(boolean addActive) {
        this.addActive = addActive;
    }

    public boolean isAddActive() {
        return this.addActive;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a new cell is inflated; a recycled convertView keeps its layout, which matches
        // because mType does not change.
        if (convertView == null) {

            switch (mType) {
                case DEFAULT:
                    convertView = mLayoutInflater.inflate(R.layout.navigator_item_default, parent, false);
                    break;

                case METRO:
                    convertView = mLayoutInflater.inflate(R.layout.navigator_item_metro, parent, false);
                    break;

                case LIGHT:
                    convertView = mLayoutInflater.inflate(R.layout.navigator_item_light, parent, false);
                    break;

                case GALLERY:
                    convertView = mLayoutInflater.inflate(R.layout.navigator_item_gallery, parent, false);
                    break;

                default:
                    convertView = mLayoutInflater.inflate(R.layout.navigator_item_default, parent, false);
                    break;


            }
        }

        LaunchpadItem item = this.getItem(position);

        // Rebuilt on every bind because a recycled cell may have held an item with a different
        // span.
        SpanVariableGridView.LayoutParams lp = new SpanVariableGridView.LayoutParams(convertView.getLayoutParams());
        lp.span = item.navItem.spans;
        convertView.setLayoutParams(lp);


        // The holder is refreshed with this item and position so its click listener reports the
        // right one.
        ItemViewHolder itemHolder = getHolder(convertView, item, position, onNavItemDelete);

        if (mType == NavSupportType.GALLERY) {
            // In gallery mode the icon height follows the item's ratio, and no label, background
            // or badge is set.
            updateItemHeight(itemHolder.itemIcon, item.navItem.hwScale);
            itemHolder.itemIcon.setImageMaxWidth(0);
            itemHolder.itemIcon.setImageMaxHeight(0);
            RequestManager.applyPortrait(itemHolder.itemIcon, item.launchPadItemDTO.getIconUrl());
        } else {
            itemHolder.itemDescription.setText(item.navItem.desc);
            // A negative palette index falls back to white, and the modulo keeps a larger index
            // inside the palette. Non-metro styles always use white.
            if (mType != null && mType == NavSupportType.METRO && item.navItem.bgColor >= 0) {
                itemHolder.layoutContainer.setBackgroundColor(ContextCompat.getColor(mContext, LaunchPadConstant.BACKGROUND_COLOR_METRO[item.navItem.bgColor % LaunchPadConstant.BACKGROUND_COLOR_METRO.length]));
            } else {
                itemHolder.layoutContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_white));
            }

            RequestManager.applyPortrait(itemHolder.itemIcon, R.drawable.uikit_default_icon, item.launchPadItemDTO.getIconUrl());

            // Handle delete button Visibility
            if (!deleteSupport || !deleteActive) {
                itemHolder.imgDeletable.setVisibility(View.GONE);

            } else {
                // The badge is visible only with support on, active on and the item's own flag
                // set; any one of them false hides it.
                itemHolder.imgDeletable.setVisibility(item.navItem.deletable ? View.VISIBLE : View.GONE);
            }

            if (!addSupport || !addActive) {
                itemHolder.imgAddable.setVisibility(View.GONE);
            } else {
                itemHolder.imgAddable.setVisibility(item.navItem.editable ? View.VISIBLE : View.GONE);
            }
        }
        // Runs for every style, gallery included.
        addGuideIndicate(item, convertView);
        return convertView;
    }


    @Override
    public void onCalculatePosition(View view, int position, int elements, int columns) {

    }

    /**
     * A holder is created once per view and cached in its tag. An existing holder is returned
     * after taking the new item, position and listener.
     */
    public ItemViewHolder getHolder(View convertView, LaunchpadItem item, int position, OnNavItemDelete listener) {
        ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ItemViewHolder(convertView, item, position, listener);
            convertView.setTag(holder);
        } else {
            // These fields must be updated because the holder's click listener reads them when
            // tapped; stale values would report the previous item.
            holder.item = item;
            holder.position = position;
            holder.listener = listener;
        }
        return holder;
    }

    public interface OnNavItemDelete {
        void onDeleteItem(LaunchpadItem item, View view);

        void onAddItem(LaunchpadItem item, View view);

        void onItemClicked(int position);
    }


    /**
     * Holds the child views and the item, position and listener from the latest bind.
     */
    private final class ItemViewHolder {
        public TextView itemDescription;
        public RoundRectangleImageView itemIcon;
        public RelativeLayout layoutContainer;
        public ImageView imgDeletable;
        public ImageView imgAddable;
        public View view;
        public LaunchpadItem item;
        public int position;
        public OnNavItemDelete listener;

        /**
         * In this constructor img and layout_container are used without null checks, so every item
         * layout must contain them, while the description and badge views may be missing.
         */
        public ItemViewHolder(View convertView, LaunchpadItem item, int position, OnNavItemDelete listener) {
            itemDescription = (TextView) convertView.findViewById(R.id.tv_desc);
            itemIcon = (RoundRectangleImageView) convertView.findViewById(R.id.img);
            itemIcon.setConfig(new NetworkImageView.Config(1));
            layoutContainer = (RelativeLayout) convertView.findViewById(R.id.layout_container);
            imgDeletable = (ImageView) convertView.findViewById(R.id.img_deletable);
            imgAddable = (ImageView) convertView.findViewById(R.id.img_addable);

            if (itemDescription != null) {
                itemDescription.setGravity(Gravity.CENTER);
            }
            this.view = convertView;
            this.item = item;
            this.position = position;
            this.listener = listener;

            // onClickListener is a field initializer, so it is set before this constructor body
            // runs.
            layoutContainer.setOnClickListener(onClickListener);
            if (imgDeletable != null) {
                imgDeletable.setOnClickListener(onClickListener);
            }
            if (imgAddable != null) {
                imgAddable.setOnClickListener(onClickListener);
            }
        }

        /**
         * One listener serves all three views, dispatching on view id and reading the holder's
         * fields at click time; any other id does nothing.
         */
        public View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.layout_container:
                        listener.onItemClicked(position);
                        break;

                    case R.id.img_deletable:
                        listener.onDeleteItem(item, view);
                        break;

                    case R.id.img_addable:
                        listener.onAddItem(item, view);
                        break;
                }
            }
        };
    }

    /**
     * 设置imageView的高度，实现等比例显示图片
     *
     * @param hwScale 高宽比
     */
    private void updateItemHeight(final View itemImage, final double hwScale) {
        // The width is unknown until the icon is measured, so the height is set from a pre-draw
        // listener. With width 300 and ratio 0.5 the icon becomes 300 by 150.
        if (itemImage == null)
            return;
        ViewTreeObserver vto2 = itemImage.getViewTreeObserver();
        vto2.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                int width = itemImage.getMeasuredWidth();
                // Until a positive width is seen the listener stays registered and retries on each
                // pre-draw; drawing always proceeds because it returns true.
                if (width > 0) {

                    // New RelativeLayout.LayoutParams replace the existing ones, so rules set on
                    // the icon in the layout file are not kept.
                    itemImage.setLayoutParams(new RelativeLayout.LayoutParams(
                            width,
                            (int) (width * hwScale)));

                    // Removed after the first sizing, so each listener resizes once; each bind of
                    // a gallery cell registers a new one.
                    itemImage.getViewTreeObserver().removeOnPreDrawListener(this);
                }

                return true;
            }
        });
    }

    private void addGuideIndicate(LaunchpadItem launchpadItem, View launchpadView) {

        // 如果是引导模式则对应的加入引导图
        if (GuideIndicateManager.getInstance(getContext()).checkShow(mContext)
                && GuideConst.pmMasks != null && GuideConst.pmMasks.size() > 0) {
            for (int i = 0; i < GuideConst.pmMasks.size(); i++) {
                MaskDTO mask = GuideConst.pmMasks.get(i);
                if (mask != null && mask.getId() != null && launchpadItem.launchPadItemDTO.getId() != null && mask.getId().longValue() == launchpadItem.launchPadItemDTO.getId().longValue()) {
                    // A null tip falls back to this default text.
                    String tipText = "指示";
                    if (mask.getTips() == null) {
                        tipText = "指示";
                    } else {
                        tipText = mask.getTips();
                    }
                    int location = 0;
                    boolean dotted = true;
                    // Image types 1 to 4 become the same location number with a dotted indicator;
                    // any other type uses location 0 without dots.
                    if (mask.getImageType() == 1) {
                        location = 1;
                    } else if (mask.getImageType() == 2) {
                        location = 2;
                    } else if (mask.getImageType() == 3) {
                        location = 3;
                    } else if (mask.getImageType() == 4) {
                        location = 4;
                    } else {
                        location = 0;
                        dotted = false;
                    }
                    GuideIndicateManager.getInstance(getContext()).addView(launchpadView, 1, 1, dotted, location, tipText);
                }
            }
        }
    }
}
