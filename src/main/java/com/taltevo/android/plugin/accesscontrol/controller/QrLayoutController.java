/*
 * Builds and drives a swipeable view of door-access QR codes. layout() inflates a Gallery, and the
 * listener bound in bindView turns each key in the shared mData list into a code string by driver
 * type and draws it as a bitmap. A Handler timer, started by onResume and stopped by onPause,
 * redraws the current page each interval, or for V2 keys with a network connection requests a
 * fresh key list instead; a restored connection triggers the same reload. Responses to the list
 * and floor-update requests go through parseData, which refills mData in place, rebinds the
 * gallery, keeps the intro URL and caches the keys. layout() must run before anything that touches
 * mGallery.
 */
package com.taltevo.android.plugin.accesscontrol.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.browser.oauth.UrlHandler;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.plugin.accesscontrol.common.AccessControlQrDisplayType;
import com.taltevo.android.plugin.accesscontrol.model.QrKey;
import com.taltevo.android.plugin.accesscontrol.model.QrKeyExtra;
import com.taltevo.android.plugin.accesscontrol.rest.ListDoorAccessQRKeyRequest;
import com.taltevo.android.plugin.accesscontrol.rest.UpdateAndQueryQRResquest;
import com.taltevo.android.plugin.accesscontrol.rest.temporary.UpdateAndQueryQRCmd;
import com.taltevo.android.plugin.accesscontrol.utils.CacheDoorKey;
import com.taltevo.android.plugin.accesscontrol.utils.QrCodeUtil;
import com.taltevo.android.plugin.accesscontrol.view.Gallery;
import com.taltevo.android.plugin.accesscontrol.view.dialog.ChoosenDialog;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.support.qrcode.Encoder;
import com.taltevo.android.tools.NetHelper;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.aclink.DoorAccessDriverType;
import com.taltevo.rest.aclink.DoorAccessQRKeyDTO;
import com.taltevo.rest.aclink.DoorLinglingAuthStoreyInfo;
import com.taltevo.rest.aclink.ListDoorAccessQRKeyResponse;
import com.taltevo.rest.aclink.ListDoorAccessQRKeyRestResponse;

import java.util.ArrayList;
import java.util.List;

public class QrLayoutController implements RestCallback {
    private  final String TAG = QrLayoutController.class.getSimpleName();

    private RelativeLayout viewLayout;
    private Context mContext;
    private AccessControlQrDisplayType mQrType;// 门禁二维码显示类型
    private LinearLayout mLayoutExplain;// 二维码说明信息
    private ArrayList<QrKey> mData;// 门禁key
    private Gallery mGallery;// 门禁滑动控件

    private String mIntroUrl;// 门禁介绍说明url

    private boolean isResfreshQr;// Fragment二维码刷新标记
    private final int REQUEST_LIST_KEY = 1;// 门禁列表请求码
    private final int REQUEST_UPDATE_CHOOSEN = 2;// 上传呼梯楼层请求码
    /**
     * Starts at one minute but is overwritten by parseData from each V2 key's image timeout, so
     * the last V2 key in a response sets the delay used by every later timer post.
     */
    private long QR_REFRESH_INTERVAL = (long) (60 * 1000);// V2门禁二维码刷新时间间隔
    /**
     * Makes the first network callback after registration a no-op, so only a later change back to
     * connected triggers a reload.
     */
    private boolean hasFirstListen = false;
    /**
     * The listener is registered through addWeakListener; this field keeps a reference to it for
     * as long as the controller lives.
     */
    private NetHelper.NetStateListener mNetStateListener;// 网络监听强引用

    /**
     * Created on the constructing thread, so the timer task and its reposts run on that thread's
     * looper.
     */
    private Handler mHandler = new Handler();
    /**
     * Periodic refresh task; passing isLoadData true means a V2 page with a connection fetches a
     * new key list rather than redrawing from cached data.
     */
    private Runnable mImageTimerTask = new Runnable() {
        @Override
        public void run() {
            if (mData != null && mData.size() > 0) {
                refreshCurrentIndexQrImage(true, false);
            }
            // The task reposts itself only while resumed, also with no keys yet, so the chain
            // keeps running until data arrives. onPause clears the flag and removes any pending
            // post.
            if (isResfreshQr) {
                mHandler.removeCallbacks(mImageTimerTask);
                mHandler.postDelayed(this, QR_REFRESH_INTERVAL);
            }
        }
    };

