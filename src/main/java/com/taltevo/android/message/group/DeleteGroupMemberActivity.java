/*
 * Lets the user pick members of one group and remove them after a confirmation. On creation it
 * reads the group id from the launching intent, starts GroupMemberSyncServices for that group, and
 * opens a cursor loader over the group members cache. That loader is filtered to the group's
 * active-member key and leaves out the signed-in user, and a ChangeNotifier restarts it whenever
 * the cache URI is reported dirty. Checking rows in the adapter updates a selected count, which
 * sets the title and enabled state of the delete menu item. Confirming the dialog sends a revoke
 * request for the selected ids; its completion sets RESULT_OK and finishes, so the launching
 * fragment receives the result.
 */
package com.taltevo.android.message.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.GroupMembersCache;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.message.group.adapter.GroupMemberListAdapter;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.group.ListMembersInStatusRequest;
import com.taltevo.android.rest.group.RevokeMemberListRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.group.GroupMemberDTO;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.group.ListMemberCommandResponse;
import com.taltevo.rest.group.ListMemberInStatusCommand;
import com.taltevo.rest.group.ListMembersInStatusRestResponse;
import com.taltevo.rest.group.RevokeGroupMemberListCommand;

import java.util.ArrayList;

public class DeleteGroupMemberActivity extends BaseFragmentActivity implements RestCallback, ChangeNotifier.ContentListener, LoaderManager.LoaderCallbacks<Cursor> {

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;

    private GroupMemberListAdapter mAdapter;

    /**
     * Collects member DTOs from paged query responses in onRestComplete; it is emptied whenever a
     * response belongs to a request sent without a page anchor.
     */
    private ArrayList<GroupMemberDTO> mGroupMembers = new ArrayList<GroupMemberDTO>();

    private long mGroupId;

    /**
     * Anchor returned by the last paged response; null means there are no further pages, and that
     * also switches off the adapter's load-more.
     */
    private Long mNextPageAnchor;

    private ChangeNotifier mObserver;

    /**
     * Number of checked members; zero keeps the delete menu item disabled.
     */
    private int mSelectedCount = 0;

    /**
     * Request ids are set on outgoing requests and read back in onRestComplete and
     * onRestStateChanged to tell the responses apart.
     */
    private static final int REST_ID_QUERY_GROUP_MEMBERS = 1;
    private static final int REST_ID_DELETE_MEMBER = 2;

    /**
     * groupId is unboxed by putLong, so a null value throws a NullPointerException before the
     * activity starts.
     */
    public static void actionActivityForResult(Fragment fragment, Long groupId, int requestCode){
        Bundle extras = new Bundle();
        extras.putLong("groupId", groupId);
        Intent intent = new Intent();
        intent.setClass(fragment.getContext(), DeleteGroupMemberActivity.class);
        intent.putExtras(extras);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_delete_group_member);
        parseArgument();
        initViews();
        initListeners();
        // Loader id 0 is also the id that onContentDirty restarts, and initLoader reconnects to an
        // existing loader with that id instead of creating a second one.
        getSupportLoaderManager().initLoader(0, null, this);
        // The sync for this group writes to the cache; those writes reach onContentDirty through
        // the observer and cause a reload.
        GroupMemberSyncServices.startService(this, mGroupId);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every invalidateOptionsMenu call so the title follows the count:
        // with 3 rows checked it shows the counted title and is enabled, and with 0 it shows the
        // plain title and is disabled.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_delete);
        menuItem.setTitle(mSelectedCount > 0 ? getString(R.string.menu_delete_with_count, mSelectedCount) : getString(R.string.menu_delete));
        menuItem.setEnabled(mSelectedCount > 0);
        return true;
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_delete:
                this.delete();
                break;

