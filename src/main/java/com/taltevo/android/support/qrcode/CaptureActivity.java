/*
 * Scans QR codes and barcodes from the live camera preview or from a picture picked in the
 * gallery, then either hands the result back to the caller as an activity result or acts on it
 * itself. The camera opens once the preview surface exists, either in surfaceCreated or in
 * onResume when the surface survived a pause, and the CaptureActivityHandler created then feeds
 * results into handleDecode; gallery pictures are decoded on the app thread pool and go through a
 * similar branch in scanQrCode. When acting on a result itself, the activity Base64-decodes QR
 * text that looks encoded and opens it as an in-app route, opens it as a web URL, or rejects it,
 * while barcodes go to CheckBarcodeService, whose answer arrives in onCheckBarcodeResultEvent.
 * onPause stops the handler and closes the camera, and onDestroy releases the beep player and
 * stops the service.
 */
package com.taltevo.android.support.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.browser.oauth.UrlHandler;
import com.taltevo.android.core.threadpool.Future;
import com.taltevo.android.core.threadpool.FutureListener;
import com.taltevo.android.core.threadpool.ThreadPool;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.gallery.ImageChooserActivity;
import com.taltevo.android.gallery.module.Image;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.support.qrcode.camera.CameraManager;
import com.taltevo.android.support.qrcode.decoding.CaptureActivityHandler;
import com.taltevo.android.support.qrcode.decoding.InactivityTimer;
import com.taltevo.android.support.qrcode.view.ViewfinderView;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.tools.DeviceUtils;
import com.taltevo.android.tools.ImageUtils;
import com.taltevo.android.tools.PermissionUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.workflow.event.WorkflowEvent;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.barcode.BarcodeDTO;
import com.taltevo.rest.barcode.BarcodeType;
import com.taltevo.rest.flow.FlowButtonDTO;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Router(value = {"native/scan"}, stringParams = {"displayName"})
public class CaptureActivity extends BaseFragmentActivity implements SurfaceHolder.Callback, PermissionUtils.PermissionListener {

    private static final String TAG = CaptureActivity.class.getSimpleName();

    // Boolean extra read in parseArguments, default false; when true, every scan ends with
    // returnResult and the activity finishes instead of acting on the code.
    private static final String KEY_RETURN_QR = "result_qr";
    // Result extras set by returnResult: whether the scan succeeded, the text, and a type that
    // callers here set to 2 for a QR code (decoded text) and 1 for a barcode (raw text).
    public static final String KEY_RESULT_QR_SCAN = "key_result_qr_scan";
    public static final String KEY_RESULT_QR_DATA = "key_result_qr_data";
    public static final String KEY_RESULT_DATA_TYPE = "key_result_data_type";

    // Request code for the image chooser; onActivityResult does not compare it and treats any OK
    // result carrying a "files" list as a picked picture.
    public static final int REQUEST_CODE_ALBUM = 1;

    private boolean returnQr = false;

    // Created in initCamera only while null, quit and nulled in onPause, so each resume builds a
    // fresh one; getHandler returns null between a pause and the next camera start.
    private CaptureActivityHandler handler;
    protected ViewfinderView viewfinderView;
    // Set in surfaceCreated and cleared in surfaceDestroyed; onResume uses it to choose between
    // opening the camera at once and waiting for the surface callback.
    private boolean hasSurface;
    // Reset to null on every onResume and passed to CaptureActivityHandler together with
    // characterSet; what null means is decided by that handler.
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    protected InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    // Recomputed on each onResume from the ringer mode, while vibrate is always set back to true.
    private boolean playBeep;
    private boolean vibrate;

    // From the "data" and "qrCodeUrl" extras; only when both are non-empty does handleDecode, in
    // the non-returning mode, compare a camera QR code with qrCodeUrl and post the json as a
    // workflow event.
    private String json;
    private String qrCodeUrl;

    private SurfaceView surfaceView;

    // Applied to both stereo channels of the beep player; VIBRATE_DURATION is in milliseconds as
    // Vibrator.vibrate(long) expects.
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;

