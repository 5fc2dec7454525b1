/*
 * Builds an editable approval form from a list of form field descriptions sent by the server, then
 * reads the entered data back out. inflateLayout walks the fields in order, picks an editor type
 * for each field type, attaches each visible editor's view to a root layout and records every
 * editor, hidden ones included, in editViews. Starting values come from the field description or,
 * when a map was given through setFormValues, from that map under the field name, with ".position"
 * added when a position is set. The typed getters, checkValid, isEmpty, getFormValues and the
 * title size pair all read editViews, so they only see editors built by earlier inflateLayout
 * calls. setFormValues, setPosition and setParentTagName must come before inflateLayout to affect
 * the editors it builds.
 */
package com.taltevo.android.oa.approval;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.OnRequest;
import com.taltevo.android.editor.EditAskForLeave;
import com.taltevo.android.editor.EditAttachments;
import com.taltevo.android.editor.EditAttendanceApproval;
import com.taltevo.android.editor.EditEnterpriseContact;
import com.taltevo.android.editor.EditFile;
import com.taltevo.android.editor.EditGapLine;
import com.taltevo.android.editor.EditNewDateTimePicker;
import com.taltevo.android.editor.EditNumberInput;
import com.taltevo.android.editor.EditPickerInput;
import com.taltevo.android.editor.EditPunchException;
import com.taltevo.android.editor.EditTextInput;
import com.taltevo.android.editor.EditTextMultiLineInput;
import com.taltevo.android.editor.EditVerticalDivider;
import com.taltevo.android.editor.EditView;
import com.taltevo.android.oa.approval.view.SubFormView;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.contentserver.UploadFileInfo;
import com.taltevo.rest.forum.AttachmentDTO;
import com.taltevo.rest.general_approval.GeneralFormContactDTO;
import com.taltevo.rest.general_approval.GeneralFormDTO;
import com.taltevo.rest.general_approval.GeneralFormDataVisibleType;
import com.taltevo.rest.general_approval.GeneralFormDateDTO;
import com.taltevo.rest.general_approval.GeneralFormDateType;
import com.taltevo.rest.general_approval.GeneralFormDropBoxDTO;
import com.taltevo.rest.general_approval.GeneralFormFieldDTO;
import com.taltevo.rest.general_approval.GeneralFormFieldType;
import com.taltevo.rest.general_approval.GeneralFormFileDTO;
import com.taltevo.rest.general_approval.GeneralFormFileValue;
import com.taltevo.rest.general_approval.GeneralFormFileValueDTO;
import com.taltevo.rest.general_approval.GeneralFormImageDTO;
import com.taltevo.rest.general_approval.GeneralFormImageValue;
import com.taltevo.rest.general_approval.GeneralFormNumDTO;
import com.taltevo.rest.general_approval.GeneralFormSubFormValue;
import com.taltevo.rest.general_approval.GeneralFormSubFormValueDTO;
import com.taltevo.rest.general_approval.GeneralFormSubformDTO;
import com.taltevo.rest.general_approval.GeneralFormTextDTO;
import com.taltevo.rest.techpark.punch.PunchType;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

/**
 * One instance keeps a single mPosition, so every key it reads or writes carries the same suffix,
 * or none when the position is negative.
 */
public class ApprovalEditor {
    private LayoutInflater mInflater;

    private Activity mActivity;
    /**
     * Read only by the ABNORMAL_PUNCH case, which takes four strings from it; no other code here
     * touches it.
     */
    private Bundle mBundle;
    /**
     * Every editor created by inflateLayout, in field order, hidden ones included. It feeds the
     * getters, validation and value collection. Nothing in this class removes entries, so a second
     * inflateLayout call appends to the same list.
     */
    private List<EditView> editViews;
    /**
     * Passed on only to SubFormView and not read anywhere else here.
     */
    private String mSourceType;
    /**
     * Prefill values keyed by field name or by field name plus ".position". When it is null,
     * inflateLayout falls back to the values inside the field descriptions. getFormValues replaces
     * it with a freshly collected map.
     */
    private Map<String, String> mFormValues;
    /**
     * Pool name given to each EditNumberInput through addToPool; it stays null unless
     * setParentTagName is called.
     */
    private String mParentTagName;
    /**
     * -1 means keys get no suffix. Key building treats any negative value the same way, but the
     * number-input step in inflateLayout checks for exactly -1.
     */
    private int mPosition;
    /**
     * Applied to the input text of single-line, integer and number editors and passed to
     * multi-line editors.
     */
    private int mInputTextGravity;

    /**
     * Keeps the activity and builds the inflater from it. editViews starts empty and mPosition
     * starts at -1, so keys are plain field names until setPosition is called.
     */
    public ApprovalEditor(Activity activity, int inputTextGravity, String sourceType, Bundle bundle) {
        mInputTextGravity = Gravity.LEFT;
        editViews = new ArrayList<>();
        mPosition = -1;

        mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
        mInputTextGravity = inputTextGravity;
        mSourceType = sourceType;
        mBundle = bundle;
    }

    /**
     * Read only at the moment each EditNumberInput is created in inflateLayout, so it has no
     * effect on number inputs that already exist.
     */
    public void setParentTagName(String parentTagName) {
        mParentTagName = parentTagName;
    }

