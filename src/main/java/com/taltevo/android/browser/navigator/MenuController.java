/*
 * Builds a toolbar menu from one of two web-supplied config lists: configMenus sets the overflow
 * list and replaceMenus sets the always-shown action list, each clearing the other and
 * invalidating the options menu so it is built again. createOptionsMenu gives each item its list
 * position as id and attaches one shared listener that broadcasts taps, tagged with this
 * activity's identity, back to WebViewApi. An icon comes either from a built-in drawable chosen by
 * its code or from a Glide load scaled to 32dp. onDestroy recycles the scaled bitmaps made for the
 * current menu.
 */
package com.taltevo.android.browser.navigator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.tools.ToolBarUtils;
import com.taltevo.android.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class MenuController {
    private Activity mActivity;

    /**
     * Items in group 0 only show a toast on tap; every item added by createOptionsMenu uses group
     * 1, whose taps are broadcast.
     */
    private int mDefaultGroupId = 0;
    private int mCustomGroupId = 1;
    /**
     * Icon edge in pixels, used for both width and height of scaled icons; at a density of 3.0
     * this is 96px.
     */
    private int drawableSize = WidgetUtils.dp2px(TaltevoApp.getContext(), 32.0F);

    private List<MenuConfig> mMenuConfigs = new ArrayList<>();

    private List<MenuConfig> mOverflowMenuConfigs = new ArrayList<>();
    private boolean mIsToolbarTransparent = false;

    public MenuController(Activity activity) {
        mActivity = activity;
    }

    public void setToolbarTransparent(boolean isToolbarTransparent) {
        mIsToolbarTransparent = isToolbarTransparent;
    }

    public void configMenus(List<MenuConfig> menuConfigs) {
        if (menuConfigs != null) {
            mMenuConfigs.clear();
            // The caller's list is kept, not copied, so a later replaceMenus clears that same list
            // in place.
            mOverflowMenuConfigs = menuConfigs;
            mActivity.invalidateOptionsMenu();
        }
    }

    public void replaceMenus(List<MenuConfig> menuConfigs) {
        if (menuConfigs != null) {
            // Clearing the overflow list in place empties the list that configMenus was given, as
            // it was stored by reference.
            mOverflowMenuConfigs.clear();
            mMenuConfigs = menuConfigs;
            mActivity.invalidateOptionsMenu();
        }
    }

    private ArrayList<BitmapDrawable> mBitmapDrawables = new ArrayList<>();
    /**
     * The item id is the config's list position, sent as "index" to WebViewApi with this activity's
     * identity, so only its own page gets the click. Returning true consumes the click.
     */
    private MenuItem.OnMenuItemClickListener mMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getGroupId() == mDefaultGroupId) {
                ToastManager.show(mActivity, "默认菜单点击事件回调...");
            } else {
                Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.localaction.webview_menu_click");
                // The item id is the config's position in the active list, so the first item
                // reports index 0.
                int menuId = item.getItemId();
                intent.putExtra("index", menuId);
                intent.putExtra("activity", System.identityHashCode(mActivity));
                LocalBroadcastManager.getInstance(TaltevoApp.getContext()).sendBroadcast(intent);
            }
            return true;
        }
    };

    private void addDefaultMenu(Menu menu) {
    }

    /**
     * 是否使用 web 端配置的 menu
     * @param menu
     * @return
     */
    public boolean createOptionsMenu(Menu menu) {
        // Drawables from a previous menu stop being tracked here without being recycled, so
        // onDestroy only frees icons of the menu built last.
        mBitmapDrawables.clear();
        boolean useWebControlledMenu = false;
        // The action list takes precedence; the result is true exactly when one of the two lists
        // is non-empty, and false leaves the menu untouched.
        if (mMenuConfigs != null && mMenuConfigs.size() > 0) {
            useWebControlledMenu = true;
            int index = 0;
            for (MenuConfig menuConfig : mMenuConfigs) {
                MenuItem menuItem = menu.add(mCustomGroupId, index++, Menu.NONE, menuConfig.title)
                        .setOnMenuItemClickListener(mMenuItemClickListener);
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                MenuDefaultIcon menuDefaultIcon = null;
                // The image field is matched against built-in codes first; only an unmatched value
                // is treated as a URL.
                if ((menuDefaultIcon = MenuDefaultIcon.fromMenuCode(menuConfig.image)) != null) {
                    // On a transparent toolbar the alpha drawable is used unless it is 0, in which
                    // case the normal one is used; EhShare on a transparent toolbar resolves to
                    // ic_menu_share_dark.
                    int resId = menuDefaultIcon.getResIdForAlphaToolbar() == 0 ? menuDefaultIcon.getResId() : menuDefaultIcon.getResIdForAlphaToolbar();
                    menuItem.setIcon(ContextCompat.getDrawable(mActivity, mIsToolbarTransparent ? resId : menuDefaultIcon.getResId()));
                } else {
                    // A transparent toolbar loads alphaImage, so a config without it shows no icon
                    // there.
                    String url = mIsToolbarTransparent ? menuConfig.alphaImage : menuConfig.image;
                    loadMenuIcon(menuItem, url);
                }
            }
        } else if (mOverflowMenuConfigs != null && mOverflowMenuConfigs.size() > 0) {
            useWebControlledMenu = true;
            int index = 0;
            for (MenuConfig menuConfig : mOverflowMenuConfigs) {
                // No show-as-action flag is set here, so these items keep the platform default and
                // go to the overflow menu.
                MenuItem menuItem = menu.add(mCustomGroupId, index++, Menu.NONE, menuConfig.title)
                        .setOnMenuItemClickListener(mMenuItemClickListener);

                OverflowMenuDefaultIcon overflowMenuDefaultIcon = OverflowMenuDefaultIcon.fromOverflowMenuCode(menuConfig.image);
                // A built-in code with a resource id of 0 or less falls through to loading image
                // as a URL.
                if (overflowMenuDefaultIcon != null && overflowMenuDefaultIcon.getResId() > 0) {
                    menuItem.setIcon(ContextCompat.getDrawable(mActivity, overflowMenuDefaultIcon.getResId()));
                } else {
                    String url = menuConfig.image;
                    loadMenuIcon(menuItem, url);
                }
            }
            addDefaultMenu(menu);
        } else {
            useWebControlledMenu = false;
        }

        return useWebControlledMenu;
    }

    public void onMenuOpened(Menu menu) {
        ToolBarUtils.setOptionalIconsVisible(menu);
    }

    /**
     * A null or empty URL leaves the item without an icon. Loading is asynchronous, so the icon
     * appears after the menu is shown. Drawables of the current menu are kept so onDestroy can
     * recycle their bitmaps.
     */
    private void loadMenuIcon(final MenuItem menuItem, String url) {
        if (!Utils.isNullString(url)) {
            Glide.with(TaltevoApp.getContext()).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap src, GlideAnimation glideAnimation) {
                    if (src != null && !src.isRecycled()) {
                        Bitmap bitmap = Bitmap.createScaledBitmap(src, drawableSize, drawableSize, true);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(TaltevoApp.getContext().getResources(), bitmap);
                            menuItem.setIcon(bitmapDrawable);
                            // createScaledBitmap can return the source itself when no scaling is
                            // needed; that bitmap belongs to Glide, so it is not tracked and
                            // onDestroy will not recycle it.
                            if (bitmap != src) {
                                mBitmapDrawables.add(bitmapDrawable);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Recycles the current menu's scaled icon bitmaps, not Glide's own. Call this only once the
     * menu will no longer be drawn.
     */
    public void onDestroy() {
        // 可以释放所有 bitmap
        while(!mBitmapDrawables.isEmpty()) {
            // Removing from the front empties the list while each scaled bitmap is recycled, so a
            // second call finds nothing to recycle.
            mBitmapDrawables.remove(0).getBitmap().recycle();
        }
    }
}
