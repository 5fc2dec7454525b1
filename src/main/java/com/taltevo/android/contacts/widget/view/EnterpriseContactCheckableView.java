package com.taltevo.android.contacts.widget.view;

import android.content.Context;
import android.view.View;

import com.taltevo.android.contacts.widget.module.Contact;

/**
 * A contact row whose check box shows whether the contact is chosen; contacts already attached
 * show checked and greyed. The row itself takes the taps.
 */
public class EnterpriseContactCheckableView extends EnterpriseContactView {

    public EnterpriseContactCheckableView(Context context) {
        super(context);
        cbCheck.setVisibility(View.VISIBLE);
        cbCheck.setClickable(false);
    }

    @Override
    public void bindView(Contact contact) {
        super.bindView(contact);
        boolean attached = mChooseController != null && contact != null && mChooseController.isAttached(contact);
        cbCheck.setEnabled(!attached);
        cbCheck.setChecked(attached || (mChooseController != null && mChooseController.isChecked(contact)));
    }
}
