package com.taltevo.android.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.taltevo.android.developer.ELog;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.router.Route;
import com.taltevo.android.tools.TimeUtils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.launchad.LaunchAdDTO;
import com.taltevo.rest.launchad.LaunchAdType;

import java.io.File;

/**
 * Serves the cached launch ad. It enforces the display limits, records each display and builds the
 * route to the poster or video page.
 */
public class Ads {

    //preferences key and cache directory name of the preloaded ads.
    public static final String REALM = "adsPreload";
    private static final String TAG = Ads.class.getSimpleName();
    public static final String ADS_LATEST_CONTENT_URL = "ads_latest_content_url";
    public static final String ADS_LATEST_DISPLAY_AT = "ads_latest_display_at_time";
    public static final String ADS_DISPLAY_TIMES_TODAY = "ads_display_times_today";

    /**
     * Returns null when there is no stored JSON, the JSON cannot be parsed, the downloaded files
     * are missing, the limits are absent, the ad is shown too often, its status is 0 or its type
     * is unsupported.
     */
    public static AdsRepo get(Activity activity){
        String json = LocalPreferences.getString(activity, REALM, "");
        if (TextUtils.isEmpty(json)) {
            //json is empty.
            return null;
        }
        LaunchAdDTO repo = GsonHelper.fromJson(json, LaunchAdDTO.class);
        if (null == repo) {
            //json is error format.
            return null;
        }
        if (!fileExist(activity)) {
            ELog.d(TAG, "Ads file not exist");
            return null;
        }
        if ((repo.getTimesPerDay() == null) || (repo.getDisplayInterval() == null)) {
            return null;
        }
        // Must run before tooOften so a new ad or a new day starts with zeroed counters.
        initAdsCache(activity, repo);
        if (tooOften(activity, repo.getTimesPerDay(), repo.getDisplayInterval())) {
            //控制发布频率
            ELog.d(TAG, "Ads display too often");
            return null;
        }
        if ((repo.getStatus() != null) && repo.getStatus() == (byte)0 ) {
            ELog.d(TAG, "Ads status to close(0)");
            return null;
        }
        //保存记录
        displayOnce(activity, repo);

        // A null content type leaves the route as an empty path.
        String route = "";
        if (repo.getContentType() != null) {
            switch (LaunchAdType.fromCode(repo.getContentType())) {
                case IMAGE:
                    route = "zl://internal/ads/poster";
                    break;
                case VIDEO:
                    route = "zl://internal/ads/video";
                    break;
                default:
                    return null;
            }
        }

        Route router = new Route.Builder(activity).path(route)
                .withParam("url", Ads.convertUrlToLocal(activity, repo.getContentUrl()))
                .withParam("uri", repo.getContentUri())
                .withParam("action", repo.getActionType())
                .withParam("actionData", repo.getActionData())
                .withParam("timeout", repo.getDurationTime() == null ? 0 : repo.getDurationTime())
                .withParam("supportSkip", repo.getSkipFlag() == TrueOrFalseFlag.TRUE.getCode() ? true : false)
                .build();
        return new AdsRepo(router, LaunchAdType.fromCode(repo.getContentType()));
    }

    /**
     * Uses the first entry in the ad directory. File.list gives no order, so the directory is
     * expected to hold a single entry. Falls back to the remote url when the directory is missing
     * or empty.
     */
    private static String convertUrlToLocal(Context context, String url){
        String targetPath = getTargetDir(context);
        ELog.e(TAG, "targetPath = " + targetPath);
        File file = new File(targetPath);
        if (file.exists()) {
            String[] children = file.list();
            if (children != null && children.length > 0) {
                String path = children[0];
                String localPath = targetPath + "/" + path;
                ELog.e(TAG, "localPath = " + localPath);
                return localPath;
            }
        }
        return url;
    }

    /**
     * A missing or empty directory clears the stored ad JSON, so get returns null until a new
     * preload succeeds. If list() returns null, the directory still counts as present.
     */
    private static boolean fileExist(Context context){
        boolean result = true;;
        File file = new File(getTargetDir(context));
        if (!file.exists() || file.list() != null && file.list().length == 0) {
            //clear
            resetPreferences(context);
            result = false;
        }
        return result;
    }

