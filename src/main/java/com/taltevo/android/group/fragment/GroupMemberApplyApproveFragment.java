/*
 * Shows one request to join a group, built from a JSON string passed under the "metaObject"
 * argument, and lets the user approve or reject it. onViewCreated runs initViews, then initData
 * (parses the JSON, fills in the requestor's details and starts from INACTIVE so no buttons show),
 * then getApplyStatus, which asks the server for the request's current status. Replies for all
 * three requests come back through the same RestCallback methods, told apart by the ids set on
 * each request. memberStatus is the shared state that updateStatus turns into which panels and
 * buttons are visible.
 */
package com.taltevo.android.group.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.rest.group.ApproveJoinRequest;
import com.taltevo.android.rest.group.RejectJoinRequest;
import com.taltevo.android.rest.pm.GetRequestInfoRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.SubmitTextView;
import com.taltevo.android.sdk.widget.dialog.ZlInputDialog;
import com.taltevo.android.services.DataSync;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.user.profile.UserInfoActivity;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.group.ApproveJoinGroupRequestCommand;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.group.GuildApplyDTO;
import com.taltevo.rest.group.RejectJoinGroupRequestCommand;
import com.taltevo.rest.messaging.DetailType;
import com.taltevo.rest.messaging.QuestionMetaObject;
import com.taltevo.rest.organization.pm.GetRequestInfoCommand;
import com.taltevo.rest.organization.pm.GetRequestInfoResponse;
import com.taltevo.rest.organization.pm.GetRequestInfoRestResponse;

public class GroupMemberApplyApproveFragment extends BaseFragment implements RestCallback {
    /**
     * The same key names the router's string parameter and the argument read in initData, so the
     * two must stay equal.
     */
    private static final String KEY_META_OBJECT = "metaObject";

    /**
     * Each request gets one of these ids through setId, and every callback switches on it, so the
     * three values must stay distinct.
     */
    private static final int NET_JOB_AGREE = 1;
    private static final int NET_JOB_REFUSE = 2;
    private static final int NET_JOB_GET_REQUEST_INFO = 3;

    private FrameLayout mRoot;
    private ScrollView mScrollView;
    private View mLayoutAgreeStatus;
    private View mLayoutRejectStatus;
    private TextView mTvRejectReason;
    private TextView mTvPhone;
    private View mLayoutBtn;
    private SubmitTextView mBtnAgree;
    private SubmitTextView mBtnRefuse;
    private TextView mTvUserName;
    private NetworkImageView mIvUserPortrait;
    private TextView mTvApplyContent;

    private long mGroupId;
    private long mRequestorUid;
    private String mMetaObjectJson;
    private QuestionMetaObject metaObject;
    /**
     * Holds a GroupMemberStatus code. Starting at INACTIVE makes updateStatus hide both result
     * panels and the buttons until the server reports the real status.
     */
    private int memberStatus = GroupMemberStatus.INACTIVE.getCode();
    /**
     * Parsed only when the detail type is GUILD; for any other type it stays null.
     */
    private GuildApplyDTO guildApplyDTO;


    /**
     * Opens this screen inside the generic FragmentLaunch host. The caller's extras, which carry
     * the metaObject JSON, are copied onto the intent, and "fragmentName" tells the host which
     * fragment to show.
     */
    @Router(stringParams = KEY_META_OBJECT, value = "group/member-apply")
    public static void actionActivity(Context context, Bundle extra) {
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtras(extra);
        intent.putExtra("fragmentName", GroupMemberApplyApproveFragment.class.getName());
        context.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apply_approve_for_group, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order matters: the views must be looked up before initData fills them, and
        // getApplyStatus runs last so the server's status replaces the INACTIVE default.
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initData();
        getApplyStatus();
    }

