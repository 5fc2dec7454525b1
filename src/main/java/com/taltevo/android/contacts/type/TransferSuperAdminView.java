/*
 * Presents a contact picker for handing the organization's super-admin role to another contact,
 * and sends the transfer once the user confirms it. A caller starts it through
 * actionClickChooseContacts, which packs the attach list as JSON into the launch bundle; the
 * constructor parses that list back, and loadView hands it to the ContactWidget, whose footer
 * shows the row count. Checking a contact opens a bottom dialog, and confirming there builds a
 * TransferOrganizationSuperAdminCommand from the current contact and the checked one. The
 * isRunning flag is shared by the dialog and the request callbacks and keeps a second request from
 * starting while one is in flight.
 */
package com.taltevo.android.contacts.type;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.taltevo.android.R;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.contacts.fragment.NewContactsFragment;
import com.taltevo.android.contacts.rest.TransferOrganizationSuperAdminRequest;
import com.taltevo.android.contacts.view.ContactsActionBar;
import com.taltevo.android.contacts.view.ContactsListCountFooter;
import com.taltevo.android.contacts.widget.ContactViewType;
import com.taltevo.android.contacts.widget.ContactWidget;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.acl.admin.TransferOrganizationSuperAdminCommand;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferSuperAdminView extends ContactsView {

    public static final String EXTRA_CONTACT = "extra_contact";
    /**
     * Bundle key under which actionClickChooseContacts stores the attach list as one JSON string,
     * and under which the constructor reads it back.
     */
    private static final String KEY_ATTACH_LIST = "attach_list";

    private static final String TAG = TransferSuperAdminView.class.getSimpleName();

    private ArrayList<String> mAttachList;
    private ContactsListCountFooter mContactsListCountFooter;
    private ContactWidget mContactWidget;
    /**
     * Set when a transfer request starts and cleared by the success, error and QUIT callbacks;
     * while it is true, further confirm taps return without sending anything.
     */
    private boolean isRunning;

    /**
     * Launches NewContactsFragment for a result in TRANSFER_SUPER_ADMIN mode; a completed transfer
     * reports RESULT_OK back under requestCode.
     */
    public static void actionClickChooseContacts(Activity activity, List<String> attachList, int requestCode) {
        Bundle bundle = NewContactsFragment.buildBundle((byte) 0, false,
                null, null, null, ContactsType.TRANSFER_SUPER_ADMIN);
        bundle.putString(KEY_ATTACH_LIST, GsonHelper.toJson(attachList));
        bundle.putBoolean("key_need_watermaster", false);
        FragmentLaunch.launchForResult(activity, NewContactsFragment.class.getName(), bundle, requestCode);
    }

    public TransferSuperAdminView(Fragment fragment, ContactsActionBar actionBar, Bundle args) {
        super(fragment, actionBar, args);
        String attachListJson = args.getString(KEY_ATTACH_LIST, "");
        // The TypeToken keeps the generic ArrayList<String> type, so Gson builds a list of strings
        // despite type erasure.
        Type type = new TypeToken<ArrayList<String>>(){}.getType();
        mAttachList = GsonHelper.newGson().fromJson(attachListJson, type);
    }

    @Override
    protected View loadView() {
        // The attach list must already be parsed by the constructor, because it is passed to the
        // widget here.
        mContactWidget = new ContactWidget(mActivity, ContactViewType.TRANSFER_SUPER_ADMIN);
        mContactWidget.setAttachList(mAttachList);
        mContactWidget.setSectionHeaderEnable(false);
        mContactWidget.setIndexBarVisibility(true);
        // The footer's getView inflates it, and this must happen before any setCount call, because
        // the footer's text view only exists after inflation.
        mContactsListCountFooter = new ContactsListCountFooter(mActivity);
        mContactWidget.addFooter(mContactsListCountFooter.getView());
        mContactWidget.setOnItemListener(this);
        return mContactWidget.getView();
    }

    /**
     * Left empty, so the widget keeps the TRANSFER_SUPER_ADMIN type chosen in loadView.
     */
    @Override
    protected void updateContactViewType() {

    }

    /**
     * Flat form: a null list is shown as empty and the index bar is hidden. The footer count is
     * read from the widget after setData, so it matches what is displayed.
     */
    @Override
    protected void updateContactWidget(List<Contact> allContacts) {
        if (allContacts == null) {
            allContacts = new ArrayList<>();
        }
        mContactWidget.setIndexBarVisibility(false);
        mContactWidget.setData(allContacts);
        mContactsListCountFooter.setCount(mContactWidget.getCount());
    }

    /**
     * Grouped form uses the same null handling as the list overload, but shows the index bar so
     * the user can jump between groups.
     */
    @Override
    protected void updateContactWidget(Map<String, List<Contact>> contactsMap) {
        if (contactsMap == null) {
            contactsMap = new HashMap<>();
        }
        mContactWidget.setIndexBarVisibility(true);
        mContactWidget.setData(contactsMap);
        mContactsListCountFooter.setCount(mContactWidget.getCount());
    }

    @Override
    public void onItemClick(int groupPosition, long childPosition, Contact contact) {

    }

    /**
     * Checking a row opens a confirmation dialog instead of selecting it, and isSelected is never
     * read, so the dialog opens whichever way the check changed.
     */
    @Override
    public void onItemCheck(int groupPosition, final Contact contact, boolean isSelected) {

        ArrayList<BottomDialogItem> items = new ArrayList<>();
        // Item 0 holds the warning text and item 1 the confirm action; only id 1 is handled in the
        // switch below, so tapping the warning does nothing.
        items.add(new BottomDialogItem(0, "移交后,你将失去管理权限", 2));
        items.add(new BottomDialogItem(1, "移交", 1));
        BottomDialog bottomDialog = new BottomDialog(mActivity, items, new BottomDialog.OnBottomDialogClickListener() {
            @Override
            public void onClick(BottomDialogItem bottomDialogItem) {
                switch (bottomDialogItem.getId()) {
                    case 1:
                        // The check outside the lock returns early when a transfer is already
                        // running; the repeat check inside the block covers two taps that both
                        // passed the first one.
                        if (isRunning) {
                            return;
                        }
                        // Here this is the anonymous dialog listener, not the view, so the lock is
                        // held on that listener object.
                        synchronized (this) {
                            if (isRunning) {
                                return;
                            }
                            isRunning = true;
                            TransferOrganizationSuperAdminCommand cmd = new TransferOrganizationSuperAdminCommand();
                            // The organization is the current entity context, and the original
                            // holder comes from the inherited mSceneContactV2DTO.
                            cmd.setOrganizationId(EntityHelper.getEntityContextId());
                            cmd.setOriginalContactToken(mSceneContactV2DTO.getContactToken());
                            cmd.setOriginalContactName(mSceneContactV2DTO.getContactName());
                            // The checked contact's phone number is sent as the new holder's
                            // token.
                            cmd.setNewContactToken(contact.getPhone());
                            cmd.setNewContactName(contact.getDisplayName());

                            TransferOrganizationSuperAdminRequest request = new TransferOrganizationSuperAdminRequest(mActivity, cmd);
                            // Every exit path hides the progress shown in RUNNING and clears
                            // isRunning, so the user can try again after a failure.
                            request.setRestCallback(new RestCallback() {
                                @Override
                                public boolean onRestComplete(RestRequestBase restRequestBase, RestResponseBase restResponseBase) {
                                    ((NewContactsFragment)mFragment).hideProgress();
                                    ToastManager.show(mActivity, "移交成功");
                                    // RESULT_OK is set before finish so the activity that launched
                                    // this screen sees that the transfer succeeded.
                                    mActivity.setResult(Activity.RESULT_OK);
                                    isRunning = false;
                                    mActivity.finish();
                                    return true;
                                }

                                @Override
                                public boolean onRestError(RestRequestBase restRequestBase, int i, String s) {
                                    ((NewContactsFragment)mFragment).hideProgress();
                                    ToastManager.show(mActivity, "移交失败");
                                    isRunning = false;
                                    return true;
                                }

                                @Override
                                public void onRestStateChanged(RestRequestBase restRequestBase, RestRequestBase.RestState state) {
                                    switch (state) {
                                        // Progress is shown through the hosting fragment, so
                                        // mFragment has to be a NewContactsFragment or the cast
                                        // fails.
                                        case RUNNING:
                                            ((NewContactsFragment)mFragment).showProgress("移交中");
                                            break;

                                        // QUIT counts as a failure: the progress is hidden, a
                                        // failure toast is shown and the flag is cleared.
                                        case QUIT:
                                            ((NewContactsFragment)mFragment).hideProgress();
                                            ToastManager.show(mActivity, "移交失败");
                                            isRunning = false;
                                            break;
                                    }
                                }
                            });
                            // Inside the anonymous listener, this is the dialog listener, and it
                            // is passed as the second argument along with the request produced by
                            // call().
                            RestRequestManager.addRequest(request.call(), this);
                        }
                        break;
                }
            }
        });
        bottomDialog.show();
    }

    @Override
    public void onItemLongClick(int groupPosition, long childPosition, Contact contact) {

    }

    /**
     * Inflates the shared contacts menu, then clears the title and icon of each item and disables
     * it, so none of its actions show or respond on this screen.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_contacts_view, menu);
        int count = menu.size();

        for (int i=0; i<count; ++i) {
            MenuItem item = menu.getItem(i);
            item.setTitle("");
            item.setIcon(null);
            item.setEnabled(false);
        }

        // Called after the items are blanked, so the base class receives items that are already
        // disabled.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}
