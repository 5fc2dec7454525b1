/*
 * Shows one attachment passed in as JSON, downloads it into the app's files directory on request,
 * and then opens it, in the in-app image viewer for images or in another app for other types.
 * initData turns the attachment name into a local file and treats an existing file as already
 * downloaded. The button either views that file or starts a DownLoadThread, whose listener
 * callbacks flip mIsDownloading and mIsDownloadFinish and call updateButton to swap the button and
 * the progress bar. Leaving during a download asks for confirmation, then interrupts the thread
 * and deletes the partial file.
 */
package com.taltevo.android.vendor.modual.attachment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.gallery.ImageViewerActivity;
import com.taltevo.android.gallery.module.Image;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.AttachmentUtils;
import com.taltevo.android.tools.FileUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.attachment.utils.DownLoadThread;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.android.volley.vendor.tools.ToastManager;
import com.taltevo.rest.yellowPage.AttachmentDTO;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Description: 显示附件的activity
 */
public class AttachmentInfoActivity extends BaseFragmentActivity {

    private static final String TAG = AttachmentInfoActivity.class.getSimpleName();

    //参数类型
    private static final String KEY_ATTACHMENT = "attachment";
    /**
     * Key for the drawable shown as the file-type icon; parseArguments falls back to ic_file_other
     * when the extra is absent.
     */
    private static final String KEY_ATTACHMENT_IMAGE_RES_ID = "attachmentImageResId";

    //View
    private ImageView mIvAttachmentType;
    private TextView mTvAttachmentName;
    private Button mBtnView;
    private LinearLayout mProgressContainer;//进度条 整个View
    private ProgressBar mProgressBar;//进度条
    private TextView mTvProgress;//进度条百分比

    //参数
    private AttachmentDTO mAttachmentDTO;
    private int mResId;
    /**
     * Stays null when there is no DTO, the name is empty, or the name resolves outside the files
     * directory; the click handler then shows the invalid_url toast.
     */
    private File mAttachment;//当前附件文件
    private boolean mIsDownloading;//是否正在下载
    /**
     * Set before any interrupt so that an error callback arriving after a user cancel or onDestroy
     * does not show the download-failed toast.
     */
    private boolean mIsCanceled;//是否已取消下载
    /**
     * True either from the start, when the file already exists, or after onDownloadFinish;
     * interruptDownloadAndDeleteFile never deletes the file once this is set.
     */
    private boolean mIsDownloadFinish;//当前文件是否下载完成
    /**
     * Created in initData, handed to DownLoadThread, and used by the cancel worker thread to post
     * finish back to the thread that created it.
     */
    private Handler mHandler;
    private DownLoadThread mDownLoadThread;


