/*
 * Shown for a file that has no local copy yet. It fetches the file, stores it encrypted in the
 * cache, then hands off to FileManagerOpenFileFragment. initData checks for a cache file keyed by
 * the file's uri: if one exists it opens at once, otherwise it submits a DownloadJob that writes
 * the plain file to mFilePath and reports progress through the FileDownloadListener methods. When
 * the download finishes, a background job encrypts that file into the cache path and deletes the
 * plain copy. The result is posted back on mHandler, which either opens the file or shows an error
 * page through Progress. The error page's retry action calls downloads again.
 */
package com.taltevo.android.oa.filemanager.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.core.threadpool.Future;
import com.taltevo.android.core.threadpool.FutureListener;
import com.taltevo.android.core.threadpool.ThreadPool;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.oa.filemanager.DownloadJob;
import com.taltevo.android.oa.filemanager.FileManagerConstants;
import com.taltevo.android.oa.filemanager.utils.FileManagerUtil;
import com.taltevo.android.oa.filemanager.utils.XorCryptUtli;
import com.taltevo.android.vendor.modual.attachment.utils.DownLoadThread;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;

import java.io.File;

public class FileManagerNotDownloadAndCanOpenFragment extends BaseFragment implements Progress.Callback, DownLoadThread.FileDownloadListener {

    private Progress mProgress;

    private LinearLayout mLlFileManagerPreview;
    private NetworkImageView mIvFileManagerIcon;
    private TextView mTvFileManagerHint;
    private ProgressBar mPbFileManagerProgress;

    private FrameLayout mFlFileManagerPreview;
    private FrameLayout mFlFileManagerContainer;
    private FrameLayout mFllFileManagerContent;

    private Handler mHandler;

    private String mFilePath;  //解密后的文件路径
    private String mCachePath; //缓存路径

