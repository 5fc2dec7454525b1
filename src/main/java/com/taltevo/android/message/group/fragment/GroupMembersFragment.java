/*
 * Shows a group's members from the local cache and keeps them current. A CursorLoader reads the
 * cached rows that match the api key of an active-member list request, a sync service is started
 * to refresh that cache, and a ChangeNotifier restarts the loader whenever the cache URI reports a
 * change. Header taps from the adapter arrive through mHandler and open the search, contact-picker
 * or delete screens. Picked contacts are invited through a REST call, and its success starts
 * another sync. When no group JSON was passed, group info is fetched so the delete entry can be
 * enabled by the member's role.
 */
package com.taltevo.android.message.group.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.cache.GroupMembersCache;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.contacts.groups.ContactsMultiChooseActivity;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.message.group.DeleteGroupMemberActivity;
import com.taltevo.android.message.group.GroupChatMemberSearchActivity;
import com.taltevo.android.message.group.GroupMemberSyncServices;
import com.taltevo.android.message.group.GroupRequestManager;
import com.taltevo.android.message.group.adapter.GroupMemberListAdapter;
import com.taltevo.android.rest.group.InviteToJoinRequest;
import com.taltevo.android.rest.group.ListMembersInStatusRequest;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.group.GetRestResponse;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.group.InviteToJoinGroupCommand;
import com.taltevo.rest.group.ListMemberInStatusCommand;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class GroupMembersFragment extends BaseFragment implements RestCallback, ChangeNotifier.ContentListener, LoaderManager.LoaderCallbacks<Cursor> {

    /** 1、查找成员；2、添加成员；3、解除成员 */

    private static final int REQUEST_CODE_ADD_MEMBERS = 1;
    /**
     * Request codes matched in onActivityResult to tell the picker result from the delete-screen
     * result.
     */
    private static final int REQUEST_CODE_DELETE_MEMBERS = 2;

    /**
     * Set as the invite request's id so the REST callbacks can tell it apart from the group info
     * request.
     */
    private static final int REST_ID_INVITE_TO_JOIN_GROUP_CHAT = 100;
    /**
     * 群聊群id
     */
    private long mGroupId;
    private String mGroupJson;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private GroupMemberListAdapter mAdapter;
    /**
     * Message codes the adapter header sends to mHandler.
     */
    public static final int MSG_ID_SEARCH = 0;
    public static final int MSG_ID_ADD_MEMBER = 1;
    public static final int MSG_ID_DELETE_MEMBER = 2;
    private ChangeNotifier mObserver;
    private GroupDTO mGroupDTO;

    /**
     * Passes only the id, so mGroupDTO stays null and onViewCreated fetches group info to decide
     * delete visibility.
     */
    public static void actionActivity(Context context, long groupId){
        Bundle bundle = new Bundle();
        bundle.putLong("groupId", groupId);
        FragmentLaunch.launch(context, GroupMembersFragment.class.getName(), bundle);
    }

    /**
     * Only groupJson is set here. getLong then returns 0 for the missing groupId key, so the group
     * id is taken from the parsed group instead.
     */
    public static void actionActivity(Context context, String groupJson){
        Bundle bundle = new Bundle();
        bundle.putString("groupJson", groupJson);
        FragmentLaunch.launch(context, GroupMembersFragment.class.getName(), bundle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_members, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: arguments are parsed before initViews, whose role check reads mGroupDTO,
        // and before the loader and listMembers, which both depend on mGroupId.
        parseArgument();
        initViews();
        initListeners();
        listMembers();

        if(mGroupDTO == null){
            GroupRequestManager.getGroupInfo((BaseFragmentActivity)getActivity(), this, mGroupId);
        }
    }

    /**
     * If neither key is present, the id stays 0 and the DTO stays null.
     */
    private void parseArgument() {
        mGroupId = getArguments().getLong("groupId");
        mGroupJson = getArguments().getString("groupJson");
        if(!Utils.isNullString(mGroupJson))
            mGroupDTO = GsonHelper.fromJson(mGroupJson, GroupDTO.class);
        if(mGroupId == 0 && mGroupDTO != null) {
            Long id = mGroupDTO.getId();
            if(id != null)
                mGroupId = id;
        }
    }

    private void initViews() {
        setTitle(R.string.conversation_group_member);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // Starts with no cursor, so only the header and footer show until the loader, started
        // here and restarted by onContentDirty, delivers the cached rows.
        mAdapter = new GroupMemberListAdapter(getActivity(), mHandler, null);
        mAdapter.setStopLoadingMore(true);
        mRecyclerView.setAdapter(mAdapter);
        getLoaderManager().initLoader(0, null, this);
        // The delete entry starts hidden. updateUIByMemberRole turns it on only when a passed-in
        // group has role 4 or 5; otherwise the group info response decides later.
        mAdapter.setDeleteMemberEnable(false);
        updateUIByMemberRole();
    }

    /**
     * With no group known yet, the current setting is left unchanged.
     */
    private void updateUIByMemberRole() {
        if(mGroupDTO != null){
            if(mGroupDTO.getMemberRole() != null && (mGroupDTO.getMemberRole() == 4 || mGroupDTO.getMemberRole() == 5)) {
                mAdapter.setDeleteMemberEnable(true);
            } else {
                mAdapter.setDeleteMemberEnable(false);
            }
        }
    }

    private void initListeners() {
        // Listens on the group members cache URI; it is unregistered in onDestroyView so a
        // destroyed view is not refreshed.
        mObserver = new ChangeNotifier(getActivity(), CacheProvider.CacheUri.GROUP_MEMBERS_CACHE, this).register();
    }

    /**
     * Results are not read here. The list changes only when the cache notifies and onContentDirty
     * restarts the loader.
     */
    private void listMembers(){
        GroupMemberSyncServices.startService(getActivity(), mGroupId);
    }

    @Override
    public void onDestroyView() {
        if(mObserver != null)
            mObserver.unregister();
        super.onDestroyView();
    }

    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the fragment.
     * The adapter calls handleMessage directly anyway, so each case runs inside the tap.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_ID_SEARCH:
                    GroupChatMemberSearchActivity.actionActivity(getActivity(), mGroupId);
                    break;
                case MSG_ID_ADD_MEMBER:
                    // The currently cached member ids, looked up under the same api key the loader
                    // uses, are passed to the multi-choose picker as its selected list.
                    ArrayList<String> selectedList = GroupMembersCache.getMemberIds(getActivity(), getApiKey());
                    ContactsMultiChooseActivity.actionActivityForResult(GroupMembersFragment.this, "", REQUEST_CODE_ADD_MEMBERS, ContactsMultiChooseActivity.ChooseMode.MULTI.getCode(), false, selectedList);
                    break;
                case MSG_ID_DELETE_MEMBER:
                    DeleteGroupMemberActivity.actionActivityForResult(GroupMembersFragment.this, mGroupId, REQUEST_CODE_DELETE_MEMBERS);
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored. An add result carries a JSON contact list, and a missing
        // extra or empty list sends no invite. A delete result only starts a resync.
        if(resultCode == Activity.RESULT_OK){
            switch(requestCode){
                case REQUEST_CODE_ADD_MEMBERS:{
                    ArrayList<Contact> mSelectedContact = null;
                    if(data != null){
                        String contactChooseJson = data.getStringExtra("key_contact_choose_list");
                        mSelectedContact = GsonHelper.newGson().fromJson(
                                contactChooseJson,
                                new TypeToken<ArrayList<Contact>>(){}.getType());
                    }
                    if(mSelectedContact != null && mSelectedContact.size() != 0)
                        inviteToJoinGroupChat(mGroupId, mSelectedContact);
                    break;
                }
                case REQUEST_CODE_DELETE_MEMBERS:{
                    listMembers();
                    break;
                }
            }
        }
    }

    /**
     * Builds an active-member list request for this group only to read its api key; the request is
     * not sent. The same key filters both the loader and the cached id lookup, so both see the
     * same rows.
     */
    private String getApiKey(){
        ListMemberInStatusCommand cmd = new ListMemberInStatusCommand();
        cmd.setGroupId(mGroupId);
        cmd.setStatus(GroupMemberStatus.ACTIVE.getCode());
        ListMembersInStatusRequest request = new ListMembersInStatusRequest(getActivity(), cmd);
        return request.getApiKey();
    }

    public void inviteToJoinGroupChat(long groupId, ArrayList<Contact> mSelectedContact) {
        List<Long> contactIdList = new ArrayList<>();
        // Null contacts and contacts without a user id are skipped, so the request may carry fewer
        // ids than were picked.
        for(Contact obj : mSelectedContact){
            if(obj != null) {
                Long id = obj.getUserId();
                if(id != null)
                    contactIdList.add(id);
            }
        }

        InviteToJoinGroupCommand cmd = new InviteToJoinGroupCommand();
        cmd.setGroupId(groupId);
        cmd.setInvitationText(getString(R.string.ng_invite_join));
        cmd.setUserIds(contactIdList);
        InviteToJoinRequest request = new InviteToJoinRequest(getActivity(), cmd);
        request.setId(REST_ID_INVITE_TO_JOIN_GROUP_CHAT);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // The group info response stores the group and re-evaluates delete visibility. A completed
        // invite starts a resync, so new members appear once the cache is updated.
        switch (request.getId()) {
            // group info request issued by GroupRequestManager.getGroupInfo
            case 1:
                GetRestResponse getRestResponse = (GetRestResponse)response;
                mGroupDTO = getRestResponse.getResponse();
                updateUIByMemberRole();
                break;
            case REST_ID_INVITE_TO_JOIN_GROUP_CHAT:
                listMembers();
                return true;
        }
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDesc) {
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // Progress is shown only for the invite request, but DONE or QUIT of any request hides it.
        switch (state){
            case RUNNING:
                if(request.getId() == REST_ID_INVITE_TO_JOIN_GROUP_CHAT){
                    showProgress();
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
        // isAdded keeps the loader from being restarted after the fragment is detached; other
        // cache URIs are ignored.
        if(isAdded() && uri.equals(CacheProvider.CacheUri.GROUP_MEMBERS_CACHE)){
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The selection limits rows to those cached under this group's active-member api key. No
        // sort order is given, so the provider's default order applies.
        String selection = "api_key = '" + getApiKey() + "'";
        CursorLoader cursorLoader = new CursorLoader(getActivity(),
                                                     CacheProvider.CacheUri.GROUP_MEMBERS_CACHE,
                                                     GroupMembersCache.PROJECTION,
                                                     selection,
                                                     null,
                                                     null);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Hands the new cursor to the adapter. A non-empty result keeps the footer spinner hidden,
        // while an empty one leaves the flag as it is, which initViews already set to true.
        mAdapter.changeCursor(data);
        if(data != null && data.getCount() > 0){
            mAdapter.setStopLoadingMore(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor so the adapter holds no reference to a cursor the loader is
        // releasing.
        mAdapter.changeCursor(null);
    }

}
