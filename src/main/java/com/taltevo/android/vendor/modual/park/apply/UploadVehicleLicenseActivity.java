/*
 * Lets the user pick front and back photos of a vehicle license, uploads both, and passes them on
 * as attachments to the next step of a parking application. Tapping a photo area records the side
 * in mRequestCode and shows a camera/album dialog. AvatarListener then assigns a fresh temp file
 * path and either asks for permission or launches PicturePicker; onActivityResult previews the
 * file. The next-step button uploads both files, and onUploadComplete counts the replies in
 * imgCount before starting UploadDriverLicenseActivity with the grown attachment list. A local
 * broadcast finishes the screen.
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
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.android.volley.vendor.tools.ToastManager;
import com.taltevo.rest.parking.ParkingConfigFlag;
import com.taltevo.rest.parking.ParkingLotDTO;
import com.taltevo.rest.parking.ParkingRequestContentType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadVehicleLicenseActivity extends BaseFragmentActivity implements PermissionUtils.PermissionListener, UploadRestCallback {
    /**
     * Tag for the debug log written in onUploadComplete.
     */
    private static final String TAG = UploadIDActivity.class.getSimpleName();

    /**
     * Ids of the bottom dialog items; AvatarListener compares item.id against them to choose
     * camera or album.
     */
    private static final int INDEX_CAMERA = 0;
    private static final int INDEX_ALBUM = 1;

    /**
     * Request codes passed to PicturePicker and returned in onActivityResult; mRequestCode holds
     * one of them to say which side is being picked.
     */
    private static final int REQUEST_CODE_FRONT_IMAGE = 0;
    private static final int REQUEST_CODE_BACK_IMAGE = 1;

    /**
     * Permission request codes that PermissionUtils hands back to onPermissionGranted to choose
     * camera or album.
     */
    private static final int REQUEST_PERMISSION_FOR_STORAGE = 1;
    private static final int REQUEST_PERMISSION_FOR_CAMERA = 2;

    /**
     * Temp file paths set before the picker is launched; the file may still not exist if picking
     * is cancelled, so later code checks File.exists.
     */
    private String mFrontImagePath;
    private String mBackImagePath;
    /**
     * Shared state: set by a container click and read later by AvatarListener and
     * onPermissionGranted, so the most recently tapped side decides where the picture goes.
     */
    private int mRequestCode;

    private BottomDialog mFrontBottomDialog;
    private BottomDialog mBackBottomDialog;

    /**
     * Replaced in onCreate by the list from the intent; this screen's uploads are appended after
     * the first mAttachmentCount entries.
     */
    private ArrayList<UploadAttachment> attachments = new ArrayList<>();

    /**
     * Number of attachments received from earlier steps.
     */
    private int mAttachmentCount;

    private TextView mTvFront;
    private TextView mTvBack;
    private ImageView mImgFront;
    private ImageView mImgBack;
    private TextView mBtnNextStep;

    private LinearLayout mFrontContainer;
    private LinearLayout mBackContainer;

    private RecyclerView mRecyclerView;

    /**
     * Uploads still pending in the current submit; each successful reply decrements it, and zero
     * means both sides are done.
     */
    private int imgCount = 2;

    /**
     * Timeline position given to TimelineAdapter; it starts at 1 and becomes 2 when the extra
     * first step is shown, e.g. five labels with position 2.
     */
    private int mCurrent = 1;

    private List<String> mTimeline = new ArrayList<>();

    /**
     * The bundle must carry a "json" extra with a ParkingLotDTO, because onCreate parses it
     * without a fallback; the list travels under "attachments".
     */
    public static void actionActivity(Context context, Bundle bundle, ArrayList<UploadAttachment> attachments) {
        Intent intent = new Intent(context, UploadVehicleLicenseActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("attachments", attachments);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_vehicle_license);
        initView();
        initListener();
        initReceiver();

        Intent intent = getIntent();
        attachments = intent.getParcelableArrayListExtra("attachments");
        // Recording the incoming size lets a repeated submit drop only the attachments this screen
        // added.
        mAttachmentCount = attachments.size();
        String json = intent.getStringExtra("json");
        ParkingLotDTO parkingLotDTO = GsonHelper.fromJson(json, ParkingLotDTO.class);
        // byteValue unboxes the flag so it can be compared with the config code; a match adds a
        // leading timeline step and shifts the current position.
        if (parkingLotDTO.getBusinessLicenseFlag().byteValue() == ParkingConfigFlag.SUPPORT.getCode()) {
            mCurrent++;
            mTimeline.add("营业执照");
        }
        mTimeline.add("身份证");
        mTimeline.add("行驶证");
        mTimeline.add("驾驶证");

        // Terminal label, always last in the timeline.
        mTimeline.add("完成");

        mRecyclerView.setAdapter(new TimelineAdapter(this, mCurrent, mTimeline));
    }

    private void initReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Listens for the upload-finish action so this screen closes when a later step broadcasts
        // it; onDestroy unregisters the same receiver instance.
        localBroadcastManager.registerReceiver(mPaySuccessReceiver, new IntentFilter("com.taltevo.android.kaitai.cshidai.upload.finish"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(mPaySuccessReceiver);
        super.onDestroy();
    }

    /**
     * 初始化控件对象
     */
    private void initView() {
        mFrontContainer = (LinearLayout) findViewById(R.id.front_container);
        mBackContainer = (LinearLayout) findViewById(R.id.back_container);
        mTvFront = (TextView) findViewById(R.id.tv_front);
        mTvBack = (TextView) findViewById(R.id.tv_back);
        mImgFront = (ImageView) findViewById(R.id.img_front);
        mImgBack = (ImageView) findViewById(R.id.img_back);
        mBtnNextStep = (TextView) findViewById(R.id.btn_next_step);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Horizontal layout so the timeline reads left to right.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * 初始化事件监听
     */
    private void initListener() {
        mFrontContainer.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // Set before the dialog shows so the shared AvatarListener knows which side the
                // choice applies to.
                mRequestCode = REQUEST_CODE_FRONT_IMAGE;
                // Each dialog is built once and reused; both use their own AvatarListener, which
                // reads mRequestCode at click time.
                if (mFrontBottomDialog == null) {
                    ArrayList<BottomDialogItem> items = new ArrayList<>();
                    items.add(new BottomDialogItem(INDEX_ALBUM, R.string.picture_album));
                    items.add(new BottomDialogItem(INDEX_CAMERA, R.string.picture_camera));

                    mFrontBottomDialog = new BottomDialog(UploadVehicleLicenseActivity.this, items, new AvatarListener());
                }
                mFrontBottomDialog.show();
            }
        });

        mBackContainer.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                mRequestCode = REQUEST_CODE_BACK_IMAGE;
                if (mBackBottomDialog == null) {
                    ArrayList<BottomDialogItem> items = new ArrayList<>();
                    items.add(new BottomDialogItem(INDEX_ALBUM, R.string.picture_album));
                    items.add(new BottomDialogItem(INDEX_CAMERA, R.string.picture_camera));

                    mBackBottomDialog = new BottomDialog(UploadVehicleLicenseActivity.this, items, new AvatarListener());
                }
                mBackBottomDialog.show();
            }
        });

        // 下一步
        mBtnNextStep.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // The front photo is checked first, so only one toast shows at a time; a path that
                // is set but has no file counts as missing.
                if (Utils.isNullString(mFrontImagePath) || !new File(mFrontImagePath).exists()) {
                    ToastManager.show(UploadVehicleLicenseActivity.this, "请上传行驶证主页照");
                } else if (Utils.isNullString(mBackImagePath) || !new File(mBackImagePath).exists()) {
                    ToastManager.show(UploadVehicleLicenseActivity.this, "请上传行驶证副页照");
                } else {
                    showProgress(getString(R.string.uploading));
                    // Trims the list back to what arrived from earlier steps, e.g. 3 incoming plus
                    // 2 from an earlier submit leaves subList(3,5) cleared back to 3, so
                    // resubmitting does not duplicate entries.
                    attachments.subList(mAttachmentCount, attachments.size()).clear();
                    // Reset so that two new successful replies bring it to zero.
                    imgCount = 2;
                    // Both uploads start without waiting for each other; each successful reply
                    // appends one attachment in onUploadComplete.
                    UploadRequest uploadRequest = new UploadRequest(UploadVehicleLicenseActivity.this, mFrontImagePath, UploadVehicleLicenseActivity.this);
                    uploadRequest.setNeedCompress(true);
                    uploadRequest.call();
                    UploadRequest uploadRequest1 = new UploadRequest(UploadVehicleLicenseActivity.this, mBackImagePath, UploadVehicleLicenseActivity.this);
                    uploadRequest1.setNeedCompress(true);
                    uploadRequest1.call();
                }
            }
        });
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        switch (requestCode) {
            case REQUEST_PERMISSION_FOR_CAMERA:
                // mRequestCode still holds the side chosen before the permission prompt, so the
                // picker writes to that side's temp path.
                PicturePicker.action(this, mRequestCode, PicturePicker.TYPE.TYPE_CAMERA, 0, 0, mRequestCode == REQUEST_CODE_FRONT_IMAGE ? mFrontImagePath : mBackImagePath);
                break;
            case REQUEST_PERMISSION_FOR_STORAGE:
                PicturePicker.action(this, mRequestCode, PicturePicker.TYPE.TYPE_ALBUM, 0, 0, mRequestCode == REQUEST_CODE_FRONT_IMAGE ? mFrontImagePath : mBackImagePath);
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results that PermissionUtils does not take over are passed to the base activity.
        if (!PermissionUtils.onRequestPermissionResult(requestCode,
                permissions, grantResults, this)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves the preview unchanged, though the side's path already
        // points at the new temp file.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_FRONT_IMAGE:
                if (mFrontImagePath != null) {
                    File file = new File(mFrontImagePath);
                    if (file.exists()) {
                        // Shows the picked file and hides the placeholder text for that side.
                        Bitmap bitmap = ImageUtils.decodeFile(new File(mFrontImagePath));
                        mImgFront.setImageBitmap(bitmap);
                        mImgFront.setVisibility(View.VISIBLE);
                        mTvFront.setVisibility(View.GONE);
                    }
                }
                break;
            case REQUEST_CODE_BACK_IMAGE:
                if (mBackImagePath != null) {
                    File file = new File(mBackImagePath);
                    if (file.exists()) {
                        Bitmap bitmap = ImageUtils.decodeFile(new File(mBackImagePath));
                        mImgBack.setImageBitmap(bitmap);
                        mImgBack.setVisibility(View.VISIBLE);
                        mTvBack.setVisibility(View.GONE);
                    }
                }
                break;

            default:
                // Request codes other than the two photo sides go to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private class AvatarListener implements BottomDialog.OnBottomDialogClickListener {
        @Override
        public void onClick(BottomDialogItem item) {
            // Cancel returns before any path changes, so the earlier photo for that side is kept.
            if (item.id == BottomDialog.INDEX_CANCEL) {
                return;
            }

            // A timestamped name gives each pick a new file, so a new capture does not overwrite
            // an earlier one.
            final File file = FileManager.getTempFile(TaltevoApp.getContext(),
                    "parking_tmp_" + System.currentTimeMillis()
                            + ".jpg");

            // The path is stored before permission is checked, so the delayed launch in
            // onPermissionGranted uses this same file.
            switch (mRequestCode) {
                case REQUEST_CODE_FRONT_IMAGE:
                    mFrontImagePath = file.toString();
                    break;
                case REQUEST_CODE_BACK_IMAGE:
                    mBackImagePath = file.toString();
                    break;
            }

            if (item.id == INDEX_CAMERA) {

                // Without camera permission the picker is launched later from onPermissionGranted
                // with REQUEST_PERMISSION_FOR_CAMERA.
                if (!PermissionUtils.hasPermissionForCamera(UploadVehicleLicenseActivity.this)) {

                    PermissionUtils.requestPermissions(UploadVehicleLicenseActivity.this, PermissionUtils.PERMISSION_CAMERA,
                            null,
                            null, REQUEST_PERMISSION_FOR_CAMERA);

                } else {
                    PicturePicker.action(UploadVehicleLicenseActivity.this, mRequestCode, PicturePicker.TYPE.TYPE_CAMERA, 0, 0, mRequestCode == REQUEST_CODE_FRONT_IMAGE ? mFrontImagePath : mBackImagePath);
                }

            } else if (item.id == INDEX_ALBUM) {

                // The album path needs storage permission and resumes the same way through
                // REQUEST_PERMISSION_FOR_STORAGE.
                if (!PermissionUtils.hasPermissionForStorage(UploadVehicleLicenseActivity.this)) {

                    PermissionUtils.requestPermissions(UploadVehicleLicenseActivity.this, PermissionUtils.PERMISSION_STORAGE,
                            null,
                            null, REQUEST_PERMISSION_FOR_STORAGE);

                } else {

                    PicturePicker.action(UploadVehicleLicenseActivity.this, mRequestCode, PicturePicker.TYPE.TYPE_ALBUM, 0, 0, mRequestCode == REQUEST_CODE_FRONT_IMAGE ? mFrontImagePath : mBackImagePath);
                }

            }
        }
    }

    private BroadcastReceiver mPaySuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes this step once the later step signals that the whole upload flow has
            // finished.
            finish();
        }
    };


    @Override
    public void onUploadComplete(UploadRequest request, UploadRestResponse response) {
        // A null response only stops the progress display; no attachment is added and imgCount is
        // not decremented.
        if (response == null) {
            hideProgress();
            return;
        }

        String url = response.getResponse().getUrl();
        String uri = response.getResponse().getUri();

        UploadAttachment uploadAttachment = new UploadAttachment();
        // Both front and back are tagged with the same content type code, so the server tells them
        // apart only by order or URL.
        uploadAttachment.type = ParkingRequestContentType.TRAVEL_LICENSE.getCode();
        uploadAttachment.url = url;
        uploadAttachment.uri = uri;
        attachments.add(uploadAttachment);
        imgCount--;
        ELog.d(TAG, "imgCount:" + imgCount);
        // Once both replies arrive, the original extras, including the json, are forwarded with
        // the grown list to the driver license step, and the counter is reset.
        if (imgCount == 0) {
            hideProgress();
            Intent intent = getIntent();
            UploadDriverLicenseActivity.actionActivity(this, intent.getExtras(), attachments);
            imgCount = 2;
        }
    }

    @Override
    public void onUploadFailed(UploadRequest request, String message) {
        // Either upload failing hides the progress and shows a toast; the other request is not
        // cancelled here and may still report completion.
        hideProgress();
        ToastManager.show(this, R.string.upload_failed);
    }
}
