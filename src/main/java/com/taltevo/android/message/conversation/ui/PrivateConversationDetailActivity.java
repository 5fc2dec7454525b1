/*
 * Shows detail settings for a one-to-one conversation: a clear-history action and a do-not-disturb
 * switch. On creation it reads the session identifier and target user id from the intent and
 * fetches the current mute setting, and toggling the switch sends an update. Both REST replies
 * arrive in onRestComplete, told apart by request id, and set mIsNotificationMute. That value is
 * then saved as assist info and, after an update, copied into the session's message snapshot. On
 * an update error or QUIT state, the switch is reset to mIsNotificationMute, the last value the
 * server returned.
 */
package com.taltevo.android.message.conversation.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.message.conversation.ConversationUtils;
import com.taltevo.android.message.conversation.data.AssistInfo;
import com.taltevo.android.message.conversation.data.MessageSnapshot;
import com.taltevo.android.rest.user.GetUserNotificationSettingRequest;
import com.taltevo.android.rest.user.UpdateUserNotificationSettingRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.common.EntityType;
import com.taltevo.rest.user.GetUserNotificationSettingCommand;
import com.taltevo.rest.user.GetUserNotificationSettingRestResponse;
import com.taltevo.rest.user.UpdateUserNotificationSettingCommand;
import com.taltevo.rest.user.UpdateUserNotificationSettingRestResponse;
import com.taltevo.rest.user.UserMuteNotificationFlag;
import com.taltevo.rest.user.UserNotificationSettingDTO;

import java.util.ArrayList;

public class PrivateConversationDetailActivity extends BaseFragmentActivity implements RestCallback {
    /**
     * Request ids are set on each request and matched in the callbacks to tell the fetch from the
     * update.
     */
    private final int REST_GET_NOTIFICATION_SETTING = 1;
    private final int REST_UPDATE_NOTIFICATION_SETTING = 2;

    private SwitchCompat mSwitchNoDisturb;
    private BottomDialog mBottomDialog;

