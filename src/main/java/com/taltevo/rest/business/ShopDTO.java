/*
 * Read-only listing of a shop: its name, its logo, an appUserShopUrl, a content type string, and
 * the id and name of the search type it falls under.
 */
package com.taltevo.rest.business;

public class ShopDTO {
    private String appUserShopUrl;
    private String contentType;
    private Long searchTypeId;
    private String searchTypeName;
    private String shopLogo;
    private String shopName;

    public String getAppUserShopUrl() {
        return appUserShopUrl;
    }

    public String getContentType() {
        return contentType;
    }

    public Long getSearchTypeId() {
        return searchTypeId;
    }

    public String getSearchTypeName() {
        return searchTypeName;
    }

    public String getShopLogo() {
        return shopLogo;
    }

    public String getShopName() {
        return shopName;
    }
}
