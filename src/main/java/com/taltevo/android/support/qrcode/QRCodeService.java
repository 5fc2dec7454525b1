package com.taltevo.android.support.qrcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.taltevo.android.R;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.dispatcher.ActionDispatcherActivity;
import com.taltevo.android.manager.ServiceConnectionManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.rest.qrcode.GetQRCodeInfoRequest;
import com.taltevo.android.router.Router;
import com.taltevo.android.services.IntentServiceBase;
import com.taltevo.android.support.qrcode.common.QRCodeConst;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.RequestFuture;
import com.taltevo.android.volley.vendor.impl.GsonRequest;
import com.taltevo.rest.qrcode.GetQRCodeInfoCommand;
import com.taltevo.rest.qrcode.GetQRCodeInfoRestResponse;
import com.taltevo.rest.qrcode.QRCodeDTO;
import com.taltevo.rest.qrcode.QRCodeStatus;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class QRCodeService extends IntentServiceBase {
    private static final String TAG = QRCodeService.class.getName();
    /**
     * Created in onCreate on the main looper, so toasts posted from the blocking request thread
     * run on the UI thread.
     */
    private Handler mHandler;

    public static final int ACTION_GET_QRCODE_INFO = 1;

    public static final String KEY_ACTION = "key_action";

    //QRCode 启动service
    public static void startService(Context context, int action, Bundle extras){
        // The implicit action is turned into an explicit intent before the service starts. The
        // extras are added after KEY_ACTION, so a "key_action" entry in them replaces it.
        Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.localaction.qrcode_service");
        intent.putExtra(KEY_ACTION, action);
        intent.putExtras(extras);
        context.startService(ServiceConnectionManager.createExplicitFromImplicitIntent(context, intent));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler(getMainLooper());
    }

    @Override
    protected void onHandleIntent(Intent data) {
        // Any missing or unknown action falls to -1 or an unmatched value and does nothing.
        int action = data.getIntExtra(KEY_ACTION, -1);
        switch (action) {
            case ACTION_GET_QRCODE_INFO:
                // Callers must put the id under "qrId" in the extras.
                String qrId = data.getStringExtra("qrId");
                getQRCodeInfo(qrId);
                break;
        }
    }

    public void getQRCodeInfo(String qrId) {
        GetQRCodeInfoCommand cmd = new GetQRCodeInfoCommand();
        cmd.setQrid(qrId);
        // The shared static source is sent only when one has been set.
        if(QRCodeConst.mQrCodeSource != null){
            cmd.setSource(QRCodeConst.mQrCodeSource.getCode());
        }
        GetQRCodeInfoRequest x = new GetQRCodeInfoRequest(getBaseContext(), cmd);
        // The future acts as both success listener and error listener, so get returns the response
        // or throws ExecutionException.
        RequestFuture<GetQRCodeInfoRestResponse> future = RequestFuture.newFuture();
        GsonRequest request = new GsonRequest<>(x, future, future);
        executeRequest(request);
        try {
            // Waits up to 30 minutes for the response. Interruption only prints a stack trace,
            // failure or timeout also show a connection-failed toast, and finally stops the
            // service in every case.
            GetQRCodeInfoRestResponse res = future.get(30, TimeUnit.MINUTES); // this will block
            QRCodeDTO qrCodeDTO = res.getResponse();
            if(qrCodeDTO != null){
                String uri = qrCodeDTO.getRouteUri();
                if (!Utils.isNullString(uri) && isRouterUrl(uri)) {
                    Router.open(getBaseContext(), uri);
                    return;
                }else if(qrCodeDTO.getStatus().intValue() == QRCodeStatus.ACTIVE.getCode()){
                    ELog.d(TAG, "QRCode info:" + qrCodeDTO.toString());
                    Intent intent = ActionDispatcherActivity.getIntent(getBaseContext(),
                            qrCodeDTO.getActionType().byteValue(), qrCodeDTO.getActionData());
                    // The activity is started from a service context, so Android requires a new
                    // task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return;
                } else if(qrCodeDTO.getStatus().intValue() == QRCodeStatus.INACTIVE.getCode()){
                    //二维码无效
                    postToast(R.string.qrcode_already_invalid);
                    return;
                }
            }

            // Reached when the DTO is null or its status is neither active nor inactive. A server
            // error description is shown as is, otherwise a generic invalid-code message.
            final String errorDescription = res.getErrorDescription();
            if (!Utils.isNullString(errorDescription)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getBaseContext(), errorDescription, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                postToast(R.string.invalid_qrcode);
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException | TimeoutException e) {
            e.printStackTrace();
            postToast(R.string.no_network_dialog);
        }finally {
            this.stopSelf();
        }
    }

    private void postToast(final int resId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastManager.showToastShort(getBaseContext(), resId);
            }
        });
    }

    public static boolean isRouterUrl(String actionUrl){
        if(Utils.isNullString(actionUrl))
            return false;

        return actionUrl.startsWith("zl://");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ELog.d("QRCodeService", "onDestroy");
    }
}
