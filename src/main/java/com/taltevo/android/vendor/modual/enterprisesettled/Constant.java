/*
 * Holds shared integer request ids, intent-extra keys, a request code and a local action name for
 * the enterprise settlement screens.
 */
package com.taltevo.android.vendor.modual.enterprisesettled;

public final class Constant {
    /**
     * Request ids run from 1 to 14, each value distinct.
     */
    public final static int GET_LEASE_PROMOTION_CONFIG_REQUEST_ID = 1;
    public final static int LIST_CONTRACTS_BY_ORAGANIZATION_ID_REQUEST_ID = 2;
    public final static int CHECK_IS_LEASE_ISSUER_REQUEST_ID = 3;
    public final static int LIST_LEASE_BUILDINGS_REQUEST_ID = 4;
    public final static int DELETE_LEASE_PROMOTION_REQUEST_ID = 5;
    public final static int LIST_LEASE_PROJECTS_REQUEST_ID = 6;
    public final static int GET_LEASE_PROJECT_BY_ID_REQUEST_ID = 7;
    public final static int REST_ID_LOAD_ALL_CITIES = 8;
    public final static int REST_ID_LOAD_CITY_SUB = 9;
    public final static int LIST_FOR_RENTS_REQUEST_ID = 10;
    public final static int LIST_LEASE_ISSUER_APARTMENTS_REQUEST_ID = 11;
    public final static int LIST_LEASE_ISSUER_BUILDINGS_REQUEST_ID = 12;
    public final static int UPDATE_APPLY_ENTRY_STATUS_REQUEST_ID = 13;
    public final static int LIST_ENTERPRISE_APPLY_ENTRY_REQUEST_ID = 14;

    /**
     * Keys for intent extras; sender and receiver must use the same constant, as both choose
     * screens do for the category id.
     */
    public final static String KEY_CATEGORY_ID = "categoryId";
    public final static String KEY_COMMUNITY_ID = "communityId";

    public static final String KEY_DISPLAY_NAMES = "displayNames";
    public static final String KEY_DISPLAY_ORDERS = "displayOrders";
    public static final String KEY_IS_EDIT = "isEdit";

    public final static String KEY_AREA_SEARCH_FLAG = "areaSearchFlag";

    public final static String KEY_RENT_AMOUNT_FLAG = "rentAmountFlag";

    public final static String KEY_BANNER_ATTACHMENTS = "banner_attachments";
    public final static String KEY_COVER_ATTACHMENTS = "cover_attachments";
    public final static String KEY_EXTRA_ALBUM = "files";

    // 从选择楼栋页面到选择Apartment请求码
    public final static int CHOOSE_APARTMENT_REQUEST_CODE = 4;

    public static final String KEY_EXTRA_JSON = "json";

    /**
     * Read back in ChooseApartmentActivity as a Serializable Long.
     */
    public static final String KEY_EXTRA_BUILDING_ID = "buildingId";

    public static final String KEY_EXTRA_DESC = "desc";

    public final static String EH_LOCAL_ACTION_REFRESH_RENT_LIST = "com.taltevo.android.kaitai.cshidai.localaction.sync_rent_list";
}
