/*
 * Shows the notice messages of one message session, chosen from the object type and id in the
 * launch intent, as a scrolling list. onCreate reads the extras and builds the RecyclerView with
 * its scroll listener. It then builds a ConversationConfig and a Console whose
 * MessagePackageProvider loads pages. Each loaded page reaches onDataLoadedListener, which updates
 * the paging state and passes the array to NoticeAdapter on the UI thread. While the screen is
 * started its session is the app's active one, and its messages are marked read on entry and on
 * stop. A clear menu item, shown only while the list has rows, wipes the session's records after a
 * choice in a bottom dialog.
 */
package com.taltevo.android.message.notice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.message.conversation.Console;
import com.taltevo.android.message.conversation.ConversationConfig;
import com.taltevo.android.message.conversation.MessagePackage;
import com.taltevo.android.message.conversation.MessagePackageProvider;
import com.taltevo.android.message.conversation.MessageSessionManager;
import com.taltevo.android.message.notice.adapter.NoticeAdapter;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.sdk.widget.decorator.DividerItemDecoration;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;

import java.util.ArrayList;

public class NoticeListActivity extends BaseFragmentActivity implements Progress.Callback {

    private FrameLayout mLayoutContainer;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private NoticeAdapter mAdapter;

    private Progress mProgress;

    private BottomDialog mBottomDialog;

    /**
     * Taken from the intent and used only to clear records; the session to display is looked up
     * from mObjectId and mObjectType instead.
     */
    private String mSessionIdentifier;
    private Long mObjectId;
    private int mObjectType;
    /**
     * Refreshed on every scroll and read when scrolling stops, to tell whether the footer row is
     * in view.
     */
    private int lastVisibleItem;
    /**
     * Last page number reported by the provider; a load-more request asks for this value plus one.
     */
    private int pageNumber = 1;
    /**
     * True while the provider reports more pages than the current one, so scrolling to the footer
     * may load more.
     */
    private boolean hasPrePage;
    private ConversationConfig config;
    private Console console;
    /**
     * Set by updateData; onPrepareOptionsMenu shows the clear item only while this is true.
     */
    private boolean mMenuEnable = true;