    private String mSessionIdentifier;
    private Long mTargetId;
    /**
     * Holds the last mute state the server returned; it starts false and is the value the switch
     * falls back to.
     */
    private boolean mIsNotificationMute = false;

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View view) {
            switch (view.getId()){
                case R.id.layout_clear_conversation:
                    handleClearConversation();
                    break;
                case R.id.switch_no_disturb:
                    updateNotificationSetting();
                    break;
            }
        }
    };


    /**
     * Starts the screen; targetId is the user whose notification setting is read and changed.
     */
    public static void actionActivity(Activity activity, String sessionIdentifier, Long targetId){
        Intent intent = new Intent();
        intent.setClass(activity, PrivateConversationDetailActivity.class);
        intent.putExtra("sessionIdentifier", sessionIdentifier);
        intent.putExtra("targetId", targetId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_conversation_detail);

        // parseArgument must run before the fetch, since the command uses mTargetId. initViews
        // must run before the reply, because the callback writes to mSwitchNoDisturb.
        parseArgument();
        initViews();
        initListeners();
        getNotificationSetting();
    }

    private void parseArgument(){
        mSessionIdentifier = getIntent().getStringExtra("sessionIdentifier");
        // A missing targetId becomes 0.
        mTargetId = getIntent().getLongExtra("targetId", 0);
    }

    private void initViews(){
        mSwitchNoDisturb = (SwitchCompat) findViewById(R.id.switch_no_disturb);

    }

    private void initListeners(){
        findViewById(R.id.layout_clear_conversation).setOnClickListener(mMildClickListener);
        findViewById(R.id.switch_no_disturb).setOnClickListener(mMildClickListener);

    }

    private void handleClearConversation(){
        // Built once with a single item of id 0 and reused on later taps.
        if (mBottomDialog == null) {
            ArrayList<BottomDialogItem> items = new ArrayList<>();
            items.add(new BottomDialogItem(0, R.string.conversation_clear_records, 1));
            mBottomDialog = new BottomDialog(this, items, new BottomDialog.OnBottomDialogClickListener() {
                @Override
                public void onClick(BottomDialogItem item) {
                    if(item.id == 0){
                        TaltevoApp.getUserMessageApp().clearConversation(mSessionIdentifier);
                    }
                }
            });
        }
        mBottomDialog.show();
    }

    private void getNotificationSetting(){
        GetUserNotificationSettingCommand cmd = new GetUserNotificationSettingCommand();
        cmd.setTargetId(mTargetId);
        cmd.setTargetType(EntityType.USER.getCode());
        GetUserNotificationSettingRequest request = new GetUserNotificationSettingRequest(this, cmd);
        request.setRestCallback(this);
        request.setId(REST_GET_NOTIFICATION_SETTING);
        executeRequest(request.call());
    }

    private void updateNotificationSetting(){
        UpdateUserNotificationSettingCommand cmd = new UpdateUserNotificationSettingCommand();
        // A SwitchCompat toggles itself before its click listener runs, so the checked state is
        // the requested new value: checked sends MUTE, unchecked sends NONE.
        cmd.setMuteFlag(mSwitchNoDisturb.isChecked() ? UserMuteNotificationFlag.MUTE.getCode() : UserMuteNotificationFlag.NONE.getCode());
        cmd.setTargetId(mTargetId);
        cmd.setTargetType(EntityType.USER.getCode());
        UpdateUserNotificationSettingRequest request = new UpdateUserNotificationSettingRequest(this, cmd);
        request.setRestCallback(this);
        request.setId(REST_UPDATE_NOTIFICATION_SETTING);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        hideProgress();
        // Progress is hidden for every reply, though only the update shows it.
        switch (request.getId()){
            case REST_GET_NOTIFICATION_SETTING:
                GetUserNotificationSettingRestResponse getResponse = (GetUserNotificationSettingRestResponse) response;
                UserNotificationSettingDTO getSettingResponse = getResponse.getResponse();
                // A null body or null mute flag leaves the switch and the stored state unchanged.
                if(getSettingResponse != null && getSettingResponse.getMuteFlag() != null){
                    mIsNotificationMute = getSettingResponse.getMuteFlag().byteValue() == UserMuteNotificationFlag.MUTE.getCode();
                    mSwitchNoDisturb.setChecked(mIsNotificationMute);
                    saveAssistInfo();
                }
                break;

            case REST_UPDATE_NOTIFICATION_SETTING:
                UpdateUserNotificationSettingRestResponse updateResponse = (UpdateUserNotificationSettingRestResponse) response;
                UserNotificationSettingDTO updateSettingDTO = updateResponse.getResponse();
                if(updateSettingDTO != null && updateSettingDTO.getMuteFlag() != null){
                    mIsNotificationMute = updateSettingDTO.getMuteFlag().byteValue() == UserMuteNotificationFlag.MUTE.getCode();
                    saveAssistInfo();
                    // The stored snapshot for this session takes the new mute state; if no
                    // snapshot exists, nothing is written.
                    MessageSnapshot snapshots = ConversationUtils.getMessageSnapshots(this, mSessionIdentifier);
                    if(snapshots != null){
                        snapshots.isMute = mIsNotificationMute;
                        ConversationUtils.updateSnapshots(this, snapshots);
                    }
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        hideProgress();
        switch (request.getId()) {
            case REST_UPDATE_NOTIFICATION_SETTING:
                // The switch returns to the last confirmed state after a failed update; fetch
                // errors leave it as it is.
                mSwitchNoDisturb.setChecked(mIsNotificationMute);
                break;
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state){
            case RUNNING:
                // Only the update shows a progress indicator; the initial fetch runs without one.
                if(request.getId() == REST_UPDATE_NOTIFICATION_SETTING) {
                    showProgress();
                }
                break;
            case QUIT:
                hideProgress();
                // On QUIT the switch is also reset to the confirmed state, so an update that ends
                // without a reply does not leave it showing an unsaved value.
                if(request.getId() == REST_UPDATE_NOTIFICATION_SETTING) {
                    mSwitchNoDisturb.setChecked(mIsNotificationMute);
                }
                break;
        }
    }

    private void saveAssistInfo(){
        AssistInfo info = new AssistInfo();
        info.sessionIdentifier = mSessionIdentifier;
        // The key embeds the target id and the value is 1 for muted, 0 otherwise. For target 42
        // while muted, the pair is user/message/mute/42 and 1.
        info.tagKey = "user/message/mute/" + mTargetId;
        info.tagValue = String.valueOf(mIsNotificationMute ? 1 : 0);
        TaltevoApp.getUserMessageApp().getAssistInfoProvider().saveInfo(info);
    }
}
