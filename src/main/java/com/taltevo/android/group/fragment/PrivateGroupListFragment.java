/*
 * Lists the user's active private groups from the local cache and lets them open a group
 * conversation or start a new chat. The screen is hosted by FragmentLaunch through actionActivity,
 * and parseArgument reads the mode from the activity intent before any loading happens. A
 * ChangeNotifier watches the entity and group cache URIs and triggers a reload, debounced through
 * the main handler. Starting a chat goes from the menu to the contact chooser, then
 * onActivityResult, then createGroupChat, then the create callback, which invites the picked
 * contacts, then the invite callback, which opens the group conversation. mSelectedContact carries
 * the pick from the chooser result to the create callback.
 */
package com.taltevo.android.group.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.cache.GroupCacheSupport;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.contacts.groups.ContactsMultiChooseActivity;
import com.taltevo.android.contacts.groups.adapter.NCListAdapter;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.rest.group.CreateRequest;
import com.taltevo.android.rest.group.InviteToJoinRequest;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.services.DataSync;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.group.CreateGroupCommand;
import com.taltevo.rest.group.CreateRestResponse;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupPrivacy;
import com.taltevo.rest.group.InviteToJoinGroupCommand;
import com.taltevo.rest.visibility.VisibleRegionType;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;



/**
 * 用于聊天
 */
public class PrivateGroupListFragment extends BaseFragment implements ChangeNotifier.ContentListener, Progress.Callback {


    /**
     * Default mode. Both modes load the same list; they differ only on click, where this mode
     * opens a group only if its private flag matches.
     */
    public static final int TYPE_NC = 1;

    // 消息选择联系人
    public static final int TYPE_NC_FOR_MSG = 2;

    /**
     * Intent extra key for the mode. It is read from the hosting activity's intent, not from
     * fragment arguments.
     */
    public static final String KEY_NC_TYPE = "key_nc_type";

    /**
     * Extra holding a long id that is stored in mFromNCId; it defaults to 0 when absent.
     */
    private static final String KEY_FROM_NC_ID = "key_from_nc_id";



    /**
     * Set on outgoing requests so that mRestCallBack can switch on request.getId() to tell create
     * completion from invite completion. The two values must stay distinct.
     */
    private static final int NET_JOB_ID_NC_CREATE_GROUP = 1;
    private static final int NET_JOB_ID_NC_MEMBER_INVITE_BY_USER = 2;




    private ListView mListview;
    private NCListAdapter mAdater;

    private int mActionType = TYPE_NC;
    private long mFromNCId = 0;

    /**
     * The adapter holds this same list instance, so loadData clears and refills it in place and
     * never replaces it.
     */
    private ArrayList<GroupDTO> mNCList = new ArrayList<>();
    /**
     * Bound to the looper of the thread that builds the fragment. It posts the debounced reload.
     */
    private Handler mMainHandler = new Handler();

    private FrameLayout mLayoutRoot;

    private Progress mProgress;

    /**
     * Starts FragmentLaunch with this class name and the mode, so parseArgument can later read the
     * mode back from the intent.
     */
    public static void actionActivity(Context context, int actionType) {
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtra("fragmentName", PrivateGroupListFragment.class.getName());
        intent.putExtra(KEY_NC_TYPE, actionType);
        context.startActivity(intent);
    }

    /**
     * Same as the other overload, but also passes the id that parseArgument stores in mFromNCId.
     */
    public static void actionActivity(Context context, int actionType, long fromNCId) {
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtra("fragmentName", PrivateGroupListFragment.class.getName());
        intent.putExtra(KEY_NC_TYPE, actionType);
        intent.putExtra(KEY_FROM_NC_ID, fromNCId);
        context.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_nc_list, null);
        setTitle(R.string.ne_contact_nc);
        // Must run before loadData, which branches on mActionType.
        parseArgument();
        mLayoutRoot = (FrameLayout) contentView.findViewById(R.id.layout_root);
        mListview = (ListView) contentView.findViewById(R.id.list_nc);
        mAdater = new NCListAdapter(getActivity(), mNCList);
        mListview.setFastScrollEnabled(true);
        mListview.addFooterView(new View(getActivity()));
        mListview.setAdapter(mAdater);
        mListview.setOnItemClickListener(mOnItemSelectedListener);

        mProgress = new Progress(getActivity(), this);
        mProgress.attach(mLayoutRoot, mListview);


