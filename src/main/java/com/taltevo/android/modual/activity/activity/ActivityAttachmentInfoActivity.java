/*
 * Shows one activity attachment, passed in as JSON, and lets the user download it into app storage
 * and then view or open it. initData maps the attachment name to a file in
 * FileManager.getFilesDir, and initViews treats an already existing file as downloaded. The single
 * button's label comes from updateButton, which reads mIsDownloadFinish and mIsDownloading; the
 * DownLoadThread callbacks and the cancel paths set them, while mIsCanceled only silences the
 * error toast after a cancel. Leaving through back or home during a download asks for
 * confirmation, then interrupts the thread and deletes the partial file before finishing.
 */
package com.taltevo.android.modual.activity.activity;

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
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.gallery.ImageViewerActivity;
import com.taltevo.android.gallery.module.Image;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.modual.activity.DownLoadThread;
import com.taltevo.android.rest.activity.DownloadActivityAttachmentRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.AttachmentUtils;
import com.taltevo.android.tools.FileUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.android.volley.vendor.tools.ToastManager;
import com.taltevo.rest.activity.ActivityAttachmentDTO;
import com.taltevo.rest.activity.DownloadActivityAttachmentCommand;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class ActivityAttachmentInfoActivity extends BaseFragmentActivity {

    /**
     * Intent extra holding the ActivityAttachmentDTO serialized by GsonHelper; parseArguments
     * reads it back.
     */
    private static final String KEY_ACTIVITYATTACHMENT = "activity_attachment";

    private ActivityAttachmentDTO mActivityAttachmentDTO;
    /**
     * Created in initData on the thread running onCreate; passed to DownLoadThread and used to
     * post the finish step back after the background cleanup.
     */
    private Handler mHandler;
    /**
     * Target file inside the app files dir. It stays null when the DTO or its name is missing or
     * the path fails resolveAttachmentFile, and then a click only shows the invalid-url toast.
     */
    private File mAttachment;
    private DownLoadThread mDownLoadThread;
    /**
     * True once the file is known to be complete, either found on disk at start or reported by
     * onDownloadFinish; it keeps interruptDownloadAndDeleteFile from deleting a finished file.
     */
    private boolean mIsDownloadFinish;
    private boolean mIsDownloading;
    /**
     * Set before any interrupt, so an onDownloadError raised afterwards shows no failure toast.
     */
    private boolean mIsCanceled;

    private ImageView mIvAttachmentType;
    private TextView mTvAttachmentName;
    private Button mBtnView;

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.btn_view:
                    // 1. 如果还在下载，不作任何事情
                    if (mIsDownloading) {
                        break;
                    }

                    // 2. 如果文件存在，则直接查看
                    if (mAttachment != null && mAttachment.exists()) {
                        viewAttachment();
                        break;
                    }

                    // 3. 如果contentUrl存在，新起一线程开始下载
                    if (mActivityAttachmentDTO != null && mAttachment != null && !Utils.isNullString(mActivityAttachmentDTO.getContentUrl())) {
                        downloadFile();
                    } else {
                        ToastManager.show(ActivityAttachmentInfoActivity.this, R.string.invalid_url);
                    }
                    break;
            }
        }
    };

    /**
     * Serializes the DTO into the KEY_ACTIVITYATTACHMENT extra so parseArguments can rebuild it.
     */
    public static void actionActivity(Context context, ActivityAttachmentDTO activityAttachmentDTO) {
        Intent intent = new Intent();
        intent.setClass(context, ActivityAttachmentInfoActivity.class);
        intent.putExtra(KEY_ACTIVITYATTACHMENT, GsonHelper.toJson(activityAttachmentDTO));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_attachments_info);
        // Order matters: initData needs the parsed DTO, and initViews needs mAttachment to mark an
        // existing file finished.
        parseArguments();
        initData();
        initViews();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isDealt = false;
        int id = item.getItemId();
        // The toolbar up arrow and the back key in onKeyDown both go through onBack, so leaving
        // mid-download asks first on either path.
        if (id == android.R.id.home) {
            onBack();
            isDealt = true;
        } else {
            isDealt = super.onOptionsItemSelected(item);
        }
        return isDealt;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            isHandled = true;
        } else {
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }

    @Override
    protected void onDestroy() {
        // Stops a running download when the screen goes away and deletes any unfinished file.
        if (mDownLoadThread != null) {
            // Flagged before interrupting so the download's error callback stays silent.
            mIsCanceled = true;
            interruptDownloadAndDeleteFile();
        }
        super.onDestroy();
    }

    private void parseArguments() {
        Intent intent = getIntent();
        String activityAttachmentJson = intent.getStringExtra(KEY_ACTIVITYATTACHMENT);
        if (!Utils.isNullString(activityAttachmentJson)) {
            // If the extra is missing, the DTO stays null: no name is shown and a click gives the
            // invalid-url toast.
            mActivityAttachmentDTO = GsonHelper.fromJson(activityAttachmentJson, ActivityAttachmentDTO.class);
        }
    }

    private void initData() {
        mHandler = new Handler();
        if (mActivityAttachmentDTO != null && !Utils.isNullString(mActivityAttachmentDTO.getName())) {
            // Wrapping the name in new File(...).getName() keeps only its last path segment, so a
            // name like docs/report.pdf becomes report.pdf directly under the files dir.
            mAttachment = resolveAttachmentFile(new File(FileManager.getFilesDir(this), new File(mActivityAttachmentDTO.getName()).getName()));
        }
    }

    /**
     * Returns the file only when its canonical parent equals the canonical form of its own parent
     * directory, otherwise null. For a name of "..", the path files/.. canonicalizes to the files
     * dir's parent, whose parent is not the files dir, so null comes back. An IOException from
     * canonicalization also yields null.
     */
    private File resolveAttachmentFile(File file) {
        File dir = file.getParentFile();
        if (dir == null) {
            return null;
        }
        try {
            File parent = file.getCanonicalFile().getParentFile();
            if (parent != null && parent.equals(dir.getCanonicalFile())) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initViews() {
        mIvAttachmentType = (ImageView) findViewById(R.id.iv_attachment_type);
        mTvAttachmentName = (TextView) findViewById(R.id.tv_attachment_name);
        mBtnView = (Button) findViewById(R.id.btn_view);

        if (mActivityAttachmentDTO != null && !Utils.isNullString(mActivityAttachmentDTO.getName())) {
            mTvAttachmentName.setText(mActivityAttachmentDTO.getName());
            mIvAttachmentType.setBackgroundResource(AttachmentUtils.getAttachmentTypeImageResId(mActivityAttachmentDTO.getName()));
        }

        // check whether the file already exists in app storage
        if (mAttachment != null && mAttachment.exists()) {
            // An existing file counts as a finished download, so the button offers view or open
            // without downloading again.
            mIsDownloadFinish = true;
        }
        updateButton();
    }

    private void initListeners() {
        mBtnView.setOnClickListener(mMildClickListener);
    }

    /**
     * 返回上一页
     */
    private void onBack() {
        // 1. 如果返回时文件没有下载完成，则删除下载的文件
        if (mIsDownloading && !mIsDownloadFinish) {
            deleteTempFileAndFinish();
        } else {
            finish();
        }
    }

    /**
     * 显示下载/打开按钮
     */
    private void updateButton() {
        if (mIsDownloadFinish) {
            // mAttachment is non-null here, because mIsDownloadFinish is only set once the file
            // exists or a download into it has finished.
            if(AttachmentUtils.isAttachmentImage(mAttachment.getName())) {
                mBtnView.setText(R.string.view);
            } else {
                mBtnView.setText(R.string.open_with_other_apps);
            }
            return;
        }

        if (mIsDownloading) {
            mBtnView.setText(R.string.downloading);
        } else {
            // fileSize is divided by 1024 as an int, so K is a whole number. 3,500,000 bytes give
            // 3417 K, which exceeds 1024 and becomes 3417 / 1024 = 3.3369, shown as 3.34M. Under
            // 1024 bytes the result is 0 and the plain download label is used.
            float attachmentFileSizeAsK = 0;
            if (mActivityAttachmentDTO != null && mActivityAttachmentDTO.getFileSize() != null) {
                attachmentFileSizeAsK = mActivityAttachmentDTO.getFileSize().intValue() / 1024;
            }
            if (attachmentFileSizeAsK == 0) {
                mBtnView.setText(R.string.download);
            } else if (attachmentFileSizeAsK > 1024) {
                float attachmentFileSizeAsM = attachmentFileSizeAsK / 1024;
                DecimalFormat decimalFormat = new DecimalFormat("#.##");
                mBtnView.setText(getString(R.string.download_with_file_size, String.valueOf(decimalFormat.format(attachmentFileSizeAsM)) + "M"));
            } else {
                DecimalFormat decimalFormat = new DecimalFormat("#.##");
                mBtnView.setText(getString(R.string.download_with_file_size, String.valueOf(decimalFormat.format(attachmentFileSizeAsK)) + "K"));
            }
        }
    }

    /**
     * 下载文件
     */
    private void downloadFile() {
        // Drops any earlier thread first, so only one DownLoadThread is kept and started for
        // mAttachment.
        if (mDownLoadThread != null) {
            mDownLoadThread.interrupt();
            mDownLoadThread = null;
        }
        mDownLoadThread = new DownLoadThread(mHandler, mActivityAttachmentDTO.getContentUrl(), mAttachment.getAbsolutePath(), new DownLoadThread.FileDownloadListener() {
            @Override
            public void onDownloadStart() {
                // Counts the download on the server as soon as it starts, before the file
                // completes.
                addAttachmentDownloadNumToServer();
                mIsDownloading = true;
                mIsDownloadFinish = false;
                updateButton();
            }

            @Override
            public void onDownloadFinish() {
                mIsDownloadFinish = true;
                mIsDownloading = false;
                updateButton();
                // Images open in the viewer and this screen closes; other types stay here with the
                // open-with-other-apps label.
                if(AttachmentUtils.isAttachmentImage(mAttachment.getName())) {
                    viewAttachment();
                    finish();
                }
            }

            @Override
            public void onDownloadError() {
                mIsDownloadFinish = false;
                mIsDownloading = false;
                updateButton();
                if (!mIsCanceled) {
                    ToastManager.show(ActivityAttachmentInfoActivity.this, R.string.download_failed);
                }
            }
        });
        mDownLoadThread.start();
    }

    /**
     * 删除下载的临时文件并且退出
     */
    private void deleteTempFileAndFinish() {
        new AlertDialog.Builder(ActivityAttachmentInfoActivity.this)
                .setMessage(R.string.activity_confirm_to_exit_while_downloading)
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Interrupting and deleting run on a separate thread behind the progress
                        // indicator; hiding it and finishing are posted back through mHandler to
                        // the thread that created it.
                        showProgress();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mIsCanceled = true;
                                interruptDownloadAndDeleteFile();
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
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * 下载中断，删除下载了一半的文件
     */
    private void interruptDownloadAndDeleteFile() {
        if (mDownLoadThread != null) {
            mDownLoadThread.interrupt();
            mDownLoadThread = null;
        }
        // Only an unfinished file is removed, so a completed download stays for the next visit,
        // where initViews finds it.
        if (!mIsDownloadFinish && mAttachment != null) {
            // 删除下载了一半的文件
            mAttachment.delete();
        }
    }

    /**
     * 将下载次数加1，告知服务器记录附件下载总数
     */
    private void addAttachmentDownloadNumToServer() {
        // Skipped when no DTO was parsed; the command pairs the activity id with the attachment
        // id.
        if (mActivityAttachmentDTO != null) {
            DownloadActivityAttachmentCommand cmd = new DownloadActivityAttachmentCommand();
            cmd.setActivityId(mActivityAttachmentDTO.getActivityId());
            cmd.setAttachmentId(mActivityAttachmentDTO.getId());
            DownloadActivityAttachmentRequest request = new DownloadActivityAttachmentRequest(this, cmd);
            executeRequest(request.call());
        }
    }

    /**
     * View Attachment
     */
    private void viewAttachment() {
        // Images go to ImageViewerActivity with their name and path; every other type is handed to
        // FileUtils.openFile.
        if(AttachmentUtils.isAttachmentImage(mAttachment.getName())) {
            ImageViewerActivity.activeActivity(this, new Image(mAttachment.getName(), mAttachment.getPath()));
        } else {
            FileUtils.openFile(this, mAttachment);
        }
    }

}
