package com.taltevo.android.contacts.widget.view;

import android.content.Context;

/**
 * A checkable row of the single-choice contact list.
 */
public class ContactCheckableView extends EnterpriseContactCheckableView {

    public ContactCheckableView(Context context) {
        super(context);
    }
}
