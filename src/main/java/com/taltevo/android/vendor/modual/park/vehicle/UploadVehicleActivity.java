/*
 * Collects two photos of a vehicle's travel license, one for each page, for the car described by a
 * JSON ParkingCarVerificationDTO, uploads both, then submits a car verification request. Tapping
 * either side sets mRequestCode to that side and opens a bottom dialog offering album or camera.
 * The choice reserves a temp file in mPendingImagePath, requests permission if needed, and starts
 * PicturePicker with that code. onActivityResult stores the pending path in the matching slot and
 * shows a preview. Confirm starts two UploadRequests with this activity as callback. Each success
 * adds an attachment and lowers imgCount, and at zero the ParkHandler sends
 * requestCarVerification; a response carrying a flow case id opens ApplyCompleteActivity and
 * closes this screen.
 */
package com.taltevo.android.vendor.modual.park.vehicle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.taltevo.android.sdk.widget.SubmitTextView;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.tools.ImageUtils;
import com.taltevo.android.tools.PermissionUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.park.ParkHandler;
import com.taltevo.android.vendor.modual.park.apply.UploadIDActivity;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.UploadRequest;
import com.taltevo.android.volley.vendor.UploadRestCallback;
import com.taltevo.android.volley.vendor.response.UploadRestResponse;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.android.volley.vendor.tools.ToastManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.parking.AttachmentDescriptor;
import com.taltevo.rest.parking.ParkingCarVerificationDTO;
import com.taltevo.rest.parking.ParkingCarVerificationType;
import com.taltevo.rest.parking.ParkingContentType;
import com.taltevo.rest.parking.ParkingRequestContentType;
import com.taltevo.rest.parking.RequestCarVerificationRestResponse;

import java.io.File;
import java.util.ArrayList;

public class UploadVehicleActivity extends BaseFragmentActivity implements PermissionUtils.PermissionListener, UploadRestCallback {
    private static final String TAG = UploadIDActivity.class.getSimpleName();

    private LinearLayout mFrontContainer, mBackContainer;
    private TextView mTvFront, mTvBack;
    private ImageView mImgFront, mImgBack;
    private SubmitTextView mBtnConfirm;

    private BottomDialog mFrontBottomDialog, mBackBottomDialog;
    /**
     * One value shared by both sides. Only the most recently tapped side decides which slot the
     * next picker result or granted permission fills.
     */
    private int mRequestCode;
    private String mFrontImagePath, mBackImagePath;
    /**
     * Reserved before the picker starts. onActivityResult uses it only if the file exists by then.
     */
    private String mPendingImagePath;
    private ParkingCarVerificationDTO mDTO;

    private static final int REQUEST_CODE_FRONT_IMAGE = 0;
    private static final int REQUEST_CODE_BACK_IMAGE = 1;
    private static final int INDEX_CAMERA = 0;
    private static final int INDEX_ALBUM = 1;

    //照片上传相关
    private ArrayList<AttachmentDescriptor> attachments = new ArrayList();
    /**
     * Number of uploads still outstanding for the current submission. It is reset to 2 on confirm
     * and when the verification request finishes or quits.
     */
    private int imgCount = 2;

    private static final int REQUEST_PERMISSION_FOR_CAMERA = 2;
    private static final int REQUEST_PERMISSION_FOR_STORAGE = 1;

