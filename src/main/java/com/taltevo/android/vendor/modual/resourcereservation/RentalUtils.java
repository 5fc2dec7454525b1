/*
 * Static helpers for the resource reservation screens turn each RentalSiteRulesDTO into a
 * ScheduleEvent cell, build the time-slot and week-range labels for schedule headers, order and
 * chain rule slots, and style price text. generateScheduleEvent is the main path: it pairs the
 * cell state from getStatus with the label from geRentalSiteRuleDisplay, which in turn consults
 * isAuth and reads string resources through the app-wide context. Every caller shares the three
 * static formatters, and the two date formatters use the device's default time zone. The remaining
 * helpers copy bill attachments, post a refresh event on EventBus, and pick half-day string
 * arrays.
 */
package com.taltevo.android.vendor.modual.resourcereservation;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;

import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.events.reservation.RecordUpdateEvent;
import com.taltevo.android.sdk.widget.schedule.model.ScheduleEvent;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.rentalv2.AmorpmFlag;
import com.taltevo.rest.rentalv2.AttachmentDTO;
import com.taltevo.rest.rentalv2.BillAttachmentDTO;
import com.taltevo.rest.rentalv2.RentalBillDTO;
import com.taltevo.rest.rentalv2.RentalSiteRulesDTO;
import com.taltevo.rest.rentalv2.RentalType;
import com.taltevo.rest.rentalv2.SiteRuleStatus;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;
import org.greenrobot.eventbus.EventBus;

public class RentalUtils {

    private static final String TAG = RentalUtils.class.getSimpleName();

    // 时间显示格式
    private static final SimpleDateFormat FORMAT_HHMM = new SimpleDateFormat("HH:mm", Locale.CHINA);
    /**
     * Month-day pattern with 月 and 日 literals, used for both ends of each week range.
     */
    private static final SimpleDateFormat MM_DD_FORMAT = new SimpleDateFormat("MM月dd日", Locale.CHINA);
    /**
     * Keeps at most two decimals and drops trailing zeros, so a price of 30.00 prints as 30 and
     * 12.50 as 12.5.
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");

    /**
     * Both values must be non-null to reach the checks; then OPEN gives IDLE whatever the flag,
     * CLOSE with flag 1 gives CONFLICT, and anything else, including any null, falls through to
     * DISABLE.
     */
    private static ScheduleEvent.Status getStatus(Activity activity, Byte status, Byte exclusiveFlag){
        if(status != null && exclusiveFlag != null){
            if(status.byteValue() == SiteRuleStatus.OPEN.getCode()){
                return ScheduleEvent.Status.IDLE;
            }else if(status.byteValue() == SiteRuleStatus.CLOSE.getCode() && exclusiveFlag == (byte) 1){
                return ScheduleEvent.Status.CONFLICT;//点击了提示已被预约的单元
            }
        }
        return ScheduleEvent.Status.DISABLE;//点击反应
    }

    /***
     * 根据原始资源数据生成日程
     * @param activity
     * @param rentalSiteRulesDTO
     * @param needPay 是否需要支付
     * @param priceType 价格类型
     * @param key 日程标识
     * @return
     */
    public static ScheduleEvent generateScheduleEvent(Activity activity, RentalSiteRulesDTO rentalSiteRulesDTO,
                                                      boolean needPay, Byte priceType,
                                                      String key, Byte unauthVisible) {

        // The cell carries the rule id, the computed state, the display label, the whole rule
        // serialized by GsonHelper, and the caller's key.
        return new ScheduleEvent(rentalSiteRulesDTO.getId(),
                getStatus(activity, rentalSiteRulesDTO.getStatus(), rentalSiteRulesDTO.getExclusiveFlag()),
                geRentalSiteRuleDisplay(activity, rentalSiteRulesDTO, needPay, priceType, unauthVisible),
                GsonHelper.toJson(rentalSiteRulesDTO), key);

    }

