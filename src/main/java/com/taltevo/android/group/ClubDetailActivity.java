package com.taltevo.android.group;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.browser.oauth.UrlHandler;
import com.taltevo.android.cache.PostCache;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.events.forum.NewPostEvent;
import com.taltevo.android.events.group.NewBroadcastEvent;
import com.taltevo.android.forum.ForumHelper;
import com.taltevo.android.forum.Post;
import com.taltevo.android.forum.PostCategory;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.forum.activity.PostEditorActivity;
import com.taltevo.android.forum.adapter.PostAdapter;
import com.taltevo.android.group.event.FinishClubEvent;
import com.taltevo.android.group.event.RefreshClubEvent;
import com.taltevo.android.group.utils.ClubHelper;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.modual.activity.activity.AddActivityActivity;
import com.taltevo.android.modual.report.ReportActivity;
import com.taltevo.android.modual.report.ReportConstant;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.forum.ListForumServiceTypesRequest;
import com.taltevo.android.rest.forum.ListTopicsRequest;
import com.taltevo.android.rest.group.CancelGroupRequest;
import com.taltevo.android.rest.group.GetRequest;
import com.taltevo.android.rest.group.LeaveRequest;
import com.taltevo.android.rest.group.ListBroadcastsRequest;
import com.taltevo.android.rest.group.RequestToJoinRequest;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.sdk.widget.dialog.BottomGridDialog;
import com.taltevo.android.sdk.widget.dialog.model.Column;
import com.taltevo.android.sdk.widget.dialog.model.Item;
import com.taltevo.android.sdk.widget.floatingactionbutton.FloatingActionButton;
import com.taltevo.android.sdk.widget.floatingactionbutton.FloatingActionMenu;
import com.taltevo.android.support.audio.PlayVoice;
import com.taltevo.android.support.qrcode.QRCodePreviewActivity;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.tools.DeviceUtils;
import com.taltevo.android.tools.ListViewUtils;
import com.taltevo.android.tools.ShareHelper;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.android.volley.vendor.tools.ToastManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.common.GroupDetailActionData;
import com.taltevo.rest.forum.ForumServiceType;
import com.taltevo.rest.forum.ForumServiceTypeDTO;
import com.taltevo.rest.forum.ListForumServiceTypesCommand;
import com.taltevo.rest.forum.ListForumServiceTypesResponse;
import com.taltevo.rest.forum.ListForumServiceTypesRestResponse;
import com.taltevo.rest.forum.ListTopicCommand;
import com.taltevo.rest.group.BroadcastOwnerType;
import com.taltevo.rest.group.CancelGroupRequestCommand;
import com.taltevo.rest.group.ClubType;
import com.taltevo.rest.group.DescriptionType;
import com.taltevo.rest.group.GetGroupCommand;
import com.taltevo.rest.group.GetRestResponse;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.group.LeaveGroupCommand;
import com.taltevo.rest.group.ListBroadcastsCommand;
import com.taltevo.rest.group.ListBroadcastsResponse;
import com.taltevo.rest.group.ListBroadcastsRestResponse;
import com.taltevo.rest.group.RequestToJoinGroupCommand;
import com.taltevo.rest.launchpad.ActionType;
import com.taltevo.rest.visibility.VisibilityScope;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the REST, cache-change, cursor-loader, list-click and list-scroll callbacks in one
 * place, so every handler shares the same fields and reads mGroupDTO once the group fetch has
 * filled it.
 */
