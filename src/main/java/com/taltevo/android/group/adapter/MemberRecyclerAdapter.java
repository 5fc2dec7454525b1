/*
 * Shows a club's members in a RecyclerView: a search header at position 0, a loading footer at the
 * last position, and the MemberItem list in between as section titles, plain member rows or
 * guild-representative rows. Tapping a member row goes through clickItem, which uses the viewer's
 * role (appRole) and the tapped member's role to open a profile screen or a bottom action dialog;
 * in transfer mode it asks to confirm handing over creator privilege instead. Each action sends a
 * REST request with this adapter as callback, and onRestComplete turns the request id into
 * EventBus events for other screens. setParams should be called before rows are bound, because the
 * header, the click handling and the transfer mode read isTransfer, appRole and groupId.
 */
package com.taltevo.android.group.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.group.SearchClubActivity;
import com.taltevo.android.group.event.FinishClubEvent;
import com.taltevo.android.group.event.FinishMemberEvent;
import com.taltevo.android.group.event.RefreshClubEvent;
import com.taltevo.android.group.event.RefreshClubMemberEvent;
import com.taltevo.android.group.model.MemberItem;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.group.InviteToBeAdminRequest;
import com.taltevo.android.rest.group.RevokeAdminRoleRequest;
import com.taltevo.android.rest.group.RevokeGroupMemberRequest;
import com.taltevo.android.rest.group.TransferCreatorPrivilegeRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.user.profile.MyProfileEditorActivity;
import com.taltevo.android.user.profile.UserInfoActivity;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.group.ClubType;
import com.taltevo.rest.group.GroupMemberDTO;
import com.taltevo.rest.group.InviteToBeAdminCommand;
import com.taltevo.rest.group.RevokeAdminRoleCommand;
import com.taltevo.rest.group.RevokeGroupMemberCommand;
import com.taltevo.rest.group.TransferCreatorPrivilegeCommand;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements RestCallback so that the requests it sends report back to this same object, which
 * hides the progress dialog and posts events.
 */
public class MemberRecyclerAdapter extends RecyclerView.Adapter implements RestCallback {
    private Context mContext;
    /**
     * The constructor replaces this empty list with the caller's list reference, so the adapter
     * reads whatever the caller puts in that list; a null list would make getItemCount fail.
     */
    private ArrayList<MemberItem> items = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * When true, the footer's loading view is hidden; the footer row itself is still counted and
     * laid out.
     */
    private boolean isStopLoadingMore;
    /**
     * Only toggles the search layout inside the header; the header row always takes position 0, so
     * the index shift in getCurPosition does not depend on it.
     */
    private boolean isShowHeaderView;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM_GROUP = 1;
    private static final int TYPE_ITEM_CHILD_NORMAL = 2;
    private static final int TYPE_ITEM_CHILD_GUILD = 3;
    private static final int TYPE_FOOTER = 4;
    /**
     * isTransfer, groupId and appRole stay unset (false and null) until setParams is called.
     */
    private boolean isTransfer;
    private Long groupId;
    /**
     * Compared against the role codes 4, 5 and 7 in clickItem, the same codes that
     * GroupMemberDTO.getMemberRole returns.
     */
    private Long appRole;
    private ClubType type;

    /**
     * The context is kept and later cast to BaseFragmentActivity for the progress dialog, so an
     * Activity of that type must be passed.
     */
    public MemberRecyclerAdapter(Context context, ArrayList<MemberItem> items, ClubType type){
        mContext = context;
        this.items = items;
        this.mInflater = LayoutInflater.from(context);
        this.type = type;
    }

    /**
     * The argument order is (isTransfer, appRole, groupId); callers must not swap the two Longs,
     * since both are sent to the search screen and appRole drives click handling.
     */
    public void setParams(boolean isTransfer, Long appRole, Long groupId){
        this.isTransfer = isTransfer;
        this.groupId = groupId;
        this.appRole = appRole;
    }

    public void setShowHeaderView(boolean showHeaderView) {
        isShowHeaderView = showHeaderView;
    }

    public void setStopLoadingMore(boolean stopLoadingMore) {
        isStopLoadingMore = stopLoadingMore;
    }

