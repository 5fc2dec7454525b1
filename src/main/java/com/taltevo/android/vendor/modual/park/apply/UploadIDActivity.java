/*
 * Collects photos of both sides of an identity card, plus a typed card number when the lot's
 * config asks for one, uploads both photos and hands them on to the vehicle-licence step.
 * Attachments from earlier steps arrive in the launch intent and stay at the front of the list.
 * Each tap of next step drops its own earlier results, starts two compressed uploads and counts
 * completions in imgCount until both are in. mRequestCode records which side is being picked, and
 * it links the tap on a side, the source dialog, any permission prompt, the picker launch and
 * onActivityResult.
 */
package com.taltevo.android.vendor.modual.park.apply;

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
import com.taltevo.android.tools.RegexMatchUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.park.apply.adapter.TimelineAdapter;
import com.taltevo.android.vendor.modual.park.model.UploadAttachment;
import com.taltevo.android.vendor.modual.park.widget.KeyboardEditText;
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

import org.apache.commons.collections4.CollectionUtils;

public class UploadIDActivity extends BaseFragmentActivity implements PermissionUtils.PermissionListener, UploadRestCallback {

    private static final String TAG = UploadIDActivity.class.getSimpleName();

    private LinearLayout mContentContainer;

    private LinearLayout mFrontContainer;
    private LinearLayout mBackContainer;
    private TextView mTvFront;
    private TextView mTvBack;
    private ImageView mImgFront;
    private ImageView mImgBack;
    private KeyboardEditText mEtIdentity;

    private BottomDialog mFrontBottomDialog;
    private BottomDialog mBackBottomDialog;

    private static final int REQUEST_CODE_FRONT_IMAGE = 0;
    private static final int REQUEST_CODE_BACK_IMAGE = 1;
    /**
     * The side being picked, REQUEST_CODE_FRONT_IMAGE or REQUEST_CODE_BACK_IMAGE. It is set on
     * each tap of a side container, then read by the dialog listener and the permission callback,
     * and it is passed to the picker as its activity request code.
     */
    private int mRequestCode;

    private static final int INDEX_CAMERA = 0;
    private static final int INDEX_ALBUM = 1;

    private TextView mBtnNextStep;

    /**
     * Permission request codes are delivered through onRequestPermissionsResult, apart from
     * activity results, so REQUEST_PERMISSION_FOR_STORAGE and REQUEST_CODE_BACK_IMAGE can both be
     * 1 without clashing.
     */
    private static final int REQUEST_PERMISSION_FOR_STORAGE = 1;
    private static final int REQUEST_PERMISSION_FOR_CAMERA = 2;

    // front/back image path
    private String mFrontImagePath;
    /**
     * Each choice in the source dialog gives the side a new temp file path before the picker runs.
     * Next step refuses a path whose file does not exist yet.
     */
    private String mBackImagePath;

    /**
     * Holds the attachments carried in from earlier steps, followed by this screen's ID-card
     * uploads. mPriorCount marks where the carried-in part ends.
     */
    private ArrayList<UploadAttachment> attachments = new ArrayList<>();
    private int mPriorCount;

    private RecyclerView mRecyclerView;
    /**
     * Position of the ID-card label in mTimeline, handed to TimelineAdapter. It is 0, or 1 when a
     * label is put in front of it.
     */
    private int mCurrent = 0;
    private List<String> mTimeline = new ArrayList<>();

    /**
     * True only when the lot JSON marks the identity card flag as SUPPORT. It decides whether the
     * number field is shown, checked and forwarded under "identityCard".
     */
    private boolean identityCardFlag;
    private String identity;

