/*
 * Shows clubs in a RecyclerView, with an optional search header first and a load-more footer
 * always last, and lets the user join a club from its row. Row positions map to list indices
 * through mStyle: with the search header, each group sits one position later. Click listeners read
 * the list index stored in view tags, so each holder binds its listeners only once. A direct join
 * sends a REST request whose id carries that index; the adapter is its own callback, and on
 * completion it marks the group active, refreshes the row, increments the joined count and posts a
 * refresh event.
 */
package com.taltevo.android.group.adapter;

import android.app.Activity;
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
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.group.ClubDetailActivity;
import com.taltevo.android.group.SearchClubActivity;
import com.taltevo.android.group.event.RefreshClubEvent;
import com.taltevo.android.group.utils.ClubHelper;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.rest.group.RequestToJoinRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.indicator.IndicatorView;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.ToastManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.group.ClubType;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupJoinPolicy;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.group.RequestToJoinGroupCommand;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts both as the adapter and as the RestCallback for the join requests it sends, so responses
 * come back into the same list it displays.
 */
public class AllClubAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RestCallback{
    /**
     * Values for mStyle. The field starts at 0, so STYLE_NO_SEARCH applies until setStyle is
     * called.
     */
    public final int STYLE_NO_SEARCH=0;
    public final int STYLE_WITH_SEARCH=1;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM   = 1;
    private static final int TYPE_FOOTER = 2;
    private List<GroupDTO>mGroupDTOs;
    private int mStyle;
    private Context mContext;
    private Activity mActivity;
    /**
     * Starts true, so the footer's loading indicator stays hidden until setStopLoadingMore(false)
     * is called.
     */
    private boolean isStopLoadingMore=true;
    /**
     * Club type of the whole list. It supplies the member-count unit and the type passed to the
     * search screen.
     */
    private ClubType clubType;

