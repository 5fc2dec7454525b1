/*
 * Hosts the screen for writing a new work report or editing an existing one. It fetches the
 * report's form from the server, lets the user fill it in and pick receivers, uploads local
 * attachments, then either posts a new value or updates the existing one. onViewCreated runs
 * parseArgument, initViews, initListener and initData in that order, and initData ends by firing
 * the form fetch; onRestComplete then inflates the fields through ApprovalEditor. Submission waits
 * on two counters shared across callbacks, mAttachmentCount and subFormCount, and whichever of
 * confirm, onUploadComplete or onAttachmentUploadSuccess sees both at zero calls
 * submitWorkReportVal. For a report with no saved value, onDestroyView stores the draft in local
 * preferences and initData restores it on the next visit.
 */
package com.taltevo.android.oa.workreport.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.OnRequest;
import com.taltevo.android.contacts.groups.ContactsMultiChooseActivity;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.editor.EditAttachments;
import com.taltevo.android.editor.EditEnterpriseContact;
import com.taltevo.android.editor.EditFile;
import com.taltevo.android.editor.EditNewDateTimePicker;
import com.taltevo.android.editor.EditNumberInput;
import com.taltevo.android.editor.EditPickerInput;
import com.taltevo.android.editor.EditTextInput;
import com.taltevo.android.editor.EditTextMultiLineInput;
import com.taltevo.android.editor.EditView;
import com.taltevo.android.editor.helper.DataPoolHelper;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.oa.approval.ApprovalEditor;
import com.taltevo.android.oa.approval.activity.ApprovalActivity;
import com.taltevo.android.oa.approval.event.AttachmentUploadSuccessEvent;
import com.taltevo.android.oa.approval.view.SubFormView;
import com.taltevo.android.oa.workreport.activity.WorkReportDetailActivity;
import com.taltevo.android.oa.workreport.adapter.WorkReportReciverChooseListAdapter;
import com.taltevo.android.oa.workreport.event.WorkReportWriteReportEvent;
import com.taltevo.android.oa.workreport.rest.GetWorkReportValItemRequest;
import com.taltevo.android.oa.workreport.rest.PostWorkReportValRequest;
import com.taltevo.android.oa.workreport.rest.UpdateWorkReportValRequest;
import com.taltevo.android.oa.workreport.widget.WorkReportWriteReportDateView;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.NoScrollGridView;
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
import com.taltevo.rest.general_approval.GeneralFormFieldDTO;
import com.taltevo.rest.general_approval.GeneralFormFieldType;
import com.taltevo.rest.general_approval.PostApprovalFormFileDTO;
import com.taltevo.rest.general_approval.PostApprovalFormFileValue;
import com.taltevo.rest.general_approval.PostApprovalFormImageValue;
import com.taltevo.rest.general_approval.PostApprovalFormItem;
import com.taltevo.rest.general_approval.PostApprovalFormSubformValue;
import com.taltevo.rest.general_approval.PostApprovalFormTextValue;
import com.taltevo.rest.ui.user.SceneContactDTO;
import com.taltevo.rest.user.FieldContentType;
import com.taltevo.rest.workReport.GetWorkReportValItemRestResponse;
import com.taltevo.rest.workReport.PostWorkReportValCommand;
import com.taltevo.rest.workReport.PostWorkReportValRestResponse;
import com.taltevo.rest.workReport.WorkReportValDTO;
import com.taltevo.rest.workReport.WorkReportValIdCommand;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the REST callback for the fetch, post and update requests, as the Progress retry
 * callback, as the launcher for pickers opened by form fields (OnRequest), and as the callback for
 * attachment uploads.
 */
public class WorkReportWriteReportFragment extends BaseFragment implements RestCallback, Progress.Callback, OnRequest, UploadRestCallback{
    private static final String TAG = WorkReportWriteReportFragment.class.getSimpleName();

    /**
     * Request code for the contact chooser; onActivityResult handles it here instead of passing it
     * to the field listener.
     */
    private static final int REQUEST_CODE_ADD_CONTACTS = 8888;

    /**
     * Ids set on each REST request so that onRestComplete, onRestError and onRestStateChanged can
     * tell the three calls apart.
     */
    private static final int REQUEST_GET_WORK_REPORT_VAL_ITEM = 1;
    private static final int REQUEST_POST_WORK_REPORT_VAL = 2;
    private static final int REQUEST_UPDATE_WORK_REPORT_VAL = 3;

    private FragmentActivity mActivity;

    private FrameLayout mContainer;
    private LinearLayout mContentContainer;

    private WorkReportWriteReportDateView mWrwrdvWorkReportWriteReportType;
    /**
     * Report type taken from the fetched form and sent back unchanged in the post or update
     * command.
     */
    private Byte mReportType;
    private LinearLayout mLlWorkReportWriteReportContainer;

    private RelativeLayout mRlWorkReportWriteReportChooseContact;
    private NoScrollGridView mNsgvWorkReportWriteReportContactList;

    private TextView mTvWorkReportWriteReportSubmit;