    private void initViews() {
        mRoot = (FrameLayout) findViewById(R.id.root);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        mLayoutAgreeStatus = findViewById(R.id.layout_agree_status);
        mLayoutRejectStatus = findViewById(R.id.layout_reject_status);
        mTvRejectReason = (TextView) findViewById(R.id.tv_reject_reason);
        mTvPhone = (TextView) findViewById(R.id.tv_phone_num);

        mLayoutBtn = findViewById(R.id.layout_btn);
        mBtnAgree = (SubmitTextView) findViewById(R.id.notice_apply_btn_agree);
        mBtnRefuse = (SubmitTextView) findViewById(R.id.notice_apply_btn_refuse);

        mTvUserName = (TextView) findViewById(R.id.apply_item_user_name);
        mIvUserPortrait = (NetworkImageView) findViewById(R.id.apply_item_portrait);
        mTvApplyContent = (TextView) findViewById(R.id.apply_item_content);

        mBtnAgree.setText("同意");
        mBtnRefuse.setText("拒绝");

        // One listener serves all three views and dispatches on the view id.
        mBtnAgree.setOnClickListener(mMildClickListener);
        mBtnRefuse.setOnClickListener(mMildClickListener);
        mIvUserPortrait.setOnClickListener(mMildClickListener);
    }

    private void initData() {
        getActivity().setTitle(R.string.notice_apply_title);
        mMetaObjectJson = getArguments().getString(KEY_META_OBJECT);
        // With a null or empty argument, an error scene is shown instead. getApplyStatus makes the
        // same check, so no request is sent.
        if (!Utils.isNullString(mMetaObjectJson)) {
            metaObject = GsonHelper.fromJson(mMetaObjectJson, QuestionMetaObject.class);
            // isGuild reads metaObject, so it may be called only after the parse above.
            if (isGuild()) {
                guildApplyDTO = GsonHelper.fromJson(metaObject.getJsonInfo(), GuildApplyDTO.class);
            }

            mGroupId = metaObject.getResourceId();
            mRequestorUid = metaObject.getRequestorUid();
            updateUI(metaObject.getRequestorNickName(), metaObject.getRequestorAvatarUrl());
            // Before the server answers, INACTIVE falls to the hide-all tail of updateStatus, so
            // nothing can be approved yet.
            memberStatus = GroupMemberStatus.INACTIVE.getCode();
            updateStatus();
        } else {
            // The failure scene is built around the scroll view and added to the root frame.
            UiSceneView uiSceneView = new UiSceneView(getContext(), mScrollView);
            mRoot.addView(uiSceneView.getView());
            uiSceneView.setFailedMsg("出错了，请稍后重试");
            uiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
        }

    }

    private boolean isGuild(){
         // Decodes the numeric detail type; a code with no match gives a value that is not GUILD,
         // so the result is false.
         return DetailType.fromCode(metaObject.getDetailType()) == DetailType.GUILD;
    }