    /**
     * The list passed in is kept by reference and later cleared and refilled by parseData, so the
     * caller sees the same list updated; it must not be null once a response arrives.
     */
    public QrLayoutController(Context activity, ArrayList<QrKey> mData,
                             AccessControlQrDisplayType type) {
        this.mContext = activity;
        this.mQrType = type;
        this.mData = mData;
        // A null display type falls back to ZUOLIN, so initConfig and layout never see null.
        if (mQrType == null) {
            mQrType = AccessControlQrDisplayType.QR_DISPLAY_ZUOLIN;
        }
        initConfig();
        listenNetChange();
    }

    public void initConfig() {
        // Only the LINGLING type needs QrCodeUtil prepared before its codes are built.
        if (mQrType.getCode() ==
                        AccessControlQrDisplayType.QR_DISPLAY_LINGLING.getCode()) {
            QrCodeUtil.init();
        }
    }

    /**
     * Requires layout() to have run first, because mGallery is only assigned there.
     */
    public void notifySetDataChanged() {
        mGallery.setData(mData);
    }

    public void onResume() {

        // The flag keeps repeated onResume calls from starting a second timer chain; removing
        // callbacks first guarantees at most one pending post.
        if (!isResfreshQr) {
            isResfreshQr = true;
            mHandler.removeCallbacks(mImageTimerTask);
            mHandler.postDelayed(mImageTimerTask, QR_REFRESH_INTERVAL);
        }

    }

    public void onPause() {
        // Clearing the flag also stops a task that is already running from reposting itself.
        isResfreshQr = false;
        mHandler.removeCallbacks(mImageTimerTask);
    }


