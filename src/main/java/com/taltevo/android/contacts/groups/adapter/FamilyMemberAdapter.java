/*
 * Shows a list of family members, one row per FamilyMemberDTO, with avatar, name and phone number.
 * getView inflates a row only when no recycled view is given and keeps a ViewHolder in the row's
 * tag, so a recycled row skips the view lookups and only gets setData for its new position. Each
 * holder has one click listener for the avatar and the call button, and it reads the phone and
 * avatar URL last bound, so a tap acts on whichever member the row shows now. The uid from local
 * preferences is read once in the constructor and used to hide the call area on the row whose
 * member has that uid.
 */
package com.taltevo.android.contacts.groups.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.gallery.ImageViewerActivity;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.DeviceUtils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.rest.family.FamilyMemberDTO;

import java.util.ArrayList;

public class FamilyMemberAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private Resources mResource;
    /**
     * Uid from local preferences, read once at construction; later changes to the stored uid are
     * not seen by this adapter.
     */
    private long mUid;
    /**
     * Held by reference, not copied, so getCount and getView always read the caller's current list
     * contents.
     */
    private ArrayList<FamilyMemberDTO> memberArray;

    public FamilyMemberAdapter(Context context, ArrayList<FamilyMemberDTO> memberArray) {
        this.mContext = context;
        this.memberArray = memberArray;
        this.mInflater = LayoutInflater.from(context);
        this.mResource = context.getResources();
        this.mUid = LocalPreferences.getUid(this.mContext);
    }

    public int getCount() {
        return this.memberArray.size();
    }

    public FamilyMemberDTO getItem(int position) {
        return this.memberArray.get(position);
    }

    public long getItemId(int position) {
        FamilyMemberDTO dto = getItem(position);
        // Returns 0 when the entry or its id is null, so several such rows can share id 0.
        return (dto == null || dto.getId() == null) ? 0 : dto.getId().longValue();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no recycled view is given; otherwise the holder made at inflation is
        // fetched back from the tag.
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.list_item_family_member, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binds on every call, because a recycled row still shows the member it held before.
        holder.setData(this.memberArray.get(position), position);
        return convertView;
    }

    private class ViewHolder {
        /**
         * Set by setData and read by the listener at click time; both stay null until the first
         * bind.
         */
        private String avatarUrl = null;
        FrameLayout.LayoutParams params;
        private String phone = null;
        int marginLeft = 0;
        /**
         * One listener serves both clickable views, told apart by view id: the call button dials
         * the bound phone, the avatar opens the image viewer on the bound avatar URL, and any
         * other id is ignored.
         */
        private MildClickListener mMildClickListener = new MildClickListener() {
            public void onMildClick(View v) {
                switch (v.getId()) {
                    case R.id.contacts_listview_item_ibtn_call:
                        DeviceUtils.call(FamilyMemberAdapter.this.mContext, phone);
                        return;
                    case R.id.contacts_listview_item_portrait:
                        ImageViewerActivity.activeActivity(FamilyMemberAdapter.this.mContext, avatarUrl);
                        return;
                    default:
                        return;
                }
            }
        };
        View divider;
        ImageView imgPhone;
        NetworkImageView imgAvatar;
        LinearLayout layoutCall;
        TextView tvName;
        TextView tvPhone;

        public ViewHolder(View view) {
            this.imgAvatar = (NetworkImageView) view.findViewById(R.id.contacts_listview_item_portrait);
            this.tvName = (TextView) view.findViewById(R.id.contacts_listview_item_name);
            this.tvPhone = (TextView) view.findViewById(R.id.contacts_listview_item_phone_number);
            this.imgPhone = (ImageView) view.findViewById(R.id.contacts_listview_item_ibtn_call);
            this.layoutCall = (LinearLayout) view.findViewById(R.id.contacts_listview_item_ll_call);
            this.divider = view.findViewById(R.id.divider);
            // Listeners are attached once per row view here, not on every bind, since the listener
            // reads the bound values itself.
            setListener();
        }

        public void setData(FamilyMemberDTO m, int position) {
            this.phone = m.getCellPhone();
            this.avatarUrl = m.getMemberAvatarUrl();
            RequestManager.applyPortrait(this.imgAvatar, R.drawable.default_avatar_person, this.avatarUrl);
            this.tvName.setText(m.getMemberName());
            this.tvPhone.setText(this.phone);
            // 8 and 0 are View.GONE and View.VISIBLE: the call area is hidden on the row whose
            // member uid equals the stored uid and shown on all others.
            this.layoutCall.setVisibility(m.getMemberUid().longValue() == FamilyMemberAdapter.this.mUid ? 8 : 0);
            this.params = (FrameLayout.LayoutParams) this.divider.getLayoutParams();
            // The last row gets a left margin of 0 so its divider spans the full width; every
            // other row is indented by sdk_spacing_medium. With 5 members, position 4 gets 0 and
            // positions 0 to 3 get the indent.
            if (position == FamilyMemberAdapter.this.getCount() - 1) {
                this.marginLeft = 0;
            } else {
                this.marginLeft = (int) FamilyMemberAdapter.this.mContext.getResources().getDimension(R.dimen.sdk_spacing_medium);
            }
            // The margin is written on each bind, not only when it differs, because a recycled row
            // may have been the last row before.
            this.params.setMargins(this.marginLeft, 0, 0, 0);
            // Setting the params again makes the view apply the new margin.
            this.divider.setLayoutParams(this.params);
        }

        private void setListener() {
            this.imgAvatar.setOnClickListener(this.mMildClickListener);
            this.imgPhone.setOnClickListener(this.mMildClickListener);
        }
    }
}
