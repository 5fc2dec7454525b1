/*
 * Shows a paged list of forum posts, filtered by a location scope and a post category, with a
 * floating button for creating new posts. Rows are not taken from REST responses directly. A
 * CursorLoader reads CONTENT_POST rows whose api_key matches the key of the current query, and the
 * ChangeNotifier restarts that loader whenever the post cache changes. Startup runs as a chain:
 * cached filters pick a scope, then the admin check, then the topic query filters. Those filters
 * choose the scope and load the first page. Paging state is shared across the class: mPageAnchor,
 * mHasNext and the LoadingFooter state. loadData runs only while the footer is Idle, so every
 * reload path first resets those three values.
 */
package com.taltevo.android.vendor.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.cache.PostCache;
import com.taltevo.android.cache.TopicQueryFilterCache;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.contacts.widget.view.SectionSelectView;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.events.forum.NewPostEvent;
import com.taltevo.android.forum.ForumConstant;
import com.taltevo.android.forum.ForumHelper;
import com.taltevo.android.forum.InformationType;
import com.taltevo.android.forum.Post;
import com.taltevo.android.forum.PostCategory;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.forum.activity.PostEditorActivity;
import com.taltevo.android.forum.adapter.ForumCategoryFilterList;
import com.taltevo.android.forum.adapter.ForumFilterUtils;
import com.taltevo.android.forum.adapter.ForumScopeFilterList;
import com.taltevo.android.forum.adapter.PostAdapter;
import com.taltevo.android.forum.widget.ForumFilterView;
import com.taltevo.android.message.session.SessionFragment;
import com.taltevo.android.modual.activity.activity.AddActivityActivity;
import com.taltevo.android.rest.forum.CheckForumModuleAppAdminRequest;
import com.taltevo.android.rest.forum.ListFilterTopicsRequest;
import com.taltevo.android.rest.forum.ListForumServiceTypesRequest;
import com.taltevo.android.rest.scope.GetTopicQueryFiltersRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.floatingactionbutton.FloatingActionButton;
import com.taltevo.android.sdk.widget.floatingactionbutton.FloatingActionMenu;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.statistics.StatisticsUtils;
import com.taltevo.android.support.audio.PlayVoice;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.tools.ListViewUtils;
import com.taltevo.android.tools.NetHelper;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.ToolBarUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.modual.search.SearchActivity;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.forum.CheckForumModuleAppAdminRestResponse;
import com.taltevo.rest.forum.CheckModuleAppAdminCommand;
import com.taltevo.rest.forum.ForumModuleType;
import com.taltevo.rest.forum.ForumServiceType;
import com.taltevo.rest.forum.ForumServiceTypeDTO;
import com.taltevo.rest.forum.ListForumServiceTypesCommand;
import com.taltevo.rest.forum.ListForumServiceTypesResponse;
import com.taltevo.rest.forum.ListForumServiceTypesRestResponse;
import com.taltevo.rest.ui.forum.ForumGetTopicQueryFiltersRestResponse;
import com.taltevo.rest.ui.forum.GetTopicQueryFilterCommand;
import com.taltevo.rest.ui.forum.TopicFilterDTO;
import com.taltevo.rest.ui.user.ActivityLocationScope;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 信息流
 */
