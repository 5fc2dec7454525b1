/*
 * Fills list rows with a group's avatar, name, description, member count and a subscribe button.
 * getView reuses each row together with the holder kept in the view's tag. The holder keeps the
 * last-bound group, handler and user id, so its single click listener acts on the group currently
 * shown. The button appears as subscribed and disabled when the current user created the group or
 * is an active member; otherwise a click passes the group to GroupHandler.subscribe.
 */
package com.taltevo.android.group.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.Constant;
import com.taltevo.android.contacts.BaseDiscoveryAdapter;
import com.taltevo.android.group.GroupHandler;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupMemberStatus;

import java.util.List;

public class GroupAdapter extends BaseDiscoveryAdapter<GroupDTO> {
    private LayoutInflater inflater;
    private Context context;
    private GroupHandler handler;
    /**
     * Current user's id, read once from LocalPreferences at construction and compared with each
     * group's creator.
     */
    private final long uid;

    public GroupAdapter(Context context, GroupHandler handler, List<GroupDTO> list) {
        super(context, list);

        this.context = context;
        this.handler = handler;
        this.inflater = LayoutInflater.from(context);
        this.uid = LocalPreferences.getUid(context);
    }

    @Override
    public long getItemId(int position) {
        GroupDTO groupDTO = getItem(position);
        if (groupDTO == null || groupDTO.getId() == null) {
            return 0;
        }
        return groupDTO.getId().longValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row is inflated only when no view is offered for reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_discovery_nearbync, parent, false);
        }

        ViewHolder holder = getHolder(convertView);
        holder.setData(getItem(position), handler, uid);

        return convertView;
    }

    public ViewHolder getHolder(View view) {

        // The holder lives in the view's tag; a view without one gets a new holder attached.
        ViewHolder holder = (ViewHolder) view.getTag();

        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        return holder;
    }

    private class ViewHolder {

        public View root;
        public CircleImageView imgAvatar;
        public TextView tvDisplayName;
        public TextView tvDesc;
        public TextView tvStatistics;
        public TextView tvPrivateMsg;

        public long uid;

        public GroupDTO groupDTO;
        public GroupHandler handler;

        public ViewHolder(View view) {
            super();
            root = view;
            imgAvatar = (CircleImageView) view.findViewById(R.id.img_avatar);
            tvDisplayName = (TextView) view.findViewById(R.id.tv_display_name);
            tvDesc = (TextView) view.findViewById(R.id.tv_desc);
            tvStatistics = (TextView) view.findViewById(R.id.tv_statistics);
            tvPrivateMsg = (TextView) view.findViewById(R.id.tv_msg_private);

            tvPrivateMsg.setText(R.string.subscribe);
            tvDisplayName.setVisibility(View.VISIBLE);// 显示名称
        }

        public void setData(GroupDTO groupDTO, GroupHandler handler, long uid) {
            // A null group or handler returns before anything is set, leaving the row's views and
            // fields as they were.
            if (groupDTO == null || handler == null) {
                return;
            }

            this.groupDTO = groupDTO;
            this.handler = handler;
            this.uid = uid;

            tvDisplayName.setText(Html.fromHtml(groupDTO.getName()));
            if (!TextUtils.isEmpty(groupDTO.getDescription())) {
                tvDesc.setText(Html.fromHtml(groupDTO.getDescription()));
            } else {
                tvDesc.setText(null);
            }

            // The member count is the format argument of the subscribed_num string.
            tvStatistics.setText(context.getString(R.string.subscribed_num, groupDTO.getMemberCount()));

            // Either condition marks the row subscribed: the creator uid equals uid, or the member
            // status equals ACTIVE's code. A null value counts as not matching.
            if ((groupDTO.getCreatorUid() != null && groupDTO.getCreatorUid().longValue() == uid) || (groupDTO.getMemberStatus() != null && groupDTO.getMemberStatus().intValue() == GroupMemberStatus.ACTIVE.getCode())) {
                // 已圈子是自己创建的或者已加入情况。
                tvPrivateMsg.setText(R.string.subscribed);
                // Dims and disables the button, so clicks no longer reach the listener.
                tvPrivateMsg.setAlpha(0.5f);
                tvPrivateMsg.setEnabled(false);
            } else {
                // Restores text, alpha and enabled state, because the holder may have shown a
                // subscribed group before.
                tvPrivateMsg.setText(R.string.subscribe);
                tvPrivateMsg.setAlpha(1.0f);
                tvPrivateMsg.setEnabled(true);
            }

            // The background index is the id modulo the array length, and a null id uses 0. For
            // example, id 7 with five entries picks index 2.
            int bgColorId = Constant.BACKGROUNDS[(int) ((groupDTO.getId() == null ? 0 : groupDTO.getId()) % (Constant.BACKGROUNDS.length))];
            RequestManager.applyPortrait(imgAvatar, bgColorId, R.drawable.default_avatar_forum_community_around,
                    groupDTO.getAvatarUrl());
            // The listener reads groupDTO and handler from the holder when clicked, so setting it
            // again on each bind acts on the newly bound group.
            setListener();
        }

        public void setListener() {

            tvPrivateMsg.setOnClickListener(mMildClickListener);
        }

        private MildClickListener mMildClickListener = new MildClickListener() {
            @Override
            public void onMildClick(View v) {

                // Only the button with id tv_msg_private is handled; any other id does nothing.
                switch (v.getId()) {
                    case R.id.tv_msg_private:
                        handler.subscribe(groupDTO);
                        break;
                    default:
                        break;
                }
            }
        };
    }
}