        // Paired with unregisterContentListener in onDestroyView, so cache notifications follow
        // the view's lifetime.
        registerContentListener();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load runs here, once mAdater and mProgress exist. Later loads come only from
        // mReloadRunnable.
        loadData();
        DataSync.startService(getActivity(), 1);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called and the new-chat item to appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. When data is null, nothing is opened or created, even if
        // mSelectedContact still holds an earlier pick.
        switch (requestCode) {
            case REQUEST_CODE_CREATE_GROUP:
                if(data != null) {
                    // The chooser returns its selection as a JSON string, which is parsed into a
                    // list of Contact through a TypeToken.
                    String contactChooseJson = data.getStringExtra("key_contact_choose_list");
                    mSelectedContact = GsonHelper.newGson().fromJson(contactChooseJson,
                            new TypeToken<ArrayList<Contact>>(){}.getType());
                }

                // The pick is kept in a field because the create callback reads it later to send
                // invitations. For example, three chosen contacts lead to createGroupChat and then
                // to an invite for those three user ids.
                if(data != null && mSelectedContact != null) {
                    // Any size other than one, including zero, takes the group-creation path.
                    if(mSelectedContact.size() == 1) {
                        // a single contact opens a one-to-one conversation instead of a group
                        Contact contact = mSelectedContact.get(0);
                        if (contact != null && contact.getUserId() != null) {
                            ConversationActivity.actionConversation(getActivity(), 5, contact.getUserId());
                        }
                    } else {
                        createGroupChat();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu, so only the new-chat item is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_new, menu);
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.menu_new:
                // The chooser opens only when AccessController.verify passes for both AUTH and
                // SERVICE. Its result returns to onActivityResult under REQUEST_CODE_CREATE_GROUP.
                if (AccessController.verify(getActivity(), new Access[]{Access.AUTH, Access.SERVICE})) {
                    ContactsMultiChooseActivity.actionActivityForResult(this,
                            "", REQUEST_CODE_CREATE_GROUP, ContactsMultiChooseActivity.ChooseMode.MULTI.getCode(), false);
                }
                break;
            default:
                ret = super.onOptionsItemMildSelected(item);
        }
        return ret;
    }

    @Override
    public void onDestroyView() {
        unregisterContentListener();
        super.onDestroyView();
    }

    private void parseArgument() {
        // Reads the extras that actionActivity put on the activity intent. The defaults are
        // TYPE_NC and 0.
        Intent intent = getActivity().getIntent();
        mActionType = intent.getIntExtra(KEY_NC_TYPE, TYPE_NC);
        mFromNCId = intent.getLongExtra(KEY_FROM_NC_ID, 0);
    }

    private void loadData() {
        // The reload runs 200 ms after a change notice, by which time the fragment may be detached
        // and getActivity() may return null.
        if (isAdded()) {
            mNCList.clear();
            // Both modes run the same cache query. Any other mode value leaves the list empty and
            // shows the empty page.
            if (TYPE_NC == mActionType) {
                mNCList.addAll(GroupCacheSupport.getActiveGroup(getActivity(), GroupPrivacy.PRIVATE));

            } else if (TYPE_NC_FOR_MSG == mActionType) {
                mNCList.addAll(GroupCacheSupport.getActiveGroup(getActivity(), GroupPrivacy.PRIVATE));
            }

            mAdater.notifyDataSetChanged();
            // An empty result shows the blank-page icon with a hint that points to the new-chat
            // menu item.
            if (mNCList == null || mNCList.size() == 0) {
                mProgress.loadingSuccessButEmpty(
                        R.drawable.uikit_blankpage_empty_icon,
                        "还没有群聊，点击右上角新建一个吧",
                        null);
            } else {
                mProgress.loadingSuccess();
            }
        }
    }

    /**
     * Written in onActivityResult and read in mRestCallBack when the create request completes. It
     * holds the most recent pick.
     */
    private ArrayList<Contact> mSelectedContact;
    private static final int REQUEST_CODE_CREATE_GROUP = 1;

    private void registerContentListener() {
        // The notifier is built once and reused, and it is registered again on each onCreateView.
        if(mChangeNotifier == null) {
            // Reloads are triggered by changes to either the entity cache or the group cache.
            Uri[] uris = new Uri[2];
            uris[0] = CacheProvider.CacheUri.ENTITY;
            uris[1] = CacheProvider.CacheUri.CONTENT_NGROUP;

            mChangeNotifier = new ChangeNotifier(getActivity(), uris, this);
        }
        mChangeNotifier.register();
    }

    private void unregisterContentListener() {
        if(mChangeNotifier != null) {
            mChangeNotifier.unregister();
        }
    }
    private ChangeNotifier mChangeNotifier;

    @Override
    public void onContentDirty(Uri uri) {
        // Removing the pending runnable before posting merges a burst of notices into one load.
        // For example, five notices 50 ms apart give a single reload 200 ms after the last one.
        if(getActivity() != null) {
            mMainHandler.removeCallbacks(mReloadRunnable);
            mMainHandler.postDelayed(mReloadRunnable, 200);
        }
    }

    /**
     * A single instance is needed so that removeCallbacks can find and cancel the pending post.
     */
    private Runnable mReloadRunnable = new Runnable() {
        @Override
        public void run() {
            loadData();
        }
    };

