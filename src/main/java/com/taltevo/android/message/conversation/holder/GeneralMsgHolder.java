/*
 * Draws the common frame of a chat message row: the sender's avatar and name, a sending spinner, a
 * resend icon, and a content area whose inside each subclass fills through renderContent. render
 * inflates a left or right row only when no view is recycled. On every bind it stores the message
 * in the row's holder, sets the send-status icons from the message state, loads the avatar and
 * name, and calls renderContent last. Click listeners are attached once at inflation and read the
 * holder's current message when fired, so they act on the message bound last. Subclasses supply
 * click, long-press and retry behavior and can show a menu of OperationItems through
 * showOperationDialog.
 */
package com.taltevo.android.message.conversation.holder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.cache.GroupCacheSupport;
import com.taltevo.android.contacts.ContactHelper;
import com.taltevo.android.contacts.fragment.ContactInfoFragment;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.message.client.MessageSessionType;
import com.taltevo.android.message.conversation.Conversation;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.user.profile.MyProfileEditorActivity;
import com.taltevo.android.user.profile.UserInfoActivity;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupDiscriminator;
import com.taltevo.rest.ui.user.SceneContactV2DTO;

import java.util.List;

public abstract class GeneralMsgHolder extends MessagePackageHolder {

    /**
     * When false, names are set blank and the name view gets no click listener.
     */
    private boolean displayUserName = true;
    /**
     * Session type read once from the conversation config; the portrait click uses it to detect
     * group sessions.
     */
    private MessageSessionType mMessageSessionType;

    /**
     * Constructor
     *
     * @param conversation
     */
    public GeneralMsgHolder(Conversation conversation) {
        super(conversation);
        mMessageSessionType = conversation.getConfig().messageSession.getSessionType();
    }

    /**
     * Resolves a string resource through the holder's context; subclasses use it for menu labels.
     */
    protected String getString(int resId) {
        return getContext().getResources().getString(resId);
    }

    @Override
    public View render(Object data, View convertView, ViewGroup parent) {
        final GeneralMsg generalMsg = (GeneralMsg) data;

        // A recycled view already carries its holder in the tag from initConvertView, so only a
        // fresh row is inflated.
        if (convertView == null) {
            convertView = initConvertView(generalMsg, parent);
        }

        // prepare data
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // Stored on every bind because the listeners were built once and must act on the message
        // shown now, not the one the view was first made for.
        viewHolder.generalMsg = generalMsg;

        // A recycled row may still be running the spinner of an earlier message, so it is stopped
        // first and restarted only for a local message in state 1.
        if (viewHolder.progress.getDrawable() != null) {
            ((AnimationDrawable) viewHolder.progress.getDrawable()).stop();
        }

        // Remote messages never show either icon; the state switch applies only to local ones,
        // e.g. a local message in state 2 shows the resend icon and hides the spinner.
        if (generalMsg.isRemote) {
            setVisibility(viewHolder.progress, false);
            setVisibility(viewHolder.resend, false);
        } else {
            switch (generalMsg.state) {
                case 1://sending
                    setVisibility(viewHolder.progress, true);
                    setVisibility(viewHolder.resend, false);
                    if (viewHolder.progress.getDrawable() != null) {
                        ((AnimationDrawable) viewHolder.progress.getDrawable()).start();
                    }
                    break;
                case 2://send failed
                    setVisibility(viewHolder.progress, false);
                    setVisibility(viewHolder.resend, true);
                    break;
                case 3://send success
                    setVisibility(viewHolder.progress, false);
                    setVisibility(viewHolder.resend, false);
                    break;
                default:
                    setVisibility(viewHolder.progress, false);
                    setVisibility(viewHolder.resend, false);
                    break;
            }
        }

        // cache の avatar を表示
        Long senderUid = generalMsg.messageDTO.getSenderUid();
        // The avatar comes from the conversation's user cache by sender uid.
        String portrait = conversation.getUserAvatar(senderUid);

        // sender uid 2 without an avatar shows the app icon
        if (2L == senderUid.longValue() && Utils.isNullString(portrait)) {
            // Only sender uid 2 with no cached avatar gets the launcher icon; uid 2 with an avatar
            // loads like any other sender.
            viewHolder.portrait.setImageResource(R.mipmap.ic_launcher);
        } else {
            RequestManager.applyPortrait(viewHolder.portrait, R.color.bg_transparent, R.drawable.default_avatar_person, portrait);
        }

        if (displayUserName) {
            viewHolder.userName.setText(conversation.getUserName(generalMsg.messageDTO.getSenderUid().longValue()));
        } else {
            // Cleared so a recycled row never shows the previous sender's name.
            viewHolder.userName.setText("");
        }

        // Runs last, so subclasses draw into a row whose frame is already bound.
        renderContent(generalMsg, viewHolder.contentLayout);
        return convertView;
    }

