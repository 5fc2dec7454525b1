package com.taltevo.android.ads;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taltevo.android.ads.rest.GetLaunchAdRequest;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.browser.cache.WebOfflineCache;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.RequestFuture;
import com.taltevo.android.volley.vendor.impl.GsonRequest;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.launchad.GetLaunchadRestResponse;
import com.taltevo.rest.launchad.LaunchAdDTO;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Ads preload
 * 1，请求预加载广告
 * 2，下载zip，解压保存
 */
public class AdsPreloadService extends IntentService {

    private final static String TAG = AdsPreloadService.class.getSimpleName();

    /**
     * Router entry. The service is started by action and limited to this package. A null context
     * is ignored, and params are unused.
     */
    @Router(value = "internal/ads/preload")
    public static void preload(Context context, Bundle params){
        if (null == context) {
            return;
        }
        Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.service.adsPreload");
        intent.setPackage(StaticUtils.getPackageName());
        context.startService(intent);
    }

    /**
     * The no-argument constructor lets the system create the service.
     */
    public AdsPreloadService() {
        super(AdsPreloadService.class.getSimpleName());
    }

    public AdsPreloadService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        loadData();
    }

    /**
     * Blocking on the future is acceptable because onHandleIntent runs off the main thread. The
     * wait is capped at 10 s, and any failure is only printed.
     */
    private void loadData(){
        RequestFuture<GetLaunchadRestResponse> future = RequestFuture.newFuture();
        GetLaunchAdRequest x = new GetLaunchAdRequest(getBaseContext());
        GsonRequest<GetLaunchadRestResponse> request = new GsonRequest<GetLaunchadRestResponse>(x, future, future);
        RestRequestManager.addRequest(request, getBaseContext());
        try {
            GetLaunchadRestResponse response = future.get(10 , TimeUnit.SECONDS);
            if (response != null) {
                if (response.getResponse() != null) {
                    LaunchAdDTO dto = response.getResponse();
                    String targetDir = Ads.getTargetDir(getBaseContext());
                    File targetFile = new File(targetDir);
                    //检查广告是否需要更新
                    boolean needUpdate = !targetFile.exists() || !LocalPreferences.getString(getBaseContext(), Ads.REALM, "")
                            .equals(GsonHelper.toJson(dto));
                    if (needUpdate) {
                        preload(dto.getContentUrl(), targetDir, dto);
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

    private void preload(final String url, final String targetDir, final LaunchAdDTO dto){
        ELog.d(TAG, "download, url = "+url+", targetDir = "+targetDir);
        if (Utils.isNullString(url) || dto == null) {
            return;
        }
        // The download runs on a separate task, so the service may finish before it completes.
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getBaseContext()) {
            @Override
            protected Object doInBackground(Object target, Object... params) {
                File tempFile = null;
                try {
                    String fileName = "";
                    // The name keeps its leading '/'. A url without '/' makes substring(-1) throw,
                    // which the catch below absorbs.
                    int indexOfStart = url.lastIndexOf("/");
                    fileName = url.substring(indexOfStart);
                    tempFile = FileManager.getTempFile(AdsPreloadService.this.getBaseContext(), fileName);

                    ELog.d(TAG, "tempFile = "+tempFile);
                    boolean success = WebOfflineCache.download(FileManager.getTempFileDir(AdsPreloadService.this.getBaseContext())
                            .getAbsolutePath(), url);
                    if (success) {
                        //删除原数据文件夹
                        WebOfflineCache.deleteCache(tempFile, targetDir);
                        clear(targetDir);

                        success = WebOfflineCache.unZip(tempFile, targetDir);
                        if (success) {
                            Ads.saveAds(AdsPreloadService.this.getBaseContext(), dto);
                        }
                    }
                }catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                } finally {
                    if (null != tempFile) {
                        //删除zip
                        tempFile.delete();
                        ELog.d(TAG, "delete tempFile = "+tempFile.getAbsolutePath());
                    }
                }
                return null;
            }
        });
    }

    /**
     * Deletes only direct children. File.delete leaves non-empty subdirectories in place, and its
     * result is ignored.
     */
    private void clear(String cachePath){
        if (!Utils.isNullString(cachePath)) {
            File file = new File(cachePath);
            if (file.exists() && file.isDirectory()) {
                String[] children = file.list();
                if (children != null && children.length > 0) {
                    for (String temp : children) {
                        File tmpFile = new File(cachePath+"/"+temp);
                        ELog.d(TAG, "tmpFile = "+tmpFile);
                        if (tmpFile.exists()) {
                            tmpFile.delete();
                        }
                    }

                }
            }
        }
    }

}
