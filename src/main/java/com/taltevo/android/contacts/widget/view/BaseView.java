/*
 * Holds the shared state of a contact list row. Subclasses inflate mView and look up the optional
 * section header and divider. This base keeps the bound Contact, an attached choose controller and
 * a free-form tag. bindView(Contact) only stores the contact, so overrides call it before
 * rendering their own views.
 */
package com.taltevo.android.contacts.widget.view;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.contacts.widget.controller.BaseChooseController;
import com.taltevo.android.contacts.widget.module.Contact;

public abstract class BaseView {
    private static final String TAG = BaseView.class.getSimpleName();

    protected BaseChooseController mChooseController;

    protected Context mContext;

    protected Object mTag = null;

    protected View mView;

    protected Contact mContact;

    protected TextView mTvSection;

    protected View divider;

    public BaseView(Context context) {
        mContext = context;
    }

    public void bindView(Contact contact) {
        this.mContact = contact;
    }

    /**
     * A cursor-based bind does nothing unless a subclass overrides it.
     */
    public void bindView(Cursor cursor) {

    }

    public View getView() {
        return mView;
    }

    public BaseChooseController getChooseController() {
        return mChooseController;
    }

    public void setChooseController(BaseChooseController chooseController) {
        this.mChooseController = chooseController;
    }

    public Contact getContact() {
        return mContact;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        this.mTag = tag;
    }

    /**
     * A null section hides the header and any other string shows it. When a subclass never
     * assigned mTvSection, the call does nothing.
     */
    public void setSection(String section) {
        if (mTvSection != null) {
            if (section == null) {
                mTvSection.setVisibility(View.GONE);
            } else {
                mTvSection.setText(section);
                mTvSection.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setDividerVisibility(int visibility) {
        if (divider != null) {
            divider.setVisibility(visibility);
        }
    }


}
