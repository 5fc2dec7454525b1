/*
 * Holds the integer ids that ServiceAllianceHandler stamps on each outgoing request, so callbacks
 * can tell responses apart. Every value here is distinct.
 */
package com.taltevo.android.vendor.modual.servicealliance;

public final class ServiceAllianceConstant {
    public static final int REST_YELLOW_PAGE_TOPIC = 1;
    public static final int REST_CATEGORIES = 2;
    //社区服务
    public final static int LIST_SERVICE_ALLIANCE_ENTERPRISE_REQUEST_ID = 3;
    public final static int GET_SERVICE_ALLIANCE_DISPLAY_MODE_REQUEST_ID = 4;
    /**
     * The ids for custom requests and comments are 999 to 1001, well away from 1 to 4, so they
     * cannot collide with the yellow page and enterprise ids.
     */
    public final static int REQUEST_ADD_CUSTOM_REQUEST_ID = 999;
    public final static int REQUEST_GET_CUSTOM_REQUEST_TEMPLATE_ID = 1000;
    public static final int REQUEST_LIST_COMMENTS_REQUEST_ID = 1001;
}