    public boolean isStopLoadingMore() {
        return isStopLoadingMore;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_HEADER:
                View layoutTypeHeader = mInflater.inflate(R.layout.layout_search_frame, parent, false);
                HeaderViewHolder headerViewHolder = new HeaderViewHolder(layoutTypeHeader);
                viewHolder = headerViewHolder;
                break;
            case TYPE_ITEM_GROUP:
                View layoutTypeGroup = mInflater.inflate(R.layout.layout_list_club_member_group, parent, false);
                GroupViewHolder groupViewHolder = new GroupViewHolder(layoutTypeGroup);
                viewHolder = groupViewHolder;
                break;
            case TYPE_ITEM_CHILD_NORMAL:
                View layoutTypeChildNormal = mInflater.inflate(R.layout.simple_list_item, parent, false);
                NormalViewHolder normalViewHolder = new NormalViewHolder(layoutTypeChildNormal);
                viewHolder = normalViewHolder;
                break;
            case TYPE_ITEM_CHILD_GUILD:
                View layoutTypeChildGuild = mInflater.inflate(R.layout.layout_list_club_member_guild, parent, false);
                GuildViewHolder guildViewHolder = new GuildViewHolder(layoutTypeChildGuild);
                viewHolder = guildViewHolder;
                break;
            case TYPE_FOOTER:
                View layoutTypeFooter = mInflater.inflate(R.layout.recycler_load_more, parent, false);
                FooterViewHolder footerViewHolder = new FooterViewHolder(layoutTypeFooter);
                viewHolder = footerViewHolder;
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on the holder class; the member rows read items at position minus one,
        // because adapter position 0 is the header.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bindView(groupId, appRole, isTransfer, isShowHeaderView);
        } else if (holder instanceof NormalViewHolder) {
            ((NormalViewHolder) holder).bindView(items.get(getCurPosition(position)), position);
        } else if(holder instanceof GuildViewHolder){
            ((GuildViewHolder) holder).bindView(items.get(getCurPosition(position)), position);
        }else if(holder instanceof GroupViewHolder){
            ((GroupViewHolder) holder).bindView(items.get(getCurPosition(position)));
        }else if(holder instanceof FooterViewHolder){
            ((FooterViewHolder) holder).setVisibility(isStopLoadingMore() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows, the header and the footer; with an empty list the count is 2 and only
        // those two rows are shown.
        return items.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Worked example with three items: the count is 5, position 0 is the header, position 4 is
        // the footer, and positions 1 to 3 read items 0 to 2. An item of type 2 becomes a NORMAL
        // row only if its DTO has member role 4; every other type 2 item becomes a GUILD row,
        // including one with a null DTO or role. An item of type 1 is a NORMAL row, and any other
        // type is a GROUP section title.
        return position == 0 ? TYPE_HEADER :
                position == getItemCount() - 1 ? TYPE_FOOTER :
                items.get(getCurPosition(position)).type == 2 ?
                items.get(getCurPosition(position)).groupMemberDTO != null && items.get(getCurPosition(position)).groupMemberDTO.getMemberRole() != null && items.get(getCurPosition(position)).groupMemberDTO.getMemberRole() == 4 ?
                TYPE_ITEM_CHILD_NORMAL : TYPE_ITEM_CHILD_GUILD :
                items.get(getCurPosition(position)).type == 1 ? TYPE_ITEM_CHILD_NORMAL : TYPE_ITEM_GROUP;
    }

    /**
     * 头筛选（不展示head）position为0时，curPosition为-1，程序异常
     */
    private int getCurPosition(int position){
        // Converts an adapter position to an items index by removing the header; it is only valid
        // for positions between 1 and getItemCount() - 2.
        return position - 1;
    }

    class NormalViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        CircleImageView mAvatar;
        View mDivider;

        public NormalViewHolder(View view) {
            super(view);
            mTvName = (TextView) view.findViewById(R.id.name);
            mAvatar = (CircleImageView) view.findViewById(R.id.avater);
            mDivider = view.findViewById(R.id.divider);
        }

        /**
         * A null item returns at once without touching the views, and a null DTO skips all binding
         * and the click listener.
         */
        public void bindView(MemberItem item, final int position) {
            if(item == null){
                return;
            }

            if(item.groupMemberDTO != null){
                mTvName.setText(item.groupMemberDTO.getMemberNickName());
                RequestManager.applyPortrait(mAvatar, R.drawable.default_avatar_person, item.groupMemberDTO.getMemberAvatarUrl());

                // The row after a member is either a section title, which hides the divider, or
                // another member or the footer, which shows it. For the last member the next row
                // is the footer, so its divider is visible.
                if(position + 1 < getItemCount()){
                    if(MemberRecyclerAdapter.this.getItemViewType(position + 1) == MemberRecyclerAdapter.TYPE_ITEM_GROUP){
                        mDivider.setVisibility(View.GONE);
                    }else{
                        mDivider.setVisibility(View.VISIBLE);
                    }
                }else{
                    mDivider.setVisibility(View.GONE);
                }

                // The listener captures the adapter position from bind time and converts it to an
                // items index only when the click happens.
                itemView.setOnClickListener(new MildClickListener() {
                    @Override
                    public void onMildClick(View view) {
                        clickItem(getCurPosition(position));
                    }
                });
            }
        }
    }

