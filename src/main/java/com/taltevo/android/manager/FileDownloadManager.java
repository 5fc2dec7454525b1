/*
 * Wraps the system DownloadManager for one context. download enqueues a URL, choosing DCIM for
 * images and videos and an app folder otherwise, and remembers the returned id. A receiver
 * registered in the constructor listens for download-complete broadcasts and re-queries every
 * remembered id. It shows a toast with the outcome, asks the media scanner to index finished
 * files, and drops ids that succeeded or failed. onDestroy must be called to unregister that
 * receiver. Static helpers check whether the system download provider exists or is enabled, and
 * classify file names by extension.
 */
package com.taltevo.android.manager;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.taltevo.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class FileDownloadManager {

    /**
     * Assigned on each download call. checkStatus relies on it being set, which holds because the
     * receiver only checks ids that download added.
     */
    private DownloadManager downloadManager;
    /**
     * Ids that were enqueued but not yet seen in a finished or failed state; shared by download
     * and the receiver.
     */
    private List<Long> downloadIds = new ArrayList<>();
    private Context context;

    public FileDownloadManager(Context context){
        this.context = context;
        // Field initializers run before the constructor body, so receiver is already set here. The
        // registered receiver keeps this object reachable until onDestroy unregisters it.
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void download(String url){
        Uri uri = Uri.parse(url);
        List<String> paths = uri.getPathSegments();
        String name = "";
        if (!CollectionUtils.isEmpty(paths)) {
            name = paths.get(paths.size() - 1);
        } else {
            name = System.currentTimeMillis() + "";
        }


        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(url));

        // The download may not run while roaming, and its notification shows both during the
        // download and after completion.
        request.setAllowedOverRoaming(false);

        int notifyVisibility = DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED;
        request.setNotificationVisibility(notifyVisibility);
        String title = context.getString(R.string.flavor_vi);
        request.setTitle(title);
        request.setDescription("正在下载" + name);

        request.setVisibleInDownloadsUi(true);
        request.allowScanningByMediaScanner();
        // Without mounted external storage no destination is set, so the DownloadManager default
        // location applies and the name is only used in the description.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The extension test uses the derived name, so "photo.png" goes to DCIM and "doc.pdf"
            // goes to the app's files folder in public storage.
            if(isPhotoFile(name) || isVideoFile(name)){
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DCIM, name);
            }else{
                request.setDestinationInExternalPublicDir("taltevo/Android_CShiDai/files", name);
            }
        }


        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = downloadManager.enqueue(request);

        // Tracked so the completion receiver can find this download again.
        downloadIds.add(id);

        ToastManager.show(context, "开始下载");

    }

    /**
     * Returns the id once the download has ended, either successful or failed, so the caller drops
     * it. Returns null while the download is pending, paused or running, or when no row exists.
     * The cursor is closed on every path: inside the ended cases before returning, otherwise after
     * the switch.
     */
    private Long checkStatus(long id) {

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor c = downloadManager.query(query);


        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_RUNNING:

                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    String path = null;
                    // From API 24 the local URI column is read and turned into a file path, since
                    // COLUMN_LOCAL_FILENAME is deprecated there. A null URI leaves path null, and
                    // downloadComplete then does nothing.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        String downloadFileLocalUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if(downloadFileLocalUri != null){
                            File mFile = new File(Uri.parse(downloadFileLocalUri).getPath());
                            path = mFile.getAbsolutePath();
                        }
                    } else {
                        path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    }
                    c.close();

                    downloadComplete(path);
                    return id;
                case DownloadManager.STATUS_FAILED:
                    c.close();
                    ToastManager.show(context, "下载失败");
                    return id;
            }
        }
        c.close();
        return null;
    }

    /**
     * 下载完成后，提示视频文件的保存位置
     */
    private void downloadComplete(String path){

        if(!TextUtils.isEmpty(path)){
            if (isVideoFile(path)) {
                try {
                    // Takes the directory part, e.g. "/sdcard/DCIM/clip.mp4" gives "/sdcard/DCIM";
                    // any exception falls back to the plain completion toast.
                    String parentPath = path.substring(0, path.lastIndexOf(File.separator));
                    ToastManager.showToastLong(context, "视频下载完成，已保存至" + parentPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.show(context, "下载完成");
                }
            } else {
                ToastManager.show(context, "下载完成");
            }

            // The broadcast asks the media scanner to index the file so it shows up in gallery
            // apps.
            Uri localUri = Uri.parse("file://" + path);
            Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            localIntent.setData(localUri);
            context.sendBroadcast(localIntent);
        }
    }

    /**
     * Each completion broadcast re-checks all tracked ids rather than only the one the intent
     * refers to.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            List<Long> delIds = new ArrayList<>();

            for(Long id : downloadIds){
                if(id != null){
                    Long delId = checkStatus(id);
                    if(delId != null){
                        delIds.add(delId);
                    }
                }
            }
            // Removal waits until after the loop because removing from downloadIds while iterating
            // it would throw ConcurrentModificationException.
            downloadIds.removeAll(delIds);
        }
    };

    public void onDestroy(){
        // Pair with exactly one constructor call; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        context.unregisterReceiver(receiver);
    }

    /**
     * 功能: 检测系统的下载管理器是否可用,被禁用时提示用户手动开启
     *
     * @param context 状态上下文
     * @return <ul><li><b>true:</b> 可用</li>
     *         <li><b>false:</b> 禁用</li></ul>
     */
    public static boolean isDownloadManagerAvailable(final Context context) {

        boolean available= true;

        // Any of the three disabled states counts as unavailable; the default and enabled states
        // count as available.
        int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");

        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                ||state ==  PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED ) {

            available = false;

            // show does not wait, so the method returns false before the user answers, and the
            // context must be able to display a dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle("温馨提示")
                    .setMessage("系统下载管理器被禁止，需手动打开")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // Opens the provider's app details screen; if no activity handles
                            // that, it falls back to the full list of apps.
                            try {
                                // 调到应用详情
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:com.android.providers.downloads"));
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // 调到应用列表器
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                context.startActivity(intent);
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();

            dialog.show();
        }
        return available;
    }

    /*
     * 检测当前系统是否有下载管理器
     */
    public static boolean hasDownloadManager(Context context) {

        boolean result = false;

        // GINGERBREAD is API 9; on older versions the result is always false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            PackageInfo info = null;
            try {
                info = context.getPackageManager().getPackageInfo(
                        "com.android.providers.downloads", 0);
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package is only logged and leaves info null, so the method returns
                // false.
                e.printStackTrace();
            }

            if (info != null) {
                result = true;
            }

        }

        return result;
    }

    //是否是录像
    public static boolean isVideoFile(String filename) {
        filename = filename.toLowerCase();
        if (filename.endsWith("mp4") || filename.endsWith("mpeg4") || filename.endsWith("3gp")) {
            return true;
        }
        return false;
    }

    //是否是图片
    public static boolean isPhotoFile(String filename){
        filename = filename.toLowerCase();
        if(filename.endsWith("jpg") || filename.endsWith("jpeg") ||
                filename.endsWith("png") || filename.endsWith("gif")){
            return true;
        }
        return false;
    }

}
