/*
 * Shows door-access QR keys in a fragment: keys cached by CacheDoorKey appear first in
 * onViewCreated, then each onResume requests a fresh list, and parseData turns that response into
 * QrKey objects, caches them and hands them to QrLayoutController. The fragment and the controller
 * share one mData list, so loadCache and parseData change it in place and then call
 * notifySetDataChanged instead of passing a new list. Progress covers the layout only while mData
 * is empty, showing the loading, empty or error state. When the light argument equals 1, window
 * brightness is forced to full while the fragment is visible and set back to the saved system
 * level on pause or hide.
 */
package com.taltevo.android.plugin.accesscontrol.fragment;

import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.plugin.accesscontrol.common.AccessControlQrDisplayType;
import com.taltevo.android.plugin.accesscontrol.controller.QrLayoutController;
import com.taltevo.android.plugin.accesscontrol.model.QrKey;
import com.taltevo.android.plugin.accesscontrol.model.QrKeyExtra;
import com.taltevo.android.plugin.accesscontrol.model.QrkeyCache;
import com.taltevo.android.plugin.accesscontrol.rest.ListDoorAccessQRKeyRequest;
import com.taltevo.android.plugin.accesscontrol.utils.CacheDoorKey;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.aclink.DoorAccessDriverType;
import com.taltevo.rest.aclink.DoorAccessQRKeyDTO;
import com.taltevo.rest.aclink.ListDoorAccessQRKeyResponse;
import com.taltevo.rest.aclink.ListDoorAccessQRKeyRestResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the callback for its own key request and as the retry listener for the scene view;
 * onRestComplete handles only requests whose id is REQUEST_LIST_KEY.
 */
public class QrAccessFragment extends BaseFragment implements RestCallback, UiSceneView.OnUiSceneRetryListener {

    private static final String TAG = QrAccessFragment.class.getName();
    public static final String INTENT_VIEW_TYPE = "view_type";
    public static final String INTENT_LIGHT_TYPE = "light_type";  //是否需要调高屏幕亮度

    /**
     * Request id set on the list request and matched in onRestComplete's switch.
     */
    private final int REQUEST_LIST_KEY = 1;
    /**
     * Value of the light argument that turns on forced full brightness; any other value, including
     * the default 0, leaves brightness alone.
     */
    private final int TYPE_HIGHLIGHT = 1;
    private QrLayoutController mLayoutController;
    /**
     * The one list instance shared with QrLayoutController; it is cleared and refilled but never
     * replaced, so the controller always sees the current keys.
     */
    private ArrayList<QrKey> mData;
    private Progress mProgress;
    private AccessControlQrDisplayType mViewType = AccessControlQrDisplayType.QR_DISPLAY_ZUOLIN;

    private FrameLayout mContainer;
    private RelativeLayout mContainerLayout;
    private int mHighlightFlag = 0;
    /**
     * True while the fragment is visible in highlight mode; onResume raises brightness only when
     * this is set, so a fragment that resumes while hidden does not brighten the window.
     */
    private boolean isShow;
    /**
     * System brightness on the 0 to 255 scale of Settings.System.SCREEN_BRIGHTNESS, read in
     * onViewCreated and used to restore the window on pause or hide; it stays 0 if the setting
     * cannot be read.
     */
    private int screenBrightness;

    /**
     * Default instance with display type QR_DISPLAY_ZUOLIN and the brightness boost off.
     */
    public static QrAccessFragment newInstance() {
        return newInstance(AccessControlQrDisplayType.QR_DISPLAY_ZUOLIN, 0);
    }

    public static QrAccessFragment newInstance(AccessControlQrDisplayType type, int isHighlight) {
        QrAccessFragment fragment = new QrAccessFragment();

        // The type is stored as its Gson JSON string; a null type sets no arguments at all, so the
        // light flag is dropped too and parseArguments keeps its defaults.
        if (type != null) {
            String typeStr = GsonHelper.toJson(type);
            Bundle args = new Bundle();
            args.putString(INTENT_VIEW_TYPE, typeStr);
            args.putInt(INTENT_LIGHT_TYPE, isHighlight);
            fragment.setArguments(args);
        }

        return fragment;
    }

    public QrAccessFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // parseArguments must run before initViews because the controller is built with mViewType,
        // and initProgress needs the containers that initViews looks up.
        View view = inflater.inflate(R.layout.fragment_qraccess, container, false);
        parseArguments();

        initViews(view);
        initProgress();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Cached keys show before the request from onResume returns, and a non-empty mData then
        // stops loadData from showing the loading state.
        loadCache();

        if (mHighlightFlag == TYPE_HIGHLIGHT) {
            isShow = true;
            // Reads the system level before the window is overridden, so screenBrightness holds
            // the value to restore later.
            getScreenBrightness();
            setScreenBrightness(255f);
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The controller's configuration is set up again each time the fragment becomes visible.
        if (!hidden && mLayoutController != null) {
            mLayoutController.initConfig();
        }

        if (mHighlightFlag == TYPE_HIGHLIGHT) {
            isShow = hidden ? false : true;
            if (!hidden) {
                setScreenBrightness(255f);
            } else {
                setScreenBrightness(screenBrightness);
            }
        }

    }


