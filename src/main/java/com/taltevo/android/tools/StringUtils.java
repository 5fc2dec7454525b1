/*
 * Parses and joins comma-separated number lists, and turns plain text into spannable text whose
 * email addresses, phone numbers and web addresses become clickable links. getTextSpanArray runs
 * three patterns in turn, and matcherContent wraps each match in a span built by getUrlSpanModel.
 * Clicks on those spans go through onUrlClick to a mail intent, a phone dialog or UrlHandler,
 * according to the match type. Matches from different patterns are not deduplicated, so
 * overlapping ones each get their own span.
 */
package com.taltevo.android.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.taltevo.android.R;
import com.taltevo.android.browser.oauth.UrlHandler;
import com.taltevo.android.sdk.widget.dialog.PhoneDialog;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * 判断用,分割的数字字符串是否包含了某个数字
     */
    public static boolean checkStringContainsNumber(long targetNumber, String numberString) {
        // Null or empty input never matches. Otherwise each parsed number is compared in turn,
        // e.g. target 2 against "1,2,3" gives true. A part that is not a number makes parsing
        // throw NumberFormatException.
        if (numberString == null || "".equals(numberString)) {
            return false;
        }

        ArrayList<Long> numbers = getIntsFromString(numberString);
        for (int i = 0; i < numbers.size(); i++) {
            if (targetNumber == numbers.get(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * ###,###,###格式的字符串解析成为Long列表 列如， "1,2,3"--->[1,2,3]
     */
    public static ArrayList<Long> getIntsFromString(String numberString) {

        if (numberString == null) {
            return null;
        }

        // split drops trailing empty strings, so "1,2," parses as [1,2], but an inner empty part,
        // as in "1,,2", reaches parseLong and throws.
        String[] numbersStrArray = numberString.split(",");

        ArrayList<Long> result = new ArrayList<Long>();
        for (int i = 0; i < numbersStrArray.length; i++) {
            result.add(Long.parseLong(numbersStrArray[i]));
        }
        return result;

    }

    /**
     * 把一堆Long类型的数据转成一个用,分割的string字符串 详情参考getIntsFromString
     */
    public static String getStringFromInts(ArrayList<Long> intArray) {

        // Every number is followed by a comma, so [1,2,3] gives "1,2,3,". getIntsFromString reads
        // that back as [1,2,3] because the trailing empty part is dropped.
        String result = "";

        if (intArray == null || intArray.size() == 0) {
            return result;
        }

        for (int i = 0; i < intArray.size(); i++) {
            result += String.valueOf(intArray.get(i)) + ",";
        }

        return result;

    }


    /**
     * 返回最后一个.(dot)号之后的内容
     */
    public static String getLastContent(String content) {
        // With no dot, lastIndexOf gives -1 and the whole string comes back. "a.b.c" gives "c",
        // and "abc." gives "".
        int i = content.lastIndexOf(".");
        return content.substring(i+1,content.length());
    }

    public static SpannableStringBuilder getContent(Context context, String textContent) {
        SpannableStringBuilder result = new SpannableStringBuilder(textContent);

        ArrayList<URLSpanModel> array = getTextSpanArray(context, textContent);
        for (int i=0;i<array.size();i++) {
            URLSpanModel model = array.get(i);
            // SPAN_INCLUSIVE_INCLUSIVE makes text inserted later at either edge of a match part of
            // the link.
            result.setSpan(model.getUrlSpan(), model.getStartPoint(), model.getEndPoint(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return result;
    }
    /**
     * 为文本中的邮箱、电话和网址添加可点击的链接
     */
    public static SpannableString transferred(Context context, String content){
        SpannableString str = new SpannableString(content);
        return getSpannableContent(context, str);
    }

    public static SpannableString getSpannableContent(Context context, SpannableString spannableContent) {
        // Null or empty input returns null rather than an empty spannable. Otherwise spans are
        // added to the passed object itself, which is then returned.
        if(spannableContent == null || "".equals(spannableContent.toString())){
            spannableContent = null;
        }else{
            ArrayList<URLSpanModel> array = getTextSpanArray(context, spannableContent.toString());
            for (int i=0;i<array.size();i++) {
                URLSpanModel model = array.get(i);
                spannableContent.setSpan(model.getUrlSpan(), model.getStartPoint(), model.getEndPoint(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        return spannableContent;
    }

    private static ArrayList<URLSpanModel> getTextSpanArray(Context context, String textContent) {
        ArrayList<URLSpanModel> array = new ArrayList<URLSpanModel>();
        matcherContent(context, MATCHER_TYPE_EMAIL, array, textContent, PATTERNS_EMAIL_ADDRESS);
        matcherContent(context, MATCHER_TYPE_PHONE, array, textContent, PATTERNS_PHONE);
        matcherContent(context, MATCHER_TYPE_WEB, array, textContent, PATTERNS_WEB);
        return array;
    }

    /**
     * 正则匹配, 不适用framework的Pattern
     */
    public static final Pattern PATTERNS_EMAIL_ADDRESS = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
    /**
     * Allows an optional + prefix group and an optional bracketed group, then at least four
     * characters that start and end with a digit with only digits, '-' or '.' between, e.g. "1234"
     * or "(010)123-45".
     */
    public static final Pattern PATTERNS_PHONE = Pattern.compile("(\\+[0-9]+[\\-\\.]*)?(\\([0-9]+\\)[\\-\\.]*)?([0-9][0-9\\-\\.][0-9\\-\\.]+[0-9])");
    public static final Pattern PATTERNS_WEB = Pattern.compile("(@)?(href=')?(HREF=')?(HREF=\")?(href=\")?([hH][tT][tT][pP][sS]?://)?[a-zA-Z_0-9\\-]+(\\.\\w[a-zA-Z_0-9\\-]+)+(:[0-9]+)?(/[#&\\n\\-=?\\+\\%/\\.\\w]+)?");

    private static void matcherContent(Context context, int matcherType, ArrayList<URLSpanModel> targetArray, String textContent, Pattern pattern) {
        Matcher matcher = pattern.matcher(textContent);
        // Each find resumes after the previous match, so one pattern's matches never overlap each
        // other. start and end are offsets into textContent, with end exclusive.
        while (matcher.find()) {
            int startPoint = matcher.start();
            int endPoint = matcher.end();
            if (startPoint != -1 && endPoint != -1) {
                String url = textContent.substring(startPoint, endPoint);
                URLSpanModel urlSpanModel = getUrlSpanModel(context, matcherType, url, startPoint, endPoint);
                if (urlSpanModel != null) {
                    targetArray.add(urlSpanModel);
                }
            }
        }
    }

    private static final int MATCHER_TYPE_PHONE = 1;
    private static final int MATCHER_TYPE_WEB = 2;
    private static final int MATCHER_TYPE_EMAIL = 3;

    private static URLSpanModel getUrlSpanModel(final Context context, final int matcherType, final String url, int startPoint, int endPoint) {

        // The span keeps the matched text as its URL, and URLSpan's own click handling runs only
        // when onUrlClick returns false.
        URLSpan urlSpanPhone = new URLSpan(url) {
            @Override
            public void onClick(View widget) {
                boolean redirect = onUrlClick(context, matcherType, url);
                if (!redirect) {
                    super.onClick(widget);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Replaces the default link look with the sdk_color_link resource color and
                // removes the underline.
                ds.setColor(ContextCompat.getColor(context, R.color.sdk_color_link));
                ds.setUnderlineText(false);
            }
        };
        return new URLSpanModel(urlSpanPhone, startPoint, endPoint);
    }

    /**
     * Returns true for all three match types even when nothing is launched, so the span's default
     * handling does not run for them.
     */
    private static boolean onUrlClick(Context context, int matcherType, String url) {
        boolean redirect = true;
        switch (matcherType) {
            case MATCHER_TYPE_EMAIL:
                Intent intentMail = new Intent(Intent.ACTION_SENDTO);
                intentMail.setData(Uri.parse("mailto:" + url));
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intentMail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    context.startActivity(intentMail);
                } catch (ActivityNotFoundException e) {
                    // No app can handle mailto; the click is consumed and nothing happens.
                }
                break;

            case MATCHER_TYPE_PHONE:
                // The dialog is shown only for a live Activity, so with any other context, or an
                // Activity that is finishing, the click does nothing.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (!activity.isFinishing()) {
                        new PhoneDialog(context, url).show();
                    }
                }
                break;

            case MATCHER_TYPE_WEB:
                UrlHandler.redirect(context, url);
                break;

            default:
                redirect = false;
                break;
        }

        return redirect;
    }

    /**
     * Pairs a span with the start and exclusive end offsets of its match, ready for setSpan.
     */
    public static class URLSpanModel {
        private URLSpan urlSpan;
        private int startPoint;
        private int endPoint;

        public URLSpanModel(URLSpan urlSpan, int startPoint, int endPoint) {
            this.urlSpan = urlSpan;
            this.startPoint = startPoint;
            this.endPoint = endPoint;
        }

        public URLSpan getUrlSpan() {
            return urlSpan;
        }

        public int getStartPoint() {
            return startPoint;
        }

        public int getEndPoint() {
            return endPoint;
        }
    }

    /**
     * html 抹除标签
     */
    public static String stripTags(String pHTMLString) {
        // Null gives "". Each "<...>" is removed lazily up to the first ">", and "&nbsp;" is
        // deleted rather than turned into a space, so "<p>a&nbsp;b</p>" gives "ab". A tag broken
        // across lines is left in place, since "." does not match a newline.
        if(pHTMLString == null) {
            return "";
        }
        return pHTMLString.replaceAll("\\<.*?>", "").replaceAll("&nbsp;", "");
    }

}
