/*
 * Keeps the offline web package for one realm current. upgrade() starts the service with the realm
 * as an extra. onHandleIntent stores the realm in mRealm, and versionCheck sends the server the
 * version saved in preferences under that realm key. It then reads the target version from the
 * returned download URL's file name. If the realm folder is missing or the saved version differs,
 * upgrade() downloads and unzips the archive on a separate async task and saves the new version.
 * That task calls stopSelf when it finishes.
 */
package com.taltevo.android.services;

import android.content.Context;
import android.content.Intent;

import com.taltevo.android.browser.cache.WebOfflineCache;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.version.GetVersionUrlsRequest;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.RequestFuture;
import com.taltevo.android.volley.vendor.impl.GsonRequest;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.version.GetVersionUrlsRestResponse;
import com.taltevo.rest.version.VersionDTO;
import com.taltevo.rest.version.VersionRequestCommand;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

/**
 * 升级js应用
 */

public class OfflineAppsUpgradeService extends IntentServiceBase {

    private static final String KEY_REALM = "key_realm";
    private static final String TAG = OfflineAppsUpgradeService.class.getSimpleName();
    /**
     * Overwritten by each intent before versionCheck runs. It is the preferences key for that
     * realm's installed version JSON and the folder name under the web file directory.
     */
    private String mRealm = "biz";

    public OfflineAppsUpgradeService(String name) {
        super(name);
    }

    public OfflineAppsUpgradeService() {
        super(OfflineAppsUpgradeService.class.getName());
    }

    public static void upgradeBiz(Context context) {
        final String biz = "biz";
        // The realm comes from the "key_biz_realm" preference and falls back to "biz" when that
        // preference is not stored.
        upgrade(context, LocalPreferences.getString(context, "key_biz_realm", biz));
    }

    /**
     * 升级realm对应的离线包
     */
    public static void upgrade(Context context, String realm) {
        Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.localaction.offline_apps_upgrade");
        intent.putExtra(KEY_REALM, realm);
        // Limiting the implicit action to this app's package means only this app's service
        // receives it.
        intent.setPackage(StaticUtils.getPackageName());
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mRealm = intent.getStringExtra(KEY_REALM);
        // Only a non-empty realm leads to a check; otherwise the intent is ignored.
        if (!Utils.isNullString(mRealm)) {
            versionCheck();
        }
    }

