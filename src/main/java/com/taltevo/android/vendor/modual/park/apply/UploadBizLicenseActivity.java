/*
 * Lets the user pick a photo from the album or the camera, previews it, uploads it, and on success
 * passes the result on to the next step. Tapping the container opens a bottom dialog, and
 * AvatarListener then sets a new temp file path, checks permission and launches PicturePicker,
 * either at once or later through onPermissionGranted. onActivityResult decodes that same file
 * into the preview. The next-step button uploads the file through UploadRequest, and its callbacks
 * collect the result in attachments and open UploadIDActivity with the incoming extras. A local
 * broadcast closes the screen.
 */
package com.taltevo.android.vendor.modual.park.apply;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.gallery.picturepicker.PicturePicker;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.tools.ImageUtils;
import com.taltevo.android.tools.PermissionUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.park.apply.adapter.TimelineAdapter;
import com.taltevo.android.vendor.modual.park.model.UploadAttachment;
import com.taltevo.android.volley.vendor.UploadRequest;
import com.taltevo.android.volley.vendor.UploadRestCallback;
import com.taltevo.android.volley.vendor.response.UploadRestResponse;
import com.taltevo.android.volley.vendor.tools.ToastManager;
import com.taltevo.rest.parking.ParkingRequestContentType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadBizLicenseActivity extends BaseFragmentActivity implements
        PermissionUtils.PermissionListener, UploadRestCallback {
    private static final String TAG = UploadBizLicenseActivity.class.getSimpleName();

    /**
     * Ids given to the two dialog items; AvatarListener compares item.id against them to choose
     * the camera or the album branch.
     */
    private static final int INDEX_CAMERA = 0;
    private static final int INDEX_ALBUM = 1;

    /**
     * Request codes passed to PermissionUtils.requestPermissions and switched on in
     * onPermissionGranted to resume the matching picker.
     */
    private static final int REQUEST_PERMISSION_FOR_STORAGE = 1;
    private static final int REQUEST_PERMISSION_FOR_CAMERA = 2;

    private LinearLayout mFrontContainer;
    private TextView mTvFront;
    private ImageView mImgFront;
    private TextView mBtnNextStep;
    private RecyclerView mRecyclerView;

    /**
     * Upload results are collected here until imgCount reaches zero and are then handed to
     * UploadIDActivity. The field is then pointed at a new list rather than cleared, so this class
     * never changes the list it passed on.
     */
    private ArrayList<UploadAttachment> attachments = new ArrayList<>();
    /**
     * Uploads still expected before moving on. It starts at 1, one successful upload drops it to 0
     * and triggers the hand-off, and it is then reset to 1.
     */
    private int imgCount = 1;

    /**
     * Path of the temp file the picker writes to. It is set before any picker launches and checked
     * for existence before both preview and upload.
     */
    private String mFrontImagePath;

    private BottomDialog mFrontBottomDialog;

    /**
     * Step position given to TimelineAdapter; it starts at 0 and this class never changes it.
     */
    private int mCurrent = 0;
    private List<String> mTimeline = new ArrayList<>();

    public static void actionActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, UploadBizLicenseActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_biz_license);

        initView();
        initListener();
        initReceiver();
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as long
     * as the activity.
     */
    private void initReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mPaySuccessReceiver,
                new IntentFilter("com.taltevo.android.kaitai.cshidai.upload.finish"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPaySuccessReceiver);
        super.onDestroy();
    }

    private void initView() {
        mFrontContainer = (LinearLayout) findViewById(R.id.front_container);
        mTvFront = (TextView) findViewById(R.id.tv_front);
        mImgFront = (ImageView) findViewById(R.id.img_front);
        mBtnNextStep = (TextView) findViewById(R.id.btn_next_step);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Horizontal row of the five step labels added below, drawn by TimelineAdapter with
        // position mCurrent.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mTimeline.add("营业执照");
        mTimeline.add("身份证");
        mTimeline.add("行驶证");
        mTimeline.add("驾驶证");
        mTimeline.add("完成");
        mRecyclerView.setAdapter(new TimelineAdapter(this, mCurrent, mTimeline));
    }

    private void initListener() {
        mFrontContainer.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View view) {
                // The dialog is built on the first tap and reused on every later tap.
                if (mFrontBottomDialog == null) {
                    ArrayList<BottomDialogItem> items = new ArrayList<>();
                    items.add(new BottomDialogItem(INDEX_ALBUM, R.string.picture_album));
                    items.add(new BottomDialogItem(INDEX_CAMERA, R.string.picture_camera));
                    mFrontBottomDialog = new BottomDialog(UploadBizLicenseActivity.this, items, new AvatarListener());
                }
                mFrontBottomDialog.show();
            }
        });
        mBtnNextStep.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View view) {
                // Rejects both an unset path and a path whose file was never written, for example
                // when a camera pick was cancelled after the temp path was chosen.
                if (Utils.isNullString(mFrontImagePath) || !new File(mFrontImagePath).exists()) {
                    ToastManager.show(UploadBizLicenseActivity.this, "请上传营业执照");
                } else {
                    // upload image
                    showProgress(getString(R.string.uploading));
                    UploadRequest request = new UploadRequest(UploadBizLicenseActivity.this, mFrontImagePath, UploadBizLicenseActivity.this);
                    request.setNeedCompress(true);
                    request.call();
                }
            }
        });
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Resumes the pick that AvatarListener could not start for lack of permission, reusing the
        // path it had already set.
        switch (requestCode) {
            case REQUEST_PERMISSION_FOR_STORAGE:
                PicturePicker.action(this, 0, PicturePicker.TYPE.TYPE_ALBUM, 0, 0, mFrontImagePath);
                break;
            case REQUEST_PERMISSION_FOR_CAMERA:
                PicturePicker.action(this, 0, PicturePicker.TYPE.TYPE_CAMERA, 0, 0, mFrontImagePath);
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Falls through to the superclass only when PermissionUtils.onRequestPermissionResult
        // returns false.
        if (!PermissionUtils.onRequestPermissionResult(requestCode, permissions, grantResults, this)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any OK result refreshes the preview from mFrontImagePath.
        // The existence check skips the refresh when no file was written there.
        if (resultCode == Activity.RESULT_OK) {
            if ((mFrontImagePath != null) && (new File(mFrontImagePath).exists())) {
                Bitmap frontBitmap = ImageUtils.decodeFile(new File(mFrontImagePath));
                mImgFront.setImageBitmap(frontBitmap);
                mImgFront.setVisibility(View.VISIBLE);
                mTvFront.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onUploadComplete(UploadRequest request, UploadRestResponse response) {
        // A null response only hides the progress; unlike onUploadFailed it shows no message and
        // adds nothing to attachments.
        if (response == null) {
            hideProgress();
        } else {
            hideProgress();
            String postUrl = response.getResponse().getUrl();
            String postUri = response.getResponse().getUri();
            UploadAttachment uploadAttachment = new UploadAttachment();
            // Tags the attachment with the BUSINESS_LICENSE code from ParkingRequestContentType,
            // with the returned url and uri beside it.
            uploadAttachment.type = ParkingRequestContentType.BUSINESS_LICENSE.getCode();
            uploadAttachment.url = postUrl;
            uploadAttachment.uri = postUri;
            attachments.add(uploadAttachment);

            imgCount--;
            ELog.d(TAG, "imgCount:" + imgCount);
            // On the last expected upload, forwards this screen's own intent extras together with
            // the collected attachments. It then resets the counter and the list so another tap on
            // next step starts over.
            if (imgCount == 0) {
                Intent intent = getIntent();
                UploadIDActivity.actionActivity(UploadBizLicenseActivity.this, intent.getExtras(), attachments);
                imgCount = 1;
                attachments = new ArrayList<>();
            }
        }
    }

    @Override
    public void onUploadFailed(UploadRequest request, String errDesc) {
        hideProgress();
        ToastManager.show(UploadBizLicenseActivity.this, R.string.upload_failed);
    }

    private class AvatarListener implements BottomDialog.OnBottomDialogClickListener {
        @Override
        public void onClick(BottomDialogItem item) {
            if(item.id != BottomDialog.INDEX_CANCEL){
                // Each choice gets a fresh timestamped name. Because later steps only test that
                // the file exists, reusing an old name could pass an earlier photo off as the new
                // one.
                File file = FileManager.getTempFile(TaltevoApp.getContext(), "parking_tmp_" + System.currentTimeMillis() + ".jpg");
                mFrontImagePath = file.toString();

                // Each branch asks for its permission first, and onPermissionGranted continues the
                // pick.
                if(item.id == INDEX_CAMERA){
                    if(!PermissionUtils.hasPermissionForCamera(UploadBizLicenseActivity.this)){
                        PermissionUtils.requestPermissions(UploadBizLicenseActivity.this, PermissionUtils.PERMISSION_CAMERA, null, null, REQUEST_PERMISSION_FOR_CAMERA);
                    } else {
                        PicturePicker.action(UploadBizLicenseActivity.this, 0, PicturePicker.TYPE.TYPE_CAMERA, 0, 0, mFrontImagePath);
                    }
                } else if(item.id == INDEX_ALBUM) {
                    if(!PermissionUtils.hasPermissionForStorage(UploadBizLicenseActivity.this)){
                        PermissionUtils.requestPermissions(UploadBizLicenseActivity.this, PermissionUtils.PERMISSION_STORAGE, null, null, REQUEST_PERMISSION_FOR_STORAGE);
                    } else {
                        PicturePicker.action(UploadBizLicenseActivity.this, 0, PicturePicker.TYPE.TYPE_ALBUM, 0, 0, mFrontImagePath);
                    }
                }

            }
        }
    }

    // 监听广播，关闭页面
    private BroadcastReceiver mPaySuccessReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
}
