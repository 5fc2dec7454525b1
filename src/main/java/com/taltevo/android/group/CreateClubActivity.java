/*
 * Collects the fields for a new club (avatar, name, category, description, join and tourist
 * switches, phone) and submits them in two network steps. Tapping a row opens a picker or editor
 * for a result, and onActivityResult writes each result back into the form views and fields. The
 * complete menu item runs checked() and then uploads the avatar. onUploadComplete stores the
 * uploaded URI and calls createPublicNC, whose response lands in onRestComplete. The menu item is
 * disabled while a request runs and re-enabled on error, on upload failure or when the request
 * state settles.
 */
package com.taltevo.android.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.app.Constant;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.gallery.picturepicker.PicturePicker;
import com.taltevo.android.group.event.RefreshClubEvent;
import com.taltevo.android.group.fragment.ClubEditorFragment;
import com.taltevo.android.group.utils.ClubHelper;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.modual.category.CategoryChoosenFragment;
import com.taltevo.android.rest.group.CreateRequest;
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
import com.taltevo.rest.group.CreateGroupCommand;
import com.taltevo.rest.group.CreateRestResponse;
import com.taltevo.rest.group.DescriptionType;
import com.taltevo.rest.group.GroupJoinPolicy;
import com.taltevo.rest.group.GroupPostFlag;
import com.taltevo.rest.group.GroupPrivacy;
import com.taltevo.rest.group.TouristPostPolicyFlag;
import com.taltevo.rest.visibility.VisibilityScope;
import com.taltevo.rest.visibility.VisibleRegionType;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own callback for the upload, the create request and runtime permission results, so
 * all progress and menu state changes happen in this class.
 */
