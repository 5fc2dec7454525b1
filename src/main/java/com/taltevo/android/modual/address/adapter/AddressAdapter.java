/*
 * Shows each family address stored in an entity cursor as a list row, parsing the row's JSON into
 * a FamilyDTO and choosing which action buttons appear from the membership status. CursorAdapter
 * calls newView to inflate a row and bindView to fill it. bindView builds an Entity from the
 * cursor and hands it to a Holder cached in the view's tag, so a recycled row reuses the views it
 * already looked up. Button taps go back to the AllAddressFragment handler with the row's
 * FamilyDTO and a numeric code. The families and QR-code flags, set at construction or through
 * setFlag, decide two of the buttons for active members.
 */
package com.taltevo.android.modual.address.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.cache.EntityCache;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.entity.Entity;
import com.taltevo.android.modual.address.fragment.AllAddressFragment;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.family.FamilyDTO;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.ui.user.FamilyButtonStatusType;

public class AddressAdapter extends CursorAdapter {

    private static final String TAG = AddressAdapter.class.getSimpleName();
    private Context mContext;
    private Cursor mCursor;
    private AllAddressFragment.AddressHandler mHandler;

    /**
     * mFamiliesFlag and mQrCodeFlag are read in bindData for ACTIVE rows: a null flag shows the
     * matching button, otherwise it shows only when the byte equals FamilyButtonStatusType.SHOW's
     * code.
     */
    private Byte mModifyFlag;
    private Byte mFamiliesFlag;
    private Byte mQrCodeFlag;
    private Byte mDeleteFlag;

    public AddressAdapter(Context context, AllAddressFragment.AddressHandler handler, Byte modifyFlag, Byte familiesFlag, Byte qrCodeFlag, Byte deleteFlag) {
        // Starts with no cursor and no auto-requery, so getCount is 0 and getItem returns null
        // until a cursor is supplied.
        super(context, null, false);
        this.mContext =context;
        this.mHandler = handler;

        this.mModifyFlag = modifyFlag;
        this.mFamiliesFlag = familiesFlag;

        this.mQrCodeFlag = qrCodeFlag;
        this.mDeleteFlag = deleteFlag;
    }

    @Override
    public FamilyDTO getItem(int position) {
        // Moves the adapter's current cursor to the requested row and decodes that row's entity
        // JSON; a missing cursor or a position the cursor cannot reach yields null.
        mCursor = this.getCursor();
        FamilyDTO familyDTO = null;
        if (mCursor != null && mCursor.moveToPosition(position)) {
            Entity entity = EntityCache.build(mCursor);
            familyDTO = GsonHelper.fromJson(entity.getEntityJson(), FamilyDTO.class);
        }
        return familyDTO;
    }

    @Override
    public long getItemId(int position) {
        // Reports the family's own id rather than the cursor's _id column; a row with no DTO or no
        // id reports 0.
        FamilyDTO familyDTO = getItem(position);
        if (familyDTO != null && familyDTO.getId() != null) {
            return familyDTO.getId();
        }
        return 0l;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return LayoutInflater.from(context).inflate(R.layout.list_item_address_info, viewGroup, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // CursorAdapter has already moved the cursor to this row before calling bindView, so the
        // Entity built here is the row being shown.
        Entity entity = EntityCache.build(cursor);
        Holder holder = getHolder(view);
        holder.bindData(entity);
    }

    /**
     * Decodes the entity's JSON and maps its membership status code to a GroupMemberStatus; a null
     * entity gives null, and bindData handles a null status with its own branch.
     */
    public GroupMemberStatus getEntityStatus(Entity entity) {

        if (entity == null) return null;

        FamilyDTO familyDTO = GsonHelper.fromJson(entity.getEntityJson(), FamilyDTO.class);
        return GroupMemberStatus.fromCode(familyDTO.getMembershipStatus());
    }

    /**
     * Replaces all four flags; rows already on screen keep their buttons until they are bound
     * again, since nothing here triggers a rebind.
     */
    public void setFlag(Byte modifyFlag, Byte familiesFlag, Byte qrCodeFlag, Byte deleteFlag) {
        this.mModifyFlag = modifyFlag;
        this.mFamiliesFlag = familiesFlag;
        this.mQrCodeFlag = qrCodeFlag;
        this.mDeleteFlag = deleteFlag;
    }

    /**
     * Caches the row's views so findViewById runs once per inflated view; dto holds the FamilyDTO
     * of the row last bound, which the click listener reads when a button is tapped.
     */
    class Holder {
        public TextView tvCommunity;
        public TextView tvAddr;
        public TextView tvCommunityBuilding;
        public TextView tvAddrStatus;

        public TextView tvOptionMembers;
        public TextView tvOptionQr;
        public TextView tvRevertify;
        public TextView tvLeaveCommunity;
        public TextView tvVerify;

        public FamilyDTO dto;

        /**
         * One listener serves all five option buttons and tells them apart by view id; because it
         * reads dto at click time, a recycled row reports the family it currently shows.
         */
        private MildClickListener mMildClickListener = new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                switch (v.getId()) {
                    case R.id.option_revertify:
                        mHandler.onAddressOption(dto, 9);
                        break;
                    case R.id.option_members:
                        mHandler.onAddressOption(dto, 7);
                        break;
                    case R.id.option_qr:
                        mHandler.onAddressOption(dto, 6);
                        break;
                    case R.id.option_verify:
                        mHandler.onAddressOption(dto, 4);
                        break;
                    case R.id.option_leave_community:
                        mHandler.onAddressOption(dto, 10);
                        break;
                }
            }
        };

