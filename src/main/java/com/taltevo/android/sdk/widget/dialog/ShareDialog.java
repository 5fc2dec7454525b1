/*
 * Shows a bottom-anchored grid of share targets and passes the user's choice to ShareActivity. The
 * constructors store the share fields and pick the items array, then initDialog builds the window
 * and views. MyImageTextGridAdapter renders items, and an item click starts ShareActivity either
 * with the post JSON or with the web fields plus a channel name derived from the item key. The
 * cancel button broadcasts a cancel status itself. postJson, which only the post constructor sets,
 * decides which launch path a click takes.
 */
package com.taltevo.android.sdk.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.tools.StringUtils;

/**
 * 底部弹出的分享对话框
 */
public class ShareDialog extends Dialog {

    /**
     * Action keys passed to ShareActivity as its action type. It sends MOMENTS and WECHAT through
     * WeChat, CONTACTS to its contacts screen, and every other key as plain text.
     */
    public static final int POST_TRANSPOND = 0;
    public static final int POST_SHARE_TO_MOMENTS = 1;
    public static final int POST_SHARE_TO_WECHAT = 2;
    public static final int POST_SHARE_TO_WEIBO = 3;
    public static final int POST_SHARE_TO_QQ = 4;
    public static final int POST_SHARE_TO_CONTACTS = 5;
    public static final int POST_OTHER = -1;

    private GridView mGridView;
    private MyImageTextGridAdapter mAdapter;

    private String postJson;

    private String title;
    private String subContent;
    private String contentUrl;
    private String imgUrl;
    /**
     * Shared by the grid adapter and the click handler; a grid position indexes this array
     * directly.
     */
    private Item[] items;
    private boolean isWeb;
    //分享id
    private int id;
    //分享渠道
    private String channel;

    /**
     * 初始化的 ShareDialog，可以处理webview需要分享的东西
     */
    public ShareDialog(Context context, int id, String channel, String title, String subContent,
    					String contentUrl, String imgUrl, boolean isWeb, boolean isShareToContacts, boolean isShareToOther) {
        // Main constructor; every other overload ends up here.
        super(context);

        this.id = id;
        this.channel = channel;
        this.title = title;
        // subContent is trimmed, stripped of tags by StringUtils.stripTags, and trimmed again. It
        // is kept only if something remains; for example, if stripping leaves only spaces, the
        // field stays null.
        if(!TextUtils.isEmpty(subContent)){
            String str = subContent.trim();
            str = StringUtils.stripTags(str);
            str = str.trim();

            if(!TextUtils.isEmpty(str)){
                this.subContent = str;
            }
        }
        this.contentUrl = contentUrl;
        this.imgUrl = imgUrl;

        this.isWeb = isWeb;

        
        // Every branch here yields the same two entries, WeChat then Moments, whatever the flags.
        if (isWeb){
        	if (isShareToContacts) {
        		items = new Item[]{
                        new Item(R.drawable.selector_logo_wechat, R.string.dialog_share_to_wechat, POST_SHARE_TO_WECHAT),
                        new Item(R.drawable.selector_logo_wechatmoments, R.string.dialog_share_to_moments, POST_SHARE_TO_MOMENTS),
                };
			} else if (isShareToOther) {
				items = new Item[]{
		                new Item(R.drawable.selector_logo_wechat, R.string.dialog_share_to_wechat, POST_SHARE_TO_WECHAT),
		                new Item(R.drawable.selector_logo_wechatmoments, R.string.dialog_share_to_moments, POST_SHARE_TO_MOMENTS),
		        };
			} else {
				items = new Item[]{
		                new Item(R.drawable.selector_logo_wechat, R.string.dialog_share_to_wechat, POST_SHARE_TO_WECHAT),
		                new Item(R.drawable.selector_logo_wechatmoments, R.string.dialog_share_to_moments, POST_SHARE_TO_MOMENTS)
		        };
			}
		} else {
			if (isShareToOther) {
				items = new Item[]{
		                new Item(R.drawable.selector_logo_wechat, R.string.dialog_share_to_wechat, POST_SHARE_TO_WECHAT),
		                new Item(R.drawable.selector_logo_wechatmoments, R.string.dialog_share_to_moments, POST_SHARE_TO_MOMENTS),
		        };
			} else {
				items = new Item[]{
		                new Item(R.drawable.selector_logo_wechat, R.string.dialog_share_to_wechat, POST_SHARE_TO_WECHAT),
		                new Item(R.drawable.selector_logo_wechatmoments, R.string.dialog_share_to_moments, POST_SHARE_TO_MOMENTS),
		        };
			}
			
		}

        // initDialog hands items to the adapter, so items must be set before this call.
        initDialog(context);
    }
    
