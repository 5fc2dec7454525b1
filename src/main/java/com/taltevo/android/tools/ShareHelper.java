/*
 * Builds the list of share targets for a share dialog, and turns a chosen target code into a
 * launch of ShareActivity. Three helpers also hand plain text to SMS, a system chooser or a mail
 * sender through intents. shareItems emits only codes that share maps to a channel name and a
 * numeric code. The three-argument share stores a JSON payload on the instance, and that stored
 * payload decides which ShareActivity.action overload runs on this call and on later ones.
 */
package com.taltevo.android.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.dialog.ShareActivity;
import com.taltevo.android.sdk.widget.dialog.model.Item;

import java.util.ArrayList;

public class ShareHelper {

    /**
     * Target codes used as Item ids and switched on in share: WECHAT is 1 << 9 = 512, MOMENTS is 1
     * << 8 = 256, CONTACTS is 3 << 8 = 768, OTHER is -1. WEIBO, QQ and TRANSPOND fall to the
     * switch's default, so they launch nothing.
     */
    public static final int POST_SHARE_TO_WEIBO = 3;
    public static final int POST_SHARE_TO_QQ = 4;
    public static final int POST_SHARE_TO_WECHAT = 1 << 9;
    public static final int POST_OTHER = -1;
    public static final int POST_SHARE_TO_MOMENTS = 1 << 8;
    public static final int POST_SHARE_TO_CONTACTS = 3 << 8;
    public static final int POST_TRANSPOND = 0;
    private final String TAG = ShareHelper.class.getSimpleName();

    /**
     * Set only by the three-argument share and never cleared, so once it is non-null, every later
     * share on this instance takes the JSON branch.
     */
    private String postJson;


    /**
     * Returns a new list on each call, always starting with WECHAT then MOMENTS, and
     * isShareToContacts matters only when isWeb is true. Example: isWeb true with
     * isShareToContacts false gives WECHAT, MOMENTS, OTHER, while isWeb false gives just the first
     * two.
     */
    public ArrayList<Item> shareItems(boolean isWeb, boolean isShareToContacts) {
        ArrayList<Item> items = new ArrayList<>();
        if (isWeb) {
            if (isShareToContacts) {
                items.add(new Item(POST_SHARE_TO_WECHAT, R.drawable.selector_logo_wechat, R.string.dialog_share_to_wechat));
                items.add(new Item(POST_SHARE_TO_MOMENTS, R.drawable.selector_logo_wechatmoments, R.string.dialog_share_to_moments));
                items.add(new Item(POST_SHARE_TO_CONTACTS, R.drawable.selector_logo_contacts, R.string.dialog_share_to_contacts));
                items.add(new Item(POST_OTHER, R.drawable.selector_logo_other, R.string.dialog_share_to_other));
            } else {
                items.add(new Item(POST_SHARE_TO_WECHAT, R.drawable.selector_logo_wechat, R.string.dialog_share_to_wechat));
                items.add(new Item(POST_SHARE_TO_MOMENTS, R.drawable.selector_logo_wechatmoments, R.string.dialog_share_to_moments));
                items.add(new Item(POST_OTHER, R.drawable.selector_logo_other, R.string.dialog_share_to_other));
            }
        } else {
            items.add(new Item(POST_SHARE_TO_WECHAT, R.drawable.selector_logo_wechat, R.string.dialog_share_to_wechat));
            items.add(new Item(POST_SHARE_TO_MOMENTS, R.drawable.selector_logo_wechatmoments, R.string.dialog_share_to_moments));
        }
        return items;
    }

    public void share(Context context, int sharedCode, String postJson){
        this.postJson = postJson;
        // The zero id, nulls and false are placeholders that the JSON branch ignores when postJson
        // is non-null.
        share(context, sharedCode, 0, null, null, null, null, null, false);
    }

    /**
     * Maps the code to a channel name and a second code for ShareActivity: 512 gives 2, 256 gives
     * 1, -1 gives -1 and 768 gives 5. Any other code leaves isShare false, so nothing is launched.
     */
    public void share(Context context, int shareCode, int id, String eventType, String title, String subContent, String contentUrl, String imgUrl, boolean isWeb) {
        String ssoType = null;
        int tempCode = 0;
        boolean isShare = false;
        switch (shareCode) {
            case POST_SHARE_TO_WECHAT: {
                ssoType = "wechatMessage";
                tempCode = 2;
                isShare = true;
                break;
            }
            case POST_SHARE_TO_MOMENTS: {
                ssoType = "wechatTimeline";
                tempCode = 1;
                isShare = true;
                break;
            }
            case POST_OTHER: {
                ssoType = "other";
                tempCode = -1;
                isShare = true;
                break;
            }
            case POST_SHARE_TO_CONTACTS: {
                ssoType = "contacts";
                tempCode = 5;
                isShare = true;
                break;
            }
            default:
                break;
        }
        if (isShare) {
            // The stored payload wins over the separate arguments, and only the numeric code, not
            // ssoType, goes with it.
            if (null != postJson){
                ShareActivity.action(context, tempCode, postJson);
            }else {
                ShareActivity.action(context, isWeb, id, tempCode, ssoType, title, subContent, contentUrl, imgUrl);
            }
        }
    }

    /**
     * Opens the SMS composer with the text in the sms_body extra. Null text does nothing. A
     * requestCode of 0 means no result is wanted, and any other value goes to
     * startActivityForResult.
     */
    public void share2Sms(Activity activity, String shareContent, int requestCode){
        if (null != shareContent){
            Uri smsToUri = Uri.parse("smsto:");
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,smsToUri);
            intent.putExtra("sms_body", shareContent);
            intent.setType("vnd.android-dir/mms-sms");
            if (requestCode != 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Wraps the ACTION_SEND intent in a chooser so the user picks the receiving app. Null text and
     * requestCode follow the same rules as share2Sms.
     */
    public void share2SystemDefault(Activity activity, String title, String shareContent, int requestCode){
        if (null != shareContent){
            Intent intentSend = new Intent();
            intentSend.setAction(Intent.ACTION_SEND);
            intentSend.putExtra(Intent.EXTRA_SUBJECT,title);
            intentSend.putExtra(Intent.EXTRA_TEXT, shareContent);
            intentSend.setType("text/plain");
            if (requestCode != 0) {
                activity.startActivityForResult(Intent.createChooser(intentSend, "分享到"), requestCode);
            } else {
                activity.startActivity(Intent.createChooser(intentSend, "分享到"));
            }
        }
    }

    /**
     * Same null and requestCode rules as the other text helpers, but the intent is started
     * directly without a chooser.
     */
    public void share2Mail(Activity activity, String title, String shareContent, int requestCode){
        if (null != shareContent){
            Intent data=new Intent(Intent.ACTION_SEND);
            data.setType("plain/text");
            data.putExtra(android.content.Intent.EXTRA_SUBJECT,title);
            data.putExtra(android.content.Intent.EXTRA_TEXT,shareContent);
            if (requestCode != 0) {
                activity.startActivityForResult(data, requestCode);
            } else {
                activity.startActivity(data);
            }
        }
    }

}
