/*
 * Lists the user's message sessions from the local cache and lets the user open them, delete them,
 * mute notice sessions or start a new chat. loadData reads the MESSAGE_SNAPSHOT rows on the thread
 * pool and sorts them. futureListener then finds where the leading notice entries end and hands
 * that index and the list to the adapter. A ChangeNotifier, registered in initData and
 * unregistered in onDestroyView, triggers reloads; while the fragment is paused a change is only
 * flagged, and onResume reloads. Choosing several contacts runs a chain of REST calls (create
 * group, invite, open conversation), each step started from onRestComplete and told apart by
 * request id.
 */
package com.taltevo.android.message.session;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.contacts.groups.ContactsMultiChooseActivity;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.core.threadpool.Future;
import com.taltevo.android.core.threadpool.FutureListener;
import com.taltevo.android.core.threadpool.ThreadPool;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.group.fragment.PrivateGroupListFragment;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.message.conversation.data.AssistInfo;
import com.taltevo.android.message.conversation.data.MessageSnapshot;
import com.taltevo.android.message.conversation.data.MessageSnapshotBuilder;
import com.taltevo.android.message.conversation.data.MessageSnapshotType;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.message.notice.activity.NoticeListActivity;
import com.taltevo.android.push.mipush.MIPushUtils;
import com.taltevo.android.rest.group.CreateRequest;
import com.taltevo.android.rest.group.InviteToJoinRequest;
import com.taltevo.android.rest.user.UpdateUserNotificationSettingRequest;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.common.EntityType;
import com.taltevo.rest.group.CreateGroupCommand;
import com.taltevo.rest.group.CreateRestResponse;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupPrivacy;
import com.taltevo.rest.group.InviteToJoinGroupCommand;
import com.taltevo.rest.messaging.UserMessageType;
import com.taltevo.rest.user.UpdateUserNotificationSettingCommand;
import com.taltevo.rest.user.UpdateUserNotificationSettingRestResponse;
import com.taltevo.rest.user.UserMuteNotificationFlag;
import com.taltevo.rest.user.UserNotificationSettingDTO;
import com.taltevo.rest.visibility.VisibleRegionType;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Main Session List
 */
public class SessionFragment extends BaseFragment implements AdapterView.OnItemLongClickListener, ChangeNotifier.ContentListener, RestCallback {
    private static final String TAG = SessionFragment.class.getSimpleName();
    /**
     * Request code passed to the contact picker; onActivityResult handles only this code and sends
     * any other code to super.
     */
    private static final int REQUEST_CODE_CREATE_GROUP = 1;

    /**
     * All three requests use this fragment as their RestCallback, so onRestComplete switches on
     * these ids to tell their responses apart.
     */
    private static final int REST_ID_UPDATE_NOTIFICATION_SETTING = 1;
    private static final int REST_ID_CREATE_GROUP = 2;
    private static final int REST_ID_INVITE_TO_JOIN_GROUP_CHAT = 3;

    private ListView mListView;
    private SessionAdapter mAdapter;
    private ContentResolver mContentResolver;
    private ChangeNotifier mNoteObserver;

    /**
     * True only between onResume and onPause; onContentDirty uses it to choose between reloading
     * at once and deferring the reload.
     */
    private boolean isActive;

    /**
     * Set by onContentDirty while the fragment is inactive, then cleared in onResume before it
     * reloads, so several changes during a pause lead to a single reload.
     */
    private boolean isMessageSnapshotChanged;

    /**
     * Contacts from the last picker result. They are held across the asynchronous create-group
     * request so the REST_ID_CREATE_GROUP branch of onRestComplete can invite them.
     */
    private ArrayList<Contact> mSelectedContact;
    /**
     * Position of the last notice among the notices at the head of the sorted list, or -1 when the
     * first entry is not a notice; futureListener sets it and passes it to the adapter.
     */
    private int mLastNoticeIndex;

