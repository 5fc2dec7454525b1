/*
 * Runs a single share request and has no visible content of its own. The static action methods
 * pack the share data into intent extras, parseArgument reads them back, and onResume dispatches
 * once by action type: to WeChat, to the contacts screen, or to the system text chooser. For
 * WeChat, share builds a webpage, image or text message and sends it. The activity then stays open
 * until a local broadcast with WeChat's result code arrives; mWXShareReceiver maps that code to a
 * status, reports it through shareNotifier and closes the activity. The chooser and contacts paths
 * close in onActivityResult. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.taltevo.android.sdk.widget.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.forum.Post;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.sdk.thirdparty.WXApi;
import com.taltevo.android.sdk.widget.dialog.model.ShareEvent;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.forum.AttachmentDTO;
import com.taltevo.rest.forum.PostDTO;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;

/**
 * Finishes itself from several places: a WeChat result broadcast, onActivityResult, a touch on its
 * content, a missing post JSON, or WeChat not being available.
 */
public class ShareActivity extends BaseFragmentActivity {

    private static final String TAG = "ShareActivity";

    /**
     * 分享成功
     */
    public static final int STATUS_CODE_SUCCESS = 0;

    /**
     * 分享失败
     */
    public static final int STATUS_CODE_ERROR = -1;

    /**
     * 分享取消
     */
    public static final int STATUS_CODE_CANCEL = -3;

    /**
     * 处理需要传递过来的类型：<br>
     * 1.优先使用帖子详情的链接转发<br>
     * 1.1如果转发为空，按照显示标题，内容，封面，（如果有封面就分享带封面的消息，如果没有封面就分享没有封面的消息）
     */
    private static final String KEY_ACTION_TYPE = "key_action_type";

    /**
     * Share fields for the web path. They are built only in parseArgument when isWeb is true;
     * otherwise this stays null and the post path builds its own Item from postJson.
     */
    private Item mItem;

    /**
     * One of the ShareDialog POST_* keys. A missing extra reads as 0 (POST_TRANSPOND), which no
     * switch case matches, so it goes to the plain-text chooser.
     */
    private int mActionType;

    /**
     * Serialized Post read from "key_post_item"; doPostShare finishes at once when it is null.
     */
    private String postJson;

    /**
     * Request code used for both the contacts screen and the system chooser; any result carrying
     * it closes this activity.
     */
    private final int REQUEST_CODE_FINISH = 1;

    /**
     * Makes onResume launch the share only once. The activity resumes again on return from WeChat,
     * the chooser or the contacts screen, and without this flag each return would launch the share
     * again.
     */
    private boolean isRun = false;


    /**
     * True only when started through the nine-argument action; it selects the mItem path over the
     * postJson path.
     */
    private boolean isWeb = false;
    public static final int IMAGE_SIZE = 32 * 1024;

    private static final String KEY_IS_WEB = "key_is_web";
    //分享id
    public static final String KEY_ID = "share_id_key";
    //分享渠道
    public static final String KEY_CHANNEL = "key_channel";
    /**
     * id and channel are read only on the web path. On the post path they stay 0 and null and are
     * broadcast as such by shareNotifier.
     */
    private int id;
    private String channel;

