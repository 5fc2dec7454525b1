/*
 * Shows one request from a group member for the group admin role and lets the viewer approve or
 * reject it. The request arrives by one of two routes: a message route, whose metaObject JSON
 * gives the requester and group ids and triggers a server status query, or a list route, which
 * loads the request from a local cache by id and watches that cache for changes. onViewCreated
 * runs initViews, initData and getApplyStatus in that order, because initData fills the bound
 * views and a later server status must override the buttons initData set. A successful approve or
 * reject records the new status, writes it back to the cache on the list route, and closes the
 * screen.
 */
package com.taltevo.android.group.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.cache.GroupAdminRequestCacheSupport;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.rest.group.ApproveAdminRoleRequest;
import com.taltevo.android.rest.group.RejectAdminRoleRequest;
import com.taltevo.android.rest.pm.GetRequestInfoRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.SubmitButton;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.user.profile.UserInfoActivity;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.group.ApproveAdminRoleCommand;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.group.GroupOpRequestDTO;
import com.taltevo.rest.group.GroupOpRequestStatus;
import com.taltevo.rest.group.RejectAdminRoleCommand;
import com.taltevo.rest.messaging.QuestionMetaObject;
import com.taltevo.rest.organization.pm.GetRequestInfoCommand;
import com.taltevo.rest.organization.pm.GetRequestInfoResponse;
import com.taltevo.rest.organization.pm.GetRequestInfoRestResponse;

/**
 * Acts as the REST callback for all three of its requests, telling responses apart by the id set
 * on each request, and as the cache content listener on the list route.
 */
public class GroupManagerApplyHandleFragment extends BaseFragment implements RestCallback, ChangeNotifier.ContentListener {
    /**
     * Extra keys written by actionActivity and read back by initData from the fragment arguments;
     * the two sides must use the same strings.
     */
    private static final String KEY_OBJECT_ID = "apply_id";
    /**
     * Request ids for approve, reject and the status query; each callback switches on them, so
     * they must stay distinct.
     */
    private static final int NET_JOB_AGREE = 1;
    private static final int NET_JOB_REFUSE = 2;
    private static final int NET_JOB_GET_REQUEST_INFO = 3;

    private static final String KEY_APPLY_CHANNEL = "apply_channel";
    /**
     * Matches the router's stringParams name; a non-empty value under this key is what selects the
     * message route in initData and getApplyStatus.
     */
    private static final String KEY_META_OBJECT = "metaObject";

    private TextView mTvUserName;
    private TextView mTvUserPhone;
    private TextView mTvApplyContent;
    private TextView mTvApproveStatus;
    private LinearLayout mLayoutStatusSign;
    private ImageView mStatusImg;
    private CircleImageView mIvUserPortrait;
    private SubmitButton mBtnAgree;
    private SubmitButton mBtnRefuse;
    private TextView mTvStatusNote;
    private TextView mCaseTitle;
    private LinearLayout mNameLinear;
    private TextView mTvName;
    private LinearLayout mDepartmentLinear;
    private TextView mTvDepartment;
    private View divider1;
    private View divider2;


    private Resources mResources;

    /**
     * Cached request, set only on the list route when the cache lookup finds it; approve and
     * reject copy the new status into it before it is written back.
     */
    private GroupOpRequestDTO mApply;
    private long mObjectId;
    /**
     * Both ids are 0 when unknown and are sent unchanged in the approve and reject commands.
     */
    private long mGroupId;
    private long mRequestorUid;
    private ChangeNotifier mNoteObserver;
    /**
     * GroupOpRequestStatus code that setButtonStatus turns into button and banner visibility; the
     * REQUESTING default shows both buttons unless initData replaces it.
     */
    private int opStatus = GroupOpRequestStatus.REQUESTING.getCode();

    /**
     * Becomes null when the channel extra holds a code that fromCode does not know.
     */
    private ApplyChannel mApplyChannel = ApplyChannel.APPLY_LIST;

    private String mMetaObjectJson;