    class GuildViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        CircleImageView mAvatar;
        TextView mTvCompany;
        View mDivider;

        public GuildViewHolder(View view) {
            super(view);
            mTvCompany = (TextView) view.findViewById(R.id.tv_company);
            mTvName = (TextView) view.findViewById(R.id.tv_name);
            mAvatar = (CircleImageView) view.findViewById(R.id.avater);
            mDivider = view.findViewById(R.id.divider);
        }

        /**
         * Takes its name, company and avatar from the guild application attached to the member
         * DTO, not from the member's own nickname and avatar.
         */
        public void bindView(MemberItem item, final int position) {
            if(item == null){
                return;
            }
            // Rows without a guild application are cleared so a recycled view shows nothing stale.
            if(item != null && item.groupMemberDTO != null && item.groupMemberDTO.getGuildApplyDTO() != null){
                mTvName.setText("企业代表：" + item.groupMemberDTO.getGuildApplyDTO().getName());
                if(item.groupMemberDTO != null && item.groupMemberDTO.getGuildApplyDTO() != null){
                    mTvCompany.setText(item.groupMemberDTO.getGuildApplyDTO().getOrganizationName());
                }
                RequestManager.applyPortrait(mAvatar, R.drawable.default_avatar_person, item.groupMemberDTO.getGuildApplyDTO().getAvatarUrl());
                // Uses the same divider rule as NormalViewHolder: hidden only before a section
                // title.
                if(position + 1 < getItemCount()){
                    if(MemberRecyclerAdapter.this.getItemViewType(position + 1) == MemberRecyclerAdapter.TYPE_ITEM_GROUP){
                        mDivider.setVisibility(View.GONE);
                    }else{
                        mDivider.setVisibility(View.VISIBLE);
                    }
                }else{
                    mDivider.setVisibility(View.GONE);
                }

                itemView.setOnClickListener(new MildClickListener() {
                    @Override
                    public void onMildClick(View view) {
                        clickItem(getCurPosition(position));
                    }
                });
            }else{
                mTvName.setText("");
                mTvCompany.setText("");
                mAvatar.setImageResource(R.drawable.default_avatar_person);
                itemView.setOnClickListener(null);
            }


        }
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView mTvSectionName;

        public GroupViewHolder(View itemView) {
            super(itemView);
            mTvSectionName = (TextView) itemView.findViewById(R.id.tv_section_name);
        }

