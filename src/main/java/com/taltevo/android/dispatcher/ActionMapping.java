/*
 * Maps each launchpad action code from ActionType to the ActionBase subclass that handles it, and
 * derives the access checks required before running it. fromCode resolves a received byte to a
 * constant, and getClazz gives the handler class that DispatchingController instantiates.
 * getAccesses reads the AccessConfig annotation on the constant itself to build the list of Access
 * requirements passed to that handler. Many codes share ActionToRouter, while codes with special
 * handling name their own class.
 */
package com.taltevo.android.dispatcher;

import com.taltevo.android.access.Access;
import com.taltevo.android.dispatcher.actions.ActionBase;
import com.taltevo.android.dispatcher.actions.ActionChoosenScene;
import com.taltevo.android.dispatcher.actions.ActionEnterpriseSettle;
import com.taltevo.android.dispatcher.actions.ActionListGroups;
import com.taltevo.android.dispatcher.actions.ActionMsgTo;
import com.taltevo.android.dispatcher.actions.ActionOfficialUrl;
import com.taltevo.android.dispatcher.actions.ActionOfflineWebApp;
import com.taltevo.android.dispatcher.actions.ActionPay;
import com.taltevo.android.dispatcher.actions.ActionPostDetail;
import com.taltevo.android.dispatcher.actions.ActionPostList;
import com.taltevo.android.dispatcher.actions.ActionPropertyDetail;
import com.taltevo.android.dispatcher.actions.ActionRouter;
import com.taltevo.android.dispatcher.actions.ActionTaskManage;
import com.taltevo.android.dispatcher.actions.ActionToRouter;
import com.taltevo.android.dispatcher.actions.ActionUnlock;
import com.taltevo.android.dispatcher.actions.ActionUnsupport;
import com.taltevo.android.dispatcher.actions.ActionVehicleRelease;
import com.taltevo.android.dispatcher.actions.ActionWifiAccessControl;
import com.taltevo.rest.launchpad.ActionType;

import java.lang.reflect.Field;
import java.util.ArrayList;

public enum ActionMapping {

    /**
     * NONE is still dispatched, through ActionToRouter, instead of being treated as an unknown
     * code.
     */
    NONE(ActionType.NONE.getCode(), ActionToRouter.class),
    /**
     * UNSUPPORT uses a fixed code of -1 instead of an ActionType code. fromCode also returns it
     * for any code that matches no constant, so its handler is the fallback for unknown actions.
     */
    UNSUPPORT((byte)-1, ActionUnsupport.class),
    THIRD_PART_URL(ActionType.THIRDPART_URL.getCode(), ActionToRouter.class),
    /**
     * Constants annotated touristAccessable = true skip the AUTH requirement in getAccesses.
     */
    @AccessConfig(touristAccessable = true)
    OFFICIAL_URL(ActionType.OFFICIAL_URL.getCode(), ActionOfficialUrl.class),
    @AccessConfig(touristAccessable = true)
    NAVIGATION(ActionType.NAVIGATION.getCode(), ActionToRouter.class),
    DOWNLOAD(ActionType.DOWNLOAD_APP.getCode(), ActionToRouter.class),
    POST_DETAIL(ActionType.POST_DETAILS.getCode(), ActionPostDetail.class),
    BIZ_DETAIL(ActionType.BIZ_DETAILS.getCode(), ActionToRouter.class),
    CONVERSATION(ActionType.OPEN_MSG_SESSION.getCode(), ActionToRouter.class),
    MSG_TO(ActionType.SEND_MSG.getCode(), ActionMsgTo.class),
    PHONE_CALL(ActionType.PHONE_CALL.getCode(), ActionToRouter.class),
    QR(ActionType.QRCODE_SCAN.getCode(), ActionToRouter.class),

    POST_IN_CATEGORY(ActionType.POST_BY_CATEGORY.getCode(), ActionToRouter.class),

    ACTIVITY_CHECK_IN(ActionType.CHECKIN_ACTIVITY.getCode(), ActionToRouter.class),
    POST_NEW(ActionType.POST_NEW.getCode(), ActionToRouter.class),
    LAUNCH_APP(ActionType.LAUNCH_APP.getCode(), ActionToRouter.class),

