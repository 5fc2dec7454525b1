/*
 * Lists organization addresses from an entity cursor, one row per company with name, building,
 * address, a manager badge and status-dependent actions. bindView builds an Entity from the
 * cursor, wraps its id, type and JSON in an OrganizationEntity and passes that to a Holder cached
 * in the view's tag. The Holder keeps the last bound item so its click listener can pass it, with
 * a numeric code, to the AllAddressFragment handler when the leave or revertify button is tapped.
 */
package com.taltevo.android.modual.address.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.cache.EntityCache;
import com.taltevo.android.entity.Entity;
import com.taltevo.android.modual.address.fragment.AllAddressFragment;
import com.taltevo.android.modual.address.model.OrganizationEntity;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.group.GroupMemberStatus;

public class OrgAddressCursorAdapter extends CursorAdapter {

    private Context mContext;
    private Cursor mCursor;
    private AllAddressFragment.OrgAddressHandler mHandler;

    public OrgAddressCursorAdapter(Context context, AllAddressFragment.OrgAddressHandler handler) {
        // No initial cursor and no auto-requery: until a cursor is set the list is empty and
        // getItem returns null.
        super(context, null, false);
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    public Entity getItem(int position) {
        // Returns the raw Entity for the row, or null when there is no cursor or the position
        // cannot be reached; parsing into organization fields happens in bindView through
        // OrganizationEntity.
        mCursor = this.getCursor();
        Entity entity = null;
        if (mCursor != null && mCursor.moveToPosition(position)) {
            entity = EntityCache.build(mCursor);
        }
        return entity;
    }

    @Override
    public long getItemId(int position) {
        // A row that cannot be read reports id 0.
        Entity entity = getItem(position);
        return entity == null ? 0 : entity.getId();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(this.mContext).inflate(R.layout.list_item_address_company_info, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Holder holder = getHolder(view);
        Entity entity = EntityCache.build(cursor);
        // The cursor is already at this row when bindView runs; wrapping exposes the organization
        // fields that bindData reads.
        OrganizationEntity item = OrganizationEntity.wrap(entity.getId(), entity.getEntityType(), entity.getEntityJson());
        holder.bindData(item);
    }

    public Holder getHolder(View view) {
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * item is the OrganizationEntity last bound to this row; the listener reads it at tap time, so
     * a recycled row reports the organization it currently shows.
     */
    class Holder {

        private TextView tvCompanyName;
        private TextView tvStatus;
        private TextView tvCompanyAddress;
        private TextView tvCompanyBuilding;

        private TextView tvOptionVerify;
        private TextView tvOptionLeave;
        private OrganizationEntity item;
        private ImageView mManager;
        /**
         * Two buttons share one listener and are told apart by view id, leave sending code 8 and
         * revertify sending 9.
         */
        private MildClickListener mMildClickListener = new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                switch (v.getId()) {
                    case R.id.option_leave_company:
                        mHandler.onOrgAddressOption(item, 8);
                        break;
                    case R.id.option_revertify:
                        mHandler.onOrgAddressOption(item, 9);
                        break;
                }
            }
        };

        public Holder(View view) {
            tvCompanyName = (TextView) view.findViewById(R.id.tv_company);
            tvStatus = (TextView) view.findViewById(R.id.img_addr_status);
            tvCompanyAddress = (TextView) view.findViewById(R.id.tv_company_addr);
            tvCompanyBuilding = (TextView) view.findViewById(R.id.tv_company_building);
            tvOptionVerify = (TextView) view.findViewById(R.id.option_revertify);
            tvOptionLeave = (TextView) view.findViewById(R.id.option_leave_company);
            mManager = (ImageView) view.findViewById(R.id.img_manager);
            // Set once because the paint stays with the TextView across rebinds.
            tvCompanyName.getPaint().setFakeBoldText(true);
            initListener(view);
        }

        /**
         * Looks the two buttons up again by id; these are the same views held in tvOptionLeave and
         * tvOptionVerify.
         */
        private void initListener(View view) {
            view.findViewById(R.id.option_leave_company).setOnClickListener(mMildClickListener);
            view.findViewById(R.id.option_revertify).setOnClickListener(mMildClickListener);
        }

        public void bindData(OrganizationEntity item) {
            this.item = item;

            // The manager badge appears only when the flag is present and equals 1; null or any
            // other byte hides it.
            if(item.getManagerFlag() != null && 1 == item.getManagerFlag().byteValue()) {
                mManager.setVisibility(View.VISIBLE);
            } else {
                mManager.setVisibility(View.GONE);
            }

            // Each text field is hidden when empty and shown otherwise, so a reused row never
            // shows a previous organization's text.
            if(!Utils.isNullString(item.getOrgName())) {
                tvCompanyName.setText(item.getOrgName());
                tvCompanyName.setVisibility(View.VISIBLE);
            } else {
                tvCompanyName.setVisibility(View.GONE);
            }

            if(!Utils.isNullString(item.getCommunityName())) {
                tvCompanyBuilding.setText(item.getCommunityName());
                tvCompanyBuilding.setVisibility(View.VISIBLE);
            } else {
                tvCompanyBuilding.setVisibility(View.GONE);
            }

            if(!Utils.isNullString(item.getAddress())) {
                tvCompanyAddress.setText(item.getAddress());
                tvCompanyAddress.setVisibility(View.VISIBLE);
            } else {
                tvCompanyAddress.setVisibility(View.GONE);
            }

            // The status badge defaults to visible and the branches below adjust it; ACTIVE, the
            // default case and a null status hide it.
            tvStatus.setVisibility(View.VISIBLE);

            GroupMemberStatus status = GroupMemberStatus.fromCode(item.getMemberStatus());
            // A null status hides the badge and both actions.
            if (status == null) {
                tvStatus.setVisibility(View.GONE);
                tvOptionVerify.setVisibility(View.GONE);
                tvOptionLeave.setVisibility(View.GONE);
            } else {
                // Example: WAITING_FOR_ACCEPTANCE keeps the badge and shows revertify only,
                // INACTIVE keeps the badge with no actions, and ACTIVE hides the badge and shows
                // leave.
                switch (status) {
                    case INACTIVE:
                        tvOptionVerify.setVisibility(View.GONE);
                        tvOptionLeave.setVisibility(View.GONE);
                        break;
                    case WAITING_FOR_APPROVAL:
                    case WAITING_FOR_ACCEPTANCE:
                        tvOptionVerify.setVisibility(View.VISIBLE);
                        tvOptionLeave.setVisibility(View.GONE);
                        break;
                    case ACTIVE:
                        tvStatus.setVisibility(View.GONE);
                        tvOptionVerify.setVisibility(View.GONE);
                        tvOptionLeave.setVisibility(View.VISIBLE);
                        break;
                    default:
                        tvStatus.setVisibility(View.GONE);
                        tvOptionVerify.setVisibility(View.GONE);
                        tvOptionLeave.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

}
