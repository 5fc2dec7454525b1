/*
 * Single-select controller keyed by phone number. At most one contact is ever chosen, because each
 * check empties the map first. Unchecking, lookups and attachment all match by phone.
 */
package com.taltevo.android.contacts.widget.controller;

import com.taltevo.android.contacts.widget.module.Contact;

import java.util.ArrayList;
import java.util.Map;

public class TransferSuperAdminController extends BaseChooseController{


    @Override
    public boolean check(Contact event) {
        // The map is cleared before validity is tested. Checking a contact with no phone therefore
        // leaves nothing chosen, and checking B after A leaves only B.
        mChoosenList.clear();
        if(checkoutContactValid(event)) {
            mChoosenList.put(event.getPhone(),event);
        }
        return true;
    }

    @Override
    public void unCheck(Contact event) {
        // Removes the selection only when this contact's phone is the chosen key. Any other phone
        // leaves the map unchanged.
        if(checkoutContactValid(event)) {
            mChoosenList.remove(event.getPhone());
        }

    }

    @Override
    public boolean isChecked(Contact event) {
        if(!checkoutContactValid(event)) {
            return false;
        }
        return mChoosenList.containsKey(event.getPhone());
    }

    @Override
    public Map<String, Contact> getChoosenList() {
        return mChoosenList;
    }

    private boolean checkoutContactValid(Contact event){
        // The base class's id check is private, so a phone-based check of its own is needed here.
        return event != null && event.getPhone() != null;
    }

    @Override
    public void setAttachList(ArrayList<String> attachList) {
        this.mAttachList = attachList;
    }


    @Override
    public boolean isAttached(Contact event) {
        // A null attach list reports no contact as attached.
        return mAttachList != null && mAttachList.contains(event.getPhone());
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
