/*
 * Shows one request to join a family and lets the viewer approve or reject it. The request arrives
 * as a JSON meta object in the fragment arguments, which initData parses to fill the requester's
 * name, avatar, phone, message, contact name and description; it also keeps the family id and
 * requester uid for the answer. The same JSON is then sent as a status query, whose result decides
 * whether the approve and reject buttons or a finished badge are shown. Every network call reports
 * back to this fragment and is told apart by its request id. Approving or rejecting shows a toast
 * and queries the status again, while each button's state follows its call from running to done.
 */
package com.taltevo.android.family;

import android.content.Context;
import android.content.Intent;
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
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.family.ApproveMemberRequest;
import com.taltevo.android.rest.family.RejectMemberRequest;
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
import com.taltevo.rest.family.ApproveMemberCommand;
import com.taltevo.rest.family.RejectMemberCommand;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.messaging.QuestionMetaObject;
import com.taltevo.rest.organization.pm.GetRequestInfoCommand;
import com.taltevo.rest.organization.pm.GetRequestInfoResponse;
import com.taltevo.rest.organization.pm.GetRequestInfoRestResponse;

public class FamilyMemberApplyHandleFragment extends BaseFragment implements RestCallback {

    private static final String KEY_ALERT_KEY = "alert_key";
    private TextView mTvUserName;
    private TextView mTvUserPhone;
    private CircleImageView mIvUserPortrait;
    private TextView mTvApplyContent;
    private TextView mTvApproveStatus;
    private LinearLayout mLayoutStatusSign;
    private ImageView mStatusImg;
    private SubmitButton mBtnAgree;
    private SubmitButton mBtnRefuse;

    private TextView mTvStatusNote;

    private LinearLayout mNameLinear;
    private TextView mTvName;
    private LinearLayout mDepartmentLinear;
    private TextView mTvDepartment;
    private TextView mCaseTitle;

    private View divider1;
    private View divider2;

    /**
     * Family id and requester uid taken from the meta object and sent with both approve and
     * reject; they stay 0 when the meta object is missing.
     */
    private long mFamilyId;
    private long mRequestorUid;
    /**
     * Request ids set on each call, so the shared callbacks below can tell agree, refuse and the
     * status query apart.
     */
    private static final int NET_JOB_AGREE = 1;
    private static final int NET_JOB_REFUSE = 2;
    private static final int NET_JOB_GET_REQUEST_INFO = 3;

    private static final String KEY_META_OBJECT = "metaObject";

    /**
     * Raw meta-object JSON from the arguments, kept because getApplyStatus parses it again as the
     * status query command.
     */
    private String mMetaObjectJson;

    @Deprecated
    public static void actionActivity(Context context, long alertKey) {
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtra("fragmentName", FamilyMemberApplyHandleFragment.class.getName());
        intent.putExtra(KEY_ALERT_KEY, alertKey);
        context.startActivity(intent);
    }

    /**
     * Router entry point: the bundle carries the metaObject JSON string, and fragmentName is put
     * after the extras so it replaces any key of the same name in them.
     */
    @Router(value = {"family/member-apply"}, stringParams = {
            KEY_META_OBJECT
    })
    public static void actionActivity(Context context, Bundle extras) {
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtras(extras);
        intent.putExtra("fragmentName", FamilyMemberApplyHandleFragment.class.getName());
        context.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apply_handle, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initViews must run before initData, which fills those views, and initData must run
        // before getApplyStatus, which needs the JSON that initData stores.
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initData();
        getApplyStatus();
    }

    private void initViews() {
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

        setOnClickListener(R.id.notice_apply_btn_agree);
        setOnClickListener(R.id.notice_apply_btn_refuse);
        setOnClickListener(R.id.apply_item_portrait);
    }

