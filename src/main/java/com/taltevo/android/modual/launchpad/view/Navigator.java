/*
 * Shows one launch-pad group as a grid of items, picking its layout from the group's style code,
 * and fills it from a local cache and from the server at the same time. The fields mStatus,
 * mLocalLoadFinish and mRemoteLoadFinish decide which source wins. Cached data is applied only
 * while the server has not answered or after it failed. A server result replaces the grid unless
 * it matches, as JSON, what is already shown. A long press either enters delete mode or starts a
 * drag. A drop renumbers the items, rewrites the cache and sends a reorder request. A confirmed
 * delete runs an explosion animation, removes the item from the grid and sends a delete request;
 * the cache is updated only when the server reports success. newView must run before bindView,
 * which hides the widget when no container view exists.
 */
package com.taltevo.android.modual.launchpad.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.everhomes.compat.launchpad.LaunchPadLayoutGroupDTO;
import com.taltevo.android.R;
import com.taltevo.android.cache.LaunchPadItemsCache;
import com.taltevo.android.dispatcher.DispatchingController;
import com.taltevo.android.modual.launchpad.LaunchPadLayoutUtils;
import com.taltevo.android.modual.launchpad.event.StatisticsEvent;
import com.taltevo.android.modual.launchpad.modual.LaunchpadItem;
import com.taltevo.android.modual.launchpad.navigator.DragAndDropGridView;
import com.taltevo.android.modual.launchpad.navigator.NavAdapter;
import com.taltevo.android.modual.launchpad.navigator.NavSupportType;
import com.taltevo.android.rest.launchpad.DeleteLaunchPadItemBySceneRequest;
import com.taltevo.android.rest.launchpad.GetLaunchPadItemsRequest;
import com.taltevo.android.rest.launchpad.ReorderLaunchPadItemBySceneRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.explosionfield.ExplosionCallback;
import com.taltevo.android.sdk.widget.explosionfield.ExplosionField;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.launchpad.ActionType;
import com.taltevo.rest.launchpad.CssStyleFlagType;
import com.taltevo.rest.launchpad.GetLaunchPadItemsCommandResponse;
import com.taltevo.rest.launchpad.GetLaunchPadItemsRestResponse;
import com.taltevo.rest.launchpad.LaunchPadItemDTO;
import com.taltevo.rest.launchpad.Style;
import com.taltevo.rest.ui.launchpad.DeleteLaunchPadItemBySceneCommand;
import com.taltevo.rest.ui.launchpad.GetLaunchPadItemsBySceneCommand;
import com.taltevo.rest.ui.launchpad.ReorderLaunchPadItemBySceneCommand;
import com.taltevo.rest.ui.user.LaunchPadItemSort;
import com.taltevo.rest.widget.NavigatorInstanceConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own drag listener, long-click listener and REST callback, so every request it issues
 * reports back here and is told apart by the request id.
 */
public class Navigator extends LaunchPadBaseView implements DragAndDropGridView.DragAndDropListener, AdapterView.OnItemLongClickListener, RestCallback {

    private static final String TAG = Navigator.class.getName();
    /**
     * The request ids below are what onRestComplete, onRestError and onRestStateChanged switch on.
     */
    private static final int REST_GET_LAUNCHPAD_ITEMS = 1;

    private static final int REST_DELETE_LAUNCHPAD_ITEM = 2;
    /**
     * No callback has a case for this id, so results of reorder requests fall through to the
     * default branches and change no state.
     */
    private static final int REST_ID_REORDER_LANCHPAD_ITEM_BY_SCENE = 3;
    private FragmentActivity context;
    private DragAndDropGridView gridView;
    private LinearLayout view;
    private NavAdapter adapter;
    private NavAdapter.OnNavItemDelete onNavItemDelete;
    private NavSupportType type;
    /**
     * The list last applied to the grid, from either the cache or the server. It is compared as
     * JSON against each server result and edited by the background delete task under this object's
     * monitor.
     */
    private List<LaunchPadItemDTO> itemDTOs = new ArrayList<>();
    /**
     * Wrapped items handed to the NavAdapter. Changes here are followed by notifyDataSetChanged,
     * and positions from grid callbacks index into this list.
     */
    private List<LaunchpadItem> items = new LinkedList<>();
    private GetLaunchPadItemsRequest mRequest;
    /**
     * Holds the string form of the latest load command; a load response whose command string
     * differs is ignored as stale.
     */
    private String restTag = "";

