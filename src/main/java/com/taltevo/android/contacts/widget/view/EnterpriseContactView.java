/*
 * Inflates the contact row layout once in the constructor and fills it on each bindView.
 * Subclasses reuse these views: the checkable rows show cbCheck, and the neighbour and admin rows
 * override getDesc to change the second line.
 */
package com.taltevo.android.contacts.widget.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.tools.Utils;

/**
 * A contact row: avatar, name and one line about the contact (department, else job position).
 * The check box stays hidden here; the checkable rows show it.
 */
public class EnterpriseContactView extends BaseView {

    private final CircleImageView imgAvatar;
    private final TextView tvDisplayName;
    private final TextView tvDesc;
    protected final CheckBox cbCheck;

    public EnterpriseContactView(Context context) {
        super(context);
        // The layout is inflated without a parent. mView, mTvSection and divider are inherited
        // fields that are assigned here.
        mView = LayoutInflater.from(mContext).inflate(R.layout.list_item_contact, null);
        mTvSection = (TextView) mView.findViewById(R.id.include_section);
        imgAvatar = (CircleImageView) mView.findViewById(R.id.img_avatar);
        tvDisplayName = (TextView) mView.findViewById(R.id.tv_display_name);
        tvDesc = (TextView) mView.findViewById(R.id.tv_desc);
        cbCheck = (CheckBox) mView.findViewById(R.id.cb_check);
        divider = mView.findViewById(R.id.divider);
        // Hidden for plain rows; EnterpriseContactCheckableView makes it visible again after this
        // constructor has run.
        cbCheck.setVisibility(View.GONE);
    }

    @Override
    public void bindView(Contact contact) {
        // The superclass bind runs even for a null contact; only the views below are left
        // untouched then.
        super.bindView(contact);
        if (contact != null) {
            // The default person drawable is passed to applyPortrait together with the avatar url.
            RequestManager.applyPortrait(imgAvatar, R.drawable.default_avatar_person, contact.getAvatar());
            tvDisplayName.setText(contact.getDisplayName());
            tvDesc.setText(getDesc(contact));
        }
    }

    protected String getDesc(Contact contact) {
        // When Utils.isNullString flags the department name, the job position is shown instead.
        // Otherwise the department wins, even if a job position is set.
        return Utils.isNullString(contact.getSubName()) ? contact.getJobPosition() : contact.getSubName();
    }
}