    private void updateUI(String requestorNickName, String requestorAvatar) {
        RequestManager.applyPortrait(mIvUserPortrait, R.color.bg_transparent, R.drawable.default_avatar_person, requestorAvatar);
        mTvUserName.setText(requestorNickName);
        // Falls back to a fixed "not filled in" phone text when the requestor gave no phone
        // number.
        mTvPhone.setText(Utils.isNullString(metaObject.getRequestorPhone())?"电话：暂无填写":"电话：" + metaObject.getRequestorPhone());
        if (isGuild()) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.layout_guild_info);
            // A ViewStub can be inflated only once, so a repeat inflate throws; the catch logs
            // this instead of crashing.
            try {
                viewStub.inflate();
            }catch (Exception e){
                e.printStackTrace();
            }
            TextView tvContact = (TextView) findViewById(R.id.tv_contact);
            TextView tvPhone = (TextView) findViewById(R.id.tv_phone);
            TextView tvEmail = (TextView) findViewById(R.id.tv_email);
            TextView tvOrganization = (TextView) findViewById(R.id.tv_organization);
            TextView tvCapital = (TextView) findViewById(R.id.tv_capital);
            TextView tvIndustry = (TextView) findViewById(R.id.tv_industry);
            TextView tvGuild = (TextView) findViewById(R.id.tv_guild);
            // The guild fields stay unfilled when the guild JSON did not parse into a DTO.
            if (guildApplyDTO != null) {
                tvContact.setText(guildApplyDTO.getName());
                tvPhone.setText(guildApplyDTO.getPhone());
                tvEmail.setText(guildApplyDTO.getEmail());
                tvOrganization.setText(guildApplyDTO.getOrganizationName());
                tvCapital.setText(guildApplyDTO.getRegisteredCapital());
                tvIndustry.setText(guildApplyDTO.getIndustryType());
                tvGuild.setText(guildApplyDTO.getGroupName());
            }
        }
    }

    private void updateStatus() {
        // fromCode takes a byte. A code with no matching status gives null and skips the switch,
        // ending in the hide-all tail.
        GroupMemberStatus groupMemberStatus = GroupMemberStatus.fromCode((byte) memberStatus);
        if (groupMemberStatus != null) {
            switch (groupMemberStatus) {
                case ACTIVE:
                    mLayoutAgreeStatus.setVisibility(View.VISIBLE);
                    mLayoutRejectStatus.setVisibility(View.GONE);
                    mLayoutBtn.setVisibility(View.GONE);
                    // hide request info.
                    mTvApplyContent.setVisibility(View.GONE);
                    return;
                case REJECT:
                    mLayoutAgreeStatus.setVisibility(View.GONE);
                    mLayoutRejectStatus.setVisibility(View.VISIBLE);
                    mLayoutBtn.setVisibility(View.GONE);
                    // hide request info.
                    mTvApplyContent.setVisibility(View.GONE);
                    return;
                // Both waiting states show the buttons. The request text is shown only when it is
                // non-empty.
                case WAITING_FOR_ACCEPTANCE:
                case WAITING_FOR_APPROVAL:
                    mLayoutRejectStatus.setVisibility(View.GONE);
                    mLayoutAgreeStatus.setVisibility(View.GONE);
                    mTvApplyContent.setText(metaObject.getRequestInfo());
                    mTvApplyContent.setVisibility(Utils.isNullString(metaObject.getRequestInfo())?View.GONE:View.VISIBLE);
                    mLayoutBtn.setVisibility(View.VISIBLE);
                    return;
                default:
                    break;
            }
        }
        // Reached for INACTIVE, null and any other status: hides both result panels and the
        // buttons. The request text view is left as it was.
        mLayoutRejectStatus.setVisibility(View.GONE);
        mLayoutAgreeStatus.setVisibility(View.GONE);
        mLayoutBtn.setVisibility(View.GONE);
    }

    private void agreeOrRefuse(boolean isAgree) {
        // Approval is sent at once. Rejection first asks for a reason, and the positive button
        // passes the dialog's text, which may be empty, as that reason.
        if (isAgree) {
            approveJoinRequest();
        } else {
            final ZlInputDialog inputDialog = new ZlInputDialog(getContext(), "拒绝理由", "请输入拒绝原因", null, true, 50);
            inputDialog.setNegativeButton("取消", null);
            inputDialog.setPositiveButton("确定", new ZlInputDialog.OnButtonClickListener() {
                @Override
                public void onClick(ZlInputDialog dialog, int which) {
                    rejectJoinRequest(dialog.getContent());
                }
            });
            inputDialog.show();
        }
    }

    private void approveJoinRequest() {
        ApproveJoinGroupRequestCommand cmd = new ApproveJoinGroupRequestCommand();
        // The group id and requestor uid come from metaObject; if initData found no JSON they keep
        // their default of 0.
        cmd.setGroupId(mGroupId);
        cmd.setUserId(mRequestorUid);
        ApproveJoinRequest request = new ApproveJoinRequest(getActivity(), cmd);
        request.setId(NET_JOB_AGREE);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    public void rejectJoinRequest(String rejectText) {
        RejectJoinGroupRequestCommand cmd = new RejectJoinGroupRequestCommand();
        cmd.setGroupId(mGroupId);
        cmd.setUserId(mRequestorUid);
        // The reason stays on the request object; onRestComplete reads it back through
        // getRejectText to show it.
        cmd.setRejectText(rejectText);
        RejectJoinRequest request = new RejectJoinRequest(getActivity(), cmd);
        request.setId(NET_JOB_REFUSE);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private void getApplyStatus() {
        if (!Utils.isNullString(mMetaObjectJson)) {
            try {
                // The same JSON is parsed a second time as a GetRequestInfoCommand. A parse or
                // send failure is only printed, leaving the screen in its INACTIVE state.
                GetRequestInfoCommand command = GsonHelper.fromJson(mMetaObjectJson, GetRequestInfoCommand.class);
                GetRequestInfoRequest request = new GetRequestInfoRequest(getActivity(), command);
                request.setId(NET_JOB_GET_REQUEST_INFO);
                request.setRestCallback(this);
                executeRequest(request.call());
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Agree and refuse set the new status and then fall through to the success toast and
        // updateStatus at the end. The status lookup returns early with no toast.
        switch (request.getId()) {
            case NET_JOB_AGREE:
                mBtnAgree.updateState(1);
                memberStatus = GroupMemberStatus.ACTIVE.getCode();
                break;
            case NET_JOB_REFUSE:
                mBtnRefuse.updateState(1);
                memberStatus = GroupMemberStatus.REJECT.getCode();
                // The reason view is shown only for a non-empty reason, and its text is taken from
                // the request object.
                mTvRejectReason.setVisibility(Utils.isNullString(((RejectJoinRequest)request).getRejectText())?View.GONE:View.VISIBLE);
                mTvRejectReason.setText(((RejectJoinRequest)request).getRejectText());
                break;
            case NET_JOB_GET_REQUEST_INFO:
                // The response is cast to GetRequestInfoRestResponse, which holds only because
                // only the status request carries this id.
                GetRequestInfoRestResponse restResponse = (GetRequestInfoRestResponse) response;
                GetRequestInfoResponse getReqeustInfoResponse = restResponse.getResponse();
                if (getReqeustInfoResponse != null) {
                    if (getReqeustInfoResponse.getStatus() != null) {
                        // A null response or a null status leaves the INACTIVE screen as it is.
                        // Otherwise the server's status and reason text replace the defaults.
                        memberStatus = getReqeustInfoResponse.getStatus().byteValue();
                        updateStatus();
                        mTvRejectReason.setVisibility(Utils.isNullString(getReqeustInfoResponse.getText())?View.GONE:View.VISIBLE);
                        mTvRejectReason.setText(getReqeustInfoResponse.getText());
                    }
                }
                return true;
            default:
                break;
        }
        ToastManager.showToastShort(getActivity(), R.string.toast_do_success);
        // Only an approval starts the DataSync service.
        if (request.getId() == NET_JOB_AGREE)
            DataSync.startService(getActivity(), 1);
        updateStatus();
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int error, String errorDescription) {
        // For the status lookup this returns false at once, with no toast. For agree and refuse
        // the button is reset before the error toast is considered.
        boolean processed = false;
        switch (request.getId()) {
            case NET_JOB_AGREE:
                mBtnAgree.updateState(1);
                break;
            case NET_JOB_REFUSE:
                mBtnRefuse.updateState(1);
                break;
            case NET_JOB_GET_REQUEST_INFO:
                return  processed;
            default:
                break;
        }

        // error code 10005 is left to the default handling, without a toast here
        if(error != 10005) {
            ToastManager.showToastShort(getActivity(), R.string.toast_do_failure);
            processed = true;
        }
        return processed;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // RUNNING puts the pressed button into state 2 and shows progress; DONE and QUIT put it
        // back to state 1 and hide progress. For the status lookup only the progress indicator
        // changes.
        switch (state) {

            case RUNNING:
                switch (request.getId()) {
                    case NET_JOB_AGREE:
                        mBtnAgree.updateState(2);
                        break;
                    case NET_JOB_REFUSE:
                        mBtnRefuse.updateState(2);
                        break;
                    default:
                        break;
                }
                showProgress();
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
                    default:
                        break;
                }
                hideProgress();
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Field initializers run when the fragment is constructed, so this listener already exists
     * when initViews attaches it, even though it is declared last.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {

        @Override
        public void onMildClick(View view) {
            switch (view.getId()) {
                case R.id.apply_item_portrait:
                    // Tapping the portrait opens the requestor's profile by uid.
                    UserInfoActivity.actionActivity(getActivity(), mRequestorUid);
                    break;
                // The agree and refuse buttons both go through agreeOrRefuse, which decides
                // whether a reason dialog comes first.
                case R.id.notice_apply_btn_agree:
                    agreeOrRefuse(true);
                    break;
                case R.id.notice_apply_btn_refuse:
                    agreeOrRefuse(false);
                    break;
                default:
                    break;
            }
        }
    };

}
