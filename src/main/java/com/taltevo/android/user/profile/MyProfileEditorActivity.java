/*
 * Shows the signed-in user's profile from the user cache and lets the user edit the avatar,
 * nickname, birthday, gender, occupation and signature, with links to the phone-change and
 * password screens. Each editor reports back through onActivityResult, or through onDateSet for
 * the birthday. A changed value is written into mUserInfo, and updateUserInfo then sends all
 * editable fields in one SetUserInfoRequest. On success the cache is updated; on any REST error
 * reset reloads the cache, which drops the local edit. An avatar goes dialog, permission check,
 * PicturePicker, uploadAvatar, onUploadComplete, then the same update request.
 */
package com.taltevo.android.user.profile;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.Constant;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.events.user.UserPhoneChangedEvent;
import com.taltevo.android.gallery.ImageViewerActivity;
import com.taltevo.android.gallery.picturepicker.PicturePicker;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.rest.user.SetUserInfoRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.android.tools.PermissionUtils;
import com.taltevo.android.tools.TimeUtils;
import com.taltevo.android.user.account.PasswordModifyActivity;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.UploadRequest;
import com.taltevo.android.volley.vendor.UploadRestCallback;
import com.taltevo.android.volley.vendor.response.UploadRestResponse;
import com.taltevo.android.volley.vendor.storage.UploadedUri;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.region.RegionCodeDTO;
import com.taltevo.rest.user.SetUserInfoCommand;
import com.taltevo.rest.user.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 修改用户信息
 */
