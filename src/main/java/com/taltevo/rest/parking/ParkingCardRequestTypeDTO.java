/*
 * Getter-only card type option with a String id, a name and a BigDecimal price. Compare prices
 * with compareTo, since equals counts 5.0 and 5.00 as unequal.
 */
package com.taltevo.rest.parking;

import java.math.BigDecimal;

public class ParkingCardRequestTypeDTO {
    private String cardTypeId;
    private String cardTypeName;
    private BigDecimal price;

    public String getCardTypeId() {
        return cardTypeId;
    }

    public String getCardTypeName() {
        return cardTypeName;
    }

    public BigDecimal getPrice() {
        return price;
    }
}
