/*
 * Collects photos of the front and back of a driver's licence, uploads both, then submits a
 * parking-card request carrying them along with the attachments handed in by earlier steps. A tap
 * on either side's container records that side in mRequestCode and shows a camera-or-album dialog.
 * The dialog listener then creates a temp file path and launches the picture picker, after a
 * permission round trip if needed. onActivityResult shows the picked picture. The next-step button
 * starts two uploads, and onUploadComplete counts them down in imgCount. At zero it builds
 * descriptors and calls mHandler.requestParkingCard, whose completion opens the success screen,
 * broadcasts and finishes.
 */
package com.taltevo.android.vendor.modual.park.apply;

import android.content.Context;
import android.content.Intent;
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
import com.taltevo.android.vendor.modual.park.ParkHandler;
import com.taltevo.android.vendor.modual.park.apply.adapter.TimelineAdapter;
import com.taltevo.android.vendor.modual.park.model.UploadAttachment;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.UploadRequest;
import com.taltevo.android.volley.vendor.UploadRestCallback;
import com.taltevo.android.volley.vendor.response.UploadRestResponse;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.android.volley.vendor.tools.ToastManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.forum.PostContentType;
import com.taltevo.rest.parking.AttachmentDescriptor;
import com.taltevo.rest.parking.ParkingCardRequestDTO;
import com.taltevo.rest.parking.ParkingConfigFlag;
import com.taltevo.rest.parking.ParkingLotDTO;
import com.taltevo.rest.parking.ParkingRequestContentType;
import com.taltevo.rest.parking.RequestParkingCardRestResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传驾驶证界面
 */
public class UploadDriverLicenseActivity extends BaseFragmentActivity implements PermissionUtils.PermissionListener, UploadRestCallback {

    /**
     * Tag for the debug log that traces imgCount as uploads complete.
     */
    private static final String TAG = UploadDriverLicenseActivity.class.getSimpleName();

    /**
     * These codes go to the picture picker and come back in onActivityResult; the code also
     * compares mRequestCode with a literal 0 to choose the front path over the back path.
     */
    private static final int REQUEST_CODE_FRONT_IMAGE = 0;
    private static final int REQUEST_CODE_BACK_IMAGE = 1;

    /**
     * Permission codes return through onPermissionGranted, not onActivityResult, so sharing the
     * value 1 with REQUEST_CODE_BACK_IMAGE does not mix them up.
     */
    private static final int REQUEST_PERMISSION_FOR_STORAGE = 1;
    private static final int REQUEST_PERMISSION_FOR_CAMERA = 2;

    /**
     * Item ids in the bottom dialogs; AvatarListener dispatches on these ids, not on an item's
     * position in the list.
     */
    private static final int INDEX_CAMERA = 0;
    private static final int INDEX_ALBUM = 1;
    private LinearLayout mFrontContainer;
    private LinearLayout mBackContainer;
    private ImageView mImgFront;
    private ImageView mImgBack;
    private TextView mTvFront;
    private TextView mTvBack;
    private TextView mBtnNextStep;
    private BottomDialog mFrontBottomDialog;
    private BottomDialog mBackBottomDialog;
    /**
     * The side being picked: written by the container click before the dialog opens, and read
     * later by AvatarListener and onPermissionGranted, so it must survive the permission round
     * trip.
     */
    private int mRequestCode;
    /**
     * Temp file paths, assigned as soon as a dialog option is chosen and before any picture
     * exists; the next-step check and onActivityResult both test that the file exists.
     */
    private String mFrontImagePath;
    private String mBackImagePath;
    private ParkingLotDTO mParkingLotDTO;
    /**
     * Rebuilt from every attachment once both uploads finish; cleared before each submit so a
     * retry does not send duplicates.
     */
    private List<AttachmentDescriptor> mAttachmentDescriptors = new ArrayList<>();
    private ArrayList<UploadAttachment> attachments = new ArrayList<>();
    /**
     * Size of the received list, fixed in onCreate; entries at this index and above were added by
     * this screen.
     */
    private int mAttachmentCount;
    /**
     * Kept so extras can be read after the uploads finish and forwarded to the success screen with
     * flowCaseId added.
     */
    private Intent intent;

