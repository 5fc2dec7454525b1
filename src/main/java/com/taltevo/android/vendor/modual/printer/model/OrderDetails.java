/*
 * Groups order lines under one name; getItems hands back the held list itself, which is null when
 * never set.
 */
package com.taltevo.android.vendor.modual.printer.model;

import java.util.List;

/**
 * A group of order lines.
 */
public class OrderDetails {
    private String name;
    private List<OrderItem> items;

    public String getName() {
        return name;
    }

    public List<OrderItem> getItems() {
        return items;
    }
}