    /**
     * A null code, or a flag that none of the three cases match, leaves the empty string.
     */
    public static String generateAmPmDescription(Byte amorpm) {

        String message = "";

        if(amorpm != null) {
            switch (AmorpmFlag.fromCode(amorpm)) {
                case AM:
                    message = "上午";
                    break;
                case PM:
                    message = "下午";
                    break;
                case NIGHT:
                    message = "晚上";
                    break;
            }
        }

        return message;
    }

    /**
     * Joins day and period with a single space, so a day text followed by 下午 gives that text, a
     * blank, then 下午; the capacity of 8 is only the builder's starting size.
     */
    public static String generateAmPmKey(String day, String amPmDesc){
        StringBuilder sb = new StringBuilder(8);
        sb.append(day);
        sb.append(" ");
        sb.append(amPmDesc);
        return sb.toString();
    }

    /***
     *
     * @param beginDate
     * @param endDate
     * @return 10:00~12:00
     */
    public static String generateDuration(String beginDate, String endDate){
        StringBuilder sb = new StringBuilder(11);
        sb.append(beginDate);
        sb.append("~");
        sb.append(endDate);
        return sb.toString();
    }

    /***
     *
     * @param ruleDate
     * @return 08月01日-08月07日
     */
    public static String generateWeekDuration(Long ruleDate) {
        // Starts at ruleDate's day and adds getCount days to land on that week's Sunday; for a
        // Wednesday getCount returns 4, so the range runs from Wednesday to Sunday.
        StringBuilder sb = new StringBuilder(13);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ruleDate);
        sb.append(MM_DD_FORMAT.format(calendar.getTime()));
        sb.append("-");
        calendar.add(Calendar.DATE, getCount(calendar));
        sb.append(MM_DD_FORMAT.format(calendar.getTime()));
        return sb.toString();
    }

    /**
     * 根据起止时间和时间间隔生成时间数组
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param timeStep 时间间隔 ,单位小时
     * @return
     */
    public static String[] generateHourArray(Long startTime, Long endTime, Double timeStep) {

        String[] hours;
        // Any null argument gives an empty array; otherwise slots are cut back to back from
        // startTime, and a final slot that would pass endTime is dropped.
        if(startTime != null && endTime != null && timeStep != null){

            ArrayList<String> hoursList = new ArrayList<>();

            // 单位分钟
            Double step = timeStep*60;

            // The hour step becomes minutes and intValue truncates them, so 1.5 gives 90 and 0.25
            // gives 15; from 09:00 to 12:00 at 1.25 hours this yields 09:00~10:15 and 10:15~11:30,
            // and the loop then stops because the next end, 12:45, is past endTime.
            Calendar begin = Calendar.getInstance();
            begin.setTimeInMillis(startTime);
            // end is a clone, so it can run one step ahead of begin without moving it.
            Calendar end = (Calendar) begin.clone();
            end.add(Calendar.MINUTE, step.intValue());
            //只有开始时间小于结束时间并且当前组合时间的结束时间不大于结束时间的情况下循环 00:00-01:00到结束时间
            while(begin.getTimeInMillis() < endTime && end.getTimeInMillis() <= endTime) {
                hoursList.add(generateDuration(FORMAT_HHMM.format(begin.getTimeInMillis()),
                        FORMAT_HHMM.format(end.getTimeInMillis())));
                // The next slot starts where this one ended, so the slots neither overlap nor
                // leave gaps.
                begin.setTimeInMillis(end.getTimeInMillis());
                end.add(Calendar.MINUTE, step.intValue());
            }

            hours = new String[hoursList.size()];
            hoursList.toArray(hours);
        } else {
            hours = new String[0];
        }



        return hours;
    }

    /**
     * 生成周表头
     * @param today
     * @return
     */
    public static String[] generateWeekArray(Calendar today) {

        // Builds one range for each week whose Monday falls in today's month, starting from the
        // first Monday; days before that Monday belong to no range, and the last range may end in
        // the next month. The passed Calendar is moved in place. For a 31-day month that starts on
        // a Wednesday, the ranges are the 6th to 12th, 13th to 19th, 20th to 26th, and the 27th to
        // the 2nd of the next month.
        ArrayList<String> returns = new ArrayList<>();
        ArrayList<String> weekList = new ArrayList<>();

        // 定义第一天
        today.set(Calendar.DAY_OF_MONTH, 1);

        // 逐日向后移动，直到本月的第一个周一
        int field = Calendar.DAY_OF_MONTH;
        // Because num starts at 1, the first pass sets day 1 again and later passes step to 2, 3
        // and on; the loop stops on the first Monday, at the latest day 7.
        int num = 1;

        while (today.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            today.set(field, num++);
        }

        //周一
        returns.add(MM_DD_FORMAT.format(today.getTime()));
        //周日
        today.add(Calendar.DATE, getCount(today));
        // today now sits on the first Sunday (Monday plus getCount's 6) and stays there; only ends
        // moves in the loop below.
        returns.add(MM_DD_FORMAT.format(today.getTime()));
        //之后各周的起止日期
        Calendar ends = (Calendar) today.clone();
        // ends starts on the second Monday.
        ends.add(Calendar.DATE, 1);

        // Because today no longer moves, the loop runs while the Monday held in ends is still in
        // today's month; each pass records that Monday and its Sunday, then steps to the next
        // Monday.
        while (today.get(Calendar.DAY_OF_MONTH) != today.getActualMaximum(Calendar.DAY_OF_MONTH) && today.get(Calendar.MONTH) == ends.get(Calendar.MONTH) ) {
            returns.add(MM_DD_FORMAT.format(ends.getTime()));
            ends.add(Calendar.DATE, getCount(ends));
            returns.add(MM_DD_FORMAT.format(ends.getTime()));
            ends.add(Calendar.DATE, 1);
        }

        // The dates were stored as start and end pairs, so each step of 2 joins one pair into
        // "start-end".
        for(int i = 0, length = returns.size()-1; i < length;){
            weekList.add(returns.get(i) + "-" + returns.get(i+1));
            i = i+2;
        }

        return weekList.toArray(new String[weekList.size()/2]);
    }

    /**
     * Converts Calendar's Sunday-first numbering to Monday 1 through Sunday 7 and returns the days
     * left until Sunday: Monday gives 6, Friday 2 and Sunday 0.
     */
    private static int getCount(Calendar today) {
        int today_of_week = today.get(Calendar.DAY_OF_WEEK);
        if (today_of_week == Calendar.SUNDAY) {
            today_of_week = 7;
        } else if (today_of_week == Calendar.SATURDAY) {
            today_of_week = 6;
        } else {
            today_of_week--;
        }
        return 7 - today_of_week;
    }

    /***
     *
     * @param dateLongs 09:00 - 12:00 - 15:00
     * @return
     */
    public static String[] generateHourArray(List<Long> dateLongs) {

        String[] hours;
        // A null or empty list gives an empty array.
        if(CollectionUtils.isEmpty(dateLongs)){
            hours = new String[0];
        }else{
            ArrayList<String> strings = new ArrayList<>(dateLongs.size());

            for (Long dateToStr : dateLongs) {
                strings.add(FORMAT_HHMM.format(dateToStr));
            }

            // n timestamps give n-1 slots that join neighbours, so 09:00, 12:00 and 15:00 yield
            // 09:00~12:00 and 12:00~15:00, and a single timestamp yields none.
            ArrayList<String> hoursArray = new ArrayList<>(strings.size() - 1);

            for(int i = 0, length = strings.size()-1; i < length; i++){
                hoursArray.add(generateDuration(strings.get(i), strings.get(i + 1)));
            }

            hours = hoursArray.toArray(new String[hoursArray.size()]);
        }
        return hours;
    }

    /**
     * HALFDAY picks the day_without_night array, and every other rental type gets day_with_night.
     */
    public static String[] generateSeparateDayPath(byte rentalType) {
        String[] paths;
        switch (RentalType.fromCode(rentalType)){
            case HALFDAY:
                paths = TaltevoApp.getContext().getResources().getStringArray(R.array.day_without_night);
                break;
            default:
                paths = TaltevoApp.getContext().getResources().getStringArray(R.array.day_with_night);
                break;
        }
        return paths;
    }

    /**
     * Compares left's begin with right's end, not the two begins: left 10:00–12:00 against right
     * 08:00–10:00 gives true because 10:00 >= 10:00. A null rule or time gives false.
     */
    public static boolean isHourTimeBigger(RentalSiteRulesDTO left, RentalSiteRulesDTO right){
        boolean bigger = false;
        if(left != null && right != null){
            Long beginTime = left.getBeginTime();
            Long endTime = right.getEndTime();
            if(beginTime != null && endTime != null && beginTime >= endTime){
                bigger = true;
            }
        }
        return bigger;
    }

    /***
     * 判断left的规则日期是否比right的规则日期大
     * @param left
     * @param right
     * @return
     */
    public static boolean isDayBigger(RentalSiteRulesDTO left, RentalSiteRulesDTO right){
        // Equal dates, or any null, give false.
        boolean bigger = false;
        if(left != null
                && right != null){
            Long leftRuleDate = left.getRuleDate();
            Long rightRuleDate = right.getRuleDate();
            if(leftRuleDate != null
                    && rightRuleDate != null
                    && leftRuleDate > rightRuleDate){
                bigger = true;
            }
        }
        return bigger;
    }

    /***
     * 比较left和righ时间中的ampm谁 > 谁
     * @param left
     * @param right
     * @return
     */
    public static boolean isHalfDayTimeBigger(RentalSiteRulesDTO left, RentalSiteRulesDTO right){
        // Orders by rule date first and, on the same date, by the numeric amorpm code; an equal
        // date and code, or any null, gives false.
        boolean bigger = false;
        if(left != null && right != null){
            if(left.getRuleDate() != null && right.getRuleDate() != null){
                if(left.getRuleDate() > right.getRuleDate()){
                    bigger = true;
                }else if(left.getRuleDate() == right.getRuleDate().longValue()){
                    if(left.getAmorpm() != null && right.getAmorpm() != null && left.getAmorpm() > right.getAmorpm()){
                        bigger = true;
                    }
                }
            }
        }
        return bigger;
    }

    /***
     * 判断两个是否连续
     * @param left
     * @param right
     * @return
     */
    public static boolean isHalfDayTimeContinue(RentalType rentalType,RentalSiteRulesDTO left, RentalSiteRulesDTO right){
        // On the same date, two periods whose codes differ by exactly 1 count as adjacent in
        // either order; dates one whole day apart link only across midnight, as handled below.
        boolean isContinue = false;
        if(left != null && right != null && left.getAmorpm() != null && right.getAmorpm() != null){
            if(left.getRuleDate() != null && right.getRuleDate() != null){
                // Unboxing through longValue, as above, compares the values and not the Long
                // objects.
                if (left.getRuleDate() == right.getRuleDate().longValue()) {
                    if (Math.abs(left.getAmorpm() - right.getAmorpm()) == 1) {
                        isContinue = true;
                    }
                } else {
                    // Counts whole days between the rule dates, truncated toward zero: left
                    // 86,400,000 ms after right gives 1, right one day later gives -1, and any
                    // other result leaves false.
                    int day = (int) ((left.getRuleDate() - right.getRuleDate()) / (24 * 60 * 60 * 1000));
                    if (day == 1) {
                        // Here left is the later day, so left must be AM and right must hold the
                        // earlier day's last period: NIGHT for THREETIMEADAY, PM for other types.
                        switch (rentalType) {
                            case THREETIMEADAY: // 如果是三时为一天且上一天的结束时间等于下一天的开始端
                                if (left.getAmorpm().byteValue() == AmorpmFlag.AM.getCode() && right.getAmorpm().byteValue() == AmorpmFlag.NIGHT.getCode()) {
                                    isContinue = true;
                                }
                                break;
                            default:
                                if (left.getAmorpm().byteValue() == AmorpmFlag.AM.getCode() && right.getAmorpm().byteValue() == AmorpmFlag.PM.getCode()) {
                                    isContinue = true;
                                }
                                break;
                        }
                    } else if (day == -1) {
                        // Mirror case with right as the later day: left holds the earlier day's
                        // last period and right must be AM.
                        switch (rentalType) {
                            case THREETIMEADAY: // 如果是三时为一天且上一天的结束时间等于下一天的开始端
                                if (left.getAmorpm().byteValue() == AmorpmFlag.NIGHT.getCode() && right.getAmorpm().byteValue() == AmorpmFlag.AM.getCode()) {
                                    isContinue = true;
                                }
                                break;
                            default:
                                if (left.getAmorpm().byteValue() == AmorpmFlag.PM.getCode() && right.getAmorpm().byteValue() == AmorpmFlag.AM.getCode()) {
                                    isContinue = true;
                                }
                                break;
                        }
                    }
                }
            }
        }
        return isContinue;
    }

    /**
     * Builds the cell label; a null status keeps " - ", and a null unauthVisible counts as FALSE.
     */
    private static String geRentalSiteRuleDisplay(Activity activity, RentalSiteRulesDTO rule, boolean needPay, Byte priceType, Byte unauthVisible) {
        String message = " - ";
        Byte status = rule.getStatus();
        Byte exclusiveFlag = rule.getExclusiveFlag();
        String tag = "_";
        if(status != null) {
            if(unauthVisible == null){
                unauthVisible = TrueOrFalseFlag.FALSE.getCode();
            }
            switch (SiteRuleStatus.fromCode(status)) {
                case OPEN:
                    // When the cell is hidden from unauthorized users and isAuth fails, the open
                    // cell shows no text.
                    if(TrueOrFalseFlag.FALSE.getCode().equals(unauthVisible) && !isAuth(activity)){
                        message = "";
                        break;
                    }
                    // A priceType of 1 shows the available label instead of a price; a null one
                    // shows the price.
                    if(priceType != null && priceType.byteValue() == 1){
                        message = TaltevoApp.getContext().getString(R.string.resource_reservation_status_available);
                        break;
                    }
                    // With payment, the label pairs the price with the original price through the
                    // "_" tag: price 80 with original 100 gives ¥80_¥100; price 0 with original
                    // 100 gives the free label then _¥100; a price alone gives ¥80; neither gives
                    // the free label.
                    if(needPay) {
                        if (rule.getOriginalPrice() != null && rule.getOriginalPrice().doubleValue() != 0) {
                            if (rule.getPrice() != null && rule.getPrice().doubleValue() != 0) {
                                message = "¥" + DECIMAL_FORMAT.format(rule.getPrice()) + tag + "¥" + DECIMAL_FORMAT.format(rule.getOriginalPrice());
                            } else {
                                message = TaltevoApp.getContext().getString(R.string.resource_reservation_status_free) + tag + "¥" + DECIMAL_FORMAT.format(rule.getOriginalPrice());
                            }
                        } else if (rule.getPrice() != null && rule.getPrice().doubleValue() != 0) {
                            message = "¥" + DECIMAL_FORMAT.format(rule.getPrice());
                        } else {
                            message = TaltevoApp.getContext().getString(R.string.resource_reservation_status_free);
                        }
                    } else {
                        message = TaltevoApp.getContext().getString(R.string.resource_reservation_status_available);
                    }

                    break;
                case CLOSE:
                    // Flag 1 shows the reserved label, a null or 0 flag shows fully reserved, and
                    // any other nonzero flag keeps " - ".
                    if (exclusiveFlag != null && exclusiveFlag != 0) {
                        if (exclusiveFlag == 1) {
                            message = TaltevoApp.getContext().getString(R.string.resource_reservation_status_reserved);
                        }
                    } else {
                        message = TaltevoApp.getContext().getString(R.string.resource_reservation_status_all_reserved);
                    }
                    break;
                case EARLY:
                case LATE:
                    message = TaltevoApp.getContext().getString(R.string.resource_reservation_status_unavailable);
                    break;
                // Statuses other than OPEN, CLOSE, EARLY and LATE show no text.
                default:
                    message = "";
                    break;
            }
        }

        return message;
    }

    /***
     *
     * @param rentalSitePrice 包含符号 '~' 时按 '~' 拆分；货币符号以及 '/'、'起' 之后的文字使用小号字体
     * @return
     */
    public static SpannableStringBuilder getSpannableRentalSitePrice(String rentalSitePrice){
        // When Utils.isNullString rejects the text, an empty builder is returned.
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        if (!Utils.isNullString(rentalSitePrice)){
            String[] split;
            // With a "~", split keeps every part, but a "~" is added back only after the first
            // part.
            if(rentalSitePrice.contains("~")){
                split = rentalSitePrice.split("~");
            }else{
                split = new String[]{rentalSitePrice};
            }

            int start;
            // All spans use size 13 in dip units, because the second argument of AbsoluteSizeSpan
            // is true.
            int sizeSp = 13;
            for(int i = 0; i < split.length; i++){
                String str = split[i];
                spannableString.append(str);
                // lastIndexOf searches the whole builder, not only the part just appended, so a
                // part with no match reuses a match from an earlier part; for ￥100/次~￥200/次 the
                // spans cover positions 0, 4 to 6, 7, and 11 to 13, with end positions exclusive.
                start = spannableString.toString().lastIndexOf("￥");
                if(start != -1){
                    spannableString.setSpan(new AbsoluteSizeSpan(sizeSp, true), start, start+1,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                // Shrinks everything from the last "/" to the current end; if the second part has
                // no "/", the span starts at the first part's "/" and covers the "~" and the whole
                // second part.
                start = spannableString.toString().lastIndexOf("/");
                if(start != -1){
                    spannableString.setSpan(new AbsoluteSizeSpan(sizeSp, true), start, spannableString.length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                // The same rule applies to "起" and everything after it.
                start = spannableString.toString().lastIndexOf("起");
                if(start != -1) {
                    spannableString.setSpan(new AbsoluteSizeSpan(sizeSp, true), start, spannableString.length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                if(rentalSitePrice.contains("~") && i == 0){
                    spannableString.append("~");
                }
            }
        }
        return spannableString;
    }


    /**
     * Returns null, not an empty list, when the bill is null or has no attachments; otherwise it
     * copies each attachment's type and content, in order, into a new AttachmentDTO.
     */
    public static List<AttachmentDTO> getRentalAttachments(RentalBillDTO billDTO) {
        List<AttachmentDTO> attachmentUrlList = null;

        if(billDTO != null && !CollectionUtils.isEmpty(billDTO.getBillAttachments())) {
            List<BillAttachmentDTO> billAttachmentList = billDTO.getBillAttachments();
            attachmentUrlList = new ArrayList<>(billAttachmentList.size());
            for(BillAttachmentDTO c: billAttachmentList) {
                AttachmentDTO attachmentDTO = new AttachmentDTO();
                attachmentDTO.setAttachmentType(c.getAttachmentType());
                attachmentDTO.setContent(c.getContent());
                attachmentUrlList.add(attachmentDTO);
            }
        }

        return attachmentUrlList;
    }

    /**
     * Posts a new RecordUpdateEvent on the default EventBus for whatever subscribers are
     * registered.
     */
    public static void notifyToRefreshOrderList(){
        RecordUpdateEvent recordUpdateEvent = new RecordUpdateEvent();
        EventBus.getDefault().post(recordUpdateEvent);
    }

    /**
     * True only when a group member status exists, AccessController grants Access.AUTH for this
     * activity, and that status has ACTIVE's code; a missing status is logged at debug level and
     * gives false.
     */
    public static boolean isAuth(Activity activity) {
        boolean isAuth = false;
        GroupMemberStatus groupMemberStatus = EntityHelper.getGroupMemberStatus();
        if(groupMemberStatus == null){
            ELog.d(TAG, "group member status is empty");
        }else{
            if(AccessController.verify(activity, Access.AUTH)
                    && groupMemberStatus.getCode() == GroupMemberStatus.ACTIVE.getCode()) {
                isAuth = true;
            }
        }
        return isAuth;
    }
}
