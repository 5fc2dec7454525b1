/*
 * Lets a signed-in user complete their profile (nickname, gender and an optional avatar), then
 * saves it to the server and the local user cache. The form starts filled from the cached
 * UserInfo. Tapping the avatar opens a bottom dialog; choosing camera or album asks for the
 * permission if needed, runs PicturePicker into a fresh temp file, and uploads that file once the
 * picker returns RESULT_OK. The uploaded avatar URI is held in a field and only sent when the
 * commit menu item passes check(). Leaving without a successful save takes the user offline and
 * back to the logon screen.
 */
package com.taltevo.android.user.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.gallery.picturepicker.PicturePicker;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.user.SetUserInfoRequest;
import com.taltevo.android.sdk.widget.CleanableEditText;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.tools.NotificationUtils;
import com.taltevo.android.tools.PermissionUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.user.profile.Gender;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.UploadRequest;
import com.taltevo.android.volley.vendor.UploadRestCallback;
import com.taltevo.android.volley.vendor.response.UploadRestResponse;
import com.taltevo.android.volley.vendor.storage.UploadedUri;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.user.SetUserInfoCommand;
import com.taltevo.rest.user.UserInfo;

import java.io.File;
import java.util.ArrayList;

/**
 *
 * 修改用户信息
 * */

public class AccountInfoCompleteActivity extends BaseFragmentActivity implements RestCallback , UploadRestCallback, PermissionUtils.PermissionListener {

    /**
     * Id of the set-user-info request, matched in onRestComplete; it shares the value 1 with the
     * picker request code, but the two arrive through different callbacks.
     */
    private static final int REST_UPDATE_USER_INFO = 1;
    /**
     * Must equal the literal request code 1 that every PicturePicker.action call in this class
     * passes, or onActivityResult would never start the upload.
     */
    private static final int REQUEST_CODE_PORTRAIT = 1;
    private static final int REQUEST_PERMISSION_FOR_CAMERA = 2;
    /**
     * Permission request codes, dispatched in onPermissionGranted to pick the album or camera
     * source.
     */
    private static final int REQUEST_PERMISSION_FOR_STORAGE = 1;

    private RadioGroup radioGroup;
    private CleanableEditText etAlias;
    private CircleImageView imgAvatar;
    private BottomDialog avatarDialog;
    /**
     * Set by onUploadComplete and sent by setUserInfo; null means no new avatar, so the server
     * request and cache update leave the avatar untouched.
     */
    private UploadedUri uploadedAvatarUri;
    /**
     * Path of the temp file the picker writes to, renewed on each dialog choice and read by
     * uploadAvatar and by onPermissionGranted after a permission prompt.
     */
    private String avatarPath;
    /**
     * Set only after the server accepts the update; onDestroy reads it to decide whether to go
     * offline.
     */
    private boolean accountInfoCompleted = false;
    private static final int INDEX_CAMERA = 0;
    private static final int INDEX_ALBUM = 1;
    private static final int INDEX_CANCEL = 2;