    /**
     * Builds a row and its holder once; the side is fixed by whether the first message bound to it
     * is the user's own.
     */
    private View initConvertView(GeneralMsg generalMsg, ViewGroup parent) {
        final ViewHolder viewHolder = new ViewHolder();
        View convertView;
        if (generalMsg.myself) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.conversation_msg_holder_right, parent, false);
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.conversation_msg_holder_left, parent, false);
        }
        // The tag is set before the lookups and listeners, which all share this one holder.
        convertView.setTag(viewHolder);
        viewHolder.contentLayout = (ViewGroup) convertView.findViewById(R.id.message_item_content_parent);
        viewHolder.portrait = (CircleImageView) convertView.findViewById(R.id.message_item_in_portrait);
        viewHolder.progress = (ImageView) convertView.findViewById(R.id.message_item_content_progress);
        viewHolder.resend = (ImageView) convertView.findViewById(R.id.message_item_user_sendstatus);

        // The resend view may be absent from a layout, so it is guarded here and in setVisibility.
        if (viewHolder.resend != null) {
            viewHolder.resend.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    onRetryClicked(viewHolder.generalMsg);
                }
            });
        }
        viewHolder.contentLayout.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                onContentClick(viewHolder.generalMsg, viewHolder.contentLayout);
            }
        });
        // The long press returns the subclass's answer, where true consumes the event.
        viewHolder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onContentLongClick(viewHolder.generalMsg, viewHolder.contentLayout);
            }
        });

        viewHolder.portrait.setConfig(new NetworkImageView.Config(1));
        //点击后，进入人的详情页面
        viewHolder.portrait.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                Long senderUid = viewHolder.generalMsg.messageDTO.getSenderUid();
                // A null sender uid makes the avatar tap do nothing.
                if (senderUid != null) {
                    //点击自己的头像，跳我的主页
                    if (senderUid.longValue() == LocalPreferences.getUid(getContext())) {
                        MyProfileEditorActivity.actionActivity(getContext());
                    } else {
                        if (null != mMessageSessionType && mMessageSessionType == MessageSessionType.GROUP_SESSION) {
                            //取出群ID
                            long mGroupId = Long.valueOf(conversation.getConfig().messageSession.getParticipants().get(0).getChannelToken());
                            //根据群ID 获取群信息
                            GroupDTO dto = GroupCacheSupport.getByGroupId(getContext(), mGroupId);
                            if (null != dto) {
                                //根据群信息中的Discriminator，判断是否企业
                                //如果是企业 进入企业联系人详情页面
                                GroupDiscriminator mGroupDiscriminator = GroupDiscriminator.fromCode(dto.getDiscriminator());
                                if (null != mGroupDiscriminator && mGroupDiscriminator == GroupDiscriminator.ENTERPRISE) {
                                    // read the current user's stored info to build the watermark text
                                    String wMarkInfo = "";
                                    // JSON stored under a key ending in the current user's uid is
                                    // parsed into a SceneContactV2DTO to build the watermark text;
                                    // with nothing stored the watermark stays empty.
                                    String json = TaltevoApp.getUserMessageApp().getAssistInfoProvider().
                                            getInfoValue(conversation.getConfig().messageSession.getSessionIdentifier(),
                                                    "group/organization/userinfo/" + LocalPreferences.getUid(TaltevoApp.getContext()));
                                    if (!Utils.isNullString(json)) {
                                        SceneContactV2DTO sceneContactV2DTO = GsonHelper.fromJson(json, SceneContactV2DTO.class);
                                        wMarkInfo = ContactHelper.parseWaterMarkText(sceneContactV2DTO);
                                    }
                                    ContactInfoFragment.newInstanceByOrganizationUser(getContext(), senderUid, dto.getOrgId(), wMarkInfo);
                                } else {
                                    // Non-enterprise groups, groups missing from the cache and
                                    // non-group sessions all fall back to the plain user page.
                                    UserInfoActivity.actionActivity(getContext(), senderUid);
                                }
                            } else {
                                UserInfoActivity.actionActivity(getContext(), senderUid);
                            }
                        } else {
                            UserInfoActivity.actionActivity(getContext(), senderUid);
                        }
                    }
                }
            }
        });

        viewHolder.userName = (TextView) convertView.findViewById(R.id.message_item_user_name);
        if (displayUserName) {
            viewHolder.userName.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    Long senderUid = viewHolder.generalMsg.messageDTO.getSenderUid();
                    // A name tap hands the sender's uid and name to the conversation's operation
                    // listener, only if one is registered.
                    if (conversation.getOnOperationListener() != null) {
                        conversation.getOnOperationListener().onApplyUser(senderUid, conversation.getUserName(senderUid));
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Null views are skipped, and hidden views use GONE so they take no space in the row.
     */
    private void setVisibility(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * render the content part of this message
     *
     * @param generalMsg
     * @param contentLayout
     */
    protected abstract void renderContent(GeneralMsg generalMsg, ViewGroup contentLayout);

    /**
     * called when the content is clicked
     *
     * @param generalMsg
     * @param contentLayout
     */
    protected abstract void onContentClick(GeneralMsg generalMsg, ViewGroup contentLayout);

    /**
     * operation in the content
     *
     * @param generalMsg
     * @param contentLayout
     * @return true if has the operation, otherwise false
     */
    protected abstract boolean onContentLongClick(GeneralMsg generalMsg, ViewGroup contentLayout);

    /**
     * called when the resend icon is clicked
     *
     * @param generalMsg
     */
    protected abstract void onRetryClicked(GeneralMsg generalMsg);

    /**
     * Callback for the item chosen in showOperationDialog.
     */
    interface OnOperationSelectedListener {
        void OnOperationSelected(OperationItem operationItem);
    }

    /**
     * The operation item
     */
    class OperationItem {
        String text;
        /**
         * Id a subclass switches on when the item is chosen; the dialog itself never reads it.
         */
        int operationId;

        public OperationItem(String text, int operationId) {
            this.text = text;
            this.operationId = operationId;
        }

        /**
         * ArrayAdapter shows each item through toString, so the dialog lists the labels.
         */
        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Show operation dialog for user select
     *
     * @param items The operation list
     */
    protected void showOperationDialog(final List<OperationItem> items, final OnOperationSelectedListener listener) {
        // Each row's text1 is filled with the item's toString, which is its label.
        ArrayAdapter<OperationItem> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, android.R.id.text1);
        arrayAdapter.addAll(items);
        AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(
                conversation.getTitle()).setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The adapter holds the items in list order, so the clicked position indexes
                // straight into items.
                listener.OnOperationSelected(items.get(which));
            }
        }).create();
        dialog.show();

    }

    /**
     * Row views cached in the row's tag, plus the message currently bound, which the listeners
     * read when fired.
     */
    private class ViewHolder {
        CircleImageView portrait;
        ImageView progress;
        ImageView resend;
        ViewGroup contentLayout;
        GeneralMsg generalMsg;
        TextView userName;
    }

}
