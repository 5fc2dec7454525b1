/*
 * Lets a member edit a club's settings (avatar, category, description, phone, join verification
 * and tourist posting) and quit or dissolve the club. The club arrives as a GroupDTO JSON extra,
 * which loadData parses into mGroupDTO and copies into the views. Each edit changes mGroupDTO and
 * then calls update(), which sends the whole object back to the server. A new avatar goes from the
 * picker dialog through the permission check, PicturePicker and onActivityResult to upload, and
 * onUploadComplete then calls update(). REST replies are routed by request id, and a successful
 * quit or dissolve posts a FinishClubEvent that onEvent uses to close this screen.
 */
package com.taltevo.android.group;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.Constant;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.browser.oauth.UrlHandler;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.gallery.picturepicker.PicturePicker;
import com.taltevo.android.group.event.FinishClubEvent;
import com.taltevo.android.group.event.RefreshClubEvent;
import com.taltevo.android.group.fragment.ClubEditorFragment;
import com.taltevo.android.group.utils.ClubHelper;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.modual.category.CategoryChoosenFragment;
import com.taltevo.android.rest.group.DeleteByIdRequest;
import com.taltevo.android.rest.group.QuitAndTransferPrivilegeRequest;
import com.taltevo.android.rest.group.UpdateRequest;
import com.taltevo.android.scan.logon.PcLogonStepActivity;
import com.taltevo.android.scene.SceneHelper;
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
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.group.ClubType;
import com.taltevo.rest.group.DeleteGroupByIdCommand;
import com.taltevo.rest.group.DescriptionType;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupJoinPolicy;
import com.taltevo.rest.group.QuitAndTransferPrivilegeCommand;
import com.taltevo.rest.group.TouristPostPolicyFlag;
import com.taltevo.rest.group.UpdateGroupCommand;
import com.taltevo.rest.visibility.VisibilityScope;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own REST, upload, permission and switch listener, so every server reply,
 * upload result, permission grant and toggle comes back into the methods below.
 */
