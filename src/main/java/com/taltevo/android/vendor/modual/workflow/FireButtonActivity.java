/*
 * Collects the input needed to fire one workflow button on a flow case, sends it to the server and
 * reacts to the outcome. Extras written by actionActivityForResult fix the step type and which
 * inputs are shown: a handler row, a text box and a branch-node row. If neither a handler nor text
 * is needed, the command is sent straight from onCreate. Handler choices arrive through the
 * contact picker result or an EventSelectionData event, and the branch node and image edits arrive
 * through activity results. On submit, the input is validated, any attachments are uploaded in
 * parallel, and the command fires only after the last upload reports back; with no attachments it
 * fires at once. The server reply or error code then decides whether the screen closes, shows a
 * dialog or stays open.
 */
package com.taltevo.android.vendor.modual.workflow;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.base.OnRequest;
import com.taltevo.android.contacts.type.SingleChooseContactsView;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.editor.EditAttachments;
import com.taltevo.android.gallery.ImageViewerActivity;
import com.taltevo.android.gallery.module.Image;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.sdk.widget.GridImageContainer;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.tools.PermissionUtils;
import com.taltevo.android.vendor.modual.workflow.model.ChoosenStaff;
import com.taltevo.android.vendor.modual.workflow.model.ChoosenStaffData;
import com.taltevo.android.vendor.modual.workflow.model.EventSelectionData;
import com.taltevo.android.vendor.modual.workflow.model.FlowUserSelectionCheck;
import com.taltevo.android.vendor.modual.workflow.rest.FireButtonRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.UploadRequest;
import com.taltevo.android.volley.vendor.UploadRestCallback;
import com.taltevo.android.volley.vendor.response.UploadRestResponse;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.flow.FireButtonRestResponse;
import com.taltevo.rest.flow.FlowButtonDTO;
import com.taltevo.rest.flow.FlowEntitySel;
import com.taltevo.rest.flow.FlowEntityType;
import com.taltevo.rest.flow.FlowFireButtonCommand;
import com.taltevo.rest.flow.FlowStepType;
import com.taltevo.rest.flow.FlowUserSelectionType;
import com.taltevo.rest.forum.AttachmentDTO;
import com.taltevo.rest.forum.PostContentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the REST callback for the fire request, as the OnRequest handler that launches pickers
 * for the attachment editor, and as the callback for each attachment upload.
 */
public class FireButtonActivity extends BaseFragmentActivity implements RestCallback, OnRequest, UploadRestCallback {

    private static final String TAG = FireButtonActivity.class.getSimpleName();

    /**
     * Private extra keys are written by actionActivityForResult and read back in parseArgument, so
     * both places must use the same key for each value.
     */
    private static final String TITLE = "title";
    private static final String STEP_COUNT = "stepCount";
    private static final String FLOW_CASE_ID = "flowCaseId";
    private static final String BUTTON_ID = "buttonId";
    private static final String TYPE = "type";
    private static final String NEED_PROCESSOR = "needProcessor";
    private static final String NEED_SUBJECT = "needSubject";
    private static final String FLOW_USER_TYPE = "flowUserType";
    private static final String EXTRA_NEED_SELECT_BRANCH = "need_select_branch";
    private static final String EXTRA_CONTENT_SHOULD = "content_should";
    private static final String EXTRA_CONDITION_NODE_ID = "condition_node_id";

    /**
     * Public keys that the node chooser's result intent is expected to use; onActivityResult reads
     * the chosen node id and name under these names.
     */
    public static final String EXTRA_CHOOSE_NODE_ID = "choose_node_id";
    public static final String EXTRA_CHOOSE_NODE_NAME = "choose_node_name";
    public static final String EXTRA_CHOOSE_PERSON = "choose_person";


