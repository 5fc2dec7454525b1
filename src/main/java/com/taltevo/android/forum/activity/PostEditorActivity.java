/*
 * Collects a new forum post and submits it as a NewTopicBySceneCommand, using a PostEditor chosen
 * from the intent's content category and embed app id to build the screen and supply the post's
 * fields. Sending runs in stages: check scope and access, upload attachments, then upload poll
 * cover images or rewrite the activity embed JSON, and finally post. Uploads are asynchronous, so
 * postPrepare and the upload callbacks share fields such as attachMap, attacmentCount,
 * attachments, postUri, pollItemDTOHashMap, pollEmbedImgCount and embedJson, and a callback moves
 * to the next stage only when its counter reaches zero. isPosting and the send menu item's enabled
 * state block double sends, and the error and failure callbacks restore them.
 */
package com.taltevo.android.forum.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.base.OnRequest;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.editor.post.PostEditor;
import com.taltevo.android.editor.post.PostEditorConfigs;
import com.taltevo.android.forum.PostCategory;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.rest.forum.NewTopicRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.tools.PermissionUtils;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.UploadRequest;
import com.taltevo.android.volley.vendor.UploadRestCallback;
import com.taltevo.android.volley.vendor.response.UploadRestResponse;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.activity.ActivityPostCommand;
import com.taltevo.rest.app.AppConstants;
import com.taltevo.rest.forum.AttachmentDTO;
import com.taltevo.rest.forum.AttachmentDescriptor;
import com.taltevo.rest.forum.PostContentType;
import com.taltevo.rest.poll.PollItemDTO;
import com.taltevo.rest.poll.PollPostCommand;
import com.taltevo.rest.ui.forum.NewTopicBySceneCommand;
import com.taltevo.rest.visibility.VisibleRegionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;

/**
 * The router keys match the KEY_ constants read in parseArgument, so a route can supply action
 * category, target tag and visible region values that buildIntent never sets; visibleRegionType is
 * a byte param because parseArgument reads it with getByteExtra.
 */
@Router(value = "post/new", byteParams = {"visibleRegionType"}, longParams = {"forumId", "actionCategory", "contentCategory", "visibleRegionId", "embedAppId"}, stringParams = {"entityTag", "displayName", "creatorEntityTag", "targetEntityTag"})
public class PostEditorActivity extends BaseFragmentActivity implements OnRequest, RestCallback, UploadRestCallback, AppConstants, PermissionUtils.PermissionListener {
    private static final String TAG = PostEditorActivity.class.getName();

    // Created in prepare and handed to the editor in inflateSubLayout, so prepare must run first.
    private PostHandler mPostHandler;

    // All of these default to 0 when the intent lacks the extra; post treats 0 as "not set" for
    // the action category and the visible region id.
    private long mTargetForumId = 0;
    private long mDefaultForumId = 0;
    private long mActionCategory = 0;
    private long mContentCategory = 0;
    private long mEmbedAppId = 0;
    private long mVisibleRegionId = 0;
    private byte mVisibleRegionType = 0;
    private String mTargetTag;
    private String mTag;
    private String mTitle;
    // One-shot listener: set in onRequest, then consumed and cleared by the next onActivityResult.
    private OnRequestListener onRequestListener;
    // Assigned in onCreateOptionsMenu; the send flow disables it and retitles it while a post is
    // in progress, and the error paths restore it.
    private MenuItem mMenuSend;

    private long mForumEntryId;
    // Boxed and nullable, because parseArgument reads it with getSerializableExtra and the callers
    // may pass null.
    private Byte mForumModuleType;

    public static void actionActivity(Context context, PostCategory category,
                                      long targetForumId, long defaultForumId, Byte forumModuleType) {
        context.startActivity(buildIntent(context, category, targetForumId, defaultForumId, forumModuleType));
    }

    // Same as the full overload with a null tag and a forum entry id of 0.
    public static Intent buildIntent(Context context, PostCategory category, long targetForumId, long defaultForumId, Byte forumModuleType) {
        return buildIntent(context, category, targetForumId, defaultForumId, null, 0, forumModuleType);
    }

    public static void actionActivity(Context context, PostCategory category,
                                      long targetForumId, long defaultForumId, String tag, long forumEntryId, Byte forumModuleType) {
        context.startActivity(buildIntent(context, category, targetForumId, defaultForumId, tag, forumEntryId, forumModuleType));
    }

