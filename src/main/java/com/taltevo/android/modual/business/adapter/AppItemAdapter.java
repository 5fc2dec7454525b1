/*
 * Renders launchpad items as grid cells and lets the user toggle each one on or off the launchpad
 * through add or delete requests. getView binds each cell through a tagged ItemViewHolder, and a
 * shared click listener sends a tap to one of two places: the add/delete toggle or the external
 * OnItemListener. The toggle shows only while manage mode is on, and AppManageUtils.isAppChecked
 * decides whether a tap sends a delete or an add request. When a request completes, onRestComplete
 * sets the item's display flag to DISPLAY or HIDE and refreshes the adapter, so the toggle image
 * is redrawn.
 */
package com.taltevo.android.modual.business.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.modual.business.utils.AppManageUtils;
import com.taltevo.android.modual.launchpad.modual.LaunchpadItem;
import com.taltevo.android.modual.launchpad.navigator.DragAndDropGridView;
import com.taltevo.android.modual.launchpad.navigator.SpanVariableGridView;
import com.taltevo.android.rest.launchpad.AddLaunchPadItemBySceneRequest;
import com.taltevo.android.rest.launchpad.DeleteLaunchPadItemBySceneRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.imageview.RoundRectangleImageView;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.launchpad.ItemDisplayFlag;
import com.taltevo.rest.ui.launchpad.AddLaunchPadItemBySceneCommand;
import com.taltevo.rest.ui.launchpad.DeleteLaunchPadItemBySceneCommand;

import java.util.List;

/**
 * 商品列表适配器
 *
 */
public class AppItemAdapter extends ArrayAdapter<LaunchpadItem> implements RestCallback {
    /**
     * Used as the queue tag for every request this adapter sends through RestRequestManager.
     */
    private final static String TAG = AppItemAdapter.class.getName();

    private Activity mContext;
    private LayoutInflater mLayoutInflater = null;
    private DragAndDropGridView mGridView;

    /**
     * Request ids let onRestComplete tell an add result from a delete result, since both report
     * through the same callback.
     */
    private static final int REST_ID_ADD_LAUNCHPAD_ITEM = 1;
    private static final int REST_ID_DELETE_LAUNCHPAD_ITEM = 2;

    /**
     * Read only in getView, so a change through setManageEnable shows up only after the adapter
     * redraws its views.
     */
    private boolean mManageEnable = false;
    private OnItemListener mOnItemListener;

    /**
     * The list goes to ArrayAdapter, so getItem(position) in getView reads from it.
     */
    public AppItemAdapter(final Activity context, final DragAndDropGridView gridView, List<LaunchpadItem> plugins) {
        super(context, R.layout.grid_item_app, plugins);
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mGridView = gridView;
    }

    public void setManageEnable(boolean isEnable) {
        mManageEnable = isEnable;
    }

    public OnItemListener getOnItemListener() {
        return mOnItemListener;
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        mOnItemListener = onItemListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = mLayoutInflater.inflate(R.layout.grid_item_app, parent, false);
        }

        LaunchpadItem item = getItem(position);

        // The span is rebuilt from the current item on every bind, because a recycled view still
        // carries the layout params of the item it showed before.
        SpanVariableGridView.LayoutParams layoutParams = new SpanVariableGridView.LayoutParams(convertView.getLayoutParams());
        layoutParams.span = item.navItem.spans;
        convertView.setLayoutParams(layoutParams);

