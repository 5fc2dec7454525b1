/*
 * Renders a repeating group of sub-form items, each an ApprovalEditor inflated into its own titled
 * card, and turns them into submission data. getView builds the container and the first item, and
 * restores one item per entry of the JSON list given earlier to setFormValues. The add row and the
 * delete dialog grow or shrink mApprovalEditors and the container children in step, keeping
 * positions and titles numbered in display order. commit walks the items in order, uploading each
 * item's local attachments before moving to the next, and reports the outcome as an
 * AttachmentUploadSuccessEvent on EventBus. getForms reads image URIs only from what those uploads
 * recorded, so image fields carry values only after commit has finished.
 */
package com.taltevo.android.oa.approval.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.OnRequest;
import com.taltevo.android.editor.EditAttachments;
import com.taltevo.android.editor.EditFile;
import com.taltevo.android.editor.EditNewDateTimePicker;
import com.taltevo.android.editor.EditNumberInput;
import com.taltevo.android.editor.EditPickerInput;
import com.taltevo.android.editor.EditTextInput;
import com.taltevo.android.editor.EditTextMultiLineInput;
import com.taltevo.android.editor.EditView;
import com.taltevo.android.editor.helper.DataPool;
import com.taltevo.android.editor.helper.DataPoolHelper;
import com.taltevo.android.oa.approval.ApprovalEditor;
import com.taltevo.android.oa.approval.activity.ApprovalActivity.AttachmentInfo;
import com.taltevo.android.oa.approval.event.AttachmentUploadSuccessEvent;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.volley.vendor.UploadRequest;
import com.taltevo.android.volley.vendor.UploadRestCallback;
import com.taltevo.android.volley.vendor.response.UploadRestResponse;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.contentserver.UploadFileInfo;
import com.taltevo.rest.forum.AttachmentDTO;
import com.taltevo.rest.general_approval.GeneralFormDTO;
import com.taltevo.rest.general_approval.GeneralFormFieldDTO;
import com.taltevo.rest.general_approval.GeneralFormFieldType;
import com.taltevo.rest.general_approval.PostApprovalFormFileDTO;
import com.taltevo.rest.general_approval.PostApprovalFormFileValue;
import com.taltevo.rest.general_approval.PostApprovalFormImageValue;
import com.taltevo.rest.general_approval.PostApprovalFormItem;
import com.taltevo.rest.general_approval.PostApprovalFormSubformItemValue;
import com.taltevo.rest.general_approval.PostApprovalFormSubformValue;
import com.taltevo.rest.general_approval.PostApprovalFormTextValue;
import com.taltevo.rest.user.FieldContentType;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the UploadRestCallback for every UploadRequest it creates, so onUploadComplete and
 * onUploadFailed receive the results of commit's uploads.
 */
public class SubFormView extends EditView implements UploadRestCallback {
    private Activity mActivity;
    private GeneralFormDTO mResponse;
    private OnRequest mOnRequest;

    /**
     * JSON of this field's definition; when this view is nested, the parent's getFormInput parses
     * it as GeneralFormFieldDTO to get the field name and type.
     */
    private String mTag;
    private String mText;
    /**
     * One JSON object string per item, mapping field keys to values; entry i prefills the item at
     * position i. Filled by setFormValues and rebuilt by getString.
     */
    private List<String> mFormValueList;

    private ViewGroup mViewRoot;
    private ViewGroup mViewContainer;
    private TextView mTvAdd;
    private View mRlAdd;

    /**
     * Items in display order; index i matches the i-th child of mViewContainer and the editor's
     * position, which deleteConfirm keeps in sync.
     */
    private List<ApprovalEditor> mApprovalEditors = new ArrayList<>();

    /**
     * Per item, attachments that have a remote URL, either from before commit or from a finished
     * upload; getFormInput reads image URIs from here.
     */
    private Map<ApprovalEditor, List<AttachmentInfo>> mAttachmentMap = new HashMap<>();
    private String mSourceType;
    /**
     * Uploads still outstanding for the item at currentPosition; only when it reaches 0 does
     * nextStep move on.
     */
    private int mAttachmentCount = 0;
    //回调带过来的附件
    private HashMap<Integer, AttachmentDTO> mAttachMap = new HashMap<>();
    /**
     * Local file name per request id, used as the uploaded file's name.
     */
    private Map<Integer, String> mFileNameMap = new HashMap<>();
    private String mTagName;
    /**
     * Index into mApprovalEditors of the item whose attachments are being uploaded.
     */
    private int currentPosition = 0;
    /**
     * Requests created but not yet started; onUploadComplete starts them one after another.
     */
    private List<UploadRequest> mUploadRequestList = new ArrayList<>();