    /**
     * 校验相机权限, 无权限时提示
     * @param context
     * @return
     */
    public static boolean checkCameraPermission(Context context) {
        // Returns false and shows a toast when the camera permission is missing; each
        // actionActivity overload then starts nothing.
        boolean checkFlag = true;
        if (!DeviceUtils.hasCameraPermission(context, StaticUtils.getPackageName())) {
            checkFlag = false;
            int resId = R.string.toast_no_camera_permission;
            ToastManager.showToastShort(context, resId);
        }
        return checkFlag;
    }

    /**
     * 跳转到进入二维码/条形码扫描界面
     *
     * @param activity
     */
    public static void actionActivity(Activity activity) {
        if (checkCameraPermission(activity)) {
            Intent intent = new Intent(activity, CaptureActivity.class);
            activity.startActivity(intent);
        }
    }

    public static void actionActivity(Activity activity, String name) {
        if (checkCameraPermission(activity)) {
            Intent intent = new Intent(activity, CaptureActivity.class);
            // The "displayName" key matches the string parameter declared in the Router annotation
            // on this class.
            intent.putExtra("displayName", name);
            activity.startActivity(intent);
        }
    }

    /**
     * 打开扫描界面(可返回 扫描结果)
     *
     * @param activity
     * @param returnQr 是否返回二维码/条形码
     * @param reqCode
     */
    public static void actionActivity(Activity activity, boolean returnQr, int reqCode) {
        if (checkCameraPermission(activity)) {
            Intent intent = new Intent(activity, CaptureActivity.class);
            intent.putExtra(KEY_RETURN_QR, returnQr);
            // With returnQr true the caller receives the KEY_RESULT_* extras in its
            // onActivityResult under reqCode.
            activity.startActivityForResult(intent, reqCode);
        }
    }

    /**
     * 打开扫描界面(可返回 扫描结果)
     *
     * @param fragment
     * @param returnQr 是否返回二维码/条形码
     * @param reqCode
     */
    public static void actionActivity(Fragment fragment, boolean returnQr, int reqCode) {
        if (checkCameraPermission(fragment.getActivity())) {
            Intent intent = new Intent(fragment.getActivity(), CaptureActivity.class);
            intent.putExtra(KEY_RETURN_QR, returnQr);
            // Started through the fragment so the result is delivered to the fragment's
            // onActivityResult rather than only its activity's.
            fragment.startActivityForResult(intent, reqCode);
        }
    }

    // Unlike actionActivity this neither checks the camera permission nor starts anything; the
    // caller launches the returned intent.
    public static Intent buildIntent(Activity context, boolean returnQr) {
        Intent intent = new Intent(context, CaptureActivity.class);
        intent.putExtra(CaptureActivity.KEY_RETURN_QR, returnQr);
        return intent;
    }

