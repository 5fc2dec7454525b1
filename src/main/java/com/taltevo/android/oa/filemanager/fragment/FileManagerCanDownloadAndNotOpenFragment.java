/*
 * Shows a file's icon, name and size and, for a type the server cannot open, provides a plain copy
 * for an external app to open. If a cache copy keyed by the file URI exists, downloadSuccess
 * decrypts it back to the plain file on the thread pool and then enables the open button.
 * Otherwise the retry panel appears, and its click starts a DownloadJob. After a download, a pool
 * job runs XorCryptUtli.encryptAtomically into the cache and then follows the same downloadSuccess
 * path. mViewDestroyed is shared between the main thread and pool jobs, so late work skips dead
 * views and still removes the plain file.
 */
package com.taltevo.android.oa.filemanager.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.core.threadpool.Future;
import com.taltevo.android.core.threadpool.FutureListener;
import com.taltevo.android.core.threadpool.ThreadPool;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.oa.filemanager.DownloadJob;
import com.taltevo.android.oa.filemanager.FileManagerConstants;
import com.taltevo.android.oa.filemanager.utils.FileManagerUtil;
import com.taltevo.android.oa.filemanager.utils.XorCryptUtli;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.vendor.modual.attachment.utils.DownLoadThread;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;

import java.io.File;

/**
 * 下载附件
 * 该附件用户可下载，但不能在服务端打开的类型
 */
public class FileManagerCanDownloadAndNotOpenFragment extends BaseFragment implements DownLoadThread.FileDownloadListener{

    /** 系统是否可以下载 */
    private boolean mDownloadPermission;
    private long mFileId;
    private long mCatalogId;
    private String mFileName;
    private String mFileIconUrl;
    private String mFileUrl;
    private String mFileUri;
    private long mFileSize;
    private long mFileCreateTime;

    private LinearLayout mLlFileManagerContent;
    private NetworkImageView mIvFileManagerIcon;
    private TextView mTvFileManagerName;
    private TextView mTvFileManagerSize;
    private LinearLayout mLlFileManagerDownload;
    private TextView mTvFileManagerDownloadHint;
    private TextView mTvFileManagerDownloadOpen;
    private LinearLayout mLlFileManagerLoading;
    private TextView mTvFileManagerLoadingHint;
    private ProgressBar mPbFileManagerLoadingProgress;
    private LinearLayout mLlFileManagerFailure;
    private TextView mTvFileManagerFailureHint;
    private TextView mTvFileManagerFailureRetry;

