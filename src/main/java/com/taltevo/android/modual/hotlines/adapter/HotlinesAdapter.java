/*
 * Supplies hotline rows to a list and picks between two row layouts by the layout type given at
 * construction. The proprietary layout shows an avatar, a description, a message button and a call
 * button; the normal layout shows a name, a number and a call button. The type is one value for
 * the whole adapter, so every row in one adapter uses the same layout. Each layout has its own
 * holder class kept in the view tag, and getView reinflates a recycled view whose tag holds the
 * other holder type before binding the HotlineDTO at that position. The click handlers read the
 * holder's last bound DTO to dial its contact or open a conversation with its user.
 */
package com.taltevo.android.modual.hotlines.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.tools.DeviceUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.rest.servicehotline.HotlineDTO;
import com.taltevo.rest.servicehotline.LayoutType;

import java.util.ArrayList;
import java.util.List;

public class HotlinesAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater layoutInflater;
    private List<HotlineDTO> mHotlines = new ArrayList<>();
    /**
     * Layout code from the server; it is converted through LayoutType.fromCode, and a code with no
     * match falls back to the normal layout.
     */
    private Byte mLayoutType;

    /**
     * These values are used as view types, so they must stay in the range 0 to getViewTypeCount()
     * - 1.
     */
    private int TYPE_NORMAL = 0;
    private int TYPE_PROPRIETARY = 1;

    public HotlinesAdapter(Context context, List<HotlineDTO> hotlines, Byte layoutType) {
        mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        mHotlines = hotlines;
        mLayoutType = layoutType;
    }


    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows instead of throwing.
        return mHotlines == null ? 0 : mHotlines.size();
    }

    @Override
    public HotlineDTO getItem(int position) {
        return mHotlines == null ? null : mHotlines.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (getItemViewType(position) == TYPE_PROPRIETARY) {
            // A recycled view can carry the other holder type, for example if the list's adapter
            // was swapped. Inflating afresh stops the cast below from failing.
            if (view == null || !(view.getTag() instanceof ProprietaryHolder)) {
                view = layoutInflater.inflate(R.layout.list_item_proprietary_hotline, viewGroup, false);
            }
            // The tag is null right after inflation; the holder is then created and stored so
            // later reuses skip the lookups.
            ProprietaryHolder holder = (ProprietaryHolder) view.getTag();
            if (holder == null) {
                holder = new ProprietaryHolder(view);
                view.setTag(holder);
            }
            holder.bindData(getItem(position));

        } else {
            // get view from layoutInflater or convertView
            if (view == null || !(view.getTag() instanceof Holder)) {
                view = layoutInflater.inflate(R.layout.list_item_hotline, viewGroup, false);
            }

            // findById in viewHolder and refresh
            Holder holder = (Holder) view.getTag();
            if (holder == null) {
                holder = new Holder(view);
                view.setTag(holder);
            }
            holder.bindData(getItem(position));
        }
        return view;
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so ids are not stable across changes to the data.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // The result does not depend on position. Only ZHUANSHU_SERVICE selects the proprietary
        // row; every other code, or one that fromCode cannot map, gives the normal row.
        int type;
        LayoutType layoutType = LayoutType.fromCode(mLayoutType);
        if (layoutType != null) {
            switch (layoutType) {
                case ZHUANSHU_SERVICE:
                    type = TYPE_PROPRIETARY;
                    break;
                default:
                    type = TYPE_NORMAL;
                    break;
            }
        } else {
            type = TYPE_NORMAL;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Declares both row types, so the list keeps separate recycling pools for the two layouts.
        return 2;
    }


    class Holder {
        private TextView tvDisplayName;

        private TextView tvCellphone;

        private ImageView imgCall;

        /**
         * The row's current DTO. The click listener reads it at tap time, so a tap after rebinding
         * acts on the newly bound hotline.
         */
        private HotlineDTO dto;

        private MildClickListener mMildClickListener = new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                switch (v.getId()) {
                    case R.id.img_call:
                        // Dials the bound hotline's contact string.
                        DeviceUtils.call(mContext, dto.getContact());
                        break;
                    default:
                        break;
                }
            }
        };

        public Holder(View view) {
            tvDisplayName = (TextView) view.findViewById(R.id.tv_display_name);
            tvCellphone = (TextView) view.findViewById(R.id.tv_phone_num);
            imgCall = (ImageView) view.findViewById(R.id.img_call);
        }

        /**
         * A null dto leaves the row as it was, with no text reset and no listener attached.
         */
        public void bindData(HotlineDTO dto) {
            this.dto = dto;
            if (dto != null) {
                if (!Utils.isNullString(dto.getName())) {
                    tvDisplayName.setText(dto.getName());
                    tvDisplayName.setVisibility(View.VISIBLE);
                } else {
                    tvDisplayName.setVisibility(View.GONE);
                }
                if (!Utils.isNullString(dto.getContact())) {
                    tvCellphone.setText(dto.getContact());
                    tvCellphone.setVisibility(View.VISIBLE);
                } else {
                    tvCellphone.setVisibility(View.GONE);
                }

                // Re-attached on every bind; the listener is the same instance each time, so doing
                // so is harmless.
                imgCall.setOnClickListener(mMildClickListener);
            }
        }
    }

    private class ProprietaryHolder {

        private CircleImageView imgAvatar;
        private TextView tvDisplayName;
        private TextView tvDescription;
        private ImageView imgMsg;
        private ImageView imgCall;

        private HotlineDTO dto;

        private MildClickListener mMildClickListener = new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                switch (v.getId()) {
                    case R.id.img_call:
                        // Dials the contact of the DTO this row currently shows.
                        DeviceUtils.call(mContext, dto.getContact());
                        break;
                    case R.id.img_msg:
                        // Without a user id there is no one to message, so the tap does nothing.
                        if (dto.getUserId() != null) {
                            if (!Utils.isNullString(dto.getName())) {
                                // The name goes along as an extra argument only when it is
                                // present; otherwise the shorter call is used.
                                ConversationActivity.actionConversation(mContext, 5, dto.getUserId(), dto.getName());
                            } else {
                                ConversationActivity.actionConversation(mContext, 5, dto.getUserId());
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        public ProprietaryHolder(View view) {
            imgAvatar = (CircleImageView) view.findViewById(R.id.img_avatar);
            // The avatar view is configured once, when the holder is created, not on each bind.
            imgAvatar.setConfig(new NetworkImageView.Config(1));

            tvDisplayName = (TextView) view.findViewById(R.id.tv_display_name);
            tvDescription = (TextView) view.findViewById(R.id.tv_description);
            imgMsg = (ImageView) view.findViewById(R.id.img_msg);
            imgCall = (ImageView) view.findViewById(R.id.img_call);

            // Both listeners are set once here; they work on each rebind because they read the dto
            // field at click time.
            imgMsg.setOnClickListener(mMildClickListener);
            imgCall.setOnClickListener(mMildClickListener);
        }

        public void bindData(HotlineDTO dto) {
            this.dto = dto;
            if (dto != null) {

                if (!Utils.isNullString(dto.getAvatar())) {
                    // An IllegalArgumentException from loading the avatar is swallowed, so the row
                    // still binds its remaining fields.
                    try {
                        RequestManager.applyPortrait(imgAvatar, R.color.bg_transparent, R.drawable.default_avatar_person, dto.getAvatar());
                    } catch (IllegalArgumentException e) {
                        // ignore
                    }
                } else {
                    // Without an avatar URL, the previous image and its URL are cleared, and the
                    // default avatar drawable is set as the background.
                    RequestManager.applyPortrait(imgAvatar, 0, null);
                    imgAvatar.setBackgroundResource(R.drawable.default_avatar_person);
                }

                if (!Utils.isNullString(dto.getDescription())) {
                    tvDescription.setText(dto.getDescription());
                    tvDescription.setVisibility(View.VISIBLE);
                } else {
                    tvDescription.setVisibility(View.GONE);
                }
                // The line is hidden only when both name and contact are empty. Otherwise the present
                // values are joined with a space.
                if (!(Utils.isNullString(dto.getName()) && Utils.isNullString(dto.getContact()))) {
                    // For example, name "Repair" with contact "12345" shows "Repair 12345"; with
                    // only the contact present it shows "12345".
                    tvDisplayName.setText(Utils.isNullString(dto.getName()) ? dto.getContact()
                            : Utils.isNullString(dto.getContact()) ? dto.getName()
                            : dto.getName() + " " + dto.getContact());
                    tvDisplayName.setVisibility(View.VISIBLE);
                } else {
                    tvDisplayName.setVisibility(View.GONE);
                }
                // Hides the message button when the hotline's user id equals the signed-in user's
                // uid, so that user is not offered a conversation with themselves.
                if (dto.getUserId() != null && dto.getUserId() == LocalPreferences.getUid(mContext)) {
                    imgMsg.setVisibility(View.GONE);
                } else {
                    imgMsg.setVisibility(View.VISIBLE);
                }

            }
        }
    }

}
