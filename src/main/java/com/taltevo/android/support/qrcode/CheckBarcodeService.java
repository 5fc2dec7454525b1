/*
 * Checks a scanned barcode with the server in the background and reports the outcome on the
 * EventBus as a CheckBarcodeResultEvent. newIntent builds the start intent, and onHandleIntent
 * runs checkBarcode, which sends the request, blocks on its future and posts the event with a DTO
 * that is null on failure.
 */
package com.taltevo.android.support.qrcode;

import android.content.Context;
import android.content.Intent;

import com.taltevo.android.manager.ServiceConnectionManager;
import com.taltevo.android.rest.qrcode.CheckBarcodeRequest;
import com.taltevo.android.services.IntentServiceBase;
import com.taltevo.android.volley.framwork.toolbox.RequestFuture;
import com.taltevo.android.volley.vendor.impl.GsonRequest;
import com.taltevo.rest.barcode.BarcodeDTO;
import com.taltevo.rest.barcode.CheckBarcodeCommand;
import com.taltevo.rest.barcode.CheckBarcodeRestResponse;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.greenrobot.eventbus.EventBus;

public class CheckBarcodeService extends IntentServiceBase {
    private static final String KEY_BARCODE = "key_barcode";

    /**
     * The implicit action intent is made explicit through ServiceConnectionManager;
     * CaptureActivity also uses it with an empty barcode just to stop the service.
     */
    public static Intent newIntent(Context context, String barcode){
        Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.localaction.check_barcode_service");
        intent.putExtra(KEY_BARCODE, barcode);
        intent = ServiceConnectionManager.createExplicitFromImplicitIntent(context, intent);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String barcode = intent.getStringExtra(KEY_BARCODE);
        checkBarcode(barcode);
    }

    private void checkBarcode(String barcode){
        CheckBarcodeCommand command = new CheckBarcodeCommand();
        command.setBarcode(barcode);

        CheckBarcodeRequest request = new CheckBarcodeRequest(getBaseContext(), command);

        RequestFuture<CheckBarcodeRestResponse> future = RequestFuture.newFuture();
        GsonRequest<CheckBarcodeRestResponse> checkBarcodeRequest = new GsonRequest<>(request, future, future, false);
        // The future is both success and error listener, so get() below returns the response or
        // throws.
        executeRequest(checkBarcodeRequest);
        BarcodeDTO barcodeDTO = null;
        try {
            // Waits up to 30 minutes; interruption, request failure or timeout leave barcodeDTO
            // null.
            CheckBarcodeRestResponse response = future.get(30, TimeUnit.MINUTES);
            barcodeDTO = response.getResponse();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } finally {
            // Posted in finally so the scanner always hears back and hides its progress, even on
            // errors.
            EventBus.getDefault().post(new CheckBarcodeResultEvent(barcodeDTO));
            stopSelf();
        }
    }
}
