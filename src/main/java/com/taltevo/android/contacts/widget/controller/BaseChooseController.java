/*
 * Keeps the contacts a user has chosen, in a map keyed by the string form of each contact's id. A
 * contact or id that is null is ignored by check, unCheck and isChecked. Separately it holds an
 * attach list of id strings and two flags, self-checkable and choose-unsignup, which callers read
 * and set.
 */
package com.taltevo.android.contacts.widget.controller;

import com.taltevo.android.contacts.widget.module.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseChooseController {

    protected boolean mSelfCheckable = true;
    protected boolean mCanChooseUnsignup = false;

    protected Map<String, Contact> mChoosenList = new HashMap<>();
    protected ArrayList<String> mAttachList = new ArrayList<>();


    /**
     * Always returns true, even when nothing was stored. Checking the same id again replaces the
     * stored contact.
     */
    public boolean check(Contact event) {
        if(checkoutContactValid(event)) {
                mChoosenList.put(String.valueOf(event.getId()),event);
        }
        return true;
    }

    public void unCheck(Contact event) {
        if(checkoutContactValid(event)) {
            mChoosenList.remove(String.valueOf(event.getId()));
        }

    }

    public boolean isChecked(Contact event) {
        if(!checkoutContactValid(event)) {
            return false;
        }
        return mChoosenList.containsKey(String.valueOf(event.getId()));
    }

    /**
     * Returns the live map, so changes made by the caller alter the selection.
     */
    public Map<String, Contact> getChoosenList() {
        return mChoosenList;
    }
    
    /**
     * Adds only ids not yet chosen, so existing entries win over duplicates. No validity check
     * runs here, so a null id is stored under the key "null".
     */
    public void addChooseList(List<Contact> contacts) {
    	if (null != contacts) {
    		for (Contact contact : contacts) {
    			if (!mChoosenList.containsKey(String.valueOf(contact.getId()))) {
    				mChoosenList.put(String.valueOf(contact.getId()), contact);
    			}
    		}
    	}
    }
    
    private boolean checkoutContactValid(Contact contact) {
        return contact != null && contact.getId() != null;
    }

    public void setAttachList(ArrayList<String> attachList) {
        this.mAttachList = attachList;
    }

    public boolean isAttached(Contact contact) {
        // A null attach list means nothing is attached. Matching compares the id's string form
        // with the list entries.
        return mAttachList != null && mAttachList.contains(contact.getId().toString());
    }

    public boolean isSelfCheckable() {
        return mSelfCheckable;
    }

    /**
     * can current account be checked
     * @param selfCheckable
     */
    public void setSelfCheckable(boolean selfCheckable) {
        this.mSelfCheckable = selfCheckable;
    }

    
    public boolean isCanChooseUnsignup() {
		return mCanChooseUnsignup;
	}

	public void setCanChooseUnsignup(boolean mCanChooseUnsignup) {
		this.mCanChooseUnsignup = mCanChooseUnsignup;
	}

}