    /**
     * Started for a result; the caller receives RESULT_OK only after a successful save.
     */
    public static void request(Activity context, int requestCode) {
        Intent intent = new Intent(context, AccountInfoCompleteActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_accomplete);

        // The home button is not left to finish the screen by itself; onOptionsItemMildSelected
        // sends it through onBackPressed so the user is taken offline.
        setSupportHomeButtonFinish(false);
        imgAvatar = (CircleImageView)findViewById(R.id.img_avatar);
        etAlias = (CleanableEditText)findViewById(R.id.et_alias);
        radioGroup = (RadioGroup)findViewById(R.id.radio_group);
        // Clears any error mark on the nickname field when it gains focus.
        etAlias.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) etAlias.setError(null);
            }
        });

        imgAvatar.setOnClickListener(mMildClickListener);
        fillInfo();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_commit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_commit:
                // The commit item sends the request only when the nickname passes check();
                // otherwise check has already shown a toast.
                if (check()) setUserInfo();
                break;
            default:return super.onOptionsItemMildSelected(item);
        }
        return true;
    }

    /**
     * Going back counts as giving up: the session is dropped and the logon screen is opened before
     * this screen closes.
     */
    @Override
    public void onBackPressed() {
        offline();
        LogonActivity.actionActivity(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        //未完善信息则下线 (only when the screen closes, not when it is recreated, e.g. on rotation)
        if (!accountInfoCompleted && isFinishing()) offline();
        super.onDestroy();
    }
    /**
     * Ends the session: cancels notification 1, marks the user offline in preferences, clears the
     * session id and disconnects the client controller.
     */
    private void offline(){
        NotificationUtils.cancelNotification(this, 1);
        LocalPreferences.offLine(this);
        StaticUtils.setSessionId("");
        TaltevoApp.getClientController().disconnect(true);
    }
    /**
     * 填充信息(头像、昵称、性别)
     * */
    private void fillInfo() {
        // Nothing is filled when the cache has no user, and gender codes other than male or female
        // leave the radio group unchecked.
        UserInfo userInfo = UserCacheSupport.get(this);
        //昵称
        if (userInfo != null) {
            String nickName = userInfo.getNickName();
            if (!Utils.isNullString(nickName)) {
                etAlias.setText(nickName.trim());
                // Puts the cursor after the trimmed text, e.g. " Tom " shows as "Tom" with the
                // cursor at 3.
                etAlias.setSelection(nickName.trim().length());
            }
            //性别
            Byte gender = userInfo.getGender();
            if (gender != null) {
                switch (Gender.fromCode(gender)) {
                    case MALE:
                        radioGroup.check(R.id.rbtn_male);
                        break;
                    case FEMALE:
                        radioGroup.check(R.id.rbtn_female);
                        break;
                }
            }
            // Only a non-null avatar URL is loaded; otherwise the layout's default image stays.
            if (userInfo.getAvatarUrl() != null) RequestManager.applyPortrait(imgAvatar, R.drawable.logon_avatar_empty_selector, userInfo.getAvatarUrl());
        }
    }

    /**
     * Called after a permission prompt succeeds; it repeats the picker launch that AvatarListener
     * deferred, reusing the temp path chosen there.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        switch (requestCode) {
            case REQUEST_PERMISSION_FOR_STORAGE:
                PicturePicker.action(AccountInfoCompleteActivity.this, 1, PicturePicker.TYPE.TYPE_ALBUM, 400, 400, avatarPath);
                break;
            case REQUEST_PERMISSION_FOR_CAMERA:
                PicturePicker.action(AccountInfoCompleteActivity.this, 1, PicturePicker.TYPE.TYPE_CAMERA, 400, 400, avatarPath);
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // When PermissionUtils does not report the result as its own, the framework's default
        // handling runs.
        if (!PermissionUtils.onRequestPermissionResult(requestCode, permissions, grantResults, this)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 点击事件
     * */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            // The dialog is built on the first tap and reused after; it offers only album and
            // camera.
            if (avatarDialog == null) {
                ArrayList<BottomDialogItem> items = new ArrayList<>();
                items.add(new BottomDialogItem(INDEX_ALBUM, R.string.picture_album));
                items.add(new BottomDialogItem(INDEX_CAMERA, R.string.picture_camera));
                AccountInfoCompleteActivity.this.avatarDialog = new BottomDialog(AccountInfoCompleteActivity.this, items, new AvatarListener());
            }
            avatarDialog.show();
        }
    };
    private class AvatarListener implements BottomDialog.OnBottomDialogClickListener {
        @Override
        public void onClick(BottomDialogItem item) {
            if (item.id == 65536)
                return;
            // Each choice gets a new temp file named with the current time, so an earlier picture
            // is not overwritten.
            File file = FileManager.getTempFile(TaltevoApp.getContext(), "portrait_tmp_" + System.currentTimeMillis() + ".jpg");
            avatarPath = file.toString();
            // Without the permission, only a request is made here; the picker is launched later
            // from onPermissionGranted.
            if (item.id == INDEX_CAMERA) {
                if (!PermissionUtils.hasPermissionForCamera(AccountInfoCompleteActivity.this)) {
                    PermissionUtils.requestPermissions(AccountInfoCompleteActivity.this, PermissionUtils.PERMISSION_CAMERA, null, null, REQUEST_PERMISSION_FOR_CAMERA);
                }else {
                    PicturePicker.action(AccountInfoCompleteActivity.this, 1, PicturePicker.TYPE.TYPE_CAMERA, 400, 400, avatarPath);
                }
            } else if (item.id == INDEX_ALBUM) {
                if (!PermissionUtils.hasPermissionForStorage(AccountInfoCompleteActivity.this)) {
                    PermissionUtils.requestPermissions(AccountInfoCompleteActivity.this, PermissionUtils.PERMISSION_STORAGE, null, null, REQUEST_PERMISSION_FOR_STORAGE);
                }else {
                    PicturePicker.action(AccountInfoCompleteActivity.this, 1, PicturePicker.TYPE.TYPE_ALBUM, 400, 400, avatarPath);
                }
            }
        }
    }

    /**
     * 上传头像数据
     * */
    private void uploadAvatar() {
        // Uploads only if the picker actually produced the file; a missing file does nothing and
        // shows no progress.
        if (avatarPath != null && new File(avatarPath).exists()) {
            UploadRequest request = new UploadRequest(this, avatarPath,this);
            request.setNeedCompress(true);
            request.call();
            this.showProgressDialog(2);
        }
    }

    /**
     * check nickName is valid
     * */
    private boolean check() {
        boolean moveFurther = false;
        if (etAlias.getText() == null || Utils.isNullString(etAlias.getText().toString())) {
            ToastManager.showToastShort(this, getString(R.string.nick_name_empty_hint));
        } else if (etAlias.getText().toString().length() > 16) {//16位约束
            ToastManager.showToastShort(this, getString(R.string.info_editor_error));
        } else {
            moveFurther = true;
        }
        return moveFurther;
    }

    /**
     * Maps the checked radio button to a gender code; with nothing checked (id -1) the result is
     * SECRET.
     */
    private byte getGender() {
        int gender = radioGroup.getCheckedRadioButtonId();
        byte g;
        if (gender == R.id.rbtn_male) {
            g = Gender.MALE.getCode();
        } else if (gender == R.id.rbtn_female) {
            g = Gender.FEMALE.getCode();
        } else {
            g = Gender.SECRET.getCode();
        }
        return g;
    }

    /**
     * The nickname is sent as typed, untrimmed, and avatar fields are added only if a new avatar
     * has been uploaded.
     */
    private void setUserInfo() {
        SetUserInfoCommand cmd = new SetUserInfoCommand();
        if (uploadedAvatarUri != null) {
            cmd.setAvatarUri(uploadedAvatarUri.getUri());
            cmd.setAvatarUrl(uploadedAvatarUri.getUrl());
        }
        cmd.setNickName(etAlias.getText().toString());
        cmd.setGender(getGender());
        SetUserInfoRequest request = new SetUserInfoRequest(this, cmd);
        request.setId(REST_UPDATE_USER_INFO);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()){
            case REST_UPDATE_USER_INFO:
                // The cache gets the same values that were sent, read again from the form, so it
                // matches the server without parsing the response.
                UserInfo userInfo = UserCacheSupport.get(this);
                userInfo.setGender(getGender());
                userInfo.setNickName(etAlias.getText().toString());
                if (uploadedAvatarUri != null) {
                    userInfo.setAvatarUri(uploadedAvatarUri.getUri());
                    userInfo.setAvatarUrl(uploadedAvatarUri.getUrl());
                }
                UserCacheSupport.update(this, userInfo);
                uploadedAvatarUri = null;
                // Marking completion before finish() keeps onDestroy from taking the user offline.
                accountInfoCompleted =true;
                setResult(RESULT_OK);
                finish();
                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        ToastManager.showToastShort(this, R.string.info_editor_update_error);
        return true;
    }

    /**
     * The progress dialog shows while the request runs and hides on both DONE and QUIT.
     */
    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state){
            case RUNNING:
                showProgressDialog(3);
                break;
            case QUIT:
            case DONE:
                hideProgress();
        }
    }

    @Override
    public void onUploadComplete(UploadRequest request, UploadRestResponse response) {
        // The upload only changes the preview; the server profile keeps the old avatar until the
        // commit succeeds.
        uploadedAvatarUri = response.getResponse();
        RequestManager.applyPortrait(imgAvatar, R.drawable.logon_avatar_empty_normal_btn, uploadedAvatarUri.getUrl());
        hideProgress();// hide upload progress
    }

    @Override
    public void onUploadFailed(UploadRequest request, String errDesc) {
        hideProgress();
        ToastManager.showToastShort(this, getString(R.string.upload_failed));
    }


    /**
     * Only a successful result for the picker's request code starts the upload; cancelled picks
     * leave the avatar as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (
                resultCode == RESULT_OK
                && requestCode == REQUEST_CODE_PORTRAIT
                ) {
            uploadAvatar();
        }
    }

}
