/*
 * Drives an enterprise contact list, or a neighbor-type list when mIsFamily is set: it builds a
 * ContactWidget with a search-hint header and a count footer, fills it from grouped or flat
 * contact data, and opens contact details on tap. The static launchers open NewContactsFragment.
 * On construction it asks the server whether the user administers the current organization and
 * stores the answer in mIsAdmin. The admin and non-admin menu items are switched by that flag both
 * when the menu is created and when the admin check returns, so the menu ends up right whichever
 * happens first. The search hint bar and the action bar's search mode are toggled as a pair by
 * onSearchBarClick and goBack.
 */
package com.taltevo.android.contacts.type;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.contacts.activity.AdminManageActivity;
import com.taltevo.android.contacts.activity.ContactEditActivity;
import com.taltevo.android.contacts.fragment.ContactInfoFragment;
import com.taltevo.android.contacts.fragment.NewContactsFragment;
import com.taltevo.android.contacts.rest.CheckContactAdminRequest;
import com.taltevo.android.contacts.view.ContactsActionBar;
import com.taltevo.android.contacts.view.ContactsListCountFooter;
import com.taltevo.android.contacts.widget.ContactViewType;
import com.taltevo.android.contacts.widget.ContactWidget;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.sdk.widget.SearchHintBar;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.organization.OrganizationTreeDTO;
import com.taltevo.rest.ui.user.CheckContactAdminCommand;
import com.taltevo.rest.ui.user.CheckContactAdminResponse;
import com.taltevo.rest.ui.user.UserCheckContactAdminRestResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnterpriseContactsView extends ContactsView implements SearchHintBar.OnSearchBarClickListener {
    public static final String KEY_INDEX = "key_index";
    private static final String TAG = EnterpriseContactsView.class.getSimpleName();
    private ContactWidget mContactWidget;
    private ContactsListCountFooter mContactsListCountFooter;
    private Menu menu;
    private SearchHintBar mSearchHintBar;

    /**
     * Router entry point; needs a non-null extra and defaults KEY_INDEX to false when the caller
     * did not set it.
     */
    @Router("enterprise/contact")
    public static void actionActivity(Context context, Bundle extra) {
        if (!extra.containsKey(KEY_INDEX)) {
            extra.putBoolean(KEY_INDEX, false);
        }
        FragmentLaunch.launch(context, NewContactsFragment.class.getName(), extra);
    }

    public static void actionEnterpriseContacts(Context context, @Nullable Boolean isIndex, @Nullable Long organizationId, @Nullable String scene, @Nullable String organization) {
        // Builds the launch bundle with ContactsType.ENTERPRISE; null arguments are passed to
        // buildBundle as they are.
        FragmentLaunch.launch(context, NewContactsFragment.class.getName(), NewContactsFragment.buildBundle((byte) 0, isIndex, organizationId, scene, organization, ContactsType.ENTERPRISE));
    }

    public EnterpriseContactsView(Fragment fragment, ContactsActionBar actionBar, Bundle bundle) {
        super(fragment, actionBar, bundle);
        // The admin check starts here, so its answer may arrive before or after the options menu
        // exists.
        checkContactAdmin();
    }

    private void checkContactAdmin() {
        CheckContactAdminCommand cmd = new CheckContactAdminCommand();
        // The organization id comes from the entity context, not from the bundle given to this
        // view.
        cmd.setOrganizationId(EntityHelper.getEntityContextId());
        CheckContactAdminRequest request = new CheckContactAdminRequest(this.mActivity, cmd);
        request.setRestCallback(new RestCallback() {
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                // A null payload leaves mIsAdmin and the menu untouched.
                CheckContactAdminResponse checkContactAdminResponse = ((UserCheckContactAdminRestResponse) response).getResponse();
                if (checkContactAdminResponse != null) {
                    EnterpriseContactsView.this.mIsAdmin = checkContactAdminResponse.getIsAdmin();
                    // A missing flag counts as 0, meaning not admin; any non-zero byte counts as
                    // admin.
                    if (EnterpriseContactsView.this.mIsAdmin == null) {
                        EnterpriseContactsView.this.mIsAdmin = Byte.valueOf((byte) 0);
                    }
                    // If the menu does not exist yet, onCreateOptionsMenu applies the same rule
                    // later from mIsAdmin.
                    if (EnterpriseContactsView.this.menu != null) {
                        if (EnterpriseContactsView.this.mIsAdmin != null && EnterpriseContactsView.this.mIsAdmin.byteValue() != (byte) 0) {
                            EnterpriseContactsView.this.menu.findItem(R.id.menu_manage_more).setVisible(true);
                            EnterpriseContactsView.this.menu.findItem(R.id.menu_add_contact).setVisible(true);
                            EnterpriseContactsView.this.menu.findItem(R.id.menu_manage_admin).setVisible(true);
                            EnterpriseContactsView.this.menu.findItem(R.id.menu_contacts_view).setVisible(false);
                        } else {
                            EnterpriseContactsView.this.menu.findItem(R.id.menu_manage_more).setVisible(false);
                            EnterpriseContactsView.this.menu.findItem(R.id.menu_add_contact).setVisible(false);
                            EnterpriseContactsView.this.menu.findItem(R.id.menu_manage_admin).setVisible(false);
                            EnterpriseContactsView.this.menu.findItem(R.id.menu_contacts_view).setVisible(true);
                        }
                    }
                }
                return true;
            }

            public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            }

            // Errors are not handled here, so a failed check leaves mIsAdmin as it was.
            public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
                return false;
            }
        });
        RestRequestManager.addRequest(request.call(), this);
    }

    protected View loadView() {
        // Family mode uses the NEIGHBOR row type, otherwise ENTERPRISECONTACT_WITH_CALL;
        // updateContactViewType makes the same choice.
        if (this.mIsFamily) {
            this.mContactWidget = new ContactWidget(this.mActivity, ContactViewType.NEIGHBOR);
        } else {
            this.mContactWidget = new ContactWidget(this.mActivity, ContactViewType.ENTERPRISECONTACT_WITH_CALL);
        }
        this.mContactWidget.setSectionHeaderEnable(false);
        this.mContactWidget.setIndexBarVisibility(true);
        this.mSearchHintBar = new SearchHintBar(this.mActivity);
        this.mSearchHintBar.setOnSearchBarClickListener(this);
        // The search bar is added as a list header; tapping it calls onSearchBarClick on this
        // view.
        this.mContactWidget.addHeader(this.mSearchHintBar);
        if (this.mOrganizationDTO != null) {
            Long organizationId = this.mOrganizationDTO.getId();
            String path = this.mOrganizationDTO.getPath();
            // With no path or no id, no hint is set here.
            if (!(path == null || organizationId == null)) {
                // A path whose first segment is the organization id marks the top level, e.g. id 12
                // with path "/12/34", and gets the whole-company hint. Otherwise the department
                // name goes into the hint.
                if (path.equals("/" + organizationId) || path.startsWith("/" + organizationId + "/")) {
                    this.mSearchHintBar.setSearchHint(this.mActivity.getString(R.string.enterprise_contact_search));
                } else {
                    this.mSearchHintBar.setSearchHint(String.format(this.mActivity.getString(R.string.enterprise_contact_search_on_department), new Object[]{this.mOrganizationDTO.getName()}));
                }
            }
        }
        this.mContactsListCountFooter = new ContactsListCountFooter(this.mActivity);
        this.mContactWidget.addFooter(this.mContactsListCountFooter.getView());
        this.mContactWidget.setOnItemListener(this);
        return this.mContactWidget.getView();
    }

    protected void updateContactWidget(Map<String, List<Contact>> contacts) {
        Map<String, List<Contact>> push;
        // Null is replaced by an empty map, so setData never receives null.
        if (contacts == null) {
            push = new HashMap();
        } else {
            push = contacts;
        }
        // Grouped data shows the index bar; the flat-list overload below hides it.
        this.mContactWidget.setIndexBarVisibility(true);
        this.mContactWidget.setData(push);
        // The footer count is read back from the widget after setData, so it matches what the
        // widget holds.
        this.mContactsListCountFooter.setCount(this.mContactWidget.getCount());
    }

    protected void updateContactWidget(List<Contact> contacts) {
        List<Contact> push;
        if (contacts == null) {
            // Null is replaced by an empty list, as in the map overload.
            push = new ArrayList();
        } else {
            push = contacts;
        }
        this.mContactWidget.setIndexBarVisibility(false);
        this.mContactWidget.setData(push);
        this.mContactsListCountFooter.setCount(this.mContactWidget.getCount());
    }

    protected void updateContactViewType() {
        if (this.mIsFamily) {
            this.mContactWidget.setContactType(ContactViewType.NEIGHBOR);
        } else {
            this.mContactWidget.setContactType(ContactViewType.ENTERPRISECONTACT_WITH_CALL);
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_enterprise_contacts, menu);
        // Kept so the admin-check callback can change item visibility later.
        this.menu = menu;
        // While the admin check has not answered, mIsAdmin may be null and the non-admin items are
        // shown.
        if (this.mIsAdmin == null || this.mIsAdmin.byteValue() == (byte) 0) {
            menu.findItem(R.id.menu_manage_more).setVisible(false);
            menu.findItem(R.id.menu_add_contact).setVisible(false);
            menu.findItem(R.id.menu_manage_admin).setVisible(false);
            menu.findItem(R.id.menu_contacts_view).setVisible(true);
        } else {
            menu.findItem(R.id.menu_manage_more).setVisible(true);
            menu.findItem(R.id.menu_add_contact).setVisible(true);
            menu.findItem(R.id.menu_manage_admin).setVisible(true);
            menu.findItem(R.id.menu_contacts_view).setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                break;
            case R.id.menu_add_contact:
                // Both admin screens start for a result with request code 1; onActivityResult
                // reloads on RESULT_OK.
                ContactEditActivity.actionActivityForResult(this.mFragment, null, null, null, 1);
                return true;
            case R.id.menu_manage_admin:
                // The current scene contact is handed over as JSON.
                AdminManageActivity.actionActivityForResult(this.mFragment, GsonHelper.toJson(this.mSceneContactV2DTO), 1);
                return true;
            case R.id.menu_manage_more:
                // Hides the soft keyboard of the focused view, if any, before the shared back-out
                // step below; 2 is HIDE_NOT_ALWAYS.
                InputMethodManager imm = (InputMethodManager) TaltevoApp.getContext().getSystemService("input_method");
                if (imm != null) {
                    View view = this.mActivity.getCurrentFocus();
                    if (view != null) {
                        IBinder iBinder = view.getWindowToken();
                        if (iBinder != null) {
                            imm.hideSoftInputFromWindow(iBinder, 2);
                        }
                    }
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Home and "more" first leave search mode if it is open
        if (goBack()) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onItemClick(int position, long itemId, Contact contact) {
        if (contact != null) {
            Long userId = contact.getUserId();
            Long detailId = contact.getDetailId();
            // A positive detailId opens the detail screen with the watermark; otherwise the
            // unregistered hint appears only when userId is also missing or not positive, so a
            // contact with a user id but no detail id does nothing.
            if (detailId == null || detailId.longValue() <= 0) {
                if (userId == null || userId.longValue() <= 0) {
                    new AlertDialog.Builder(this.mActivity).setMessage(R.string.contacts_unregister_hint).setPositiveButton(R.string.contacts_i_know, null).create().show();
                }
            } else if (detailId != null) {
                ContactInfoFragment.newInstance(this.mFragment, userId, detailId.longValue(), this.mWaterMask, 1);
            }
        }
    }

    public void onItemCheck(int position, Contact contact, boolean isChecked) {
    }

    public void onItemLongClick(int position, long itemId, Contact contact) {
    }

    public void onSearchBarClick(View view) {
        // Acts only while the hint bar is showing: it swaps the bar for the action bar's search
        // field, which goBack undoes.
        if (this.mSearchHintBar.isShow()) {
            this.mSearchHintBar.hide();
            this.mContactsActionBar.openSearch();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Admin rights or contacts may have changed, so both are loaded again.
        if (resultCode == Activity.RESULT_OK) {
            // Reloads admin rights and the list after any successful result, whatever the request
            // code.
            checkContactAdmin();
            initData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean onBackPressed() {
        // True consumes back when search mode was open and has now been closed; false lets the
        // host handle back.
        return goBack();
    }

    private boolean goBack() {
        // A showing hint bar means search mode is closed, so there is nothing to undo.
        if (this.mSearchHintBar.isShow()) {
            return false;
        }
        this.mContactsActionBar.closeSearch();
        this.mSearchHintBar.show();
        return true;
    }

    public void refresh(OrganizationTreeDTO currentOrganizationDTO, OrganizationTreeDTO currentRootOrganizationDTO) {
        super.refresh(currentOrganizationDTO, currentRootOrganizationDTO);
        // Needs a non-null currentOrganizationDTO; the hint follows the newly selected
        // organization after the base refresh.
        refreshSearchHint(currentOrganizationDTO.getOrganizationId(), currentOrganizationDTO.getOrganizationName(), currentOrganizationDTO.getPath());
    }

    /**
     * Uses the same top-level test as loadView. For a lower unit whose name equals the fixed name
     * below, the hint uses the name looked up in mOrganizationNameMap by id instead; e.g. id 12
     * with path "/5/12" is not top level, so a department hint is built.
     */
    private void refreshSearchHint(Long organizationId, String organizationName, String path) {
        if (path != null && organizationId != null) {
            if (path.equals("/" + organizationId) || path.startsWith("/" + organizationId + "/")) {
                this.mSearchHintBar.setSearchHint(this.mActivity.getString(R.string.enterprise_contact_search));
            } else if ("\u5168\u90e8".equals(organizationName)) {
                this.mSearchHintBar.setSearchHint(String.format(this.mActivity.getString(R.string.enterprise_contact_search_on_department), new Object[]{this.mOrganizationNameMap.get(organizationId)}));
            } else {
                this.mSearchHintBar.setSearchHint(String.format(this.mActivity.getString(R.string.enterprise_contact_search_on_department), new Object[]{organizationName}));
            }
        }
    }

    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Base handling runs first; request id 2 then also refreshes the hint from
        // mOrganizationDTO, and the base result is returned unchanged.
        boolean stateChanged = super.onRestComplete(request, response);
        switch (request.getId()) {
            case 2:
                if (this.mOrganizationDTO != null) {
                    refreshSearchHint(this.mOrganizationDTO.getId(), this.mOrganizationDTO.getName(), this.mOrganizationDTO.getPath());
                    break;
                }
                break;
        }
        return stateChanged;
    }
}
