/*
 * Shows one contact's profile card and lets the viewer dial, copy or save the contact's details,
 * start a conversation, or open the edit screen. onCreateView runs initialize, which reads the
 * arguments, binds views, wires listeners and then starts two requests: the contact load (by
 * detail id, or by user id within an organization) and an admin check. The two responses can
 * arrive in either order and share mIsAdmin, mVisibleFlag and mUserId, so both end in
 * updatePrivateInfo, and the edit menu item is set both when the menu is created and when the
 * admin result arrives. Progress tracks the loading, empty, error and blocked states, and its
 * error callback issues the load again. Every request is tagged with the fragment's toString, so
 * onDestroyView can cancel them all.
 */
package com.taltevo.android.contacts.fragment;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.contacts.ContactHelper;
import com.taltevo.android.contacts.activity.ContactEditActivity;
import com.taltevo.android.contacts.rest.CheckContactAdminRequest;
import com.taltevo.android.contacts.rest.GetContactInfoByUserIdRequest;
import com.taltevo.android.contacts.rest.GetRelevantContactInfoRequest;
import com.taltevo.android.contacts.widget.view.DepartmentView;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.gallery.ImageViewerActivity;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.nirvana.base.BaseFragment;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.tools.DeviceUtils;
import com.taltevo.android.tools.PermissionUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.ToastManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.organization.OrganizationDTO;
import com.taltevo.rest.ui.user.CheckContactAdminCommand;
import com.taltevo.rest.ui.user.CheckContactAdminResponse;
import com.taltevo.rest.ui.user.GetContactInfoByUserIdCommand;
import com.taltevo.rest.ui.user.GetRelevantContactInfoCommand;
import com.taltevo.rest.ui.user.SceneContactV2DTO;
import com.taltevo.rest.ui.user.UserCheckContactAdminRestResponse;
import com.taltevo.rest.ui.user.UserGetContactInfoByUserIdRestResponse;
import com.taltevo.rest.ui.user.UserGetRelevantContactInfoRestResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the RestCallback for the two contact-load requests, as the Progress retry callback, and
 * as the contacts-permission listener.
 */
public class ContactInfoFragment extends BaseFragment implements RestCallback, Progress.Callback, PermissionUtils.PermissionListener {

    private static final String TAG = ContactInfoFragment.class.getSimpleName();

    /**
     * Ids set on the load requests so onRestComplete can tell which response type to cast to. They
     * are a separate numbering from the activity request codes below, even where the values match.
     */
    private static final int REST_GET_RELEVANT_CONTACT_INFO = 1;
    private static final int REST_GET_GROUP_USER_INFO = 2;

    /**
     * Request codes for activities started with startActivityForResult. onActivityResult switches
     * on these values.
     */
    private static final int REQUEST_CODE_ADD_TO_NEW_CONTACT = 1;
    private static final int REQUEST_CODE_ADD_TO_EXIST_CONTACT = 2;
    private static final int REQUEST_CODE_EDIT_CONTACT_PHONE = 3;
    private static final int REQUEST_CODE_EDIT_CONTACT_INFO = 4;
    /**
     * Stays null until checkContactAdmin gets a response, and a null answer from the server is
     * stored as 0. While it is null, updatePrivateInfo masks nothing and the edit menu item stays
     * hidden.
     */
    private Byte mIsAdmin;

    private View mView;
    private ScrollView mSvContainer;
    private FrameLayout mContainer;

    private CardView mCvContactInfo;
    private RelativeLayout mRlContactInfo;
    private LinearLayout mLlCompany;
    private TextView mTvCompany;
    private CircleImageView mCivHeader;
    private TextView mTvName;
    private TextView mTvEnglishName;
    private TextView mTvPrivateProtected;
    private TextView mTvIsSign;
    private TextView mTvJobPosition;
    private LinearLayout mLlMoreInfo;
    private LinearLayout mLlShortPhone;
    private TextView mTvShortPhone;
    private View mDivider0;
    private LinearLayout mLlPhone;
    private TextView mTvPhone;
    private View mDivider1;
    private LinearLayout mLlEmail;
    private TextView mTvEmail;
    private View mDivider2;
    private LinearLayout mLlDepartment;
    private LinearLayout mLlDepartmentContainer;
    private TextView mTvSendMessage;

    /**
     * Taken from the arguments at first, then replaced by the detail id in each loaded response.
     * The edit menu therefore opens the record the server returned.
     */
    private Long mDetailId;
    private String mShortPhoneNumber;
    /**
     * The full number, used for dialing, copying, address-book lookup and the insert intents. The
     * row itself shows mPhoneHideNumber instead.
     */
    private String mPhoneNumber;
    private String mPhoneHideNumber;
    private List<OrganizationDTO> mDepartments;
    private Long mUserId;
    private Long mOrganizationId;
    /**
     * When this is non-null it is drawn as the watermark directly. When it is null, the watermark
     * is built from the viewer's own contact record in getCurrentContactRealInfo.
     */
    private String mWaterMaskString;
    private SceneContactV2DTO mSceneContactV2DTO;