    GROUP_DETAIL(ActionType.GROUP_DETAILS.getCode(), ActionToRouter.class),

    PROPERTY_DETAIL(ActionType.PM_DETAILS.getCode(), ActionPropertyDetail.class),

    FAMILY_DETAIL(ActionType.FAMILY_DETAILS.getCode(), ActionToRouter.class),

    MORE_BUTTON(ActionType.MORE_BUTTON.getCode(), ActionToRouter.class),
    PAY(ActionType.PAY.getCode(), ActionPay.class),
    UNLOCK(ActionType.OPEN_DOOR.getCode(), ActionUnlock.class),

    /**
     * needVerify = true adds SERVICE in getAccesses. Whether AUTH is also added depends on
     * touristAccessable, which is not set here and so takes the annotation's default.
     */
    @AccessConfig(needVerify = true)
    PUNCH(ActionType.PUNCH.getCode(), ActionToRouter.class),
    VIDEO_CONF(ActionType.VIDEO_MEETING.getCode(), ActionToRouter.class),
    ENTERPRISE_SETTLE(ActionType.ENTER_PARK.getCode(), ActionEnterpriseSettle.class),
    COMMUNICATION_HALL(ActionType.EXCHANGE_HALL.getCode(), ActionToRouter.class),
    PARKING(ActionType.PARKING_RECHARGE.getCode(), ActionToRouter.class),
    HACKER_STUDIO(ActionType.MAKERZONE.getCode(), ActionToRouter.class),
    @AccessConfig(touristAccessable = true)
    SERVICE_ALLIANCE(ActionType.SERVICEALLIANCE.getCode(), ActionToRouter.class),
    GROUPS(ActionType.USER_GROUPS.getCode(), ActionToRouter.class),
    COMMUNITY_ENTERPRISE(ActionType.PARKENTERPRISE.getCode(), ActionToRouter.class),
    @AccessConfig(touristAccessable = true)
    LIST_GROUPS(ActionType.LIST_GROUPS.getCode(), ActionListGroups.class),

    /**
     * LIST_GROUPS and GUILD_GROUP are different codes handled by the same class, which receives
     * the action code through its constructor.
     */
    @AccessConfig(touristAccessable = true)
    GUILD_GROUP(ActionType.GUILD.getCode(), ActionListGroups.class),
    TASK_MANAGE(ActionType.ORG_TASK_MANAGERMENT.getCode(), ActionTaskManage.class),
    ACCESS_CONTROL(ActionType.ACLINK.getCode(), ActionToRouter.class),
    ACCESS_CONTROL_WIFI(ActionType.ACLINK_REMOTE_OPEN.getCode(), ActionWifiAccessControl.class),

    BULLETIN_MANAGE(ActionType.NOTICE_MANAGERMENT.getCode(), ActionToRouter.class),
    OFFLINE_WEBAPP(ActionType.OFFLINE_WEBAPP.getCode(), ActionOfflineWebApp.class),
    HOTLINE(ActionType.SERVICE_HOT_LINE.getCode(), ActionToRouter.class),

    @AccessConfig(needVerify = true)
    ENTERPRISE_CONTACT(ActionType.CONTACTS.getCode(), ActionToRouter.class),

    CONNECT_WIFI(ActionType.WIFI.getCode(), ActionToRouter.class),

    @AccessConfig(touristAccessable = true)
    NEWSFEED(ActionType.NEWS.getCode(), ActionToRouter.class),

    RESOURCE_RESERVATION(ActionType.RENTAL.getCode(), ActionToRouter.class),

    OFFICIAL_ACTIVITIES(ActionType.OFFICIAL_ACTIVITY.getCode(), ActionToRouter.class),
    ACTIVITIES(ActionType.NEARBY_ACTIVITIES.getCode(), ActionToRouter.class),

    PROPERTY_REPAIR(ActionType.PM_TASK.getCode(), ActionToRouter.class),
    NEED_AUTH(ActionType.AUTH.getCode(), ActionToRouter.class),
    ALL_BUTTON(ActionType.ALL_BUTTON.getCode(), ActionToRouter.class),
    MY_APPROVAL(ActionType.MY_APPROVAL.getCode(), ActionToRouter.class),


