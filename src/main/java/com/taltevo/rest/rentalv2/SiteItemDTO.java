/*
 * A bill or site item with a name, counts, two image fields, a BigDecimal price, a description, an
 * id, a default order, a Byte item type and a sold count. Every field has both a getter and a
 * setter, so it can be built piece by piece.
 */
package com.taltevo.rest.rentalv2;

import java.math.BigDecimal;

public class SiteItemDTO {
    private String itemName;
    /**
     * counts and soldCount are separate Integer fields; no method here keeps them consistent with
     * each other.
     */
    private Integer counts;
    /**
     * imgUrl and imgUri are independent fields, and setting one leaves the other unchanged.
     */
    private String imgUrl;
    /**
     * BigDecimal keeps the price exact when multiplied by counts elsewhere.
     */
    private BigDecimal itemPrice;
    private String description;
    private Long id;
    private String imgUri;
    /**
     * An Integer, so it can be null when no order is set; any sort on it must handle that.
     */
    private Integer defaultOrder;
    private Byte itemType;
    private Integer soldCount;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public Integer getCounts() {
        return counts;
    }

    public void setCounts(Integer counts) {
        this.counts = counts;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public BigDecimal getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(BigDecimal itemPrice) {
        this.itemPrice = itemPrice;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getImgUri() {
        return imgUri;
    }

    public void setImgUri(String imgUri) {
        this.imgUri = imgUri;
    }

    public Integer getDefaultOrder() {
        return defaultOrder;
    }

    public void setDefaultOrder(Integer defaultOrder) {
        this.defaultOrder = defaultOrder;
    }

    public Byte getItemType() {
        return itemType;
    }

    public void setItemType(Byte itemType) {
        this.itemType = itemType;
    }

    public Integer getSoldCount() {
        return soldCount;
    }

    public void setSoldCount(Integer soldCount) {
        this.soldCount = soldCount;
    }
}
