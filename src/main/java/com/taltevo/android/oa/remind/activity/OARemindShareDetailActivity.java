/*
 * Shows one reminder that another user has shared, and lets the current user add it to or remove
 * it from their own reminders. The launch extras supply the reminder id and the sharing user's id.
 * After the views are built and a loading state is shown, a delayed step wires the add/remove row
 * and requests the detail. Every request is tagged with this activity's toString(), and its
 * request id routes the result through onRestComplete, onRestError or onRestStateChanged. The
 * subscription state is kept in mRemindSubscribeStatus; it is set from the detail response and
 * from each add or remove result, and updateSubscribeStatus redraws the row from it.
 */
package com.taltevo.android.oa.remind.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.oa.remind.rest.GetRemindDetailRequest;
import com.taltevo.android.oa.remind.rest.SubscribeShareRemindRequest;
import com.taltevo.android.oa.remind.rest.UnSubscribeShareRemindRequest;
import com.taltevo.android.oa.remind.utils.OARemindDateUtil;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.ToastManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.remind.GetRemindCommand;
import com.taltevo.rest.remind.GetRemindDetailRestResponse;
import com.taltevo.rest.remind.RemindDTO;
import com.taltevo.rest.remind.RemindStatus;
import com.taltevo.rest.remind.SubscribeShareRemindCommand;
import com.taltevo.rest.remind.SubscribeStatus;
import com.taltevo.rest.remind.UnSubscribeShareRemindCommand;

public class OARemindShareDetailActivity extends BaseFragmentActivity implements RestCallback, Progress.Callback {

    /**
     * Each outgoing request is stamped with one of these ids, and the callbacks switch on it to
     * tell which call finished, so the three values must stay distinct.
     */
    private final static int REQUEST_SUBSCRIBE_REMIND = 1;
    private final static int REQUEST_GET_REMIND_DETAIL = 2;
    private final static int REQUEST_UNSUBSCIBE_SHARE_REMIND = 3;

    private final static String KEY_REMIND_DTO = "remind_dto";

    private Progress mOARemindProgress;
    private Handler mHandler;
    private FrameLayout mOARemindContainer;
    private LinearLayout mOARemindContentContainer;
    private RelativeLayout mRlOARemindDone;
    private TextView mTvOARemindTitle;
    private TextView mTvOARemindDate;
    private TextView mTvOARemindAuthor;
    private TextView mTvOARemindHint;
    private RelativeLayout mRlOARemindAdd;
    private TextView mTvOARemindAdd;
    private TextView mTvOARemindRemove;
    /**
     * Last known subscription code. It stays null until the detail arrives, and any value above
     * the UN_SUBSCRIBE code counts as subscribed.
     */
    private Byte mRemindSubscribeStatus;
    /**
     * Both ids stay null when the extra is missing or not positive.
     */
    private Long mRemindId;
    private Long mRemindUserId;

