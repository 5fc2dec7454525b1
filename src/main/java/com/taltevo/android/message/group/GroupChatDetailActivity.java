/*
 * Shows one group chat's details and lets the user edit its name, avatar and their own nickname in
 * it, toggle mute, clear messages, dissolve the group or leave it. onCreate reads the group id and
 * session id from the intent. It draws a cached GroupDTO first, then asks the server for the group
 * and the mute setting. Every server result comes back through onRestComplete and is routed by
 * request id: a fresh group is written to the cache and redrawn by updateUI, and edits trigger a
 * refetch. Avatar changes go camera or album, then upload, then a group update that carries the
 * uploaded URL. A member-cache observer refetches the group when membership changes.
 */
package com.taltevo.android.message.group;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.GroupCacheSupport;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.contacts.type.MessageContactsView;
import com.taltevo.android.gallery.picturepicker.PicturePicker;
import com.taltevo.android.group.utils.GroupUtils;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.message.client.MessageSession;
import com.taltevo.android.message.conversation.ConversationUtils;
import com.taltevo.android.message.conversation.MessageSessionManager;
import com.taltevo.android.message.conversation.data.AssistInfo;
import com.taltevo.android.message.conversation.data.MessageSnapshot;
import com.taltevo.android.message.group.fragment.GroupMembersFragment;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.SubmitButton;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.tools.PermissionUtils;
import com.taltevo.android.user.profile.TextEditorActivity;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.UploadRequest;
import com.taltevo.android.volley.vendor.UploadRestCallback;
import com.taltevo.android.volley.vendor.response.UploadRestResponse;
import com.taltevo.android.volley.vendor.storage.UploadedUri;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.group.GetRestResponse;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupDiscriminator;
import com.taltevo.rest.group.GroupNameEmptyFlag;
import com.taltevo.rest.group.UpdateGroupCommand;
import com.taltevo.rest.group.UpdateGroupMemberCommand;
import com.taltevo.rest.user.GetUserNotificationSettingRestResponse;
import com.taltevo.rest.user.UpdateUserNotificationSettingRestResponse;
import com.taltevo.rest.user.UserMuteNotificationFlag;
import com.taltevo.rest.user.UserNotificationSettingDTO;

import java.io.File;
import java.util.ArrayList;

/**
 * 群聊天详情
 */

public class GroupChatDetailActivity extends BaseFragmentActivity implements RestCallback, IGroupRequest, UploadRestCallback, PermissionUtils.PermissionListener, ChangeNotifier.ContentListener {
    /**
     * Request codes for onActivityResult. REQUEST_PORTRAIT (0) matches the request code that
     * PicturePicker.action is given, so picker results reach applyPortrait.
     */
    private static final int REQUEST_GROUP_NAME = 1;
    private static final int REQUEST_PORTRAIT = 0;
    private static final int REQUEST_NICKNAME = 2;
    /**
     * Item ids in the avatar bottom dialog, checked by AvatarListener.
     */
    private static final int INDEX_CAMERA = 0;
    private static final int INDEX_ALBUM = 1;
    /**
     * Permission request codes, routed to onPermissionGranted. They only share values with the
     * activity request codes above; they are handled on a separate path.
     */
    private static final int REQUEST_PERMISSION_FOR_STORAGE = 1;
    private static final int REQUEST_PERMISSION_FOR_CAMERA = 2;

    /**
     * Path of the temp file that the camera or album picker writes to. It is kept in the saved
     * instance state so applyPortrait can still find it if the activity is recreated while the
     * picker is open.
     */
    private String picPath;

    private View mLayoutMemberNickName;
    private CircleImageView mIvGroupChatAvatar;
    private View mLayoutGroupChatName;
    private TextView mTvGroupChatName;
    private ImageView mIvChangeGroupName;
    private TextView mTvCategory;
    private TextView mTvMemberCount;
    private TextView mTvNickNameTitle;
    private TextView mTvMemberNickname;
    private SwitchCompat mSwitchNoDisturb;
    private SubmitButton mBtnDissolve;
    private SubmitButton mBtnDeleteAndExit;
    private View mLayoutQRCode;
    private View mDividerQRCode;
    private View mIvNavigationNickname;

