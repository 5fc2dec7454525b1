/*
 * Binds a list of OrganizationDTO to rows in the same item layout the enterprise list uses, but
 * without a footer, so the row count is exactly the list size. Each row shows the names, an
 * optional community name and a member-status icon. A tap hands the bound position and
 * organization to the registered OnItemClickListener. The list given to the constructor is kept,
 * not copied, so its owner changes it and then calls notifyDataSetChanged.
 */
package com.taltevo.android.modual.auth.enterpriseauth2.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.organization.OrganizationDTO;

import java.util.ArrayList;
import java.util.List;

public class OrganizationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, OrganizationDTO organizationDTO);
    }

    private List<OrganizationDTO> mData = new ArrayList<OrganizationDTO>();
    private Context mContext;

    /**
     * The list must not be null, because getItemCount calls size() on it directly.
     */
    public OrganizationAdapter(Context context, List<OrganizationDTO> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_enterprise, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bindData(position, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private int position;
        private OrganizationDTO organizationDTO;

        private TextView mTvEnterpriseName;
        private TextView mTvShortName;
        private TextView mTvCommunityName;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvEnterpriseName = (TextView) itemView.findViewById(R.id.tv_name);
            mTvShortName = (TextView) itemView.findViewById(R.id.tv_desc1);
            mTvCommunityName = (TextView) itemView.findViewById(R.id.tv_desc2);
            itemView.setOnClickListener(mildClickListener);
        }

        /**
         * Created as a field initializer, so it exists before the constructor attaches it, and it
         * reports the position and organization from the most recent bind.
         */
        private MildClickListener mildClickListener = new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, organizationDTO);
                }
            }
        };

        public void bindData(int position, OrganizationDTO organizationDTO) {
            this.position = position;
            this.organizationDTO = organizationDTO;

            // The display name is shown alone in the short-name view unless it is empty or equal
            // to the name. Example: display "Acme", name "Acme Ltd" shows "Acme" with "Acme Ltd"
            // above it.
            if (!Utils.isNullString(organizationDTO.getDisplayName()) && (organizationDTO.getName() == null || !(organizationDTO.getDisplayName().equals(organizationDTO.getName())))) {
                mTvShortName.setText(organizationDTO.getDisplayName());
                mTvEnterpriseName.setText(organizationDTO.getName());
                mTvEnterpriseName.setVisibility(View.VISIBLE);
            } else {
                mTvShortName.setText(organizationDTO.getName());
                mTvEnterpriseName.setVisibility(View.GONE);
            }

            if (Utils.isNullString(organizationDTO.getCommunityName())) {
                mTvCommunityName.setVisibility(View.GONE);
            } else {
                mTvCommunityName.setVisibility(View.VISIBLE);
                mTvCommunityName.setText(organizationDTO.getCommunityName());
            }

            // Clears any icon left from a previous row, since holders are reused.
            mTvShortName.setCompoundDrawables(null, null, null, null);
            mTvShortName.setCompoundDrawablePadding(0);

            // Member status drives the icon here, where the enterprise list uses contact status.
            // These are the same three statuses that make the activity's onItemClick end the flow
            // instead of applying.
            GroupMemberStatus groupMemberStatus = GroupMemberStatus.fromCode(organizationDTO.getMemberStatus());
            if (groupMemberStatus != null) {
                switch (groupMemberStatus) {
                    case WAITING_FOR_ACCEPTANCE:
                    case WAITING_FOR_APPROVAL:
                        Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_enterprise_auth_status_verifying);
                        // Bounds must be set before setCompoundDrawables, or the icon is not
                        // drawn.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        mTvShortName.setCompoundDrawables(null, null, drawable, null);
                        mTvShortName.setCompoundDrawablePadding(mContext.getResources().getDimensionPixelOffset(R.dimen.sdk_spacing_medium));
                        break;
                    case ACTIVE:
                        drawable = mContext.getResources().getDrawable(R.drawable.ic_enterprise_auth_status_active);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        mTvShortName.setCompoundDrawables(null, null, drawable, null);
                        mTvShortName.setCompoundDrawablePadding(mContext.getResources().getDimensionPixelOffset(R.dimen.sdk_spacing_medium));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