    private void initViews(View view) {
        mContainer = (FrameLayout) view.findViewById(R.id.container);
        mContainerLayout = (RelativeLayout) view.findViewById(R.id.layout_container);

        mData = new ArrayList<>();
        // The controller's layout fills the inner container, and Progress is later attached over
        // these same containers.
        mLayoutController = new QrLayoutController(getContext(), mData, verifyQrType());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mContainerLayout.addView(mLayoutController.layout(), layoutParams);
    }

    private void initProgress() {
        // Only the empty-state callback reloads; the error and network-blocked callbacks do
        // nothing.
        mProgress = new Progress(getContext(), new Progress.Callback() {
            @Override
            public void todoAfterEmpty() {
                loadData();
            }

            @Override
            public void todoAfterError() {

            }

            @Override
            public void todoAfterNetworkBlocked() {

            }
        });
        mProgress.attach(mContainer, mContainerLayout);
    }

    private void parseArguments() {
        if (getArguments() != null) {
            String typeJson = getArguments().getString(INTENT_VIEW_TYPE);
            mHighlightFlag = getArguments().getInt(INTENT_LIGHT_TYPE, 0);

            if (typeJson != null) {
                // Reverses the Gson encoding done in newInstance; when the string is absent,
                // mViewType stays QR_DISPLAY_ZUOLIN.
                mViewType = GsonHelper.fromJson(typeJson, AccessControlQrDisplayType.class);
            }
        }
    }

    private AccessControlQrDisplayType verifyQrType() {
        return mViewType;
    }

    private void loadCache() {
        QrkeyCache catcheData = CacheDoorKey.loadCacheQrkey(getContext());
        // Only a non-empty cached list replaces mData; with no cache or an empty one the list
        // stays empty, so loadData will show the loading state.
        if (catcheData != null && catcheData.getDataList() != null && catcheData.getDataList().size() > 0) {
            mData.clear();
            mData.addAll(catcheData.getDataList());
            mLayoutController.setIntroUrl(catcheData.getIntroUrl());
            mLayoutController.notifySetDataChanged();
        }
    }

    /**
     * 从网络获取门禁二维码钥匙。
     */
    public void loadData() {
        // The loading state appears only when nothing is on screen yet; with cached keys the
        // request refreshes quietly in the background.
        if (mData.size() == 0) {
            mProgress.loading();
        }
        ListDoorAccessQRKeyRequest request = new ListDoorAccessQRKeyRequest(getActivity());
        request.setId(REQUEST_LIST_KEY);
        request.setRestCallback(this);
        // The result comes back through onRestComplete or onRestError, because this fragment is
        // the request's callback.
        executeRequest(request.call());

    }

