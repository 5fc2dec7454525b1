/*
 * Hosts the main screen: it decides whether the user's data must be set up again, puts either a
 * DataInitialFragment or the MainFragment in the content area, and runs the left navigation
 * drawer. Startup goes through prepare. A target screen named in the launching intent comes first;
 * otherwise a launch ad may take over, with data setup resuming on AdsCompletedEvent; otherwise
 * dataInitialDispatch runs at once. Results from the setup screens return through onActivityResult
 * and go to the DataInitialFragment found by its tag. The drawer is inflated only when enabled,
 * reloads account data each time it opens, and holds most item actions until it has settled.
 */
package com.taltevo.android.vendor.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.ads.Ads;
import com.taltevo.android.ads.AdsCompletedEvent;
import com.taltevo.android.ads.AdsRepo;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.app.scheme.SchemeController;
import com.taltevo.android.app.version.VersionUpdateHelper;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.browser.oauth.UrlHandler;
import com.taltevo.android.browser.ui.WebViewFragment;
import com.taltevo.android.cache.CacheUtil;
import com.taltevo.android.cache.SceneCache;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.developer.DeveloperOptionsActivity;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.dispatcher.DispatchingController;
import com.taltevo.android.events.AppVersionCheckerEvent;
import com.taltevo.android.events.user.LogoffEvent;
import com.taltevo.android.events.user.TouristJumpToLogonEvent;
import com.taltevo.android.events.webview.JsCallbackEvent;
import com.taltevo.android.events.webview.WebViewChooseFileResultEvent;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.manager.SharedPreferenceManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.modual.address.fragment.AllAddressFragment;
import com.taltevo.android.modual.auth.AuthUtils;
import com.taltevo.android.modual.mine.fragment.EnrollOfMineActivity;
import com.taltevo.android.modual.mine.fragment.PostAndActivityOfMineFragment;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.push.huawei.HuaweiPushUtils;
import com.taltevo.android.rest.user.GetUserTreasureRequest;
import com.taltevo.android.rest.user.ListTreasureRequest;
import com.taltevo.android.router.Router;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.services.BizPreProcessService;
import com.taltevo.android.services.DataSync;
import com.taltevo.android.services.OfflineAppsUpgradeService;
import com.taltevo.android.services.VersionCheckerService;
import com.taltevo.android.statistics.LogFileObserver;
import com.taltevo.android.statistics.LoggerManager;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.tools.DrawerLayoutUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.user.account.DataInitialFragment;
import com.taltevo.android.user.account.LogonActivity;
import com.taltevo.android.user.profile.MyProfileEditorActivity;
import com.taltevo.android.vendor.main.adapter.SceneAdapter;
import com.taltevo.android.vendor.main.fragment.MainFragment;
import com.taltevo.android.vendor.main.fragment.SettingsFragment;
import com.taltevo.android.vendor.modual.workflow.MyTaskApplyActivity;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.launchpad.ActionType;
import com.taltevo.rest.ui.user.SceneDTO;
import com.taltevo.rest.user.GetUserTreasureResponse;
import com.taltevo.rest.user.GetUserTreasureRestResponse;
import com.taltevo.rest.user.ListTreasureResponse;
import com.taltevo.rest.user.MyPublishFlag;
import com.taltevo.rest.user.SystemInfoResponse;
import com.taltevo.rest.user.UserInfo;
import com.taltevo.rest.user.UserTreasureDTO;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as the context-change listener, the cache-content listener for the scene URI
 * and the REST callback for both drawer requests, so all of those results come back into this
 * activity.
 */