    /**
     * Route entry that forwards the given bundle unchanged as intent extras. The declared long
     * params are the two keys parseArgument reads.
     */
    @Router(value = {"remind/share-detail"},longParams = {"remindId","remindUserId"})
    public static void actionActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, OARemindShareDetailActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oa_remind_share_detail);
        initialize();
    }

    @Override
    protected void onDestroy() {
        // All three request methods use this.toString() as the tag, so this cancels every request
        // this screen started.
        RestRequestManager.cancelAll(this.toString());
        if (mHandler != null) {
            // Removing the posted start task here keeps a destroy within the first 300 ms from
            // sending the detail request afterwards.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void initialize() {
        mHandler = new Handler();
        parseArgument();
        initViews();
        // The click listener and the first request wait 300 ms after the views are built, so the
        // add/remove row does nothing until then.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initListener();
                initData();
            }
        }, 300L);
    }

    private void parseArgument() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // A missing key or a value of 0 leaves the field null, so the commands built later
            // carry null rather than 0.
            long remindId = bundle.getLong("remindId", 0);
            if(remindId > 0) {
                mRemindId = remindId;
            }
            long remindUserId = bundle.getLong("remindUserId", 0);
            if(remindUserId > 0){
                mRemindUserId = remindUserId;
            }
        }
    }

    private void initViews() {
        mOARemindContainer = findViewById(R.id.container);
        mOARemindContentContainer = (LinearLayout) findViewById(R.id.content_container);
        mRlOARemindDone = findViewById(R.id.relative_oa_remind_done);
        mTvOARemindTitle = (TextView) findViewById(R.id.tv_oa_remind_title);
        mTvOARemindDate = (TextView) findViewById(R.id.tv_oa_remind_date);
        mTvOARemindAuthor = (TextView) findViewById(R.id.tv_oa_remind_author);
        mTvOARemindHint = (TextView) findViewById(R.id.tv_oa_remind_hint);
        mRlOARemindAdd = findViewById(R.id.relative_oa_remind_add);
        mTvOARemindAdd = (TextView) findViewById(R.id.tv_oa_remind_add);
        mTvOARemindRemove = (TextView) findViewById(R.id.tv_oa_remind_remove);
        // Progress is attached to the outer container and the content container and starts in
        // loading. The detail response later switches it to success or to an error page.
        mOARemindProgress = new Progress(this,this);
        mOARemindProgress.attach(mOARemindContainer,mOARemindContentContainer);
        mOARemindProgress.loading();
    }

    private void initListener() {
        mRlOARemindAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle. A known status above UN_SUBSCRIBE sends the remove request;
                // otherwise, including null before the detail has loaded, it sends the add
                // request.
                if(mRemindSubscribeStatus != null && mRemindSubscribeStatus > SubscribeStatus.UN_SUBSCRIBE.getCode()){
                    unSubscribeShareRemind();
                }else {
                    subscribeShareRemind();
                }
            }
        });
    }

    private void initData() {
        getRemindDetail();
    }

    private void getRemindDetail() {
        GetRemindCommand cmd = new GetRemindCommand();
        cmd.setId(mRemindId);
        // The owner is the current entity context id, the same value the add and remove commands
        // use.
        cmd.setOwnerId(EntityHelper.getEntityContextId());
        cmd.setUserId(mRemindUserId);

        GetRemindDetailRequest request = new GetRemindDetailRequest(TaltevoApp.getContext(), cmd);
        request.setId(REQUEST_GET_REMIND_DETAIL);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), this.toString());
    }

    private void subscribeShareRemind() {
        SubscribeShareRemindCommand cmd = new SubscribeShareRemindCommand();
        cmd.setRemindId(mRemindId);
        cmd.setRemindUserId(mRemindUserId);
        cmd.setOwnerId(EntityHelper.getEntityContextId());

        SubscribeShareRemindRequest request = new SubscribeShareRemindRequest(TaltevoApp.getContext(),cmd);
        request.setId(REQUEST_SUBSCRIBE_REMIND);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(),this.toString());
    }

    private void unSubscribeShareRemind(){
        UnSubscribeShareRemindCommand cmd = new UnSubscribeShareRemindCommand();
        cmd.setRemindId(mRemindId);
        // Unlike the add command, the remove command sends no remindUserId.
        cmd.setOwnerId(EntityHelper.getEntityContextId());

        UnSubscribeShareRemindRequest request = new UnSubscribeShareRemindRequest(TaltevoApp.getContext(),cmd);
        request.setId(REQUEST_UNSUBSCIBE_SHARE_REMIND);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(),this.toString());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        request.setRestCallback(null);
        switch (request.getId()){
            case REQUEST_GET_REMIND_DETAIL:
                GetRemindDetailRestResponse getRemindDetailRestResponse = (GetRemindDetailRestResponse) response;
                RemindDTO remindDTO = getRemindDetailRestResponse.getResponse();
                // A successful response with no DTO gets the same deleted-reminder page as error
                // code 10001 in onRestError.
                if(remindDTO == null){
                    mOARemindProgress.error(R.drawable.uikit_blankpage_error_interface_icon, "此日程已被删除", null);
                }else {
                    parseRemind(remindDTO);
                    mOARemindProgress.loadingSuccess();
                }
                break;
            case REQUEST_SUBSCRIBE_REMIND:
                ToastManager.show(OARemindShareDetailActivity.this,"添加成功");
                // The status is set locally instead of being refetched, so an add or remove result
                // only flips the row's labels.
                mRemindSubscribeStatus = SubscribeStatus.SUBSCRIBE.getCode();
                updateSubscribeStatus();
                break;
            case REQUEST_UNSUBSCIBE_SHARE_REMIND:
                ToastManager.show(OARemindShareDetailActivity.this,"移除成功");
                mRemindSubscribeStatus = SubscribeStatus.UN_SUBSCRIBE.getCode();
                updateSubscribeStatus();
                break;
        }
        // Every branch returns false.
        return false;
    }

    private void updateSubscribeStatus() {
        // Subscribed hides the hint and the add label and shows remove; anything else, including
        // null, shows the hint and add. Both labels sit in mRlOARemindAdd, so the one row serves
        // as both buttons.
        if(mRemindSubscribeStatus != null && mRemindSubscribeStatus > SubscribeStatus.UN_SUBSCRIBE.getCode()) {
            mTvOARemindHint.setVisibility(View.GONE);
            mTvOARemindAdd.setVisibility(View.GONE);
            mTvOARemindRemove.setVisibility(View.VISIBLE);
        }else {
            mTvOARemindHint.setVisibility(View.VISIBLE);
            mTvOARemindAdd.setVisibility(View.VISIBLE);
            mTvOARemindRemove.setVisibility(View.GONE);
        }
    }

    private void parseRemind(RemindDTO remindDTO) {
        mTvOARemindTitle.setText(remindDTO.getPlanDescription());
        Long planDate = remindDTO.getPlanDate();
        // A null or non-positive plan date hides the date line entirely.
        if(planDate != null && planDate > 0) {
            mTvOARemindDate.setVisibility(View.VISIBLE);
            mTvOARemindDate.setText(OARemindDateUtil.formatShareDate(planDate));
            // Both sides pass through getDateMillis before comparing. The date is red only when
            // the plan's value is earlier than the current time's and the status is not the DONE
            // code; otherwise it is dark gray.
            if(OARemindDateUtil.getDateMillis(planDate) < OARemindDateUtil.getDateMillis(System.currentTimeMillis()) && remindDTO.getStatus() != RemindStatus.DONE.getCode()) {
                mTvOARemindDate.setTextColor(TaltevoApp.getContext().getResources().getColor(R.color.sdk_color_red));
            }else {
                mTvOARemindDate.setTextColor(TaltevoApp.getContext().getResources().getColor(R.color.sdk_color_gray_dark));
            }
        }else {
            mTvOARemindDate.setVisibility(View.GONE);
        }
        String contactName = remindDTO.getContactName();
        mTvOARemindAuthor.setText(contactName);
        Byte status = remindDTO.getStatus();
        // The done marker is hidden for a null status or the UNDO code, and shown for any other
        // code.
        if(status == null || status == RemindStatus.UNDO.getCode()){
            mRlOARemindDone.setVisibility(View.GONE);
        }else {
            mRlOARemindDone.setVisibility(View.VISIBLE);
        }

        // The server's track status seeds the add/remove toggle.
        mRemindSubscribeStatus = remindDTO.getTrackStatus();
        updateSubscribeStatus();
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String message) {
        request.setRestCallback(null);
        switch (request.getId()){
            // Add and remove failures only show a toast; the status and the labels keep their
            // previous state.
            case REQUEST_SUBSCRIBE_REMIND:
                ToastManager.show(OARemindShareDetailActivity.this,"添加失败");
                break;
            case REQUEST_UNSUBSCIBE_SHARE_REMIND:
                ToastManager.show(OARemindShareDetailActivity.this,"移除失败");
                break;
            case REQUEST_GET_REMIND_DETAIL:
                // Only the detail request maps error codes to pages. 10001 and 10002 each get
                // their own icon and message, and every other code gets the default error. The
                // listed codes return true and the default returns false.
                switch (errorCode){
                    case 10000:
                        mOARemindProgress.error();
                        return true;
                    case 10001:
                        mOARemindProgress.error(R.drawable.uikit_blankpage_error_interface_icon,
                                "此日程已被删除", null);
                        return true;
                    case 10002:
                        mOARemindProgress.error(R.drawable.uikit_blankpage_only_inside_icon,
                                "此日程已取消共享",null);
                        return true;
                    case 10003:
                        mOARemindProgress.error();
                        return true;
                    default:
                        mOARemindProgress.error();
                        return false;
                }
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state){
            // QUIT is handled only for add and remove, with the same toast as an error. A detail
            // request that quits leaves the loading page as it was.
            case QUIT:
                request.setRestCallback(null);
                switch (request.getId()) {
                    case REQUEST_SUBSCRIBE_REMIND:
                        ToastManager.show(OARemindShareDetailActivity.this, "添加失败");
                        break;
                    case REQUEST_UNSUBSCIBE_SHARE_REMIND:
                        ToastManager.show(OARemindShareDetailActivity.this, "移除失败");
                        break;
                }
                break;
        }
    }

    /**
     * This screen takes no action on any of the three Progress hooks.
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
