/*
 * Shows a form for adding an organization member or editing an existing one, fills it from a local
 * contact cache or a REST lookup, and submits it through REST requests. onCreate reads three ids
 * from the intent extras, binds the views, wires the listeners and then lets initData pick the
 * mode. A positive detail id, or a positive user id together with a positive organization id,
 * means edit mode (mType 1); anything else means add mode (mType 0). Saving in add mode first
 * verifies the phone and only then posts the contact, while edit mode posts directly. The
 * isRunning flag is shared by the menu handler and every request callback, so each path that ends
 * a save attempt clears it.
 */
package com.taltevo.android.contacts.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.OrganizationCache;
import com.taltevo.android.cache.SceneContactV2Cache;
import com.taltevo.android.contacts.rest.AddArchivesContactRequest;
import com.taltevo.android.contacts.rest.DeleteOrganizationPersonnelByContactTokenRequest;
import com.taltevo.android.contacts.rest.GetContactInfoByUserIdRequest;
import com.taltevo.android.contacts.rest.GetRelevantContactInfoRequest;
import com.taltevo.android.contacts.rest.VerifyPersonnelByPhoneRequest;
import com.taltevo.android.contacts.widget.view.DepartmentView;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.sdk.widget.CleanableEditText;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.PickerView;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.tools.LoginUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.tools.ValidatorUtil;
import com.taltevo.android.user.account.ChoiceCountryAndRegionActivity;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.archives.AddArchivesContactCommand;
import com.taltevo.rest.organization.DeleteOrganizationContactScopeType;
import com.taltevo.rest.organization.DeleteOrganizationPersonnelByContactTokenCommand;
import com.taltevo.rest.organization.OrganizationDTO;
import com.taltevo.rest.organization.OrganizationMemberDTO;
import com.taltevo.rest.organization.VerifyPersonnelByPhoneCommand;
import com.taltevo.rest.organization.admin.OrgVerifyPersonnelByPhoneRestResponse;
import com.taltevo.rest.region.RegionCodeDTO;
import com.taltevo.rest.ui.user.GetContactInfoByUserIdCommand;
import com.taltevo.rest.ui.user.GetRelevantContactInfoCommand;
import com.taltevo.rest.ui.user.SceneContactV2DTO;
import com.taltevo.rest.ui.user.UserGetContactInfoByUserIdRestResponse;
import com.taltevo.rest.ui.user.UserGetRelevantContactInfoRestResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as the RestCallback for the two lookups and the phone verification, telling them apart by
 * the id set on each request; delete and save pass their own anonymous callbacks instead.
 */
public class ContactEditActivity extends BaseFragmentActivity implements RestCallback {

    /**
     * Extra keys written by the launch helpers and read by parseArgument; the helpers always write
     * all three, storing 0 for a null argument, so 0 means "not given" everywhere below.
     */
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_DETAIL_ID = "detail_id";
    public static final String KEY_ORGANIZATION_ID = "organization_id";

    /**
     * Ids parsed from the extras; initData and the save callbacks test them with "> 0" to decide
     * between add and edit wording and data sources.
     */
    private long mUserId;
    private long mDetailId;
    private long mOrganizationId;

    /**
     * Request ids set with setId so the shared onRestComplete, onRestError and onRestStateChanged
     * can switch on getId().
     */
    private static final int REST_GET_RELEVANT_CONTACT_INFO = 1;
    private static final int REST_GET_GROUP_USER_INFO = 2;
    private static final int REST_VERIFY_PERSONNEL_BY_PHONE = 3;

    /**
     * Alias of this activity, set first in onCreate and used as the Context inside anonymous
     * listeners and dialogs.
     */
    private FragmentActivity mActivity;

    private SwitchCompat mSwitchPrivateProtected;
    private TextView mTvPrivateProtectedHint;
    private TextView mTvDeleteContact;
    private LinearLayout mLinearDepartmentArea;
    private LinearLayout mLinearDepartmentContainer;
    private TextView mTvSettingDepartment;
    private TextView mTvIsActived;
    private TextView mTvMotifyMobileHint;
    private CleanableEditText mEtEmail;
    private CleanableEditText mEtPhone;
    private TextView mTvAreaCode;
    private TextView mTvPhoneTitle;
    private ImageView mIvAreaCodeIcon;
    private LinearLayout mLlRegionCode;
    private EditText mEtShortPhone;
    private TextView mTvShortPhoneTitle;
    private TextView mTvGender;
    private CleanableEditText mEtEnglishName;
    private CleanableEditText mEtName;

    /**
     * Gender picker whose view is attached over the window content in initListener; onBack hides
     * it, so it must exist before any back press.
     */
    private PickerView mPickerView;

    /**
     * Contact being edited; null in add mode and until a lookup answers. It feeds initUserInfo,
     * the delete token, the job position ids in the save command and the change check in onBack.
     */
    private SceneContactV2DTO mSceneContactV2DTO;
    /**
     * Currently chosen department; parseDepartment leaves it at the last list entry, the save
     * command sends only its id, and checkValidity refuses to save while it is null.
     */
    private OrganizationDTO mOrganizationDTO;