public class InfoFlowFragment extends BaseFragment implements RestCallback, ChangeNotifier.ContentListener, TaltevoApp.OnContextChangedListener,
        AbsListView.OnScrollListener, LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener, MainFragment.OnCurrentPageListener {

    /**
     * Log tag for the ELog calls in the REST callbacks and listener registration.
     */
    private static final String TAG = InfoFlowFragment.class.getSimpleName();
    /**
     * Argument key read by parseArguments. It defaults to true when the bundle omits it, so
     * newInstance(Bundle) without this key behaves as a main-screen tab.
     */
    private static final String KEY_INDEX = "key_index";

    /**
     * Request ids that onRestComplete, onRestError and onRestStateChanged switch on. Only
     * REST_LOAD_FILTERS_POSTS yields a non-empty key in generateApiKey.
     */
    private static final int REST_LOAD_FILTERS_POSTS = 1;
    private static final int REST_LIST_FORUM_SERVICE_TYPES = 2;
    private static final int REST_GET_TOPIC_QUERY_FILTERS = 3;
    private static final int REST_CHECK_ADMIN = 4;

    /**
     * Id of the single loader. onCreateLoader returns null for any other id.
     */
    private static final int LOADER_ID_POSTS = 1;

    /**
     * Toolbar title from the "displayName" argument. initViews replaces a null or empty value with
     * the menu_discovery string.
     */
    private String mDisplayName;

    /**
     * True when the fragment acts as a main tab. It enables toolbar setup, context binding, the
     * unread badge and navigation statistics.
     */
    public boolean mIndex = false;
    /**
     * Stays -1 unless initViews finds this fragment in the MainFragment. The value is sent with
     * the search and message-box statistics.
     */
    public int mIndexTabPosition = -1;

    private static final String KEY_TAG = "key_tag";
    private static final String KEY_FORUM_ENTRY_ID = "key_forum_entry_id";
    /**
     * Optional tag filter. It is URL-encoded into the post query and passed to the activity and
     * post editors.
     */
    private String mTag;
    /**
     * Read with getLong, so a missing argument gives 0. createRequest treats 0 as no entry and
     * leaves forumEntryId off the URL.
     */
    private long mForumEntryId;
    /**
     * Set only by a successful admin check and passed to updateScopeFilter. It stays false if the
     * check fails or returns no body.
     */
    private boolean isAdmin;

    /**
     * Paging anchor sent with the post request. Null asks for the first page; after each response
     * it holds the response's next anchor.
     */
    private Long mPageAnchor = null;
    /**
     * Taken from each post response. When false, the footer is set to TheEnd, which blocks further
     * scroll loading.
     */
    private boolean mHasNext = true;

    private View mView;
    private Toolbar mToolbar;
    private FloatingActionMenu mFloatingActionsMenu;
    private PlayVoice mPlayVoice;
    private PostAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadingFooter mLoadingFooter;
    private ListView mListView;
    private View emptyView;
    private ChangeNotifier mObserver;
    private PostHandler mPostHandler;

    /**
     * True from the RUNNING state of a post request until any later state. While true, emptyCheck
     * leaves the empty view alone so it does not flash during a load.
     */
    private boolean isRequestRunning;
    /**
     * Set on touch scroll and cleared on idle. Fling leaves it unchanged, so a fling that follows
     * a drag still counts, but scrolls made by code never trigger paging.
     */
    private boolean isUserOperation;
    /**
     * First visible adapter position from the last onScroll. Position 0 is the header divider.
     */
    private int mPreviousVisibleItem;

    /**
     * Scope choices shown in the scope popup: the children of the first non-leaf filter, filled by
     * getDefaultScope.
     */
    private List<TopicFilterDTO> parkGroup = new ArrayList<>();
    /**
     * Selected scope. Its action URL is the base of every post query, and while it is null
     * loadData sends nothing.
     */
    private TopicFilterDTO mCurrentItem;

    /**
     * Fixed category list built in initData. Type 0 means all posts, and no categoryId is added
     * for it.
     */
    private List<InformationType> informationTypes = new ArrayList<>();
    private InformationType mCurrentInformationType;

    /**
     * 刷新地址提示
     */
    private static final int MSG_REFRESH_ADDRESS_HINT = 0;

    /**
     * Delay in milliseconds for the unread-badge refresh. Repeated triggers within this window
     * collapse into one update.
     */
    private static final int DELAY_MSG = 200;

    /**
     * 有新消息提示
     */
    private static final int MSG_NEW_HINT = 1;
    /**
     * The two popups and their section views are created on the first click of their filter and
     * reused after that.
     */
    private PopupWindow mCategoryPopupWindow;
    private SectionSelectView mCategorySectionSelectView;
    private PopupWindow mScopePopupWindow;
    private SectionSelectView mScopeSectionSelectView;
    private int mUnReadMsgCount = 0;
    /**
     * At most one pending result listener, set by the PostHandler's requestForResult and used once
     * by onActivityResult.
     */
    private RequestHandler.OnRequestForResultListener mRequestForResultListener;

    private ForumFilterView forumFilterView;

    /**
     * Convenience factory for the main-tab form (index true).
     */
    public static InfoFlowFragment newInstance() {
        return newInstance(true);
    }

    /**
     * Stores only the index flag, so display name, tag and forum entry id keep their defaults:
     * fallback title, no tag and entry id 0.
     */
    public static InfoFlowFragment newInstance(boolean index) {
        InfoFlowFragment fragment = new InfoFlowFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the caller's bundle as is. parseArguments reads KEY_INDEX, "displayName", KEY_TAG and
     * KEY_FORUM_ENTRY_ID from it.
     */
    public static InfoFlowFragment newInstance(Bundle bundle) {
        InfoFlowFragment fragment = new InfoFlowFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Delivered on the main thread while registered, which is between initData and onDestroyView.
     * A newly published post reloads the first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewPostEvent(NewPostEvent event) {
        loadFirstPageAndScrollToTop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before inflation. Every factory sets a bundle, and parseArguments
        // relies on getArguments being non-null.
        parseArguments();
        mView = inflater.inflate(R.layout.fragment_info_flow, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters. The PostHandler must exist before initData hands it to the
        // PostAdapter. initToolbar must run before initViews, which sets the title and reads the
        // toolbar menu in updateMenu. initViews must run before initListeners and initData, which
        // use the filter view and list.
        initPostHandler();

        initToolbar();
        initViews();
        initListeners();
        initData();
        // Loads the allowed post types; the REST_LIST_FORUM_SERVICE_TYPES result builds the
        // floating menu.
        listForumServiceTypesReq();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The network listener lives only while resumed, so a reconnect reloads posts only while
        // the fragment is in the foreground.
        TaltevoApp.getNetHelper().addWeakListener(mNetStateListener);
    }

    @Override
    public void onPause() {
        TaltevoApp.getNetHelper().removeWeakListener(mNetStateListener);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Releases the voice player and stops cache-change callbacks before the views they update
        // go away.
        if (mPlayVoice != null) {
            mPlayVoice.quit();
            mPlayVoice = null;
        }
        if (mObserver != null) {
            mObserver.unregister();
            mObserver = null;
        }
        // Removes the observer added in initData, so adapter changes no longer call emptyCheck on
        // a destroyed view.
        if (mDataSetObserver != null && mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        // Pairs with the register call in initData, so each view lifecycle registers once.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener is cleared before it is called, so a listener that starts another request
        // can install a new one without it being wiped. Results with no pending listener go to the
        // superclass.
        if (mRequestForResultListener != null) {
            RequestHandler.OnRequestForResultListener tmp = mRequestForResultListener;
            mRequestForResultListener = null;
            tmp.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRefresh() {
        // Hides the empty view at once; emptyCheck decides again after the reload.
        emptyView.setVisibility(View.GONE);
        loadFirstPageAndScrollToTop();
    }

    private void parseArguments() {
        Bundle args = getArguments();
        // Defaults to true, matching newInstance().
        mIndex = args.getBoolean(KEY_INDEX, true);
        mDisplayName = args.getString("displayName");
        mTag = args.getString(KEY_TAG);
        // Missing key gives 0, which later code treats as no forum entry.
        mForumEntryId = args.getLong(KEY_FORUM_ENTRY_ID);
    }

    private void initPostHandler() {
        mPlayVoice = TaltevoApp.getPlayVoice();
        // Adapter actions go through this handler. Requests run through executeRequest, progress
        // maps to showProgress/hideProgress, and requestForResult stores the listener that
        // onActivityResult later consumes.
        mPostHandler = new PostHandler(getActivity()) {
            @Override
            public void call(Request request) {
                executeRequest(request);
            }

            @Override
            public void cancel(Request request) {

            }

            @Override
            public void progressShow() {
                showProgress();
            }

            @Override
            public void progressHide() {
                hideProgress();
            }

            @Override
            public void onComplete(RestRequestBase request, RestResponseBase response) {
                request.getId();
            }

            @Override
            public boolean onError(RestRequestBase request, int errCode, String errDesc) {
                return false;
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {
                // The listener is saved before the activity starts so that onActivityResult can
                // find it.
                mRequestForResultListener = listener;
                startActivityForResult(intent, requestCode);
            }
        };
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar is configured only in tab mode; otherwise it stays as the layout defines it.
        if (mIndex) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // leave room for the status bar when hosted by the main screen
                getView().setPadding(0,
                        getActivity() instanceof MainActivity ? DensityUtils.getStatusBarHeight(getActivity()) : 0, 0, 0);
            }
            // The fragment's own toolbar takes the place of the activity action bar, which is
            // hidden below.
            mToolbar.setVisibility(View.VISIBLE);
            if (getActivity() instanceof MainActivity) {
                // The menu is inflated only inside MainActivity, and updateMenu touches menu_alert
                // only under the same condition.
                mToolbar.inflateMenu(R.menu.menu_main_information);
            }
            mToolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);
            mToolbar.setOnClickListener(mMildClickListener);
            getSupportActionBar().hide();
            // Outside MainActivity the toolbar shows a back arrow that finishes the host activity.
            if (!(getActivity() instanceof MainActivity)) {
                mToolbar.setNavigationIcon(ToolBarUtils.getNavigationBackDrawable(getContext()));
                mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });
            }
        }
    }

    private void initViews() {

        // Looks up this fragment's tab position for the statistics calls in the menu listener.
        if (mIndex && getActivity() instanceof MainActivity) {
            MainFragment mainFragment = ((MainActivity) getActivity()).getMainFragment();
            if (mainFragment != null) {
                this.mIndexTabPosition = mainFragment.getFragmentIndex(this);
            }
        }

        forumFilterView = (ForumFilterView) findViewById(R.id.forum_filter_view);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mListView = (ListView) findViewById(R.id.list_shots);
        //headerview
        View headerDivider = new View(getContext());
        // Adds an 8dp divider as a list header. It shifts every post by one position, which the
        // item click handles through getItemAtPosition.
        headerDivider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.activity_bg));
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, WidgetUtils.dp2px(getContext(), 8.0F));
        headerDivider.setLayoutParams(layoutParams);
        mListView.addHeaderView(headerDivider);
        //footer view
        mLoadingFooter = new LoadingFooter(getActivity());
        // The footer is added with null data and as not selectable, so taps on it produce no Post.
        mListView.addFooterView(mLoadingFooter.getView(), null, false);

        emptyView = findViewById(R.id.layout_empty);

        mFloatingActionsMenu = (FloatingActionMenu) findViewById(R.id.floating_actions_menu);
        mFloatingActionsMenu.setClosedOnTouchOutside(true);

        // Falls back to the discovery menu title when no display name was passed.
        if (Utils.isNullString(mDisplayName)) {
            mDisplayName = getString(R.string.menu_discovery);
        }
        mToolbar.setTitle(mDisplayName);
        // Sets the unread icon now, since later updates come only through handler messages.
        updateMenu();
    }

    private void initListeners() {
        if (mIndex && getActivity() instanceof MainActivity) {
            MainFragment mainFragment = ((MainActivity) getActivity()).getMainFragment();
            if (mainFragment != null) {
                // Lets the MainFragment call onCurrentPageClick when the user reselects this tab.
                mainFragment.registOnCurrentPageListener(this, this);
            } else {
                ELog.e(TAG, "getActivity.getMainFragment null");
            }
        }
        // Both filter bars share mMildClickListener, which switches on the clicked view id.
        forumFilterView.setLayoutScopeFilterClickListener(mMildClickListener);
        forumFilterView.setLayoutCategoryFilterClickListener(mMildClickListener);
    }

    private void initData() {
        // The adapter gets mPostHandler so its row actions can run requests and start activities
        // through this fragment.
        mAdapter = new PostAdapter(getActivity(), mPostHandler, mListView);
        mAdapter.noTargetDisplay(false);
        // Each adapter change calls emptyCheck, so the empty view follows the cursor contents.
        mAdapter.registerDataSetObserver(mDataSetObserver);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnMildItemClickListener);
        mListView.setOnScrollListener(this);

        // Watches three cache URIs, and onContentDirty handles each one: group changes redo the
        // admin check, post changes requery, and message changes refresh the badge.
        mObserver = new ChangeNotifier(getActivity(), new Uri[]{
                CacheProvider.CacheUri.CONTENT_NGROUP,
                CacheProvider.CacheUri.CONTENT_POST,
                CacheProvider.CacheUri.CONVERSATION_MESSAGE
        }, this).register();

        // At this point no scope is known, so generateApiKey gives "" and the selection is api_key
        // = ''. getDefaultScope restarts the loader once a scope exists.
        getLoaderManager().initLoader(LOADER_ID_POSTS, null, this);

        if (mIndex) {
            // Only a tab binds to context changes, which arrive in onContextChanged.
            TaltevoApp.bindContext(this);
        }
        EventBus.getDefault().register(this);

        // Cached filters let the list pick a scope and requery before any network reply. A null or
        // empty cache changes nothing here.
        List<TopicFilterDTO> dtos = TopicQueryFilterCache.get(getActivity(), SceneHelper.getToken());
        getDefaultScope(dtos);

        // Starts the chain: admin check, then topic query filters, then getDefaultScope and
        // refresh, which loads the first page. A failed admin check still moves on to the filters.
        checkAdminReq();

        // The type values are sent as categoryId, except 0, which means all posts. The first entry
        // is the initial selection, so the first query carries no category.
        informationTypes.add(new InformationType(0L, "全部帖子"));
        informationTypes.add(new InformationType(1001L, getString(R.string.menu_new_topic)));
        informationTypes.add(new InformationType(1010L, getString(R.string.menu_new_activity)));
        informationTypes.add(new InformationType(1011L, getString(R.string.menu_new_vote)));
        mCurrentInformationType = informationTypes.get(0);
    }


    /**
     * Returns early once detached, since the service-type response may arrive late. An empty list
     * hides the button. With one type, the main button gets that type as its tag. With several,
     * each child button carries its type under fab_tag and the main button gets "menu", which
     * mFloatingListener treats as toggle.
     */
    private void initFloatingMenu(List<ForumServiceTypeDTO> list) {
        if (isAdded()) {
            if (CollectionUtils.isEmpty(list)) {
                mFloatingActionsMenu.setVisibility(View.GONE);
            } else {
                mFloatingActionsMenu.setVisibility(View.VISIBLE);
                mFloatingActionsMenu.removeAllMenuButtons();
                if (list.size() == 1) {
                    mFloatingActionsMenu.setMenuButtonTag(list.get(0).getServiceType());
                } else {
                    for (ForumServiceTypeDTO forumServiceTypeDTO : list) {
                        FloatingActionButton button = new FloatingActionButton(getContext());
                        button.setTag(R.id.fab_tag, forumServiceTypeDTO.getServiceType());
                        initFloatingBtn(button, forumServiceTypeDTO);
                        mFloatingActionsMenu.addMenuButton(button);
                        button.setOnClickListener(mFloatingListener);
                    }
                    mFloatingActionsMenu.setMenuButtonTag("menu");
                }
                mFloatingActionsMenu.setOnMenuButtonClickListener(mFloatingListener);
            }
        }

    }

    /**
     * A code that fromCode does not recognise leaves the button without icon, label or colours. A
     * recognised type outside the three cases still gets the theme colours.
     */
    private void initFloatingBtn(FloatingActionButton button, ForumServiceTypeDTO forumServiceTypeDTO) {
        if (forumServiceTypeDTO != null && button != null) {
            ForumServiceType type = ForumServiceType.fromCode(forumServiceTypeDTO.getServiceType());
            if (type != null) {
                switch (type) {
                    case ACTIVITY:
                        button.setImageResource(R.drawable.ic_new_activity);
                        button.setLabelText(getString(R.string.menu_new_activity));
                        break;
                    case TOPIC:
                        button.setImageResource(R.drawable.ic_new_topic);
                        button.setLabelText(getString(R.string.menu_new_topic));
                        break;
                    case POLL:
                        button.setImageResource(R.drawable.ic_new_vote);
                        button.setLabelText(getString(R.string.menu_new_vote));
                        break;
                    default:
                        break;
                }
                button.setColorNormalResId(R.color.sdk_color_theme);
                button.setColorPressedResId(R.color.sdk_color_theme_pressed);
            }
        }

    }

    /**
     * The default scope is the last filter whose defaultFlag is above 0, because the loop does not
     * break. Scope choices are the filters after the first non-leaf whose parentId equals its id.
     * Example: [A id1 leaf0, B parent1, C parent1, D id2 leaf0, E parent2] gives [B, C]; E is
     * ignored. With no default flag, the first child is used unless mCurrentItem is already set. A
     * null or empty input changes nothing, and the loader is not restarted.
     */
    private void getDefaultScope(List<TopicFilterDTO> dtos) {
        if (dtos != null && dtos.size() != 0) {
            for (TopicFilterDTO dto : dtos) {
                if (dto.getDefaultFlag().byteValue() > 0) {
                    mCurrentItem = dto;
                }
            }

            parkGroup.clear();
            for (int i = 0; i < dtos.size(); i++) {
                TopicFilterDTO n = dtos.get(i);
                if (n.getLeafFlag() != null && n.getLeafFlag().byteValue() == 0) {
                    for (int j = i + 1; j < dtos.size(); j++) {
                        TopicFilterDTO m = dtos.get(j);
                        if (m.getParentId().longValue() == n.getId().longValue()) {
                            parkGroup.add(m);
                        }
                    }
                    break;
                }
            }

            if (parkGroup.size() > 0 && mCurrentItem == null) {
                mCurrentItem = parkGroup.get(0);
            }
            forumFilterView.updateScopeFilter(mCurrentItem, isAdmin);

            // The loader must be restarted so that onCreateLoader builds its selection from the
            // api key of the newly chosen scope.
            getLoaderManager().restartLoader(LOADER_ID_POSTS, null, this);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only idle and touch states change the flag; fling keeps the previous value.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                isUserOperation = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                isUserOperation = true;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Recorded before the user-operation check, so scrolls made by code also update it.
        mPreviousVisibleItem = firstVisibleItem;
        if (isUserOperation) {
            mFloatingActionsMenu.close(true);
            // Loads the next page only under these conditions: the footer is neither Loading nor
            // TheEnd, the last row is visible, and the list holds more than header plus footer.
            // Example: 1 header, 10 posts and 1 footer give 12 rows, and first 5 plus 7 visible
            // reaches 12, so loadData runs.
            if (mLoadingFooter.getState() != LoadingFooter.State.Loading
                    && mLoadingFooter.getState() != LoadingFooter.State.TheEnd
                    && firstVisibleItem + visibleItemCount >= totalItemCount
                    && totalItemCount != 0
                    && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()
                    && mAdapter.getCount() > 0) {
                loadData();
            }
        }
    }

    private boolean isPageAlreadyTop() {
        //滑到第一项，则表示已经在最顶部
        return mPreviousVisibleItem == 0;
    }

    @Override
    public void onCurrentPageClick() {
        // Scrolls only if there are rows. The 200 ms delay lets the scroll begin, and the reload
        // is skipped if a refresh or page load is already in progress.
        if (mAdapter.getCount() > 0) {
            ListViewUtils.smoothScrollListViewToTop(mListView);
        }
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mSwipeRefreshLayout.isRefreshing() && mLoadingFooter.getState() != LoadingFooter.State.Loading) {
                    mSwipeRefreshLayout.setRefreshing(true);
                    loadFirstPageAndScrollToTop();
                }
            }
        }, 200);

    }

    /**
     * The footer, anchor and hasNext are reset to Idle, null and true, so loadData passes its Idle
     * check and asks for the first page.
     */
    public void loadFirstPageAndScrollToTop() {
        ListViewUtils.smoothScrollListViewToTop(mListView);
        mLoadingFooter.setState(LoadingFooter.State.Idle);
        mPageAnchor = null;
        mHasNext = true;
        loadData();
    }

    private void checkAdminReq() {
        CheckModuleAppAdminCommand command = new CheckModuleAppAdminCommand();
        // Sends the forum entry id (0 when absent) as the category, along with the current
        // organisation context.
        command.setCategoryId(mForumEntryId);
        command.setModuleType(ForumModuleType.FORUM.getCode());
        command.setCurrentOrgId(EntityHelper.getEntityContextId());
        CheckForumModuleAppAdminRequest request = new CheckForumModuleAppAdminRequest(getContext(), command);
        request.setId(REST_CHECK_ADMIN);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), this);
    }

    private void getTopicQueryFilters() {
        GetTopicQueryFilterCommand cmd = new GetTopicQueryFilterCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        // Requests the "discovery" filter set for the current scene token; the reply goes to
        // getDefaultScope.
        cmd.setFilterType("discovery");
        GetTopicQueryFiltersRequest request = new GetTopicQueryFiltersRequest(getContext(), cmd);
        request.setId(REST_GET_TOPIC_QUERY_FILTERS);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), this);
    }

    private void loadData() {
        // The Idle check stops overlapping loads, because onRestStateChanged sets Loading while a
        // post request runs. Without a scope, only the pull-to-refresh spinner is stopped.
        if (mLoadingFooter.getState() == LoadingFooter.State.Idle) {
            if (mCurrentItem == null) {
                mSwipeRefreshLayout.setRefreshing(false);
            } else {
                RestRequestManager.addRequest(createRequest().call(), this);
            }
        }
    }

    private void listForumServiceTypesReq() {
        ListForumServiceTypesCommand command = new ListForumServiceTypesCommand();
        command.setCategoryId(mForumEntryId);
        command.setNamespaceId(BuildConfig.NAMESPACE);
        command.setModuleType(ForumModuleType.FORUM.getCode());
        ListForumServiceTypesRequest request = new ListForumServiceTypesRequest(getContext(), command);
        request.setId(REST_LIST_FORUM_SERVICE_TYPES);
        request.setRestCallback(this);
        // Sent through executeRequest, while the other requests go through RestRequestManager.
        executeRequest(request.call());
    }

    private ListFilterTopicsRequest createRequest() {
        // Parameters are appended with "&" after the scope's action URL. Example: category 1001,
        // entry 5 and tag "a b" add "&categoryId=1001&forumEntryId=5&tag=a+b", since URLEncoder
        // writes a space as "+". If UTF-8 encoding throws, the tag is left off.
        String actionUrl = mCurrentItem.getActionUrl();
        if (mCurrentInformationType != null && mCurrentInformationType.getType() != 0) {
            actionUrl += "&categoryId=" + mCurrentInformationType.getType();
        }

        if (mForumEntryId != 0L) {
            actionUrl += "&forumEntryId=" + mForumEntryId;
        }

        if (!TextUtils.isEmpty(mTag)) {
            try {
                actionUrl += "&tag=" + URLEncoder.encode(mTag, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        ListFilterTopicsRequest request = new ListFilterTopicsRequest(getActivity(), actionUrl, mPageAnchor);
        request.setId(REST_LOAD_FILTERS_POSTS);
        request.setRestCallback(this);
        return request;
    }

    /**
     * The key comes from the same createRequest as the network query, so the loader selects rows
     * under the key that the current query's request reports. It is "" when there is no scope.
     */
    private String generateApiKey(int restId) {
        String s;
        if (mCurrentItem == null) {
            s = "";
        } else {
            switch (restId) {
                case REST_LOAD_FILTERS_POSTS:
                    s = createRequest().getApiKey();
                    break;
                default:
                    s = "";
                    break;
            }
        }
        return s;
    }

    @Override
    public void onContextChanged() {
        // The work is posted to the UI thread because it touches views. The admin check re-runs
        // the filter chain and reloads, the adapter gets the current community name, and the badge
        // refresh is scheduled.
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkAdminReq();
                    if (mAdapter != null) {
                        mAdapter.setCommunity(EntityHelper.getCurrentCommunityName());
                    }
                    mMainHandler.sendEmptyMessage(MSG_REFRESH_ADDRESS_HINT);
                    emptyView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onContentDirty(Uri uri) {
        // Group changes re-run the admin check, and with it the filter chain. The NGROUP and POST
        // branches compare by reference, while the message branch uses equals.
        if (uri == CacheProvider.CacheUri.CONTENT_NGROUP) {
            if (isAdded()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkAdminReq();
                    }
                });
            }
        } else if (uri == CacheProvider.CacheUri.CONTENT_POST) {
            if (isAdded()) {
                // Requeries the cache with the current selection, so freshly stored posts reach
                // the adapter through onLoadFinished.
                getLoaderManager().restartLoader(LOADER_ID_POSTS, null, this);
            }
        } else if (CacheProvider.CacheUri.CONVERSATION_MESSAGE.equals(uri)) {
            //更新消息状态，有未读消息
            mMainHandler.removeMessages(MSG_NEW_HINT);
            mMainHandler.sendEmptyMessageDelayed(MSG_NEW_HINT, DELAY_MSG);
        }
    }

    /**
     * Reloads the first page without scrolling; it is ignored once the fragment is detached.
     */
    private void resetPost() {
        if (isAdded()) {
            mPageAnchor = null;
            mHasNext = true;
            mLoadingFooter.setState(LoadingFooter.State.Idle);
            loadData();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader;
        switch (id) {
            case LOADER_ID_POSTS:
                // Selects cached posts stored under the current query's api key. With no scope
                // this is the empty key.
                String where = "api_key = '" + generateApiKey(REST_LOAD_FILTERS_POSTS) + "'";
                loader = new CursorLoader(getActivity(),
                        CacheProvider.CacheUri.CONTENT_POST,
                        PostCache.PROJECTION,
                        where,
                        null,
                        null);
                break;
            default:
                loader = null;
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_ID_POSTS:
                // The adapter takes the new cursor, and its data-set observer then runs
                // emptyCheck.
                if (mAdapter != null)
                    mAdapter.changeCursor(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor reference when the loader is reset.
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        ELog.e(TAG, "onRestComplete");
        switch (request.getId()) {
            case REST_LOAD_FILTERS_POSTS:
                // Stores the next anchor and hasNext, so the following loadData continues from the
                // page that was just received.
                mSwipeRefreshLayout.setRefreshing(false);
                mHasNext = ((ListFilterTopicsRequest) request).isHasNext();
                mPageAnchor = ((ListFilterTopicsRequest) request).getNextAnchor();
                // On an empty reply, the cursor is cleared at once and emptyCheck runs.
                if (((ListFilterTopicsRequest) request).isEmpty()) {
                    mAdapter.changeCursor(null);
                    emptyCheck();
                }
                // The footer becomes Idle if more pages exist and TheEnd otherwise; TheEnd stops
                // onScroll from loading more.
                if (mHasNext) {
                    mLoadingFooter.setState(LoadingFooter.State.Idle);
                } else {
                    mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                }
                break;
            case REST_LIST_FORUM_SERVICE_TYPES:
                // A null response returns false here, while the other branches return true.
                if (response != null) {
                    ListForumServiceTypesResponse listForumServiceTypesResponse = ((ListForumServiceTypesRestResponse)response).getResponse();
                    if (listForumServiceTypesResponse != null) {
                        initFloatingMenu(listForumServiceTypesResponse.getDtos());
                    }
                } else {
                    return false;
                }
                break;
            case REST_GET_TOPIC_QUERY_FILTERS:
                // Choosing the scope and then calling refresh loads the first page for it. refresh
                // returns early if no scope could be chosen.
                List<TopicFilterDTO> topicFilterDTOs = ((ForumGetTopicQueryFiltersRestResponse)response).getResponse();
                getDefaultScope(topicFilterDTOs);
                refresh(mCurrentItem, false);
                break;
            case REST_CHECK_ADMIN:
                CheckForumModuleAppAdminRestResponse adminRestResponse = (CheckForumModuleAppAdminRestResponse)response;
                // The flag changes only when the response has a body. Success and failure both
                // continue to getTopicQueryFilters.
                if (adminRestResponse != null && adminRestResponse.getResponse() != null) {
                    isAdmin = TrueOrFalseFlag.TRUE == TrueOrFalseFlag.fromCode(adminRestResponse.getResponse().getFlag());
                }
                getTopicQueryFilters();
                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        ELog.e(TAG, "onRestError");
        switch (request.getId()) {
            // Stops the spinner and puts the footer in Error. loadData needs Idle, so a
            // pull-to-refresh or reconnect is needed to try again.
            case REST_LOAD_FILTERS_POSTS:
                mSwipeRefreshLayout.setRefreshing(false);
                mLoadingFooter.setState(LoadingFooter.State.Error);
                break;
            case REST_CHECK_ADMIN:
                // A failed admin check still loads filters, with isAdmin left at its previous
                // value.
                getTopicQueryFilters();
                break;
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        ELog.e(TAG, "###### onRestStateChanged, state = " + state);
        switch (request.getId()) {
            case REST_LOAD_FILTERS_POSTS:
                switch (state) {
                    // Loading blocks both loadData and onScroll paging while the request runs.
                    case RUNNING:
                        mLoadingFooter.setState(LoadingFooter.State.Loading);
                        isRequestRunning = true;
                        break;
                    case QUIT:
                    // Every end state stops the spinner and clears isRequestRunning. QUIT and DONE
                    // also hide progress that refresh or the category listener may have shown.
                    case DONE:
                        mLoadingFooter.setState(LoadingFooter.State.Idle);
                        mSwipeRefreshLayout.setRefreshing(false);
                        hideProgress();
                        isRequestRunning = false;
                        break;
                    default:
                        mLoadingFooter.setState(LoadingFooter.State.Idle);
                        mSwipeRefreshLayout.setRefreshing(false);
                        isRequestRunning = false;
                        break;
                }
                break;
        }
    }

    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            emptyCheck();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    };

    private void emptyCheck() {
        // Skipped while finishing or while a post request runs, so only a settled result decides
        // whether the empty view shows.
        if (!isFinishing() && !isRequestRunning) {
            if (mAdapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    private void refresh(TopicFilterDTO dto, boolean isShowProgress) {
        // Without a scope, or while finishing, nothing is reset or loaded.
        if (null == dto) {
            return;
        }

        if (isFinishing()) {
            return;
        }

        emptyView.setVisibility(View.GONE);
        // Only user-chosen scopes show the progress dialog; the refresh from the filter response
        // uses false.
        if (isShowProgress) {
            showProgress();
        }

        // Sets the scope first, then resets the paging state and footer so loadData sends a
        // first-page request for it.
        mCurrentItem = dto;
        mPageAnchor = null;
        mHasNext = true;
        mLoadingFooter.setState(LoadingFooter.State.Idle);
        loadData();
    }

    private NetHelper.NetStateListener mNetStateListener = new NetHelper.NetStateListener() {
        @Override
        public void onStateChange(boolean isConnected) {
            // Only a reconnect reloads; losing the connection changes nothing.
            if (isConnected) {
                resetPost();
            }
        }
    };

    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A context change schedules the badge update through the same debounced message used
            // for new messages.
            if (msg.what == MSG_REFRESH_ADDRESS_HINT) {
                if (isAdded()) {
                    mMainHandler.removeMessages(MSG_NEW_HINT);
                    mMainHandler.sendEmptyMessageDelayed(MSG_NEW_HINT, DELAY_MSG);
                }
            } else if (msg.what == MSG_NEW_HINT) {
                // Reads the unread count and updates the message icon.
                updateMenu();
            }
        }
    };


    private void updateMenu() {
        // The count is stored even when no menu is shown.
        mUnReadMsgCount = TaltevoApp.getUserMessageApp().getUnreadCount();
        // Same condition as the inflateMenu call in initToolbar, so menu_alert exists whenever
        // findItem is reached.
        if (mIndex && getActivity() instanceof MainActivity) {
            if (mUnReadMsgCount == 0) {
                mToolbar.getMenu().findItem(R.id.menu_alert).setIcon(R.drawable.ic_option_session_grey);
            } else {
                mToolbar.getMenu().findItem(R.id.menu_alert).setIcon(R.drawable.ic_option_session_grey_with_new);
            }
        }
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            // A toolbar tap acts like reselecting the tab: scroll to the top and reload.
            switch (v.getId()) {
                case R.id.toolbar:
                    onCurrentPageClick();
                    break;
                case R.id.layout_scope_filter:
                    onClickSocpeFilter();
                    break;
                case R.id.layout_category_filter:
                    onClickCategoryFilter();
                    break;
            }
        }
    };

    private BroadcastReceiver mRefreshPostListReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast it receives reloads the first page and scrolls to the top.
            loadFirstPageAndScrollToTop();
        }
    };

    private Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Nothing happens unless auth access is verified. The handler always returns true, so
            // the click counts as handled either way.
            if (AccessController.verify(getActivity(), Access.AUTH)) {
                switch (item.getItemId()) {
                    case R.id.menu_action_search:
                        SearchActivity.actionActivity(getContext());
                        if (mIndex) StatisticsUtils.logNavigationClick("Search", mIndexTabPosition);
                        break;
                    case R.id.menu_alert:
                        FragmentLaunch.launch(getActivity(), SessionFragment.class);
                        if (mIndex) StatisticsUtils.logNavigationClick("MessageBox", mIndexTabPosition);
                        break;
                }
            }
            return true;
        }
    };

    private MildClickListener mFloatingListener = new MildClickListener() {
        @Override
        public void onMildClick(View view) {
            if (AccessController.verify(getActivity(), Access.AUTH)) {
                // "menu" toggles the child buttons, and any other tag is read as a service type
                // code.
                String tag = (String) view.getTag(R.id.fab_tag);
                if ("menu".equals(tag)) {
                    mFloatingActionsMenu.toggle(true);
                } else {
                    ForumServiceType type = ForumServiceType.fromCode(tag);
                    if (type != null) {
                        // 0 is used when no scope is selected or the scope has no forum id.
                        long targetForumId = 0;
                        if (mCurrentItem != null && mCurrentItem.getForumId() != null) {
                            targetForumId = mCurrentItem.getForumId();
                        }
                        switch (type) {
                            case ACTIVITY:
                                // Opens the activity editor with the nearby location scope and the
                                // current forum, tag and entry. An open menu is closed afterwards.
                                AddActivityActivity.actionActivity(getContext(), ActivityLocationScope.NEARBY.getCode(),
                                        false, Long.valueOf(0), Long.valueOf(targetForumId), mTag, mForumEntryId, ForumModuleType.FORUM.getCode());
                                if (mFloatingActionsMenu.isOpened()) {
                                    mFloatingActionsMenu.close(true);
                                }
                                break;
                            case TOPIC:
                                // Opens the post editor for a general topic; the POLL case below
                                // uses the vote category with the same arguments.
                                PostEditorActivity.actionActivity(getActivity(), PostCategory.GENERAL, targetForumId,
                                        ForumConstant.DEFAULT_FORUM, mTag, mForumEntryId, ForumModuleType.FORUM.getCode());
                                if (mFloatingActionsMenu.isOpened()) {
                                    mFloatingActionsMenu.close(true);
                                }
                                break;
                            case POLL:
                                PostEditorActivity.actionActivity(getActivity(), PostCategory.VOTE, targetForumId,
                                        ForumConstant.DEFAULT_FORUM, mTag, mForumEntryId, ForumModuleType.FORUM.getCode());
                                if (mFloatingActionsMenu.isOpened()) {
                                    mFloatingActionsMenu.close(true);
                                }
                                break;
                        }
                    }
                }
            }

        }
    };
    private OnMildItemClickListener mOnMildItemClickListener = new OnMildItemClickListener() {
        @Override
        public void onMildItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Object o = null;
            if (mListView != null) {
                // getItemAtPosition uses the header-adjusted position. Header and footer were
                // added with null data, so they return null and are skipped.
                o = mListView.getItemAtPosition(position);  // header view exists
            }
            if (null != o) {
                ForumHelper.gotoDetail(getActivity(), ((Post) o).getPostDTO());
            }
        }
    };

    private SectionSelectView.RefreshSectionListener mScopeRefreshSectionListener = new SectionSelectView.RefreshSectionListener<TopicFilterDTO>() {
        @Override
        public void refresh(TopicFilterDTO dto, TopicFilterDTO preDto) {
            // Reloads only when the chosen scope's id differs from the previous one, or when
            // either id is null. The popup is closed and the label updated first.
            if (null == dto.getId() || null == preDto.getId() || !dto.getId().equals(preDto.getId())) {
                scopeCollapse();
                forumFilterView.setScopeName(dto.getName());
                // Passes true, so a progress dialog shows until the post request ends.
                InfoFlowFragment.this.refresh(dto, true);
            }
        }
    };

    private SectionSelectView.RefreshSectionListener mCategoryRefreshSectionListener = new SectionSelectView.RefreshSectionListener<InformationType>() {
        @Override
        public void refresh(InformationType dto, InformationType preDto) {
            // Acts only on a real change of category type. It resets the paging state and reloads
            // with the new categoryId.
            if (dto.getType() != preDto.getType()) {
                categoryCollapse();
                forumFilterView.setCategoryName(dto.getTitle());
                mCurrentInformationType = dto;

                showProgress();
                emptyView.setVisibility(View.GONE);
                mLoadingFooter.setState(LoadingFooter.State.Idle);
                mPageAnchor = null;
                mHasNext = true;
                loadData();
            }
        }
    };

    private void onClickSocpeFilter() {
        // Does nothing until getDefaultScope has produced scope choices.
        if(!CollectionUtils.isEmpty(parkGroup)) {
            if (mScopeSectionSelectView == null) {
                mScopeSectionSelectView = new SectionSelectView<TopicFilterDTO>(getActivity());
                mScopeSectionSelectView.setRefreshSectionListener(mScopeRefreshSectionListener);

                FrameLayout layout = new FrameLayout(getContext());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layout.setLayoutParams(params);
                layout.addView(mScopeSectionSelectView.getRecyclerView());

                int[] location = new int[2];
                forumFilterView.getLocationOnScreen(location);
                int y = location[1];

                // Popup height is the space below the filter bar, and the list inside is 100dp
                // shorter. Example: display 1920, bar at y 300, bar height 120 gives a 1500 px
                // popup. It is computed once, at the first click.
                int height = WidgetUtils.displayHeight(getContext()) - (y) - forumFilterView.getHeight();
                mScopeSectionSelectView.setHeight(height - StaticUtils.dpToPixel(100));
                mScopeSectionSelectView.setIsWrapContent(true);

                mScopePopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
                mScopePopupWindow.setTouchable(true);
                mScopePopupWindow.setOutsideTouchable(true);
                mScopePopupWindow.setAnimationStyle(R.style.Animation_Dialog);
                mScopePopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                mScopePopupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.sdk_color_black_opaque_more)));
                // Dismissal by touching outside still runs scopeCollapse, so the label icon and
                // colour go back to the folded state.
                mScopePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        scopeCollapse();
                    }
                });

                layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sdk_color_black_opaque_more));
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scopeCollapse();
                    }
                });
            }

            // Each click toggles. Opening rebuilds the section list so it shows the current
            // parkGroup and selection.
            boolean isExpand = mScopeSectionSelectView.isExpand();
            if (isExpand) {
                scopeCollapse();
            } else {
                mScopeSectionSelectView.clear();

                ForumScopeFilterList sectionList = ForumFilterUtils.createScopeFilterSectionList(getActivity());
                sectionList.dtoList = parkGroup;
                int curIndex = parkGroup.indexOf(mCurrentItem);
                // A scope missing from parkGroup, such as a default flag outside the child list,
                // marks the first entry as selected.
                if (curIndex < 0) {
                    curIndex = 0;
                }
                sectionList.currentSelectedPosition = curIndex;
                mScopeSectionSelectView.addSectionList(sectionList);

                scopeExpand();
            }
        }

    }

    private void onClickCategoryFilter() {
        // Always true once initData has filled the four types.
        if(!CollectionUtils.isEmpty(informationTypes)) {
            if (mCategorySectionSelectView == null) {
                mCategorySectionSelectView = new SectionSelectView<InformationType>(getActivity());
                mCategorySectionSelectView.setRefreshSectionListener(mCategoryRefreshSectionListener);
                FrameLayout layout = new FrameLayout(getContext());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layout.setLayoutParams(params);
                layout.addView(mCategorySectionSelectView.getRecyclerView());

                int[] location = new int[2];
                forumFilterView.getLocationOnScreen(location);
                int y = location[1];

                int height = WidgetUtils.displayHeight(getContext()) - (y) - forumFilterView.getHeight();
                mCategorySectionSelectView.setHeight(height - StaticUtils.dpToPixel(100));
                mCategorySectionSelectView.setIsWrapContent(true);

                mCategoryPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
                mCategoryPopupWindow.setTouchable(true);
                mCategoryPopupWindow.setOutsideTouchable(true);
                mCategoryPopupWindow.setAnimationStyle(R.style.Animation_Dialog);
                mCategoryPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                mCategoryPopupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.sdk_color_black_opaque_more)));
                mCategoryPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        categoryCollapse();
                    }
                });

                layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sdk_color_black_opaque_more));
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        categoryCollapse();
                    }
                });
            }

            boolean isCategoryExpand = mCategorySectionSelectView.isExpand();
            if (isCategoryExpand) {
                categoryCollapse();
            } else {
                mCategorySectionSelectView.clear();

                ForumCategoryFilterList sectionList = ForumFilterUtils.createCategoryFilterSectionList(getActivity());
                sectionList.dtoList = informationTypes;
                // The index comes from informationTypes, the list both the initial selection and
                // the listener's choices come from.
                sectionList.currentSelectedPosition = informationTypes.indexOf(mCurrentInformationType);
                mCategorySectionSelectView.addSectionList(sectionList);

                categoryExpand();
            }
        }

    }

    /**
     * Needs the view and popup created by onClickSocpeFilter; it also runs from their dismiss and
     * background-click listeners.
     */
    public void scopeCollapse() {
        mScopeSectionSelectView.collapse();
        mScopePopupWindow.dismiss();

        Drawable drawableRight = ContextCompat.getDrawable(getContext(), R.drawable.ic_fold_grey);
        Drawable drawableLeft = ContextCompat.getDrawable(getContext(), R.drawable.forum_address_icon);
        forumFilterView.getTvScope().setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, drawableRight, null);
        forumFilterView.getTvScope().setTextColor(ContextCompat.getColor(getContext(), R.color.sdk_color_104));
    }

    public void scopeExpand() {
        mScopeSectionSelectView.expand();
        mScopePopupWindow.showAsDropDown(forumFilterView);

        Drawable drawableRight = ContextCompat.getDrawable(getContext(), R.drawable.ic_unfold_grey);
        Drawable drawableLeft = ContextCompat.getDrawable(getContext(), R.drawable.forum_address_icon);
        // mutate gives this drawable its own state, separate from other drawables loaded from the
        // same resource.
        drawableRight.mutate();
        forumFilterView.getTvScope().setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, drawableRight, null);
    }

    /**
     * Needs the objects created by onClickCategoryFilter. It resets the arrow and text colour to
     * the folded look.
     */
    public void categoryCollapse() {
        mCategorySectionSelectView.collapse();
        mCategoryPopupWindow.dismiss();

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_fold_grey);
        forumFilterView.getTvCategory().setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        forumFilterView.getTvCategory().setTextColor(ContextCompat.getColor(getContext(), R.color.sdk_color_104));
    }

    public void categoryExpand() {
        mCategorySectionSelectView.expand();
        mCategoryPopupWindow.showAsDropDown(forumFilterView);

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_unfold_grey);
        // As with the scope arrow, the unfold drawable is mutated before use so its state is not
        // shared.
        drawable.mutate();
        forumFilterView.getTvCategory().setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }
}