    // 二维码视图UI
    public View layout() {

        final int QR_DISPLAY_LINGLING = AccessControlQrDisplayType.QR_DISPLAY_LINGLING.getCode();// 安防系统二维码
        final int QR_DISPLAY_ZUOLIN = AccessControlQrDisplayType.QR_DISPLAY_ZUOLIN.getCode();
        final int QR_DISPLAY_HUARUN = AccessControlQrDisplayType.QR_DISPLAY_HUARUN.getCode();
        final int QR_DISPLAY_ZUOLIN_V2 = AccessControlQrDisplayType.QR_DISPLAY_ZUOLIN_V2.getCode();

        // The context must be an Activity, because its layout inflater is used here.
        viewLayout = (RelativeLayout) ((Activity) mContext).getLayoutInflater()
                .inflate(R.layout.layout_accesscontrol_qr,
                        null);
        mGallery = (Gallery) viewLayout
                .findViewById(R.id.gallery);
        mLayoutExplain = (LinearLayout) viewLayout
                .findViewById(R.id.layout_explain);

        // Both branches apply the same vertically centred layout params; they differ only in
        // whether the floor chooser is shown, and a type matching neither keeps the inflated
        // defaults.
        if (mQrType.getCode() == QR_DISPLAY_LINGLING) {// 安防系统
            mGallery.showChoosenFloor(true);// 是否显示呼梯楼层选择视图
            RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp0.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            mGallery.setLayoutParams(lp0);
        } else if (mQrType.getCode() == QR_DISPLAY_ZUOLIN || mQrType.getCode() == QR_DISPLAY_ZUOLIN_V2 || mQrType.getCode() == QR_DISPLAY_HUARUN) {
            mGallery.showChoosenFloor(false);// 是否显示呼梯楼层选择视图
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            mGallery.setLayoutParams(lp1);
        }
        // Swiping redraws the newly selected page from the data already held, without any network
        // load.
        mGallery.setOnGalleryPageChangeListener(new Gallery.OnGalleryPageChangeListener() {
            @Override
            public void onPageChange(int position) {
                refreshCurrentIndexQrImage(false, false);
            }
        });

        mLayoutExplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mIntroUrl is filled by setIntroUrl or by parseData, so a tap before either does
                // nothing.
                if (mIntroUrl != null) {
                    UrlHandler.redirect(mContext, mIntroUrl);
                }
            }
        });
        bindView();

        return viewLayout;
    }

    private void bindView() {
        mGallery.setDisplayContentListener(new Gallery.DisplayContentListener() {
            @Override
            public void displayContent(int position, View... views) {

                if (mData == null || mData.size() == 0) return;
                // Guards against the gallery asking for a page after mData shrank.
                if (position >= mData.size()) return;
                ImageView qrImageVew = (ImageView) views[0];
                TextView titleTextView = (TextView) views[1];
                LinearLayout selectFloorLayout = (LinearLayout) views[2];
                TextView showFloor = (TextView) views[3];

                final QrKey qrKey = mData.get(position);
                if (qrKey == null) return;
                // 二维码
                String qrDriver = qrKey.getQrDriver();
                if (qrDriver == null) {
                    ToastManager.showToastShort(mContext, "qrDriver is null");
                    return;
                }
                String qrCode;
                if (qrDriver
                        .equalsIgnoreCase(DoorAccessDriverType.LINGLING.getCode())) {
                    qrCode = QrCodeUtil.createLinglingQrCode(qrKey);
                    displayQrImage(qrCode, qrImageVew);

                    // The floor label prefers the stored storey info, using its display name or
                    // else its storey number, with 0 for a null storey; for example storey 12 with
                    // no display name shows 呼梯楼层：12楼.
                    if (qrKey.getAuthStoreyInfo() != null) {
                        int curChoosenStorey = qrKey.getAuthStoreyInfo().getStorey() == null ? 0
                                : qrKey.getAuthStoreyInfo().getStorey()
                                .intValue();
                        String displayName = qrKey.getAuthStoreyInfo().getDisplayName() == null ? "" + curChoosenStorey
                                : qrKey.getAuthStoreyInfo().getDisplayName();
                        showFloor.setText("呼梯楼层：" + displayName + "楼");
                    } else {
                        showFloor.setText("呼梯楼层：" + qrKey.getAuthStorey() + "楼");
                    }
                    selectFloorLayout.setOnClickListener(new MildClickListener() {
                        @Override
                        public void onMildClick(View v) {
                            // With no storey list the dialog is not opened at all.
                            if (qrKey.getStoreyInfos() == null || qrKey.getStoreyInfos().size() == 0)
                                return;
                            ArrayList<ChoosenDialog.ChoosenItem> data = new ArrayList<ChoosenDialog.ChoosenItem>();
                            for (int i = 0; i < qrKey.getStoreyInfos().size(); i++) {
                                ChoosenDialog.ChoosenItem item = new ChoosenDialog.ChoosenItem();
                                // An entry counts as chosen when its storey equals the key's
                                // authorised storey; entries with null info are still added, but
                                // without storey info.
                                if (qrKey.getStoreyInfos().get(i) != null && qrKey.getStoreyInfos().get(i).getStorey() != null) {
                                    if (qrKey.getStoreyInfos().get(i).getStorey().longValue() == qrKey.getAuthStorey()) {
                                        item.setChoosen(true);
                                    } else {
                                        item.setChoosen(false);
                                    }
                                    item.setStoreyInfo(qrKey.getStoreyInfos().get(i));
                                }
                                item.setObj(qrKey);
                                data.add(item);
                            }
                            ChoosenDialog choosenDialog = new ChoosenDialog(
                                    mContext, "请选择您的呼梯楼层",
                                    data,
                                    new ChoosenDialog.ChoosenCallback() {
                            @Override
                            public void choosenChange(
                                    DoorLinglingAuthStoreyInfo info) {
                                // On a pick the label updates at once, the gallery redraws, and
                                // the new storey is sent with the key id; that response is parsed
                                // like a key list and replaces mData.
                                if (info != null) {
                                    int tempChoosenStorey = info.getStorey() == null ? 0
                                            : info.getStorey()
                                            .intValue();
                                    String displayName = info.getDisplayName() == null ? ""
                                            + tempChoosenStorey
                                            : info.getDisplayName();
                                    showFloor.setText("呼梯楼层：" + displayName + "楼");
                                    mGallery.refresh();
                                    syncChoosenFloor(info.getStorey().intValue(),
                                            qrKey.getId());
                                }

                            }
                                    });
                                choosenDialog.show();
                        }
                    });


                } else if (qrDriver
                        .equalsIgnoreCase(DoorAccessDriverType.ZUOLIN.getCode())) {
                    qrCode = QrCodeUtil.createZlQrCode(qrKey.getQrCodeKey());
                    displayQrImage(qrCode, qrImageVew);

                } else if (qrDriver
                        .equalsIgnoreCase(DoorAccessDriverType.HUARUN_ANGUAN.getCode())) {
                    // HUARUN_ANGUAN keys are shown as their raw code key with no extra encoding.
                    qrCode = qrKey.getQrCodeKey();
                    displayQrImage(qrCode, qrImageVew);

                } else if (qrDriver.equalsIgnoreCase(DoorAccessDriverType.ZUOLIN_V2.getCode())) {
                    // V2 codes combine the key with the server time and the refresh interval, so
                    // the image must be rebuilt whenever the interval or time changes.
                    qrCode = QrCodeUtil.createZlQrCodeForFlapDoor(qrKey.getQrCodeKey(), qrKey.getCurrentTime(), QR_REFRESH_INTERVAL);
                    displayQrImage(qrCode, qrImageVew);

                } else {
                    ToastManager.showToastShort(mContext, "未知门禁二维码类型");
                }

                // The title is set even when the driver type is unknown and no image is drawn.
                String doorName = mData.get(position).getDoorName() == null ? "未知" : mData
                        .get(position).getDoorName();
                if (titleTextView != null) {
                    titleTextView.setText(doorName);
                }

            }
        });
    }

    public void setIntroUrl(String url) {
        this.mIntroUrl = url;
    }

    // 刷新当前页的二维码
    private void refreshCurrentIndexQrImage(boolean isLoadData, boolean isShouldRemoveCallback) {
        String qrCode;
        if (mData == null || mData.size() == 0) {
            return;
        }
        int position = mGallery.getCurSelectIndex();
        // The current page view can be null when the gallery has not built it yet, in which case
        // nothing is redrawn.
        View view = mGallery.getCurView(position);
        if (view == null) {
            ELog.i(TAG, "refreshCurrentIndexQrImage...view...null");
            return;
        }
        ImageView qrImg = (ImageView) view.findViewById(R.id.qr_iv);

        // The gallery index may lag behind a shorter mData after a reload.
        if (mData.size() <= position) {
            ELog.i(TAG, "mImageTimerTask...data size < gallery position");
            return;
        }
        QrKey qrKey = mData.get(position);
        if (qrKey == null) return;
        String qrDriver = qrKey.getQrDriver();
        if (qrDriver == null) {
            ToastManager.showToastShort(mContext, "qrDriver is null");
            return;
        }
        if (qrDriver
                .equalsIgnoreCase(DoorAccessDriverType.LINGLING.getCode())) {
            qrCode = QrCodeUtil.createLinglingQrCode(qrKey);
            displayQrImage(qrCode, qrImg);

        } else if (qrDriver
                .equalsIgnoreCase(DoorAccessDriverType.ZUOLIN.getCode())) {
            qrCode = QrCodeUtil.createZlQrCode(qrKey.getQrCodeKey());
            displayQrImage(qrCode, qrImg);
        } else if (qrDriver
                .equalsIgnoreCase(DoorAccessDriverType.HUARUN_ANGUAN.getCode())) {
            qrCode = qrKey.getQrCodeKey();
            displayQrImage(qrCode, qrImg);
        } else if (qrDriver
                .equalsIgnoreCase(DoorAccessDriverType.ZUOLIN_V2.getCode())) {
            // Without a connection, or when only redrawing, a V2 code is rebuilt from the stored
            // key and server time; with a load, no image is drawn now and the page changes only
            // when the response rebinds the gallery.
            if (isLoadData && TaltevoApp.getNetHelper().isConnected()) {
                if (isShouldRemoveCallback) {
                    mHandler.removeCallbacks(mImageTimerTask);
                    mHandler.postDelayed(mImageTimerTask, QR_REFRESH_INTERVAL);
                }
                loadData();
            } else {
                qrCode = QrCodeUtil.createZlQrCodeForFlapDoor(qrKey.getQrCodeKey(), qrKey.getCurrentTime(), QR_REFRESH_INTERVAL);
                displayQrImage(qrCode, qrImg);
            }

        } else {
            ToastManager.showToastShort(mContext, "未知门禁二维码类型");
        }
    }


    // 显示二维码图像
    private void displayQrImage(String keyStr, ImageView imageView) {
        // Any encoding failure is logged and swallowed, leaving the previous image on screen.
        try {
            if (imageView == null) return;
            // A null key string clears the image, while a null bitmap from the encoder leaves the
            // old image in place.
            if (keyStr != null) {
                Bitmap b = Encoder.createQRCodeBitmap(keyStr, 400, 10,
                        false, null, 0, false);

                if (b != null) {
                    imageView.setImageBitmap(b);
                }
            } else {
                imageView.setImageBitmap(null);
            }

        } catch (Exception e) {
            ELog.i(TAG, "displayQrImage.." + e.toString());
        }

    }

    /**
     * Registered from the constructor, so mGallery is only read after the first callback, which is
     * skipped by the hasFirstListen flag.
     */
    private void listenNetChange() {
        // 网络恢复时，若当前为V2二维码，则重新加载数据
        TaltevoApp.getNetHelper().addWeakListener(mNetStateListener = new NetHelper.NetStateListener() {
            @Override
            public void onStateChange(boolean connected) {
                if (connected && hasFirstListen) {
                    if (mData == null || mData.size() == 0) {
                        return;
                    }
                    int position = mGallery.getCurSelectIndex();
                    if (mData.size() <= position) {
                        ELog.i(TAG, "listenNetChange...data size < gallery position");
                        return;
                    }
                    String qrDriver = mData.get(position).getQrDriver();
                    if (qrDriver == null) {
                        ToastManager.showToastShort(mContext, "qrDriver is null");
                        return;
                    }
                    // Only a V2 current page reloads; the timer is restarted first so its next
                    // tick is a full interval after this reload.
                    if (qrDriver
                            .equalsIgnoreCase(DoorAccessDriverType.ZUOLIN_V2.getCode())) {
                        mHandler.removeCallbacks(mImageTimerTask);
                        mHandler.postDelayed(mImageTimerTask, QR_REFRESH_INTERVAL);
                        loadData();
                    }
                }
                hasFirstListen = true;
            }
        });
    }

    // ----------------以下为网络请求方法----------------

    // 获取门禁列表
    public void loadData() {
        // The request id routes the response through onRestComplete into parseData.
        ListDoorAccessQRKeyRequest request = new ListDoorAccessQRKeyRequest(mContext);
        request.setId(REQUEST_LIST_KEY);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), this);
    }

    // 同步呼梯楼层
    private void syncChoosenFloor(int chooseFloor, long authId) {
        // The update is keyed by the key's id and the new storey number; the reply is handled
        // under REQUEST_UPDATE_CHOOSEN.
        UpdateAndQueryQRCmd cmd = new UpdateAndQueryQRCmd();
        cmd.setAuthId(authId);
        cmd.setNewStorey(chooseFloor);

        UpdateAndQueryQRResquest request = new UpdateAndQueryQRResquest(
                mContext, cmd);
        request.setId(REQUEST_UPDATE_CHOOSEN);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), this);
    }

    // ----------------以下序列化/反序列化数据----------------

    // 展开解析门禁数据
    private void parseData(ListDoorAccessQRKeyResponse response) {
        if (response != null) {
            // Keys are collected into a new list first so mData is only replaced when the response
            // yields at least one usable key.
            ArrayList<QrKey> tempData = new ArrayList<QrKey>();
            List<DoorAccessQRKeyDTO> dtos = response.getKeys();
            for (int i = 0; i < dtos.size(); i++) {
                DoorAccessQRKeyDTO srcDto = dtos.get(i);
                // DTOs that are null, lack a driver, or have a driver other than the four handled
                // ones are dropped.
                if (srcDto != null && srcDto.getQrDriver() != null) {
                    if (srcDto.getQrDriver().equalsIgnoreCase(DoorAccessDriverType.LINGLING.getCode())) {
                        // 安防系统
                        QrKey qrkey = new QrKey();
                        qrkey.setId(srcDto.getId());
                        qrkey.setQrDriver(srcDto.getQrDriver());

                        // The display name is preferred over the plain door name.
                        qrkey.setDoorName(srcDto.getDoorDisplayName() == null ? srcDto.getDoorName() : srcDto.getDoorDisplayName());

                        qrkey.setQrCodeKey(srcDto.getQrCodeKey());

                        // The QR timeout comes from the response level, so every LINGLING key in
                        // one response shares it; null becomes 0.
                        qrkey.setQrTimeout(response.getQrTimeout() == null ? 0 : response.getQrTimeout().longValue());

                        // The extra field holds JSON with the storey and authorisation data used
                        // by the floor chooser and the LINGLING code; if it is absent or parses to
                        // null, those fields stay unset.
                        if (srcDto.getExtra() != null) {
                            QrKeyExtra extra = GsonHelper
                                    .fromJson(srcDto.getExtra(),
                                            QrKeyExtra.class);

                            if (extra != null) {
                                qrkey.setAuthStorey(extra.getAuthStorey());
                                qrkey.setAuthLevel(extra.getAuthLevel());
                                qrkey.setLinglingId(extra.getLinglingId());
                                qrkey.setKeys(extra.getKeys());
                                qrkey.setStoreyAuthList(extra.getStoreyAuthList());
                                qrkey.setStoreyInfos(extra.getStoreyInfos());
                            }
                        }
                        tempData.add(qrkey);
                    } else if (srcDto.getQrDriver().equalsIgnoreCase(DoorAccessDriverType.ZUOLIN.getCode())
                            || srcDto.getQrDriver().equalsIgnoreCase(DoorAccessDriverType.HUARUN_ANGUAN.getCode())) {
                        QrKey qrkey = new QrKey();
                        qrkey.setId(srcDto.getId());
                        qrkey.setQrDriver(srcDto.getQrDriver());
                        qrkey.setDoorName(srcDto.getDoorDisplayName() == null ? srcDto.getDoorName() : srcDto.getDoorDisplayName());
                        qrkey.setQrCodeKey(srcDto.getQrCodeKey());
                        tempData.add(qrkey);

                    } else if (srcDto.getQrDriver().equalsIgnoreCase(DoorAccessDriverType.ZUOLIN_V2.getCode())) {
                        QrKey qrkey = new QrKey();
                        qrkey.setId(srcDto.getId());
                        qrkey.setQrDriver(srcDto.getQrDriver());

                        qrkey.setDoorName(srcDto.getDoorDisplayName() == null ? srcDto.getDoorName() : srcDto.getDoorDisplayName());

                        qrkey.setQrCodeKey(srcDto.getQrCodeKey());
                        // A null server time is stored as 0, and the V2 code is then built from
                        // that value.
                        qrkey.setCurrentTime(srcDto.getCurrentTime() == null ? 0 : srcDto.getCurrentTime().longValue());

                        QR_REFRESH_INTERVAL = srcDto.getQrImageTimeout() == null ? (long) (60 * 1000) : srcDto.getQrImageTimeout().longValue();
                        qrkey.setQrImageTimeout(QR_REFRESH_INTERVAL);

                        tempData.add(qrkey);
                    }
                }
            }
            if (tempData != null && tempData.size() > 0) {
                // Whether or not the key count changes, the whole gallery is rebound through
                // notifySetDataChanged.
                mData.clear();
                mData.addAll(tempData);
                notifySetDataChanged();
            }

            // The intro URL and the cache are updated even when no key was usable, so the cache
            // can receive an empty list while mData keeps its old keys.
            mIntroUrl = response.getQrIntro();

            CacheDoorKey.cacheQrkey(mContext, tempData, response.getQrIntro());
        }
    }

    // ----------------以下为网络请求回调----------------
    @Override
    public boolean onRestComplete(RestRequestBase request,
                                  RestResponseBase response) {
        // Both request ids share one path: the response is read as a key list and parsed.
        int id = request.getId();
        boolean result = false;
        switch (id) {
            case REQUEST_LIST_KEY://门禁列表请求码
            case REQUEST_UPDATE_CHOOSEN:// 上传选择楼层请求码
                if (request != null && response != null) {
                    ListDoorAccessQRKeyResponse qrKeyRes = ((ListDoorAccessQRKeyRestResponse) response)
                            .getResponse();

                    if (qrKeyRes != null) {
                        parseData(qrKeyRes);
                    }
                    // True tells the request manager the response was handled; an unknown id or a
                    // null response returns false.
                    result = true;
                }
                break;
        }
        return result;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int error, String message) {
        // Failed list or floor requests return false and change nothing here, so mData and the
        // drawn codes stay as they were.
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

    }
}
