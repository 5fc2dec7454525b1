/*
 * Read-only holder of a hotline subject's title and two byte codes. The layoutType code can be
 * turned into a constant with LayoutType.fromCode.
 */
package com.taltevo.rest.servicehotline;

public class HotlineSubject {
    private Byte layoutType;
    private Byte serviceType;
    private String title;

    public Byte getLayoutType() {
        return layoutType;
    }

    public Byte getServiceType() {
        return serviceType;
    }

    public String getTitle() {
        return title;
    }
}
