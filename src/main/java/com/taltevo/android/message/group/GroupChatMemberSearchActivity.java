/*
 * Searches the cached members of one group by nickname and shows the matches either in a list or
 * in an empty-state layout. The toolbar SearchView opens already expanded; pressing the keyboard's
 * search action hides the keyboard, trims the input and, if it is not blank, passes it to
 * searchMembers. searchMembers stores the keyword and starts a loader under a new id.
 * onCreateLoader combines that keyword with the group's active-member api key to query the group
 * members cache, and onLoadFinished hands the cursor to the adapter and switches between the list
 * and the empty layout.
 */
package com.taltevo.android.message.group;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.GroupMembersCache;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.message.group.adapter.GroupMemberListAdapter;
import com.taltevo.android.rest.group.ListMembersInStatusRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.group.ListMemberInStatusCommand;

public class GroupChatMemberSearchActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private EditText mEditSearch;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private GroupMemberListAdapter mAdapter;
    private View mLayoutEmpty;

    /**
     * Read by onCreateLoader, so it must be set before a loader is started.
     */
    private String mKeyWord;
    private long mGroupId;

    /**
     * Increased on every search so each query runs in a loader under a new id.
     */
    private int mLoaderId = 0;

    public static void actionActivity(Context context, long groupId) {
        Bundle bundle = new Bundle();
        bundle.putLong("groupId", groupId);
        Intent intent = new Intent();
        intent.setClass(context, GroupChatMemberSearchActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupchat_member_search);
        parseArgument();
        initViews();
        initListeners();
    }

    private void parseArgument() {
        Intent intent = getIntent();
        mGroupId = intent.getLongExtra("groupId", 0);
    }

    private void initViews() {
        initSearchBar();
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(GroupChatMemberSearchActivity.this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new GroupMemberListAdapter(GroupChatMemberSearchActivity.this, null, null);
        mAdapter.setHeaderEnable(false);
        // Results come from a single cursor, so the header and load-more are off until a search
        // begins.
        mAdapter.setStopLoadingMore(true);
        mRecyclerView.setAdapter(mAdapter);
        mLayoutEmpty = findViewById(R.id.layout_empty);
    }

    private void initSearchBar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SearchView searchView = (SearchView) findViewById(R.id.searchView);
        View searchplate = searchView.findViewById(R.id.search_plate);
        // Tints the search field's plate background by multiplying it with a fixed color.
        searchplate.getBackground().setColorFilter(0xFFC8C7CC, PorterDuff.Mode.MULTIPLY);
        // Expanding the view and turning off iconified mode shows the input field open as soon as
        // the screen appears.
        searchView.onActionViewExpanded();
        searchView.setIconified(false);
        searchView.setQueryHint("搜索");
        mEditSearch = (EditText) searchView.findViewById(R.id.search_src_text);
        mEditSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false so that default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //关闭软键盘
                    ((InputMethodManager) mEditSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String keyword = mEditSearch.getText().toString().trim();

                    // A blank or whitespace-only entry only shows a toast asking for input, and no
                    // loader is started.
                    if (Utils.isNullString(keyword)) {
                        ToastManager.showToastShort(GroupChatMemberSearchActivity.this, "请输入搜索内容");
                        return false;
                    }

                    searchMembers(keyword);
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                finish();
            }
        });
    }

    private void initListeners() {
    }

    /**
     * Returns the api key of an unsent request for this group's ACTIVE members; cached rows stored
     * under that key are the only ones the search covers.
     */
    private String getApiKey() {
        ListMemberInStatusCommand cmd = new ListMemberInStatusCommand();
        cmd.setGroupId(mGroupId);
        cmd.setStatus(GroupMemberStatus.ACTIVE.getCode());
        ListMembersInStatusRequest request = new ListMembersInStatusRequest(this, cmd);
        return request.getApiKey();
    }

    private void searchMembers(String keyWord){
        // Load-more is turned back on while the search runs, and onLoadFinished turns it off
        // again.
        mAdapter.setStopLoadingMore(false);
        mKeyWord = keyWord;
        getSupportLoaderManager().destroyLoader(mLoaderId);
        mLoaderId++;
        // The previous loader is destroyed first and the next id is used; for example, the first
        // search destroys id 0, which was never started, and restarts id 1, whose onCreateLoader
        // then reads the new mKeyWord.
        getSupportLoaderManager().restartLoader(mLoaderId, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // keyword and api key are bound as arguments, not concatenated into the SQL
        final String where = "member_nickname like ? AND api_key = ?";
        // The keyword is wrapped in percent wildcards, so "li" becomes "%li%" and matches any
        // nickname that contains li.
        final String[] whereArgs = new String[] {"%" + mKeyWord + "%", getApiKey()};
        return new CursorLoader(this, CacheProvider.CacheUri.GROUP_MEMBERS_CACHE, GroupMembersCache.PROJECTION, where , whereArgs, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.changeCursor(data);
        mAdapter.setStopLoadingMore(true);
        // A null or empty cursor shows the empty layout and hides the list; any result row does
        // the reverse.
        mLayoutEmpty.setVisibility(data == null || data.getCount() == 0 ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(data == null || data.getCount() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader is reset so it no longer holds the old
        // results.
        mAdapter.changeCursor(null);
    }

}
