/*
 * Multi-select controller that keys chosen contacts by phone number instead of id. A contact with
 * no phone is never stored, removed or reported checked. Attachment is also matched by phone.
 */
package com.taltevo.android.contacts.widget.controller;

import com.taltevo.android.contacts.widget.module.Contact;

import java.util.ArrayList;
import java.util.Map;

public class SuperAdminAddController extends BaseChooseController{

    @Override
    public boolean check(Contact contact) {

        if(checkoutContactValid(contact)){
            // Two contacts sharing a phone number occupy one entry, and the later check replaces
            // the earlier one.
            this.mChoosenList.put(contact.getPhone(),contact);
        }
        return true;
    }

    @Override
    public void unCheck(Contact contact) {

        if(checkoutContactValid(contact)){
            this.mChoosenList.remove(contact.getPhone());
        }
    }

    @Override
    public boolean isChecked(Contact contact) {
        if(!checkoutContactValid(contact)){
            return false;
        }
        return mChoosenList.containsKey(contact.getPhone());
    }

    @Override
    public Map<String, Contact> getChoosenList() {
        return mChoosenList;
    }

    /**
     * The base class's id check is private, so these overrides use this phone-based check instead.
     */
    private boolean checkoutContactValid(Contact contact){
        return contact != null && contact.getPhone() != null;
    }

    @Override
    public void setAttachList(ArrayList<String> attachList) {
        this.mAttachList = attachList;
    }


    @Override
    public boolean isAttached(Contact contact) {
        // Compares the phone string directly with the attach list entries.
        return mAttachList != null && mAttachList.contains(contact.getPhone());
    }

    @Override
    public boolean isSelfCheckable() {
        return this.mSelfCheckable;
    }

    /**
     * can current account be checked
     * @param selfCheckable
     */
    @Override
    public void setSelfCheckable(boolean selfCheckable) {
        this.mSelfCheckable = selfCheckable;
    }
}
