/*
 * Decrypts a cached file to a plain copy, then embeds the viewer that
 * FileManagerUtil.newInstanceOpenFragment picks for that path as a child fragment. The fragment is
 * itself the pool job (run) and its listener (onFutureDone). onFutureDone waits 1000 ms on
 * mHandler before inserting the viewer. mViewDestroyed is shared between the pool thread and the
 * main thread. The plain copy is deleted either by run, when the view is already gone, or by
 * onDestroyView.
 */
package com.taltevo.android.oa.filemanager.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.core.threadpool.Future;
import com.taltevo.android.core.threadpool.FutureListener;
import com.taltevo.android.core.threadpool.ThreadPool;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.oa.filemanager.FileManagerConstants;
import com.taltevo.android.oa.filemanager.utils.FileManagerOpenListener;
import com.taltevo.android.oa.filemanager.utils.FileManagerUtil;
import com.taltevo.android.oa.filemanager.utils.XorCryptUtli;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;

import java.io.File;

public class FileManagerOpenFileFragment extends BaseFragment implements FutureListener<String>, ThreadPool.Job<String>, FileManagerOpenListener {

    private ImageView mIvFileManagerLoading;
    private TextView mTvFileManagerHint;

    private ProgressBar mPbFileManagerProgress;

    private NetworkImageView mIvFileManagerIcon;
    private LinearLayout mLlFileManagerLoading;

    private FrameLayout mFlFileManagerPreview;

    private String mCachePath; //缓存路径
    private String mFilePath;  //解密后的文件路径

    private Handler mHandler;

    /**
     * Volatile because it is written on the main thread and read by run on a pool thread.
     */
    private volatile boolean mViewDestroyed;

    //文件属性
    private boolean mDownloadPermission;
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
        return inflater.inflate(R.layout.fragment_filemanager_open_file, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parseArgument();
        initViews();
        initListener();
        initData();
    }

    @Override
    public void onDestroyView() {
        RestRequestManager.cancelAll(toString());
        // Set before the handler is cleared. A run still decrypting then deletes its output and
        // returns null, and removeCallbacksAndMessages drops a pending delayed swap.
        mViewDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();

        // Removes the decrypted copy, so only the encrypted cache remains after the view closes.
        File file = new File(mFilePath);

        if (file.exists()) {
            file.delete();
        }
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
        mLlFileManagerLoading = (LinearLayout) findViewById(R.id.linear_filemanger_loading);
        mIvFileManagerIcon = (NetworkImageView) findViewById(R.id.iv_filemanager_icon);
        mIvFileManagerLoading = (ImageView) findViewById(R.id.iv_filemanager_loading);
        mTvFileManagerHint = (TextView) findViewById(R.id.tv_filemanger_hint);
        mPbFileManagerProgress = (ProgressBar) findViewById(R.id.pb_filemanager_progress);
        mFlFileManagerPreview = (FrameLayout) findViewById(R.id.frame_filemanager_preview);

        Animation rotateAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        // The linear interpolator keeps the loading icon spinning at a constant speed.
        rotateAnim.setInterpolator(linearInterpolator);
        mIvFileManagerLoading.startAnimation(rotateAnim);
    }

    private void initListener(){

    }

    private void initData() {
        mHandler = new Handler();

        RequestManager.applyPortrait(mIvFileManagerIcon, R.drawable.filemanagement_preview_default, mFileIconUrl);

        mCachePath = FileManagerConstants.FILE_MANAGER_EXTERNAL_STORAGE_DIRECTORY_CACHE_PATH + "/" + FileManagerUtil.getKeyByUri(mFileUri);
        mFilePath = FileManagerConstants.FILE_MANAGER_EXTERNAL_CACHE_PATH + "/" + getLocalFileName(mFileName);

        mViewDestroyed = false;
        // The same object is submitted as both the job and its listener, so run's result comes
        // back to onFutureDone.
        FileManagerConstants.FILE_MANAGER_THREAD_POOL.submit(this, this);
    }

    private static String getLocalFileName(String fileName) {
        String name = new File(String.valueOf(fileName)).getName();
        if (".".equals(name) || "..".equals(name)) {
            name = name.replace('.', '_');
        }
        return name;
    }

    @Override
    public void onFutureDone(Future<String> future) {

        // The swap is done on mHandler 1000 ms later. If the view is destroyed first, the removed
        // callbacks mean it never runs.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String path = future.get();

                // A null or empty path means decryption failed or the view was destroyed. The
                // loading UI then stays on screen.
                if (!mViewDestroyed && !Utils.isNullString(path)) {
                    BaseFragment baseFragment = FileManagerUtil.newInstanceOpenFragment(path, FileManagerOpenFileFragment.this);

                    FragmentManager fragmentManager = getChildFragmentManager();

                    if (baseFragment != null && fragmentManager != null) {
                        Bundle bundle = baseFragment.getArguments();

                        if(bundle == null){
                            bundle = new Bundle();
                        }

                        // putAll lets this fragment's arguments override any same-named keys the
                        // viewer already set. commitAllowingStateLoss allows the commit even after
                        // the host's state has been saved.
                        bundle.putAll(getArguments());

                        baseFragment.setArguments(bundle);
                        fragmentManager.beginTransaction().replace(R.id.frame_filemanager_preview, baseFragment).show(baseFragment).commitAllowingStateLoss();
                        mFlFileManagerPreview.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, 1000);
    }

    @Override
    public String run(ThreadPool.JobContext jc) {
        File cacheFile = new File(mCachePath);
        File fileFile = new File(mFilePath);
        boolean decrypt = XorCryptUtli.decrypt(cacheFile, fileFile);

        if (mViewDestroyed) {
            fileFile.delete();
            return null;
        }

        return decrypt ? mFilePath : null;
    }

    @Override
    public void success() {

    }

    @Override
    public void failure() {

    }

    @Override
    public void unsupport() {

    }
}
