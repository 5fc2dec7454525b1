/*
 * Shared keys and numbers for the parking module: Intent and Bundle extra keys, two local
 * broadcast action strings, integer request ids, and a preference key. Nothing is computed here;
 * each constant is a literal. String keys work by exact match, so the code that writes an extra
 * and the code that reads it must use the same constant. The request ids are all distinct and fall
 * in the ranges 999, 1003 to 1014, 2000 to 2030, and 9998 to 9999, so any code that tells requests
 * apart by id can rely on that.
 */
package com.taltevo.android.vendor.modual.park.constant;

public final class Constant {

    /**
     * A single int request code of 1, kept apart from the request ids below, which all start at
     * 999.
     */
    public static final int REQUEST_CODE = 1;

    /**
     * Extra keys. Reading a missing key from a Bundle returns the getter's default (null, 0 or
     * false) instead of failing, so a mismatched key quietly yields defaults.
     */
    public static final String URL_EXTRA_NAME = "url";
    public static final String TYPE_EXTRA_NAME = "type";
    public static final String IS_LOCKABLE_EXTRA_NAME = "isLockable";
    public static final String FLOW_CASE_ID_EXTRA_NAME = "flowCaseId";
    public static final String PLATE_NUMBER_EXTRA_NAME = "plateNumber";
    /**
     * These two constants differ only by the NAME suffix but map to different keys, so the writer
     * and the reader of the lot name must pick the same one.
     */
    public static final String PARKING_LOT_NAME_EXTRA = "parkingLot";
    public static final String PARKING_LOT_NAME_EXTRA_NAME = "parkingLotName";
    public static final String CARD_TYPE_TIP_NAME_EXTRA = "cardTypeTip";
    public static final String PARKING_LOT_ID_EXTRA_NAME = "parkingLotId";
    public static final String CARD_TYPE_ID_EXTRA_NAME = "cardTypeId";
    public static final String NAME_EXTRA_NAME = "name";
    public static final String IDENTITY_CARD_EXTRA_NAME = "identityCard";
    public static final String CAR_SERIES_ID_EXTRA_NAME = "carSeriesId";
    public static final String CAR_SERIES_NAME_EXTRA_NAME = "carSeriesName";
    public static final String CAR_COLOR_EXTRA_NAME = "carColor";
    public static final String INVOICE_FLAG_EXTRA_NAME = "invoiceFlag";
    public static final String MONTHLY_DISCOUNT_FLAG_EXTRA_NAME = "monthlyDiscountFlag";
    public static final String TEMP_FEE_DISCOUNT_FLAG_EXTRA_NAME = "tempFeeDiscountFlag";
    public static final String DATA_EXTRA_ERROR_DESC = "error_desc";
    /**
     * The constant's name and its key text do not match; the Bundle sees only the string value, so
     * code should refer to the constant rather than copy its name as a key.
     */
    public static final String DATA_EXTRA_NAME = "json";
    public static final String DATA_EXTRA_DATA = "data";
    public static final String INVOICE_TYPE_EXTRA_NAME = "invoiceType";
    public static final String MONTHLY_DISCOUNT_EXTRA_DATA = "monthlyDiscount";
    public static final String VIP_PARKING_URL = "vipParkingUrl";
    public static final String CARD_AGREEMENT_EXTRA_NAME = "cardAgreement";
    public static final String TEMP_FEE_DISCOUNT_EXTRA_NAME = "tempFeeDiscount";
    public static final String END_TIME_EXTRA_NAME = "endTime";
    public static final String ADDRESS_ID_EXTRA_NAME = "addressId";
    public static final String CAR_BRAND_EXTRA_NAME = "carBrand";
    public static final String ORDER_ID_EXTRA_NAME = "orderId";
    public static final String RENTAL_TYPE_EXTRA_NAME = "rentalType";
    public static final String ATTACHMENTS_EXTRA_NAME = "attachments";

    /**
     * Plain keys without the EXTRA suffix.
     */
    public static final String KEY_RESOURCE_TYPE_ID = "resourceTypeId";
    public static final String KEY_SEARCH_CAR_FLAG = "searchCarFlag";

    public static final String EH_LOCAL_ACTION_UPLOAD_FINISH_NOTIFIER = "com.taltevo.android.kaitai.cshidai.upload.finish";
    /**
     * Action that SubCategoryFragment sends through LocalBroadcastManager once a sub-series is
     * chosen. A local broadcast reaches only receivers registered in the same process for exactly
     * this action string.
     */
    public static final String EH_LOCAL_ACTION_CHOOSE_FINISH_NOTIFIER = "com.taltevo.android.kaitai.cshidai.choose.finish";

    /**
     * Request ids in the 2000 block. Ids 2006 and 2013 belong numerically to this block but are
     * declared in the later group, so both groups need checking before a new id is picked.
     */
    public static final int REQUEST_PARKING_CARD_REQUEST_ID = 2000;

