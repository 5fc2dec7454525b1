/*
 * Shows one group join invitation or join request and lets the user accept or refuse it.
 * onViewCreated binds the views, then initData fills in the sender, message and status either from
 * a router-supplied meta-object JSON or from a cached GroupMemberDTO found by object id;
 * getApplyStatus then asks the server for the live status when JSON was given. The shared
 * memberStatus code decides both which controls updateStatus shows and which of four requests
 * agreeOrRefuse sends. The RestCallback methods route on request ids to drive button states,
 * progress, the cache and the status, and a successful decision closes the hosting activity.
 */
package com.taltevo.android.group.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.cache.GroupActionCacheSupport;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.rest.group.AcceptJoinInvitationRequest;
import com.taltevo.android.rest.group.ApproveJoinRequest;
import com.taltevo.android.rest.group.RejectJoinInvitationRequest;
import com.taltevo.android.rest.group.RejectJoinRequest;
import com.taltevo.android.rest.pm.GetRequestInfoRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.SubmitButton;
import com.taltevo.android.services.DataSync;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.user.profile.UserInfoActivity;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.group.AcceptJoinGroupInvitation;
import com.taltevo.rest.group.ApproveJoinGroupRequestCommand;
import com.taltevo.rest.group.GroupMemberDTO;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.group.RejectJoinGroupInvitation;
import com.taltevo.rest.group.RejectJoinGroupRequestCommand;
import com.taltevo.rest.messaging.QuestionMetaObject;
import com.taltevo.rest.organization.pm.GetRequestInfoCommand;
import com.taltevo.rest.organization.pm.GetRequestInfoResponse;
import com.taltevo.rest.organization.pm.GetRequestInfoRestResponse;

/**
 * Registered as its own RestCallback, so every request it starts reports back to onRestComplete,
 * onRestError and onRestStateChanged, which tell requests apart only by the ids below.
 */
public class GroupMemberApplyHandleFragment extends BaseFragment implements RestCallback {

    private static final String KEY_OBJECT_ID = "object_id";
    private static final String KEY_APPLY_CHANNEL = "apply_channel";

    private static final String KEY_META_OBJECT = "metaObject";

    /**
     * Request ids shared by both decision paths: NET_JOB_AGREE covers both accept-invitation and
     * approve-request, and NET_JOB_REFUSE covers both rejects, so the callbacks treat each pair
     * the same way.
     */
    private static final int NET_JOB_AGREE = 1;
    private static final int NET_JOB_REFUSE = 2;
    private static final int NET_JOB_GET_REQUEST_INFO = 3;

    /**
     * Set only on the cached path (APPLY_LIST without meta JSON); it stays null when the JSON path
     * is used or the cache has no row for mObjectId.
     */
    private GroupMemberDTO mGroupMemberDTO;
    private long mGroupId;
    /**
     * Taken from the meta object's requestor uid or from the cached DTO's inviter uid; it is sent
     * with approve and reject-request commands and opened when the portrait is clicked.
     */
    private long mRequestorUid;
    private ApplyChannel mApplyChannel = ApplyChannel.APPLY_LIST;

    private ChangeNotifier mNoteObserver;
    private SubmitButton mBtnAgree, mBtnRefuse;
    private TextView mTvUserName;
    private NetworkImageView mIvUserPortrait;
    private TextView mTvApproveStatus;
    private TextView mTvApplyContent;
    private long mObjectId;
    private String mMetaObjectJson;

    /**
     * Launches the fragment inside FragmentLaunch by class name; a null channel is sent as
     * APPLY_LIST's code, so initData always finds a channel extra on this route.
     */
    public static void actionActivity(Context context, long objId, ApplyChannel channel){
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtra("fragmentName", GroupMemberApplyHandleFragment.class.getName());
        intent.putExtra(KEY_OBJECT_ID, objId);
        intent.putExtra(KEY_APPLY_CHANNEL, channel == null ? ApplyChannel.APPLY_LIST.getCode() : channel.getCode());
        context.startActivity(intent);
    }

