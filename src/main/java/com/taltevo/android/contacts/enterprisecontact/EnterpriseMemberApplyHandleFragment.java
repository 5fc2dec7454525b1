/*
 * Shows one request to join an enterprise and lets the viewer approve or reject it. The fragment
 * is hosted by FragmentLaunch, and its router entry passes a metaObject JSON string. onViewCreated
 * parses that JSON into QuestionMetaObject to fill the requester card and keep the requester uid
 * and enterprise id. It then parses the same JSON again as a GetRequestInfoCommand to fetch the
 * request's current status. All three requests report back to this fragment and are told apart by
 * their ids: approve 1, reject 2 and status query 3. A successful approve or reject triggers a
 * fresh status query, and its result decides whether the buttons or a finished badge are shown.
 */
package com.taltevo.android.contacts.enterprisecontact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.taltevo.android.rest.contact.ApproveContactRequest;
import com.taltevo.android.rest.contact.RejectContactRequest;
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
import com.taltevo.rest.enterprise.ApproveContactCommand;
import com.taltevo.rest.enterprise.RejectContactCommand;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.messaging.QuestionMetaObject;
import com.taltevo.rest.organization.pm.GetRequestInfoCommand;
import com.taltevo.rest.organization.pm.GetRequestInfoResponse;
import com.taltevo.rest.organization.pm.GetRequestInfoRestResponse;

public class EnterpriseMemberApplyHandleFragment extends BaseFragment implements RestCallback {

    private TextView mTvUserName;
    private TextView mTvUserPhone;
    private TextView mTvApplyContent;
    private TextView mTvApproveStatus;
    private CircleImageView mIvUserPortrait;
    private SubmitButton mBtnRefuse;
    private SubmitButton mBtnAgree;
    private ImageView mStatusImg;
    private TextView mTvStatusNote;
    private LinearLayout mLayoutStatusSign;

    private TextView mCaseTitle;
    private TextView mTvName;
    private TextView mTvDepartment;
    private LinearLayout mNameLinear;
    private LinearLayout mDepartmentLinear;
    private View divider1;
    private View divider2;

    private static final String KEY_MSG_KEY = "msg_key";
    private static final String KEY_META_OBJECT = "metaObject";

    private String mMetaObjectJson;
    private long mRequesterUid;
    private long mEnterpriseId;

    /**
     * These ids are set on each request so the shared RestCallback methods can tell which call
     * finished. Each of them must stay distinct from NET_JOB_GET_REQUEST_INFO.
     */
    public static final int REST_ID_APPROVE = 1;
    public static final int REST_ID_REJECT = 2;

    private static final int NET_JOB_GET_REQUEST_INFO = 3;

    public static final String TAG = EnterpriseMemberApplyHandleFragment.class.getSimpleName();

    /**
     * FragmentLaunch receives the fragment class name under "fragmentName" and the key under
     * KEY_MSG_KEY.
     */
    public static void actionActivity(Context context,long key) {
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtra("fragmentName", EnterpriseMemberApplyHandleFragment.class.getName());
        intent.putExtra(KEY_MSG_KEY,key);
        context.startActivity(intent);
    }