    // Passing the Byte forumModuleType to putExtra picks the Serializable overload, because Java
    // resolves reference widening before unboxing, so parseArgument must read it back with
    // getSerializableExtra. A null value stays null.
    public static Intent buildIntent(Context context, PostCategory category,
                                     long targetForumId, long defaultForumId, String tag, long forumEntryId, Byte forumModuleType) {
        Intent intent = new Intent(context, PostEditorActivity.class);

        String displayName = category.getCategory();
        long contentCategory = category.getContentCategoryId();
        // These categories show "新建" before the title.
        if (contentCategory == 1010L || contentCategory == 1011L || contentCategory == -2L) {
            // For example, a category named "X" with content category 1010 gets the title "新建X";
            // any other id keeps the plain category name.
            displayName = "新建" + displayName;
        }
        intent.putExtra(KEY_TITLE, displayName);
        intent.putExtra(KEY_TARGET_FORUM_ID, targetForumId);
        intent.putExtra(KEY_DEFAULT_FORUM_ID, defaultForumId);
        intent.putExtra(KEY_CONTENT_CATEGORY, category.getContentCategoryId());
        intent.putExtra(KEY_EMBED_APP_ID, category.getEmbedAppId());
        intent.putExtra(KEY_TAG, tag);
        intent.putExtra(KEY_FORUM_ENTRY_ID, forumEntryId);
        intent.putExtra(KEY_FORUM_MODULE_TYPE, forumModuleType);
        return intent;
    }
    // These key names are shared by buildIntent, parseArgument and the Router annotation, so
    // renaming one breaks the link between them.
    private static final String KEY_TITLE = "displayName";
    private static final String KEY_TARGET_FORUM_ID = "forumId";
    private static final String KEY_DEFAULT_FORUM_ID = "default_forum_id";
    private static final String KEY_ACTION_CATEGORY = "actionCategory";
    private static final String KEY_CONTENT_CATEGORY = "contentCategory";
    private static final String KEY_EMBED_APP_ID = "embedAppId";
    private static final String KEY_TARGET_TAG = "targetEntityTag";
    private static final String KEY_TAG = "entityTag";
    private static final String KEY_VISIBLE_REGION_ID = "visibleRegionId";
    private static final String KEY_VISIBLE_REGION_TYPE = "visibleRegionType";
    private static final String KEY_FORUM_ENTRY_ID = "forumEntryId";
    private static final String KEY_FORUM_MODULE_TYPE = "forumModuleType";

    // Set true by post and cleared in onResume, onPause and the REST callbacks; postPrepare
    // refuses to start a new send while it is true.
    private volatile boolean isPosting = false;
    // Number of attachment uploads still pending; onUploadComplete decrements it and moves on at
    // zero.
    private volatile int attacmentCount = 0;
    // Maps each upload request id to its source attachment, so the completion callback can recover
    // the content type.
    private HashMap<Integer, AttachmentDTO> attachMap = new HashMap<>();
    // Descriptors of uploaded attachments, filled by onUploadComplete and sent as the command's
    // attachments.
    private List<AttachmentDescriptor> attachments = new ArrayList<>();
    private PostEditor mEditor;

    // Number of poll cover uploads still pending; the poll JSON is rebuilt and posted when it
    // drops to zero.
    private int pollEmbedImgCount = 0;
    // Keyed by upload request id. Items without a cover are also stored under a fresh id, so the
    // rebuilt list keeps every item.
    private HashMap<Integer, PollItemDTO > pollItemDTOHashMap = new HashMap<>();
    // Read from the editor in embedTransaction, rewritten for poll and activity embeds, and sent
    // by post.
    private String embedJson = null;
    // URI of the first image attachment whose upload completes; the activity embed uses it as its
    // poster.
    private String postUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Volume keys adjust the media stream while the editor is open.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The window resizes for the keyboard, and the keyboard starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setSupportHomeButtonFinish(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        View mContent = inflater.inflate(R.layout.activity_post_editor, null, false);

        // Order matters: the editor is built from the parsed fields and gets the handler from
        // prepare, and the header and footer inflation both need mEditor to exist already.
        parseArgument();
        prepare();
        inflateSubLayout(inflater, (LinearLayout) mContent.findViewById(R.id.subLayout));
        inflateHeaderLayout(inflater, (LinearLayout) mContent.findViewById(R.id.header));
        inflateFooterLayout(inflater, (LinearLayout) mContent.findViewById(R.id.footer));

        setContentView(mContent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen, for example after a picker, clears any stale posting flag.
        isPosting = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_forum_create_new_topic, menu);
        mMenuSend = menu.findItem(R.id.menu_forum_send);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean flag = true;
        if (item.getItemId() == R.id.menu_forum_send) {
            postPrepare();
        } else if (item.getItemId() == android.R.id.home) {
            // Home goes through the same discard confirmation as the back key.
            onBackPressed();
        } else {
            flag = super.onOptionsItemMildSelected(item);
        }
        return flag;
    }

