/*
 * Fills a ListView with the members enrolled in an activity, showing each avatar and name and, for
 * admins, either confirm and reject buttons or a single status label. setAccess supplies the admin
 * flag and the activity's check-in, confirm and charge settings. getView reuses rows through a
 * Holder kept in the view tag, and bindView chooses what the right side shows from those settings
 * and the member's own flags. Button taps go to the ActivityMemberHandler together with the member
 * last bound to that row.
 */
package com.taltevo.android.modual.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.modual.activity.fragment.ActivityEnrollDetailFragment;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.rest.activity.ActivityMemberDTO;
import com.taltevo.rest.activity.ActivityRosterPayFlag;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>活动详情列表</p>
 * <ul>
 *  <li>{@link R.layout#list_item_activity_member}</li>
 * </ul>
 */
public class ActivityMemberAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<ActivityMemberDTO> memberDTOs = new ArrayList<ActivityMemberDTO>();
    private boolean adminAccess = false;
    private boolean needCheckin = false;
    private boolean needConfirm = false;
    private boolean isCharge = false;
    /**
     * These static labels are read from the application context when the class first loads, so
     * that context must already exist by then.
     */
    private static String sCheckedin = TaltevoApp.getContext().getString(R.string.activity_checked_in);
    private static String sUncheckin = TaltevoApp.getContext().getString(R.string.activity_uncheck_in);
    private static String sPay = TaltevoApp.getContext().getString(R.string.activity_pay);
    private static String sUnPay = TaltevoApp.getContext().getString(R.string.activity_unpay);
    private static String sConfirmed = TaltevoApp.getContext().getString(R.string.activity_confirmed);

    /**
     * Status label colors: color_007 is used for checked in, paid and confirmed, color_104 for
     * unpaid and not checked in.
     */
    private int color_104 = TaltevoApp.getContext().getResources().getColor(R.color.sdk_color_104);
    private int color_007 = TaltevoApp.getContext().getResources().getColor(R.color.sdk_color_007);
    private ActivityEnrollDetailFragment.ActivityMemberHandler handler;

    public ActivityMemberAdapter(Context context, List<ActivityMemberDTO> memberDTOs,
                                 ActivityEnrollDetailFragment.ActivityMemberHandler handler) {
        super();
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.memberDTOs = memberDTOs;
        this.handler = handler;
    }

    /**
     * Only stores the flags; rows already on screen keep their old state until the list is
     * redrawn, for example after notifyDataSetChanged.
     */
    public void setAccess(boolean isAdmin, boolean needCheckin, boolean needConfirm, boolean isCharge) {
        this.adminAccess = isAdmin;
        this.needCheckin = needCheckin;
        this.needConfirm = needConfirm;
        this.isCharge = isCharge;
    }

    @Override
    public int getCount() {
        return memberDTOs.size();
    }

    @Override
    public ActivityMemberDTO getItem(int position) {
        return memberDTOs.get(position);
    }

    @Override
    public long getItemId(int position) {
        ActivityMemberDTO dto = getItem(position);
        // Falls back to 0 when the member or its id is null, so several such rows can share id 0.
        return dto != null && dto.getId() != null ? dto.getId().longValue() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_activity_member, parent, false);
        }

        final ActivityMemberDTO memberDTO = getItem(position);
        // The handler is passed in only when a Holder is first created; reused views keep the one
        // they were built with.
        final Holder holder = getHolder(convertView, handler);
        holder.bindView(memberDTO);
        return convertView;
    }


    public Holder getHolder(View view, ActivityEnrollDetailFragment.ActivityMemberHandler handler) {
        // Caching the Holder in the view's tag means findViewById runs once per row view rather
        // than on every bind.
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view, handler);
            view.setTag(holder);
        }
        return holder;
    }

    class Holder {
        public CircleImageView imgAvatar;
        public TextView tvDisplayName;
        public TextView tvUserFlag;
        public LinearLayout layoutAdminOption;
        public TextView tvConfirm;
        public TextView tvReject;
        public View layoutRight;
        public View layoutUserFlag;
        public ImageButton phoneIv;
        /**
         * Set by bindView and read by the click listener, so a recycled row acts on the member it
         * currently shows.
         */
        public ActivityMemberDTO memberDTO;
        public ActivityEnrollDetailFragment.ActivityMemberHandler handler;

        public Holder(View view, ActivityEnrollDetailFragment.ActivityMemberHandler handler) {
            imgAvatar = (CircleImageView) view.findViewById(R.id.img_avatar);
            imgAvatar.setConfig(new NetworkImageView.Config(1));
            tvDisplayName = (TextView) view.findViewById(R.id.tv_display_name);
            tvUserFlag = (TextView) view.findViewById(R.id.tv_user_flag);
            layoutAdminOption = (LinearLayout) view.findViewById(R.id.layout_admin_options);
            tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
            tvReject = (TextView) view.findViewById(R.id.tv_reject);
            layoutRight = view.findViewById(R.id.layout_right);
            layoutUserFlag = view.findViewById(R.id.layout_user_flag);
            phoneIv = (ImageButton) view.findViewById(R.id.phone_iv);


            this.handler = handler;
            // The listener field's initializer runs before this constructor body, so it is already
            // set although declared below.
            tvConfirm.setOnClickListener(onClickListener);
            tvReject.setOnClickListener(onClickListener);
            phoneIv.setOnClickListener(onClickListener);
        }

        private MildClickListener onClickListener = new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // One listener serves all three views and tells them apart by view id.
                switch (v.getId()) {
                    case R.id.tv_confirm:
                        handler.confirm(memberDTO);
                        break;
                    case R.id.tv_reject:
                        handler.reject(memberDTO);
                        break;
                    case R.id.phone_iv:
                        handler.callPhone(memberDTO);
                    default:
                        break;
                }
            }
        };

        public void bindView(ActivityMemberDTO memberDTO) {
            this.memberDTO = memberDTO;
            RequestManager.applyPortrait(imgAvatar, R.drawable.default_avatar_person, memberDTO.getUserAvatar());
            tvDisplayName.setText(memberDTO.getUserName());

            // A creator flag of 1 hides the whole right side, even for admins.
            if (memberDTO.getCreatorFlag() != null && 1 == memberDTO.getCreatorFlag().intValue()) {
                layoutRight.setVisibility(View.GONE);
            } else if (adminAccess) {
                layoutRight.setVisibility(View.VISIBLE);
                // When the activity needs confirmation, a member whose confirm flag is 0 gets the
                // confirm and reject buttons instead of a status label.
                if (needConfirm && memberDTO.getConfirmFlag().intValue() == 0) {
                    layoutAdminOption.setVisibility(View.VISIBLE);
                    layoutUserFlag.setVisibility(View.GONE);
                } else {
                    layoutAdminOption.setVisibility(View.GONE);
                    layoutUserFlag.setVisibility(View.VISIBLE);
                    // With both check-in and charging, payment is checked first: an unpaid member
                    // shows the unpaid label, and only members not marked UNPAY show check-in
                    // state.
                    if (needCheckin && isCharge) {
                        if (ActivityRosterPayFlag.UNPAY.equals(ActivityRosterPayFlag.fromCode(memberDTO.getPayFlag()))) {
                            tvUserFlag.setText(sUnPay);
                            tvUserFlag.setTextColor(color_104);
                        } else {
                            if (memberDTO.getCheckinFlag() != null) {
                                if (memberDTO.getCheckinFlag().intValue() == 1) {
                                    tvUserFlag.setText(sCheckedin);
                                    tvUserFlag.setTextColor(color_007);
                                } else if (memberDTO.getCheckinFlag().intValue() == 0){
                                    tvUserFlag.setText(sUncheckin);
                                    tvUserFlag.setTextColor(color_104);
                                }
                            } else {
                                // A null check-in flag clears the label text.
                                tvUserFlag.setText("");
                            }
                        }
                    } else if (needCheckin) {
                        // Check-in only: flag 1 shows checked in, any other non-null value shows
                        // not checked in, and null clears the text.
                        if (memberDTO.getCheckinFlag() != null) {
                            if (memberDTO.getCheckinFlag().intValue() == 1){
                                tvUserFlag.setText(sCheckedin);
                                tvUserFlag.setTextColor(color_007);
                            } else {
                                tvUserFlag.setText(sUncheckin);
                                tvUserFlag.setTextColor(color_104);
                            }
                        } else {
                            tvUserFlag.setText("");
                        }
                    } else if (isCharge) {
                        // Charge only: any pay flag other than UNPAY counts as paid.
                        if (ActivityRosterPayFlag.UNPAY.equals(ActivityRosterPayFlag.fromCode(memberDTO.getPayFlag()))) {
                            tvUserFlag.setText(sUnPay);
                            tvUserFlag.setTextColor(color_104);
                        } else {
                            tvUserFlag.setText(sPay);
                            tvUserFlag.setTextColor(color_007);
                        }
                    } else {
                        // With none of the three settings, only a confirm flag of 1 shows a label;
                        // every other case clears it.
                        if (memberDTO.getConfirmFlag() != null) {
                            if (memberDTO.getConfirmFlag().intValue() == 1){
                                tvUserFlag.setText(sConfirmed);
                                tvUserFlag.setTextColor(color_007);
                            } else {
                                tvUserFlag.setText("");
                            }
                        } else {
                            tvUserFlag.setText("");
                        }
                    }
                }
            } else {
                // Non-admins see neither status nor options for members.
                layoutRight.setVisibility(View.GONE);
            }
        }
    }
}
