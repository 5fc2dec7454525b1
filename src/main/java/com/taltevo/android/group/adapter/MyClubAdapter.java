/*
 * Shows a list of clubs in a RecyclerView, with an optional search header row above them. The
 * style chosen with setStyle decides both the row count and whether position 0 is a header, and
 * onBindViewHolder undoes that one-row shift before indexing into the group list. Each bound club
 * row shows a logo, the name, a lock icon when joining needs approval, the member count, role
 * flags, a pending-approval label, and a divider that is hidden on the last row. Tapping a row
 * opens that club's detail screen. Tapping the header opens club search for the adapter's club
 * type.
 */
package com.taltevo.android.group.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.group.ClubDetailActivity;
import com.taltevo.android.group.SearchClubActivity;
import com.taltevo.android.group.utils.ClubHelper;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.rest.group.ApprovalStatus;
import com.taltevo.rest.group.ClubType;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupJoinPolicy;

import java.util.ArrayList;
import java.util.List;

public class MyClubAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the style values for setStyle, and they are instance fields, so callers reach them
     * through an adapter instance. The default mStyle of 0 equals STYLE_NO_SEARCH, so an adapter
     * that never gets a setStyle call shows no header.
     */
    public final int STYLE_NO_SEARCH = 0;
    public final int STYLE_WITH_SEARCH = 1;
    /**
     * These are the view-type codes returned by getItemViewType and switched on in
     * onCreateViewHolder. They share numeric values with the style constants but form a separate
     * set.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private int mStyle;

    private Context mContext;
    private List<GroupDTO> mGroupDTOs = new ArrayList<>();
    private ClubType type;

    /**
     * Keeps the caller's list itself rather than a copy, so the adapter reads later changes to it.
     * type picks the member unit in the count text and is passed on to the search screen.
     */
    public MyClubAdapter(Context context, List<GroupDTO> groupDTOs, ClubType type) {

        this.mContext = context;
        this.mGroupDTOs = groupDTOs;
        this.type = type;
    }

    /**
     * Changing the style changes the row count and the position mapping, so RecyclerView needs a
     * data-change notification before a list already on screen reflects it.
     */
    public void setStyle(int style) {
        mStyle = style;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case TYPE_ITEM:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_item_club, parent, false);
                holder = new ViewHolder(view);
                break;
            case TYPE_HEADER:
                View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_search_frame, parent, false);
                holder = new HeaderViewHolder(headerView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            // With the search header at position 0, adapter positions are one ahead of list
            // indexes. For example, position 3 maps to index 2.
            int itemPosition = position;
            if (mStyle == STYLE_WITH_SEARCH)
                itemPosition = position - 1;

            ((ViewHolder) holder).mContainer.setTag(itemPosition);
            // The container tag set just above holds the list index. The click listener is created
            // once per holder, and it reads this tag to find the group bound to the holder now,
            // even after recycling.
            GroupDTO groupDTO = mGroupDTOs.get(itemPosition);
            RequestManager.applyPortrait(((ViewHolder) holder).mLogo, groupDTO.getAvatarUrl());
            // Names are trimmed and parsed as HTML, so markup in a name shows as styled text. An
            // empty or null name clears the text so a recycled row does not keep an old name.
            if (!TextUtils.isEmpty(groupDTO.getName())) {
                ((ViewHolder) holder).mName.setText(Html.fromHtml(groupDTO.getName().trim()));
            } else {
                ((ViewHolder) holder).mName.setText("");
            }

            if ( groupDTO.getJoinPolicy().intValue() == GroupJoinPolicy.NEED_APPROVE.getCode())
                ((ViewHolder) holder).mImgLock.setVisibility(View.VISIBLE);
            else {
                ((ViewHolder) holder).mImgLock.setVisibility(View.GONE);
            }

            // A null member count is shown as 0. The count is followed by the unit that ClubHelper
            // gives for this club type.
            if (groupDTO.getMemberCount() != null) {
                ((ViewHolder) holder).mNum.setText("已加入" + groupDTO.getMemberCount() + ClubHelper.getMemberUnit(type));
            } else {
                ((ViewHolder) holder).mNum.setText("已加入0" + ClubHelper.getMemberUnit(type));
            }

            // Each flag is set in both branches because holders are reused. The isUser check runs
            // last and hides both flags, whatever the two checks before it chose.
            if (ClubHelper.isCreator(groupDTO))
                ((ViewHolder) holder).mFlagCreator.setVisibility(View.VISIBLE);
            else
                ((ViewHolder) holder).mFlagCreator.setVisibility(View.GONE);

            if (ClubHelper.isAdmin(groupDTO))
                ((ViewHolder) holder).mFlagAdmin.setVisibility(View.VISIBLE);
            else
                ((ViewHolder) holder).mFlagAdmin.setVisibility(View.GONE);

            if (ClubHelper.isUser(groupDTO)) {
                ((ViewHolder) holder).mFlagAdmin.setVisibility(View.GONE);
                ((ViewHolder) holder).mFlagCreator.setVisibility(View.GONE);
            }

            //设置最后一个 item 的 divider
            ((ViewHolder) holder).mDivider.setVisibility(itemPosition == mGroupDTOs.size() - 1 ? View.INVISIBLE : View.VISIBLE);

            // Only a group waiting for approval shows the status label. Agreement, rejection and a
            // null status all hide it.
            if (groupDTO.getApprovalStatus() != null) {
                switch (ApprovalStatus.fromCode(groupDTO.getApprovalStatus())) {
                    case WAITING_FOR_APPROVING:
                        ((ViewHolder) holder).mStatus.setVisibility(View.VISIBLE);
                        break;
                    case AGREEMENT:
                        ((ViewHolder) holder).mStatus.setVisibility(View.GONE);
                        break;
                    case REJECTION:
                        ((ViewHolder) holder).mStatus.setVisibility(View.GONE);
                        break;
                }
            } else {
                ((ViewHolder) holder).mStatus.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header only in search style, and every other position is a club row.
        return mStyle == STYLE_WITH_SEARCH && position == 0? TYPE_HEADER:TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Any style other than STYLE_NO_SEARCH counts one extra row for the header. For example,
        // three groups give four rows, and the divider is hidden at index 2.
        return (mStyle == STYLE_NO_SEARCH? mGroupDTOs.size() : mGroupDTOs.size() + 1);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mContainer;
        NetworkImageView mLogo;
        TextView mName;
        ImageView mImgLock;
        TextView mFlagCreator;
        TextView mFlagAdmin;
        TextView mNum;
        TextView mStatus;
        View mDivider;

        public ViewHolder(View itemView) {
            super(itemView);
            mContainer = (RelativeLayout) itemView.findViewById(R.id.container);
            mLogo = (NetworkImageView) itemView.findViewById(R.id.logo);
            mName = (TextView) itemView.findViewById(R.id.name);
            mImgLock = (ImageView) itemView.findViewById(R.id.img_lock);
            mFlagCreator = (TextView) itemView.findViewById(R.id.flag_creator);
            mFlagAdmin = (TextView) itemView.findViewById(R.id.flag_admin);
            mNum = (TextView) itemView.findViewById(R.id.num);
            mStatus = (TextView) itemView.findViewById(R.id.status);
            mDivider = itemView.findViewById(R.id.divider);
            // The position comes from the view tag written during binding, so no adapter position
            // lookup is needed here.
            mContainer.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    int position = (Integer) v.getTag();
                    GroupDTO groupDTO = mGroupDTOs.get(position);
                    ClubDetailActivity.actionActivity(mContext, groupDTO.getId());
                }
            });
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mLayoutSearch;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            mLayoutSearch = (LinearLayout) itemView.findViewById(R.id.layout_search);
            mLayoutSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens club search with this adapter's club type code, and the other
                    // arguments are fixed values.
                    SearchClubActivity.actionActivity(mContext, 1, null, type.getCode(), true);
                }
            });
        }
    }
}
