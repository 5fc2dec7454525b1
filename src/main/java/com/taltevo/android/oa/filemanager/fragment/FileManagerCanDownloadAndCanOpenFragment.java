/*
 * Shows a download progress screen for a file the server side can open, then hands over to
 * FileManagerOpenFileFragment. onViewCreated reads the arguments and builds two paths. If a cache
 * copy keyed by the file URI already exists, the file opens at once; otherwise a DownloadJob
 * writes the plain file and reports back through the FileDownloadListener methods. On finish, a
 * pool job runs XorCryptUtli.encryptAtomically into the cache path and deletes the plain file, and
 * the outcome is posted through mHandler to open the file or show the error page. Once the file is
 * open, the options menu offers a download item that decrypts the cache copy into the downloads
 * directory.
 */
package com.taltevo.android.oa.filemanager.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.oa.filemanager.DownloadJob;
import com.taltevo.android.oa.filemanager.FileManagerConstants;
import com.taltevo.android.oa.filemanager.utils.FileManagerUtil;
import com.taltevo.android.oa.filemanager.utils.XorCryptUtli;
import com.taltevo.android.vendor.modual.attachment.utils.DownLoadThread;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;

import java.io.File;

/**
 * 下载附件
 * 该附件用户可下载，用户可在服务端打开的类型
 */
public class FileManagerCanDownloadAndCanOpenFragment extends BaseFragment implements DownLoadThread.FileDownloadListener, Progress.Callback {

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

    private FrameLayout mFlFileManagerContainer;
    private FrameLayout mFllFileManagerContent;
    private LinearLayout mLlFileManagerPreview;
    private NetworkImageView mIvFileManagerIcon;
    private TextView mTvFileManagerHint;
    private ProgressBar mPbFileManagerProgress;
    private FrameLayout mFlFileManagerPreview;

    private Progress mProgress;