    /**
     * Request codes for activities started for a result; onActivityResult handles both and passes
     * any other code to super.
     */
    private static final int REQUEST_CODE_REGION = 101;
    private static final int REQUEST_ORGANIZATION_ID = 102;

    /**
     * Opens the form in add mode, since all three ids become 0.
     */
    public static void actionActivity(Context context){
        actionActivity(context, null, null, null);
    }

    /**
     * A positive detail id opens edit mode through the detail id lookup; null or 0 falls back to
     * add mode.
     */
    public static void actionActivity(Context context, Long detailId){
        actionActivity(context, detailId, null, null);
    }

    /**
     * Edit mode by user id needs both ids positive; if either is null or 0, initData treats the
     * launch as add mode.
     */
    public static void actionActivity(Context context, Long userId, Long organizationId) {
        actionActivity(context, null, userId, organizationId);
    }

    private static void actionActivity(Context context, Long detailId, Long userId, Long organizationId){
        Intent intent = new Intent(context, ContactEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_DETAIL_ID, detailId == null ? 0 : detailId);
        bundle.putLong(KEY_USER_ID, userId == null ? 0 : userId);
        bundle.putLong(KEY_ORGANIZATION_ID, organizationId == null ? 0 : organizationId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Launches from a fragment for a result; after a successful save or delete the caller receives
     * RESULT_OK with a boolean "is_delete" extra telling the two apart.
     */
    public static void actionActivityForResult(Fragment fragment, Long detailId, Long userId, Long organizationId, int requestCode){
        Intent intent = new Intent(fragment.getContext(), ContactEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_DETAIL_ID, detailId == null ? 0 : detailId);
        bundle.putLong(KEY_USER_ID, userId == null ? 0 : userId);
        bundle.putLong(KEY_ORGANIZATION_ID, organizationId == null ? 0 : organizationId);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Order matters: parseArgument must fill the ids before initData reads them, and initViews
     * must bind the views before initListener and initData touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_contact_edit);

        mActivity = this;

        parseArgument();
        initViews();
        initListener();
        initData();
    }

    /**
     * With no extras the three ids keep their default 0, so the form opens in add mode.
     */
    private void parseArgument() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mUserId = bundle.getLong(KEY_USER_ID);
            mDetailId = bundle.getLong(KEY_DETAIL_ID);
            mOrganizationId = bundle.getLong(KEY_ORGANIZATION_ID);
        }
    }

    private void initViews() {
        mEtName = findViewById(R.id.et_name);
        mEtEnglishName = findViewById(R.id.et_english_name);
        mTvGender = findViewById(R.id.tv_gender);
        mTvShortPhoneTitle = findViewById(R.id.tv_short_phone_title);
        mEtShortPhone = findViewById(R.id.et_short_phone);
        mTvPhoneTitle = findViewById(R.id.tv_phone_title);
        mLlRegionCode = findViewById(R.id.linear_region_code);
        mTvAreaCode = findViewById(R.id.tv_area_code);
        mIvAreaCodeIcon = findViewById(R.id.iv_area_code_icon);
        mEtPhone = findViewById(R.id.et_phone);
        mTvIsActived = findViewById(R.id.tv_is_actived);
        mEtEmail = findViewById(R.id.et_email);
        mTvMotifyMobileHint = findViewById(R.id.tv_motify_mobile_hint);
        mLinearDepartmentArea = findViewById(R.id.linear_department_area);
        mLinearDepartmentContainer = findViewById(R.id.linear_department_container);
        mTvSettingDepartment = findViewById(R.id.tv_setting_department);
        mSwitchPrivateProtected = findViewById(R.id.switch_private_protected);
        mTvPrivateProtectedHint = findViewById(R.id.tv_private_protected_hint);
        mTvDeleteContact = findViewById(R.id.tv_delete_contact);
    }

    private void initListener(){

        // The picker view is added to the window's content frame, so it sits on top of the form
        // layout rather than inside it.
        mPickerView = new PickerView(mActivity);
        View pickerView = mPickerView.getView();
        ViewGroup viewGroup = (ViewGroup) mActivity.getWindow()
                .getDecorView().findViewById(android.R.id.content);
        viewGroup.addView(pickerView);

        // Two labels: gender code 1 maps to the first label and code 2 to the second in
        // initUserInfo, and the picker position indexes into this list.
        ArrayList<String> data = new ArrayList<>();
        data.add("男");
        data.add("女");
        mPickerView.setCancelButtonVisibility(false);
        mPickerView.setPositiveTextColor(getResources().getColor(R.color.sdk_color_099));
        mPickerView.setDataList(data);
        // Writes the chosen label into the gender field; addArchivesContact later turns the second
        // label into 2 and any other text, blank included, into 1.
        mPickerView.setOnPositiveClickListener(new PickerView.OnPositiveClickListener() {
            @Override
            public void onClick(int position) {
                String value = mPickerView.getItem(position);
                mTvGender.setText(value == null ? "" : value);
            }
        });

        mTvGender.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // Hides the soft keyboard first and shows the picker 300 ms later, so the keyboard
                // has time to close before the picker opens.
                hideSoftInputFromWindow();
                mTvGender.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPickerView.show();
                    }
                }, 300);
            }
        });

        mLlRegionCode.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                ChoiceCountryAndRegionActivity.actionActivityForResult(mActivity, REQUEST_CODE_REGION);
            }
        });

        // Hands the chooser the current department's path and id, or "" and 0 when none is set;
        // the chosen id comes back under REQUEST_ORGANIZATION_ID.
        mTvSettingDepartment.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                DepartmentChooseActivity.actionActivityForResult(mActivity,
                        mOrganizationDTO == null ? "" : mOrganizationDTO.getPath(),
                        mOrganizationDTO == null ? 0 : mOrganizationDTO.getId(),
                        REQUEST_ORGANIZATION_ID);
            }
        });

        mEtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps the name at 20 characters: pasting 25 characters keeps the first 20, moves
                // the cursor to the end and shows a toast. The setText call fires this watcher
                // again, but the new length of 20 fails the test, so it does not loop.
                if(s.length() > 20) {
                    CharSequence stringCut = s.subSequence(0, 20);
                    mEtName.setText(stringCut);
                    mEtName.setSelection(stringCut.length());
                    ToastManager.show(mActivity, "最多20个字");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEtEnglishName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same truncation as the name field with a limit of 32 characters; a 40 character
                // paste keeps characters 0 to 31.
                if(s.length() > 32) {
                    CharSequence stringCut = s.subSequence(0, 32);
                    mEtEnglishName.setText(stringCut);
                    mEtEnglishName.setSelection(stringCut.length());
                    ToastManager.show(mActivity, "最多32个字");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEtShortPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same truncation with a limit of 10 characters for the short phone field.
                if(s.length() > 10) {
                    CharSequence stringCut = s.subSequence(0, 10);
                    mEtShortPhone.setText(stringCut);
                    mEtShortPhone.setSelection(stringCut.length());
                    ToastManager.show(mActivity, "最多10个字");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Builds a two-row bottom sheet in which item 0 carries the warning text and item 1 is the
        // delete action; only a click on id 1 sends the delete request.
        mTvDeleteContact.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                ArrayList<BottomDialogItem> items = new ArrayList<>();
                items.add(new BottomDialogItem(0, "删除后，成员将退出企业，并移除所有企业相关权限", 2));
                items.add(new BottomDialogItem(1, "删除", 1));
                BottomDialog bottomDialog = new BottomDialog(mActivity, items, new BottomDialog.OnBottomDialogClickListener() {
                    @Override
                    public void onClick(BottomDialogItem item) {
                        switch (item.getId()) {
                            case 1:
                                deleteOrganizationPersonnelByContactToken();
                                break;
                        }
                    }
                });
                bottomDialog.show();
            }
        });
    }

    /**
     * Returns false for empty text without calling the validator; non-empty text is judged by
     * ValidatorUtil.isPhoneNumber. checkValidity calls this only when LoginUtils counts the area
     * code as a China region.
     */
    public static boolean checkPhone(EditText editText) {
        boolean result = false;
        String contacts = editText.getText().toString();
        if (contacts == null || "".equals(contacts)) {
            return result;
        }

        return ValidatorUtil.isPhoneNumber(contacts);
    }

    public static boolean checkEmail(String email) {
        boolean flag = false;
        try {
            String check = "^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(email);
            flag = matcher.matches();
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * 操作类型（0:add,  1:edit）
     */
    private byte mType = 0;
    /**
     * Disables and grays the region row and hides its icon in every mode before choosing the mode.
     * In edit mode the cached contact fills the form at once; on a cache miss the REST lookup
     * fills it later in onRestComplete. Either way mType and the title are set here synchronously.
     */
    private void initData() {

        mLlRegionCode.setEnabled(false);
        mIvAreaCodeIcon.setVisibility(View.GONE);
        mTvAreaCode.setTextAppearance(mActivity, R.style.Sdk_TextAppearance_Gray_Light_Large);

        // The detail id takes priority; the user and organization pair is only considered when no
        // positive detail id was passed.
        if (mDetailId > 0) {
            mSceneContactV2DTO = SceneContactV2Cache.queryByDetailId(mActivity, mDetailId);
            if (mSceneContactV2DTO == null) {
                getRelevantContactInfo();
            } else {
                initUserInfo();
            }

            mType = 1;
            setTitle("编辑个人信息");
        } else if (mUserId > 0 && mOrganizationId > 0) {
            mSceneContactV2DTO = SceneContactV2Cache.queryByUserId(mActivity, mUserId);
            if (mSceneContactV2DTO == null) {
                getContactInfoByGroupUser();
            } else {
                initUserInfo();
            }

            mType = 1;
            setTitle("编辑个人信息");
        } else {
            mType = 0;
            setTitle("添加成员");
        }

        // Add mode hides the delete button, the mobile hint and the activation label, and focuses
        // the name field; edit mode shows all three.
        if (mType == 0) {
            mTvDeleteContact.setVisibility(View.GONE);
            mTvMotifyMobileHint.setVisibility(View.GONE);
            mTvIsActived.setVisibility(View.GONE);
            mEtName.requestFocus();
        } else {
            mTvDeleteContact.setVisibility(View.VISIBLE);
            mTvMotifyMobileHint.setVisibility(View.VISIBLE);
            mTvIsActived.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Locks the phone field (not focusable, gray) so the number cannot be changed in edit mode,
     * then copies each contact field into the form. Gender 1 or 2 selects a label and any other
     * value leaves it blank. The visible flag turns the switch on only when it is positive.
     */
    private void initUserInfo() {
        if (mSceneContactV2DTO != null) {
            mLlRegionCode.setEnabled(false);
            mTvPhoneTitle.setTextAppearance(mActivity, R.style.Sdk_TextAppearance_Gray_Light_Large);
            mTvAreaCode.setTextAppearance(mActivity, R.style.Sdk_TextAppearance_Gray_Light_Large);
            mEtPhone.setTextAppearance(mActivity, R.style.Sdk_TextAppearance_Gray_Light_Large);
            mEtPhone.setFocusableInTouchMode(false);
            mEtPhone.setFocusable(false);
            mEtName.setText(mSceneContactV2DTO.getContactName());
            mEtEnglishName.setText(mSceneContactV2DTO.getContactEnglishName());
            Byte gender = mSceneContactV2DTO.getGender();
            if (gender != null && gender == 1) {
                mTvGender.setText("男");
            } else if (gender != null && gender == 2) {
                mTvGender.setText("女");
            } else {
                mTvGender.setText("");
            }
            mEtEmail.setText(mSceneContactV2DTO.getWorkEmail());
            mEtShortPhone.setText(mSceneContactV2DTO.getContactShortToken());
            mEtPhone.setText(mSceneContactV2DTO.getContactToken());
            // Normalizes the region code for display: null or empty becomes "+86", "852" becomes
            // "+852", and a value already containing "+" is kept as is.
            String regionCode = mSceneContactV2DTO.getRegionCode();
            if(Utils.isNullString(regionCode)){
                regionCode = "+86";
            }else if(regionCode.indexOf("+") == -1){
                regionCode = "+" + regionCode;
            }
            mTvAreaCode.setText(regionCode);

            List<OrganizationDTO> departments = mSceneContactV2DTO.getDepartments();
            parseDepartment(departments);

            Byte visibleFlag = mSceneContactV2DTO.getVisibleFlag();
            if (visibleFlag != null && visibleFlag > 0) {
                mSwitchPrivateProtected.setChecked(true);
            } else {
                mSwitchPrivateProtected.setChecked(false);
            }
        }
    }

    /**
     * Rebuilds the department rows from scratch. mOrganizationDTO is reassigned on every pass, so
     * after the loop it holds the last list entry. With three entries, rows 0 and 1 show a divider
     * and row 2 hides it. A null or empty list only clears and hides the area and leaves
     * mOrganizationDTO as it was.
     */
    private void parseDepartment(List<OrganizationDTO> departments) {
        if (departments != null && departments.size() > 0) {
            mLinearDepartmentContainer.removeAllViews();
            int size = departments.size();
            for (int i = 0; i < size; i++) {
                mOrganizationDTO = departments.get(i);
                if (mOrganizationDTO != null) {
                    DepartmentView departmentView = new DepartmentView(mActivity, mOrganizationDTO, false);
                    mLinearDepartmentContainer.addView(departmentView.getView());
                    if (i >= size -1) {
                        departmentView.hideDivider();
                    } else {
                        departmentView.showDivider();
                    }
                }
            }
            mLinearDepartmentArea.setVisibility(View.VISIBLE);
        } else {
            mLinearDepartmentContainer.removeAllViews();
            mLinearDepartmentArea.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes the member by phone token across all scopes. The organization id comes from
     * EntityHelper's context and not from mOrganizationId, and the token comes from the loaded
     * contact. Success returns RESULT_OK with "is_delete" true and closes the form; an error or
     * QUIT shows a failure toast.
     */
    private void deleteOrganizationPersonnelByContactToken() {
        DeleteOrganizationPersonnelByContactTokenCommand cmd = new DeleteOrganizationPersonnelByContactTokenCommand();
        cmd.setOrganizationId(EntityHelper.getEntityContextId());
        cmd.setContactToken(mSceneContactV2DTO != null ? mSceneContactV2DTO.getContactToken() : null);
        cmd.setScopeType(DeleteOrganizationContactScopeType.ALL_NOTE.getCode());
        DeleteOrganizationPersonnelByContactTokenRequest request = new DeleteOrganizationPersonnelByContactTokenRequest(TaltevoApp.getContext(), cmd);
        request.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                request.setRestCallback(null);
                hideProgress();
                ToastManager.show(mActivity, "删除成功");
                Intent intent = new Intent();
                intent.putExtra("is_delete", true);
                setResult(RESULT_OK, intent);
                finish();
                return true;
            }

            @Override
            public boolean onRestError(RestRequestBase request, int errorCode, String message) {
                request.setRestCallback(null);
                hideProgress();
                ToastManager.show(mActivity, "删除失败");
                return true;
            }

            @Override
            public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                switch (state) {
                    case QUIT:
                        request.setRestCallback(null);
                        hideProgress();
                        ToastManager.show(mActivity, "删除失败");
                        break;
                    case RUNNING:
                        showProgress("删除中");
                        break;
                }
            }
        });
        // The request is registered under this activity's toString() tag, the same tag every
        // request in this class uses.
        RestRequestManager.addRequest(request.call(), toString());
    }

    /**
     * Builds one save command from the form for both add and edit. A blank English name is sent as
     * null, a blank email as "", and the department list holds either the single selected id or
     * nothing.
     */
    private void addArchivesContact() {
        AddArchivesContactCommand cmd = new AddArchivesContactCommand();
        cmd.setContactName(mEtName.getText().toString());
        cmd.setContactEnName(Utils.isNullString(mEtEnglishName.getText().toString()) ? null : mEtEnglishName.getText().toString());
        cmd.setGender("女".equals(mTvGender.getText().toString()) ? (byte) 2 : (byte) 1);
        cmd.setContactToken(mEtPhone.getText().toString());
        String areaCode = mTvAreaCode.getText().toString();
        // Drops the first character of the area code text, which is the "+" added during display
        // normalization: "+852" is sent as "852".
        cmd.setRegionCode(areaCode.substring(1, areaCode.length()));
        cmd.setWorkEmail(Utils.isNullString(mEtEmail.getText().toString()) ? "" : mEtEmail.getText().toString());
        ArrayList<Long> departmentIds = new ArrayList<>();
        if (mOrganizationDTO != null) {
            departmentIds.add(mOrganizationDTO.getId());
        }
        cmd.setDepartmentIds(departmentIds);
        cmd.setVisibleFlag(mSwitchPrivateProtected.isChecked() ? (byte) 1 : 0 );
        cmd.setOrganizationId(EntityHelper.getEntityContextId());
        cmd.setContactShortToken(mEtShortPhone.getText().toString());

        // The form has no job position field, so any positions on the loaded contact are copied
        // into the command by id; in add mode none are sent.
        if (mSceneContactV2DTO != null) {
            List<OrganizationDTO> jobPosition = mSceneContactV2DTO.getJobPosition();
            if (jobPosition != null && jobPosition.size() > 0) {
                ArrayList<Long> jobPositionIds = new ArrayList<>();
                for (OrganizationDTO organizationDTO : jobPosition) {
                    jobPositionIds.add(organizationDTO.getId());
                }
                cmd.setJobPositionIds(jobPositionIds);
            }
        }

        AddArchivesContactRequest request = new AddArchivesContactRequest(TaltevoApp.getContext(), cmd);
        request.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                request.setRestCallback(null);

                // Picks "saved" or "added" wording with the same id test initData uses for the
                // mode, rather than reading mType.
                if (mDetailId > 0 || (mUserId > 0 && mOrganizationId > 0)) {
                    ToastManager.show(mActivity, "保存成功");
                } else {
                    ToastManager.show(mActivity, "添加成功");
                }

                Intent intent = new Intent();
                intent.putExtra("is_delete", false);
                setResult(RESULT_OK, intent);

                hideProgress();
                finish();

                // Clearing isRunning here, and in the error and QUIT branches below, re-enables
                // the add and edit menu actions after the attempt ends.
                isRunning = false;
                return true;
            }

            @Override
            public boolean onRestError(RestRequestBase request, int errorCode, String message) {
                request.setRestCallback(null);

                if (mDetailId > 0 || (mUserId > 0 && mOrganizationId > 0)) {
                    ToastManager.show(mActivity, "保存失败");
                } else {
                    ToastManager.show(mActivity, "添加失败");
                }

                hideProgress();

                isRunning = false;
                return true;
            }

            @Override
            public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                switch (state) {
                    case QUIT:
                        request.setRestCallback(null);

                        if (mDetailId > 0 || (mUserId > 0 && mOrganizationId > 0)) {
                            ToastManager.show(mActivity, "保存失败");
                        } else {
                            ToastManager.show(mActivity, "添加失败");
                        }

                        hideProgress();

                        isRunning = false;
                        break;
                    case RUNNING:
                        if (mDetailId > 0 || (mUserId > 0 && mOrganizationId > 0)) {
                            showProgress("保存中");
                        } else {
                            showProgress("添加中");
                        }
                        break;
                }
            }
        });
        RestRequestManager.addRequest(request.call(), toString());
    }

    /**
     * Fetches the contact by detail id in the EntityHelper context organization; the answer is
     * handled under REST_GET_RELEVANT_CONTACT_INFO and fills the form.
     */
    private void getRelevantContactInfo() {
        GetRelevantContactInfoCommand cmd = new GetRelevantContactInfoCommand();
        cmd.setDetailId(mDetailId);
        cmd.setOrganizationId(EntityHelper.getEntityContextId());
        GetRelevantContactInfoRequest request = new GetRelevantContactInfoRequest(TaltevoApp.getContext(), cmd);
        request.setRestCallback(this);
        request.setId(REST_GET_RELEVANT_CONTACT_INFO);
        RestRequestManager.addRequest(request.call(), this.toString());
    }

    /**
     * Fetches the contact by user id within the organization id passed in, unlike the detail
     * lookup, which uses the context organization.
     */
    private void getContactInfoByGroupUser() {
        GetContactInfoByUserIdCommand command = new GetContactInfoByUserIdCommand();
        command.setUserId(mUserId);
        command.setOrganizationId(mOrganizationId);
        GetContactInfoByUserIdRequest request = new GetContactInfoByUserIdRequest(TaltevoApp.getContext(), command);
        request.setRestCallback(this);
        request.setId(REST_GET_GROUP_USER_INFO);
        RestRequestManager.addRequest(request.call(), this.toString());
    }

    /**
     * Used only on the add path: asks the server whether the typed phone already belongs to a
     * member of the context enterprise in this build's namespace. The result decides in
     * onRestComplete whether saving continues.
     */
    private void verifyPersonnelByPhone() {
        VerifyPersonnelByPhoneCommand cmd = new VerifyPersonnelByPhoneCommand();
        cmd.setEnterpriseId(EntityHelper.getEntityContextId());
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        cmd.setPhone(mEtPhone.getText().toString());
        VerifyPersonnelByPhoneRequest request = new VerifyPersonnelByPhoneRequest(TaltevoApp.getContext(), cmd);
        request.setRestCallback(this);
        request.setId(REST_VERIFY_PERSONNEL_BY_PHONE);
        RestRequestManager.addRequest(request.call(), this.toString());
    }

    /**
     * Detaches the callback first so this request delivers no later events. The two lookups store
     * the returned contact and refill the form.
     */
    @Override
    public boolean onRestComplete(RestRequestBase restRequestBase, RestResponseBase restResponseBase) {
        restRequestBase.setRestCallback(null);
        switch (restRequestBase.getId()){
            case REST_GET_RELEVANT_CONTACT_INFO:
                mSceneContactV2DTO = ((UserGetRelevantContactInfoRestResponse) restResponseBase).getResponse();
                initUserInfo();
                break;
            case REST_GET_GROUP_USER_INFO:
                mSceneContactV2DTO = ((UserGetContactInfoByUserIdRestResponse) restResponseBase).getResponse();
                initUserInfo();
                break;
            case REST_VERIFY_PERSONNEL_BY_PHONE:
                OrganizationMemberDTO organizationMemberDTO = ((OrgVerifyPersonnelByPhoneRestResponse) restResponseBase).getResponse();
                // A member with a non-null id means the phone is already taken: a dialog is shown
                // and isRunning is cleared. Otherwise saving continues, and isRunning stays true
                // until the save callbacks clear it.
                if (organizationMemberDTO != null && organizationMemberDTO.getId() != null) {
                    // In add mode mSceneContactV2DTO is null, so the dialog message shows only the
                    // typed phone number.
                    new AlertDialog.Builder(mActivity)
                            .setTitle("手机号已存在")
                            .setMessage((mSceneContactV2DTO == null ? "" : (mSceneContactV2DTO.getContactName() + " ")) + mEtPhone.getText().toString())
                            .setPositiveButton("确定", null)
                            .show();
                    isRunning = false;
                } else {
                    addArchivesContact();
                }
                break;
        }
        return true;
    }

    /**
     * Only verification errors are handled here: isRunning is cleared for any such error, and a
     * dialog is shown, returning true, for the code marked below. Every other error returns false,
     * and a failed lookup leaves the form unfilled.
     */
    @Override
    public boolean onRestError(RestRequestBase restRequestBase, int errCode, String errDesc) {
        restRequestBase.setRestCallback(null);
        switch (restRequestBase.getId()){
            case REST_VERIFY_PERSONNEL_BY_PHONE:
                isRunning = false;
                switch (errCode) {
                    // phone number already exists
                    case 100010:
                        new AlertDialog.Builder(mActivity)
                                .setTitle("手机号已存在")
                                .setMessage((mSceneContactV2DTO == null ? "" : (mSceneContactV2DTO.getContactName() + " ")) + mEtPhone.getText().toString())
                                .setPositiveButton("确定", null)
                                .show();
                        return true;
                }
                break;
        }
        return false;
    }

    /**
     * A QUIT state detaches the callback for every request id, and for verification it also clears
     * isRunning so the add action can be retried. No progress indicator is shown for these
     * requests.
     */
    @Override
    public void onRestStateChanged(RestRequestBase restRequestBase, RestRequestBase.RestState restState) {
        switch (restRequestBase.getId()) {
            case REST_VERIFY_PERSONNEL_BY_PHONE:
                switch (restState){
                    case QUIT:
                        restRequestBase.setRestCallback(null);
                        isRunning = false;
                        break;
                }
                break;
            default:
                switch (restState){
                    case QUIT:
                        restRequestBase.setRestCallback(null);
                        break;
                }
                break;
        }
    }

    /**
     * A region result arrives as JSON and is normalized exactly as in initUserInfo: an empty code
     * becomes "+86" and a missing plus sign is added.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_REGION) {
            if (data != null && resultCode == RESULT_OK) {
                String regionJson = data.getStringExtra("region_json");
                RegionCodeDTO regionCodeDTO = GsonHelper.fromJson(regionJson, RegionCodeDTO.class);
                String regionCode = regionCodeDTO.getRegionCode();
                if(Utils.isNullString(regionCode)){
                    regionCode = "+86";
                }else if(regionCode.indexOf("+") == -1){
                    regionCode = "+" + regionCode;
                }
                mTvAreaCode.setText(regionCode);
            }
        } else if (requestCode == REQUEST_ORGANIZATION_ID) {
            if (data != null && resultCode == RESULT_OK) {
                // A department id of 0 is ignored. Otherwise the department is read from
                // OrganizationCache and its parent name is set from the cached parent, or from its
                // own name when the parent is not cached. It then replaces the shown list as a
                // single entry. If the department itself is not cached, the empty list hides the
                // area and keeps the previous mOrganizationDTO.
                long organizationId = data.getLongExtra("organization_id", 0);
                if (organizationId != 0) {
                    OrganizationDTO organizationDTO = OrganizationCache.query(mActivity, organizationId);
                    ArrayList<OrganizationDTO> organizationDTOs = new ArrayList<>();
                    if (organizationDTO != null) {
                        OrganizationDTO parentOrganization = OrganizationCache.query(mActivity, organizationDTO.getParentId());
                        if (parentOrganization != null) {
                            organizationDTO.setParentName(parentOrganization.getName());
                        } else {
                            organizationDTO.setParentName(organizationDTO.getName());
                        }
                        organizationDTOs.add(organizationDTO);
                    }
                    parseDepartment(organizationDTOs);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows exactly one action per mode: add in mode 0, edit in mode 1.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contact_edit, menu);
        if(mType == 0) {
            menu.findItem(R.id.menu_action_edit).setVisible(false);
            menu.findItem(R.id.menu_action_add).setVisible(true);
        } else if(mType == 1) {
            menu.findItem(R.id.menu_action_edit).setVisible(true);
            menu.findItem(R.id.menu_action_add).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * isRunning is checked again inside the lock on this, so a second tap cannot start another
     * submission. Add validates and then verifies the phone asynchronously before saving; edit
     * saves straight away because the phone is locked. A failed validation clears the flag at
     * once.
     */
    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_action_add:
                if(!isRunning) {
                    synchronized (this) {
                        if(!isRunning) {
                            isRunning = true;
                            hideSoftInputFromWindow();
                            if (checkValidity()){
                                //验证手机号
                                verifyPersonnelByPhone();
                            } else {
                                isRunning = false;
                            }
                        }
                    }
                }
                break;
            case R.id.menu_action_edit:
                if(!isRunning) {
                    synchronized (this) {
                        if(!isRunning) {
                            isRunning = true;
                            hideSoftInputFromWindow();
                            if (checkValidity()) {
                                addArchivesContact();
                            } else {
                                isRunning = false;
                            }
                        }
                    }
                }
                break;
            default:
                handled = super.onOptionsItemMildSelected(item);
                break;
        }
        return handled;
    }

    /**
     * For home, a true result from onBack consumes the event. Otherwise control falls through from
     * that case into default and the base class handles it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (onBack()) {
                    handled = true;
                    break;
                }
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Runs the checks in order and reports only the first failure: name, then phone, then phone
     * format, then email, then department. The phone format is checked only for a China region
     * code, other regions just need a non-empty phone, and a blank email is allowed.
     */
    private boolean checkValidity() {
        boolean result = false;
        if (Utils.isNullString(mEtName.getText().toString())) {
            ToastManager.show(mActivity, "请输入姓名");
        } else if (Utils.isNullString(mEtPhone.getText().toString())) {
            ToastManager.show(mActivity, "请输入手机号");
        } else if (LoginUtils.isChinaRegion(mTvAreaCode.getText().toString()) && !checkPhone(mEtPhone)) {
            ToastManager.show(mActivity, "手机号格式错误");
        } else if (!Utils.isNullString(mEtEmail.getText().toString()) && !checkEmail(mEtEmail.getText().toString())){
            ToastManager.show(mActivity, "邮箱格式错误");
        } else if (mOrganizationDTO == null ) {
            ToastManager.show(mActivity, "请设置部门");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Falls back to the normal back behaviour only when onBack did not open the discard dialog.
     */
    @Override
    public void onBackPressed() {
        if (!onBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when it opens a discard dialog, so callers skip the default back action. The
     * picker and keyboard are closed first. The flags below are true when a field still holds its
     * starting value, whatever their names say, and isAlter becomes true when any of them is
     * false.
     */
    private boolean onBack() {
        boolean result = false;
        mPickerView.hide();
        hideSoftInputFromWindow();
        boolean isAlter = false;
        // Without a loaded contact, the starting state is: all text fields blank, the first gender
        // label, area code "+86", no department and the switch off.
        if (mSceneContactV2DTO == null) {
            boolean isNullName = Utils.isNullString(mEtName.getText().toString());
            boolean isNullEnglishName = Utils.isNullString(mEtEnglishName.getText().toString());
            boolean isChangedGender = "男".equals(mTvGender.getText().toString()) ? true : false;
            boolean isNullShortPhone = Utils.isNullString(mEtShortPhone.getText().toString());
            boolean isChangedAreaCode = "+86".equals(mTvAreaCode.getText().toString()) ? true : false;
            boolean isNullPhone = Utils.isNullString(mEtPhone.getText().toString());
            boolean isNullEmail = Utils.isNullString(mEtEmail.getText().toString());
            boolean isSettedDepartment = mOrganizationDTO == null ? true : false;
            boolean isChecked = mSwitchPrivateProtected.isChecked() ? false : true;
            isAlter = isNullName && isNullEnglishName && isChangedGender && isNullShortPhone && isChangedAreaCode && isNullPhone
                    && isNullEmail && isSettedDepartment && isChecked;
            isAlter = isAlter ? false : true;
        } else {
            // Each edit mode flag compares the field with the contact's value, treating null as
            // "". Gender is compared through the same code-to-label mapping, and the region is
            // compared without its leading "+", with null taken as "86".
            boolean isNullName = mEtName.getText().toString().equals(mSceneContactV2DTO.getContactName() == null ? "" : mSceneContactV2DTO.getContactName());
            boolean isNullEnglishName = mEtEnglishName.getText().toString().equals(mSceneContactV2DTO.getContactEnglishName() == null ? "" : mSceneContactV2DTO.getContactEnglishName());
            boolean isChangedGender = mTvGender.getText().toString().equals(mSceneContactV2DTO.getGender() == null || mSceneContactV2DTO.getGender() == 0 ? "" : mSceneContactV2DTO.getGender() == 1 ? "男" : "女");
            boolean isNullShortPhone = mEtShortPhone.getText().toString().equals(mSceneContactV2DTO.getContactShortToken() == null ? "" : mSceneContactV2DTO.getContactShortToken());
            boolean isChangedAreaCode = mTvAreaCode.getText().toString().substring(1, mTvAreaCode.getText().length()).equals(mSceneContactV2DTO.getRegionCode() == null ? "86" : mSceneContactV2DTO.getRegionCode());
            boolean isNullPhone = mEtPhone.getText().toString().equals(mSceneContactV2DTO.getContactToken() == null ? "" : mSceneContactV2DTO.getContactToken());
            boolean isNullEmail = mEtEmail.getText().toString().equals(mSceneContactV2DTO.getWorkEmail() == null ? "" : mSceneContactV2DTO.getWorkEmail());
            List<OrganizationDTO> departments = mSceneContactV2DTO.getDepartments();
            boolean isUnSettedDepartment = false;
            if (departments != null && departments.size() > 0 || mOrganizationDTO == null ) {
                if (departments != null && departments.size() > 0 || mOrganizationDTO != null ) {
                    if (departments.get(departments.size() - 1).getId().longValue() == mOrganizationDTO.getId().longValue()) {
                        isUnSettedDepartment = true;
                    } else {
                        isUnSettedDepartment = false;
                    }
                } else {
                    isUnSettedDepartment = true;
                }
            } else {
                isUnSettedDepartment = false;
            }
            // The switch counts as unchanged when its state equals whether the contact's visible
            // flag is non-zero, a null flag meaning off.
            boolean isCheckedChange = (mSwitchPrivateProtected.isChecked() != (mSceneContactV2DTO.getVisibleFlag() == null ? false : mSceneContactV2DTO.getVisibleFlag() != 0)) ? false : true;

            isAlter = isNullName && isNullEnglishName && isChangedGender && isNullShortPhone && isChangedAreaCode && isNullPhone
                    && isNullEmail && isUnSettedDepartment && isCheckedChange;
            isAlter = isAlter ? false : true;
        }
        // With changes, the message depends on mType; any mode other than 0 or 1 returns false
        // without a dialog. Confirming only finishes the activity, so no result is set.
        if (isAlter) {
            String message;
            if (mType == 0) {
                message = "放弃添加成员";
            } else if (mType == 1) {
                message = "放弃编辑成员";
            } else {
                return result;
            }
            result = true;
            AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
                    .setMessage(message)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .create();
            alertDialog.show();
        }
        return result;
    }

    /**
     * Submission-in-progress flag. The menu handler sets it, and validation failure, the
     * phone-taken dialog, verification errors or QUIT, and every save outcome clear it.
     */
    private boolean isRunning = false;
}