    //文件属性
    private boolean mDownloadPermission;
    /**
     * Read from the arguments, but only the name, icon url, url and uri are used here. The whole
     * argument bundle is forwarded to the open fragment.
     */
    private long mFileId;
    private long mCatalogId;
    private String mFileName;
    private String mFileIconUrl;
    private String mFileUrl;
    private String mFileUri;
    private long mFileCreateTime;
    private long mFileSize;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filemanager_not_download_and_can_open, null);
    }

    @Override
    public void onDestroyView() {
        RestRequestManager.cancelAll(toString());
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters. initData reads the fields set by parseArgument and writes to the views
        // found by initViews.
        parseArgument();
        initViews();
        initListener();
        initData();
    }

    private void parseArgument() {
        Bundle bundle = getArguments();
        if (null != bundle){
            mDownloadPermission = bundle.getBoolean("download_permision");
            mFileId = bundle.getLong("file_id");
            mCatalogId = bundle.getLong("catalog_id");
            mFileName = bundle.getString("file_name");
            mFileIconUrl = bundle.getString("file_icon_url");
            mFileUrl = bundle.getString("file_url");
            mFileUri = bundle.getString("file_uri");
            mFileSize = bundle.getLong("file_size");
            mFileCreateTime = bundle.getLong("file_create_time");
        }
    }

    private void initViews(){
        mFlFileManagerContainer = (FrameLayout) findViewById(R.id.frame_filemanager_container);
        mFllFileManagerContent = (FrameLayout) findViewById(R.id.frame_filemanager_content);

        mLlFileManagerPreview = (LinearLayout) findViewById(R.id.linear_filemanager_preview);
        mIvFileManagerIcon = (NetworkImageView) findViewById(R.id.iv_filemanager_icon);
        mTvFileManagerHint = (TextView) findViewById(R.id.tv_filemanager_hint);
        mPbFileManagerProgress = (ProgressBar) findViewById(R.id.pb_filemanager_progress);

        mFlFileManagerPreview = (FrameLayout) findViewById(R.id.frame_filemanager_to_open);

        mProgress = new Progress(getContext(), this);
        // Progress wraps the container and content frames. loadingSuccess shows the content so the
        // progress bar and hint are visible; error later swaps in a retry page.
        mProgress.attach(mFlFileManagerContainer, mFllFileManagerContent);
        mProgress.loadingSuccess();
    }

    private void initListener(){

    }
    
    private void initData() {
        RequestManager.applyPortrait(mIvFileManagerIcon, R.drawable.filemanagement_preview_default, mFileIconUrl);

        // Starts at 1% until the first size callback replaces both the maximum and the value.
        mTvFileManagerHint.setText("正在加载" + " " + 1 + "%");
        mPbFileManagerProgress.setMax(100);
        mPbFileManagerProgress.setProgress(1);

        mHandler = new Handler();

        // The encrypted cache is keyed by uri, so any file with the same uri reuses it. The plain
        // copy is named after the file name instead.
        mCachePath = FileManagerConstants.FILE_MANAGER_EXTERNAL_STORAGE_DIRECTORY_CACHE_PATH + "/" + FileManagerUtil.getKeyByUri(mFileUri);
        mFilePath = FileManagerConstants.FILE_MANAGER_EXTERNAL_CACHE_PATH + "/" + getLocalFileName(mFileName);

        File cacheFile = new File(mCachePath);
        // Only existence is checked; any file at the cache path is opened as is.
        if (cacheFile.exists()){
            openFile();
        }else{
            downloads();
        }
    }

    private void downloads(){
        // Every call submits a new job that writes to the same plain path. A retry starts the
        // download from the beginning.
        FileManagerConstants.FILE_MANAGER_THREAD_POOL.submit(new DownloadJob(mHandler, mFileUrl, mFilePath, this));
    }

    /**
     * Keeps only the last path segment. For example, "a/b/report.pdf" becomes "report.pdf". A null
     * name becomes "null" through String.valueOf. "." and ".." become "_" and "__", so the path
     * never names a directory.
     */
    private static String getLocalFileName(String fileName) {
        String name = new File(String.valueOf(fileName)).getName();
        if (".".equals(name) || "..".equals(name)) {
            name = name.replace('.', '_');
        }
        return name;
    }

    @Override
    public void todoAfterEmpty() {

    }

    @Override
    public void todoAfterError() {
        downloads();
    }

    @Override
    public void todoAfterNetworkBlocked() {

    }

    @Override
    public void onDownloadStart() {
    }

    @Override
    public void onDownloadFinish() {
        // Resets the Progress view to its content, which clears an error page shown by an earlier
        // failed attempt.
        mProgress.loadingSuccess();
        FileManagerConstants.FILE_MANAGER_THREAD_POOL.submit(new ThreadPool.Job<String>() {

            @Override
            public String run(ThreadPool.JobContext jc) {

                File file = new File(mFilePath);
                File cacheFile = new File(mCachePath);

                // The plain download is deleted whether or not encryption succeeded. A null result
                // tells the listener that it failed.
                boolean encrypted = XorCryptUtli.encryptAtomically(file, cacheFile);
                file.delete();
                if (!encrypted) {
                    return null;
                }

                return mCachePath;
            }
        }, new FutureListener<String>() {

            @Override
            public void onFutureDone(Future<String> future) {
                final String path = future.get();
                // Posting to mHandler, which initData created on the main thread, keeps openFile
                // and onDownloadError on that thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path != null) {
                            openFile();
                        } else {
                            onDownloadError();
                        }
                    }
                });
            }
        });
    }

    private void openFile(){
        if (!isFinishing()){
            FileManagerOpenFileFragment fragment = new FileManagerOpenFileFragment();
            // The open fragment gets the same arguments, so it rebuilds the same cache path and
            // file path from them. It is added through getFragmentManager, not the child manager,
            // into frame_filemanager_to_open.
            fragment.setArguments(getArguments());
            mLlFileManagerPreview.setVisibility(View.GONE);
            mFlFileManagerPreview.setVisibility(View.VISIBLE);
            getFragmentManager().beginTransaction().add(R.id.frame_filemanager_to_open, fragment).show(fragment).commit();
        }
    }

    @Override
    public void onDownloadError() {
        mProgress.error(R.drawable.uikit_blankpage_error_interface_icon, "加载失败", "重新加载");
    }

    @Override
    public void onDownloadSize(int downLoadedSize, int contentLength) {
        mPbFileManagerProgress.setMax(contentLength);
        mPbFileManagerProgress.setProgress(downLoadedSize);
        // The product is computed in long because an int can overflow: 30,000,000 bytes × 100 is
        // above 2,147,483,647. For example, 512 of 2048 bytes shows 25%.
        mTvFileManagerHint.setText("正在加载" + " " + String.format("%d", (long) downLoadedSize * 100 / contentLength) + "%");
    }
}
