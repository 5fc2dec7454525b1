/*
 * Lets the user pick a contact and returns the choice to the launching Activity as a result.
 * actionSingleChooseContacts starts NewContactsFragment for a result with
 * ContactsType.CONTACTS_SINGLE_CHOOSE. The widget keeps the selection itself, so the item
 * callbacks here are empty. When the submit menu item is pressed, the widget's choose map is
 * packed into the result Intent, and the Activity finishes with RESULT_OK.
 */
package com.taltevo.android.contacts.type;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.taltevo.android.R;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.contacts.fragment.NewContactsFragment;
import com.taltevo.android.contacts.view.ContactsActionBar;
import com.taltevo.android.contacts.view.ContactsListCountFooter;
import com.taltevo.android.contacts.widget.ContactViewType;
import com.taltevo.android.contacts.widget.ContactWidget;
import com.taltevo.android.contacts.widget.module.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingleChooseContactsView extends ContactsView {

    private static final String TAG = SingleChooseContactsView.class.getSimpleName();

    /**
     * Extra key under which the chosen-contacts map is put on the result Intent.
     */
    public static final String CONTACTS_MAP = "contacts";

    private ContactWidget mContactWidget;
    private ContactsListCountFooter mContactsListCountFooter;

    /**
     * The requestCode is passed through to launchForResult so the caller can match the returned
     * result.
     */
    public static void actionSingleChooseContacts(Activity activity, int requestCode) {
        Bundle bundleBase = NewContactsFragment.buildBundle((byte)1, false, null, null, null, ContactsType.CONTACTS_SINGLE_CHOOSE);
        String fragmentName = NewContactsFragment.class.getName();
        FragmentLaunch.launchForResult(activity, fragmentName, bundleBase, requestCode);
    }

    public SingleChooseContactsView(Fragment fragment, ContactsActionBar contactsActionBar, Bundle bundleBase) {
        super(fragment, contactsActionBar, bundleBase);
    }

    @Override
    protected View loadView() {
        // The CONTACTS_SINGLECHOOSE type lets the widget track choices itself, which getChooseMap
        // later reads.
        mContactWidget = new ContactWidget(mActivity, ContactViewType.CONTACTS_SINGLECHOOSE);
        mContactWidget.setSectionHeaderEnable(false);
        mContactWidget.setIndexBarVisibility(true);
        mContactsListCountFooter = new ContactsListCountFooter(mActivity);
        mContactWidget.addFooter(mContactsListCountFooter.getView());
        mContactWidget.setOnItemListener(this);
        return mContactWidget.getView();
    }

    @Override
    protected void updateContactWidget(Map<String, List<Contact>> map) {
        // A null map is replaced by an empty one, so the widget is cleared and the footer shows 0.
        if (map == null) {
            map = new HashMap<>();
        }
        mContactWidget.setIndexBarVisibility(true);
        mContactWidget.setData(map);
        mContactsListCountFooter.setCount(mContactWidget.getCount());
    }

    @Override
    protected void updateContactWidget(List<Contact> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        // The index bar is shown only for sectioned map data and hidden for a flat list.
        mContactWidget.setIndexBarVisibility(false);
        mContactWidget.setData(list);
        mContactsListCountFooter.setCount(mContactWidget.getCount());
    }

    /**
     * The view type is fixed at CONTACTS_SINGLECHOOSE from loadView, so there is nothing to switch
     * here.
     */
    @Override
    protected void updateContactViewType() {
    }

    /**
     * Click and check events need no handling here, because the selection lives in the widget's
     * choose map.
     */
    @Override
    public void onItemClick(int position, long id, Contact model) {
    }

    @Override
    public void onItemCheck(int position, Contact model, boolean isChecked) {
    }

    @Override
    public void onItemLongClick(int position, long id, Contact model) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_contacts_choose, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;
        switch (menuItem.getItemId()) {
            case R.id.menu_action_submit:
                final Intent intent = new Intent();
                // The cast depends on getChooseMap returning a HashMap, which is Serializable and
                // can be passed to putExtra.
                HashMap<String, Contact> map = (HashMap<String, Contact>) mContactWidget.getChooseMap();
                // With an empty selection nothing is returned and the screen stays open. handled
                // is still set to true, so the menu event counts as consumed.
                if (map.size() > 0) {
                    intent.putExtra(CONTACTS_MAP, map);
                    mActivity.setResult(Activity.RESULT_OK, intent);
                    mActivity.finish();
                }
                handled = true;
                break;
            default:
                // Items other than submit go to the base class.
                handled = super.onOptionsItemSelected(menuItem);
                break;
        }
        return handled;
    }
}