    private Progress mProgress;

    /**
     * Created in initData, so any method that uses it must not run before onViewCreated.
     */
    private ApprovalEditor mApprovalEditor;
    /**
     * Both ids are read from the arguments with Bundle.getLong, which yields 0 when a key is
     * missing. A report value id of 0 (or null) means a new report, which selects the post request
     * and turns on draft saving.
     */
    private Long mReportId;
    private Long mReportValId;

    /**
     * 附件
     */
    private int mAttachmentCount = 0;
    /**
     * Upload state, rebuilt by attachTransaction on every submit. mAttachmentCount counts uploads
     * still outstanding; mAttachMap and mFileNames are keyed by each upload's request id;
     * mAttachments gathers the final server uris that getFormInput reads.
     */
    private HashMap<Integer, AttachmentDTO> mAttachMap = new HashMap<>();
    private List<ApprovalActivity.AttachmentInfo> mAttachments = new ArrayList<>();
    private Map<Integer, String> mFileNames = new HashMap<Integer, String>();
    /**
     * Set to the server uri of the first finished upload whose content type is image or file.
     */
    private String mPostUri = null;
    /**
     * Number of sub-forms whose commit is still running; it is decremented in
     * onAttachmentUploadSuccess.
     */
    private int subFormCount = 0;
    /**
     * Cleared after a successful post or update, so that onDestroyView overwrites the saved draft
     * form values with an empty string.
     */
    private boolean needSave = true;
    private List<Contact> mContactList = new ArrayList<>();
    /**
     * Queue of uploads not yet started; each completion starts the next one.
     */
    private List<UploadRequest> mUploadRequestList = new ArrayList<>();

    /**
     * Listener of the form field that last opened a picker. It is used once in onActivityResult
     * and then dropped.
     */
    private OnRequestListener mOnRequestListener;

