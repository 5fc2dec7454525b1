/*
 * Loads a form template for the source given in the extras and builds an editor row per field
 * through ApprovalEditor. On submit it validates, uploads pending attachments one at a time while
 * sub-forms commit their own files, then posts every field value. Two counters, mAttachmentCount
 * and mSubFormCount, are shared by the upload callback and the sub-form event handler; whichever
 * call brings both to zero calls postForm. Progress covers the content while the template loads
 * and offers a retry on error or a lost network. Requests are tagged with toString() so onDestroy
 * can cancel them.
 */
package com.taltevo.android.oa.approval.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.base.OnRequest;
import com.taltevo.android.editor.EditAskForLeave;
import com.taltevo.android.editor.EditAttachments;
import com.taltevo.android.editor.EditAttendanceApproval;
import com.taltevo.android.editor.EditEnterpriseContact;
import com.taltevo.android.editor.EditFile;
import com.taltevo.android.editor.EditNewDateTimePicker;
import com.taltevo.android.editor.EditNumberInput;
import com.taltevo.android.editor.EditPickerInput;
import com.taltevo.android.editor.EditPunchException;
import com.taltevo.android.editor.EditTextInput;
import com.taltevo.android.editor.EditTextMultiLineInput;
import com.taltevo.android.editor.EditView;
import com.taltevo.android.editor.helper.DataPoolHelper;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.oa.approval.ApprovalEditor;
import com.taltevo.android.oa.approval.event.AttachmentUploadSuccessEvent;
import com.taltevo.android.oa.approval.rest.GetTemplateBySourceIdRequest;
import com.taltevo.android.oa.approval.rest.PostGeneralFormRequest;
import com.taltevo.android.oa.approval.view.SubFormView;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.PermissionUtils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.UploadRequest;
import com.taltevo.android.volley.vendor.UploadRestCallback;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.response.UploadRestResponse;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.contentserver.UploadFileInfo;
import com.taltevo.rest.forum.AttachmentDTO;
import com.taltevo.rest.general_approval.GeneralFormDTO;
import com.taltevo.rest.general_approval.GeneralFormFieldDTO;
import com.taltevo.rest.general_approval.GeneralFormFieldType;
import com.taltevo.rest.general_approval.GetTemplateBySourceIdCommand;
import com.taltevo.rest.general_approval.GetTemplateBySourceIdRestResponse;
import com.taltevo.rest.general_approval.PostApprovalFormFileDTO;
import com.taltevo.rest.general_approval.PostApprovalFormFileValue;
import com.taltevo.rest.general_approval.PostApprovalFormImageValue;
import com.taltevo.rest.general_approval.PostApprovalFormItem;
import com.taltevo.rest.general_approval.PostApprovalFormSubformValue;
import com.taltevo.rest.general_approval.PostApprovalFormTextValue;
import com.taltevo.rest.general_approval.PostGeneralFormCommand;
import com.taltevo.rest.user.FieldContentType;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Fills in and submits a form (a general approval, or another form source such as a certification
 * form): routes form/create and approval/create. The fields come from the form template of the
 * source; images are uploaded before the values are posted.
 */
public class ApprovalActivity extends BaseFragmentActivity implements RestCallback, Progress.Callback, OnRequest, UploadRestCallback {

    /**
     * These are the request ids the three RestCallback methods switch on; in onRestError any id
     * other than the template fetch is treated as a failed submit.
     */
    private static final int REQUEST_GET_TEMPLATE = 1;
    private static final int REQUEST_POST_FORM = 2;

    /** An uploaded (or already stored) attachment and the field it belongs to. */
    public static class AttachmentInfo {
        /**
         * Comes from the attachment's metadata; getFormInput matches it against each image field's
         * tag name.
         */
        public String targetFieldName;
        /**
         * Compared with the image content-type code; only image attachments reach the posted image
         * value.
         */
        public String contentType;
        public String url;
        /**
         * Holds the stored uri (the server uri after an upload) and a file name.
         */
        public UploadFileInfo file = new UploadFileInfo();
    }

