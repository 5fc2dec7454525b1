/*
 * Shows launch pad items in the host activity's options menu instead of in the page layout, so
 * newView returns only an empty placeholder. bindView first reads items from LaunchPadItemsCache
 * and then requests them from the server, and updateData repeats the request. Both paths store the
 * list in itemDTOs and call invalidateOptionsMenu, which makes the activity rebuild its menu;
 * loadOptionMenus is what fills that Menu from itemDTOs. A single item becomes one icon or label
 * action, while several become a "more" action that toggles a popup list. A tap on either form
 * dispatches the item's action through DispatchingController.
 */
package com.taltevo.android.modual.launchpad.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.everhomes.compat.launchpad.LaunchPadLayoutGroupDTO;
import com.taltevo.android.R;
import com.taltevo.android.cache.LaunchPadItemsCache;
import com.taltevo.android.dispatcher.DispatchingController;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.modual.launchpad.LaunchPadLayoutUtils;
import com.taltevo.android.rest.launchpad.GetLaunchPadItemsRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.optionmenu.IconOptionItem;
import com.taltevo.android.sdk.widget.optionmenu.OptionMenuView;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.launchpad.GetLaunchPadItemsCommandResponse;
import com.taltevo.rest.launchpad.GetLaunchPadItemsRestResponse;
import com.taltevo.rest.launchpad.LaunchPadItemDTO;
import com.taltevo.rest.ui.launchpad.GetLaunchPadItemsBySceneCommand;

import java.util.ArrayList;
import java.util.List;

public class ActionBar extends LaunchPadBaseView implements RestCallback {

    private static final String TAG = ActionBar.class.getName();
    /**
     * Menu id of the "more" entry; the single-item entry uses id 1 instead.
     */
    private static final int MENU_ID_MORE = 1001;

    private GetLaunchPadItemsRequest mRequest;
    /**
     * String form of the most recently sent command; onRestComplete drops any reply whose command
     * string differs from it.
     */
    private String restTag = "";
    /**
     * Can become null when the cache or the server returns no list, which is why loadOptionMenus
     * checks for null as well as empty.
     */
    private List<LaunchPadItemDTO> itemDTOs = new ArrayList<>();
    private LayoutInflater mLayoutInflater;

    private OptionMenuView optionMenuView;
    private PopupWindow optionPopup;

