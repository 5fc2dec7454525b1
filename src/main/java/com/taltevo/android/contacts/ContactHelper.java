/*
 * Holds static helpers for contact screens: one decides whether a contact list is fed from the
 * local cache or from a network request, the others draw, store and build a tiled diagonal
 * watermark. The watermark text comes from parseWaterMarkText, is stored per user id with
 * saveWaterMarkText and read back with getWaterMarkText before setWaterMarkText paints it as a
 * view background.
 */
package com.taltevo.android.contacts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.taltevo.android.R;
import com.taltevo.android.cache.ContactCache;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.tools.NetHelper;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.ui.user.SceneContactV2DTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactHelper {
    private static final String TAG = ContactHelper.class.getSimpleName();

    /**
     * Does nothing if activity or request is null; otherwise listener must be non-null. When
     * offline, a non-empty cache map for the request's API key goes to loadFromLocal and the
     * method returns. If the cache is empty and the second check still finds no network,
     * loadFromLocal gets an empty map, and control then continues to loadFromNetWord. When online,
     * only loadFromNetWord is called.
     */
    public static void loadContactList(Activity activity, RestRequestBase request, LoadContactListListener listener){
        if(activity != null && request != null){
            //1、检查网络是否连接
            String apiKey = request.getApiKey();
            if(!NetHelper.isNetworkConnected(activity)) {
                //2、从本地缓存读取数据
                Map<String, List<Contact>> map = ContactCache.getDataMap(activity, apiKey);
                if (map != null && map.size() > 0) {
                    listener.loadFromLocal(map);
                    return;
                }

                if(!NetHelper.isNetworkConnected(activity)){
                    listener.loadFromLocal(new HashMap<String, List<Contact>>());
                }
            }
            //3、从网络读取数据
            listener.loadFromNetWord(request);
        }
    }

    /**
     * Callbacks through which loadContactList hands over either the request to run or contacts
     * already grouped by section.
     */
    public interface LoadContactListListener{
        void loadFromNetWord(RestRequestBase request);
        void loadFromLocal(Map<String, List<Contact>> map);
    }

    /**
     * 设置给定控件的背景图为水印文字背景图
     * @param watermarkText 水印文字
     * @param view 要设置的控件
     */
    public static void setWaterMarkText(String watermarkText, final View view) {
        // Uses the app's white background and sdk_color_003 text colour, then delegates to the
        // four-argument overload.
        Context context = view.getContext();
        int bgColor = context.getResources().getColor(R.color.sdk_color_white);
        int textColor = context.getResources().getColor(R.color.sdk_color_003);
        setWaterMarkText(watermarkText, view, bgColor, textColor);
    }

    /**
     * 设置给定控件的背景图为水印文字背景图
     * @param watermarkText 水印文字
     * @param view 要设置的控件
     * @param watermarkBgColor 水印背景色
     * @param watermarkTextColor 水印文字色
     */
    public static void setWaterMarkText(String watermarkText, final View view, int watermarkBgColor, int watermarkTextColor) {
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(watermarkTextColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        //文字字体大小14sp
        float fontSize = 14;
        // 14sp is converted to pixels with the display metrics, so the tile scales with the user's
        // font size.
        float fontSpSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize, view.getResources().getDisplayMetrics());
        textPaint.setTextSize(fontSpSize);

        float textWidth = textPaint.measureText(watermarkText);
        // The tile is the text width plus two text heights of margin. Example: text size 28px and
        // text width 100px give width 156. Height is width * tan(30°), so 156 * 0.577 gives 90.
        int width = (int) (textWidth + textPaint.getTextSize() * 2);
        //旋转角度
        double angle = 30;
        int height = (int) (width * Math.tan(Math.toRadians(angle)));

        Bitmap textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);
        //填充背景色
        canvas.drawColor(watermarkBgColor);
        //沿对角线绘制水印文字
        Path path = new Path();
        // The path runs from bottom-left to top-right, so the text rises along the tile's diagonal
        // at about 30°.
        path.moveTo(0, height);
        path.lineTo(width, 0);

        double totalLength = Math.sqrt(width *width + height * height);
        // Centres the text on the diagonal. Example: sqrt(156² + 90²) ≈ 180.1, so leftLength =
        // (180.1 - 100) / 2 ≈ 40.
        double leftLength = (totalLength - textWidth) / 2;
        canvas.drawTextOnPath(watermarkText, path, (float)leftLength, 0, textPaint);

        final BitmapDrawable drawable = new BitmapDrawable(textBitmap);
        // Repeating in both axes lets one small tile cover a view of any size.
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        drawable.setDither(true);
        drawable.setTargetDensity(view.getResources().getDisplayMetrics());
        // A view that already has a height gets the background now. Its layout params are pinned
        // to its current width and height, so it keeps that size.
        if (view.getHeight() > 0) {
            int viewHeight = view.getHeight();
            int viewWidth = view.getWidth();
            view.setBackgroundDrawable(drawable);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = viewHeight;
            layoutParams.width = viewWidth;
            view.setLayoutParams(layoutParams);
        } else {
            // Before the first layout the height is 0, so the same work waits for a layout pass
            // with a positive height. The listener is then removed so it runs only once.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (view.getHeight() > 0) {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        int viewHeight = view.getHeight();
                        int viewWidth = view.getWidth();
                        view.setBackgroundDrawable(drawable);
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        layoutParams.height = viewHeight;
                        layoutParams.width = viewWidth;
                        view.setLayoutParams(layoutParams);
                    }
                }
            });
        }
    }

    /**
     * 保存水印文字到本地
     * @param context ctx
     * @param watermarkText 水印文字
     */
    public static void saveWaterMarkText(Context context, String watermarkText) {
        // The key includes the current uid, so each signed-in user keeps separate watermark text.
        String property = "key_water_mark_text_" + LocalPreferences.getUid(context);
        LocalPreferences.saveString(context, property, watermarkText);
    }

    /**
     * 从本地获取水印文字
     * @param context ctx
     * @return 水印文字，没有时为空串
     */
    public static String getWaterMarkText(Context context) {
        String property = "key_water_mark_text_" + LocalPreferences.getUid(context);
        return LocalPreferences.getString(context, property, "");
    }

    /**
     * Builds the watermark from the contact name followed by at most the last four characters of
     * the token. Example: token "ABCDEFGH" appends "EFGH", and a 3-character token is appended
     * whole. Null fields are skipped, so both null gives an empty string.
     */
    public static String parseWaterMarkText(SceneContactV2DTO dto) {
        String contactName = dto.getContactName();
        String contactToken = dto.getContactToken();
        StringBuffer buffer = new StringBuffer();
        if (contactName != null) {
            buffer.append(contactName);
        }

        if (contactToken != null) {
            int length = contactToken.length();
            if (length > 4) {
                buffer.append(contactToken.substring(length -4, length));
            } else {
                buffer.append(contactToken);
            }
        }
        return buffer.toString();
    }
}
