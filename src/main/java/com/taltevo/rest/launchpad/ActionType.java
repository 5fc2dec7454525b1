/*
 * Numbers seventy-one launch pad action kinds with consecutive byte codes, from 0 for NONE to 70
 * for WORK_REPORT. fromCode turns a code back into its constant.
 */
package com.taltevo.rest.launchpad;

public enum ActionType {
    NONE((byte) 0),
    ACTIVITY((byte) 1),
    ACTIVITY_DETAIL((byte) 2),
    ACLINK((byte) 3),
    ACLINK_REMOTE_OPEN((byte) 4),
    ALL_BUTTON((byte) 5),
    AUTH((byte) 6),
    BIZ_DETAILS((byte) 7),
    CALENDAR_REMIND((byte) 8),
    CHECKIN_ACTIVITY((byte) 9),
    COMMUNITY_MAP((byte) 10),
    CONTACTS((byte) 11),
    CREATE_PMTASK((byte) 12),
    DOWNLOAD_APP((byte) 13),
    ELECSCREEN((byte) 14),
    ENTER_PARK((byte) 15),
    EXCHANGE_HALL((byte) 16),
    FAMILY_DETAILS((byte) 17),
    FILE_MANAGEMENT((byte) 18),
    FLOW_TASKS((byte) 19),
    GENERAL_APPROVAL((byte) 20),
    GROUP_DETAILS((byte) 21),
    GUILD((byte) 22),
    LAUNCH_APP((byte) 23),
    LIST_GROUPS((byte) 24),
    MAKERZONE((byte) 25),
    MEETINGROOM((byte) 26),
    MORE_BUTTON((byte) 27),
    MY_APPROVAL((byte) 28),
    NAVIGATION((byte) 29),
    NEARBY_ACTIVITIES((byte) 30),
    NEWS((byte) 31),
    NEWS_FLASH((byte) 32),
    NOTICE((byte) 33),
    NOTICE_MANAGERMENT((byte) 34),
    OFFICIAL_ACTIVITY((byte) 35),
    OFFICIAL_URL((byte) 36),
    OFFLINE_WEBAPP((byte) 37),
    OPEN_DOOR((byte) 38),
    OPEN_MSG_SESSION((byte) 39),
    ORG_TASK_MANAGERMENT((byte) 40),
    PARKENTERPRISE((byte) 41),
    PARKING_CLEARANCE((byte) 42),
    PARKING_CLEARANCE_TASK((byte) 43),
    PARKING_RECHARGE((byte) 44),
    PAY((byte) 45),
    PHONE_CALL((byte) 46),
    PM_DETAILS((byte) 47),
    PM_TASK((byte) 48),
    POST_BY_CATEGORY((byte) 49),
    POST_DETAILS((byte) 50),
    POST_LIST((byte) 51),
    POST_NEW((byte) 52),
    PUNCH((byte) 53),
    QRCODE_SCAN((byte) 54),
    RENTAL((byte) 55),
    ROUTER((byte) 56),
    SEND_MSG((byte) 57),
    SERVICEALLIANCE((byte) 58),
    SERVICE_HOT_LINE((byte) 59),
    SERVICE_ORDER((byte) 60),
    SWITCH_SCENE((byte) 61),
    THIRDPART_URL((byte) 62),
    TOPIC_BY_FORUM((byte) 63),
    USER_GROUPS((byte) 64),
    USE_COUPON((byte) 65),
    VIDEO_MEETING((byte) 66),
    VIPPARKING((byte) 67),
    WIFI((byte) 68),
    WIN_COUPON((byte) 69),
    /**
     * All codes stay below 128, so each fits a signed byte; a constant past 127 would wrap under
     * the cast, for example (byte) 128 is -128.
     */
    WORK_REPORT((byte) 70);

    /**
     * code is set once by the constructor and compared in fromCode, so if two constants shared a
     * code, fromCode would return the one declared first.
     */
    private byte code;

    ActionType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Walks values() in declaration order. A null Byte returns null without scanning, and an
     * unknown code such as 71 returns null after checking all seventy-one constants.
     */
    public static ActionType fromCode(Byte code) {
        if (code != null) {
            for (ActionType t : values()) {
                if (t.code == code.byteValue()) {
                    return t;
                }
            }
        }
        return null;
    }
}