    /**
     * The router fills the metaObject string parameter. The extras are copied first and
     * fragmentName is put after them, so it overrides any same-named key in extras.
     */
    @Router(value = {"enterprise/member-apply"}, stringParams = {KEY_META_OBJECT})
    public static void actionActivity(Context context,Bundle extras) {
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtras(extras);
        intent.putExtra("fragmentName", EnterpriseMemberApplyHandleFragment.class.getName());
        context.startActivity(intent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apply_handle, container ,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must run before getApplyStatus, because the status query reads mMetaObjectJson,
        // which initData sets.
        setTitle("申请");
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
        mBtnRefuse = (SubmitButton)findViewById(R.id.notice_apply_btn_refuse);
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

    private void initData(){
        // The raw JSON is kept as well, because getApplyStatus deserializes the same string into a
        // GetRequestInfoCommand.
        mMetaObjectJson = getArguments().getString(KEY_META_OBJECT);
        QuestionMetaObject metaObject = GsonHelper.fromJson(mMetaObjectJson, QuestionMetaObject.class);
        mRequesterUid = metaObject.getRequestorUid();

        // The request's resource id is used as the enterprise id in both the approve and the
        // reject command.
        mEnterpriseId = metaObject.getResourceId();

        updateUI(metaObject.getRequestorNickName(),metaObject.getRequestorAvatarUrl(), metaObject.getRequestInfo(),
                metaObject.getPhoneNo(), metaObject.getContactName(),metaObject.getContactDescription());
    }

    private void updateUI(String requestorNickName, String requestorAvatar, String content, String phone, String realName, String description) {
        RequestManager.applyPortrait(mIvUserPortrait, R.color.bg_transparent, R.drawable.default_avatar_person, requestorAvatar);
        mTvUserName.setText(requestorNickName);
        mTvApplyContent.setText(content);
        // A null phone leaves the phone view as laid out rather than showing a "phone:" prefix
        // with nothing after it.
        if (phone != null) {
            mTvUserPhone.setText("电话:" + phone);
        }
        mTvStatusNote.setText("");

        // The extra section appears when either a real name or a description is present: divider1
        // and the section title show in both cases. divider2 is shown only when both are present,
        // to separate the two rows. For example, a name with no description shows one divider and
        // the name row only.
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
     * Maps the byte code to GroupMemberStatus. ACTIVE and REJECT show the finished badge with
     * matching text, colour and icon and hide both buttons. Either waiting state hides the badge
     * and shows both buttons. A code that maps to null or to any other status falls through and
     * hides the badge and both buttons.
     */
    private void updateStatus(byte status) {
        GroupMemberStatus st = GroupMemberStatus.fromCode(status);
        if (null != st) {
            switch (st) {
                case ACTIVE:
                    mTvApproveStatus.setText(getString(R.string.notice_apply_agree_done));
                    mLayoutStatusSign.setVisibility(View.VISIBLE);
                    mBtnAgree.setVisibility(View.GONE);
                    mBtnRefuse.setVisibility(View.GONE);
                    mLayoutStatusSign.setBackgroundColor(getResources().getColor(R.color.sdk_color_014));
                    mStatusImg.setBackgroundResource(R.drawable.incubator_history_detail_pass_icon);
                    return;
                case REJECT:
                    mTvApproveStatus.setText(getString(R.string.notice_apply_refuse_done));
                    mLayoutStatusSign.setVisibility(View.VISIBLE);
                    mBtnAgree.setVisibility(View.GONE);
                    mBtnRefuse.setVisibility(View.GONE);
                    mLayoutStatusSign.setBackgroundColor(getResources().getColor(R.color.sdk_color_106));
                    mStatusImg.setBackgroundResource(R.drawable.incubator_history_detail_rejected_icon);
                    return;
                case WAITING_FOR_ACCEPTANCE:
                case WAITING_FOR_APPROVAL:
                    mLayoutStatusSign.setVisibility(View.GONE);
                    mBtnAgree.setVisibility(View.VISIBLE);
                    mBtnRefuse.setVisibility(View.VISIBLE);
                    return;
            }
        }
        mLayoutStatusSign.setVisibility(View.GONE);
        mBtnAgree.setVisibility(View.GONE);
        mBtnRefuse.setVisibility(View.GONE);
    }

    /**
     * The command carries the enterprise id and the requester uid taken from the meta object. The
     * request is tagged REST_ID_APPROVE so the callbacks update the agree button.
     */
    private void approveContact() {
        ApproveContactCommand cmd = new ApproveContactCommand();
        cmd.setEnterpriseId(mEnterpriseId);
        cmd.setUserId(mRequesterUid);

        ApproveContactRequest request = new ApproveContactRequest(getActivity(), cmd);
        request.setId(REST_ID_APPROVE);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    /**
     * Mirrors approveContact, with the REST_ID_REJECT tag so the callbacks update the refuse
     * button.
     */
    private void rejectContact() {
        RejectContactCommand cmd = new RejectContactCommand();
        cmd.setEnterpriseId(mEnterpriseId);
        cmd.setUserId(mRequesterUid);

        RejectContactRequest request = new RejectContactRequest(getActivity(), cmd);
        request.setId(REST_ID_REJECT);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.apply_item_portrait:
                    // Tapping the portrait opens the requester's profile by uid.
                    UserInfoActivity.actionActivity(getActivity(), mRequesterUid);
                    break;
                case R.id.notice_apply_btn_refuse:
                    rejectContact();
                    break;
                case R.id.notice_apply_btn_agree:
                    approveContact();
                    break;
            }
        }
    };

    private void getApplyStatus() {
        // The query runs only when metaObject JSON is present. Any exception while parsing or
        // building the request is caught and printed, so no request is sent and the status views
        // keep their layout defaults.
        if (!Utils.isNullString(mMetaObjectJson)){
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

    @Override
    public boolean onRestComplete(RestRequestBase restRequestBase, RestResponseBase restResponseBase) {
        switch (restRequestBase.getId()) {
            case NET_JOB_GET_REQUEST_INFO:
                GetRequestInfoRestResponse restResponse = (GetRequestInfoRestResponse)restResponseBase;
                GetRequestInfoResponse getReqeustInfoResponse = restResponse.getResponse();

                // A missing response or a null status leaves the current buttons and badge
                // unchanged.
                if (null != getReqeustInfoResponse && getReqeustInfoResponse.getStatus() != null) {
                    updateStatus(getReqeustInfoResponse.getStatus());
                }
                break;
            // Covers a successful approve or reject: after the toast, a fresh status query
            // switches the view to the matching finished badge.
            default:
                ToastManager.toast(getActivity(), R.string.toast_do_success);
                getApplyStatus();
                break;
        }
        return true;
    }

    // Button states: 1 = normal, 2 = in progress
    @Override
    public boolean onRestError(RestRequestBase restRequestBase, int errCode, String errDesc) {
        // A failed approve or reject puts its button back to normal so it can be pressed again. A
        // failed status query changes nothing here.
        switch (restRequestBase.getId()) {
            case REST_ID_APPROVE:
                mBtnAgree.updateState(1);
                break;
            case REST_ID_REJECT:
                mBtnRefuse.updateState(1);
                break;
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase restRequestBase, RestRequestBase.RestState restState) {
        // RUNNING puts the matching button into its in-progress state, or shows the page progress
        // for the status query. DONE and QUIT undo that for the same request id.
        switch (restState) {
            case RUNNING:
                switch (restRequestBase.getId()) {
                    case REST_ID_APPROVE:
                        mBtnAgree.updateState(2);
                        break;
                    case REST_ID_REJECT:
                        mBtnRefuse.updateState(2);
                        break;
                    case NET_JOB_GET_REQUEST_INFO:
                        showProgress();
                        break;
                }
                break;
            case DONE:
            case QUIT:
                switch (restRequestBase.getId()) {
                    case REST_ID_APPROVE:
                        mBtnAgree.updateState(1);
                        break;
                    case REST_ID_REJECT:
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
