/*
 * Describes opening a parking card for a plate in a lot: card number and type, the chosen rate,
 * the order type, a price and an amount to pay, and open and expiry times. It has getters only; no
 * setter or constructor fills the fields here, so each reads null unless set by other means.
 */
package com.taltevo.rest.parking;

import java.math.BigDecimal;

public class OpenCardInfoDTO {
    private Long parkingLotId;
    private String plateNumber;
    private String cardNumber;
    private String rateToken;
    private String rateName;
    /**
     * Stored separately from price; nothing here ties the two values together.
     */
    private BigDecimal payMoney;
    private Byte orderType;
    private String cardType;
    private BigDecimal price;
    private Long openDate;
    /**
     * A Long like openDate; this class puts no ordering between the two.
     */
    private Long expireDate;

    public Long getParkingLotId() {
        return parkingLotId;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getRateToken() {
        return rateToken;
    }

    public String getRateName() {
        return rateName;
    }

    public BigDecimal getPayMoney() {
        return payMoney;
    }

    public Byte getOrderType() {
        return orderType;
    }

    public String getCardType() {
        return cardType;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public Long getOpenDate() {
        return openDate;
    }

    public Long getExpireDate() {
        return expireDate;
    }
}
