/*
 * Hosts a WebViewFragment for a URL taken from the launching Intent, under a toolbar whose
 * visibility, transparency and menu are set by URL query parameters and by public calls from other
 * code. onCreate runs parseArgument, initViews and redirect in that order: the first reads the
 * extras, the second sets up the toolbar and a MenuController, and the third applies the navigator
 * style, may show a disclaimer dialog and adds the fragment into layout_content. The toolbar
 * fields mNavigatorStyle, mToolbarAlpha, mIsToolbarTransparent and mLayoutContentPaddingTop are
 * written by updateNavigatorByStyle and the alpha animator and read by onPrepareOptionsMenu, which
 * rebuilds the menu on every invalidateOptionsMenu. Back presses go to the fragment before the
 * activity finishes.
 */
package com.taltevo.android.browser.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.FrameLayout;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.browser.navigator.MenuConfig;
import com.taltevo.android.browser.navigator.MenuController;
import com.taltevo.android.browser.utils.WebUtils;
import com.taltevo.android.events.webview.JsCallbackEvent;
import com.taltevo.android.events.webview.WebViewChooseFileResultEvent;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.nirvana.utils.ActivityUtils;
import com.taltevo.android.sdk.widget.dialog.BottomGridDialog;
import com.taltevo.android.sdk.widget.dialog.model.Column;
import com.taltevo.android.sdk.widget.dialog.model.Item;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.tools.WhiteListUtils;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WebViewActivity extends BaseFragmentActivity {
    private static final String TAG = WebViewActivity.class.getSimpleName();

    protected String mUrl;
    /**
     * Holds a TrueOrFalseFlag code; only the TRUE code lets showDisclaimerDialog show its dialog,
     * and a missing extra leaves the FALSE code.
     */
    protected byte mDeclareFlag = TrueOrFalseFlag.FALSE.getCode();
    protected FrameLayout mLayoutContent;
    protected WebViewFragment mWebViewFragment;

    protected Toolbar mToolbar;
    protected MenuController mMenuController;

    /**
     * 用于动画渐变
     */
    protected ValueAnimator mToolbarAlhpaAnimator = new ValueAnimator();

    /**
     * When false, onPrepareOptionsMenu leaves the menu cleared, so no items show.
     */
    protected boolean mShowMenu = true;

    /**
     * Parsed from the ehnavigatorstyle query parameter; 1 and 2 make the toolbar transparent, only
     * 2 lets updateNavigatorByAlpha animate it, and any other value is handled like 0.
     */
    protected int mNavigatorStyle = 0;
    protected boolean mIsToolbarTransparent = false;
    /**
     * Toolbar background alpha from 0 to 255; a value of exactly 0 also selects the dark overflow
     * icons in onPrepareOptionsMenu.
     */
    protected int mToolbarAlpha = 0;
    protected int mToolbarHeight = 0;
    /**
     * Remembered so showNavigationBar restores the top padding that the current style chose.
     */
    protected int mLayoutContentPaddingTop = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this stays ahead of
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_PROGRESS); // Support for the Progress Indicator (and other indicators)
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // redirect relies on mUrl from parseArgument and on the toolbar, content layout and
        // mToolbarHeight from initViews, so this order must hold.
        parseArgument();

        initViews();

        redirect();
    }

    @Override
    protected void onDestroy() {
        // Nulled after release so onMenuOpened, which checks for null, skips it afterwards.
        if (mMenuController != null) {
            mMenuController.onDestroy();
            mMenuController = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // A transparent toolbar gets the dark close icon, an opaque one the light icon.
            getSupportActionBar().setHomeAsUpIndicator(mIsToolbarTransparent ? R.drawable.ic_close_dark : R.drawable.ic_close);
        }
        // Cleared on each pass so items from the previous pass do not pile up; returning true with
        // the menu left empty shows no items.
        menu.clear();
        boolean b = false;
        if (!mShowMenu) {
            b = true;
        } else {
            // The controller is told the current transparency before it builds its items.
            mMenuController.setToolbarTransparent(mIsToolbarTransparent);
            // When the controller adds its configured items, only the overflow icon is set here;
            // otherwise the single menu_more item is inflated, with the same rule of the dark icon
            // when mToolbarAlpha is 0.
            if (mMenuController.createOptionsMenu(menu)) {
                mToolbar.setOverflowIcon(ContextCompat.getDrawable(this, mToolbarAlpha == 0 ? R.drawable.ic_more_vert_dark : R.drawable.ic_more_vert));
                b = true;
            } else {
                getMenuInflater().inflate(R.menu.menu_more, menu);
                menu.findItem(R.id.menu_more).setIcon(ContextCompat.getDrawable(this, mToolbarAlpha == 0 ? R.drawable.ic_more_vert_dark : R.drawable.ic_more_vert));
                b = super.onPrepareOptionsMenu(menu);
            }
        }
        return b;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (mMenuController != null) {
            mMenuController.onMenuOpened(menu);
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean b;
        switch (item.getItemId()) {
            // The home button shows a close icon, so it finishes the activity rather than
            // navigating up.
            case android.R.id.home:
                finish();
                b = true;
                break;
            // The fallback more item opens the copy and refresh sheet.
            case R.id.menu_more:
                showBottomGridDialog();
                b = true;
                break;
            default:
                b = super.onOptionsItemMildSelected(item);
                break;
        }
        return b;
    }

    private void parseArgument() {
        // Either extra may be missing; a null mUrl is caught in redirect.
        mUrl = getIntent().getStringExtra("key_url");
        mDeclareFlag = getIntent().getByteExtra("key_declare_flag", TrueOrFalseFlag.FALSE.getCode());
    }

    private void initViews() {
        setTitle(R.string.loading);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.ic_more_vert));
        // Captured before any style is applied, because the opaque style uses it as the content's
        // top padding.
        mToolbarHeight = mToolbar.getLayoutParams().height;
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        }

        mLayoutContent = (FrameLayout) findViewById(R.id.layout_content);

        // onPrepareOptionsMenu, configMenus and replaceMenus use this controller without a null
        // check, so it must exist before the first menu pass.
        mMenuController = new MenuController(this);
    }

    private void redirect() {
        // An empty or null URL shows a toast and finishes, and the return skips both the
        // disclaimer and the fragment.
        if (Utils.isNullString(mUrl)) {
            ToastManager.showToastShort(this, R.string.invalid_url);
            finish();
            return;
        } else {
            Uri uri = Uri.parse(mUrl);
            // Query parameters are read only when the URI has a host; without one no style is
            // applied and the layout keeps its initial padding.
            if (uri.getHost() != null) {
                String hideNavigationBar = uri.getQueryParameter("hideNavigationBar");
                String ehnavigatorstyle = uri.getQueryParameter("ehnavigatorstyle");
                // ehnavigatorstyle takes priority over hideNavigationBar. A value such as "abc"
                // fails to parse, leaves mNavigatorStyle at 0 and still applies the opaque style.
                if (ehnavigatorstyle != null) {
                    try {
                        mNavigatorStyle = Integer.parseInt(ehnavigatorstyle);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    updateNavigatorByStyle();
                } else {
                    // Only the presence of hideNavigationBar is checked, so any value, even an
                    // empty one, hides the bar.
                    if (hideNavigationBar != null) {
                        hideNavigationBar();
                    } else {
                        mNavigatorStyle = 0;
                        updateNavigatorByStyle();
                    }
                }
            }

        }

        // The dialog does not wait for the user; the fragment is added and loads right after it is
        // shown.
        showDisclaimerDialog(this, mUrl);
        addWebViewFragment();
    }

    private void addWebViewFragment() {
        // mActionBarTitle is not declared here and comes from the base class.
        mWebViewFragment = WebViewFragment.newInstance(mUrl, null, false, mActionBarTitle);
        ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), mWebViewFragment, R.id.layout_content);
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key whenever the visible fragment reports canGoBack, so
        // the default key handling does not run for it.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebViewFragment != null
                && mWebViewFragment.isVisible() && mWebViewFragment.canGoBack()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The fragment's own intercept is checked first, then its history, and the activity
        // finishes only when neither consumes the press.
        if (mWebViewFragment != null && mWebViewFragment.isVisible()) {
            // 子类业务滞后的优先处理
            if (mWebViewFragment.onBackPressedInterceptSupport()) {
                return;
            }
            // 子类web页能回退的优先回退
            if (mWebViewFragment.canGoBack()) {
                return;
            }
            // 无法回退最后finish
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request codes 888 and 999 are re-posted on the default EventBus with the
        // code, result and Intent for subscribers elsewhere; any other code goes to the base
        // class.
        switch (requestCode){
            case 888:
                EventBus.getDefault().post(new WebViewChooseFileResultEvent(requestCode, resultCode, data));
                break;
            case 999:
                EventBus.getDefault().post(new JsCallbackEvent(requestCode, resultCode, data));
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void showNavigationBar() {
        getSupportActionBar().show();
        // Restores the padding of the last applied style, where hideNavigationBar below sets it to
        // 0 so the content takes the full area.
        mLayoutContent.setPadding(0, mLayoutContentPaddingTop, 0, 0);
    }

    public void hideNavigationBar() {
        getSupportActionBar().hide();
        mLayoutContent.setPadding(0, 0, 0, 0);
    }

    public void showMenu() {
        mShowMenu = true;
        // invalidateOptionsMenu leads to onPrepareOptionsMenu, which reads mShowMenu.
        invalidateOptionsMenu();
    }

    public void hideMenu() {
        mShowMenu = false;
        invalidateOptionsMenu();
    }

    public void configMenus(List<MenuConfig> menuConfigs) {
        mShowMenu = true;
        // Sets mShowMenu again so a menu hidden earlier comes back on the next menu pass.
        mMenuController.configMenus(menuConfigs);
    }

    public void replaceMenus(List<MenuConfig> menuConfigs) {
        mShowMenu = true;
        mMenuController.replaceMenus(menuConfigs);
    }


    /**
     * 根据 ehnavigatorstyle 设置导航栏透明度和内容区上边距
     */
    private void updateNavigatorByStyle() {
        // Styles 1 and 2 set the same values here and differ only in updateNavigatorByAlpha. For
        // example, with a toolbar 56 high, style 0 gives alpha 255 and padding 56, while style 2
        // gives alpha 0 and padding 0.
        switch (mNavigatorStyle) {
            case 1:
                mToolbarAlpha = 0;
                mIsToolbarTransparent = true;
                mLayoutContentPaddingTop = 0;
                break;
            case 2:
                mToolbarAlpha = 0;
                mIsToolbarTransparent = true;
                mLayoutContentPaddingTop = 0;
                break;
            case 0:
            default:
                mToolbarAlpha = 255;
                mIsToolbarTransparent = false;
                mLayoutContentPaddingTop = mToolbarHeight;
                break;
        }

        mLayoutContent.setPadding(0, mLayoutContentPaddingTop, 0, 0);
        mToolbar.getBackground().setAlpha(mToolbarAlpha);
        // Rebuilds the menu so its icons match the new transparency.
        invalidateOptionsMenu();
    }

    public void updateNavigatorByAlpha(final int alpha) {
        // Only style 2 responds; other styles keep a fixed toolbar.
        switch (mNavigatorStyle) {
            case 2:
                // 透明度相同不处理
                if (mToolbar.getTag() != null && alpha == (int)mToolbar.getTag()) {
                    return;
                }
                // Cancelling stops the old run, and the new run starts from mToolbarAlpha, which
                // the update listener keeps current; for example, stopped at 120 on the way to
                // 255, a new target of 0 animates from 120 to 0 over 200 ms.
                if (mToolbarAlhpaAnimator.isRunning()) {
                    mToolbarAlhpaAnimator.cancel();
                }
                mToolbarAlhpaAnimator.setIntValues(mToolbarAlpha, alpha);
                mToolbarAlhpaAnimator.setDuration(200);
                mToolbar.setTag(alpha);
                mToolbarAlhpaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // Each frame applies the alpha, counts the toolbar as transparent only at
                        // exactly 0, and rebuilds the menu so its icons switch.
                        int alpha = (int) valueAnimator.getAnimatedValue();
                        mToolbar.getBackground().setAlpha(alpha);
                        mIsToolbarTransparent = alpha == 0;
                        mToolbarAlpha = alpha;

                        invalidateOptionsMenu();
                    }
                });
                mToolbarAlhpaAnimator.start();
                break;
            default:
                break;
        }
    }

    private void showBottomGridDialog() {
        // Ids 1 and 2 must match the cases in the click listener below.
        Item item1 = new Item(1, R.drawable.selector_logo_copy_url, R.string.copy_url);
        Item item2 = new Item(2, R.drawable.selector_logo_refresh, R.string.menu_copy_reload);

        ArrayList<Column> mColumns = new ArrayList<>();
        Column column1 = new Column();
        ArrayList<Item> items = new ArrayList<>();
        items.add(item1);
        items.add(item2);
        column1.setItems(items);
        mColumns.add(column1);

        BottomGridDialog bottomGridDialog = new BottomGridDialog(this, mColumns, new BottomGridDialog.BottomGridItemClickListener() {
            @Override
            public void onClick(int id) {
                switch (id) {
                    case 1:
                        copyUrl();
                        break;
                    case 2:
                        refresh();
                        break;
                }
            }
        });
        bottomGridDialog.show();
    }

    private void copyUrl() {
        if (mWebViewFragment != null) {
            ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the WebView's current URL, which can differ from mUrl after in-page
            // navigation.
            ClipData clip = ClipData.newPlainText("site", mWebViewFragment.getWebView().getUrl());
            clipboard.setPrimaryClip(clip);
            ToastManager.show(this, R.string.finish_copy_to_clipboard);
        }
    }

    private void refresh() {
        if (mWebViewFragment != null && mWebViewFragment.isVisible()) {
            mWebViewFragment.reloadCurrentPage();
        }
    }

    /**
     * Returns true only when the dialog is shown: the flag is TRUE, WhiteListUtils does not mark
     * the URL official, and it was not accepted before. Acceptance is stored only from the
     * positive button, so a dialog closed another way shows again next time.
     */
    public boolean showDisclaimerDialog(Context context, final String url) {
        boolean b = false;
        if (!Utils.isNullString(url)) {
            if(   mDeclareFlag == TrueOrFalseFlag.TRUE.getCode()
                    && !WhiteListUtils.isOfficial(url)
                    && !WebUtils.isDisclaimerAccepted(url)) {

                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.browser_disclaimer_title)
                        .setMessage(R.string.browser_disclaimer_dialog_hint)
                        .setPositiveButton(R.string.known, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WebUtils.setDisclaimerAccepted(url);
                            }
                        }).create();
                // Touching outside does not dismiss the dialog.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                b = true;

            }
        }
        return b;
    }

}
