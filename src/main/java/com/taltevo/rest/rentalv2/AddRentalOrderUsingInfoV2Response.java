/*
 * V2 usage-info result holding a PreOrderDTO where the older response holds a CommonOrderDTO.
 */
package com.taltevo.rest.rentalv2;

import com.taltevo.rest.order.PreOrderDTO;

public class AddRentalOrderUsingInfoV2Response {
    private PreOrderDTO preOrderDTO;

    public PreOrderDTO getPreOrderDTO() {
        return preOrderDTO;
    }
}
