/*
 * Shows one row per ServiceAllianceDTO with a poster, a title, a text summary and an optional
 * discount line, followed by a footer row with a loading-more spinner. getItemCount adds one to
 * the list size and getItemViewType marks the last position as the footer, so onCreateViewHolder
 * and onBindViewHolder branch on that type. setStopLoadingMore toggles the spinner and rebinds
 * every row. Rows have no click handling here.
 */
package com.taltevo.android.vendor.modual.servicealliance.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.tools.StringUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.rest.yellowPage.ServiceAllianceDTO;

import java.util.ArrayList;
import java.util.List;

public class ServiceAllianceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = ServiceAllianceListAdapter.class.getSimpleName();

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = TYPE_ITEM + 1;

    private List<ServiceAllianceDTO> mServiceAllianceDTOs = new ArrayList<>();
    /**
     * Starts true, so the footer spinner stays hidden until loading is turned on.
     */
    private boolean isStopLoadingMore = true;

    /**
     * The caller's list is kept by reference; changes to it show once a notify method runs.
     */
    public ServiceAllianceListAdapter(List<ServiceAllianceDTO> dtos){
        this.mServiceAllianceDTOs = dtos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null only for an unknown view type, which getItemViewType never returns.
        RecyclerView.ViewHolder holder = null;
        switch(viewType){
            case TYPE_ITEM:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_service_alliance, parent, false);
                holder = new ViewHolder(view);
                break;
            case TYPE_FOOTER:
                View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_more, parent, false);
                holder = new FooterViewHolder(footerView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof ViewHolder){
            // Safe to index, since the footer takes position size and only item positions reach
            // here.
            ServiceAllianceDTO serviceAllianceDTO = mServiceAllianceDTOs.get(position);
            ((ViewHolder)holder).bindView(serviceAllianceDTO);
        }else if(holder instanceof FooterViewHolder){
            ((FooterViewHolder)holder).setVisibility(isStopLoadingMore ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 DTOs the count is 3, so position 2 is the footer.
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    public void setStopLoadingMore(boolean stopLoadingMore) {
        isStopLoadingMore = stopLoadingMore;
        // Rebinds everything so the footer picks up the new visibility.
        notifyDataSetChanged();
    }

    public boolean isStopLoadingMore() {
        return isStopLoadingMore;
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, so an empty list still shows it.
        return mServiceAllianceDTOs.size() + 1;
    }

    /**
     * Static, because every value it shows comes from the DTO passed to bindView.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        NetworkImageView logo;
        TextView title;
        TextView content;
        LinearLayout discountContainer;
        TextView discountDesc;

        public ViewHolder(View itemView) {
            super(itemView);
            logo = (NetworkImageView) itemView.findViewById(R.id.logo);
            logo.setConfig(new NetworkImageView.Config(1));
            title = (TextView) itemView.findViewById(R.id.title);
            content = (TextView) itemView.findViewById(R.id.content);
            discountContainer = (LinearLayout) itemView.findViewById(R.id.discount_container);
            discountDesc = (TextView) itemView.findViewById(R.id.discount_desc);
        }

        public void bindView(ServiceAllianceDTO serviceAllianceDTO){
            // Each branch below sets its view in both cases, so recycled rows never keep stale
            // text or visibility.
            RequestManager.applyPortrait(logo, serviceAllianceDTO.getPosterUrl());

            if(!Utils.isNullString(serviceAllianceDTO.getName())){
                title.setText(serviceAllianceDTO.getName());
            }else {
                title.setText("");
            }

            // The summary description wins when present and is only trimmed.
            if(!Utils.isNullString(serviceAllianceDTO.getSummaryDescription())) {
                content.setText(serviceAllianceDTO.getSummaryDescription().trim());
            }else {
                // Without a summary, the full description is trimmed before and after stripTags;
                // if nothing remains, the content is cleared.
                String description = serviceAllianceDTO.getDescription();
                if (!Utils.isNullString(description)) {
                    description = description.trim();
                    description = StringUtils.stripTags(description);
                    description = description.trim();
                }
                if (!Utils.isNullString(description)) {
                    content.setText(description);
                } else {
                    content.setText("");
                }
            }

            // Without a discount, the whole container is GONE, so its row takes no space.
            if (!Utils.isNullString(serviceAllianceDTO.getDiscountDesc())) {
                discountContainer.setVisibility(View.VISIBLE);
                discountDesc.setText(serviceAllianceDTO.getDiscountDesc());
            } else {
                discountContainer.setVisibility(View.GONE);
            }
        }
    }
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        public FooterViewHolder(View itemView) {
            super(itemView);

            progressBar = (ProgressBar)itemView.findViewById(R.id.loading_more);
        }

        public void setVisibility(int visibility){
            progressBar.setVisibility(visibility);
        }
    }
}