public class MainActivity extends BaseFragmentActivity implements
        TaltevoApp.OnContextChangedListener, ChangeNotifier.ContentListener, RestCallback {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Ids set on the two drawer requests; onRestComplete switches on request.getId() to tell their
     * responses apart, so each id must stay unique within this activity.
     */
    public static final int REQUEST_LIST_TREASURE = 1;
    public static final int REQUEST_USER_TREASURE = 2;

    /**
     * Boolean extra: true only when started through actionByLogon. adsDisplay reads it and skips
     * the launch ad when it is true.
     */
    private static final String KEY_ACTION_BY_LOGON = "key_action_by_logon";

    /**
     * Extra naming an activity class in this app; launchFromNotificationBar starts that class
     * instead of running the normal startup.
     */
    public static final String KEY_CLASS_NAME = "key_class_name";
    //action type，参考ActionType常量
    public static final String KEY_ACTION_TYPE = "action_Type";
    //action data
    public static final String KEY_ACTION_DATA = "action_Data";

    /**
     * Holds the most recent DataInitialFragment made by dataInitial; lookups elsewhere go by
     * fragment tag, not through this field.
     */
    private Fragment fragment;
    /**
     * Set only in onDataInitialDone, so it stays null until data setup finishes. The toolbar and
     * removal helpers read it.
     */
    private MainFragment mainFragment;
    private Toolbar mToolbar;
    private View mStatusBarBg;
    //主界面toolbar可见状态的期望值，避免快速滑动主界面toolbar不一致的问题。
    private int mExpectToolbarVisibility;
    /**
     * 是否需要重新初始化数据
     */
    private boolean mNeedInitialize = false;

    private LogFileObserver mLogFileObserver;

    /** Navigation */
    private DrawerLayout mDrawerLayout;
    /**
     * Action queued by a drawer item click. The drawer listener runs it once, when the drawer
     * reaches STATE_IDLE after closing, and then clears it.
     */
    private Runnable mNavigationItemClickRunnable;
    private ViewStub mNavigationViewStub;
    private View mNavigationView;
    /** 场景 */
    private View mLayoutScenes;
    private ImageView mIvArrow;
    private View mLayoutFunction;
    private View mLayoutEnterpriseAuth;
    private ListView mListViewScenes;
    /** 用户信息 */
    private CircleImageView mIvAvatar;
    private TextView mTvNickName;
    private TextView mTvScene;
    /** 功能区 */
    private TextView mBadgeCoupon;
    private TextView mBadgeOrder;
    private TextView mTvBiz;
    private TextView mTvAuth;
    private View mLayoutPostOfMine;
    private View mLayoutPoint;

    /**
     * Filled from the user-treasure response; each click runnable checks its DTO for null, so a
     * click before the first response does nothing.
     */
    private UserTreasureDTO mCouponTreasureDTO;
    private UserTreasureDTO mOrderTreasureDTO;
    private UserTreasureDTO mPointTreasureDTO;
    /**
     * Parsed from the JSON kept in preferences, not from the response object; it keeps its earlier
     * value when the stored string is empty.
     */
    private ListTreasureResponse mListTreasureResponse;
    /**
     * Set from the list-treasure response, with null mapped to 0, and passed on to the settings
     * screen.
     */
    private byte shakeOpenDoorUser;
    private byte shakeOpenDoorNamespace;

    /**
     * Backing list given to the scene adapter in initScenes. reloadScenes replaces its contents in
     * place on the main thread instead of assigning a new list.
     */
    private List<SceneDTO> mSceneDTOS = new ArrayList<>();
    private SceneAdapter mAdapter;
    private ChangeNotifier mObserver;

    /**
     * Created with the activity, so posted runnables run on the main thread; onContextChanged and
     * reloadScenes use it to reach the UI from other threads.
     */
    private Handler mHandler = new Handler();
    /**
     * Duration in milliseconds shared by every fade and slide in toggleSceneList.
     */
    private int mSceneAnimDuration = 250;

    /**
     * SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity on the back stack; that instance
     * gets onNewIntent instead of onCreate, so only launchFromNotificationBar runs, not prepare.
     */
    public static void actionActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(KEY_ACTION_BY_LOGON, false);
        context.startActivity(intent);
    }

    /**
     * Same as the plain variant but carries a data URI; SchemeController.handleIntent reads the
     * intent after data setup completes.
     */
    public static void actionActivity(Context context, Uri uri) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setData(uri);
        intent.putExtra(KEY_ACTION_BY_LOGON, false);
        context.startActivity(intent);
    }

    /**
     * start MainActivity after logon.
     */
    public static void actionByLogon(Context context) {
        // The true flag makes adsDisplay return false, so a fresh logon goes straight to data
        // setup without the launch ad.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(KEY_ACTION_BY_LOGON, true);
        context.startActivity(intent);
    }

    /**
     * Second half of the ad path: when prepare hands startup to an ad, data setup resumes here.
     * The isFinishing check avoids committing fragments into an activity that is closing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdsCompletedEvent(AdsCompletedEvent event) {
        if (event == null) {
            return;
        }

        if (isFinishing()) {
            return;
        }

        // 启动页获取完成，预加载广告
        Router.open(this, "zl://internal/ads/preload");

        dataInitialDispatch();
    }

    /**
     * On logoff the main fragment is taken out of the content area; no other fragment is put in
     * its place here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoffEvent(LogoffEvent event) {
        if (event == null) {
            return;
        }

        if (isFinishing()) {
            return;
        }

        removeMainFragment();
    }

    /**
     * Handled the same way as logoff: the main fragment is removed before the tourist is sent to
     * logon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTouristJumpToLogon(TouristJumpToLogonEvent event) {
        if (event == null) {
            return;
        }

        if (isFinishing()) {
            return;
        }

        removeMainFragment();
    }

    /**
     * Runs on the main thread because updateApp may show a dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppVersionCheckerEvent(AppVersionCheckerEvent event) {
        updateApp(event);
    }

    /**
     * Builds the toolbar and status bar, locks the drawer closed, then calls prepare. The drawer
     * views are not inflated yet, so any method that touches them must wait until
     * setNavigationViewEnable(true).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mStatusBarBg = findViewById(R.id.status_bar_bg);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must come after mStatusBarBg is found, since updateToolbarAlpha also sets that view's
        // alpha; alpha 0 starts both toolbar and status bar fully transparent.
        updateToolbarAlpha(0);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        //关闭toolbar左侧返回按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setSupportHomeButtonFinish(false);
        initStatusBackground();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Passing false skips inflating the drawer and locks it closed; it is unlocked only by a
        // later call with true.
        setNavigationViewEnable(false);
        // Runs last, so every view field used by the startup flow is already bound.
        prepare();
    }

    /**
     * Below KitKat the status bar cannot be made translucent, so the filler view for it is hidden
     * on each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            mStatusBarBg.setVisibility(View.GONE);
        }
        //手动获取消息
        TaltevoApp.getMessageManual();
    }

    /**
     * Reached when a SINGLE_TOP launch reuses this instance. Only the explicit-target handling
     * runs here; ads and data setup are not repeated.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        launchFromNotificationBar(intent);
    }

    /**
     * Dispatches results by request code. For the setup codes, any result other than RESULT_OK
     * finishes the activity, so cancelling a setup screen closes the app screen too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // RESULT_OK finishes setup by showing MainFragment; any other result goes to exit.
            case 201: {
                if (resultCode == RESULT_OK) {
                    onDataInitialDone();
                } else {
                    //login fail
                    exit();
                }
                break;
            }
            // Not handled here: the result is posted on the event bus so that an open
            // WebViewFragment can pass the chosen file back to the page.
            case 888:{
                // 传递给WebViewFragment回到给网页
                EventBus.getDefault().post(new WebViewChooseFileResultEvent(requestCode, resultCode, data));
                break;
            }
            // The JS request result is also posted on the bus as-is, for the web view to return to
            // the calling script.
            case WebViewFragment.REQUEST_JS:{
                // JS 回调java 给网页resultcode
                EventBus.getDefault().post(new JsCallbackEvent(requestCode, resultCode, data));
                break;
            }
            // Needs both RESULT_OK and non-null data, because the extras are handed to
            // DataInitialFragment; a missing intent counts as failure and finishes.
            case 1001: {
                if (resultCode == RESULT_OK && data != null) {
                    Bundle extra = data.getExtras();
                    syncCurrentCommunity(extra);
                } else {
                    exit();
                }
                break;
            }
            // RESULT_OK tells DataInitialFragment the account info is complete; any other result
            // finishes.
            case 2000: {
                if (resultCode == RESULT_OK) {
                    onAccountInfoComplete();
                } else {
                    exit();
                }
                break;
            }
            // Unknown codes go to the base class, so child fragments started for a result still
            // get theirs.
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    /**
     * 1. 检查初始化失败标志与内部版本号；
     * 2. 检查磁盘空间；
     * 3. 检查更新；
     */
    public void prepare() {
        //检查首次登陆与初始化是否失败后重启，更新后需要重新同步数据
        mNeedInitialize = LocalPreferences.getBoolean(this, "pref_key_initial_sync_failed", true) || StaticUtils.getVersionCode() > LocalPreferences.getInt(TaltevoApp.getContext(), "pref_key_latest_logon_version", 1) || !LocalPreferences.isLoggedIn(this);
        //检查存储空间
        checkDisk();

        // Made sure before logging and setup begin writing files.
        FileManager.createRootFile();

        // Kept in a field so onDestroy can stop watching the log folder.
        mLogFileObserver = new LogFileObserver(LoggerManager.getInstance().getLogFolder());
        mLogFileObserver.startWatching();

        //检查是否需要版本更新
        VersionCheckerService.start(this, mVersionCheckerIdentifier, true);
        // getIntent is the intent that created the activity; on reuse onNewIntent handles the new
        // one without replacing this.
        Intent intent = getIntent();
        ELog.d(TAG, intent.getScheme());

        // When an explicit target screen was started, neither the ad nor data setup runs from
        // here. A true from adsDisplay also ends this method, and setup waits for
        // AdsCompletedEvent.
        if(launchFromNotificationBar(intent)){

        }else if (adsDisplay()) {
            // 如果广告已经正常展现出来，便不继续了。
        } else {
            // 启动页获取完成，预加载广告
            Router.open(this, "zl://internal/ads/preload");
            dataInitialDispatch();
        }
    }

    /**
     * Makes the status bar translucent, then on KitKat and above sizes the filler view to the
     * status-bar height so the toolbar colour shows behind it.
     */
    private void initStatusBackground() {
        StatusBarCompat.translucentStatusBar(this, true);
        // The layout params are AppBarLayout ones, so the filler view must stay a direct child of
        // the AppBarLayout.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            AppBarLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT, DensityUtils.getStatusBarHeight(this));
            mStatusBarBg.setLayoutParams(layoutParams);
        }
    }

    /**
     * mNeedInitialize, set in prepare, picks the branch. With a stored version code of 5 and an
     * app version of 6 the flag is true and the setup fragment is shown; otherwise MainFragment
     * goes in at once.
     */
    public void dataInitialDispatch() {
        if (mNeedInitialize) {
            dataInitial();
        } else {
            onDataInitialDone();
        }
        // Runs whichever branch was taken.
        BizPreProcessService.startService(this);
        // 升级离线包
        OfflineAppsUpgradeService.upgradeBiz(this);
    }

    /**
     * 初始化正在进行中
     */
    public void dataInitial() {
        // commitAllowingStateLoss lets this run from event and result callbacks even after state
        // was saved, accepting that the change can be lost if the activity is later restored.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        fragment = Fragment.instantiate(this, DataInitialFragment.class.getName());
        // The class name is used as the tag; syncCurrentCommunity and onAccountInfoComplete look
        // the fragment up by exactly this tag.
        transaction.replace(R.id.content, fragment, DataInitialFragment.class.getName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * 初始化已完成
     */
    public void onDataInitialDone() {
        // Replaces whatever is in the content area, normally the setup fragment, with a new
        // MainFragment and keeps the instance in mainFragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        mainFragment = (MainFragment) Fragment.instantiate(this, MainFragment.class.getName());
        transaction.replace(R.id.content, mainFragment, MainFragment.class.getName());
        transaction.commitAllowingStateLoss();

        // Clearing the failure flag and saving the current version code means the next prepare
        // forces setup again only after an upgrade or when logged out.
        LocalPreferences.saveBoolean(this, "pref_key_initial_sync_failed", false);
        LocalPreferences.saveInt(this, "pref_key_latest_logon_version", StaticUtils.getVersionCode());

        // Binding comes before the scene update below, so this activity is bound when
        // SceneHelper.update runs.
        TaltevoApp.bindContext(this);

        //先注册主界面监听，然后重新选择用户相关的最新场景
        SceneDTO sceneDTO = SceneHelper.lastRelatedSceneChoose();
        // lastRelatedSceneChoose may return null; the current scene is then left as it is.
        if (null != sceneDTO)
            SceneHelper.update(sceneDTO);

        //初始化HUAWEI HMS Push
        initHwPush();
        // 数据获取完成后处理启动intent
        SchemeController.handleIntent(this, getIntent());
    }

    /**
     * 同步选择的小区
     * @param extra 选择的小区信息
     */
    public void syncCurrentCommunity(Bundle extra) {
        // Precondition: the setup fragment is the one in the content area, as it is whenever the
        // setup screens return results.
        DataInitialFragment currentFragment = (DataInitialFragment) getSupportFragmentManager().findFragmentByTag(DataInitialFragment.class.getName());
        currentFragment.setCurrentCommunity(extra);
    }

    public void onAccountInfoComplete() {
        // Same tag lookup as syncCurrentCommunity, for the account-info result.
        DataInitialFragment currentFragment = (DataInitialFragment) getSupportFragmentManager().findFragmentByTag(DataInitialFragment.class.getName());
        currentFragment.onAccountInfoComplete();
    }

    /**
     * Used by the failing branches of onActivityResult; finish only closes this activity.
     */
    public void exit() {
        finish();
    }

    /**
     * CacheUtil.diskFreeToUse picks the toast: 0 bytes shows the no-storage hint, and under 10 *
     * 1024 * 1024 = 10485760 bytes (for example 5 MB) shows the low-storage hint. At 10 MB or more
     * no toast is shown.
     */
    private void checkDisk() {
        long availableSpace = CacheUtil.diskFreeToUse();
        if (availableSpace == 0) {
            ToastManager.showToastShort(this, R.string.no_storage_hint);
        } else if (availableSpace < 10 * 1024 * 1024) {
            ToastManager.showToastShort(this, R.string.short_on_storage_hint);
        }
    }

    /**
     * 处理通知栏等带入的跳转
     *
     * @param intent
     * @return true--已启动指定的页面
     */
    private boolean launchFromNotificationBar(Intent intent) {
        // Returns true only when the named class was started. The action-type path dispatches but
        // still returns false, so prepare goes on to the ad check and data setup.
        boolean lunch = false;
        if (intent != null) {
            // A class name takes priority over action type and data when both are present.
            String className = intent.getStringExtra(KEY_CLASS_NAME);
            if (className != null) {
                Intent intentClone = new Intent(intent);
                // setClassName with this context points the copy at the named class inside this
                // app's package; the other extras stay as they were in the copied intent.
                intentClone.setClassName(this, intent.getStringExtra(KEY_CLASS_NAME));
                // Only a screen other apps may open themselves (exported) is started with these extras
                ActivityInfo target = intentClone.resolveActivityInfo(getPackageManager(), 0);
                if (target != null && target.exported) {
                    lunch = true;
                    // The copy is marked so the started screen knows it was not opened from a
                    // note.
                    intentClone.putExtra("back-to-note", false);
                    startActivity(intentClone);
                }
            } else if (intent.hasExtra(KEY_ACTION_TYPE) && intent.hasExtra(KEY_ACTION_DATA)) {
                // A missing type falls back to ActionType.NONE's code, though hasExtra above has
                // already checked that the key exists.
                byte actionType = intent.getByteExtra(KEY_ACTION_TYPE, ActionType.NONE.getCode());
                String actionData = intent.getStringExtra(KEY_ACTION_DATA);
                ELog.d(TAG,"actionType = " + actionType + "  actionData = " + actionData);
                // Hands the action type and raw data string to the dispatcher, with an empty
                // string as the third argument.
                DispatchingController.forward(MainActivity.this,actionType,"",actionData);
            }
        }
        return lunch;
    }

    @Override
    protected void onDestroy() {
        // The scene observer exists only after the drawer was inflated; nulling it keeps a second
        // call from unregistering twice.
        if (mObserver != null) {
            mObserver.unregister();
            mObserver = null;
        }
        if (mLogFileObserver != null) {
            mLogFileObserver.stopWatching();
        }
        // Clears the image request cache before super.onDestroy tears down the activity.
        RequestManager.clearCache();
        super.onDestroy();
    }

    public Toolbar getToolbar(){
        return mToolbar;
    }

    public MainFragment getMainFragment(){
        return mainFragment;
    }

    /**
     * 移除主fragment
     */
    private void removeMainFragment() {
        // Only the instance held in mainFragment is removed; when setup never finished the field
        // is null and nothing is committed.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if(null != fragmentTransaction) {
            if(null != mainFragment) {
                fragmentTransaction.remove(mainFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * 登录后启动时不显示广告；已登录且有广告时进入广告页
     *
     * @return 进入广告页
     */
    private boolean adsDisplay() {
        // Shows a launch ad only when there is an ad repo, the launch did not come from
        // actionByLogon and a user is logged in.
        AdsRepo adsRepo = Ads.get(this);

        boolean go = false;
        if (adsRepo != null
                && !getIntent().getBooleanExtra(KEY_ACTION_BY_LOGON, false)
                && LocalPreferences.isLoggedIn(this)) {
            // 已登录
            Router.open(adsRepo.route);
            // Returning true tells prepare to stop, so data setup then depends on
            // AdsCompletedEvent arriving.
            go = true;
        }
        return go;
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press and closes; only a closed drawer lets the default
        // back handling finish the activity.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            closeNavigationDrawers();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 更新主界面toolbar Alpha
     * @param fragment 是当前tab时，才响应toolbar变化
     * @param scrollDistance 滑动的距离
     * @return toolbar透明度
     */
    public int updateToolbarAlphaByDistance(Fragment fragment, int scrollDistance) {
        // Maps scroll distance to toolbar alpha over the banner height. With a 300 px banner,
        // scrolling 150 px gives 150 / 300 * 255 = 127.5, cast to 127; 300 px or more stays at
        // 255.
        int distance = (int) getResources().getDimension(R.dimen.launchpad_banner_height);
        int alpha = 255;
        // Below zero scroll the result would be negative, so callers are expected to pass
        // distances of 0 or more.
        if (scrollDistance < distance) {
            alpha = (int) (1.0f * scrollDistance / distance * 255);
        }

        // The value is always computed and returned, but only the visible tab may change the
        // shared toolbar; other tabs just get the number to record.
        if  (getMainFragment().isCurrentTab(fragment)) {
            updateToolbarAlpha(alpha);
        }
        return alpha;
    }

    /**
     * 更新主界面toolbar Alpha
     */
    public void updateToolbarAlpha(int alpha) {
        // Toolbar and status-bar filler get the same alpha, 0 to 255, so they fade as one strip.
        mToolbar.getBackground().setAlpha(alpha);
        mStatusBarBg.getBackground().setAlpha(alpha);
    }

    /**
     * <p>记录主界面toolbar Alpha</p>
     */
    public void recordToolBarAlpha(int position, int alpha) {
        // Stores the alpha by tab position so MainFragment can restore it when that tab is shown
        // again.
        if (mainFragment != null && mainFragment instanceof MainFragment) {
            mainFragment.recordAlpha(position, alpha);
        }
    }

    /**
     * <p>记录主界面toolbar Alpha</p>
     */
    public void recordToolBarAlpha(Fragment fragment, int alpha) {
        // Same as the position overload, turning the fragment into its tab index through
        // MainFragment.
        if (mainFragment != null && mainFragment instanceof MainFragment) {
            mainFragment.recordAlpha(mainFragment.getFragmentIndex(fragment), alpha);
        }
    }

    /**
     * Records the wanted state before animating, so listeners from an earlier show or hide can
     * check it and back off if it has changed since.
     */
    public synchronized void showToolBar() {
        // Set first so a hide animation still ending sees VISIBLE and leaves the toolbar shown.
        mExpectToolbarVisibility = View.VISIBLE;
        mToolbar.clearAnimation();
        // Animates only when hidden or partly transparent; a toolbar already fully shown is left
        // alone.
        if (mToolbar.getVisibility() != View.VISIBLE
                || mToolbar.getAlpha() != 1.0f) {
            mToolbar.animate()
                    .alpha(1.0f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            super.onAnimationStart(animator);

                            // Made visible at animation start, and only if the current tab wants
                            // an action bar and no hide was requested meanwhile.
                            if (mainFragment.isCurrentTabShowActionBar()
                                    && mExpectToolbarVisibility == View.VISIBLE) {
                                mToolbar.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);

                            // Pins alpha to exactly 1 at the end, so the check above treats the
                            // toolbar as fully shown next time.
                            mToolbar.setAlpha(1.0f);
                            mToolbar.clearAnimation();
                        }
                    });
        }
    }

    /**
     * Mirror of showToolBar: fades to 0 over 300 ms and sets GONE only if no show was requested
     * while it ran.
     */
    public synchronized void hideToolBar() {
        // Recorded so a show that follows during the fade wins when this animation ends.
        mExpectToolbarVisibility = View.GONE;
        mToolbar.clearAnimation();
        if (mToolbar.getVisibility() != View.GONE) {
            mToolbar.animate()
                    .alpha(0.0f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // If showToolBar ran during the fade, the expected state is VISIBLE
                            // and the toolbar is left as it is.
                            if (mExpectToolbarVisibility == View.GONE) {
                                mToolbar.setVisibility(View.GONE);
                                // Alpha is reset to 1 while GONE, so a later show makes the
                                // toolbar visible again at full opacity.
                                mToolbar.setAlpha(1.0f);
                                mToolbar.clearAnimation();
                            }
                        }
                    });
        }
    }

    @Override
    public void onContextChanged() {
        // The callback's thread is not fixed, so the updates are posted onto the main-thread
        // Handler. The null checks cover the drawer not being inflated yet.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTvScene != null) {
                    mTvScene.setText(SceneHelper.getDisplay());
                }

                if (mAdapter != null) {
                    mAdapter.notifyDataSetInvalidated();
                }
            }
        });
    }

    @Override
    public void onContentDirty(Uri uri) {
        // The observer is registered only for the scene URI, but the check keeps other URIs from
        // starting a reload.
        if (uri.equals(CacheProvider.CacheUri.SCENE)) {
            reloadScenes();
        }
    }

    /**
     * Most items only queue a runnable here and close the drawer; the runnable runs from
     * onDrawerStateChanged once the drawer is idle. Gated items check AccessController for AUTH
     * when they run.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View view) {
            switch (view.getId()) {
                // Avatar and nickname share one action: the profile editor when logged in, logon
                // as a tourist otherwise.
                case R.id.iv_avatar:
                case R.id.tv_nickname: {
                    mNavigationItemClickRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (LocalPreferences.isLoggedIn(MainActivity.this)) {
                                MyProfileEditorActivity.actionActivity(MainActivity.this);
                            } else {
                                LogonActivity.fromTourist(MainActivity.this);
                            }
                        }
                    };
                    break;
                }
                case R.id.layout_coupon: {
                    mNavigationItemClickRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Needs AUTH access, a coupon DTO from the treasure response and a
                            // TRUE url status; if any is missing the tap does nothing.
                            if (AccessController.verify(MainActivity.this, Access.AUTH) && mCouponTreasureDTO != null) {
                                if (TrueOrFalseFlag.fromCode(mCouponTreasureDTO.getUrlStatus()) == TrueOrFalseFlag.TRUE) {
                                    UrlHandler.redirect(MainActivity.this, mCouponTreasureDTO.getUrl());
                                }
                            }
                        }
                    };
                    break;
                }
                case R.id.layout_order: {
                    mNavigationItemClickRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (AccessController.verify(MainActivity.this, Access.AUTH) && mOrderTreasureDTO != null) {
                                if (TrueOrFalseFlag.fromCode(mOrderTreasureDTO.getUrlStatus()) == TrueOrFalseFlag.TRUE) {
                                    UrlHandler.redirect(MainActivity.this, mOrderTreasureDTO.getUrl());
                                }
                            }
                        }
                    };
                    break;
                }
                case R.id.layout_point: {
                    mNavigationItemClickRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (AccessController.verify(MainActivity.this, Access.AUTH) && mPointTreasureDTO != null) {
                                if (TrueOrFalseFlag.fromCode(mPointTreasureDTO.getUrlStatus()) == TrueOrFalseFlag.TRUE) {
                                    UrlHandler.redirect(MainActivity.this, mPointTreasureDTO.getUrl());
                                }
                            }
                        }
                    };
                    break;
                }
                case R.id.layout_biz: {
                    mNavigationItemClickRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (AccessController.verify(MainActivity.this, Access.AUTH) && mListTreasureResponse != null) {
                                UrlHandler.redirect(MainActivity.this, mListTreasureResponse.getApplyShopUrl());
                            }
                        }
                    };
                    break;
                }
                // Toggles the scene list in place and returns early, so the drawer stays open and
                // nothing is queued.
                case R.id.layout_scene: {
                    toggleSceneList();
                    return;
                }
                case R.id.layout_post_of_mine:{
                    mNavigationItemClickRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (AccessController.verify(MainActivity.this, Access.AUTH)) {
                                PostAndActivityOfMineFragment.actionActivity(MainActivity.this,1);
                            }
                        }
                    };
                    break;
                }
                case R.id.layout_apply_of_mine:{
                    mNavigationItemClickRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (AccessController.verify(MainActivity.this, Access.AUTH)) {
                                MyTaskApplyActivity.actionActivity(MainActivity.this);
                            }
                        }
                    };
                    break;
                }
                case R.id.layout_favorite_of_mine:{
                    mNavigationItemClickRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (AccessController.verify(MainActivity.this, Access.AUTH)) {
                                PostAndActivityOfMineFragment.actionActivity(MainActivity.this,2);
                            }
                        }
                    };
                    break;
                }
                case R.id.layout_enroll_of_mine:{
                    mNavigationItemClickRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (AccessController.verify(MainActivity.this, Access.AUTH)) {
                                EnrollOfMineActivity.actionActivity(MainActivity.this);
                            }
                        }
                    };
                    break;
                }
                // The only drawer action without an access check; the item is shown only in
                // debuggable builds.
                case R.id.layout_developer: {
                    mNavigationItemClickRunnable = new Runnable() {
                        @Override
                        public void run() {
                            DeveloperOptionsActivity.action(MainActivity.this);
                        }
                    };
                    break;
                }
                case R.id.layout_setting:{
                    mNavigationItemClickRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (AccessController.verify(MainActivity.this, Access.AUTH)) {
                                SettingsFragment.actionActivity(MainActivity.this, shakeOpenDoorNamespace, shakeOpenDoorUser);
                            }
                        }
                    };
                    break;
                }
                // Checks login before AUTH access, so a logged-out user is never asked to verify.
                case R.id.layout_enterprise_auth: {
                    mNavigationItemClickRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (LocalPreferences.isLoggedIn(MainActivity.this)) {
                                if (AccessController.verify(MainActivity.this, Access.AUTH)) {
                                    AllAddressFragment.actionActivity(MainActivity.this);
                                }
                            }
                        }
                    };
                    break;
                }
                // Unknown ids queue nothing but still close the drawer.
                default:
                    break;
            }
            // Closing starts the state changes that end in STATE_IDLE, where the queued runnable
            // runs.
            mDrawerLayout.closeDrawers();
        }
    };

    /**
     * Added in initNavigationDrawer, so its callbacks only fire once the drawer views exist.
     */
    private DrawerLayout.DrawerListener mDrawerListener = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerOpened(View drawerView) {
            // Logged-in users get user info, scene text, the scene switcher, the list-treasure
            // request and a data sync. Logged-out users only get the switcher hidden.
            if (LocalPreferences.isLoggedIn(MainActivity.this)) {
                updateUserInfo();
                mTvScene.setText(SceneHelper.getDisplay());

                mLayoutScenes.setVisibility(View.VISIBLE);
                listTreasure();
                DataSync.startService(MainActivity.this, 3);
            } else {
                mLayoutScenes.setVisibility(View.GONE);
            }
            // The user-treasure request goes out on every open, logged in or not; its result
            // resets the badges and the points row.
            getUserTreasureRequest();

            mTvAuth.setText(AuthUtils.getAuthTypeName(MainActivity.this));
            SystemInfoResponse userSystemInfo = LocalPreferences.getUserSystemInfo(MainActivity.this);
            // The post-of-mine row shows only when system info is stored and its publish flag maps
            // to DISPLAY; null info hides it.
            mLayoutPostOfMine.setVisibility(userSystemInfo == null || MyPublishFlag.fromCode(userSystemInfo.getMyPublishFlag()) != MyPublishFlag.DISPLAY ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            // Every close collapses the scene list, so the drawer always reopens on the function
            // area.
            hideSceneList();
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            super.onDrawerStateChanged(newState);
            // adjust the drawer opened or closed fluently.
            if (newState == DrawerLayout.STATE_IDLE && mNavigationItemClickRunnable != null) {
                mNavigationItemClickRunnable.run();
                mNavigationItemClickRunnable = null;
            }
        }
    };

    /**
     * Inflates the drawer from its ViewStub, binds every drawer view, wires clicks and registers
     * the scene observer and drawer listener. Field references to drawer views are null until this
     * runs.
     */
    private void initNavigationDrawer() {
        mNavigationViewStub = (ViewStub) findViewById(R.id.navigation_viewstub);
        // After inflate the stub is replaced in the layout, so the views are looked up by their
        // own ids from here on.
        mNavigationViewStub.inflate();


        int displayWidth = WidgetUtils.displayWidth(this);
        // The drawer leaves a fifth of the screen uncovered: on a 1080 px wide display the margin
        // is 216 px.
        int margin = displayWidth / 5;
        DrawerLayoutUtils.setMinDrawerMargin(mDrawerLayout, margin);

        mNavigationView = findViewById(R.id.navigation_view);

        mLayoutScenes = mNavigationView.findViewById(R.id.layout_scene);
        mIvArrow = (ImageView) mNavigationView.findViewById(R.id.iv_arrow);
        mLayoutFunction = mNavigationView.findViewById(R.id.layout_function);
        mLayoutEnterpriseAuth = mNavigationView.findViewById(R.id.layout_enterprise_auth);
        mListViewScenes = (ListView) mNavigationView.findViewById(R.id.listview_scenes);
        //添加底部view,让Navigation可以继续滚动,以解决当场景过长无法完全滚动的bug.
        mListViewScenes.addFooterView(new View(this));

        View layoutHeader = mNavigationView.findViewById(R.id.nav_header_main);
        // measure(0, 0) passes UNSPECIFIED specs, giving natural heights before layout. On a 1920
        // px screen with a 400 px header and 120 px auth row, the list minimum is 1920 - 400 - 120
        // = 1400 px.
        mLayoutEnterpriseAuth.measure(0,0);
        layoutHeader.measure(0,0);
        int listViewHeight  = WidgetUtils.displayHeight(this) - layoutHeader.getMeasuredHeight() - mLayoutEnterpriseAuth.getMeasuredHeight();
        mListViewScenes.setMinimumHeight(listViewHeight);


        mIvAvatar = (CircleImageView) mNavigationView.findViewById(R.id.iv_avatar);
        mIvAvatar.setConfig(new NetworkImageView.Config(1));
        mTvNickName = (TextView) mNavigationView.findViewById(R.id.tv_nickname);
        mTvScene = (TextView) mNavigationView.findViewById(R.id.tv_scene);
        mTvScene.setText(SceneHelper.getDisplay());
        mBadgeCoupon = (TextView) mNavigationView.findViewById(R.id.badge_coupon);
        mBadgeOrder = (TextView) mNavigationView.findViewById(R.id.badge_order);
        mTvBiz = (TextView) mNavigationView.findViewById(R.id.tv_biz);
        mTvAuth = (TextView) mNavigationView.findViewById(R.id.tv_auth);
        mLayoutPostOfMine = mNavigationView.findViewById(R.id.layout_post_of_mine);
        mLayoutPoint = mNavigationView.findViewById(R.id.layout_point);
        initScenes();

        // 隐藏商家入口
        findViewById(R.id.divider_biz).setVisibility(View.GONE);
        findViewById(R.id.layout_biz).setVisibility(View.GONE);

        // The developer entry is hidden by default in the layout and shown only for debuggable
        // builds.
        if (StaticUtils.isDebuggable()) {
            mNavigationView.findViewById(R.id.layout_developer).setVisibility(View.VISIBLE);
        }

        // Setting even a null listener makes the drawer clickable, so taps on its empty areas stay
        // in the drawer and do not reach the content behind it.
        mNavigationView.setOnClickListener(null);
        setOnClickListener(R.id.iv_avatar);
        setOnClickListener(R.id.tv_nickname);
        setOnClickListener(R.id.layout_scene);

        setOnClickListener(R.id.layout_coupon);
        setOnClickListener(R.id.layout_order);
        setOnClickListener(R.id.layout_point);
        setOnClickListener(R.id.layout_biz);
        setOnClickListener(R.id.layout_post_of_mine);
        setOnClickListener(R.id.layout_apply_of_mine);
        setOnClickListener(R.id.layout_favorite_of_mine);
        setOnClickListener(R.id.layout_enroll_of_mine);
        setOnClickListener(R.id.layout_setting);
        setOnClickListener(R.id.layout_enterprise_auth);

        setOnClickListener(R.id.layout_developer);

        // Added only here, so the drawer callbacks cannot fire before the views they touch are
        // bound.
        mDrawerLayout.addDrawerListener(mDrawerListener);
        // Watches the scene cache URI and calls onContentDirty on changes; onDestroy unregisters
        // it.
        mObserver = new ChangeNotifier(this, CacheProvider.CacheUri.SCENE, this).register();
    }

    /**
     * Looks the id up inside the drawer view; every drawer click goes through the one shared
     * mMildClickListener.
     */
    private void setOnClickListener(int resId) {
        mNavigationView.findViewById(resId).setOnClickListener(mMildClickListener);
    }

    /**
     * Both open and close do nothing when the layout has no DrawerLayout.
     */
    public void openNavigationDrawers() {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    public void closeNavigationDrawers() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * Enabling inflates and wires the drawer, then unlocks it; disabling locks it closed without
     * removing any views.
     */
    public void setNavigationViewEnable(boolean enable) {
        if (enable) {
            initNavigationDrawer();
        }

        // LOCK_MODE_LOCKED_CLOSED also blocks the edge swipe, not just taps.
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(enable ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Resets the drawer to its collapsed state at once, without animation: arrow back to 0
     * degrees, function area shown, scene list and auth row hidden.
     */
    private void hideSceneList() {
        mIvArrow.animate().rotation(0);
        mLayoutFunction.setVisibility(View.VISIBLE);
        mListViewScenes.setVisibility(View.GONE);
        mLayoutEnterpriseAuth.setVisibility(View.GONE);
    }

    /**
     * The scene list's visibility picks the direction. Collapsing fades the function area in while
     * the list and auth row fade out and slide up 200 px; expanding does the reverse.
     */
    private void toggleSceneList() {
        // The list and auth row stay VISIBLE until the set ends, then go GONE, so they stay on
        // screen during the slide.
        if (mListViewScenes.getVisibility() == View.VISIBLE) {
            mIvArrow.animate()
                    .rotation(0);

            // The function area is still VISIBLE here and only fades in; its end listener sets
            // VISIBLE again.
            AlphaAnimation animationFunction = new AlphaAnimation(0, 1);
            animationFunction.setDuration(mSceneAnimDuration);
            animationFunction.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mLayoutFunction.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mLayoutFunction.startAnimation(animationFunction);

            // false means the alpha and translate animations each keep their own interpolator.
            AnimationSet animationSet = new AnimationSet(false);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(mSceneAnimDuration);
            animationSet.addAnimation(alphaAnimation);

            // Slides from its place to 200 px above, in pixels relative to the view.
            TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -200);
            ta.setDuration(mSceneAnimDuration);
            animationSet.addAnimation(ta);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mListViewScenes.setVisibility(View.GONE);
                    mLayoutEnterpriseAuth.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // One AnimationSet drives both views; its end listener hides both, so they vanish
            // together.
            mListViewScenes.startAnimation(animationSet);
            mLayoutEnterpriseAuth.startAnimation(animationSet);
        } else {
            // Views are made visible before animating so they can play the fade and slide in.
            mIvArrow.animate().rotation(180);
            mListViewScenes.setVisibility(View.VISIBLE);
            mLayoutEnterpriseAuth.setVisibility(View.VISIBLE);
            // Scrolls the list back to the first scene on every expand.
            if (mListViewScenes != null && mListViewScenes.getCount() > 0) {
                mListViewScenes.setSelection(0);
            }

            // The function area fades out and becomes GONE only when its animation ends, making
            // room for the list.
            AlphaAnimation animationFunction = new AlphaAnimation(1, 0);
            animationFunction.setDuration(mSceneAnimDuration);
            animationFunction.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mLayoutFunction.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mLayoutFunction.startAnimation(animationFunction);

            AnimationSet animationSet = new AnimationSet(false);

            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(mSceneAnimDuration);
            animationSet.addAnimation(alphaAnimation);

            // Slides in from 200 px above to its place, the reverse of the collapse.
            TranslateAnimation ta = new TranslateAnimation(0, 0, -200, 0);
            ta.setDuration(mSceneAnimDuration);
            animationSet.addAnimation(ta);
            // No listener here: the views were already made VISIBLE above, so nothing needs to
            // change at the end.
            mListViewScenes.startAnimation(animationSet);
            mLayoutEnterpriseAuth.startAnimation(animationSet);
        }
    }

    /**
     * Binds the adapter to mSceneDTOS and starts the first async load; until it arrives the list
     * is empty.
     */
    private void initScenes() {
        mAdapter = new SceneAdapter(this);
        mAdapter.setScenes(mSceneDTOS);
        mListViewScenes.setAdapter(mAdapter);
        mListViewScenes.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Changes the current scene right away and shows its name, then closes the drawer
                // and collapses the list.
                SceneDTO sceneToken = (SceneDTO) mListViewScenes.getItemAtPosition(position);
                SceneHelper.update(sceneToken);
                if (mTvScene != null) {
                    mTvScene.setText(sceneToken.getName());
                }
                closeNavigationDrawers();
                // The list is visible when an item is tapped, so this toggle collapses it.
                toggleSceneList();
            }
        });
        reloadScenes();
    }

    /**
     * Reads the scene cache off the main thread, then swaps the list contents and notifies the
     * adapter on the main thread, so the adapter never sees the list change from another thread.
     */
    private void reloadScenes() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result is captured as final so the posted runnable can use it.
                final List<SceneDTO> scenes = SceneCache.getAll(MainActivity.this);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clears and refills in place; mSceneDTOS is the list handed to the
                        // adapter, so a new list object would not reach it.
                        mSceneDTOS.clear();
                        mSceneDTOS.addAll(scenes);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * With no cached user the avatar and nickname keep their current contents.
     */
    private void updateUserInfo() {
        UserInfo userInfo = UserCacheSupport.get(this);
        if (userInfo != null) {
            RequestManager.applyPortrait(mIvAvatar, R.color.bg_transparent, R.drawable.ic_navigationview_avatar, userInfo.getAvatarUrl());
            mTvNickName.setText(userInfo.getNickName());
        }
    }

    /**
     * The callback and id route the response into onRestComplete's REQUEST_USER_TREASURE branch.
     */
    private void getUserTreasureRequest() {
        GetUserTreasureRequest userTreasureRequest = new GetUserTreasureRequest(this);
        userTreasureRequest.setRestCallback(this);
        userTreasureRequest.setId(REQUEST_USER_TREASURE);
        executeRequest(userTreasureRequest.call());
    }

    /**
     * Routed by REQUEST_LIST_TREASURE; that branch reads its data from preferences rather than
     * from the response.
     */
    private void listTreasure() {
        ListTreasureRequest request = new ListTreasureRequest(this);
        request.setRestCallback(this);
        request.setId(REQUEST_LIST_TREASURE);
        executeRequest(request.call());
    }

    /**
     * Passed to VersionCheckerService in prepare; updateApp ignores version events whose checker
     * id does not match it.
     */
    private VersionCheckerService.VersionCheckerIdentifier mVersionCheckerIdentifier = new VersionCheckerService.VersionCheckerIdentifier();

    /**
     * Push is set up only when its helper reports it enabled, and only after data setup finishes.
     */
    private void initHwPush() {
        if (HuaweiPushUtils.isPushEnable()) {
            HuaweiPushUtils.init(TaltevoApp.getInstance(), this);
            HuaweiPushUtils.connect(this);
        }
    }

    /**
     * Null and finishing checks come first so no dialog is shown on a closing activity.
     */
    private void updateApp(AppVersionCheckerEvent event) {
        if (event == null) {
            return;
        }

        if (isFinishing()) {
            return;
        }

        // Only the check started by this activity shows the update dialog; results of other checks
        // are ignored here.
        if (event.checkerId == mVersionCheckerIdentifier.getId()) {
            VersionUpdateHelper.showUpdateDialog(this, event);
        }
    }

    /**
     * Both branches update drawer views bound in initNavigationDrawer; the requests are sent only
     * from the drawer listener.
     */
    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case REQUEST_LIST_TREASURE: {

                // The empty-string default with isNullString keeps an earlier parsed value when
                // nothing is stored.
                String response_json = LocalPreferences.getString(this, "pref_key_treasure_info", "");
                if (!Utils.isNullString(response_json)) {
                    mListTreasureResponse = GsonHelper.fromJson(response_json, ListTreasureResponse.class);
                }

                if (mListTreasureResponse != null) {
                    Integer flag = mListTreasureResponse.getIsAppliedShop();
                    // Null or 0 counts as not applied and shows the create-shop label; any other
                    // value shows the plain shop label.
                    if (flag == null || flag.intValue() == 0) {
                        mTvBiz.setText(R.string.menu_biz_create);

                    } else {
                        mTvBiz.setText(R.string.menu_biz);
                    }

                    // Null fields become 0, so the byte fields and the settings screen always get
                    // a value.
                    this.shakeOpenDoorUser = mListTreasureResponse.getShakeOpenDoorUser() == null ? 0 : mListTreasureResponse.getShakeOpenDoorUser();
                    this.shakeOpenDoorNamespace = mListTreasureResponse.getShakeOpenDoorNamespace() == null ? 0 : mListTreasureResponse.getShakeOpenDoorNamespace();
                    // The shake setting is saved as true whenever the user value differs from
                    // FALSE's code, including the 0 given for a null field.
                    SharedPreferenceManager.saveShakeConfig(MainActivity.this, TrueOrFalseFlag.FALSE.getCode().byteValue() != shakeOpenDoorUser);
                }
                break;
            }
            case REQUEST_USER_TREASURE: {
                // Both badges are hidden first, so badges from an earlier response do not stay
                // when the new counts are missing or 0.
                mBadgeCoupon.setVisibility(View.GONE);
                mBadgeOrder.setVisibility(View.GONE);
                // The response is cast to the user-treasure type; this branch only handles
                // requests tagged REQUEST_USER_TREASURE.
                GetUserTreasureResponse response_impl = ((GetUserTreasureRestResponse) response).getResponse();

                // A null payload keeps the DTOs from the previous response, and the badges below
                // are redrawn from them.
                if (response_impl != null) {
                    mCouponTreasureDTO = response_impl.getCoupon();
                    mOrderTreasureDTO = response_impl.getOrder();
                    mPointTreasureDTO = response_impl.getPoint();
                }

                if (mCouponTreasureDTO != null) {
                    Long count = mCouponTreasureDTO.getCount();
                    if (count != null && count > 0) {
                        mBadgeCoupon.setVisibility(View.VISIBLE);
                        // Counts of 100 or more show "99+": 150 and 100 give "99+", 99 gives "99",
                        // and 0 or null leaves the badge hidden.
                        mBadgeCoupon.setText(count >= 100 ? "99+" : String.valueOf(count));
                    }
                }

                if (mOrderTreasureDTO != null) {
                    Long count = mOrderTreasureDTO.getCount();
                    if (count != null && count > 0) {
                        mBadgeOrder.setVisibility(View.VISIBLE);
                        mBadgeOrder.setText(count >= 100 ? "99+" : String.valueOf(count));
                    }
                }

                if (mPointTreasureDTO != null) {
                    // The points row shows only when its status maps to TRUE; a missing DTO hides
                    // it.
                    mLayoutPoint.setVisibility(TrueOrFalseFlag.fromCode(mPointTreasureDTO.getStatus()) == TrueOrFalseFlag.TRUE ? View.VISIBLE : View.GONE);
                } else {
                    mLayoutPoint.setVisibility(View.GONE);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Errors from either drawer request leave the views as they were.
     */
    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        return false;
    }

    /**
     * State changes of the requests are not used here.
     */
    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

    }
}