    /**
     * Timeline position: 2 is the index of the driver-licence entry in the base list, and onCreate
     * moves it to 3 when a business-licence entry is put in front.
     */
    private int mCurrent = 2;
    private List<String> mTimeline = new ArrayList<>();
    private RecyclerView mRecyclerView;
    /**
     * Uploads still pending in the current submit; reset to 2 on each tap of next step.
     */
    private int imgCount = 2;

    /**
     * Extras must carry "json" (the parking lot) and the keys read in onUploadComplete; the
     * attachment list travels separately under "attachments".
     */
    public static void actionActivity(Context context, Bundle extras, ArrayList<UploadAttachment> attachments) {
        Intent intent = new Intent(context, UploadDriverLicenseActivity.class);
        intent.putExtras(extras);
        intent.putExtra("attachments", attachments);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_driver_license);
        initView();
        initListener();
        this.intent = getIntent();
        // The size is recorded before anything is appended, which gives the boundary used to trim
        // the list on a resubmit.
        this.attachments = intent.getParcelableArrayListExtra("attachments");
        this.mAttachmentCount = this.attachments.size();
        String json = intent.getStringExtra("json");
        // The parsed lot is used at once for its business-licence flag and later for its id.
        this.mParkingLotDTO = GsonHelper.fromJson(json, ParkingLotDTO.class);

        // Example: with the flag supported, mCurrent becomes 3 and the list reads business
        // licence, ID card, vehicle licence, driver licence, done, so index 3 is still the
        // driver-licence entry.
        if (mParkingLotDTO.getBusinessLicenseFlag() == ParkingConfigFlag.SUPPORT.getCode()) {
            mCurrent++;
            mTimeline.add("营业执照");
        }

        mTimeline.add("身份证");
        mTimeline.add("行驶证");
        mTimeline.add("驾驶证");
        mTimeline.add("完成");