    /**
     * @param id 分享id
     * @param title the content of share what text display
     * @param imgUrl 		the url of image
     */
    public ShareDialog(Context context, int id, String channel, String title, String subContent,
			String contentUrl, String imgUrl, boolean isWeb) {
    	// Eight-argument form: the contacts flag and the other flag are both false.
    	this(context, id, channel, title, subContent, contentUrl, imgUrl, isWeb, false, false);
    }

    public ShareDialog(Context context, int id, String channel, String title, String subContent,
			String contentUrl, String imgUrl) {
    	// Goes to the nine-argument constructor with isWeb false and isShareToContacts true; that
    	// constructor adds isShareToOther true.
    	this(context, id, channel, title, subContent, contentUrl, imgUrl, false, true);
    }
    
    /**
     * @param id 分享id
     * @param title the content of share what text display
     */
    public ShareDialog(Context context, int id, String title, String subContent, String contentUrl,
			String imgUrl) {
    	// Same as the seven-argument form, but with a null channel.
    	this(context, id, null, title, subContent, contentUrl, imgUrl, false, true);
    }

    public ShareDialog(Context context, int id, String channel, String title, String subContent,
			String contentUrl, String imgUrl, boolean isWeb, boolean isShareToContacts) {
    	// isShareToOther defaults to true.
    	this(context, id, channel, title, subContent, contentUrl, imgUrl, isWeb, isShareToContacts, true);
    }

    /**
     * 分享帖子
     * @param postJson 帖子的 json
     */
    public ShareDialog(Context context, String postJson) {
    	// Post constructor: no web fields and isWeb false. postJson is assigned only after
    	// initDialog has run, which works because the click listener reads it at tap time.
    	this(context, 0, null, null, null, null, null, false);
        this.postJson = postJson;
    }

    private void initDialog(Context context) {

        // Anchors the window to the bottom edge before the content is built.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        params.y = -(1000);
        params.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(params);

        // Tapping outside dismisses the dialog without the cancel broadcast that the button sends.
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        // Must come before the setContentView call below, because Android rejects feature requests
        // once content has been added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.bottom_dialog_anim);

        LinearLayout root = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.dialog_post_share, null, false);
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.setMinimumWidth(10000);
        setContentView(root);

        mGridView = (GridView) findViewById(R.id.share_grid);
        mAdapter = new MyImageTextGridAdapter(context);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                // start share activity
                if (postJson != null){
                    ShareActivity.action(context, items[position].key, postJson);
                    dismiss();
                }else{
                    // Sets the channel field from the key: "wechatTimeline" for Moments,
                    // "wechatMessage" for WeChat, "contacts" for CONTACTS; other keys keep the
                    // previous value. The field stays set, so a later cancel reports this channel.
                    switch (items[position].key) {
                        case POST_SHARE_TO_MOMENTS:
                            channel = "wechatTimeline";
                            break;
                        case POST_SHARE_TO_WECHAT:
                            channel = "wechatMessage";
                            break;
                        case POST_SHARE_TO_CONTACTS:
                            channel = "contacts";
                        default:
                            break;
                    }
                	// ShareDialog.this.id is needed because the listener's own long id parameter
                	// shadows the field.
                	ShareActivity.action(context, isWeb, ShareDialog.this.id, items[position].key, channel, title, subContent, contentUrl, imgUrl);
                    dismiss();
                }

            }
        });

        Button btnCancel = (Button) findViewById(R.id.btn_share_cancel);
        btnCancel.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                //分享取消
                shareNotifier(id, channel, ShareActivity.STATUS_CODE_CANCEL);
                dismiss();
            }
        });
    }

    /**
     * Uses the same broadcast action and extra keys as ShareActivity.shareNotifier, so receivers
     * treat both sources alike.
     */
    private void shareNotifier(int id, String channel, int status) {
        Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.localaction.wx_share");
        intent.putExtra(ShareActivity.KEY_ID, id);
        intent.putExtra(ShareActivity.KEY_CHANNEL, channel);
        intent.putExtra(ShareActivity.KEY_STATUS, status);
        //广播分享消息，方便其他地方处理
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Grid entry: a drawable id, a string id, and the action key sent to ShareActivity.
     */
    private static class Item {
        int iconId;
        int textId;
        int key;

        public Item(int iconId, int textId, int key) {
            this.iconId = iconId;
            this.textId = textId;
            this.key = key;
        }
    }

    private class ViewHolder {
        ImageView img;
        TextView text;
    }

    /**
     * Declared as an inner class so it can read the dialog's items array directly.
     */
    class MyImageTextGridAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MyImageTextGridAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled view keeps its ViewHolder in the tag, so findViewById runs only when a
            // view is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(com.taltevo.android.sdk.widget.R.layout.image_text_grid_item, parent, false);
                holder.img = (ImageView) convertView.findViewById(com.taltevo.android.sdk.R.id.icon);
                holder.text = (TextView) convertView.findViewById(com.taltevo.android.sdk.widget.R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Item item = items[position];
            holder.img.setImageResource(item.iconId);
            holder.text.setText(item.textId);
            return convertView;
        }
    }
}
