/*
 * A read-only profile page for one user, opened by actionActivity with a user id. onCreate builds
 * the views and a UiSceneView in the loading state, then requests that user's snapshot. The REST
 * callbacks either fill the fields through updateUI or switch the scene to failed, and a retry
 * sends the same request again. The loaded UserInfo is kept in a field so the avatar and
 * private-message clicks can use it later.
 */
package com.taltevo.android.user.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.gallery.ImageViewerActivity;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.rest.user.GetUserSnapshotInfoRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.user.GetUserSnapshotInfoCommand;
import com.taltevo.rest.user.GetUserSnapshotInfoRestResponse;
import com.taltevo.rest.user.UserInfo;

public class UserInfoActivity extends BaseFragmentActivity implements RestCallback, UiSceneView.OnUiSceneRetryListener {
    /**
     * Intent extra that carries the user id as a long.
     */
    private static final String KEY_USER_ID = "key_user_id";

    private ViewGroup mRoot;
    private ScrollView mContentView;

    private NetworkImageView avatar;
    private TextView name;
    private TextView address;
    private TextView profession;
    private TextView signature;

    private ImageView gender;

    private UiSceneView mUiSceneView;
    /**
     * Stays null until a response arrives; both click paths that read it check for null.
     */
    private UserInfo userInfo;
    /**
     * Read once from the Intent. A missing extra gives 0, which getUserSnapShotInfo treats as
     * having no user.
     */
    private long userId;

    public static void actionActivity(Context context, long uid) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra(KEY_USER_ID, uid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_user_info);
        initView();
        initData();
    }

    private void initView() {
        // The root is cast to FrameLayout, and the UiSceneView's own view is added to it as the
        // last child below.
        mRoot = (FrameLayout) findViewById(R.id.layout_root);
        mContentView = (ScrollView) findViewById(R.id.layout_content);

        avatar = (NetworkImageView) findViewById(R.id.user_info_iv_avatar);
        name = (TextView) findViewById(R.id.user_info_tv_name);
        address = (TextView) findViewById(R.id.user_info_tv_address);
        profession = (TextView) findViewById(R.id.user_info_tv_profession);
        signature = (TextView) findViewById(R.id.user_info_tv_signature);
        gender = (ImageView) findViewById(R.id.user_info_iv_gender);

        findViewById(R.id.back).setOnClickListener(mMildClickListener);
        findViewById(R.id.user_info_iv_avatar).setOnClickListener(mMildClickListener);
        findViewById(R.id.btn_msg_private).setOnClickListener(mMildClickListener);

        // Built around mContentView and put in LOADING at once; this activity is its retry
        // listener.
        mUiSceneView = new UiSceneView(this, mContentView);
        mUiSceneView.setOnRetryListener(this);
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
        if (mUiSceneView.getView() != null) {
            mRoot.addView(mUiSceneView.getView());
        }
    }

    private void initData() {
        userId = getIntent().getLongExtra(KEY_USER_ID, 0);
        getUserSnapShotInfo();
    }

    private void getUserSnapShotInfo() {
        // An id of 0 or less fails at once with no network call, so a retry also shows the failure
        // again.
        if (userId > 0) {
            GetUserSnapshotInfoCommand cmd = new GetUserSnapshotInfoCommand();
            cmd.setUid(userId);
            GetUserSnapshotInfoRequest request = new GetUserSnapshotInfoRequest(this, cmd);
            request.setRestCallback(this);
            // The result comes back through onRestComplete or onRestError on this activity.
            executeRequest(request.call());
        } else {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
        }
    }

    private void updateUI(UserInfo userInfo) {
        // A null user in the response is handled like a failed load.
        if (null != userInfo) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
            RequestManager.applyPortrait(avatar, R.color.bg_transparent,
                    R.drawable.default_avatar_person, userInfo.getAvatarUrl());

            // The trimmed nickname is preferred, and the account name is used when the nickname is
            // flagged by Utils.isNullString.
            if (Utils.isNullString(userInfo.getNickName())) {
                name.setText(userInfo.getAccountName());
            } else {
                name.setText(userInfo.getNickName().trim());
            }

            String addressStr = userInfo.getCommunityName();
            address.setText(Utils.isNullString(addressStr) ? "" : addressStr);
            profession.setText(userInfo.getOccupation());
            signature.setText(userInfo.getStatusLine());

            // Female and male get their icon set as the view background; a null or any other
            // gender hides the icon.
            Gender genderValue = Gender.fromCode(userInfo.getGender());
            if (genderValue == null) {
                gender.setVisibility(View.GONE);
            } else {
                switch (genderValue) {
                    case FEMALE:
                        gender.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.ic_gender_female));
                        break;
                    case MALE:
                        gender.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.ic_gender_male));
                        break;
                    default:
                        gender.setVisibility(View.GONE);
                        break;
                }
            }
        } else {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
        }
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()){
                case R.id.user_info_iv_avatar:
                    // The viewer opens even before data has loaded, with an empty URL in that
                    // case.
                    ImageViewerActivity.activeActivity(
                            UserInfoActivity.this,
                            null == userInfo ? "" : userInfo.getAvatarUrl());
                    break;
                case R.id.back:
                    finish();
                    break;
                case R.id.btn_msg_private:
                    // The nickname is passed only when present; otherwise the overload that takes
                    // just the user id is used.
                    if (userInfo != null && !Utils.isNullString(userInfo.getNickName())) {
                        ConversationActivity.actionConversation(UserInfoActivity.this,
                                5, userId, userInfo.getNickName());
                    } else {
                        ConversationActivity.actionConversation(UserInfoActivity.this,
                                5, userId);
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // The cast relies on this callback receiving only GetUserSnapshotInfoRequest responses,
        // the single request this activity issues.
        userInfo = ((GetUserSnapshotInfoRestResponse)response).getResponse();
        updateUI(userInfo);
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            default:
                break;
        }
    }

    @Override
    public void onUiSceneRetry() {
        // A retry reuses the userId stored in initData.
        getUserSnapShotInfo();
    }
}
