/*
 * Sends a CreateLeasePromotionCommand to the createLeasePromotion path and parses the reply as
 * EntryCreateLeasePromotionRestResponse. The path and the response class are both fixed in the
 * constructor.
 */
package com.taltevo.android.vendor.modual.enterprisesettled.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.techpark.expansion.CreateLeasePromotionCommand;
import com.taltevo.rest.techpark.expansion.EntryCreateLeasePromotionRestResponse;

public class CreateLeasePromotionRequest extends RestRequestBase {

    public CreateLeasePromotionRequest(Context context, CreateLeasePromotionCommand cmd) {
        super(context, cmd);
        setApi("/techpark/entry/createLeasePromotion");
        setResponseClazz(EntryCreateLeasePromotionRestResponse.class);
    }
}
