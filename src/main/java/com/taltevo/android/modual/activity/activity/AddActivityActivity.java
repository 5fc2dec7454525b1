/*
 * Collects a new activity post (cover image, title, detail text with attachments, tag, start, end
 * and registration times, address, sign-up limit, visible scope and subject) and publishes it as a
 * forum topic. On create it reads the launch extras, binds the views and asks the server for
 * activity categories. Unless it was launched with only a forum id, it also checks admin rights
 * and then loads send scopes to choose a default visibility. Pickers and sub-screens write into
 * fields such as startTime, avatarPath, tag or selectVisibleRegionIdList, through onActivityResult
 * or, for the address, an EventBus Address event. Send validates those fields, uploads the cover,
 * then any detail attachments, and finally sends one topic request whose embedded JSON carries the
 * activity command, with request ids telling the shared callbacks which step finished.
 */
package com.taltevo.android.modual.activity.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.TopicSendScopeCache;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.forum.activity.AddTagActivity;
import com.taltevo.android.forum.fragment.PostVisibleScopeChosenFragment;
import com.taltevo.android.gallery.picturepicker.PicturePicker;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.modual.activity.ActivityUtils;
import com.taltevo.android.modual.address.LocateAddressActivity;
import com.taltevo.android.modual.address.model.Address;
import com.taltevo.android.rest.activity.ListActivityCategoryRequest;
import com.taltevo.android.rest.forum.CheckForumModuleAppAdminRequest;
import com.taltevo.android.rest.forum.NewTopicRequest;
import com.taltevo.android.rest.scope.GetTopicSentScopesRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.aspectratioview.AspectRatioRelativeLayout;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.sdk.widget.expression.SmileyUtils;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.android.tools.ImageUtils;
import com.taltevo.android.tools.PermissionUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.UploadRequest;
import com.taltevo.android.volley.vendor.UploadRestCallback;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.response.UploadRestResponse;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.android.volley.vendor.tools.ToastManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.activity.ActivityCategoryDTO;
import com.taltevo.rest.activity.ActivityPostCommand;
import com.taltevo.rest.activity.ActivityVideoSupportType;
import com.taltevo.rest.activity.ListActivityCategoryRestResponse;
import com.taltevo.rest.activity.VideoSupportType;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.forum.AttachmentDTO;
import com.taltevo.rest.forum.AttachmentDescriptor;
import com.taltevo.rest.forum.CheckForumModuleAppAdminRestResponse;
import com.taltevo.rest.forum.CheckModuleAppAdminCommand;
import com.taltevo.rest.forum.ForumModuleType;
import com.taltevo.rest.forum.PostContentType;
import com.taltevo.rest.hotTag.HotTagServiceType;
import com.taltevo.rest.hotTag.TagDTO;
import com.taltevo.rest.organization.OfficialFlag;
import com.taltevo.rest.ui.activity.ListActivityCategoryCommand;
import com.taltevo.rest.ui.activity.ListActivityCategoryReponse;
import com.taltevo.rest.ui.forum.ForumGetTopicSentScopesRestResponse;
import com.taltevo.rest.ui.forum.GetTopicSentScopeCommand;
import com.taltevo.rest.ui.forum.MediaDisplayFlag;
import com.taltevo.rest.ui.forum.NewTopicBySceneCommand;
import com.taltevo.rest.ui.forum.TopicScopeDTO;
import com.taltevo.rest.visibility.VisibleRegionType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections.CollectionUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddActivityActivity extends BaseFragmentActivity implements RestCallback, PermissionUtils.PermissionListener, UploadRestCallback {
    private static final String TAG = AddActivityActivity.class.getSimpleName();
    /**
     * Shared parser for startTime, endTime and registerDeadline. Every picker in this class builds
     * those strings in exactly this "yyyy-MM-dd HH:mm:ss" shape so they parse here. The same
     * parser feeds the picker min/max dates and the send-time checks.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    private static final String KEY_VIDEO_SUPPORT_TYPE = "video_support_type";

    /**
     * Request codes for sub-screens started for a result. REQUEST_CODE_PORTRAIT must stay 0
     * because PicturePicker.action is called with request code 0 and onActivityResult matches that
     * value to the cover image.
     */
    private static final int REQUEST_CODE_PORTRAIT = 0;
    private static final int REQUEST_CODE_NEW = 2;
    private static final int REQUEST_CHOOSE_SCOPE = 3;
    private static final int REQUEST_TAG = 4;
    private static final int REQUEST_CONTENT_CATEGORY = 5;

    /**
     * Codes handed to PermissionUtils.requestPermissions and echoed back to onPermissionGranted,
     * which resumes the camera or location action that needed the permission.
     */
    private static final int REQUEST_PERMISSION_FOR_STORAGE = 1;
    private static final int REQUEST_PERMISSION_FOR_CAMERA = 2;
    private static final int REQUEST_PERMISSION_FOR_LOCATION = 3;

    /**
     * Ids stamped on outgoing requests so the shared callbacks (onUploadComplete, onRestComplete,
     * onRestError, onRestStateChanged) can tell the cover upload, topic post, scope fetch,
     * category list and admin check apart.
     */
    private static final int UPLOAD_COVER_REQUEST_ID = 1004;
    private static final int NEW_TOPIC_BY_SCENE_REQUEST_ID = 1003;
    private static final int GET_POST_SCOPE_REQUEST_ID = 1005;
    private static final int LIST_ACTIVITY_CATEGORY_REQUEST_ID = 1006;
    private static final int REST_CHECK_ADMIN = 1007;

    /**
     * Extra keys written by the actionActivity launchers and read back in parseArguments; a key a
     * launcher leaves out falls back to the default given there.
     */
    private static final String KEY_NAME_SCOPE = "scope";
    private static final String KEY_OFFICIAL_ACCESS = "key_official_access";
    private static final String KEY_CATEGORY_ID = "key_category_id";
    private static final String KEY_CONTENT_CATEGORY_JSON = "content_category_name";
    private static final String KEY_FORUM_ID = "forum_id";
    private static final String KEY_GET_SEND_SCOPES = "get_send_scopes";
    private static final String KEY_TAG = "key_tag";
    private static final String KEY_FORUM_ENTRY_ID = "key_forum_entry_id";
    private static final String KEY_FORUM_MODULE_TYPE = "key_forum_module_type";

    private ImageView mRatioImgCover;
    private AspectRatioRelativeLayout mActivityCoverContainer;
    private LinearLayout mLayoutActionNew;
    private RelativeLayout mLayoutActionModify;
    private TextView mTvActivityDetail;
    private RelativeLayout mApplyCountLimitContainer;
    private TextView mTvApplyCountLimit;
    private RelativeLayout mActivityDetailContainer;
    private SwitchCompat mSwitchSignUp;
    private SwitchCompat mSwitchAllScopeVisible;
    private LinearLayout mLayoutAllScopeVisible;
    private LinearLayout mLiveSupportContainer;
    private SwitchCompat mSwitchLiveSupport;
    private View mDividerSubject;
    private View mDividerScope;
    private View mDividerAllScopeVisible;
    private ImageView mIcDeleteCover;
    private TextInputLayout mTextInputLayout;

    private SwitchCompat mSwitchAllDay;
    private SwitchCompat mSwitchConfirm;
    private RelativeLayout mStartTimeContainer;
    private TextView mTvStartTime;
    private TextView mTvEndTime;
    private RelativeLayout mEndTimeContainer;
    private RelativeLayout mRegisterDeadlineContainer;
    private TextView mTvRegisterDeadline;
    private RelativeLayout mAddressContainer;
    private TextView mTvAddress;
    private RelativeLayout mChooseScopeContainer;
    private TextView mTvScope;
    private RelativeLayout mChooseSubjectContainer;
    private TextView mTvSubject;
    private ImageView mIcAddAlbumLeftBottom;
    private LayoutInflater mLayoutInflater;
    /**
     * Seed for the date and time pickers. Each picker tap first resets it from the matching time
     * string, or to the current time when that string is empty or fails to parse.
     */
    private Calendar calendar = Calendar.getInstance();

    private BottomDialog avatarDialog;
    /**
     * Read from the title field only when send is pressed; getSubject returns it for the topic
     * command.
     */
    private String title;
    /**
     * Picked times, empty until the user chooses them. registerDeadline is optional; when it stays
     * empty, the start time is sent as the sign-up end.
     */
    private String startTime;
    private String endTime;
    private String registerDeadline;
    /**
     * Stay 0.0 until onAddressEvent copies them from an Address. Send rejects a zero or
     * Double.MIN_VALUE coordinate.
     */
    private double longitude = 0.0;
    private double latitude = 0.0;
    /**
     * Path of the temp file the cover picker writes to. AvatarListener sets it before the picker
     * opens, and deleteCover sets it to an empty string. Send requires it to be non-empty.
     */
    private String avatarPath;
    private Address addr;
    /**
     * Filled from the detail editor's result. attaches is a JSON list that is also parsed into
     * mAttachmentDTOs.
     */
    private String content;
    private String attaches;
    /**
     * Set only after the cover upload returns, because it embeds the uploaded cover URI.
     */
    private String embeddedJson;
    /**
     * Local attachments still to upload; their uploaded counterparts collect in
     * mAttachmentDescriptors in the order the uploads finish.
     */
    private List<AttachmentDTO> mAttachmentDTOs = new ArrayList<>();
    private List<AttachmentDescriptor> mAttachmentDescriptors = new ArrayList<>();
    /**
     * null means no sign-up limit. maxQuantityText keeps the last entry so the limit dialog
     * reopens prefilled.
     */
    private Integer maxQuantity;
    private String maxQuantityText;
    private MenuItem mMenuSend;
    private static final int INDEX_CAMERA = 0;
    private static final int INDEX_ALBUM = 1;
    private static final int INDEX_CANCEL = 2;
    /**
     * Custom tags picked on this screen, most recent first. They are handed to AddTagActivity as
     * JSON each time the tag row is tapped.
     */
    private List<TagDTO> mCustomTags = new ArrayList<>();
    private View mTagContainer;
    private TextView mIcTag;
    private TextView mTvTag;
    private boolean isOfficialAccess = false;
    /**
     * Defaults to VIDEO_BOTH and is replaced by the launch extra in parseArguments.
     */
    private VideoSupportType videoSupportType = VideoSupportType.VIDEO_BOTH;
    private Long mCategoryId = null;
    private ActivityCategoryDTO mActivityCategoryDTO;

    private int scope;
    private long forumId;
    private long forumEntryId;
    private String tag;
    /**
     * Stays null until a default scope is known, and is forced to 0 when scopes are not fetched. A
     * non-null value alone satisfies the send-time scope check.
     */
    private Long visibleRegionId;
    private byte visibleRegionType;
    private String display;
    /**
     * Countdown of attachment uploads still outstanding. The topic is posted when it reaches zero.
     */
    private int imgCount = 0;
    /**
     * Read from the launch intent. Through ForumModuleType it decides whether mCategoryId or
     * forumEntryId is sent as the module category id.
     */
    private Byte forumModuleType;

    /**
     * Region ids returned by the scope chooser. When non-empty, they take priority over the single
     * visibleRegionId in newTopicByScene.
     */
    private List<Long> selectVisibleRegionIdList = new ArrayList<>();
    /**
     * Forum id of the first child in the park group. It replaces forumId when an admin posts to
     * all scopes.
     */
    private long allScopeVisibleForumId = 0;

    private static final String TAG_CUSTOMTAG = "tag_customTag";

    /**
     * Launcher without forum id, tag or entry id, so those read back as 0 or null. Send scopes are
     * fetched because KEY_GET_SEND_SCOPES is absent and defaults to true.
     */
    public static void actionActivity(Context context, int scope, boolean isOfficialAccess, Long categoryId, Byte forumModuleType) {
        Intent intent = new Intent(context, AddActivityActivity.class);
        intent.putExtra(KEY_NAME_SCOPE, scope);
        intent.putExtra(KEY_OFFICIAL_ACCESS, isOfficialAccess);
        intent.putExtra(KEY_CATEGORY_ID, categoryId);
        intent.putExtra(KEY_FORUM_MODULE_TYPE, forumModuleType);
        context.startActivity(intent);
    }

    /**
     * Launcher that also fixes forum id, tag and forum entry id. A non-empty tag here hides the
     * tag row in initView, so every post from this entry carries that tag.
     */
    public static void actionActivity(Context context, int scope, boolean isOfficialAccess, Long categoryId, Long forumId, String tag, long forumEntryId, Byte forumModuleType) {
        Intent intent = new Intent(context, AddActivityActivity.class);
        intent.putExtra(KEY_NAME_SCOPE, scope);
        intent.putExtra(KEY_OFFICIAL_ACCESS, isOfficialAccess);
        intent.putExtra(KEY_CATEGORY_ID, categoryId);
        intent.putExtra(KEY_FORUM_ID, forumId);
        intent.putExtra(KEY_TAG, tag);
        intent.putExtra(KEY_FORUM_ENTRY_ID, forumEntryId);
        intent.putExtra(KEY_FORUM_MODULE_TYPE, forumModuleType);
        context.startActivity(intent);
    }

    /**
     * Launcher that preselects a content category, carried as JSON, and sets the video support
     * type. A null DTO leaves the extra out, so no subject is preselected.
     */
    public static void actionActivity(Context context, int scope, boolean isOfficialAccess, Long categoryId,
                                      ActivityCategoryDTO activityCategoryDTO, Byte videoSupportType, Byte forumModuleType) {
        Intent intent = new Intent(context, AddActivityActivity.class);
        intent.putExtra(KEY_NAME_SCOPE, scope);
        intent.putExtra(KEY_OFFICIAL_ACCESS, isOfficialAccess);
        intent.putExtra(KEY_CATEGORY_ID, categoryId);
        if (activityCategoryDTO != null)
            intent.putExtra(KEY_CONTENT_CATEGORY_JSON, GsonHelper.toJson(activityCategoryDTO));
        intent.putExtra(KEY_VIDEO_SUPPORT_TYPE, videoSupportType);
        intent.putExtra(KEY_FORUM_MODULE_TYPE, forumModuleType);
        context.startActivity(intent);
    }

    /**
     * Launcher for a known forum. It turns off send-scope fetching, so onCreate hides the scope
     * rows and skips the admin check.
     */
    public static void actionActivity(Context context, long forumId, Byte forumModuleType) {
        Intent intent = new Intent(context, AddActivityActivity.class);
        intent.putExtra(KEY_FORUM_ID, forumId);
        intent.putExtra(KEY_GET_SEND_SCOPES, false);
        intent.putExtra(KEY_FORUM_MODULE_TYPE, forumModuleType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_activity);
        // Registration lets onAddressEvent receive Address objects posted on the default bus;
        // onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        setSupportHomeButtonFinish(false);
        // parseArguments must run before initView, because initView reads tag,
        // mActivityCategoryDTO and videoSupportType to decide which rows to show.
        parseArguments();
        initView();
        intListener();
        // Runs in every launch mode. Its response decides whether the subject row stays visible,
        // overriding what configSubjectEnable chose from the preset category.
        listCategory();

        // With scopes off, visibleRegionId becomes 0 so the send check (visibleRegionId != null)
        // passes, and newTopicByScene skips every region branch because the id is 0.
        if (!isGetSendScopes) {
            mLayoutAllScopeVisible.setVisibility(View.GONE);
            mChooseScopeContainer.setVisibility(View.GONE);
            onScopeOrSubjectVisibleChange();
            visibleRegionId = 0L;
            visibleRegionType = 0;
        } else {
            // Admin status must be known before scopes are applied, because initDefaultSendScope
            // branches on isAdmin. Both onRestComplete and onRestError chain from this call to
            // getTopicSendScopes.
            checkAdminReq();
        }

    }

    private void parseArguments() {
        Intent intent = getIntent();
        scope = intent.getIntExtra(KEY_NAME_SCOPE, 0);
        isOfficialAccess = getIntent().getBooleanExtra(KEY_OFFICIAL_ACCESS, false);
        // Defaults to 0 rather than null when the launcher passed no category, so mCategoryId is
        // never null afterwards.
        mCategoryId = intent.getLongExtra(KEY_CATEGORY_ID, 0);
        forumId = intent.getLongExtra(KEY_FORUM_ID, 0);
        String contentCategoryJson = intent.getStringExtra(KEY_CONTENT_CATEGORY_JSON);
        // A preset category survives only when its all-flag is present and not TRUE. A DTO with a
        // null flag or with the "all" flag is dropped, which keeps the subject row hidden in
        // configSubjectEnable.
        if (!Utils.isNullString(contentCategoryJson)) {
            mActivityCategoryDTO = GsonHelper.fromJson(contentCategoryJson, ActivityCategoryDTO.class);
            if (mActivityCategoryDTO.getAllFlag() == null || mActivityCategoryDTO.getAllFlag() == TrueOrFalseFlag.TRUE.getCode()) {
                // 全部类目不显示
                mActivityCategoryDTO = null;
            }
        }
        // A missing extra yields VIDEO_BOTH's code, so videoSupportType starts as VIDEO_BOTH.
        videoSupportType = VideoSupportType.fromCode(intent.getByteExtra(KEY_VIDEO_SUPPORT_TYPE,
                VideoSupportType.VIDEO_BOTH.getCode()));
        // Defaults to true; only the forum-id launcher writes false.
        isGetSendScopes = intent.getBooleanExtra(KEY_GET_SEND_SCOPES, true);
        tag = intent.getStringExtra(KEY_TAG);
        forumEntryId = intent.getLongExtra(KEY_FORUM_ENTRY_ID, 0L);
        // The launchers store the Byte as a Serializable extra, so it is read back the same way.
        // It is null when the launcher passed none.
        forumModuleType = (Byte) intent.getSerializableExtra(KEY_FORUM_MODULE_TYPE);
    }

    private void initView() {
        mLayoutInflater = getLayoutInflater();
        mRatioImgCover = (ImageView) findViewById(R.id.ratio_img_cover);
        mActivityCoverContainer = (AspectRatioRelativeLayout) findViewById(R.id.activity_cover_container);
        mLayoutActionNew = (LinearLayout) findViewById(R.id.layout_action_new);
        mLayoutActionModify = (RelativeLayout) findViewById(R.id.layout_action_modify);
        mTvActivityDetail = (TextView) findViewById(R.id.tv_activity_detail);
        mSwitchAllDay = (SwitchCompat) findViewById(R.id.switch_all_day);
        mStartTimeContainer = (RelativeLayout) findViewById(R.id.start_time_container);
        mTvStartTime = (TextView) findViewById(R.id.tv_activity_start_time);
        mTvEndTime = (TextView) findViewById(R.id.tv_activity_end_time);
        mEndTimeContainer = (RelativeLayout) findViewById(R.id.end_time_container);
        mRegisterDeadlineContainer = (RelativeLayout) findViewById(R.id.register_deadline_container);
        mTvRegisterDeadline = (TextView) findViewById(R.id.tv_register_deadline);
        mAddressContainer = (RelativeLayout) findViewById(R.id.address_container);
        mIcAddAlbumLeftBottom = (ImageView) findViewById(R.id.ic_add_album_left_bottom);
        mIcDeleteCover = (ImageView) findViewById(R.id.ic_delete_cover);
        mSwitchConfirm = (SwitchCompat) findViewById(R.id.switch_confirm);
        mSwitchSignUp = (SwitchCompat) findViewById(R.id.switch_sign_up);
        mTvAddress = (TextView) findViewById(R.id.tv_address);

        mChooseScopeContainer = (RelativeLayout) findViewById(R.id.choose_scope_container);
        mLayoutAllScopeVisible = (LinearLayout) findViewById(R.id.layout_all_scope_visible);
        mSwitchAllScopeVisible = (SwitchCompat) findViewById(R.id.switch_all_scope_visible);
        mChooseSubjectContainer = (RelativeLayout) findViewById(R.id.choose_subject_container);

        mTextInputLayout = (TextInputLayout) findViewById(R.id.text_input_layout);
        mTvScope = (TextView) findViewById(R.id.tv_scope);
        mActivityDetailContainer = (RelativeLayout) findViewById(R.id.activity_detail_container);
        mLiveSupportContainer = (LinearLayout) findViewById(R.id.layout_live_support);
        mSwitchLiveSupport = (SwitchCompat) findViewById(R.id.switch_live_support);

        mApplyCountLimitContainer = (RelativeLayout) findViewById(R.id.apply_count_limit_container);
        mTvApplyCountLimit = (TextView) findViewById(R.id.tv_apply_count_limit);

        mDividerSubject = findViewById(R.id.divider_subject);
        mDividerScope = findViewById(R.id.divider_scope);
        mDividerAllScopeVisible = findViewById(R.id.divider_all_scope_visible);

        mTvSubject = (TextView) findViewById(R.id.tv_subject);

        mTagContainer = findViewById(R.id.tag_container);
        mTvTag = (TextView) findViewById(R.id.tv_tag);
        mIcTag = (TextView) findViewById(R.id.ic_tag);
        // The tag row is offered only when no tag arrived in the launch intent; otherwise the
        // fixed tag is used as is.
        mTagContainer.setVisibility(TextUtils.isEmpty(tag) ? View.VISIBLE : View.GONE);

        // Needs mActivityCategoryDTO from parseArguments and the subject views bound just above.
        configSubjectEnable();

        // Applies the launch video type to the live-support switch; see setVideoSupportType.
        setVideoSupportType(videoSupportType.getCode());
    }

    /**
     * Routes every tappable row through the single mMildClickListener, which switches on view id.
     * The all-day switch gets its own listener that rewrites the stored times.
     */
    private void intListener() {
        mLayoutActionNew.setOnClickListener(mMildClickListener);
        mIcAddAlbumLeftBottom.setOnClickListener(mMildClickListener);
        mIcDeleteCover.setOnClickListener(mMildClickListener);
        mActivityDetailContainer.setOnClickListener(mMildClickListener);
        mStartTimeContainer.setOnClickListener(mMildClickListener);
        mEndTimeContainer.setOnClickListener(mMildClickListener);
        mRegisterDeadlineContainer.setOnClickListener(mMildClickListener);
        mAddressContainer.setOnClickListener(mMildClickListener);
        mChooseScopeContainer.setOnClickListener(mMildClickListener);
        mApplyCountLimitContainer.setOnClickListener(mMildClickListener);
        mChooseSubjectContainer.setOnClickListener(mMildClickListener);
        mTagContainer.setOnClickListener(mMildClickListener);
        mSwitchAllDay.setOnCheckedChangeListener(mOnAllDayCheckedChangeListener);

        mSwitchAllScopeVisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking "all scope visible" hides the manual scope chooser. The matching
                // divider is then synced by onScopeOrSubjectVisibleChange.
                mChooseScopeContainer.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                onScopeOrSubjectVisibleChange();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_forum_create_new_topic, menu);
        // Kept so the upload and REST callbacks can disable the send item, change its title to the
        // sending text and restore it later.
        mMenuSend = menu.findItem(R.id.menu_forum_send);
        return true;
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        // Send validation stops at the first failed rule, shows a tip and returns false. Only when
        // every rule passes does it disable the send item and start the upload chain. Home runs
        // the same discard confirmation as the back key.
        boolean ret = true;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The soft keyboard is hidden before the confirm dialog so it does not cover it.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                onBackPressed();
                break;
            case R.id.menu_forum_send:
                // The title is read here, not while typing, so it is current at send time.
                title = mTextInputLayout.getEditText().getText().toString();
                // Required fields are checked in a fixed order: cover, title, detail (text or
                // attachments), tag, start time, end time. The first empty one is reported.
                if (TextUtils.isEmpty(avatarPath)) {
                    showDialogTip(AddActivityActivity.this, "请上传活动封面");
                    ret = false;
                } else if (TextUtils.isEmpty(title)) {
                    showDialogTip(AddActivityActivity.this, "请输入活动标题");
                    ret = false;
                } else if (TextUtils.isEmpty(content) && TextUtils.isEmpty(attaches)) {
                    showDialogTip(AddActivityActivity.this, "活动详情不能为空");
                    ret = false;
                } else if (TextUtils.isEmpty(tag)) {
                    showDialogTip(AddActivityActivity.this, "标签不可为空");
                    ret = false;
                } else if (TextUtils.isEmpty(startTime)) {
                    showDialogTip(AddActivityActivity.this, "请选择活动开始时间");
                    ret = false;
                } else if (TextUtils.isEmpty(endTime)) {
                    showDialogTip(AddActivityActivity.this, "请选择活动结束时间");
                    ret = false;
                } else {
                    try {
                        // 校检活动开始时间
                        Date startDate = sdf.parse(startTime);
                        Date endDate = sdf.parse(endTime);
                        Date limitStartDate = new Date();
                        // With all-day on, the limit moves back to yesterday 23:59:59. For
                        // example, a start of today 00:00:00 is after that limit and passes,
                        // although it is earlier than now.
                        if (mSwitchAllDay.isChecked()) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(limitStartDate);
                            calendar.add(Calendar.DATE, -1);
                            limitStartDate = sdf.parse(DateUtils.changeDate2String1(calendar.getTime()) + " 23:59:59");
                        }
                        if (startDate.before(limitStartDate)) {
                            showDialogTip(AddActivityActivity.this, "活动开始时间应晚于当前时间");
                            ret = false;
                            // break leaves the switch early and returns ret false, so no later
                            // rule runs.
                            break;
                        } else if (endDate.before(startDate)) {
                            showDialogTip(AddActivityActivity.this, "活动结束时间应晚于活动开始时间");
                            ret = false;
                            break;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The registration deadline is checked only when one was picked. It must be in
                    // the future and may not be after the end time.
                    if (!TextUtils.isEmpty(registerDeadline)) {
                        try {
                            // 时间格式 yyyy-MM-dd HH:mm:ss
                            Date registerDate = sdf.parse(registerDeadline);
                            Date endDate = sdf.parse(endTime);
                            if (registerDate.before(new Date())){
                                showDialogTip(AddActivityActivity.this, "报名截止时间应晚于当前时间");
                                ret = false;
                                break;
                            }else if (registerDate.after(endDate))      // 包含相等
                                {
                                showDialogTip(AddActivityActivity.this, "报名截止时间应早于或等于活动结束时间");
                                ret = false;
                                break;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    // The address rules all show the same tip. They reject no address yet, either
                    // coordinate at 0, or either coordinate at Double.MIN_VALUE.
                    if (addr == null) {
                        showDialogTip(AddActivityActivity.this, "请选择有效的活动地点");
                        ret = false;
                    } else if (longitude == 0 || latitude == 0) {
                        showDialogTip(AddActivityActivity.this, "请选择有效的活动地点");
                        ret = false;
                    } else if (latitude == Double.MIN_VALUE) {
                        showDialogTip(AddActivityActivity.this, "请选择有效的活动地点");
                        ret = false;
                    } else if (longitude == Double.MIN_VALUE) {
                        showDialogTip(AddActivityActivity.this, "请选择有效的活动地点");
                        ret = false;
                    } else if (maxQuantity != null && maxQuantity < 0) {
                        showDialogTip(AddActivityActivity.this, "报名人数上限应大于0！");
                        ret = false;
                    } else if (maxQuantity != null && maxQuantity > 10000) {
                        showDialogTip(AddActivityActivity.this, "报名人数上限不能大于1万!");
                        ret = false;
                    } else {
                        // A visible scope counts as chosen in three cases: an admin with all-scope
                        // on while scopes are fetched, any non-null visibleRegionId (including the
                        // 0 set when scopes are off), or a non-empty region list from the chooser.
                        if ((isAdmin && mSwitchAllScopeVisible.isChecked() && isGetSendScopes)
                                || visibleRegionId != null || !CollectionUtils.isEmpty(selectVisibleRegionIdList)) {
                            // Send stays disabled, titled as sending, until an upload failure, a
                            // null upload response or the end of the topic request restores it.
                            mMenuSend.setEnabled(false);
                            mMenuSend.setTitle(R.string.menu_forum_sending);
                            embedTransaction();
                        } else {
                            showDialogTip(this, "请选择可见范围");
                            ret = false;
                        }
                    }
                }
                break;
            default:
                ret = super.onOptionsItemMildSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Starts the send chain with the cover upload. Its id routes the response to the cover branch
     * of onUploadComplete.
     */
    private void embedTransaction() {
        if ((!TextUtils.isEmpty(avatarPath))) {
            showProgress(getString(R.string.uploading));
            UploadRequest request = new UploadRequest(this, avatarPath, this);
            request.setId(UPLOAD_COVER_REQUEST_ID);
            request.call();
        }
    }

    /**
     * Starts every attachment upload at once and counts them in imgCount, so onUploadComplete can
     * post the topic when the last one returns. No id is set on these requests, and
     * onUploadComplete treats any id other than UPLOAD_COVER_REQUEST_ID as an attachment.
     */
    private void attachTransaction() {
        if (!CollectionUtils.isEmpty(mAttachmentDTOs)) {
            imgCount = mAttachmentDTOs.size();
            // Cleared so a second send attempt does not add descriptors left over from the first.
            mAttachmentDescriptors.clear();
            showProgress(getString(R.string.uploading));
            for (AttachmentDTO attachmentDTO : mAttachmentDTOs) {
                UploadRequest request = new UploadRequest(this, attachmentDTO.getContentUri(), this);
                request.call();
            }
        }
    }

    /**
     * Chains the send. The cover upload (UPLOAD_COVER_REQUEST_ID) runs first and yields
     * embeddedJson. Attachment uploads follow only if there are any. The topic request goes out
     * last. A null response ends the chain after hiding progress and re-enabling send.
     */
    @Override
    public void onUploadComplete(UploadRequest request, UploadRestResponse response) {
        // A null response ends the chain here. An attachment that returns null also leaves
        // imgCount above zero, so the topic is not posted by the other uploads.
        if (response == null) {
            hideProgress();
            mMenuSend.setEnabled(true);
            mMenuSend.setTitle(R.string.menu_forum_send);
            return;
        } else {
            String postUrl = response.getResponse().getUrl();
            String postUri = response.getResponse().getUri();
            // The cover result builds embeddedJson before any attachment upload starts, so the
            // later topic request can reuse it.
            if (request.getId() == UPLOAD_COVER_REQUEST_ID) {
                embeddedJson = generateEmbeddedJson(postUri);
                if (!CollectionUtils.isEmpty(mAttachmentDTOs)) {
                    attachTransaction();
                } else {
                    // No attachments, so the topic is posted right away with a null attachment
                    // list. 1010L and 3L are passed as contentCategory and embeddedAppId.
                    newTopicByScene(SceneHelper.getToken(), forumId, null, 1010L, null, longitude, latitude,
                            3L, embeddedJson, null, null,
                            null, visibleRegionId, visibleRegionType, maxQuantity);
                }
            } else {
                // Each finished attachment becomes an image descriptor holding both the server URI
                // and URL.
                AttachmentDescriptor attachmentDescriptor = new AttachmentDescriptor();
                attachmentDescriptor.setContentUri(postUri);
                attachmentDescriptor.setContentUrl(postUrl);
                attachmentDescriptor.setContentType(PostContentType.IMAGE.getCode());
                mAttachmentDescriptors.add(attachmentDescriptor);

                // Example: three attachments set imgCount to 3, and the responses count it down to
                // 2, 1 and 0. Only the third response posts the topic, carrying all three
                // descriptors in the order they arrived.
                imgCount--;
                if (imgCount == 0) {
                    newTopicByScene(SceneHelper.getToken(), forumId, null, 1010L, null, longitude, latitude,
                            3L, embeddedJson, null, mAttachmentDescriptors,
                            null, visibleRegionId, visibleRegionType, maxQuantity);
                }
            }

        }
    }

    @Override
    public void onUploadFailed(UploadRequest uploadRequest, String message) {
        hideProgress();
        ToastManager.show(this, R.string.upload_failed);
        mMenuSend.setEnabled(true);
        mMenuSend.setTitle(R.string.menu_forum_send);
    }

    private String generateEmbeddedJson(String posterUri) {
        // Snapshots the screen state at the moment the cover upload returns. The title is read
        // again from the field here, and the switches map to byte flags 1 or 0.
        ActivityPostCommand command = new ActivityPostCommand();

        command.setNamespaceId(BuildConfig.NAMESPACE);
        command.setCheckinFlag(mSwitchSignUp.isChecked() ? (byte) 1 : (byte) 0);
        command.setConfirmFlag(mSwitchConfirm.isChecked() ? (byte) 1 : (byte) 0);
        command.setSubject(mTextInputLayout.getEditText().getText().toString());
        command.setDescription(content);
        command.setStartTime(startTime);
        command.setEndTime(endTime);
        // Without a chosen registration deadline, sign-up closes at the activity start time.
        if ( TextUtils.isEmpty(registerDeadline)){
            command.setSignupEndTime(startTime);
        } else {
            command.setSignupEndTime(registerDeadline);
        }
        command.setTag(tag);
        command.setLongitude(longitude);
        command.setLatitude(latitude);
        // addr is non-null here because send validation rejects a missing address before any
        // upload starts.
        command.setLocation(addr.getName());
        command.setPosterUri(posterUri);
        command.setContent(content);
        command.setContentType(PostContentType.TEXT.getCode());
        if (mActivityCategoryDTO != null)
            command.setContentCategoryId(mActivityCategoryDTO.getId());
        if (isOfficialAccess)
            command.setOfficialFlag(OfficialFlag.YES.getCode());
        // mCategoryId is 0 when the launcher passed no category.
        command.setCategoryId(mCategoryId);
        command.setAllDayFlag(mSwitchAllDay.isChecked() ? TrueOrFalseFlag.TRUE.getCode() : TrueOrFalseFlag.FALSE.getCode());

        // The live-support flag is sent only when video is supported at all. Under VIDEO_ONLY,
        // setVideoSupportType has already forced the switch on.
        if (videoSupportType != null && videoSupportType != VideoSupportType.NO_SUPPORT) {
            command.setIsVideoSupport(mSwitchLiveSupport.isChecked()
                    ? ActivityVideoSupportType.YES.getCode() : ActivityVideoSupportType.NO.getCode());
        }
        return GsonHelper.toJson(command);
    }

    @Override
    public void onBackPressed() {
        AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.dialog_title_hint)
                .setMessage(R.string.dialog_service_addr_give_up_edit)
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();
        alertDialog.show();
    }

    private String formatTime(int time) {
        // Left-pads to two digits for the time strings, for example 7 becomes "07" while 12 stays
        // "12".
        return time > 9 ? "" + time : "0" + time;
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Resumes the action that waited for a permission. The camera branch reuses the avatarPath
        // that AvatarListener set before requesting. Location opens the address picker centred on
        // the user's city and community names.
        switch (requestCode) {
            case REQUEST_PERMISSION_FOR_CAMERA:
                PicturePicker.action(this, 0, PicturePicker.TYPE.TYPE_CAMERA, 0, 0, avatarPath);
                break;
            case REQUEST_PERMISSION_FOR_LOCATION:
                LocateAddressActivity.actionActivity(AddActivityActivity.this, LocateAddressActivity.buildBundle(EntityHelper.getMyCityName(), EntityHelper.getCurrentCommunityName()), false);
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // When PermissionUtils reports the result as handled, super is skipped, so only
        // unrecognised request codes reach the default handling.
        if (PermissionUtils.onRequestPermissionResult(requestCode, permissions, grantResults, this)) {
            return;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that is not RESULT_OK is ignored, so a cancelled picker leaves every field
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PORTRAIT:
                    // The picker writes to avatarPath, and the preview is updated only if a file
                    // exists there.
                    if (avatarPath != null && new File(avatarPath).exists()) {
                        // 显示图片之前，先转换
                        mActivityCoverContainer.setWidthRatio(3);
                        mActivityCoverContainer.setHeightRatio(2);
                        mRatioImgCover.setVisibility(View.VISIBLE);
                        Bitmap bitmap = ImageUtils.decodeFile(new File(avatarPath));
                        mRatioImgCover.setImageBitmap(bitmap);
                        mLayoutActionNew.setVisibility(View.GONE);
                        mLayoutActionModify.setVisibility(View.VISIBLE);
                    }
                    break;

                case REQUEST_CODE_NEW:
                    content = data.getStringExtra("content");
                    attaches = data.getStringExtra("attaches");
                    Gson gson = new Gson();
                    java.lang.reflect.Type type = new TypeToken<List<AttachmentDTO>>() {
                    }.getType();
                    // Gson returns null for a null attaches string. CollectionUtils.isEmpty treats
                    // null as empty, so the send chain then skips attachment uploads.
                    mAttachmentDTOs = gson.fromJson(attaches, type);
                    mTvActivityDetail.setText("已编辑");
                    break;
                case REQUEST_CHOOSE_SCOPE:
                    String selectJson = data.getStringExtra("key_select_region_id_list");
                    List<Long> list = GsonHelper.fromJson(selectJson, new TypeToken<List<Long>>() {
                    }.getType());
                    // A null list keeps the previous region selection. forumId, the region type
                    // and the label are overwritten regardless, and forumId defaults to 0 if the
                    // extra is missing.
                    if (list != null) {
                        selectVisibleRegionIdList.clear();
                        selectVisibleRegionIdList.addAll(list);
                    }

                    forumId = data.getLongExtra("key_forum_id", 0);
                    visibleRegionType = data.getByteExtra("key_visible_region_type", (byte) 0);
                    display = data.getStringExtra("key_display");

                    mTvScope.setText(display);
                    break;
                case REQUEST_TAG:
                    String tagJson = data.getStringExtra("KEY_TAG");
                    if (!Utils.isNullString(tagJson)) {
                        TagDTO tagDTO = GsonHelper.fromJson(tagJson, TagDTO.class);
                        // The chosen tag replaces any earlier one. The placeholder icon text is
                        // cleared so the tag name shows instead.
                        tag = tagDTO.getName();
                        mTvTag.setText(tag);
                        mTvTag.setVisibility(View.VISIBLE);
                        mIcTag.setText("");
                        if (data.getBooleanExtra("KEY_IS_CUSTOM", false)) {
                            // 是定义的标签
                            for (TagDTO dto : mCustomTags) {
                                if (dto.getName().equals(tagDTO.getName())) {
                                    mCustomTags.remove(dto);
                                    break;
                                }
                            }
                            mCustomTags.add(0, tagDTO);    // 加到列表第一位
                        }
                    }
                    break;
                case REQUEST_CONTENT_CATEGORY:
                    String json = data.getStringExtra("contentCategoryJson");
                    if (!Utils.isNullString(json)) {
                        // The chosen category replaces the preset one and is later sent as
                        // contentCategoryId by generateEmbeddedJson.
                        mActivityCategoryDTO = GsonHelper.fromJson(json, ActivityCategoryDTO.class);
                        mTvSubject.setText(mActivityCategoryDTO.getName());
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    private void newTopicByScene(String sceneToken, Long forumId, String targetTag, Long contentCategory, Long actionCategory,
                                 Double longitude, Double latitude, Long embeddedAppId, String embeddedJson, Byte isForwarded, List<AttachmentDescriptor> attachments,
                                 Byte privateFlag, Long visibleRegionId, Byte visibleRegionType, Integer maxQuantity) {
        // Builds the topic request from its arguments plus screen state. The visible scope is
        // resolved in priority order: all scopes for an admin with the switch on, then the
        // chooser's region list, then the single visibleRegionId when it is non-zero. The
        // all-scope case also swaps the forum id for allScopeVisibleForumId.
        NewTopicBySceneCommand cmd = new NewTopicBySceneCommand();
        cmd.setSceneToken(sceneToken);
        cmd.setForumId(forumId);
        cmd.setTargetTag(targetTag);
        cmd.setContentCategory(contentCategory);
        cmd.setActionCategory(actionCategory);
        // The subject comes from the title captured at send time, not from the parameters.
        cmd.setSubject(getSubject());
        cmd.setLongitude(longitude);
        cmd.setLatitude(latitude);
        cmd.setEmbeddedAppId(embeddedAppId);
        cmd.setEmbeddedJson(embeddedJson);
        cmd.setIsForwarded(isForwarded);
        cmd.setAttachments(attachments);
        cmd.setPrivateFlag(privateFlag);
        if (mSwitchAllScopeVisible.isChecked() && isAdmin && isGetSendScopes) {
            cmd.setVisibleRegionType(VisibleRegionType.ALL.getCode());//全部可见范围
            cmd.setForumId(allScopeVisibleForumId);
        } else if (CollectionUtils.isNotEmpty(selectVisibleRegionIdList)) {//可见范围
            //选择了某个社区
            cmd.setVisibleRegionIds(selectVisibleRegionIdList);
            cmd.setVisibleRegionType(visibleRegionType);
        } else if (visibleRegionId != 0) {//可见范围
            cmd.setVisibleRegionId(visibleRegionId);
            cmd.setVisibleRegionType(visibleRegionType);
        }
        cmd.setMediaDisplayFlag(MediaDisplayFlag.NO.getCode());
        cmd.setContentType(PostContentType.TEXT.getCode());
        cmd.setMaxQuantity(maxQuantity);
        cmd.setForumEntryId(forumEntryId);
        Long categoryId = null;
        // ACTIVITY modules send mCategoryId and FORUM modules send forumEntryId as the module
        // category id. Any other or unknown module type sends null. The admin check and the tag
        // picker use the same mapping.
        ForumModuleType type = ForumModuleType.fromCode(forumModuleType);
        if (type != null) {
            switch (type) {
                case ACTIVITY:
                    categoryId = mCategoryId;
                    break;
                case FORUM:
                    categoryId = forumEntryId;
                    break;
                default:
                    break;
            }
        }
        cmd.setModuleType(forumModuleType);
        cmd.setModuleCategoryId(categoryId);
        NewTopicRequest request = new NewTopicRequest(this, cmd);
        request.setId(NEW_TOPIC_BY_SCENE_REQUEST_ID);
        request.setRestCallback(this);
        // Completion, errors and RUNNING/DONE states all come back through this class's
        // RestCallback methods under NEW_TOPIC_BY_SCENE_REQUEST_ID.
        executeRequest(request.call());
    }

    private void checkAdminReq() {
        // Asks whether the current user administers this module, using the same module-to-category
        // mapping as newTopicByScene and the current organisation id. The answer sets isAdmin in
        // onRestComplete.
        CheckModuleAppAdminCommand command = new CheckModuleAppAdminCommand();
        Long categoryId = null;
        ForumModuleType type = ForumModuleType.fromCode(forumModuleType);
        if (type != null) {
            switch (type) {
                case ACTIVITY:
                    categoryId = mCategoryId;
                    break;
                case FORUM:
                    categoryId = forumEntryId;
                    break;
                default:
                    break;
            }
        }
        command.setCategoryId(categoryId);
        command.setModuleType(forumModuleType);
        command.setCurrentOrgId(EntityHelper.getEntityContextId());
        CheckForumModuleAppAdminRequest request = new CheckForumModuleAppAdminRequest(this, command);
        request.setId(REST_CHECK_ADMIN);
        request.setRestCallback(this);
        // Queued through RestRequestManager with this activity as the second argument, unlike the
        // other requests, which go through executeRequest.
        RestRequestManager.addRequest(request.call(), this);
    }

    private void getTopicSendScopes() {
        // Fetches the "discovery" send scopes for the current scene. A non-empty answer is cached
        // and passed to initDefaultSendScope.
        GetTopicSentScopeCommand cmd = new GetTopicSentScopeCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setScopeType("discovery");
        GetTopicSentScopesRequest request = new GetTopicSentScopesRequest(TaltevoApp.getContext(), cmd);
        request.setId(GET_POST_SCOPE_REQUEST_ID);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private void listCategory() {
        // Lists the categories under mCategoryId. onRestComplete uses the count of non-"all"
        // entries to show or hide the subject row.
        ListActivityCategoryCommand command = new ListActivityCategoryCommand();
        command.setCategoryId(mCategoryId);
        command.setNamespaceId(BuildConfig.NAMESPACE);
        ListActivityCategoryRequest request = new ListActivityCategoryRequest(this, command);
        request.setId(LIST_ACTIVITY_CATEGORY_REQUEST_ID);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase restRequestBase, RestResponseBase restResponseBase) {

        int requestId = restRequestBase.getId();

        switch (requestId) {
            case NEW_TOPIC_BY_SCENE_REQUEST_ID:
                // 返回发帖成功
                ToastManager.show(this, "发布完成");
                finish();
                break;

            case GET_POST_SCOPE_REQUEST_ID:

                ForumGetTopicSentScopesRestResponse restResponse = (ForumGetTopicSentScopesRestResponse) restResponseBase;
                List<TopicScopeDTO> dtos = restResponse.getResponse();
                // An empty or null scope list changes nothing, so the scope rows keep the state
                // set in onCreate.
                if (dtos != null && dtos.size() > 0) {
                    TopicSendScopeCache.updateAll(TaltevoApp.getContext(), dtos);
                    initDefaultSendScope(dtos);
                }
                break;

            case LIST_ACTIVITY_CATEGORY_REQUEST_ID:
                ListActivityCategoryRestResponse response = (ListActivityCategoryRestResponse) restResponseBase;
                ListActivityCategoryReponse listActivityCategoryReponse = response.getResponse();
                // Counts only entries whose all-flag is null or FALSE. Null entries and the "all"
                // entry are skipped, so a list holding only "all" hides the subject row.
                int availableCategoryCount = 0;
                if (listActivityCategoryReponse != null) {
                    List<ActivityCategoryDTO> activityCategoryList = listActivityCategoryReponse.getActivityCategoryList();
                    if (activityCategoryList != null) {
                        // 不包含"全部"
                        for (ActivityCategoryDTO categoryDTO : activityCategoryList) {
                            if (categoryDTO != null && (categoryDTO.getAllFlag() == null
                                    || categoryDTO.getAllFlag() == TrueOrFalseFlag.FALSE.getCode())) {
                                availableCategoryCount++;
                            }
                        }
                    }
                }
                if (availableCategoryCount <= 0) {
                    mChooseSubjectContainer.setVisibility(View.GONE);
                } else {
                    mChooseSubjectContainer.setVisibility(View.VISIBLE);
                }
                onScopeOrSubjectVisibleChange();
                break;
            case REST_CHECK_ADMIN:
                CheckForumModuleAppAdminRestResponse adminRestResponse = (CheckForumModuleAppAdminRestResponse) restResponseBase;
                if (adminRestResponse != null && adminRestResponse.getResponse() != null) {
                    // isAdmin stays false when the response or its body is null.
                    isAdmin = TrueOrFalseFlag.TRUE == TrueOrFalseFlag.fromCode(adminRestResponse.getResponse().getFlag());
                }
                //请求可发送范围
                getTopicSendScopes();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase restRequestBase, int errorCode, String message) {

        // Only the topic post and the admin check react to errors. A failed admin check still
        // loads send scopes, with isAdmin left false.
        switch (restRequestBase.getId()) {
            case NEW_TOPIC_BY_SCENE_REQUEST_ID:
                mMenuSend.setEnabled(true);
                mMenuSend.setTitle(R.string.menu_forum_send);
                break;
            case REST_CHECK_ADMIN:
                //请求可发送范围
                getTopicSendScopes();
                break;
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase restRequestBase, RestRequestBase.RestState restState) {
        // Progress is shown only while the topic post runs, but hidden when any request ends. That
        // also clears the upload progress shown by embeddedTransaction and attachTransaction.
        switch (restState) {
            case RUNNING:
                if (restRequestBase.getId() == NEW_TOPIC_BY_SCENE_REQUEST_ID) {
                    showProgress();
                }
                break;

            case DONE:
            case QUIT:
                hideProgress();
                if (restRequestBase.getId() == NEW_TOPIC_BY_SCENE_REQUEST_ID) {
                    mMenuSend.setEnabled(true);
                    mMenuSend.setTitle(R.string.menu_forum_send);
                }
                break;

            default:
                break;
        }
    }

    private void initDefaultSendScope(List<TopicScopeDTO> topicScopeDTOs) {

        // Finds the first non-leaf scope named after the park-group string and collects every
        // later entry whose parent id matches it. For example, [G (id 5), X (parent 5), Y (parent
        // 9), Z (parent 5)] gives [X, Z]. Children are found only if they come after their parent
        // in the list.
        List<TopicScopeDTO> parkGroup = new ArrayList<>();

        int i;
        int length = topicScopeDTOs.size();
        for (i = 0; i < length; i++) {
            TopicScopeDTO dto = topicScopeDTOs.get(i);
            if (dto.getLeafFlag() != null && dto.getLeafFlag() == (byte) 0 && getString(R.string.park_group).equals(
                    dto.getName())) {
                // The inner loop advances the shared index to the end, and the following break
                // then leaves the outer loop. Only the first matching group is used.
                for (i++; i < length; i++) {
                    TopicScopeDTO child = topicScopeDTOs.get(i);
                    if (child.getParentId().longValue() == dto.getId().longValue()) { // 把他的子节点先加进来，形成一个列表
                        parkGroup.add(child);
                    }
                }
                break;
            }
        }

        // No park group means there is no default scope, so the manual scope chooser is shown and
        // the user must pick one.
        if (CollectionUtils.isEmpty(parkGroup)) {
            mLayoutAllScopeVisible.setVisibility(View.GONE);
            mChooseScopeContainer.setVisibility(View.VISIBLE);
            onScopeOrSubjectVisibleChange();
        } else {
            if (isAdmin) {
                // Admins default to posting to all scopes under the first child's forum. The
                // toggle to switch that off is offered only when the group has more than one
                // child.
                allScopeVisibleForumId = parkGroup.get(0).getForumId();
                mSwitchAllScopeVisible.setChecked(true);

                if (parkGroup.size() > 1) {
                    mLayoutAllScopeVisible.setVisibility(View.VISIBLE);
                    mChooseScopeContainer.setVisibility(View.GONE);
                    onScopeOrSubjectVisibleChange();
                } else {
                    mLayoutAllScopeVisible.setVisibility(View.GONE);
                    mChooseScopeContainer.setVisibility(View.GONE);
                    onScopeOrSubjectVisibleChange();
                }
            } else {
                // Non-admins cannot choose a scope. The first child becomes the fixed scope, and
                // it fills visibleRegionId so the send check passes.
                mLayoutAllScopeVisible.setVisibility(View.GONE);
                mChooseScopeContainer.setVisibility(View.GONE);
                onScopeOrSubjectVisibleChange();

                //设置默认范围
                forumId = parkGroup.get(0).getForumId();
                visibleRegionId = parkGroup.get(0).getVisibleRegionId();
                visibleRegionType = parkGroup.get(0).getVisibleRegionType();
                display = parkGroup.get(0).getName();

                //显示范围
                mTvScope.setText(display);
            }
        }
    }

    private void deleteCover() {
        // The empty path makes the send check ask for a cover again, and the box returns to its
        // 19:7 placeholder ratio.
        avatarPath = "";
        mActivityCoverContainer.setWidthRatio(19);
        mActivityCoverContainer.setHeightRatio(7);
        mRatioImgCover.setVisibility(View.GONE);
        mLayoutActionNew.setVisibility(View.VISIBLE);
        mLayoutActionModify.setVisibility(View.GONE);
    }

    private MildClickListener mMildClickListener = new MildClickListener() {

        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.layout_action_new:
                case R.id.ic_add_album_left_bottom:
                    // The album/camera bottom dialog is built once and reused on later taps.
                    if (avatarDialog == null) {
                        ArrayList<BottomDialogItem> items = new ArrayList<>();
                        items.add(new BottomDialogItem(INDEX_ALBUM, R.string.picture_album));
                        items.add(new BottomDialogItem(INDEX_CAMERA, R.string.picture_camera));
                        avatarDialog = new BottomDialog(AddActivityActivity.this, items, new AvatarListener());
                    }
                    avatarDialog.show();
                    break;
                case R.id.ic_delete_cover:
                    deleteCover();
                    break;
                case R.id.activity_detail_container:
                    // Opens the detail editor with the current text and attachments, and its
                    // result comes back as REQUEST_CODE_NEW.
                    ActivityUtils.addDetail(AddActivityActivity.this, content, attaches, REQUEST_CODE_NEW);
                    break;
                case R.id.start_time_container:
                    // 设置日期
                    if (!TextUtils.isEmpty(startTime)) {
                        Date date;
                        try {
                            date = sdf.parse(startTime);
                            calendar.setTime(date);
                        } catch (ParseException e) {
                            calendar = Calendar.getInstance();
                            e.printStackTrace();
                        }
                    } else {
                        calendar = Calendar.getInstance();
                    }
                    DatePickerDialog startTimeDialog = new DatePickerDialog(AddActivityActivity.this, new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                            // With all-day on, only the date is taken and the time is fixed at
                            // 00:00:00. Otherwise a time picker follows and the seconds are stored
                            // as 00.
                            if (mSwitchAllDay.isChecked()) {
                                // DatePicker months are zero-based, so month index 2 is shown and
                                // stored as 03.
                                mTvStartTime.setText(year + "/" + formatTime(monthOfYear + 1) + "/" + formatTime(dayOfMonth));
                                startTime = year + "-" + formatTime(monthOfYear + 1) + "-" + formatTime(dayOfMonth) + " 00:00:00";
                            } else {
                                // 选择时间
                                // 设置Dialog
                                if (view.isShown()) {
                                    TimePickerDialog timePickerDialog = new TimePickerDialog(AddActivityActivity.this, new TimePickerDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                            mTvStartTime.setText(year + "/" + formatTime(monthOfYear + 1) + "/" + formatTime(dayOfMonth)
                                                    + " " + formatTime(hourOfDay) + ":" + formatTime(minute));
                                            startTime = year + "-" + formatTime(monthOfYear + 1) + "-" + formatTime(dayOfMonth)
                                                    + " " + formatTime(hourOfDay) + ":" + formatTime(minute) + ":00";
                                        }
                                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                                    timePickerDialog.show();
                                }
                            }
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    // Past days cannot be picked. The minimum is now minus one second.
                    startTimeDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                    if (!TextUtils.isEmpty(endTime)) {
                        try {
                            // The latest start is capped at the end time when the end is still in
                            // the future. A past end caps it at now minus one second, which leaves
                            // only today.
                            if (sdf.parse(endTime).getTime() >= System.currentTimeMillis() - 1000) {
                                startTimeDialog.getDatePicker().setMaxDate(sdf.parse(endTime).getTime());
                            } else {
                                startTimeDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    startTimeDialog.show();
                    break;
                case R.id.end_time_container:
                    // End time uses the same seeding and the same past-day minimum. It has no
                    // maximum, and the start-versus-end order is checked at send.
                    if (!TextUtils.isEmpty(endTime)) {
                        Date date;
                        try {
                            date = sdf.parse(endTime);
                            calendar.setTime(date);
                        } catch (ParseException e) {
                            calendar = Calendar.getInstance();
                            e.printStackTrace();
                        }
                    } else {
                        calendar = Calendar.getInstance();
                    }

                    DatePickerDialog endTimeDialog = new DatePickerDialog(AddActivityActivity.this, new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                            if (mSwitchAllDay.isChecked()) {
                                mTvEndTime.setText(year + "/" + formatTime(monthOfYear + 1) + "/" + formatTime(dayOfMonth));
                                // All-day ends are stored as 23:59:59 so the whole last day is
                                // included.
                                endTime = year + "-" + formatTime(monthOfYear + 1) + "-" + formatTime(dayOfMonth) + " 23:59:59";
                            } else {
                                // 设置Dialog
                                if (view.isShown()) {
                                    TimePickerDialog timePickerDialog = new TimePickerDialog(AddActivityActivity.this, new TimePickerDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                            mTvEndTime.setText(year + "/" + formatTime(monthOfYear + 1) + "/" + formatTime(dayOfMonth)
                                                    + " " + formatTime(hourOfDay) + ":" + formatTime(minute));
                                            endTime = year + "-" + formatTime(monthOfYear + 1) + "-" + formatTime(dayOfMonth)
                                                    + " " + formatTime(hourOfDay) + ":" + formatTime(minute) + ":00";
                                        }
                                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                                    timePickerDialog.show();
                                }
                            }
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    endTimeDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                    endTimeDialog.show();
                    break;
                case R.id.register_deadline_container:
                    try {
                        // Seeding order: existing deadline, else the start time, else now. A parse
                        // failure falls back to now.
                        if (!TextUtils.isEmpty(registerDeadline)) {
                            Date date = sdf.parse(registerDeadline);
                            calendar.setTime(date);
                        } else if (!TextUtils.isEmpty(startTime)) {
                            Date date = sdf.parse(startTime);
                            calendar.setTime(date);
                        } else {
                            calendar = Calendar.getInstance();
                        }
                    } catch (ParseException e) {
                        calendar = Calendar.getInstance();
                        e.printStackTrace();
                    }
                    DatePickerDialog registerDeadlineDialog = new DatePickerDialog(AddActivityActivity.this, new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                            if (mSwitchAllDay.isChecked()) {
                                mTvRegisterDeadline.setText(year + "/" + formatTime(monthOfYear + 1) + "/" + formatTime(dayOfMonth));
                                // All-day deadlines are stored as 23:59:59, the same as end times.
                                registerDeadline = year + "-" + formatTime(monthOfYear + 1) + "-" + formatTime(dayOfMonth) + " 23:59:59";
                            } else {
                                // 选择时间
                                // 设置Dialog
                                if (view.isShown()) {
                                    TimePickerDialog timePickerDialog = new TimePickerDialog(AddActivityActivity.this, new TimePickerDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                            mTvRegisterDeadline.setText(year + "/" + formatTime(monthOfYear + 1) + "/" + formatTime(dayOfMonth)
                                                    + " " + formatTime(hourOfDay) + ":" + formatTime(minute));
                                            registerDeadline = year + "-" + formatTime(monthOfYear + 1) + "-" + formatTime(dayOfMonth)
                                                    + " " + formatTime(hourOfDay) + ":" + formatTime(minute) + ":00";
                                        }
                                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                                    timePickerDialog.show();
                                }
                            }
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    registerDeadlineDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

                    // Like the start picker, the deadline is capped at the end time while that end
                    // lies in the future.
                    if (!TextUtils.isEmpty(endTime)) {
                        try {
                            if (sdf.parse(endTime).getTime() >= System.currentTimeMillis() - 1000) {
                                registerDeadlineDialog.getDatePicker().setMaxDate(sdf.parse(endTime).getTime());
                            } else {
                                registerDeadlineDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    registerDeadlineDialog.show();
                    break;
                case R.id.address_container:
                    // Without location permission the request goes out first, and
                    // onPermissionGranted opens the picker later. The chosen address returns only
                    // through onAddressEvent, since no result code is used.
                    if (!PermissionUtils.hasPermissionForLocation(AddActivityActivity.this)) {
                        PermissionUtils.requestPermissions(AddActivityActivity.this, PermissionUtils.PERMISSION_LOCATION,
                                null, null, REQUEST_PERMISSION_FOR_LOCATION);
                    } else {
                        // Reopens the picker on the current address, or on the user's city and
                        // community when none is set.
                        if (addr != null) {
                            LocateAddressActivity.actionActivity(AddActivityActivity.this, LocateAddressActivity.buildBundle(addr.getAddress(),
                                    addr.getName(), addr.getLatitude(), addr.getLongitude()), false);
                        } else {
                            LocateAddressActivity.actionActivity(AddActivityActivity.this, LocateAddressActivity.buildBundle(EntityHelper.getMyCityName(), EntityHelper.getCurrentCommunityName()), false);
                        }
                    }
                    break;
                case R.id.choose_subject_container:
                    // Passes the parent category and the current selection, if any; the choice
                    // returns as REQUEST_CONTENT_CATEGORY.
                    ActivitySubjectChooseActivity.actionActivity(AddActivityActivity.this, REQUEST_CONTENT_CATEGORY,
                            mCategoryId, mActivityCategoryDTO == null ? null : mActivityCategoryDTO.getId());
                    break;
                case R.id.apply_count_limit_container:
                    final View view = LayoutInflater.from(AddActivityActivity.this).inflate(R.layout.dialog_apply_count_limit, null);
                    final TextInputLayout textInputLayout = (TextInputLayout) view.findViewById(R.id.text_input_layout);
                    final TextInputEditText etNum = (TextInputEditText) view.findViewById(R.id.et_num);
                    // Prefilled with the last confirmed entry, which may be empty for no limit.
                    etNum.setText(maxQuantityText);
                    final AlertDialog mAlertDialog = new AlertDialog.Builder(AddActivityActivity.this)
                            .setView(view)
                            .setTitle("报名人数限制")
                            .setNegativeButton(R.string.dialog_cancel_button_text, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SmileyUtils.hideSoftInput(AddActivityActivity.this, etNum);
                                    dialog.dismiss();
                                }
                            }).setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // An empty entry means no limit and stores null. Otherwise the
                                    // text becomes maxQuantity.
                                    maxQuantityText = etNum.getText().toString().trim();
                                    if (!TextUtils.isEmpty(maxQuantityText)) {
                                        mTvApplyCountLimit.setText(maxQuantityText);
                                        maxQuantity = Integer.valueOf(maxQuantityText);
                                    } else {
                                        mTvApplyCountLimit.setText("不限");
                                        maxQuantity = null;
                                    }
                                    SmileyUtils.hideSoftInput(AddActivityActivity.this, etNum);
                                    dialog.dismiss();
                                }
                            }).create();
                    mAlertDialog.show();

                    // Attached after show() because AlertDialog.getButton returns null until the
                    // dialog is shown. For example, 0 and 10001 disable OK with an error, while
                    // 500 clears the error and enables it.
                    etNum.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Clearing the field leaves the OK button and error as they were, and
                            // OK with an empty field then means no limit.
                            if (s.length() > 0) {
                                int num = Integer.parseInt(String.valueOf(s));
                                if (num <= 0) {
                                    textInputLayout.setError("报名人数上限应大于0!");
                                    mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                } else if (num > 10000) {
                                    textInputLayout.setError("报名人数上限不能大于1万!");
                                    mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                } else {
                                    textInputLayout.setError(null);
                                    mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                                }
                            }
                        }
                    });
                    break;
                case R.id.choose_scope_container:
                    // The current selection is passed in so the chooser opens with it; the new one
                    // returns as REQUEST_CHOOSE_SCOPE.
                    startActivityForResult(PostVisibleScopeChosenFragment.buildIntent(AddActivityActivity.this, selectVisibleRegionIdList), REQUEST_CHOOSE_SCOPE);
                    break;
                case R.id.tag_container:
                    Long newCategoryId = null;
                    ForumModuleType type = ForumModuleType.fromCode(forumModuleType);
                    if (type != null) {
                        switch (type) {
                            case ACTIVITY:
                                newCategoryId = mCategoryId;
                                break;
                            case FORUM:
                                newCategoryId = forumEntryId;
                                break;
                            default:
                                break;
                        }
                    }
                    // The custom-tag history, the activity tag service type and the module
                    // category id go to the tag picker; the result returns as REQUEST_TAG.
                    AddTagActivity.actionActivityForResult(AddActivityActivity.this, GsonHelper.toJson(mCustomTags), HotTagServiceType.ACTIVITY.getCode(), newCategoryId, forumModuleType, REQUEST_TAG);
                    break;

            }
        }
    };
    /**
     * Set from the admin check in onRestComplete. It stays false until that answer arrives or if
     * the check fails.
     */
    private boolean isAdmin;
    /**
     * Read from the launch intent in parseArguments; false only for the forum-id launcher.
     */
    private boolean isGetSendScopes;

    private CompoundButton.OnCheckedChangeListener mOnAllDayCheckedChangeListener
            = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Turning all-day on keeps the date part of each set time and rewrites the clock part.
            // For example, a start of 14:30:00 becomes 00:00:00, while end and deadline become
            // 23:59:59. The label then shows the date with slashes.
            if (isChecked) {
                if (!Utils.isNullString(startTime)) {
                    startTime = startTime.split(" ")[0];
                    mTvStartTime.setText(startTime.replace("-", "/"));
                    startTime += " 00:00:00";
                }
                if (!Utils.isNullString(endTime)) {
                    endTime = endTime.split(" ")[0];
                    mTvEndTime.setText(endTime.replace("-", "/"));
                    endTime += " 23:59:59";
                }
                if (!Utils.isNullString(registerDeadline)) {
                    registerDeadline = registerDeadline.split(" ")[0];
                    mTvRegisterDeadline.setText(registerDeadline.replace("-", "/"));
                    registerDeadline += " 23:59:59";
                }
            } else {
                if (!Utils.isNullString(startTime)) {
                    // Turning all-day off keeps the stored times and shows them up to the minutes.
                    // replace keeps the length unchanged, so the index of the last colon taken
                    // from the stored string still lines up, turning "...-05 23:59:59" into
                    // ".../05 23:59".
                    mTvStartTime.setText(startTime.replace("-", "/").substring(0, startTime.lastIndexOf(":")));
                }

                if (!Utils.isNullString(endTime)) {
                    mTvEndTime.setText(endTime.replace("-", "/").substring(0, endTime.lastIndexOf(":")));
                }

                if (!Utils.isNullString(registerDeadline)) {
                    mTvRegisterDeadline.setText(registerDeadline.replace("-", "/").substring(0, registerDeadline.lastIndexOf(":")));
                }
            }
        }
    };

    private class AvatarListener implements BottomDialog.OnBottomDialogClickListener {

        /**
         * Creates a fresh, timestamp-named temp file for each pick and stores its path in
         * avatarPath before asking for a permission. The camera result after a grant then writes
         * to that same path. Item id 65536 does nothing.
         */
        @Override
        public void onClick(BottomDialogItem item) {
            switch (item.id) {
                case 65536:
                    break;
                default: {
                    File file = FileManager.getTempFile(TaltevoApp.getContext(), "cover_tmp_" + System.currentTimeMillis() + ".jpg");
                    avatarPath = file.toString();
                    // The direct camera and album calls ask for a 400×400 output written to
                    // avatarPath, and the result returns as REQUEST_CODE_PORTRAIT (request code
                    // 0).
                    if (item.id == INDEX_CAMERA) {
                        if (!PermissionUtils.hasPermissionForCamera(AddActivityActivity.this)) {
                            PermissionUtils.requestPermissions(AddActivityActivity.this, PermissionUtils.PERMISSION_CAMERA, null, null, REQUEST_PERMISSION_FOR_CAMERA);
                        } else {
                            PicturePicker.action(AddActivityActivity.this, 0, PicturePicker.TYPE.TYPE_CAMERA, 400, 400, avatarPath);
                        }
                    } else if (item.id == INDEX_ALBUM) {
                        if (!PermissionUtils.hasPermissionForStorage(AddActivityActivity.this)) {
                            PermissionUtils.requestPermissions(AddActivityActivity.this, PermissionUtils.PERMISSION_STORAGE, null, null, REQUEST_PERMISSION_FOR_STORAGE);
                        } else {
                            PicturePicker.action(AddActivityActivity.this, 0, PicturePicker.TYPE.TYPE_ALBUM, 400, 400, avatarPath);
                        }
                    }
                }
                break;
            }
        }
    }

    private String getSubject() {
        return title;
    }

    private void setVideoSupportType(Byte videoSupportType) {
        // The live-support row is hidden in every branch, so the user never toggles it here.
        // VIDEO_ONLY forces the switch on and locks it, and VIDEO_BOTH leaves it unlocked and
        // unchanged, which generateEmbeddedJson then reads.
        this.videoSupportType = VideoSupportType.fromCode(videoSupportType);
        if (videoSupportType == null) {
            mLiveSupportContainer.setVisibility(View.GONE);
        } else {
            switch (VideoSupportType.fromCode(videoSupportType)) {
                case NO_SUPPORT:
                    mLiveSupportContainer.setVisibility(View.GONE);
                    break;
                case VIDEO_ONLY:
                    mLiveSupportContainer.setVisibility(View.GONE);
                    mSwitchLiveSupport.setChecked(true);
                    mSwitchLiveSupport.setEnabled(false);
                    break;
                case VIDEO_BOTH:
                    mLiveSupportContainer.setVisibility(View.GONE);
                    mSwitchLiveSupport.setEnabled(true);
                    break;
            }
        }
    }

    private void configSubjectEnable() {
        // The subject row shows only for a preset category with a non-zero id. The category list
        // response may still change this visibility later.
        if (mActivityCategoryDTO == null
                || mActivityCategoryDTO.getId() == null
                || mActivityCategoryDTO.getId() == 0) {
            mChooseSubjectContainer.setVisibility(View.GONE);
        } else {
            mChooseSubjectContainer.setVisibility(View.VISIBLE);
            mTvSubject.setText(mActivityCategoryDTO.getName());
        }
        onScopeOrSubjectVisibleChange();
    }

    private synchronized void onScopeOrSubjectVisibleChange() {
        // Each divider copies the visibility of the row it belongs to, so this must run after any
        // change to those rows, or stray dividers stay on screen.
        mDividerAllScopeVisible.setVisibility(mLayoutAllScopeVisible.getVisibility());
        mDividerScope.setVisibility(mChooseScopeContainer.getVisibility());
        mDividerSubject.setVisibility(mChooseSubjectContainer.getVisibility());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressEvent(Address address) {
        // Delivered on the main thread, so the views can be updated directly. The name label
        // changes only for a non-empty name, while the coordinates are always copied.
        this.addr = address;
        if (addr != null) {
            if (!TextUtils.isEmpty(addr.getName())) {
                mTvAddress.setText(addr.getName());
            }
            longitude = addr.getLongitude();
            latitude = addr.getLatitude();
        }
    }

    // 终止 EventBus
    @Override
    protected void onDestroy() {
        // Unregisters from the default bus so this activity stops receiving Address events once
        // destroyed.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    private void showDialogTip(Context context, String tip) {
        // One-button notice used by every validation rule. It can also be dismissed by touching
        // outside it.
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context)
                .setMessage(tip)
                .setPositiveButton("我知道了", null)
                .create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