    private void parseArgument() {
        mTitle = getIntent().getStringExtra(KEY_TITLE);
        mTargetForumId = getIntent().getLongExtra(KEY_TARGET_FORUM_ID, 0);
        mDefaultForumId = getIntent().getLongExtra(KEY_DEFAULT_FORUM_ID, 0);
        mActionCategory = getIntent().getLongExtra(KEY_ACTION_CATEGORY, 0);
        mContentCategory = getIntent().getLongExtra(KEY_CONTENT_CATEGORY, 0);
        mEmbedAppId = getIntent().getLongExtra(KEY_EMBED_APP_ID, 0);
        mTargetTag = getIntent().getStringExtra(KEY_TARGET_TAG);
        mTag = getIntent().getStringExtra(KEY_TAG);
        mVisibleRegionType = getIntent().getByteExtra(KEY_VISIBLE_REGION_TYPE, (byte)0);
        mVisibleRegionId = getIntent().getLongExtra(KEY_VISIBLE_REGION_ID, 0);

        mForumEntryId = getIntent().getLongExtra(KEY_FORUM_ENTRY_ID, 0);
        mForumModuleType = (Byte) getIntent().getSerializableExtra(KEY_FORUM_MODULE_TYPE);

        // The title comes from the extra, which buildIntent may have prefixed with "新建".
        setTitle(mTitle);
    }

    private void prepare() {
        // Only request execution and progress display are forwarded to the activity; cancel,
        // onComplete and requestForResult do nothing, and onError returns false.
        mPostHandler = new PostHandler(this) {
            @Override
            public void call(Request request) {
                PostEditorActivity.this.executeRequest(request);
            }

            @Override
            public void cancel(Request request) {

            }

            @Override
            public void progressShow() {
                PostEditorActivity.this.showProgress();
            }

            @Override
            public void progressHide() {
                PostEditorActivity.this.hideProgress();
            }

            @Override
            public void onComplete(RestRequestBase request, RestResponseBase response) {

            }

            @Override
            public boolean onError(RestRequestBase request, int errorCode, String errorDescription) {
                return false;
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener callback, Intent intent, int requestCode) {

            }
        };
    }

    private void inflateSubLayout(LayoutInflater inflater, LinearLayout subLayout) {
        // The factory picks the editor type from the content category and embed app id; the
        // setters below then pass it the remaining intent values.
        mEditor = PostEditorConfigs.getEditor(this, mContentCategory,
                mEmbedAppId, mTargetForumId, mDefaultForumId, mTag, mForumEntryId, mForumModuleType);

        mEditor.setPostHandler(mPostHandler);
        mEditor.setTargetForum(mTargetForumId);
        mEditor.setDefaultForum(mDefaultForumId);
        mEditor.setContentCategory(mContentCategory);
        mEditor.setTag(mTag);

        mEditor.setForumEntryId(mForumEntryId);
        mEditor.setForumModuleType(mForumModuleType);

        mEditor.inflateSubLayout(this, inflater, subLayout);
    }

    private void inflateHeaderLayout(LayoutInflater inflater, LinearLayout headerLayout) {
        mEditor.inflateHeaderLayout(this, inflater, headerLayout);
    }

    private void inflateFooterLayout(LayoutInflater inflater, LinearLayout footerLayout) {
        mEditor.inflateFooterLayout(this, inflater, footerLayout);
    }

    protected String getText(EditText edit) {
        return edit.getText().toString();
    }

    private boolean checkValid() {
        return mEditor.checkValid();
    }

