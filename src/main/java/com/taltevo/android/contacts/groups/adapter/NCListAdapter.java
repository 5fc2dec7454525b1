/*
 * Lists groups from GroupDTO entries, each row showing an avatar, a display name, a category label
 * and a member count. Row views are reused, and their Holder is made lazily by getHolder and kept
 * in the view tag. The name's maximum width is worked out once from the screen width in the
 * constructor and narrowed per row when a category label is shown beside it. The display name
 * comes from the group's name or alias, chosen by its name-empty flag.
 */
package com.taltevo.android.contacts.groups.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.message.group.GroupChatUtils;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupDiscriminator;
import com.taltevo.rest.group.GroupNameEmptyFlag;

import java.util.ArrayList;

public class NCListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<GroupDTO> mNcList = new ArrayList();
    /**
     * Maximum name width in pixels for a row without a category label; fixed at construction.
     */
    private int mTvGroupNameMaxWidth = 0;

    class Holder {
        public CircleImageView imgAvatar;
        public View layoutGroupChatName;
        public TextView tvCategory;
        public TextView tvMemberCount;
        public TextView tvName;
        public View divider;

        public Holder(View v) {
            this.imgAvatar = (CircleImageView) v.findViewById(R.id.img_avatar);
            this.imgAvatar.setConfig(new NetworkImageView.Config(1));
            this.layoutGroupChatName = v.findViewById(R.id.layout_groupchat_name);
            this.tvName = (TextView) v.findViewById(R.id.tv_name);
            this.tvCategory = (TextView) v.findViewById(R.id.tv_category);
            this.tvMemberCount = (TextView) v.findViewById(R.id.tv_member_count);
            this.divider = v.findViewById(R.id.divider);
        }
    }

    public NCListAdapter(Context context, ArrayList<GroupDTO> ncList) {
        this.mContext = context;
        this.mNcList = ncList;
        this.mInflater = LayoutInflater.from(context);
        // Screen width minus the avatar size and three medium spacings; e.g. width 1080, avatar
        // 138 and spacing 48 give 1080 - 138 - 144 = 798 px.
        this.mTvGroupNameMaxWidth = (WidgetUtils.displayWidth(context) - this.mContext.getResources().getDimensionPixelOffset(R.dimen.avatar_height_46)) - (this.mContext.getResources().getDimensionPixelOffset(R.dimen.sdk_spacing_medium) * 3);
    }

    public int getCount() {
        return this.mNcList.size();
    }

    public GroupDTO getItem(int position) {
        return this.mNcList.get(position);
    }

    public long getItemId(int position) {
        GroupDTO mGroupDTO = getItem(position);
        // Returns 0 when the group or its id is null, so such rows share id 0.
        return (mGroupDTO == null || mGroupDTO.getId() == null) ? 0 : mGroupDTO.getId().longValue();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.list_item_nc, parent, false);
        }
        String category;
        Holder holder = getHolder(convertView);
        GroupDTO groupDTO = getItem(position);

        // The default avatar resource is chosen per group by GroupChatUtils and passed along with
        // the group's avatar URL.
        RequestManager.applyPortrait(holder.imgAvatar, GroupChatUtils.getGroupChatDefaultAvatarResId(groupDTO), groupDTO.getAvatarUrl());
        holder.tvName.setText("");
        // A null flag from fromCode is treated as NO_EMPTY, so the group's own name is shown.
        GroupNameEmptyFlag groupNameHasSetByUser = GroupNameEmptyFlag.fromCode(groupDTO.getIsNameEmptyBefore());
        if (groupNameHasSetByUser == null) {
            groupNameHasSetByUser = GroupNameEmptyFlag.NO_EMPTY;
        }
        switch (groupNameHasSetByUser) {
            case NO_EMPTY:
                holder.tvName.setText(groupDTO.getName());
                break;
            // EMPTY shows the alias in place of the name.
            case EMPTY:
                holder.tvName.setText(groupDTO.getAlias());
                break;
            default:
                holder.tvName.setText(groupDTO.getName());
                break;
        }
        // A null member count shows as 0, followed by a fixed suffix.
        holder.tvMemberCount.setText((groupDTO.getMemberCount() == null ? "0" : groupDTO.getMemberCount()) + "人");
        // Hides the divider (8 is View.GONE) on the last row only; e.g. with 4 groups, position 3
        // has none.
        holder.divider.setVisibility(position == this.mNcList.size() + -1 ? 8 : 0);
        // Plain groups, and groups with no discriminator, get an empty category; all others take
        // their label from GroupChatUtils.
        if (groupDTO.getDiscriminator() == null || groupDTO.getDiscriminator().equals(GroupDiscriminator.GROUP.getCode())) {
            category = "";
        } else {
            category = GroupChatUtils.getGroupCategory(groupDTO);
        }
        holder.tvCategory.setText(category);
        // An empty category hides the label and gives the name the full width; otherwise the name
        // loses 31 dp for the label plus a tiny spacing, e.g. 798 - 93 - 12 = 693 px at 3x density
        // with a 12 px tiny spacing.
        if (Utils.isNullString(category)) {
            holder.tvCategory.setVisibility(View.GONE);
            holder.tvName.setMaxWidth(this.mTvGroupNameMaxWidth);
        } else {
            holder.tvCategory.setVisibility(View.VISIBLE);
            holder.tvName.setMaxWidth((this.mTvGroupNameMaxWidth - WidgetUtils.dp2px(this.mContext, 31.0f)) - this.mContext.getResources().getDimensionPixelOffset(R.dimen.sdk_spacing_tiny));
        }
        return convertView;
    }

    /**
     * Makes a Holder on the first use of a row view and stores it in the tag, so later calls with
     * that recycled view skip the lookups.
     */
    public Holder getHolder(View view) {
        Holder holder = (Holder) view.getTag();
        if (holder != null) {
            return holder;
        }
        holder = new Holder(view);
        view.setTag(holder);
        return holder;
    }
}
