/*
 * Collects a contact name, phone, email, organization name, registered capital, industry and an
 * optional portrait, then submits them as a request to join the group whose id arrives in the
 * launching Intent. Tapping the completion item runs checked(), and then uploadAvatar() does one
 * of two things: it uploads the picked image and continues in onUploadComplete, or it calls
 * requestToJoin directly when no image file exists. The portrait moves from the picker dialog
 * through mPickPath into mAvatarPath, and the uploaded URI is stored in mAvatarUri, which
 * requestToJoin reads. Organization, capital and industry are filled in by child activities whose
 * results come back through onActivityResult.
 */
package com.taltevo.android.group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.Constant;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.gallery.picturepicker.PicturePicker;
import com.taltevo.android.group.event.RefreshClubEvent;
import com.taltevo.android.group.fragment.ClubEditorFragment;
import com.taltevo.android.group.utils.ClubHelper;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.rest.group.RequestToJoinRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.ObservableScrollView;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.sdk.widget.expression.SmileyUtils;
import com.taltevo.android.tools.ImageUtils;
import com.taltevo.android.tools.KeyboardChangeListener;
import com.taltevo.android.tools.PermissionUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.UploadRequest;
import com.taltevo.android.volley.vendor.UploadRestCallback;
import com.taltevo.android.volley.vendor.response.UploadRestResponse;
import com.taltevo.android.volley.vendor.storage.UploadedUri;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.group.ClubType;
import com.taltevo.rest.group.RequestToJoinGroupCommand;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;

import org.greenrobot.eventbus.EventBus;

/**
 * The activity is its own callback for the join REST request, for the avatar upload and for
 * permission results, so every asynchronous outcome returns to the methods below.
 */
@SuppressWarnings("deprecation")
public class JoinGuildClubRequestActivity extends BaseFragmentActivity implements RestCallback, UploadRestCallback, Constant, PermissionUtils.PermissionListener {

    /**
     * Intent extra key under which actionActivity stores the group id as a Long. onCreate reads it
     * back with getSerializableExtra.
     */
    private static final String EXTRA_NAME_GROUP_ID = "groupId";

    /**
     * Permission request codes passed to PermissionUtils.requestPermissions. They come back in
     * onPermissionGranted to pick which picker to resume.
     */
    private static final int REQUEST_PERMISSION_FOR_STORAGE = 1;
    private static final int REQUEST_PERMISSION_FOR_CAMERA = 2;

    /**
     * Only REQUEST_PORTRAIT is an activity request code. INDEX_CAMERA and INDEX_ALBUM are compared
     * only against BottomDialogItem.id, so their values never meet request codes.
     */
    private static final int REQUEST_PORTRAIT = 0x0001;
    private static final int INDEX_CAMERA = 0x0000;
    private static final int INDEX_ALBUM = 0x0001;

    /**
     * Distinct from REQUEST_PORTRAIT so that onActivityResult can send each child activity's
     * result to the right field.
     */
    private static final int REQUEST_ORGANIZATION = 0x0002;
    private static final int REQUEST_CAPITAL = 0x0003;
    private static final int REQUEST_INDUSTRY = 0x0004;

    /**
     * Sets the screen title and the RefreshClubEvent posted after a successful request.
     */
    private ClubType type = ClubType.GUILD;

    private MenuItem mMenuComplete;
    private EditText mEditContact;
    private EditText mEditEmail;

    private EditText mEditPhone;

    private TextView mTvOrganization;
    private TextView mTvCapital;
    private TextView mTvIndustry;

    private NetworkImageView mImgAvatar;
    private ObservableScrollView mScrollView;

    private BottomDialog mAvatarDialog;
    /**
     * Server URI of the uploaded portrait. It stays null unless an upload has completed with a
     * non-null response.
     */
    private String mAvatarUri;
    /**
     * Local portrait file that was confirmed to exist when the picker returned. uploadAvatar
     * checks it again before uploading.
     */
    private String mAvatarPath;
    /**
     * Target file path handed to PicturePicker. It is replaced with a fresh temp path on every
     * dialog tap.
     */
    private String mPickPath;

    /**
     * Null when the launching Intent carried no group id extra.
     */
    private Long groupId;
    private KeyboardChangeListener keyboardChangeListener;