        // The adapter is built once, after the list and position are final.
        mRecyclerView.setAdapter(new TimelineAdapter(this, mCurrent, mTimeline));

    }

    private void initView() {
        this.mFrontContainer = (LinearLayout) findViewById(R.id.front_container);
        this.mBackContainer = (LinearLayout) findViewById(R.id.back_container);
        this.mTvFront = (TextView) findViewById(R.id.tv_front);
        this.mTvBack = (TextView) findViewById(R.id.tv_back);
        this.mImgFront = (ImageView) findViewById(R.id.img_front);
        this.mImgBack = (ImageView) findViewById(R.id.img_back);
        this.mBtnNextStep = (TextView) findViewById(R.id.btn_next_step);

        //设置RecyclerView为横向滚动
        this.mRecyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    private void initListener() {
        this.mFrontContainer.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View view) {
                UploadDriverLicenseActivity.this.mRequestCode = REQUEST_CODE_FRONT_IMAGE;
                // Each dialog is built lazily and reused; its list order sets only the display
                // order (album above camera).
                if (UploadDriverLicenseActivity.this.mFrontBottomDialog == null) {
                    ArrayList<BottomDialogItem> items = new ArrayList<>();
                    items.add(new BottomDialogItem(INDEX_ALBUM, R.string.picture_album));
                    items.add(new BottomDialogItem(INDEX_CAMERA, R.string.picture_camera));
                    UploadDriverLicenseActivity.this.mFrontBottomDialog = new BottomDialog(UploadDriverLicenseActivity.this, items, new AvatarListener());
                }
                UploadDriverLicenseActivity.this.mFrontBottomDialog.show();
            }
        });
        this.mBackContainer.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View view) {
                UploadDriverLicenseActivity.this.mRequestCode = REQUEST_CODE_BACK_IMAGE;
                if (UploadDriverLicenseActivity.this.mBackBottomDialog == null) {
                    ArrayList<BottomDialogItem> items = new ArrayList<>();
                    items.add(new BottomDialogItem(INDEX_ALBUM, R.string.picture_album));
                    items.add(new BottomDialogItem(INDEX_CAMERA, R.string.picture_camera));
                    // Each new AvatarListener reads the shared mRequestCode instead of holding a
                    // side of its own, which is why the click sets that field before showing the
                    // dialog.
                    UploadDriverLicenseActivity.this.mBackBottomDialog = new BottomDialog(UploadDriverLicenseActivity.this, items, new AvatarListener());
                }
                UploadDriverLicenseActivity.this.mBackBottomDialog.show();
            }
        });

        this.mBtnNextStep.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View view) {
                // Both sides need a path and an existing file; a path set by a picker that was
                // cancelled fails here.
                if (Utils.isNullString(mFrontImagePath) || !new File(mFrontImagePath).exists()) {
                    ToastManager.show(UploadDriverLicenseActivity.this, "请上传驾驶证主页照");
                    return;
                }
                if (Utils.isNullString(mBackImagePath) || !new File(mBackImagePath).exists()) {
                    ToastManager.show(UploadDriverLicenseActivity.this, "请上传驾驶证副页照");
                    return;
                }

                // Progress is hidden in onUploadFailed or when an upload returns a null response.
                showProgress(getString(R.string.uploading));
                // Drops entries added by earlier submits. Example: 3 received, 2 appended last
                // time, size 5; subList(3, 5).clear() leaves the original 3.
                attachments.subList(mAttachmentCount, attachments.size()).clear();
                mAttachmentDescriptors.clear();
                imgCount = 2;
                // Both uploads start back to back with this activity as callback; both results get
                // the same type, so the order they finish in does not matter.
                UploadRequest request = new UploadRequest(UploadDriverLicenseActivity.this, mFrontImagePath, UploadDriverLicenseActivity.this);
                request.setNeedCompress(true);
                request.call();
                UploadRequest request1 = new UploadRequest(UploadDriverLicenseActivity.this, mBackImagePath, UploadDriverLicenseActivity.this);
                request1.setNeedCompress(true);
                request1.call();

            }
        });

    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // mRequestCode still holds the side chosen before the permission prompt, so the picker
        // writes to the matching path.
        switch (requestCode) {
            case REQUEST_PERMISSION_FOR_STORAGE:
                PicturePicker.action(UploadDriverLicenseActivity.this, this.mRequestCode, PicturePicker.TYPE.TYPE_ALBUM, 0, 0, this.mRequestCode == 0 ? this.mFrontImagePath : this.mBackImagePath);
                break;
            case REQUEST_PERMISSION_FOR_CAMERA:
                PicturePicker.action(UploadDriverLicenseActivity.this, this.mRequestCode, PicturePicker.TYPE.TYPE_CAMERA, 0, 0, this.mRequestCode == 0 ? this.mFrontImagePath : this.mBackImagePath);
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Falls through to the base class only when PermissionUtils returns false.
        if (!PermissionUtils.onRequestPermissionResult(requestCode, permissions, grantResults, this)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves the current preview as it was.
        if (resultCode != RESULT_OK) {
            return ;
        }

        switch (requestCode) {
            case REQUEST_CODE_FRONT_IMAGE:
                // The picture is read back from the path handed to the picker; then the preview is
                // shown and the prompt text hidden.
                if (this.mFrontImagePath != null) {
                    File file = new File(this.mFrontImagePath);
                    if (file.exists()) {
                        Bitmap bitmap = ImageUtils.decodeFile(new File(this.mFrontImagePath));
                        this.mImgFront.setImageBitmap(bitmap);
                        this.mImgFront.setVisibility(View.VISIBLE);
                        this.mTvFront.setVisibility(View.GONE);
                    }
                }
                break;
            case REQUEST_CODE_BACK_IMAGE:
                if (this.mBackImagePath != null) {
                    File file = new File(this.mBackImagePath);
                    if (file.exists()) {
                        Bitmap bitmap = ImageUtils.decodeFile(new File(this.mBackImagePath));
                        this.mImgBack.setImageBitmap(bitmap);
                        this.mImgBack.setVisibility(View.VISIBLE);
                        this.mTvBack.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                // Codes other than the two sides go to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onUploadComplete(UploadRequest request, UploadRestResponse response) {
        // A null response hides progress and returns without decrementing imgCount, so this submit
        // sends no request and the user must tap next step again.
        if (response == null) {
            hideProgress();
            return;
        }
        String url = response.getResponse().getUrl();
        String uri = response.getResponse().getUri();

        UploadAttachment uploadAttachment = new UploadAttachment();
        // Every upload from this screen is tagged as a driving licence; attachments from earlier
        // steps keep their own type.
        uploadAttachment.type = ParkingRequestContentType.DRIVING_LICENSE.getCode();
        uploadAttachment.url = url;
        uploadAttachment.uri = uri;

        attachments.add(uploadAttachment);
        // Example: imgCount goes from 2 to 1 on the first result and to 0 on the second, which
        // triggers the request.
        imgCount--;
        ELog.d(TAG, "imgCount:" + imgCount);
        if (imgCount == 0) {
            int attachmentsSize = attachments.size();
            // Loops over the whole list, earlier steps' attachments included, so the request
            // carries every document.
            for (int i = 0; i < attachmentsSize; i++) {
                UploadAttachment temp = attachments.get(i);

                AttachmentDescriptor attachmentDescriptor = new AttachmentDescriptor();
                attachmentDescriptor.setContentUri(temp.uri);
                attachmentDescriptor.setContentUrl(temp.url);
                // Every attachment is sent as an image; the kind of document travels in the
                // information type.
                attachmentDescriptor.setContentType(PostContentType.IMAGE.getCode());
                attachmentDescriptor.setInformationType(temp.type);

                mAttachmentDescriptors.add(attachmentDescriptor);
            }

            // carSeriesId defaults to 0 when absent; addressId and invoiceType are read as
            // Serializable and cast to Long, so each is null when its extra is missing.
            mHandler.requestParkingCard(this.mParkingLotDTO.getId(), this.intent.getStringExtra("plateNumber"),
                    this.intent.getStringExtra("name"), this.intent.getLongExtra("carSeriesId", 0), this.intent.getStringExtra("carSeriesName"),
                    this.intent.getStringExtra("carBrand"), this.intent.getStringExtra("carColor"), this.intent.getStringExtra("cardTypeId"),
                    (Long) this.intent.getSerializableExtra("addressId"), (Long) this.intent.getSerializableExtra("invoiceType"), this.mAttachmentDescriptors, this.intent.getStringExtra("identityCard"));
        }
    }

    @Override
    public void onUploadFailed(UploadRequest request, String errDesc) {
        // Any single failure hides progress and shows a toast; it does not stop or undo the other
        // upload.
        hideProgress();
        ToastManager.show(this, R.string.upload_failed);
    }

    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        // The cast relies on this callback only receiving the response of requestParkingCard.
        RequestParkingCardRestResponse restResponse = (RequestParkingCardRestResponse) response;
        ParkingCardRequestDTO responseParkingCardRequestDTO = restResponse.getResponse();

        // flowCaseId is added only when the server returns one, then goes to the success screen
        // with the other extras.
        if (responseParkingCardRequestDTO.getFlowCaseId() != null) {
            this.intent.putExtra("flowCaseId", responseParkingCardRequestDTO.getFlowCaseId());
        }

        //跳转到完成界面
        UploadSuccessActivity.actionActivity(this, this.intent.getExtras());

        //发送上传完成广播
        Intent broadcast = new Intent("com.taltevo.android.kaitai.cshidai.upload.finish");
        // LocalBroadcastManager delivers only to receivers registered with it in this process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);

        // Finishing after the success screen starts takes this screen out of the back stack.
        finish();
    }

    /**
     * Handles both dialogs: it fixes the temp path for the current side, then opens the camera or
     * album, asking for permission first if needed.
     */
    private class AvatarListener implements BottomDialog.OnBottomDialogClickListener {

        @Override
        public void onClick(BottomDialogItem item) {
            //取消项
            if (item.id == BottomDialog.INDEX_CANCEL) {
                return;
            }

            // A timestamped name gives each choice a new file, so picking again does not reuse the
            // previous path.
            File portraitFile = FileManager.getTempFile(TaltevoApp.getContext(), "parking_tmp_" + System.currentTimeMillis() + ".jpg");

            // The path is stored before the permission check so onPermissionGranted can pass the
            // same path to the picker.
            switch (UploadDriverLicenseActivity.this.mRequestCode) {
                case REQUEST_CODE_FRONT_IMAGE:
                    UploadDriverLicenseActivity.this.mFrontImagePath = portraitFile.toString();
                    break;
                case REQUEST_CODE_BACK_IMAGE:
                    UploadDriverLicenseActivity.this.mBackImagePath = portraitFile.toString();
                    break;
            }

            //拍照
            if (item.id == INDEX_CAMERA) {
                if (!PermissionUtils.hasPermissionForCamera(UploadDriverLicenseActivity.this)) {
                    PermissionUtils.requestPermissions(UploadDriverLicenseActivity.this, PermissionUtils.PERMISSION_CAMERA, null, null, REQUEST_PERMISSION_FOR_CAMERA);
                } else {
                    PicturePicker.action(UploadDriverLicenseActivity.this, UploadDriverLicenseActivity.this.mRequestCode, PicturePicker.TYPE.TYPE_CAMERA, 0, 0, UploadDriverLicenseActivity.this.mRequestCode == 0 ? UploadDriverLicenseActivity.this.mFrontImagePath : UploadDriverLicenseActivity.this.mBackImagePath);
                }
            }

            //相册
            else if (item.id == INDEX_ALBUM) {
                if (!PermissionUtils.hasPermissionForStorage(UploadDriverLicenseActivity.this)) {
                    PermissionUtils.requestPermissions(UploadDriverLicenseActivity.this, PermissionUtils.PERMISSION_STORAGE, null, null, REQUEST_PERMISSION_FOR_STORAGE);
                } else {
                    PicturePicker.action(UploadDriverLicenseActivity.this, UploadDriverLicenseActivity.this.mRequestCode, PicturePicker.TYPE.TYPE_ALBUM, 0, 0, UploadDriverLicenseActivity.this.mRequestCode == 0 ? UploadDriverLicenseActivity.this.mFrontImagePath : UploadDriverLicenseActivity.this.mBackImagePath);
                }
            }
        }
    }

    /**
     * Created as a field initializer, so it exists before onCreate runs; requests go through the
     * activity's executeRequest and results come back through onComplete.
     */
    private ParkHandler mHandler = new ParkHandler(UploadDriverLicenseActivity.this) {
        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

        }

        @Override
        public void call(Request request) {
            UploadDriverLicenseActivity.this.executeRequest(request);
        }

        @Override
        public void cancel(Request request) {
            request.cancel();
        }

        @Override
        public void progressShow() {

        }

        @Override
        public void progressHide() {

        }

        @Override
        public void onComplete(RestRequestBase request, RestResponseBase response) {
            UploadDriverLicenseActivity.this.onRequestComplete(request, response);
        }

        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            // Returns false for every error; nothing here reacts to it.
            return false;
        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

        }
    };
}