    private Handler mHandler;
    /**
     * Plain download target in the external cache directory, named by the base file name; it only
     * lives until encryptAtomically has run on it.
     */
    private String mFilePath;
    /**
     * Cache copy named by FileManagerUtil.getKeyByUri(mFileUri), so the same URI maps to the same
     * file on every visit; whether it exists decides if initData downloads at all.
     */
    private String mCachePath;
    /**
     * Set by openFile and read by onPrepareOptionsMenu, so the download item appears only after
     * the file is open.
     */
    private boolean isOpen = Boolean.FALSE;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_filemanager_can_download_and_can_open, null);

        return layout;
    }

    @Override
    public void onDestroyView() {
        // Cancels REST requests tagged with this fragment's toString() before the view is torn
        // down.
        RestRequestManager.cancelAll(toString());
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: initData reads the fields set by parseArgument and the views found by
        // initViews.
        parseArgument();

        initViews();
        initListener();
        initData();
    }

    /**
     * 解析参数
     */
    private void parseArgument(){
        Bundle arguments = getArguments();
        // Without arguments every field keeps its default (false, 0 or null). The key
        // "download_permision" must match the sender's spelling exactly.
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
        mFlFileManagerContainer = (FrameLayout) findViewById(R.id.frame_filemanager_container);
        mFllFileManagerContent = (FrameLayout) findViewById(R.id.frame_filemanager_content);
        mLlFileManagerPreview = (LinearLayout) findViewById(R.id.linear_filemanager_preview);
        mIvFileManagerIcon = (NetworkImageView) findViewById(R.id.iv_filemanager_icon);
        mTvFileManagerHint = (TextView) findViewById(R.id.tv_filemanager_hint);
        mPbFileManagerProgress = (ProgressBar) findViewById(R.id.pb_filemanager_progress);
        mFlFileManagerPreview = (FrameLayout) findViewById(R.id.frame_filemanager_to_open);

        mProgress = new Progress(getContext(), this);
        mProgress.attach(mFlFileManagerContainer, mFllFileManagerContent);
        // Called at once so the content is shown. Download progress is drawn by
        // mPbFileManagerProgress, and the Progress view only changes when onDownloadError calls
        // error().
        mProgress.loadingSuccess();
    }

    /**
     * 初始化监听器
     */
    private void initListener(){

    }

    /**
     * 初始化数据
     */
    private void initData(){
        RequestManager.applyPortrait(mIvFileManagerIcon, R.drawable.filemanagement_preview_default, mFileIconUrl);
        // Starts at 1 of a maximum of 100 until onDownloadSize replaces both values with byte
        // counts.
        mTvFileManagerHint.setText("正在加载 1%");
        mPbFileManagerProgress.setMax(100);
        mPbFileManagerProgress.setProgress(1);

        // Created here on the main thread, so Runnables posted from pool threads in
        // onDownloadFinish run on the main thread and may touch views.
        mHandler = new Handler();
        mFilePath = FileManagerConstants.FILE_MANAGER_EXTERNAL_CACHE_PATH + File.separator + baseName(mFileName);
        mCachePath = FileManagerConstants.FILE_MANAGER_EXTERNAL_STORAGE_DIRECTORY_CACHE_PATH + File.separator + FileManagerUtil.getKeyByUri(mFileUri);
        File cacheFile = new File(mCachePath);
        // A cache hit skips the network and opens the file straight away.
        if(cacheFile.exists()){
            openFile();
        } else {
            downloads();
        }

    }

    /**
     * 打开文件
     */
    private void openFile(){
        // Skipped once isFinishing() is true, so a result that arrives late adds no fragment.
        if(!isFinishing()){
            mLlFileManagerPreview.setVisibility(View.GONE);
            mFlFileManagerPreview.setVisibility(View.VISIBLE);
            FileManagerOpenFileFragment openFileFragment = new FileManagerOpenFileFragment();
            // The child receives the same argument bundle, so it sees the same keys parsed above.
            openFileFragment.setArguments(getArguments());
            getFragmentManager().beginTransaction().add(R.id.frame_filemanager_to_open, openFileFragment).show(openFileFragment).commit();
            // isOpen must be set before the menu is invalidated, because the refresh calls
            // onPrepareOptionsMenu, which reads it.
            isOpen = Boolean.TRUE;
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Keeps only the last path segment, so "docs/q3/report.pdf" becomes "report.pdf" and the file
     * lands directly in the target directory; null stays null.
     */
    private static String baseName(String name) {
        return name == null ? null : new File(name).getName();
    }

    /**
     * 下载
     */
    private void downloads(){
        // The job receives mHandler, the URL, the plain target path and this fragment as the
        // listener for its start, size, finish and error callbacks.
        FileManagerConstants.FILE_MANAGER_THREAD_POOL.submit(new DownloadJob(mHandler, mFileUrl, mFilePath, this));
    }

    @Override
    public void todoAfterEmpty() {

    }

    /**
     * Progress.Callback hook for the error page: it restores the content state and starts the
     * download again.
     */
    @Override
    public void todoAfterError() {
        mProgress.loadingSuccess();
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
        // Clears any earlier error page before the encryption step runs.
        mProgress.loadingSuccess();

        FileManagerConstants.FILE_MANAGER_THREAD_POOL.submit(new ThreadPool.Job<String>() {
            @Override
            public String run(ThreadPool.JobContext jc) {
                File file = new File(mFilePath);
                File cacheFile = new File(mCachePath);
                boolean encrypted = XorCryptUtli.encryptAtomically(file, cacheFile);
                // The plain file is removed whether or not encryption succeeded, so on success
                // only the cache copy is left.
                file.delete();
                if(!encrypted){
                    // A null result is how the listener below tells failure from success.
                    return null;
                }
                return mCachePath;
            }
        }, new FutureListener<String>() {
            @Override
            public void onFutureDone(Future<String> future) {
               final String path = future.get();
               // The outcome is posted through mHandler so openFile and onDownloadError change
               // views on the main thread.
               mHandler.post(new Runnable() {
                   @Override
                   public void run() {
                       if(path != null){
                           openFile();
                       } else {
                           onDownloadError();
                       }
                   }
               });
            }
        });
    }

    @Override
    public void onDownloadError() {
        mProgress.error(R.drawable.uikit_blankpage_error_interface_icon, "加载失败", "重新加载");
    }

    /**
     * 实时更新进度条
     */
    @Override
    public void onDownloadSize(int size, int contentLength) {
        // Max and progress are byte counts here. For size 512 of 2048 the hint reads 25%. The 100L
        // makes the product a long, so a size of 30,000,000 gives 3,000,000,000 without int
        // overflow.
        mPbFileManagerProgress.setMax(contentLength);
        mPbFileManagerProgress.setProgress(size);
        mTvFileManagerHint.setText("正在加载 " + String.format("%d", (int) (size * 100L / contentLength)) + "%");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_filemanager_download, menu);
        menu.findItem(R.id.menu_action_download);
    }

    /**
     * 点击下载：解密缓存文件到下载目录
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()){
            case R.id.menu_action_download:
                // The copy for the user takes the base file name inside the downloads directory;
                // the cache copy stays where it is.
                String downloadPath = FileManagerConstants.FILE_MANAGER_EXTERNAL_STORAGE_DIRECTORY_DOWNLOADS_PATH + File.separator + baseName(mFileName);
                File cacheFile = new File(mCachePath);
                File downloadFile = new File(downloadPath);
                boolean decrypt = XorCryptUtli.decrypt(cacheFile, downloadFile);
                if(decrypt){
                    // Asks the media scanner to index the new file so other apps can list it.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(downloadFile);
                    intent.setData(uri);
                    getContext().sendBroadcast(intent);
                    ToastManager.show(getContext(), "下载到 " + FileManagerConstants.FILE_MANAGER_EXTERNAL_STORAGE_DIRECTORY_DOWNLOADS_PATH);
                } else {
                    ToastManager.show(getContext(), "下载失败");
                }
                // The item counts as handled whether or not decryption worked; every other item
                // goes to the superclass.
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * 打开文件后显示下载菜单
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs again after openFile invalidates the menu, and only then is the download item made
        // visible.
        if (isOpen) {
            MenuItem item = menu.findItem(R.id.menu_action_download);
            item.setVisible(true);
        }else{
            menu.findItem(R.id.menu_action_download);
        }
    }
}