    private Bundle mBundle;
    private long mSourceId;
    private String mSourceType;
    private long mOwnerId;
    private String mOwnerType;

    private LinearLayout mFormContainer;
    private Progress mProgress;
    private ApprovalEditor mApprovalEditor;
    private OnRequestListener mOnRequestListener;

    /**
     * Counts the uploads not yet completed; it is set in attachTransaction and counted down in
     * onUploadComplete.
     */
    private int mAttachmentCount;
    /**
     * Counts the sub-forms whose commit returned true; it is counted down by
     * AttachmentUploadSuccessEvent.
     */
    private int mSubFormCount;
    /**
     * Keyed by upload request id, so a completion can find its attachment and its local file name.
     */
    private final Map<Integer, AttachmentDTO> mAttachMap = new HashMap<>();
    private final Map<Integer, String> mFileNames = new HashMap<>();
    private final List<AttachmentInfo> mAttachments = new ArrayList<>();
    /**
     * Queue of uploads not yet started; each completion starts the next.
     */
    private final List<UploadRequest> mUploadRequestList = new ArrayList<>();

    /** Route form/create: sourceId, sourceType, ownerId, ownerType, displayName. */
    public static void actionActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ApprovalActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval);

        // A missing extras bundle is replaced by an empty one, so the reads below return defaults
        // instead of failing.
        mBundle = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        // sourceId is read first; without it approvalId is used, and 0 when neither is set.
        mSourceId = mBundle.getLong("sourceId", mBundle.getLong("approvalId"));
        mSourceType = mBundle.getString("sourceType");
        mOwnerId = mBundle.getLong("ownerId");
        mOwnerType = mBundle.getString("ownerType");

        mFormContainer = (LinearLayout) findViewById(R.id.linear_approval_form);
        mProgress = new Progress(this, this);
        // Progress covers the scroll content inside the frame; it is attached before getTemplate
        // so the RUNNING state can show the loading page.
        mProgress.attach((FrameLayout) findViewById(R.id.frame_approval_container), findViewById(R.id.scroll_approval_content));
        findViewById(R.id.tv_approval_submit).setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                confirm();
            }
        });

        mApprovalEditor = new ApprovalEditor(this, Gravity.RIGHT, mSourceType, mBundle);
        getTemplate();
    }

    @Override
    protected void onDestroy() {
        // Uses the same toString() key that getTemplate, postForm and countless editor
        // registrations are tagged with, so everything of this screen is released together.
        DataPoolHelper.unRegister(toString());
        RestRequestManager.cancelAll(toString());
        super.onDestroy();
    }

    /**
     * Fetches the template for this source and owner; it is called on create and again from both
     * retry buttons.
     */
    private void getTemplate() {
        GetTemplateBySourceIdCommand cmd = new GetTemplateBySourceIdCommand();
        cmd.setSourceId(mSourceId);
        cmd.setSourceType(mSourceType);
        cmd.setOwnerId(mOwnerId);
        cmd.setOwnerType(mOwnerType);
        GetTemplateBySourceIdRequest request = new GetTemplateBySourceIdRequest(TaltevoApp.getContext(), cmd);
        request.setId(REQUEST_GET_TEMPLATE);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), toString());
    }

    /**
     * Posts the values built by getFormInput. It must run only after every upload and sub-form has
     * reported, since image fields read mAttachments.
     */
    private void postForm() {
        PostGeneralFormCommand cmd = new PostGeneralFormCommand();
        cmd.setSourceId(mSourceId);
        cmd.setSourceType(mSourceType);
        cmd.setOwnerId(mOwnerId);
        cmd.setOwnerType(mOwnerType);
        cmd.setValues(getFormInput());
        PostGeneralFormRequest request = new PostGeneralFormRequest(TaltevoApp.getContext(), cmd);
        request.setId(REQUEST_POST_FORM);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), toString());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case REQUEST_GET_TEMPLATE:
                GeneralFormDTO form = ((GetTemplateBySourceIdRestResponse) response).getResponse();
                // Clearing first keeps a retried fetch from adding a second copy of the fields.
                mFormContainer.removeAllViews();
                if (form == null || form.getFormFields() == null || form.getFormFields().isEmpty()) {
                    mProgress.loadingSuccessButEmpty();
                } else {
                    // This activity is passed as the OnRequest host, so editors start activities
                    // through onRequest.
                    mApprovalEditor.inflateLayout(mFormContainer, form.getFormFields(), this);
                    mProgress.loadingSuccess();
                }
                break;
            case REQUEST_POST_FORM:
                // On success it closes the submit dialog, returns RESULT_OK to the caller and
                // finishes.
                hideProgress();
                ToastManager.show(this, "提交成功");
                setResult(RESULT_OK);
                finish();
                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // A failed template fetch shows the error page with retry; any other failed request ends
        // the submit.
        if (request.getId() == REQUEST_GET_TEMPLATE) {
            mProgress.error();
        } else {
            commitFail();
        }
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // Only the template fetch shows the loading page; the submit uses the dialog opened in
        // confirm. QUIT shows the no-network page for the fetch and fails a submit.
        if (state == RestRequestBase.RestState.RUNNING && request.getId() == REQUEST_GET_TEMPLATE) {
            mProgress.loading();
        } else if (state == RestRequestBase.RestState.QUIT) {
            if (request.getId() == REQUEST_GET_TEMPLATE) {
                mProgress.networkblocked();
            } else {
                commitFail();
            }
        }
    }

    /**
     * Nothing to redo, because the default empty page shows no button.
     */
    @Override
    public void todoAfterEmpty() {
    }

    @Override
    public void todoAfterError() {
        getTemplate();
    }

    @Override
    public void todoAfterNetworkBlocked() {
        getTemplate();
    }

    @Override
    public void onRequest(OnRequestListener listener, Intent intent, int requestCode) {
        // The listener is kept so onActivityResult can hand the result back to the editor that
        // asked.
        mOnRequestListener = listener;
        // A camera capture also needs the camera permission.
        if (PermissionUtils.hasPermissionForStorage(this)
                && (!MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) || PermissionUtils.hasPermissionForCamera(this))) {
            startActivityForResult(intent, requestCode);
        } else {
            // The intent is not started here; all three permissions are requested together.
            PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, null, null, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result goes to the waiting editor once and the listener is then cleared; a result with
        // no waiting editor gets the default handling.
        if (mOnRequestListener != null) {
            mOnRequestListener.onActivityResult(requestCode, resultCode, data);
            mOnRequestListener = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Checks the fields, then uploads attachments and sub-form files; the last to finish posts the form. */
    private void confirm() {
        // Invalid input stops here, with no dialog and no uploads.
        if (!mApprovalEditor.checkValid()) {
            return;
        }
        showProgress("提交中");
        // Reset on each submit so a count from a failed earlier attempt doesn't carry over.
        mSubFormCount = 0;
        for (SubFormView subFormView : mApprovalEditor.getSubFormViews()) {
            // A sub-form counts only when commit returns true; each counted one is expected to
            // report once through AttachmentUploadSuccessEvent.
            if (subFormView.commit()) {
                mSubFormCount++;
            }
        }
        // Posts at once only when nothing uploads and no sub-form is pending. Example: two new
        // images and one sub-form give counts 2 and 1, and whichever of the three callbacks comes
        // last posts the form.
        if (!attachTransaction() && mSubFormCount == 0) {
            postForm();
        }
    }

    /** Returns true when at least one file is being uploaded. */
    private boolean attachTransaction() {
        // Everything from an earlier submit is cleared, so a retry rebuilds the list of stored and
        // new attachments from the editors.
        mAttachments.clear();
        mAttachMap.clear();
        mFileNames.clear();
        mUploadRequestList.clear();
        mAttachmentCount = 0;
        for (EditAttachments editAttachments : mApprovalEditor.getEditAttachmentses()) {
            ArrayList<AttachmentDTO> attachments = editAttachments.getAttachments();
            if (attachments == null) {
                continue;
            }
            for (AttachmentDTO attach : attachments) {
                // An attachment that already has a url counts as stored and goes straight into
                // mAttachments with its current uri.
                if (!TextUtils.isEmpty(attach.getContentUrl())) {
                    AttachmentInfo info = new AttachmentInfo();
                    info.targetFieldName = attach.getMetadata();
                    info.contentType = attach.getContentType();
                    info.file.setUri(attach.getContentUri());
                    info.file.setFileName(attach.toString());
                    info.url = attach.getContentUrl();
                    mAttachments.add(info);
                } else {
                    // A random key ties the request to its attachment and file name in the two
                    // maps.
                    int key = UUID.randomUUID().hashCode();
                    UploadRequest request = new UploadRequest(this, attach.getContentUri(), this);
                    request.setNeedCompress(true);
                    request.setId(key);
                    mAttachMap.put(key, attach);
                    // The local file name is saved now because only the uri and url are read from
                    // the upload response.
                    mFileNames.put(key, new File(attach.getContentUri()).getName());
                    mUploadRequestList.add(request);
                    mAttachmentCount++;
                }
            }
        }
        if (mUploadRequestList.isEmpty()) {
            return false;
        }
        // Only the first upload starts here; onUploadComplete starts each next one, so they run
        // one after another.
        mUploadRequestList.remove(0).call();
        return true;
    }

    @Override
    public void onUploadComplete(UploadRequest request, UploadRestResponse response) {
        // Completions whose id is not in the map are ignored, for example a request from an
        // earlier submit whose maps attachTransaction cleared.
        AttachmentDTO attach = mAttachMap.get(request.getId());
        if (attach == null) {
            return;
        }
        // The next queued upload starts before this result is recorded.
        if (!mUploadRequestList.isEmpty()) {
            mUploadRequestList.remove(0).call();
        }
        // Example: with three queued uploads the count goes 3, 2, 1, 0; the third completion posts
        // if no sub-form is pending.
        mAttachmentCount--;
        AttachmentInfo info = new AttachmentInfo();
        info.targetFieldName = attach.getMetadata();
        info.contentType = attach.getContentType();
        // The server's uri and url replace the local path, so the posted image value carries the
        // uploaded location.
        info.file.setUri(response.getResponse().getUri());
        info.file.setFileName(mFileNames.get(request.getId()));
        info.url = response.getResponse().getUrl();
        mAttachments.add(info);
        if (mAttachmentCount == 0 && mSubFormCount == 0) {
            postForm();
        }
    }

    @Override
    public void onUploadFailed(UploadRequest request, String error) {
        // A failed upload ends the submit with the failure toast; the uploads still queued are not
        // started.
        commitFail();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAttachmentUploadSuccess(AttachmentUploadSuccessEvent event) {
        // Events that arrive while the activity is finishing are dropped.
        if (isFinishing()) {
            return;
        }
        if (event.isSuccess) {
            mSubFormCount--;
            if (mAttachmentCount == 0 && mSubFormCount == 0) {
                postForm();
            }
        } else {
            commitFail();
        }
    }

    /**
     * Hides the submit dialog and shows the failure toast; the fields keep their input, so the
     * user can submit again.
     */
    private void commitFail() {
        hideProgress();
        ToastManager.show(this, "提交失败,请稍后重试.");
    }

    /** The value of each field, in the shape the server takes for its type. */
    private List<PostApprovalFormItem> getFormInput() {
        // Each edit view yields at most one item, in the editor's order.
        List<PostApprovalFormItem> items = new ArrayList<>();
        for (EditView editView : mApprovalEditor.getEditViews()) {
            PostApprovalFormItem item = new PostApprovalFormItem();
            if (editView instanceof EditAttachments) {
                String tagName = editView.getTagName();
                PostApprovalFormImageValue value = new PostApprovalFormImageValue();
                value.setUris(new ArrayList<String>());
                for (AttachmentInfo info : mAttachments) {
                    // Only image attachments whose target field matches this field's tag are
                    // included; other content types of the same field are left out.
                    if (tagName.equals(info.targetFieldName) && FieldContentType.IMAGE.getCode().equals(info.contentType)) {
                        value.getUris().add(info.file.getUri());
                    }
                }
                item.setFieldName(tagName);
                item.setFieldValue(GsonHelper.toJson(value));
                item.setFieldType(GeneralFormFieldType.IMAGE.getCode());
            } else if (editView instanceof EditFile) {
                PostApprovalFormFileValue value = new PostApprovalFormFileValue();
                value.setFiles(new ArrayList<PostApprovalFormFileDTO>());
                value.setUrls(new ArrayList<String>());
                // File fields take their name, uri and url straight from the EditFile, not from
                // this activity's upload results.
                for (UploadFileInfo info : ((EditFile) editView).getUploadFileInfoList()) {
                    PostApprovalFormFileDTO file = new PostApprovalFormFileDTO();
                    file.setFileName(info.getFileName());
                    file.setUri(info.getUri());
                    value.getFiles().add(file);
                    value.getUrls().add(info.getUrl());
                }
                item.setFieldName(editView.getTagName());
                item.setFieldValue(GsonHelper.toJson(value));
                item.setFieldType(GeneralFormFieldType.FILE.getCode());
            } else {
                // Other fields parse their tag back into the field DTO to recover name and type; a
                // view whose tag gives no DTO or no field name is skipped.
                GeneralFormFieldDTO dto = GsonHelper.fromJson(tagOf(editView), GeneralFormFieldDTO.class);
                if (dto == null || dto.getFieldName() == null) {
                    continue;
                }
                item.setFieldName(dto.getFieldName());
                item.setFieldType(dto.getFieldType());
                if (editView instanceof SubFormView) {
                    PostApprovalFormSubformValue value = new PostApprovalFormSubformValue();
                    value.setForms(((SubFormView) editView).getForms());
                    item.setFieldValue(GsonHelper.toJson(value));
                } else if (editView instanceof EditEnterpriseContact || editView instanceof EditAskForLeave
                        || editView instanceof EditAttendanceApproval || editView instanceof EditPunchException) {
                    // These views return a string that is posted as is, with no text-value
                    // wrapper.
                    item.setFieldValue(editView.getString());
                } else {
                    // Any other field wraps its string in a text value before it is serialized.
                    PostApprovalFormTextValue value = new PostApprovalFormTextValue();
                    value.setText(editView.getString());
                    item.setFieldValue(GsonHelper.toJson(value));
                }
            }
            items.add(item);
        }
        return items;
    }

    /** The field (GeneralFormFieldDTO JSON) an edit view was made for. */
    private static String tagOf(EditView editView) {
        // Each editor type exposes getTag on its own, so each one is cast by type; an unlisted
        // type yields null.
        if (editView instanceof EditTextInput) {
            return ((EditTextInput) editView).getTag();
        } else if (editView instanceof EditNumberInput) {
            return ((EditNumberInput) editView).getTag();
        } else if (editView instanceof EditPickerInput) {
            return ((EditPickerInput) editView).getTag();
        } else if (editView instanceof EditNewDateTimePicker) {
            return ((EditNewDateTimePicker) editView).getTag();
        } else if (editView instanceof EditTextMultiLineInput) {
            return ((EditTextMultiLineInput) editView).getTag();
        } else if (editView instanceof EditEnterpriseContact) {
            return ((EditEnterpriseContact) editView).getTag();
        } else if (editView instanceof EditAskForLeave) {
            return ((EditAskForLeave) editView).getTag();
        } else if (editView instanceof EditAttendanceApproval) {
            return ((EditAttendanceApproval) editView).getTag();
        } else if (editView instanceof EditPunchException) {
            return ((EditPunchException) editView).getTag();
        } else if (editView instanceof SubFormView) {
            return ((SubFormView) editView).getTag();
        }
        return null;
    }
}
