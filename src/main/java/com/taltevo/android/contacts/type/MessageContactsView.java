/*
 * Shows a browse-only contact list inside NewContactsFragment, with no selection. The widget is
 * built once in loadView, and the two updateContactWidget overloads refill it. A map shows grouped
 * data with the index bar; a flat list hides the bar. Either way the count footer is refreshed
 * afterwards. Every method that touches mContactWidget needs loadView to have run first, because
 * only loadView assigns it. A tapped contact opens a detail screen, a profile, or an
 * unregistered-user dialog, chosen from its ids and the inherited mIsFamily flag.
 */
package com.taltevo.android.contacts.type;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.taltevo.android.R;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.contacts.fragment.ContactInfoFragment;
import com.taltevo.android.contacts.fragment.NewContactsFragment;
import com.taltevo.android.contacts.view.ContactsActionBar;
import com.taltevo.android.contacts.view.ContactsListCountFooter;
import com.taltevo.android.contacts.widget.ContactViewType;
import com.taltevo.android.contacts.widget.ContactWidget;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.user.profile.UserInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageContactsView extends ContactsView {

    private static final String TAG = MessageContactsView.class.getSimpleName();

    private ContactWidget mContactWidget;
    private ContactsListCountFooter mContactsListCountFooter;

    /**
     * Static entry point that opens this view: it builds the fragment bundle with
     * ContactsType.MESSAGE and the optional organization id and scene, then launches
     * NewContactsFragment with it.
     */
    public static void actionMesssageContacts(Context ctx, @Nullable Long organizationId, @Nullable String scene) {
        Bundle bundleBase = NewContactsFragment.buildBundle((byte) 1, false, organizationId, scene, null, ContactsType.MESSAGE);
        String fragmentName = NewContactsFragment.class.getName();
        FragmentLaunch.launch(ctx, fragmentName, bundleBase);
    }

    public MessageContactsView(Fragment fragment, ContactsActionBar contactsActionBar, Bundle bundleBase) {
        super(fragment, contactsActionBar, bundleBase);
    }

    @Override
    protected View loadView() {
        // The widget type follows mIsFamily here, and updateContactViewType repeats the same
        // choice if the flag changes later.
        if (mIsFamily) {
            mContactWidget = new ContactWidget(mActivity, ContactViewType.NEIGHBOR);
        } else {
            mContactWidget = new ContactWidget(mActivity, ContactViewType.ENTERPRISECONTACT);
        }
        mContactWidget.setSectionHeaderEnable(false);
        mContactWidget.setIndexBarVisibility(true);
        mContactsListCountFooter = new ContactsListCountFooter(mActivity);
        // The footer is attached here so that both updateContactWidget overloads can write the
        // item count into it after every refill.
        mContactWidget.addFooter(mContactsListCountFooter.getView());
        mContactWidget.setOnItemListener(this);
        return mContactWidget.getView();
    }

    @Override
    protected void updateContactWidget(Map<String, List<Contact>> map) {
        // A null map becomes an empty one, so setData never receives null and the footer shows 0.
        if (map == null) {
            map = new HashMap<>();
        }
        mContactWidget.setIndexBarVisibility(true);
        mContactWidget.setData(map);
        // The count is read after setData, so it reflects the data just set and not the previous
        // data.
        mContactsListCountFooter.setCount(mContactWidget.getCount());
    }

    @Override
    protected void updateContactWidget(List<Contact> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        // A flat list has no sections to index, so the index bar is hidden, unlike in the map
        // overload.
        mContactWidget.setIndexBarVisibility(false);
        mContactWidget.setData(list);
        mContactsListCountFooter.setCount(mContactWidget.getCount());
    }

    @Override
    protected void updateContactViewType() {
        if (mIsFamily) {
            mContactWidget.setContactType(ContactViewType.NEIGHBOR);
        } else {
            mContactWidget.setContactType(ContactViewType.ENTERPRISECONTACT);
        }
    }

    @Override
    public void onItemClick(int position, long id, Contact model) {
        if (null != model) {
            Long uid = model.getUserId();//null校验
            Long detailId = model.getDetailId();//null校验
            // The branch is chosen from detailId, uid and mIsFamily. For example, detailId 5
            // outside family mode opens ContactInfoFragment, and uid 7 in family mode opens
            // UserInfoActivity. A null or non-positive uid shows the dialog. A non-family contact
            // with no positive detailId but with uid 7 matches no branch, so the tap does nothing.
            if(detailId != null && detailId > 0 && !mIsFamily){
                ContactInfoFragment.newInstance(mActivity, uid, detailId, mWaterMask, true);
            }else if(uid != null && uid > 0 && mIsFamily){
                UserInfoActivity.actionActivity(mActivity, uid);
            }else if (uid == null || uid <= 0){
                new AlertDialog.Builder(mActivity)
                        .setMessage(R.string.contacts_unregister_hint)
                        .setPositiveButton(R.string.contacts_i_know, null)
                        .create().show();
            }
        }
    }

    @Override
    public void onItemCheck(int position, Contact model, boolean isChecked) {
    }

    @Override
    public void onItemLongClick(int position, long id, Contact model) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The menu resource is inflated, but each item is then given an empty title, no icon and a
        // disabled state. The items therefore exist in the menu but show nothing and cannot be
        // tapped.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }
}