        public Holder(View view) {
            tvCommunity = (TextView) view.findViewById(R.id.tv_community);
            tvAddr = (TextView) view.findViewById(R.id.tv_addr);
            tvCommunityBuilding = (TextView) view.findViewById(R.id.tv_community_building);
            tvAddrStatus = (TextView) view.findViewById(R.id.img_addr_status);

            tvOptionMembers = (TextView) view.findViewById(R.id.option_members);
            tvOptionQr = (TextView) view.findViewById(R.id.option_qr);
            tvRevertify = (TextView) view.findViewById(R.id.option_revertify);
            tvLeaveCommunity = (TextView) view.findViewById(R.id.option_leave_community);
            tvVerify = (TextView) view.findViewById(R.id.option_verify);
            // Fake bold is set once here because the paint stays with the TextView across rebinds.
            tvCommunity.getPaint().setFakeBoldText(true);

            tvOptionMembers.setOnClickListener(mMildClickListener);
            tvOptionQr.setOnClickListener(mMildClickListener);
            tvRevertify.setOnClickListener(mMildClickListener);
            tvVerify.setOnClickListener(mMildClickListener);
            tvLeaveCommunity.setOnClickListener(mMildClickListener);
        }

        public void bindData(Entity entity) {
            // Missing values are written as empty text rather than skipped, so a reused row never
            // keeps text from the family it showed before.
            dto = GsonHelper.fromJson(entity.getEntityJson(), FamilyDTO.class);
            tvCommunity.setText(TextUtils.isEmpty(dto.getDisplayName()) ? "" : dto.getDisplayName());
            String addr = dto.getAddress();
            if(!TextUtils.isEmpty(addr)){
                tvAddr.setText(addr);
            } else {
                tvAddr.setText("");
            }
            tvCommunityBuilding.setText(TextUtils.isEmpty(dto.getCommunityName()) ? "" : dto.getCommunityName());

            // Resets these two to defaults before the switch because only some cases change them;
            // without this a recycled row could keep a hidden status badge or a visible leave
            // button from an earlier binding.
            tvAddrStatus.setVisibility(View.VISIBLE);
            tvLeaveCommunity.setVisibility(View.GONE);

            GroupMemberStatus status = getEntityStatus(entity);

            ELog.i(2,TAG, "GroupMemberStatus status = " + status);
            // Each case sets all four option buttons for the same recycling reason. For example, a
            // WAITING_FOR_APPROVAL row shows the status badge, revertify and verify, and hides
            // members, QR and leave.
            if (status != null) {
                switch (status) {
                    case INACTIVE:
                        tvAddrStatus.setVisibility(View.GONE);
                        tvOptionMembers.setVisibility(View.GONE);
                        tvOptionQr.setVisibility(View.GONE);

                        tvRevertify.setVisibility(View.VISIBLE);
                        tvVerify.setVisibility(View.GONE);
                        break;
                    case REJECT:
                        tvOptionMembers.setVisibility(View.GONE);
                        tvOptionQr.setVisibility(View.GONE);
                        tvRevertify.setVisibility(View.GONE);
                        tvVerify.setVisibility(View.GONE);
                        break;
                    case WAITING_FOR_APPROVAL:
                    case WAITING_FOR_ACCEPTANCE:
                        tvOptionMembers.setVisibility(View.GONE);
                        tvOptionQr.setVisibility(View.GONE);

                        tvRevertify.setVisibility(View.VISIBLE);
                        tvVerify.setVisibility(View.VISIBLE);
                        break;
                    case ACTIVE:
                        tvAddrStatus.setVisibility(View.GONE);
                        tvLeaveCommunity.setVisibility(View.VISIBLE);

                        // Example: with mFamiliesFlag equal to SHOW's code the members button
                        // appears, with any other byte it is hidden, and with no flag it appears.
                        if (mFamiliesFlag != null) {
                            tvOptionMembers.setVisibility(mFamiliesFlag.byteValue() == FamilyButtonStatusType.SHOW.getCode() ? View.VISIBLE : View.GONE);
                        } else {
                            tvOptionMembers.setVisibility(View.VISIBLE);
                        }

                        if (mQrCodeFlag != null) {
                            tvOptionQr.setVisibility(mQrCodeFlag.byteValue() == FamilyButtonStatusType.SHOW.getCode() ? View.VISIBLE : View.GONE);
                        } else {
                            tvOptionQr.setVisibility(View.VISIBLE);
                        }
                        tvRevertify.setVisibility(View.GONE);
                        tvVerify.setVisibility(View.GONE);
                        break;
                    default:
                        tvAddrStatus.setVisibility(View.GONE);
                        tvOptionMembers.setVisibility(View.GONE);
                        tvOptionQr.setVisibility(View.GONE);
                        tvRevertify.setVisibility(View.GONE);
                        tvVerify.setVisibility(View.GONE);
                        break;
                }
            } else {
                // With no status the badge stays visible and leave stays hidden from the defaults
                // above, while the other four options are hidden.
                tvOptionMembers.setVisibility(View.GONE);
                tvOptionQr.setVisibility(View.GONE);
                tvRevertify.setVisibility(View.GONE);
                tvVerify.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates and tags a Holder the first time a view is bound and returns the same Holder on
     * later binds of that view.
     */
    public Holder getHolder(View view) {
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }
}