    @AccessConfig(touristAccessable = true)
    NEWSFLASH(ActionType.NEWS_FLASH.getCode(), ActionToRouter.class),
    @AccessConfig(needVerify = true)
    FLOW_TASKS(ActionType.FLOW_TASKS.getCode(), ActionToRouter.class),
    PARKING_CLEARANCE(ActionType.PARKING_CLEARANCE.getCode(), ActionVehicleRelease.class),

    @AccessConfig(touristAccessable = true)
    ACTIVITY_TAB(ActionType.ACTIVITY.getCode(), ActionToRouter.class),
    @AccessConfig(touristAccessable = true)
    POST_LIST(ActionType.POST_LIST.getCode(), ActionPostList.class),
    ROUTER(ActionType.ROUTER.getCode(), ActionRouter.class),
    @AccessConfig(needVerify = true)
    APPROVAL(ActionType.GENERAL_APPROVAL.getCode(), ActionToRouter.class),
    CHOOSEN(ActionType.SWITCH_SCENE.getCode(), ActionChoosenScene.class),
    COMMUNITY_MAP(ActionType.COMMUNITY_MAP.getCode(), ActionToRouter.class),
    @AccessConfig(needVerify = true)
    WORK_REPORT(ActionType.WORK_REPORT.getCode(), ActionToRouter.class),
    @AccessConfig(needVerify = true)
    FILE_MANAGER(ActionType.FILE_MANAGEMENT.getCode(), ActionToRouter.class),
    @AccessConfig(needVerify = true)
    ENTERPRISE_NOTICE(ActionType.NOTICE.getCode(), ActionToRouter.class),
    @AccessConfig(needVerify = true)
    OA_REMIND(ActionType.CALENDAR_REMIND.getCode(), ActionToRouter.class),
    ;

    /**
     * Set only in the constructor and read by fromCode and, through getClazz, by
     * DispatchingController.
     */
    private byte code;
    private Class<? extends ActionBase> clazz;

    ActionMapping(byte code, Class<? extends ActionBase> clazz) {
        this.code = code;
        this.clazz = clazz;
    }

    /**
     * Scans linearly in declaration order, so if two constants share a code the earlier one wins.
     * A null code returns null, while a non-null code with no match returns UNSUPPORT and never
     * null.
     */
    public static ActionMapping fromCode(Byte code) {
        ActionMapping[] values = ActionMapping.values();
        if(null != code) {
            for(ActionMapping value : values) {
                // The primitive byte is compared numerically with the unboxed Byte.
                if(value.getCode() == code)
                    return value;
            }

            return UNSUPPORT;
        }

        return null;
    }

    public byte getCode() {
        return code;
    }

    public Class<? extends ActionBase> getClazz() {
        return clazz;
    }

    /**
     * Counts every declared constant, NONE and UNSUPPORT included. values() builds a new array on
     * each call.
     */
    public static int getSize(){
        ActionMapping[] values = ActionMapping.values();
        return values.length;
    }


    /**
     * Returns a new list on each call. Example: PAY has no annotation, so it yields [AUTH].
     * OFFICIAL_URL has touristAccessable = true, so AUTH is left out, and SERVICE appears only if
     * needVerify defaults to true.
     */
    public ArrayList<Access> getAccesses() {
        ArrayList<Access> accessList = new ArrayList<>();
        try {
            // Enum constants are public static fields named after the constant, so
            // getField(name()) finds the field that carries the annotation. getAnnotation sees the
            // annotation only if AccessConfig is retained at runtime.
            Field field = ActionMapping.class.getField(this.name());
            if(field != null) {
                AccessConfig accessConfig = field.getAnnotation(AccessConfig.class);
                if (accessConfig != null) {
                    if (accessConfig.touristAccessable() == false) {
                        accessList.add(Access.AUTH);
                    }
                    if (accessConfig.needVerify()) {
                        accessList.add(Access.SERVICE);
                    }
                } else {
                    // An unannotated constant requires only AUTH.
                    accessList.add(Access.AUTH);
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return accessList;
    }

}
