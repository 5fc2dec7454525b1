/*
 * Adapts a list of message packages to notice rows, followed by one footer row whose loading view
 * stays visible until setStopLoadingMore(true). setMessagePackageList keeps a reversed copy of the
 * array it receives. Each row is bound by NoticeViewHolder, which renders a GeneralMsg from its
 * body and metadata, or a DividerMsg as a system message. Tapping a row opens its router URL if it
 * has one, and a long press offers deletion. setConsole must be called before the first row holder
 * is created, because the holder's constructor reads the console's config and conversation title.
 */
package com.taltevo.android.message.notice.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.message.MessageUtils;
import com.taltevo.android.message.conversation.Console;
import com.taltevo.android.message.conversation.MessagePackage;
import com.taltevo.android.message.conversation.holder.DividerMsg;
import com.taltevo.android.message.conversation.holder.GeneralMsg;
import com.taltevo.android.router.Router;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.messaging.MessageDTO;
import com.taltevo.rest.messaging.MetaObjectType;
import com.taltevo.rest.messaging.RouterMetaObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

public class NoticeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private Activity mActivity;
    private LayoutInflater mInflater;
    /**
     * Never null; holds the entries in the reverse of the order they were passed in.
     */
    private ArrayList<MessagePackage> messagePackageList = new ArrayList<>();

    private Console mConsole;
    /**
     * When true the footer row is still present, but its loading view is hidden.
     */
    private boolean isStopLoadingMore;//是否停止加载(判断是否显示加载更多视图)

    private float mMinHeightWidthScale = 0, mMaxHeightWidthScale = 0;

    public NoticeAdapter(Activity activity) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
    }

    public void setConsole(Console console) {
        mConsole = console;
    }

    /**
     * The rows come out reversed: for example, [a, b, c] is shown as c, b, a and then the footer.
     * A null array empties the list, leaving only the footer.
     */
    public void setMessagePackageList(MessagePackage[] messagePackageList) {
        this.messagePackageList.clear();
        if (messagePackageList != null) {
            this.messagePackageList.addAll(Arrays.asList(messagePackageList));
            Collections.reverse(this.messagePackageList);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v;
        switch (viewType) {
            case TYPE_ITEM:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_message_notice, parent, false);
                holder = new NoticeViewHolder(v);
                break;

            case TYPE_FOOTER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_load_more, parent, false);
                holder = new FooterViewHolder(v);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NoticeViewHolder) {
            ((NoticeViewHolder) holder).bindData(position, messagePackageList.get(position));
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).setVisibility(isStopLoadingMore ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_ITEM;
        if (position + 1 == getItemCount()) {
            type = TYPE_FOOTER;
        } else {
            type = TYPE_ITEM;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return messagePackageList != null ? messagePackageList.size() + 1 : 0;
    }

    /**
     * The whole list is refreshed so that the footer is rebound with the new visibility.
     */
    public void setStopLoadingMore(boolean stopLoadingMore) {
        isStopLoadingMore = stopLoadingMore;
        notifyDataSetChanged();
    }

    public boolean isStopLoadingMore() {
        return isStopLoadingMore;
    }

    private class NoticeViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        /**
         * The position at bind time, used by the delete action to remove this row from the list.
         */
        private int mPosition;
        private GeneralMsg mGeneralMsg;
        private TextView mTvTitle;
        private TextView mTvTime;
        private NetworkImageView mImageView;
        private TextView mTvContent;
        private LinearLayout mLayoutGotoDetail;

        /**
         * Worked out once when the holder is built: the config title, or the conversation title
         * when the config title is empty.
         */
        private String mDialogTitle;
        private String mRoterUrl;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mTvTime = (TextView) itemView.findViewById(R.id.tv_time);
            mImageView = (NetworkImageView) itemView.findViewById(R.id.iv_image);
            mTvContent = (TextView) itemView.findViewById(R.id.tv_content);
            mLayoutGotoDetail = (LinearLayout) itemView.findViewById(R.id.layout_goto_detail);
            // mildClickListener is a field initializer, and those run before the constructor body,
            // so it is already set here.
            itemView.setOnClickListener(mildClickListener);
            itemView.setOnLongClickListener(this);
            mDialogTitle = mConsole.getConfig().title;
            if (Utils.isNullString(mDialogTitle)) {
                mDialogTitle = mConsole.getConversation().getTitle();
            }
        }

        /**
         * Every view and field is reset first because holders are recycled; otherwise a previous
         * row's time, link or message would carry over. The image view is always left hidden.
         */
        public void bindData(int position, MessagePackage messagePackage) {
            mPosition = position;
            mGeneralMsg = null;
            mRoterUrl = "";
            mTvTitle.setText("");
            mTvTime.setVisibility(View.GONE);
            mImageView.setVisibility(View.GONE);
            mTvContent.setText("");
            mLayoutGotoDetail.setVisibility(View.GONE);
            if(messagePackage != null && messagePackage.getData() != null){
                if(messagePackage.getData() instanceof GeneralMsg){
                    mGeneralMsg = (GeneralMsg) messagePackage.getData();
                }else if(messagePackage.getData() instanceof DividerMsg){
                    DividerMsg dividerMsg = (DividerMsg) messagePackage.getData();
                    if(dividerMsg.getCreateTime() != null){
                        mTvTime.setVisibility(View.VISIBLE);
                        mTvTime.setText(MessageUtils.getTime(mActivity, dividerMsg.getCreateTime(), true));
                    }
                    mTvContent.setText(dividerMsg.getText() == null ? " " : dividerMsg.getText());
                    mTvTitle.setText("系统消息");

                    return;
                }else{
                    return;
                }
                MessageDTO messageDTO = mGeneralMsg.messageDTO;
                if(messageDTO.getCreateTime() != null){
                    mTvTime.setVisibility(View.VISIBLE);
                    mTvTime.setText(MessageUtils.getTime(mActivity, messageDTO.getCreateTime(), true));
                }

                //text
                mTvContent.setText(messageDTO.getBody());

                //从meta里面获取一些关键信息
                String url = null;
                String title = null;

                Map<String, String> messageMeta = messageDTO.getMeta();
                // Without metadata the title stays empty and no detail link is offered.
                if(messageMeta != null){
                    //设置标题
                    title = messageMeta.get("message-subject");
                    // An empty subject falls back to the fixed system-message title.
                    if (Utils.isNullString(title)) {
                        title = "系统消息";
                    }
                    mTvTitle.setText(title);

                    //goto detail
                    String metaObjectType = messageMeta.get("meta-object-type");
                    String metaObject = messageMeta.get("meta-object");
                    // A link is offered only when the object type equals the MESSAGE_ROUTER code
                    // and an object is present. That object is parsed from JSON as a
                    // RouterMetaObject, and the go-to-detail area appears only for a non-empty
                    // URL.
                    if (metaObjectType != null && metaObjectType.equals(MetaObjectType.MESSAGE_ROUTER.getCode())
                            && metaObject != null) {
                        url = GsonHelper.fromJson(metaObject, RouterMetaObject.class).getUrl();
                        mRoterUrl = url;
                        if(!Utils.isNullString(mRoterUrl)){
                            mLayoutGotoDetail.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            CharSequence[] items = new CharSequence[]{mActivity.getString(R.string.button_delete)};
            new AlertDialog.Builder(mActivity)
                    .setTitle(mDialogTitle)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mConsole != null && mGeneralMsg != null) {
                                mConsole.getConversation().deleteMessage(mGeneralMsg.conversationMessageId);
                                messagePackageList.remove(mPosition);
                                notifyDataSetChanged();
                            }
                        }
                    })
                    .create()
                    .show();
            return true;
        }

        /**
         * Rows without a router URL, such as divider rows, ignore taps.
         */
        private MildClickListener mildClickListener = new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                if (!Utils.isNullString(mRoterUrl)) {
                    Router.open(mActivity, mRoterUrl);
                }
            }
        };
    }

    /**
     * Holds only the loading view, which onBindViewHolder shows or hides from isStopLoadingMore.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {

        private View loadingView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.loading_view);
        }

        public void setVisibility(int visibility) {
            loadingView.setVisibility(visibility);
        }

    }

}
