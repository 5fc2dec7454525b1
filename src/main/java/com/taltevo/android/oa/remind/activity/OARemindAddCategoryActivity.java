/*
 * Lets the user create or edit a reminder category: a name, one colour from a row of swatches, and
 * a list of contacts it is shared with. Intent extras seed the fields. The swatch row is rebuilt
 * from a server colour list, and a contact picker adds members to the list shown in the grid. The
 * done menu item sends a create-or-update request and the delete link sends a delete request. Each
 * reply arrives through the RestCallback methods, dispatched on the request id; on success the
 * activity posts an EventBus event, sets its result and finishes. Every request is tagged with
 * this.toString(), and onDestroy cancels by that same tag.
 */
package com.taltevo.android.oa.remind.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.contacts.groups.ContactsMultiChooseActivity;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.oa.remind.adapter.OARemindContactChooseListAdapter;
import com.taltevo.android.oa.remind.event.OARemindCategoryChangedEvent;
import com.taltevo.android.oa.remind.rest.CreateOrUpdateRemindCategoryRequest;
import com.taltevo.android.oa.remind.rest.DeleteRemindCategoryRequest;
import com.taltevo.android.oa.remind.rest.GetRemindCategoryColorsRequest;
import com.taltevo.android.oa.remind.widget.OARemindColorView;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.NoScrollGridView;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.remind.CreateOrUpdateRemindCategoryCommand;
import com.taltevo.rest.remind.DeleteRemindCategoryCommand;
import com.taltevo.rest.remind.GetRemindCategoryColorsResponse;
import com.taltevo.rest.remind.GetRemindCategoryColorsRestResponse;
import com.taltevo.rest.remind.ShareMemberDTO;
import com.taltevo.rest.remind.ShareMemberSourceType;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>OA 日程</p>
 */
public class OARemindAddCategoryActivity extends BaseFragmentActivity implements RestCallback {

    /**
     * Extra keys the caller fills. The id is read as a long with -1 meaning absent, the members
     * extra is a JSON array of ShareMemberDTO, and deny-delete hides the delete link when editing.
     */
    public static final String KEY_REMIND_CATEGORY_ID = "remind_category_id";
    public static final String KEY_REMIND_CATEGORY_NAME = "remind_category_name";
    public static final String KEY_REMIND_CATEGORY_COLOR = "remind_category_color";
    public static final String KEY_REMIND_CATEGORY_MEMBERS = "remind_category_members";
    public static final String KEY_REMIND_CATEGORY_DENY_DELETE = "remind_category_deny_delete";
    private EditText mEtOARemindCategoryName;
    private NoScrollGridView mNsgvOARemindMembers;
    private LinearLayout mLlOARemindColorContainer;
    private TextView mTvRemindCategoryDelete;

    private OARemindContactChooseListAdapter mOaRemindContactChooseListAdapter;
    /**
     * Single member list for the whole screen: filled from the extras, extended by the picker,
     * shown by the adapter and converted back to ShareMemberDTO on submit.
     */
    private List<Contact> mContactList = new ArrayList<>();
    /**
     * Built on the first delete tap and reused for later taps.
     */
    private BottomDialog mDeleteRemindCategoryBottomDialog;

    /**
     * Both this and REQUEST_CODE_ADD_CONTACTS equal 1 without clashing: this one is matched
     * against request.getId() in the REST callbacks, the other against the requestCode in
     * onActivityResult.
     */
    private static final int REQUEST_GET_REMIND_CATEGORY_COLORSS = 1;
    private static final int REQUEST_CODE_ADD_CONTACTS = 1;
    private static final int REQUEST_CREATE_OR_UPDATE_REMIND_CATEGORY = 2;
    private static final int REQUEST_DELETE_REMIND_CATEGORY = 3;

    //传进来的参数
    private Long mRemindCategoryId;
    /**
     * The name the screen opened with; afterTextChanged compares the edited text against it.
     */
    private String mRemindCategoryName;
    /**
     * Colour sent on submit: null when no extra was given, "" after tapping the uncoloured swatch,
     * otherwise the tag of the tapped swatch.
     */
    private String mRemindCategoryColor;