    //分享状态
    public static final String KEY_STATUS = "share_status_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        //注册通讯器
        LocalBroadcastManager.getInstance(this).registerReceiver(mWXShareReceiver, new IntentFilter("com.taltevo.android.kaitai.cshidai.localaction.wx_share_callback"));
        // Arguments are parsed here, before onResume reads mItem, isWeb and mActionType.
        parseArgument();
        initViews();
    }

    @Override
    protected void onDestroy() {
        //反注册通讯器
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mWXShareReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_CODE_FINISH is used, from the contacts screen and the text chooser. The
        // result code and data are ignored, so a completed share and a cancelled one both close
        // the activity.
        switch (requestCode) {
        case REQUEST_CODE_FINISH:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Receives the relayed WeChat result; the action check repeats the filter registered in
     * onCreate.
     */
    private BroadcastReceiver mWXShareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //处理自定义事件的相应并处理
            if (null != intent && !TextUtils.isEmpty(intent.getAction()) &&
                    intent.getAction().equals("com.taltevo.android.kaitai.cshidai.localaction.wx_share_callback")) {
                //根据返回的返回状态码进行处理
                int status = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_USER_CANCEL);
                // When the errcode extra is absent it defaults to ERR_USER_CANCEL, so such a
                // broadcast reports a cancel. Auth-denied, and any code other than OK or cancel,
                // map to STATUS_CODE_ERROR.
                switch (status) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        shareNotifier(id, channel, STATUS_CODE_ERROR);
                        ToastManager.show(ShareActivity.this, "分享失败");
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        shareNotifier(id, channel, STATUS_CODE_SUCCESS);
                        ToastManager.show(ShareActivity.this, "分享成功");
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        shareNotifier(id, channel, STATUS_CODE_CANCEL);
                        ToastManager.show(ShareActivity.this, "分享取消");
                        break;
                    default:
                        shareNotifier(id, channel, STATUS_CODE_ERROR);
                        ToastManager.show(ShareActivity.this, "分享失败");
                        break;
                }
                // Every matching broadcast closes the activity, whatever the status.
                finish();
            }
        }
    };

    /**
     * Router entry. "requestCode" must be a decimal integer string, since Integer.valueOf throws
     * otherwise. "title" and "shareContent" become the subject and content of a Post that is
     * serialized to JSON. The caller's own bundle is modified and forwarded, and with isWeb unset
     * the post path handles it.
     */
    @Router(value = "share/default")
    public static void action(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ShareActivity.class);
        bundle.putInt(KEY_ACTION_TYPE, Integer.valueOf(bundle.getString("requestCode")));
        Post post = new Post();
        PostDTO postDTO = new PostDTO();
        post.setPostDTO(postDTO);
        postDTO.setSubject(bundle.getString("title"));
        postDTO.setContent(bundle.getString("shareContent"));
        bundle.putString("key_post_item", GsonHelper.toJson(post));
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Post path: isWeb is not set, so parseArgument reads false and onResume passes this JSON on
     * to doPostShare.
     */
    public static void action(Context context, int actoinType, String postJson) {
        Intent intent = new Intent(context, ShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ACTION_TYPE, actoinType);
        bundle.putString("key_post_item", postJson);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    //可选参数是渠道，以及分享的类型
    public static void action(Context context, boolean isWeb, int id, int actionType, String channel,
                              String title, String subContent, String contentUrl, String imgUrl) {
        // Web path: each argument goes into its own extra, and parseArgument copies them into
        // mItem and the id and channel fields.
        Intent intent = new Intent(context, ShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_IS_WEB, isWeb);
        bundle.putInt(KEY_ID, id);
        bundle.putInt(KEY_ACTION_TYPE, actionType);
        bundle.putString(KEY_CHANNEL, channel);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_SUBCONTENT, subContent);
        bundle.putString(KEY_CONTENT_URL, contentUrl);
        bundle.putString(KEY_IMG_URL, imgUrl);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * KEY_POST_JSON matches the literal "key_post_item" that both post-style action overloads
     * write.
     */
    private static final String KEY_TITLE = "key_title";
    private static final String KEY_SUBCONTENT = "key_subcontent";
    private static final String KEY_CONTENT_URL = "key_content_url";
    private static final String KEY_IMG_URL = "key_img_url";
    private static final String KEY_POST_JSON = "key_post_item";



    /**
     * Relies on the extras that every action overload puts on the intent; the bundle is used
     * without a null check.
     */
    private void parseArgument() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        mActionType = bundle.getInt(KEY_ACTION_TYPE, 0);
        postJson = bundle.getString(KEY_POST_JSON);
        isWeb = bundle.getBoolean(KEY_IS_WEB, false);
        if (isWeb){
            mItem = new Item();
            id = bundle.getInt(KEY_ID, 0);
            mItem.title = bundle.getString(KEY_TITLE);
            mItem.subContent = bundle.getString(KEY_SUBCONTENT);
            mItem.contentUrl = bundle.getString(KEY_CONTENT_URL);
            mItem.imgUrl = bundle.getString(KEY_IMG_URL);
            channel = bundle.getString(KEY_CHANNEL);
        }
    }

    /**
     * A touch anywhere on the content view closes the activity and consumes the event, so the user
     * can back out while a share is pending.
     */
    private void initViews() {
        View rootView = findViewById(android.R.id.content);
        if(rootView != null){
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    finish();
                    return true;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!isRun) {
            isRun = true;
            // The web path needs mItem, which parseArgument builds whenever isWeb is set.
            if (isWeb && mItem != null){
                switch (mActionType) {
                    case ShareDialog.POST_SHARE_TO_MOMENTS:
                    case ShareDialog.POST_SHARE_TO_WECHAT:
                        share(mItem, mActionType);
                        break;
                    case ShareDialog.POST_SHARE_TO_CONTACTS:
                        ShareToContactsActivity.actionActivityForResult(ShareActivity.this, REQUEST_CODE_FINISH, mItem);
                        break;
                    default:
                        // Any other key, POST_TRANSPOND for example, sends the title and URL as
                        // plain text through the system share chooser; the returned result then
                        // finishes the activity.
                        String content = getShareContent(mItem.title, mItem.contentUrl);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, content);
                        startActivityForResult(intent, REQUEST_CODE_FINISH);
                        break;
                }
            }else{
                doPostShare(mActionType);
            }

        }
    }

    /**
     * Same dispatch as the web branch of onResume, except that getItem rebuilds the Item from
     * postJson in each case.
     */
    private void doPostShare(int actionType){
        if (null == postJson) {
            finish();
            return;
        }

        switch (actionType) {
            case ShareDialog.POST_SHARE_TO_MOMENTS:
            case ShareDialog.POST_SHARE_TO_WECHAT:
                share(getItem(postJson), actionType);
                break;
            case ShareDialog.POST_SHARE_TO_CONTACTS:
                ShareToContactsActivity.actionActivityForResult(ShareActivity.this, REQUEST_CODE_FINISH, getItem(postJson));
                break;
            default:
                Item item = getItem(postJson);
                String content = getShareContent(item.title, item.contentUrl);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, content);

                startActivityForResult(intent, REQUEST_CODE_FINISH);
                break;
        }
    }

    private void share(Item item, int actionType) {
        ELog.d(TAG, "share, item = " + item.toString());

        final IWXAPI api = WXApi.getInstance(ShareActivity.this);
        // WeChat is required. If the API is null, the app is not installed or it reports no
        // supported API level, a toast is shown and the activity ends without any status
        // broadcast.
        if (api == null || !api.isWXAppInstalled() || api.getWXAppSupportAPI() <= 0) {
            ToastManager.show(ShareActivity.this, "您的设备未安装微信");
            finish();
            return;
        }

        // The default scene is a chat session; only POST_SHARE_TO_MOMENTS switches it to the
        // timeline.
        int scene = SendMessageToWX.Req.WXSceneSession;
        if (actionType == ShareDialog.POST_SHARE_TO_MOMENTS) {
            scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        // The message type follows a fixed priority: a non-empty contentUrl gives a webpage,
        // otherwise a non-empty imgUrl gives an image, otherwise a text message. For example,
        // contentUrl null with imgUrl set takes the image branch.
        if (!Utils.isNullString(item.contentUrl)){
            // web page
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = item.contentUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = item.title;
            msg.description = item.subContent;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = scene;
            // The activity stays open after sendReq; the outcome arrives later through
            // mWXShareReceiver.
            api.sendReq(req);

        }else if (!Utils.isNullString(item.imgUrl)){
            // img

            WXImageObject imgObj = new WXImageObject();
            // imgUrl is set directly as the image object's imagePath, with no download or
            // conversion here.
            imgObj.imagePath = item.imgUrl;

            WXMediaMessage msg = new WXMediaMessage();
            msg.title = item.title;
            msg.description = item.subContent;
            msg.mediaObject = imgObj;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = scene;
            api.sendReq(req);

        }else{
            //Text
            WXTextObject textObj = new WXTextObject();
            // In the text branch the title becomes the message text and subContent its
            // description.
            textObj.text = item.title;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = item.subContent;
            
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("Text");
            req.message = msg;
            req.scene = scene;
            api.sendReq(req);
        }
    }

    /**
     * Tags the request with its type followed by the current time in milliseconds, for example
     * "img" and then the millisecond digits; a null type yields just the digits.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }




    /**
     * Returns a non-null Item in every case. If the JSON yields no Post, or a Post without a DTO,
     * every field stays null. The image comes from the attachment returned by Post.getPoster, when
     * there is one.
     */
    private Item getItem(String json) {
        Item item = new Item();
        Post post = GsonHelper.fromJson(json, Post.class);
        if (null != post && null != post.getPostDTO()) {
            item.title = post.getPostDTO().getSubject();
            item.subContent = post.getPostDTO().getContent();
            item.contentUrl = post.getPostDTO().getShareUrl();
            AttachmentDTO poster = Post.getPoster(post.getPostDTO());
            if (null != poster) {
                item.imgUrl = poster.getContentUrl();
            }
        }
        return item;
    }

    /**
     * Reports a status in two ways: a ShareEvent on the default EventBus and a local broadcast
     * carrying id, channel and status. The broadcast action differs from the wx_share_callback
     * action this activity listens for, so it does not re-enter mWXShareReceiver.
     */
    private void shareNotifier(int id, String channel, int status) {
        EventBus.getDefault().post(new ShareEvent(status));

        Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.localaction.wx_share");
        intent.putExtra(KEY_ID, id);
        intent.putExtra(KEY_CHANNEL, channel);
        intent.putExtra(KEY_STATUS, status);
        //广播分享消息，方便其他地方处理
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Fills the dialog_share_item_content string with the flavor_vi string, the title and the URL,
     * in that order.
     */
    private String getShareContent(String title, String url) {
        return getString(R.string.dialog_share_item_content, getString(R.string.flavor_vi), title, url);
    }

    /**
     * Plain holder. Any field may be null. Serializable, so ShareToContactsActivity carries it in
     * its intent.
     */
    static class Item implements Serializable {
        public String title;
        public String subContent;
        public String contentUrl;
        public String imgUrl;

        @Override
        public String toString() {
            // Used by the debug log in share.
            return "Item{" +
                    "title='" + title + '\'' +
                    ", subContent='" + subContent + '\'' +
                    ", contentUrl='" + contentUrl + '\'' +
                    ", imgUrl='" + imgUrl + '\'' +
                    '}';
        }
    }
}