    private void versionCheck() {
        String json = LocalPreferences.getString(getBaseContext(), mRealm, "");
        VersionDTO versionDTO = GsonHelper.fromJson(json, VersionDTO.class);
        // With no usable stored JSON, the server is told the installed version is 0.0.0.
        if (versionDTO == null) {
            versionDTO = new VersionDTO();
            versionDTO.setMajor(0);
            versionDTO.setMinor(0);
            versionDTO.setRevision(0);
        }

        VersionRequestCommand cmd = new VersionRequestCommand();
        cmd.setRealm(mRealm);
        cmd.setCurrentVersion(versionDTO);

        RequestFuture<GetVersionUrlsRestResponse> future = RequestFuture.newFuture();
        GetVersionUrlsRequest request = new GetVersionUrlsRequest(getBaseContext(), cmd);
        // The future is both the success and the error listener, so get() either returns the
        // response or throws ExecutionException.
        GsonRequest<GetVersionUrlsRestResponse> gsonRequest = new GsonRequest<>(request, future, future);
        executeRequest(gsonRequest);
        try {
            // Blocks this worker thread for up to 15 seconds. On timeout, interrupt or request
            // error only a stack trace is printed and no upgrade happens.
            GetVersionUrlsRestResponse response = future.get(15, TimeUnit.SECONDS);
            if (response == null || response.getResponse() == null) {
                return;
            }
            String url = response.getResponse().getDownloadUrl();

            VersionDTO targetVersion = parseVersionDTO(url);
            String targetDir = getTargetDir();
            File file = new File(targetDir + mRealm);
            // Compares serialized JSON strings, so an upgrade runs when the realm folder is absent
            // or the saved JSON text differs in any way from the target's.
            if (!file.exists() || !LocalPreferences.getString(getBaseContext(), mRealm, "").equals(GsonHelper.toJson(targetVersion))) {
                //upgrade
                upgrade(url, targetDir, targetVersion);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载离线包并解压到{@param targetDir}，成功后保存版本号
     *
     * @param url
     * @param targetDir 保存路径的根目录
     */
    private void upgrade(final String url, final String targetDir, final VersionDTO versionDTO) {
        ELog.d(TAG, "download, url = " + url + ", targetDir = " + targetDir);
        if (!Utils.isNullString(url) && versionDTO != null) {
            // Copied into a final local so the background task keeps this request's realm even if
            // a later intent replaces mRealm.
            final String realm = mRealm;
            ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getBaseContext()) {

                @Override
                protected Object doInBackground(Object ref, Object... args) {
                    File tempFile = null;
                    try {
                        // The temp file name is the URL's last path segment, including its leading
                        // "/". A URL without "/" makes substring(-1) throw an
                        // IndexOutOfBoundsException, which the catch below handles.
                        tempFile = FileManager.getTempFile(getBaseContext(),
                                url.substring(url.lastIndexOf("/")));

                        ELog.d(TAG, "tempFile = " + tempFile);
                        boolean downloadSuccess = WebOfflineCache.download(FileManager.getTempFileDir(getBaseContext()).getAbsolutePath(), url);
                        if (downloadSuccess) {
                            // The realm's old files are cleared before unzipping. The unzip target
                            // is the web root, not the realm folder, and versionCheck later tests
                            // for targetDir + realm.
                            WebOfflineCache.deleteCache(tempFile, targetDir + realm);
                            boolean unZipSuccess = WebOfflineCache.unZip(tempFile, targetDir);
                            if (unZipSuccess) {
                                // The version is saved only after both download and unzip succeed,
                                // so a failed attempt keeps the old value and the next check tries
                                // again.
                                LocalPreferences.saveString(getBaseContext(), realm, GsonHelper.toJson(versionDTO));
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs whatever happened above, so the temp archive is removed even when
                        // unzipping fails.
                        if (tempFile != null) {
                            tempFile.delete();
                            ELog.d(TAG, "delete tempFile = " + tempFile.getAbsolutePath());
                        }
                        // The service stops here rather than in onHandleIntent because this work
                        // continues after onHandleIntent has returned.
                        stopSelf();
                    }
                    return null;
                }

            });
        }
    }

    /**
     * 从url的文件名中解析版本号，文件名以"-"分隔，第2至4段为版本号
     *
     * @param url
     * @return 返回重建出来的VersionDTO对象
     */
    private VersionDTO parseVersionDTO(String url) {
        String versionStr;
        VersionDTO versionDTO;
        if (Utils.isNullString(url)) {
            versionDTO = null;
        } else {
            final String regex = "-";
            // Takes the file name between the last "/" and the last ".". For example,
            // ".../pkg-1-2-3.zip" gives "pkg-1-2-3", which splits into ["pkg","1","2","3"] and
            // yields 1.2.3.
            versionStr = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
            Pattern pattern = Pattern.compile(regex);
            String[] strings = pattern.split(versionStr);
            versionDTO = new VersionDTO();
            // With fewer than four parts the DTO keeps its default fields. Non-numeric parts make
            // Integer.valueOf throw NumberFormatException.
            if (strings != null && strings.length > 3) {
                versionDTO.setMajor(Integer.valueOf(strings[1]));
                versionDTO.setMinor(Integer.valueOf(strings[2]));
                versionDTO.setRevision(Integer.valueOf(strings[3]));
            }
        }
        return versionDTO;
    }

    private String getTargetDir() {
        // Ends with "/" so a realm name can be appended directly to form the package folder path.
        return FileManager.getWebFileDir(getBaseContext()).getAbsolutePath() + "/";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ELog.d("OfflineAppsUpgradeService", "onDestory");
    }

}