    /**
     * getItemAtPosition goes through the header-wrapping adapter, so the empty header and footer
     * added in initData give null, which the null check skips. Only MESSAGE_SESSION snapshots
     * react: notice sessions open the notice list with the session key and peer channel token, and
     * other sessions open their conversation.
     */
    private OnMildItemClickListener mOnMildItemClickListener = new OnMildItemClickListener() {
        @Override
        public void onMildItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            MessageSnapshot messageSnapshot = (MessageSnapshot) mListView.getItemAtPosition(position);
            if (messageSnapshot != null) {
                if (messageSnapshot.type == MessageSnapshotType.MESSAGE_SESSION) {
                    UserMessageType messageType = UserMessageType.fromCode(messageSnapshot.messageType);
                    if(messageType != null && messageType == UserMessageType.NOTICE){
                        NoticeListActivity.actionActivity(getActivity(), messageSnapshot.key, messageSnapshot.peerChannelToken,5);
                    }else {
                        ConversationActivity.actionActivity(getActivity(), messageSnapshot.key, false);
                    }
                }
            }
        }
    };

    /**
     * Runs when the job submitted by loadData finishes. The isAdded check drops a result that
     * arrives after the fragment has left its activity, because the code below needs the adapter
     * and the activity.
     */
    private FutureListener futureListener = new FutureListener<ArrayList<MessageSnapshot>>() {
        @Override
        public void onFutureDone(Future<ArrayList<MessageSnapshot>> future) {
            if (isAdded()) {
                ArrayList<MessageSnapshot> list = future.get();
                // A job that failed or was cancelled gives null; it counts as an empty list.
                if (list == null) {
                    list = new ArrayList<>();
                }

                // Walks the list while its entries are notices. The first non-notice at position i
                // sets the index to i - 1, so [notice, notice, chat] gives 1 and [chat, ...] gives
                // -1. If every entry is a notice, the last position is used, so [notice, notice]
                // stops at i = 1 = len - 1 and gives 1.
                int i = 0;
                int len = list.size();
                for (MessageSnapshot snapshot : list) {
                    UserMessageType messageType = UserMessageType.fromCode(snapshot.messageType);
                    if (messageType == null || messageType != UserMessageType.NOTICE) {
                        mLastNoticeIndex = i - 1;
                        break;
                    }

                    if (i == (len - 1)) {
                        mLastNoticeIndex = i;
                        break;
                    }

                    i++;
                }

                mAdapter.setDivideIndex(mLastNoticeIndex);
                mAdapter.setMessageSnapshots(list);
            }
        }
    };

    /**
     * Only inflates the layout and finds the list here; adapter, listeners and the first load wait
     * for onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initData needs mListView, found in initViews, so it runs only once the view exists.
        initData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_msg_new, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The new-message option opens the multi-choice contact picker for a result, but only if the
     * AUTH and SERVICE access checks pass. Ids not handled here fall through to super, and its
     * return value is used.
     */
    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean processed = true;
        switch (item.getItemId()) {
            case R.id.menu_option_msg_new:
                if(AccessController.verify(getActivity(), new Access[]{Access.AUTH, Access.SERVICE})){
                    ContactsMultiChooseActivity.actionActivityForResult(this, "", REQUEST_CODE_CREATE_GROUP, ContactsMultiChooseActivity.ChooseMode.MULTI.getCode(), false);
                }
                break;
            case R.id.menu_option_group_chat:
                PrivateGroupListFragment.actionActivity(getActivity(), 2);
                break;
            default:
                processed = super.onOptionsItemMildSelected(item);
                break;
        }
        return processed;
    }

    @Override
    public void onResume() {
        super.onResume();

        isActive = true;

        // Message notifications stay off while this list is on screen, and shown push
        // notifications are cleared; onPause turns notifications back on.
        TaltevoApp.getUserMessageApp().enableNotification(false);
        MIPushUtils.clearMiPushNotification();
        // Performs the reload deferred by onContentDirty while the fragment was paused.
        if (isMessageSnapshotChanged) {
            isMessageSnapshotChanged = false;
            loadData();
        }
    }

    /**
     * Clears the previous selection first, so a result without data leaves an empty list and
     * returns early. Otherwise the JSON extra is parsed with Gson into a contact list. One contact
     * opens a conversation with that user, and is ignored if the contact has no user id. Two or
     * more contacts go to createGroupChat, which invites them later.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case  REQUEST_CODE_CREATE_GROUP:
                if (resultCode == Activity.RESULT_OK) {
                    if (mSelectedContact != null) {
                        mSelectedContact.clear();
                    }
                    if (data != null) {
                        String contactChooseJson = data.getStringExtra("key_contact_choose_list");
                        Type type = new TypeToken<ArrayList<Contact>>(){}.getType();
                        mSelectedContact = GsonHelper.newGson().fromJson(contactChooseJson, type);
                    }
                    if (mSelectedContact == null || mSelectedContact.size() == 0) {
                        return;
                    }
                    if (mSelectedContact.size() == 1) {
                        Contact contact = mSelectedContact.get(0);
                        if (contact != null && contact.getUserId() != null) {
                            ConversationActivity.actionConversation(getActivity(), 5, contact.getUserId());
                        }
                    } else {
                        createGroupChat();
                    }
                } else {
                    // A cancelled picker returns here without calling super.
                    return;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onPause() {
        TaltevoApp.getUserMessageApp().enableNotification(true);

        isActive = false;
        super.onPause();
    }

    /**
     * Stops the change callbacks registered in initData once the view they refresh is gone; the
     * field is still null if initData never ran.
     */
    @Override
    public void onDestroyView() {
        if (mNoteObserver != null) {
            mNoteObserver.unregister();
        }
        super.onDestroyView();
    }

    private void initViews(View view) {
        setTitle(R.string.main_tab_msg);

        mListView = (ListView) view.findViewById(R.id.fragment_main_note_listview);
    }

    private void initData() {
        mContentResolver = getActivity().getContentResolver();
        mNoteObserver = new ChangeNotifier(getActivity(), new Uri[]{CacheProvider.CacheUri.MESSAGE_SNAPSHOT}, this).register();

        mAdapter = new SessionAdapter(getActivity());
        // The empty header and footer are added as non-selectable with null data, and before
        // setAdapter as older ListView versions require.
        mListView.addHeaderView(new LinearLayout(getActivity()), null, false);
        mListView.addFooterView(new LinearLayout(getActivity()), null, false);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(mOnMildItemClickListener);
        mListView.setOnItemLongClickListener(this);

        // Load note data
        loadData();
    }

    /**
     * Notice sessions get the mute menu and other sessions the delete menu. Returning true
     * consumes the long press even on the header or footer, so no click follows it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        final MessageSnapshot messageSnapshot = (MessageSnapshot) mListView.getItemAtPosition(position);
        if (messageSnapshot != null) {
            UserMessageType messageType = UserMessageType.fromCode(messageSnapshot.messageType);
            if(messageType != null && messageType == UserMessageType.NOTICE){
                showMenuForNotice(messageSnapshot);
            }else {
                showMenuForMessage(messageSnapshot);
            }
        }
        return true;
    }

    /**
     * The dialog has a single item, so any selection deletes the snapshot.
     */
    private void showMenuForMessage(final MessageSnapshot messageSnapshot){
        final CharSequence[] items = {getActivity().getString(R.string.button_delete)};
        AlertDialog dlg = new AlertDialog.Builder(getActivity())
                .setTitle(messageSnapshot.title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMessageSnapshot(messageSnapshot);
                    }
                })
                .create();
        dlg.show();
    }

    /**
     * The item label reflects the current mute state, and picking it sends the opposite state to
     * the server.
     */
    private void showMenuForNotice(final MessageSnapshot messageSnapshot){
        final CharSequence[] items;
                if(messageSnapshot.isMute){
                    items = new CharSequence[]{ getString(R.string.msg_no_disturb_turn_off) };
                }else{
                    items = new CharSequence[]{ getString(R.string.msg_no_disturb_turn_on) };
                }
        AlertDialog dlg = new AlertDialog.Builder(getActivity())
                .setTitle(messageSnapshot.title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateUserNotificationSetting(messageSnapshot, !messageSnapshot.isMute);
                    }
                })
                .create();
        dlg.show();
    }

    /**
     * Only MESSAGE_SESSION snapshots are deleted, by their key. The list is not changed here; it
     * is reloaded only when onContentDirty reports a change to the snapshot URI.
     */
    private void deleteMessageSnapshot(MessageSnapshot messageSnapshot) {
        if (messageSnapshot.type == MessageSnapshotType.MESSAGE_SESSION) {
            TaltevoApp.getUserMessageApp().deleteMessage(messageSnapshot.key);
        }
    }

    /**
     * Load data from cache
     */
    private void loadData() {
        // The job runs on a pool thread and reads every snapshot row, with no selection and no
        // sort order. A null cursor gives an empty list. The cursor is closed once all rows have
        // been built into snapshots. The sorted list is passed to futureListener.
        TaltevoApp.getThreadPool().submit(new ThreadPool.Job<ArrayList<MessageSnapshot>>() {
            @Override
            public ArrayList<MessageSnapshot> run(ThreadPool.JobContext jc) {
                ArrayList<MessageSnapshot> list = new ArrayList<>();

                Cursor cursor = mContentResolver.query(CacheProvider.CacheUri.MESSAGE_SNAPSHOT, MessageSnapshotBuilder.PROJECTION, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        MessageSnapshot snapshot = MessageSnapshotBuilder.build(cursor);
                        list.add(snapshot);
                    }
                    cursor.close();
                }

                // The divide index computed in futureListener only makes sense if the natural
                // ordering of MessageSnapshot puts all notices before other sessions.
                Collections.sort(list);

                return list;
            }
        }, futureListener, true);
    }

    /**
     * Ignores other URIs, and ignores calls that come before initData has created the adapter or
     * after the fragment has left its activity.
     */
    @Override
    public void onContentDirty(Uri uri) {
        if (isAdded() && CacheProvider.CacheUri.MESSAGE_SNAPSHOT.equals(uri) && mAdapter != null) {
            if (isActive) {
                loadData();
            } else {
                isMessageSnapshotChanged = true;
            }
        }
    }

    /**
     * The target type is set to USER here, and the peer channel token is the target id. The
     * session key is stored on the request so that onRestComplete can find the cached snapshot row
     * to update once the server replies.
     */
    private void updateUserNotificationSetting(MessageSnapshot messageSnapshot, boolean mute) {
        UpdateUserNotificationSettingCommand cmd = new UpdateUserNotificationSettingCommand();
        cmd.setTargetType(EntityType.USER.getCode());
        cmd.setTargetId(messageSnapshot.peerChannelToken);
        cmd.setMuteFlag(mute ?
                UserMuteNotificationFlag.MUTE.getCode() : UserMuteNotificationFlag.NONE.getCode());

        UpdateUserNotificationSettingRequest request = new UpdateUserNotificationSettingRequest(getActivity(), cmd);
        request.setSessionIdentifier(messageSnapshot.key);
        request.setId(REST_ID_UPDATE_NOTIFICATION_SETTING);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    /**
     * 创建聊天群
     */
    private void createGroupChat() {
        // Asks for a private group visible in the current community, within the build's namespace.
        // When it succeeds, onRestComplete invites mSelectedContact into it.
        CreateGroupCommand cmd = new CreateGroupCommand();
        cmd.setPrivateFlag(GroupPrivacy.PRIVATE.getCode());
        cmd.setVisibleRegionType(VisibleRegionType.COMMUNITY.getCode());
        cmd.setVisibleRegionId(EntityHelper.getCurrentCommunityId());
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        CreateRequest createRequest = new CreateRequest(getActivity(), cmd);
        createRequest.setId(REST_ID_CREATE_GROUP);
        createRequest.setRestCallback(this);
        showProgress();
        executeRequest(createRequest.call());
    }

    /**
     * 群聊邀请
     */
    public void inviteToJoinGroupChat(long groupId, ArrayList<Contact> contactObjs) {
        List<Long> contactIdList = new ArrayList<>();
        for (Contact obj : contactObjs) {
            if (obj != null) {
                Long id = obj.getUserId();
                if (id != null) {
                    contactIdList.add(id);
                }
            }
        }
        InviteToJoinGroupCommand cmd = new InviteToJoinGroupCommand();
        cmd.setGroupId(groupId);
        cmd.setInvitationText(getString(R.string.ng_invite_join));
        cmd.setUserIds(contactIdList);
        InviteToJoinRequest topicPublishRequest = new InviteToJoinRequest(getActivity(), cmd);
        topicPublishRequest.setId(REST_ID_INVITE_TO_JOIN_GROUP_CHAT);
        topicPublishRequest.setRestCallback(this);
        executeRequest(topicPublishRequest.call());
    }

    /**
     * Each branch casts the request and response to the types sent for that id. This holds only
     * while each id is used for a single request type.
     */
    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case REST_ID_UPDATE_NOTIFICATION_SETTING:
                UpdateUserNotificationSettingRequest updateUserNotificationSettingRequest = (UpdateUserNotificationSettingRequest) request;
                UpdateUserNotificationSettingRestResponse restResponse  = (UpdateUserNotificationSettingRestResponse) response;
                UserNotificationSettingDTO notificationSettingDTO = restResponse.getResponse();
                if (notificationSettingDTO != null && notificationSettingDTO.getMuteFlag() != null) {
                    // Uses the mute state the server reports, not the one requested: 1 when the
                    // flag equals MUTE's code, otherwise 0. For example, a MUTE reply for target
                    // 42 stores "1" under "user/message/mute/42" and sets is_mute to 1.
                    int muteFlag = notificationSettingDTO.getMuteFlag().byteValue() == UserMuteNotificationFlag.MUTE.getCode() ? 1 : 0;

                    // The target type and id are read back from the command that was sent, since
                    // the response DTO is read here only for its mute flag.
                    UpdateUserNotificationSettingCommand command = (UpdateUserNotificationSettingCommand) updateUserNotificationSettingRequest.getCommand();
                    EntityType entityType = EntityType.fromCode(command.getTargetType());
                    if (entityType != null) {
                        AssistInfo assistInfo = new AssistInfo();
                        assistInfo.sessionIdentifier = updateUserNotificationSettingRequest.getSessionIdentifier();
                        switch (entityType) {
                            case USER:
                                assistInfo.tagKey = "user/message/mute/" + command.getTargetId();
                                break;
                            case GROUP:
                                assistInfo.tagKey = "group/message/mute/" + command.getTargetId();
                                break;
                        }
                        assistInfo.tagValue = String.valueOf(muteFlag);
                        TaltevoApp.getUserMessageApp().getAssistInfoProvider().saveInfo(assistInfo);
                    }

                    // The session key is bound as an argument rather than spliced into the SQL
                    final String SELECTION = "type=1 AND key=?";
                    // The session key is bound to the placeholder, and type=1 limits the update to
                    // rows of that snapshot type.
                    final String[] selectionArgs = {String.valueOf(updateUserNotificationSettingRequest.getSessionIdentifier())};

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("is_mute", muteFlag);
                    getActivity().getContentResolver().update(CacheProvider.CacheUri.MESSAGE_SNAPSHOT, contentValues, SELECTION, selectionArgs);
                }
                break;
            case REST_ID_CREATE_GROUP:
                // A created group that has an id leads straight to the invite request; a missing
                // group or id shows a failure toast and the chain stops.
                CreateRestResponse createRestResponse = (CreateRestResponse) response;
                GroupDTO mTargetGroup = createRestResponse.getResponse();
                if (mTargetGroup != null && mTargetGroup.getId() != null) {
                    if (mSelectedContact != null) {
                        inviteToJoinGroupChat(mTargetGroup.getId(), mSelectedContact);
                    }
                } else {
                    ToastManager.showToastShort(getActivity(), R.string.toast_do_failure);
                }
                break;
            case REST_ID_INVITE_TO_JOIN_GROUP_CHAT:
                // The group id comes from the invite command that was sent, and is used to open
                // the new group's conversation.
                InviteToJoinGroupCommand cmd = (InviteToJoinGroupCommand) request.getCommand();
                ConversationActivity.actionConversation(getActivity(), 2, cmd.getGroupId());
                break;

        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        return false;
    }

    /**
     * Shows progress while a request is RUNNING and hides it on DONE or QUIT; other states leave
     * it as it is.
     */
    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            case RUNNING:
                showProgress();
                break;
            case DONE:
            case QUIT:
                hideProgress();
                break;
        }
    }
}