            default:
                handled = super.onOptionsItemMildSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        // The observer registered in initListeners is released here so it stops delivering
        // callbacks to a destroyed activity.
        if(mObserver != null){
            mObserver.unregister();
        }
        super.onDestroy();
    }

    private void parseArgument() {
        Intent intent = getIntent();
        // A missing extra leaves the id at 0.
        mGroupId = intent.getLongExtra("groupId", 0);
    }

    private void initViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(DeleteGroupMemberActivity.this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new GroupMemberListAdapter(DeleteGroupMemberActivity.this, null, null, true);
        mAdapter.setHeaderEnable(false);
        // Rows come from the cache cursor, so the header and paging load-more are switched off.
        mAdapter.setStopLoadingMore(true);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initListeners() {
        mAdapter.setOnCheckChangeListener(new GroupMemberListAdapter.OnCheckChangeListener() {
            @Override
            public void onCheckChange(int position, boolean check) {
                synchronized (DeleteGroupMemberActivity.this){
                    // The count is read from the adapter's selected set instead of being adjusted
                    // per event, so repeated events for one row cannot make it drift.
                    mSelectedCount = mAdapter.getSelectedMembers().size();
                    invalidateOptionsMenu();
                }
            }
        });

        // Registers this activity as the listener for the group members cache URI; the result is
        // kept so onDestroy can unregister it.
        mObserver = new ChangeNotifier(this, CacheProvider.CacheUri.GROUP_MEMBERS_CACHE, this).register();
    }

    private void delete(){
        // Reached only from the delete menu item, which is enabled only while at least one member
        // is checked; the negative button has no listener and just dismisses the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(DeleteGroupMemberActivity.this)
                .setMessage("确定删除所选成员？")
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //发送移除群成员请求
                        showProgress();
                        RevokeGroupMemberListCommand revokeGroupMemberListCommand = new RevokeGroupMemberListCommand();
                        revokeGroupMemberListCommand.setGroupId(mGroupId);
                        // The members currently checked in the adapter are sent as the user ids to
                        // revoke.
                        revokeGroupMemberListCommand.setUserIds(mAdapter.getSelectedMembers());
                        RevokeMemberListRequest revokeMemberListRequest = new RevokeMemberListRequest(DeleteGroupMemberActivity.this, revokeGroupMemberListCommand);
                        revokeMemberListRequest.setId(REST_ID_DELETE_MEMBER);
                        revokeMemberListRequest.setRestCallback(DeleteGroupMemberActivity.this);
                        // The outcome arrives in onRestComplete under REST_ID_DELETE_MEMBER, and
                        // the progress indicator is hidden by onRestStateChanged when the state
                        // reaches DONE or QUIT.
                        executeRequest(revokeMemberListRequest.call());
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Builds, without sending it, the request for this group's ACTIVE members and returns its api
     * key; the loader compares that key with the api_key column, so only rows stored under that
     * query are shown.
     */
    private String getApiKey() {
        ListMemberInStatusCommand cmd = new ListMemberInStatusCommand();
        cmd.setGroupId(mGroupId);
        cmd.setStatus(GroupMemberStatus.ACTIVE.getCode());
        ListMembersInStatusRequest request = new ListMembersInStatusRequest(this, cmd);
        return request.getApiKey();
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case REST_ID_QUERY_GROUP_MEMBERS:
                if (response != null) {
                    Long requestPageAnchor = ((ListMembersInStatusRequest) request).getRequestPageAnchor();
                    // A request without a page anchor is a first-page query, so earlier members
                    // and the checked set are dropped before the new page is added.
                    if (requestPageAnchor == null) {
                        mGroupMembers.clear();
                        mAdapter.clearSelected();
                        mAdapter.notifyDataSetChanged();
                    }

                    ListMemberCommandResponse commandResponse = ((ListMembersInStatusRestResponse) response).getResponse();

                    if (commandResponse != null) {
                        if (commandResponse.getMembers() != null) {
                            mGroupMembers.addAll(commandResponse.getMembers());
                            mAdapter.notifyDataSetChanged();
                        }
                        this.mNextPageAnchor = commandResponse.getNextPageAnchor();
                        // A null next anchor stops further load-more attempts.
                        this.mAdapter.setStopLoadingMore(mNextPageAnchor == null);
                    }
                }
                break;
            case REST_ID_DELETE_MEMBER:
                // A completed revoke reports RESULT_OK to the caller and closes the screen; the
                // caller is expected to refresh its own member list.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                // Ids not listed above return false and are left unhandled here.
                return false;
        }

        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // Only the revoke request shows progress while running, but any request that ends or quits
        // hides it.
        switch (state) {
            case RUNNING:
                switch (request.getId()) {
                    case REST_ID_DELETE_MEMBER:
                        showProgress();
                        break;
                }
                break;
            case DONE:
            case QUIT:
                hideProgress();
                break;
        }
    }

    @Override
    public void onContentDirty(Uri uri) {
        // No reload is started while the activity is closing.
        if(isFinishing()){
            return;
        }

        if(uri.equals(CacheProvider.CacheUri.GROUP_MEMBERS_CACHE)){
            getSupportLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Rows must match the group's api key, and the member whose id equals the local user id is
        // excluded so users cannot select themselves for removal.
        final String where = "api_key = '" + getApiKey() + "'" +
                " AND member_id <> " + LocalPreferences.getUid(TaltevoApp.getContext());
        ELog.e(DeleteGroupMemberActivity.class.getSimpleName(), "where:" + where);
        return new CursorLoader(this, CacheProvider.CacheUri.GROUP_MEMBERS_CACHE, GroupMembersCache.PROJECTION, where , null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The adapter takes the new cursor, so every restart triggered by a cache change refreshes
        // the list.
        mAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader is reset so it no longer holds the old data.
        mAdapter.changeCursor(null);
    }
}