        /**
         * Sets only the section text; these rows get no click listener and no divider.
         */
        public void bindView(MemberItem item) {
            mTvSectionName.setText(item.text);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        private View loadingView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.loading_view);
        }

        /**
         * Changes only the inner loading view, so the footer row keeps its place in the layout.
         */
        public void setVisibility(int visibility){
            loadingView.setVisibility(visibility);
        }
    }

    /**
     * Takes an items index, not an adapter position. Outside transfer mode nothing happens when
     * the DTO or appRole is null, or for any pair of roles that is not handled below. Viewer 4
     * opens their own editor for role 4 rows and the action dialog for roles 5 and 7. Viewer 5
     * views role 4, opens the dialog for role 7, and for role 5 opens their own editor or the
     * other member's page depending on the uid. Viewer 7 views roles 4 and 5, and for role 7 uses
     * the same uid check.
     */
    private void clickItem(int position){
        final MemberItem item = items.get(position);
        if(!isTransfer){
            if(item.groupMemberDTO != null && appRole != null){
                if(appRole == 4){
                    if(item.groupMemberDTO.getMemberRole() == 4){
                        MyProfileEditorActivity.actionActivity(mContext);
                    }else if(item.groupMemberDTO.getMemberRole() == 5 || item.groupMemberDTO.getMemberRole() == 7){
                        createBottomDialog(appRole, item.groupMemberDTO);
                    }
                }else if(appRole == 5){
                    if (item.groupMemberDTO.getMemberRole()==4){
                        UserInfoActivity.actionActivity(mContext, item.groupMemberDTO.getMemberId());
                    }else if (item.groupMemberDTO.getMemberRole()==5) {
                        // Compares the member id with the signed-in uid stored in
                        // LocalPreferences, so tapping one's own row opens the editor instead of
                        // the public profile.
                        if (item.groupMemberDTO.getMemberId() != LocalPreferences.getUid(mContext)) {
                            UserInfoActivity.actionActivity(mContext, item.groupMemberDTO.getMemberId());
                        }else{
                            MyProfileEditorActivity.actionActivity(mContext);
                        }
                    }else if(item.groupMemberDTO.getMemberRole() == 7){
                        createBottomDialog(appRole, item.groupMemberDTO);
                    }
                }else if(appRole == 7){
                    if(item.groupMemberDTO.getMemberRole()==4){
                        UserInfoActivity.actionActivity(mContext, item.groupMemberDTO.getMemberId());
                    }else if (item.groupMemberDTO.getMemberRole()==5){
                            UserInfoActivity.actionActivity(mContext, item.groupMemberDTO.getMemberId());
                    }else if(item.groupMemberDTO.getMemberRole() == 7){
                        if (item.groupMemberDTO.getMemberId() != LocalPreferences.getUid(mContext)) {
                            UserInfoActivity.actionActivity(mContext, item.groupMemberDTO.getMemberId());
                        }else{
                            MyProfileEditorActivity.actionActivity(mContext);
                        }
                    }
                }
            }
        }else{
            // Transfer mode ignores appRole: every member row asks for confirmation, and only the
            // positive button sends the transfer for the group id taken from the tapped member's
            // DTO.
            AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle("确定转让？").setMessage("转让后创建者身份被转移").setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            transferCreatorPrivilege(item.groupMemberDTO.getGroupId(), item.groupMemberDTO.getMemberId());
                        }
                    }).create();
            alertDialog.show();
        }
    }

    /**
     * Ids of the bottom dialog entries that the click switch matches on; the order the entries
     * appear in comes from the order they are added, not from these values.
     */
    private final int INDEX_CANCEL_ADMIN = 1;
    private final int INDEX_SEE_HOMEPAGE = 2;
    private final int INDEX_REMOVE_USER = 3;
    private final int INDEX_SETTING_ADMIN = 4;

    /**
     * Only viewer role 4 gets the admin toggle: it offers cancel-admin for a role 5 member and
     * set-admin for a role 7 member. The homepage and remove entries are added for every dialog
     * that gets this far, so a role 5 viewer sees only those two.
     */
    private void createBottomDialog(Long adminRole, final GroupMemberDTO dto){
       if(adminRole == null || dto == null){
        return;
       }
        // This local list shadows the adapter's member list field, so inside this method items
        // means the dialog entries.
        ArrayList<BottomDialogItem> items = new ArrayList<BottomDialogItem>();
        if(adminRole == 4){
            if(dto.getMemberRole() == 5){
                items.add(new BottomDialogItem(INDEX_CANCEL_ADMIN, "取消管理员"));// 管理员
            }else if(dto.getMemberRole() == 7){
                items.add(new BottomDialogItem(INDEX_SETTING_ADMIN, "设置管理员"));// 普通成员
            }
        }
        items.add(new BottomDialogItem(INDEX_SEE_HOMEPAGE, "查看主页"));
        items.add(new BottomDialogItem(INDEX_REMOVE_USER, "移除成员", 1));
        BottomDialog bottomDialog = new BottomDialog(mContext, items,
                new BottomDialog.OnBottomDialogClickListener() {
                    @Override
                    public void onClick(BottomDialogItem item) {
                        switch (item.id) {
                            case INDEX_CANCEL_ADMIN:
                                revokeAdminRole(dto.getGroupId(), dto.getMemberId(), "");
                                break;
                            case INDEX_SETTING_ADMIN:
                                inviteToBeAdmin(dto.getGroupId(), dto.getMemberId(), "");
                                break;
                            case INDEX_SEE_HOMEPAGE:
                                UserInfoActivity.actionActivity(mContext, dto.getMemberId());
                                break;
                            case INDEX_REMOVE_USER:
                                revokeMember(dto.getGroupId(), dto.getMemberId(), "");
                                break;

                        }
                    }
                });
        bottomDialog.show();

    }

    /**
     * Each request method shows a progress dialog that onRestComplete or onRestError hides.
     * mContext must be a BaseFragmentActivity, because it is cast to one. The request id chooses
     * the branch in onRestComplete. Revoke or invitation text is sent empty.
     */
    private void revokeAdminRole(Long groupId, Long userId, String revokeText){
        ((BaseFragmentActivity) mContext).showProgress("操作中...");
        RevokeAdminRoleCommand revokeAdminRoleCommand = new RevokeAdminRoleCommand();
        revokeAdminRoleCommand.setGroupId(groupId);
        revokeAdminRoleCommand.setUserId(userId);
        revokeAdminRoleCommand.setRevokeText(revokeText);
        RevokeAdminRoleRequest request = new RevokeAdminRoleRequest(mContext, revokeAdminRoleCommand);
        // 112 is handled together with 113 in onRestComplete; a new request type needs an id that
        // is not already in that switch.
        request.setId(112);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), this);
    }

    private void inviteToBeAdmin(Long groupId, Long userId, String revokeText){
        ((BaseFragmentActivity) mContext).showProgress("操作中...");
        InviteToBeAdminCommand inviteToBeAdminCommand = new InviteToBeAdminCommand();
        inviteToBeAdminCommand.setGroupId(groupId);
        inviteToBeAdminCommand.setUserId(userId);
        inviteToBeAdminCommand.setInvitationText(revokeText);
        InviteToBeAdminRequest request = new InviteToBeAdminRequest(mContext, inviteToBeAdminCommand);
        request.setId(113);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), this);
    }

    private void revokeMember(Long groupId, Long userId, String revokeText){
        ((BaseFragmentActivity) mContext).showProgress("操作中...");
        RevokeGroupMemberCommand revokeGroupMemberCommand = new RevokeGroupMemberCommand();
        revokeGroupMemberCommand.setGroupId(groupId);
        revokeGroupMemberCommand.setUserId(userId);
        revokeGroupMemberCommand.setRevokeText(revokeText);
        RevokeGroupMemberRequest request = new RevokeGroupMemberRequest(mContext, revokeGroupMemberCommand);
        request.setId(111);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), this);
    }

    private void transferCreatorPrivilege(Long groupId, Long userId){
        ((BaseFragmentActivity) mContext).showProgress("操作中...");
        TransferCreatorPrivilegeCommand transferCreatorPrivilegeCommand = new TransferCreatorPrivilegeCommand();
        transferCreatorPrivilegeCommand.setGroupId(groupId);
        transferCreatorPrivilegeCommand.setUserId(userId);
        TransferCreatorPrivilegeRequest request = new TransferCreatorPrivilegeRequest(mContext, transferCreatorPrivilegeCommand);
        request.setId(115);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), this);
    }

    /**
     * The progress dialog is hidden first, whatever the request. Id 111 refreshes both the member
     * list and the club, 112 and 113 refresh only the member list, and 115 finishes the club and
     * member screens and refreshes the club; every event carries the ClubType given to the
     * constructor. Id 115 shows no toast, and its missing break only falls into the empty default.
     * Any other id only hides the progress dialog.
     */
    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        ((BaseFragmentActivity) mContext).hideProgress();
        switch (request.getId()){
            case 111:
                EventBus.getDefault().post(new RefreshClubMemberEvent(type));
                ToastManager.show(mContext, "移除成功！");
                EventBus.getDefault().post(new RefreshClubEvent(type));
                break;
            case 112:
            case 113:
                EventBus.getDefault().post(new RefreshClubMemberEvent(type));
                ToastManager.show(mContext, "操作成功！");
                break;
            case 115:
                EventBus.getDefault().post(new FinishClubEvent(type));
                EventBus.getDefault().post(new RefreshClubEvent(type));
                EventBus.getDefault().post(new FinishMemberEvent(type));
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        ((BaseFragmentActivity) mContext).hideProgress();
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

    }

    class HeaderViewHolder extends RecyclerView.ViewHolder{

        View layoutSearch;
        public HeaderViewHolder(View itemView){
            super(itemView);
            layoutSearch = itemView.findViewById(R.id.layout_search);
        }

        /**
         * When shown, a click opens SearchClubActivity with the group id, the viewer role and the
         * transfer flag in a Bundle, plus the fixed value 2 and the club type code. putLong
         * unboxes groupId and appRole, and getCode is called on the club type, so all three must
         * be non-null before the search is clicked.
         */
        public void bindView(final Long groupId, final Long appRole, final boolean isTransfer, boolean isShowHeader){
            if(isShowHeader){
                layoutSearch.setVisibility(View.VISIBLE);
                layoutSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle param = new Bundle();
                        param.putLong("group_id", groupId);
                        param.putLong("member_role", appRole);
                        param.putBoolean("is_transfer", isTransfer);
                        SearchClubActivity.actionActivity(mContext, 2, param, type.getCode());
                    }
                });
            }else{
                // A hidden search layout still leaves the header row at position 0, so member rows
                // keep their one-position offset.
                layoutSearch.setVisibility(View.GONE);
            }
        }
    }
}