    /**
     * The bundle is optional and is merged into the intent. The attachment list travels under the
     * "attachments" key, which onCreate reads back.
     */
    public static void actionActivity(Context context, Bundle bundle, ArrayList<UploadAttachment> attachments) {
        Intent intent = new Intent(context, UploadIDActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        intent.putExtra("attachments", attachments);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_id);

        initView();
        initListener();
        initReceiver();
        Intent data = getIntent();


        // A missing or empty list leaves attachments empty, so mPriorCount becomes 0.
        ArrayList<UploadAttachment> arrayList = data.getParcelableArrayListExtra("attachments");
        if (CollectionUtils.isNotEmpty(arrayList)) {
            attachments.addAll(arrayList);
        }
        mPriorCount = attachments.size();

        // Without "json" no timeline adapter is set and identityCardFlag stays false, so the
        // number field keeps the visibility it has in the layout and is never checked.
        String json = data.getStringExtra("json");
        if (!Utils.isNullString(json)) {
            ParkingLotDTO parkingLotDTO = GsonHelper.fromJson(json, ParkingLotDTO.class);
            // A null identity card flag counts as not supported.
            identityCardFlag = (parkingLotDTO.getIdentityCardFlag() != null && parkingLotDTO.getIdentityCardFlag().byteValue() == ParkingConfigFlag.SUPPORT.getCode());
            // When the licence flag is SUPPORT, the timeline gets five labels and mCurrent becomes
            // 1. Otherwise it gets four labels and mCurrent stays 0. Either way mCurrent is the
            // position of the ID-card label.
            if (parkingLotDTO.getBusinessLicenseFlag().byteValue() == ParkingConfigFlag.SUPPORT.getCode()) {
                mCurrent ++;
                mTimeline.add("营业执照");
            }
            mTimeline.add("身份证");
            mTimeline.add("行驶证");
            mTimeline.add("驾驶证");
            mTimeline.add("完成");

            mRecyclerView.setAdapter(new TimelineAdapter(this, mCurrent, mTimeline));

            if (identityCardFlag) {
                mEtIdentity.setVisibility(View.VISIBLE);
                mEtIdentity.setShowUnderView(mContentContainer);
            } else {
                mEtIdentity.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Any local broadcast with the filtered action closes this screen, whatever the intent
     * carries.
     */
    private BroadcastReceiver mPaySuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private void initReceiver() {
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPaySuccessReceiver, new IntentFilter("com.taltevo.android.kaitai.cshidai.upload.finish"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPaySuccessReceiver);
        super.onDestroy();
    }

    private void initView() {
        mContentContainer = findViewById(R.id.container);
        mFrontContainer = findViewById(R.id.front_container);
        mBackContainer = findViewById(R.id.back_container);
        mTvFront = findViewById(R.id.tv_front);
        mTvBack = findViewById(R.id.tv_back);
        mImgFront = findViewById(R.id.img_front);
        mImgBack = findViewById(R.id.img_back);
        mEtIdentity = findViewById(R.id.et_identity_card);
        mBtnNextStep = findViewById(R.id.btn_next_step);

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
    }

    private void initListener() {

        mFrontContainer.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // Set before the dialog is shown, because AvatarListener reads it when an item is
                // picked. The dialog is built on the first tap and reused after that.
                mRequestCode = REQUEST_CODE_FRONT_IMAGE;

                if (mFrontBottomDialog == null) {
                    ArrayList<BottomDialogItem> items = new ArrayList<>();
                    items.add(new BottomDialogItem(INDEX_ALBUM, R.string.picture_album));
                    items.add(new BottomDialogItem(INDEX_CAMERA, R.string.picture_camera));
                    mFrontBottomDialog = new BottomDialog(UploadIDActivity.this, items, new AvatarListener());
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
                    mBackBottomDialog = new BottomDialog(UploadIDActivity.this, items, new AvatarListener());
                }
                mBackBottomDialog.show();
            }
        });

        mBtnNextStep.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {

                // Both sides must point at a file that exists, which means the picker has written
                // the photo for the current path.
                if (Utils.isNullString(mFrontImagePath) || !new File(mFrontImagePath).exists()) {
                    ToastManager.show(UploadIDActivity.this, "请上传身份证正面照");
                    return;
                }

                if (Utils.isNullString(mBackImagePath) || !new File(mBackImagePath).exists()) {
                    ToastManager.show(UploadIDActivity.this, "请上传身份证反面照");
                    return;
                }

                if (identityCardFlag) {
                    identity = mEtIdentity.getText().toString();
                    if (Utils.isNullString(identity)) {
                        ToastManager.show(UploadIDActivity.this, "请输入身份证号码");
                        return;
                    }
                    // Spaces are stripped before the regex check and before forwarding, so a
                    // number typed in space-separated groups is sent as one run of characters.
                    identity = identity.trim().replace(" ", "");
                    if (!RegexMatchUtils.isIdentityCard(identity)) {
                        ToastManager.show(UploadIDActivity.this, "身份证号码输入有误");
                        return;
                    }
                }

                // The progress dialog stays up while both uploads run; a failure, a null response
                // or the opening of the next step hides it. Each tap uploads both sides anew.
                showProgress(getString(R.string.uploading));

                // This resets the countdown and drops uploads from any earlier tap. For example,
                // with 3 carried-in attachments and 5 after a finished tap, the next tap cuts the
                // list back to 3 before uploading again.
                imgCount = 2;
                attachments.subList(mPriorCount, attachments.size()).clear();

                // upload
                UploadRequest request = new UploadRequest(UploadIDActivity.this, mFrontImagePath, UploadIDActivity.this);
                request.setNeedCompress(true);
                request.call();

                UploadRequest request2 = new UploadRequest(UploadIDActivity.this, mBackImagePath, UploadIDActivity.this);
                request2.setNeedCompress(true);
                request2.call();
            }
        });
    }

    private class AvatarListener implements BottomDialog.OnBottomDialogClickListener {
        @Override
        public void onClick(BottomDialogItem item) {
            // Cancel leaves both the side's path and mRequestCode unchanged.
            if (item.id == BottomDialog.INDEX_CANCEL) {
                return;
            }

            // The timestamp gives each choice a distinct file name. The path is stored for the
            // side in mRequestCode before any permission prompt, so onPermissionGranted can reuse
            // it.
            File file = FileManager.getTempFile(TaltevoApp.getContext(), "parking_tmp_"+System.currentTimeMillis()+".jpg");
            switch (mRequestCode) {
                case REQUEST_CODE_FRONT_IMAGE: {
                    mFrontImagePath = file.toString();
                    break;
                }
                case REQUEST_CODE_BACK_IMAGE: {
                    mBackImagePath = file.toString();
                    break;
                }
                default:
                    break;
            }

            if (item.id == INDEX_CAMERA) {
                // When the permission is missing, the picker is launched only later, from
                // onPermissionGranted, with the same mRequestCode and path.
                if (!PermissionUtils.hasPermissionForCamera(UploadIDActivity.this)) {
                    PermissionUtils.requestPermissions(UploadIDActivity.this, PermissionUtils.PERMISSION_CAMERA, null, null, REQUEST_PERMISSION_FOR_CAMERA);
                } else {
                    PicturePicker.action(UploadIDActivity.this, mRequestCode, PicturePicker.TYPE.TYPE_CAMERA, 0, 0, mRequestCode == REQUEST_CODE_FRONT_IMAGE ? mFrontImagePath : mBackImagePath);
                }
            } else if (item.id == INDEX_ALBUM) {
                if (!PermissionUtils.hasPermissionForStorage(UploadIDActivity.this)) {
                    PermissionUtils.requestPermissions(UploadIDActivity.this, PermissionUtils.PERMISSION_STORAGE, null, null, REQUEST_PERMISSION_FOR_STORAGE);
                } else {
                    PicturePicker.action(UploadIDActivity.this, mRequestCode, PicturePicker.TYPE.TYPE_ALBUM, 0, 0, mRequestCode == REQUEST_CODE_FRONT_IMAGE ? mFrontImagePath : mBackImagePath);
                }
            }
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // This mirrors the launches in AvatarListener. Camera or album is chosen by which
        // permission was granted, and the side comes from mRequestCode.
        switch (requestCode) {
            case REQUEST_PERMISSION_FOR_CAMERA: {
                PicturePicker.action(UploadIDActivity.this, mRequestCode, PicturePicker.TYPE.TYPE_CAMERA, 0, 0, mRequestCode == REQUEST_CODE_FRONT_IMAGE ? mFrontImagePath : mBackImagePath);
                break;
            }
            case REQUEST_PERMISSION_FOR_STORAGE: {
                PicturePicker.action(UploadIDActivity.this, mRequestCode, PicturePicker.TYPE.TYPE_ALBUM, 0, 0, mRequestCode == REQUEST_CODE_FRONT_IMAGE ? mFrontImagePath : mBackImagePath);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // When PermissionUtils returns false, the result is passed to the base class.
        if (!PermissionUtils.onRequestPermissionResult(requestCode, permissions, grantResults, this)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancelled picker, is ignored and not passed
        // to the base class.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_FRONT_IMAGE: {
                    // The picker writes to the stored path, so the preview is decoded from that
                    // file. Once the file exists, the placeholder text is swapped for the image.
                    if (mFrontImagePath != null && new File(mFrontImagePath).exists()) {
                        Bitmap bitmap = ImageUtils.decodeFile(new File(mFrontImagePath));
                        mImgFront.setImageBitmap(bitmap);
                        mImgFront.setVisibility(View.VISIBLE);
                        mTvFront.setVisibility(View.GONE);
                    }
                    break;
                }
                case REQUEST_CODE_BACK_IMAGE: {
                    if (mBackImagePath != null && new File(mBackImagePath).exists()) {
                        Bitmap bitmap = ImageUtils.decodeFile(new File(mBackImagePath));
                        mImgBack.setImageBitmap(bitmap);
                        mImgBack.setVisibility(View.VISIBLE);
                        mTvBack.setVisibility(View.GONE);
                    }
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    /**
     * Uploads still outstanding from one tap of next step. Each tap sets it to 2, and it counts
     * down 2 → 1 → 0.
     */
    private int imgCount = 2;

    /**
     * A null response only hides the progress, so imgCount stays short and later successes from
     * that tap never reach 0.
     */
    @Override
    public void onUploadComplete(UploadRequest request, UploadRestResponse response) {
        if (response == null) {
            hideProgress();
            return;
        }

        String url = response.getResponse().getUrl();
        String uri = response.getResponse().getUri();

        UploadAttachment attachment = new UploadAttachment();
        // Both sides are stored with the same ID_CARD type, and each attachment keeps the url and
        // uri returned by the server.
        attachment.type = ParkingRequestContentType.ID_CARD.getCode();
        attachment.url = url;
        attachment.uri = uri;
        attachments.add(attachment);

        imgCount --;
        ELog.d(TAG, "imgCount:" + imgCount);
        // The second success ends the countdown: 2 becomes 1, then 0. The original launch extras,
        // which include "json", are forwarded with the identity number and the full attachment
        // list.
        if (imgCount == 0) {
            hideProgress();
            Intent data = getIntent();
            if (identityCardFlag) {
                data.putExtra("identityCard", identity);
            }
            UploadVehicleLicenseActivity.actionActivity(this, data.getExtras(), attachments);

            // This resets the countdown so a later return to this screen starts from 2.
            imgCount = 2;
        }
    }

    @Override
    public void onUploadFailed(UploadRequest request, String errDesc) {
        // The progress is hidden on the first failure. imgCount is not reset here; the next tap
        // resets it.
        hideProgress();
        ToastManager.show(UploadIDActivity.this, R.string.upload_failed);
    }
}