    /**
     * Read from the intent. It is 0 when the extra is missing, and deleteGroupMessage treats 0 as
     * no group.
     */
    private Long mGroupId;
    private String mSessionIdentifier;
    /**
     * True when the server reports the MUTE flag. It is stored for the session through
     * saveAssistInfo.
     */
    private boolean mIsNotificationMute = false;

    /**
     * Latest group data, from the cache task or from the server. It stays null until one of them
     * returns, so most handlers check it before use.
     */
    private GroupDTO mGroupDTO;
    private GroupNameEmptyFlag mGroupNameHasSetByUser;
    private GroupDiscriminator mGroupDiscriminator;
    private ChangeNotifier mObserver;

    /**
     * URL of the last uploaded avatar. Once set, it overrides the avatar in every later
     * UpdateGroupCommand.
     */
    private String portraitKey;

    /**
     * Width budget for the group name text, set once layout gives the name row a real width.
     */
    private int mTvGroupNameMaxWidth = 0;

    /***************  Task  **************/
    private WeakAsyncTask mLoadGroupTask;

    /***************  BottomDialog  **************/
    private BottomDialog avatarDialog;

    /***************  启动Activity  **************/
    public static void actionActivity(Activity activity, int requestCode, Long groupId, String sessionIdentifier) {
        // The extra keys here must match those read in parseArgument.
        Intent intent = new Intent();
        intent.setClass(activity, GroupChatDetailActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("sessionIdentifier", sessionIdentifier);
        activity.startActivityForResult(intent, requestCode);
    }

    /***************  Activity声明周期  **************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_detail);
        // Restore the temp picture path so a picker result that arrives after recreation can still
        // be uploaded.
        if (savedInstanceState != null) {
            picPath = savedInstanceState.getString("key_pic_path");
        }
        // Views must be bound before listeners are attached and before any UI update. The cache
        // load gives a fast first draw, and the two network calls then replace it with server
        // data.
        parseArgument();
        initViews();
        initListeners();
        loadGroupFromCache();
        GroupRequestManager.getGroupInfo(this, this, mGroupId);
        GroupRequestManager.getNotificationSetting(this, this, mGroupId);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore it.
        outState.putString("key_pic_path", picPath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Stays empty when no data intent came back. In that case hasChanged compares against
            // "".
            String result = "";
            if (data != null)
                result = data.getExtras().getString("result");
            switch (requestCode) {
                case REQUEST_PORTRAIT:
                    // The picked picture is already at picPath, so no extra data is needed.
                    applyPortrait();
                    break;
                case REQUEST_GROUP_NAME:
                    // A server update is sent only when the text differs. For example, a name that
                    // stays "Team" sends no request, while "Team" changed to "Team A" updates the
                    // view, the DTO and the server.
                    if (hasChanged(mTvGroupChatName, result)) {
                        mTvGroupChatName.setText(result);
                        mGroupDTO.setName(result);
                        GroupRequestManager.uploadGroupInfo(this, this, getUpdateGroupCommand());
                    }
                    break;
                case REQUEST_NICKNAME:
                    if (hasChanged(mTvMemberNickname, result)) {
                        mTvMemberNickname.setText(result);
                        // The nickname command reads the text view, so it must be set before
                        // getUpdateGroupMemberCommand runs.
                        mGroupDTO.setMemberNickName(result);
                        GroupRequestManager.updateGroupMember(this, this, getUpdateGroupMemberCommand());
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // RESULT_OK lets the calling screen refresh after edits made here.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                result = super.onOptionsItemMildSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mObserver != null) {
            // Drops the observer registered in initListeners.
            mObserver.unregister();
        }
        super.onDestroy();
    }

    /***************  初始化  **************/
    private void parseArgument() {
        // Missing extras give group id 0 and a null session identifier.
        mGroupId = getIntent().getLongExtra("groupId", 0l);
        mSessionIdentifier = getIntent().getStringExtra("sessionIdentifier");
    }

    private void initViews() {
        setSupportHomeButtonFinish(false);
        mLayoutMemberNickName = findViewById(R.id.layout_member_nickname);
        // The nickname row stays disabled until updateUiByGroupTypeAndRole learns the group type.
        mLayoutMemberNickName.setEnabled(false);
        mIvGroupChatAvatar = (CircleImageView) findViewById(R.id.iv_groupchat_avatar);
        mLayoutGroupChatName = findViewById(R.id.layout_groupchat_name);
        mTvGroupChatName = (TextView) findViewById(R.id.tv_groupchat_name);
        mIvChangeGroupName = (ImageView) findViewById(R.id.iv_change_name);
        mTvCategory = (TextView) findViewById(R.id.tv_category);
        mTvMemberCount = (TextView) findViewById(R.id.tv_member_count);
        mTvNickNameTitle = (TextView) findViewById(R.id.tv_nickname_title);
        mTvMemberNickname = (TextView) findViewById(R.id.tv_member_nickname);
        mSwitchNoDisturb = (SwitchCompat) findViewById(R.id.checkbox_open_msg);
        mBtnDissolve = (SubmitButton) findViewById(R.id.btn_dissolve);
        mBtnDeleteAndExit = (SubmitButton) findViewById(R.id.btn_delete_and_exit);
        mLayoutQRCode = findViewById(R.id.layout_qrcode);
        mDividerQRCode = findViewById(R.id.divider_qrcode);
        mIvNavigationNickname = findViewById(R.id.iv_navigation_nickname);
        // Shown again only for family and ordinary groups.
        mIvNavigationNickname.setVisibility(View.GONE);     // 设置默认不可见
    }

    // 监听器
    private void initListeners() {
        // All taps go through one MildClickListener and are dispatched by view id.
        findViewById(R.id.iv_groupchat_avatar).setOnClickListener(mMildClickListener);
        findViewById(R.id.iv_change_name).setOnClickListener(mMildClickListener);
        findViewById(R.id.layout_qrcode).setOnClickListener(mMildClickListener);
        findViewById(R.id.layout_groupchat_members).setOnClickListener(mMildClickListener);
        findViewById(R.id.layout_member_nickname).setOnClickListener(mMildClickListener);
        findViewById(R.id.layout_clear_conversation).setOnClickListener(mMildClickListener);
        findViewById(R.id.btn_dissolve).setOnClickListener(mMildClickListener);
        findViewById(R.id.btn_delete_and_exit).setOnClickListener(mMildClickListener);
        findViewById(R.id.checkbox_open_msg).setOnClickListener(mMildClickListener);

        // 群名称设置最大长度
        mLayoutGroupChatName.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The name may use the row width minus twice the edit icon's width. For example, a
                // 600px row and a 48px icon give 504px.
                mTvGroupNameMaxWidth = mLayoutGroupChatName.getWidth() - 2 * mIvChangeGroupName.getWidth();
                // Before layout the widths are 0, so the result is not positive. The listener then
                // stays attached and tries again on the next layout pass.
                if (mTvGroupNameMaxWidth > 0) {
                    mTvGroupChatName.setMaxWidth(mTvGroupNameMaxWidth);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mLayoutGroupChatName.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mLayoutGroupChatName.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });

        // 注册成员监听
        mObserver = new ChangeNotifier(this, CacheProvider.CacheUri.GROUP_MEMBERS_CACHE, this).register();
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.iv_groupchat_avatar:
                    // Avatar editing is ignored until the group type is known, and always for
                    // enterprise groups.
                    if (mGroupDiscriminator == null || mGroupDiscriminator == GroupDiscriminator.ENTERPRISE)
                        break;

                    // The dialog is built once and reused on later taps.
                    if (avatarDialog == null) {
                        ArrayList<BottomDialogItem> dialogItems = new ArrayList<>();
                        dialogItems.add(new BottomDialogItem(INDEX_CAMERA, R.string.picture_camera));
                        dialogItems.add(new BottomDialogItem(INDEX_ALBUM, R.string.picture_album));
                        avatarDialog = new BottomDialog(GroupChatDetailActivity.this, dialogItems, new AvatarListener());
                    }
                    avatarDialog.show();
                    break;

                case R.id.iv_change_name:   // 群名称点击
                    String hint = mGroupNameHasSetByUser != null && mGroupNameHasSetByUser == GroupNameEmptyFlag.NO_EMPTY ? mGroupDTO.getName() : "";
                    Intent intent = TextEditorActivity.buildIntent(GroupChatDetailActivity.this, REQUEST_GROUP_NAME, R.string.groupchat_name, R.string.groupchat_name_input_hint, R.string.groupchat_text_limit, hint, 15, true, false);
                    startActivityForResult(intent, REQUEST_GROUP_NAME);
                    break;

                case R.id.layout_qrcode:
                    if (mGroupDTO != null) {
                        GroupChatQrCodeActivity.actionActivity(GroupChatDetailActivity.this, GsonHelper.toJson(mGroupDTO));
                    }
                    break;
                case R.id.layout_groupchat_members:
                    viewGroupMembers();
                    break;

                case R.id.layout_member_nickname:
                    Intent intentNickname = TextEditorActivity.buildIntent(GroupChatDetailActivity.this, REQUEST_NICKNAME, R.string.groupchat_member_nickname, R.string.groupchat_nickname_input_hint, R.string.groupchat_text_limit, mTvMemberNickname.getText().toString(), 15, true, false);
                    startActivityForResult(intentNickname, REQUEST_NICKNAME);
                    break;

                case R.id.checkbox_open_msg:
                    // The switch has already toggled when the click arrives, so its checked state
                    // is the new mute value sent to the server. The reply comes back as request id
                    // 6.
                    GroupRequestManager.updateNotificationSetting(GroupChatDetailActivity.this, GroupChatDetailActivity.this, mGroupId, mSwitchNoDisturb.isChecked());
                    break;

                case R.id.layout_clear_conversation: // 清除会话消息
                    handleClearConversation();
                    break;

                case R.id.btn_dissolve:
                    handleDissolveGroupChat();
                    break;

                case R.id.btn_delete_and_exit:
                    handleDeleteGroupChat();
                    break;
            }
        }
    };

    /**
     * Called from the cache task's onPostExecute and from the group-info reply, so both sources
     * render through the same path.
     */
    private synchronized void updateUI() {
        if (mGroupDTO != null) {
            // 更新头像
            RequestManager.applyPortrait(mIvGroupChatAvatar, GroupChatUtils.getGroupChatDefaultAvatarResId(mGroupDTO), mGroupDTO.getAvatarUrl());

            // 更新群名称
            mGroupNameHasSetByUser = GroupNameEmptyFlag.fromCode(mGroupDTO.getIsNameEmptyBefore());
            // A missing flag is treated as a real name, so the DTO name is shown.
            if (mGroupNameHasSetByUser == null)
                mGroupNameHasSetByUser = GroupNameEmptyFlag.NO_EMPTY;       // 当没有提供此字段时，默认为群有默认名称
            mTvGroupChatName.setText(mGroupNameHasSetByUser == GroupNameEmptyFlag.EMPTY ? getString(R.string.unnamed) : mGroupDTO.getName());
            mTvCategory.setText(GroupChatUtils.getGroupCategory(mGroupDTO));
            // A null count is shown as 0, and 12 members show as "12人".
            mTvMemberCount.setText((mGroupDTO.getMemberCount() == null ? 0 : mGroupDTO.getMemberCount()) + "人");
            mTvMemberNickname.setText(mGroupDTO.getMemberNickName());

            // 根据群聊类型和角色更新界面
            updateUiByGroupTypeAndRole();
        }
    }

    /**
     * 该方法需在界面逻辑初始化完成之后调用
     */
    private void updateUiByGroupTypeAndRole() {
        if (mGroupDTO != null) {
            // An unknown or missing type code falls back to GROUP, so the switch below always has
            // a value.
            mGroupDiscriminator = GroupDiscriminator.fromCode(mGroupDTO.getDiscriminator());
            if (mGroupDiscriminator == null)
                mGroupDiscriminator = GroupDiscriminator.GROUP;
            switch (mGroupDiscriminator) {
                // Family groups get name and nickname editing, but this branch does not show the
                // QR code or the dissolve and delete buttons.
                case FAMILY:
                    mIvChangeGroupName.setVisibility(View.VISIBLE);
                    mLayoutMemberNickName.setEnabled(true);
                    mIvNavigationNickname.setVisibility(View.VISIBLE);
                    break;
                // Enterprise groups relabel the nickname row and lock it. This branch does not
                // show the name edit icon.
                case ENTERPRISE:
                    mTvNickNameTitle.setText("姓名");
                    mLayoutMemberNickName.setEnabled(false);
                    mIvNavigationNickname.setVisibility(View.GONE);
                    break;
                case GROUP:
                default:
                    mIvChangeGroupName.setVisibility(View.VISIBLE);
                    mLayoutQRCode.setVisibility(View.VISIBLE);
                    mDividerQRCode.setVisibility(View.VISIBLE);
                    mLayoutMemberNickName.setEnabled(true);
                    mIvNavigationNickname.setVisibility(View.VISIBLE);

                    // 仅管理员可以解散群组
                    if (mGroupDTO.getMemberRole() != null && (mGroupDTO.getMemberRole() == 4 || mGroupDTO.getMemberRole() == 5))
                        mBtnDissolve.setVisibility(View.VISIBLE);
                    else
                        mBtnDissolve.setVisibility(View.GONE);

                    mBtnDeleteAndExit.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    private boolean hasChanged(TextView tv, String result) {
        // Returns true when the shown text differs from the editor result, for example "Team"
        // against "Team A".
        return !tv.getText().toString().equals(result);
    }

    private void handleClearConversation() {
        // 清除会话消息
        ArrayList<BottomDialogItem> dialogItems = new ArrayList<>();
        // The single option has id 0, and only that id clears the session's messages.
        dialogItems.add(new BottomDialogItem(0, R.string.conversation_clear_records, 1));
        BottomDialog dialog = new BottomDialog(GroupChatDetailActivity.this, dialogItems, new BottomDialog.OnBottomDialogClickListener() {
            @Override
            public void onClick(BottomDialogItem item) {
                if (item.getId() == 0) {
                    TaltevoApp.getUserMessageApp().clearConversation(mSessionIdentifier);
                }
            }
        });
        dialog.show();
    }

    private void handleDissolveGroupChat() {
        ArrayList<BottomDialogItem> dialogItems = new ArrayList<>();
        dialogItems.add(new BottomDialogItem(0, R.string.confirm, 1));
        BottomDialog dialog = new BottomDialog(GroupChatDetailActivity.this, dialogItems, new BottomDialog.OnBottomDialogClickListener() {
            @Override
            public void onClick(BottomDialogItem item) {
                if (item.getId() == 0) {
                    // Success comes back as request id 4, which deletes local data and returns to
                    // the main screen.
                    GroupRequestManager.dissolveGroup(GroupChatDetailActivity.this, GroupChatDetailActivity.this, mGroupDTO);
                }
            }
        });
        dialog.setMessage(R.string.groupchat_dialog_hint_dissolve);
        dialog.show();
    }

    private void handleDeleteGroupChat() {
        ArrayList<BottomDialogItem> dialogItems = new ArrayList<>();
        dialogItems.add(new BottomDialogItem(0, R.string.confirm, 1));
        BottomDialog dialog = new BottomDialog(GroupChatDetailActivity.this, dialogItems, new BottomDialog.OnBottomDialogClickListener() {
            @Override
            public void onClick(BottomDialogItem item) {
                if (item.getId() == 0) {
                    // An admin leaving uses quitAndTransferPrivilege, and any other member uses
                    // leaveGroup. Both replies (ids 2 and 3) are handled the same way.
                    if (GroupUtils.isAdmin(mGroupDTO)) {
                        GroupRequestManager.quitAndTransferPrivilege(GroupChatDetailActivity.this, GroupChatDetailActivity.this, mGroupDTO);
                    } else {
                        GroupRequestManager.leaveGroup(GroupChatDetailActivity.this, GroupChatDetailActivity.this, mGroupDTO);
                    }
                }
            }
        });
        dialog.setMessage(R.string.groupchat_dialog_hint_delete_and_exit);
        dialog.show();
    }

    private void viewGroupMembers() {
        // Does nothing until the group type is known. Family and enterprise groups open a contacts
        // view scoped to the group's scene context, and every other type opens the plain member
        // list.
        if (mGroupDiscriminator != null) {
            switch (mGroupDiscriminator) {
                case FAMILY:
                case ENTERPRISE:
                    MessageContactsView.actionMesssageContacts(this, SceneHelper.getContextIdByGroupId(mGroupId), GsonHelper.toJson(SceneHelper.getSceneByGroupId(mGroupId)));
                    break;
                case GROUP:
                default:
                    GroupMembersFragment.actionActivity(this, mGroupId);
                    break;
            }
        }
    }

    /***************  加载Group详情  **************/
    // 从缓存异步加载群组信息
    private void loadGroupFromCache() {
        // Loads the cached group on a background thread. onPostExecute stores it and draws it on
        // the UI thread.
        mLoadGroupTask = new WeakAsyncTask<Object, Object, GroupDTO, Object>(this) {
            @Override
            protected GroupDTO doInBackground(Object ref, Object... params) {
                return GroupCacheSupport.getByGroupId(GroupChatDetailActivity.this, mGroupId);
            }

            @Override
            protected void onPostExecute(Object ref, GroupDTO result) {
                mGroupDTO = result;
                updateUI();
            }
        };
        ThreadUtil.executeAsyncTask(mLoadGroupTask);
    }

    /***************  更新群聊信息：群名称，头像  **************/
    private UpdateGroupCommand getUpdateGroupCommand() {
        UpdateGroupCommand command = new UpdateGroupCommand();
        // The group id always comes from the intent, even when no DTO is loaded.
        command.setGroupId(mGroupId);
        // Copies every editable field from the current group so an update that changes one field
        // resends the others unchanged.
        if (mGroupDTO != null) {
            command.setAvatar(mGroupDTO.getAvatar());
            command.setCategoryId(mGroupDTO.getCategoryId());
            command.setDescription(mGroupDTO.getDescription());
            command.setTag(mGroupDTO.getTag());
            command.setName(mGroupDTO.getName());
        }

        // 仅设置头像
        if (portraitKey != null)
            command.setAvatar(portraitKey);
        return command;
    }

    /***************  修改群昵称  **************/
    private UpdateGroupMemberCommand getUpdateGroupMemberCommand() {
        UpdateGroupMemberCommand command = new UpdateGroupMemberCommand();
        // Uses 0 as the group id when no DTO is loaded yet.
        command.setGroupId(mGroupDTO == null ? 0 : mGroupDTO.getId());
        command.setMemberId(LocalPreferences.getUid(this));
        // Reads the nickname from the text view, which onActivityResult has just updated.
        command.setMemberNickName(mTvMemberNickname.getText().toString());
        return command;
    }

    /***************  修改群聊头像  **************/
    private class AvatarListener implements BottomDialog.OnBottomDialogClickListener {
        @Override
        public void onClick(BottomDialogItem item) {
            // An item whose id is 65536 returns before any file or permission work.
            if (item.id == 65536) {
                return;
            }

            // Each pick gets a fresh timestamped file, such as portrait_tmp_<millis>.jpg, so
            // results from earlier picks are not reused.
            File file = FileManager.getTempFile(TaltevoApp.getContext(), "portrait_tmp_" + System.currentTimeMillis() + ".jpg");
            // Stored before the permission check so onPermissionGranted can start the picker with
            // the same path.
            picPath = file.toString();
            if (item.id == INDEX_CAMERA) { // camera

                // Without camera permission a request is made and the picker starts later from
                // onPermissionGranted. Otherwise the picker starts at once, asking for a 400 by
                // 400 image written to picPath.
                if (!PermissionUtils.hasPermissionForCamera(GroupChatDetailActivity.this)) {
                    PermissionUtils.requestPermissions(GroupChatDetailActivity.this, PermissionUtils.PERMISSION_CAMERA, null, null, REQUEST_PERMISSION_FOR_CAMERA);
                } else {
                    PicturePicker.action(GroupChatDetailActivity.this, 0, PicturePicker.TYPE.TYPE_CAMERA, 400, 400, picPath);
                }
            } else if (item.id == INDEX_ALBUM) { // album

                if (!PermissionUtils.hasPermissionForStorage(GroupChatDetailActivity.this)) {
                    PermissionUtils.requestPermissions(GroupChatDetailActivity.this, PermissionUtils.PERMISSION_STORAGE, null, null, REQUEST_PERMISSION_FOR_STORAGE);
                } else {
                    PicturePicker.action(GroupChatDetailActivity.this, 0, PicturePicker.TYPE.TYPE_ALBUM, 400, 400, picPath);
                }
            }
        }
    }

    private void applyPortrait() {
        // Uploads only when the picker actually wrote the file. Progress stays shown until the
        // upload fails or the following group update finishes.
        if (new File(picPath).exists()) {
            showProgress();
            UploadRequest request = new UploadRequest(this, picPath, this);
            // Compression is turned on before call, so it applies to this upload.
            request.setNeedCompress(true);
            request.call();
        }
    }

    /***************  网络请求/回调  **************/
    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            // The server copy wins: the cache task is cancelled, then the new group is written to
            // the cache and redrawn.
            case 1:     // 获取群信息
                if (mLoadGroupTask != null)
                    mLoadGroupTask.cancel(true);
                GetRestResponse getRestResponse = (GetRestResponse) response;
                mGroupDTO = getRestResponse.getResponse();
                GroupCacheSupport.update(GroupChatDetailActivity.this, mGroupDTO);
                updateUI();
                break;
            case 2:     // 退出成功
            // Both leave paths (admin transfer and plain leave) show the same toast. Local
            // messages and the cached group are removed before returning to the main screen.
            case 3:
                ToastManager.showToastShort(this, R.string.nc_exit_success);
                deleteGroupMessage();
                GroupCacheSupport.deleteByGroupId(this, mGroupId);
                MainActivity.actionActivity(this);
                break;

            case 4:     // 解散成功
                ToastManager.showToastShort(this, R.string.nc_disband_success);
                deleteGroupMessage();
                GroupCacheSupport.deleteByGroupId(this, mGroupId);
                MainActivity.actionActivity(this);
                break;
            case 5:     // 更新后重新获取群信息
            case 8:
                // After a group or member update succeeds, the group is fetched again so the
                // screen shows what the server holds.
                GroupRequestManager.getGroupInfo(this, this, mGroupId);
                break;
            case 6:     // 更新免打扰设置
                UpdateUserNotificationSettingRestResponse updateSettingResponse = (UpdateUserNotificationSettingRestResponse) response;
                UserNotificationSettingDTO updateSettingDTO = updateSettingResponse.getResponse();
                if (updateSettingDTO != null && updateSettingDTO.getMuteFlag() != null) {
                    // The mute state is taken from the server's reply, not from the switch. It is
                    // saved for the session and copied into the conversation snapshot so the
                    // conversation list shows it too.
                    mIsNotificationMute = updateSettingDTO.getMuteFlag() == UserMuteNotificationFlag.MUTE.getCode();

                    saveAssistInfo();

                    MessageSnapshot messageSnapshot = ConversationUtils.getMessageSnapshots(GroupChatDetailActivity.this, mSessionIdentifier);
                    if (messageSnapshot != null) {
                        messageSnapshot.isMute = mIsNotificationMute;
                        ConversationUtils.updateSnapshots(GroupChatDetailActivity.this, messageSnapshot);
                    }
                }
                break;
            case 7:     // 获取免打扰设置
                GetUserNotificationSettingRestResponse getSettingResponse = (GetUserNotificationSettingRestResponse) response;
                UserNotificationSettingDTO getSettingDTO = getSettingResponse.getResponse();
                if (getSettingDTO != null && getSettingDTO.getMuteFlag() != null) {
                    mIsNotificationMute = getSettingDTO.getMuteFlag() == UserMuteNotificationFlag.MUTE.getCode();
                    // The switch reflects the server setting: checked means muted.
                    mSwitchNoDisturb.setChecked(mIsNotificationMute);

                    saveAssistInfo();
                }
                break;
        }
        // Returns true for every request id, including ids not listed above.
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int error, String message) {
        // Errors are not handled here: returns false for every request, with no UI change.
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        int id = request.getId();
        switch (state) {
            case RUNNING:
                // Only leave and dissolve requests (ids 2 to 4) show progress while running. Any
                // request that ends, finished or quit, hides it, which also clears the progress
                // started in applyPortrait.
                switch (id) {
                    case 2:
                    case 3:
                    case 4:
                        showProgress();
                        break;
                }
                break;
            case DONE:
            case QUIT:
                hideProgress();
                break;
        }
    }

    @Override
    public void onUploadComplete(UploadRequest request, UploadRestResponse response) {
        // A null result leaves portraitKey unchanged and sends no update.
        UploadedUri uploadedAvatarUri = response.getResponse();
        if (uploadedAvatarUri != null) {
            portraitKey = uploadedAvatarUri.getUrl();
            UpdateGroupCommand command = getUpdateGroupCommand();
            // The avatar update sends no name, so only the avatar change goes with the other
            // copied fields.
            command.setName(null);
            GroupRequestManager.uploadGroupInfo(this, this, command);
        }
    }

    @Override
    public void onUploadFailed(UploadRequest request, String error) {
        // Upload failure only hides the progress that applyPortrait showed.
        hideProgress();
    }

    @Override
    public void onContentDirty(Uri uri) {
        // Compares the URI by reference with the cache constant. A match refetches the group so
        // member count and role stay current.
        if (uri != null && uri == CacheProvider.CacheUri.GROUP_MEMBERS_CACHE) {
            GroupRequestManager.getGroupInfo(this, this, mGroupId);
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        switch (requestCode) {
            case REQUEST_PERMISSION_FOR_CAMERA:
                // Reuses the picPath set in AvatarListener before permission was requested.
                PicturePicker.action(GroupChatDetailActivity.this, 0, PicturePicker.TYPE.TYPE_CAMERA, 400, 400, picPath);
                break;
            case REQUEST_PERMISSION_FOR_STORAGE:
                PicturePicker.action(GroupChatDetailActivity.this, 0, PicturePicker.TYPE.TYPE_ALBUM, 400, 400, picPath);
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionUtils handles the result and calls back onPermissionGranted or
        // onPermissionDenied. When it returns false, the framework's default handling runs.
        if (!PermissionUtils.onRequestPermissionResult(requestCode, permissions, grantResults, this)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 保存辅助信息
     */
    private void saveAssistInfo() {
        AssistInfo assistInfo = new AssistInfo();
        assistInfo.sessionIdentifier = mSessionIdentifier;
        // Key and value encode the mute state per group. For example, group 42 muted gives key
        // "group/message/mute/42" and value "1".
        assistInfo.tagKey = "group/message/mute/" + mGroupId;
        assistInfo.tagValue = String.valueOf(mIsNotificationMute ? 1 : 0);

        TaltevoApp.getUserMessageApp().getAssistInfoProvider().saveInfo(assistInfo);
    }

    /**
     * 删除群会话消息
     */
    private void deleteGroupMessage() {
        // Group id 0 means no id came in the intent, so there is no session to clear.
        if (mGroupId != 0) {
            MessageSessionManager messageSessionManager = TaltevoApp.getUserMessageApp().getMessageSessionManager();
            // Looks up the group's message session and deletes its messages only when one exists.
            MessageSession groupSession = messageSessionManager.getGroupSession(mGroupId);
            if (groupSession != null) {
                TaltevoApp.getUserMessageApp().deleteMessage(groupSession.getSessionIdentifier());
            }
        }

    }
}