    /**
     * Same object as this, kept so anonymous listeners and dialogs can use the activity as their
     * context.
     */
    private Activity mActivity;
    private String mTitle;
    /**
     * Is -1 when the extra is absent; fireButton sends 0 instead of any value that is not
     * positive.
     */
    private long mStepCount;
    private long mFlowCaseId;
    private long mButtonId;
    private FlowStepType mType;
    /**
     * Flags, where a value above 0 means the handler is needed; -1 when the extra is missing or
     * was put as a null Byte.
     */
    private byte mNeedProcessor;
    private byte mNeedSubject;
    /**
     * Passed unchanged to ChooseNodeActivity when the branch row is tapped.
     */
    private long mConditionNodeId;
    private String mChoosenNodeName;
    /**
     * Stays 0 until the node chooser returns a node, and is sent as the next node id either way.
     */
    private long mChoosenNodeId;
    private String mFlowUserType;
    /**
     * Any nonzero value shows the branch-node row.
     */
    private byte mNeedSelectBranch;
    /**
     * Only the value 1 tightens the content rule in submit; any other value uses the looser rule.
     */
    private byte mSubjectRequiredFlag;

    // view
    private TextView mHandlerTitle;
    private TextView mHandlerName;
    private LinearLayout mHandlerContainer;
    private LinearLayout mHandlerSkipContainer;
    private TextView mHandlerSkipTitle;
    private TextView mHandlerSkipName;
    private LinearLayout mEditContainer;
    private EditText mEtEditText;
    private TextView mTvInputLimit;
    /**
     * Set only by the contact picker result (request code 1). submit reads it to check that a
     * handler exists, and fireButton sends its user id as the entity id.
     */
    private Contact mContact;