    private Handler mHandler;
    /**
     * Plain file opened by the external app. It is rebuilt from the cache copy whenever the view
     * is created and is deleted in onDestroyView.
     */
    private String mFilePath;
    /**
     * Cache copy named by FileManagerUtil.getKeyByUri(mFileUri); whether it exists decides between
     * decrypting and offering a download.
     */
    private String mCachePath;
    /**
     * Volatile because pool jobs read it while the main thread writes it. It is reset in
     * onViewCreated so a recreated view starts out live.
     */
    private volatile boolean mViewDestroyed;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_filemanager_can_download_and_not_open, null);

        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be cleared before initData, which may start a decrypt job that checks this flag.
        mViewDestroyed = false;
        parseArgument();

        initViews();
        initLisnter();
        initData();
    }

    @Override
    public void onDestroyView() {
        RestRequestManager.cancelAll(toString());
        super.onDestroyView();

        // The flag is set before the delete, so a decrypt job that finishes afterwards sees it and
        // deletes its own output.
        mViewDestroyed = true;
        // Removes the plain copy when the view goes away; the cache copy is kept for the next
        // visit.
        File file = new File(mFilePath);
        if(file.exists()) file.delete();
    }

    /**
     * 解析参数
     */
    private void parseArgument(){
        Bundle arguments = getArguments();
        // Without arguments every field keeps its default (false, 0 or null); the keys must match
        // the sender's spelling exactly.
        if(arguments != null){
            mDownloadPermission = arguments.getBoolean("download_permision");
            mFileId = arguments.getLong("file_id", 0);
            mCatalogId = arguments.getLong("catalog_id", 0);
            mFileName = arguments.getString("file_name");
            mFileIconUrl = arguments.getString("file_icon_url");
            mFileUrl = arguments.getString("file_url");
            mFileUri = arguments.getString("file_uri");
            mFileSize = arguments.getLong("file_size", 0);
            mFileCreateTime = arguments.getLong("file_create_time", 0);
        }
    }

    /**
     * 初始化视图
     */
    private void initViews(){
        mLlFileManagerContent = (LinearLayout) findViewById(R.id.linear_filemanager_content);
        mIvFileManagerIcon = (NetworkImageView) findViewById(R.id.iv_filemanager_icon);
        mTvFileManagerName = (TextView) findViewById(R.id.tv_filemanager_name);
        mTvFileManagerSize = (TextView) findViewById(R.id.tv_filemanager_size);
        mLlFileManagerDownload = (LinearLayout) findViewById(R.id.linear_filemanager_download);
        mTvFileManagerDownloadHint = (TextView) findViewById(R.id.tv_filemanager_download_hint);
        mTvFileManagerDownloadOpen = (TextView) findViewById(R.id.tv_filemanager_download_open);
        mLlFileManagerLoading = (LinearLayout) findViewById(R.id.linear_filemanager_loading);
        mTvFileManagerLoadingHint = (TextView) findViewById(R.id.tv_filemanager_loading_hint);
        mPbFileManagerLoadingProgress = (ProgressBar) findViewById(R.id.pb_filemanager_loading_progress);
        mLlFileManagerFailure = (LinearLayout) findViewById(R.id.linear_filemanager_failure);
        mTvFileManagerFailureHint = (TextView) findViewById(R.id.tv_filemanager_failure_hint);
        mTvFileManagerFailureRetry = (TextView) findViewById(R.id.tv_filemanager_failure_retry);
    }

    /**
     * 初始化监听器
     */
    private void initLisnter(){

    }

    /**
     * 初始化数据
     */
    private void initData(){
        // Starts the bar at 1 of 100 until onDownloadStart and onDownloadSize replace these
        // values.
        mTvFileManagerLoadingHint.setText("正在加载 1%");
        mPbFileManagerLoadingProgress.setMax(100);
        mPbFileManagerLoadingProgress.setProgress(1);

        RequestManager.applyPortrait(mIvFileManagerIcon, R.drawable.filemanagement_preview_default, mFileIconUrl);
        mTvFileManagerName.setText(mFileName);
        mTvFileManagerSize.setText(FileManagerUtil.formatSize(mFileSize));
        // Created on the main thread, so Runnables posted from pool jobs run there and may touch
        // views.
        mHandler = new Handler();
        mFilePath = FileManagerConstants.FILE_MANAGER_EXTERNAL_CACHE_PATH + File.separator + baseName(mFileName);
        mCachePath = FileManagerConstants.FILE_MANAGER_EXTERNAL_STORAGE_DIRECTORY_CACHE_PATH + File.separator + FileManagerUtil.getKeyByUri(mFileUri);
        File cacheFile = new File(mCachePath);
        // On a cache hit the file is decrypted locally. On a miss the failure panel appears, and
        // its retry button also starts the first download.
        if(cacheFile.exists()){
            downloadSuccess();
        } else {
            downloadUI();
        }
    }

    /**
     * 解密
     */
    private void decyptFile(){
        FileManagerConstants.FILE_MANAGER_THREAD_POOL.submit(new ThreadPool.Job<String>() {
            @Override
            public String run(ThreadPool.JobContext jc) {
                File file = new File(mFilePath);
                File cacheFile = new File(mCachePath);
                XorCryptUtli.decrypt(cacheFile , file);
                // If the view was destroyed during decryption, the plain file written after
                // onDestroyView's delete is removed here.
                if(mViewDestroyed && file.exists()) file.delete();
                return null;
            }
        }, new FutureListener<String>() {
            @Override
            public void onFutureDone(Future<String> future) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Views are touched only while the view still exists; the button stays
                        // disabled from downloadSuccess until this point.
                        if(!mViewDestroyed) mTvFileManagerDownloadOpen.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * 已经下载
     */
    private void downloadSuccess(){
        // Disabled first, so the open button cannot launch a file that is still being written.
        mTvFileManagerDownloadOpen.setEnabled(false);
        decyptFile();

        // Each panel switch sets all three panels, so exactly one of download, loading and failure
        // is visible.
        mLlFileManagerDownload.setVisibility(View.VISIBLE);
        mLlFileManagerLoading.setVisibility(View.GONE);
        mLlFileManagerFailure.setVisibility(View.GONE);
        // Each call sets a fresh listener, which replaces any earlier one on the same button.
        mTvFileManagerDownloadOpen.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                openFile(new File(mFilePath));
            }
        });
    }

    /**
     * 打开文件
     */
    private void openFile(File file){
        try {
            Intent intent = new Intent();
            // NEW_TASK lets the viewer start in its own task. The MIME type from FileManagerUtil
            // decides which apps can take the intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            String type = FileManagerUtil.getMIMEType(file);
            intent.setDataAndType(Uri.fromFile(file), type);
            startActivity(intent);
        }catch (ActivityNotFoundException ae){
            ToastManager.show(getContext(), "未找到相关应用");
        }
    }

    /**
     * Keeps only the last path segment, so "/a/b/plan.xlsx" becomes "plan.xlsx"; null stays null.
     */
    private static String baseName(String name) {
        return name == null ? null : new File(name).getName();
    }

    /**
     * 立即下载
     */
    private void download(){
        // Switches to the loading panel before the job is submitted, so progress updates have
        // somewhere to show.
        mLlFileManagerDownload.setVisibility(View.GONE);
        mLlFileManagerLoading.setVisibility(View.VISIBLE);
        mLlFileManagerFailure.setVisibility(View.GONE);
        FileManagerConstants.FILE_MANAGER_THREAD_POOL.submit(new DownloadJob(mHandler, mFileUrl, mFilePath, this));
    }

    /**
     * 开始下载
     */
    @Override
    public void onDownloadStart() {
        // Resets the bar to zero until the first onDownloadSize call supplies the real length.
        mPbFileManagerLoadingProgress.setMax(0);
        mPbFileManagerLoadingProgress.setProgress(0);
    }

    /**
     * 下载成功
     */
    @Override
    public void onDownloadFinish() {

        // The plain file is kept here because the external app needs it; downloadSuccess then
        // decrypts the cache copy over it.
        FileManagerConstants.FILE_MANAGER_THREAD_POOL.submit(new ThreadPool.Job<String>() {
            @Override
            public String run(ThreadPool.JobContext jc) {
                File file = new File(mFilePath);
                File cacheFile = new File(mCachePath);
                // A failed encryption returns null, which the listener below turns into
                // onDownloadError.
                if(!XorCryptUtli.encryptAtomically(file, cacheFile)){
                    return null;
                }
                return mCachePath;
            }
        }, new FutureListener<String>() {
            @Override
            public void onFutureDone(Future<String> future) {
               final String path = future.get();
               // Posted through mHandler so that downloadSuccess and onDownloadError change views
               // on the main thread.
               mHandler.post(new Runnable() {
                   @Override
                   public void run() {
                       if(path != null){
                           downloadSuccess();
                       } else {
                           onDownloadError();
                       }
                   }
               });
            }
        });
    }

    /**
     * 下载失败
     */
    @Override
    public void onDownloadError() {
        // A failed download or a failed cache step returns the user to the retry panel with a
        // toast.
        ToastManager.show(getContext(),"下载失败");
        downloadUI();
    }

    /**
     * 显示重试下载界面
     */
    public void downloadUI(){
        // Also the first screen when no cache copy exists, because initData calls this method on a
        // cache miss.
        mLlFileManagerDownload.setVisibility(View.GONE);
        mLlFileManagerLoading.setVisibility(View.GONE);
        mLlFileManagerFailure.setVisibility(View.VISIBLE);
        mTvFileManagerFailureRetry.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                download();
            }
        });
    }

    /**
     * 实时更新进度条
     */
    @Override
    public void onDownloadSize(int size, int contentLength) {
        mPbFileManagerLoadingProgress.setMax(contentLength);
        mPbFileManagerLoadingProgress.setProgress(size);
        // Whole-number percentage of bytes received, so 750 of 1000 shows 75%. The 100L keeps size
        // times 100 in long range for files over about 21 MB.
        mTvFileManagerLoadingHint.setText("正在加载 " + String.format("%d", (int) (size * 100L / contentLength)) + "%");
    }
}