public class CreateClubActivity extends BaseFragmentActivity implements
        RestCallback, UploadRestCallback, Constant, PermissionUtils.PermissionListener {

    private static final String TAG = CreateClubActivity.class.getSimpleName();

    /**
     * Ids for the two rows of the avatar bottom dialog, matched against item.id in its click
     * handler.
     */
    private static final int INDEX_CAMERA = 0;
    private static final int INDEX_ALBUM = 1;
    /**
     * Request codes handed to PermissionUtils and matched again in onPermissionGranted.
     */
    private static final int REQUEST_PERMISSION_FOR_CAMERA = 2;
    private static final int REQUEST_PERMISSION_FOR_STORAGE = 1;

    private ObservableScrollView mScrollView;

    /**
     * Club type read from the launching intent; it chooses the title, the name hint, the toast
     * after creation and which joined count is bumped.
     */
    private ClubType type;

    private KeyboardChangeListener keyboardChangeListener;
    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult.
     */
    private static final int REQUEST_PORTRAIT = 1;
    private static final int REQUEST_NAME = 2;
    private static final int REQUEST_CATEGORY = 3;
    private static final int REQUEST_DESC = 4;
    private BottomDialog mAvatarDialog;

    /**
     * mAvatarPath is the confirmed local image to upload; mPendingAvatarPath is the target file
     * for the pick in flight; mAvatarUri is the server URI returned by the upload and sent in the
     * create command.
     */
    private String mAvatarPath;
    private String mPendingAvatarPath;
    private String mAvatarUri;

    private NetworkImageView mImgAvatar;
    private TextView mTvName;
    private TextView mTvCategory;
    private TextView mTvDesc;

    private SwitchCompat mSwitchNeedVerify;
    private SwitchCompat mSwitchTouristPublic;

    private EditText mPhone;

    /**
     * Set only from the category chooser result, and passed back into the chooser whenever it is
     * reopened.
     */
    private Long mCategoryId;
    private String mCategoryName;

    /**
     * Held so network callbacks can disable and re-enable submitting; it is assigned only once
     * onCreateOptionsMenu has run.
     */
    private MenuItem mMenuComplete;

    /**
     * Starts the screen with a club type code as a byte extra; onCreate turns it back into a
     * ClubType with fromCode.
     */
    public static void actionActivity(Context context, byte type) {
        Intent intent = new Intent(context, CreateClubActivity.class);
        intent.putExtra("key_type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uc_create);
        // A missing extra falls back to the NORMAL code.
        type = ClubType.fromCode(getIntent()
                .getByteExtra("key_type", ClubType.NORMAL.getCode()));
        setTitle("创建" + ClubHelper.getTitle(type));
        initView();
        initListener();
    }

    private void initView() {

        mScrollView = (ObservableScrollView) findViewById(R.id.scrollView);

        mImgAvatar = (NetworkImageView) findViewById(R.id.img_avatar);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvCategory = (TextView) findViewById(R.id.tv_category);
        mTvDesc = (TextView) findViewById(R.id.tv_desc);


        mSwitchNeedVerify = (SwitchCompat) findViewById(R.id.verify_switch_compat);
        mSwitchTouristPublic = (SwitchCompat) findViewById(R.id.public_switch_compat);
        mPhone = (EditText) findViewById(R.id.tv_phone);

        // When the soft keyboard hides, the phone field drops focus so no cursor remains in it.
        keyboardChangeListener = new KeyboardChangeListener(this);
        keyboardChangeListener.setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {
            @Override
            public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                if (!isShow) {
                    mPhone.clearFocus();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the keyboard listener created in initView.
        keyboardChangeListener.destroy();
    }

    private void initListener() {
        mScrollView.setOnScrollListener(new ObservableScrollView.OnScrollChangedListener() {

            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                // Only scrolls driven by the user's finger hide the keyboard; programmatic scrolls
                // leave it open.
                if (mScrollView.isTouch()) {
                    SmileyUtils.hideSoftInput(CreateClubActivity.this,
                            mPhone);
                }
            }
        });

        // All four rows share one MildClickListener, which dispatches on the view id.
        findViewById(R.id.layout_avatar).setOnClickListener(mMildClickListener);
        findViewById(R.id.layout_name).setOnClickListener(mMildClickListener);
        findViewById(R.id.layout_category).setOnClickListener(mMildClickListener);
        findViewById(R.id.layout_desc).setOnClickListener(mMildClickListener);
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.layout_avatar:
                    showAvatarDialog();
                    break;
                case R.id.layout_name:
                    // Name editor capped at 20 characters and prefilled with the current name, so
                    // reopening edits the text rather than starting over.
                    startActivityForResult(ClubEditorFragment.buildNameIntent(CreateClubActivity.this,
                            "名称",
                            "20个字以内，" + ClubHelper.getTitle(type) + "创建成功后将不可修改",
                            mTvName.getText() == null ? "" : mTvName.getText().toString(),
                            20), REQUEST_NAME);
                    break;
                case R.id.layout_category:
                    // The current category id, null before any pick, goes back into the chooser.
                    startActivityForResult(CategoryChoosenFragment.buildIntent(CreateClubActivity.this,
                            1, 0L, mCategoryId, false), REQUEST_CATEGORY);
                    break;
                case R.id.layout_desc:
                    // Description editor, prefilled with the current text and capped at 30
                    // characters.
                    startActivityForResult(ClubEditorFragment.buildDescIntent(CreateClubActivity.this,
                            "简介",
                            mTvDesc.getText() == null ? "" : mTvDesc.getText().toString(),
                            "请输入简介",
                            30), REQUEST_DESC);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_complete, menu);
        mMenuComplete = menu.findItem(R.id.menu_complete);
        // Enabled at creation; later toggled by the request callbacks.
        mMenuComplete.setEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean handle = true;

        switch (item.getItemId()) {
            case R.id.menu_complete: {
                // A failed check shows a toast and stops here; only a complete form starts the
                // avatar upload, which then chains into creation.
                if(checked()) {
                    uploadAvatar();
                }
            }
                break;
            default:
                handle = super.onOptionsItemMildSelected(item);
                break;
        }

        return handle;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, leaving the form unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PORTRAIT:
                    // The picker wrote to mPendingAvatarPath, so nothing is read from the intent
                    // here.
                    applyPortrait();
                    break;
                case REQUEST_NAME:
                    handleTextChange(mTvName, data.getExtras().getString("result"));
                    break;
                case REQUEST_CATEGORY:
                    // Id and name come back together; the name is shown and the id is sent in
                    // createPublicNC.
                    mCategoryId = data.getExtras().getLong("key_category_id");
                    mCategoryName = data.getExtras().getString("key_category_name");
                    handleTextChange(mTvCategory, mCategoryName);
                    break;
                case REQUEST_DESC:
                    handleTextChange(mTvDesc, data.getExtras().getString("result"));
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    private void showAvatarDialog() {
        // Built once on the first tap and reused afterwards; album is listed before camera.
        if (mAvatarDialog == null) {
            ArrayList<BottomDialogItem> items = new ArrayList<>();
            items.add(new BottomDialogItem(INDEX_ALBUM, R.string.picture_album));
            items.add(new BottomDialogItem(INDEX_CAMERA, R.string.picture_camera));
            mAvatarDialog = new BottomDialog(this, items, new BottomDialog.OnBottomDialogClickListener() {
                @Override
                public void onClick(BottomDialogItem item) {
                    // Each pick gets a fresh timestamped temp path. mAvatarPath takes it only
                    // once the picker returns a file that exists.
                    File file = FileManager.getTempFile(TaltevoApp.getContext(), "portrait_tmp_" + System.currentTimeMillis() + ".jpg");
                    mPendingAvatarPath = file.toString();

                    if (item.id == INDEX_CAMERA) {
                        if (!PermissionUtils.hasPermissionForCamera(CreateClubActivity.this)){
                            // Without permission only the request is made; the picker opens later
                            // from onPermissionGranted, using the same pending path.
                            PermissionUtils.requestPermissions(CreateClubActivity.this, PermissionUtils.PERMISSION_CAMERA, null, null, REQUEST_PERMISSION_FOR_CAMERA);
                        } else {
                            // The picker writes a 400x400 image to mPendingAvatarPath, and the
                            // result arrives as REQUEST_PORTRAIT.
                            PicturePicker.action(CreateClubActivity.this, REQUEST_PORTRAIT, PicturePicker.TYPE.TYPE_CAMERA, 400, 400, mPendingAvatarPath);
                        }

                    } else if (item.id == INDEX_ALBUM) {
                        if (!PermissionUtils.hasPermissionForStorage(CreateClubActivity.this)){
                            PermissionUtils.requestPermissions(CreateClubActivity.this, PermissionUtils.PERMISSION_STORAGE, null, null, REQUEST_PERMISSION_FOR_STORAGE);
                        }else {
                            PicturePicker.action(CreateClubActivity.this, REQUEST_PORTRAIT, PicturePicker.TYPE.TYPE_ALBUM, 400, 400, mPendingAvatarPath);
                        }
                    }

                }
            });
        }
        mAvatarDialog.show();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Resumes the pick the dialog started, reusing the pending path chosen on that tap.
        switch (requestCode) {
            case REQUEST_PERMISSION_FOR_STORAGE:
                PicturePicker.action(this, REQUEST_PORTRAIT, PicturePicker.TYPE.TYPE_ALBUM, 400, 400, mPendingAvatarPath);
                break;
            case REQUEST_PERMISSION_FOR_CAMERA:
                PicturePicker.action(this, REQUEST_PORTRAIT, PicturePicker.TYPE.TYPE_CAMERA, 400, 400, mPendingAvatarPath);
                break;
        }


    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Results go to PermissionUtils first, with this activity as listener; only when it
        // returns false does the superclass receive them.
        if (!PermissionUtils.onRequestPermissionResult(requestCode, permissions, grantResults, this)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Checks avatar, name, category and description in that order and reports only the first gap
     * in a toast; the phone field is optional. For example, with an avatar set but no name, only
     * the name prompt shows and false is returned.
     */
    private boolean checked() {
        if(Utils.isNullString(mAvatarPath)) {
            ToastManager.showToastShort(this, "请设置头像");
            return false;
        } else if(Utils.isNullString(mTvName.getText().toString())) {
            ToastManager.showToastShort(this, "请设置名称");
            return false;
        } else if(Utils.isNullString(mTvCategory.getText().toString())) {
            ToastManager.showToastShort(this, "请选择分类");
            return false;
        } else if(Utils.isNullString(mTvDesc.getText().toString())) {
            ToastManager.showToastShort(this, "请输入简介");
            return false;
        }
        return true;
    }

    private void handleTextChange(TextView tv, String text) {
        // Skips setText when the value is unchanged; otherwise clears any error marker before
        // showing the new text.
        if (!tv.getText().toString().equals(text)) {
            tv.setError(null);
            tv.setText(text);
        }
    }

    private void uploadAvatar() {
        // If the picked file has vanished since it was chosen, nothing is sent, no toast appears
        // and the menu stays enabled.
        if (mAvatarPath != null && new File(mAvatarPath).exists()) {
            // Disabled before the call so a second tap cannot start a second upload.
            mMenuComplete.setEnabled(false);
            UploadRequest request = new UploadRequest(this, mAvatarPath, this);
            showProgress("创建中");
            // The image is compressed before upload.
            request.setNeedCompress(true);
            request.call();
        }
    }

    /**
     * Builds the create command from the form once the upload has set mAvatarUri. Privacy, post
     * flag and visibility are fixed: public, everyone may post, and both the visibility scope and
     * the visible region point at the current community.
     */
    private void createPublicNC() {
        CreateGroupCommand cmd = new CreateGroupCommand();
        cmd.setName(mTvName.getText().toString());
        cmd.setAvatar(mAvatarUri);
        cmd.setCategoryId(mCategoryId);
        cmd.setDescription(mTvDesc.getText().toString());
        cmd.setPrivateFlag(GroupPrivacy.PUBLIC.getCode());
        cmd.setTag("");
        cmd.setVisibilityScope(VisibilityScope.ALL.getCode());
        cmd.setVisibilityScopeId(EntityHelper.getCurrentCommunityId());
        cmd.setPostFlag(GroupPostFlag.ALL.getCode());
        cmd.setVisibleRegionType(VisibleRegionType.COMMUNITY.getCode());
        cmd.setVisibleRegionId(EntityHelper.getCurrentCommunityId());
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        // Verify switch on means joining needs approval; off means joining is free.
        cmd.setJoinPolicy(mSwitchNeedVerify.isChecked() ? GroupJoinPolicy.NEED_APPROVE.getCode() : GroupJoinPolicy.FREE.getCode());
        cmd.setClubType(type.getCode());
        // Tourist switch on lets visitors interact; off selects the hide policy.
        cmd.setTouristPostPolicy(mSwitchTouristPublic.isChecked()? TouristPostPolicyFlag.INTERACT.getCode(): TouristPostPolicyFlag.HIDE.getCode());
        // The phone is trimmed, so a field of only spaces sends an empty string.
        cmd.setPhoneNumber(mPhone.getText().toString().trim());
        cmd.setDescriptionType(DescriptionType.TEXT.getCode());
        CreateRequest request = new CreateRequest(this, cmd);
        request.setRestCallback(this);
        // The outcome arrives in onRestComplete or onRestError on this activity.
        executeRequest(request.call());
    }

    private void applyPortrait() {
        // Adopts the pending path only when the picker actually wrote the file, so a cancelled or
        // failed pick keeps the previous avatar.
        if (!TextUtils.isEmpty(mPendingAvatarPath) && new File(mPendingAvatarPath).exists()) {
            mAvatarPath = mPendingAvatarPath;
            // The thumbnail is decoded at the avatar height dimension; it is set after
            // RequestManager.applyPortrait, so the local bitmap is what the view holds when this
            // returns.
            Bitmap bitmap = ImageUtils.decodeThumbnail(mAvatarPath,
                    getResources().getDimensionPixelOffset(R.dimen.avatar_height_84));
            RequestManager.applyPortrait(mImgAvatar, mAvatarPath);
            mImgAvatar.setImageBitmap(bitmap);
        }
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // Hides the progress and re-enables the menu so the user can retry; the next try uploads
        // the avatar again.
        hideProgress();
        mMenuComplete.setEnabled(true);
        return false;
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Only a create response finishes the screen; any other response type leaves it open.
        if(null != response && response instanceof CreateRestResponse){
            CreateRestResponse restResponse = (CreateRestResponse)response;

            restResponse.getResponse();

            // The toast text depends on whether this club type needs approval to be created.
            ToastManager.showToastLong(this, ClubHelper.getCreateVerifyFlag(type) ? "申请成功，已通知管理员尽快处理" : "创建成功");

            // Bumps the locally stored joined count for this type and posts RefreshClubEvent so
            // subscribed screens reload before this one closes.
            ClubHelper.setJoinedCount(type, ClubHelper.getJoinedCount(type) + 1);
            EventBus.getDefault().post(new RefreshClubEvent(type));
            finish();
        }
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request,
            RestRequestBase.RestState restState) {
        // RUNNING blocks the menu; DONE and QUIT both release it and hide the progress.
        switch (restState) {
            case IDEL:
                mMenuComplete.setEnabled(true);
                break;
            case RUNNING:
                mMenuComplete.setEnabled(false);
                break;
            case DONE:
                //同RestState.QUIT
            case QUIT:
                mMenuComplete.setEnabled(true);
                hideProgress();
                break;
        }
    }

    @Override
    public void onUploadComplete(UploadRequest request, UploadRestResponse response) {
        // If the upload response carries no URI, mAvatarUri keeps its previous value and creation
        // still goes ahead.
        UploadedUri uploadedAvatarUri = response.getResponse();
        if (uploadedAvatarUri != null) {
            mAvatarUri = uploadedAvatarUri.getUri();
        }
        // The progress stays visible; it is hidden when the create request reaches DONE or QUIT,
        // or fails.
        createPublicNC();
    }

    @Override
    public void onUploadFailed(UploadRequest request, String errorDesc) {
        // Creation is not attempted; the menu is re-enabled so the user can submit again.
        hideProgress();
        mMenuComplete.setEnabled(true);
        ToastManager.showToastShort(this, R.string.file_upload_failed);
    }
}
