/*
 * Renders a group's member list from a cursor as a RecyclerView with an optional action header,
 * one row per cursor row, and a loading footer that is always the last position. Adapter positions
 * map to cursor rows by subtracting one while the header is enabled. A tap on a member row either
 * toggles that member into a shared id list and reports it to an optional check listener, or opens
 * a profile page. Header taps are forwarded as message codes to the handler given at construction.
 * The setters for the header, delete visibility and load-more state each trigger a full rebind, so
 * holders that already exist pick up the new flag.
 */
package com.taltevo.android.message.group.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.cache.GroupMembersCache;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.message.group.fragment.GroupMembersFragment;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.user.profile.MyProfileEditorActivity;
import com.taltevo.android.user.profile.UserInfoActivity;
import com.taltevo.android.vendor.main.adapter.CursorRecyclerAdapter;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.rest.group.GroupMemberDTO;

import java.util.ArrayList;

/**
 * 1、查找成员；2、添加成员；3、解除成员
 */

public class GroupMemberListAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; a code
     * outside these three would leave the created holder null.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Member ids of checked rows. It survives recycling because bindView restores each checkbox
     * from it, and getSelectedMembers hands out this same list rather than a copy.
     */
    private ArrayList<Long> mSelectedMemberIds;
    private Handler mHeaderHandler;
    private boolean mHeaderEnable = true;
    /**
     * Set only by the constructor and read when a member row's holder is created, so it fixes
     * checkbox visibility and click behaviour for the adapter's lifetime.
     */
    private boolean mCheckable = false;
    private boolean mDeleteMemberEnable = false;
    /**
     * When true, the footer spinner is hidden and the last member row's full-width divider is
     * hidden as well.
     */
    private boolean isStopLoadingMore;

    /**
     * The handler receives header action codes; if it is null, header taps do nothing.
     */
    public GroupMemberListAdapter(Context context, Handler handler, Cursor cursor, boolean checkable){
        super(cursor);
        mSelectedMemberIds = new ArrayList<>();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mHeaderHandler = handler;
        mCheckable = checkable;
    }

    public GroupMemberListAdapter(Context context, Handler handler, Cursor cursor){
        this(context, handler, cursor, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType){
            case TYPE_HEADER:{
                View headerView = mInflater.inflate(R.layout.layout_header_group_members, parent, false);
                viewHolder = new HeaderViewHolder(headerView);
                break;
            }
            case TYPE_ITEM:{
                View view = mInflater.inflate(R.layout.recycler_item_group_chat_member, parent, false);
                viewHolder = new ViewHolder(view);
                break;
            }
            case TYPE_FOOTER: {
                View footerView = mInflater.inflate(R.layout.recycler_load_more, parent, false);
                viewHolder = new FooterViewHolder(footerView);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder instanceof HeaderViewHolder){
            HeaderViewHolder headerViewHolder = (HeaderViewHolder)viewHolder;
            headerViewHolder.setDeleteMemberEnable();
        } else if(viewHolder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
            footerViewHolder.setVisibility(isStopLoadingMore ? View.GONE : View.VISIBLE);
        }else{
            // Converts the adapter position to a cursor row. With the header on, adapter position
            // 3 becomes row 2; with it off, positions already equal rows. The superclass is then
            // given the row index.
            position = mHeaderEnable ? position - 1 : position;
            super.onBindViewHolder(viewHolder, position);
        }
    }

    /**
     * data.getPosition() is used as the member row's index, and that index is what the check
     * listener later reports; the row is turned into a member DTO through GroupMembersCache.
     */
    @Override
    public void onBindViewHolderCursor(RecyclerView.ViewHolder viewHolder, Cursor data) {
        if(viewHolder instanceof HeaderViewHolder){
            HeaderViewHolder headerViewHolder = (HeaderViewHolder)viewHolder;
            headerViewHolder.setDeleteMemberEnable();
        }
        if(viewHolder instanceof GroupMemberListAdapter.ViewHolder){
            ((GroupMemberListAdapter.ViewHolder)viewHolder).bindView(data.getPosition(), GroupMembersCache.build(data));
        }else if(viewHolder instanceof GroupMemberListAdapter.FooterViewHolder){
            GroupMemberListAdapter.FooterViewHolder footerViewHolder = (GroupMemberListAdapter.FooterViewHolder) viewHolder;
            footerViewHolder.setVisibility(isStopLoadingMore ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * Changes both getItemCount and the position offset, so every visible row must be rebound.
     */
    public void setHeaderEnable(boolean headerEnable) {
        mHeaderEnable = headerEnable;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count is the cursor rows, plus one for the header when it is enabled, plus one for
        // the footer, which is always present. Five rows with the header give 7 positions, and a
        // null or empty cursor still yields the footer.
        int count = getCursor() == null ? 0 : getCursor().getCount();
        count += mHeaderEnable ? 1 : 0;
        count += 1;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The header takes position 0 only when it is enabled; otherwise the last position is the
        // footer. With no header and no rows there is a single position, 0, and it is the footer.
        return position == 0 && mHeaderEnable ? TYPE_HEADER : position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ITEM;
    }

    /**
     * Returns the live list, so callers that keep it see later toggles and clearSelected.
     */
    public ArrayList<Long> getSelectedMembers(){
        return mSelectedMemberIds;
    }

    /**
     * Only empties the list; checkboxes already on screen stay checked until they are rebound.
     */
    public void clearSelected(){
        mSelectedMemberIds.clear();
    }

    private class ViewHolder extends RecyclerView.ViewHolder{

        /**
         * 选框
         */
        private CheckedTextView mIvCheck;
        private CircleImageView mIvAvatar;
        private TextView mTvName;
        private TextView mTvAdminFlag;
        private View mDividerWithMargin;
        private View mDivider;

        /**
         * Cursor row index from the last bind, not the adapter position; this is the value the
         * check listener receives.
         */
        private int mPosition;
        private GroupMemberDTO mGroupMemberDTO;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(mildClickListener);
            mIvCheck = (CheckedTextView) itemView.findViewById(R.id.iv_check);
            mIvAvatar = (CircleImageView) itemView.findViewById(R.id.avatar);
            mIvAvatar.setConfig(new NetworkImageView.Config(1));
            mTvName = (TextView) itemView.findViewById(R.id.name);
            mTvAdminFlag = (TextView) itemView.findViewById(R.id.tv_admin_flag);
            mIvCheck.setVisibility(mCheckable ? View.VISIBLE : View.GONE);

            mDividerWithMargin = itemView.findViewById(R.id.divider_margin_xl);
            mDivider = itemView.findViewById(R.id.divider);

        }

        /**
         * In checkable mode a tap flips the box, adds or removes the member id to match, then
         * tells the listener the row index and the new state. Otherwise it opens the profile
         * editor when the member is the local user and another user's info page for anyone else,
         * and does nothing when no member or id is bound.
         */
        private MildClickListener mildClickListener = new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                if(mCheckable){
                    boolean isCheck = !mIvCheck.isChecked();
                    mIvCheck.setChecked(isCheck);
                    // The id is a Long, so remove takes the Object overload and drops one equal
                    // entry rather than treating the id as an index.
                    if(mIvCheck.isChecked())
                        mSelectedMemberIds.add(mGroupMemberDTO.getMemberId());
                    else
                        mSelectedMemberIds.remove(mGroupMemberDTO.getMemberId());
                    if(mOnCheckChangeListener != null)
                        mOnCheckChangeListener.onCheckChange(mPosition, mIvCheck.isChecked());
                } else if(mGroupMemberDTO != null && mGroupMemberDTO.getMemberId() != null) {
                    if(mGroupMemberDTO.getMemberId() == LocalPreferences.getUid(mContext))
                        MyProfileEditorActivity.actionActivity(mContext);
                    else
                        UserInfoActivity.actionActivity(mContext, mGroupMemberDTO.getMemberId());
                }
            }
        };

        /**
         * For a null item only the name is cleared. Otherwise the avatar, name, checkbox and admin
         * flag are all set from the item, with the flag shown for role 4 or 5.
         */
        public void bindView(int position, GroupMemberDTO item){
            mPosition = position;
            mGroupMemberDTO = item;
            if(item == null){
                mTvName.setText("");
            }else {
                RequestManager.applyPortrait(mIvAvatar, R.drawable.default_avatar_person, item.getMemberAvatarUrl());
                mTvName.setText(item.getMemberNickName());

                // Holders are recycled across rows, so the checkbox must be restored from the
                // selection list; without this a reused view would show the previous member's
                // state.
                mIvCheck.setChecked(mSelectedMemberIds.contains(item.getMemberId()));

                Long role = item.getMemberRole();
                mTvAdminFlag.setVisibility(role != null && (role == 4 || role == 5) ? View.VISIBLE : View.GONE);

                //last item divider invisivle.
                boolean lastPosition = position == (getCursor().getCount() - 1);
                // On the last cursor row the indented divider is hidden and the full divider shows
                // instead, unless loading more has stopped, in which case neither shows. For 10
                // rows, row 9 is last, and rows 0–8 show only the indented divider.
                mDividerWithMargin.setVisibility(lastPosition ? View.GONE : View.VISIBLE);
                mDivider.setVisibility(isStopLoadingMore ? View.GONE : lastPosition ? View.VISIBLE : View.GONE);

            }
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder{

        View itemView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            setDeleteMemberEnable();
            initListeners();
        }

        /**
         * Applies the current delete flag to the delete entry and its divider. It runs from the
         * constructor and on every header bind, which is how setDeleteMemberEnable's rebind
         * reaches a header that already exists.
         */
        public void setDeleteMemberEnable(){
            itemView.findViewById(R.id.divider).setVisibility(mDeleteMemberEnable ? View.VISIBLE : View.GONE);
            itemView.findViewById(R.id.layout_delete).setVisibility(mDeleteMemberEnable ? View.VISIBLE : View.GONE);
        }

        private void initListeners() {
            itemView.findViewById(R.id.layout_search).setOnClickListener(mildClickListener);
            itemView.findViewById(R.id.layout_add).setOnClickListener(mildClickListener);
            itemView.findViewById(R.id.layout_delete).setOnClickListener(mildClickListener);
        }

        /**
         * Maps each tapped entry to a GroupMembersFragment message code and calls handleMessage
         * directly, so the action runs synchronously inside the click instead of being queued;
         * with no handler the tap is ignored.
         */
        private MildClickListener mildClickListener = new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                Message msg = new Message();
                switch (v.getId()){
                    case R.id.layout_search:{
                        if(mHeaderHandler != null) {
                            msg.what = GroupMembersFragment.MSG_ID_SEARCH;
                            mHeaderHandler.handleMessage(msg);
                        }
                        break;
                    }
                    case R.id.layout_add:{
                        if(mHeaderHandler != null){
                            msg.what = GroupMembersFragment.MSG_ID_ADD_MEMBER;
                            mHeaderHandler.handleMessage(msg);
                        }
                        break;
                    }
                    case R.id.layout_delete:{
                        if(mHeaderHandler != null){
                            msg.what = GroupMembersFragment.MSG_ID_DELETE_MEMBER;
                            mHeaderHandler.handleMessage(msg);
                        }
                        break;
                    }
                }
            }
        };

    }

    /**
     * Optional; it is called only from checkable member rows, after the selection list has been
     * updated.
     */
    private OnCheckChangeListener mOnCheckChangeListener;

    public void setOnCheckChangeListener(OnCheckChangeListener onCheckChangeListener) {
        this.mOnCheckChangeListener = onCheckChangeListener;
    }

    public interface OnCheckChangeListener{
        void onCheckChange(int position, boolean checked);
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private View loadingView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.loading_view);
        }

        /**
         * Shows the loading view while more rows may come; the adapter passes GONE once
         * isStopLoadingMore is set.
         */
        public void setVisibility(int visibility){
            loadingView.setVisibility(visibility);
        }
    }

    /**
     * Drives both the footer spinner and the last row's dividers, hence the full rebind.
     */
    public void setStopLoadingMore(boolean stopLoadingMore) {
        isStopLoadingMore = stopLoadingMore;
        notifyDataSetChanged();
    }

    public boolean isStopLoadingMore() {
        return isStopLoadingMore;
    }

    /**
     * The header reads this flag at bind time, and the rebind makes an existing header show or
     * hide its delete entry.
     */
    public void setDeleteMemberEnable(boolean enable){
        this.mDeleteMemberEnable = enable;
        this.notifyDataSetChanged();
    }
}
