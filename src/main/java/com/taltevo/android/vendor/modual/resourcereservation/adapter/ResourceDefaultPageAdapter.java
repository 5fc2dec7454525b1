/*
 * Lists rental sites in a RecyclerView followed by a single load-more footer row. getItemCount
 * adds one slot for the footer, getItemViewType marks the last position as the footer, and
 * onBindViewHolder either fills a site card or shows or hides the footer spinner from
 * isStopLoadingMore, which setStopLoadingMore updates before rebinding. Each card's appointment
 * button picks the next screen from the site's price rules and packages, passing the site and the
 * chosen rule or package as JSON. Row taps go to OnItemClickListener with the adapter position.
 */
package com.taltevo.android.vendor.modual.resourcereservation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.aspectratioview.NetworkAspectRatioImageView;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.resourcereservation.RentalUtils;
import com.taltevo.android.vendor.modual.resourcereservation.fragment.ChoosePackageFragment;
import com.taltevo.android.vendor.modual.resourcereservation.fragment.ChooseTimeUnitFragment;
import com.taltevo.android.vendor.modual.resourcereservation.fragment.ReserveFragment;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.rentalv2.RentalSiteDTO;
import com.taltevo.rest.rentalv2.SitePricePackageDTO;
import com.taltevo.rest.rentalv2.SitePriceRuleDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ResourceDefaultPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_NORMAL_ITEM = 0;
    private static final int TYPE_FOOTER_ITEM = 1;
    private static final String TAG = ResourceDefaultPageAdapter.class.getSimpleName();
    /**
     * Replaced by the constructor argument; the adapter reads the caller's list directly.
     */
    private List<RentalSiteDTO> mRentalSites = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    /**
     * False by default, so the footer spinner stays visible until setStopLoadingMore(true) is
     * called.
     */
    private boolean isStopLoadingMore;

    /**
     * Must be set before holders are created, because the ViewHolder constructor attaches a row
     * click handler only when a listener already exists.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public ResourceDefaultPageAdapter(List<RentalSiteDTO> rentalSites) {
        this.mRentalSites = rentalSites;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two that getItemViewType returns.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_NORMAL_ITEM:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_default_page, parent, false);
                holder = new ViewHolder(view);
                break;
            case TYPE_FOOTER_ITEM:
                View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_load_more, parent, false);
                holder = new FooterViewHolder(footerView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer occupies position size(), so mRentalSites.get is only reached for positions
        // below the list size.
        if (holder instanceof ResourceDefaultPageAdapter.ViewHolder) {
            ((ResourceDefaultPageAdapter.ViewHolder) holder).bindData(mRentalSites.get(position));
        } else if(holder instanceof ResourceDefaultPageAdapter.FooterViewHolder) {
            ((ResourceDefaultPageAdapter.FooterViewHolder) holder).setVisibility(isStopLoadingMore ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 sites the count is 4, so position 3 is the footer and 0 to 2 are cards; an empty
        // list yields just the footer at position 0.
        return (position + 1) == getItemCount() ? TYPE_FOOTER_ITEM : TYPE_NORMAL_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows at all, not even the footer.
        return null != mRentalSites ? mRentalSites.size() + 1 : 0;
    }

    public void setStopLoadingMore(boolean stopLoadingMore) {
        isStopLoadingMore = stopLoadingMore;
        // Rebinds every row, not only the footer, so the new spinner visibility takes effect.
        notifyDataSetChanged();
    }

    public boolean isStopLoadingMore() {
        return isStopLoadingMore;
    }

    /**
     * Static because it only toggles its own loading view and needs nothing from the adapter.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {

        private View loadingView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.loading_view);
        }

        public void setVisibility(int visibility) {
            loadingView.setVisibility(visibility);
        }
    }

    /**
     * Inner class so its constructor and click handlers can reach mOnItemClickListener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvPrice;
        private TextView tvSpec;
        private NetworkAspectRatioImageView ivCover;
        private TextView tvResourceName;
        private TextView tvAddress;
        private TextView tvMakeAppoint;

        public ViewHolder(View itemView) {
            super(itemView);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            tvSpec = (TextView) itemView.findViewById(R.id.tv_spec);
            ivCover = (NetworkAspectRatioImageView) itemView.findViewById(R.id.iv_cover);
            tvResourceName = (TextView) itemView.findViewById(R.id.tv_resource_name);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
            tvMakeAppoint = (TextView) itemView.findViewById(R.id.tv_make_appoint);
            if (null != mOnItemClickListener) {
                itemView.setOnClickListener(new MildClickListener() {
                    @Override
                    public void onMildClick(View v) {
                        // The position can be RecyclerView.NO_POSITION while a layout is pending,
                        // and the listener receives that value as is.
                        if (null != mOnItemClickListener) {
                            mOnItemClickListener.onItemClick(getAdapterPosition());
                        }
                    }
                });
            }
        }

        public void bindData(final RentalSiteDTO rentalSiteDTO) {
            // Each optional field is hidden when null or empty and made visible again otherwise,
            // since a reused card may have hidden it for an earlier site.
            if (!Utils.isNullString(rentalSiteDTO.getAvgPriceStr())) {
                tvPrice.setText(RentalUtils.getSpannableRentalSitePrice(rentalSiteDTO.getAvgPriceStr()));
                tvPrice.setVisibility(View.VISIBLE);
            } else {
                tvPrice.setVisibility(View.GONE);
            }

            if (!Utils.isNullString(rentalSiteDTO.getSpec())) {
                tvSpec.setText(rentalSiteDTO.getSpec());
                tvSpec.setVisibility(View.VISIBLE);
            } else {
                tvSpec.setVisibility(View.GONE);
            }

            ivCover.setConfig(new NetworkImageView.Config(3));
            RequestManager.applyPortrait(ivCover, rentalSiteDTO.getCoverUrl());
            if (!Utils.isNullString(rentalSiteDTO.getSiteName())) {
                tvResourceName.setText(rentalSiteDTO.getSiteName());
                tvResourceName.setVisibility(View.VISIBLE);
            } else {
                tvResourceName.setVisibility(View.GONE);
            }
            if (!Utils.isNullString(rentalSiteDTO.getAddress())) {
                tvAddress.setText(rentalSiteDTO.getAddress());
                tvAddress.setVisibility(View.VISIBLE);
            } else {
                tvAddress.setVisibility(View.GONE);
            }
            // A fresh listener is set on each bind so it captures this row's site, replacing the
            // one a recycled holder carried.
            tvMakeAppoint.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View view) {
                    // Branches in order: more than one rule opens the time-unit chooser; one rule
                    // with several packages opens the package chooser; one rule with one package
                    // opens the reserve screen with that package; anything else, such as no rules,
                    // reaches the final branch. Example: one rule with three packages goes to the
                    // package chooser.
                    if (CollectionUtils.isNotEmpty(rentalSiteDTO.getSitePriceRules()) && rentalSiteDTO.getSitePriceRules().size() > 1) {// 按时间单位预定
                        ChooseTimeUnitFragment.actionActivity(view.getContext(), GsonHelper.toJson(rentalSiteDTO));
                    } else if (CollectionUtils.isNotEmpty(rentalSiteDTO.getSitePriceRules()) && rentalSiteDTO.getSitePriceRules().size() == 1 && CollectionUtils.isNotEmpty(rentalSiteDTO.getSitePriceRules().get(0).getPricePackages()) && rentalSiteDTO.getSitePriceRules().get(0).getPricePackages().size() > 1) {//按套餐预定
                        final SitePriceRuleDTO sitePriceRuleDTO = rentalSiteDTO.getSitePriceRules().get(0);
                        // A missing price type on the rule is sent as 0.
                        ChoosePackageFragment.actionActivity(view.getContext(), GsonHelper.toJson(rentalSiteDTO), GsonHelper.toJson(sitePriceRuleDTO), null != sitePriceRuleDTO.getPriceType() ? sitePriceRuleDTO.getPriceType() : 0);
                    } else if (CollectionUtils.isNotEmpty(rentalSiteDTO.getSitePriceRules()) && rentalSiteDTO.getSitePriceRules().size() == 1 && CollectionUtils.isNotEmpty(rentalSiteDTO.getSitePriceRules().get(0).getPricePackages()) && rentalSiteDTO.getSitePriceRules().get(0).getPricePackages().size() == 1) {
                        final SitePriceRuleDTO sitePriceRuleDTO = rentalSiteDTO.getSitePriceRules().get(0);
                        final SitePricePackageDTO sitePricePackageDTO = sitePriceRuleDTO.getPricePackages().get(0);
                        ReserveFragment.actionActivity(view.getContext(), GsonHelper.toJson(rentalSiteDTO), GsonHelper.toJson(sitePricePackageDTO), null != sitePriceRuleDTO.getPriceType() ? sitePriceRuleDTO.getPriceType() : 0, "");
                    } else {
                        // Fallback for no rules or one rule without packages: the reserve screen
                        // gets an empty package string and price type 0.
                        ReserveFragment.actionActivity(view.getContext(), GsonHelper.toJson(rentalSiteDTO), "", (byte) 0, "");
                    }
                }
            });

        }
    }

    /**
     * Receives the adapter position of a tapped site card.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
