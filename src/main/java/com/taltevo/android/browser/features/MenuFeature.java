/*
 * Builds a WebView page's options menu from the arguments of the latest open call and routes menu
 * selections and back presses back to that page. open stores the JsContext and asks the activity
 * proxy to invalidate the menu; createOptionsMenu turns the stored menus array into menu items
 * whose JSON is kept in map, and onOptionsItemSelected looks the selected id up there. Icons are
 * decoded into scaled bitmaps kept in bitmapDrawables so they can be recycled when the menu is
 * rebuilt or the feature is recycled. A static table of 20 slots gives each instance an index that
 * forms the high part of its menu ids.
 */
package com.taltevo.android.browser.features;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.taltevo.android.browser.Feature;
import com.taltevo.android.browser.FeatureProxy;
import com.taltevo.android.browser.JsContext;
import com.taltevo.android.browser.JsInterface;
import com.taltevo.android.browser.RunOnType;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.support.json.JSONArray;
import com.taltevo.android.support.json.JSONException;
import com.taltevo.android.support.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

public class MenuFeature extends Feature {

    private static final String TAG = MenuFeature.class.getSimpleName();

    /**
     * Shared by all instances: a slot holds the hash code of the WebView that took it, or 0 while
     * free.
     */
    private static int sIdMap[] = new int[20];


    private JsContext lastJsContext;
    /**
     * Maps a menu item id to the JSON that produced it; also holds android.R.id.home when the page
     * asked to intercept the home button.
     */
    private SparseArray<JSONObject> map = new SparseArray<>();
    private ArrayList<BitmapDrawable> bitmapDrawables = new ArrayList<BitmapDrawable>();

    private int drawableSize;
    private boolean interceptBackButton;
    private int webId;
    private int webIdIndex;
    /**
     * Reused for every back-press callback, so each call resends the same object with id back.
     */
    private JSONObject ret = new JSONObject();

    public MenuFeature(FeatureProxy proxy) {
        super(proxy);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Icons are scaled to a 32 dp square; on a display density of 3.0 that is 96 pixels.
        drawableSize = (int) (32.f * metrics.density);

        webId = getWebView().hashCode();

        // Take the first free slot; its index forms the high part of menu item ids
        for(int i = 0; i < sIdMap.length; i++) {
            if(sIdMap[i] == 0) {
                sIdMap[i] = webId;
                webIdIndex = i;
                break;
            }
        }
    }

    @Override
    protected void onRecycle() {
        lastJsContext = null;
        // Frees the static slot so another WebView can take this index.
        sIdMap[webIdIndex] = 0;
        while (!bitmapDrawables.isEmpty()) {
            bitmapDrawables.remove(0).getBitmap().recycle();
        }
        super.onRecycle();
    }

    public void createOptionsMenu(Menu menu) {
        if (lastJsContext != null) {
            try {
                // Entries and icons from the previous build are discarded first, so each rebuild
                // starts from an empty map and recycles the old bitmaps.
                map.clear();
                while (!bitmapDrawables.isEmpty()) {
                    bitmapDrawables.remove(0).getBitmap().recycle();
                }

                // Cleared here and set again only if the current arguments list back in
                // interceptButton.
                interceptBackButton = false;

                int highId = 1;
                String type;
                JSONObject menuJson;
                JSONArray menus = lastJsContext.getArg().getJSONArraySecurity("menus");
                for (int i = 0, length = menus.length(); i < length; i++) {
                    menuJson = menus.getJSONObject(i);
                    type = menuJson.getString("type", "item");
                    if ("group".equalsIgnoreCase(type)) {
                        // groups add no menu entries
                    } else if ("item".equalsIgnoreCase(type)) {
                        // The id is the slot index times 100 plus a running count from 1; in slot
                        // 3 the second item gets 302. Groups and unsupported types do not advance
                        // the count.
                        int id = webIdIndex * 100 + highId++;
                        map.put(id, menuJson);
                        MenuItem item = menu.add(Menu.NONE, id, Menu.NONE, menuJson.getString("text", ""));
                        loadIcon(item, menuJson.getString("icon", null));
                        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    } else {
                        ELog.w(TAG, "createOptionsMenu nonsupport type [" + type +"] in " + menuJson.toString());
                    }
                }

                // Each entry here is a name: home adds a synthetic {"id":"home"} entry so the home
                // button is reported to the page, and back only sets the flag read by
                // isInterceptBackButton.
                menus = lastJsContext.getArg().getJSONArraySecurity("interceptButton");
                for (int i = 0, length = menus.length(); i < length; i++) {
                    String idName = menus.getString(i);

                    if ("home".equalsIgnoreCase(idName)) {
                        JSONObject tmpHome = new JSONObject();
                        tmpHome.put("id", "home");
                        map.put(android.R.id.home, tmpHome);

                    } else if ("back".equalsIgnoreCase(idName)) {
                        interceptBackButton = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadIcon(MenuItem menuItem, String src) {
        // No icon is set for a missing source or one starting with http:.
        if (src == null || src.startsWith("http:")) {
            return;
        }

        if (src.startsWith("file:")) {
            menuItem.setIcon(createDrawable(src.substring(7)));
        } else {
            String tmpSrc = getWebView().getBasePath() + src;
            tmpSrc = tmpSrc.substring(7);
            menuItem.setIcon(createDrawable(tmpSrc));
        }
    }

    private Drawable createDrawable(String filePath) {
        BitmapDrawable bitmapDrawable = null;
        // Returns null when the file does not exist, which leaves the item with no icon.
        if (new File(filePath).exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);

            Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, drawableSize, drawableSize, true);

            // createScaledBitmap can return the source itself when it already has the target size,
            // so the source is recycled only when a new bitmap was made.
            if (bitmap != scaleBitmap) {
                bitmap.recycle();
            }
            bitmapDrawable = new BitmapDrawable(getContext().getResources(), scaleBitmap);
            bitmapDrawables.add(bitmapDrawable);
        }
        return bitmapDrawable;
    }

    public void onBackPressed() {
        ret.put("id", "back");
        lastJsContext.success(ret, false);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (lastJsContext != null) {
            JSONObject text = map.get(item.getItemId());
            // Entries without a click script, including the home entry, are sent to the page as
            // their own JSON; those with one run it in the WebView. Unknown ids return false so
            // the selection is left for other handlers.
            if (text != null) {

                String click = text.getString("click", null);
                if (TextUtils.isEmpty(click)) {
                    lastJsContext.success(text, false);

                } else {
                    getWebView().executeJS(click);
                }
                return true;
            }
        }
        return false;
    }

    public boolean isInterceptBackButton() {
        return interceptBackButton;
    }

    @JsInterface(RunOnType.UI_THREAD)
    public void open(JsContext jsContext) {
        // Only one context is live at a time: the previous one is interrupted before it is
        // replaced.
        if (lastJsContext != null) {
            lastJsContext.interrupt();
        }
        lastJsContext = jsContext;

        // The context is stored either way, but a menu rebuild is requested only while valid() is
        // true.
        if (valid()) {
            getProxy().getActivityProxy().invalidateOptionsMenu(this);
        }
    }

    @JsInterface(RunOnType.UI_THREAD)
    public void clear() {
        // With no stored context createOptionsMenu adds nothing, and the rebuild is requested with
        // no feature.
        if (lastJsContext != null) {
            lastJsContext.interrupt();
            lastJsContext = null;
        }

        if (valid()) {
            getProxy().getActivityProxy().invalidateOptionsMenu(null);
        }
    }

}