    /**
     * Pushes the position to number inputs already built; inflateLayout passes it to number inputs
     * built later. Other editors do not store it, but the value still changes the keys used by
     * later prefilling and by getFormValues.
     */
    public void setPosition(int position) {
        mPosition = position;

        List<EditNumberInput> editNumberInputs = getEditNumberInputs();
        for (EditNumberInput editNumberInput : editNumberInputs) {
            editNumberInput.setPosition(mPosition);
        }
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Returns true when every field was handled, and also when there is nothing to do (null
     * rootLayout or empty list). It returns false at the first field with an empty or unknown
     * type, an unsupported type, or a composite editor whose view comes back null; fields handled
     * before that one stay in rootLayout and editViews. An exception while reading a field's extra
     * JSON is printed and the editor keeps its defaults. In the composite cases the try also
     * covers construction, so an exception there leaves that field out of editViews entirely.
     */
    public boolean inflateLayout(ViewGroup rootLayout, List<GeneralFormFieldDTO> formFields, OnRequest onRequest) {
        if (rootLayout == null || CollectionUtils.isEmpty(formFields)) {
            return true;
        }

        int len = formFields.size();
        for (int i = 0; i < len; i++) {
            GeneralFormFieldDTO fieldDTO = formFields.get(i);

            String fieldType = fieldDTO.getFieldType();
            // An empty type ends the whole inflation at once with false, without looking at later
            // fields.
            if (TextUtils.isEmpty(fieldType)) {
                return false;
            }

            // fromCode gives null for a code it does not know, which also ends inflation with
            // false.
            GeneralFormFieldType formFieldType = GeneralFormFieldType.fromCode(fieldType);
            if (formFieldType == null) {
                return false;
            }

            // ApprovalUtils converts the field's raw flag. The result drives both the "*" marker
            // and the editor's required state.
            boolean requiredFlag = ApprovalUtils.isRequired(fieldDTO.getRequiredFlag());

            // Most cases follow the same order: work out visibility, add a divider or gap, build
            // the editor, set the marker, attach the view unless hidden, record the editor in
            // editViews, apply limits from the extra JSON, then prefill.
            switch (formFieldType) {
                case IMAGE:{
                    // An unrecognised visibility code gives null. Only HIDDEN and READONLY are
                    // tested, so null behaves as visible and editable.
                    GeneralFormDataVisibleType visibleType = GeneralFormDataVisibleType.fromCode(fieldDTO.getVisibleType());
                    // Called before the new editor joins editViews, so the divider decision looks
                    // only at the editors already built.
                    addLineDivider(rootLayout, visibleType);

                    EditAttachments editAttachments = new EditAttachments("attachments", fieldDTO.getFieldName(), true, requiredFlag);
                    editAttachments.setAudioEnable(false);
                    editAttachments.setOnEditViewRequest(onRequest);
                    View editAttachmentsView = editAttachments.getView(mInflater, rootLayout);

                    // The marker is either "*" for required fields or a single space.
                    TextView tvIsImportant = (TextView) editAttachmentsView.findViewById(R.id.tv_is_important);
                    tvIsImportant.setText(requiredFlag ? "*" : " ");
                    // A hidden editor is still built and kept in editViews, so getFormValues
                    // collects its value. Its view is not attached, and required is switched off
                    // for a field the user cannot see.
                    if (visibleType != GeneralFormDataVisibleType.HIDDEN) {
                        rootLayout.addView(editAttachmentsView);
                    } else {
                        editAttachments.setRequire(false);
                        editAttachments.setVisibility(false);
                    }

                    editAttachments.setTitle(fieldDTO.getFieldDisplayName());
                    editAttachments.setMetaData(fieldDTO.getFieldName());
                    editAttachments.setHint(fieldDTO.getFieldDesc());
                    editViews.add(editAttachments);

                    try {
                        // Size and count limits are optional in the extra JSON, and a missing one
                        // leaves the editor's default. The per-file size is narrowed with
                        // intValue. JSON that fails to parse ends in the catch and also leaves the
                        // defaults.
                        GeneralFormImageDTO formImageDTO = GsonHelper.fromJson(fieldDTO.getFieldExtra(), GeneralFormImageDTO.class);
                        if (formImageDTO != null) {
                            if (formImageDTO.getLimitPerSize() != null) {
                                editAttachments.setFileSizeLimit(formImageDTO.getLimitPerSize().intValue());
                            }
                            if (formImageDTO.getLimitCount() != null) {
                                editAttachments.setAttachmentNumLimit(formImageDTO.getLimitCount());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // When a prefill map exists, only the map decides the attachments, and the
                    // field's own value is ignored even if the map has no entry. Key example:
                    // field "photos" with mPosition 2 reads "photos.2"; with -1 it reads "photos".
                    if (mFormValues != null) {
                        String key = mPosition < 0 ? fieldDTO.getFieldName() : (fieldDTO.getFieldName()+"."+mPosition);
                        String content = mFormValues.get(key);
                        if (!TextUtils.isEmpty(content)) {
                            // The map value must be a JSON array of AttachmentDTO, the same shape
                            // parseSubFormValues writes for IMAGE fields.
                            List<AttachmentDTO> list = GsonHelper.newGson().fromJson(content, new TypeToken<ArrayList<AttachmentDTO>>(){}.getType());
                            editAttachments.setAttachmentList(list);
                        }
                    } else {
                        // The stored value holds parallel urls and uris lists, paired by index
                        // only when both exist and have the same length. For example, 3 urls and 3
                        // uris give 3 attachments, while 3 urls and 2 uris give none.
                        if (fieldDTO != null && !Utils.isNullString(fieldDTO.getFieldValue())) {
                            GeneralFormImageValue generalFormImageValue = GsonHelper.fromJson(fieldDTO.getFieldValue(), GeneralFormImageValue.class);
                            if (generalFormImageValue != null) {
                                List<String> urls = generalFormImageValue.getUrls();
                                List<String> uris = generalFormImageValue.getUris();
                                if (urls != null && uris != null && urls.size() == uris.size()) {
                                    int size = urls.size();
                                    ArrayList<AttachmentDTO> attachmentDTOs = new ArrayList<>();
                                    for (int p=0; p<size; p++) {
                                        String url = urls.get(p);
                                        String uri = uris.get(p);
                                        AttachmentDTO attachmentDTO = new AttachmentDTO();
                                        attachmentDTO.setContentUrl(url);
                                        attachmentDTO.setContentUri(uri);
                                        attachmentDTOs.add(attachmentDTO);
                                    }
                                    editAttachments.setAttachmentList(attachmentDTOs);
                                }
                            }
                        }
                    }
                }
                break;

                case FILE:{
                    GeneralFormDataVisibleType visibleType = GeneralFormDataVisibleType.fromCode(fieldDTO.getVisibleType());
                    addLineDivider(rootLayout, visibleType);

                    // Follows the same flow as IMAGE but with the file editor, whose extra JSON
                    // also carries allowed extensions.
                    EditFile editFile = new EditFile("category_file",fieldDTO.getFieldName(), true, requiredFlag);
                    editFile.setOnEditViewRequest(onRequest);
                    View editFileView = editFile.getView(mInflater, rootLayout);

                    TextView tvIsImportant = (TextView) editFileView.findViewById(R.id.tv_is_important);
                    tvIsImportant.setText(requiredFlag ? "*" : " ");
                    if (visibleType != GeneralFormDataVisibleType.HIDDEN) {
                        rootLayout.addView(editFileView);
                    } else {
                        editFile.setRequire(false);
                        editFile.setVisibility(false);
                    }

                    editFile.setTitle(fieldDTO.getFieldDisplayName());
                    editFile.setMetaData(fieldDTO.getFieldName());
                    editFile.setHint(fieldDTO.getFieldDesc());
                    editViews.add(editFile);

                    try {
                        // Count, per-file size and allowed extensions come from the extra JSON. An
                        // extension string that is blank after trimming is passed as null, as is a
                        // missing one.
                        GeneralFormFileDTO formFileDTO = GsonHelper.fromJson(fieldDTO.getFieldExtra(), GeneralFormFileDTO.class);
                        if (formFileDTO != null) {
                            if (formFileDTO.getLimitCount() != null) {
                                editFile.setFileNumLimit(formFileDTO.getLimitCount());
                            }

                            if (formFileDTO.getLimitPerSize() != null) {
                                editFile.setFileSizeLimit(formFileDTO.getLimitPerSize().intValue());
                            }

                            if (formFileDTO.getFileExtension() != null && !Utils.isNullString(formFileDTO.getFileExtension().trim())) {
                                editFile.setSupportFileExtensions(formFileDTO.getFileExtension());
                            } else {
                                editFile.setSupportFileExtensions(null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Same rule as for images: with a map present only the map counts, and its
                    // value must be a JSON array of UploadFileInfo.
                    if (mFormValues != null) {
                        String key = mPosition < 0 ? fieldDTO.getFieldName() : (fieldDTO.getFieldName()+"."+mPosition);
                        String content = mFormValues.get(key);
                        if (!TextUtils.isEmpty(content)) {
                            List<UploadFileInfo> list = GsonHelper.newGson().fromJson(content, new TypeToken<ArrayList<UploadFileInfo>>(){}.getType());
                            editFile.setUploadFileInfoList(list);
                        }
                    } else {
                        if (fieldDTO != null && !Utils.isNullString(fieldDTO.getFieldValue())) {
                            GeneralFormFileValue generalFormFileValue = GsonHelper.fromJson(fieldDTO.getFieldValue(), GeneralFormFileValue.class);
                            if (generalFormFileValue != null) {
                                // Each stored file entry is copied into an UploadFileInfo with its
                                // name, uri and url. A null files list leaves the editor without
                                // files.
                                List<GeneralFormFileValueDTO> files = generalFormFileValue.getFiles();
                                if (files != null) {
                                    int size = files.size();
                                    ArrayList<UploadFileInfo> uploadFileInfos = new ArrayList<>();
                                    for (int p=0; p<size; p++) {
                                        GeneralFormFileValueDTO dto = files.get(p);
                                        UploadFileInfo uploadFileInfo = new UploadFileInfo();
                                        uploadFileInfo.setFileName(dto.getFileName());
                                        uploadFileInfo.setUri(dto.getUri());
                                        uploadFileInfo.setUrl(dto.getUrl());
                                        uploadFileInfos.add(uploadFileInfo);
                                    }
                                    editFile.setUploadFileInfoList(uploadFileInfos);
                                }
                            }
                        }
                    }
                }break;

                // INTEGER_TEXT shares the single-line editor. The only difference is the input
                // type that updateEditInputType sets for editable fields.
                case INTEGER_TEXT:
                case SINGLE_LINE_TEXT:{
                    GeneralFormDataVisibleType visibleType = GeneralFormDataVisibleType.fromCode(fieldDTO.getVisibleType());
                    addLineDivider(rootLayout, visibleType);

                    String fieldHint = fieldDTO.getFieldDesc();
                    // The initial content from ApprovalUtils goes into the constructor; the field
                    // value and the map value below can each replace it in turn.
                    String fieldContent = ApprovalUtils.getDynamicFieldContent(fieldDTO);

                    EditTextInput editTextInput = new EditTextInput(i,
                            GsonHelper.toJson(fieldDTO),
                            fieldDTO.getFieldName(),
                            fieldDTO.getFieldDisplayName(),
                            fieldHint,
                            fieldContent,
                            requiredFlag);
                    editTextInput.setOnEditViewRequest(onRequest);
                    View editTextInputView = editTextInput.getView(mInflater, rootLayout);

                    TextView tvIsImportant = (TextView) editTextInputView.findViewById(R.id.tv_is_important);
                    tvIsImportant.setText(requiredFlag ? "*" : " ");
                    TextView tvTitle = (TextView) editTextInputView.findViewById(R.id.tv_title);
                    // Titles are capped at 10 ems and cut with an ellipsis at the end.
                    tvTitle.setMaxEms(10);
                    tvTitle.setEllipsize(TextUtils.TruncateAt.END);

                    if (visibleType != GeneralFormDataVisibleType.HIDDEN) {
                        rootLayout.addView(editTextInputView);
                    } else {
                        editTextInput.setRequire(false);
                        editTextInput.setVisibility(false);
                    }
                    editViews.add(editTextInput);
                    editTextInput.getEditText().setGravity(mInputTextGravity);
                    // A read-only field loses focus in both touch and non-touch modes. The input
                    // type is only set for editable fields, so read-only ones keep the editor's
                    // own.
                    if (visibleType == GeneralFormDataVisibleType.READONLY) {
                        editTextInput.getEditText().setFocusable(false);
                        editTextInput.getEditText().setFocusableInTouchMode(false);
                    } else {
                        updateEditInputType(editTextInput.getEditText(), formFieldType);
                    }

                    // Looks the field up by name in the same formFields list. Unless names repeat,
                    // this is the field being handled, and a non-empty value replaces the initial
                    // content.
                    GeneralFormFieldDTO generalFormFieldDTO = ApprovalUtils.getGeneralFormItemByFieldName(formFields, fieldDTO.getFieldName());
                    if (generalFormFieldDTO != null && !Utils.isNullString(generalFormFieldDTO.getFieldValue())) {
                        editTextInput.setText(generalFormFieldDTO.getFieldValue());
                    }

                    // With no limitWord in the extra JSON, visible fields get a limit of 24 and
                    // hidden ones keep the editor's default.
                    try {
                        GeneralFormTextDTO formTextDTO = GsonHelper.fromJson(fieldDTO.getFieldExtra(), GeneralFormTextDTO.class);
                        if (formTextDTO != null && formTextDTO.getLimitWord() != null) {
                            editTextInput.setTextNumLimit(formTextDTO.getLimitWord());
                        } else if(visibleType != GeneralFormDataVisibleType.HIDDEN) {
                            editTextInput.setTextNumLimit(24);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    editTextInput.getEditText().setEllipsize(TextUtils.TruncateAt.END);
                    // A non-empty map value wins over both earlier sources. An empty string or a
                    // missing key leaves them as they are.
                    if (mFormValues != null) {
                        String key = mPosition < 0 ? fieldDTO.getFieldName() : (fieldDTO.getFieldName()+"."+mPosition);
                        String content = mFormValues.get(key);
                        if (!TextUtils.isEmpty(content)) {
                            editTextInput.getEditText().setText(content);
                        }
                    }
                }
                break;

                case MULTI_LINE_TEXT:{
                    GeneralFormDataVisibleType visibleType = GeneralFormDataVisibleType.fromCode(fieldDTO.getVisibleType());
                    addLineDivider(rootLayout, visibleType);

                    String fieldHint = fieldDTO.getFieldDesc();
                    String fieldContent = ApprovalUtils.getDynamicFieldContent(fieldDTO);

                    // Unlike the single-line case, the required flag, tag, title and text are set
                    // through setters after construction. There is no default word limit when the
                    // extra JSON gives none.
                    EditTextMultiLineInput editTextMultiLineInput = new EditTextMultiLineInput(mActivity, i,
                            fieldDTO.getFieldName(),
                            fieldHint);
                    editTextMultiLineInput.setRequire(requiredFlag);
                    editTextMultiLineInput.setOnEditViewRequest(onRequest);
                    View editTextView = editTextMultiLineInput.getView(mInflater, rootLayout);

                    TextView tvIsImportant = (TextView) editTextView.findViewById(R.id.tv_is_important);
                    tvIsImportant.setText(requiredFlag ? "*" : " ");

                    TextView tvTitle = (TextView) editTextView.findViewById(R.id.tv_title);
                    tvTitle.setMaxEms(10);
                    tvTitle.setEllipsize(TextUtils.TruncateAt.END);
                    TextView tvContent = (TextView) editTextView.findViewById(R.id.tv_content);
                    tvContent.setEllipsize(TextUtils.TruncateAt.END);

                    if (visibleType != GeneralFormDataVisibleType.HIDDEN) {
                        rootLayout.addView(editTextView);
                    } else {
                        editTextMultiLineInput.setRequire(false);
                        editTextMultiLineInput.setVisibility(false);
                    }
                    editViews.add(editTextMultiLineInput);
                    editTextMultiLineInput.setInputTextGravity(mInputTextGravity);

                    editTextMultiLineInput.setTag(GsonHelper.toJson(fieldDTO));
                    editTextMultiLineInput.setTitle(fieldDTO.getFieldDisplayName());
                    // The initial content is set first. The field value and then a non-empty map
                    // value replace it, in that order.
                    editTextMultiLineInput.setText(fieldContent);

                    // The editable state is set explicitly in both branches, so a reused editor is
                    // never left with an earlier setting.
                    if (visibleType == GeneralFormDataVisibleType.READONLY) {
                        editTextMultiLineInput.setEditable(false);
                    } else {
                        editTextMultiLineInput.setEditable(true);
                    }

                    GeneralFormFieldDTO generalFormFieldDTO = ApprovalUtils.getGeneralFormItemByFieldName(formFields, fieldDTO.getFieldName());
                    if (generalFormFieldDTO != null && !Utils.isNullString(generalFormFieldDTO.getFieldValue())) {
                        editTextMultiLineInput.setText(generalFormFieldDTO.getFieldValue());
                    }

                    try {
                        GeneralFormTextDTO formTextDTO = GsonHelper.fromJson(fieldDTO.getFieldExtra(), GeneralFormTextDTO.class);
                        if (formTextDTO != null && formTextDTO.getLimitWord() != null) {
                            editTextMultiLineInput.setTextNumLimit(formTextDTO.getLimitWord());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (mFormValues != null) {
                        String key = mPosition < 0 ? fieldDTO.getFieldName() : (fieldDTO.getFieldName()+"."+mPosition);
                        String content = mFormValues.get(key);
                        if (!TextUtils.isEmpty(content)) {
                            editTextMultiLineInput.setText(content);
                        }
                    }
                }
                break;

                // Besides the usual arguments, the number editor receives the activity's
                // toString() value and joins a pool under mParentTagName. It is the only editor
                // type that is given the position.
                case NUMBER_TEXT:{
                    GeneralFormDataVisibleType visibleType = GeneralFormDataVisibleType.fromCode(fieldDTO.getVisibleType());
                    addLineDivider(rootLayout, visibleType);

                    String fieldHint = fieldDTO.getFieldDesc();
                    String fieldContent = ApprovalUtils.getDynamicFieldContent(fieldDTO);

                    EditNumberInput editNumberInput = new EditNumberInput(i,
                            GsonHelper.toJson(fieldDTO),
                            fieldDTO.getFieldName(),
                            fieldDTO.getFieldDisplayName(),
                            fieldHint,
                            fieldContent,
                            requiredFlag,
                            mActivity.toString());

                    // Only a real position is passed on. setPosition later updates this editor
                    // too, through getEditNumberInputs.
                    if (mPosition != -1) {
                        editNumberInput.setPosition(mPosition);
                    }

                    // mParentTagName may still be null here if setParentTagName was never called
                    // before inflation.
                    editNumberInput.addToPool(mParentTagName);
                    editNumberInput.setOnEditViewRequest(onRequest);
                    View editNumberInputView = editNumberInput.getView(mInflater, rootLayout);

                    TextView tvIsImportant = (TextView) editNumberInputView.findViewById(R.id.tv_is_important);
                    tvIsImportant.setText(requiredFlag ? "*" : " ");
                    TextView tvTitle = (TextView) editNumberInputView.findViewById(R.id.tv_title);
                    tvTitle.setMaxEms(10);
                    tvTitle.setEllipsize(TextUtils.TruncateAt.END);

                    if (visibleType != GeneralFormDataVisibleType.HIDDEN) {
                        rootLayout.addView(editNumberInputView);
                    } else {
                        editNumberInput.setRequire(false);
                        editNumberInput.setVisibility(false);
                    }
                    editViews.add(editNumberInput);
                    editNumberInput.getEditText().setGravity(mInputTextGravity);
                    // Read-only removes focus. Unlike the text case, no input type is set here in
                    // either branch.
                    if (visibleType == GeneralFormDataVisibleType.READONLY) {
                        editNumberInput.getEditText().setFocusable(false);
                        editNumberInput.getEditText().setFocusableInTouchMode(false);
                    }

                    GeneralFormFieldDTO generalFormFieldDTO = ApprovalUtils.getGeneralFormItemByFieldName(formFields, fieldDTO.getFieldName());
                    if (generalFormFieldDTO != null && !Utils.isNullString(generalFormFieldDTO.getFieldValue())) {
                        editNumberInput.setText(generalFormFieldDTO.getFieldValue());
                    }

                    try {
                        // The default value is passed whenever the extra JSON parses, even when it
                        // is null. The length limit is applied only when it is present.
                        GeneralFormNumDTO formNumDTO = GsonHelper.fromJson(fieldDTO.getFieldExtra(), GeneralFormNumDTO.class);
                        if (formNumDTO != null) {
                            editNumberInput.setDefaultValue(formNumDTO.getDefaultValue());
                            if (formNumDTO.getLimitLength() != null) {
                                editNumberInput.setTextNumLimit(formNumDTO.getLimitLength());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    editNumberInput.getEditText().setEllipsize(TextUtils.TruncateAt.END);
                    if (mFormValues != null) {
                        String key = mPosition < 0 ? fieldDTO.getFieldName() : (fieldDTO.getFieldName()+"."+mPosition);
                        String content = mFormValues.get(key);
                        if (!TextUtils.isEmpty(content)) {
                            editNumberInput.getEditText().setText(content);
                        }
                    }
                }
                break;

                // Works like the other single-row editors. The extra JSON selects whether the
                // picker handles a date, a date with time, or a time.
                case DATE:{
                    GeneralFormDataVisibleType visibleType = GeneralFormDataVisibleType.fromCode(fieldDTO.getVisibleType());
                    addLineDivider(rootLayout, visibleType);

                    String fieldHint = fieldDTO.getFieldDesc();
                    String fieldContent = ApprovalUtils.getDynamicFieldContent(fieldDTO);

                    EditNewDateTimePicker editNewDateTimePicker = new EditNewDateTimePicker(i,
                            GsonHelper.toJson(fieldDTO),
                            fieldDTO.getFieldName(),
                            fieldDTO.getFieldDisplayName(),
                            fieldHint,
                            fieldContent,
                            requiredFlag);
                    editNewDateTimePicker.setOnEditViewRequest(onRequest);
                    View editNewDateTimePickerView = editNewDateTimePicker.getView(mInflater, rootLayout);

                    TextView tvIsImportant = (TextView) editNewDateTimePickerView.findViewById(R.id.tv_is_important);
                    tvIsImportant.setText(requiredFlag ? "*" : " ");
                    TextView tvTitle = (TextView) editNewDateTimePickerView.findViewById(R.id.tv_title);
                    tvTitle.setMaxEms(10);
                    tvTitle.setEllipsize(TextUtils.TruncateAt.END);

                    if (visibleType != GeneralFormDataVisibleType.HIDDEN) {
                        rootLayout.addView(editNewDateTimePickerView);
                    } else {
                        editNewDateTimePicker.setRequire(false);
                        editNewDateTimePicker.setVisibility(false);
                    }
                    editViews.add(editNewDateTimePicker);

                    GeneralFormFieldDTO generalFormFieldDTO = ApprovalUtils.getGeneralFormItemByFieldName(formFields, fieldDTO.getFieldName());
                    if (generalFormFieldDTO != null && !Utils.isNullString(generalFormFieldDTO.getFieldValue())) {
                        editNewDateTimePicker.setText(generalFormFieldDTO.getFieldValue());
                    }
                    try {
                        // DATE, DATETIME and TIME map to the picker's matching types, and any
                        // other known value falls back to DATE_TIME. If fromCode returns null, the
                        // switch throws, the catch prints the exception, and the picker keeps its
                        // own time type.
                        GeneralFormDateDTO formDateDTO = GsonHelper.fromJson(fieldDTO.getFieldExtra(), GeneralFormDateDTO.class);
                        if (formDateDTO != null && formDateDTO.getType() != null) {
                            GeneralFormDateType generalFormDateType = GeneralFormDateType.fromCode(formDateDTO.getType());
                            EditNewDateTimePicker.TimeType timeType;

                            switch (generalFormDateType) {
                                case DATE:
                                    timeType = EditNewDateTimePicker.TimeType.DATE;
                                    break;
                                case DATETIME:
                                    timeType = EditNewDateTimePicker.TimeType.DATE_TIME;
                                    break;
                                case TIME:
                                    timeType = EditNewDateTimePicker.TimeType.TIME;
                                    break;
                                default:
                                    timeType = EditNewDateTimePicker.TimeType.DATE_TIME;
                                    break;
                            }
                            editNewDateTimePicker.setTimeType(timeType);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The map value goes straight into the content view as text, not through the
                    // editor's setText as the field value does.
                    editNewDateTimePicker.getContentView().setEllipsize(TextUtils.TruncateAt.END);
                    if (mFormValues != null) {
                        String key = mPosition < 0 ? fieldDTO.getFieldName() : (fieldDTO.getFieldName()+"."+mPosition);
                        String content = mFormValues.get(key);
                        if (!TextUtils.isEmpty(content)) {
                            editNewDateTimePicker.getContentView().setText(content);
                        }
                    }
                }
                break;

                // Builds a picker whose options come from the selectValue list in the extra JSON.
                case DROP_BOX:{
                    GeneralFormDataVisibleType visibleType = GeneralFormDataVisibleType.fromCode(fieldDTO.getVisibleType());
                    addLineDivider(rootLayout, visibleType);

                    String fieldHint = fieldDTO.getFieldDesc();
                    String fieldContent = ApprovalUtils.getDynamicFieldContent(fieldDTO);

                    EditPickerInput editPickerInput = new EditPickerInput(mActivity, i,
                            GsonHelper.toJson(fieldDTO),
                            fieldDTO.getFieldName(),
                            fieldDTO.getFieldDisplayName(),
                            fieldHint,
                            fieldContent,
                            requiredFlag);
                    editPickerInput.setOnEditViewRequest(onRequest);
                    View editPickerInputView = editPickerInput.getView(mInflater, rootLayout);

                    TextView tvIsImportant = (TextView) editPickerInputView.findViewById(R.id.tv_is_important);
                    tvIsImportant.setText(requiredFlag ? "*" : " ");
                    TextView tvTitle = (TextView) editPickerInputView.findViewById(R.id.tv_title);
                    tvTitle.setMaxEms(10);
                    tvTitle.setEllipsize(TextUtils.TruncateAt.END);

                    if (visibleType != GeneralFormDataVisibleType.HIDDEN) {
                        rootLayout.addView(editPickerInputView);
                    } else {
                        editPickerInput.setRequire(false);
                        editPickerInput.setVisibility(false);
                    }
                    editViews.add(editPickerInput);

                    GeneralFormFieldDTO generalFormFieldDTO = ApprovalUtils.getGeneralFormItemByFieldName(formFields, fieldDTO.getFieldName());
                    if (generalFormFieldDTO != null && !Utils.isNullString(generalFormFieldDTO.getFieldValue())) {
                        editPickerInput.setText(generalFormFieldDTO.getFieldValue());
                    }
                    try {
                        GeneralFormDropBoxDTO formDropBoxDTO = GsonHelper.fromJson(fieldDTO.getFieldExtra(), GeneralFormDropBoxDTO.class);
                        if (formDropBoxDTO != null) {
                            // The option list is set after the field value was already applied as
                            // text, and before any map value.
                            editPickerInput.setDataList(formDropBoxDTO.getSelectValue());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    editPickerInput.getContentView().setEllipsize(TextUtils.TruncateAt.END);

                    if (mFormValues != null) {
                        String key = mPosition < 0 ? fieldDTO.getFieldName() : (fieldDTO.getFieldName()+"."+mPosition);
                        String content = mFormValues.get(key);
                        if (!TextUtils.isEmpty(content)) {
                            editPickerInput.setText(content);
                        }
                    }
                }
                break;

                // A subform gets no divider, no gap and no required marker. Its nested fields are
                // built by SubFormView from the extra JSON.
                case SUBFORM:{
                    GeneralFormDataVisibleType visibleType = GeneralFormDataVisibleType.fromCode(fieldDTO.getVisibleType());

                    String fieldHint = fieldDTO.getFieldDesc();
                    String fieldContent = ApprovalUtils.getDynamicFieldContent(fieldDTO);

                    SubFormView subFormView = new SubFormView(mActivity,
                            GsonHelper.toJson(fieldDTO),
                            mSourceType,
                            fieldDTO.getFieldName());

                    // A map entry is passed on as it stands. Without a map, parseSubFormValues
                    // first reshapes the stored value into the same string form.
                    if (mFormValues != null) {
                        String key = mPosition < 0 ? fieldDTO.getFieldName() : (fieldDTO.getFieldName()+"."+mPosition);
                        String content = mFormValues.get(key);
                        if (!TextUtils.isEmpty(content)) {
                            subFormView.setFormValues(content);
                        }
                    } else {
                        if (fieldDTO != null && !Utils.isNullString(fieldDTO.getFieldValue())) {
                            subFormView.setFormValues(parseSubFormValues(fieldDTO.getFieldValue()));
                        }
                    }

                    try {
                        // If the extra JSON is missing or parses to null, the next line throws,
                        // the catch prints it, and the subform is neither attached nor recorded.
                        // The nested field list is wrapped in a new GeneralFormDTO for
                        // SubFormView.
                        GeneralFormSubformDTO generalFormSubformDTO = GsonHelper.fromJson(fieldDTO.getFieldExtra(), GeneralFormSubformDTO.class);
                        GeneralFormDTO generalFormDTO = new GeneralFormDTO();
                        generalFormDTO.setFormFields(generalFormSubformDTO.getFormFields());

                        View view = subFormView.getView(generalFormDTO, onRequest);
                        // A null view ends the whole inflation with false, whereas an exception
                        // only drops this one field.
                        if (view == null) {
                            return false;
                        }
                        if (visibleType != GeneralFormDataVisibleType.HIDDEN) {
                            rootLayout.addView(view);
                        } else {
                            subFormView.setVisibility(false);
                        }
                        editViews.add(subFormView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

                // Composite editors get a gap sized by R.dimen.divider_module_default instead of a
                // line divider. The gap is added even when the field is hidden.
                case CONTACT:{
                    GeneralFormDataVisibleType visibleType = GeneralFormDataVisibleType.fromCode(fieldDTO.getVisibleType());
                    addGapLine(rootLayout);

                    String fieldHint = fieldDTO.getFieldDesc();
                    String fieldContent = fieldDTO.getFieldExtra();

                    try {
                        // The contact settings come parsed from the extra JSON. This editor is
                        // given no required flag and no hint.
                        GeneralFormContactDTO generalFormContactDTO = GsonHelper.fromJson(fieldDTO.getFieldExtra(), GeneralFormContactDTO.class);
                        EditEnterpriseContact editEnterpriseContact = new EditEnterpriseContact(mActivity, i,
                                GsonHelper.toJson(fieldDTO),
                                fieldDTO.getFieldName(),
                                fieldDTO.getFieldDisplayName(),
                                generalFormContactDTO);

                        View view = editEnterpriseContact.getView(mInflater, rootLayout);
                        if (view == null) {
                            return false;
                        }

                        // The four labels inside the contact view are capped at 10 ems, like the
                        // titles of the single-row editors.
                        TextView tvEnterpriseLable = (TextView) view.findViewById(R.id.tv_enterprise_lable);
                        tvEnterpriseLable.setMaxEms(10);

                        TextView tvBuildingLable = (TextView) view.findViewById(R.id.tv_building_lable);
                        tvBuildingLable.setMaxEms(10);

                        TextView tvContactLable = (TextView) view.findViewById(R.id.tv_contact_lable);
                        tvContactLable.setMaxEms(10);

                        TextView tvPhonenumberLable = (TextView) view.findViewById(R.id.tv_phonenumber_lable);
                        tvPhonenumberLable.setMaxEms(10);

                        if (visibleType != GeneralFormDataVisibleType.HIDDEN) {
                            rootLayout.addView(view);
                        } else {
                            editEnterpriseContact.setVisibility(false);
                        }
                        editViews.add(editEnterpriseContact);

                        if (mFormValues != null) {
                            String key = mPosition < 0 ? fieldDTO.getFieldName() : (fieldDTO.getFieldName()+"."+mPosition);
                            String content = mFormValues.get(key);
                            if (!TextUtils.isEmpty(content)) {
                                editEnterpriseContact.setText(content);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

                // The leave editor gets only the serialised field and its name. Visibility and the
                // map prefill are the only other settings applied.
                case ASK_FOR_LEAVE:{
                    GeneralFormDataVisibleType visibleType = GeneralFormDataVisibleType.fromCode(fieldDTO.getVisibleType());
                    addGapLine(rootLayout);

                    try {
                        EditAskForLeave editAskForLeave = new EditAskForLeave(mActivity,
                                GsonHelper.toJson(fieldDTO),
                                fieldDTO.getFieldName());

                        View view = editAskForLeave.getView(mInflater, rootLayout);
                        if (view == null) {
                            return false;
                        }

                        if (visibleType != GeneralFormDataVisibleType.HIDDEN) {
                            rootLayout.addView(view);
                        } else {
                            editAskForLeave.setVisibility(false);
                        }
                        editViews.add(editAskForLeave);

                        if (mFormValues != null) {
                            String key = mPosition < 0 ? fieldDTO.getFieldName() : (fieldDTO.getFieldName()+"."+mPosition);
                            String content = mFormValues.get(key);
                            if (!TextUtils.isEmpty(content)) {
                                editAskForLeave.setText(content);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

                // BUSINESS_TRIP, OVERTIME and GO_OUT all use EditAttendanceApproval and differ
                // only in the third constructor argument: 2, 1 and 3 here.
                case BUSINESS_TRIP:{
                    GeneralFormDataVisibleType visibleType = GeneralFormDataVisibleType.fromCode(fieldDTO.getVisibleType());
                    addGapLine(rootLayout);

                    try {
                        EditAttendanceApproval editAttendanceApproval = new EditAttendanceApproval(GsonHelper.toJson(fieldDTO), fieldDTO.getFieldName(), 2, requiredFlag);

                        View view = editAttendanceApproval.getView(mInflater, rootLayout);
                        if (view == null) {
                            return false;
                        }

                        if (visibleType != GeneralFormDataVisibleType.HIDDEN) {
                            rootLayout.addView(view);
                        } else {
                            editAttendanceApproval.setVisibility(false);
                        }
                        editViews.add(editAttendanceApproval);

                        if (mFormValues != null) {
                            String key = mPosition < 0 ? fieldDTO.getFieldName() : (fieldDTO.getFieldName() + "." + mPosition);
                            String content = mFormValues.get(key);
                            if (!TextUtils.isEmpty(content)) {
                                editAttendanceApproval.setText(content);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

                // Same flow as BUSINESS_TRIP, with 1 as the third constructor argument.
                case OVERTIME: {
                    GeneralFormDataVisibleType visibleType = GeneralFormDataVisibleType.fromCode(fieldDTO.getVisibleType());
                    addGapLine(rootLayout);

                    try {
                        EditAttendanceApproval editAttendanceApproval = new EditAttendanceApproval(GsonHelper.toJson(fieldDTO), fieldDTO.getFieldName(), 1, requiredFlag);

                        View view = editAttendanceApproval.getView(mInflater, rootLayout);
                        if (view == null) {
                            return false;
                        }

                        if (visibleType != GeneralFormDataVisibleType.HIDDEN) {
                            rootLayout.addView(view);
                        } else {
                            editAttendanceApproval.setVisibility(false);
                        }
                        editViews.add(editAttendanceApproval);

                        if (mFormValues != null) {
                            String key = mPosition < 0 ? fieldDTO.getFieldName() : (fieldDTO.getFieldName() + "." + mPosition);
                            String content = mFormValues.get(key);
                            if (!TextUtils.isEmpty(content)) {
                                editAttendanceApproval.setText(content);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

                // Same flow as BUSINESS_TRIP, with 3 as the third constructor argument.
                case GO_OUT: {
                    GeneralFormDataVisibleType visibleType = GeneralFormDataVisibleType.fromCode(fieldDTO.getVisibleType());
                    addGapLine(rootLayout);

                    try {
                        EditAttendanceApproval editAttendanceApproval = new EditAttendanceApproval(GsonHelper.toJson(fieldDTO), fieldDTO.getFieldName(), 3, requiredFlag);

                        View view = editAttendanceApproval.getView(mInflater, rootLayout);
                        if (view == null) {
                            return false;
                        }

                        if (visibleType != GeneralFormDataVisibleType.HIDDEN) {
                            rootLayout.addView(view);
                        } else {
                            editAttendanceApproval.setVisibility(false);
                        }
                        editViews.add(editAttendanceApproval);

                        if (mFormValues != null) {
                            String key = mPosition < 0 ? fieldDTO.getFieldName() : (fieldDTO.getFieldName() + "." + mPosition);
                            String content = mFormValues.get(key);
                            if (!TextUtils.isEmpty(content)) {
                                editAttendanceApproval.setText(content);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

                // Reads four strings from mBundle and hands them to the editor before its view is
                // built.
                case ABNORMAL_PUNCH: {
                    GeneralFormDataVisibleType visibleType = GeneralFormDataVisibleType.fromCode(fieldDTO.getVisibleType());
                    addGapLine(rootLayout);

                    try {
                        EditPunchException editPunchException = new EditPunchException(GsonHelper.toJson(fieldDTO), fieldDTO.getFieldName());
                        
                        // When Utils.isNullString reports the string as null, 0 is used; otherwise
                        // the text is parsed, so "3" gives 3. Text that does not parse, or a null
                        // mBundle, throws, and the catch then leaves this field out of editViews.
                        String punchExceptionDate = mBundle.getString("punch_exception_date");
                        editPunchException.setExceptionDate(Utils.isNullString(punchExceptionDate) ? 0L : Long.valueOf(punchExceptionDate).longValue());

                        String punchRuleTime = mBundle.getString("punch_rule_time");
                        editPunchException.setPunchRuleTime(Utils.isNullString(punchRuleTime) ? 0L : Long.valueOf(punchRuleTime).longValue());

                        String punchType = mBundle.getString("punch_type");
                        // The type is parsed as a byte and mapped through PunchType.fromCode. A
                        // missing value maps code 0.
                        editPunchException.setPunchType(PunchType.fromCode(Utils.isNullString(punchType) ? (byte) 0 : Byte.valueOf(punchType).byteValue()));

                        String punchIntervalNo = mBundle.getString("punch_interval_no");
                        editPunchException.setPunchIntervalNo(Utils.isNullString(punchIntervalNo) ? 0 : Integer.valueOf(punchIntervalNo).intValue());

                        View view = editPunchException.getView(mInflater, rootLayout);
                        if (view == null) {
                            return false;
                        }

                        if (visibleType != GeneralFormDataVisibleType.HIDDEN) {
                            rootLayout.addView(view);
                        } else {
                            editPunchException.setVisibility(false);
                        }
                        editViews.add(editPunchException);

                        if (mFormValues != null) {
                            String key = mPosition < 0 ? fieldDTO.getFieldName() : (fieldDTO.getFieldName() + "." + mPosition);
                            String content = mFormValues.get(key);
                            if (!TextUtils.isEmpty(content)) {
                                editPunchException.setText(content);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

                // Field types that have no case here also end inflation with false, after earlier
                // fields were already built.
                default:
                    return false;
            }

        }
        return true;
    }

    /**
     * Reshapes a stored subform value into the string that SubFormView.setFormValues receives: a
     * JSON array with one element per row, each element itself the JSON text of a map from
     * "fieldName.rowIndex" to that field's value. Example: rows with amount 5 and amount 7 give
     * ["{\"amount.0\":\"5\"}","{\"amount.1\":\"7\"}"]. Empty input, a null parse or no rows give
     * "[]".
     */
    private String parseSubFormValues(String fieldValue) {
        ArrayList<String> list = new ArrayList<>();

        if (!TextUtils.isEmpty(fieldValue)) {
            GeneralFormSubFormValue generalFormSubFormValue = GsonHelper.fromJson(fieldValue, GeneralFormSubFormValue.class);
            if (generalFormSubFormValue != null) {
                List<GeneralFormSubFormValueDTO> subForms = generalFormSubFormValue.getSubForms();
                if (subForms != null && subForms.size() > 0) {
                    // k counts rows and goes up even for a row without fields, so each index
                    // matches the row's position in subForms.
                    int k=0;
                    for (GeneralFormSubFormValueDTO dto : subForms) {
                        HashMap<String, String> map = new HashMap<>();

                        List<GeneralFormFieldDTO> formFields = dto.getFormFields();
                        if (formFields != null && formFields.size() > 0) {
                            int size = formFields.size();
                            for (int i=0; i<size; i++) {
                                GeneralFormFieldDTO d = formFields.get(i);
                                // The raw value is stored unchanged unless its type is IMAGE or
                                // FILE.
                                String v = d.getFieldValue();

                                // A type code that fromCode does not know skips the conversion but
                                // still stores the raw value.
                                GeneralFormFieldType formFieldType = GeneralFormFieldType.fromCode(d.getFieldType());
                                if (formFieldType != null) {
                                    switch (formFieldType) {
                                        // Images become a JSON list of AttachmentDTO, matching
                                        // what the IMAGE case of inflateLayout reads from the map.
                                        // Mismatched or missing urls and uris give "[]".
                                        case IMAGE: {
                                            ArrayList<AttachmentDTO> attachmentDTOs = new ArrayList<>();
                                            GeneralFormImageValue generalFormImageValue = GsonHelper.fromJson(v, GeneralFormImageValue.class);
                                            if (generalFormImageValue != null) {
                                                List<String> urls = generalFormImageValue.getUrls();
                                                List<String> uris = generalFormImageValue.getUris();
                                                if (urls != null && uris != null && urls.size() == uris.size()) {
                                                    int s = urls.size();
                                                    for (int p=0; p<s; p++) {
                                                        String url = urls.get(p);
                                                        String uri = uris.get(p);
                                                        AttachmentDTO attachmentDTO = new AttachmentDTO();
                                                        attachmentDTO.setContentUrl(url);
                                                        attachmentDTO.setContentUri(uri);
                                                        attachmentDTOs.add(attachmentDTO);
                                                    }
                                                }
                                            }
                                            v = GsonHelper.toJson(attachmentDTOs);
                                        }
                                        break;

                                        // Files become a JSON list of UploadFileInfo, matching the
                                        // FILE case's map format. A null parse or a null files
                                        // list gives "[]".
                                        case FILE: {
                                            GeneralFormFileValue generalFormFileValue = GsonHelper.fromJson(v, GeneralFormFileValue.class);
                                            ArrayList<UploadFileInfo> uploadFileInfos = new ArrayList<>();
                                            if (generalFormFileValue != null) {
                                                List<GeneralFormFileValueDTO> files = generalFormFileValue.getFiles();
                                                if (files != null) {
                                                    int s = files.size();
                                                    for (int p=0; p<s; p++) {
                                                        GeneralFormFileValueDTO g = files.get(p);
                                                        UploadFileInfo uploadFileInfo = new UploadFileInfo();
                                                        uploadFileInfo.setFileName(g.getFileName());
                                                        uploadFileInfo.setUri(g.getUri());
                                                        uploadFileInfo.setUrl(g.getUrl());
                                                        uploadFileInfos.add(uploadFileInfo);
                                                    }
                                                }
                                            }
                                            v = GsonHelper.toJson(uploadFileInfos);
                                        }
                                        break;

                                        default:
                                            break;
                                    }
                                }

                                // Key example: field "amount" in row 1 becomes "amount.1", the
                                // same shape of key an ApprovalEditor with mPosition 1 uses.
                                map.put(d.getFieldName()+ "." +k, v);
                            }
                        }
                        // Each row map is serialised on its own, so the outer JSON array holds
                        // strings, not nested objects.
                        list.add(GsonHelper.toJson(map));
                        k++;
                    }
                }
            }
        }

        return GsonHelper.toJson(list);
    }

    /**
     * Each typed getter builds a new list on every call, keeps inflation order and, through
     * instanceof, also takes subclasses. setPosition uses this one to reach the number editors.
     */
    public List<EditNumberInput> getEditNumberInputs() {
        List<EditNumberInput> editNumberInputs = new ArrayList<>();
        for(EditView editView : editViews) {
            if (editView instanceof EditNumberInput) {
                editNumberInputs.add((EditNumberInput) editView);
            }
        }
        return editNumberInputs;
    }

    /**
     * Returns the EditTextMultiLineInput editors; single-line and integer editors come from
     * getEditTextInputs.
     */
    public List<EditTextMultiLineInput> getEditTexts() {
        List<EditTextMultiLineInput> editTextMultiLineInputs = new ArrayList<>();
        for(EditView editView : editViews) {
            if (editView instanceof EditTextMultiLineInput) {
                editTextMultiLineInputs.add((EditTextMultiLineInput) editView);
            }
        }
        return editTextMultiLineInputs;
    }

    /**
     * Holds the editors built for both SINGLE_LINE_TEXT and INTEGER_TEXT fields.
     */
    public List<EditTextInput> getEditTextInputs() {
        ArrayList<EditTextInput> editTextInputs = new ArrayList<>();
        for(EditView editView : editViews) {
            if (editView instanceof EditTextInput) {
                editTextInputs.add((EditTextInput) editView);
            }
        }
        return editTextInputs;
    }

    /**
     * Image editors, one for each IMAGE field built so far.
     */
    public List<EditAttachments> getEditAttachmentses() {
        ArrayList<EditAttachments> editAttachmentses = new ArrayList<>();
        for(EditView editView : editViews) {
            if (editView instanceof EditAttachments) {
                editAttachmentses.add((EditAttachments) editView);
            }
        }
        return editAttachmentses;
    }

    public List<EditFile> getEditFiles() {
        ArrayList<EditFile> editFiles = new ArrayList<>();
        for(EditView editView : editViews) {
            if (editView instanceof EditFile) {
                editFiles.add((EditFile) editView);
            }
        }
        return editFiles;
    }

    /**
     * Date editors, whichever time type each was given.
     */
    public List<EditNewDateTimePicker> getEditNewDateTimePickers() {
        ArrayList<EditNewDateTimePicker> editNewDateTimePickers = new ArrayList<>();
        for(EditView editView : editViews) {
            if (editView instanceof EditNewDateTimePicker) {
                editNewDateTimePickers.add((EditNewDateTimePicker) editView);
            }
        }
        return editNewDateTimePickers;
    }

    public List<EditPickerInput> getEditPickerInputs() {
        ArrayList<EditPickerInput> editPickerInputs = new ArrayList<>();
        for(EditView editView : editViews) {
            if (editView instanceof EditPickerInput) {
                editPickerInputs.add((EditPickerInput) editView);
            }
        }
        return editPickerInputs;
    }

    /**
     * Subform editors, one for each SUBFORM field that was built without an exception.
     */
    public List<SubFormView> getSubFormViews() {
        ArrayList<SubFormView> subFormViews = new ArrayList<>();
        for(EditView editView : editViews) {
            if (editView instanceof SubFormView) {
                subFormViews.add((SubFormView) editView);
            }
        }
        return subFormViews;
    }

    public List<EditEnterpriseContact> getEditEnterpriseContact() {
        ArrayList<EditEnterpriseContact> editEnterpriseContacts = new ArrayList<>();
        for(EditView editView : editViews) {
            if (editView instanceof EditEnterpriseContact) {
                editEnterpriseContacts.add((EditEnterpriseContact) editView);
            }
        }
        return editEnterpriseContacts;
    }

    public List<EditAskForLeave> getEditAskForLeave() {
        ArrayList<EditAskForLeave> editAskForLeaves = new ArrayList<>();
        for(EditView editView : editViews) {
            if (editView instanceof EditAskForLeave) {
                editAskForLeaves.add((EditAskForLeave) editView);
            }
        }
        return editAskForLeaves;
    }

    /**
     * One list for BUSINESS_TRIP, OVERTIME and GO_OUT editors alike, since all three use
     * EditAttendanceApproval.
     */
    public List<EditAttendanceApproval> getEditAttendanceApproval() {
        ArrayList<EditAttendanceApproval> editAttendanceApprovals = new ArrayList<>();
        for(EditView editView : editViews) {
            if (editView instanceof EditAttendanceApproval) {
                editAttendanceApprovals.add((EditAttendanceApproval) editView);
            }
        }
        return editAttendanceApprovals;
    }

    public List<EditPunchException> getEditPunchException() {
        ArrayList<EditPunchException> editPunchExceptions = new ArrayList<>();
        for(EditView editView : editViews) {
            if (editView instanceof EditPunchException) {
                editPunchExceptions.add((EditPunchException) editView);
            }
        }
        return editPunchExceptions;
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller affect every other method
     * here.
     */
    public List<EditView> getEditViews() {
        return editViews;
    }

    /**
     * Stops at the first editor that fails, so later editors' checkValid is not called. Hidden
     * editors are included, and no editors at all gives true.
     */
    public boolean checkValid() {
        boolean isValid = true;
        List<EditView> editViews = getEditViews();
        for(EditView editView : editViews) {
            if (!editView.checkValid()) {
                isValid = false;
                break;
            }
        }
        return isValid;
    }

    /**
     * True only when every editor reports empty, hidden ones included. With no editors it is true.
     */
    public boolean isEmpty() {
        boolean isEmpty = true;
        List<EditView> editViews = getEditViews();
        for(EditView editView : editViews) {
            if (!editView.isEmpty()) {
                isEmpty = false;
                break;
            }
        }
        return isEmpty;
    }

    /**
     * Adds a line divider before the next editor unless there is no earlier editor, the new field
     * is hidden, no earlier editor is visible, or the last visible one is a subform, contact,
     * leave, attendance or punch editor.
     */
    private void addLineDivider(ViewGroup rootLayout, GeneralFormDataVisibleType visibleType) {
        int size = editViews.size();
        // Null counts as visible, because only an exact HIDDEN match returns early.
        if (size <= 0 || (visibleType != null && visibleType == GeneralFormDataVisibleType.HIDDEN)) {
            return;
        }

        // Find the last visible edit view
        EditView editView = null;
        // Walks back from the newest editor and stops at the first visible one. For example, [A
        // visible, B hidden] stops at A. If none is visible, the loop ends on the oldest editor,
        // which the visibility test below rejects.
        for(int i=1; i<=size; i++) {
            editView = editViews.get(size-i);
            if (editView.visibility) {
                break;
            }
        }

        if (editView == null || !editView.visibility || (editView instanceof  SubFormView) || (editView instanceof EditEnterpriseContact) || (editView instanceof EditAttendanceApproval) || (editView instanceof EditPunchException) || (editView instanceof EditAskForLeave)) {
            return;
        }
        // The divider is built against rootLayout with the same inflater as the editors.
        EditVerticalDivider mEditVerticalDivider = new EditVerticalDivider(null, true);
        mEditVerticalDivider.getView(mInflater, rootLayout);
    }

    private void addGapLine(ViewGroup rootLayout) {
        // The gap height comes from the divider_module_default resource, converted to pixels with
        // getDimensionPixelOffset.
        EditGapLine editGapLine = new EditGapLine(null, mActivity.getResources().getDimensionPixelOffset(R.dimen.divider_module_default), false, false);
        editGapLine.getView(mInflater, rootLayout);
    }

    /**
     * INTEGER_TEXT accepts signed whole numbers and SINGLE_LINE_TEXT accepts plain text. Any other
     * type keeps its current input type.
     */
    private void updateEditInputType(EditText editText, GeneralFormFieldType generalFormFieldType) {
        switch (generalFormFieldType) {
            case INTEGER_TEXT:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;

            case SINGLE_LINE_TEXT:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            default:
                break;

        }
    }

    /**
     * Only inflateLayout reads the map, so it must be set before that call. null makes
     * inflateLayout use the values inside the field descriptions.
     */
    public void setFormValues(Map<String, String> formValues) {
        mFormValues = formValues;
    }

    /**
     * Collects one string per editor, hidden ones included, under its tag name, with ".position"
     * added when mPosition is non-negative. The result is stored as mFormValues and replaces any
     * map from setFormValues. Example: tag "amount" at position 0 gives key "amount.0". Two
     * editors with the same tag name leave only the later one's value.
     */
    public Map<String, String> getFormValues() {
        int size = editViews.size();

        mFormValues = new HashMap<>();

        for (int i=0; i<size; i++) {
            EditView editView = editViews.get(i);

            String key = mPosition < 0 ? editView.getTagName() : (editView.getTagName() + "." + mPosition);
            mFormValues.put(key, editView.getString());
        }
        return mFormValues;
    }

    /**
     * Largest title size among all editors, or 0 when there are none.
     */
    public int getTitleSize() {
        int titleSize = 0;
        for (EditView ev : editViews) {
            int titleSize1 = ev.getTitleSize();
            if (titleSize1 > titleSize) {
                titleSize = titleSize1;
            }
        }
        return titleSize;
    }

    /**
     * Gives every editor the same size; passing the result of getTitleSize gives every editor the
     * size of the largest title.
     */
    public void setTitleSize(int titleSize) {
        for (EditView ev : editViews) {
            ev.setTitleSize(titleSize);
        }
    }
}
