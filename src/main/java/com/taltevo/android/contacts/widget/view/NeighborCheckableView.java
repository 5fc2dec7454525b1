package com.taltevo.android.contacts.widget.view;

import android.content.Context;

import com.taltevo.android.contacts.widget.module.Contact;

/**
 * A checkable neighbour row: the second line is the contact's description.
 */
public class NeighborCheckableView extends EnterpriseContactCheckableView {

    public NeighborCheckableView(Context context) {
        super(context);
    }

    @Override
    protected String getDesc(Contact contact) {
        return contact.getDescription();
    }
}