    /**
     * Rebuilds mData from the response keys and keeps only entries whose qrDriver matches one of
     * the known driver codes, ignoring case; null entries, null drivers and unknown drivers are
     * skipped. Every branch uses the door display name when it is present and the door name
     * otherwise.
     */
    private void parseData(ListDoorAccessQRKeyResponse response) {

        if (response != null) {
            mData.clear();
            List<DoorAccessQRKeyDTO> list = response.getKeys();
            DoorAccessQRKeyDTO srcDto = null;
            QrKey desKey = null;
            QrKeyExtra qrKeyExtra = null;

            for (int i = 0; i < list.size(); i++) {
                srcDto = list.get(i);
                if (srcDto != null && srcDto.getQrDriver() != null) {
                    if (srcDto.getQrDriver().equalsIgnoreCase(DoorAccessDriverType.LINGLING.getCode())) {//lingling
                        desKey = new QrKey();
                        desKey.setId(srcDto.getId());
                        desKey.setQrDriver(srcDto.getQrDriver());
                        desKey.setDoorName(srcDto.getDoorDisplayName() == null ? srcDto.getDoorName() : srcDto.getDoorDisplayName());
                        desKey.setQrCodeKey(srcDto.getQrCodeKey());
                        // For LINGLING keys the extra field is a JSON string decoded into
                        // QrKeyExtra; setAuthStorey and setStoreyInfos each look up
                        // authStoreyInfo, so whichever runs second finds the match. Without extra,
                        // those fields keep their QrKey defaults.
                        if (srcDto.getExtra() != null) {
                            qrKeyExtra = GsonHelper.fromJson(srcDto.getExtra(), QrKeyExtra.class);
                            if (qrKeyExtra != null) {
                                desKey.setAuthStorey(qrKeyExtra.getAuthStorey());
                                desKey.setAuthLevel(qrKeyExtra.getAuthLevel());
                                desKey.setLinglingId(qrKeyExtra.getLinglingId());
                                desKey.setKeys(qrKeyExtra.getKeys());
                                desKey.setStoreyAuthList(qrKeyExtra.getStoreyAuthList());
                                desKey.setStoreyInfos(qrKeyExtra.getStoreyInfos());
                            }
                        }
                        mData.add(desKey);

                    } else if (srcDto.getQrDriver().equalsIgnoreCase(DoorAccessDriverType.ZUOLIN.getCode())
                            || srcDto.getQrDriver().equalsIgnoreCase(DoorAccessDriverType.HUARUN_ANGUAN.getCode())) {//zuolin
                        desKey = new QrKey();
                        desKey.setId(srcDto.getId());
                        desKey.setQrDriver(srcDto.getQrDriver());
                        desKey.setDoorName(srcDto.getDoorDisplayName() == null ? srcDto.getDoorName() : srcDto.getDoorDisplayName());
                        desKey.setQrCodeKey(srcDto.getQrCodeKey());
                        mData.add(desKey);
                    } else if (srcDto.getQrDriver().equalsIgnoreCase(DoorAccessDriverType.ZUOLIN_V2.getCode())) {
                        desKey = new QrKey();
                        desKey.setId(srcDto.getId());
                        desKey.setQrDriver(srcDto.getQrDriver());
                        desKey.setDoorName(srcDto.getDoorDisplayName() == null ? srcDto.getDoorName() : srcDto.getDoorDisplayName());
                        desKey.setQrCodeKey(srcDto.getQrCodeKey());
                        // For ZUOLIN_V2 keys a missing server time becomes 0, and a missing image
                        // timeout becomes 60*1000 = 60000 ms.
                        desKey.setCurrentTime(srcDto.getCurrentTime() == null ? 0 : srcDto.getCurrentTime());
                        desKey.setQrImageTimeout(srcDto.getQrImageTimeout() == null ? 60*1000l : srcDto.getQrImageTimeout());
                        mData.add(desKey);
                    }
                }
            }

            // The cache gets the filtered list rather than the raw response, together with the
            // intro URL, so loadCache later restores exactly what was shown.
            CacheDoorKey.cacheQrkey(getContext(), mData, response.getQrIntro());

            mLayoutController.setIntroUrl(response.getQrIntro());
            mLayoutController.notifySetDataChanged();
        }

    }



    private void setScreenBrightness(float value) {
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        // Window brightness is a 0 to 1 fraction, so the 0 to 255 input is scaled: 255 gives 1.0,
        // and a saved system value of 128 gives about 0.502.
        layoutParams.screenBrightness = Float.valueOf(value) * (1f / 255f);
        getActivity().getWindow().setAttributes(layoutParams);
    }

    private void getScreenBrightness() {
        try {
            // If SettingNotFoundException is thrown, screenBrightness keeps its earlier value,
            // which is 0 if it was never set.
            screenBrightness = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume sends a new request, so the keys refresh each time the fragment comes back
        // to the foreground.
        loadData();
        mLayoutController.onResume();

        if (mHighlightFlag == TYPE_HIGHLIGHT && isShow) {
            setScreenBrightness(255);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        mLayoutController.onPause();

        // In highlight mode this restores the saved level on every pause, whether or not the
        // fragment was showing.
        if (mHighlightFlag == TYPE_HIGHLIGHT) {
            setScreenBrightness(screenBrightness);
        }

    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        boolean handle = false;


        switch (request.getId()) {
            case REQUEST_LIST_KEY:
                if (request != null && response != null) {
                    ListDoorAccessQRKeyResponse rsp = ((ListDoorAccessQRKeyRestResponse) response).getResponse();
                    // parseData runs only for a non-null inner response; otherwise mData keeps the
                    // keys it already had, and the size check below picks the page state.
                    if (((ListDoorAccessQRKeyRestResponse) response).getResponse() != null) {
                        parseData(rsp);
                    }

                    if (mData.size() == 0) {
                        mProgress.loadingSuccessButEmpty(R.drawable.uikit_blankpage_empty_icon, "对不起，您没有相关门禁的二维码钥匙", "刷新页面");
                    } else {
                        mProgress.loadingSuccess();
                    }
                    // Returns true only for the key request with a non-null response.
                    handle = true;
                }
                break;
            default:
                break;


        }

        return handle;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String message) {

        // The error page appears only when nothing is displayed, so a failed refresh leaves cached
        // keys visible; returning false reports the error as not handled here.
        if (mData.size() == 0) {
            mProgress.error(R.drawable.uikit_blankpage_empty_icon, "数据获取失败，请刷新试试", "刷新页面");
        }
        return false;
    }

    @Override
    public void onUiSceneRetry() {
        // Retry from the scene view sends the same key request again.
        loadData();
    }

    @Override
    public void onRestStateChanged(RestRequestBase restRequestBase, RestRequestBase.RestState restState) {

    }
}
