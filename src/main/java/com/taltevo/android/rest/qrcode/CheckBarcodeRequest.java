package com.taltevo.android.rest.qrcode;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.barcode.CheckBarcodeCommand;
import com.taltevo.rest.barcode.CheckBarcodeRestResponse;

/**
 * What a scanned bar code stands for (e.g. a business page).
 */
public class CheckBarcodeRequest extends RestRequestBase {

    public CheckBarcodeRequest(Context context, CheckBarcodeCommand cmd) {
        super(context, cmd);
        setApi("/barcode/checkBarcode");
        setResponseClazz(CheckBarcodeRestResponse.class);
    }
}
