/*
 * Checks whether a newer app version exists and tells EventBus subscribers. onHandleIntent loads
 * the checker id and silent flag into fields, then getUpgradeInfo sends the installed version and
 * receives a target version and force flag. update() records the force flag and either calls
 * loadVersionUrls or posts a "no need" message. loadVersionUrls fetches the download URL and
 * description and posts them in an event. Failures go to showCheckError, which posts an error
 * unless silent and stops the service. mCheckerId, mSilent and mForced are set per intent and read
 * by all later steps.
 */
package com.taltevo.android.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.events.AppVersionCheckerEvent;
import com.taltevo.android.rest.version.GetUpgradeInfoRequest;
import com.taltevo.android.rest.version.GetVersionUrlsRequest;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.framwork.toolbox.RequestFuture;
import com.taltevo.android.volley.vendor.impl.GsonRequest;
import com.taltevo.rest.version.GetUpgradeInfoRestResponse;
import com.taltevo.rest.version.GetVersionUrlsRestResponse;
import com.taltevo.rest.version.UpgradeInfoResponse;
import com.taltevo.rest.version.VersionDTO;
import com.taltevo.rest.version.VersionRequestCommand;
import com.taltevo.rest.version.VersionUrlResponse;

import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.greenrobot.eventbus.EventBus;

/**
 * 检查是否有可用的版本。
 * <p>此服务将在后台线程中执行版本检测，非静默模式下检测成功或失败或无需更新时，
 * 都会通过{@link EventBus}发送{@link AppVersionCheckerEvent}事件给
 * EventBus订阅者，已通知用户检测结果。</p>
 *
 */
public class VersionCheckerService extends IntentServiceBase {
    private static final String KEY_CHECKER_ID = "checker_id";
    private static final String KEY_SILENT = "silent";

    /**
     * Copied into every event so receivers can match it to their start() call; it is 0 when start
     * was given no identifier.
     */
    private int mCheckerId;
    /**
     * When true, "no need" and failure messages are suppressed. A non-forced new version is also
     * skipped if it equals the stored "current_update_version".
     */
    private boolean mSilent = false;   // 静默模式，旨在启动模式下有新版时才发出通知
    /**
     * Set in update() from the server's force flag before any event about the new version is
     * posted.
     */
    private boolean mForced = false;   // 强制更新

    public static void start(Context context, VersionCheckerIdentifier checkerId, boolean silent) {
        Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.localaction.version_checker");
        // With a null identifier no id extra is written, and onHandleIntent then reads the default
        // 0.
        if (checkerId != null) {
            intent.putExtra(KEY_CHECKER_ID, checkerId.getId());
        }
        intent.putExtra(KEY_SILENT, silent);
        intent.setPackage(StaticUtils.getPackageName());
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Bundle extras = intent.getExtras();
        // Only intents with extras start a check. A missing silent extra reads as false.
        if (extras != null) {
            mCheckerId = extras.getInt(KEY_CHECKER_ID, 0);
            mSilent = extras.getBoolean(KEY_SILENT);
            getUpgradeInfo();
        }
    }

