/*
 * Lets the user pick several contacts and sends one request that adds them all as organization
 * super admins. The launcher stores an attach list as JSON and a self-checkable flag in the
 * bundle, and the constructor reads both back for the widget. Each check on an item toggles the
 * contact in mSelectedList. addView and subViewByModel keep the widget's check marks and the
 * pick-result bar in step with that list. Confirming builds one admin command per selected contact
 * and sends them in a single request. The isRunning flag blocks repeat submissions until the
 * request completes, fails or quits.
 */
package com.taltevo.android.contacts.type;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.taltevo.android.R;
import com.taltevo.android.app.Constant;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.contacts.fragment.NewContactsFragment;
import com.taltevo.android.contacts.rest.CreateOrganizationSuperAdminsRequest;
import com.taltevo.android.contacts.view.ContactsActionBar;
import com.taltevo.android.contacts.view.ContactsListCountFooter;
import com.taltevo.android.contacts.widget.ContactViewType;
import com.taltevo.android.contacts.widget.ContactWidget;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.contacts.widget.view.PickResultBarView;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.acl.admin.CreateOrganizationAdminCommand;
import com.taltevo.rest.acl.admin.CreateOrganizationAdminsCommand;
import com.taltevo.rest.address.ApartmentDTO;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuperAdminAddView extends ContactsView {

    private static final String TAG = SuperAdminAddView.class.getSimpleName();

    /**
     * Public key constant; the result set by the confirm callback carries only RESULT_OK with no
     * extras.
     */
    public static final String EXTRA_CONTACTS = "extra_contacts";
    private static final String KEY_ATTACH_LIST = "attach_list";
    private static final String KEY_SELF_CHECKABLE = "self_checkable";

    /**
     * Passed to the ContactWidget constructor in loadView and never changed after construction.
     */
    private final boolean mSelfCheckable;

    /**
     * Selected contacts in the order they were checked. onItemCheck and onDelElement edit this
     * list, and onConfirm reads it to build the commands.
     */
    private ArrayList<Contact> mSelectedList;
    private ArrayList<String> mAttachList;

    private ContactWidget mContactWidget;
    private ContactsListCountFooter mContactsListCountFooter;
    private PickResultBarView mPickResultBarView;

    /**
     * True while a submit request is in flight. It is cleared on completion, on error, on QUIT,
     * and when confirm finds nothing selected.
     */
    private boolean isRunning;

    public static void actionMultiChooseContacts(Activity activity, int requestCode, List<String> attachList, boolean selfCheckable) {
        Bundle bundleBase = NewContactsFragment.buildBundle((byte) 0, false, null, null, null, ContactsType.SUPER_ADMIN_ADD);
        // A Bundle cannot hold a List<String> directly as used here, so the list travels as a JSON
        // string that the constructor decodes.
        bundleBase.putString(KEY_ATTACH_LIST, GsonHelper.toJson(attachList));
        bundleBase.putBoolean(KEY_SELF_CHECKABLE, selfCheckable);
        // The flag is put after buildBundle, so any value buildBundle stored under the same key is
        // replaced.
        bundleBase.putBoolean("key_need_watermaster", false);
        String fragmentName = NewContactsFragment.class.getName();
        FragmentLaunch.launchForResult(activity, fragmentName, bundleBase, requestCode);
    }

    public SuperAdminAddView(Fragment fragment, ContactsActionBar contactsActionBar, Bundle bundleBase) {
        super(fragment, contactsActionBar, bundleBase);
        mSelectedList = new ArrayList<>();
        String json = bundleBase.getString(KEY_ATTACH_LIST, "");
        // A TypeToken is needed because the element type of ArrayList<String> is erased at runtime
        // and Gson needs it to build the list.
        mAttachList = GsonHelper.newGson().fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
        mSelfCheckable = bundleBase.getBoolean(KEY_SELF_CHECKABLE, false);
    }

    @Override
    protected View loadView() {
        // mSelfCheckable is passed on to the widget, and setAttachList hands it the decoded attach
        // list.
        mContactWidget = new ContactWidget(mActivity, ContactViewType.SUPER_ADMIN_ADD, mSelfCheckable);
        mContactWidget.setAttachList(mAttachList);
        mContactWidget.setSectionHeaderEnable(false);
        mContactWidget.setIndexBarVisibility(true);
        mContactsListCountFooter = new ContactsListCountFooter(mActivity);
        mContactWidget.addFooter(mContactsListCountFooter.getView());
        mContactWidget.setOnItemListener(this);

        // The container layout holds two frames. The contact list goes into R.id.container and the
        // pick-result bar goes into R.id.frame_picker_view.
        View container = LayoutInflater.from(mActivity).inflate(R.layout.view_contact_multi_choose, null);

        FrameLayout frameContent = (FrameLayout) container.findViewById(R.id.container);
        frameContent.addView(mContactWidget.getView());

        FrameLayout framePicker = (FrameLayout) container.findViewById(R.id.frame_picker_view);
        mPickResultBarView = new PickResultBarView(mActivity);
        mPickResultBarView.setComfirmBottonText("添加");
        // A width of 100 dp is converted to pixels for the current screen density before it is
        // applied.
        mPickResultBarView.setComfirmBottonWidth(StaticUtils.dpToPixel(100));
        mPickResultBarView.setOnPickBarListener(new PickResultBarView.OnPickBarListener() {
            @Override
            public void onConfirm() {
                // isRunning is checked outside and again inside the lock. This lets a second tap
                // return at once while a submission is running, and stops two callers from both
                // passing the check.
                if(!isRunning) {
                    // Inside this anonymous listener, this is the listener instance, so the lock
                    // and the tag used at addRequest are the same object.
                    synchronized (this) {
                        if (!isRunning) {
                            isRunning = true;

                            if (mSelectedList != null && mSelectedList.size() > 0) {
                                CreateOrganizationAdminsCommand cmd = new CreateOrganizationAdminsCommand();
                                // The same organization id is set on the outer command and on each
                                // inner command.
                                cmd.setOrganizationId(EntityHelper.getEntityContextId());
                                ArrayList<CreateOrganizationAdminCommand> commands = new ArrayList<>();
                                for (Contact contact : mSelectedList) {
                                    // Null entries produce no command. For example, three selected
                                    // entries with one null give two commands.
                                    if (contact == null) {
                                        continue;
                                    }
                                    CreateOrganizationAdminCommand command = new CreateOrganizationAdminCommand();
                                    command.setOrganizationId(EntityHelper.getEntityContextId());
                                    // The contact's phone number is sent as the contact token,
                                    // with the display name alongside it.
                                    command.setContactToken(contact.getPhone());
                                    command.setContactName(contact.getDisplayName());
                                    commands.add(command);
                                }
                                cmd.setCommands(commands);
                                CreateOrganizationSuperAdminsRequest req = new CreateOrganizationSuperAdminsRequest(mActivity, cmd);
                                req.setRestCallback(new RestCallback() {
                                    @Override
                                    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                                        // On success the flag is cleared and the progress is
                                        // hidden, then the Activity returns RESULT_OK with no data
                                        // and finishes.
                                        isRunning = false;
                                        ((NewContactsFragment)mFragment).hideProgress();
                                        mActivity.setResult(Activity.RESULT_OK);
                                        mActivity.finish();
                                        return true;
                                    }

                                    @Override
                                    public boolean onRestError(RestRequestBase request, int errorCode, String msg) {
                                        ((NewContactsFragment)mFragment).hideProgress();
                                        ToastManager.show(mActivity, "添加失败");
                                        isRunning = false;
                                        return true;
                                    }

                                    @Override
                                    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                                        // RUNNING shows the progress indicator. QUIT is handled
                                        // like onRestError: progress hidden, failure toast shown,
                                        // flag cleared. Any other state is ignored.
                                        switch (state) {
                                            case RUNNING:
                                                ((NewContactsFragment)mFragment).showProgress("添加中");
                                                break;
                                            case QUIT:
                                                ((NewContactsFragment)mFragment).hideProgress();
                                                ToastManager.show(mActivity, "添加失败");
                                                isRunning = false;
                                                break;
                                        }
                                    }
                                });
                                // The listener is passed as the request tag, and req.call()
                                // supplies the request to queue.
                                RestRequestManager.addRequest(req.call(), this);
                            } else {
                                // With nothing selected, no request is sent and the flag is reset
                                // so a later confirm can proceed.
                                isRunning = false;
                            }
                        }
                    }
                }
            }

            @Override
            public void onDelElement(Object tag) {
                // Removing a chip from the bar drops the contact from the list first.
                // subViewByModel then clears it from the bar and unchecks it in the widget.
                mSelectedList.remove(tag);
                subViewByModel(tag);
            }
        });
        framePicker.addView(mPickResultBarView.getView());
        return container;
    }

    /**
     * Checks the contact in the widget and adds a chip for it to the pick-result bar.
     */
    public void addView(Object model) {
        // A null model is ignored before the Contact cast runs.
        if (model == null) {
            return;
        }
        mContactWidget.checkContact((Contact) model);
        long id = 0;
        String avatarUrl = "";
        int defaultRes = R.drawable.default_avatar_person;
        if (model instanceof ApartmentDTO) {
            id = ((ApartmentDTO)model).getAddressId();
            defaultRes = R.drawable.default_avatar_family;
        } else if (model instanceof Contact) {
            id = ((Contact)model).getId();
            avatarUrl = ((Contact)model).getAvatar();
            defaultRes = R.drawable.default_avatar_person;
        }
        // The chip background is picked by id modulo the BACKGROUNDS length. For example, id 7
        // with 5 backgrounds uses index 2, so a given id always gets the same colour.
        mPickResultBarView.addElement(model, avatarUrl, Constant.BACKGROUNDS[(int) (id % Constant.BACKGROUNDS.length)], defaultRes);
    }

    /**
     * Removes the chip and unchecks the contact, but leaves mSelectedList alone. Both callers
     * remove the contact from the list themselves before calling this.
     */
    public void subViewByModel(Object model) {
        mPickResultBarView.delElement(model);
        mContactWidget.unCheckContact((Contact) model);
    }


    @Override
    protected void updateContactWidget(Map<String, List<Contact>> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        // The index bar is shown for sectioned map data, while the list overload below hides it.
        mContactWidget.setIndexBarVisibility(true);
        mContactWidget.setData(map);
        mContactsListCountFooter.setCount(mContactWidget.getCount());
    }

    @Override
    protected void updateContactWidget(List<Contact> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        mContactWidget.setIndexBarVisibility(false);
        mContactWidget.setData(list);
        mContactsListCountFooter.setCount(mContactWidget.getCount());
    }

    @Override
    protected void updateContactViewType() {
    }

    @Override
    public void onItemClick(int position, long id, Contact model) {
    }

    @Override
    public void onItemCheck(int position, Contact model, boolean isChecked) {
        // The toggle follows membership in mSelectedList, not the isChecked argument, and contains
        // compares by equals. The first tap on a contact adds it and a second tap removes it.
        if (mSelectedList.contains(model)) {
            mSelectedList.remove(model);
            subViewByModel(model);
        } else {
            mSelectedList.add(model);
            addView(model);
        }
    }

    @Override
    public void onItemLongClick(int position, long id, Contact model) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The menu resource is inflated, but every item gets an empty title, no icon and a
        // disabled state. Adding is done through the pick-result bar instead.
        menuInflater.inflate(R.menu.menu_contacts_view, menu);
        int count = menu.size();
        for (int i = 0; i < count; i++) {
            MenuItem item = menu.getItem(i);
            item.setTitle("");
            item.setIcon(null);
            item.setEnabled(false);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }
}