    public ActionBar(FragmentActivity context, Handler handler, RequestHandler requestHandler) {
        super(context, handler, requestHandler);
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * The items are rendered in the options menu, so the layout only needs a placeholder.
     */
    @Override
    public View newView() {
        // empty view, no content
        return new View(mContext);
    }

    @Override
    public void bindView() {
        // The cache is read first so the menu can show stored items before the network reply
        // arrives; the reply later replaces them.
        loadCache();
        loadItems(mLayoutGroup, mItemLocation);
    }

    @Override
    public void updateData() {
        super.updateData();
        loadItems(mLayoutGroup, mItemLocation);
    }

    @Override
    public void onDestroy() {
        hideOptionMenu();
        super.onDestroy();
    }

    /**
     * Builds the command from the target group, the location and the current scene token, and
     * records its string as restTag before sending. An earlier request that is still in flight is
     * cancelled first.
     */
    private void loadItems(LaunchPadLayoutGroupDTO layoutGroup, String location) {
        GetLaunchPadItemsBySceneCommand cmd = new GetLaunchPadItemsBySceneCommand();
        cmd.setItemGroup(parseTargetGroup(layoutGroup));
        cmd.setItemLocation(location);
        cmd.setSceneToken(SceneHelper.getToken());
        synchronized (restTag) {
            restTag = cmd.toString();
            // Detaches and cancels the previous request so its reply cannot overwrite the newer
            // one.
            cancelUpdateData();
            mRequest = new GetLaunchPadItemsRequest(mContext, cmd, LaunchPadLayoutUtils.getInstanceConfigString(mLayoutGroup));
            mRequest.setRestCallback(this);
            mRequestHandler.call(mRequest.call());
        }
    }

    @Override
    public void cancelUpdateData() {
        if (mRequest != null) {
            // The callback is cleared before cancel so that a reply already on its way no longer
            // reaches this view.
            mRequest.setRestCallback(null);
            mRequest.cancel();
            mRequest = null;
        }
        super.cancelUpdateData();
    }

    private void loadCache() {
        // The cache key needs the instance config string, which is derived from mLayoutGroup.
        if (mLayoutGroup != null) {
            itemDTOs = LaunchPadItemsCache.get(mContext, SceneHelper.getToken(), mItemLocation, LaunchPadLayoutUtils.getInstanceConfigString(mLayoutGroup));
            notifyDataLoad();
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        if (request == null || response == null) {
            return false;
        }
        if (request.getCommand() != null && restTag != null && !request.getCommand().toString().equals(restTag)) {
            return true;
        }
        // The cast relies on this callback being registered only on GetLaunchPadItemsRequest.
        GetLaunchPadItemsCommandResponse cmdResponse = ((GetLaunchPadItemsRestResponse) response).getResponse();
        if (cmdResponse != null) {
            itemDTOs = cmdResponse.getLaunchPadItems();
            notifyDataLoad();
        }
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            case RUNNING:
                break;

            case DONE:
                break;

            case QUIT:
                break;

            default:
                break;
        }
    }

    /**
     * Only asks the activity to rebuild its menu; nothing is drawn here.
     */
    private void notifyDataLoad() {
        if (mContext == null) {
            return;
        }

        mContext.invalidateOptionsMenu();
    }

    /**
     * Fills the given menu from itemDTOs. With no items it returns before menu.clear(), so
     * whatever the menu already holds is left in place.
     */
    public void loadOptionMenus(Menu menu) {
        if (menu == null) {
            return;
        }

        if (itemDTOs == null || itemDTOs.size() <= 0) {
            return;
        }

        menu.clear();

        // A single inflated action view serves both branches and replaces the default menu item
        // view.
        View customView = mLayoutInflater.inflate(R.layout.action_bar_menu, null);
        // The single-item form needs a non-null first element; a lone null item falls through to
        // the "more" branch.
        if (itemDTOs.size() == 1 && itemDTOs.get(0) != null) {
            final LaunchPadItemDTO dto = itemDTOs.get(0);
            menu.add(0, 1, 1, dto.getItemLabel() == null ? "" : dto.getItemLabel());
            MenuItem item = menu.findItem(1);
            item.setActionView(customView);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

            NetworkImageView icon = customView.findViewById(R.id.icon);
            // Without an icon URL the label text is shown and the icon is hidden. With a URL only
            // the icon is loaded and the title keeps its layout default.
            if (Utils.isNullString(dto.getIconUrl())) {
                TextView title = customView.findViewById(R.id.title);
                title.setText(dto.getItemLabel());
                icon.setVisibility(View.GONE);
            } else {
                RequestManager.applyPortrait(icon, dto.getIconUrl());
            }
            customView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dto.getActionType() != null) {
                        DispatchingController.forward(mContext, dto.getActionType(), dto.getItemLabel(), dto.getActionData());
                    }
                }
            });
        } else {
            // The "more" entry is always shown, whereas the single item is shown only if the
            // action bar has room.
            menu.add(0, MENU_ID_MORE, 1, R.string.dialog_more);
            MenuItem item = menu.findItem(MENU_ID_MORE);
            item.setActionView(customView);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            customView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the itemDTOs field at click time, so the popup lists the newest data
                    // even if the menu was built earlier.
                    callOptions(v, itemDTOs);
                }
            });
        }
    }

    /**
     * Toggles the popup: a tap while it is showing closes it, and any other tap opens it.
     */
    private void callOptions(View view, List<LaunchPadItemDTO> itemDTOs) {
        if (view == null || itemDTOs == null || itemDTOs.size() == 0) {
            return;
        }
        if (optionPopup != null && optionPopup.isShowing()) {
            hideOptionMenu();
        } else {
            showOptionMenu(view, itemDTOs);
        }
    }

    private void showOptionMenu(View view, List<LaunchPadItemDTO> itemDTOs) {
        // The popup is created on first use and then reused. It is focusable, closes on outside
        // touches, and has a transparent background.
        if (optionPopup == null) {
            optionMenuView = new OptionMenuView(mContext, onOptionClickListener);
            optionPopup = new PopupWindow(optionMenuView.getView(), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            optionPopup.setTouchable(true);
            optionPopup.setOutsideTouchable(true);
            optionPopup.setAnimationStyle(R.style.Animation_Dialog);
            optionPopup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        // Items without a label are skipped. Each option carries its DTO as its object so that the
        // click listener can dispatch it.
        ArrayList<IconOptionItem> items = new ArrayList<>();
        for (LaunchPadItemDTO dto : itemDTOs) {
            if (dto != null && !Utils.isNullString(dto.getItemLabel())) {
                items.add(new IconOptionItem(1, 0, dto.getItemLabel(), dto));
            }
        }
        // The content is measured within the screen bounds, but the width is then fixed to half
        // the display width, for example 540 px on a 1080 px screen.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(StaticUtils.getDisplayWidth(), View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(StaticUtils.getDisplayHeight(), View.MeasureSpec.AT_MOST);
        optionMenuView.bindData(items);
        optionMenuView.getView().measure(widthSpec, heightSpec);
        optionPopup.setWidth(StaticUtils.getDisplayWidth()/2);
        optionPopup.showAsDropDown(view);
    }

    /**
     * Only dismisses the popup; the instance is kept so it can be shown again.
     */
    private void hideOptionMenu() {
        if (optionPopup != null) {
            optionPopup.dismiss();
        }
    }

    private OptionMenuView.OnOptionClickListener onOptionClickListener = new OptionMenuView.OnOptionClickListener() {
        @Override
        public void onOptionClick(IconOptionItem item) {
            // The popup is closed before dispatching so that it does not stay over the screen that
            // is opened.
            hideOptionMenu();
            if (item != null && item.object != null && item.object instanceof LaunchPadItemDTO) {
                final LaunchPadItemDTO dto = (LaunchPadItemDTO) item.object;
                if (dto.getActionType() != null) {
                    DispatchingController.forward(mContext, dto.getActionType(), dto.getItemLabel(), dto.getActionData());
                }
            }
        }
    };
}