    private WorkReportReciverChooseListAdapter mWorkReportReciverChooseListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        // The isRegistered check keeps a second onCreateView on the same instance from registering
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Inflated without a parent; the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_workreport_write_report, null);
    }

    @Override
    public void onDestroyView() {
        // The draft is saved only for a new report. Its preference keys are the fetch request's
        // api key plus the suffixes "status" and "contacts", so each report keeps its own draft.
        if (mReportValId == null || mReportValId == 0) {
            // The status byte is stored as an int, and initData casts it back to byte when
            // restoring it.
            byte type = mWrwrdvWorkReportWriteReportType.getStatus();
            LocalPreferences.saveInt(mActivity, getWorkReportValItemApiKey() + "status", type);
            String mContactsJson = GsonHelper.toJson(mContactList);
            LocalPreferences.saveString(mActivity, getWorkReportValItemApiKey() + "contacts", mContactsJson);

            if(needSave){
                String json = GsonHelper.toJson(mApprovalEditor.getFormValues());
                LocalPreferences.saveString(mActivity, getWorkReportValItemApiKey(), json);
            } else {
                // After a successful submit the form draft is blanked, but the status and receiver
                // contacts saved above are still written.
                LocalPreferences.saveString(mActivity, getWorkReportValItemApiKey(), "");
            }
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        DataPoolHelper.unRegister(mActivity.toString());
        // Cancels every request tagged with this fragment's toString(), which is the tag used by
        // getWorkReportValItem, postWorkReportVal and updateWorkReportVal.
        RestRequestManager.cancelAll(toString());
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parseArgument();
        initViews();
        initListener();
        // initData needs the views and adapter from initViews and the ids from parseArgument, so
        // this order must be kept.
        initData();
    }

    @Override
    public void todoAfterEmpty() {

    }

    @Override
    public void todoAfterError() {
        // Retry from the Progress error page simply refetches the form. The empty-page callback
        // above does nothing.
        getWorkReportValItem();
    }

    @Override
    public void todoAfterNetworkBlocked() {
        getWorkReportValItem();
    }


    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {

        // Every case ends by dropping this fragment as the request's callback (after the switch),
        // so a completed request no longer references the fragment.
        switch (request.getId()) {
            case REQUEST_GET_WORK_REPORT_VAL_ITEM:
                WorkReportValDTO workReportValDTO = ((GetWorkReportValItemRestResponse) response).getResponse();

                // The field container is cleared before inflating, so a retried fetch does not
                // stack a second copy of the form.
                mLlWorkReportWriteReportContainer.removeAllViews();
                mApprovalEditor.inflateLayout(mLlWorkReportWriteReportContainer, workReportValDTO == null ? null : workReportValDTO.getValues(), this);

                if (workReportValDTO != null) {
                    mReportType = workReportValDTO.getReportType();
                    mWrwrdvWorkReportWriteReportType.setReportType(mReportType);
                    // Report time and receivers are taken from the server only when editing an
                    // existing value. For a new report they come from the draft that initData
                    // restored.
                    if (mReportValId != null && mReportValId > 0) {
                        Timestamp reportTime = workReportValDTO.getReportTime();
                        if (reportTime != null) {
                            mWrwrdvWorkReportWriteReportType.setSelectedTime(reportTime.getTime());
                        }

                        List<SceneContactDTO> sceneContactDTOS = workReportValDTO.getReceivers();
                        mContactList.clear();
                        // Replaces the local receiver list with the server's; any contacts added
                        // earlier are discarded.
                        mContactList.addAll(Contact.toContacts(sceneContactDTOS));
                        mWorkReportReciverChooseListAdapter.setContactList(mContactList);
                        mWorkReportReciverChooseListAdapter.notifyDataSetChanged();
                    }
                }

                // A missing DTO or an empty values list shows the empty page, even though the form
                // layout has already been inflated.
                if(workReportValDTO == null || workReportValDTO.getValues() == null || workReportValDTO.getValues().size() == 0){
                    mProgress.loadingSuccessButEmpty();
                } else {
                    mProgress.loadingSuccess();
                }
                break;
            case REQUEST_POST_WORK_REPORT_VAL:
                hideProgress();
                ToastManager.show(mActivity, "提交成功");
                needSave = false;
                WorkReportValDTO dto = ((PostWorkReportValRestResponse)response).getResponse();
                // Opens the detail screen with the ids returned by the server. The event below,
                // however, carries this fragment's own ids, which for a new report means a report
                // value id of 0 or null.
                WorkReportDetailActivity.actionActivity(mActivity,dto.getReportId(),dto.getReportValId());
                // The event flag is true after a post and false after an update; listeners use it
                // to tell a new report from an edited one.
                WorkReportWriteReportEvent event = new WorkReportWriteReportEvent(true);
                event.setReportId(mReportId);
                event.setReportValId(mReportValId);
                event.setReportType(mReportType);
                EventBus.getDefault().post(event);
                // The host activity is finished, and onDestroyView then runs with needSave already
                // false.
                mActivity.finish();
                break;
            case REQUEST_UPDATE_WORK_REPORT_VAL:
                hideProgress();
                ToastManager.show(mActivity, "提交成功");
                needSave = false;
                WorkReportWriteReportEvent updateEvent = new WorkReportWriteReportEvent(false);
                updateEvent.setReportId(mReportId);
                updateEvent.setReportValId(mReportValId);
                updateEvent.setReportType(mReportType);
                EventBus.getDefault().post(updateEvent);
                mActivity.finish();
                break;
        }
        request.setRestCallback(null);
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {

        // Every branch reports the error as handled. A fetch error becomes an error page with a
        // message chosen by code (only the default branch offers a retry label); a submit error
        // hides the progress dialog and shows a failure toast.
        switch (request.getId()) {
            case REQUEST_GET_WORK_REPORT_VAL_ITEM:
                switch (errorCode) {
                    case 10001:
                        mProgress.error(R.drawable.uikit_blankpage_error_interface_icon, "汇报未启用，无法编辑", null);
                        return true;
                    case 10002:
                        mProgress.error(R.drawable.uikit_blankpage_error_interface_icon, "该汇报已被作者删除", null);
                        return true;
                    case 10003:
                        mProgress.error(R.drawable.uikit_blankpage_only_inside_icon, "您无权查看该汇报", null);
                        return true;
                    default:
                        mProgress.error(R.drawable.uikit_blankpage_no_wifi_icon,
                                getResources().getString(R.string.workreport_request_error),
                                getResources().getString(R.string.workreport_request_retry));
                        return true;
                }
            case REQUEST_POST_WORK_REPORT_VAL:
            case REQUEST_UPDATE_WORK_REPORT_VAL:
                hideProgress();
                ToastManager.show(mActivity, "提交失败");
                break;
        }
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

        // QUIT is treated like a network failure: the fetch shows the retryable error page, and a
        // submit shows the failure toast. RUNNING shows the loading page only for the fetch; a
        // submit already shows its own dialog from confirm.
        switch (state) {
            case QUIT:
                switch (request.getId()) {
                    case REQUEST_GET_WORK_REPORT_VAL_ITEM:
                        mProgress.error(R.drawable.uikit_blankpage_no_wifi_icon,
                                getResources().getString(R.string.workreport_request_error),
                                getResources().getString(R.string.workreport_request_retry));
                        break;
                    case REQUEST_POST_WORK_REPORT_VAL:
                    case REQUEST_UPDATE_WORK_REPORT_VAL:
                        hideProgress();
                        ToastManager.show(mActivity, "提交失败");
                        break;
                }
                break;
            case RUNNING:
                switch (request.getId()) {
                    case REQUEST_GET_WORK_REPORT_VAL_ITEM:
                        mProgress.loading();
                        break;
                }
                break;
        }
    }

    @Override
    public void onRequest(OnRequestListener onRequestListener, Intent data, final int requestCode) {
        // The listener is kept even when permissions are missing and nothing is launched, so a
        // later result still reaches it.
        mOnRequestListener = onRequestListener;
        // Storage permission is needed to launch the picker, and a camera capture also needs the
        // camera permission. Otherwise permissions are requested and the intent is not started,
        // so the user must try again.
        if (PermissionUtils.hasPermissionForStorage(mActivity)
                && (!MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction()) || PermissionUtils.hasPermissionForCamera(mActivity))) {
            startActivityForResult(data, requestCode);
        } else {
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA};
            PermissionUtils.requestPermissions(mActivity, permissions, null, null, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE_ADD_CONTACTS) {
            if (data != null) {
                // The chooser returns its picks as a JSON list under "key_contact_choose_list".
                String json = data.getStringExtra("key_contact_choose_list");
                if (!TextUtils.isEmpty(json)) {
                    List<Contact> contacts = GsonHelper.newGson().fromJson(json, new TypeToken<ArrayList<Contact>>() {
                    }.getType());
                    // The picks are appended to the current receivers; no duplicates are removed
                    // here. The chooser is opened with the current contact ids, which lets it mark
                    // the existing picks.
                    mContactList.addAll(contacts);
                    mWorkReportReciverChooseListAdapter.setContactList(mContactList);
                    mWorkReportReciverChooseListAdapter.notifyDataSetChanged();
                }
            }
            return;
        }

        // Any other request code belongs to the form field that called onRequest. Clearing the
        // listener after forwarding ensures a later unrelated result does not reach the same field
        // again.
        if (mOnRequestListener != null) {
            mOnRequestListener.onActivityResult(requestCode, resultCode, data);
            mOnRequestListener = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void parseArgument() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getWorkReportValItemApiKey and the request builders unbox mReportId, so arguments
            // containing report_id are needed before initData runs.
            mReportId = bundle.getLong("report_id");
            mReportValId = bundle.getLong("report_val_id");
            String title = bundle.getString("displayName");
            setTitle(title);
        }
    }

    private void initViews() {
        mContainer = (FrameLayout) findViewById(R.id.container);
        mContentContainer = (LinearLayout) findViewById(R.id.content_container);
        mWrwrdvWorkReportWriteReportType = (WorkReportWriteReportDateView) findViewById(R.id.wrwrdv_workreport_write_report_type);
        mLlWorkReportWriteReportContainer = (LinearLayout) findViewById(R.id.linear_workreport_write_report_container);
        mRlWorkReportWriteReportChooseContact = (RelativeLayout) findViewById(R.id.relative_workreport_write_report_choose_contact);
        mNsgvWorkReportWriteReportContactList = (NoScrollGridView) findViewById(R.id.nsgv_workreport_write_report_contact_list);
        mTvWorkReportWriteReportSubmit = (TextView) findViewById(R.id.tv_workreport_write_report_submit);

        // Progress swaps between mContainer's loading, empty and error pages and
        // mContentContainer, and it calls back into this fragment for retries.
        mProgress = new Progress(mActivity, this);
        mProgress.attach(mContainer, mContentContainer);

        mWorkReportReciverChooseListAdapter = new WorkReportReciverChooseListAdapter();
        mNsgvWorkReportWriteReportContactList.setAdapter(mWorkReportReciverChooseListAdapter);


    }

    private void initListener() {
        mTvWorkReportWriteReportSubmit.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // MildClickListener filters the click before confirm runs.
                confirm();
            }
        });

        mWorkReportReciverChooseListAdapter.setOnAddContactsClickListener(new WorkReportReciverChooseListAdapter.OnAddContactsClickListener() {
            @Override
            public void onAddContactsClick() {
                // The chooser is given contact ids, while getReceiverId sends user ids to the
                // server.
                ArrayList<String> ids = new ArrayList<>();
                for (Contact contact : mContactList) {
                    ids.add(String.valueOf(contact.getId()));
                }
                ContactsMultiChooseActivity.actionActivityForResult(WorkReportWriteReportFragment.this, null, REQUEST_CODE_ADD_CONTACTS, ContactsMultiChooseActivity.ChooseMode.MULTI.getCode(), true, ids);
            }
        });
    }

    private void initData() {
        // The editor is created before the fetch because onRestComplete inflates into it and
        // onDestroyView reads its values.
        mApprovalEditor = new ApprovalEditor(mActivity, 5, null, null);

        if (mReportValId == null || mReportValId <= 0) {
            String mContactsJson = LocalPreferences.getString(mActivity, getWorkReportValItemApiKey() + "contacts", "");
            // Gson returns null for the empty default string, so a missing draft leaves the list
            // empty instead of failing.
            List<Contact> localContacts = GsonHelper.newGson().fromJson(mContactsJson, new TypeToken<ArrayList<Contact>>() {
            }.getType());
            if(localContacts != null){
                mContactList.addAll(localContacts);
            }
            mWorkReportReciverChooseListAdapter.setContactList(mContactList);
            mWorkReportReciverChooseListAdapter.notifyDataSetChanged();

            String json = LocalPreferences.getString(mActivity, getWorkReportValItemApiKey(), "");
            if(!TextUtils.isEmpty(json)){
                // Draft values are a field-name to string map. They are set on the editor before
                // the fetch, ahead of inflateLayout in onRestComplete.
                Map<String, String> map = GsonHelper.newGson().fromJson(json, new TypeToken<HashMap<String, String>>(){}.getType());
                mApprovalEditor.setFormValues(map);
            }
            int status = LocalPreferences.getInt(mActivity, getWorkReportValItemApiKey() + "status", 0);
            mWrwrdvWorkReportWriteReportType.setStatus((byte) status);
        }
        getWorkReportValItem();
    }

    /**
     * Builds the same fetch request as getWorkReportValItem without sending it, only to reuse its
     * api key as the prefix for draft preferences. The draft key therefore changes with the report
     * id and report value id; an id of 0 is sent as null.
     */
    private String getWorkReportValItemApiKey(){
        WorkReportValIdCommand cmd = new WorkReportValIdCommand();
        cmd.setReportId(mReportId == 0 ? null : mReportId);
        cmd.setReportValId(mReportValId == 0 ? null : mReportValId);
        GetWorkReportValItemRequest request = new GetWorkReportValItemRequest(TaltevoApp.getContext(), cmd);

        return request.getApiKey();
    }

    private void getWorkReportValItem() {
        WorkReportValIdCommand cmd = new WorkReportValIdCommand();
        cmd.setReportId(mReportId == 0 ? null : mReportId);
        cmd.setReportValId(mReportValId == 0 ? null : mReportValId);
        GetWorkReportValItemRequest request = new GetWorkReportValItemRequest(TaltevoApp.getContext(), cmd);
        request.setRestCallback(this);
        request.setId(REQUEST_GET_WORK_REPORT_VAL_ITEM);
        // The request is tagged with toString() so that onDestroyView can cancel it.
        RestRequestManager.addRequest(request.call(), toString());
    }

    /**
     * Creates a new report value. The command matches updateWorkReportVal except for the request
     * class and id. getFormInput reads mAttachments, so this must run only after every upload has
     * finished.
     */
    private void postWorkReportVal() {
        PostWorkReportValCommand cmd = new PostWorkReportValCommand();
        cmd.setReportId(mReportId == 0 ? null : mReportId);
        cmd.setReportValId(mReportValId == 0 ? null : mReportValId);
        // The organization id comes from the current entity context, not from the fetched form.
        cmd.setOrganizationId(EntityHelper.getEntityContextId());
        cmd.setReceiverIds(getReceiverId());
        cmd.setReportTime(mWrwrdvWorkReportWriteReportType.getSelectedTime());
        cmd.setReportType(mReportType);
        cmd.setValues(getFormInput());
        PostWorkReportValRequest request = new PostWorkReportValRequest(TaltevoApp.getContext(), cmd);
        request.setRestCallback(this);
        request.setId(REQUEST_POST_WORK_REPORT_VAL);
        RestRequestManager.addRequest(request.call(), toString());
    }

    private void updateWorkReportVal() {
        PostWorkReportValCommand cmd = new PostWorkReportValCommand();
        cmd.setReportId(mReportId == 0 ? null : mReportId);
        cmd.setReportValId(mReportValId == 0 ? null : mReportValId);
        cmd.setOrganizationId(EntityHelper.getEntityContextId());
        cmd.setReceiverIds(getReceiverId());
        cmd.setReportTime(mWrwrdvWorkReportWriteReportType.getSelectedTime());
        cmd.setReportType(mReportType);
        cmd.setValues(getFormInput());
        UpdateWorkReportValRequest request = new UpdateWorkReportValRequest(TaltevoApp.getContext(), cmd);
        request.setRestCallback(this);
        request.setId(REQUEST_UPDATE_WORK_REPORT_VAL);
        RestRequestManager.addRequest(request.call(), toString());
    }

    private void submitWorkReportVal() {
        // A nonzero report value id means editing, which selects update; otherwise a new value is
        // posted.
        if (mReportValId != null && mReportValId != 0) {
            updateWorkReportVal();
        } else {
            postWorkReportVal();
        }
    }

    private void confirm() {
        // Submission is refused without at least one receiver, before form validation or any
        // upload begins.
        if(mContactList == null || mContactList.size() <= 0){
            ToastManager.show(mActivity, "请设置接收人");
            return;
        }
        if (mApprovalEditor.checkValid()) {
            showProgress("提交中");
            List<SubFormView> subformViews = mApprovalEditor.getSubFormViews();

            // Each SubFormView.commit() that returns true has started an asynchronous commit,
            // which later reports back through AttachmentUploadSuccessEvent. Counting them here is
            // what lets onAttachmentUploadSuccess know when every commit has finished.
            subFormCount = 0;
            boolean beginCommitSubForm;
            for(SubFormView subFormView : subformViews){
                beginCommitSubForm = subFormView.commit();
                if(beginCommitSubForm){
                    subFormCount++;
                }
            }
            // Submits right away only when no upload was queued and no sub-form is committing.
            // Otherwise the last callback to finish triggers the submit.
            if(!attachTransaction()){
                if(subFormCount == 0){
                    submitWorkReportVal();
                }
            }
        }
    }
    /**
     * Resets all upload state, then walks every attachment field. An attachment that already has a
     * content url is recorded at once as finished; any other attachment gets an upload request
     * keyed by a random UUID hash. Returns true when at least one upload was queued. Example:
     * field A holds one uploaded image and field B one local file, so the count goes 1, then 0,
     * then 1, and the flags are [false, true], giving true.
     */
    private boolean attachTransaction() {
        List<Boolean> hasAttachments = new ArrayList<Boolean>();
        mAttachments.clear();
        mAttachMap.clear();
        mFileNames.clear();
        mUploadRequestList.clear();
        mPostUri = null;
        mAttachmentCount = 0;

        int len = mApprovalEditor.getEditAttachmentses().size();
        for(int i = 0; i < len; i++){
            EditAttachments editAttachments = mApprovalEditor.getEditAttachmentses().get(i);
            ArrayList<AttachmentDTO> attachments = editAttachments.getAttachments();
            if(CollectionUtils.isNotEmpty(attachments)){
                // The whole field is counted first and each already-uploaded attachment is
                // subtracted below, so the count ends up equal to the uploads still pending.
                mAttachmentCount += attachments.size();
                for(AttachmentDTO attach : attachments){
                    int key = UUID.randomUUID().hashCode();
                    String contentUrl = attach.getContentUrl();
                    String contentUri = attach.getContentUri();
                    if(!TextUtils.isEmpty(contentUrl)){
                        synchronized (this) {
                            mAttachmentCount--;
                        }
                        ApprovalActivity.AttachmentInfo desc = new ApprovalActivity.AttachmentInfo();
                        desc.targetFieldName = attach.getMetadata();
                        desc.contentType = attach.getContentType();
                        desc.file.setUri(attach.getContentUri());
                        desc.file.setFileName(attach.toString());
                        desc.url = attach.getContentUrl();
                        mAttachments.add(desc);
                        hasAttachments.add(false);
                    }else {
                        UploadRequest request = new UploadRequest(mActivity, contentUri, this);
                        request.setNeedCompress(true);
                        request.setId(key);
                        mAttachMap.put(key, attach);
                        // The file name shown after upload is taken from the local path's last
                        // segment.
                        File file = new File(contentUri);
                        String fileName = file.getName();
                        mFileNames.put(key, fileName);
                        mUploadRequestList.add(request);
                        hasAttachments.add(true);
                    }
                }
                // The head of the queue is started after each attachment field. With several
                // fields holding local files, more than one upload can therefore be running at
                // once; every completion then starts the next queued request.
                if (mUploadRequestList.size() > 0) {
                    UploadRequest request = mUploadRequestList.remove(0);
                    request.call();
                }
            }else {
                hasAttachments.add(false);
            }
        }
        return hasAttachments.contains(true);
    }
    @Override
    public void onUploadComplete(UploadRequest request, UploadRestResponse response) {
        // Callbacks for request ids not in mAttachMap are ignored. This step also starts the next
        // queued upload before recording the current one.
        if(null != mAttachMap){
            if (mAttachMap.containsKey(request.getId())) {
                if (mUploadRequestList.size() > 0) {
                    UploadRequest uRequest = mUploadRequestList.remove(0);
                    uRequest.call();
                }
                synchronized (this) {
                    mAttachmentCount--;
                }
                ApprovalActivity.AttachmentInfo desc = new ApprovalActivity.AttachmentInfo();
                desc.targetFieldName = mAttachMap.get(request.getId()).getMetadata();
                desc.contentType = mAttachMap.get(request.getId()).getContentType();
                desc.file.setUri(response.getResponse().getUri());
                desc.file.setFileName(mFileNames.get(request.getId()));
                // Uses the uri and url returned by the upload response instead of the local path,
                // since getFormInput sends these to the server.
                desc.url = response.getResponse().getUrl();
                mAttachments.add(desc);

                boolean isFile = false;
                if (mAttachMap.get(request.getId()).getContentType().equals(FieldContentType.IMAGE.getCode())
                        || mAttachMap.get(request.getId()).getContentType().equals(FieldContentType.FILE.getCode())) {
                    isFile = true;
                }
                if (mPostUri == null && isFile) {
                    mPostUri = response.getResponse().getUri();
                }
                // Both counters must be zero, because sub-form commits report through a separate
                // event and may finish after the uploads.
                if(mAttachmentCount == 0){
                    if(subFormCount == 0){
                        submitWorkReportVal();
                    }
                }
            }
        }
    }

    @Override
    public void onUploadFailed(UploadRequest request, String error) {
        // Only the failure is reported. No further queued upload is started and mAttachmentCount
        // stays above zero, so the user has to submit again, which lets attachTransaction rebuild
        // everything.
        commitFail();
    }

    /**
     * Runs on the main thread. Each success event counts one sub-form commit as finished, and a
     * failed commit aborts the submit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAttachmentUploadSuccess(AttachmentUploadSuccessEvent event){
        // Events that arrive while the host activity is finishing are ignored.
        if(event != null && !isFinishing()){
            if(event.isSuccess){
                synchronized (this){
                    subFormCount--;
                }
                if(mAttachmentCount == 0 && subFormCount == 0){
                    submitWorkReportVal();
                }
            }else {
                commitFail();
            }
        }
    }
    private void commitFail(){
        hideProgress();
        ToastManager.show(mActivity, "提交失败,请稍后重试.");
    }

    /**
     * 获取输入框的值
     */
    @SuppressWarnings("rawtypes")
    private List<PostApprovalFormItem> getFormInput() {
        // Turns each edit view into one form item. Number, date-time, picker, text and multi-line
        // text values are wrapped as a text value in JSON; sub-forms and files use their own value
        // types; contacts use the view's string as is. Field name and type come from the
        // GeneralFormFieldDTO JSON stored in the view's tag. Views of any other type add nothing.
        List<PostApprovalFormItem> valueDTOs;
        if (mApprovalEditor == null) {
            return new ArrayList<>();
        }
        List<EditView> editViews = mApprovalEditor.getEditViews();
        valueDTOs = new ArrayList<>();
        for (int i = 0, size = editViews.size(); i < size; i++) {
            EditView editView = editViews.get(i);
            if(editView instanceof EditNumberInput){
                GeneralFormFieldDTO dto = GsonHelper.fromJson(((EditNumberInput) editView).getTag(), GeneralFormFieldDTO.class);
                PostApprovalFormItem postApprovalFormItem = new PostApprovalFormItem();
                postApprovalFormItem.setFieldName(dto.getFieldName());
                PostApprovalFormTextValue postApprovalFormTextValue = new PostApprovalFormTextValue();
                postApprovalFormTextValue.setText(editView.getString());
                postApprovalFormItem.setFieldValue(GsonHelper.toJson(postApprovalFormTextValue));
                postApprovalFormItem.setFieldType(dto.getFieldType());
                valueDTOs.add(postApprovalFormItem);
            }else if(editView instanceof EditNewDateTimePicker ){
                GeneralFormFieldDTO dto = GsonHelper.fromJson(((EditNewDateTimePicker) editView).getTag(), GeneralFormFieldDTO.class);
                PostApprovalFormItem postApprovalFormItem = new PostApprovalFormItem();
                postApprovalFormItem.setFieldName(dto.getFieldName());
                PostApprovalFormTextValue postApprovalFormTextValue = new PostApprovalFormTextValue();
                postApprovalFormTextValue.setText(editView.getString());
                postApprovalFormItem.setFieldValue(GsonHelper.toJson(postApprovalFormTextValue));
                postApprovalFormItem.setFieldType(dto.getFieldType());
                valueDTOs.add(postApprovalFormItem);
            }else if(editView instanceof EditPickerInput){
                GeneralFormFieldDTO dto = GsonHelper.fromJson(((EditPickerInput) editView).getTag(), GeneralFormFieldDTO.class);
                PostApprovalFormItem postApprovalFormItem = new PostApprovalFormItem();
                postApprovalFormItem.setFieldName(dto.getFieldName());
                PostApprovalFormTextValue postApprovalFormTextValue = new PostApprovalFormTextValue();
                postApprovalFormTextValue.setText(editView.getString());
                postApprovalFormItem.setFieldValue(GsonHelper.toJson(postApprovalFormTextValue));
                postApprovalFormItem.setFieldType(dto.getFieldType());
                valueDTOs.add(postApprovalFormItem);
            }else if(editView instanceof SubFormView){
                SubFormView subFormView = (SubFormView) editView;
                // A sub-form with null forms is left out of the payload entirely.
                if(subFormView.getForms() != null){
                    GeneralFormFieldDTO dto = GsonHelper.fromJson(((SubFormView) editView).getTag(), GeneralFormFieldDTO.class);
                    PostApprovalFormItem postApprovalFormItem = new PostApprovalFormItem();
                    postApprovalFormItem.setFieldName(dto.getFieldName());
                    PostApprovalFormSubformValue value = new PostApprovalFormSubformValue();
                    value.setForms(subFormView.getForms());
                    postApprovalFormItem.setFieldValue(GsonHelper.toJson(value));
                    postApprovalFormItem.setFieldType(dto.getFieldType());
                    valueDTOs.add(postApprovalFormItem);
                }
            }else if(editView instanceof EditTextInput){
                GeneralFormFieldDTO dto = GsonHelper.fromJson(((EditTextInput) editView).getTag(), GeneralFormFieldDTO.class);
                String tag = dto.getFieldName();
                // A text input whose tag has no field name is skipped.
                if (tag != null) {
                    PostApprovalFormItem postApprovalFormItem = new PostApprovalFormItem();
                    postApprovalFormItem.setFieldName(tag);
                    PostApprovalFormTextValue postApprovalFormTextValue = new PostApprovalFormTextValue();
                    postApprovalFormTextValue.setText(editView.getString());
                    postApprovalFormItem.setFieldValue(GsonHelper.toJson(postApprovalFormTextValue));
                    postApprovalFormItem.setFieldType(dto.getFieldType());
                    valueDTOs.add(postApprovalFormItem);
                }
            }else if(editView instanceof EditTextMultiLineInput){
                GeneralFormFieldDTO dto = GsonHelper.fromJson(((EditTextMultiLineInput) editView).getTag(), GeneralFormFieldDTO.class);
                PostApprovalFormItem postApprovalFormItem = new PostApprovalFormItem();
                postApprovalFormItem.setFieldName(dto.getFieldName());
                PostApprovalFormTextValue postApprovalFormTextValue = new PostApprovalFormTextValue();
                postApprovalFormTextValue.setText(editView.getString());
                postApprovalFormItem.setFieldValue(GsonHelper.toJson(postApprovalFormTextValue));
                postApprovalFormItem.setFieldType(dto.getFieldType());
                valueDTOs.add(postApprovalFormItem);
            } else if(editView instanceof EditAttachments){
                EditAttachments editAttachments = (EditAttachments) editView;
                String tagName = editAttachments.getTagName();
                PostApprovalFormImageValue postApprovalFormImageValue = new PostApprovalFormImageValue();
                postApprovalFormImageValue.setUris(new ArrayList<String>());
                // Image uris come from mAttachments, which attachTransaction and onUploadComplete
                // fill, and are matched to this field by its tag name. Only IMAGE content is
                // added, and the field type is always IMAGE, even when no uri matches.
                for(ApprovalActivity.AttachmentInfo attachmentInfo : mAttachments){
                    if(!TextUtils.isEmpty(attachmentInfo.contentType)){
                        if(attachmentInfo.targetFieldName.equals(tagName)){
                            switch (FieldContentType.fromCode(attachmentInfo.contentType)){
                                case IMAGE:
                                    postApprovalFormImageValue.getUris().add(attachmentInfo.file.getUri());
                                    break;
                            }
                        }
                    }
                }
                PostApprovalFormItem postApprovalFormItem = new PostApprovalFormItem();
                postApprovalFormItem.setFieldName(tagName);
                postApprovalFormItem.setFieldValue(GsonHelper.toJson(postApprovalFormImageValue));
                postApprovalFormItem.setFieldType(GeneralFormFieldType.IMAGE.getCode());
                valueDTOs.add(postApprovalFormItem);
            } else if(editView instanceof EditFile){
                EditFile editFile = (EditFile) editView;
                String tagName = editFile.getTagName();
                PostApprovalFormFileValue postApprovalFormFileValue = new PostApprovalFormFileValue();
                postApprovalFormFileValue.setFiles(new ArrayList<PostApprovalFormFileDTO>());
                postApprovalFormFileValue.setUrls(new ArrayList<String>());
                // File fields use the upload info the view itself holds, not mAttachments, so
                // attachTransaction does not affect them.
                ArrayList<UploadFileInfo> uploadFileInfos = ((EditFile) editView).getUploadFileInfoList();
                for(UploadFileInfo uploadFileInfo : uploadFileInfos){
                    PostApprovalFormFileDTO postApprovalFormFileDTO = new PostApprovalFormFileDTO();
                    postApprovalFormFileDTO.setFileName(uploadFileInfo.getFileName());
                    postApprovalFormFileDTO.setUri(uploadFileInfo.getUri());
                    postApprovalFormFileValue.getFiles().add(postApprovalFormFileDTO);
                    postApprovalFormFileValue.getUrls().add(uploadFileInfo.getUrl());
                }
                PostApprovalFormItem postApprovalFormItem = new PostApprovalFormItem();
                postApprovalFormItem.setFieldName(tagName);
                postApprovalFormItem.setFieldValue(GsonHelper.toJson(postApprovalFormFileValue));
                postApprovalFormItem.setFieldType(GeneralFormFieldType.FILE.getCode());
                valueDTOs.add(postApprovalFormItem);
            } else if (editView instanceof EditEnterpriseContact) {
                final GeneralFormFieldDTO dto = GsonHelper.fromJson(((EditEnterpriseContact) editView).getTag(), GeneralFormFieldDTO.class);
                PostApprovalFormItem postApprovalFormItem = new PostApprovalFormItem();
                postApprovalFormItem.setFieldName(dto.getFieldName());
                // The contact field's string value is sent as the field value directly, without a
                // text wrapper.
                postApprovalFormItem.setFieldValue(editView.getString());
                postApprovalFormItem.setFieldType(dto.getFieldType());
                valueDTOs.add(postApprovalFormItem);
            }
        }

        return valueDTOs;
    }

    /**
     * Returns the user id of each chosen contact in list order, or an empty list when there are
     * none.
     */
    public List<Long> getReceiverId(){
        List<Long> receiverIds = new ArrayList<>();
        if(mContactList != null){
            for(Contact contact : mContactList){
                receiverIds.add(contact.getUserId());
            }
        }
        return receiverIds;
    }
}