public class ClubDetailActivity extends BaseFragmentActivity implements RestCallback,
        ChangeNotifier.ContentListener, LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private final static String TAG = ClubDetailActivity.class.getSimpleName();
    /**
     * Boxed id read from the "group_id" extra; it is passed unchanged into the group, broadcast,
     * join and cancel commands.
     */
    private Long mGroupId;
    /**
     * Stays null until the first group response arrives; click handlers, menus and listTopic
     * dereference it, so they only work after a successful fetch.
     */
    private GroupDTO mGroupDTO;
    private Toolbar mToolbar;
    /**
     * Second toolbar that replaces mToolbar as the support action bar while the header logo is
     * scrolled under the top bars, showing the club name.
     */
    private Toolbar mSuspendToolbar;
    private View mToolDivider;
    private FrameLayout mContent;
    private FrameLayout mContainer;
    private UiSceneView uiSceneView;
    /**
     * Post-row callback object built in prepare and handed to PostAdapter, so it must exist before
     * the adapter is constructed.
     */
    private PostHandler handler;
    private PlayVoice mPlayVoice;
    private FloatingActionMenu mFloatingActionsMenu;
    private PostAdapter mAdapter;
    private ListView mListView;
    private ChangeNotifier mObserver;
    private LoadingFooter mLoadingFooter;
    /**
     * Anchor of the next topic page; null asks for the first page, and each 119 response replaces
     * it with the request's next anchor.
     */
    private Long mPageAnchor = null;
    /**
     * Set from each 119 response; false puts the footer into TheEnd, which stops further paging.
     */
    private boolean mHasNext = true;
    private View mHeaderView;
    private NetworkImageView mImgLogo;
    private TextView mTvName;
    private TextView mTvDesc;
    private View mTvDescUrl;
    private View mTvCall;
    private View mLayoutDesc;
    private TextView mTvJoin;
    private LinearLayout mLayoutMember;
    private TextView mTvMember;
    private LinearLayout mLayoutBroadcast;
    private TextView mTvBroadcast;
    /**
     * One-shot listener saved when a post row starts an activity for a result; onActivityResult
     * clears it before calling it.
     */
    private RequestHandler.OnRequestForResultListener mRequestForResultListener;
    /**
     * Viewer's role as computed by handlerRole: 0 outsider, 1 member, 2 admin, 3 creator; it
     * drives the options menu and the bottom dialogs.
     */
    private int mRole = 0;
    /**
     * True only while the finger is dragging the list, so only scrolling started by the user can
     * trigger the next page load.
     */
    private boolean mIsUserOperation;
    private View mPostLine;
    private TextView mTvPostCount;
    /**
     * Whether the floating action menu may be shown at all; initFloatingMenu also needs a
     * non-empty service type list before it shows anything.
     */
    private boolean isShowFloatingMenu;
    /**
     * Defaults to NORMAL until the group response replaces it; it selects the forum module type,
     * the titles, the joined count and which club events this screen reacts to.
     */
    private ClubType type = ClubType.NORMAL;

    private ImageView mEmptyImg;
    private LinearLayout mEmptyView;
    private TextView mEmtyTv;
    /**
     * Post types the user may create, as returned by request 120; null or empty hides the floating
     * menu.
     */
    private List<ForumServiceTypeDTO> forumServiceTypeDTOs;

    /**
     * Handles the floating buttons after an auth check: the main button tagged "menu" opens or
     * closes the child buttons, any other tag is read as a service type code and opens the
     * matching editor.
     */
    private MildClickListener mFloatingListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            if (AccessController.verify(ClubDetailActivity.this, Access.AUTH)) {
                String fabTag = (String) v.getTag(R.id.fab_tag);
                // When only one service type exists, the main button carries that type's code
                // instead of "menu", so one tap goes straight to the editor.
                if ("menu".equals(fabTag)) {
                    mFloatingActionsMenu.toggle(true);
                } else {
                    ForumServiceType forumServiceType = ForumServiceType.fromCode(fabTag);
                    if (forumServiceType != null) {
                        switch (forumServiceType) {
                            case ACTIVITY:
                                // An owning forum id of null is sent as 0; the module type comes
                                // from the club type that the group response set.
                                AddActivityActivity.actionActivity(ClubDetailActivity.this, mGroupDTO.getOwningForumId() == null ? 0L : mGroupDTO.getOwningForumId(),
                                        ClubHelper.getClubForumModuleType(type).getCode());
                                // Closes the expanded menu after starting the editor, so it is not
                                // left open when the user comes back.
                                if (mFloatingActionsMenu.isOpened()) {
                                    mFloatingActionsMenu.close(true);
                                }
                                break;
                            case TOPIC:
                                PostEditorActivity.actionActivity(ClubDetailActivity.this, PostCategory.GENERAL, mGroupDTO.getOwningForumId() == null ? 0L : mGroupDTO.getOwningForumId(), 0L, ClubHelper.getClubForumModuleType(type).getCode());
                                if (mFloatingActionsMenu.isOpened()) {
                                    mFloatingActionsMenu.close(true);
                                }
                                break;
                            case POLL:
                                PostEditorActivity.actionActivity(ClubDetailActivity.this, PostCategory.VOTE, mGroupDTO.getOwningForumId() == null ? 0L : mGroupDTO.getOwningForumId(), 0L, ClubHelper.getClubForumModuleType(type).getCode());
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

    /**
     * Routes the header taps by view id; each of them first requires AccessController to accept
     * Access.AUTH.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            if (AccessController.verify(ClubDetailActivity.this, Access.AUTH)) {
                switch (v.getId()) {
                    case R.id.tv_call:
                        DeviceUtils.call(ClubDetailActivity.this, mGroupDTO.getPhoneNumber());
                        break;

                    case R.id.tv_desc_url:
                        UrlHandler.redirect(ClubDetailActivity.this, mGroupDTO.getDescriptionUrl());
                        break;

                    case R.id.layout_member:
                        // The member list opens only for joined users; the response handler also
                        // makes this row unclickable for everyone else.
                        if (ClubHelper.isJoined(mGroupDTO)) {
                            MemberActivity.actionActivity(ClubDetailActivity.this, mGroupId, mGroupDTO.getMemberRole(), false, type.getCode());
                        }
                        break;

                    case R.id.layout_broadcast:
                        // Broadcast admin rights need all three: the club type allows admin
                        // broadcasts, the user has joined, and the user is creator or admin.
                        BroadcastActivity.actionActivity(ClubDetailActivity.this, mGroupId,
                                ClubHelper.getAdminBroadcastFlag(type) && ClubHelper.isJoined(mGroupDTO) && (ClubHelper.isCreator(mGroupDTO) || ClubHelper.isAdmin(mGroupDTO)));
                        break;

                    case R.id.tv_join:
                        // Clubs that need verification open the application screen; the others
                        // join at once through request 107 with an empty request text.
                        if (ClubHelper.isNeedVerify(mGroupDTO)) {
                            ClubHelper.actionJoinClubRequestActivity(ClubDetailActivity.this, type, mGroupDTO.getId());
                        } else {
                            requestToJoin(mGroupId, "");
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * Runs emptyCheck each time the adapter reports changed data, such as after a cursor swap from
     * the loader.
     */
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

    /**
     * Sends request 103 with a null anchor and page size 1, since only the total count in the
     * response is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewBroadcastEvent(NewBroadcastEvent event) {
        // 刷新消息总数
        listBroadcasts(mGroupId, BroadcastOwnerType.GROUP.getCode(), null, 1);
    }

    /**
     * Restarts the post list from page one: scrolls to the top, resets the paging fields and sets
     * the footer to Idle, the state loadData needs before it sends anything.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewPostEvent(NewPostEvent event) {
        ListViewUtils.smoothScrollListViewToTop(mListView);
        if (mLoadingFooter != null) {
            mLoadingFooter.setState(LoadingFooter.State.Idle);
        }
        mPageAnchor = null;
        mHasNext = true;
        if (mListView != null && mAdapter != null) {
            // The adapter is set again because emptyCheck removes it from the list when no rows
            // exist.
            mListView.setAdapter(mAdapter);
        }
        loadData();
    }

    /**
     * Closes this screen when a finish event names the same club type; this activity posts that
     * event itself after leaving or cancelling an application.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishClubEvent event) {
        if (event != null) {
            if (event.getType() == type) {
                if (!isFinishing()) {
                    finish();
                }
            }
        }
    }

    /**
     * A refresh for the same club type fetches the group again from the first page; the group
     * response then rebuilds the header and restarts the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshClubEvent event) {
        if (event != null) {
            if (event.getType() == type) {
                if (!isFinishing()) {
                    mPageAnchor = null;
                    mLoadingFooter.setState(LoadingFooter.State.Idle);
                    getGroup(mGroupId);
                }
            }
        }
    }

    /**
     * Starts the screen for one group; the id is put under "group_id", the key onCreate reads
     * back.
     */
    public static void actionActivity(final Context context, Long groupId) {
        Intent intent = new Intent(context, ClubDetailActivity.class);
        intent.putExtra("group_id", groupId);
        context.startActivity(intent);
    }

    /**
     * initView runs before the fetch so that the views and the loading scene exist when the
     * response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_detail);
        initView();
        mGroupId = (Long) getIntent().getSerializableExtra("group_id");
        getGroup(mGroupId);
    }

    /**
     * Maps the group to mRole; the order matters because a creator may also pass the admin or user
     * checks, and the first match wins, so a creator gets 3.
     */
    private void handlerRole(GroupDTO mGroupDTO) {
        if (mGroupDTO == null) {
            mRole = 0;
            return;
        }
        if (ClubHelper.isCreator(mGroupDTO)) {
            mRole = 3;
        } else if (ClubHelper.isAdmin(mGroupDTO)) {
            mRole = 2;
        } else if (ClubHelper.isUser(mGroupDTO)) {
            mRole = 1;
        } else {
            mRole = 0;
        }
    }

    /**
     * mToolbar starts as the action bar on a white background; the suspended toolbar stays hidden
     * until onScroll swaps them.
     */
    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        mToolbar.setTitle("");
        mSuspendToolbar = (Toolbar) findViewById(R.id.suspend_tool_bar);
        mSuspendToolbar.setTitle("");
        mSuspendToolbar.setVisibility(View.GONE);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.bg_white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    /**
     * Builds the views, the header, the list with its footer and the click wiring; it sends no
     * requests.
     */
    private void initView() {
        initToolbar();
        mToolDivider = findViewById(R.id.tool_divider);
        mContainer = (FrameLayout) findViewById(R.id.container);
        mContent = (FrameLayout) findViewById(R.id.content);
        // The scene view sits over the content and shows loading, failed or loaded states; its
        // retry resets the anchor and fetches the group again.
        uiSceneView = new UiSceneView(this, mContent);
        mContainer.addView(uiSceneView.getView());
        uiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
        uiSceneView.setOnRetryListener(new UiSceneView.OnUiSceneRetryListener() {
            @Override
            public void onUiSceneRetry() {
                mPageAnchor = null;
                getGroup(mGroupId);
            }
        });

        mFloatingActionsMenu = (FloatingActionMenu) findViewById(R.id.floating_actions_menu);
        mFloatingActionsMenu.setClosedOnTouchOutside(true);
        mListView = (ListView) findViewById(R.id.list_shots);
        mEmptyView = (LinearLayout) findViewById(R.id.layout_empty);
        mEmptyImg = (ImageView) findViewById(R.id.img_empty_post);
        mEmtyTv = (TextView) findViewById(R.id.tv_hint);

        //初始化头
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.layout_club_detail_list_header, null);
        mImgLogo = (NetworkImageView) mHeaderView.findViewById(R.id.img_logo);
        mImgLogo.setConfig(new NetworkImageView.Config(1));
        mTvName = (TextView) mHeaderView.findViewById(R.id.tv_name);
        mTvDesc = (TextView) mHeaderView.findViewById(R.id.tv_desc);
        mTvDescUrl = mHeaderView.findViewById(R.id.tv_desc_url);
        mTvCall = mHeaderView.findViewById(R.id.tv_call);
        mLayoutDesc = mHeaderView.findViewById(R.id.layout_desc);
        mTvJoin = (TextView) mHeaderView.findViewById(R.id.tv_join);

        mLayoutMember = (LinearLayout) mHeaderView.findViewById(R.id.layout_member);
        mTvMember = (TextView) mHeaderView.findViewById(R.id.tv_member);
        mPostLine = mHeaderView.findViewById(R.id.post_line);

        mTvPostCount = (TextView) mHeaderView.findViewById(R.id.tv_post_count);

        mTvBroadcast = (TextView) mHeaderView.findViewById(R.id.tv_broadcast);
        mLayoutBroadcast = (LinearLayout) mHeaderView.findViewById(R.id.layout_broadcast);

        // Must run before the adapter is created, because PostAdapter receives the handler built
        // here.
        prepare();

        mAdapter = new PostAdapter(this, handler, mListView);
        mLoadingFooter = new LoadingFooter(this);
        // The footer is added before setAdapter, the order older ListView versions require for
        // footers.
        mListView.addFooterView(mLoadingFooter.getView());

        // From here on every adapter change triggers emptyCheck.
        mAdapter.registerDataSetObserver(mDataSetObserver);

        mAdapter.noTargetDisplay(true);
        mAdapter.noDelete(false);
        mListView.setAdapter(mAdapter);
        mListView.setFocusable(false);
        mListView.setFocusableInTouchMode(false);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        // Idle lets the first loadData call send a request once the group response arrives.
        mLoadingFooter.setState(LoadingFooter.State.Idle);

        mPageAnchor = null;
        mHasNext = true;

        mTvJoin.setOnClickListener(mMildClickListener);
        mTvDescUrl.setOnClickListener(mMildClickListener);
        mTvCall.setOnClickListener(mMildClickListener);
        mListView.addHeaderView(mHeaderView);
        mLayoutMember.setOnClickListener(mMildClickListener);
        mLayoutBroadcast.setOnClickListener(mMildClickListener);
    }

    /**
     * Starts cursor loader 0 and replaces any earlier ChangeNotifier with a fresh one on the post
     * cache URI, so repeated group responses do not leave several observers registered.
     */
    private void initData() {
        getLoaderManager().initLoader(0, null, this);
        if (mObserver != null) {
            mObserver.unregister();
        }
        mObserver = new ChangeNotifier(this, new Uri[]{
                CacheProvider.CacheUri.CONTENT_POST
        }, this).register();
    }

    /**
     * Caches the shared voice player and builds the PostHandler, which forwards network work and
     * progress display to this activity.
     */
    private void prepare() {
        mPlayVoice = TaltevoApp.getPlayVoice();
        handler = new PostHandler(this) {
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

            }

            @Override
            public boolean onError(RestRequestBase request, int errCode, String errDesc) {
                return false;
            }

            // Remembers the caller's listener so onActivityResult can hand back the result of the
            // activity started here.
            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {
                mRequestForResultListener = listener;
                startActivityForResult(intent, requestCode);
            }
        };
    }

    /**
     * Sends the next topic page only when the footer is Idle, so no request goes out while one is
     * Loading, after TheEnd or after an Error.
     */
    private void loadData() {
        if (mLoadingFooter.getState() == LoadingFooter.State.Idle) {
            listTopic();
        }
    }
    /**初始化浮动按钮*/
    private void initFloatingMenu() {
        if (!isShowFloatingMenu) {
            mFloatingActionsMenu.setVisibility(View.GONE);
        } else {
            if (CollectionUtils.isEmpty(forumServiceTypeDTOs)) {
                mFloatingActionsMenu.setVisibility(View.GONE);
            } else {
                mFloatingActionsMenu.setVisibility(View.VISIBLE);
                //先清空
                mFloatingActionsMenu.removeAllMenuButtons();

                if (forumServiceTypeDTOs.size() == 1) {// 1,有一个数据；>1,多个数据
                    mFloatingActionsMenu.setMenuButtonTag(forumServiceTypeDTOs.get(0).getServiceType());

                } else {
                    //需要显示出所有的按钮
                    FloatingActionButton button;
                    for (ForumServiceTypeDTO forumServiceTypeDTO : forumServiceTypeDTOs) {
                        button = new FloatingActionButton(ClubDetailActivity.this);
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
     * Sets icon, label and theme colours from the service type; null inputs return at once, and a
     * code that ForumServiceType does not know leaves the button without icon, label or colours.
     */
    private void initFloatingBtn(FloatingActionButton button, ForumServiceTypeDTO forumServiceTypeDTO) {
        if (null == forumServiceTypeDTO) {
            return;
        }

        if (null == button) {
            return;
        }

        ForumServiceType forumServiceType = ForumServiceType.fromCode(forumServiceTypeDTO.getServiceType());
        if (null != forumServiceType) {
            switch (forumServiceType) {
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


            }
            button.setColorNormalResId(R.color.sdk_color_theme);
            button.setColorPressedResId(R.color.sdk_color_theme_pressed);
        }
    }

    /**
     * Request 120 asks which post types the club's forum module offers in this namespace, with
     * category 0.
     */
    private void listForumServiceTypesReq() {
        ListForumServiceTypesCommand cmd = new ListForumServiceTypesCommand();
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        cmd.setModuleType(ClubHelper.getClubForumModuleType(type).getCode());
        cmd.setCategoryId(0l);
        ListForumServiceTypesRequest request = new ListForumServiceTypesRequest(this, cmd);
        request.setId(120);
        request.setRestCallback(this);
        executeRequest(request.call());
    }


    /**
     * Request 119 fetches one topic page after mPageAnchor from the club's owning forum; it needs
     * mGroupDTO to be set.
     */
    private void listTopic() {
        ListTopicCommand cmd = new ListTopicCommand();
        cmd.setPageAnchor(mPageAnchor);
        cmd.setForumId(mGroupDTO.getOwningForumId());
        cmd.setVisibilityScope(VisibilityScope.ALL.getCode());
        cmd.setCommunityId(EntityHelper.getCurrentCommunityId());
        ListTopicsRequest request = new ListTopicsRequest(this, cmd);
        request.setId(119);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    /**
     * Builds the same command as listTopic without sending it, so the loader filters the cache by
     * the api key that request would carry; it reads mPageAnchor at the moment the loader is
     * created or restarted.
     */
    private String generateApiKey() {
        ListTopicCommand cmd = new ListTopicCommand();
        cmd.setPageAnchor(mPageAnchor);
        cmd.setForumId(mGroupDTO.getOwningForumId());
        cmd.setVisibilityScope(VisibilityScope.ALL.getCode());
        cmd.setCommunityId(EntityHelper.getCurrentCommunityId());
        ListTopicsRequest request = new ListTopicsRequest(this, cmd);
        return request.getApiKey();
    }

    /**
     * Request 103; the caller picks anchor and page size, and the response handler only displays
     * the returned count.
     */
    private void listBroadcasts(Long ownerId, String ownerType, Long pageAnchor, Integer pageSize) {
        ListBroadcastsCommand cmd = new ListBroadcastsCommand();
        cmd.setOwnerId(ownerId);
        cmd.setOwnerType(ownerType);
        cmd.setPageAnchor(pageAnchor);
        cmd.setPageSize(pageSize);
        ListBroadcastsRequest request = new ListBroadcastsRequest(this, cmd);
        request.setId(103);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    /**
     * Request 102; its success handler sets up the header, the role, the menus and the list.
     */
    private void getGroup(Long groupId) {
        GetGroupCommand cmd = new GetGroupCommand();
        cmd.setGroupId(groupId);
        GetRequest request = new GetRequest(this, cmd);
        request.setId(102);
        request.setRestCallback(this);
        executeRequest(request.call());
    }


    /**
     * Rebuilt on each invalidateOptionsMenu; "more" is always visible, while settings shows only
     * for a creator whose club is not waiting for audit.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_club_setting, menu);
        MenuItem itemSetting = menu.findItem(R.id.menu_settings);
        MenuItem itemMore = menu.findItem(R.id.menu_more);
        itemMore.setVisible(true);

        switch (mRole) {
            case 0:
                // 非成员人员
                itemSetting.setVisible(false);
                break;
            case 1:
                // 普通成员
                itemSetting.setVisible(false);
                break;
            case 2:
                // 管理员
                itemSetting.setVisible(false);
                break;
            case 3:
                // 创建者身份
                if (ClubHelper.isWaitForAudit(mGroupDTO)) {
                    itemSetting.setVisible(false);
                } else {
                    itemSetting.setVisible(true);
                }
                break;
            default:
                itemSetting.setVisible(false);
                break;
        }

        return true;
    }

    /**
     * Settings passes the whole group as JSON to the settings screen; "more" opens the
     * cancel-application list for a creator awaiting audit and the share grid for everyone else.
     */
    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        if (AccessController.verify(this, Access.AUTH)) {
            switch (item.getItemId()) {

                case R.id.menu_settings:
                    String groupDtoStr = GsonHelper.toJson(mGroupDTO);
                    ClubSettingActivity.actionActivity(ClubDetailActivity.this, groupDtoStr, type.getCode());
                    break;
                case R.id.menu_more:
                    if (mRole == 3 && ClubHelper.isWaitForAudit(mGroupDTO)) {
                        initBottomListDialog();
                    } else {
                        initBottomGridDialog();
                    }
                    break;
                default:
                    return super.onOptionsItemMildSelected(item);
            }

        }

        return true;
    }

    /**
     * Request 104 shows progress first; the complete and error handlers both hide it.
     */
    private void leave(GroupDTO mGroupDTO) {
        if (mGroupDTO != null) {
            showProgress("操作中...");
            LeaveGroupCommand cmd = new LeaveGroupCommand();
            cmd.setGroupId(mGroupDTO.getId());
            LeaveRequest request = new LeaveRequest(this, cmd, mGroupDTO);
            request.setId(104);
            request.setRestCallback(this);
            executeRequest(request.call());
        }
    }

    /**
     * Request 105 shows no progress; its success closes and refreshes this screen through events.
     */
    private void cancelGroupRequest(Long groupId) {
        CancelGroupRequestCommand cmd = new CancelGroupRequestCommand();
        cmd.setGroupId(groupId);
        CancelGroupRequest request = new CancelGroupRequest(this, cmd);
        request.setId(105);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    /**
     * Item ids 1 QR code, 2 quit and 3 report are handled here; share ids from ShareHelper fall
     * through to the default branch, and -100 is cancel. Outsiders get share plus report, members
     * and admins get share plus quit and report, and a creator gets only share, or no column while
     * waiting for audit.
     */
    private void initBottomGridDialog() {

        Item quit = new Item(2, R.drawable.selector_logo_quit, "退出");
        Item report = new Item(3, R.drawable.selector_logo_report, "举报");

        ShareHelper shareHelper = new ShareHelper();
        ArrayList<Column> mColumns = new ArrayList<>();

        Column share = new Column();
        share.setTitle("分享");
        share.setItems(shareHelper.shareItems(false, false));
        // The club's QR code card: item 1 of the click handler below.
        share.getItems().add(new Item(1, R.drawable.ic_option_qr_scan_grey, "二维码"));

        switch (mRole) {
            case 0:// 未加入
                mColumns.add(share);
                Column item0 = new Column();
                ArrayList<Item> items0 = new ArrayList<>();
                items0.add(report);
                item0.setItems(items0);
                mColumns.add(item0);
                break;
            case 1:// 普通用户
            case 2:// 管理员
                mColumns.add(share);

                Column item = new Column();
                ArrayList<Item> items = new ArrayList<>();
                items.add(quit);
                items.add(report);
                item.setItems(items);
                mColumns.add(item);
                break;
            case 3:// 创建者
                if (!ClubHelper.isWaitForAudit(mGroupDTO)) {
                    mColumns.add(share);
                }
                break;
            default:
                mColumns.add(share);

                Column defaultItem = new Column();
                ArrayList<Item> defaultItems = new ArrayList<>();
                defaultItems.add(report);
                defaultItem.setItems(defaultItems);
                mColumns.add(defaultItem);
                break;
        }

        new BottomGridDialog(ClubDetailActivity.this, mColumns, new BottomGridDialog.BottomGridItemClickListener() {
            @Override
            public void onClick(int itemId) {
                switch (itemId) {
                    case -100:
                        //取消
                        break;
                    case 1:
                        //二维码
                        if (mGroupDTO != null) {
                            // The QR payload carries group id, private flag and the current user's
                            // id as inviter, passed as a group-details action.
                            GroupDetailActionData detailActionData = new GroupDetailActionData();
                            detailActionData.setGroupId(mGroupDTO.getId());
                            detailActionData.setPrivateFlag(mGroupDTO.getPrivateFlag());
                            detailActionData.setInviterId(LocalPreferences.getUid(ClubDetailActivity.this));
                            QRCodePreviewActivity.action(ClubDetailActivity.this, mGroupDTO.getName(),
                                    mGroupDTO.getAvatarUrl(), "", null, ActionType.GROUP_DETAILS.getCode(), detailActionData.toString());
                        }
                        break;
                    case 2:
                        // 退出
                        AlertDialog alertDialog = new AlertDialog.Builder(ClubDetailActivity.this).setTitle(R.string.dialog_title_hint).setMessage("确定退出？")
                                .setNegativeButton(R.string.dialog_cancel_button_text, null)
                                .setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        leave(mGroupDTO);
                                    }
                                }).create();
                        alertDialog.show();
                        break;

                    case 3:
                        // 举报
                        if (mGroupDTO != null) {
                            ReportActivity.actionActivity(ClubDetailActivity.this,
                                    ReportConstant.FEEDBACK_TYPE_REPORT,
                                    ReportConstant.TARGET_TYPE_FORUM,
                                    mGroupDTO.getId());
                        }
                        break;
                    default:

                        if (mGroupDTO != null) {
                            // The share link is the group's share URL with BuildConfig.REALM
                            // appended; the group id is narrowed to int for the share call.
                            shareHelper.share(ClubDetailActivity.this, itemId, mGroupDTO.getId().intValue(), null, mGroupDTO.getName(), mGroupDTO.getDescription(), mGroupDTO.getShareUrl()+BuildConfig.REALM, "", true);
                        }

                        break;
                }
            }
        }).show();
    }

    /**
     * Single-item dialog used only by a creator whose club awaits audit; confirming the item sends
     * request 105.
     */
    private void initBottomListDialog() {
        ArrayList<BottomDialogItem> dialogItems = new ArrayList<>();
        dialogItems.add(new BottomDialogItem(1, "取消申请", 1));
        new BottomDialog(this, dialogItems, new BottomDialog.OnBottomDialogClickListener() {
            @Override
            public void onClick(BottomDialogItem item) {
                switch (item.id) {
                    case 1:
                        new AlertDialog.Builder(ClubDetailActivity.this).setTitle(R.string.dialog_title_hint)
                                .setMessage("确定取消申请？")
                                .setNegativeButton(R.string.dialog_cancel_button_text, null)
                                .setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        cancelGroupRequest(mGroupId);
                                    }
                                }).create().show();
                        break;
                    default:
                        break;
                }
            }
        }).show();
    }

    /**
     * Dispatches on request id; every branch returns false.
     */
    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {

            /**
             * 获取俱乐部详情
             */
            case 102:
                // Clears the loading scene before the header is filled, so the header is visible
                // even when posts are not loaded.
                uiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                GetRestResponse restResponse = (GetRestResponse) response;
                mGroupDTO = restResponse.getResponse();
                // type must be set before the service type request and the post list title below,
                // since both read it.
                type = ClubType.fromCode(mGroupDTO.getClubType());

                handlerRole(mGroupDTO);
                // Rebuilds the options menu so the role just computed changes its items.
                invalidateOptionsMenu();
                //初始化浮动按钮
                listForumServiceTypesReq();

                RequestManager.applyPortrait(mImgLogo, mGroupDTO.getAvatarUrl());
                if (!TextUtils.isEmpty(mGroupDTO.getName())) {
                    mTvName.setText(Html.fromHtml(mGroupDTO.getName()));
                }

                if (DescriptionType.fromCode(mGroupDTO.getDescriptionType()) == DescriptionType.RICH_TEXT) {
                    mTvDescUrl.setVisibility(View.VISIBLE);
                    mLayoutDesc.setVisibility(View.GONE);
                } else {
                    mTvDescUrl.setVisibility(View.GONE);
                    mLayoutDesc.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(mGroupDTO.getDescription())) {
                        mTvDesc.setText(Html.fromHtml(mGroupDTO.getDescription()));
                    } else {
                        mLayoutDesc.setVisibility(View.GONE);
                    }
                }

                mTvCall.setVisibility(TextUtils.isEmpty(mGroupDTO.getPhoneNumber()) ? View.GONE : View.VISIBLE);

                mTvMember.setText(mGroupDTO.getMemberCount() == null ? "0" : ("" + mGroupDTO.getMemberCount()));

                mTvPostCount.setText(ClubHelper.getPostListTitle(type));

                // 是否加入 或 审核
                if ((!ClubHelper.isJoined(mGroupDTO) && !ClubHelper.isPublicTourist(mGroupDTO))
                        || (ClubHelper.isCreator(mGroupDTO) && ClubHelper.isWaitForAudit(mGroupDTO))) {//不加载数据
                    mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                    // 未加入 或 审核中
                    if (ClubHelper.isWaitForAudit(mGroupDTO)) {
                        // Awaiting audit: the waiting hint replaces the join button and the
                        // member, broadcast and post count rows stop responding.
                        findViewById(R.id.tv_waiting_for_approving).setVisibility(View.VISIBLE);
                        mTvJoin.setVisibility(View.GONE);
                        mLayoutMember.setClickable(false);
                        mLayoutBroadcast.setClickable(false);
                        mTvPostCount.setVisibility(View.GONE);
                        mPostLine.setVisibility(View.GONE);

                    } else {
                        mLayoutMember.setClickable(false);
                        mLayoutBroadcast.setClickable(false);
                        mTvPostCount.setVisibility(View.GONE);
                        mPostLine.setVisibility(View.VISIBLE);
                        // Outsiders see the empty view with the members-only image and text
                        // instead of posts.
                        mEmptyView.setVisibility(View.VISIBLE);

                        mEmptyImg.setImageResource(R.drawable.uikit_blankpage_only_inside_icon);
                        mEmtyTv.setText("内容仅对已加入成员开放");

                        // The header height is known only after layout, so a one-shot pre-draw
                        // listener shrinks the list to the header, leaving the space below for the
                        // empty view.
                        mHeaderView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                            @SuppressWarnings("deprecation")
                            @Override
                            public boolean onPreDraw() {
                                mHeaderView.getViewTreeObserver().removeOnPreDrawListener(this);
                                RelativeLayout.LayoutParams param=(RelativeLayout.LayoutParams) mListView.getLayoutParams();
                                param.height=mHeaderView.getHeight();
                                mListView.setLayoutParams(param);
                                return true;
                            }
                        });

                    }
                } else {//已加入或公开可见，加载数据
                    // Joined or publicly visible: the empty view is given its no-content message,
                    // then the loader starts and the first page is requested.
                    mEmptyImg.setImageResource(R.drawable.uikit_blankpage_empty_icon);
                    mEmtyTv.setText("这里还没有内容");
                    initData();
                    loadData();
                }

                // The broadcast count is fetched in every case, joined or not.
                listBroadcasts(mGroupId, BroadcastOwnerType.GROUP.getCode(), null, 1);

                // Joined users see a disabled "joined" button; everyone else gets the enabled join
                // button, no floating menu and no member or broadcast navigation.
                if (ClubHelper.isJoined(mGroupDTO)) {
                    mTvJoin.setBackgroundResource(R.drawable.shape_rounded_rectangle_transparent_with_stroke);
                    mTvJoin.setTextColor(getResources().getColor(R.color.sdk_color_007));
                    mTvJoin.setText("√  已加入");
                    mTvJoin.setEnabled(false);
                }
                else {
                    mTvJoin.setBackgroundResource(R.drawable.sdk_selector_circle_theme);
                    mTvJoin.setTextColor(getResources().getColor(R.color.text_color));
                    mTvJoin.setText("+  加入");
                    mTvJoin.setEnabled(true);

                    isShowFloatingMenu = false;
                    initFloatingMenu();
                    mLayoutMember.setClickable(false);
                    mLayoutBroadcast.setClickable(false);
                }
                // Among joined users, an admin or creator gets the floating menu unless the club
                // awaits audit; an ordinary member gets it only if the club type lets members
                // post.
                if (ClubHelper.isJoined(mGroupDTO)) {
                	ELog.d(TAG, "是否加入为管理员或创建者：" + (ClubHelper.isAdmin(mGroupDTO) || ClubHelper.isCreator(mGroupDTO)));
                    if (ClubHelper.isAdmin(mGroupDTO) || ClubHelper.isCreator(mGroupDTO)) {
                        if (ClubHelper.isWaitForAudit(mGroupDTO)) {
                            isShowFloatingMenu = false;
                            initFloatingMenu();
                            mLayoutMember.setClickable(false);
                            mLayoutBroadcast.setClickable(false);
                            mPostLine.setVisibility(View.GONE);
                            mTvPostCount.setVisibility(View.GONE);
                        } else {
                            isShowFloatingMenu = true;
                            initFloatingMenu();
                            mLayoutMember.setClickable(true);
                            mLayoutBroadcast.setClickable(true);
                            mPostLine.setVisibility(View.VISIBLE);
                            mTvPostCount.setVisibility(View.VISIBLE);
                        }

                    } else {
                        mLayoutMember.setClickable(true);
                        mLayoutBroadcast.setClickable(true);
                        mPostLine.setVisibility(View.VISIBLE);
                        mTvPostCount.setVisibility(View.VISIBLE);
                        ELog.d(TAG, "是否能发帖：" + ClubHelper.getMemberPostFlag(type));
                        isShowFloatingMenu = ClubHelper.getMemberPostFlag(type);

                        initFloatingMenu();
                    }
                }
                break;

            /**
             * 消息
             */
            case 103:
                // Shows the total broadcast count, with 0 when the count is null.
                ListBroadcastsRestResponse fellowRestResponse = (ListBroadcastsRestResponse) response;
                ListBroadcastsResponse fellowResponse = fellowRestResponse.getResponse();
                mTvBroadcast.setText(fellowResponse.getCount() == null ? "0" : ("" + fellowResponse.getCount()));
                break;

            /**
             * 退出
             */
            case 104:
                // 退出俱乐部
                hideProgress();
                // After leaving, the locally kept joined count for this type drops by one; the
                // finish event then closes this screen, as its type matches.
                ClubHelper.setJoinedCount(type, ClubHelper.getJoinedCount(type)-1);
                EventBus.getDefault().post(new FinishClubEvent(type));
                EventBus.getDefault().post(new RefreshClubEvent(type));

                break;

            /**
             * 取消申请
             */
            case 105:
                // 取消申请
                EventBus.getDefault().post(new FinishClubEvent(type));
                EventBus.getDefault().post(new RefreshClubEvent(type));
                break;

            /**
             * 申请加入
             */
            case 107:
                hideProgress();
                // The member status is set to ACTIVE locally so the floating menu and flags work
                // at once, before the refresh event fetches the group again.
                mGroupDTO.setMemberStatus(GroupMemberStatus.ACTIVE.getCode());
                //初始化浮动按钮
                isShowFloatingMenu = ClubHelper.getMemberPostFlag(type);
                initFloatingMenu();
                ToastManager.show(this,"加入成功");
                mTvJoin.setText(R.string.subscribed);
                mTvJoin.setEnabled(false);
                EventBus.getDefault().post(new RefreshClubEvent(type));
                // Both branches raise the joined count by one, but only a count that was 0 before
                // also closes the screen. Example: 0 becomes 1 and the activity finishes; 2
                // becomes 3 and it stays.
                if (ClubHelper.getJoinedCount(type) > 0) {
                    ClubHelper.setJoinedCount(type, ClubHelper.getJoinedCount(type)+1);
                } else {
                    ClubHelper.setJoinedCount(type, ClubHelper.getJoinedCount(type)+1);
                    finish();
                }

                break;

            case 119:
                // Paging state comes from the request object: no next page sets TheEnd, otherwise
                // the footer returns to Idle.
                mHasNext = ((ListTopicsRequest) request).isHasNext();
                mPageAnchor = ((ListTopicsRequest) request).getNextAnchor();
                if (!mHasNext) {
                    mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                } else {
                    mLoadingFooter.setState(LoadingFooter.State.Idle);
                }
                // An empty page may not change the cached rows, so the cursor is cleared and
                // emptyCheck runs directly.
                if (((ListTopicsRequest) request).isEmpty()) {
                	mAdapter.changeCursor(null);
                    emptyCheck();
                }
                break;
            case 120:

                // The service type list is stored only when both response and payload are present;
                // the menu is then rebuilt with the flag set earlier.
                if (response != null) {

                    ListForumServiceTypesResponse res = ((ListForumServiceTypesRestResponse) response).getResponse();
                    if (res != null) {
                        forumServiceTypeDTOs = res.getDtos();

                        initFloatingMenu();

                    }
                }

                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Hides progress for join and leave failures, puts the footer into Error for a failed page
     * (loadData then waits until something sets Idle again) and shows the retry scene when the
     * group fetch fails.
     */
    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        switch (request.getId()) {
            case 107:
                hideProgress();
                break;
            case 104:
                // 退出俱乐部
                hideProgress();
                break;
            default:
                break;
        }
        if (request.getId() == 119) {
            mLoadingFooter.setState(LoadingFooter.State.Error);
        }
        if (request.getId() == 102) {
            uiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
        }
        return false;
    }

    /**
     * Only topic requests move the footer: running shows Loading, which also keeps emptyCheck from
     * showing the empty view, and quit or done return it to Idle.
     */
    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        if (request.getId() == 119) {
            switch (state) {
                case RUNNING:
                    mLoadingFooter.setState(LoadingFooter.State.Loading);
                    break;
                case QUIT:
                case DONE:
                    mLoadingFooter.setState(LoadingFooter.State.Idle);
                    break;
            }
        }
    }

    /**
     * Request 107; progress shows before sending and is hidden by both the complete and the error
     * handler.
     */
    private void requestToJoin(Long groupId, String text) {
        RequestToJoinGroupCommand cmd = new RequestToJoinGroupCommand();
        cmd.setGroupId(groupId);
        cmd.setRequestText(text);
        RequestToJoinRequest request = new RequestToJoinRequest(this, cmd);
        request.setId(107);
        showProgress();
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    /**
     * Filters the post cache to rows stored under the current topic request's api key, given as a
     * quoted literal in the selection string.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selection = "api_key = '" + generateApiKey() + "'";
        return new CursorLoader(this, CacheProvider.CacheUri.CONTENT_POST, PostCache.PROJECTION, selection, null, null);
    }

    /**
     * Swapping the cursor notifies the adapter, which in turn runs emptyCheck through the data set
     * observer.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if(mAdapter != null) {
        	mAdapter.changeCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mAdapter != null) {
        	mAdapter.changeCursor(null);
        }
    }

    /**
     * Compares the Uri by reference with the post cache constant; a started loader is forced to
     * reload, otherwise loader 0 is restarted, which also rebuilds the api key filter.
     */
    @Override
    public void onContentDirty(final Uri uri) {
        if (uri == CacheProvider.CacheUri.CONTENT_POST && !isFinishing()) {
            if (getLoaderManager().getLoader(0) != null
                    && getLoaderManager().getLoader(0).isStarted()) {
                getLoaderManager().getLoader(0).forceLoad();
            } else  {
                getLoaderManager().restartLoader(0, null, this);
            }

        }
    }
    /**
     * Toggles between the empty view and the post list; nothing changes while a page is Loading or
     * the activity is finishing, so the empty view does not flash during a fetch.
     */
    private void emptyCheck() {
    	if (!isFinishing()) {
            if (mLoadingFooter.getState() != LoadingFooter.State.Loading) {
                if (mAdapter.getCount() == 0) {
                    // 无数据
                	mListView.setAdapter(null);
                    mEmptyView.setVisibility(View.VISIBLE);
                   
                    // The header height is only known after layout, so it is read in a pre-draw
                    // callback. The listener removes itself, so it runs once; rows that came
                    // before it ran keep the list's full height.
                    mListView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                        @SuppressWarnings("deprecation")
                        @Override
                        public boolean onPreDraw() {
                        	mListView.getViewTreeObserver().removeOnPreDrawListener(this);
                            // Checked again because rows may have arrived between adding the
                            // listener and the draw.
                            if (mAdapter.getCount() == 0) {
                                RelativeLayout.LayoutParams param=(RelativeLayout.LayoutParams) mListView.getLayoutParams();
                                param.height=mHeaderView.getHeight();
                                mListView.setLayoutParams(param);
                            }
                            return true;
                        }
                    });
                } else {
                    // 有数据
                    // Rows after an empty load (a load can read the cache before a page's rows
                    // are written): the list takes back the adapter the empty check took off.
                    if (mEmptyView.getVisibility() == View.VISIBLE) {
                        mListView.setAdapter(mAdapter);
                    }
                    mEmptyView.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams param=(RelativeLayout.LayoutParams) mListView.getLayoutParams();
                    // MATCH_PARENT returns the list to full height once rows exist.
                    param.height=RelativeLayout.LayoutParams.MATCH_PARENT;
                    mListView.setLayoutParams(param);
                }
            }
    	}
    }

    /**
     * The saved listener gets only RESULT_OK results and is cleared before it runs; other results
     * go to the superclass and the listener stays saved.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && mRequestForResultListener != null) {
            RequestHandler.OnRequestForResultListener temp = mRequestForResultListener;
            mRequestForResultListener = null;
            temp.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Stops any voice clip when the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        if (mPlayVoice != null) {
            mPlayVoice.stopPlay();
        }
        super.onPause();
    }

    /**
     * Releases the voice player, the cache observer and the adapter observer, so no callback
     * reaches this activity after it is destroyed.
     */
    @Override
    public void onDestroy() {
        if (mPlayVoice != null) {
            mPlayVoice.quit();
            mPlayVoice = null;
        }
        if (mObserver != null) {
            mObserver.unregister();
            mObserver = null;
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        super.onDestroy();
    }

    /**
     * Dragging sets the user flag and idle clears it; a fling leaves it unchanged, so a drag that
     * turns into a fling still counts as the user's scroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState){
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://滚动停止
                mIsUserOperation = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://手指触摸滚动
                mIsUserOperation = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING://滚动做出了抛的手势（在手指离开屏幕之后依然会执行）
                break;
        }

    }

    /**
     * Runs on every scroll step, first to swap toolbars and then to page. The swap compares the
     * logo's bottom edge with the height of status bar plus action bar. Example: status 24 px and
     * action bar 56 px give 80; a logo at y 20 with height 60 ends at 80, so the suspended toolbar
     * takes over.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        //监听头部，Title出现在Toolbar上
        int[] locationOnScreen = new int[2];
        mImgLogo.getLocationInWindow(locationOnScreen);
        if (locationOnScreen[1] + mImgLogo.getMeasuredHeight() <= DensityUtils.getActionBarHeight(this) + DensityUtils.getStatusBarHeight(this)) {
            // The visibility check makes each swap happen once per crossing instead of on every
            // scroll step.
            if (mSuspendToolbar.getVisibility() == View.GONE) {
                //Toolbar显示标题
                setSupportActionBar(mSuspendToolbar);
                getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.sdk_color_002));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                if (mGroupDTO != null) {
                    getSupportActionBar().setTitle(mGroupDTO.getName());
                }
                // The menu is rebuilt so its items attach to the toolbar that just became the
                // action bar.
                invalidateOptionsMenu();

                mSuspendToolbar.setVisibility(View.VISIBLE);
                mSuspendToolbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.club_title_fade_in));
                mToolDivider.setVisibility(View.VISIBLE);
            }
        } else {
            if (mSuspendToolbar.getVisibility() == View.VISIBLE) {
                //Toolbar不显示标题
                setSupportActionBar(mToolbar);
                getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.bg_white));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setTitle("");
                invalidateOptionsMenu();

                mSuspendToolbar.setVisibility(View.GONE);
                mSuspendToolbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
                mToolDivider.setVisibility(View.GONE);
            }
        }
        //加载数据
        if (mIsUserOperation) {
            mFloatingActionsMenu.close(true);
            if (mLoadingFooter.getState() == LoadingFooter.State.Loading
                    || mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
                return;
            }
            // True when the last visible row is the last row, header and footer included, in a
            // list that is not empty.
            if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0) {
                // When the total is only header plus footer there are no posts, so no page is
                // requested.
                if(totalItemCount == mListView.getHeaderViewsCount()+mListView.getFooterViewsCount()) {
                    return;
                }
                if (mAdapter.getCount() > 0) {
                    // The flag is cleared before loading so later scroll steps of the same gesture
                    // do not send another page.
                    mIsUserOperation = false;
                    loadData();
                }
            }
        }
    }

    /**
     * getItemAtPosition accounts for the header offset and gives null for header and footer, which
     * were added without data, so only post rows open the detail screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object o = mListView == null ? null : mListView.getItemAtPosition(position);

        if (o != null) {
            Post post = (Post) o;
            ForumHelper.gotoDetail(ClubDetailActivity.this, post.getPostDTO());
        }
    }
}