        ItemViewHolder holder = getHolder(convertView, item, position);
        holder.itemDescription.setText(item.navItem.desc);
        RequestManager.applyPortrait(holder.itemIcon, R.drawable.uikit_default_icon,
                item.launchPadItemDTO.getIconUrl());
        // The toggle is removed from layout with GONE outside manage mode, so it takes no space
        // then.
        holder.imgAddable.setVisibility(mManageEnable ? View.VISIBLE : View.GONE);
        // The same checked test decides which request the toggle sends, so the image shown always
        // matches the action a tap will take.
        if (AppManageUtils.isAppChecked(item)) {
            holder.imgAddable.setBackgroundResource(R.drawable.launchpad_navigator_default_checked_btn);
        } else {
            holder.imgAddable.setBackgroundResource(R.drawable.ic_launchpad_app_unchecked);
        }
        return convertView;
    }

    /**
     * Receives a tap on the cell body with the bound position and item.
     */
    public static interface OnItemListener {
        void onItemClick(int position, LaunchpadItem entity);
    }

    /**
     * Reuses the holder stored in the view's tag and always overwrites its item and position. The
     * holder's click listener reads these fields, so without the overwrite a recycled cell would
     * add, delete or report its previous item.
     */
    public ItemViewHolder getHolder(View view, LaunchpadItem item, int position) {
        ItemViewHolder holder = (ItemViewHolder) view.getTag();
        if (null == holder) {
            holder = new ItemViewHolder(view, item, position);
            view.setTag(holder);
        }
        holder.item = item;
        holder.position = position;
        return holder;
    }

    /**
     * Caches child views and the currently bound item for one cell; it is created once per
     * inflated view.
     */
    private class ItemViewHolder {
        TextView itemDescription;
        RoundRectangleImageView itemIcon;
        public View view;
        public LaunchpadItem item;
        public int position;

        RelativeLayout layoutContainer;
        LinearLayout layoutAddable;
        ImageView imgAddable;

        /**
         * The toggle views are null-checked, but layout_container is used directly, so
         * grid_item_app must contain a RelativeLayout with that id.
         */
        ItemViewHolder(View view, LaunchpadItem item, int position) {
            itemDescription = (TextView) view.findViewById(R.id.tv_desc);
            itemIcon = (RoundRectangleImageView) view.findViewById(R.id.img);
            itemIcon.setConfig(new NetworkImageView.Config(1));
            layoutContainer = (RelativeLayout) view.findViewById(R.id.layout_container);
            layoutAddable = (LinearLayout) view.findViewById(R.id.layout_addable);
            imgAddable = (ImageView) view.findViewById(R.id.img_addable);
            if (null != itemDescription) {
                itemDescription.setGravity(Gravity.CENTER);
            }
            this.view = view;
            this.item = item;
            this.position = position;

            if(null != imgAddable){
                imgAddable.setOnClickListener(onClickListener);
            }
            if (null != layoutAddable){
                layoutAddable.setOnClickListener(onClickListener);
            }

            layoutContainer.setOnClickListener(onClickListener);
        }

        /**
         * One listener instance serves the toggle image, its layout and the container, so it
         * switches on the clicked view's id.
         */
        public MildClickListener onClickListener = new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                switch (v.getId()){
                    // Tapping either the toggle image or its surrounding layout does the same
                    // thing: delete when checked, otherwise add.
                    case R.id.layout_addable:
                    case R.id.img_addable:{
                        if (AppManageUtils.isAppChecked(item)) {
                            deleteItem(item);
                        } else {
                            addItem(item);
                        }
                    }
                    break;
                    // Nothing happens on a body tap if no OnItemListener has been set.
                    case R.id.layout_container:{
                        if (null != mOnItemListener) {
                            mOnItemListener.onItemClick(position, item);
                        }
                    }
                    break;
                }
            }
        };
    }

    /**
     * Shows a failure toast and sends nothing if the item or its DTO is null. Otherwise the
     * request carries the item itself, so onRestComplete can get it back from the request and
     * update its flag.
     */
    private void deleteItem(LaunchpadItem launchPadItem) {
        if (null == launchPadItem || null == launchPadItem.launchPadItemDTO) {
            ToastManager.showToastShort(mContext, R.string.toast_do_failure);
            return;
        }
        DeleteLaunchPadItemBySceneCommand cmd = new DeleteLaunchPadItemBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setId(launchPadItem.launchPadItemDTO.getId());
        DeleteLaunchPadItemBySceneRequest request = new DeleteLaunchPadItemBySceneRequest(mContext, cmd, launchPadItem);
        request.setRestCallback(this);
        request.setId(REST_ID_DELETE_LAUNCHPAD_ITEM);
        RestRequestManager.addRequest(request.call(), TAG);
    }

    /**
     * Mirrors deleteItem but builds the add command; the scene token and the DTO id identify which
     * launchpad entry is affected.
     */
    private void addItem(LaunchpadItem launchPadItem) {
        if (null == launchPadItem || null == launchPadItem.launchPadItemDTO) {
            ToastManager.showToastShort(mContext, R.string.toast_do_failure);
            return;
        }
        AddLaunchPadItemBySceneCommand cmd = new AddLaunchPadItemBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setId(launchPadItem.launchPadItemDTO.getId());
        AddLaunchPadItemBySceneRequest request = new AddLaunchPadItemBySceneRequest(mContext, cmd, launchPadItem);
        request.setRestCallback(this);
        request.setId(REST_ID_ADD_LAUNCHPAD_ITEM);
        RestRequestManager.addRequest(request.call(), TAG);
    }

    /**
     * Casts the request according to its id. A successful add marks the item DISPLAY and a
     * successful delete marks it HIDE, then the grid is redrawn. It returns true for these two ids
     * and false for any other.
     */
    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case REST_ID_ADD_LAUNCHPAD_ITEM: {
                AddLaunchPadItemBySceneRequest r = (AddLaunchPadItemBySceneRequest)request;
                LaunchpadItem launchpadItem = r.getLaunchpadItem();
                if (null != launchpadItem){
                    launchpadItem.launchPadItemDTO.setDisplayFlag(ItemDisplayFlag.DISPLAY.getCode());
                    notifyDataSetChanged();
                }
            }
            return true;
            case REST_ID_DELETE_LAUNCHPAD_ITEM: {
                DeleteLaunchPadItemBySceneRequest r = (DeleteLaunchPadItemBySceneRequest)request;
                LaunchpadItem launchpadItem = r.getLaunchpadItem();
                if (null != launchpadItem){
                    launchpadItem.launchPadItemDTO.setDisplayFlag(ItemDisplayFlag.HIDE.getCode());
                    notifyDataSetChanged();
                }
            }
                return true;
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        return false;
    }
}
