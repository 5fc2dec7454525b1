/*
 * Holds the code values a report or feedback is tagged with: Byte codes for the feedback type and
 * the target type, and int codes for the content category. These are the kinds of values the
 * report screen sets on a FeedbackCommand.
 */
package com.taltevo.android.modual.report;

public class ReportConstant {

    //feedback type
    public static final Byte FEEDBACK_TYPE_NORMAL = 0;
    public static final Byte FEEDBACK_TYPE_REPORT = 1;
    public static final Byte FEEDBACK_TYPE_COMPLAINT = 2;
    public static final Byte FEEDBACK_TYPE_RIGHT = 3;

    //target type
    public static final Byte TARGET_TYPE_NO_TARGET = 0;
    public static final Byte TARGET_TYPE_TOPIC = 1;
    public static final Byte TARGET_TYPE_ADDRESS = 2;
    public static final Byte TARGET_TYPE_FORUM = 3;
    public static final Byte TARGET_TYPE_NEWS = 4;

    //content category
    public static final int CONTENT_CATEGORY_BUGS = 1;
    public static final int CONTENT_CATEGORY_IMPROVEMENT = 2;
    public static final int CONTENT_CATEGORY_VERSION = 3;
    /**
     * Categories 11 to 15 are what the report screen's list positions 0 to 4 select, in this
     * order.
     */
    public static final int CONTENT_CATEGORY_SENSITIVE_INFO = 11;
    public static final int CONTENT_CATEGORY_COPYRIGHT = 12;
    public static final int CONTENT_CATEGORY_VIO_POR = 13;
    public static final int CONTENT_CATEGORY_DEFRAUD = 14;
    public static final int CONTENT_CATEGORY_HARASS = 15;
    public static final int CONTENT_CATEGORY_RUMOUR = 16;
    public static final int CONTENT_CATEGORY_MALICIOUS_MARKETING = 17;
    public static final int CONTENT_CATEGORY_INDUCE_TO_SHARE = 18;
    public static final int CONTENT_CATEGORY_POLITICS = 19;
    /**
     * 0 is also the starting value of contentCategory in the report screen, so it is what gets
     * sent when no reason is picked.
     */
    public static final int CONTENT_CATEGORY_OTHERS = 0;
}