    /**
     * A null channel is stored as the APPLY_LIST code, so callers that pass no channel get the
     * cache-backed list route.
     */
    public static void actionActivity(Context context, long objectId, ApplyChannel applyChannel) {
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtra("fragmentName", GroupManagerApplyHandleFragment.class.getName());
        intent.putExtra(KEY_OBJECT_ID, objectId);
        intent.putExtra(KEY_APPLY_CHANNEL, applyChannel == null ? ApplyChannel.APPLY_LIST.getCode()
                : applyChannel.getCode());
        context.startActivity(intent);
    }

    /**
     * The router bundle is copied whole, and fragmentName is put afterwards so it replaces any
     * value of that key the bundle carried.
     */
    @Router(value= {"group/manager-apply"}, stringParams="metaObject")
    public static void actionActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtras(bundle);
        intent.putExtra("fragmentName", GroupManagerApplyHandleFragment.class.getName());
        context.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apply_handle, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
        initData();
        getApplyStatus();
    }

    /**
     * Dispatches by view id: the portrait opens the requester's profile, and the two buttons send
     * reject or approve.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()){
                //头像点击查看个人资料
                case R.id.apply_item_portrait:
                    UserInfoActivity.actionActivity(getActivity(), mRequestorUid);
                    break;
                case R.id.notice_apply_btn_refuse:
                    agreeOrRefuse(false);
                    break;
                case R.id.notice_apply_btn_agree:
                    agreeOrRefuse(true);
                    break;
            }
        }
    };

    /**
     * Binds the views and attaches the shared click listener; must run before initData, whose
     * updateUI writes into these views.
     */
    private void initViews() {
        mResources = getResources();
        mTvUserName = (TextView) findViewById(R.id.apply_item_user_name);
        mTvUserPhone = (TextView) findViewById(R.id.apply_item_user_phone);
        mIvUserPortrait = (CircleImageView) findViewById(R.id.apply_item_portrait);
        mTvApplyContent = (TextView) findViewById(R.id.apply_item_content);
        mTvApproveStatus = (TextView) findViewById(R.id.apply_item_approve_status);
        mLayoutStatusSign = (LinearLayout) findViewById(R.id.layout_status_sign);
        mStatusImg = (ImageView) findViewById(R.id.img_status);
        mBtnAgree = (SubmitButton) findViewById(R.id.notice_apply_btn_agree);
        mBtnRefuse = (SubmitButton) findViewById(R.id.notice_apply_btn_refuse);
        mTvStatusNote = (TextView) findViewById(R.id.tv_status_note);
        divider1 = findViewById(R.id.divider1);
        divider2 = findViewById(R.id.divider2);
        mCaseTitle = (TextView) findViewById(R.id.case_title);
        mNameLinear = (LinearLayout) findViewById(R.id.linear_name);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mDepartmentLinear = (LinearLayout) findViewById(R.id.linear_department);
        mTvDepartment = (TextView) findViewById(R.id.tv_department);
        mBtnRefuse.setOnClickListener(mMildClickListener);
        mBtnAgree.setOnClickListener(mMildClickListener);
        mIvUserPortrait.setOnClickListener(mMildClickListener);
    }

    /**
     * Chooses the route and fills the screen. Example: a channel extra of 5 makes fromCode return
     * null, so with no metaObject the list branch is skipped and the content layout is hidden.
     */
    private void initData() {
        getActivity().setTitle(R.string.notice_uc_manager_apply);
        mApplyChannel = ApplyChannel.fromCode(getArguments().getInt(KEY_APPLY_CHANNEL,
                ApplyChannel.APPLY_LIST.getCode()));
        mObjectId = getArguments().getLong(KEY_OBJECT_ID);
        mMetaObjectJson = getArguments().getString(KEY_META_OBJECT);

        if (!Utils.isNullString(mMetaObjectJson)) {//来自消息处理
            QuestionMetaObject metaObject = GsonHelper.fromJson(mMetaObjectJson, QuestionMetaObject.class);
            mRequestorUid = metaObject.getRequestorUid();
            mGroupId = metaObject.getResourceId();
            // NONE makes setButtonStatus hide both buttons. On this route they only show once
            // getApplyStatus returns a waiting status and updateStatus runs.
            opStatus = GroupOpRequestStatus.NONE.getCode();

            updateUI(metaObject.getRequestorNickName(), metaObject.getRequestorAvatarUrl(), "", metaObject.getRequestInfo(), null);
        }
        else {
            // List route: the object id is taken as a request id and looked up in the cache.
            if (mApplyChannel == ApplyChannel.APPLY_LIST) {
                try {
                    mApply = GroupAdminRequestCacheSupport.getByRequestId(getActivity(), mObjectId);
                } catch (NumberFormatException ignored) {}

                mGroupId = mApply == null ? 0 : mApply.getGroupId();
                mRequestorUid = mApply == null ? 0 : mApply.getRequestorUid();
                opStatus = mApply == null ? GroupOpRequestStatus.REQUESTING.getCode()
                        : mApply.getStatus();
                // Registered only on this route, which is why onDestroy checks for null before
                // unregistering.
                mNoteObserver = new ChangeNotifier(getActivity(),
                        CacheProvider.CacheUri.CONTENT_GROUP_MANAGER_APPLY, this).register();

                if (mApply != null) {
                    updateUI(mApply.getRequestorName(), mApply.getRequestorAvatarUrl(), mApply.getGroupName(),
                            mApply.getRequestorComment(), null);
                    return;
                }
            }

            // Reached when there is no metaObject and either the channel is not APPLY_LIST or the
            // cache had no matching request.
            findViewById(R.id.layout_content).setVisibility(View.GONE);
        }
    }

    /**
     * Fills name, description and avatar, then syncs buttons with opStatus.
     */
    private void updateUI(String requestorName, String requestorAvatar, String groupName, String desc, String phone) {
        mTvUserName.setText(requestorName);

        // Example: an empty desc with name "Li" and group "G" shows the ng_manager_apply_content
        // string formatted with those two values; the message route passes "" as the group name.
        if(Utils.isNullString(desc)){
            mTvApplyContent.setText(getActivity().getString(R.string.ng_manager_apply_content, requestorName, groupName));
        } else {
            mTvApplyContent.setText(desc);
        }

        // Both callers pass null, so the phone view keeps its layout text.
        if (phone != null) {
            mTvUserPhone.setText("电话:" + phone);
        }
        mTvStatusNote.setText("");

        RequestManager.applyPortrait(mIvUserPortrait,R.color.bg_transparent
                ,R.drawable.default_avatar_person,requestorAvatar);
        setButtonStatus();
    }

    /**
     * Maps a server member status to the same banner and button states as setButtonStatus, but
     * leaves opStatus unchanged, so a later setButtonStatus call can overwrite what it shows.
     */
    private void updateStatus(byte status) {
        GroupMemberStatus groupMemberStatus = GroupMemberStatus.fromCode(status);
        if (groupMemberStatus != null) {
            switch (groupMemberStatus) {
                case ACTIVE:
                    mTvApproveStatus.setText(getString(R.string.notice_apply_agree_done));
                    mLayoutStatusSign.setVisibility(View.VISIBLE);
                    mBtnAgree.setVisibility(View.GONE);
                    mBtnRefuse.setVisibility(View.GONE);
                    mLayoutStatusSign.setBackgroundColor(getResources().getColor(R.color.sdk_color_014));
                    mStatusImg.setBackgroundResource(R.drawable.incubator_history_detail_pass_icon);
                    break;
                case REJECT:
                    mTvApproveStatus.setText(getString(R.string.notice_apply_refuse_done));
                    mLayoutStatusSign.setVisibility(View.VISIBLE);
                    mBtnAgree.setVisibility(View.GONE);
                    mBtnRefuse.setVisibility(View.GONE);
                    mLayoutStatusSign.setBackgroundColor(getResources().getColor(R.color.sdk_color_106));
                    mStatusImg.setBackgroundResource(R.drawable.incubator_history_detail_rejected_icon);
                    break;
                // Both waiting states still allow a decision, so the buttons come back that the
                // message route hid.
                case WAITING_FOR_APPROVAL:
                case WAITING_FOR_ACCEPTANCE:
                    mLayoutStatusSign.setVisibility(View.GONE);
                    mBtnAgree.setVisibility(View.VISIBLE);
                    mBtnRefuse.setVisibility(View.VISIBLE);
                    break;
                default:
                    mLayoutStatusSign.setVisibility(View.GONE);
                    mBtnAgree.setVisibility(View.GONE);
                    mBtnRefuse.setVisibility(View.GONE);
                    break;
            }
        }
        else {
            mLayoutStatusSign.setVisibility(View.GONE);
            mBtnAgree.setVisibility(View.GONE);
            mBtnRefuse.setVisibility(View.GONE);
        }
    }

    /**
     * Called from the click listener with true for the agree button and false for refuse.
     */
    private void agreeOrRefuse(boolean bAgree){
        if(bAgree)
            approveAdminRole();
        else
            rejectAdminRole();
    }

    /**
     * Sends the approval for the stored group and requester; the request id routes the result back
     * to the agree cases of the callbacks below.
     */
    private void approveAdminRole(){
        ApproveAdminRoleCommand cmd = new ApproveAdminRoleCommand();
        cmd.setGroupId(mGroupId);
        cmd.setUserId(mRequestorUid);

        ApproveAdminRoleRequest request = new ApproveAdminRoleRequest(getActivity(), cmd);
        request.setId(NET_JOB_AGREE);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    /**
     * Same as approveAdminRole with the reject command and id.
     */
    private void rejectAdminRole(){
        RejectAdminRoleCommand cmd = new RejectAdminRoleCommand();
        cmd.setGroupId(mGroupId);
        cmd.setUserId(mRequestorUid);

        RejectAdminRoleRequest request = new RejectAdminRoleRequest(getActivity(), cmd);
        request.setId(NET_JOB_REFUSE);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    /**
     * Runs only on the message route; the list route relies on the cached status. The metaObject
     * JSON is read through GsonHelper a second time, this time as a GetRequestInfoCommand, so the
     * command takes whatever fields of the message metadata match it. Any exception is printed and
     * swallowed, and the buttons then stay hidden from the NONE status.
     */
    private void getApplyStatus() {
        if (!Utils.isNullString(mMetaObjectJson)) {
            try {
                GetRequestInfoCommand cmd = GsonHelper.fromJson(mMetaObjectJson, GetRequestInfoCommand.class);
                GetRequestInfoRequest request = new GetRequestInfoRequest(getActivity(), cmd);
                request.setId(NET_JOB_GET_REQUEST_INFO);
                request.setRestCallback(this);
                executeRequest(request.call());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case NET_JOB_AGREE:
                mBtnAgree.updateState(1);
                break;

            case NET_JOB_REFUSE:
                mBtnRefuse.updateState(1);
                break;

            case NET_JOB_GET_REQUEST_INFO:
                GetRequestInfoRestResponse restResponse = ((GetRequestInfoRestResponse)response);
                GetRequestInfoResponse getReqeustInfoResponse = restResponse.getResponse();
                if (getReqeustInfoResponse != null) {
                    // A missing response or status leaves the screen as initData set it.
                    if (getReqeustInfoResponse.getStatus() != null) {
                        updateStatus(getReqeustInfoResponse.getStatus());
                    }
                }
                return true;

            default:
                return true;
        }

        // Reached only for approve and reject.
        ToastManager.showToastShort(getActivity(), R.string.toast_do_success);

        switch (request.getId()) {
            case NET_JOB_AGREE:
                opStatus = GroupOpRequestStatus.ACCEPTED.getCode();
                if (mApply != null) {
                    mApply.setStatus(GroupOpRequestStatus.ACCEPTED.getCode());
                }
                break;

            case NET_JOB_REFUSE:
                opStatus = GroupOpRequestStatus.REJECTED.getCode();
                if (mApply != null) {
                    mApply.setStatus(GroupOpRequestStatus.REJECTED.getCode());
                }
                break;

            default:
                break;
        }

        // Refreshes the buttons from the new opStatus before the activity is finished.
        setButtonStatus();

        // Writes the changed request back so the cache, and any observer of its URI, sees the
        // decision.
        if (mApplyChannel == ApplyChannel.APPLY_LIST) {
            GroupAdminRequestCacheSupport.update(getActivity(), mApply);
        }
        getActivity().finish();

        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        boolean bHandler = false;

        switch (request.getId()) {
            case NET_JOB_AGREE:
                mBtnAgree.updateState(1);
                break;

            case NET_JOB_REFUSE:
                mBtnRefuse.updateState(1);
                break;

            case NET_JOB_GET_REQUEST_INFO:
                return bHandler;

            default:
                break;
        }

        // 10013 is handled elsewhere, so no failure toast is shown for it
        if (errCode != 10013) {
            ToastManager.showToastShort(getActivity(), R.string.toast_do_failure);
            return true;
        }

        return bHandler;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            case RUNNING:
                switch (request.getId()) {
                    case NET_JOB_AGREE:
                        mBtnAgree.updateState(2);
                        break;

                    case NET_JOB_REFUSE:
                        mBtnRefuse.updateState(2);
                        break;

                    case NET_JOB_GET_REQUEST_INFO:
                        showProgress();
                        break;

                    default:
                        break;
                }
                break;

            case DONE:
            case QUIT:
                switch (request.getId()) {
                    case NET_JOB_AGREE:
                        mBtnAgree.updateState(1);
                        break;

                    case NET_JOB_REFUSE:
                        mBtnRefuse.updateState(1);
                        break;

                    case NET_JOB_GET_REQUEST_INFO:
                        hideProgress();
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Example: REQUESTING shows both buttons and hides the banner; ACCEPTED or REJECTED hides the
     * buttons and shows the banner with its text, color and icon; any other code, such as the NONE
     * set on the message route, hides all three.
     */
    private void setButtonStatus() {
        if (opStatus == GroupOpRequestStatus.REQUESTING.getCode()) {
            mBtnAgree.setVisibility(View.VISIBLE);
            mBtnRefuse.setVisibility(View.VISIBLE);
            mLayoutStatusSign.setVisibility(View.GONE);
        }
        else if (opStatus == GroupOpRequestStatus.ACCEPTED.getCode()) {
            mTvApproveStatus.setText(getString(R.string.notice_apply_agree_done));
            mLayoutStatusSign.setVisibility(View.VISIBLE);
            mBtnAgree.setVisibility(View.GONE);
            mBtnRefuse.setVisibility(View.GONE);
            mLayoutStatusSign.setBackgroundColor(getResources().getColor(R.color.sdk_color_014));
            mStatusImg.setBackgroundResource(R.drawable.incubator_history_detail_pass_icon);
        }
        else if (opStatus == GroupOpRequestStatus.REJECTED.getCode()) {
            mTvApproveStatus.setText(getString(R.string.notice_apply_refuse_done));
            mLayoutStatusSign.setVisibility(View.VISIBLE);
            mBtnAgree.setVisibility(View.GONE);
            mBtnRefuse.setVisibility(View.GONE);
            mLayoutStatusSign.setBackgroundColor(getResources().getColor(R.color.sdk_color_106));
            mStatusImg.setBackgroundResource(R.drawable.incubator_history_detail_rejected_icon);
        }
        else {
            mBtnAgree.setVisibility(View.GONE);
            mBtnRefuse.setVisibility(View.GONE);
            mLayoutStatusSign.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        if (mNoteObserver != null) {
            mNoteObserver.unregister();
        }
        super.onDestroy();
    }

    @Override
    public void onContentDirty(Uri uri) {
        if (mApply == null || mApply.getId() == null) {
            return;
        }

        mApply = GroupAdminRequestCacheSupport.getByRequestId(getActivity(),
                mApply.getId() == null ? 0 : mApply.getId());
        if (mApply != null) {
            opStatus = mApply.getStatus();
        }
        setButtonStatus();
    }

    /**
     * Route codes carried as an int extra: 0 for MESSAGE and 1 for APPLY_LIST; fromCode returns
     * null for any other code, which initData treats as not APPLY_LIST.
     */
    public enum ApplyChannel {
        MESSAGE(0),
        APPLY_LIST(1);

        int code;

        ApplyChannel(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static ApplyChannel fromCode(int code) {
            switch (code) {
                case 0:
                    return MESSAGE;
                case 1:
                    return APPLY_LIST;
                default:
                    return null;
            }
        }
    }
}