public class ClubSettingActivity extends BaseFragmentActivity
        implements RestCallback, UploadRestCallback, Constant, PermissionUtils.PermissionListener
        , CompoundButton.OnCheckedChangeListener {
    private final static String TAG = ClubSettingActivity.class.getSimpleName();

    /**
     * Permission codes and activity-result codes travel through separate callbacks, so the value 1
     * being used by both this constant and REQUEST_PORTRAIT causes no clash.
     */
    private static final int REQUEST_PERMISSION_FOR_STORAGE = 1;// 访问存储卡授权
    private static final int REQUEST_PERMISSION_FOR_CAMERA = 2;// 访问相机授权
    /**
     * Passed to PicturePicker, so the picked or captured image comes back through onActivityResult
     * under this code.
     */
    private static final int REQUEST_PORTRAIT = 1;
    private static final int REQUEST_CATEGORY = 3;
    private static final int REQUEST_DESC = 4;

    /**
     * These are BottomDialogItem ids: leave and delete belong to the menu dialog, and camera and
     * album belong to the avatar dialog, so the same values are reused in two separate dialogs.
     */
    private static final int INDEX_LEAVE = 0;
    private static final int INDEX_DELETE = 1;
    private static final int INDEX_CAMERA = 0;
    private static final int INDEX_ALBUM = 1;

    /**
     * Read from the intent in onCreate and defaults to NORMAL. It hides the transfer row for
     * GUILD, filters FinishClubEvent in onEvent, and picks which joined count is decremented after
     * a quit or dissolve.
     */
    private ClubType type;
    private ObservableScrollView mScrollView;
    private EditText mTvPhone;
    private TextView mTvDesc,mTvName,mTvCategory;
    private SwitchCompat mSwitchNeedVerify,mSwitchTouristPublic;
    private View mLayoutTransfer;
    private NetworkImageView mImgAvatar;

    /**
     * Temp file the picker writes the new avatar to. It is chosen before the picker or permission
     * prompt opens and is saved in onSaveInstanceState, because onActivityResult and
     * onPermissionGranted read it after the activity may have been recreated.
     */
    private String mAvatarPath;
    /**
     * Working copy of the club: each setting change is written here first, because update() builds
     * its command from every field of this object.
     */
    private GroupDTO mGroupDTO;
    /**
     * groupDTO must be a GsonHelper JSON string of a GroupDTO, and type a ClubType code; both are
     * read back in onCreate and loadData.
     */
    public static void actionActivity (Context context , String groupDTO , byte type) {
        Intent intent = new Intent(context , ClubSettingActivity.class);
        intent.putExtra("data" , groupDTO);
        intent.putExtra("key_type" , type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_setting);
        if (savedInstanceState != null) {
            mAvatarPath = savedInstanceState.getString("key_avatar_path");
        }
        // A missing extra falls back to NORMAL's code, so type is set before initView uses it to
        // decide whether the transfer row is shown.
        type = ClubType.fromCode(getIntent().getByteExtra("key_type" , ClubType.NORMAL.getCode()));
        // The order matters. initView looks up the views, loadData fills them and mGroupDTO, and
        // only then does initListener attach the switch listeners, so the setChecked calls in
        // loadData do not trigger update().
        initView();
        loadData();
        initListener();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("key_avatar_path", mAvatarPath);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_more, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean valid = true;

        switch (item.getItemId()) {
            case R.id.menu_more:
                // Built on first use and kept in mBottomDialog, so later taps show the same dialog
                // again.
                if (mBottomDialog == null) {
                    ArrayList<BottomDialogItem> items = new ArrayList<>();
                    items.add(new BottomDialogItem(INDEX_LEAVE, "退出"));
                    items.add(new BottomDialogItem(INDEX_DELETE, "解散", 1));
                    mBottomDialog = new BottomDialog(this, items, new BottomListener());
                }
                mBottomDialog.show();
                break;
            default:
                valid = super.onOptionsItemMildSelected(item);
                break;
        }
        return valid;
    }

    private BottomDialog mBottomDialog;
    private class BottomListener implements BottomDialog.OnBottomDialogClickListener {
        @Override
        public void onClick(BottomDialogItem item) {
            // 65536: cancel item
            if (item.id != 65536) {
                if (item.id == INDEX_LEAVE){
                    String msg = "退出后，创建者权限将被转移";
                    // With one member or fewer there is nobody to hand the creator role to, so the
                    // confirmation warns that quitting dissolves the club instead.
                    if (mGroupDTO != null && mGroupDTO.getMemberCount() <= 1) {
                        msg = "您是最后一位成员，退出后" + ClubHelper.getTitle(type) + "将被解散";
                    }
                    new AlertDialog.Builder(ClubSettingActivity.this)
                            .setTitle("确定退出")
                            .setMessage(msg)
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // Only the positive button sends the quit request; its reply
                                    // arrives in onRestComplete under id 110.
                                    quitAndTransferPrivilege(mGroupDTO.getId());
                                }
                            })
                            .create()
                            .show();
                } else if (item.id == INDEX_DELETE ) {
                    AlertDialog alertDialog = new AlertDialog.Builder(ClubSettingActivity.this)
                            .setTitle("确定解散")
                            .setMessage("解散后此操作不可撤销")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // Sends the dissolve request, whose reply arrives in
                                    // onRestComplete under id 109.
                                    deleteById(mGroupDTO.getId());
                                }
                            })
                            .create();
                    alertDialog.show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // keyboardChangeListener is created in initListener and must be torn down here with the
        // activity.
        keyboardChangeListener.destroy();
    }

    private void initView(){
        mScrollView = (ObservableScrollView) findViewById(R.id.scrollView);
        mImgAvatar = (NetworkImageView) findViewById(R.id.img_avatar);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvPhone = (EditText) findViewById(R.id.tv_phone);
        mTvCategory = (TextView) findViewById(R.id.tv_category);
        mTvDesc = (TextView) findViewById(R.id.tv_desc);
        mSwitchNeedVerify = (SwitchCompat) findViewById(R.id.verify_switch_compat);
        mSwitchTouristPublic = (SwitchCompat) findViewById(R.id.public_switch_compat);
        mLayoutTransfer = findViewById(R.id.transfer_authority_container);
        // GUILD clubs get no transfer row, so its click case is never reached for them.
        mLayoutTransfer.setVisibility(type == ClubType.GUILD ? View.GONE : View.VISIBLE);
    }
    private void initListener(){
        mScrollView.setOnScrollListener(new ObservableScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldX, int oldY) {
                // Only a scroll the user is dragging hides the keyboard. That hiding then fires
                // the keyboard listener below, which saves the phone number.
                if (mScrollView.isTouch()){
                    SmileyUtils.hideSoftInput(ClubSettingActivity.this, mTvPhone);
                }
            }
        });
        keyboardChangeListener = new KeyboardChangeListener(this);
        keyboardChangeListener.setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {
            @Override
            public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                // The phone field has no save button: every time the keyboard closes, its text is
                // copied into mGroupDTO and a full update is sent, even when the text did not
                // change.
                if (!isShow){
                    mTvPhone.clearFocus();
                    mGroupDTO.setPhoneNumber(mTvPhone.getText().toString());
                    update();
                }
            }
        });
        findViewById(R.id.layout_avatar).setOnClickListener(mMildClickListener);
        findViewById(R.id.layout_category).setOnClickListener(mMildClickListener);
        findViewById(R.id.layout_desc).setOnClickListener(mMildClickListener);
        findViewById(R.id.layout_logon).setOnClickListener(mMildClickListener);
        mLayoutTransfer.setOnClickListener(mMildClickListener);
        mSwitchNeedVerify.setOnCheckedChangeListener(this);
        mSwitchTouristPublic.setOnCheckedChangeListener(this);
    }
    private void loadData(){
        String json = getIntent().getStringExtra("data");
        // mGroupDTO is built only here, and later code reads it directly, so the "data" extra has
        // to hold a parsable GroupDTO.
        mGroupDTO = GsonHelper.fromJson(json , GroupDTO.class);
        RequestManager.applyPortrait(mImgAvatar, mGroupDTO.getAvatarUrl());
        mTvName.setText(mGroupDTO.getName());
        mTvCategory.setText(mGroupDTO.getCategoryName());
        mTvPhone.setText(mGroupDTO.getPhoneNumber());
        mSwitchNeedVerify.setChecked(ClubHelper.isNeedVerify(mGroupDTO));
        mSwitchTouristPublic.setChecked(ClubHelper.isPublicTourist(mGroupDTO));
        // Text descriptions are shown inline. Any other type shows a fixed label, and tapping the
        // row opens getDescriptionUrl in the browser instead of the editor.
        if(DescriptionType.fromCode(mGroupDTO.getDescriptionType()) == DescriptionType.TEXT){
            mTvDesc.setText(mGroupDTO.getDescription());
        } else {
            mTvDesc.setText("查看");
        }
    }
    private KeyboardChangeListener keyboardChangeListener;


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishClubEvent event){
        // Finish events for other club types are ignored, and the isFinishing check avoids calling
        // finish twice when several events arrive.
        if (event!=null && event.getType() == type) {
            if (!isFinishing()) {
                finish();
            }
        }
    }
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.layout_category:
                    // The current category id is passed so the chooser can start from it; the
                    // result returns under REQUEST_CATEGORY.
                    startActivityForResult(CategoryChoosenFragment.buildIntent(ClubSettingActivity.this,
                            1 , 0L , mGroupDTO.getCategoryId() , false) , REQUEST_CATEGORY);
                    break;
                case R.id.layout_desc:
                    if (DescriptionType.fromCode(mGroupDTO.getDescriptionType()) == DescriptionType.TEXT) {
                        // A null description is turned into "" before it is handed to the editor;
                        // the edited text comes back in the "result" extra under REQUEST_DESC.
                        startActivityForResult(ClubEditorFragment.buildDescIntent(ClubSettingActivity.this
                                , "简介", TextUtils.isEmpty(mGroupDTO.getDescription())
                                        ? "" : mGroupDTO.getDescription()
                                , "请输入简介"
                                , 30) , REQUEST_DESC);
                    } else {
                        UrlHandler.redirect(ClubSettingActivity.this , mGroupDTO.getDescriptionUrl());
                    }
                    break;
                case R.id.transfer_authority_container:
                    // With one member or fewer there is no one to transfer to, so a notice is
                    // shown and the method returns before MemberActivity opens.
                    if (mGroupDTO != null && mGroupDTO.getMemberCount() <= 1) {
                        new AlertDialog.Builder(ClubSettingActivity.this)
                                .setMessage("暂无成员可转让")
                                .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {

                                    }
                                })
                                .create()
                                .show();
                        return;
                    }

                    MemberActivity.actionActivity(ClubSettingActivity.this, mGroupDTO.getId(),
                            mGroupDTO.getMemberRole(), true, type.getCode());
                    break;
                case R.id.layout_avatar:

                    // Built once, with album listed before camera; the choice is handled in
                    // AvatarListener.
                    if (mAvatarDialog == null) {
                        ArrayList<BottomDialogItem> items = new ArrayList<>();
                        items.add(new BottomDialogItem(INDEX_ALBUM, R.string.picture_album));
                        items.add(new BottomDialogItem(INDEX_CAMERA, R.string.picture_camera));
                        mAvatarDialog = new BottomDialog(ClubSettingActivity.this, items, new AvatarListener());
                    }
                    mAvatarDialog.show();
                    break;
                case R.id.layout_logon:
                    // Passes the current scene, serialized as JSON, to the PC logon flow.
                    PcLogonStepActivity.actionActivity(ClubSettingActivity.this, GsonHelper.toJson(SceneHelper.current()));
                    break;
                default:break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are dropped, so a cancelled picker, chooser or editor
        // changes nothing and sends no update.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode){
                case REQUEST_PORTRAIT:
                    // checkedAvatar only shows a toast when no path is set; applyPortrait then
                    // shows and uploads the image if the file exists.
                    checkedAvatar();
                    applyPortrait();
                    break;
                case REQUEST_CATEGORY:
                    // A missing id becomes 0; the new id and name are stored in mGroupDTO before
                    // update() sends them.
                    long categoryId = data.getExtras().getLong("key_category_id" , 0);
                    String categoryName = data.getExtras().getString("key_category_name"  );
                    mGroupDTO.setCategoryId(categoryId);
                    mGroupDTO.setCategoryName(categoryName);
                    // Goes through handleTextChange so that any earlier error marker on the view
                    // is cleared only when the text really changes.
                    handleTextChange(mTvCategory, categoryName);
                    checkedCategory();
                    update();
                    break;
                case REQUEST_DESC:
                    String desc = data.getExtras().getString("result");
                    mGroupDTO.setDescription(desc);
                    handleTextChange(mTvDesc, desc);
                    checkedDesc();
                    update();
                    break;
                default: super.onActivityResult(requestCode, resultCode, data); break;
            }
        }
    }
    /**
     * Rebuilds the whole command from mGroupDTO, so one call saves every setting at once.
     * Visibility is always ALL, scoped to the current community. Id 108 routes the reply to the
     * "update" case in onRestComplete.
     */
    private void update() {
        UpdateGroupCommand cmd = new UpdateGroupCommand();
        cmd.setGroupId(mGroupDTO.getId());
        cmd.setName(mGroupDTO.getName());
        cmd.setDescription(mGroupDTO.getDescription());
        cmd.setAvatar(mGroupDTO.getAvatar());
        cmd.setVisibilityScope(VisibilityScope.ALL.getCode());
        cmd.setVisibilityScopeId(EntityHelper.getCurrentCommunityId());
        cmd.setCategoryId(mGroupDTO.getCategoryId());
        cmd.setTag(mGroupDTO.getTag());
        cmd.setJoinPolicy(mGroupDTO.getJoinPolicy());
        cmd.setTouristPostPolicy(mGroupDTO.getTouristPostPolicy());
        cmd.setDescriptionType(mGroupDTO.getDescriptionType());
        cmd.setPhoneNumber(mGroupDTO.getPhoneNumber());
        UpdateRequest request = new UpdateRequest(this , cmd);
        request.setId(108);
        request.setRestCallback(this);
        executeRequest(request.call());
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.verify_switch_compat:
                // Switch on means NEED_APPROVE and off means FREE; the tourist switch maps on to
                // INTERACT and off to HIDE.
                mGroupDTO.setJoinPolicy(isChecked ? GroupJoinPolicy.NEED_APPROVE.getCode() : GroupJoinPolicy.FREE.getCode());
                break;
            case R.id.public_switch_compat:
                mGroupDTO.setTouristPostPolicy(isChecked ? TouristPostPolicyFlag.INTERACT.getCode() : TouristPostPolicyFlag.HIDE.getCode());
                break;
            default:break;
        }
        // Runs for every toggle, so each switch change sends its own full update right away.
        update();
    }
    private boolean checkedAvatar() {
        boolean valid = true;

        // 头像
        if (Utils.isNullString(mAvatarPath)) {
            ToastManager.showToastShort(this, R.string.toast_set_group_avatar);
            valid = false;
        }
        return valid;
    }
    // 分类
    private boolean checkedCategory() {
        boolean valid = true;

        // Marks the category view with an error when its text is empty; the boolean result tells
        // whether a category is set.
        if (Utils.isNullString(mTvCategory.getText().toString())) {
            mTvCategory.setError("请选择分类");
            valid = false;
        }
        return valid;
    }
    // 描述
    private boolean checkedDesc() {
        boolean valid = true;

        if (Utils.isNullString(mTvDesc.getText().toString())) {
            mTvDesc.setError("请输入简介");
            valid = false;
        }
        return valid;
    }
    /**
     * Replaces the text and clears the error only on a real change. For example, if the view shows
     * "" and text is "Sports", the error is cleared and "Sports" is set; if both are "Sports",
     * nothing happens.
     */
    private void handleTextChange(TextView textView, String text) {
        String textViewContent = textView.getText().toString();
        if (!textViewContent.equals(text)) {
            textView.setError(null);
            textView.setText(text);
        }
    }

    private BottomDialog mAvatarDialog;
    private class AvatarListener implements BottomDialog.OnBottomDialogClickListener {
        @Override
        public void onClick(BottomDialogItem item) {
            // 65536: cancel item
            if (item.id != 65536) {
                // A fresh timestamped temp file is created for every pick, so an earlier avatar
                // file is not overwritten. The path is stored before any permission prompt so
                // onPermissionGranted can reuse it.
                File file = FileManager.getTempFile(TaltevoApp.getContext(),
                        "portrait_tmp_" + System.currentTimeMillis() + ".jpg");
                mAvatarPath = file.toString();

                // 相机
                if (item.id == INDEX_CAMERA) {
                    // Without permission the picker is not opened here; the request's grant
                    // callback opens it in onPermissionGranted.
                    if (!PermissionUtils.hasPermissionForCamera(ClubSettingActivity.this)) {
                        PermissionUtils.requestPermissions(ClubSettingActivity.this, PermissionUtils.PERMISSION_CAMERA,
                                null, null, REQUEST_PERMISSION_FOR_CAMERA);
                    } else {
                        PicturePicker.action(ClubSettingActivity.this, REQUEST_PORTRAIT, PicturePicker.TYPE.TYPE_CAMERA, 400, 400, mAvatarPath);
                    }

                } else if (item.id == INDEX_ALBUM) {
                    if (!PermissionUtils.hasPermissionForStorage(ClubSettingActivity.this)) {
                        PermissionUtils.requestPermissions(ClubSettingActivity.this, PermissionUtils.PERMISSION_STORAGE,
                                null, null, REQUEST_PERMISSION_FOR_STORAGE);
                    } else {
                        PicturePicker.action(ClubSettingActivity.this, REQUEST_PORTRAIT, PicturePicker.TYPE.TYPE_ALBUM, 400, 400, mAvatarPath);
                    }
                }
            }
        }
    }
    @Override
    public void onPermissionGranted(int requestCode) {
        // Resumes the pick the user chose before the prompt, using the same mAvatarPath set in
        // AvatarListener.
        switch (requestCode) {
            case REQUEST_PERMISSION_FOR_STORAGE:
                PicturePicker.action(this, REQUEST_PORTRAIT, PicturePicker.TYPE.TYPE_ALBUM, 400, 400, mAvatarPath);
                break;
            case REQUEST_PERMISSION_FOR_CAMERA:
                PicturePicker.action(this, REQUEST_PORTRAIT, PicturePicker.TYPE.TYPE_CAMERA, 400, 400, mAvatarPath);
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results that PermissionUtils does not claim fall through to the default handling.
        if (!PermissionUtils.onRequestPermissionResult(requestCode, permissions, grantResults, this)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    private void uploadAvatar() {
        // Nothing is uploaded unless the picked file exists. The progress shown here is hidden by
        // onUploadFailed, or, on success, by the DONE or QUIT state of the update that
        // onUploadComplete starts.
        if (mAvatarPath != null && new File(mAvatarPath).exists()) {
            showProgress();
            UploadRequest request = new UploadRequest(this, mAvatarPath, this);
            request.setNeedCompress(true);
            request.call();
        }
    }
    private void applyPortrait() {
        // The thumbnail is decoded at the avatar's height and shown at once, before the upload
        // finishes.
        if (new File(mAvatarPath).exists()) {
            Bitmap bitmap = ImageUtils.decodeThumbnail(mAvatarPath,
                    getResources().getDimensionPixelOffset(R.dimen.avatar_height_84));
            RequestManager.applyPortrait(mImgAvatar, mAvatarPath);
            mImgAvatar.setImageBitmap(bitmap);
            uploadAvatar();
        }
    }
    /**
     * Request id 109 marks the reply as the dissolve case in onRestComplete.
     */
    private void deleteById(Long groupId){
        DeleteGroupByIdCommand cmd = new DeleteGroupByIdCommand();
        cmd.setGroupId(groupId);
        DeleteByIdRequest request = new DeleteByIdRequest(this , cmd);
        request.setId(109);
        request.setRestCallback(this);
        executeRequest(request.call());
    }
    /**
     * Request id 110 marks the reply as the quit case in onRestComplete.
     */
    private void quitAndTransferPrivilege(Long groupId){
        QuitAndTransferPrivilegeCommand cmd = new QuitAndTransferPrivilegeCommand();
        cmd.setGroupId(groupId);
        QuitAndTransferPrivilegeRequest request = new QuitAndTransferPrivilegeRequest(this , cmd);
        request.setId(110);
        request.setRestCallback(this);
        executeRequest(request.call());
    }
    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Replies are matched by the id set on each request. Dissolve and quit both post
        // FinishClubEvent, which reaches onEvent and closes this screen for the same type, then
        // post RefreshClubEvent and lower the stored joined count for this type by one.
        switch (request.getId()){
            case 108:
                ToastManager.showToastShort(this , "更新成功");
                EventBus.getDefault().post(new RefreshClubEvent(type));
                break;
            case 109:
                ToastManager.showToastShort(this, "解散成功");
                EventBus.getDefault().post(new FinishClubEvent(type));
                EventBus.getDefault().post(new RefreshClubEvent(type));
                ClubHelper.setJoinedCount(type, ClubHelper.getJoinedCount(type)-1);
                break;
            case 110:
                ToastManager.showToastShort(this, "退出成功");
                EventBus.getDefault().post(new FinishClubEvent(type));
                EventBus.getDefault().post(new RefreshClubEvent(type));
                ClubHelper.setJoinedCount(type, ClubHelper.getJoinedCount(type)-1);
                break;
        }
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {

        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // Every request shows the progress while RUNNING and hides it on DONE or QUIT, which also
        // ends the progress started in uploadAvatar once the follow-up update finishes.
        switch (state) {
            case RUNNING:
                showProgress();
                break;
            case DONE:
            case QUIT:
                hideProgress();
                break;
        }
    }

    @Override
    public void onUploadComplete(UploadRequest request, UploadRestResponse response) {
        // A null response leaves the old avatar in mGroupDTO, but update() is still sent.
        UploadedUri uploadedAvatarUri = response.getResponse();
        if (uploadedAvatarUri != null) {
            mGroupDTO.setAvatar(uploadedAvatarUri.getUri());
        }
        update();
    }

    @Override
    public void onUploadFailed(UploadRequest request, String errDesc) {
        // The progress from uploadAvatar has to be hidden here because no update request follows a
        // failed upload.
        hideProgress();
        ToastManager.showToastShort(this, R.string.file_upload_failed);
    }
}