    /**
     * A zero value means no limit on that measure. The interval is in seconds and must be strictly
     * exceeded. Example: timesPerDay 3 and interval 600, with 2 shows today, the last one 700 s
     * ago, is allowed. A 3rd show today, or a gap of 600 s, is blocked.
     */
    private static boolean tooOften(Context context, int timesPerDay, int displayInterval){
        long currentTime = System.currentTimeMillis();
        long dateLatest = LocalPreferences.getLong(context, ADS_LATEST_DISPLAY_AT, 0);
        int times = LocalPreferences.getInt(context, ADS_DISPLAY_TIMES_TODAY, 0);
        boolean isInterval = (currentTime-dateLatest)/1000 > displayInterval;
        boolean isTimesInLimit = times < timesPerDay;
        if (timesPerDay == 0 && displayInterval == 0) {
        } else if (timesPerDay == 0 && isInterval) {
        } else if (isTimesInLimit && displayInterval ==0){
        }else if(isTimesInLimit && isInterval){
        } else {
            return true;
        }
        return false;
    }


    /**
     * Counters reset unless the url path matches the last ad and the last display fell on today's
     * date. The current url is then stored for the next comparison.
     */
    private static void initAdsCache(Context context, LaunchAdDTO repo){
        long currentTime = System.currentTimeMillis();
        long dateLatest = LocalPreferences.getLong(context, ADS_LATEST_DISPLAY_AT, 0L);
        String adsLatestUrl = LocalPreferences.getString(context, ADS_LATEST_CONTENT_URL, "");
        boolean isNewAdsInformation = true;
        if (adsLatestUrl != null && isSameUrlPath(adsLatestUrl, repo.getContentUrl())) {
            if (TimeUtils.getDateFromMill(currentTime, true).equals(TimeUtils.getDateFromMill(dateLatest, true))) {
                isNewAdsInformation = false;
            }
        }
        if (isNewAdsInformation) {
            SharedPreferences.Editor editor = context.getSharedPreferences("shared_prefs",
                    Context.MODE_PRIVATE).edit();
            // Zeroing the last display time makes the interval check pass at once.
            editor.putLong(ADS_LATEST_DISPLAY_AT, 0);
            editor.putInt(ADS_DISPLAY_TIMES_TODAY, 0);
            editor.commit();
        }
        LocalPreferences.saveString(context, ADS_LATEST_CONTENT_URL, repo.getContentUrl());
    }

    /**
     * Paths match when the parts before '?' are equal. A url without a query is compared whole.
     */
    private static boolean isSameUrlPath(String fristUrl, String secondUrl) {
        String fristPath = "";
        String secondPath = "";
        if ((!TextUtils.isEmpty(fristUrl)) && (!TextUtils.isEmpty(secondUrl))) {
            String fristSign = "?";
            fristPath = fristUrl.contains(fristSign) ? fristUrl.substring(0, fristUrl.indexOf(fristSign)) : fristUrl;
            secondPath = secondUrl.contains(fristSign) ? secondUrl.substring(0, secondUrl.indexOf(fristSign)) : secondUrl;
            return fristPath.equals(secondPath);
        }
        return false;
    }

    /**
     * Stamps the display time. The count stays 0 when there is no daily limit.
     */
    private static void displayOnce(Context context, LaunchAdDTO repo){
        long currentTime = System.currentTimeMillis();
        int times = LocalPreferences.getInt(context, ADS_DISPLAY_TIMES_TODAY, 0);
        SharedPreferences.Editor editor = context.getSharedPreferences("shared_prefs",
                Context.MODE_PRIVATE).edit();
        editor.putLong(ADS_LATEST_DISPLAY_AT, currentTime);
        if (repo.getTimesPerDay() == null || repo.getTimesPerDay() == 0) {
            editor.putInt(ADS_DISPLAY_TIMES_TODAY, 0);
        } else {
            editor.putInt(ADS_DISPLAY_TIMES_TODAY, times + 1);
        }
        editor.commit();
    }

    /**
     * A null repo is ignored. The JSON saved here is what get reads and what the preload service
     * compares against.
     */
    public static void saveAds(Context context, LaunchAdDTO repo){
        if (null != repo) {
            SharedPreferences.Editor editor = context.getSharedPreferences("shared_prefs",
                    Context.MODE_PRIVATE).edit();
            editor.putString(REALM, GsonHelper.toJson(repo));
            editor.commit();
        }
    }

    /**
     * Blanks the JSON instead of removing it; get treats an empty value as no ad.
     */
    public static void resetPreferences(Context context){
        if (null != context) {
            SharedPreferences.Editor editor = context.getSharedPreferences("shared_prefs",
                    Context.MODE_PRIVATE).edit();
            editor.putString(REALM, "");
            editor.commit();
        }
    }

    public static String getTargetDir(Context context) {
        String targetDir = FileManager.getWebFileDir(context).getAbsolutePath()
                + "/" + REALM;
        return targetDir;
    }
}