    public static final int GET_PARKING_REQUEST_CARD_CONFIG_REQUEST_ID = 2001;
    public static final int LIST_PARKING_CARD_REQUESTS_REQUEST_ID = 2002;
    public static final int LIST_ORGANIZATION_PERSONNELS_REQUEST_ID = 2003;
    public static final int GET_EXPIRED_RECHARGE_INFO_REQUEST_ID = 2005;

    public static final int LOCK_PARKING_CAR_REQUEST_ID = 2007;
    public static final int GET_RECHARGE_ORDER_RESULT_REQUEST_ID = 2008;
    public static final int SEARCH_PARKING_CAR_VERIFICATIONS_ID = 2009;
    public static final int LIST_PARKING_CAR_VERIFICATIONS_REQUEST_ID = 2010;
    public static final int REQUEST_CAR_VERIFICATION_REQUEST_ID = 2011;

    public static final int GET_PARKING_CAR_VERIFICATION_BY_ID_REQUEST_ID = 2012;
    public static final int LIST_PARKING_RECHARGE_ORDERS_REQUEST_ID = 2014;
    public static final int GET_OPEN_CARD_INFO_REQUEST_ID = 2015;
    public static final int ADD_RENTAL_ORDER_USING_INFO_REQUEST_ID = 2016;
    public static final int ADD_RENTAL_ORDER_USING_INFO_V2_REQUEST_ID = 2017;
    public static final int RAISE_PARKING_SPACE_LOCK_REQUEST_ID = 2018;
    public static final int DOWN_PARKING_SPACE_LOCK_REQUEST_ID = 2019;
    public static final int GET_RENTAL_ORDER_DETAIL_REQUEST_ID = 2020;
    public static final int LIST_RENTAL_ORDERS_REQUEST_ID = 2021;
    public static final int REST_CANCEL_RENTAL_BILL_REQUEST_ID = 2022;
    public static final int ADD_RENTAL_BILL_REQUEST_ID = 2023;
    public static final int GET_RENEW_RENTAL_ORDER_INFO_REQUEST_ID = 2024;
    public static final int RENEW_RENTAL_ORDER_REQUEST_ID = 2025;
    public static final int COMPLETE_RENTAL_ORDER_REQUEST_ID = 2026;
    public static final int GET_CANCEL_ORDER_TIP_REQUEST_ID = 2027;
    public static final int RENEW_RENTAL_ORDER_V2_REQUEST_ID = 2028;
    public static final int GET_RENTAL_BILL_PAY_INFO_REQUEST_ID = 2029;
    public static final int GET_RENTAL_BILL_PAY_INFO_V2_REQUEST_ID = 2030;

    /**
     * Ids below 2000 and the 9998 and 9999 pair are declared from here down, not in numeric order;
     * LIST_PARKING_LOTS_REQUEST_ID at 999 is the lowest of all request ids.
     */
    public static final int GET_FREE_SPACE_NUM_REQUEST_ID = 1010;

    public static final int LIST_PARKING_RECHARGE_RATES_REQUEST_ID = 1003;
    public static final int CREATE_PARKING_RECHARGE_ORDER_REQUEST_ID = 1004;
    public static final int CREATE_PARKING_RECHARGE_ORDER_V2_REQUEST_ID = 1005;
    public static final int GET_PARKING_TEMP_FEE_REQUEST_ID = 1006;
    public static final int CREATE_PARKING_TEMP_ORDER_REQUEST_ID = 1007;
    public static final int CREATE_PARKING_TEMP_ORDER_V2_REQUEST_ID = 1008;
    public static final int GET_PARKING_CAR_NUMS_REQUEST_ID = 1009;
    public static final int LIST_PARKING_CARD_REQUEST_TYPES_REQUEST_ID = 1013;
    public static final int LIST_PARKING_LOTS_REQUEST_ID = 999;
    public static final int LIST_ORGANIZATION_ADDRESSES_REQUEST_ID = 1012;
    public static final int GET_CAR_LOCATION_REQUEST_ID = 1011;
    public static final int DELETE_CAR_VERIFICATION_REQUEST_ID = 2013;
    public static final int LIST_PARKING_INVOICE_TYPES_REQUEST_ID = 1014;
    /**
     * Numerically part of the 2000 block above, so it also has to stay clear of those ids.
     */
    public static final int LIST_PARKING_CAR_SERIES_REQUEST_ID = 2006;
    public static final int GET_PARKING_CAR_LOCK_INFO_REQUEST_ID = 9998;
    public static final int GET_PARKING_CARDS_REQUEST_ID = 9999;

    /**
     * Key for a stored preference rather than an Intent extra, so it is looked up in preferences
     * and does not clash with the extra keys above.
     */
    public static final String PREF_KEY_LOT_PREFERENCE = "parking_lot";
}
