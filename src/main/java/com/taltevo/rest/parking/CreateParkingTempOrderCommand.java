/*
 * Collects the inputs for a temporary parking order: owner id and type, lot, plate number, paying
 * enterprise, an order token, a BigDecimal price and the client app name. Compared with the
 * recharge order command, it has no card, rate, month count or invoice fields.
 */
package com.taltevo.rest.parking;

import java.math.BigDecimal;

public class CreateParkingTempOrderCommand {
    private Long ownerId;
    private Long parkingLotId;
    private String plateNumber;
    private Long payerEnterpriseId;
    private String orderToken;
    /**
     * Exact decimal amount; it is not checked against any fee here.
     */
    private BigDecimal price;
    private String clientAppName;
    private String ownerType;

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setParkingLotId(Long parkingLotId) {
        this.parkingLotId = parkingLotId;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public void setPayerEnterpriseId(Long payerEnterpriseId) {
        this.payerEnterpriseId = payerEnterpriseId;
    }

    public void setOrderToken(String orderToken) {
        this.orderToken = orderToken;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setClientAppName(String clientAppName) {
        this.clientAppName = clientAppName;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }
}
