/*
 * Shows one row per ServiceAllianceDTO in a RecyclerView, followed by a footer row with a
 * loading-more spinner. getItemCount adds one to the list size and getItemViewType marks the last
 * position as the footer, and onCreateViewHolder and onBindViewHolder branch on that type. Each
 * item row shows the poster, the name and an apply button that depends on the adapter-wide
 * isShowButton flag and the DTO's jump type. Tapping a row opens the detail screen. Tapping the
 * button shows a dialog, opens the apply screen or routes to a module URL, chosen by support type
 * and then jump type.
 */
package com.taltevo.android.vendor.modual.servicealliance.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.router.Router;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.servicealliance.activity.ServiceAllianceApplyActivity;
import com.taltevo.android.vendor.modual.servicealliance.fragment.ServiceAllianceDetailFragment;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.yellowPage.JumpType;
import com.taltevo.rest.yellowPage.ServiceAllianceDTO;

import java.util.ArrayList;
import java.util.List;

public class ServiceAllianceImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = ServiceAllianceImageAdapter.class.getSimpleName();

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = TYPE_ITEM + 1;

    private List<ServiceAllianceDTO> mServiceAllianceDTOs = new ArrayList<>();
    /**
     * Starts true, so the footer spinner stays hidden until a caller turns loading on.
     */
    private boolean isStopLoadingMore = true;

    /**
     * Passed to every row at bind time and forwarded to the detail and apply screens.
     */
    private long type;
    /**
     * Defaults to false, so apply buttons stay hidden until setIsShowButton(true). It is read on
     * each bind and click and does not notify, so rows already on screen change only when rebound
     * or tapped.
     */
    private boolean isShowButton;
    private Activity mActivity;
    /**
     * The caller's list is kept by reference, not copied, so later changes to it appear here once
     * a notify method runs.
     */
    public ServiceAllianceImageAdapter(Activity activity, List<ServiceAllianceDTO> dtos, long type){
        this.mServiceAllianceDTOs = dtos;
        this.type = type;
        mActivity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null only for a view type other than the two that getItemViewType returns.
        RecyclerView.ViewHolder holder = null;
        switch(viewType){
            case TYPE_ITEM:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_service_alliance_type, parent, false);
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
    public int getItemViewType(int position) {
        // The last position is the footer: with 3 DTOs the count is 4, so position 3 is the footer
        // and positions 0 to 2 are items.
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    public void setStopLoadingMore(boolean stopLoadingMore) {
        isStopLoadingMore = stopLoadingMore;
        // Rebinding every row reapplies the footer visibility below.
        notifyDataSetChanged();
    }

    /**
     * Widens the int to the long field; no rebind happens, so bound rows keep their old type until
     * rebound.
     */
    public void setType(int type) {
        this.type = type;
    }

    public long getType(){
        return type;
    }

    public void setIsShowButton(boolean isShowButton){
        this.isShowButton = isShowButton;
    }

    public boolean isStopLoadingMore() {
        return isStopLoadingMore;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof ViewHolder){
            // Item positions always lie below the list size, because index size belongs to the
            // footer.
            ServiceAllianceDTO serviceAllianceDTO = mServiceAllianceDTOs.get(position);
            ((ViewHolder)holder).bindView(serviceAllianceDTO, type);
        }else if(holder instanceof FooterViewHolder){
            ((FooterViewHolder)holder).setVisibility(isStopLoadingMore ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the footer, so an empty list still shows a single footer row.
        return mServiceAllianceDTOs.size() + 1;
    }

    /**
     * Not static, so it can read the adapter's isShowButton.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {


        /**
         * Set in bindView and read by the click listeners when a tap happens, so a recycled holder
         * always acts on the row it currently shows.
         */
        ServiceAllianceDTO serviceAllianceDTO;
        long type;

        NetworkImageView logo;
        TextView title;
        TextView apply;
        TextView discountDesc;

        public ViewHolder(View itemView) {
            super(itemView);
            logo = (NetworkImageView) itemView.findViewById(R.id.logo);
            logo.setConfig(new NetworkImageView.Config(3));
            title = (TextView) itemView.findViewById(R.id.title);
            apply = (TextView) itemView.findViewById(R.id.apply);
            discountDesc = (TextView) itemView.findViewById(R.id.discount_desc);

            itemView.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    // The detail screen receives the DTO as JSON plus the adapter's type.
                    ServiceAllianceDetailFragment.actionActivity(v.getContext(), GsonHelper.toJson(serviceAllianceDTO), type);
                }
            });

            apply.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    JumpType jumpType = getJumpType();
                    // Recomputes visibility on every tap, so the button hides at once if
                    // isShowButton has since turned false.
                    updateApplyButton(jumpType);
                    // The switch unboxes this Byte, so the DTO must carry a non-null support type.
                    Byte supportType = serviceAllianceDTO.getSupportType();
                    AlertDialog alertDialog;
                    // support type 1 cannot be applied for; 0 and 2 follow the jump type
                    switch (supportType){
                        // Support type 1 only shows a dialog with an empty title and a single OK
                        // button.
                        case 1:
                            alertDialog = new AlertDialog.Builder(apply.getContext())
                                    .setTitle("")
                                    .setMessage(R.string.service_alliance_can_not_apply)
                                    .setNegativeButton(R.string.service_alliance_ok, new DialogInterface.OnClickListener() {
                                        // Left empty because pressing a dialog button closes the
                                        // dialog anyway.
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    })
                                    .create();
                            alertDialog.show();
                            break;
                        case 0:
                        case 2:
                            // NONE and any other jump type fall through with no action.
                            switch (jumpType){
                                case TEMPLATE:
                                    String data = GsonHelper.toJson(serviceAllianceDTO);
                                    ServiceAllianceApplyActivity.actionActivity(apply.getContext(), data, type);
                                    break;
                                case MODULE:
                                    String moduleUrl = serviceAllianceDTO.getModuleUrl();
                                    Router.open(apply.getContext(), moduleUrl);
                                    break;
                            }
                            break;
                    }
                }
            });

        }

        /**
         * The button shows only when buttons are enabled and the jump type is not NONE; otherwise
         * it is GONE and takes no space.
         */
        private void updateApplyButton(JumpType jumpType){
            if(isShowButton && jumpType != JumpType.NONE){
                apply.setVisibility(View.VISIBLE);
            }else{
                apply.setVisibility(View.GONE);
            }
        }

        public void bindView(ServiceAllianceDTO serviceAllianceDTO, long type){

            this.serviceAllianceDTO = serviceAllianceDTO;
            this.type = type;
            // default_bg is the image shown until the poster loads.
            RequestManager.applyPortrait(logo, R.drawable.default_bg, serviceAllianceDTO.getPosterUrl());

            // A null or empty name sets an empty title, so a recycled row does not keep the
            // previous row's name.
            if(!Utils.isNullString(serviceAllianceDTO.getName())){
                title.setText(serviceAllianceDTO.getName());
            }else {
                title.setText("");
            }

            updateApplyButton(getJumpType());
            apply.setText(serviceAllianceDTO.getButtonTitle());
        }

        /**
         * A missing jump code maps to NONE; any other code is resolved through JumpType.fromCode.
         */
        public JumpType getJumpType(){
            Long jump = serviceAllianceDTO.getJumpType();
            JumpType jumpType = null;
            if (jump == null) {
                jumpType = JumpType.NONE;
            } else {
                jumpType = JumpType.fromCode(jump);
            }
            return jumpType;
        }
    }

    /**
     * Static, because it needs no adapter state; onBindViewHolder passes in the spinner
     * visibility.
     */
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