    private static String KEY_USER_ID = "user_id";
    private static String KEY_DETAIL_ID = "detail_id";
    private static String KEY_ORGANIZATION_ID = "organization_id";
    private static String KEY_WATER_MASK = "water_mask";
    private static String KEY_DEPARTMENT_CLICKABLE = "key_department_clickable";
    private Progress mProgress;

    private String mName;
    private String mEnglishName;
    private String mJobPosition;
    private String mCompany;
    private String mEmail;
    private Byte mGender;
    private Byte mVisibleFlag;
    private String mRegionCode;

    /**
     * Filled in by parseContactInfoByPhoneNumber when the number already exists in the device
     * address book. The "already a contact" dialog and its edit intent read these values.
     */
    private int contactId = 0;
    private String displayName = "";

    /**
     * These dialogs are created lazily and then reused, except mEditContactBottomDialog, which is
     * rebuilt each time because its first item embeds the looked-up displayName.
     */
    private BottomDialog mHandleShortPhoneBottomDialog;
    private BottomDialog mHandlePhoneBottomDialog;
    private BottomDialog mEditContactBottomDialog;
    private BottomDialog mHandleContactBottomDialog;
    /**
     * When false, the department rows are built as non-clickable DepartmentViews.
     */
    private boolean mDepartmentClickable = true;


    /**
     * Opens the screen for a result and always allows clicks on departments. Both ids are stored
     * with putLong, so the detail-id key is always present and parseArgument takes the detail-id
     * path.
     */
    public static void newInstance(Fragment fragment, Long userId, Long detailId, String waterMaskString, int requestCode) {
        Bundle args = new Bundle();
        args.putLong(KEY_USER_ID, userId);
        args.putLong(KEY_DETAIL_ID, detailId);
        args.putString(KEY_WATER_MASK, waterMaskString);
        args.putBoolean(KEY_DEPARTMENT_CLICKABLE, true);
        FragmentLaunch.launchForResult(fragment, ContactInfoFragment.class.getName(), args, requestCode);
    }

    /**
     * Starts the screen without asking for a result. The caller chooses whether department rows
     * can be clicked.
     */
    public static void newInstance(Context context, Long userId, Long detailId, String waterMaskString, boolean departmentClickable) {
        Bundle args = new Bundle();
        args.putLong(KEY_USER_ID, userId);
        args.putLong(KEY_DETAIL_ID, detailId);
        args.putString(KEY_WATER_MASK, waterMaskString);
        args.putBoolean(KEY_DEPARTMENT_CLICKABLE, departmentClickable);
        FragmentLaunch.launch(context, ContactInfoFragment.class.getName(), args);
    }