    public static void actionActivity(Context context, AttachmentDTO commonAttachmentDTO, int attachmentTypeImageResId) {
        Intent intent = new Intent();
        intent.setClass(context, AttachmentInfoActivity.class);
        // The DTO travels as a JSON string extra; parseArguments turns it back into an
        // AttachmentDTO.
        intent.putExtra(KEY_ATTACHMENT, GsonHelper.toJson(commonAttachmentDTO));
        intent.putExtra(KEY_ATTACHMENT_IMAGE_RES_ID, attachmentTypeImageResId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachments_info);

        // Order matters: initViews and initData read mAttachmentDTO, and initData needs the views
        // because it sets the progress max and calls updateButton.
        parseArguments();
        initViews();
        initListeners();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home button goes through the same onBack as the hardware back key,
                // so both show the confirmation during a download.
                onBack();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // The back key is consumed here, so the default finish cannot bypass onBack's
        // confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        // Signals the download thread to stop when the page goes away and deletes any unfinished
        // file, so a reopened page does not take it for a finished download.
        if (mDownLoadThread != null) {
            mIsCanceled = true;
            interruptDownloadAndDeleteFile();
        }
        super.onDestroy();
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.btn_view:
                    // Clicks do nothing while downloading. Otherwise an existing file is opened; a
                    // resolved path plus a non-empty URL starts a download; anything else shows
                    // the invalid_url toast.
                    if (!mIsDownloading) {
                        if (mAttachment != null && mAttachment.exists()) {
                            viewAttachment();
                        } else if (mAttachment != null && mAttachmentDTO != null && !Utils.isNullString(mAttachmentDTO.getContentUrl())) {
                            downloadFile();//开始下载
                        } else {
                            ToastManager.show(AttachmentInfoActivity.this, R.string.invalid_url);
                        }
                    }
                    break;
            }
        }
    };

    //----------------------------------------util
    private void parseArguments() {
        String json = getIntent().getStringExtra(KEY_ATTACHMENT);
        mResId = getIntent().getIntExtra(KEY_ATTACHMENT_IMAGE_RES_ID, R.drawable.ic_file_other);
        // An absent or empty extra leaves mAttachmentDTO null, and every later use checks for
        // that.
        if (!Utils.isNullString(json)) {
            mAttachmentDTO = GsonHelper.fromJson(json, AttachmentDTO.class);
        }
    }

    private void initData() {
        //进度条最大值 文件大小
        if (mAttachmentDTO != null) {
            // The progress max is in bytes and comes from the DTO; onDownloadSize replaces it if
            // the reported total differs.
            mProgressBar.setMax(mAttachmentDTO.getFileSize());
        }
        mHandler = new Handler();
        if (mAttachmentDTO != null && !Utils.isNullString(mAttachmentDTO.getName())) {
            File filesDir = FileManager.getFilesDir(this);
            File attachment = new File(filesDir, mAttachmentDTO.getName());
            // The name comes from the server and is used as a child path; the canonical check
            // rejects names such as "../x" that resolve outside filesDir.
            if (isInsideDirectory(filesDir, attachment)) {
                mAttachment = attachment;
            }
        }
        // Any existing file with this name counts as a finished download, so the button shows view
        // or open text instead of download.
        if (mAttachment != null && mAttachment.exists()) {
            mIsDownloadFinish = true;
        }
        updateButton();
    }

    /**
     * Compares canonical paths and adds a trailing separator to the base, so "/data/files2/a" does
     * not match base "/data/files". The directory itself also returns false, and so does any
     * IOException.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void initViews() {
        mIvAttachmentType = (ImageView) findViewById(R.id.iv_attachment_type);
        mTvAttachmentName = (TextView) findViewById(R.id.tv_attachment_name);
        mBtnView = (Button) findViewById(R.id.btn_view);
        mProgressContainer = (LinearLayout) findViewById(R.id.linear_progress);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mTvProgress = (TextView) findViewById(R.id.tv_progress);


        //显示文件名
        if (mAttachmentDTO != null) {
            mTvAttachmentName.setText(mAttachmentDTO.getName());
        }
        mIvAttachmentType.setBackgroundResource(mResId);
    }

    private void initListeners() {
        mBtnView.setOnClickListener(mMildClickListener);
    }


    private void onBack() {
        // The dialog appears only mid-download; in every other state the page just finishes.
        if (mIsDownloading && !mIsDownloadFinish) {
            deleteTempFileAndFinish();
        } else {
            finish();
        }
    }

    /**
     * 更新按钮的状态
     */
    private void updateButton() {
        // Three states: finished shows the view or open button, downloading shows only the
        // progress row, and idle shows the download button with a size label.
        if (mIsDownloadFinish) {
            mProgressContainer.setVisibility(View.GONE);
            mBtnView.setVisibility(View.VISIBLE);
            // mAttachment is non-null here, because mIsDownloadFinish is set only after an
            // existence check or a download, and both require a resolved file.
            if (AttachmentUtils.isAttachmentImage(mAttachment.getName())) {
                mBtnView.setText(R.string.view);
            } else {
                mBtnView.setText(R.string.open_with_other_apps);
            }
        } else if (mIsDownloading) {
            mBtnView.setVisibility(View.GONE);
            mProgressContainer.setVisibility(View.VISIBLE);
        } else {
            mProgressContainer.setVisibility(View.GONE);
            mBtnView.setVisibility(View.VISIBLE);

            // The division by 1024 is integer division done before widening to float. For example
            // 2,621,440 bytes gives 2560, which is over 1024 and shows "2.5M"; 1,500 bytes gives 1
            // and shows "1K"; anything under 1024 bytes gives 0 and shows plain "download".
            float fileSize = mAttachmentDTO == null ? 0 : mAttachmentDTO.getFileSize() / 1024;

            if (fileSize == 0) {
                mBtnView.setText(R.string.download);
            } else if (fileSize > 1024) {
                // "#.##" keeps at most two decimals and drops trailing zeros.
                mBtnView.setText(getString(R.string.download_with_file_size, new DecimalFormat("#.##").format(fileSize / 1024) + "M"));
            } else {
                mBtnView.setText(getString(R.string.download_with_file_size, new DecimalFormat("#.##").format(fileSize) + "K"));
            }

        }
    }

    private void downloadFile() {
        if (mDownLoadThread != null) {
            // Any previous thread is interrupted first, so only one thread writes to the target
            // file.
            mDownLoadThread.interrupt();
            mDownLoadThread = null;
        }
        // Downloads the content URL straight to the final local path, so a partial file sits where
        // initData would later find it.
        mDownLoadThread = new DownLoadThread(mHandler, mAttachmentDTO.getContentUrl(), mAttachment.getAbsolutePath(), new DownLoadThread.FileDownloadListener() {

            @Override
            public void onDownloadStart() {
                //开始下载
                mIsDownloading = true;
                mIsDownloadFinish = false;
                updateButton();
            }

            @Override
            public void onDownloadFinish() {
                //下载结束后
                mIsDownloadFinish = true;
                mIsDownloading = false;
                updateButton();

                //如果是图片，直接查看->结束该页面->
                if (AttachmentUtils.isAttachmentImage(mAttachment.getName())) {
                    viewAttachment();
                    //结束
                    finish();
                }

            }

            @Override
            public void onDownloadError() {
                //下载错误
                mIsDownloadFinish = false;
                mIsDownloading = false;
                // After an error the button returns to its idle download text, which lets the user
                // retry.
                updateButton();
                if (!mIsCanceled) {
                    //如果不是取消，则显示下载失败
                    ToastManager.show(AttachmentInfoActivity.this, R.string.download_failed);
                }
            }

            @Override
            public void onDownloadSize(int downloadedSize, int totalSize) {
                //更新下载进度
                int max = mProgressBar.getMax();
                // The max is reset only when the reported total differs from the current one, for
                // example when the DTO size was wrong.
                if (max != totalSize) {
                    mProgressBar.setMax(totalSize);
                }
                mProgressBar.setProgress(downloadedSize);

                //设置百分比
                if (totalSize < downloadedSize) {
                    downloadedSize = totalSize;
                }
                double ret = downloadedSize / (totalSize * 1D);
                NumberFormat nf = java.text.NumberFormat.getPercentInstance();
                nf.setMaximumFractionDigits(0);
                mTvProgress.setText(nf.format(ret));

            }
        });
        // 启动线程下载
        mDownLoadThread.start();
    }

    /**
     * 点击取消下载后的操作
     */
    private void deleteTempFileAndFinish() {
        // Confirm shows a progress indicator, then interrupts and deletes on a worker thread and
        // posts hideProgress plus finish through mHandler. Cancel closes the dialog and the
        // download continues.
        new AlertDialog.Builder(this)
                .setMessage(R.string.activity_confirm_to_exit_while_downloading)
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Set before the interrupt so that the failure toast is
                                // suppressed.
                                mIsCanceled = true;
                                interruptDownloadAndDeleteFile();//中断下载并删除附件
                                // hideProgress and finish run through the handler instead of on
                                // this worker thread.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                        finish();
                                    }
                                });
                            }
                        }).start();
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * 取消下载，并且删除该文件
     */
    private void interruptDownloadAndDeleteFile() {
        //取消下载
        if (mDownLoadThread != null) {
            mDownLoadThread.interrupt();
            mDownLoadThread = null;
        }
        //删除文件
        if (!mIsDownloadFinish && mAttachment != null) {
            mAttachment.delete();
        }
    }

    private void viewAttachment() {
        if (AttachmentUtils.isAttachmentImage(mAttachment.getName())) {
            // Images go to the in-app viewer with their name and path; every other type is handed
            // to FileUtils.openFile.
            ImageViewerActivity.activeActivity(this, new Image(mAttachment.getName(),
                    mAttachment.getPath()));
        } else {
            //无法在应用内部打开，改用其他应用打开
            FileUtils.openFile(this, mAttachment);
        }
    }
}