    private AdapterView.OnItemClickListener mOnItemSelectedListener = new OnMildItemClickListener() {

        @Override
        public void onMildItemClick(AdapterView<?> parent, final View view, int position, long id) {
            GroupDTO groupDTO = mAdater.getItem(position);
            switch (mActionType) {
                case TYPE_NC:
                    // In TYPE_NC mode, a group opens only if its privateFlag equals the PRIVATE
                    // code; otherwise a short toast is shown. TYPE_NC_FOR_MSG opens any group.
                    if (groupDTO.getPrivateFlag() == GroupPrivacy.PRIVATE.getCode()) {
                        ConversationActivity.actionConversation(getActivity(), 2, groupDTO.getId());
                    } else {
                        ToastManager.showToastShort(getActivity(), "what's this?");
                    }
                    break;
                case TYPE_NC_FOR_MSG:
                    ConversationActivity.actionConversation(getActivity(), 2, groupDTO.getId());
                    break;
                default:
                    break;
            }
        }
    };

    private void createGroupChat() {
        // The group is created private, visible to the current community, under
        // BuildConfig.NAMESPACE, with no members in the command. Members are added afterward by
        // the invite request. showProgress is undone by onRestStateChanged on DONE or QUIT.
        CreateGroupCommand cmd = new CreateGroupCommand();
        cmd.setPrivateFlag(GroupPrivacy.PRIVATE.getCode());
        cmd.setVisibleRegionType(VisibleRegionType.COMMUNITY.getCode());
        cmd.setVisibleRegionId(EntityHelper.getCurrentCommunityId());
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        CreateRequest request = new CreateRequest(getActivity(), cmd);
        request.setId(NET_JOB_ID_NC_CREATE_GROUP);
        request.setRestCallback(mRestCallBack);
        showProgress();
        executeRequest(request.call());
    }

    /**
     * Collects the non-null user ids of the non-null contacts. For example, [A(10), null, B(null)]
     * gives [10]. When no ids remain, no invite is sent, so finishCreateGroup is reached only
     * through a completed invite.
     */
    public void inviteToJoinGroup(long mGroupId, ArrayList<Contact> mContactChooselist) {


        List<Long> contactIdList = new ArrayList<Long>();
        for (Contact obj : mContactChooselist) {
            if (obj != null) {
                Long id = obj.getUserId();
                if (id != null) {
                    contactIdList.add(id);
                }
            }
        }

        if (contactIdList.size() > 0) {
            inviteToJoin(mGroupId, contactIdList);
        }
    }


    /**
     * Sends the invitation with text from resources. Its completion is handled in mRestCallBack
     * under NET_JOB_ID_NC_MEMBER_INVITE_BY_USER.
     */
    public void inviteToJoin(long groupId, List<Long> neighborUserIdList) {

        InviteToJoinGroupCommand cmd = new InviteToJoinGroupCommand();
        cmd.setGroupId(groupId);
        cmd.setInvitationText(getString(R.string.ng_invite_join));
        cmd.setUserIds(neighborUserIdList);

        InviteToJoinRequest request = new InviteToJoinRequest(getActivity(), cmd);
        request.setId(NET_JOB_ID_NC_MEMBER_INVITE_BY_USER);
        request.setRestCallback(mRestCallBack);
        executeRequest(request.call());
    }

    private void finishCreateGroup(long groupId) {
        ToastManager.showToastShort(getActivity(), R.string.toast_do_success);
        // Passes 2 as the second argument, the same value used when opening a group from the list.
        ConversationActivity.actionConversation(getActivity(), 2, groupId);
    }

    private RestCallback mRestCallBack = new RestCallback() {
        @Override
        public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
            switch (request.getId()) {
                case NET_JOB_ID_NC_CREATE_GROUP:
                    // The cast relies on only the create request carrying this id. A missing group
                    // or group id shows a failure toast and sends no invite.
                    CreateRestResponse restResponse = (CreateRestResponse) response;
                    GroupDTO mTargetGroup = restResponse.getResponse();
                    if (mTargetGroup != null && mTargetGroup.getId() != null) {
                        inviteToJoinGroup(mTargetGroup.getId(), mSelectedContact);
                    } else {
                        ToastManager.showToastShort(getActivity(), R.string.toast_do_failure);
                    }
                    break;
                case NET_JOB_ID_NC_MEMBER_INVITE_BY_USER:
                    // The group id is taken from the command that was sent, so the invite response
                    // body is not needed.
                    finishCreateGroup(((InviteToJoinGroupCommand) request.getCommand()).getGroupId());
                    break;
                default:
                    break;
            }

            // Returns true for every request id.
            return true;
        }

        @Override
        public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            // Both DONE and QUIT hide the progress shown in createGroupChat. Other states are
            // ignored.
            switch (state) {
                case DONE:
                case QUIT:
                    hideProgress();
                    break;
            }
        }

        @Override
        public boolean onRestError(RestRequestBase request, int errorCode, String errorMessage) {
            //Nothing to do
            return false;
        }
    };


    /**
     * The empty, error and network-blocked states of Progress trigger no extra action on this
     * screen.
     */
    @Override
    public void todoAfterEmpty() {
    }

    @Override
    public void todoAfterError() {
    }

    @Override
    public void todoAfterNetworkBlocked() {
    }
}