    private void setOnClickListener(int ResId) {
        findViewById(ResId).setOnClickListener(mMildClickListener);
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.apply_item_portrait:
                    // Tapping the avatar opens the requester's profile; without a meta object the
                    // uid passed is still 0.
                    UserInfoActivity.actionActivity(getActivity(), mRequestorUid);
                    break;
                case R.id.notice_apply_btn_refuse:
                    RejectMember();
                    break;
                case R.id.notice_apply_btn_agree:
                    approveMember();
                    break;
            }
        }
    };

    private void initData() {
        getActivity().setTitle(R.string.notice_apply_title);
        // The alert-key launcher passes no metaObject: with no request to show or answer, the
        // content and its buttons are hidden.
        mMetaObjectJson = getArguments().getString(KEY_META_OBJECT);
        QuestionMetaObject metaObject = GsonHelper.fromJson(mMetaObjectJson, QuestionMetaObject.class);
        if (metaObject == null) {
            findViewById(R.id.layout_content).setVisibility(View.GONE);
            return;
        }
        mFamilyId = metaObject.getResourceId();
        // A missing requester uid becomes 0, so the comparison below always works on a primitive
        // value.
        mRequestorUid = metaObject.getRequestorUid() == null ? 0L : metaObject.getRequestorUid();
        if (mRequestorUid != LocalPreferences.getUid(getActivity())) {
            updateUI(metaObject.getRequestorNickName(), metaObject.getRequestorAvatarUrl(), metaObject.getRequestInfo(), metaObject.getPhoneNo(), metaObject.getContactName(), metaObject.getContactDescription());
        } else {// 查看自己的加入请求时，隐藏临时状态下的[同意]/[拒绝]
            findViewById(R.id.layout_content).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the card from the meta object. The phone line is set only when a phone is given, and
     * the status note is always cleared.
     */
    private void updateUI(String requestorNickName, String requestorAvatar, String content, String phone, String realName, String description) {
        RequestManager.applyPortrait(mIvUserPortrait, R.color.bg_transparent, R.drawable.default_avatar_person, requestorAvatar);
        mTvUserName.setText(requestorNickName);
        mTvApplyContent.setText(content);
        if (phone != null) {
            mTvUserPhone.setText("电话:" + phone);
        }

        mTvStatusNote.setText("");

        // The two contact rows share a title and two dividers: divider1 and the title appear if a
        // name or a description exists, and divider2 only when both exist. For example, with a
        // name but no description, divider1, the title and the name row show, while divider2 stays
        // as laid out.
        if (!Utils.isNullString(realName)) {
            divider1.setVisibility(View.VISIBLE);
            mCaseTitle.setVisibility(View.VISIBLE);
            mNameLinear.setVisibility(View.VISIBLE);
            mTvName.setText(realName);
        }

        if (!Utils.isNullString(description)) {
            divider1.setVisibility(View.VISIBLE);
            if (!Utils.isNullString(realName)) {
                divider2.setVisibility(View.VISIBLE);
            }
            mCaseTitle.setVisibility(View.VISIBLE);
            mDepartmentLinear.setVisibility(View.VISIBLE);
            mTvDepartment.setText(description);
        }
    }

    /**
     * Turns the queried status code into the footer. ACTIVE and REJECT hide both buttons and show
     * the badge with its pass or rejected icon and colour, the two waiting states show the buttons
     * and hide the badge, and any other or unknown code hides both the buttons and the badge.
     */
    private void updateStatus(byte status) {
        GroupMemberStatus memberStatus = GroupMemberStatus.fromCode(status);
        if (memberStatus != null) {
            switch (memberStatus) {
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
            }
        } else {
            mLayoutStatusSign.setVisibility(View.GONE);
            mBtnAgree.setVisibility(View.GONE);
            mBtnRefuse.setVisibility(View.GONE);
        }
    }

    /**
     * Approve and reject send the same family id and requester uid; only the command type and the
     * request id differ.
     */
    private void approveMember() {
        ApproveMemberCommand cmd = new ApproveMemberCommand();
        cmd.setId(mFamilyId);
        cmd.setMemberUid(mRequestorUid);
        ApproveMemberRequest request = new ApproveMemberRequest(getActivity(), cmd);
        request.setId(NET_JOB_AGREE);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private void RejectMember() {
        RejectMemberCommand cmd = new RejectMemberCommand();
        cmd.setId(mFamilyId);
        cmd.setMemberUid(mRequestorUid);
        RejectMemberRequest request = new RejectMemberRequest(getActivity(), cmd);
        request.setId(NET_JOB_REFUSE);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private void getApplyStatus() {
        // With no meta JSON no query is sent, so the footer stays as laid out.
        if (!Utils.isNullString(mMetaObjectJson)) {
            try {
                // Reuses the meta-object JSON as the query command, so only fields whose names
                // match the command are carried over. Any exception while building or sending the
                // request is printed, and the status is left unchanged.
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

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case NET_JOB_GET_REQUEST_INFO:
                // The cast relies on only the status query using this id; a null response or null
                // status leaves the footer untouched.
                GetRequestInfoRestResponse restResponse = (GetRequestInfoRestResponse) response;
                GetRequestInfoResponse getReqeustInfoResponse = restResponse.getResponse();
                if (getReqeustInfoResponse != null && getReqeustInfoResponse.getStatus() != null) {
                    updateStatus(getReqeustInfoResponse.getStatus());
                }
                break;
            default:
                // Agree and refuse both land here. After the success toast the status is fetched
                // again, so the footer can switch to the new state.
                ToastManager.showToastShort(getActivity(), R.string.toast_do_success);
                getApplyStatus();
                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        // Agree and refuse put their button back to state 1, while a failed status query returns
        // false at once with no toast.
        switch (request.getId()) {
            case NET_JOB_AGREE:
                mBtnAgree.updateState(1);
                break;
            case NET_JOB_REFUSE:
                mBtnRefuse.updateState(1);
                break;
            case NET_JOB_GET_REQUEST_INFO:
                return false;
        }
        // For agree and refuse, any error code other than 10005 shows a failure toast and returns
        // true; 10005 returns false with no toast.
        if (errorCode != 10005) {
            ToastManager.showToastShort(getActivity(), R.string.toast_do_failure);
            return true;
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // While a call runs, its button is switched to state 2, or the progress indicator is shown
        // for the status query. DONE and QUIT both undo this, so a call that ends either way
        // restores the button.
        switch (state){
            case RUNNING:
                switch (request.getId()){
                    case NET_JOB_AGREE:
                        mBtnAgree.updateState(2);
                        break;
                    case NET_JOB_REFUSE:
                        mBtnRefuse.updateState(2);
                        break;
                    case NET_JOB_GET_REQUEST_INFO:
                        showProgress();
                        break;
                }
                break;
            case DONE:
            case QUIT:
                switch (request.getId()){
                    case NET_JOB_AGREE:
                        mBtnAgree.updateState(1);
                        break;
                    case NET_JOB_REFUSE:
                        mBtnRefuse.updateState(1);
                        break;
                    case NET_JOB_GET_REQUEST_INFO:
                        hideProgress();
                        break;
                }
                break;
        }
    }
}