    /**
     * Router entry for "group/invite-apply": the bundle is expected to carry the metaObject JSON
     * string, and fragmentName is put after the bundle's extras so it replaces any value of that
     * key the bundle might hold.
     */
    @Router(stringParams = KEY_META_OBJECT, value = {"group/invite-apply"})
    public static void actionActivity(Context context, Bundle bundle){
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtras(bundle);
        intent.putExtra("fragmentName", GroupMemberApplyHandleFragment.class.getName());
        context.startActivity(intent);
    }

    public enum ApplyChannel {
        MESSAGE(0), APPLY_LIST(1);

        int code;
        ApplyChannel(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Maps 0 to MESSAGE and 1 to APPLY_LIST; any other code returns null, which initData
         * stores as is and which then leads to the error view on the non-JSON path.
         */
        public static ApplyChannel fromCode(int code) {
            ApplyChannel channel = null;
            switch (code) {
                case 0:
                    channel = MESSAGE;
                    break;
                case 1:
                    channel = APPLY_LIST;
                    break;
            }
            return channel;
        }
    }

    public GroupMemberApplyHandleFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apply_handle_for_group_invite,container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: initData writes into the views initViews looks up, and getApplyStatus
        // reads the mMetaObjectJson that initData stores.
        initViews();
        initData();
        getApplyStatus();
    }

    private void initViews() {
        mBtnAgree = (SubmitButton) findViewById(R.id.notice_apply_btn_agree);
        mBtnRefuse = (SubmitButton) findViewById(R.id.notice_apply_btn_refuse);
        mTvUserName = (TextView) findViewById(R.id.apply_item_user_name);
        mIvUserPortrait = (NetworkImageView) findViewById(R.id.apply_item_portrait);
        mTvApproveStatus = (TextView) findViewById(R.id.apply_item_approve_status);
        mTvApplyContent = (TextView) findViewById(R.id.apply_item_content);

        mBtnAgree.setText(R.string.button_join_confirm);
        mBtnRefuse.setText(R.string.button_join_refuse);

        // All three clickable views share one listener, which dispatches on view id.
        mBtnAgree.setOnClickListener(mMildClickListener);
        mBtnRefuse.setOnClickListener(mMildClickListener);
        mIvUserPortrait.setOnClickListener(mMildClickListener);
    }