    /**
     * 获取升级信息
     */
    private void getUpgradeInfo() {
        // Stays 0 unless a response arrives. showCheckError treats only code 1 as "no update
        // needed" and any other code as failure.
        int errCode = 0;

        VersionDTO versionDTO = new VersionDTO();
        versionDTO.setMajor(StaticUtils.getMajor());
        versionDTO.setMinor(StaticUtils.getMinor());
        versionDTO.setRevision(StaticUtils.getRevision());

        VersionRequestCommand cmd = new VersionRequestCommand();
        cmd.setCurrentVersion(versionDTO);
        cmd.setLocale(BuildConfig.LOCALE);
        cmd.setRealm(BuildConfig.REALM);

        RequestFuture<GetUpgradeInfoRestResponse> future = RequestFuture.newFuture();
        GetUpgradeInfoRequest request = new GetUpgradeInfoRequest(getBaseContext(), cmd);
        GsonRequest<GetUpgradeInfoRestResponse> gsonRequest = new GsonRequest<>(request, future, future);
        executeRequest(gsonRequest);
        try {
            // Blocks the worker thread for up to one minute waiting for the upgrade info.
            GetUpgradeInfoRestResponse response = future.get(1, TimeUnit.MINUTES);
            if (response != null) {
                errCode = response.getErrorCode();
                if (response.getResponse() != null) {
                    UpgradeInfoResponse res = response.getResponse();
                    VersionDTO latestVersion = res.getTargetVersion();
                    byte forceFlag = res.getForceFlag();
                    // Returning here skips showCheckError; update() decides what to post.
                    update(latestVersion, forceFlag);
                    return;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        // Reached when there is no response, when the response has no body, or after any caught
        // exception.
        showCheckError(errCode);
    }

    /**
     * 检查能否升级
     */
    private void update(VersionDTO latestVersion, byte forceFlag) {
        boolean canUpgrade = StaticUtils.hasUpgradle(latestVersion);
        // Only a flag value of 1 marks the update as forced.
        mForced = (forceFlag == 1 ? true : false);
        if (canUpgrade) {
            loadVersionUrls(latestVersion);
        } else {
            if (!mSilent) {
                EventBus.getDefault().post(new AppVersionCheckerEvent(mCheckerId, getResources().getString(R.string.version_upgrade_noneed)));
            }
        }
    }

    /**
     * Receives the server's target version from update(). It is sent as the request's current
     * version and also shown to subscribers.
     */
    private void loadVersionUrls(VersionDTO currentVersion) {
        if (currentVersion == null) {
            return;
        }
        int errCode = 0;
        VersionRequestCommand cmd = new VersionRequestCommand();
        cmd.setCurrentVersion(currentVersion);
        cmd.setLocale(BuildConfig.LOCALE);
        cmd.setRealm(BuildConfig.REALM);

        RequestFuture<GetVersionUrlsRestResponse> future = RequestFuture.newFuture();
        GetVersionUrlsRequest request = new GetVersionUrlsRequest(getBaseContext(), cmd);
        GsonRequest<GetVersionUrlsRestResponse> gsonRequest = new GsonRequest<>(request, future, future);
        executeRequest(gsonRequest);
        try {
            GetVersionUrlsRestResponse response = future.get(1, TimeUnit.MINUTES);
            if (response != null) {
                errCode = response.getErrorCode();
                VersionUrlResponse res = response.getResponse();
                if (res != null) {
                    // Builds a dotted string, so major 2, minor 1, revision 0 becomes "2.1.0".
                    String version = currentVersion.getMajor() + "." + currentVersion.getMinor() + "." + currentVersion.getRevision();
                    // A silent, non-forced check stays quiet when this version matches the stored
                    // value. Forced or non-silent checks always post.
                    if (mSilent && !mForced) {
                        String spFlag = "shared_prefs_app_version";
                        SharedPreferences pref = getSharedPreferences(spFlag, MODE_PRIVATE);
                        String current = pref.getString("current_update_version", "");
                        if (current.equals(version)) {
                            return;
                        }
                    }

                    // The success event carries the forced flag, version string, download URL and
                    // description for subscribers to present.
                    EventBus.getDefault().post(new AppVersionCheckerEvent(mCheckerId, mForced, version,
                            res.getDownloadUrl(), res.getUpgradeDescription()));
                    return;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the returns above, so this method always stops the
            // service. The error path stops it again in showCheckError.
            stopSelf();
        }
        showCheckError(errCode);
    }

    private void showCheckError(int errCode) {
        if (!mSilent) {
            // Error code 1 is reported to subscribers as "no update needed" rather than as a
            // failure.
            if (errCode == 1) {
                EventBus.getDefault().post(new AppVersionCheckerEvent(mCheckerId, getResources().getString(R.string.version_upgrade_noneed)));
            } else {
                EventBus.getDefault().post(new AppVersionCheckerEvent(mCheckerId, getResources().getString(R.string.version_upgrade_fail)));
            }
        }
        // Stops the service even in silent mode, after any message has been posted.
        stopSelf();
    }

    /**
     * Gives each caller a random int id to tag a check, so a subscriber can recognise the events
     * answering its own start() call.
     */
    public static class VersionCheckerIdentifier {
        private int id;
        public VersionCheckerIdentifier() {
            // The id is a UUID's hashCode, so two identifiers can share an id by chance.
            id = UUID.randomUUID().hashCode();
        }
        public int getId() {
            return id;
        }

        @Override
        public boolean equals(Object obj) {
            // Equal to another identifier exactly when the ids match. Null or any other type gives
            // false, because super.equals compares identity.
            return (obj != null && obj instanceof VersionCheckerIdentifier) ? (id == ((VersionCheckerIdentifier) obj).id) : super.equals(obj);
        }
    }

}