    /**
     * Stores an organization id and no detail id, so getRelevantContactInfo loads the contact by
     * user id within that organization. Department clicks fall back to the default of true.
     */
    public static void newInstanceByOrganizationUser(Context context, Long userId, Long organizationId, String waterMaskString) {
        Bundle args = new Bundle();
        args.putLong(KEY_USER_ID, userId);
        args.putLong(KEY_ORGANIZATION_ID, organizationId);
        args.putString(KEY_WATER_MASK, waterMaskString);
        FragmentLaunch.launch(context, ContactInfoFragment.class.getName(), args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every later view lookup goes through mView, so it has to be assigned before initialize
        // runs.
        mView = inflater.inflate(R.layout.fragment_contact_info, null);
        initialize();
        return mView;
    }

    @Override
    public void onDestroyView() {
        // Cancels every pending request that was added under this fragment's tag, so no callback
        // touches views after they are gone.
        RestRequestManager.cancelAll(this.toString());
        super.onDestroyView();
    }

    /**
     * The order matters: arguments are needed for the load, views must exist before listeners and
     * Progress are attached, and initData starts the requests that fill those views.
     */
    private void initialize() {
        parseArgument();
        initViews();
        initListener();
        initData();
    }

    /**
     * With no arguments bundle, mUserId and mDetailId stay null and the detail-id load is sent
     * with a null id.
     */
    private void parseArgument() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(KEY_DETAIL_ID)) {
                mDetailId = bundle.getLong(KEY_DETAIL_ID);
            }
            mWaterMaskString = bundle.getString(KEY_WATER_MASK, null);
            // Bundle.getLong returns 0 when the key is missing. initData then treats the user as
            // unregistered, because it only counts ids above 0.
            mUserId = bundle.getLong(KEY_USER_ID);
            if (bundle.containsKey(KEY_ORGANIZATION_ID)) {
                mOrganizationId = bundle.getLong(KEY_ORGANIZATION_ID);
            }
            mDepartmentClickable = bundle.getBoolean(KEY_DEPARTMENT_CLICKABLE, true);
        }
    }

    private void initViews() {
        mContainer = (FrameLayout) mView.findViewById(R.id.container);
        mSvContainer = (ScrollView) mView.findViewById(R.id.sv_container);
        mCvContactInfo = (CardView)mView.findViewById(R.id.cv_contact_info);
        mRlContactInfo = (RelativeLayout) mView.findViewById(R.id.relative_contact_info);

        mLlCompany = (LinearLayout) mView.findViewById(R.id.linear_company);
        mTvCompany = (TextView) mView.findViewById(R.id.tv_company);
        mCivHeader = (CircleImageView) mView.findViewById(R.id.civ_header);
        mCivHeader.setConfig(new NetworkImageView.Config(1));
        mTvName = (TextView) mView.findViewById(R.id.tv_name);
        mTvEnglishName = (TextView) mView.findViewById(R.id.tv_english_name);
        mTvPrivateProtected = (TextView)mView.findViewById(R.id.tv_private_protected);
        mTvIsSign = (TextView) mView.findViewById(R.id.tv_issign);
        mTvJobPosition = (TextView) mView.findViewById(R.id.tv_job_position);
        mLlMoreInfo = (LinearLayout) mView.findViewById(R.id.linear_more_info);
        mLlShortPhone = (LinearLayout) mView.findViewById(R.id.linear_short_phone);
        mTvShortPhone = (TextView) mView.findViewById(R.id.tv_short_phone);
        mDivider0 = mView.findViewById(R.id.divider_0);
        mLlPhone = (LinearLayout) mView.findViewById(R.id.linear_phone);
        mTvPhone = (TextView) mView.findViewById(R.id.tv_phone);
        mDivider1 = mView.findViewById(R.id.divider_1);
        mLlEmail = (LinearLayout) mView.findViewById(R.id.linear_email);
        mTvEmail = (TextView) mView.findViewById(R.id.tv_email);
        mDivider2 = mView.findViewById(R.id.divider_2);
        mLlDepartment = (LinearLayout) mView.findViewById(R.id.linear_department);
        mLlDepartmentContainer = (LinearLayout) mView.findViewById(R.id.linear_department_container);
        mTvSendMessage = (TextView) mView.findViewById(R.id.tv_send_message);

        // Progress is attached over the scroll container so it can swap that content for loading,
        // empty, error or blocked states.
        mProgress = new Progress(getContext(), this);
        mProgress.attach(mContainer, mSvContainer);
    }

    /**
     * The admin check runs in parallel with the contact load, and neither waits for the other.
     */
    private void initData() {
        getSupportActionBar().setTitle("个人信息");
        getRelevantContactInfo();
        checkContactAdmin();

        // Uses the user id from the arguments, before any response has arrived. An id of 0 or null
        // shows the extra marker.
        if(mUserId != null && mUserId > 0){
            mTvIsSign.setVisibility(View.GONE);
        } else {
            mTvIsSign.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog listeners read the number fields when an item is clicked, not when the dialog is
     * built. A reused dialog therefore acts on the most recently loaded numbers.
     */
    private void initListener() {
        mLlShortPhone.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View view) {
                // Built once on the first tap, with two items: id 0 dials and id 1 copies to the
                // clipboard.
                if(mHandleShortPhoneBottomDialog == null){
                    ArrayList<BottomDialogItem> handleShortPhoneBottomDialogItems = new ArrayList<BottomDialogItem>();
                    handleShortPhoneBottomDialogItems.add(new BottomDialogItem(0, "拨号"));
                    handleShortPhoneBottomDialogItems.add(new BottomDialogItem(1, "复制"));
                    mHandleShortPhoneBottomDialog = new BottomDialog(getContext(), handleShortPhoneBottomDialogItems, new BottomDialog.OnBottomDialogClickListener() {
                        @Override
                        public void onClick(BottomDialogItem item) {
                            switch (item.getId()){
                                case 0:
                                    DeviceUtils.call(getContext(), mShortPhoneNumber);
                                    break;
                                case 1:
                                    ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    // 将文本内容放到系统剪贴板里。
                                    cm.setText(mShortPhoneNumber);
                                    ToastManager.show(getContext(), "已复制");
                                    break;
                            }
                        }
                    });
                }
                mHandleShortPhoneBottomDialog.show();
            }
        });

        mLlPhone.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View view) {
                // Same as the short-number dialog, plus item 2, which saves the number to the
                // device address book.
                if(mHandlePhoneBottomDialog == null){
                    ArrayList<BottomDialogItem> handlePhoneBottomDialogItems = new ArrayList<BottomDialogItem>();
                    handlePhoneBottomDialogItems.add(new BottomDialogItem(0, "拨号"));
                    handlePhoneBottomDialogItems.add(new BottomDialogItem(1, "复制"));
                    handlePhoneBottomDialogItems.add(new BottomDialogItem(2, "添加到手机通讯录"));
                    mHandlePhoneBottomDialog = new BottomDialog(getContext(), handlePhoneBottomDialogItems, new BottomDialog.OnBottomDialogClickListener() {
                        @Override
                        public void onClick(BottomDialogItem item) {
                            switch (item.getId()){
                                case 0:
                                    DeviceUtils.call(getContext(), mPhoneNumber);
                                    break;
                                case 1:
                                    ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    // 将文本内容放到系统剪贴板里。
                                    cm.setText(mPhoneNumber);
                                    ToastManager.show(getContext(), "已复制");
                                    break;
                                case 2:
                                    // The dialog is hidden before the permission prompt or the
                                    // follow-up dialog appears, so two dialogs are never stacked.
                                    mHandlePhoneBottomDialog.hide();
                                    // Request code 1 comes back through onPermissionGranted, which
                                    // then opens the same follow-up dialog.
                                    if(!PermissionUtils.hasPermissionForContacts(getContext())){
                                        PermissionUtils.requestPermissions(getActivity(), PermissionUtils.PERMISSION_CONTACTS, null, null, 1);
                                    } else {
                                        showHandlePhoneBottomDialog();
                                    }
                                    break;
                            }
                        }
                    });
                }
                mHandlePhoneBottomDialog.show();
            }
        });

        // Email has no choice dialog: a tap copies mEmail straight away. updatePrivateInfo turns
        // this off for masked contacts by making the row unclickable.
        mLlEmail.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View view) {
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setText(mEmail);
                ToastManager.show(getContext(), "已复制");
            }
        });

        mTvSendMessage.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View view) {
                // mUserId is reloaded from each response, so this check reflects the server's user
                // id. The conversation opens only for ids above 0, and otherwise an explanatory
                // dialog is shown.
                if(mUserId != null && mUserId > 0){
                    ConversationActivity.actionConversation(getActivity(), 5, mUserId.longValue());
                }else{
                    new AlertDialog.Builder(getContext()).setMessage(R.string.contacts_unregister_hint)
                            .setPositiveButton(R.string.contacts_i_know, null).create().show();
                }
            }
        });
    }

    /**
     * Called only after the contacts permission has been confirmed. It checks whether the full
     * number already exists on the device and offers either to edit that contact or to add the
     * number.
     */
    private void showHandlePhoneBottomDialog() {
        // A successful lookup also sets contactId and displayName, which the edit dialog below
        // relies on.
        if(parseContactInfoByPhoneNumber(mPhoneNumber)){
            ArrayList<BottomDialogItem> editContactBottomDialogItems = new ArrayList<BottomDialogItem>();
            editContactBottomDialogItems.add(new BottomDialogItem(0, ""+displayName+"（"+mPhoneHideNumber+"）"+"已是你的联系人", 2));
            editContactBottomDialogItems.add(new BottomDialogItem(1, "编辑当前联系人"));
            // Item 0 only shows the name and masked number. Only item 1 acts: it opens the system
            // edit screen for that contact id.
            mEditContactBottomDialog = new BottomDialog(getContext(), editContactBottomDialogItems, new BottomDialog.OnBottomDialogClickListener() {
                @Override
                public void onClick(BottomDialogItem item) {
                    switch (item.getId()){
                        case 1:
                            Uri content_lookup_uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                            Intent editIntent = new Intent(Intent.ACTION_EDIT);
                            editIntent.setDataAndType(content_lookup_uri, "vnd.android.cursor.item/contact");
                            startActivityForResult(editIntent, REQUEST_CODE_EDIT_CONTACT_PHONE);
                            break;
                    }
                }
            });
            mEditContactBottomDialog.show();
        }else{
            // Id 0 inserts a new contact prefilled with name, company, email, job title and the
            // full number. Id 1 lets the user choose an existing contact and adds only the number
            // to it.
            if(mHandleContactBottomDialog == null){
                ArrayList<BottomDialogItem> handleContactBottomDialogItems = new ArrayList<BottomDialogItem>();
                handleContactBottomDialogItems.add(new BottomDialogItem(0, "创建新联系人"));
                handleContactBottomDialogItems.add(new BottomDialogItem(1, "添加到现有联系人"));
                mHandleContactBottomDialog = new BottomDialog(getContext(), handleContactBottomDialogItems, new BottomDialog.OnBottomDialogClickListener() {
                    @Override
                    public void onClick(BottomDialogItem item) {
                        switch (item.getId()){
                            case 0:
                                Intent addIntent = new Intent(Intent.ACTION_INSERT,
                                        Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
                                addIntent.setType("vnd.android.cursor.dir/person");
                                addIntent.setType("vnd.android.cursor.dir/contact");
                                addIntent.setType("vnd.android.cursor.dir/raw_contact");
                                addIntent.putExtra(ContactsContract.Intents.Insert.NAME, mName);
                                addIntent.putExtra(ContactsContract.Intents.Insert.COMPANY, mCompany);
                                addIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, mEmail);
                                addIntent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, mJobPosition);
                                addIntent.putExtra(ContactsContract.Intents.Insert.PHONE, mPhoneNumber);
                                addIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                                startActivityForResult(addIntent, REQUEST_CODE_ADD_TO_NEW_CONTACT);
                                break;
                            case 1:
                                Intent oldConstantIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                                oldConstantIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                                oldConstantIntent.putExtra(ContactsContract.Intents.Insert.PHONE, mPhoneNumber);
                                oldConstantIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                                startActivityForResult(oldConstantIntent, REQUEST_CODE_ADD_TO_EXIST_CONTACT);
                                break;
                        }
                    }
                });
            }
            mHandleContactBottomDialog.show();
        }
    }

    /**
     * Returns true and records the id and display name of the first matching row. It returns false
     * when there is no match, no cursor, or any exception during the query.
     */
    private boolean parseContactInfoByPhoneNumber(String phoneNumber) {
        Cursor cursor = null;
        try {
            ContentResolver resolver = getActivity().getContentResolver();
            // PhoneLookup matches by phone number, not by exact text, so a number stored on the
            // device in another format can still match.
            Uri uri = ContactsContract.PhoneLookup.CONTENT_FILTER_URI.buildUpon().appendPath(phoneNumber).build();
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }

            int columnIndexId = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            contactId = cursor.getInt(columnIndexId);

            int columnIndexName = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            displayName = cursor.getString(columnIndexName);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block runs on the true return path as well, so the cursor is closed in
            // every case.
            if(cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * Masks the fourth to seventh characters. For example, "12345678901" becomes "123****8901" and
     * "12345678" becomes "123****8". Null and strings shorter than 8 characters are returned
     * unchanged.
     */
    private String hidePhoneNumber(String phoneNumber) {
        String phoneHideNumber = phoneNumber;
        if(phoneNumber != null && phoneNumber.length() >= 8){
            phoneHideNumber = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7, phoneNumber.length());
        }
        return phoneHideNumber;
    }

    /**
     * Results from the system contacts app only show a toast when they return RESULT_OK. Results
     * from the in-app edit screen are handled in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_CODE_ADD_TO_NEW_CONTACT:
                if(resultCode == Activity.RESULT_OK)
                    ToastManager.show(getContext(), "添加成功");
                break;
            case REQUEST_CODE_ADD_TO_EXIST_CONTACT:
                if(resultCode == Activity.RESULT_OK)
                    ToastManager.show(getContext(), "添加成功");
                break;
            case REQUEST_CODE_EDIT_CONTACT_PHONE:
                if(resultCode == Activity.RESULT_OK)
                    ToastManager.show(getContext(), "编辑成功");
                break;
            // The host's result is set to OK no matter what came back, so the caller knows the
            // contact may have changed. If the edit screen sends is_delete, the page closes;
            // otherwise the contact is loaded again.
            case REQUEST_CODE_EDIT_CONTACT_INFO:
                getActivity().setResult(Activity.RESULT_OK);
                if(data != null){
                    boolean isDelete = data.getBooleanExtra("is_delete", false);
                    if(isDelete){
                        getActivity().finish();
                    }else{
                        getRelevantContactInfo();
                    }
                }
                break;
        }
    }

    /**
     * The user-id lookup is used only when there is no detail id and there is an organization id.
     * In every other case the detail-id request is sent, even with a null detail id.
     */
    private void getRelevantContactInfo() {
        if(mDetailId == null && mOrganizationId != null){
            getContactInfoByGroupUser();
        }else{
            getRelevantContactInfo(mDetailId);
        }
    }

    /**
     * Asks whether the current user is a contact admin in the organization from EntityHelper. The
     * result controls the edit menu item and whether private fields are masked.
     */
    private void checkContactAdmin() {
        CheckContactAdminCommand cmd = new CheckContactAdminCommand();
        cmd.setOrganizationId(EntityHelper.getEntityContextId());
        CheckContactAdminRequest request = new CheckContactAdminRequest(TaltevoApp.getContext(), cmd);
        request.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                request.setRestCallback(null);
                UserCheckContactAdminRestResponse restResponse = (UserCheckContactAdminRestResponse)response;
                CheckContactAdminResponse checkContactAdminResponse = restResponse.getResponse();
                // A null response body leaves mIsAdmin null. In that case the menu and the masking
                // stay as they were.
                if(checkContactAdminResponse != null){
                    mIsAdmin = checkContactAdminResponse.getIsAdmin();
                    if(mIsAdmin == null){
                        mIsAdmin = 0;
                    }
                    // The menu may not be created yet. In that case onCreateOptionsMenu applies
                    // mIsAdmin itself when it runs later.
                    if(menu != null) {
                        if (mIsAdmin != null && mIsAdmin != 0)
                            menu.findItem(R.id.menu_action_edit).setVisible(true);
                        else
                            menu.findItem(R.id.menu_action_edit).setVisible(false);
                    }
                    // If the contact has already loaded, this applies masking now. If the contact
                    // arrives later, parseRelevantContactInfo does it instead.
                    updatePrivateInfo();
                }
                return true;
            }

            @Override
            public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
                request.setRestCallback(null);
                return false;
            }

            @Override
            public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                switch (state) {
                    case QUIT:
                        request.setRestCallback(null);
                        break;
                }
            }
        });
        RestRequestManager.addRequest(request.call(), this.toString());
    }

    /**
     * Fetches the viewer's own contact record (no detail id is set) only to build the watermark
     * text. The result is not shown anywhere else.
     */
    protected void getCurrentContactRealInfo(){
        GetRelevantContactInfoCommand cmd = new GetRelevantContactInfoCommand();
        cmd.setOrganizationId(EntityHelper.getEntityContextId());
        GetRelevantContactInfoRequest request = new GetRelevantContactInfoRequest(TaltevoApp.getContext(), cmd);
        request.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                request.setRestCallback(null);
                UserGetRelevantContactInfoRestResponse restResponse = (UserGetRelevantContactInfoRestResponse)response;
                // The result is kept in mSceneContactV2DTO, and the watermark is drawn on both the
                // card and the details section.
                mSceneContactV2DTO = restResponse.getResponse();
                if(mSceneContactV2DTO != null){
                    String waterMark = ContactHelper.parseWaterMarkText(mSceneContactV2DTO);
                    ContactHelper.setWaterMarkText(waterMark, mRlContactInfo);
                    ContactHelper.setWaterMarkText(waterMark, mLlMoreInfo);
                }
                return false;
            }

            @Override
            public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
                request.setRestCallback(null);
                return true;
            }

            @Override
            public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                switch (state) {
                    case QUIT:
                        request.setRestCallback(null);
                        break;
                }
            }
        });
        RestRequestManager.addRequest(request.call(), this.toString());
    }

    /**
     * Shows the loading state, then sends the request. The response comes back to this fragment's
     * onRestComplete under REST_GET_RELEVANT_CONTACT_INFO.
     */
    private void getRelevantContactInfo(Long detailId) {
        mProgress.loading();
        GetRelevantContactInfoCommand cmd = new GetRelevantContactInfoCommand();
        cmd.setDetailId(detailId);
        cmd.setOrganizationId(EntityHelper.getEntityContextId());
        GetRelevantContactInfoRequest request = new GetRelevantContactInfoRequest(TaltevoApp.getContext(), cmd);
        request.setRestCallback(this);
        request.setId(REST_GET_RELEVANT_CONTACT_INFO);
        RestRequestManager.addRequest(request.call(), this.toString());
    }

    /**
     * Does not call mProgress.loading(), unlike the detail-id path. The response comes back under
     * REST_GET_GROUP_USER_INFO.
     */
    private void getContactInfoByGroupUser(){
        GetContactInfoByUserIdCommand command = new GetContactInfoByUserIdCommand();
        command.setUserId(mUserId);
        command.setOrganizationId(mOrganizationId);
        GetContactInfoByUserIdRequest request = new GetContactInfoByUserIdRequest(TaltevoApp.getContext(), command);
        request.setRestCallback(this);
        request.setId(REST_GET_GROUP_USER_INFO);
        RestRequestManager.addRequest(request.call(), toString());
    }

    /**
     * Both request ids return the same SceneContactV2DTO type and go through the same parse.
     * Unknown ids return false.
     */
    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        request.setRestCallback(null);
        switch (request.getId()) {
            case REST_GET_RELEVANT_CONTACT_INFO: {
                UserGetRelevantContactInfoRestResponse restResponse = (UserGetRelevantContactInfoRestResponse) response;
                SceneContactV2DTO sceneContactV2DTO = restResponse.getResponse();
                parseRelevantContactInfo(sceneContactV2DTO);
            }
            break;
            case REST_GET_GROUP_USER_INFO: {
                UserGetContactInfoByUserIdRestResponse restResponse = (UserGetContactInfoByUserIdRestResponse) response;
                SceneContactV2DTO sceneContactV2DTO = restResponse.getResponse();
                parseRelevantContactInfo(sceneContactV2DTO);
            }
            break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        request.setRestCallback(null);
        mProgress.error();
        return false;
    }

    /**
     * When a request reports QUIT, it is detached from this fragment and Progress shows the
     * network-blocked state.
     */
    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            case QUIT:
                request.setRestCallback(null);
                mProgress.networkblocked();
                break;
        }
    }

    /**
     * Copies the response into the fields, then shows or hides each row based on whether its value
     * is empty. It applies privacy masking and finally schedules the watermark once layout has
     * run.
     */
    private void parseRelevantContactInfo(final SceneContactV2DTO sceneContact) {
        // A null body counts as a successful load with nothing to show.
        if(sceneContact == null){
            mProgress.loadingSuccessButEmpty();
        }else{
            mProgress.loadingSuccess();
            mDetailId = sceneContact.getDetailId();

            mName = sceneContact.getContactName();
            mGender = sceneContact.getGender();
            mEnglishName = sceneContact.getContactEnglishName();
            // Joins the position names with commas, skipping null entries and null names. For
            // example, names A and B give "A,B".
            final List<OrganizationDTO> jobPosition = sceneContact.getJobPosition();
            if(jobPosition != null && jobPosition.size() > 0){
                int size = jobPosition.size();
                StringBuffer sb = new StringBuffer();
                for(int i = 0; i < size; i++){
                    OrganizationDTO organizationDTO = jobPosition.get(i);
                    if(organizationDTO != null && organizationDTO.getName() != null){
                        sb.append(organizationDTO.getName());
                        if(i != size-1){
                            sb.append(",");
                        }
                    }
                }
                mJobPosition = sb.toString();
            }
            mCompany = sceneContact.getEnterpriseName();

            mShortPhoneNumber = sceneContact.getContactShortToken();
            mPhoneNumber = sceneContact.getContactToken();
            mRegionCode = sceneContact.getRegionCode();
            mPhoneHideNumber = hidePhoneNumber(mPhoneNumber);
            mEmail = sceneContact.getWorkEmail();
            mDepartments = sceneContact.getDepartments();
            mVisibleFlag = sceneContact.getVisibleFlag();
            // Overwrites the user id from the arguments. The send-message check, the self check
            // and isSelf all use this value from here on.
            mUserId = sceneContact.getUserId();

            // Removes any background and resets the details section to wrap its content before the
            // rows are filled.
            mLlMoreInfo.setBackgroundDrawable(null);
            final ViewGroup.LayoutParams layoutParams = mLlMoreInfo.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mLlMoreInfo.setLayoutParams(layoutParams);

            mTvName.setText(mName);
            // Gender 1 shows the male icon and 2 shows the female icon. Null or 0 clears the icon,
            // and any other positive value leaves the current icon unchanged. setCompoundDrawables
            // needs explicit bounds, which is why setBounds is called first.
            if(mGender != null && mGender > 0){
                if(mGender == 1){
                    Drawable drawable = TaltevoApp.getContext().getResources().getDrawable(R.drawable.ic_gender_male);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mTvName.setCompoundDrawables(null, null, drawable, null);
                } else if(mGender == 2){
                    Drawable drawable = TaltevoApp.getContext().getResources().getDrawable(R.drawable.ic_gender_female);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mTvName.setCompoundDrawables(null, null, drawable, null);
                }
            } else{
                mTvName.setCompoundDrawables(null, null, null, null);
            }

            if(TextUtils.isEmpty(mEnglishName)){
                mTvEnglishName.setVisibility(View.GONE);
            } else {
                mTvEnglishName.setText(mEnglishName);
                mTvEnglishName.setVisibility(View.VISIBLE);
            }

            if(TextUtils.isEmpty(mJobPosition)){
                mTvJobPosition.setVisibility(View.GONE);
            }else{
                mTvJobPosition.setText(mJobPosition);
                mTvJobPosition.setVisibility(View.VISIBLE);
            }

            if(TextUtils.isEmpty(mCompany)){
                mTvCompany.setVisibility(View.GONE);
            }else{
                mTvCompany.setText(mCompany);
                mTvCompany.setVisibility(View.VISIBLE);
            }

            // Any positive visible flag shows the privacy marker. Whether the fields are actually
            // masked also depends on the admin state in updatePrivateInfo.
            if(mVisibleFlag != null && mVisibleFlag > 0){
                mTvPrivateProtected.setVisibility(View.VISIBLE);
            }else{
                mTvPrivateProtected.setVisibility(View.GONE);
            }

            // Each contact row is hidden together with its divider, so an empty field leaves no
            // stray separator line.
            if(TextUtils.isEmpty(mShortPhoneNumber)){
                mLlShortPhone.setVisibility(View.GONE);
                mDivider0.setVisibility(View.GONE);
            }else{
                mTvShortPhone.setText(mShortPhoneNumber);
                mLlShortPhone.setVisibility(View.VISIBLE);
                mDivider0.setVisibility(View.VISIBLE);
            }
            if(TextUtils.isEmpty(mPhoneNumber)){
                mLlPhone.setVisibility(View.GONE);
                mDivider1.setVisibility(View.GONE);
            }else{
                // Puts the region code in front of the masked number and adds "+" when it is
                // missing. For example, "86" gives "+86 " and "+86" stays "+86 ". No prefix is
                // added when Utils.isNullString reports the code as empty.
                mTvPhone.setText((Utils.isNullString(mRegionCode) ? "" : (((mRegionCode.indexOf("+")==-1) ? "+" + mRegionCode : mRegionCode) + " ")) + mPhoneHideNumber);
                mLlPhone.setVisibility(View.VISIBLE);
                mDivider1.setVisibility(View.VISIBLE);
            }
            if(TextUtils.isEmpty(mEmail)){
                mLlEmail.setVisibility(View.GONE);
                mDivider2.setVisibility(View.GONE);
            }else{
                mTvEmail.setText(mEmail);
                mLlEmail.setVisibility(View.VISIBLE);
                mDivider2.setVisibility(View.VISIBLE);
            }
            // removeAllViews stops the department rows from being duplicated when the contact is
            // loaded again. Only the row at the last index hides its divider.
            if(mDepartments != null && mDepartments.size() > 0){
                mLlDepartment.setVisibility(View.VISIBLE);
                mLlDepartmentContainer.removeAllViews();
                int size = mDepartments.size();
                for(int i = 0; i < size; i ++ ){
                    OrganizationDTO organizationDTO = mDepartments.get(i);
                    if(organizationDTO != null){
                        DepartmentView departmentView = new DepartmentView(getContext(), organizationDTO, mDepartmentClickable);
                        mLlDepartmentContainer.addView(departmentView.getView());
                        if(i >= size-1){
                            departmentView.hideDivider();
                        }else{
                            departmentView.showDivider();
                        }
                    }
                }
            }else {
                mLlDepartment.setVisibility(View.GONE);
            }

            // Hides the send-message button when the contact is the logged-in user.
            if(mUserId != null && mUserId == LocalPreferences.getUid(getContext())){
                mTvSendMessage.setVisibility(View.GONE);
            }else{
                mTvSendMessage.setVisibility(View.VISIBLE);
            }

            // Falls back to the default avatar drawable. The avatar opens the image viewer on tap
            // only when an avatar URL is present.
            RequestManager.applyPortrait(mCivHeader, R.drawable.default_avatar_person, sceneContact.getContactAvatar());
            if(!Utils.isNullString(sceneContact.getContactAvatar())) {
                mCivHeader.setOnClickListener(new MildClickListener() {
                    @Override
                    public void onMildClick(View view) {
                        ImageViewerActivity.activeActivity(getContext(), sceneContact.getContactAvatar());
                    }
                });
            }

            // Runs after the rows are filled, so masking overwrites the texts just set. It applies
            // only if the admin result has already arrived.
            updatePrivateInfo();

            // Waits for the next global layout pass, after the row changes above. It then draws
            // either the watermark passed in the arguments or one fetched from the viewer's own
            // record.
            mLlMoreInfo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mLlDepartment.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if(mWaterMaskString != null){
                        ContactHelper.setWaterMarkText(mWaterMaskString, mRlContactInfo);
                        ContactHelper.setWaterMarkText(mWaterMaskString, mLlMoreInfo);
                    } else{
                        getCurrentContactRealInfo();
                    }
                }
            });

        }
    }

    public void todoWhileNetworkBlocked() {

    }

    /**
     * Reloads the contact unless Progress reports state 2.
     */
    public void todoWhileReconnect() {
        if (mProgress.getProgress() != 2) {
            getRelevantContactInfo();
        }
    }

    public void todoWhileSceneChanged() {

    }

    @Override
    public void todoAfterEmpty() {

    }

    /**
     * Progress calls this after the error state, so the same load path as the first load runs
     * again.
     */
    @Override
    public void todoAfterError() {
        getRelevantContactInfo();
    }

    @Override
    public void todoAfterNetworkBlocked() {

    }

    /**
     * Only request code 1, from the save-to-address-book item, continues to the follow-up dialog.
     * Denial does nothing.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        if(requestCode == 1) {
            showHandlePhoneBottomDialog();
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    /**
     * Stays null until onCreateOptionsMenu runs. The admin callback checks it before changing the
     * edit item.
     */
    private Menu menu;

    /**
     * The edit item is shown only when the admin flag is known and non-zero. This covers the case
     * where the admin result arrived before the menu was created.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        inflater.inflate(R.menu.menu_contact_info, menu);
        if (mIsAdmin != null && mIsAdmin != 0)
            menu.findItem(R.id.menu_action_edit).setVisible(true);
        else
            menu.findItem(R.id.menu_action_edit).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = true;
        switch (item.getItemId()) {
            case R.id.menu_action_edit:
                // Opens the edit screen for the current detail id. Its result comes back as
                // REQUEST_CODE_EDIT_CONTACT_INFO.
                ContactEditActivity.actionActivityForResult(this, mDetailId, null, null, REQUEST_CODE_EDIT_CONTACT_INFO);
                break;
            default:
                handle = super.onOptionsItemSelected(item);
                break;
        }
        return handle;
    }

    /**
     * Masks phone, short phone and email, makes their rows unclickable, and hides send-message.
     * This happens only when the viewer is known not to be an admin, the contact's visible flag is
     * positive, and the contact is not the viewer.
     */
    private void updatePrivateInfo() {
        // Compares the contact's user id with the cached current user's id. If either id is null,
        // the contact is not treated as the viewer.
        boolean isSelf = mUserId != null && UserCacheSupport.get(getActivity()).getId() != null
                && mUserId.longValue() == UserCacheSupport.get(getActivity()).getId().longValue();
        // Nothing is changed while mIsAdmin or mVisibleFlag is still null. The method is called
        // from both response paths, so masking happens once both values are known.
        if(mIsAdmin != null && mIsAdmin <= 0 && mVisibleFlag != null && mVisibleFlag > 0 && !isSelf){
            String value = "隐私保护中";
            int textColor = TaltevoApp.getContext().getResources().getColor(R.color.sdk_color_106);
            mTvShortPhone.setText(value);
            mTvShortPhone.setTextColor(textColor);
            mLlShortPhone.setClickable(false);
            mTvPhone.setText(value);
            mTvPhone.setTextColor(textColor);
            mLlPhone.setClickable(false);
            mTvEmail.setText(value);
            mTvEmail.setTextColor(textColor);
            mLlEmail.setClickable(false);
            mTvSendMessage.setVisibility(View.GONE);
        }
    }

}
