package com.taltevo.android.contacts.widget.view;

import android.content.Context;

import com.taltevo.android.contacts.widget.module.Contact;

/**
 * A neighbour row: the second line is the contact's description (where they live).
 */
public class NeighborView extends EnterpriseContactView {

    public NeighborView(Context context) {
        super(context);
    }

    @Override
    protected String getDesc(Contact contact) {
        return contact.getDescription();
    }
}