    private void initData() {
        getActivity().setTitle(R.string.notice_apply_title_invite);
        // A missing object id reads as 0 and a missing channel falls back to APPLY_LIST's code.
        mObjectId = getArguments().getLong(KEY_OBJECT_ID);
        mApplyChannel = ApplyChannel.fromCode(getArguments().getInt(KEY_APPLY_CHANNEL, ApplyChannel.APPLY_LIST.getCode()));

        mMetaObjectJson = getArguments().getString(KEY_META_OBJECT);
        // A non-empty meta JSON takes priority over the channel: the whole screen is then built
        // from the QuestionMetaObject and the cache is not consulted.
        if (!Utils.isNullString(mMetaObjectJson)) {
            QuestionMetaObject metaObject = GsonHelper.fromJson(mMetaObjectJson, QuestionMetaObject.class);
            mGroupId = metaObject.getResourceId();
            mRequestorUid = metaObject.getRequestorUid();
            // A null request time is passed as 0 rather than dereferenced.
            updateUI(metaObject.getRequestorNickName(), metaObject.getRequestorAvatarUrl(), metaObject.getRequestInfo(), metaObject.getRequestTime() == null ? 0 : metaObject.getRequestTime().getTime());
            // Starts at INACTIVE, which updateStatus treats as "show nothing", so no buttons
            // appear until the NET_JOB_GET_REQUEST_INFO reply supplies a real status.
            memberStatus = GroupMemberStatus.INACTIVE.getCode();
            updateStatus();
        } else {
            if (mApplyChannel == ApplyChannel.APPLY_LIST) {
                mGroupMemberDTO = GroupActionCacheSupport.getById(getActivity(), mObjectId);
                // Re-reads the cached row whenever the apply cache URI changes and refreshes the
                // status; a null re-read leaves the screen as it was. The observer is unregistered
                // in onDestroy.
                mNoteObserver = new ChangeNotifier(getActivity(), CacheProvider.CacheUri.CONTENT_GROUP_MANAGER_APPLY, new ChangeNotifier.ContentListener() {
                    @Override
                    public void onContentDirty(Uri uri) {
                        mGroupMemberDTO = GroupActionCacheSupport.getById(getActivity(), mObjectId);
                        if (mGroupMemberDTO != null) {
                            memberStatus = mGroupMemberDTO.getMemberStatus();
                            updateStatus();
                        }
                    }
                }).register();

                if (mGroupMemberDTO != null) {
                    mGroupId = mGroupMemberDTO.getGroupId();
                    mRequestorUid = mGroupMemberDTO.getInviterUid();

                    // Example: a group name of Foo becomes 「Foo」 inside the message; an empty or
                    // null name is left out, leaving just the inviter's nickname, the invitation
                    // phrase and the exclamation mark.
                    String groupName = "";
                    if (!Utils.isNullString(mGroupMemberDTO.getGroupName())) {
                        groupName = "「" + mGroupMemberDTO.getGroupName() + "」";
                    }
                    String content = mGroupMemberDTO.getInviterNickName() + "邀请您加入私有圈" + groupName + "！";
                    updateUI(mGroupMemberDTO.getInviterNickName(), mGroupMemberDTO.getInviterAvatarUrl(), content, mGroupMemberDTO.getCreateTime() == null ? 0 : mGroupMemberDTO.getCreateTime().getTime());

                    memberStatus = mGroupMemberDTO.getMemberStatus();
                    updateStatus();
                } else {
                    // Without a cached row, or on the MESSAGE channel without JSON, the content
                    // layout is hidden and only the error text is shown.
                    findViewById(R.id.layout_content).setVisibility(View.GONE);
                    findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(R.id.layout_content).setVisibility(View.GONE);
                findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the portrait with a transparent placeholder and the default person avatar as fallback,
     * then sets the name and message text.
     */
    private void updateUI(String nickName, String icon, String text, Long timeStamp) {
        RequestManager.applyPortrait(mIvUserPortrait, R.color.bg_transparent, R.drawable.default_avatar_person, icon);
        mTvUserName.setText(nickName);
        mTvApplyContent.setText(text);
    }

    private void updateStatus() {
        // The int status is narrowed to a byte for GroupMemberStatus.fromCode; a code it doesn't
        // know yields null and ends in the hide-all branch at the bottom.
        GroupMemberStatus status = GroupMemberStatus.fromCode((byte) memberStatus);
        if (status != null) {
            switch (status) {
                case WAITING_FOR_ACCEPTANCE:
                case WAITING_FOR_APPROVAL:
                    // 审批中
                    mTvApproveStatus.setVisibility(View.GONE);
                    mBtnAgree.setVisibility(View.VISIBLE);
                    mBtnRefuse.setVisibility(View.VISIBLE);
                    return;
                // A settled decision shows a coloured label in place of the buttons, so it can't
                // be made again from this screen.
                case ACTIVE:
                    mTvApproveStatus.setText(getString(R.string.notice_apply_agree_done));
                    mTvApproveStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.text_accepted));
                    mTvApproveStatus.setVisibility(View.VISIBLE);
                    mBtnAgree.setVisibility(View.GONE);
                    mBtnRefuse.setVisibility(View.GONE);
                    return;
                case REJECT:
                    mTvApproveStatus.setText(getString(R.string.notice_apply_refuse_done));
                    mTvApproveStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.text_rejected));
                    mTvApproveStatus.setVisibility(View.VISIBLE);
                    mBtnAgree.setVisibility(View.GONE);
                    mBtnRefuse.setVisibility(View.GONE);
                    return;
            }
        }
        // 其他情况都不显示
        mTvApproveStatus.setVisibility(View.GONE);
        mBtnAgree.setVisibility(View.GONE);
        mBtnRefuse.setVisibility(View.GONE);
    }

