/*
 * A form item that collects one contact block of four fields: enterprise name, building address,
 * contact name and phone number. The constructor sends two REST requests. One fetches the relevant
 * contact, whose name fills the contact field whether the reply comes before or after the view
 * exists. The other fetches the user's organization addresses, which are only held for the picker
 * dialog. getView inflates the layout once and calls setEditMode, which chooses free-text address
 * entry or a multi-select dialog; choices live in mAddresses/mAddressIds and setAddress draws
 * them. getString and setText turn the fields into and back from PostApprovalFormContactValue
 * JSON, and both need getView to have run first.
 */
package com.taltevo.android.editor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.contacts.rest.GetRelevantContactInfoRequest;
import com.taltevo.android.editor.rest.ListUserRelatedOrganizationAddressesRequest;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.general_approval.GeneralFormContactDTO;
import com.taltevo.rest.general_approval.PostApprovalFormContactValue;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.organization.ListUserRelatedOrganizationAddressesCommand;
import com.taltevo.rest.organization.ListUserRelatedOrganizationAddressesRestResponse;
import com.taltevo.rest.organization.OrgAddressDTO;
import com.taltevo.rest.ui.user.GetRelevantContactInfoCommand;
import com.taltevo.rest.ui.user.SceneContactV2DTO;
import com.taltevo.rest.ui.user.UserGetRelevantContactInfoRestResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单项：自定义-非法人单位、园区、联系人、手机
 */

public class EditEnterpriseContact extends EditView {

    private static final String TAG = EditEnterpriseContact.class.getSimpleName();

    private final int mId;
    private final String mTag;
    private final String mTagName;
    private final String mTitle;
    /**
     * Form configuration for this item; only its unAuth flag is read, in setEditMode, to choose
     * between typing and picking the address.
     */
    private final GeneralFormContactDTO mContactDTO;

    private View mView;

    private TextView mTvEnterpriseLable;
    private EditText mEtTextEnterpriseContent;
    private TextView mTvBuildingLable;
    private LinearLayout mLLTextBuildingContent;

    private EditText mEtTextBuildingContent;
    private TextView mTvEditTextBuildingContent;
    private TextView mTvEditTextBuildingContentMore;
    private TextView mTvContactLable;
    private EditText mEtTextContactContent;
    private TextView mTvPhonenumberLable;
    private EditText mEtTextPhonenumberContent;
    /**
     * Set by the contact reply; read again in getView in case the reply arrives before the view is
     * built.
     */
    private SceneContactV2DTO mSceneContactV2DTO;
    /**
     * Stays null until the address reply arrives; until then the picker dialog has no items.
     */
    private List<OrgAddressDTO> mOrgAddressDTOList;
    /**
     * Ids of the picked addresses, filled together with mAddresses by the dialog; when getString
     * takes typed text as the address, this list is emptied.
     */
    private List<Long> mAddressIds = new ArrayList<>();
    private List<String> mAddresses = new ArrayList<>();
    private Activity mActivity;

    public EditEnterpriseContact(Activity activity, int id,
                                 String tag, String tagName, String title, GeneralFormContactDTO contactDTO) {
        super(tagName);
        mActivity = activity;
        mId = id;
        mTag = tag;
        mTagName = tagName;
        mTitle = title;
        mContactDTO = contactDTO;

        // The contact lookup is scoped to the current entity context id, the same id that
        // getString sends as the enterprise id.
        GetRelevantContactInfoCommand cmd = new GetRelevantContactInfoCommand();
        cmd.setOrganizationId(EntityHelper.getEntityContextId());
        GetRelevantContactInfoRequest request = new GetRelevantContactInfoRequest(mActivity, cmd);
        request.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                // If the view already exists the name is written at once; otherwise getView copies
                // it from mSceneContactV2DTO when it inflates.
                mSceneContactV2DTO = ((UserGetRelevantContactInfoRestResponse)response).getResponse();
                if (mSceneContactV2DTO != null) {
                    String contactName = mSceneContactV2DTO.getContactName();
                    if (mEtTextContactContent != null) {
                        mEtTextContactContent.setText(contactName);
                    }
                }
                return true;
            }