    private boolean mDenyDelete; //是否禁止删除，默认值为false，可以删除

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oa_remind_add_category);
        // Order matters: the fields must be parsed before initData reads them, and the adapter and
        // text watcher must exist before initData uses them.
        initialize();
    }

    @Override
    protected void onDestroy() {
        // Uses the same tag that every addRequest call here passes, so replies for cancelled
        // requests do not reach a destroyed activity.
        RestRequestManager.cancelAll(this.toString());
        super.onDestroy();
    }

    private void initialize() {
        parseArgument();
        initViews();
        initListener();
        initData();
    }

    private void parseArgument() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle != null) {
            // -1 leaves mRemindCategoryId null. Every edit-mode check tests for a non-null id
            // greater than 0, so a missing, zero or negative id all mean create.
            long categoryId = bundle.getLong(KEY_REMIND_CATEGORY_ID, -1);
            if(categoryId != -1) {
                mRemindCategoryId = categoryId;
            }
            mRemindCategoryName = bundle.getString(KEY_REMIND_CATEGORY_NAME, "");
            mRemindCategoryColor = bundle.getString(KEY_REMIND_CATEGORY_COLOR, null);
            String remindMembers = bundle.getString(KEY_REMIND_CATEGORY_MEMBERS, null);
            // The list is cleared and refilled only when the JSON is present and parses to a
            // non-empty list; otherwise it stays as initialised.
            if(!Utils.isNullString(remindMembers)){
                List<ShareMemberDTO> shareMemberDTOList = GsonHelper.fromJson(remindMembers, new TypeToken<List<ShareMemberDTO>>() {}.getType());
                mContactList.clear();
                if(shareMemberDTOList != null && shareMemberDTOList.size() > 0) {
                    mContactList.addAll(getContactList(shareMemberDTOList));
                }
            }

            mDenyDelete = bundle.getBoolean(KEY_REMIND_CATEGORY_DENY_DELETE, false);
        }
    }

    private void initViews() {
        mEtOARemindCategoryName = (EditText) findViewById(R.id.et_oa_remind_category_name);
        // The colour row starts with just the uncoloured swatch until the colour request answers.
        mLlOARemindColorContainer = (LinearLayout) findViewById(R.id.linear_oa_remind_color_container);
        mNsgvOARemindMembers = (NoScrollGridView) findViewById(R.id.nsgv_oa_remind_members);
        mTvRemindCategoryDelete = (TextView) findViewById(R.id.tv_oa_remind_category_delete);

        //添加默认无颜色的分类
        addDefaultColorView();
    }

    private void initListener() {
        mOaRemindContactChooseListAdapter = new OARemindContactChooseListAdapter();
        mOaRemindContactChooseListAdapter.setOnAddContactsClickListener(new OARemindContactChooseListAdapter.OnAddContactsClickListener() {
            @Override
            public void onAddContactsClick() {
                // Passes the current members' detail ids as strings so the picker opens with them
                // already chosen.
                ArrayList<String> mChosenIdList = new ArrayList<String>();
                if (mContactList != null) {
                    for (Contact contact : mContactList) {
                        mChosenIdList.add(String.valueOf(contact.getDetailId()));
                    }
                }

                // The chosen contacts come back in onActivityResult under
                // REQUEST_CODE_ADD_CONTACTS.
                ContactsMultiChooseActivity.actionActivityForResult(OARemindAddCategoryActivity.this, REQUEST_CODE_ADD_CONTACTS,
                        mChosenIdList, ContactsMultiChooseActivity.Type.NORMAL.getCode(), false, (byte) 0, null, true);
            }
        });
        mEtOARemindCategoryName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Moves the cursor to the end after each change, including the setText in
                // initData.
                mEtOARemindCategoryName.setSelection(mEtOARemindCategoryName.getText().toString().length());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Asks for onPrepareOptionsMenu to run again, so the done button follows whether
                // the name is empty. An empty name refreshes it even when it is the original name.
                if(!mEtOARemindCategoryName.getText().toString().equals(mRemindCategoryName)
                        || Utils.isNullString(mEtOARemindCategoryName.getText().toString())) {
                    invalidateOptionsMenu();
                }
            }
        });
        mTvRemindCategoryDelete.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // Only the item with id 2 starts the delete. It shows progress first; the REST
                // callbacks hide it.
                if(mDeleteRemindCategoryBottomDialog == null) {
                    ArrayList<BottomDialogItem> dialogItems = new ArrayList<>();
                    dialogItems.add(new BottomDialogItem(1, "分类中的所有日程将被删除", 2));
                    dialogItems.add(new BottomDialogItem(2, "确认删除", 1));
                    mDeleteRemindCategoryBottomDialog = new BottomDialog(OARemindAddCategoryActivity.this, dialogItems, new BottomDialog.OnBottomDialogClickListener() {
                        @Override
                        public void onClick(BottomDialogItem item) {
                            if(item.getId() == 2) {
                                showProgress("删除中");
                                deleteRemindCategory();
                            }
                        }
                    });
                }
                mDeleteRemindCategoryBottomDialog.show();
            }
        });
    }

    private void initData() {
        // The watcher is already attached, but the text equals mRemindCategoryName here, so it
        // does not refresh the menu unless the name is empty.
        mEtOARemindCategoryName.setText(mRemindCategoryName);
        // The adapter and the grid are wired here rather than in initListener, once mContactList
        // has been filled by parseArgument.
        mOaRemindContactChooseListAdapter.setContactList(mContactList);
        mNsgvOARemindMembers.setAdapter(mOaRemindContactChooseListAdapter);

        // Edit mode is a positive id. The delete link shows only in edit mode when deny-delete is
        // false, so a new category never offers delete.
        if(mRemindCategoryId != null && mRemindCategoryId > 0) {
            setTitle("编辑分类");
            if(mDenyDelete) {
                mTvRemindCategoryDelete.setVisibility(View.GONE);
            } else {
                mTvRemindCategoryDelete.setVisibility(View.VISIBLE);
            }
        } else {
            mTvRemindCategoryDelete.setVisibility(View.GONE);
        }

        // Requested last, so the swatches that arrive can preselect the mRemindCategoryColor
        // parsed above.
        getRemindCategoryColors();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The resultCode is not checked; any non-null result from the picker is merged.
        if(requestCode == REQUEST_CODE_ADD_CONTACTS && data != null) {
            String contactListStr = data.getStringExtra("key_contact_choose_list");
            if(!TextUtils.isEmpty(contactListStr)){
                // The merge only adds. A contact is skipped when mContactList.contains reports it
                // present, and members missing from the returned list stay in place.
                List<Contact> list = GsonHelper.newGson().fromJson(contactListStr, new com.google.gson.reflect.TypeToken<ArrayList<Contact>>(){}.getType());
                if(list != null && list.size() > 0) {
                    for (Contact contact : list) {
                        if(!mContactList.contains(contact)) {
                            mContactList.add(contact);
                        }
                    }
                }

                // Re-sets the same list and notifies the adapter so the grid redraws with the new
                // members.
                mOaRemindContactChooseListAdapter.setContactList(mContactList);
                mOaRemindContactChooseListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reached only from the dialog, which is reachable only in edit mode, so mRemindCategoryId is
     * set here.
     */
    private void deleteRemindCategory() {
        DeleteRemindCategoryCommand command = new DeleteRemindCategoryCommand();
        command.setId(mRemindCategoryId);
        command.setOwnerId(EntityHelper.getEntityContextId());
        DeleteRemindCategoryRequest deleteRemindCategoryRequest = new DeleteRemindCategoryRequest(TaltevoApp.getContext(), command);
        deleteRemindCategoryRequest.setId(REQUEST_DELETE_REMIND_CATEGORY);
        deleteRemindCategoryRequest.setRestCallback(this);
        RestRequestManager.addRequest(deleteRemindCategoryRequest.call(), this.toString());
    }

    private void getRemindCategoryColors() {
        GetRemindCategoryColorsRequest request = new GetRemindCategoryColorsRequest(TaltevoApp.getContext());
        request.setId(REQUEST_GET_REMIND_CATEGORY_COLORSS);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), this.toString());
    }

    private void createOrUpdateRemindCategory() {
        CreateOrUpdateRemindCategoryCommand command = new CreateOrUpdateRemindCategoryCommand();
        // A null id sends a create; an existing id sends an update of that category.
        command.setId(mRemindCategoryId);
        command.setName(mEtOARemindCategoryName.getText().toString());
        command.setColour(mRemindCategoryColor);
        command.setOwnerId(EntityHelper.getEntityContextId());
        // Uses whatever members are in the list when done is tapped, converted by getMemberList.
        List<ShareMemberDTO> members = getMemberList(mContactList);
        command.setShareToMembers(members);
        CreateOrUpdateRemindCategoryRequest request = new CreateOrUpdateRemindCategoryRequest(TaltevoApp.getContext(), command);
        request.setId(REQUEST_CREATE_OR_UPDATE_REMIND_CATEGORY);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), this.toString());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Detaches this activity from the request before it handles the reply.
        request.setRestCallback(null);
        switch (request.getId()) {
            case REQUEST_GET_REMIND_CATEGORY_COLORSS: {
                GetRemindCategoryColorsResponse response1 = ((GetRemindCategoryColorsRestResponse)response).getResponse();
                List<String> colors = response1.getColours();
                // addDefaultColorView clears the row, so the reply replaces rather than duplicates
                // the swatches. Empty colour strings are skipped. For example, an incoming colour
                // "c" and a reply ["", "c"] give the uncoloured swatch plus one swatch "c", and
                // "c" ends up selected.
                addDefaultColorView();
                if(colors != null && colors.size() > 0) {
                    for (String color : colors) {
                        if(!Utils.isNullString(color)){
                            addColorView(color);
                        }
                    }
                }
            }
            break;
            case REQUEST_CREATE_OR_UPDATE_REMIND_CATEGORY: {
                // The event type is derived from the sent command: an id of 5 gives 2 (edit), a
                // null id gives 1 (create). Delete below always sends 3.
                CreateOrUpdateRemindCategoryCommand command = (CreateOrUpdateRemindCategoryCommand) request.getCommand();
                Long categoryId = command.getId();
                OARemindCategoryChangedEvent changedEvent = new OARemindCategoryChangedEvent();
                if(categoryId != null && categoryId > 0) {
                    changedEvent.setChangedType((byte) 2);
                } else {
                    changedEvent.setChangedType((byte) 1);
                }
                EventBus.getDefault().post(changedEvent);
                hideProgress();
                setResult(RESULT_OK);
                finish();
            }
            break;
            case REQUEST_DELETE_REMIND_CATEGORY:{
                OARemindCategoryChangedEvent changedEvent = new OARemindCategoryChangedEvent((byte) 3);
                EventBus.getDefault().post(changedEvent);
                hideProgress();
                Intent data = new Intent();
                // Returns the deleted id to the caller together with RESULT_OK.
                data.putExtra(KEY_REMIND_CATEGORY_ID, ((DeleteRemindCategoryCommand) request.getCommand()).getId());
                setResult(RESULT_OK, data);
                finish();
            }
            break;
        }
        return false;
    }

    /**
     * <p>添加一个颜色的view</p>
     * @param color
     */
    private void addColorView(String color) {
        OARemindColorView colorView = new OARemindColorView(this);
        // The tag carries the colour string so the click handler can read it back from the view.
        colorView.setTag(color);
        colorView.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                mRemindCategoryColor = (String) v.getTag();
                setColorSelected(v);
            }
        });
        colorView.setColor(color);

        mLlOARemindColorContainer.addView(colorView);

        // The params are read after addView because the container supplies LinearLayout params
        // when the view is added; the swatch then gets a 16 dp left margin.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)colorView.getLayoutParams();
        layoutParams.setMargins(StaticUtils.dpToPixel(16), 0, 0, 0);
        colorView.setLayoutParams(layoutParams);

        // Preselects the swatch matching the colour the screen opened with, which clears the
        // default swatch's selection.
        if(color.equals(mRemindCategoryColor)) {
            setColorSelected(colorView);
        }
    }

    /**
     * <p>添加默认的颜色view，无颜色</p>
     */
    private void addDefaultColorView() {
        // Clearing first means each call leaves exactly one swatch, the uncoloured one. It runs at
        // start-up and again on every colour reply, error or quit.
        mLlOARemindColorContainer.removeAllViews();
        OARemindColorView colorView = new OARemindColorView(this);
        colorView.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // An empty string is what gets sent when no colour is chosen.
                mRemindCategoryColor = "";
                setColorSelected(v);
            }
        });
        // Marked selected visually only; mRemindCategoryColor is left unchanged until a swatch is
        // tapped.
        colorView.setSelected(true);
        mLlOARemindColorContainer.addView(colorView);
    }

    /**
     * <p>设置选择的颜色</p>
     * @param view
     */
    private void setColorSelected(View view) {
        // Keeps a single selection by clearing every child before selecting the tapped view.
        int childCount = mLlOARemindColorContainer.getChildCount();
        for(int i = 0; i < childCount; i++) {
            View v = mLlOARemindColorContainer.getChildAt(i);
            v.setSelected(false);
        }
        view.setSelected(true);
    }

    @Override
    public boolean onRestError(RestRequestBase request, int error, String message) {
        request.setRestCallback(null);
        switch (request.getId()) {
            case REQUEST_GET_REMIND_CATEGORY_COLORSS:
                // On failure the row falls back to just the uncoloured swatch.
                addDefaultColorView();
                break;
            case REQUEST_CREATE_OR_UPDATE_REMIND_CATEGORY: {
                hideProgress();
                switch (error) {
                    // This error code gets its own message. Other codes get a save or add failure
                    // message, chosen by the same edit-mode check as elsewhere.
                    case 10000:
                        ToastManager.show(this, "分类名称已存在");
                        break;
                    default:
                        if(mRemindCategoryId != null && mRemindCategoryId > 0) {
                            ToastManager.show(this, "保存失败");
                        } else {
                            ToastManager.show(this, "添加失败");
                        }
                        break;
                }
            }
            break;
            case REQUEST_DELETE_REMIND_CATEGORY: {
                hideProgress();
                switch (error) {
                    // This delete error code gets its own message; any other code shows the
                    // generic delete failure.
                    case 10003:
                        ToastManager.show(this, "最后一个分类不能删除");
                        break;
                    default:
                        ToastManager.show(this, "删除失败");
                        break;
                }
            }
            break;
        }

        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // Only QUIT is handled. It gets the same clean-up as an error but shows only the generic
        // messages.
        switch(state) {
            case QUIT:
                request.setRestCallback(null);
                switch (request.getId()) {
                    case REQUEST_GET_REMIND_CATEGORY_COLORSS:
                        addDefaultColorView();
                        break;
                    case REQUEST_CREATE_OR_UPDATE_REMIND_CATEGORY:{
                        hideProgress();
                        if(mRemindCategoryId != null && mRemindCategoryId > 0) {
                            ToastManager.show(this, "保存失败");
                        } else {
                            ToastManager.show(this, "添加失败");
                        }
                    }
                    break;
                    case REQUEST_DELETE_REMIND_CATEGORY: {
                        hideProgress();
                        ToastManager.show(this, "删除失败");
                    }
                    break;
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_oa_remind_category_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_action_done:
                // Hides the keyboard before the progress dialog. The progress text depends on edit
                // mode, and progress is hidden again in whichever callback ends the request.
                hideSoftInputFromWindow();
                if(mRemindCategoryId != null && mRemindCategoryId > 0) {
                    showProgress("保存中");
                } else {
                    showProgress("添加中");
                }
                createOrUpdateRemindCategory();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * <p>获取下发的参数为分享人员列表</p>
     * @param contactList
     * @return
     */
    public List<ShareMemberDTO> getMemberList(List<Contact> contactList) {
        // Each contact becomes one member of type MEMBER_DETAIL, with the detail id as source id
        // and its name and avatar copied over; an empty list gives an empty result.
        List<ShareMemberDTO> members = new ArrayList<>();
        for (Contact contact : contactList) {
            ShareMemberDTO member = new ShareMemberDTO();
            member.setSourceId(contact.getDetailId());
            member.setSourceName(contact.getDisplayName());
            member.setSourceType(ShareMemberSourceType.MEMBER_DETAIL.getCode());
            member.setContactAvatar(contact.getAvatar());
            members.add(member);
        }

        return members;
    }

    /**
     * <p>将后台返回的分享人员列表转换成Contact的列表形式</p>
     * @param shareMemberDTOList
     */
    public List<Contact> getContactList(List<ShareMemberDTO> shareMemberDTOList) {
        // The inverse of getMemberList. The source id fills both id and detailId, so
        // onAddContactsClick can report these members to the picker through getDetailId.
        List<Contact> contactList = new ArrayList<>();
        for (ShareMemberDTO shareMemberDTO : shareMemberDTOList) {
            Contact contact = new Contact();
            contact.setId(shareMemberDTO.getSourceId());
            contact.setDetailId(shareMemberDTO.getSourceId());
            contact.setDisplayName(shareMemberDTO.getSourceName());
            contact.setAvatar(shareMemberDTO.getContactAvatar());

            contactList.add(contact);
        }
        return contactList;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Done is enabled only while the name field is non-empty; the text watcher's
        // invalidateOptionsMenu calls make this run again. A missing field also counts as
        // disabled.
        MenuItem menuItem = menu.findItem(R.id.menu_action_done);
        if(menuItem != null) {
            if(mEtOARemindCategoryName != null && !Utils.isNullString(mEtOARemindCategoryName.getText().toString())) {
                menuItem.setEnabled(true);
            } else {
                menuItem.setEnabled(false);
            }
        }
        return true;
    }
}