    // attachment
    private EditAttachments mEditAttachments;
    private FrameLayout mLayoutAttachment;
    private GridImageContainer mGridImageContainer;
    private LinearLayout mLayoutMediaShowcase;
    private ImageView mMediaTypeChooser;
    private LinearLayout mAudioShowcase;

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            // The handler row's action depends on the step type. Approve and transfer steps each
            // open a picker, and for every other type a tap does nothing.
            switch (v.getId()) {
                case R.id.handler_container:
                    switch (mType) {
                        case APPROVE_STEP:
                            // A missing contact gives 0. The id is narrowed to an int with
                            // intValue before it is passed to the handler chooser.
                            Long longId = mContact == null ? 0 : mContact.getUserId();
                            int id = longId == null ? 0 : longId.intValue();
                            // mJsonData holds the last EventSelectionData as JSON and is null
                            // before the first event arrives.
                            NextSectionHandllerActivity.actionActivityForResult(mActivity, mButtonId, mFlowCaseId, mFlowUserType, id, mJsonData);
                            break;
                        case TRANSFER_STEP:
                            // Request code 1 must match the first case in onActivityResult, which
                            // stores the picked contact.
                            SingleChooseContactsView.actionSingleChooseContacts(mActivity, 1);
                            break;
                    }
                    break;
                case R.id.handler_skip_container:
                    // Passes the currently chosen node (0 if none) and uses
                    // REQUEST_CODE_CHOOSE_NODE so that the result is read back in
                    // onActivityResult.
                    ChooseNodeActivity.actionActivityForResult(FireButtonActivity.this, mFlowCaseId, mConditionNodeId,mChoosenNodeId, REQUEST_CODE_CHOOSE_NODE);
                    break;
            }
        }
    };

    /**
     * Boxed stepCount, needProcessor and needSubject are stored as Serializable extras. When one
     * of them is null, parseArgument reads back its default (-1), so the matching input counts as
     * not needed.
     */
    public static void actionActivityForResult(Activity activity, String title, Long stepCount, long flowCaseId, long buttonId, FlowStepType flowStepType,
                                               Byte needProcessor, Byte needSubject, String flowUserType,
                                               byte needSelectBranch, long conditionNodeId, byte subjectRequiredFlag) {
        Intent intent = new Intent(activity, FireButtonActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(STEP_COUNT, stepCount);
        intent.putExtra(TYPE, flowStepType);
        intent.putExtra(FLOW_CASE_ID, flowCaseId);
        intent.putExtra(BUTTON_ID, buttonId);
        intent.putExtra(NEED_PROCESSOR, needProcessor);
        intent.putExtra(NEED_SUBJECT, needSubject);
        intent.putExtra(FLOW_USER_TYPE, flowUserType);
        intent.putExtra(EXTRA_NEED_SELECT_BRANCH, needSelectBranch);
        intent.putExtra(EXTRA_CONDITION_NODE_ID, conditionNodeId);
        intent.putExtra(EXTRA_CONTENT_SHOULD, subjectRequiredFlag);

        // The caller receives the result under the step type's ordinal as the request code, so
        // reordering FlowStepType changes the codes the caller has to match.
        activity.startActivityForResult(intent, flowStepType.ordinal());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_managment_firebutton);

        mActivity = this;
        // init fills fields from the intent before anything reads them.
        init();
    }

    private void init() {
        // The order matters: initData reads the parsed flags and the views found by initView, and
        // it may call fireButton, which reads the text field.
        parseArgument();
        initView();
        initListener();
        initData();
    }

    private void parseArgument() {
        // Missing extras fall back to the defaults given here: -1 for step count, ids and the two
        // need flags, and 0 for the branch flag, condition node and content flag.
        Intent intent = getIntent();
        mTitle = intent.getStringExtra(TITLE);
        mStepCount = intent.getLongExtra(STEP_COUNT, -1L);
        mType = (FlowStepType) intent.getSerializableExtra(TYPE);
        mFlowCaseId = intent.getLongExtra(FLOW_CASE_ID, -1L);
        mButtonId = intent.getLongExtra(BUTTON_ID, -1L);
        mNeedProcessor = intent.getByteExtra(NEED_PROCESSOR, (byte)-1);
        mNeedSubject = intent.getByteExtra(NEED_SUBJECT, (byte)-1);
        mFlowUserType = intent.getStringExtra(FLOW_USER_TYPE);
        mNeedSelectBranch = intent.getByteExtra(EXTRA_NEED_SELECT_BRANCH, (byte)0);
        mConditionNodeId = intent.getLongExtra(EXTRA_CONDITION_NODE_ID, 0L);
        mSubjectRequiredFlag = intent.getByteExtra(EXTRA_CONTENT_SHOULD, (byte)0);
    }

    private void initView() {
        // 转交
        mHandlerContainer = findViewById(R.id.handler_container);
        mHandlerTitle = findViewById(R.id.handler_title);
        mHandlerName = findViewById(R.id.handler_name);

        // 跳转
        mHandlerSkipContainer = findViewById(R.id.handler_skip_container);
        mHandlerSkipTitle = findViewById(R.id.handler_skip_title);
        mHandlerSkipName = findViewById(R.id.handler_skip_name);


        // content
        mEditContainer = findViewById(R.id.edit_container);
        mEtEditText = findViewById(R.id.et_edit_text);
        mTvInputLimit = findViewById(R.id.tv_input_limit);

        // attachment
        mLayoutAttachment = findViewById(R.id.layout_attachment);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Audio is disabled. Because this activity is the request handler, the editor's picker
        // launches go through onRequest.
        mEditAttachments = new EditAttachments("", false);
        mEditAttachments.setAudioEnable(false);
        mEditAttachments.setOnEditViewRequest(this);
        View attachmentView = mEditAttachments.getView(inflater, mLayoutAttachment);
        int paddingV = WidgetUtils.dp2px(this, 6);
        attachmentView.setPadding(paddingV, paddingV, paddingV, paddingV);
        mLayoutAttachment.addView(attachmentView);

        // These views live inside the attachment editor's view. onActivityResult uses them to
        // rebuild the image grid, and onResume uses them to wire the previews.
        mGridImageContainer = attachmentView.findViewById(R.id.image_showcase);
        mLayoutMediaShowcase = attachmentView.findViewById(R.id.layout_media_showcase);
        mMediaTypeChooser = attachmentView.findViewById(R.id.media_type_chooser);
        mAudioShowcase = attachmentView.findViewById(R.id.audio_showcase);

    }

    private void initListener() {
        mEtEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Only displays the current length against 100; typing "hello" formats the label
                // with "5" and "100". Nothing here blocks longer input.
                mTvInputLimit.setText(getString(R.string.formater_text_limit, String.valueOf(editable.toString().length()), "100"));
            }
        });
        mHandlerContainer.setOnClickListener(mMildClickListener);
        mHandlerSkipContainer.setOnClickListener(mMildClickListener);
    }

    private void initData() {
        // The two flags pick one of four layouts. The handler row and the text box are each shown
        // only when their own flag is above 0.
        if(mNeedProcessor > 0 && mNeedSubject > 0) {
            // 显示转交人
            mHandlerContainer.setVisibility(View.VISIBLE);
            mEditContainer.setVisibility(View.VISIBLE);
        } else if(mNeedProcessor > 0 && mNeedSubject <= 0) {
            // 显示转交人
            mHandlerContainer.setVisibility(View.VISIBLE);
            mEditContainer.setVisibility(View.GONE);
        } else if(mNeedSubject > 0 && mNeedProcessor <= 0) {
            // 不显示转交人
            mHandlerContainer.setVisibility(View.GONE);
            mEditContainer.setVisibility(View.VISIBLE);
        } else {
            // With neither input needed, the command is sent during onCreate with empty text, no
            // images and no contact. The branch row and type switch below still run afterwards.
            mHandlerContainer.setVisibility(View.GONE);
            mEditContainer.setVisibility(View.GONE);
            // 两个字段都不显示，那就直接触发事件吧
            fireButton();
        }

        // Shown whenever the caller asked for a branch choice, independently of the four layouts
        // above.
        if (mNeedSelectBranch != 0) {
            mHandlerSkipContainer.setVisibility(View.VISIBLE);
        } else {
            mHandlerSkipContainer.setVisibility(View.GONE);
        }

        // Sets the handler row title and the text hint per type. Reject, comment, abort, reminder
        // and supervise steps only change the hint, and unlisted types keep the layout defaults.
        switch (mType) {
            case APPROVE_STEP:
                mHandlerTitle.setText(R.string.my_task_selected_handler);
                mEtEditText.setHint(R.string.my_task_remarks);
                break;
            case REJECT_STEP:
                mEtEditText.setHint(R.string.my_task_reason);
                break;
            case TRANSFER_STEP:
                mHandlerTitle.setText(R.string.my_task_transfer);
                mEtEditText.setHint(R.string.my_task_remarks);
                break;
            case COMMENT_STEP:
                mEtEditText.setHint(R.string.my_task_reason);
                break;
            case ABSORT_STEP:
                mEtEditText.setHint(R.string.my_task_reason);
                break;
            case REMINDER_STEP:
            case SUPERVISE:
                mEtEditText.setHint(R.string.my_task_reason);
                break;
            default:
                break;
        }
        setTitle(mTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_submit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_action_submit:
                // The keyboard is hidden before validation so that any toast or progress dialog is
                // not covered.
                hideSoftInputFromWindow();
                submit();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void submit() {
        // A needed handler can be satisfied either by a contact from the transfer picker or by a
        // non-empty selection from onEvent.
        if(mNeedProcessor > 0 && mContact == null && (mChoosenSel == null || mChoosenSel.size() == 0)) {
            ToastManager.toast(mActivity, "未选中处理人!");
            return;
        }
        String content = mEtEditText.getText().toString();
        // Text rules apply only when a subject is needed. With flag 1, a comment step needs text
        // or at least one attachment and other steps need text. With any other flag, only comment
        // steps need text. For example, a comment step with flag 0, no text and one image is
        // rejected.
        if(mNeedSubject > 0) {
            if(mSubjectRequiredFlag == 1) {
                if(mType == FlowStepType.COMMENT_STEP) {
                    if (TextUtils.isEmpty(content) && (mEditAttachments.getAttachments() == null || mEditAttachments.getAttachments().size() == 0)) {
                        ToastManager.toast(mActivity, "内容或附件不能为空!");
                        return;
                    }
                } else {
                    if (TextUtils.isEmpty(content)) {
                        ToastManager.toast(mActivity, "内容不能为空!");
                        return;
                    }
                }
            } else {
                if(mType == FlowStepType.COMMENT_STEP) {
                    if (TextUtils.isEmpty(content)) {
                        ToastManager.toast(mActivity, "内容不能为空!");
                        return;
                    }
                }
            }

        }

        // When attachments exist, sending is deferred to onUploadComplete. Otherwise the list of
        // uploaded URIs is emptied so that an earlier partial upload is not sent.
        if(!attachTransaction()) {
            attachments.clear();
            fireButton();
        }
    }

    /**
     * Server URIs of uploaded files, appended in the order the uploads complete rather than the
     * order they were picked; fireButton sends this list as the images.
     */
    private List<String> attachments = new ArrayList<>();
    /**
     * Maps each upload request id to its attachment; onUploadComplete only counts responses whose
     * id is a key here.
     */
    private HashMap<Integer, AttachmentDTO> attachMap = new HashMap<>();
    /**
     * Number of uploads still pending. It is set before any upload starts and counts down to 0,
     * which triggers the send.
     */
    private volatile int attacmentCount = 0;

    private boolean attachTransaction() {
        // This local list shadows the field of the same name; this.attachments below refers to the
        // uploaded-URI field.
        List<AttachmentDTO> attachments = mEditAttachments.getAttachments();
        boolean hasAttachments = false;
        if (attachments != null && attachments.size() != 0) {
            hasAttachments = true;
            UploadRequest uploadRequest;
            showProgress(getString(R.string.uploading));
            this.attachments.clear();
            // The count and the map are reset before the first call so that every response from
            // this batch is counted against a fresh total.
            attacmentCount = attachments.size();
            attachMap.clear();
            for (AttachmentDTO attach : attachments) {
                // A random int taken from a UUID's hash identifies each request so that its
                // completion can be matched back to the map.
                int uuid = UUID.randomUUID().hashCode();
                attachMap.put(uuid, attach);
                // A non-empty content URI is uploaded in preference to the content URL.
                String contentType = attach.getContentUri();
                if (!TextUtils.isEmpty(contentType)) {
                    uploadRequest = new UploadRequest(mActivity, contentType, this);
                } else {
                    uploadRequest = new UploadRequest(mActivity, attach.getContentUrl(), this);
                }
                uploadRequest.setId(uuid);
                uploadRequest.call();
            }
        }
        return hasAttachments;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, including the forwarding to
        // onRequestListener below.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Every entry in the returned map is assigned in turn, so mContact ends up as
                    // the last contact in key iteration order. The label is updated only for
                    // contacts with a non-empty display name.
                    Map<String, Contact> mapContacts = (Map<String, Contact>) data.getSerializableExtra("contacts");
                    if (mapContacts != null) {
                        Set<String> key = mapContacts.keySet();
                        for (Iterator it = key.iterator(); it.hasNext(); ) {
                            String s = (String) it.next();
                            mContact = mapContacts.get(s);
                            if (mContact != null) {
                                String displayName = mContact.getDisplayName();
                                if (!TextUtils.isEmpty(displayName)) {
                                    mHandlerName.setText(displayName);
                                }
                            }
                        }
                    }
                    break;
                // Result of the image viewer opened from a preview (request code 2). The returned
                // list replaces the grid's images completely.
                case 2:
                    if (data != null) {
                        ArrayList<Image> selectImages = data.getParcelableArrayListExtra("images");
                        LinkedHashMap<Integer, AttachmentDTO> map = mGridImageContainer.getRealImageMap();

                        int mediaCount = selectImages.size();
                        // Keys are positions in the returned list. A null image is skipped and
                        // leaves a gap in the keys, for example images A, null, C become keys 0
                        // and 2.
                        map.clear();
                        if (mediaCount > 0) {
                            for (int index = 0; index < mediaCount; index++) {
                                if (selectImages.get(index) != null) {
                                    String url = selectImages.get(index).urlPath;
                                    AttachmentDTO attachmentDTO = new AttachmentDTO();
                                    attachmentDTO.setContentType(PostContentType.IMAGE.getCode());
                                    attachmentDTO.setContentUri(url);
                                    attachmentDTO.setContentUrl(url);
                                    map.put(index, attachmentDTO);
                                }
                            }
                        } else {
                            // When the viewer returns no images, the media chooser is shown again
                            // and the empty showcase is hidden.
                            mMediaTypeChooser.setVisibility(View.VISIBLE);
                            mLayoutMediaShowcase.setVisibility(View.GONE);
                        }
                        mGridImageContainer.notifyImageChanged();
                    }
                    break;
                case REQUEST_CODE_CHOOSE_NODE:
                    // Reads the id and name under the public EXTRA_CHOOSE_ keys. An empty name
                    // leaves the previous label in place while the id still changes.
                    mChoosenNodeId = data.getExtras().getLong(EXTRA_CHOOSE_NODE_ID);
                    mChoosenNodeName = data.getExtras().getString(EXTRA_CHOOSE_NODE_NAME);
                    if(!TextUtils.isEmpty(mChoosenNodeName)) {
                        mHandlerSkipName.setText(mChoosenNodeName);
                    }
                    break;

            }
            // Passes the result on to the attachment editor's listener registered in onRequest,
            // then drops it so that each listener gets at most one result.
            if (onRequestListener != null) {
                onRequestListener.onActivityResult(requestCode, resultCode, data);
                onRequestListener = null;
            }
        }
    }

    /**
     * Request code for the node chooser. Because this field is a final constant, it can be used as
     * a case label in onActivityResult.
     */
    private final int REQUEST_CODE_CHOOSE_NODE = 4;
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so after returning from a picker or the viewer the listeners are
        // applied to the grid's current children.
        setGridImageContainerItemClick();
    }

    private void setGridImageContainerItemClick() {
        List<AttachmentDTO> attachments = mEditAttachments.getAttachments();
        // Expects the grid to have one child per attachment, in the same order, since each index
        // is used with getChildAt.
        if (attachments != null && attachments.size() > 0) {

            int mediaCount = attachments.size();

            for (int index = 0; index < mediaCount; index++) {

                final int position = index;
                View childAt = mGridImageContainer.getChildAt(index);

                View imageView = childAt.findViewById(R.id.preview);
                imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // The viewer list is rebuilt from the current attachments at the
                                // moment of touch, taking the URI where present and the URL
                                // otherwise.
                                List<AttachmentDTO> attachments1 = mEditAttachments.getAttachments();
                                int size = attachments1.size();
                                ArrayList<Image> imageUrls = new ArrayList<>();
                                for (int i = 0; i < size; i++) {
                                    String contentUri = attachments1.get(i).getContentUri();
                                    if (!TextUtils.isEmpty(contentUri)) {
                                        imageUrls.add(new Image(contentUri));
                                    } else {
                                        String contentUrl = attachments1.get(i).getContentUrl();
                                        imageUrls.add(new Image(contentUrl));
                                    }
                                }
                                // Opens at the touched position with request code 2, whose result
                                // rebuilds the grid in onActivityResult.
                                ImageViewerActivity.activeActivityForResult(mActivity, imageUrls, position, 2, 2);
                                break;
                        }
                        // Returning true consumes every touch event on the preview, not only
                        // ACTION_DOWN.
                        return true;
                    }
                });
                View viewDel = childAt.findViewById(R.id.del);
                // The per-image delete button is hidden, so removing images goes through the
                // viewer's returned list.
                viewDel.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Builds the fire command from the current fields. Both submit paths and the no-input path in
     * initData end here.
     */
    private void fireButton() {
        FlowFireButtonCommand cmd = new FlowFireButtonCommand();
        cmd.setFlowCaseId(mFlowCaseId);
        cmd.setButtonId(mButtonId);
        cmd.setContent(mEtEditText.getText().toString());
        cmd.setImages(attachments);
        // Negative or missing counts (default -1) are sent as 0.
        cmd.setStepCount(mStepCount > 0 ? mStepCount: 0);
        // Null when no contact was picked. The branch node id is 0 unless one was chosen.
        cmd.setEntityId(mContact == null ? null : mContact.getUserId());
        cmd.setNextNodeId(mChoosenNodeId);

        // Only approve and transfer steps set an entity type. Approve also attaches the selection
        // list from onEvent when one exists.
        switch (mType) {
            case APPROVE_STEP:
                cmd.setFlowEntityType(FlowEntityType.FLOW_SELECTION.getCode());
                if (mChoosenSel != null) {
                    cmd.setEntitySel(mChoosenSel);
                }
                break;
            case TRANSFER_STEP:
                cmd.setFlowEntityType(FlowEntityType.FLOW_USER.getCode());
                break;
            default:
                break;
        }

        FireButtonRequest request = new FireButtonRequest(mActivity, cmd);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // RESULT_OK is set before branching, so every path below, including dialogs closed later,
        // reports success to the caller.
        setResult(RESULT_OK);
        FireButtonRestResponse fireButtonRestResponse = (FireButtonRestResponse) response;
        FlowButtonDTO obj = fireButtonRestResponse.getResponse();
        String flowStepType = obj.getFlowStepType();
        // Branches on the step type the server returns, not on mType.
        switch (FlowStepType.fromCode(flowStepType)) {
            case REJECT_STEP:
                // A reject closes the screen without a toast.
                finish();
                break;
            case REMINDER_STEP:
                // For a reminder, the screen closes only when the confirm button is pressed.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.my_task_reminder_success)
                        .setMessage(R.string.my_task_reminder_message)
                        .setPositiveButton(R.string.my_task_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                builder.show();
                break;
            case SUPERVISE:
                // For a supervise step, the dialog's button only dismisses it, and the activity
                // stays open.
                android.support.v7.app.AlertDialog.Builder builderSupervise = new android.support.v7.app.AlertDialog.Builder(mActivity)
                        .setTitle("督办成功")
                        .setMessage("督办信息已收到，我们会尽快处理")
                        .setPositiveButton(R.string.my_task_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                builderSupervise.show();
                break;
            // Any other type shows a success toast and closes the screen.
            default:
                ToastManager.toast(mActivity, R.string.my_task_submit_success);
                finish();
                break;
        }
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        // Known codes 10010 and 10008 return true; 100015 and every other code return false.
        boolean ignored = true;
        hideProgress();
        // Code 10010 shows a limit dialog and closes without setting a result.
        if (errorCode == 10010) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.my_task_reminder_limit)
                    .setPositiveButton(R.string.my_task_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            builder.show();
        } else if (errorCode == 10008) {
            // Code 10008 closes with RESULT_OK after the dialog, so the caller sees the same
            // result as on success.
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mActivity)
                    .setTitle(R.string.dialog_title_hint)
                    .setMessage("该节点任务已被处理")
                    .setPositiveButton(R.string.my_task_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
            builder.show();
        } else if (errorCode == 100015) {
            // Code 100015 shows the server's description, or a fixed fallback when that
            // description is null, and keeps the screen open.
            ignored = false;
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mActivity)
                    .setTitle(R.string.dialog_title_hint)
                    .setMessage(errorDescription == null ? "驳回失败" : errorDescription)
                    .setPositiveButton(R.string.my_task_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            builder.show();
        } else {
            // Any other error shows a generic toast and leaves the input in place for another try.
            ignored = false;
            ToastManager.toast(mActivity, R.string.my_task_submit_error);
        }
        return ignored;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // Drives the progress dialog from the request state; QUIT also tells the user that the
        // submit stopped.
        switch (state) {
            case QUIT:
                hideProgress();
                ToastManager.toast(mActivity, R.string.my_task_submit_quit);
                break;
            case RUNNING:
                showProgress();
                break;
            case DONE:
                hideProgress();
                break;
            default:
                break;
        }
    }


    /**
     * Set by onRequest and cleared after the first forwarded activity result.
     */
    private OnRequestListener onRequestListener;

    @Override
    public void onRequest(OnRequestListener onRequestListener, Intent data, int
            requestCode) {
        // The listener is stored before the permission check, so it stays pending in either
        // branch.
        this.onRequestListener = onRequestListener;

        // Permissions are requested when storage is missing, or when a camera capture lacks the
        // camera permission. Otherwise the picker is started directly.
        if (!PermissionUtils.hasPermissionForStorage(this)
                || MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction()) && !PermissionUtils.hasPermissionForCamera(this)) {
            // This branch requests all four permissions with code 1 and does not start the picker
            // intent.
            PermissionUtils.requestPermissions(this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO
                    }, null, null, 1);
        } else {
            // The editor's own request code is used, so the result comes back through
            // onActivityResult and is forwarded to the listener.
            startActivityForResult(data, requestCode);
        }
    }

    @Override
    public void onUploadComplete(UploadRequest request, UploadRestResponse response) {
        // A null response hides progress and returns without counting down, so the command is not
        // sent for this batch.
        if (response == null) {
            hideProgress();
            return;
        }

        // Responses whose id is not in the map are ignored, including uploads that finish after
        // onUploadFailed has cleared it.
        if (attachMap != null && attachMap.containsKey(request.getId())) {
            synchronized (this) {
                attacmentCount--;
            }
            attachments.add(response.getResponse().getUri());
            // The last upload to finish triggers the send, with every URI collected so far.
            if (attacmentCount == 0) {
                fireButton();
            }
        }
    }

    @Override
    public void onUploadFailed(UploadRequest request, String errorDescription) {
        hideProgress();
        // Clearing the map, the list and the count makes any later completions from this batch
        // ignored, so the user must submit again.
        attachMap.clear();
        attachments.clear();
        attacmentCount = 0;
        ToastManager.toast(this, R.string.upload_failed);
    }

    /**
     * Selection sent with approve steps. It is rebuilt on each event and checked by submit as an
     * alternative to a picked contact.
     */
    private ArrayList<FlowEntitySel> mChoosenSel;
    /**
     * The last selection event as JSON, handed back to the handler chooser when it is opened
     * again.
     */
    private String mJsonData;

    /**
     * 选择id，信息都是EventSelectionData, 这里只取选中的信息
     */
    @Subscribe
    public void onEvent(EventSelectionData eventData) {
        // Events with no selection checks leave the previous selection and label untouched.
        if(eventData != null && eventData.getSelectionChecks() != null && eventData.getSelectionChecks().size() > 0) {

            mJsonData = GsonHelper.toJson(eventData);

            // 只解析已经选中的员工 或 部门、岗位下的所有员工
            ChoosenStaffData choosenStaffData = new ChoosenStaffData();
            // Collects one entry per chosen person or group; its contents are then copied into
            // mChoosenSel.
            final ArrayList<ChoosenStaff> tempList = new ArrayList<>();
            choosenStaffData.setChoosenList(tempList);

            for(int i=0; i<eventData.getSelectionChecks().size(); i++) {
                FlowUserSelectionCheck item = eventData.getSelectionChecks().get(i);
                // Only checked items contribute.
                if(item.isCkeck()) {
                    // Manager and position items may carry their own staff choice in the extra;
                    // every other type adds the selection itself as one entry.
                    if(FlowUserSelectionType.MANAGER.getCode().equals(item.getDto().getSelectType()) || FlowUserSelectionType.POSITION.getCode().equals(item.getDto().getSelectType())) {
                        ChoosenStaffData staffData = item.getExtra();
                        if (staffData != null) {
                            // When all members are chosen, the whole selection is sent as a single
                            // FLOW_SELECTION entry instead of listing each person.
                            if (staffData.isChoosenAll()) {
                                ChoosenStaff choosenStaff = new ChoosenStaff();
                                choosenStaff.setType(FlowEntityType.FLOW_SELECTION.getCode());
                                choosenStaff.setName(item.getDto().getSelectionName());
                                choosenStaff.setId(item.getDto().getId());
                                tempList.add(choosenStaff);
                            } else {
                                // Otherwise the individually chosen staff are added with the types
                                // they already carry.
                                tempList.addAll(staffData.getChoosenList());
                            }
                        } else {
                            // Without extra data, a checked manager or position item counts as the
                            // whole selection.
                            ChoosenStaff choosenStaff = new ChoosenStaff();
                            choosenStaff.setId(item.getDto().getId());
                            choosenStaff.setName(item.getDto().getSelectionName());
                            choosenStaff.setType(FlowEntityType.FLOW_SELECTION.getCode());
                            tempList.add(choosenStaff);
                        }
                    } else {
                        ChoosenStaff choosenStaff = new ChoosenStaff();
                        choosenStaff.setId(item.getDto().getId());
                        choosenStaff.setName(item.getDto().getSelectionName());
                        choosenStaff.setType(FlowEntityType.FLOW_SELECTION.getCode());
                        tempList.add(choosenStaff);
                    }
                }
            }

            String nameString = "";
            // The old selection is always replaced. If checks exist but none is checked,
            // mChoosenSel becomes empty and submit will reject a needed handler.
            if(mChoosenSel == null) {
                mChoosenSel = new ArrayList<>();
            } else {
                mChoosenSel.clear();
            }

            // Copies each entry's id and type and joins the names with commas. For example, a
            // position with staff A and B chosen plus a checked item X gives three entries and the
            // label "A,B,X".
            for(int i=0; i<choosenStaffData.getChoosenList().size(); i++) {
                FlowEntitySel flowEntitySel = new FlowEntitySel();
                flowEntitySel.setEntityId(choosenStaffData.getChoosenList().get(i).getId());
                flowEntitySel.setFlowEntityType(choosenStaffData.getChoosenList().get(i).getType());
                mChoosenSel.add(flowEntitySel);
                if(i != choosenStaffData.getChoosenList().size() -1) {
                    nameString += choosenStaffData.getChoosenList().get(i).getName() + ",";
                } else {
                    nameString += choosenStaffData.getChoosenList().get(i).getName();
                }
            }

            // An empty name string leaves the previous label shown.
            if(!TextUtils.isEmpty(nameString)) {
                mHandlerName.setText(nameString);
            }
        }


    }

}
