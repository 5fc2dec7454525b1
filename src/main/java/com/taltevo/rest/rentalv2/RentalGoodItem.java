/*
 * An item with a Long id and a name, both readable through getters.
 */
package com.taltevo.rest.rentalv2;

public class RentalGoodItem {
    private Long id;
    private String itemName;

    public Long getId() {
        return id;
    }

    public String getItemName() {
        return itemName;
    }
}