public class MyProfileEditorActivity extends BaseFragmentActivity implements RestCallback, UploadRestCallback,
        Constant, PermissionUtils.PermissionListener, DatePickerDialog.OnDateSetListener {

    public static final String TAG = MyProfileEditorActivity.class.getSimpleName();

    private static final int REST_UPLOAD_AVATAR = 1;
    /**
     * This id is set on the SetUserInfoRequest so onRestComplete can recognise it; upload results
     * arrive through the UploadRestCallback methods instead.
     */
    private static final int REST_UPDATE_USER_INFO = 2;

    /**
     * These codes are passed to startActivityForResult and matched in onActivityResult;
     * REQUEST_CODE_PORTRAIT is also the code handed to PicturePicker.
     */
    private static final int REQUEST_CODE_PORTRAIT = 0;
    private static final int REQUEST_CODE_NAME = 1;
    private static final int REQUEST_CODE_BIRTHDAY = 2;
    private static final int REQUEST_CODE_SEX = 3;
    private static final int REQUEST_CODE_PROFESSION = 5;
	private static final int REQUEST_CODE_STATUS_LINE = 6;
    public static final int REQUEST_CODE_MAIL = 4;


    private CircleImageView imgPortrait;
    private TextView txtName;
    private TextView txtPhone;//联系手机
    private TextView txtBirthday;//出生日期
    private TextView txtSex;
    private TextView txtProfession;//职业
    private TextView txtBriefDesc;
    /**
     * The dialog is created lazily and reused, so its min and max dates are set only once.
     */
    private DatePickerDialog datePickerDialog;

    /**
     * Working copy of the user loaded from UserCacheSupport: edits land here before the request,
     * go back to the cache only on success, and are replaced by a fresh read on error; updateUI,
     * setPhone and onDateSet skip their work when it is null.
     */
    private UserInfo mUserInfo;
    /**
     * Result of the last avatar upload, cleared after a successful user info update.
     */
    private UploadedUri uploadedAvatarUri;
    private BottomDialog avatarDialog;
    /**
     * Temp file path chosen in AvatarListener and passed to PicturePicker; once the picker returns
     * RESULT_OK, uploadAvatar uploads the file at this path.
     */
    private String avatarPath;
    private RegionCodeDTO mRegionCode;

    /**
     * Codes given to PermissionUtils.requestPermissions and routed back to onPermissionGranted.
     */
    private static final int REQUEST_PERMISSION_FOR_STORAGE = 1;
    private static final int REQUEST_PERMISSION_FOR_CAMERA = 2;
    /**
     * Ids of the avatar bottom dialog items; AvatarListener compares item.id against them, not
     * list positions.
     */
    private static final int INDEX_CAMERA = 0;
    private static final int INDEX_ALBUM = 1;
    private static final int INDEX_CANCEL = 2;


    /**
     *  用户信息，修改手机后，EventBus 更新状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserPhoneChangedEvent(UserPhoneChangedEvent event) {
        // The guard keeps a finishing activity from touching its views; the handler re-reads the
        // cache, so the new phone must already be cached when the event is posted.
        if(!isFinishing()) {
            mUserInfo = UserCacheSupport.get(this);
            setPhone();
        }
    }

    public static void actionActivity(Context context) {
        Intent intent = new Intent(context, MyProfileEditorActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile_editor);

        // initViews must run first because reset and updateUI write into the views it looks up.
        initViews();
        initData();
    }

    private void initViews() {

        // All rows share one listener, which dispatches on the clicked view's id.
        findViewById(R.id.info_birthday).setOnClickListener(mMildClickListener);
        findViewById(R.id.info_name).setOnClickListener(mMildClickListener);
        findViewById(R.id.info_portrait).setOnClickListener(mMildClickListener);
        findViewById(R.id.info_profession).setOnClickListener(mMildClickListener);
        findViewById(R.id.info_sex).setOnClickListener(mMildClickListener);
        findViewById(R.id.info_phone).setOnClickListener(mMildClickListener);
        findViewById(R.id.info_password).setOnClickListener(mMildClickListener);
        findViewById(R.id.info_briefDesc).setOnClickListener(mMildClickListener);

        imgPortrait = (CircleImageView) findViewById(R.id.portrait);
        txtName = (TextView) findViewById(R.id.name);
        txtPhone = (TextView) findViewById(R.id.phone);
        txtBirthday = (TextView) findViewById(R.id.birthday);
        txtSex = (TextView) findViewById(R.id.sex);
        txtProfession = (TextView) findViewById(R.id.profession);
        txtBriefDesc = (TextView) findViewById(R.id.briefDesc);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The portrait image opens the viewer, while the info_portrait row opens the picker
        // dialog; both go through the same listener.
        imgPortrait.setOnClickListener(mMildClickListener);
        reset();

    }

    /**
     * 重置用户信息，从缓存获取用户信息
     */
    private void reset() {
        // Re-reading the cache throws away unsaved edits to mUserInfo; this runs at start-up and
        // after every REST error.
        mUserInfo = UserCacheSupport.get(this);
        updateUI();
    }

    /**
     * 刷新用户信息显示
     */
    private void updateUI() {
        // With an empty cache nothing is written, and the views keep their layout text.
        if (mUserInfo != null) {
            txtName.setText(mUserInfo.getNickName());
            txtBirthday.setText(mUserInfo.getBirthday());
            txtProfession.setText(mUserInfo.getOccupation());
			txtBriefDesc.setText(mUserInfo.getStatusLine());

            // The image comes from getAvatarUrl, while the request sends getAvatarUri;
            // onUploadComplete sets both.
            RequestManager.applyPortrait(imgPortrait, R.color.bg_transparent, R.drawable.default_avatar_person,
                    mUserInfo.getAvatarUrl());

            // A null gender leaves the sex label as it was.
            if (mUserInfo.getGender() != null) {
                applySex(mUserInfo.getGender());
            }
            setPhone();
        }
    }

    /**
     * 显示隐藏部分数字的手机号
     */
    private void setPhone(){
        // Only the first phone is shown, masked by ProfileUtils.hidePhone; with no phones the
        // label keeps its current text.
        if (mUserInfo != null && mUserInfo.getPhones() != null && mUserInfo.getPhones().size() > 0) {
            txtPhone.setText(ProfileUtils.hidePhone(mUserInfo.getPhones().get(0)));
        }
    }

    private void applySex(byte gender) {
        int resId;
        // Any enum value other than MALE or FEMALE shows the secret label.
        switch (Gender.fromCode(gender)) {
            case SECRET:
                resId = R.string.secret;
                break;
            case MALE:
                resId = R.string.male;
                break;
            case FEMALE:
                resId = R.string.female;
                break;
            default:
                resId = R.string.secret;
                break;
        }
        txtSex.setText(resId);
    }


    /**
     * 修改密码
     */
    private void jumpPassword() {
        ELog.d(TAG, "jumpPassword 修改密码");
        Intent intent = new Intent(this, PasswordModifyActivity.class);
        startActivity(intent);
    }

    /**
     * 修改性别
     */
    private void jumpSexActivity() {
        Intent intent = new Intent(this, UserInfoSexActivity.class);
        // The chosen sex comes back as the byte extra "key-sex", read in the REQUEST_CODE_SEX
        // branch.
        startActivityForResult(intent, REQUEST_CODE_SEX);
    }

    /**
     * 跳转文本编辑
     */
    private void jumpTextEditorActivity(int titleResId, int lableResId, int errMsgResId,
                                        CharSequence text, int requestCode, int txtLimitLength, int lines,
                                        boolean emptyCheck, boolean isShowCurrentNum) {
        // This variant lets the caller set the length limit, the line count and whether a running
        // count is shown; the editor returns its text in the "result" extra.
        Intent intent = TextEditorActivity.buildIntent(this, requestCode, titleResId, lableResId, errMsgResId,
                text.toString(), txtLimitLength, lines, emptyCheck, isShowCurrentNum);
        startActivityForResult(intent, requestCode);
    }

    private void jumpTextEditorActivity(int titleResId, int lableResId, int errMsgResId,
                                        CharSequence text, int requestCode, boolean emptyCheck) {
        // This variant leaves length and line limits to TextEditorActivity's own defaults.
        Intent intent = TextEditorActivity.buildIntent(this, requestCode, titleResId, lableResId, errMsgResId,
                text.toString(), emptyCheck);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 设置出生日期
     */
    private void showBirthdayChooseDialog() {
        if (datePickerDialog == null) {
            Calendar calendar = Calendar.getInstance();
            // The picker starts on today's date, not on the saved birthday.
            datePickerDialog = new DatePickerDialog(this, this,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            Calendar minDate = Calendar.getInstance();
            // Calendar months are 0-based, so this is January 1.
            minDate.set(1911, 0, 1);

            Calendar maxDate = Calendar.getInstance();
            // The day is set to 1 first so getActualMaximum measures December: set to December 1,
            // then raised to 31, the last day of the year TimeUtils.getYear returns.
            maxDate.set(TimeUtils.getYear(), Calendar.DECEMBER, 1);
            maxDate.set(Calendar.DAY_OF_MONTH, maxDate.getActualMaximum(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
            datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());

        }
        // Repeated clicks while the dialog is open do not show it again.
        if (!datePickerDialog.isShowing()) {
            datePickerDialog.show();
        }
    }

    private void uploadAvatar() {
        // If the path is null or the file is missing, nothing is uploaded and no progress is
        // shown.
        if (avatarPath != null && new File(avatarPath).exists()) {
            UploadRequest request = new UploadRequest(this, avatarPath, this);
            request.setNeedCompress(true);
            request.call();
            // Progress is hidden by onUploadFailed, or on success by the state changes of the
            // update request that follows.
            showProgress("");
        }
    }

    private void updateUserInfo() {
        // The labels are refreshed before the server replies so the edit shows at once; hasChanged
        // later compares against these labels.
        updateUI();
        // Every editable field is sent from mUserInfo, not just the one that changed.
        SetUserInfoCommand cmd = new SetUserInfoCommand();
        cmd.setNickName(mUserInfo.getNickName());
        cmd.setAvatarUri(mUserInfo.getAvatarUri());
        cmd.setGender(mUserInfo.getGender());
        cmd.setBirthday(mUserInfo.getBirthday());
		cmd.setStatusLine(mUserInfo.getStatusLine());
        cmd.setOccupation(mUserInfo.getOccupation());

        SetUserInfoRequest request = new SetUserInfoRequest(this, cmd);
        request.setId(REST_UPDATE_USER_INFO);
        request.setRestCallback(this);
        // The request's state changes arrive in onRestStateChanged, which drives the progress
        // indicator.
        executeRequest(request.call());
    }

    @Override
    public void onBackPressed() {
        // Tells the caller the screen was left with no result.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private boolean hasChanged(TextView textView, String newText) {
        // Compares the shown text with the returned text: an unchanged nickname returns false, so
        // no request is sent; a null newText counts as a change.
        return !textView.getText().toString().equals(newText);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as cancelling an editor, are ignored, so the super
        // call below is reached only for RESULT_OK.
        if (resultCode == RESULT_OK) {
            String result = "";
            // Without an intent the result stays "", which hasChanged treats as a change unless
            // the label is already empty.
            if(data != null) {
                result = data.getExtras().getString("result");
            }
            switch (requestCode) {
                case REQUEST_CODE_PORTRAIT:
                    // The result string is ignored here; the upload reads the file at avatarPath.
                    uploadAvatar();
                    break;
                case REQUEST_CODE_NAME:
                    if (hasChanged(txtName, result)) {
                        mUserInfo.setNickName(result);
                        updateUserInfo();
                    }
                    break;
                case REQUEST_CODE_BIRTHDAY:
                    if (hasChanged(txtBirthday, result)) {
                        mUserInfo.setBirthday(result);
                        updateUserInfo();
                    }
                    break;
                case REQUEST_CODE_SEX:
                    Byte genderBefore = mUserInfo.getGender();
                    // The sex is read from its own extra, defaulting to the SECRET code when the
                    // extra is missing.
                    byte gender = data.getExtras().getByte("key-sex", Gender.SECRET.getCode());

                    // A null previous gender means none was ever set, so any choice is saved;
                    // otherwise the Byte is unboxed and compared.
                    if (genderBefore == null || gender != genderBefore) {
                        mUserInfo.setGender(gender);

                        updateUserInfo();
                    }
                    break;
                case REQUEST_CODE_PROFESSION:
                    if (hasChanged(txtProfession, result)) {
                        mUserInfo.setOccupation(result);
                        updateUserInfo();
                    }
                    break;
                case REQUEST_CODE_STATUS_LINE:
                    if(hasChanged(txtBriefDesc, result)){
                        mUserInfo.setStatusLine(result);
                        updateUserInfo();
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        if (mUserInfo != null) {
            Calendar calendar = Calendar.getInstance();
            // DatePicker months are 0-based like Calendar's, so they pass straight through; the
            // current hour and minute are kept and the result is formatted by
            // DateUtils.changeDate2String1.
            calendar.set(year, monthOfYear, dayOfMonth, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            mUserInfo.setBirthday(DateUtils.changeDate2String1(calendar.getTime()));
            // There is no change check here, so picking the same date still sends a request.
            updateUserInfo();
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Once permission is granted, the picker resumes with the avatarPath that AvatarListener
        // set before asking, at the same 400 by 400 size as the direct path.
        switch (requestCode) {
            case REQUEST_PERMISSION_FOR_STORAGE:
                PicturePicker.action(this, REQUEST_CODE_PORTRAIT, PicturePicker.TYPE.TYPE_ALBUM, 400, 400, avatarPath);
                break;
            case REQUEST_PERMISSION_FOR_CAMERA:
                PicturePicker.action(this, REQUEST_CODE_PORTRAIT, PicturePicker.TYPE.TYPE_CAMERA, 400, 400, avatarPath);
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // When PermissionUtils does not claim the request code, it falls through to the base
        // activity.
        if (!PermissionUtils.onRequestPermissionResult(requestCode, permissions, grantResults, this)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Only the update request is handled; the cache is written only here, so after an error it
        // still holds the values that reset restores.
        switch (request.getId()) {
            case REST_UPDATE_USER_INFO:
                uploadedAvatarUri = null;
                UserCacheSupport.update(this, mUserInfo);
                updateUI();
                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // Any error reloads the cached info, undoing the edit in mUserInfo and on screen, then
        // shows a toast.
        reset();
        ToastManager.showToastShort(this, R.string.info_editor_update_error);
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // RUNNING shows progress; both QUIT and DONE hide it.
        switch(state) {
            case RUNNING:
                showProgress("");
                break;
            case QUIT:
            case DONE:
                hideProgress();
                break;
        }
    }

    @Override
    public void onUploadComplete(UploadRequest request, UploadRestResponse response) {
        // If the response carries no uri, the update is still sent with the old avatar fields.
        uploadedAvatarUri = response.getResponse();
        if (uploadedAvatarUri != null) {
            mUserInfo.setAvatarUri(uploadedAvatarUri.getUri());
            mUserInfo.setAvatarUrl(uploadedAvatarUri.getUrl());
        }
        updateUserInfo();
    }

    @Override
    public void onUploadFailed(UploadRequest uploadRequest, String errDesc) {
        // Only the progress is hidden; mUserInfo is untouched and no message is shown.
        hideProgress();
    }

    /**
     * Handles a pick in the avatar dialog by choosing a fresh temp file, then opening the camera
     * or album once its permission is held.
     */
    private class AvatarListener implements BottomDialog.OnBottomDialogClickListener {
        @Override
        public void onClick(BottomDialogItem item) {
            // 65536 为底部对话框的取消项
            if (item.id != 65536) {
                // The time-stamped name gives each selection a new file, and avatarPath is set
                // before any permission request so onPermissionGranted can reuse it.
                File file = FileManager.getTempFile(TaltevoApp.getContext(), "portrait_tmp_" + System.currentTimeMillis() + ".jpg");
                avatarPath = file.toString();
                if (item.id == INDEX_CAMERA) {
                    // Without the permission it is requested, and the picker is started later from
                    // onPermissionGranted.
                    if (!PermissionUtils.hasPermissionForCamera(MyProfileEditorActivity.this)) {
                        PermissionUtils.requestPermissions(MyProfileEditorActivity.this, PermissionUtils.PERMISSION_CAMERA, null, null, REQUEST_PERMISSION_FOR_CAMERA);
                    } else {
                        PicturePicker.action(MyProfileEditorActivity.this, REQUEST_CODE_PORTRAIT, PicturePicker.TYPE.TYPE_CAMERA, 400, 400, avatarPath);
                    }
                } else if (item.id == INDEX_ALBUM) {
                    if (!PermissionUtils.hasPermissionForStorage(MyProfileEditorActivity.this)) {
                        PermissionUtils.requestPermissions(MyProfileEditorActivity.this, PermissionUtils.PERMISSION_STORAGE, null, null, REQUEST_PERMISSION_FOR_STORAGE);
                    } else {
                        PicturePicker.action(MyProfileEditorActivity.this, REQUEST_CODE_PORTRAIT, PicturePicker.TYPE.TYPE_ALBUM, 400, 400, avatarPath);
                    }
                }
            }
        }
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.info_portrait:
                    // The dialog is built once; the album is listed first even though INDEX_ALBUM
                    // is 1, because item ids, not positions, decide the action.
                    if(avatarDialog == null) {
                        ArrayList<BottomDialogItem> list = new ArrayList<BottomDialogItem>();
                        list.add(new BottomDialogItem(INDEX_ALBUM, R.string.picture_album));
                        list.add(new BottomDialogItem(INDEX_CAMERA, R.string.picture_camera));
                        avatarDialog = new BottomDialog(MyProfileEditorActivity.this, list, new AvatarListener());
                    }
                    avatarDialog.show();
                    break;
                case R.id.portrait://查看头像
                    // The viewer gets the current avatar URL, which is updated after an upload.
                    ImageViewerActivity.activeActivity(MyProfileEditorActivity.this, mUserInfo.getAvatarUrl());
                    break;
                case R.id.info_name:
                    // The name may not be cleared, unlike profession and signature.
                    jumpTextEditorActivity(R.string.user_info_name,
                            R.string.info_editor_name, R.string.info_editor_name_error,
                            txtName.getText(), REQUEST_CODE_NAME, true);
                    break;
                case R.id.info_phone:
                    // 验证旧手机后修改手机号
                    VerifyOldPhoneForChangeActivity.actionActivity(MyProfileEditorActivity.this);
                    break;
                case R.id.info_password://修改密码
                    jumpPassword();
                    break;
                case R.id.info_birthday:
                    showBirthdayChooseDialog();
                    break;
                case R.id.info_sex:// 选择性别
                    jumpSexActivity();
                    break;
                case R.id.info_profession://修改职业
                    // An error message id of 0 and emptyCheck false let the occupation be cleared.
                    jumpTextEditorActivity(R.string.user_info_profession,
                            R.string.info_editor_profession, 0,
                            txtProfession.getText(), REQUEST_CODE_PROFESSION, false);
                    break;
                case R.id.info_briefDesc:// 修改签名
                    // The signature allows 40 characters over 5 lines, may be cleared, and
                    // shows the running count.
                    jumpTextEditorActivity(R.string.user_info_signature,
                            R.string.info_editor_signature, R.string.info_editor_error_length_140,
                            txtBriefDesc.getText(), REQUEST_CODE_STATUS_LINE, 40, 5, false, true);
                    break;
            }
        }
    };
}