            @Override
            public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
                return true;
            }

            @Override
            public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {}
        });
        RestRequestManager.addRequest(request.call(), this);

        // Addresses are listed for this app's namespace and the cached current user's id.
        ListUserRelatedOrganizationAddressesCommand addressesCommand = new ListUserRelatedOrganizationAddressesCommand();
        addressesCommand.setNamespaceId(BuildConfig.NAMESPACE);
        addressesCommand.setUserId(UserCacheSupport.get(mActivity).getId());
        ListUserRelatedOrganizationAddressesRequest addressesRequest = new ListUserRelatedOrganizationAddressesRequest(mActivity, addressesCommand);
        addressesRequest.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                // Only stored; nothing is redrawn here, because the list is read each time the
                // picker dialog opens.
                mOrgAddressDTOList = ((ListUserRelatedOrganizationAddressesRestResponse) response).getResponse();
                return true;
            }

            @Override
            public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
                return true;
            }

            @Override
            public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {}
        });
        RestRequestManager.addRequest(addressesRequest.call(), this);
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {
        // The layout is inflated once, so repeated calls return the same view and the typed values
        // survive.
        if (mView == null) {
            mView = inflater.inflate(R.layout.topic_editer_enterprise_contact, parent, false);

            mTvEnterpriseLable = (TextView) mView.findViewById(R.id.tv_enterprise_lable);
            mEtTextEnterpriseContent = (EditText) mView.findViewById(R.id.et_edit_text_enterprise_content);

            mTvBuildingLable = (TextView) mView.findViewById(R.id.tv_building_lable);
            mLLTextBuildingContent = (LinearLayout) mView.findViewById(R.id.linear_edit_text_building_content);
            mEtTextBuildingContent = (EditText) mView.findViewById(R.id.et_edit_text_building_content);
            mTvEditTextBuildingContent = (TextView) mView.findViewById(R.id.tv_edit_text_building_content);
            mTvEditTextBuildingContentMore = (TextView) mView.findViewById(R.id.tv_edit_text_building_content_more);

            mTvContactLable = (TextView) mView.findViewById(R.id.tv_contact_lable);
            mEtTextContactContent = (EditText) mView.findViewById(R.id.et_edit_text_contact_content);

            mTvPhonenumberLable = (TextView) mView.findViewById(R.id.tv_phonenumber_lable);
            mEtTextPhonenumberContent = (EditText) mView.findViewById(R.id.et_edit_text_phonenumber_content);

            // Must run after every view field is bound and mView is set, since it changes
            // visibility and attaches its click listener to mView.
            setEditMode();

            mEtTextEnterpriseContent.setText(SceneHelper.getDisplay());
            // The address lists start empty, so this blanks the address fields unless setText or
            // the dialog has already filled them.
            setAddress();
            // Covers the case where the contact reply arrived before the view existed and the
            // callback could not write the field.
            if (mSceneContactV2DTO != null) {
                mEtTextContactContent.setText(mSceneContactV2DTO.getContactName());
            }
            // The phone field starts with the first phone stored in the cached user record.
            mEtTextPhonenumberContent.setText(UserCacheSupport.get(TaltevoApp.getContext()).getPhones().get(0));
        }
        return mView;
    }

    /**
     * 未认证过的显示输入，认证过的显示选择.
     */
    private void setEditMode() {
        // Typing is allowed only when the unAuth flag is above zero and the user is not
        // authenticated; for example, flag 1 with an INACTIVE status gives free text, while flag 0
        // or null gives picker mode.
        boolean isEditable = false;
        if (mContactDTO != null && mContactDTO.getUnAuthFlag() != null) {
            if (mContactDTO.getUnAuthFlag() > 0 && !isAuthenticate()) {
                isEditable = true;
            }
        }
        // edit address mode
        if (isEditable) {
            // Free-text mode shows the address EditText and hides both summary text views; the
            // enterprise field stays editable.
            mEtTextBuildingContent.setVisibility(View.VISIBLE);
            mTvEditTextBuildingContent.setVisibility(View.GONE);
            mTvEditTextBuildingContentMore.setVisibility(View.GONE);

        } else {
            // Picker mode locks the enterprise name, so the value set from SceneHelper cannot be
            // changed by touch.
            mEtTextEnterpriseContent.setFocusable(false);
            mEtTextEnterpriseContent.setFocusableInTouchMode(false);

            mEtTextBuildingContent.setVisibility(View.GONE);
            mTvEditTextBuildingContent.setVisibility(View.VISIBLE);
            // The listener is on the whole item view, so a tap anywhere in the item opens the
            // picker.
            mView.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    // Focus moves to the read-only text view and the keyboard is hidden, so no
                    // edit field keeps input while the dialog is up.
                    mTvEditTextBuildingContent.requestFocus();
                    InputMethodManager imm = (InputMethodManager) mView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && imm.isActive()) {
                        imm.hideSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    // multiple selection
                    if (isAuthenticate()) {
                        // Empty arrays are used when the address list has not loaded or is empty,
                        // so the dialog then shows only its buttons.
                        String[] items = new String[0];
                        boolean[] isCheckeds = new boolean[0];
                        // Working copies are seeded with the current selection, so Cancel discards
                        // changes and only OK commits them.
                        final ArrayList<String> mTempAddresses = new ArrayList<>();
                        final ArrayList<Long> mTempAddressIds = new ArrayList<>();
                        if (mOrgAddressDTOList != null && mOrgAddressDTOList.size() > 0) {
                            int size = mOrgAddressDTOList.size();
                            items = new String[size];
                            isCheckeds = new boolean[size];
                            for (int i = 0; i < size; i++) {
                                OrgAddressDTO orgAddressDTO = mOrgAddressDTOList.get(i);
                                items[i] = orgAddressDTO.getAddress();
                                // Checked state is set by id membership; for example, with
                                // mAddressIds [7] and loaded ids 5 and 7, only the second row
                                // starts checked.
                                boolean isChecked = mAddressIds.contains(orgAddressDTO.getAddressId());
                                isCheckeds[i] = isChecked;
                                if (isChecked) {
                                    mTempAddresses.add(orgAddressDTO.getAddress());
                                    mTempAddressIds.add(orgAddressDTO.getAddressId());
                                }
                            }
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                                .setMultiChoiceItems(items, isCheckeds, new DialogInterface.OnMultiChoiceClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                        // Each tap adds or removes the row's address and id by
                                        // value, so newly checked rows are appended after the ones
                                        // that started checked.
                                        if (isChecked) {
                                            mTempAddresses.add(mOrgAddressDTOList.get(which).getAddress());
                                            mTempAddressIds.add(mOrgAddressDTOList.get(which).getAddressId());

                                        } else {
                                            mTempAddresses.remove(mOrgAddressDTOList.get(which).getAddress());
                                            mTempAddressIds.remove(mOrgAddressDTOList.get(which).getAddressId());
                                        }
                                    }
                                })
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // OK swaps in the working lists and redraws the address
                                        // fields from them.
                                        mAddresses = mTempAddresses;
                                        mAddressIds = mTempAddressIds;
                                        setAddress();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            });
        }

    }

    /**
     * The first address is written to both the EditText and the summary TextView, so whichever one
     * the mode shows is current. The extra view gets "等N项" when there is more than one; for
     * example, three addresses show the first plus "等3项". A null or empty list clears all three
     * views.
     */
    private void setAddress() {
        if (mAddresses != null && mAddresses.size() > 0) {
            mEtTextBuildingContent.setText(mAddresses.get(0));
            mTvEditTextBuildingContent.setText(mAddresses.get(0));
            if (mAddresses.size() == 1) {
                mTvEditTextBuildingContentMore.setText("");
            } else {
                mTvEditTextBuildingContentMore.setText("等" + mAddresses.size() + "项");
            }
        } else {
            mEtTextBuildingContent.setText("");
            mTvEditTextBuildingContent.setText("");
            mTvEditTextBuildingContentMore.setText("");
        }
    }

    @Override
    public boolean checkValid() {
        // Each field is checked on its own, so every empty field gets its own toast. Text is
        // trimmed first, so whitespace alone counts as empty. The building check reads the
        // EditText, which setAddress keeps in step even in picker mode.
        final boolean isEnterpriseEmpty = TextUtils.isEmpty(mEtTextEnterpriseContent.getText().toString().trim());
        if (isEnterpriseEmpty) {
            ToastManager.showToastShort(TaltevoApp.getContext(), mTvEnterpriseLable.getText() + "必填");
        }

        final boolean isBuildingEmpty = TextUtils.isEmpty(mEtTextBuildingContent.getText().toString().trim());
        if (isBuildingEmpty) {
            ToastManager.showToastShort(TaltevoApp.getContext(), mTvBuildingLable.getText() + "必填");
        }

        final boolean isContactEmpty = TextUtils.isEmpty(mEtTextContactContent.getText().toString().trim());
        if (isContactEmpty) {
            ToastManager.showToastShort(TaltevoApp.getContext(), mTvContactLable.getText() + "必填");
        }

        final boolean isPhonenumberEmpty = TextUtils.isEmpty(mEtTextPhonenumberContent.getText().toString().trim());
        if (isPhonenumberEmpty) {
            ToastManager.showToastShort(TaltevoApp.getContext(), mTvPhonenumberLable.getText() + "必填");
        }

        return !isEnterpriseEmpty && !isBuildingEmpty && !isContactEmpty && !isPhonenumberEmpty;
    }

    @Override
    public boolean isEmpty() {
        boolean enterpriseEmpty = Utils.isNullString(mEtTextEnterpriseContent.getText().toString());
        boolean buildingEmpty = Utils.isNullString(mEtTextBuildingContent.getText().toString());
        boolean contactEmpty = Utils.isNullString(mEtTextContactContent.getText().toString());
        boolean phonenumberEmpty = Utils.isNullString(mEtTextPhonenumberContent.getText().toString());
        // The item counts as empty when its view is not visible, whatever its text, or when all
        // four untrimmed fields pass Utils.isNullString.
        return mView.getVisibility() != View.VISIBLE || (enterpriseEmpty && buildingEmpty && contactEmpty && phonenumberEmpty);
    }

    @Override
    public void useDraft(String key, SparseArray<String> compositeArray) {

    }

    @Override
    public void saveDraft(String key, SparseArray<String> compositeArray) {

    }

    private boolean isAuthenticate() {
        GroupMemberStatus groupMemberStatus = EntityHelper.getGroupMemberStatus();
        // A null status counts as not authenticated; any status whose code differs from INACTIVE's
        // counts as authenticated.
        return groupMemberStatus != null && groupMemberStatus.getCode() != GroupMemberStatus.INACTIVE.getCode();
    }

    public String getTag() {
        return mTag;
    }

    @Override
    public String getTagName() {
        return mTagName;
    }

    @Override
    public String getString() {
        PostApprovalFormContactValue postApprovalFormContactValue = new PostApprovalFormContactValue();
        postApprovalFormContactValue.setContactName(mEtTextContactContent.getText().toString());
        postApprovalFormContactValue.setContactNumber(mEtTextPhonenumberContent.getText().toString());

        String textBuildingContent = mEtTextBuildingContent.getText().toString();
        // When nothing was picked, or the text differs from the first stored address, the typed
        // text becomes the single address with no matching id. It is stored into mAddresses, so
        // later calls reuse it until the dialog, setText() or a new edit replaces the list.
        if ((mAddresses == null || mAddresses.size() <= 0 || !textBuildingContent.equals(mAddresses.get(0)))
                && !TextUtils.isEmpty(textBuildingContent)) {
            mAddresses = new ArrayList<>();
            mAddresses.add(textBuildingContent);
            mAddressIds = new ArrayList<>();
        }
        // After typed text is taken as the address, the id list is empty while the address list
        // holds one entry.
        postApprovalFormContactValue.setAddresses(mAddresses);
        postApprovalFormContactValue.setAddressIds(mAddressIds);
        postApprovalFormContactValue.setEnterpriseName(mEtTextEnterpriseContent.getText().toString());
        // The enterprise id always comes from the entity context, even if the typed enterprise
        // name was changed in free-text mode.
        postApprovalFormContactValue.setEnterpriseId(EntityHelper.getEntityContextId());
        // This JSON shape is the same one setText parses.
        return GsonHelper.toJson(postApprovalFormContactValue);
    }

    public void setText(String string) {
        // If parsing yields null, no field changes. The views are touched directly, so getView
        // must have run first.
        PostApprovalFormContactValue postApprovalFormContactValue = GsonHelper.fromJson(string, PostApprovalFormContactValue.class);
        if (postApprovalFormContactValue != null) {
            mEtTextEnterpriseContent.setText(postApprovalFormContactValue.getEnterpriseName());
            // The address list may become null if the JSON has none; setAddress and getString both
            // accept null.
            mAddresses = postApprovalFormContactValue.getAddresses();
            // Ids default to an empty list so that the dialog's contains check has a list to
            // search.
            mAddressIds = postApprovalFormContactValue.getAddressIds() != null ? postApprovalFormContactValue.getAddressIds() : new ArrayList<Long>();
            setAddress();
            mEtTextContactContent.setText(postApprovalFormContactValue.getContactName());
            mEtTextPhonenumberContent.setText(postApprovalFormContactValue.getContactNumber());
            // Re-applied with the restored state; setOnClickListener replaces any listener
            // installed earlier rather than adding a second one.
            setEditMode();

        }
    }

    @Override
    public int getTitleSize() {
        // The result is the length of the longest trimmed label; for example, label lengths 4, 2,
        // 3 and 2 give 4.
        int enterpriseLength = mTvEnterpriseLable.getText().toString().trim().length();
        int buildingLength = mTvBuildingLable.getText().toString().trim().length();
        int contactLength = mTvContactLable.getText().toString().trim().length();
        int phonenumberLength = mTvPhonenumberLable.getText().toString().trim().length();

        int size = 0;
        if (enterpriseLength > size) {
            size = enterpriseLength;
        }
        if (buildingLength > size) {
            size = buildingLength;
        }
        if (contactLength > size) {
            size = contactLength;
        }
        if (phonenumberLength > size) {
            size = phonenumberLength;
        }
        return size;
    }

    @Override
    public void setTitleSize(int size) {
        // All four labels get the same max width in ems and end ellipsis, so longer text is cut
        // off with an ellipsis at that width.
        mTvEnterpriseLable.setMaxEms(size);
        mTvEnterpriseLable.setEllipsize(TextUtils.TruncateAt.END);

        mTvBuildingLable.setMaxEms(size);
        mTvBuildingLable.setEllipsize(TextUtils.TruncateAt.END);

        mTvContactLable.setMaxEms(size);
        mTvContactLable.setEllipsize(TextUtils.TruncateAt.END);

        mTvPhonenumberLable.setMaxEms(size);
        mTvPhonenumberLable.setEllipsize(TextUtils.TruncateAt.END);
    }

}
