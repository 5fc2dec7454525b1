/*
 * Downloads one URL to a local path on a background thread and reports progress to an optional
 * listener. Each report is posted to the supplied Handler, so listener callbacks run on that
 * handler's thread rather than the download thread. run posts the start event first and then
 * exactly one of finish or error, decided by the result of FileUtils.downLoadFile. On failure, any
 * file left at the save path is deleted before the error is posted.
 */
package com.taltevo.android.modual.activity;

import android.os.Handler;

import com.taltevo.android.tools.FileUtils;

import java.io.File;

public class DownLoadThread extends Thread {

    private String mDownloadUrl = null;
    private String mLocalSavePath = null;
    private Handler mHandler;
    private FileDownloadListener mFileDownloadListener;

    public DownLoadThread(Handler handler, String dUrl, String sPath
            , FileDownloadListener fileDownloadListener) {
        this.mHandler = handler;
        this.mDownloadUrl = dUrl;
        this.mLocalSavePath = sPath;
        this.mFileDownloadListener = fileDownloadListener;
    }

    public void run() {
        notifyDownloadStart();
        if (FileUtils.downLoadFile(mDownloadUrl,mLocalSavePath)) {
            notifyDownloadFinish();
        } else {
            // Removing a partial file means a failed download leaves nothing at the save path that
            // could be mistaken for a complete file.
            File file = new File(mLocalSavePath);
            if (file.exists()) {
                file.delete();
            }
            notifyDownloadError();
        }
    }

    /**
     * The listener is checked for null when the posted Runnable runs, not when it is posted; the
     * finish and error notifiers below work the same way.
     */
    private void notifyDownloadStart(){
        mHandler.post(new Runnable() {
                          public void run() {
                              if(mFileDownloadListener != null){
                                  mFileDownloadListener.onDownloadStart();
                              }
                          }
                      }
        );
    }

    private void notifyDownloadFinish(){
        mHandler.post(new Runnable() {
                          public void run() {
                              if(mFileDownloadListener != null){
                                  mFileDownloadListener.onDownloadFinish();
                              }
                          }
                      }
        );
    }

    private void notifyDownloadError(){
        mHandler.post(new Runnable() {
                          public void run() {
                              if(mFileDownloadListener != null){
                                  mFileDownloadListener.onDownloadError();
                              }
                          }
                      }
        );
    }


    public interface FileDownloadListener{
        /**
         * 文件下载开始。该方法在Handler所处线程中回调。
         */
        public void onDownloadStart();
        /**
         * 文件下载完成。该方法在Handler所处线程中回调。
         */
        public void onDownloadFinish();
        /**
         * 文件下载失败。该方法在Handler所处线程中回调。
         */
        public void onDownloadError();
    }
}
