package com.taltevo.android.contacts.widget.controller;

import com.taltevo.android.contacts.widget.module.Contact;

/**
 * At most one contact is chosen: choosing one drops the one chosen before.
 */
public class SingleChooseController extends BaseChooseController {

    @Override
    public boolean check(Contact contact) {
        mChoosenList.clear();
        return super.check(contact);
    }
}