    /**
     * Set to false would stop deletable() from changing mDeletableActive or the adapter, and stop
     * long presses from entering delete mode.
     */
    private boolean mDeletableSupport = true;
    private boolean mDeletableActive = false;
    /**
     * Only a record of the last hasDeletableItems scan; that method recomputes it on every call.
     */
    private boolean mHasDeletableItem = false;
    /**
     * Cleared for the GALLERY style, which makes startDragAndDrop a no-op.
     */
    private boolean mDragAndDropEnable = true;

    // 0 idle, 1 loading, 2 done, 3 load error, 4 empty
    private int mStatus = 0;
    /**
     * Set only by the cache task and never reset, so after the first cache read onGetItemFailed
     * always takes its first branch.
     */
    private boolean mLocalLoadFinish = false;
    /**
     * Set when the server has answered, successfully or not; reset before each new load so a later
     * cache read may apply again.
     */
    private boolean mRemoteLoadFinish = false;

    private Vibrator vibrator;
    private ExplosionField explosionField;


    /**
     * Gets the vibrator used for long-press feedback and attaches the explosion overlay to the
     * activity window once, for every delete animation.
     */
    public Navigator(FragmentActivity ctx, Handler pullRefreshViewHandler, RequestHandler requestHandler) {
        super(ctx, pullRefreshViewHandler, requestHandler);
        this.context = ctx;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        explosionField = ExplosionField.attach2Window(context);
    }

