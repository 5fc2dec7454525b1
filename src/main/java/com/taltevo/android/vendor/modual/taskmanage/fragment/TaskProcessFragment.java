/*
 * Lets the user reassign a task and change its status, category and privacy flag, then sends those
 * choices to the server as one processing command. actionActivity puts the task id and the post as
 * JSON into the arguments, and onViewCreated reads them back, builds the option tables and fills
 * the rows from the post. Each row opens a chooser for a result, and onActivityResult stores the
 * chosen value as the matching TextView's tag. Tapping the done action makes complete() read those
 * tags into a ProcessingTaskCommand. The RestCallback methods then show or hide progress, report
 * success by closing the screen, or show selected errors in a dialog.
 */
package com.taltevo.android.vendor.modual.taskmanage.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.contacts.groups.ContactsMultiChooseActivity;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.forum.Post;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.rest.org.ProcessingTaskRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.organization.OrganizationTaskCategory;
import com.taltevo.rest.organization.OrganizationTaskDTO;
import com.taltevo.rest.organization.OrganizationTaskStatus;
import com.taltevo.rest.organization.PrivateFlag;
import com.taltevo.rest.ui.organization.ProcessingTaskCommand;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class TaskProcessFragment extends BaseFragment implements RestCallback{

    /**
     * Argument keys shared by actionActivity, which writes the bundle, and parseArguments, which
     * reads it; the post travels as a JSON string and is rebuilt with GsonHelper.
     */
    private static final String KEY_POST = "key_post";
    private static final String KEY_TASK_ID = "key_task_id";

    /**
     * Request codes that let onActivityResult tell which chooser has returned; each must differ
     * from the others, or one picker's result would be applied to the wrong row.
     */
    private static final int REQUEST_CODE_CHOOSE_PERSON = 1;
    private static final int REQUEST_CODE_STATUS_CHANGE = 2;
    private static final int REQUEST_CODE_TASK_CATEGORY = 3;
    private static final int REQUEST_CODE_PRIVATE_FLAG = 4;

    /**
     * Ids of the four tappable rows, used both to register the shared click listener in
     * initListeners and as case labels in that listener's switch.
     */
    private static final int layoutPersonnelSelectionId = R.id.layout_personnel_selection;
    private static final int layoutStatusChangeId = R.id.layout_status_change;
    private static final int layoutTaskCategoryId = R.id.layout_task_category;
    private static final int layoutPrivateFlagId = R.id.layout_private_flag;

    private TextView mTvProcessPersonName;
    private TextView mTvProcessPersonPhone;
    private TextView mTvProcessStatus;
    private TextView mTvTaskCategory;
    private TextView mTvPrivateFlag;
    /**
     * Each map goes from a server code to the item shown in the chooser, so initViews can find the
     * item for a task's current value. TreeMap keeps keys sorted, so the lists copied from
     * values() in initData run in ascending code order: numeric for the Byte keys, lexicographic
     * for the category strings.
     */
    private Map<Byte, TaskProcessValueChangeFragment.Item> mProcessStatusMap = new TreeMap<>();
    private ArrayList<TaskProcessValueChangeFragment.Item> mValuesProcessStatus;
    private Map<String, TaskProcessValueChangeFragment.Item> mTaskCategoryMap = new TreeMap<>();
    private ArrayList<TaskProcessValueChangeFragment.Item> mValuesTaskCategory;
    private Map<Byte, TaskProcessValueChangeFragment.Item> mPrivateFlagMap = new TreeMap<>();
    private ArrayList<TaskProcessValueChangeFragment.Item> mValuesPrivateFlag;

    /**
     * Set on the outgoing request so onRestComplete and onRestError can recognise its responses by
     * getId().
     */
    private static final int REST_ID_PROCESSING_TASK = 1;

    private Long mTaskId;
    private Post mPost;

    /**
     * Parsed from the post's embedded JSON in initViews and handed unchanged to
     * ProcessingTaskRequest; it stays null when the post has no embedded JSON.
     */
    private OrganizationTaskDTO mOrganizationTaskDTO;

    /**
     * The three value rows pass the full option list and the item currently tagged on their
     * TextView. When nothing is tagged, the first entry of the sorted list is preselected instead.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View view) {
            switch (view.getId()) {
                case layoutPersonnelSelectionId:
                    // Single choice mode, so onActivityResult reads only the first contact
                    // returned under REQUEST_CODE_CHOOSE_PERSON.
                    ContactsMultiChooseActivity.actionActivityForResult(TaskProcessFragment.this, 
                            getResources().getString(R.string.task_manage_personnel_selection), 
                            REQUEST_CODE_CHOOSE_PERSON, 
                            ContactsMultiChooseActivity.ChooseMode.SINGLE.getCode(), 
                            true);
                    break;
                case layoutStatusChangeId:
                    TaskProcessValueChangeFragment.actionActivityForResult(TaskProcessFragment.this,
                            getResources().getString(R.string.task_manage_status_change), 
                            REQUEST_CODE_STATUS_CHANGE, 
                            mValuesProcessStatus, 
                            (TaskProcessValueChangeFragment.Item)mTvProcessStatus.getTag() == null ?
                                    mValuesProcessStatus.get(0) :
                                    (TaskProcessValueChangeFragment.Item)mTvProcessStatus.getTag());
                    break;
                case layoutTaskCategoryId:
                    TaskProcessValueChangeFragment.actionActivityForResult(TaskProcessFragment.this,
                            getResources().getString(R.string.task_manage_category), 
                            REQUEST_CODE_TASK_CATEGORY, 
                            mValuesTaskCategory, 
                            (TaskProcessValueChangeFragment.Item)mTvTaskCategory.getTag() == null ?
                                    mValuesTaskCategory.get(0) : 
                                    (TaskProcessValueChangeFragment.Item)mTvTaskCategory.getTag());
                    break;
                case layoutPrivateFlagId:
                    TaskProcessValueChangeFragment.actionActivityForResult(TaskProcessFragment.this,
                            getResources().getString(R.string.task_manage_private_flag),
                            REQUEST_CODE_PRIVATE_FLAG,
                            mValuesPrivateFlag,
                            (TaskProcessValueChangeFragment.Item)mTvPrivateFlag.getTag() == null ?
                                    mValuesPrivateFlag.get(0) :
                                    (TaskProcessValueChangeFragment.Item)mTvPrivateFlag.getTag());
                    break;
            }
        }
    };

    /**
     * Refuses to open the screen, showing a toast, when either the task id or the post is missing.
     * Otherwise it packs both into arguments and launches this fragment by class name.
     */
    public static void actionActivity(Context context, Long taskId, Post post){
        if (taskId == null || post == null) {
            ToastManager.showToastShort(context, R.string.task_manage_invalid_task);
            return;
        }
        Bundle args = new Bundle();
        args.putLong(KEY_TASK_ID, taskId);
        args.putString(KEY_POST, GsonHelper.toJson(post));
        FragmentLaunch.launch(context, TaskProcessFragment.class.getName(), args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_process, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initData needs nothing, but initViews reads mPost from parseArguments and
        // looks values up in the maps that initData fills.
        parseArguments();
        initData();
        initViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_action_done, menu);
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_action_done:
                complete();
                return true;
            default:
                return super.onOptionsItemMildSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_PERSON:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String json = data.getStringExtra("key_contact_choose_list");
                    Gson gson = GsonHelper.newGson();
                    // The extra holds a JSON array of contacts, so a TypeToken supplies the
                    // generic list type for Gson. A null, empty or null-first list breaks out and
                    // keeps the previous person.
                    ArrayList<Contact> contacts = gson.fromJson(json, new TypeToken<ArrayList<Contact>>(){}.getType());
                    if (contacts == null || contacts.size() <= 0 || contacts.get(0) == null) {
                        break;
                    }
                    Contact contact = contacts.get(0);
                    mTvProcessPersonName.setText(contact.getDisplayName());
                    // The tag holds the user id, which complete() later casts to Long and rejects
                    // when it is null or 0.
                    mTvProcessPersonName.setTag(contact.getUserId());
                    mTvProcessPersonPhone.setText(contact.getPhone());
                    // Hides the phone line when the contact has no phone text, so an empty row is
                    // not shown.
                    mTvProcessPersonPhone.setVisibility(Utils.isNullString(mTvProcessPersonPhone.getText().toString()) ? View.GONE : View.VISIBLE);
                }
                break;
            case REQUEST_CODE_STATUS_CHANGE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Replaces the previous tag, so the next opening of this chooser preselects
                    // the value picked now.
                    TaskProcessValueChangeFragment.Item item = data.getParcelableExtra(TaskProcessValueChangeFragment.KEY_RETURN_VALUE);
                    mTvProcessStatus.setText(item.getName());
                    mTvProcessStatus.setTag(item);
                }
                break;
            case REQUEST_CODE_TASK_CATEGORY:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    TaskProcessValueChangeFragment.Item item = data.getParcelableExtra(TaskProcessValueChangeFragment.KEY_RETURN_VALUE);
                    mTvTaskCategory.setText(item.getName());
                    mTvTaskCategory.setTag(item);
                }
                break;
            case REQUEST_CODE_PRIVATE_FLAG:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    TaskProcessValueChangeFragment.Item item = data.getParcelableExtra(TaskProcessValueChangeFragment.KEY_RETURN_VALUE);
                    mTvPrivateFlag.setText(item.getName());
                    mTvPrivateFlag.setTag(item);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Bundle.getLong returns 0 when the key is absent. An empty post string leaves mPost null, and
     * initViews then keeps only its defaults.
     */
    private void parseArguments(){
        Bundle args = getArguments();
        mTaskId = args.getLong(KEY_TASK_ID);
        String postJsonStr = args.getString(KEY_POST);
        if (!Utils.isNullString(postJsonStr)) {
            mPost = GsonHelper.fromJson(postJsonStr, Post.class);
        }
    }

    /**
     * Fills the rows in layers. Category and privacy get default tags first. Values from the post
     * then override them only when they map to a known item, so an unrecognised code keeps the
     * default.
     */
    private void initViews(){

        setTitle(R.string.task_manage_action_process);

        mTvProcessPersonName = (TextView) findViewById(R.id.tv_process_person_name);
        mTvProcessPersonPhone = (TextView) findViewById(R.id.tv_process_person_phone);
        mTvProcessStatus = (TextView) findViewById(R.id.tv_process_status);
        mTvTaskCategory = (TextView) findViewById(R.id.tv_task_category);
        mTvPrivateFlag = (TextView) findViewById(R.id.tv_private_flag);

        // The defaults are set as tags only. They decide what complete() sends and what each
        // chooser preselects until the user or the post supplies another item.
        mTvTaskCategory.setTag(mTaskCategoryMap.get(OrganizationTaskCategory.PUBLIC_AREA.getCode()));
        mTvPrivateFlag.setTag(mPrivateFlagMap.get(PrivateFlag.PRIVATE.getCode()));

        if (mPost != null && mPost.getPostDTO() != null) {
            Byte privateFlag = mPost.getPostDTO().getPrivateFlag();
            if (privateFlag != null) {
                TaskProcessValueChangeFragment.Item privateFlagItem = mPrivateFlagMap.get(privateFlag);
                if (privateFlagItem != null) {
                    mTvPrivateFlag.setTag(privateFlagItem);
                    mTvPrivateFlag.setText(privateFlagItem.getName());
                }
            }
            if (!Utils.isNullString(mPost.getPostDTO().getEmbeddedJson())) {
                mOrganizationTaskDTO = GsonHelper.fromJson(mPost.getPostDTO().getEmbeddedJson(), OrganizationTaskDTO.class);
                // A null name or phone is shown as empty text. The tag takes the DTO's target id
                // as is, so a null id leaves complete() showing the no-personnel toast.
                mTvProcessPersonName.setText(mOrganizationTaskDTO.getTargetName() == null ? "" : mOrganizationTaskDTO.getTargetName());
                mTvProcessPersonName.setTag(mOrganizationTaskDTO.getTargetId());
                mTvProcessPersonPhone.setText(mOrganizationTaskDTO.getTargetToken() == null ? "" : mOrganizationTaskDTO.getTargetToken());
                mTvProcessPersonPhone.setVisibility(Utils.isNullString(mTvProcessPersonPhone.getText().toString()) ? View.GONE : View.VISIBLE);

                // Status has no default tag. Without a known status, complete() sends UNPROCESSED
                // and the chooser preselects the first sorted entry.
                Byte taskStatus = mOrganizationTaskDTO.getTaskStatus();
                if (taskStatus != null) {
                    TaskProcessValueChangeFragment.Item taskStatusItem = mProcessStatusMap.get(taskStatus);
                    if (taskStatusItem != null) {
                        mTvProcessStatus.setTag(taskStatusItem);
                        mTvProcessStatus.setText(taskStatusItem.getName());
                    }
                }

                // Category is matched by its string code, which is the key of mTaskCategoryMap.
                String taskCategory = mOrganizationTaskDTO.getTaskCategory();
                if (!Utils.isNullString(taskCategory)) {
                    TaskProcessValueChangeFragment.Item taskCategoryItem = mTaskCategoryMap.get(taskCategory);
                    if (taskCategoryItem != null) {
                        mTvTaskCategory.setTag(taskCategoryItem);
                        mTvTaskCategory.setText(taskCategoryItem.getName());
                    }
                }
            }
        }

        // Listeners are attached last, once every row's tag and the option lists are ready for the
        // click handler.
        initListeners();
    }

    private void initListeners() {
        setOnClickListener(layoutPersonnelSelectionId);
        setOnClickListener(layoutStatusChangeId);
        setOnClickListener(layoutTaskCategoryId);
        setOnClickListener(layoutPrivateFlagId);
    }

    /**
     * Attaches the single shared listener, whose switch on view id picks the chooser to open.
     */
    private void setOnClickListener(int ResId) {
        findViewById(ResId).setOnClickListener(mMildClickListener);
    }

    /**
     * Status and privacy items use their byte code widened to long as the item id, so complete()
     * can narrow it back. For example, a code of 2 becomes 2L here and (byte)2 again in
     * complete().
     */
    private void initData() {

        mProcessStatusMap.put(OrganizationTaskStatus.UNPROCESSED.getCode(),
                new TaskProcessValueChangeFragment.Item((long)OrganizationTaskStatus.UNPROCESSED.getCode(), getString(R.string.task_manage_status_pending)));
        mProcessStatusMap.put(OrganizationTaskStatus.PROCESSING.getCode(),
                new TaskProcessValueChangeFragment.Item((long)OrganizationTaskStatus.PROCESSING.getCode(), getString(R.string.task_manage_status_processing)));
        mProcessStatusMap.put(OrganizationTaskStatus.PROCESSED.getCode(),
                new TaskProcessValueChangeFragment.Item((long)OrganizationTaskStatus.PROCESSED.getCode(), getString(R.string.task_manage_status_complete)));
        mProcessStatusMap.put(OrganizationTaskStatus.OTHER.getCode(),
                new TaskProcessValueChangeFragment.Item((long)OrganizationTaskStatus.OTHER.getCode(), getString(R.string.task_manage_status_closed)));
        mValuesProcessStatus = new ArrayList<>(mProcessStatusMap.values());


        // Category items carry ids 0 and 1 rather than their codes, with the string code as the
        // third argument. complete() therefore reads the category through getExtraJson(), not
        // through getId().
        mTaskCategoryMap.put(OrganizationTaskCategory.PUBLIC_AREA.getCode(),
                new TaskProcessValueChangeFragment.Item((long)0, getString(R.string.task_manage_category_public), OrganizationTaskCategory.PUBLIC_AREA.getCode()));
        mTaskCategoryMap.put(OrganizationTaskCategory.PRIVATE_OWNER.getCode(),
                new TaskProcessValueChangeFragment.Item((long)1, getString(R.string.task_manage_category_private), OrganizationTaskCategory.PRIVATE_OWNER.getCode()));
        mValuesTaskCategory = new ArrayList<>(mTaskCategoryMap.values());

        mPrivateFlagMap.put(PrivateFlag.PUBLIC.getCode(),
                new TaskProcessValueChangeFragment.Item((long)PrivateFlag.PUBLIC.getCode(), getString(R.string.task_manage_private_flag_public)));
        mPrivateFlagMap.put(PrivateFlag.PRIVATE.getCode(),
                new TaskProcessValueChangeFragment.Item((long)PrivateFlag.PRIVATE.getCode(), getString(R.string.task_manage_private_flag_private)));
        mValuesPrivateFlag = new ArrayList<>(mPrivateFlagMap.values());
    }

    /**
     * Collects each value from its row's tag and falls back to a fixed default when a tag is null.
     * The person check comes after collection and stops the request when no person is set.
     */
    private void complete() {
        Long targetId = null;
        if (mTvProcessPersonName.getTag() != null) {
            targetId = (Long)mTvProcessPersonName.getTag();
        }

        byte taskStatus = OrganizationTaskStatus.UNPROCESSED.getCode();
        if (mTvProcessStatus.getTag() != null) {
            // Narrowing is exact here because the item ids were built from byte codes in initData.
            taskStatus = (byte)((TaskProcessValueChangeFragment.Item)mTvProcessStatus.getTag()).getId();
        }

        String taskCategory = OrganizationTaskCategory.PUBLIC_AREA.getCode();
        if (mTvTaskCategory.getTag() != null) {
            taskCategory = ((TaskProcessValueChangeFragment.Item)mTvTaskCategory.getTag()).getExtraJson();
        }

        byte privateFlag = PrivateFlag.PRIVATE.getCode();
        if (mTvPrivateFlag.getTag() != null) {
            privateFlag = (byte)((TaskProcessValueChangeFragment.Item)mTvPrivateFlag.getTag()).getId();
        }

        // An id of 0 is treated like a missing person, so the command is never sent without a
        // nonzero user id.
        if (targetId == null || targetId == 0) {
            ToastManager.showToastShort(getActivity(), R.string.toast_no_personnel_selected);
            return;
        }

        ProcessingTaskCommand cmd = new ProcessingTaskCommand();
        cmd.setTaskId(mTaskId);
        cmd.setUserId(targetId);
        cmd.setTaskStatus(taskStatus);
        cmd.setTaskCategory(taskCategory);
        cmd.setPrivateFlag(privateFlag);
        // The command also carries the current scene token from SceneHelper alongside the chosen
        // values.
        cmd.setSceneToken(SceneHelper.getToken());
        processingTask(cmd);
    }

    private void processingTask(ProcessingTaskCommand cmd){
        // The request also receives the original task DTO, which may be null, together with the
        // command.
        ProcessingTaskRequest request = new ProcessingTaskRequest(getActivity(), cmd, mOrganizationTaskDTO);
        request.setId(REST_ID_PROCESSING_TASK);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()){
            case REST_ID_PROCESSING_TASK:
                ToastManager.showToastShort(getActivity(), R.string.toast_do_success);
                getActivity().finish();
                return true;
        }
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        // Only these four error codes with a non-empty description are shown in a dialog and
        // reported as handled. Every other error, or an empty description, returns false.
        switch (request.getId()){
            case REST_ID_PROCESSING_TASK:
                if (errorCode == 100001 
                        || errorCode == 100201 
                        || errorCode == 100202 
                        || errorCode == 100203) {
                    if (!Utils.isNullString(errorDescription)) {
                        showConfirmDialog(errorDescription);
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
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

    /**
     * Shows the server's message with an empty title and a single confirm button. The button has
     * no listener, so pressing it only dismisses the dialog.
     */
    private void showConfirmDialog(String content) {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setTitle("")
                .setMessage(content)
                .setPositiveButton(R.string.button_confirm, null)
                .create();
        alertDialog.show();
    }
}