    /**
     * tagName is the prefix of item titles and of the DataPool keys used on delete, and is also
     * passed to EditView.
     */
    public SubFormView(Activity activity,String tag, String sourceType,String tagName) {
        super(tagName);
        this.mActivity = activity;
        this.mTag = tag;
        this.mTagName = tagName;
        this.mSourceType = sourceType;

    }

    /**
     * The inflater form is not used for this view and returns null; the two-argument getView
     * builds the layout.
     */
    @Override
    public View getView(LayoutInflater inflater, ViewGroup root) {
        return null;
    }

    /**
     * Builds the layout once and caches it in mViewRoot, so repeated calls return the same root.
     * Returns null when response is null or when the first item's editor fails to inflate.
     */
    public View getView(GeneralFormDTO response, OnRequest onRequest) {
        if (null != mViewRoot) {
            return mViewRoot;
        }

        if (null == response) {
            return null;
        }
        mViewRoot = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.view_sub_form, null);
        mViewContainer = mViewRoot.findViewById(R.id.linear_container);
        mTvAdd = mViewRoot.findViewById(R.id.tv_add);
        mTvAdd.setText("添加"+mTagName);
        mRlAdd = mViewRoot.findViewById(R.id.linear_add);
        // Each tap adds one item and then re-evaluates the delete buttons, since going from one
        // item to two makes both deletable.
        mRlAdd.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                inflaterNewView();
                updateDelButton();
            }
        });

        mResponse = response;
        mOnRequest = onRequest;

        final LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.view_sub_form_item, null);
        final ApprovalEditor approvalEditor = new ApprovalEditor(mActivity, 5, mSourceType, new Bundle());
        // Prefill by item index: a new item's index equals the current count, so the first item
        // takes entry 0; with no saved entry left the item starts blank.
        if(mFormValueList != null && mApprovalEditors.size() < mFormValueList.size()) {
            String value = mFormValueList.get(mApprovalEditors.size());
            // Each entry is itself a JSON object, parsed into a string-to-string map of field
            // values.
            Map map = GsonHelper.newGson().fromJson(value, new TypeToken<Map<String, String>>() {
            }.getType());
            approvalEditor.setFormValues(map);
        }
        //给每个ApprovalEditor一个标签
        approvalEditor.setParentTagName(mTagName);
        //给每个ApprovalEditor一个位置
        approvalEditor.setPosition(mApprovalEditors.size());
        // Only on success is the item recorded and shown, keeping mApprovalEditors and the
        // container children the same length.
        boolean isSuccess = approvalEditor.inflateLayout((ViewGroup) linearLayout.findViewById(R.id.linear_item_container), null == mResponse ? null : mResponse.getFormFields(), mOnRequest);
        if(isSuccess){
            mApprovalEditors.add(approvalEditor);
            mViewContainer.addView(linearLayout);

            TextView tvTitle = (TextView) linearLayout.findViewById(R.id.tv_title);
            // Title is the tag name plus the 1-based item number, e.g. the second item shows
            // tagName2.
            tvTitle.setText(mTagName+mApprovalEditors.size());

            TextView tvDel = (TextView) linearLayout.findViewById(R.id.tv_del);
            tvDel.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    // The editor and its card are captured, so the dialog removes exactly this
                    // item whatever its position has become.
                    deleteConfirm(approvalEditor,linearLayout);
                }
            });

            updateDelButton();

            if(mFormValueList != null){
                // Restore the remaining saved items: the first item already used entry 0, so
                // size-1 more are added; three saved values give two extra items taking entries 1
                // and 2, and an empty list gives a bound of -1 and adds none.
                for (int i = 0,len = mFormValueList.size()-1; i < len; i++) {
                    inflaterNewView();
                    updateDelButton();
                }
            }

            return mViewRoot;
        }

        return null;
    }


    /**
     * Re-numbers every card title from its container index, so after a delete the titles run 1..n
     * with no gaps.
     */
    private void reNameItem(){
        int childCount = mViewContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = mViewContainer.getChildAt(i);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvTitle.setText(mTagName+(i+1));
        }
    }

    /**
     * Adds one item at the end. Without a root it defers to getView, which creates the first item;
     * otherwise it repeats getView's item setup but leaves the delete button update to the caller.
     */
    private void inflaterNewView(){
        if(null == mViewRoot){
            getView(mResponse, mOnRequest);
        } else {
            // No form definition means there are no fields to inflate, so nothing is added.
            if(null == mResponse){
                return;
            }

            final LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.view_sub_form_item, null);
            final ApprovalEditor approvalEditor = new ApprovalEditor(mActivity, 5, mSourceType, new Bundle());
            if(mFormValueList != null && mApprovalEditors.size() < mFormValueList.size()) {
                String value = mFormValueList.get(mApprovalEditors.size());
                Map map = GsonHelper.newGson().fromJson(value, new TypeToken<Map<String, String>>() {
                }.getType());
                approvalEditor.setFormValues(map);
            }
            //给每个ApprovalEditor一个标签
            approvalEditor.setParentTagName(mTagName);
            //给每个ApprovalEditor一个位置
            approvalEditor.setPosition(mApprovalEditors.size());
            boolean isSuccess = approvalEditor.inflateLayout((ViewGroup) linearLayout.findViewById(R.id.linear_item_container), null == mResponse ? null : mResponse.getFormFields(), mOnRequest);
            if(isSuccess){
                mApprovalEditors.add(approvalEditor);
                mViewContainer.addView(linearLayout);

                TextView tvTitle = (TextView) linearLayout.findViewById(R.id.tv_title);
                tvTitle.setText(mTagName+mApprovalEditors.size());

                TextView tvDel = (TextView) linearLayout.findViewById(R.id.tv_del);
                tvDel.setOnClickListener(new MildClickListener() {
                    @Override
                    public void onMildClick(View v) {
                        deleteConfirm(approvalEditor,linearLayout);
                    }
                });
            }
        }
    }

    /**
     * Shows every delete button when there are two or more items and hides it when one is left, so
     * the last item cannot be removed; an empty or unbuilt container is left untouched.
     */
    private void updateDelButton(){
        View childView = null;
        if(mViewContainer!=null && mViewContainer.getChildCount()>0) {
            int childCount = mViewContainer.getChildCount();
            if (childCount > 1) {
                for (int i = 0; i < childCount; i++) {
                    childView = mViewContainer.getChildAt(i);
                    childView.findViewById(R.id.tv_del).setVisibility(View.VISIBLE);
                }
            } else {
                childView = mViewContainer.getChildAt(0);
                childView.findViewById(R.id.tv_del).setVisibility(View.GONE);
            }
        }
    }


    @Override
    public boolean checkValid() {
        boolean result = true;
        for (ApprovalEditor ae:mApprovalEditors) {
            if(result && ae.checkValid()){
                result = true;
            } else {
                result = false;
            }

            if(!result){
                break;
            }
        }
        return result;
    }

    @Override
    public boolean isEmpty() {
        boolean result = true;
        for (ApprovalEditor ae:mApprovalEditors) {
            if(result && ae.isEmpty()){
                result = true;
            } else {
                result = false;
            }

            if(!result){
                break;
            }
        }
        return result;
    }

    @Override
    public void useDraft(String s, SparseArray<String> sparseArray) {

    }

    @Override
    public void saveDraft(String s, SparseArray<String> sparseArray) {

    }

    /**
     * Starts the attachment upload pass over all items. Returns false and posts no event when no
     * item has any attachment; returns true when a pass runs, and its outcome then arrives as an
     * AttachmentUploadSuccessEvent.
     */
    public boolean commit() {
        //判断是否有附件
        List<Boolean> hasAttachments = new ArrayList();
        // Collects one flag per attachment editor across all items; only whether any flag is true
        // is used.
        for(ApprovalEditor approvalEditor : mApprovalEditors) {
            for (int i = 0, len = approvalEditor.getEditAttachmentses().size(); i < len; i++) {
                EditAttachments editAttachments = approvalEditor.getEditAttachmentses().get(i);
                ArrayList<AttachmentDTO> attachments = editAttachments.getAttachments();
                if (CollectionUtils.isNotEmpty(attachments)) {
                    hasAttachments.add(true);
                } else {
                    hasAttachments.add(false);
                }
            }
        }

        // The pass always restarts at the first item, even if only a later item has attachments;
        // items without any are passed over by nextStep.
        currentPosition = 0;
        mAttachmentMap.clear();
        boolean hasAttachment = hasAttachments.contains(true);
        if(hasAttachment){
            // true marks the first item of the pass, so upload clears the state left by any
            // earlier pass.
            upload(mApprovalEditors.get(currentPosition),true);
        }

        return hasAttachment;
    }

    /**
     * Processes one item's attachment editors. Attachments that already carry a URL are recorded
     * straight into mAttachmentMap and uncounted; the rest become queued UploadRequests whose ids
     * map back to the attachment and its file name.
     */
    private void upload(ApprovalEditor approvalEditor,boolean hasAttachment) {
        if(hasAttachment) {
            // Only the first item of a pass clears; later items keep adding to mAttachMap, so ids
            // from earlier items stay resolvable for the whole pass.
            mAttachmentMap.clear();
            mAttachMap.clear();
            mFileNameMap.clear();
            mUploadRequestList.clear();
        }
        //正在上传的数量
        mAttachmentCount = 0;
        for (int i = 0, len = approvalEditor.getEditAttachmentses().size(); i < len; i++) {
            EditAttachments editAttachments = approvalEditor.getEditAttachmentses().get(i);
            ArrayList<AttachmentDTO> attachments = editAttachments.getAttachments();
            if (CollectionUtils.isNotEmpty(attachments)) {
                // Count all attachments first, then decrement for each one that already has a URL;
                // e.g. three attachments with one URL present leave a count of 2.
                mAttachmentCount += attachments.size();
                for (AttachmentDTO attach : attachments) {
                    // A random id links the request back to its attachment and file name in
                    // onUploadComplete.
                    int key = UUID.randomUUID().hashCode();
                    String path = attach.getContentUri();
                    String url = attach.getContentUrl();
                    if (!TextUtils.isEmpty(url)) {
                        // Decrements under the same lock that onUploadComplete uses.
                        synchronized (SubFormView.this) {
                            --mAttachmentCount;
                        }
                        AttachmentInfo attachmentInfo = new AttachmentInfo();
                        attachmentInfo.targetFieldName = attach.getMetadata();
                        attachmentInfo.contentType = attach.getContentType();
                        attachmentInfo.file.setUri(path);
                        // With no local file to name, the attachment's toString() is used as the
                        // file name.
                        attachmentInfo.file.setFileName(attach.toString());
                        attachmentInfo.url = url;
                        // Keyed by the item at currentPosition, which during a pass is the editor
                        // passed in.
                        List<AttachmentInfo> attachemnt = mAttachmentMap.get(mApprovalEditors.get(currentPosition));
                        if (null == attachemnt) {
                            attachemnt = new ArrayList<>();
                            mAttachmentMap.put(mApprovalEditors.get(currentPosition), attachemnt);
                        }
                        attachemnt.add(attachmentInfo);
                    } else {
                        UploadRequest uploadRequest = new UploadRequest(mActivity, path, this);
                        uploadRequest.setNeedCompress(true);
                        uploadRequest.setId(key);
                        mAttachMap.put(key, attach);
                        // The file name is the last segment of the local path.
                        File file = new File(path);
                        mFileNameMap.put(key, file.getName());
                        mUploadRequestList.add(uploadRequest);
                    }
                }

                //正在处理上传的数量
                if (mUploadRequestList.size() > 0) {
                    // One request is started after each attachment editor's list is queued; the
                    // remaining requests wait for onUploadComplete to start them.
                    UploadRequest request = mUploadRequestList.remove(0);
                    //处理上传请求的数量为一
                    request.call();
                }
            }
        }
        // Runs even while uploads are pending; it only acts when the count is already 0, otherwise
        // onUploadComplete calls it later.
        nextStep();
    }

    /**
     * Advances to the next item once the current one has nothing pending, and posts success after
     * the last. E.g. with two items and nothing pending: position 0→1 uploads item 1, then 1→2
     * equals the size and success is posted.
     */
    private void nextStep(){
        //上传完毕就会返回
        if (mAttachmentCount == 0) {
            currentPosition++;
            if(currentPosition >= mApprovalEditors.size()){
                notifyCommit(true);
            } else {
                upload(mApprovalEditors.get(currentPosition), false);
            }
        }
    }

    @Override
    public void onUploadComplete(UploadRequest request, UploadRestResponse response) {
        // Completions whose id was not queued by this view's upload are dropped.
        if (null == mAttachMap || !mAttachMap.containsKey(request.getId())) {
            return;
        }

        //上传剩下的附件
        if (mUploadRequestList.size() > 0) {
            UploadRequest uploadRequest = mUploadRequestList.remove(0);
            uploadRequest.call();
        }

        synchronized (SubFormView.this) {
            --mAttachmentCount;
        }
        AttachmentInfo attachmentInfo = new AttachmentInfo();
        attachmentInfo.targetFieldName = mAttachMap.get(request.getId()).getMetadata();
        attachmentInfo.contentType = mAttachMap.get(request.getId()).getContentType();
        // The stored URI is the server's, replacing the local path, and is what getFormInput later
        // posts for image fields.
        attachmentInfo.file.setUri(response.getResponse().getUri());
        attachmentInfo.file.setFileName(mFileNameMap.get(request.getId()));
        attachmentInfo.url = response.getResponse().getUrl();
        List<AttachmentInfo> attachemnt = mAttachmentMap.get(mApprovalEditors.get(currentPosition));
        if (null == attachemnt) {
            attachemnt = new ArrayList<>();
            mAttachmentMap.put(mApprovalEditors.get(currentPosition), attachemnt);
        }
        attachemnt.add(attachmentInfo);

        if (mAttachmentCount == 0) {
            nextStep();
        }
    }

    //false：有附件上传失败 true:反之
    private void notifyCommit(boolean success){
        // Success and failure are both posted as the same event type, told apart by its flag.
        EventBus.getDefault().post(new AttachmentUploadSuccessEvent(success));
    }

    @Override
    public void onUploadFailed(UploadRequest request, String s) {
        notifyCommit(false);
    }

    /**
     * Converts one item's child edit views into posted form items. Types are tested in order and
     * the first matching branch handles a view; views of other types add nothing. Text-like inputs
     * take the field name and type from their JSON tag and wrap getString() as a text value.
     */
    private List<PostApprovalFormItem> getFormInput(ApprovalEditor approvalEditor) {
        List<PostApprovalFormItem> items = new ArrayList<>();
        List<EditView> editViews = approvalEditor.getEditViews();
        for (int i = 0, size = editViews.size(); i < size; i++) {
            EditView editView = editViews.get(i);
            if (editView instanceof EditNumberInput) {
                // The tag is the field definition as JSON, parsed here only for its field name and
                // type.
                GeneralFormFieldDTO dto = GsonHelper.fromJson(((EditNumberInput) editView).getTag(), GeneralFormFieldDTO.class);

                PostApprovalFormItem item = new PostApprovalFormItem();
                item.setFieldName(dto.getFieldName());
                PostApprovalFormTextValue postApprovalFormTextValue = new PostApprovalFormTextValue();
                postApprovalFormTextValue.setText(editView.getString());
                item.setFieldValue(GsonHelper.toJson(postApprovalFormTextValue));
                item.setFieldType(dto.getFieldType());
                items.add(item);
            } else if (editView instanceof EditNewDateTimePicker) {
                GeneralFormFieldDTO dto = GsonHelper.fromJson(((EditNewDateTimePicker) editView).getTag(), GeneralFormFieldDTO.class);

                PostApprovalFormItem item = new PostApprovalFormItem();
                item.setFieldName(dto.getFieldName());
                PostApprovalFormTextValue postApprovalFormTextValue = new PostApprovalFormTextValue();
                postApprovalFormTextValue.setText(editView.getString());
                item.setFieldValue(GsonHelper.toJson(postApprovalFormTextValue));
                item.setFieldType(dto.getFieldType());
                items.add(item);
            } else if (editView instanceof EditPickerInput) {
                GeneralFormFieldDTO dto = GsonHelper.fromJson(((EditPickerInput) editView).getTag(), GeneralFormFieldDTO.class);

                PostApprovalFormItem item = new PostApprovalFormItem();
                item.setFieldName(dto.getFieldName());
                PostApprovalFormTextValue postApprovalFormTextValue = new PostApprovalFormTextValue();
                postApprovalFormTextValue.setText(editView.getString());
                item.setFieldValue(GsonHelper.toJson(postApprovalFormTextValue));
                item.setFieldType(dto.getFieldType());
                items.add(item);
            } else if(editView instanceof SubFormView) {
                // A nested sub-form is posted as a subform value built from its own getForms, so
                // nesting recurses one level per sub-form.
                SubFormView subFormView = (SubFormView) editView;
                if (null == subFormView.getForms()){
                    continue;
                }
                GeneralFormFieldDTO dto = GsonHelper.fromJson(subFormView.getTag(), GeneralFormFieldDTO.class);

                PostApprovalFormItem item = new PostApprovalFormItem();
                item.setFieldName(dto.getFieldName());
                PostApprovalFormSubformValue postApprovalFormSubformValue = new PostApprovalFormSubformValue();
                postApprovalFormSubformValue.setForms(subFormView.getForms());
                item.setFieldValue(GsonHelper.toJson(postApprovalFormSubformValue));
                item.setFieldType(dto.getFieldType());
                items.add(item);
            } else if(editView instanceof EditTextInput) {
                GeneralFormFieldDTO dto = GsonHelper.fromJson(((EditTextInput) editView).getTag(), GeneralFormFieldDTO.class);

                PostApprovalFormItem item = new PostApprovalFormItem();
                item.setFieldName(dto.getFieldName());
                PostApprovalFormTextValue postApprovalFormTextValue = new PostApprovalFormTextValue();
                postApprovalFormTextValue.setText(editView.getString());
                item.setFieldValue(GsonHelper.toJson(postApprovalFormTextValue));
                item.setFieldType(dto.getFieldType());
                items.add(item);
            } else if(editView instanceof EditTextMultiLineInput) {
                GeneralFormFieldDTO dto = GsonHelper.fromJson(((EditTextMultiLineInput) editView).getTag(), GeneralFormFieldDTO.class);

                PostApprovalFormItem item = new PostApprovalFormItem();
                item.setFieldName(dto.getFieldName());
                PostApprovalFormTextValue postApprovalFormTextValue = new PostApprovalFormTextValue();
                postApprovalFormTextValue.setText(editView.getString());
                item.setFieldValue(GsonHelper.toJson(postApprovalFormTextValue));
                item.setFieldType(dto.getFieldType());
                items.add(item);
            } else if(editView instanceof EditAttachments){
                EditAttachments editAttachments = (EditAttachments) editView;
                String tagName = editAttachments.getTagName();
                PostApprovalFormImageValue FormImageValue = new PostApprovalFormImageValue();
                FormImageValue.setUris(new ArrayList<>());
                // Image URIs come only from mAttachmentMap, filled during commit's uploads; if
                // nothing was recorded for this item the field is skipped entirely rather than
                // posted empty.
                List<AttachmentInfo> attachemnts = mAttachmentMap.get(approvalEditor);
                if (null == attachemnts){
                    continue;
                }
                for (AttachmentInfo attachmentInfo : attachemnts) {
                    if (!TextUtils.isEmpty(attachmentInfo.contentType)) {
                        // Only attachments whose metadata equals this field's tag name and whose
                        // content type maps to IMAGE are included; other content types add
                        // nothing.
                        if(attachmentInfo.targetFieldName.equals(tagName)) {
                            switch (FieldContentType.fromCode(attachmentInfo.contentType)) {
                                case IMAGE:
                                    FormImageValue.getUris().add(attachmentInfo.file.getUri());
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }

                PostApprovalFormItem item = new PostApprovalFormItem();
                item.setFieldName(tagName);
                item.setFieldValue(GsonHelper.toJson(FormImageValue));
                item.setFieldType(GeneralFormFieldType.IMAGE.getCode());
                items.add(item);
            } else if(editView instanceof EditFile) {
                EditFile editFile = (EditFile) editView;
                String tagName = editFile.getTagName();
                PostApprovalFormFileValue fileValue = new PostApprovalFormFileValue();
                fileValue.setFiles(new ArrayList<PostApprovalFormFileDTO>());
                fileValue.setUrls(new ArrayList<String>());
                // Files come from the EditFile's own upload list, not from commit's uploads; each
                // file adds a file entry and a URL at the same index.
                ArrayList<UploadFileInfo> uploadFileInfoList = ((EditFile) editView).getUploadFileInfoList();
                if (null == uploadFileInfoList){
                    continue;
                }
                for (UploadFileInfo uploadFileInfo : uploadFileInfoList) {
                    PostApprovalFormFileDTO postApprovalFormFileDTO = new PostApprovalFormFileDTO();
                    postApprovalFormFileDTO.setFileName(uploadFileInfo.getFileName());
                    postApprovalFormFileDTO.setUri(uploadFileInfo.getUri());
                    fileValue.getFiles().add(postApprovalFormFileDTO);
                    fileValue.getUrls().add(uploadFileInfo.getUrl());
                }

                PostApprovalFormItem item = new PostApprovalFormItem();
                item.setFieldName(tagName);
                item.setFieldValue(GsonHelper.toJson(fileValue));
                item.setFieldType(GeneralFormFieldType.FILE.getCode());
                items.add(item);
            }
        }

        return items;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    /**
     * Builds one subform value per item in display order, so the posted list matches item
     * numbering; image fields reflect what the last commit pass recorded.
     */
    public List<PostApprovalFormSubformItemValue> getForms() {
        List<PostApprovalFormSubformItemValue> forms = new ArrayList<>();

        for (ApprovalEditor approvalEditor : mApprovalEditors) {
            List<PostApprovalFormItem> items = getFormInput(approvalEditor);
            PostApprovalFormSubformItemValue formItemValue = new PostApprovalFormSubformItemValue();
            formItemValue.setValues(items);
            forms.add(formItemValue);
        }

        return forms;
    }

    /**
     * Asks before removing an item. The index is taken when the dialog opens and used on confirm
     * to drop that entry from the activity's DataPool, remove the editor and card, shift later
     * positions down and renumber the titles.
     */
    public void deleteConfirm(final ApprovalEditor approvalEditor, final View view){
        final int index = mApprovalEditors.indexOf(approvalEditor);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage("是否删除该"+mTagName+(index+1)+"?");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //数据源中删除
                DataPool dataPool = DataPoolHelper.register(mActivity.toString());
                dataPool.removeData(SubFormView.this.mTagName,index);

                //修改ApprovalEditors
                mApprovalEditors.remove(approvalEditor);
                //删除布局
                mViewContainer.removeView(view);
                //重新定义position
                for (ApprovalEditor ae:mApprovalEditors) {
                    // E.g. positions 0,1,2 with index 1 deleted become 0 and 1; items before the
                    // index keep theirs.
                    ae.setPosition(ae.getPosition()>index?ae.getPosition()-1:ae.getPosition());
                }
                //重新定义名称
                reNameItem();
                //处理数据源所有影响的地方
                List<EditNumberInput> editNumberInputs = approvalEditor.getEditNumberInputs();
                // Each number field of the removed item notifies the DataPool under
                // tagName.fieldTagName, so listeners on those keys are told their data changed.
                for (EditNumberInput ie : editNumberInputs){
                    DataPoolHelper.notifyChange(mActivity.toString(),mTagName+"."+ie.getTagName());
                }
                //更新删除键
                updateDelButton();
            }
        });
        // Cancel only closes the dialog.
        builder.setNegativeButton("取消",null);
        builder.show();
    }

    /**
     * Returns the live list, not a copy, so changes made by callers change this view's items.
     */
    public List<ApprovalEditor> getApprovalEditors(){
        return mApprovalEditors;
    }

    /**
     * Expects a JSON array of strings, each a JSON object of one item's field values, the same
     * shape getString produces; it only affects items built after this call.
     */
    public void setFormValues(String value) {
        //转换成list然后个ApprovalEditor值
        mFormValueList = GsonHelper.newGson().fromJson(value, new TypeToken<List<String>>() {}.getType());
    }

    @Override
    public String getString() {
        int size = mApprovalEditors.size();
        mFormValueList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            ApprovalEditor approvalEditor = mApprovalEditors.get(i);
            Map<String, String> map = approvalEditor.getFormValues();
            mFormValueList.add(GsonHelper.toJson(map));
        }

        return GsonHelper.toJson(mFormValueList);
    }

    @Override
    public int getTitleSize() {
        int mTitleSize = 0;
        for (ApprovalEditor approvalEditor : mApprovalEditors) {
            int titleSize = approvalEditor.getTitleSize();
            if(titleSize>mTitleSize){
                mTitleSize = titleSize;
            }
        }
        return mTitleSize;
    }

    @Override
    public void setTitleSize(int titleSize) {
        for (ApprovalEditor approvalEditor : mApprovalEditors) {
            approvalEditor.setTitleSize(titleSize);
        }
    }
}