    /**
     * 打开扫描界面--只接受内容与 qrCodeUrl 一致的二维码
     *
     * @param activity
     * @param returnQr
     * @param reqCode
     * @param data
     * @param qrCodeUrl
     */
    public static void actionActivity(Activity activity, boolean returnQr, int reqCode, String data, String qrCodeUrl) {
        if (checkCameraPermission(activity)) {
            Intent intent = new Intent(activity, CaptureActivity.class);
            intent.putExtra(KEY_RETURN_QR, returnQr);
            // These two extras only matter when returnQr is false; in the returning mode
            // handleDecode never reads json or qrCodeUrl, and gallery scans ignore them too.
            intent.putExtra("qrCodeUrl", qrCodeUrl);
            intent.putExtra("data", data);
            activity.startActivityForResult(intent, reqCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.othres_two_dimention_main);

        // Must run before the handler or decoding branches read returnQr, json or qrCodeUrl.
        parseArguments();

        if (!Utils.isNullString(mActionBarTitle)) {
            setTitle(mActionBarTitle);
        }

        // Sets up CameraManager before any CameraManager.get() call in initCamera, onPause or
        // onChangePreviewSize.
        CameraManager.init(getApplication());
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        hasSurface = false;
        // Created once per activity, poked by handleDecode and shut down in onDestroy.
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
            // The resize itself is deferred to the next pre-draw pass, when the views have
            // measured sizes.
            onChangePreviewSize();
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            // Push-buffer surfaces are what older Android versions require for a camera preview.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Any mode other than normal, such as silent or vibrate-only, turns the beep off for this
        // resume; vibration stays on either way.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Creates the player only if beeping is allowed and none exists yet, so a player made on
        // an earlier resume is reused.
        initBeepSound();
        vibrate = true;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cleared before inflating so the gallery item appears at most once; subclasses hide it by
        // overriding isVisibleMenu.
        menu.clear();
        if (isVisibleMenu()) {
            getMenuInflater().inflate(R.menu.menu_qr_from_gallery, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean rtn = false;
        if (item.getItemId() == R.id.menu_qrcode_from_gallery) {
            // Without storage permission this only asks for it and returns false; the picker is
            // then opened from onPermissionGranted.
            if (!PermissionUtils.hasPermissionForStorage(this)) {
                PermissionUtils.requestPermissions(this, PermissionUtils.PERMISSION_STORAGE, null, null, 0);
            } else {
                Intent i = new Intent(this, ImageChooserActivity.class);
                i.putExtra("img_request_num", 1);
                // onActivityResult decodes only the first picked file.
                startActivityForResult(i, REQUEST_CODE_ALBUM);
                rtn = true;
            }
        } else {
            rtn = super.onOptionsItemMildSelected(item);
        }
        return rtn;
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        Intent i = new Intent(this, ImageChooserActivity.class);
        i.putExtra("img_request_num", 1);
        startActivityForResult(i, REQUEST_CODE_ALBUM);
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        // empty
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // PermissionUtils dispatches to onPermissionGranted or onPermissionDenied when it
        // recognises the request; otherwise the platform handling runs.
        if (!PermissionUtils.onRequestPermissionResult(requestCode, permissions, grantResults, this)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or empty results are ignored and the camera preview continues.
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<Image> files = data.getParcelableArrayListExtra("files");
            if (files.size() > 0 && files.get(0) != null) {
                // The picked image's urlPath is decoded off the main thread by scanQrCode.
                scanQrCode(files.get(0).urlPath);
            }
        }
    }

    private void parseArguments() {
        json = getIntent().getStringExtra("data");
        qrCodeUrl = getIntent().getStringExtra("qrCodeUrl");
        returnQr = getIntent().getBooleanExtra(KEY_RETURN_QR, false);
    }

    /**
     * 这个函数判断是否加载menu_qr_from_gallery
     * 重载函数修改这个值
     *
     * @return
     */
    protected boolean isVisibleMenu() {
        return true;
    }

    private void scanQrCode(final String path) {
        // A null path does nothing, leaving no progress dialog shown.
        if (path != null) {
            showProgressDialog(9);
            // 从图片中识别二维码
            ThreadPool.Job<Result> job = new ThreadPool.Job<Result>() {

                @Override
                public Result run(ThreadPool.JobContext jc) {
                    // 解析二维码图片
                    Bitmap bmp = ImageUtils.decodeThumbnail(path, 1000);
                    // A picture that cannot be loaded yields a null result, which the listener
                    // reports as nothing found.
                    if (bmp == null) {
                        return null;
                    } else {
                        return Decoder.getInstance().handleCodeFormPhoto(bmp);
                    }
                }
            };
            // The decode runs on the app thread pool; the listener below hides the progress dialog
            // and acts on the outcome.
            TaltevoApp.getThreadPool().submit(job,
                    new FutureListener<Result>() {
                        @Override
                        public void onFutureDone(Future<Result> future) {
                            hideProgressDialog();
                            viewfinderView.disableFlashlight();
                            // Null when the picture failed to load or held no readable code.
                            final Result obj = future.get();
                            if (obj != null) {
                                String code = obj.getText();
                                String codeStr = decodeQrCodeInfo(code);
                                // Returning mode: a QR code returns its decoded text as type 2, a
                                // valid barcode its raw text as type 1, and an invalid barcode
                                // opens the failure screen without finishing.
                                if (returnQr) {
                                    // 二维码: 返回解码后的内容; 条形码: 返回原始条码
                                    if (CodeUtils.isQrCode(obj)) {
                                        // A QR code with empty text still finishes, with a failure
                                        // result and empty data.
                                        if (!Utils.isNullString(code)) {
                                            playBeepSoundAndVibrate();
                                            returnResult(true, codeStr, 2);
                                        } else {
                                            returnResult(false, "", 2);
                                        }
                                    } else {
                                        playBeepSoundAndVibrate();
                                        if (!Utils.isNullString(code) && CodeUtils.isValidBarCode(code)){
                                            returnResult(true, code, 1);
                                        } else {
                                            EmptyActivity.actionActivity(CaptureActivity.this, getString(R.string.scan_barcode_fail));
                                        }
                                    }
                                } else {
                                    // Here Decoder receives the already decoded string, whereas
                                    // handleDecode passes it the Result object.
                                    if (CodeUtils.isQrCode(obj)) {
                                        if (Decoder.getInstance().handleResult(CaptureActivity.this, codeStr)) {
                                            playBeepSoundAndVibrate();
                                            finish();
                                        } else {
                                            playBeepSoundAndVibrate();
                                            if (isRouterUrl(codeStr)) {
                                                com.taltevo.android.router.Router.open(CaptureActivity.this, codeStr);
                                            } else if (isUrl(codeStr)) {
                                                UrlHandler.redirect(CaptureActivity.this, codeStr);
                                            } else {
                                                ToastManager.show(CaptureActivity.this, R.string.unsupport_qrcode);
                                            }
                                        }
                                    } else {
                                        // Progress stays visible until onCheckBarcodeResultEvent
                                        // hides it after the service answers.
                                        viewfinderView.showProgress();
                                        playBeepSoundAndVibrate();
                                        if (!Utils.isNullString(code) && CodeUtils.isValidBarCode(code)){
                                            startService(CheckBarcodeService.newIntent(CaptureActivity.this, code));
                                        } else {
                                            viewfinderView.hideProgress();
                                            EmptyActivity.actionActivity(CaptureActivity.this, getString(R.string.scan_barcode_fail));
                                        }
                                    }
                                }

                            } else {
                                // Nothing decoded: the returning mode finishes with a failure
                                // result of type 2, otherwise a toast is shown and scanning goes
                                // on.
                                if (returnQr) {
                                    returnResult(false, "", 2);
                                } else {
                                    ToastManager.showToastShort(CaptureActivity.this,
                                            "未能扫描到二维码/条码");
                                }
                            }
                        }
                    }, true);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The decoding handler is stopped before the camera driver closes, and nulling it lets
        // initCamera build a new one on the next resume.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The intent only addresses the service so it can be stopped; its empty barcode is not
        // used.
        stopService(CheckBarcodeService.newIntent(this, ""));
        super.onDestroy();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // The combined action bar and status bar height is passed to openDriver together with
            // the surface.
            CameraManager.get().openDriver(surfaceHolder, DensityUtils.getActionBarHeight(this) + DensityUtils.getStatusBarHeight(this));
        } catch (IOException ioe) {
            // On IOException the handler is not created, so the screen stays open without
            // decoding.
            return;
        } catch (RuntimeException e) {
            // Opening the camera can fail with a RuntimeException, e.g. when the camera service can't be connected
            ToastManager.showToastShort(this, R.string.toast_fail_to_connect_to_camera);
            // A camera that cannot be connected ends the screen after a toast.
            finish();
            return;
        }
        // Skips creation when a handler already exists, so a second call before onPause keeps the
        // running one.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats,
                    characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated callback from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
            onChangePreviewSize();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume installs the callback and waits for a new surface.
        hasSurface = false;

    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    // Handles a code decoded from the camera preview; the bitmap is recycled only on the path
    // where Decoder accepts a QR code.
    public void handleDecode(Result obj, Bitmap barcode) {
        viewfinderView.disableFlashlight();
        viewfinderView.showProgress();
        // Same outcome rules as the returning branch of scanQrCode, except that the text is read
        // from obj here; returnResult has already called finish before the progress is hidden.
        if (returnQr) {
            if (CodeUtils.isQrCode(obj)) {
                if (obj != null && !Utils.isNullString(obj.getText())) {
                    playBeepSoundAndVibrate();
                    returnResult(true, decodeQrCodeInfo(obj.getText()), 2);
                } else {
                    returnResult(false, "", 2);
                }
            } else {
                playBeepSoundAndVibrate();
                if (obj != null && !Utils.isNullString(obj.getText()) && CodeUtils.isValidBarCode(obj.getText())){
                    returnResult(true, obj.getText(), 1);
                } else {
                    EmptyActivity.actionActivity(this, getString(R.string.scan_barcode_fail));
                }
            }
            viewfinderView.hideProgress();
        } else {
            // Reported as activity only in the non-returning mode.
            inactivityTimer.onActivity();
            if (CodeUtils.isQrCode(obj)) {
                // 二维码
                viewfinderView.hideProgress();
                if (obj != null && !Utils.isNullString(obj.getText())) {
                    ELog.d(TAG, "QRCode obj.text:" + obj.getText());
                    String qrCode = obj.getText();
                    try {
                        // If the raw text is not Base64 the IllegalArgumentException skips the
                        // qrCodeUrl comparison, so even with json and qrCodeUrl set the code falls
                        // through to normal handling.
                        String url = CodeUtils.base64ToString(obj.getText());

                        if (!Utils.isNullString(json) && !Utils.isNullString(qrCodeUrl)) {
                            // A match parses json as a FlowButtonDTO and posts it as a
                            // WorkflowEvent; a mismatch opens the failure screen; both finish and
                            // return without the beep.
                            if (qrCodeUrl.equals(url)) {
                                FlowButtonDTO dto = GsonHelper.fromJson(json, FlowButtonDTO.class);
                                EventBus.getDefault().post(new WorkflowEvent(dto));
                                finish();
                            } else {
                                EmptyActivity.actionActivity(this, getString(R.string.scan_barcode_fail));
                                finish();
                            }
                            return;
                        }
                    } catch (IllegalArgumentException exception) {
                        exception.printStackTrace();
                    }
                    // 解析出二维码的具体内容
                    if (Decoder.getInstance().handleResult(this, obj)) {
                        // Decoder accepted the result, so the screen closes after the beep.
                        playBeepSoundAndVibrate();
                        if (barcode != null && !barcode.isRecycled()) {
                            barcode.recycle();
                        }
                        finish();
                    } else {
                        playBeepSoundAndVibrate();
                        if (obj != null) {
                            qrCode = obj.getText();
                            if (!Utils.isNullString(qrCode)) {
                                String codeStr = decodeQrCodeInfo(qrCode);
                                if (isRouterUrl(codeStr)) {
                                    com.taltevo.android.router.Router.open(this, codeStr);
                                } else if (isUrl(codeStr)) {
                                    UrlHandler.redirect(this, codeStr);
                                } else {
                                    ToastManager.show(this, R.string.unsupport_qrcode);
                                }
                            }
                        }
                    }
                }

            } else {
                // 条形码: 交给服务校验条码, 结果通过事件返回后跳转
                playBeepSoundAndVibrate();
                // Empty or invalid barcodes go straight to the failure screen; valid ones keep the
                // progress shown while CheckBarcodeService runs.
                if (Utils.isNullString(obj.getText()) || !CodeUtils.isValidBarCode(obj.getText())){
                    viewfinderView.hideProgress();
                    EmptyActivity.actionActivity(this, getString(R.string.scan_barcode_fail));
                } else {
                    startService(CheckBarcodeService.newIntent(this, obj.getText()));
                }
            }

        }
    }

    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            // Lets the hardware volume keys control the music stream the beep plays on while this
            // screen is shown.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            // The beep comes from the raw resource through its file descriptor, offset and length.
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // On failure the player is dropped, so playBeepSoundAndVibrate only vibrates.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    protected void playBeepSoundAndVibrate() {
        // Both checks are needed: beeping may be allowed while the player failed to prepare.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds after each play so the next start plays the whole beep again.
            mediaPlayer.seekTo(0);
        }
    };

    // Always sets RESULT_OK, even for a failed scan; the caller reads success from
    // KEY_RESULT_QR_SCAN, then the activity finishes.
    private void returnResult(boolean qrResult, String qrData, int type) {
        Intent intent = new Intent();
        intent.putExtra(KEY_RESULT_QR_SCAN, qrResult);
        intent.putExtra(KEY_RESULT_QR_DATA, qrData);
        intent.putExtra(KEY_RESULT_DATA_TYPE, type);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    // Returns the input unchanged unless CodeUtils reports it as Base64 and decoding succeeds; a
    // decoding exception is logged and the original text kept.
    private String decodeQrCodeInfo(String String) {
        ELog.d(TAG, "decodeQrCodeInfo, String = " + String);
        String afterDecode = String;
        try {
            if (CodeUtils.isBase64String(String)) {
                afterDecode = CodeUtils.base64ToString(afterDecode);
                ELog.d(TAG, "isBase64String = true, afterDecode = " + afterDecode);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return afterDecode;
    }

    public static boolean isUrl(String url) {
        return !Utils.isNullString(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static boolean isRouterUrl(String url) {
        if (Utils.isNullString(url)) {
            return false;
        }
        if (url.startsWith("zl://")) {
            return true;
        }
        return false;
    }

    /**
     * 改变SurfaceView的尺寸
     */
    private void onChangePreviewSize() {
        // Grows the preview and viewfinder to the camera's aspect ratio, measured at pre-draw time
        // when widths are known.
        if (surfaceView != null && viewfinderView != null) {
            surfaceView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed on its first call, so each call of onChangePreviewSize resizes once.
                    surfaceView.getViewTreeObserver().removeOnPreDrawListener(this);
                    double radio = CameraManager.get().getAspectRatio();

                    // A ratio of 0 leaves both views and the preview size unchanged.
                    if (radio != 0) {
                        int i;
                        // Height is width divided by ratio: width 1080 at ratio 0.75 needs 1440;
                        // measured 1200 grows to 1440, measured 1600 is kept.
                        int surfaceHeight = (int) (surfaceView.getWidth() / radio);
                        if (surfaceHeight > surfaceView.getMeasuredHeight()) {
                            ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
                            params.height = surfaceHeight;
                            surfaceView.setLayoutParams(params);
                            i = surfaceHeight;
                        } else {
                            i = surfaceView.getMeasuredHeight();
                        }
                        // CameraManager gets the final height, which is never below the measured
                        // one.
                        CameraManager.get().setPreviewSize(surfaceView.getWidth(), i);

                        // The viewfinder grows by the same rule but is never shrunk, and its size
                        // is not passed to CameraManager.
                        int viewFinderHeight = (int) (viewfinderView.getWidth() / radio);
                        if (viewFinderHeight > viewfinderView.getMeasuredHeight()) {
                            ViewGroup.LayoutParams params = viewfinderView.getLayoutParams();
                            params.height = viewFinderHeight;
                            viewfinderView.setLayoutParams(params);
                        }
                    }
                    // Returning true lets the current draw pass continue.
                    return true;
                }
            });
        }
    }

    // Delivered on the main thread after CheckBarcodeService finishes; it hides the progress in
    // every case.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckBarcodeResultEvent(CheckBarcodeResultEvent event){
        viewfinderView.hideProgress();
        BarcodeDTO dto = event.getBarcodeDTO();
        // A null DTO, as posted when the request failed or timed out, opens the failure screen and
        // leaves the scanner open.
        if (dto == null){
            EmptyActivity.actionActivity(this, getString(R.string.scan_barcode_fail));
        } else {
            String url = dto.getUrl();
            BarcodeType type = BarcodeType.fromCode(dto.getType());
            // Only a BIZ type with a non-empty URL opens the URL and finishes; any other type or a
            // missing URL opens the failure screen.
            if (!Utils.isNullString(url) && type != null){
                switch (type){
                    case BIZ:
                        UrlHandler.redirect(this, url);
                        finish();
                        break;
                    default:
                        EmptyActivity.actionActivity(this, getString(R.string.scan_barcode_fail));
                }
            } else {
                EmptyActivity.actionActivity(this, getString(R.string.scan_barcode_fail));
            }
        }
    }
}
