/*
 * Sends the disclaim command; the FamilyDTO set by the caller stays on the client and is used
 * after the result to evict that family from EntityCache under the FAMILY type.
 */
package com.taltevo.android.rest.address;

import android.content.Context;

import com.taltevo.android.cache.EntityCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.address.DisclaimAddressCommand;
import com.taltevo.rest.family.FamilyDTO;
import com.taltevo.rest.user.UserCurrentEntityType;

/**
 * Gives up an address; once the server agrees, the family it carries leaves the entity cache.
 */
public class DisclaimAddressRequest extends RestRequestBase {

    private FamilyDTO mFamilyDTO;

    public DisclaimAddressRequest(Context context, DisclaimAddressCommand cmd) {
        super(context, cmd);
        setApi("/address/disclaimAddress");
    }

    public void setFamilyDTO(FamilyDTO familyDTO) {
        mFamilyDTO = familyDTO;
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();
        // If setFamilyDTO was never called, the cache is left as it is.
        if (mFamilyDTO != null) {
            EntityCache.delete(getContext(), UserCurrentEntityType.FAMILY.getCode(), mFamilyDTO.getId());
        }
    }
}