    /**
     * The JSON must parse to a ParkingCarVerificationDTO. Its lot id, plate number and owner name
     * are sent with the verification request.
     */
    public static void actionActivity(Context context, String json) {
        Intent intent = new Intent(context, UploadVehicleActivity.class);
        intent.putExtra("json", json);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_vehicle);
        String json = getIntent().getStringExtra("json");
        mDTO = GsonHelper.fromJson(json, ParkingCarVerificationDTO.class);
        initView();
        initListener();
    }

    private void initView() {
        mFrontContainer = (LinearLayout) findViewById(R.id.front_container);
        mBackContainer = (LinearLayout) findViewById(R.id.back_container);
        mTvFront = (TextView) findViewById(R.id.tv_front);
        mTvBack = (TextView) findViewById(R.id.tv_back);
        mImgFront = (ImageView) findViewById(R.id.img_front);
        mImgBack = (ImageView) findViewById(R.id.img_back);
        mBtnConfirm = (SubmitTextView) findViewById(R.id.btn_next_step);
    }

    private void initListener() {
        mFrontContainer.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                mRequestCode = REQUEST_CODE_FRONT_IMAGE;
                // Each side's dialog is built once and reused. AvatarListener reads mRequestCode
                // when clicked, so the side set just above decides the target.
                if (mFrontBottomDialog == null) {
                    ArrayList<BottomDialogItem> list = new ArrayList<>();
                    list.add(new BottomDialogItem(INDEX_ALBUM, R.string.picture_album));
                    list.add(new BottomDialogItem(INDEX_CAMERA, R.string.picture_camera));
                    mFrontBottomDialog = new BottomDialog(UploadVehicleActivity.this, list, new AvatarListener());
                }
                mFrontBottomDialog.show();
            }
        });

        mBackContainer.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                mRequestCode = REQUEST_CODE_BACK_IMAGE;
                if (mBackBottomDialog == null) {
                    ArrayList<BottomDialogItem> list = new ArrayList<>();
                    list.add(new BottomDialogItem(INDEX_ALBUM, R.string.picture_album));
                    list.add(new BottomDialogItem(INDEX_CAMERA, R.string.picture_camera));
                    mBackBottomDialog = new BottomDialog(UploadVehicleActivity.this, list, new AvatarListener());
                }
                mBackBottomDialog.show();
            }
        });

        mBtnConfirm.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                if (Utils.isNullString(mFrontImagePath)) {
                    ToastManager.show(UploadVehicleActivity.this, "请上传行驶证主页照");
                    return;
                } else if (Utils.isNullString(mBackImagePath)) {
                    ToastManager.show(UploadVehicleActivity.this, "请上传行驶证副页照");
                    return;
                }
                // Clears leftovers from an earlier attempt. Example: if only the front upload
                // succeeded before, imgCount would still be 1 with one attachment, and the next
                // front success alone would submit three attachments.
                imgCount = 2;
                attachments.clear();
                showProgress(getString(R.string.uploading));
                UploadRequest frontUploadRequest = new UploadRequest(UploadVehicleActivity.this, mFrontImagePath, UploadVehicleActivity.this);
                frontUploadRequest.setNeedCompress(true);
                // Attachments are added in the order the completion callbacks arrive. Both carry
                // the same information type, so the list does not mark which one is front or back.
                frontUploadRequest.call();

                UploadRequest backUploadRequest = new UploadRequest(UploadVehicleActivity.this, mBackImagePath, UploadVehicleActivity.this);
                backUploadRequest.setNeedCompress(true);
                backUploadRequest.call();
            }
        });
    }

    private class AvatarListener implements BottomDialog.OnBottomDialogClickListener {
        @Override
        public void onClick(BottomDialogItem item) {
            // The cancel item is ignored. Only the camera and album items go on.
            if (item.id != BottomDialog.INDEX_CANCEL) {
                // A fresh timestamped name each time keeps a new pick from overwriting a file
                // already assigned to the other side.
                File file = FileManager.getTempFile(TaltevoApp.getContext(), "parking_tmp_" + System.currentTimeMillis() + ".jpg");
                mPendingImagePath = file.toString();
                if (item.id == INDEX_CAMERA) {
                    if (!PermissionUtils.hasPermissionForCamera(UploadVehicleActivity.this)) {
                        // Without permission, the picker is started later from
                        // onPermissionGranted, using the mRequestCode and mPendingImagePath set
                        // here.
                        PermissionUtils.requestPermissions(UploadVehicleActivity.this, PermissionUtils.PERMISSION_CAMERA, null, null, REQUEST_PERMISSION_FOR_CAMERA);
                    } else {
                        PicturePicker.action(UploadVehicleActivity.this, mRequestCode, PicturePicker.TYPE.TYPE_CAMERA, 0, 0, mPendingImagePath);
                    }
                } else if (item.id == INDEX_ALBUM) {
                    if (!PermissionUtils.hasPermissionForStorage(UploadVehicleActivity.this)) {
                        PermissionUtils.requestPermissions(UploadVehicleActivity.this, PermissionUtils.PERMISSION_STORAGE, null, null, REQUEST_PERMISSION_FOR_STORAGE);
                    } else {
                        PicturePicker.action(UploadVehicleActivity.this, mRequestCode, PicturePicker.TYPE.TYPE_ALBUM, 0, 0, mPendingImagePath);
                    }
                }
            }
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        switch (requestCode) {
            case REQUEST_PERMISSION_FOR_CAMERA:
                // Relies on the side and path saved by AvatarListener before the permission
                // prompt.
                PicturePicker.action(UploadVehicleActivity.this, mRequestCode, PicturePicker.TYPE.TYPE_CAMERA, 0, 0, mPendingImagePath);
                break;
            case REQUEST_PERMISSION_FOR_STORAGE:
                PicturePicker.action(UploadVehicleActivity.this, mRequestCode, PicturePicker.TYPE.TYPE_ALBUM, 0, 0, mPendingImagePath);
                break;
        }
    }

    /**
     * A denial starts no picker, so the chosen slot keeps its previous image.
     */
    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionUtils maps the result to this listener's granted or denied callbacks. Only
        // codes it does not handle go to the superclass.
        if (!PermissionUtils.onRequestPermissionResult(requestCode, permissions, grantResults, this)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are dropped, including those for request codes this
        // activity does not own.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_FRONT_IMAGE:
                    // The file must exist, for example when the picker reports OK without writing
                    // it. Otherwise the slot and preview stay as they were.
                    if (mPendingImagePath != null && new File(mPendingImagePath).exists()) {
                        mFrontImagePath = mPendingImagePath;
                        Bitmap front = ImageUtils.decodeFile(new File(mFrontImagePath));
                        mImgFront.setImageBitmap(front);
                        mImgFront.setVisibility(View.VISIBLE);
                        mTvFront.setVisibility(View.GONE);
                    }
                    break;
                case REQUEST_CODE_BACK_IMAGE:
                    if (mPendingImagePath != null && new File(mPendingImagePath).exists()) {
                        mBackImagePath = mPendingImagePath;
                        Bitmap back = ImageUtils.decodeFile(new File(mBackImagePath));
                        mImgBack.setImageBitmap(back);
                        mImgBack.setVisibility(View.VISIBLE);
                        mTvBack.setVisibility(View.GONE);
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onUploadComplete(UploadRequest request, UploadRestResponse response) {
        // A null response hides progress but does not lower imgCount. Its pair can then bring the
        // count only to 1, so nothing is submitted until the next confirm resets it.
        if (response == null) {
            hideProgress();
            return;
        }
        String posturl = response.getResponse().getUrl();
        String postUri = response.getResponse().getUri();

        //打包attachments

        AttachmentDescriptor attachmentDescriptor = new AttachmentDescriptor();
        // Each uploaded image becomes an attachment typed as a travel license image, carrying the
        // returned URI and URL.
        attachmentDescriptor.setInformationType(ParkingRequestContentType.TRAVEL_LICENSE.getCode());
        attachmentDescriptor.setContentType(ParkingContentType.IMAGE.getCode());
        attachmentDescriptor.setContentUri(postUri);
        attachmentDescriptor.setContentUrl(posturl);

        attachments.add(attachmentDescriptor);
        imgCount--;
        ELog.d(TAG, "imgCount:" + imgCount);

        // Only the second success submits: the count goes 2 to 1, then 1 to 0.
        if (imgCount == 0) {
            mHandler.requestCarVerification(mDTO.getParkingLotId(), mDTO.getPlateNumber(), mDTO.getPlateOwnerName(), attachments, ParkingCarVerificationType.AUTHORIZED.getCode());
        }
    }

    @Override
    public void onUploadFailed(UploadRequest request, String error) {
        // The count is left unchanged, so a success from the other upload stops at 1 and no
        // verification request is sent.
        hideProgress();
        ToastManager.show(this, R.string.upload_failed);
    }

    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        ParkingCarVerificationDTO dto = ((RequestCarVerificationRestResponse) response).getResponse();
        // Without a flow case id the screen stays open. The DONE state has already restored the
        // button.
        if (null != dto && null != dto.getFlowCaseId()) {
            ApplyCompleteActivity.actionActivity(this, dto.getFlowCaseId());
            finish();
        }
    }

    private ParkHandler mHandler = new ParkHandler(this) {
        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            switch (state) {
                case RUNNING:
                    // The button is put in state 2 while the request runs and back to state 1 once
                    // it is done or quits. Progress started on confirm is hidden at that point
                    // too.
                    mBtnConfirm.updateState(2);
                    break;
                case DONE:
                case QUIT:
                    mBtnConfirm.updateState(1);
                    hideProgress();
                    // Resets the counter so a later confirm starts from two outstanding uploads.
                    imgCount = 2;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void call(Request request) {
            executeRequest(request);
        }

        @Override
        public void cancel(Request request) {
            request.cancel();
        }

        @Override
        public void progressShow() {}

        @Override
        public void progressHide() {}

        @Override
        public void onComplete(RestRequestBase request, RestResponseBase response) {
            onRequestComplete(request, response);
        }

        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            // An error restores the button and hides progress but does not reset imgCount; the
            // next confirm resets it instead.
            mBtnConfirm.updateState(1);
            hideProgress();
            return true;
        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent,
                int requestCode) {}
    };
}
