/*
 * Static helpers that read an ActivityDTO's flags and fields to answer yes/no questions about it:
 * unpaid, charged, check-in needed, confirmation needed, full, sign-up closed, and whether an
 * achievement link exists. Other helpers turn categories into tab items and open the detail editor
 * or an attachment screen. isUnPay, isCharge, isClosed and getAchievementUrl accept a null DTO.
 * needCheckin, needConfirm and isFull expect a non-null one.
 */
package com.taltevo.android.modual.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.taltevo.android.gallery.ImageViewerActivity;
import com.taltevo.android.gallery.module.Image;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.modual.activity.activity.ActivityAttachmentInfoActivity;
import com.taltevo.android.modual.activity.activity.AddActivityDetailActivity;
import com.taltevo.android.sdk.widget.zltablayout.TabItem;
import com.taltevo.android.tools.AttachmentUtils;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.activity.ActivityAttachmentDTO;
import com.taltevo.rest.activity.ActivityCategoryDTO;
import com.taltevo.rest.activity.ActivityChargeFlag;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.activity.ActivityRosterPayFlag;
import com.taltevo.rest.richtext.RichTextContentType;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ActivityUtils {

    public static boolean isUnPay(ActivityDTO activityDTO) {
        byte unPay = ActivityRosterPayFlag.UNPAY.getCode();
        // Boxing the UNPAY code as a Byte lets equals treat a null pay flag as simply not unpaid.
        return activityDTO != null && Byte.valueOf(unPay).equals(activityDTO.getUserPayFlag());
    }

    /**
     * All three conditions must hold: the CHARGE flag, a non-null price, and a price strictly
     * above zero. For example, a charged activity priced 0.00 is not charged here, because
     * compareTo ignores scale.
     */
    public static boolean isCharge(ActivityDTO activityDTO) {
        return activityDTO != null
                && ActivityChargeFlag.CHARGE.getCode().equals(activityDTO.getChargeFlag())
                && activityDTO.getChargePrice() != null
                && activityDTO.getChargePrice().compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * Only a flag value of exactly 1 counts; a null flag or any other value returns false.
     */
    public static boolean needCheckin(ActivityDTO activityDTO) {
        return activityDTO.getCheckinFlag() != null
                && activityDTO.getCheckinFlag().intValue() == 1;
    }

    public static boolean needConfirm(ActivityDTO activityDTO) {
        return activityDTO.getConfirmFlag() != null
                && activityDTO.getConfirmFlag().intValue() == 1;
    }

    /**
     * Full when the enrolled count is at or above the maximum; for example, a maximum of 20 with
     * 20 enrolled is full. A null maximum is never full. When a maximum is set, the enrolled count
     * must be non-null.
     */
    public static boolean isFull(ActivityDTO activityDTO) {
        return activityDTO.getMaxQuantity() != null
                && activityDTO.getEnrollUserCount().compareTo(activityDTO.getMaxQuantity()) >= 0;
    }

    public static boolean isClosed(ActivityDTO activityDTO) {
        // The comparison uses the DTO's own system time rather than the device clock, and sign-up
        // counts as closed only strictly after the parsed end time; any missing value returns
        // false.
        return activityDTO != null && activityDTO.getSignupEndTime() != null && activityDTO.getSystemTime() != null && DateUtils.changLong2Date(activityDTO.getSystemTime()).after(DateUtils.changeString2DateDetail(activityDTO.getSignupEndTime()));
    }

    public static boolean isAchievementEmpty(ActivityDTO activityDTO) {
        String achievementUrl = getAchievementUrl(activityDTO);
        return Utils.isNullString(achievementUrl);
    }

    /**
     * A null DTO or a blank type returns "". RICHTEXT returns the rich text URL and LINK returns
     * the raw achievement field. Unknown or other types return "".
     */
    public static String getAchievementUrl(ActivityDTO activityDTO) {
        String result = "";
        if (activityDTO != null) {
            if (Utils.isNullString(activityDTO.getAchievementType())) {
                return "";
            }
            RichTextContentType contentType = RichTextContentType.fromCode(activityDTO.getAchievementType());
            if (contentType != null) {
                switch (contentType) {
                    case RICHTEXT:
                        result = activityDTO.getAchievementRichtextUrl();
                        break;
                    case LINK:
                        result = activityDTO.getAchievement();
                        break;
                }
            }
            return result;
        }
        return "";
    }

    /**
     * The text and attachments reach the editor as the "content" and "attaches" extras; its result
     * returns to the calling activity under requestCode.
     */
    public static void addDetail(Activity activity, String content, String attaches, int requestCode) {
        Intent intent = new Intent(activity, AddActivityDetailActivity.class);
        intent.putExtra("content", content);
        intent.putExtra("attaches", attaches);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Tabs get positions 0, 1, 2 and so on in list order, with ids narrowed to int. A blank
     * selected icon falls back to the normal icon. A null or empty input gives an empty list.
     */
    public static List<TabItem> wrap(List<ActivityCategoryDTO> tabItemList) {
        List<TabItem> tabItems = new ArrayList<>();

        if (tabItemList != null && tabItemList.size() > 0) {
            int i = 0;
            for (ActivityCategoryDTO tabItem : tabItemList) {
                TabItem ti = new TabItem();
                ti.setId(tabItem.getId().intValue());
                ti.setPosition(i++);
                ti.setName(tabItem.getName());
                ti.setNormalIconUrl(tabItem.getIconUrl());
                if (Utils.isNullString(tabItem.getSelectedIconUrl())) {
                    ti.setSelectedIconUrl(tabItem.getIconUrl());
                } else {
                    ti.setSelectedIconUrl(tabItem.getSelectedIconUrl());
                }
                tabItems.add(ti);
            }
        }

        return tabItems;
    }

    /**
     * An image attachment opens in the image viewer only if a file with its name already exists in
     * the app files directory; every other case opens the attachment info screen. The method
     * returns true for any non-null DTO and false only for null.
     */
    public static boolean showAttachmentInfo(Context context, ActivityAttachmentDTO activityAttachmentDTO) {
        if (activityAttachmentDTO != null) {
            if (AttachmentUtils.isAttachmentImage(activityAttachmentDTO.getName()) && !Utils.isNullString(activityAttachmentDTO.getName())) {
                File mAttachment = new File(FileManager.getFilesDir(context), activityAttachmentDTO.getName());
                if (mAttachment.exists()) {
                    ImageViewerActivity.activeActivity(context, new Image(activityAttachmentDTO.getName(), mAttachment.getPath()));
                    return true;
                }
            }
            ActivityAttachmentInfoActivity.actionActivity(context, activityAttachmentDTO);
            return true;
        }
        return false;
    }

}
