/*
 * Sends an UpdateLeasePromotionCommand to the updateLeasePromotion path and parses the reply as
 * EntryUpdateLeasePromotionRestResponse. The path and the response class are fixed in the
 * constructor.
 */
package com.taltevo.android.vendor.modual.enterprisesettled.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.techpark.expansion.UpdateLeasePromotionCommand;
import com.taltevo.rest.techpark.expansion.EntryUpdateLeasePromotionRestResponse;

public class UpdateLeasePromotionRequest extends RestRequestBase {

    public UpdateLeasePromotionRequest(Context context, UpdateLeasePromotionCommand cmd) {
        super(context, cmd);
        setApi("/techpark/entry/updateLeasePromotion");
        setResponseClazz(EntryUpdateLeasePromotionRestResponse.class);
    }
}
