package com.taltevo.android.contacts.widget.view;

import android.content.Context;

import com.taltevo.android.contacts.widget.module.Contact;

/**
 * A checkable row of the super-admin picker: the second line is the phone, which keys the choice.
 */
public class SuperAdminAddView extends EnterpriseContactCheckableView {

    public SuperAdminAddView(Context context) {
        super(context);
    }

    @Override
    protected String getDesc(Contact contact) {
        return contact.getPhone();
    }
}
