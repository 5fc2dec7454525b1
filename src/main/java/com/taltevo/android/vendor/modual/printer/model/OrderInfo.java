/*
 * Gathers everything one printed order needs: shop name and contact, order number and time, named
 * groups of lines, delivery fee, discounts, payment, buyer and note. Each OrderDetails holds its
 * own OrderItem list, so the lines sit two levels deep. Every money and time value stays a string,
 * so callers format or parse them. Getters return the stored references, and any part that is
 * absent stays null.
 */
package com.taltevo.android.vendor.modual.printer.model;

import java.util.List;

/**
 * An order to print, as the web page gives it (JSON).
 */
public class OrderInfo {
    private String shopName;
    private String shopContact;
    private String orderNo;
    private String orderTime;
    private List<OrderDetails> orderContent;
    private DeliverFee deliverFee;
    private List<DiscountDetails> discounts;
    private PaymentMethod payment;
    private BuyerInfo buyer;
    private String note;

    public String getShopName() {
        return shopName;
    }

    public String getShopContact() {
        return shopContact;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public List<OrderDetails> getOrderContent() {
        return orderContent;
    }

    public DeliverFee getDeliverFee() {
        return deliverFee;
    }

    public List<DiscountDetails> getDiscounts() {
        return discounts;
    }

    public PaymentMethod getPayment() {
        return payment;
    }

    public BuyerInfo getBuyer() {
        return buyer;
    }

    public String getNote() {
        return note;
    }
}