    /**
     * Keeps the caller's list by reference, not a copy. mActivity is used for the access check,
     * progress and toasts; mContext is used for resources and for starting screens.
     */
    public AllClubAdapter(Activity activity,Context context,List<GroupDTO> groupDTOs,ClubType clubType) {
        mGroupDTOs = new ArrayList<>();
        mActivity=activity;
        mContext=context;
        mGroupDTOs=groupDTOs;
        this.clubType=clubType;
    }
    /**
     * Does not notify the view. getItemCount, getItemViewType and onBindViewHolder read mStyle on
     * their next call, so the header and the index offset change only at the next layout or
     * refresh.
     */
    public void setStyle(int style){
        mStyle=style;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder=null;
        switch (viewType){
            case TYPE_HEADER:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_frame, parent, false);
                holder = new HeaderViewHolder(headerView);
                break;
            case TYPE_ITEM:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_all_club, parent, false);
                holder=new ViewHolder(view);
                break;
            case TYPE_FOOTER:
                View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_load_more, parent, false);
                holder=new FooterViewHolder(footerView);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ViewHolder){
            // Converts adapter position to list index. With three groups in search style, position
            // 0 is the header, positions 1 to 3 are indices 0 to 2, and position 4 is the footer.
            int newPos=position;
            if(mStyle==STYLE_WITH_SEARCH){
                newPos=position-1;
            }
            GroupDTO groupDTO=mGroupDTOs.get(newPos);
            ((ViewHolder)holder).mContainer.setTag(newPos);
            ((ViewHolder)holder).mJoin.setTag(newPos);
            RequestManager.applyPortrait(((ViewHolder) holder).mLogo, groupDTO.getAvatarUrl());
            // The name is rendered as HTML after trimming. An empty or null name clears the text
            // so a recycled row does not keep an earlier name.
            if(!TextUtils.isEmpty(groupDTO.getName())){
                ((ViewHolder)holder).mName.setText(Html.fromHtml(groupDTO.getName().trim()));
            }else{
                ((ViewHolder)holder).mName.setText("");
            }
            // The join button, member count and approval icon below are set in both branches,
            // because the holder may still carry another group's state.
            if(ClubHelper.isJoined(groupDTO)) {
                ((ViewHolder) holder).mJoin.setBackgroundResource(R.drawable.shape_rounded_rectangle_transparent_with_stroke);
                ((ViewHolder) holder).mJoin.setTextColor(mContext.getResources().getColor(R.color.sdk_color_007));
                ((ViewHolder) holder).mJoin.setText("√  已加入");
            }else{
                ((ViewHolder) holder).mJoin.setBackgroundResource(R.drawable.sdk_selector_circle_theme);
                ((ViewHolder) holder).mJoin.setTextColor(mContext.getResources().getColor(R.color.text_color));
                ((ViewHolder) holder).mJoin.setText("+  加入");
            }
            //成员统计，针对所有圈子
            if(groupDTO.getMemberCount()!=null){
                ((ViewHolder)holder).mCount.setText("已加入"+groupDTO.getMemberCount()+ ClubHelper.getMemberUnit(clubType));
                ((ViewHolder)holder).mCount.setVisibility(View.VISIBLE);
            }else{
                ((ViewHolder)holder).mCount.setVisibility(View.GONE);
            }
            //成员验证图标状态
            if(groupDTO.getJoinPolicy().intValue() == GroupJoinPolicy.NEED_APPROVE.getCode()){
                ((ViewHolder)holder).mImgJoinPolicy.setVisibility(View.VISIBLE);
            }else{
                ((ViewHolder)holder).mImgJoinPolicy.setVisibility(View.GONE);
            }
            // The last group hides its divider with INVISIBLE, which keeps the row's height the
            // same as the others.
            if(newPos==mGroupDTOs.size()-1){
                ((ViewHolder)holder).mDivider.setVisibility(View.INVISIBLE);
            }else{
                ((ViewHolder)holder).mDivider.setVisibility(View.VISIBLE);
            }
        }else if(holder instanceof FooterViewHolder){
            ((FooterViewHolder)holder).setVisibility(isStopLoadingMore?View.GONE:View.VISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The header appears only in search style at position 0. The last position is always the
        // footer and every other position is a group. With search style and an empty list,
        // position 0 is the header and position 1 is the footer.
        int type=TYPE_ITEM;
        if (mStyle==STYLE_WITH_SEARCH && position == 0) {
            type= TYPE_HEADER;
        } else if (position + 1 == getItemCount()) {
            type= TYPE_FOOTER;
        }
        return type;
    }

    /**
     * Rebinds every row so the footer picks up the new visibility.
     */
    public void setStopLoadingMore(boolean stopLoadingMore) {
        isStopLoadingMore = stopLoadingMore;
        notifyDataSetChanged();
    }

    public boolean isStopLoadingMore() {
        return isStopLoadingMore;
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the footer, plus one for the header in search style: three groups give
        // 4 items, or 5 with search.
        return mStyle==STYLE_NO_SEARCH?mGroupDTOs.size()+1:mGroupDTOs.size()+2;
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mContainer;
        NetworkImageView mLogo;
        TextView mName;
        TextView mCount;
        ImageView mImgJoinPolicy;
        TextView mJoin;
        View mDivider;
        public ViewHolder(View itemView) {
            super(itemView);
            mContainer=(RelativeLayout)itemView.findViewById(R.id.container);
            mLogo=(NetworkImageView)itemView.findViewById(R.id.logo);
            mLogo.setConfig(new NetworkImageView.Config(1));
            mName=(TextView)itemView.findViewById(R.id.name);
            mCount=(TextView)itemView.findViewById(R.id.count);
            mImgJoinPolicy=(ImageView)itemView.findViewById(R.id.img_join_policy);
            mJoin=(TextView)itemView.findViewById(R.id.join);
            mDivider=itemView.findViewById(R.id.divider);

            mContainer.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    // The tag holds the list index set in onBindViewHolder, not the adapter
                    // position.
                    int pos=(int)v.getTag();
                    GroupDTO groupDTO=mGroupDTOs.get(pos);
                    ClubDetailActivity.actionActivity(mContext,groupDTO.getId());
                }
            });
            mJoin.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    // Nothing happens unless the AUTH check passes. After it passes, a joined club
                    // opens its detail screen, a club needing verification opens the join request
                    // screen, and any other club is joined directly with an empty request text.
                    if (AccessController.verify(mActivity, Access.AUTH)) {
                        int pos=(int)v.getTag();
                        GroupDTO groupDTO=mGroupDTOs.get(pos);
                        //1.是否已加入
                        if(ClubHelper.isJoined(groupDTO)){
                            ClubDetailActivity.actionActivity(mContext,groupDTO.getId());
                            return;
                        }
                        //2.是否需要验证
                        if(ClubHelper.isNeedVerify(groupDTO)){
                            // Uses the club type stored on the group itself rather than the list's
                            // clubType field.
                            ClubHelper.actionJoinClubRequestActivity(mContext,ClubType.fromCode(groupDTO.getClubType()),groupDTO.getId());
                            return;
                        }
                        //3.直接加入
                        requestToJoin(v.getContext(),groupDTO.getId(),"", pos);
                    }
                }
            });
        }
    }
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mLayoutSearch;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            mLayoutSearch=(LinearLayout)itemView.findViewById(R.id.layout_search);
            mLayoutSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the search screen with this list's club type code.
                    SearchClubActivity.actionActivity(mContext,1,null,clubType.getCode());
                }
            });
        }
    }
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private IndicatorView progressBar;
        public FooterViewHolder(View itemView) {
            super(itemView);
            progressBar=(IndicatorView)itemView.findViewById(R.id.loading_view);
        }
        public void setVisibility(int visibility){
            progressBar.setVisibility(visibility);
        }
    }
    /**
     * Stores the list index as the request id, which onRestComplete reads back to find the group.
     * Progress is shown only for a BaseFragmentActivity host, matching the hide calls in both
     * callbacks.
     */
    private void requestToJoin(Context context, Long groupId, String requestText, int pos) {
        RequestToJoinGroupCommand cmd = new RequestToJoinGroupCommand();
        cmd.setGroupId(groupId);
        cmd.setRequestText(requestText);
        RequestToJoinRequest request = new RequestToJoinRequest(context, cmd);
        request.setId(pos);
        request.setRestCallback(this);
        if (mActivity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) mActivity).showProgress();
        }
        RestRequestManager.addRequest(request.call(), this);
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        if (mActivity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) mActivity).hideProgress();
        }

        // Recovers the list index that requestToJoin stored.
        int pos = request.getId();
        GroupDTO groupDTO= mGroupDTOs.get(pos);
        // This local variable shadows the field, so the joined count and the event use the group's
        // own club type.
        ClubType clubType= ClubType.fromCode(groupDTO.getClubType());

        // Clubs needing verification keep their member status. Only direct joins are marked ACTIVE
        // here.
        if (!ClubHelper.isNeedVerify(groupDTO)) {
            //需要验证则不改memberStatus
            groupDTO.setMemberStatus(GroupMemberStatus.ACTIVE.getCode());
            // Converts the index back to an adapter position: index 2 in search style becomes
            // position 3.
            int position = mStyle==STYLE_WITH_SEARCH?pos+1:pos;
            notifyItemChanged(position);
            // Increments the stored joined count for this club type before the refresh event is
            // posted with false.
            ClubHelper.setJoinedCount(clubType,ClubHelper.getJoinedCount(clubType)+1);
            EventBus.getDefault().post(new RefreshClubEvent(clubType,false));
            ToastManager.show(mActivity,"加入成功");
        }
        return false;
    }
    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        if (mActivity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) mActivity).hideProgress();
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

    }
}