    /**
     * Current status code shared by updateStatus, agreeOrRefuse and the callbacks; 0 until
     * initData, the cache observer or the server sets it.
     */
    private int memberStatus = 0;
    /**
     * An invitation waiting for acceptance needs only the group id, while a join request waiting
     * for approval also names the requesting user; any other status sends nothing, which matches
     * updateStatus showing no buttons then.
     */
    private void agreeOrRefuse(boolean agree) {
        if (memberStatus == GroupMemberStatus.WAITING_FOR_ACCEPTANCE.getCode()) {
            if (agree) {
                acceptJoinInvitation();
            } else {
                rejectJoinInvitation();
            }
        } else if (memberStatus == GroupMemberStatus.WAITING_FOR_APPROVAL.getCode()) {
            if (agree) {
                approveJoinRequest();
            } else {
                rejectJoinRequest();
            }
        }
    }

    private void acceptJoinInvitation() {
        AcceptJoinGroupInvitation cmd = new AcceptJoinGroupInvitation();
        cmd.setGroupId(mGroupId);

        AcceptJoinInvitationRequest req = new AcceptJoinInvitationRequest(getActivity(), cmd);
        req.setId(NET_JOB_AGREE);
        req.setRestCallback(this);
        executeRequest(req.call());
    }

    private void approveJoinRequest() {
        ApproveJoinGroupRequestCommand cmd = new ApproveJoinGroupRequestCommand();
        cmd.setGroupId(mGroupId);
        cmd.setUserId(mRequestorUid);

        ApproveJoinRequest request = new ApproveJoinRequest(getActivity(), cmd);
        request.setId(NET_JOB_AGREE);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    public void rejectJoinInvitation() {
        RejectJoinGroupInvitation cmd = new RejectJoinGroupInvitation();
        cmd.setGroupId(mGroupId);
        // The reject reason is a fixed string resource, not text the user typed.
        cmd.setRejectText(getActivity().getString(R.string.ng_reject_join_invitation));

        RejectJoinInvitationRequest req = new RejectJoinInvitationRequest(getActivity(), cmd);
        req.setId(NET_JOB_REFUSE);
        req.setRestCallback(this);
        executeRequest(req.call());
    }

    public void rejectJoinRequest() {
        RejectJoinGroupRequestCommand cmd = new RejectJoinGroupRequestCommand();
        cmd.setGroupId(mGroupId);
        cmd.setUserId(mRequestorUid);
        cmd.setRejectText(getActivity().getString(R.string.ng_reject_join_request));

        RejectJoinRequest request = new RejectJoinRequest(getActivity(), cmd);
        request.setId(NET_JOB_REFUSE);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    /**
     * Reuses the meta JSON as the GetRequestInfoCommand; a parsing or request-building exception
     * is printed and no status request goes out.
     */
    private void getApplyStatus() {
        if (!Utils.isNullString(mMetaObjectJson)) {
            try {
                GetRequestInfoCommand command = GsonHelper.fromJson(mMetaObjectJson, GetRequestInfoCommand.class);
                GetRequestInfoRequest request = new GetRequestInfoRequest(getActivity(), command);
                request.setId(NET_JOB_GET_REQUEST_INFO);
                request.setRestCallback(this);
                executeRequest(request.call());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            int id = v.getId();
            // The portrait opens the profile of mRequestorUid, whichever path set it.
            if (id == R.id.apply_item_portrait) {
                UserInfoActivity.actionActivity(getActivity(), mRequestorUid);
            } else if (id == R.id.notice_apply_btn_agree) {
                agreeOrRefuse(true);
            } else if (id == R.id.notice_apply_btn_refuse) {
                agreeOrRefuse(false);
            }
        }
    };

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            // Only a non-null status in the response changes memberStatus; either way it returns
            // at once, skipping the toast, sync, cache update and finish done for decisions.
            case NET_JOB_GET_REQUEST_INFO:
                GetRequestInfoRestResponse restResponse = (GetRequestInfoRestResponse) response;
                GetRequestInfoResponse getReqeustInfoResponse = restResponse.getResponse();
                if (getReqeustInfoResponse != null) {
                    if (getReqeustInfoResponse.getStatus() != null) {
                        memberStatus = getReqeustInfoResponse.getStatus();
                        updateStatus();
                    }
                }
                return true;
            case NET_JOB_AGREE:
                // The local status is set to the decision's outcome without reading the response
                // body.
                mBtnAgree.updateState(1);
                memberStatus = GroupMemberStatus.ACTIVE.getCode();
                break;
            case NET_JOB_REFUSE:
                mBtnRefuse.updateState(1);
                memberStatus = GroupMemberStatus.REJECT.getCode();
                break;
            default:
                break;
        }
        ToastManager.showToastShort(getActivity(), R.string.toast_do_success);
        // Only an accept or approve starts DataSync, with argument 1.
        if (request.getId() == NET_JOB_AGREE) {
            DataSync.startService(getActivity(), 1);
        }
        // Keeps the cached list in line with the decision: an agreed row is kept and marked
        // ACTIVE, while a refused row is removed by mObjectId.
        if (mApplyChannel == ApplyChannel.APPLY_LIST) {
            switch (request.getId()) {
                case NET_JOB_AGREE:
                    if(mGroupMemberDTO != null) {
                        mGroupMemberDTO.setMemberStatus(GroupMemberStatus.ACTIVE.getCode());
                        GroupActionCacheSupport.update(getActivity(), mGroupMemberDTO);
                    }
                    break;
                case NET_JOB_REFUSE:
                    GroupActionCacheSupport.deleteById(getActivity(), mObjectId);
                    break;
                default:break;
            }
        }
        updateStatus();
        // The screen closes after any successful decision, right after showing the final status.
        getActivity().finish();
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDesc) {
        // A failed status lookup returns false with no toast; a failed decision resets its button
        // to state 1 first.
        switch (request.getId()) {
            case NET_JOB_GET_REQUEST_INFO:
                return false;
            case NET_JOB_AGREE:
                mBtnAgree.updateState(1);
                break;
            case NET_JOB_REFUSE:
                mBtnRefuse.updateState(1);
                break;
            default:
                break;
        }
        // Error code 10005 skips the failure toast and returns false; every other code shows the
        // toast and returns true.
        if (errorCode != 10005) {
            ToastManager.showToastShort(getActivity(), R.string.toast_do_failure);
            return true;
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // While running, the status lookup shows the progress indicator and a decision button goes
        // to state 2; on DONE or QUIT the indicator is hidden or the button goes back to state 1.
        switch (state) {
            case RUNNING:
                switch (request.getId()) {
                    case NET_JOB_GET_REQUEST_INFO:
                        showProgress();
                        break;
                    case NET_JOB_AGREE:
                        mBtnAgree.updateState(2);
                        break;
                    case NET_JOB_REFUSE:
                        mBtnRefuse.updateState(2);
                        break;
                    default:
                        break;
                }
                break;
            case DONE:
            case QUIT:
                switch (request.getId()) {
                    case NET_JOB_GET_REQUEST_INFO:
                        hideProgress();
                        break;
                    case NET_JOB_AGREE:
                        mBtnAgree.updateState(1);
                        break;
                    case NET_JOB_REFUSE:
                        mBtnRefuse.updateState(1);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Null on the JSON path and whenever the cached path was not taken, since the observer is
        // only created there.
        if (mNoteObserver != null) {
            mNoteObserver.unregister();
        }
        super.onDestroy();
    }
}
