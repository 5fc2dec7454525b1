/*
 * Renders one enterprise contact row with an avatar, name, job, department, status badges and a
 * call button that dials the contact's phone. The constructor inflates the layout eagerly and
 * fills the base class's mView, mTvSection and divider, so the inherited section and divider
 * setters work on this row. bindView stores the contact through the base class and then sets each
 * view. The shared click listener reads mContact at tap time to find the number.
 */
package com.taltevo.android.contacts.widget.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.tools.DeviceUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.ui.user.SceneContactDTO;

public class EnterpriseContactWithCallView extends BaseView {

    private CircleImageView imgAvatar;
    private TextView tvDisplayName;
    private TextView tvDesc;
    private TextView tvDepartment;
    private final TextView tvIsAdmin;
    private final TextView tvPrivateProtected;
    private TextView tvIssign;
    private ImageView imgCall;

    public EnterpriseContactWithCallView(Context context) {

        super(context);

        mView = LayoutInflater.from(mContext).inflate(R.layout.list_item_contact_enterprise_with_call, null);

        imgAvatar = (CircleImageView) mView.findViewById(R.id.img_avatar);
        imgAvatar.setConfig(new NetworkImageView.Config(1));
        mTvSection = (TextView) mView.findViewById(R.id.include_section);
        tvDisplayName = (TextView) mView.findViewById(R.id.tv_display_name);
        tvDesc = (TextView) mView.findViewById(R.id.tv_desc);
        tvDepartment = (TextView) mView.findViewById(R.id.tv_department);
        tvIsAdmin = (TextView) mView.findViewById(R.id.tv_is_admin);
        tvPrivateProtected = (TextView) mView.findViewById(R.id.tv_private_protected);
        tvIssign = (TextView) mView.findViewById(R.id.tv_issign);
        imgCall = (ImageView) mView.findViewById(R.id.img_call);
        divider = mView.findViewById(R.id.divider);

    }

    @Override
    public void bindView(Contact contact) {
        super.bindView(contact);
        // A null contact still replaces the stored one but leaves every view showing the previous
        // binding.
        if (contact != null) {
            RequestManager.applyPortrait(imgAvatar, R.drawable.default_avatar_person, contact.getAvatar());

            if (Utils.isNullString(contact.getDisplayName())) {
                tvDisplayName.setVisibility(View.GONE);
            } else {
                tvDisplayName.setText(contact.getDisplayName());
                tvDisplayName.setVisibility(View.VISIBLE);
            }
            if (Utils.isNullString(contact.getSubName())) {
                tvDepartment.setVisibility(View.GONE);
            } else {
                tvDepartment.setText(contact.getSubName());
                tvDepartment.setVisibility(View.VISIBLE);
            }
            // Both badges treat null or a non-positive flag as off. For example, isAdmin 1 shows
            // the admin label and 0 hides it.
            if (contact.getIsAdmin() != null && contact.getIsAdmin() > 0) {
                tvIsAdmin.setVisibility(View.VISIBLE);
            } else {
                tvIsAdmin.setVisibility(View.GONE);
            }
            if (contact.getVisiableFlag() != null && contact.getVisiableFlag() > 0) {
                tvPrivateProtected.setVisibility(View.VISIBLE);
            } else {
                tvPrivateProtected.setVisibility(View.GONE);
            }
            // The tv_issign label works the other way round: it appears only when the contact
            // lacks a positive user id, so a null or 0 userId shows it.
            if(contact.getUserId() !=null && contact.getUserId()>0) {
                tvIssign.setVisibility(View.GONE);
            }else{
                tvIssign.setVisibility(View.VISIBLE);
            }
            if (Utils.isNullString(contact.getJobPosition())) {
                tvDesc.setVisibility(View.GONE);
            } else {
                tvDesc.setText(contact.getJobPosition());
                tvDesc.setVisibility(View.VISIBLE);
            }

            // Re-attaching on each bind is harmless because the same listener instance reads the
            // current mContact when tapped.
            imgCall.setOnClickListener(mMildClickListener);

        }
    }

    /**
     * Each failure on the way to a number ends in the invalid-number toast: no contact, empty
     * contact JSON, or an empty phone in the parsed SceneContactDTO. Only a successful dial skips
     * the toast.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.img_call:
                    if (mContact != null) {
                        String contactJson = mContact.getContactJson();
                        if (!Utils.isNullString(contactJson)) {
                            SceneContactDTO dto = GsonHelper.fromJson(contactJson, SceneContactDTO.class);
                            if (!Utils.isNullString(dto.getContactPhone())) {
                                DeviceUtils.call(mContext, dto.getContactPhone());
                                // This break leaves the switch directly, so the toast below is
                                // reached only when a check fails.
                                break;
                            }
                        }
                    }

                    ToastManager.showToastShort(mContext, "无效的号码！");
                    break;
                default:
                    break;
            }
        }
    };
}