    @Override
    protected void onPause() {
        isPosting = false;
        // Lets the editor stop its ongoing work when the activity pauses.
        mEditor.interrupt();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mEditor.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly: Cancel keeps editing, and only Confirm calls finish().
        final AlertDialog alertDialog = new AlertDialog.Builder(PostEditorActivity.this)
                .setTitle(R.string.prompt_dialog_title)
                .setMessage(R.string.dialog_service_addr_give_up_edit)
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create();
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The stored listener gets the result and is cleared, so a later result goes to super.
        if (onRequestListener != null) {
            onRequestListener.onActivityResult(requestCode, resultCode, data);
            onRequestListener = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequest(OnRequestListener listener, Intent intent, int requestCode) {
        // The listener is stored even when permissions are requested instead. onPermissionGranted
        // does nothing, so the intent only starts on a later onRequest call.
        onRequestListener = listener;
        // Permissions are requested when storage is missing, or when a camera capture lacks the
        // camera permission. In that case the intent is not started here.
        if (!PermissionUtils.hasPermissionForStorage(this)
                || MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) && !PermissionUtils.hasPermissionForCamera(this)) {
            // All four permissions are asked for in one request with request code 1, whichever
            // check failed.
            PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, null, null, 1);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionUtils reports whether it handled the result; anything it did not handle goes
        // to the default implementation.
        if (!PermissionUtils.onRequestPermissionResult(requestCode, permissions, grantResults, this)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // Checks run in order: a visible scope is needed, a second send is refused while posting, then
    // access and editor validation; only then does the upload and post chain start.
    private void postPrepare() {
        // 发送到所有范围时不要求论坛id非0
        if (!mEditor.isSendAllScopeVisible() && 0 == mEditor.getScopeId() && CollectionUtils.isEmpty(mEditor.getSelectVisibleRegionIdList())) {
            ToastManager.showToastShort(this, "请选择可见范围");
        }
        else if (isPosting) {
            ToastManager.showToastShort(this, getString(R.string.posting));
        } else if (AccessController.verify(this, new Access[]{Access.AUTH, Access.FORUM}, String.valueOf(mEditor.getScopeId()))) {
            if (checkValid()) {
                // The send item stays disabled until the post succeeds or an error or failure
                // callback turns it back on.
                mMenuSend.setEnabled(false);
                mMenuSend.setTitle(R.string.menu_forum_sending);
                // If attachTransaction started uploads, onUploadComplete continues the chain.
                // Otherwise embedTransaction either handles the posting itself or returns false,
                // and the post goes out directly.
                if (!attachTransaction()) {
                    if (!embedTransaction()) {
                        post();
                    }
                }
            }
        }
    }

    // Returns true when uploads were started, which hands control to onUploadComplete. An empty or
    // null list returns false and leaves the shared state untouched.
    private boolean attachTransaction() {
        boolean haveAttch = true;
        ArrayList<AttachmentDTO> attachs = mEditor.getAttachments();
        if (attachs == null || attachs.size() == 0) {
            haveAttch = false;
        } else {
            showProgress(getString(R.string.uploading));
            attachments.clear();
            postUri = null;
            attacmentCount = attachs.size();
            attachMap.clear();
            for (AttachmentDTO a: attachs) {
                // The random id ties each asynchronous completion back to its attachment through
                // attachMap.
                int requestId = UUID.randomUUID().hashCode();
                attachMap.put(requestId, a);
                UploadRequest request = new UploadRequest(this, a.getContentUri(), this);
                request.setId(requestId);
                request.setNeedCompress(true);
                request.call();
            }
        }
        return haveAttch;
    }

    // Returns true when this method has already posted or is waiting on poll uploads. It returns
    // false when there is no embed, the embed app id has no handling, or the activity JSON fails
    // to parse; the caller then posts embedJson as it stands.
    private boolean embedTransaction()
    {
        ELog.d(TAG, "embedTransaction");
        boolean haveEmbed = true;
        Long embedAppId = mEditor.getEmbedAppId();
        embedJson = mEditor.getEmbedJson();
        if (embedAppId == null || embedJson == null) {
            haveEmbed = false;
        } else {
            // 14: poll
            if (14L == embedAppId) {
                showProgress(getString(R.string.uploading));
                String json = embedJson;
                // The poll command is parsed from the editor's JSON, so its items can get uploaded
                // cover URLs.
                PollPostCommand ppc = GsonHelper.fromJson(json, PollPostCommand.class);
                int count = ppc.getItemList().size();
                pollItemDTOHashMap.clear();
                for (int i = 0; i < count; i++) {
                    PollItemDTO pollItemDTO = ppc.getItemList().get(i);
                    int requestId = UUID.randomUUID().hashCode();
                    // A non-null cover is uploaded and counted. For example, three items with two
                    // covers start two uploads, and pollEmbedImgCount rises by two.
                    if (pollItemDTO.getCoverUrl() != null) {
                        pollEmbedImgCount++;
                        UploadRequest request = new UploadRequest(this, pollItemDTO.getCoverUrl(), this);
                        request.setId(requestId);
                        request.setNeedCompress(true);
                        request.call();
                    } else {
                        pollItemDTO.setCoverUrl(null);
                    }

                    // Every item is stored, with or without a cover, so the final list rebuilt in
                    // onUploadComplete has all of them.
                    pollItemDTOHashMap.put(requestId, pollItemDTO);
                }

                // With no covers to upload, posting happens right away with the original
                // embedJson, and the method still returns true.
                if (pollEmbedImgCount == 0) {
                    post();
                }
            } else if (3L == embedAppId) {
                // 3: activity
                ELog.d(TAG, "embedTransaction, app_activity");
                String json = embedJson;
                // The activity JSON is enriched with the subject, the poster URI from the
                // attachment stage and the namespace, then serialized back into embedJson before
                // posting.
                ActivityPostCommand ppc = GsonHelper.fromJson(json, ActivityPostCommand.class);
                if (ppc != null) {
                    ppc.setSubject(mEditor.getSubject());
                    ppc.setPosterUri(postUri);
                    ppc.setNamespaceId(BuildConfig.NAMESPACE);
                    ELog.e(TAG, "postUri = " + postUri);
                    embedJson = GsonHelper.toJson(ppc);
                    post();
                }else {
                    haveEmbed = false;
                }
            } else {
                haveEmbed = false;
            }
        }
        return haveEmbed;
    }

    private void post() {
        isPosting = true;

        NewTopicBySceneCommand command = new NewTopicBySceneCommand();

        // The editor's scope id is the default forum; the send-to-all branch below replaces it.
        command.setForumId(mEditor.getScopeId());
        command.setSceneToken(SceneHelper.getToken());
        // A zero action category or content category is left off the command.
        if (0 != mActionCategory)
            command.setActionCategory(mActionCategory);
        if (0 != mEditor.getContentCategory()) {
            command.setContentCategory(mEditor.getContentCategory());
        }

        command.setSubject(mEditor.getSubject());
        command.setContentType(PostContentType.TEXT.getCode());
        command.setContent(mEditor.getContent());
        command.setEmbeddedAppId(mEditor.getEmbedAppId());
        command.setEmbeddedJson(embedJson);
        command.setTargetTag(mTargetTag);
        command.setAttachments(attachments);

        //选择发送到所有范围
        if (mEditor.isSendAllScopeVisible()) {
            command.setVisibleRegionType(VisibleRegionType.ALL.getCode());
            // 发送到所有范围时使用对应的论坛id
            command.setForumId(mEditor.getAllScopeVisibleForumId());
        } else if (CollectionUtils.isNotEmpty(mEditor.getSelectVisibleRegionIdList())){
            command.setVisibleRegionIds(mEditor.getSelectVisibleRegionIdList());
            command.setVisibleRegionType(mEditor.getVisibleRegionType());
        }else if (0 != mEditor.getVisibleRegionId()) {
            command.setVisibleRegionId(mEditor.getVisibleRegionId());
            command.setVisibleRegionType(mEditor.getVisibleRegionType());
        } else if (mVisibleRegionId != 0) {
            command.setVisibleRegionId(mVisibleRegionId);
            command.setVisibleRegionType(mVisibleRegionType);
        }
        command.setTag(mEditor.getTags());

        // The forum entry id is used both as the entry id and as the module category id.
        command.setForumEntryId(mForumEntryId);
        command.setModuleType(mForumModuleType);
        command.setModuleCategoryId(mForumEntryId);

        NewTopicRequest request = new NewTopicRequest(PostEditorActivity.this, command);
        request.setRestCallback(this);
        // request.call() builds the Request that the activity then executes; the results come back
        // through the RestCallback methods below.
        executeRequest(request.call());
    }

    // Clears the upload and embed state after a REST error, so the next send starts fresh from
    // postPrepare. attacmentCount is left as it is.
    private void resetAll() {
        attachments.clear();
        attachMap.clear();
        attachments.clear();
        pollItemDTOHashMap.clear();
        pollEmbedImgCount = 0;
        postUri = null;
        embedJson = null;
        postUri = null;
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        isPosting = false;
        setResult(RESULT_OK);
        ToastManager.show(this, "发布成功");
        finish();
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int error, String message) {
        isPosting = false;
        resetAll();
        mMenuSend.setEnabled(true);
        mMenuSend.setTitle(R.string.menu_forum_send);
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // QUIT falls through into DONE: it re-enables send and then also clears the posting flag
        // and hides progress.
        switch (state) {
            case QUIT:
                mMenuSend.setEnabled(true);
                mMenuSend.setTitle(R.string.menu_forum_send);
                // fall through
            case DONE:
                isPosting = false;
                hideProgress();
                break;
            case RUNNING:
                showProgress();
                break;
            default:
                break;
        }
    }

    @Override
    public void onUploadComplete(UploadRequest request, UploadRestResponse response) {
        if (response == null) {
            hideProgress();
        } else {
            if (attachMap != null && attachMap.containsKey(request.getId())) {
                // The decrement is done under the activity's monitor, so callbacks on different
                // threads cannot lose a count.
                synchronized (this) {
                    attacmentCount--;
                }

                AttachmentDescriptor attach = new AttachmentDescriptor();
                attach.setContentType(attachMap.get(request.getId()).getContentType());
                attach.setContentUri(response.getResponse().getUri());
                attachments.add(attach);
                ELog.e(TAG, "xxxxx, attachType = " + attachMap.get(request.getId()).getContentType());

                // The poster comes from the first image to finish uploading, not the first one in
                // the list.
                if (postUri == null && attachMap.get(request.getId()).getContentType().equals(PostContentType.IMAGE.getCode())) {
                    postUri = response.getResponse().getUri();
                    ELog.e(TAG, "postUri = " + postUri);
                }

                // For example, with three attachments the count goes 3, 2, 1, 0, and only the
                // third completion runs the embed stage. Posting directly happens only when there
                // is no embed to handle.
                if (attacmentCount == 0) {
                    if (!embedTransaction()) {
                        post();
                        return;
                    }
                }
            }

            // A poll cover completion: its item gets the uploaded URI in place of the local cover.
            if (pollItemDTOHashMap != null && pollItemDTOHashMap.containsKey(request.getId())) {
                synchronized (this) {
                    pollEmbedImgCount--;
                }
                PollItemDTO previouIitem = pollItemDTOHashMap.get(request.getId());
                pollItemDTOHashMap.remove(previouIitem);
                PollItemDTO item = previouIitem;
                item.setCoverUrl(response.getResponse().getUri());
                pollItemDTOHashMap.put(request.getId(), item);

                // Once the last cover finishes, every stored item is gathered into a list,
                // including those without covers.
                if (pollEmbedImgCount == 0) {
                    ArrayList<PollItemDTO> items = new ArrayList<PollItemDTO>();
                    for (Map.Entry<Integer, PollItemDTO> entry : pollItemDTOHashMap.entrySet()) {
                        items.add(entry.getValue());
                    }
                    // HashMap iteration order is arbitrary, so the items are sorted by itemId to
                    // restore a stable order before being written back.
                    Collections.sort(items, new Comparator<PollItemDTO>() {
                        @Override
                        public int compare(PollItemDTO lhs, PollItemDTO rhs) {
                            return lhs.getItemId().compareTo(rhs.getItemId());
                        }
                    });
                    String json = embedJson;
                    // embedJson still holds the original poll JSON here; only its item list is
                    // replaced before posting.
                    PollPostCommand ppc = GsonHelper.fromJson(json, PollPostCommand.class);
                    ppc.setItemList(items);
                    embedJson = GsonHelper.toJson(ppc);
                    post();
                }
            }
        }
    }

    @Override
    public void onUploadFailed(UploadRequest request, String error) {
        // 附件和投票图片上传失败时统一处理
        hideProgress();
        // A failure in either stage clears all upload state, including the poll state, so a retry
        // redoes every upload.
        attachMap.clear();
        attachments.clear();
        attacmentCount = 0;

        pollItemDTOHashMap.clear();
        pollEmbedImgCount = 0;
        postUri = null;

        ToastManager.showToastShort(this, getString(R.string.upload_failed));
        // The send item is enabled again, so the user can retry after a failed upload.
        mMenuSend.setEnabled(true);
        mMenuSend.setTitle(R.string.menu_forum_send);
    }
}
