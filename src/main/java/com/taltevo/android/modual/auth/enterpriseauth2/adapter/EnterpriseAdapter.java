/*
 * Shows a list of EnterpriseDTO rows followed by one footer row that holds a loading view. Each
 * row shows the enterprise's names, an optional community name and an icon for its contact status.
 * A tap reports the bound position and item to the registered OnItemClickListener. The list passed
 * in is kept as is, so callers change it and notify the adapter; setStopLoadingMore hides or shows
 * the footer's loading view.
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
import com.taltevo.rest.enterprise.EnterpriseDTO;
import com.taltevo.rest.group.GroupMemberStatus;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * When true, the footer row stays in the list, but its loading view is set to GONE.
     */
    private boolean isStopLoadingMore;

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, EnterpriseDTO enterpriseDTO);
    }

    /**
     * The initial empty list is replaced by the constructor argument. A null argument makes
     * getItemCount return 0, so no rows are shown at all.
     */
    private List<EnterpriseDTO> mData = new ArrayList<EnterpriseDTO>();
    private Context mContext;

    public EnterpriseAdapter(Context context, List<EnterpriseDTO> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Any view type other than the two constants leaves the holder null; getItemViewType only
        // yields TYPE_ITEM or TYPE_FOOTER.
        switch (viewType) {
            case TYPE_ITEM:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_item_enterprise, parent, false);
                viewHolder = new ViewHolder(view);
                break;
            case TYPE_FOOTER:
                View footerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_load_more, parent, false);
                viewHolder = new FooterViewHolder(footerView);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Item holders only sit at positions below mData.size(), because the footer takes the last
        // position, so mData.get stays in range.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).bindData(position, mData.get(position));
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).setVisibility(isStopLoadingMore ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Only the last position is the footer. With 3 items getItemCount is 4: positions 0 to 2 are
     * items and position 3 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        // Add an additional item to the list for the "Loading..." view
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // An empty list still yields 1 row, the footer alone; a null list yields none.
        return mData != null ? mData.size() + 1 : 0;
    }

    /**
     * Non-static so that row clicks can reach the adapter's listener and context.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Position and item from the last bind; the click listener reports these, so a recycled
         * holder reports its current row.
         */
        private int position;
        private EnterpriseDTO enterpriseDTO;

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
         * Field initializers run right after super(itemView), so this listener already exists when
         * the constructor attaches it.
         */
        private MildClickListener mildClickListener = new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, enterpriseDTO);
                }
            }
        };

        public void bindData(int position, EnterpriseDTO enterpriseDTO) {
            this.position = position;
            this.enterpriseDTO = enterpriseDTO;

            // A display name that is non-empty and differs from the name goes in the short-name
            // view, with the full name shown above it. Example: display "Acme", name "Acme
            // Holdings" shows both. Equal names, or an empty display name, show only the name and
            // hide the first view.
            if (!Utils.isNullString(enterpriseDTO.getDisplayName()) && (enterpriseDTO.getName() == null || !(enterpriseDTO.getDisplayName().equals(enterpriseDTO.getName())))) {
                mTvShortName.setText(enterpriseDTO.getDisplayName());
                mTvEnterpriseName.setText(enterpriseDTO.getName());
                mTvEnterpriseName.setVisibility(View.VISIBLE);
            } else {
                mTvShortName.setText(enterpriseDTO.getName());
                mTvEnterpriseName.setVisibility(View.GONE);
            }

            // An empty community name hides its view, so rows without one take less space.
            if (Utils.isNullString(enterpriseDTO.getCommunityName())) {
                mTvCommunityName.setVisibility(View.GONE);
            } else {
                mTvCommunityName.setVisibility(View.VISIBLE);
                mTvCommunityName.setText(enterpriseDTO.getCommunityName());
            }

            // The icon and padding are cleared first because holders are recycled; without this, a
            // row with no status would keep the icon of the row bound before it.
            mTvShortName.setCompoundDrawables(null, null, null, null);
            mTvShortName.setCompoundDrawablePadding(0);

            // Contact status picks the icon: the two waiting states share the verifying icon,
            // ACTIVE gets the active icon, and an unknown code or any other status leaves no icon.
            GroupMemberStatus groupMemberStatus = GroupMemberStatus.fromCode(enterpriseDTO.getContactStatus());
            if (groupMemberStatus != null) {
                switch (groupMemberStatus) {
                    case WAITING_FOR_ACCEPTANCE:
                    case WAITING_FOR_APPROVAL:
                        Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_enterprise_auth_status_verifying);
                        // setCompoundDrawables draws only within bounds already set on the
                        // drawable, so the bounds are set to its minimum size.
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

    /**
     * Static because it uses no adapter state; the footer only toggles its loading view.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {

        private View loadingView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.loading_view);
        }

        public void setVisibility(int visibility) {
            this.loadingView.setVisibility(visibility);
        }
    }

    /**
     * notifyDataSetChanged rebinds every row, so the footer picks up the new visibility.
     */
    public void setStopLoadingMore(boolean stopLoadingMore) {
        isStopLoadingMore = stopLoadingMore;
        notifyDataSetChanged();
    }

    public boolean isStopLoadingMore() {
        return isStopLoadingMore;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