    public static void actionActivity(Context activity, Long groupId) {
        Intent intent = new Intent(activity, JoinGuildClubRequestActivity.class);
        intent.putExtra(EXTRA_NAME_GROUP_ID, groupId);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_guild_club);
        // The title is built from the club type, so this screen always shows the guild title.
        setTitle("加入" + ClubHelper.getTitle(type));
        groupId = (Long) getIntent().getSerializableExtra(EXTRA_NAME_GROUP_ID);
        initView();
        initListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_complete, menu);
        mMenuComplete = menu.findItem(R.id.menu_complete);
        // The item is enabled from the start. Validation happens at tap time in checked(), not by
        // gating the item.
        mMenuComplete.setEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_complete:
                //完成
                if (checked()) {
                    // Starts the upload-then-join chain. That chain disables the item and shows
                    // progress.
                    uploadAvatar();
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results return early, so a canceled pick leaves the previous portrait in place.
        // Canceled results are also never passed to super.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // The picker writes to mPickPath, so the returned Intent is not read here.
            case REQUEST_PORTRAIT:
                // The pick path is adopted only if the picker actually wrote the file. Otherwise
                // applyPortrait redraws whatever mAvatarPath held before.
                if (mPickPath != null && new File(mPickPath).exists()) {
                    mAvatarPath = mPickPath;
                }
                applyPortrait();
                break;
            case REQUEST_ORGANIZATION:
                // The organization editor returns its text under "result", while the two choosers
                // use "KEY_TEXT".
                handleTextChange(mTvOrganization, data.getExtras().getString("result"));
                break;
            case REQUEST_CAPITAL:
                // The chosen capital is remembered so the next chooser launch can preselect it.
                selectCapitalText = data.getExtras().getString("KEY_TEXT");
                handleTextChange(mTvCapital, data.getExtras().getString("KEY_TEXT"));
                break;
            case REQUEST_INDUSTRY:
                selectIndustryText = data.getExtras().getString("KEY_TEXT");
                handleTextChange(mTvIndustry, data.getExtras().getString("KEY_TEXT"));
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is created in initListener during onCreate, so it exists by the time the
        // activity is destroyed.
        keyboardChangeListener.destroy();
    }

    private void initView() {
        mScrollView = (ObservableScrollView) this.findViewById(R.id.scrollView);
        mImgAvatar = (NetworkImageView) this.findViewById(R.id.img_avatar);

        mEditContact = (EditText) findViewById(R.id.tv_contact);
        mEditEmail = (EditText) findViewById(R.id.tv_email);
        mEditPhone = (EditText) findViewById(R.id.tv_phone);
        mTvOrganization = (TextView) findViewById(R.id.tv_organization);
        mTvCapital = (TextView) findViewById(R.id.tv_capital);
        mTvIndustry = (TextView) findViewById(R.id.tv_industry);
    }

    private void initListener() {
        mScrollView.setOnScrollListener(new ObservableScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldX, int oldY) {
                // The keyboard is hidden only while the user is touching the scroll view, so
                // programmatic scrolls leave it open.
                if (mScrollView.isTouch()) {
                    SmileyUtils.hideSoftInput(JoinGuildClubRequestActivity.this, mScrollView);
                }
            }
        });
        // Every row shares mMildClickListener, which dispatches on the clicked view's id.
        findViewById(R.id.layout_organization).setOnClickListener(mMildClickListener);
        findViewById(R.id.layout_capital).setOnClickListener(mMildClickListener);
        findViewById(R.id.layout_industry).setOnClickListener(mMildClickListener);

        findViewById(R.id.layout_avatar).setOnClickListener(mMildClickListener);

        keyboardChangeListener = new KeyboardChangeListener(this);
        keyboardChangeListener.setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {
            @Override
            public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                // When the keyboard closes, focus is cleared from all three text fields so none
                // keeps a cursor.
                if (!isShow) {
                    mEditContact.clearFocus();
                    mEditEmail.clearFocus();
                    mEditPhone.clearFocus();
                }
            }
        });
    }

    private void showAvatarDialog() {
        // The dialog is built lazily on the first tap and reused afterwards.
        if (null == mAvatarDialog) {
            ArrayList<BottomDialogItem> items = new ArrayList<BottomDialogItem>();
            items.add(new BottomDialogItem(INDEX_ALBUM, R.string.picture_album));
            items.add(new BottomDialogItem(INDEX_CAMERA, R.string.picture_camera));
            mAvatarDialog = new BottomDialog(this, items, new BottomDialog.OnBottomDialogClickListener() {
                @Override
                public void onClick(BottomDialogItem item) {
                    // A timestamped name gives each tap its own temp file, so a new pick does not
                    // overwrite the file of an earlier pick.
                    File file = FileManager.getTempFile(TaltevoApp.getContext(), "portrait_tmp_" + System.currentTimeMillis() + ".jpg");
                    // This is set before the permission check because onPermissionGranted launches
                    // the picker with this same path.
                    mPickPath = file.toString();
                    if (item.id == INDEX_CAMERA) {
                        // 拍摄照片
                        if (!PermissionUtils.hasPermissionForCamera(JoinGuildClubRequestActivity.this)) {
                            PermissionUtils.requestPermissions(JoinGuildClubRequestActivity.this, PermissionUtils.PERMISSION_CAMERA
                                    , null, null, REQUEST_PERMISSION_FOR_CAMERA);
                        } else {
                            PicturePicker.action(JoinGuildClubRequestActivity.this, REQUEST_PORTRAIT, PicturePicker.TYPE.TYPE_CAMERA, 400, 400, mPickPath);
                        }
                    } else if (item.id == INDEX_ALBUM) {
                        // 系统相册
                        if (!PermissionUtils.hasPermissionForStorage(JoinGuildClubRequestActivity.this)) {
                            PermissionUtils.requestPermissions(JoinGuildClubRequestActivity.this, PermissionUtils.PERMISSION_STORAGE
                                    , null, null, REQUEST_PERMISSION_FOR_STORAGE);
                        } else {
                            PicturePicker.action(JoinGuildClubRequestActivity.this, REQUEST_PORTRAIT, PicturePicker.TYPE.TYPE_ALBUM, 400, 400, mPickPath);
                        }
                    }
                }
            });
        }
        mAvatarDialog.show();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // This resumes the picker the user chose once access is granted. It uses the mPickPath
        // set when the dialog item was tapped.
        switch (requestCode) {
            case REQUEST_PERMISSION_FOR_STORAGE:
                PicturePicker.action(this, REQUEST_PORTRAIT, PicturePicker.TYPE.TYPE_ALBUM, 400, 400, mPickPath);
                break;
            case REQUEST_PERMISSION_FOR_CAMERA:
                PicturePicker.action(this, REQUEST_PORTRAIT, PicturePicker.TYPE.TYPE_CAMERA, 400, 400, mPickPath);
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionUtils reports whether it consumed the result. Unhandled codes fall through to
        // the framework.
        if (!PermissionUtils.onRequestPermissionResult(requestCode, permissions, grantResults, this)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Checks the fields in screen order and toasts only the first failure. Phone needs only to be
     * non-empty. Email must be non-empty and also pass checkEmail, so "a@b" with no domain suffix
     * fails there and returns false.
     */
    private boolean checked() {
        boolean check = false;
        if (Utils.isNullString(mEditContact.getText().toString())) {
            ToastManager.showToastShort(this, "请输入姓名");
            return check;
        }

        if (Utils.isNullString(mEditPhone.getText().toString())) {
            ToastManager.showToastShort(this, "请输入有效号码");
            return check;
        }

        if (Utils.isNullString(mEditEmail.getText().toString()) || !checkEmail(mEditEmail.getText().toString())) {
            ToastManager.showToastShort(this, "请输入有效邮箱");
            return check;
        }

        if (Utils.isNullString(mTvOrganization.getText().toString())) {
            ToastManager.showToastShort(this, "请填写企业名称");
            return check;
        }

        if (Utils.isNullString(mTvCapital.getText().toString())) {
            ToastManager.showToastShort(this, "请选择注册资本");
            return check;
        }

        if (Utils.isNullString(mTvIndustry.getText().toString())) {
            ToastManager.showToastShort(this, "请选择所属产业");
            return check;
        }
        check = true;
        return check;
    }

    /**
     * Dispatches clicks on the avatar, organization, capital and industry rows by view id.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.layout_avatar:
                    showAvatarDialog();
                    break;
                case R.id.layout_organization:
                    // Pre-fills the editor with the current organization text, or an empty string
                    // when the view's text is null.
                    startActivityForResult(ClubEditorFragment.buildDescIntent(JoinGuildClubRequestActivity.this
                            , "企业名称"
                            , (mTvOrganization.getText() == null) ? "" : mTvOrganization.getText().toString()
                            , "请填写企业名称"
                            , 0
                            , 132)
                            , REQUEST_ORGANIZATION);
                    break;
                case R.id.layout_capital:
                    // Passes the previous selection (null before the first choice) so the chooser
                    // can show it. The integer argument is 0 here and 1 for industry.
                    ClubChooseTextActivity.actionActivityForResult(JoinGuildClubRequestActivity.this
                            , "注册资本"
                            , 0
                            , selectCapitalText
                            , REQUEST_CAPITAL);
                    break;
                case R.id.layout_industry:
                    ClubChooseTextActivity.actionActivityForResult(JoinGuildClubRequestActivity.this
                            , "所属产业"
                            , 1
                            , selectIndustryText
                            , REQUEST_INDUSTRY);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Last texts returned by the capital and industry choosers. They are null until a choice is
     * made.
     */
    private String selectCapitalText;
    private String selectIndustryText;

    /**
     * An unchanged value returns early, so any error already shown on the view is kept. A new
     * value clears the error before the text is set.
     */
    private void handleTextChange(TextView tv, String input) {
        if (tv.getText().toString().equals(input)) {
            return;
        }
        tv.setError(null);
        tv.setText(input);
    }

    private void uploadAvatar() {
        // The item is disabled and progress shown before branching so both paths are covered.
        // onRestError and onUploadFailed undo this.
        mMenuComplete.setEnabled(false);
        showProgress();
        // The file is checked again because it could have been removed since it was picked.
        // Without it, the join is sent with mAvatarUri as it stands.
        if (mAvatarPath != null && new File(mAvatarPath).exists()) {
            UploadRequest request = new UploadRequest(this, mAvatarPath, this);
            // Compression is requested before call(), so it applies to this upload.
            request.setNeedCompress(true);
            request.call();
        } else {
            requestToJoin(groupId);
        }
    }

    private void requestToJoin(Long groupId) {
        // Each text field is trimmed before it is sent. The avatar is whatever URI the last
        // successful upload stored.
        RequestToJoinGroupCommand cmd = new RequestToJoinGroupCommand();
        cmd.setGroupId(groupId);
        cmd.setAvatar(mAvatarUri);//图片url
        cmd.setName(mEditContact.getText().toString().trim());
        cmd.setPhone(mEditPhone.getText().toString().trim());
        cmd.setEmail(mEditEmail.getText().toString().trim());
        cmd.setOrganizationName(mTvOrganization.getText().toString().trim());
        cmd.setRegisteredCapital(mTvCapital.getText().toString().trim());
        cmd.setIndustryType(mTvIndustry.getText().toString().trim());

        RequestToJoinRequest request = new RequestToJoinRequest(this, cmd);
        request.setRestCallback(this);
        // request.call() builds the request and executeRequest runs it. Results arrive in the
        // RestCallback methods below.
        executeRequest(request.call());
    }

    private void applyPortrait() {
        if (!TextUtils.isEmpty(mAvatarPath) && new File(mAvatarPath).exists()) {
            // The thumbnail is decoded at the avatar's dimension width so the full-size file is
            // not loaded into memory.
            int imageWidth = getResources().getDimensionPixelOffset(R.dimen.avatar_height_84);
            Bitmap bitmap = ImageUtils.decodeThumbnail(mAvatarPath, imageWidth);
            // The decoded bitmap is set after RequestManager.applyPortrait, so the thumbnail is
            // the last image placed on the view.
            RequestManager.applyPortrait(mImgAvatar, mAvatarPath);
            mImgAvatar.setImageBitmap(bitmap);
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        hideProgress();
        // The activity finishes only when the user confirms. The confirmation first posts
        // RefreshClubEvent so listeners can reload the club.
        AlertDialog mDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("申请成功，已通知管理员尽快处理")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new RefreshClubEvent(type));
                        // Guards against calling finish twice if the activity is already
                        // finishing.
                        if (!JoinGuildClubRequestActivity.this.isFinishing()) {
                            JoinGuildClubRequestActivity.this.finish();
                        }
                    }
                })
                .create();
        mDialog.show();
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        hideProgress();
        // The item is re-enabled so the user can retry. No error message is shown here.
        mMenuComplete.setEnabled(true);
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {
        // Keeps the completion item in step with the request: disabled while RUNNING, enabled when
        // IDEL, DONE or QUIT. The last two also hide progress.
        switch (restState) {
            case IDEL:
                mMenuComplete.setEnabled(true);
                break;
            case RUNNING:
                mMenuComplete.setEnabled(false);
                break;
            case DONE:
            case QUIT:
                mMenuComplete.setEnabled(true);
                hideProgress();
                break;
            default:
                break;
        }
    }

    @Override
    public void onUploadComplete(UploadRequest request, UploadRestResponse response) {
        // A null upload URI still lets the join proceed, with mAvatarUri left at its previous
        // value.
        UploadedUri responseAvatarUri = response.getResponse();
        if (responseAvatarUri != null) {
            mAvatarUri = responseAvatarUri.getUri();
        }
        requestToJoin(groupId);
    }

    @Override
    public void onUploadFailed(UploadRequest request, String errorDescription) {
        // An upload failure ends the chain: no join request is sent, the item is re-enabled and a
        // toast is shown.
        hideProgress();
        mMenuComplete.setEnabled(true);
        ToastManager.showToastShort(this, R.string.file_upload_failed);
    }

    /**
     * Matches the whole string against Android's Patterns.EMAIL_ADDRESS. Any exception thrown
     * while matching yields false.
     */
    public static boolean checkEmail(String email) {
        boolean flag = false;
        try {
            Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(email);
            flag = matcher.matches();
        } catch (Exception e) {
        }
        return flag;
    }
}