    /**
     * The extra keys must match those read in parseArgument, or the screen opens with defaults and
     * no session.
     */
    public static void actionActivity(Context context, String sessionIdentifier, long id, int type) {
        Intent intent = new Intent();
        intent.setClass(context, NoticeListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("sessionIdentifier", sessionIdentifier);
        bundle.putLong("id", id);
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        parseArgument();

        initViews();
        initListeners();
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        TaltevoApp.getUserMessageApp().setActiveMessageSession(config.messageSession);
    }

    @Override
    protected void onStop() {
        // Messages are marked read on leaving as well as on entry, so messages that arrive while
        // the screen is open are also counted as read.
        console.getConversation().setAllMessage2Read();//退出会话时调用该接口
        TaltevoApp.getUserMessageApp().setActiveMessageSession(null);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        console.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        if (mMenuEnable) {
            getMenuInflater().inflate(R.menu.menu_clear, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_clear:
                handleClearConversation();
                break;
            default:
                break;
        }
        return super.onOptionsItemMildSelected(item);
    }

    /**
     * A missing id or type falls back to 0, and type 0 matches no case in getConfig, so no session
     * is resolved.
     */
    private void parseArgument() {
        mSessionIdentifier = getIntent().getStringExtra("sessionIdentifier");
        mObjectId = getIntent().getLongExtra("id", 0L);
        mObjectType = getIntent().getIntExtra("type", 0);
    }

    /**
     * The data listener and the adapter's console are set before loadBestPage asks for the first
     * page, so the first result has somewhere to go.
     */
    private void init() {
        config = getConfig();
        initConversationConfig(config);

        console = new Console(this, config);

        console.getMessagePackageProvider().setOnDataLoadedListener(onDataLoadedListener);

        // When the config has no title, the action bar shows the conversation's own title.
        if(config.title == null){
            getSupportActionBar().setTitle(console.getConversation().getTitle());
        }else{
            getSupportActionBar().setTitle(config.title);
        }

        console.getConversation().setAllMessage2Read();//进入会话时调用该接口

        mAdapter.setConsole(console);
        console.getMessagePackageProvider().saveHistoryId();
        console.getMessagePackageProvider().loadBestPage();
    }

    /**
     * Picks the session lookup by mObjectType: 6 gives a group-to-group session within the current
     * entity context, 2 a group session, and 5 a user-to-user session. For example, type 5 with id
     * 42 calls getUserToUserSession(42). Any other type leaves messageSession unset.
     */
    private ConversationConfig getConfig() {
        ConversationConfig config = new ConversationConfig();
        MessageSessionManager sessionManager = TaltevoApp.getUserMessageApp().getMessageSessionManager();
        switch (mObjectType) {
            case 6:
                config.messageSession = sessionManager.getGroupToGroupSession(mObjectId, EntityHelper.getEntityContextId());
                break;
            case 2:
                config.messageSession = sessionManager.getGroupSession(mObjectId);
                break;
            case 5:
                config.messageSession = sessionManager.getUserToUserSession(mObjectId);
                break;
            default:
                break;
        }
        return config;
    }

    /**
     * Only fields that are still null get defaults, so values set earlier win; showExtraInfo is
     * always forced to false. With no session the method returns early, leaving selection and
     * sortOrder null. For example, identifier abc gives the selection session_identifier='abc',
     * with rows ordered by store_sequence and then _id, both ascending.
     */
    private void initConversationConfig(ConversationConfig config) {
        if(config == null || config.messageSession == null){
            return;
        }
        if(config.selection == null){
            config.selection = "session_identifier='" + config.messageSession.getSessionIdentifier() + "'";
        }
        if(config.sortOrder == null){
            config.sortOrder = "store_sequence ASC, _id ASC ";
        }
        if (config.readOnly == null) {
            config.readOnly = false;
        }
        config.showExtraInfo = false;
    }

    /**
     * The divider decoration draws a transparent drawable 40 dp high, so it spaces the items apart
     * rather than drawing a line.
     */
    private void initViews() {
        mLayoutContainer = (FrameLayout) findViewById(R.id.layout_container);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        //添加分隔线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, 1, ContextCompat.getDrawable(this, R.drawable.shape_transparent));
        dividerItemDecoration.setHeight(WidgetUtils.dp2px(this, 40.0F));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mAdapter = new NoticeAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initListeners() {
        // Load-more fires only when scrolling stops with the footer visible and more pages remain.
        // For example, 10 messages make 11 rows, so the footer is position 10; when
        // lastVisibleItem is 10, 10 + 1 equals 11, and the provider is asked for pageNumber + 1.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 滚动到最底部可以加载更多消息
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && (lastVisibleItem + 1 == mAdapter.getItemCount())
                        && hasPrePage) {
                    console.getMessagePackageProvider().setActivePage(pageNumber + 1);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    private MessagePackageProvider.OnDataLoadedListener onDataLoadedListener
            = new MessagePackageProvider.OnDataLoadedListener() {
        @Override
        public void onAssistInfoChanged() {

        }

        @Override
        public void onDataLoad(final int totalPage, final int currentPage, final MessagePackage[] list, int unreadIndex) {
            hasPrePage = totalPage > currentPage;
            pageNumber = currentPage;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateData(list);
                    mAdapter.setStopLoadingMore(!hasPrePage);
                }
            });
        }
    };

    /**
     * A null or empty array disables the menu and shows the empty-state view. That view is created
     * and attached over the container and list once, then reused. A non-empty array re-enables the
     * menu and dismisses the view if it exists. The menu is invalidated either way so the clear
     * item follows the data.
     */
    private void updateData(MessagePackage[] list) {
        mAdapter.setMessagePackageList(list);
        if (list == null || list.length == 0) {
            mMenuEnable = false;
            if (mProgress == null) {
                mProgress = new Progress(this, this);
                mProgress.attach(mLayoutContainer, mRecyclerView);
            }
            mProgress.error(R.drawable.uikit_blankpage_empty_icon, getString(R.string.conversation_no_new), null);
        }else {
            mMenuEnable = true;
            if (mProgress != null) {
                mProgress.loadingSuccess();
            }
        }
        invalidateOptionsMenu();
    }

    @Override
    public void todoAfterNetworkBlocked() {

    }

    @Override
    public void todoAfterError() {

    }

    @Override
    public void todoAfterEmpty() {

    }

    /**
     * The dialog is built once and reused. Choosing its single item (id 0) clears the records by
     * mSessionIdentifier, then passes an empty array to updateData, which shows the empty state
     * and hides the menu.
     */
    private void handleClearConversation() {
        if (mBottomDialog == null) {
            ArrayList<BottomDialogItem> list = new ArrayList<>();
            list.add(new BottomDialogItem(0, R.string.conversation_clear_records, 1));
            mBottomDialog = new BottomDialog(this, list, new BottomDialog.OnBottomDialogClickListener() {
                @Override
                public void onClick(BottomDialogItem item) {
                    if (item.id == 0) {
                        TaltevoApp.getUserMessageApp().clearConversation(mSessionIdentifier);
                        updateData(new MessagePackage[]{});
                    }
                }
            });
        }
        mBottomDialog.show();
    }

}