    @Override
    public View newView() {
        // Inflated with no parent; bindView adds either the grid or a hint text to this container.
        view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.navigator_view, null);
        return view;
    }

    @Override
    public void bindView() {
        // The view is null if newView was never called or onDestroy cleared it; the widget is then
        // hidden and nothing loads.
        if (view == null) {
            hide();
            return;
        } else {
            // A style code that fromCode cannot map, or any style outside these four, becomes
            // UNSUPPORT.
            Style style = Style.fromCode(mLayoutGroup.getStyle());
            if (style == null) {
                type = NavSupportType.UNSUPPORT;
            } else {
                switch (style) {
                    case DEFAULT:
                        type = NavSupportType.DEFAULT;
                        break;
                    case METRO:
                        type = NavSupportType.METRO;
                        break;
                    case LIGHT:
                        type = NavSupportType.LIGHT;
                        break;
                    case GALLERY:
                        type = NavSupportType.GALLERY;
                        break;
                    default:
                        type = NavSupportType.UNSUPPORT;
                        break;
                }
            }

            // The title is shown only for styles that get a grid; UNSUPPORT shows just the hint
            // text.
            if (type != NavSupportType.UNSUPPORT) {
                configAndShowTitleView();
            }

            // These match-width, wrap-height params are shared by whichever child is added below.
            FrameLayout.LayoutParams lp =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                    );
            switch (type) {
                case DEFAULT:
                    mView.setBackgroundResource(R.color.bg_white);
                    gridView = (DragAndDropGridView) View.inflate(
                            context,
                            R.layout.navigator_grid_default,
                            null
                    );
                    // DEFAULT tiles touch each other, with zero item margin.
                    gridView.setItemMargin(0);
                    view.addView(gridView, lp);
                    break;
                case METRO:
                    mView.setBackgroundResource(R.color.bg_white);
                    gridView = (DragAndDropGridView) View.inflate(
                            context,
                            R.layout.navigator_grid_metro,
                            null
                    );
                    // METRO uses one dimension for both the item margin and the outer padding, so
                    // the gap at the edges equals the gap between tiles.
                    gridView.setItemMargin(context.getResources()
                            .getDimensionPixelSize(R.dimen.navigator_metro_item_margin));
                    int p = context.getResources()
                            .getDimensionPixelSize(R.dimen.navigator_metro_item_margin);
                    mView.setPadding(p, p, p, p);
                    view.addView(gridView, lp);
                    break;
                case LIGHT:
                    mView.setBackgroundResource(R.color.activity_bg);
                    gridView = (DragAndDropGridView) View.inflate(
                            context,
                            R.layout.navigator_grid_light,
                            null
                    );
                    gridView.setItemMargin(context.getResources()
                            .getDimensionPixelSize(R.dimen.navigator_light_item_margin));
                    view.addView(gridView, lp);
                    break;
                case GALLERY:
                    // GALLERY items cannot be dragged; a long press there can still enter delete
                    // mode.
                    mDragAndDropEnable = false;
                    gridView = (DragAndDropGridView) View.inflate(
                            context,
                            R.layout.navigator_grid_gallery,
                            null
                    );
                    // Personal styling is applied only when the instance config exists and its
                    // flag equals CssStyleFlagType.YES; otherwise fixed defaults are used.
                    final NavigatorInstanceConfig navigatorInstanceConfig = LaunchPadLayoutUtils.getInstanceConfig(mLayoutGroup, NavigatorInstanceConfig.class);
                    Byte cssStyleFlag = navigatorInstanceConfig == null ? null : navigatorInstanceConfig.getCssStyleFlag();
                    // 支持个性化配置
                    if (navigatorInstanceConfig != null && (cssStyleFlag != null && cssStyleFlag.byteValue() == CssStyleFlagType.YES.getCode())) {
                        // A color without '#' gets one, so "ff0000" becomes "#ff0000". Any
                        // exception from parsing, including one from a null or malformed value,
                        // falls back to white.
                        try {
                            String color = navigatorInstanceConfig.getBackgroundColor();
                            if (color != null && !color.startsWith("#")) {
                                color = "#" + color;
                            }
                            view.setBackgroundColor(Color.parseColor(color));
                        } catch (Exception e) {
                            view.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_white));
                        }

                        // Spacing values from the config are passed to the grid unchanged, without
                        // the dp conversion used by the default branch.
                        gridView.setLineSpacing(navigatorInstanceConfig.getLineSpacing());
                        gridView.setColumnSpacing(navigatorInstanceConfig.getColumnSpacing());

                        // Each missing padding side counts as 0, so a config with only a left
                        // padding of 12 gives (12, 0, 0, 0).
                        int paddingLeft = navigatorInstanceConfig.getPaddingLeft() == null ? 0 : navigatorInstanceConfig.getPaddingLeft();
                        int paddingTop = navigatorInstanceConfig.getPaddingTop() == null ? 0 : navigatorInstanceConfig.getPaddingTop();
                        int paddingRight = navigatorInstanceConfig.getPaddingRight() == null ? 0 : navigatorInstanceConfig.getPaddingRight();
                        int paddingBottom = navigatorInstanceConfig.getPaddingBottom() == null ? 0 : navigatorInstanceConfig.getPaddingBottom();
                        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

                    } else {
                        // Default gallery look: white background, 8dp line and column spacing, and
                        // 10dp padding on every side.
                        view.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_white));
                        gridView.setLineSpacing(WidgetUtils.dp2px(context, 8));
                        gridView.setColumnSpacing(WidgetUtils.dp2px(context, 8));
                        int p2 = WidgetUtils.dp2px(context, 10);
                        view.setPadding(p2, p2, p2, p2);

                    }
                    view.addView(gridView, lp);
                    break;
                case UNSUPPORT:
                    // Returns before the adapter, the listeners and the loading are set up, so
                    // adapter stays null and no items are fetched for an unsupported style.
                    TextView hintView = new TextView(context);
                    hintView.setBackgroundResource(R.color.bg_grey_light);
                    hintView.setGravity(Gravity.CENTER);
                    hintView.setPadding(20, 20, 20, 20);
                    hintView.setText(context.getString(R.string.notice_media_no_support));
                    hintView.setMinHeight(context.getResources()
                            .getDimensionPixelOffset(R.dimen.default_textview_height));
                    view.addView(hintView, lp);
                    return;
                default:
                    return;

            }

            // Grid callbacks: a tap either leaves delete mode or opens the item, and the delete
            // badge asks for confirmation.
            onNavItemDelete = new NavAdapter.OnNavItemDelete() {
                @Override
                public void onItemClicked(int position) {
                    // While delete mode is on, a tap only turns it off; it never opens the item.
                    if (mDeletableActive) {
                        deletable(false);
                    } else {
                        // to handler action
                        LaunchpadItem item = items.get(position);
                        // Items without a DTO do nothing on tap. Otherwise the action type, label
                        // and data are handed to the dispatcher.
                        LaunchPadItemDTO itemDTO = item.launchPadItemDTO;
                        if (itemDTO != null) {
                            DispatchingController.forward(
                                    context,
                                    itemDTO.getActionType(),
                                    itemDTO.getItemLabel(),
                                    itemDTO.getActionData()
                            );

                            // 频道统计
                            Map<String, String> param = new HashMap<>();
                            // A missing id is reported as "0".
                            param.put("id", String.valueOf(itemDTO.getId() == null ? 0 : itemDTO.getId()));
                            param.put("location", mItemLocation);
                            StatisticsEvent statisticsEvent = new StatisticsEvent();
                            statisticsEvent.eventName = "launchpad_on_launch_pad_item_click";
                            statisticsEvent.param = param;
                            // The click statistic is posted on the default EventBus for whatever
                            // subscriber records it.
                            EventBus.getDefault().post(statisticsEvent);
                        }
                    }
                }

                @Override
                public void onDeleteItem(LaunchpadItem item, View view) {
                    // The badge only opens the confirmation dialog; removal happens after
                    // confirmation.
                    comfirmToDeleteItem(view, item);
                }

                @Override
                public void onAddItem(LaunchpadItem item, View view) {

                }
            };

            // The adapter gets the same items list, the style type and the callbacks above, and
            // delete support is set before the grid draws.
            adapter = new NavAdapter(context, gridView, items, type, onNavItemDelete);
            adapter.setDeleteSupport(mDeletableSupport);
            gridView.setAdapter(adapter);
            gridView.setDragAndDropListener(this);
            gridView.setOnItemLongClickListener(this);

            // The column count is applied only when it is present and positive; otherwise the grid
            // keeps the count from its layout.
            if (mLayoutGroup != null && mLayoutGroup.getColumnCount() != null && mLayoutGroup.getColumnCount() > 0) {
                gridView.setColCount(mLayoutGroup.getColumnCount());
            }

            // Loading state is set first, then the cache read and the server request run at the
            // same time. Whichever finishes first may show data, and the flags decide whether the
            // cache result is kept.
            updateStatus(1);
            loadCache();
            loadItems(mLayoutGroup, mItemLocation);
        }
    }


    /**
     * A refresh reissues only the server request. mLocalLoadFinish stays as it was, so a cache
     * read that has already finished is not repeated.
     */
    @Override
    public void updateData() {
        super.updateData();

        // 重置
        mRemoteLoadFinish = false;

        // Reset so the cache and error paths treat the new request as in flight.
        mStatus = 1;
        loadItems(mLayoutGroup, mItemLocation);
    }

    /**
     * Builds the items-by-scene command from the target group, location and current scene token,
     * then replaces any request still in flight.
     */
    private void loadItems(LaunchPadLayoutGroupDTO layoutGroup, String itemLocation) {
        String targetGroup = parseTargetGroup(layoutGroup);

        GetLaunchPadItemsBySceneCommand cmd = new GetLaunchPadItemsBySceneCommand();
        cmd.setItemGroup(targetGroup);
        cmd.setItemLocation(itemLocation);
        cmd.setSceneToken(SceneHelper.getToken());
        synchronized (restTag) {
            // The tag is set before cancelling and issuing, so only the response to this command
            // passes the staleness check in onRestComplete.
            this.restTag = cmd.toString();
            cancelUpdateData();

            // The instance config string is sent with the request, the same key the cache uses.
            mRequest = new GetLaunchPadItemsRequest(
                    context,
                    cmd,
                    LaunchPadLayoutUtils.getInstanceConfigString(mLayoutGroup)
            );
            mRequest.setId(REST_GET_LAUNCHPAD_ITEMS);
            mRequest.setRestCallback(this);
            mRequestHandler.call(mRequest.call());
        }
    }

    /**
     * Detaching the callback before cancelling keeps a cancelled request from reporting back into
     * this view.
     */
    @Override
    public void cancelUpdateData() {
        if (mRequest != null) {
            mRequest.setRestCallback(null);
            mRequest.cancel();
            mRequest = null;
        }
        super.cancelUpdateData();
    }

    /**
     * Reads the cached items off the main thread, keyed by scene token, location and instance
     * config string, then applies them in onPostExecute.
     */
    private void loadCache() {
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, List<LaunchPadItemDTO>, Object>(context) {
            @Override
            protected List<LaunchPadItemDTO> doInBackground(Object o, Object... param) {
                return LaunchPadItemsCache.get(
                        context,
                        SceneHelper.getToken(),
                        mItemLocation,
                        LaunchPadLayoutUtils.getInstanceConfigString(mLayoutGroup)
                );
            }

            @Override
            protected void onPostExecute(Object o, List<LaunchPadItemDTO> list) {
                mLocalLoadFinish = true;
                // Cache data is applied only if the server has not yet answered or its answer
                // failed (status 3). For example, if the server returned first with status 2, the
                // cache result is dropped as older.
                if (!mRemoteLoadFinish || mStatus == 3) {
                    updateListViewData(list);
                }

            }
        });
    }

    /**
     * Synchronized so the background delete task never walks itemDTOs while it is swapped here.
     * The grid is cleared and notified first, so an empty list leaves an empty grid.
     */
    private synchronized void updateListViewData(List<LaunchPadItemDTO> list) {
        items.clear();
        adapter.notifyDataSetChanged();
        // A null list becomes an empty one. The list passed in becomes itemDTOs, which later JSON
        // comparisons and deletes act on.
        itemDTOs = list == null ? new ArrayList<LaunchPadItemDTO>() : list;
        if (itemDTOs.size() > 0) {
            items.addAll(LaunchpadItem.wrap(itemDTOs));
            adapter.notifyDataSetChanged();
            updateStatus(2);
        } else {
            // 如果本地缓存和远程都没数据并且又出错了，更新UI
            if (mStatus == 3) {
                updateStatus(mStatus);
            }
        }
    }

    /**
     * Clearing the container makes any later bindView hide the widget instead of drawing into a
     * released layout.
     */
    @Override
    public void onDestroy() {
        view = null;

        super.onDestroy();
    }

    /**
     * Vibrates for 5 ms. When delete is supported and a deletable item exists, the first long
     * press turns on delete mode and a second one starts a drag; otherwise the drag starts at
     * once. Returns false, so the long click is not reported as consumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        if (vibrator != null) {
            vibrator.vibrate(5);
        }
        if (mDeletableSupport && hasDeletableItems()) {
            if (mDeletableActive && adapter != null) {
                startDragAndDrop();
            } else {
                deletable(true);
            }
        } else {
            startDragAndDrop();
        }
        return false;
    }

    /**
     * Does nothing for GALLERY, where mDragAndDropEnable is false.
     */
    private void startDragAndDrop() {
        if (mDragAndDropEnable) {
            gridView.startDragAndDrop();
        }
    }

    @Override
    public void onDragItem(int from) {
    }

    @Override
    public void onDraggingItem(int from, int to) {
    }

    /**
     * Equal positions mean no move. Otherwise the item is moved in the list, the whole list is
     * renumbered from 0, the cache is rewritten and the new order is sent to the server.
     */
    @Override
    public void onDropItem(int from, int to) {
        // Example with A, B, C dragged from 0 to 2: removing A gives B, C, and inserting at 2
        // gives B, C, A, so the new orders are B=0, C=1, A=2.
        if (from != to) {
            LaunchpadItem item;
            // 更新界面
            item = items.remove(from);
            items.add(to, item);
            // 更新删除状态
            deletable(hasDeletableItems());
            // 修改后排序
            List<LaunchPadItemDTO> orderedItems = new ArrayList<>();
            List<LaunchPadItemSort> launchPadItemSorts = new ArrayList<>();

            // The counter grows only for items with a DTO, so items without one take no order slot
            // and are neither cached nor sent.
            int defaultOrder = 0;
            // 缓存
            for (LaunchpadItem dragItem : items) {
                LaunchPadItemDTO itemDTO = dragItem.launchPadItemDTO;

                if (itemDTO != null) {
                    itemDTO.setDefaultOrder(defaultOrder);
                    // 缓存
                    orderedItems.add(itemDTO);

                    // MORE_BUTTON items keep their slot in the cached order but are left out of
                    // the server sort list; items with no action type are sent.
                    if (itemDTO.getActionType() == null
                            || itemDTO.getActionType().byteValue() != ActionType.MORE_BUTTON.getCode()) {
                        LaunchPadItemSort launchPadItemSort = new LaunchPadItemSort();
                        launchPadItemSort.setId(itemDTO.getId());
                        launchPadItemSort.setDefaultOrder(defaultOrder);
                        launchPadItemSorts.add(launchPadItemSort);
                    }
                    defaultOrder++;
                }
            }

            // 缓存到本地
            LaunchPadItemsCache.update(context, SceneHelper.getToken(), mItemLocation, LaunchPadLayoutUtils.getInstanceConfigString(mLayoutGroup), orderedItems);
            // 更新到后台
            reorderLaunchPadItemByScene(launchPadItemSorts);
        }

    }

    /**
     * MORE_BUTTON items are pinned in place. Every other item, including one without a DTO, can be
     * dragged.
     */
    @Override
    public boolean isDragAndDropEnabled(int position) {
        boolean status = true;
        LaunchpadItem item;
        item = items.get(position);
        if (item != null && item.launchPadItemDTO != null) {
            Byte actionType = item.launchPadItemDTO.getActionType();
            if (actionType != null && actionType.byteValue() == ActionType.MORE_BUTTON.getCode()) {
                status = false;
            }
        }

        return status;
    }

    /**
     * Returns true for load and delete results, even a stale load that is ignored; every other id,
     * including reorder, returns false.
     */
    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        boolean status = true;
        switch (request.getId()) {
            case REST_GET_LAUNCHPAD_ITEMS:
                // A response whose command string differs from restTag belongs to an older load
                // and changes nothing.
                if (request.getCommand() != null && this.restTag != null && !request.getCommand().toString().equals(this.restTag)) {
                    return true;
                }
                // 远程加载完成了
                mRemoteLoadFinish = true;
                // The remote flag is set before anything else, so a cache read that finishes later
                // sees it and does not overwrite the server data.
                GetLaunchPadItemsCommandResponse getlaunchPadItemsCommandResponse = ((GetLaunchPadItemsRestResponse) response).getResponse();
                mStatus = 2;
                List<LaunchPadItemDTO> list = getlaunchPadItemsCommandResponse == null ? null : getlaunchPadItemsCommandResponse.getLaunchPadItems();

                // 跟缓存的数据做比较
                if (CollectionUtils.isNotEmpty(list)
                        && GsonHelper.toJson(list).equals(GsonHelper.toJson(itemDTOs))) {
                    // A non-empty server list identical in JSON to the shown list only marks the
                    // status done, leaving the grid untouched.
                    updateStatus(2);
                } else {
                    // Any differing, empty or null server list replaces the grid, even when the
                    // cache had items.
                    updateListViewData(list);
                    // For example, an empty server list clears the grid, leaves itemDTOs empty,
                    // and sets status 4.
                    if (itemDTOs == null || itemDTOs.size() == 0) {
                        updateStatus(4);
                    }
                }

                break;
            case REST_DELETE_LAUNCHPAD_ITEM:

                // The delete request carries the item it deleted, so the matching DTO can be found
                // here.
                LaunchpadItem launchpadItem = ((DeleteLaunchPadItemBySceneRequest) request).getLaunchpadItem();

                if (launchpadItem != null && launchpadItem.launchPadItemDTO != null
                        && launchpadItem.launchPadItemDTO.getId() != null && itemDTOs != null) {
                    // 修改缓存
                    final LaunchPadItemDTO deletingDTO = launchpadItem.launchPadItemDTO;
                    // On a background thread, removes the DTO with the deleted id from itemDTOs
                    // and rewrites the cache. It holds the same monitor as updateListViewData.
                    ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(mContext) {
                        @Override
                        protected Object doInBackground(Object o, Object... param) {

                            synchronized (Navigator.this) {
                            for (LaunchPadItemDTO item_ : itemDTOs) {

                                // Ids are compared by value. The break right after remove ends the
                                // loop before the iterator would see the changed list.
                                if (item_ != null && item_.getId() != null && item_.getId().longValue() == deletingDTO.getId().longValue()) {
                                    itemDTOs.remove(item_);

                                    LaunchPadItemsCache.update(mContext, SceneHelper.getToken(), mItemLocation, LaunchPadLayoutUtils.getInstanceConfigString(mLayoutGroup), itemDTOs);
                                    break;
                                }
                            }
                            }
                            return null;
                        }
                    });
                }

                break;
            default:
                status = false;
                break;
        }

        return status;
    }

    /**
     * A load failure goes through onGetItemFailed. A delete failure reloads the cache, which the
     * failed delete left unchanged, and returns false.
     */
    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String message) {
        boolean status = true;
        switch (request.getId()) {
            case REST_GET_LAUNCHPAD_ITEMS:
                onGetItemFailed();
                break;

            case REST_DELETE_LAUNCHPAD_ITEM:
                // Clearing the flag lets the cache result pass the check in loadCache, so the grid
                // is filled from the cache again after the failed delete.
                mRemoteLoadFinish = false;
                loadCache();
                status = false;
                break;
            default:
                status = false;
                break;
        }
        return status;
    }

    /**
     * RUNNING on a load marks it in flight. QUIT is treated like an error for loads and deletes.
     */
    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            case RUNNING:
                switch (request.getId()) {
                    case REST_GET_LAUNCHPAD_ITEMS:
                        mRemoteLoadFinish = false;
                        mStatus = 1;
                        break;
                }
                break;
            case QUIT:
                switch (request.getId()) {
                    case REST_GET_LAUNCHPAD_ITEMS:
                        onGetItemFailed();
                        break;

                    case REST_DELETE_LAUNCHPAD_ITEM:
                        mRemoteLoadFinish = false;
                        loadCache();
                        break;
                }
                break;
            default:
                break;

        }
    }

    /**
     * If the cache has already been applied, an error status is shown only when the grid is empty.
     * If the cache is still loading, status 3 is only stored, and the cache result then shows
     * items or, if empty, the error.
     */
    private void onGetItemFailed() {
        // 远程加载完成了
        mRemoteLoadFinish = true;

        if (mLocalLoadFinish) {
            if (adapter == null || adapter.getCount() == 0) {
                updateStatus(3);
            }
        } else {
            mStatus = 3;
        }
    }

    /**
     * Does nothing unless delete is supported; otherwise it records the mode and redraws the
     * adapter in it.
     */
    private void deletable(boolean active) {
        if (mDeletableSupport) {
            mDeletableActive = active;

            if (adapter != null) {
                adapter.setDeleteActive(active);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns true as soon as any item's navItem is marked deletable; null items and items without
     * a navItem are skipped.
     */
    private boolean hasDeletableItems() {
        mHasDeletableItem = false;

        if (items != null) {
            for (LaunchpadItem n : items) {
                if (n != null && n.navItem != null && n.navItem.deletable) {
                    mHasDeletableItem = true;
                    break;
                }
            }
        }
        return mHasDeletableItem;
    }

    /**
     * Items without a DTO are ignored. A blank label falls back to a default name in the dialog
     * title and message.
     */
    private void comfirmToDeleteItem(final View view, final LaunchpadItem item) {

        if (item == null || item.launchPadItemDTO == null) {
            return;
        }
        String applicationName;
        String title;
        String msg;
        LaunchPadItemDTO itemDTO;
        itemDTO = item.launchPadItemDTO;
        applicationName = Utils.isNullString(itemDTO.getItemLabel()) ? mContext
                .getString(R.string.launchpad_default_item_name) : itemDTO.getItemLabel();
        title = mContext.getString(R.string.launchpad_dialog_title_delete_item,
                applicationName);
        msg = mContext.getString(R.string.launchpad_dialog_content_delete_item,
                applicationName);

        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The item is removed only in the animation-end callback, after the tapped
                        // view has exploded.
                        explosionField.explode(view, new ExplosionCallback() {
                            @Override
                            public void onExplosionEnd() {
                                // The item leaves the adapter and the list at once, and delete
                                // mode turns off when nothing deletable remains. itemDTOs and the
                                // cache change only after the server confirms.
                                adapter.removeItem(item);
                                items.remove(item);
                                if (!hasDeletableItems()) {
                                    mDeletableActive = false;
                                }
                                adapter.setDeleteActive(mDeletableActive);
                                adapter.notifyDataSetChanged();
                                deleteItem(item);
                            }
                        });

                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Sends the delete for the item's id, or a null id if it has no DTO, and attaches the item so
     * the success handler can update the cache.
     */
    private void deleteItem(LaunchpadItem item) {

        DeleteLaunchPadItemBySceneCommand cmd = new DeleteLaunchPadItemBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setId(item != null && item.launchPadItemDTO != null ? item.launchPadItemDTO.getId() : null);
        DeleteLaunchPadItemBySceneRequest req;
        req = new DeleteLaunchPadItemBySceneRequest(mContext, cmd, item);
        req.setRestCallback(this);
        req.setId(REST_DELETE_LAUNCHPAD_ITEM);
        mRequestHandler.call(req.call());
    }

    /**
     * Sends nothing for an empty sort list, such as when the only items are MORE_BUTTON entries.
     */
    private void reorderLaunchPadItemByScene(List<LaunchPadItemSort> launchPadItemSorts) {

        if (launchPadItemSorts == null || launchPadItemSorts.size() == 0) {
            return;
        }

        ReorderLaunchPadItemBySceneCommand launchPadItem = new ReorderLaunchPadItemBySceneCommand();
        launchPadItem.setSceneToken(SceneHelper.getToken());
        launchPadItem.setSorts(launchPadItemSorts);

        ReorderLaunchPadItemBySceneRequest req = new ReorderLaunchPadItemBySceneRequest(mContext, launchPadItem);
        req.setRestCallback(this);
        req.setId(REST_ID_REORDER_LANCHPAD_ITEM_BY_SCENE);
        mRequestHandler.call(req.call());

    }
}
