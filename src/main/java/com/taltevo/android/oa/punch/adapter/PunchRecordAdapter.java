/*
 * Feeds a RecyclerView with one day's attendance punches, drawn as one of three row kinds: a
 * single empty-hint row, one row per punch interval with a clock-in slot and a clock-out slot, or
 * a numbered timeline of raw punch logs. Callers push state through the setters.
 * setGetPunchDayStatusResponse fills the interval fields and drops any raw logs. setPunchLogsDay
 * first wipes the interval fields, including rule id and date, then stores the raw logs in reverse
 * of the received order. getItemCount and getItemViewType read the same fields so they agree on
 * row count and kind, and onBindViewHolder then indexes the matching list by position. Each
 * interval row compares its day and interval number with today and with the current interval to
 * decide whether a slot shows only its rule time or the recorded result plus an approval link.
 */
package com.taltevo.android.oa.punch.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.oa.punch.utils.PunchUtils;
import com.taltevo.android.router.Router;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.approval.ApprovalStatus;
import com.taltevo.rest.general_approval.GeneralApprovalStatus;
import com.taltevo.rest.techpark.punch.ExceptionStatus;
import com.taltevo.rest.techpark.punch.GetPunchDayStatusResponse;
import com.taltevo.rest.techpark.punch.PunchIntevalLogDTO;
import com.taltevo.rest.techpark.punch.PunchLogDTO;
import com.taltevo.rest.techpark.punch.PunchLogsDay;
import com.taltevo.rest.techpark.punch.PunchRuleType;
import com.taltevo.rest.techpark.punch.PunchStatus;
import com.taltevo.rest.techpark.punch.PunchType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * All row content is derived from the mutable fields below at bind time. None of the setters calls
 * a notify method, so after changing state the caller has to tell the RecyclerView to refresh
 * before the new values appear.
 */
public class PunchRecordAdapter extends RecyclerView.Adapter {

    private static final String TAG = PunchRecordAdapter.class.getSimpleName();
    /**
     * One shared HH:mm formatter for every punch time shown, in both interval rows and timeline
     * rows. It formats in the device's default time zone, and the locale is fixed so digits do not
     * depend on the user's settings.
     */
    private static final SimpleDateFormat HHMM_FORMAT = new SimpleDateFormat("HH:mm", Locale.CHINA);
    /**
     * Both colours are resolved once, when the class loads, from the application context.
     * TaltevoApp.getContext() must therefore be usable before the first adapter is created.
     */
    private static final int COLOR_NORMAL_STATUS = TaltevoApp.getContext().getResources().getColor(R.color.sdk_color_gray_dark);
    private static final int COLOR_ABNORMAL_STATUS = TaltevoApp.getContext().getResources().getColor(R.color.sdk_color_orange);
    private Context context;
    /**
     * Read only while choosing the empty-row hint for a PAIBAN rule, where a null value sends that
     * choice down the same branch as a positive punches-per-day count.
     */
    private ExceptionStatus mExceptionStatus;
    private List<PunchIntevalLogDTO> mPunchIntevalLogDTOList;
    /**
     * Number of the interval the server reports as current for the day. It starts at 1, is reset
     * to 1 when a response omits it, and is set to null when the interval state is cleared.
     * bindData compares each row's own interval number against it to decide between "not yet", "in
     * progress" and "finished" display.
     */
    private Integer mPunchIntervalNo = 1;
    private Long mRuleId;
    /**
     * When this is null on a GUDING rule and the selected day is today, getItemCount and
     * getItemViewType both fall back to a single empty row even if intervals are present.
     */
    private Long mExpiryTime;
    private Date mDate;
    private PunchType mPunchType;
    /**
     * Created once in the constructor. bindData builds "today" from this calendar rather than from
     * a fresh instance, so "today" there is the day the adapter was created.
     */
    private Calendar mCalendar;
    private Long mPunchNormalTime;
    /**
     * Consulted only when choosing the empty-row hint. A positive value counts as a configured
     * schedule in both the GUDING and PAIBAN branches.
     */
    private Byte mPunchTimesPerDay;
    private PunchRuleType mPunchRuleType;
    /**
     * When non-null, the whole adapter switches to timeline rows (view type 3), one per entry, and
     * the interval fields are ignored. setPunchLogsDay never stores an empty list here; it stores
     * null instead, so non-null always means at least one row.
     */
    private List<PunchLogDTO> mPunchLogs;
    private String mStatusList;
    /**
     * Milliseconds of a reference day from the status response. A selected day that falls before
     * it, truncated to the day, makes every interval row show recorded results instead of upcoming
     * rule times.
     */
    private Long mPunchDate;
    /**
     * Gate for the approval hint under each slot. Only the GeneralApprovalStatus RUNNING code
     * makes the hint visible at all.
     */
    private Byte mAbnormalStatus;
    private PunchLogsDay mPunchLogsDay;
    /**
     * Base route for starting an exception application. The click handler appends query parameters
     * to it; when it is null or empty, clicking "异常申请" does nothing.
     */
    private String mApprovalRoute;

    /**
     * The context is kept for inflating rows, resolving per-row colours and opening routes from
     * the approval hint.
     */
    public PunchRecordAdapter(Context context) {
        this.context = context;
        mCalendar = Calendar.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 is the empty hint, 2 an interval row, 3 a timeline row. getItemViewType only
        // ever returns these three values, so the null fallback is not reached through this
        // adapter's own type logic.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_punch_day_log_empty, null);
            viewHolder = new EmptyViewHolder(view);
        }else if(viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_punch_day_log_new, null);
            viewHolder = new MyViewHolder(view);
        }else if(viewType == 3) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_punch_day_log_old, null);
            viewHolder = new OldViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type decides which list the position indexes. For types 2 and 3, getItemCount
        // returned that same list's size, so position stays in range as long as the fields do not
        // change between counting and binding.
        int type = getItemViewType(position);
        if (type == 1) {
            // The branches below split the empty case by rule type, rule id, day type, today's
            // expiry and the configured schedule. Whichever branch runs, its value is what the
            // empty row displays.
            String emptyHint = "";
            // A GUDING rule without a positive rule id has no schedule to show.
            if (mPunchRuleType != null && mPunchRuleType == PunchRuleType.GUDING
                    && (mRuleId == null || mRuleId <= 0)) {
                emptyHint = "无打卡记录";
            } else if (mPunchType != null && mPunchType == PunchType.NOT_WORKDAY
                    && (mPunchRuleType == null || mPunchRuleType != PunchRuleType.PAIBAN)) {
                emptyHint = "无打卡记录";
            } else if (mPunchRuleType == null) {
                emptyHint = "无打卡记录";
            } else {
                // Both dates are rebuilt from only year, month and day at midnight, so two such
                // values compare equal exactly when they fall on the same calendar day. A null
                // mDate leaves the calendar at now, making the selected day today.
                if (mPunchRuleType == PunchRuleType.GUDING) {
                    Calendar calendar = Calendar.getInstance();
                    Date currentDate = new Date(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    if (mDate != null) {
                        calendar.setTime(mDate);
                    }
                    Date selectedDate = new Date(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

                    // This is the same "GUDING, no expiry, selected day is today" test that
                    // getItemCount and getItemViewType use to force a single empty row.
                    if (mExpiryTime == null && currentDate.getTime() == selectedDate.getTime()) {
                        emptyHint = "无打卡记录";
                    } else if ((mPunchTimesPerDay != null && mPunchTimesPerDay > 0)
                            || (mRuleId != null && mRuleId > 0)) {

                        if (mPunchIntevalLogDTOList != null && mPunchIntevalLogDTOList.size() > 0) {
                            emptyHint = "无打卡记录";
                        } else {
                            emptyHint = "无打卡记录";
                        }
                    } else {
                        emptyHint = "无打卡记录";
                    }
                } else if(mPunchRuleType == PunchRuleType.PAIBAN){
                    // For PAIBAN, a null rule id is the only rule-id check here. A value of 0 goes
                    // on to the schedule checks, although getItemCount still treats 0 as having no
                    // rule.
                    if (mRuleId == null) {
                        emptyHint = "无打卡记录";
                    } else if ((mPunchTimesPerDay != null && mPunchTimesPerDay > 0)
                            || mExceptionStatus == null) {
                        if (mPunchIntevalLogDTOList != null && mPunchIntevalLogDTOList.size() > 0) {
                            emptyHint = "无打卡记录";
                        } else {
                            emptyHint = "无打卡记录";
                        }
                    } else {
                        emptyHint = "无打卡记录";
                    }
                }
            }
            ((EmptyViewHolder)holder).setEmptyText(emptyHint);
        }else if(type == 2){
            // Type 2 is returned only while this list is non-null and non-empty, and the count
            // equals its size, so get(position) is within bounds.
            PunchIntevalLogDTO punchIntevalLogDTO = mPunchIntevalLogDTOList.get(position);
            ((MyViewHolder)holder).bindData(punchIntevalLogDTO);
        }else if(type == 3){
            // mPunchLogs is already reversed by setPunchLogsDay, so position 0 is the last log the
            // server sent.
            PunchLogDTO punchLogDTO = mPunchLogs.get(position);
            ((OldViewHolder)holder).bindData(punchLogDTO, position);
        }
    }

    @Override
    public int getItemCount() {
        // Raw timeline logs take priority. Otherwise interval rows are counted only when a rule
        // type is set, a non-zero rule id is set, and the day is not the "GUDING, no expiry,
        // today" case. Every other combination yields exactly one empty row, so the list is never
        // blank.
        int count = 0;
        if (mPunchLogs != null) {
            count = mPunchLogs.size();
        } else {
            Calendar calendar = Calendar.getInstance();
            // Day-level comparison, built the same way as in onBindViewHolder: the time of day is
            // dropped so only the calendar date matters.
            Date currentDate = new Date(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            if (mDate != null) {
                calendar.setTime(mDate);
            }
            Date selectedDate = new Date(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

            // Example: rule type PAIBAN, rule id 7 and three intervals give a count of 3. The same
            // settings with rule id 0, or GUDING with no expiry viewed on today's date, give a
            // count of 1.
            if (mPunchRuleType != null
                    && !(mPunchRuleType == PunchRuleType.GUDING && mExpiryTime == null && currentDate.getTime() == selectedDate.getTime())
                    && (mRuleId != null && mRuleId != 0)) {
                if (mPunchIntevalLogDTOList == null
                        || mPunchIntevalLogDTOList.size() <= 0) {
                    // Intervals are missing but the rule is usable, so one empty row still carries
                    // the hint.
                    count = 1;
                } else {
                    count = mPunchIntevalLogDTOList.size();
                }
            } else {
                count = 1;
            }
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The conditions mirror getItemCount plus a non-empty interval list, so every position
        // gets the same type. Example: PAIBAN, rule id 7 and three intervals give three positions
        // of type 2. With an empty interval list the count is 1 and that single position is type
        // 1.
        int viewType = 1;
        if (mPunchLogs != null) {
            viewType = 3;
        } else {
            Calendar calendar = Calendar.getInstance();
            Date currentDate = new Date(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            if (mDate != null) {
                calendar.setTime(mDate);
            }
            Date selectedDate = new Date(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

            if(mPunchIntevalLogDTOList != null && mPunchIntevalLogDTOList.size()>0
                    && mPunchRuleType != null
                    && !(mPunchRuleType == PunchRuleType.GUDING && mExpiryTime == null && currentDate.getTime() == selectedDate.getTime())
                    && (mRuleId != null && mRuleId!=0))  {
                viewType = 2;
            } else {
                viewType = 1;
            }
        }
        return viewType;
    }

    /**
     * Both null and 0 hide interval rows. setPunchLogsDay and setGetPunchDayStatusResponse(null)
     * reset this to null, so it has to be set again after either of them.
     */
    public void setRuleId(Long ruleId) {
        mRuleId = ruleId;
    }

    /**
     * Only affects which branch chooses the empty-row hint for PAIBAN rules.
     */
    public void setExceptionStatus(ExceptionStatus exceptionStatus) {
        mExceptionStatus = exceptionStatus;
    }

    /**
     * Null means the selected day is today. The approval click handler calls getTime() on this
     * value, so it must be non-null whenever that hint can be clicked. It is also cleared by
     * setPunchLogsDay.
     */
    public void setDate(Date date){
        mDate = date;
    }

    /**
     * A null response clears the interval state, including rule id and date. A non-null response
     * replaces it and drops any raw logs so the interval view is chosen.
     */
    public void setGetPunchDayStatusResponse(GetPunchDayStatusResponse dayStatusResponse) {

        if(dayStatusResponse == null) {
            // The null branch leaves mPunchLogs, mPunchLogsDay, mPunchRuleType, mStatusList,
            // mPunchDate and mExceptionStatus untouched. Whatever was last stored for those stays
            // in effect.
            mPunchIntevalLogDTOList = null;
            mPunchIntervalNo = null;
            mPunchType = null;
            mExpiryTime = null;
            mPunchNormalTime = null;
            mPunchTimesPerDay = null;
            mRuleId = null;
            mDate = null;
        }else {
            // Raw logs override intervals in getItemCount and getItemViewType, so they must be
            // cleared here for the response's intervals to show.
            mPunchLogsDay = null;
            mPunchLogs = null;
            mPunchIntevalLogDTOList = dayStatusResponse.getIntervals();
            // A missing interval number defaults to 1, the first interval. bindData then treats
            // interval 1 as current when the response does not say otherwise.
            mPunchIntervalNo = dayStatusResponse.getPunchIntervalNo() == null ? 1 : dayStatusResponse.getPunchIntervalNo().intValue();
            // A missing punch type is treated as ON_DUTY, which draws the current interval with
            // both slots still unset.
            mPunchType = dayStatusResponse.getPunchType() == null ? PunchType.ON_DUTY : PunchType.fromCode(dayStatusResponse.getPunchType());
            mExpiryTime = dayStatusResponse.getExpiryTime();
            mPunchNormalTime = dayStatusResponse.getPunchNormalTime();
            mPunchTimesPerDay = dayStatusResponse.getPunchTimesPerDay();
            mStatusList = dayStatusResponse.getStatusList();
            mPunchDate = dayStatusResponse.getPunchDate();
        }
    }

    /**
     * Clears the interval state first, including rule id and date, then stores the day's logs.
     * Callers that still need rule id or date must set them after this call.
     */
    public void setPunchLogsDay(PunchLogsDay punchLogsDay) {
        setGetPunchDayStatusResponse(null);
        mPunchLogsDay = punchLogsDay;
        if (mPunchLogsDay != null && mPunchLogsDay.getPunchLogs() != null
                && mPunchLogsDay.getPunchLogs().size() > 0) {
            List<PunchLogDTO> punchLogDTOs = mPunchLogsDay.getPunchLogs();
            // Inserting each log at index 0 reverses the order. Example: received A, B, C are
            // stored as C, B, A, so C becomes row 1.
            mPunchLogs = new ArrayList<>();
            for (PunchLogDTO punchLogDTO: punchLogDTOs) {
                mPunchLogs.add(0, punchLogDTO);
            }
        } else {
            // Null or empty input leaves no raw logs. Because rule id was just cleared,
            // getItemCount then returns a single empty row.
            mPunchLogs = null;
        }
    }

    public void setPunchRuleType(PunchRuleType punchRuleType) {
        mPunchRuleType = punchRuleType;
    }

    /**
     * Binds one PunchIntevalLogDTO into a status row plus a clock-in slot and a clock-out slot. It
     * reads the adapter's current interval number, punch type, dates and approval fields.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder{

        private RelativeLayout rlPunchState;
        private ImageView ivPunchStatedot;
        private TextView tvPunchStateName;
        private TextView tvPunchRuleTimeOn;
        private TextView tvPunchTomorrowOn;
        private ImageView ivPunchStatedotOn;
        private TextView tvPunchNameOn;
        private RelativeLayout rlPunchInfoOn;
        private TextView tvPunchTimeOn;
        private TextView tvPunchStateOn;
        private ImageView ivPunchStatedotOff;
        private TextView tvPunchNameOff;
        private RelativeLayout rlPunchInfoOff;
        private TextView tvPunchTimeOff;
        private TextView tvPunchStateOff;
        private TextView tvPunchRuleTimeOff;
        private TextView tvPunchTomorrowOff;
        private TextView tvPunchOnApprovalHint;
        private TextView tvPunchOffApprovalHint;

        /**
         * All child views are looked up once per holder and reused across every bind of a recycled
         * row.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            rlPunchState = (RelativeLayout) itemView.findViewById(R.id.relative_punch_state);
            ivPunchStatedot = (ImageView) itemView.findViewById(R.id.iv_punch_statedot);
            tvPunchStateName = (TextView) itemView.findViewById(R.id.tv_punch_state_name);
            tvPunchRuleTimeOn = (TextView) itemView.findViewById(R.id.tv_punch_rule_time_on);
            tvPunchTomorrowOn = (TextView) itemView.findViewById(R.id.tv_punch_tomorrow_on);
            ivPunchStatedotOn = (ImageView) itemView.findViewById(R.id.iv_punch_statedot_on);
            tvPunchNameOn = (TextView) itemView.findViewById(R.id.tv_punch_name_on);
            rlPunchInfoOn = (RelativeLayout) itemView.findViewById(R.id.relative_punch_info_on);
            tvPunchTimeOn = (TextView) itemView.findViewById(R.id.tv_punch_time_on);
            tvPunchStateOn = (TextView) itemView.findViewById(R.id.tv_punch_state_on);
            ivPunchStatedotOff = (ImageView) itemView.findViewById(R.id.iv_punch_statedot_off);
            tvPunchNameOff = (TextView) itemView.findViewById(R.id.tv_punch_name_off);
            rlPunchInfoOff = (RelativeLayout) itemView.findViewById(R.id.relative_punch_info_off);
            tvPunchTimeOff = (TextView) itemView.findViewById(R.id.tv_punch_time_off);
            tvPunchStateOff = (TextView) itemView.findViewById(R.id.tv_punch_state_off);
            tvPunchRuleTimeOff = (TextView) itemView.findViewById(R.id.tv_punch_rule_time_off);
            tvPunchTomorrowOff = (TextView) itemView.findViewById(R.id.tv_punch_tomorrow_off);
            tvPunchOnApprovalHint = (TextView) itemView.findViewById(R.id.tv_punch_on_approval_hint);
            tvPunchOffApprovalHint = (TextView) itemView.findViewById(R.id.tv_punch_off_approval_hint);
        }

        /**
         * First draws the interval's overall status line, then picks one of three slot
         * presentations from the day and interval position, and finally appends the
         * smart-alignment suffix. A null DTO leaves the recycled views exactly as they were last
         * bound.
         */
        public void bindData(PunchIntevalLogDTO punchIntevalLogDTO) {
            if(punchIntevalLogDTO == null)
                return ;
            // A missing interval number is treated as interval 1 for the comparisons below.
            Integer punchIntervalNo = punchIntevalLogDTO.getPunchIntervalNo() == null ? 1 : punchIntevalLogDTO.getPunchIntervalNo().intValue();
            rlPunchState.setVisibility(View.VISIBLE);
            Byte smartAlignment = null;
            Byte punchStatus = null;
            // The status arrives as a string and is parsed to a byte code. Byte.parseByte throws
            // NumberFormatException for text that is not a number in the range -128 to 127.
            if(Utils.isNullString(punchIntevalLogDTO.getStatus()))
                punchStatus = null;
            else
                punchStatus = Byte.parseByte(punchIntevalLogDTO.getStatus());
            // With no status the whole status line is hidden. Note that it was made visible just
            // above, so every bind starts from visible.
            if (punchStatus == null) {
                rlPunchState.setVisibility(View.GONE);
            } else if(punchStatus == PunchStatus.NORMAL.getCode()){
                ivPunchStatedot.setBackgroundResource(R.drawable.shape_punchclock_punch_statedot_normal_icon);
                tvPunchStateName.setText("正常");
            } else {
                ivPunchStatedot.setBackgroundResource(R.drawable.shape_punchclock_punch_statedot_abnormal_icon);
                // Any non-normal code gets the abnormal dot. The label comes from the enum the
                // code maps to, and codes outside the listed cases keep whatever label text the
                // recycled view already had.
                switch (PunchStatus.fromCode(punchStatus)) {
                    //正常
                    case NORMAL:
                        tvPunchStateName.setText("正常");
                        break;
                    //迟到
                    case BELATE:
                        tvPunchStateName.setText("迟到");
                        break;
                    //早退
                    case LEAVEEARLY:
                        tvPunchStateName.setText("早退");
                        break;
                    //缺勤
                    case UNPUNCH:
                        tvPunchStateName.setText("缺勤");
                        break;
                    //迟到且早退
                    case BLANDLE:
                        tvPunchStateName.setText("迟到且早退");
                        break;
                    //缺卡
                    case FORGOT:
                        tvPunchStateName.setText("缺卡");
                        break;
                }
            }

            // Remembered here but only applied at the very end, after the status label has its
            // final text.
            if (punchIntevalLogDTO.getSmartAlignment() != null) {
                smartAlignment = punchIntevalLogDTO.getSmartAlignment();
            }
            Calendar calendar = Calendar.getInstance();
            // Both dates are rebuilt at midnight so comparisons work per calendar day. "Today"
            // comes from mCalendar, while the selected day comes from mDate, or now when mDate is
            // null.
            Date currentDate = new Date(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            if (mDate != null) {
                calendar.setTime(mDate);
            }
            Date selectedDate = new Date(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            Date punchDate = null;
            // The reference punch date is truncated the same way. When it is absent, the "on or
            // after punch date" condition below always passes.
            if (mPunchDate != null) {
                Date jsDate = new Date(mPunchDate);
                calendar.setTime(jsDate);
                punchDate = new Date(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            }

            //判断日期是否为今天以后或发布那天以前
            if(punchIntervalNo >= mPunchIntervalNo && currentDate.getTime() <= selectedDate.getTime()
                    && (punchDate == null || selectedDate.getTime() >= punchDate.getTime())) {

                // The enclosing test admits a row only if its interval is the current one or
                // later, the selected day is today or later, and the day is not before the punch
                // date. This inner test narrows that to the current interval on today's date.
                // Example: with current interval 2 viewed today, interval 1 fails the outer test
                // and shows results, interval 2 reaches the punch-type switch, and interval 3
                // falls to the else and shows only rule times.
                if(punchIntervalNo <= mPunchIntervalNo && currentDate.getTime() >= selectedDate.getTime())  {
                    List<PunchLogDTO> punchLogs = punchIntevalLogDTO.getPunchLogs();

                    // The punch type says how far the current interval has progressed: ON_DUTY
                    // means no slot is done yet, OFF_DUTY means only clock-in is done, and FINISH
                    // means both are done. Any other type draws both slots unset.
                    switch (mPunchType) {
                        case ON_DUTY:
                            {
                                // Every branch assumes at least two logs, with index 0 as clock-in
                                // and index 1 as clock-out. A shorter list throws
                                // IndexOutOfBoundsException.
                                PunchLogDTO mPunchLogOn = punchLogs.get(0);
                                PunchLogDTO mPunchLogOff =  punchLogs.get(1);
                                // Before clock-in, the overall status line is hidden and both
                                // slots show only their scheduled time, with the unset dot.
                                rlPunchState.setVisibility(View.GONE);
                                String realMilliSecondOnTime = "";
                                if(mPunchLogOn.getRuleTime() != null)
                                    realMilliSecondOnTime = PunchUtils.getHHMMByMillisecond(mPunchLogOn.getRuleTime());
                                tvPunchRuleTimeOn.setText(realMilliSecondOnTime);
                                tvPunchRuleTimeOn.setTextColor(context.getResources().getColor(R.color.sdk_color_106));
                                // A missing rule time is passed as 0 so the next-day marker is
                                // still computed, while the time text itself stays empty.
                                tvPunchTomorrowOn.setText(PunchUtils.getTomorrow(mPunchLogOn.getRuleTime() == null ? 0 : mPunchLogOn.getRuleTime()));
                                tvPunchTomorrowOn.setTextColor(context.getResources().getColor(R.color.sdk_color_106));
                                tvPunchNameOn.setText("上班");
                                tvPunchNameOn.setTextColor(context.getResources().getColor(R.color.sdk_color_106));
                                ivPunchStatedotOn.setImageResource(R.drawable.shape_punchclock_punch_statedot_unset_icon);
                                // INVISIBLE rather than GONE keeps the slot's height, so rows line
                                // up whether or not a result is shown.
                                rlPunchInfoOn.setVisibility(View.INVISIBLE);
                                tvPunchOnApprovalHint.setVisibility(View.GONE);

                                String realMilliSecondOffTime = "";
                                if(mPunchLogOff.getRuleTime() != null)
                                    realMilliSecondOffTime = PunchUtils.getHHMMByMillisecond(mPunchLogOff.getRuleTime());
                                tvPunchRuleTimeOff.setText(realMilliSecondOffTime);
                                tvPunchRuleTimeOff.setTextColor(context.getResources().getColor(R.color.sdk_color_106));
                                tvPunchTomorrowOff.setText(PunchUtils.getTomorrow(mPunchLogOff.getRuleTime() == null ? 0 : mPunchLogOff.getRuleTime()));
                                tvPunchTomorrowOff.setTextColor(context.getResources().getColor(R.color.sdk_color_106));
                                tvPunchNameOff.setText("下班");
                                tvPunchNameOff.setTextColor(context.getResources().getColor(R.color.sdk_color_106));
                                ivPunchStatedotOff.setImageResource(R.drawable.shape_punchclock_punch_statedot_unset_icon);
                                rlPunchInfoOff.setVisibility(View.INVISIBLE);
                                tvPunchOffApprovalHint.setVisibility(View.GONE);
                            }
                            break;
                        // Clock-in is done: the clock-in slot shows its recorded time, status and
                        // approval hint, while the clock-out slot is still drawn unset.
                        case OFF_DUTY:
                            {
                                PunchLogDTO mPunchLogOn = punchLogs.get(0);
                                PunchLogDTO mPunchLogOff =  punchLogs.get(1);

                                String realMilliSecondOnTime = "";
                                if(mPunchLogOn.getRuleTime() != null)
                                    realMilliSecondOnTime = PunchUtils.getHHMMByMillisecond(mPunchLogOn.getRuleTime());
                                tvPunchRuleTimeOn.setText(realMilliSecondOnTime);
                                tvPunchRuleTimeOn.setTextColor(context.getResources().getColor(R.color.sdk_color_gray_dark));
                                tvPunchTomorrowOn.setText(PunchUtils.getTomorrow(mPunchLogOn.getRuleTime() == null ? 0 : mPunchLogOn.getRuleTime()));
                                tvPunchTomorrowOn.setTextColor(context.getResources().getColor(R.color.sdk_color_gray_dark));
                                tvPunchNameOn.setText("上班");
                                tvPunchNameOn.setTextColor(context.getResources().getColor(R.color.sdk_color_gray_dark));
                                // This dot is overwritten a few lines below: the icon is reset to
                                // abnormal and only the NORMAL case restores the normal icon, so
                                // the switch decides the final icon.
                                if(mPunchLogOn.getClockStatus() == null || mPunchLogOn.getClockStatus() == PunchStatus.NORMAL.getCode())
                                    ivPunchStatedotOn.setImageResource(R.drawable.shape_punchclock_punch_statedot_normal_icon);
                                else
                                    ivPunchStatedotOn.setImageResource(R.drawable.shape_punchclock_punch_statedot_abnormal_icon);

                                if(mPunchLogOn.getPunchTime() != null)
                                    tvPunchTimeOn.setText("打卡时间 " + HHMM_FORMAT.format(new Date(mPunchLogOn.getPunchTime())));
                                else
                                    tvPunchTimeOn.setText("打卡时间 未打卡");
                                // A missing clock status is read as UNPUNCH. Example: a null
                                // status shows "打卡时间 未打卡", an empty status text and the abnormal
                                // dot and colours.
                                PunchStatus punchStatus1 = PunchStatus.fromCode(mPunchLogOn.getClockStatus() == null ? PunchStatus.UNPUNCH.getCode() : mPunchLogOn.getClockStatus());
                                // Abnormal icon and colours are applied first as the default, and
                                // only the NORMAL case switches them back. Every non-normal status
                                // therefore needs no styling of its own.
                                ivPunchStatedotOn.setImageResource(R.drawable.shape_punchclock_punch_statedot_abnormal_icon);
                                tvPunchTimeOn.setTextColor(COLOR_ABNORMAL_STATUS);
                                tvPunchStateOn.setTextColor(COLOR_ABNORMAL_STATUS);
                                switch (punchStatus1) {
                                    //正常
                                    case NORMAL:
                                        tvPunchStateOn.setText("(正常)");
                                        ivPunchStatedotOn.setImageResource(R.drawable.shape_punchclock_punch_statedot_normal_icon);
                                        tvPunchTimeOn.setTextColor(COLOR_NORMAL_STATUS);
                                        tvPunchStateOn.setTextColor(COLOR_NORMAL_STATUS);
                                        break;
                                    //迟到
                                    case BELATE:
                                        tvPunchStateOn.setText("(迟到)");
                                        break;
                                    //早退
                                    case LEAVEEARLY:
                                        tvPunchStateOn.setText("(早退)");
                                        break;
                                    //缺勤
                                    case UNPUNCH:
                                        // UNPUNCH replaces any formatted punch time with the "not
                                        // punched" text, even when a punch time was present.
                                        tvPunchTimeOn.setText("打卡时间 未打卡");
                                        tvPunchStateOn.setText("");
                                        break;
                                    case BLANDLE:
                                        tvPunchStateOn.setText("(迟到且早退)");
                                        break;
                                    case FORGOT:
                                        tvPunchTimeOn.setText("打卡时间 未打卡");
                                        tvPunchStateOn.setText("");
                                        break;
                                }
                                rlPunchInfoOn.setVisibility(View.VISIBLE);
                                // Decides whether this slot offers an exception application or
                                // links to an existing one.
                                inflatorApprovalStatus(mPunchLogOn, tvPunchOnApprovalHint, punchStatus1);

                                String realMilliSecondOffTime = "";
                                if(mPunchLogOff.getRuleTime() != null)
                                    realMilliSecondOffTime = PunchUtils.getHHMMByMillisecond(mPunchLogOff.getRuleTime());
                                tvPunchRuleTimeOff.setText(realMilliSecondOffTime);
                                tvPunchRuleTimeOff.setTextColor(context.getResources().getColor(R.color.sdk_color_106));
                                tvPunchTomorrowOff.setText(PunchUtils.getTomorrow(mPunchLogOff.getRuleTime() == null ? 0 : mPunchLogOff.getRuleTime()));
                                tvPunchTomorrowOff.setTextColor(context.getResources().getColor(R.color.sdk_color_106));
                                tvPunchNameOff.setText("下班");
                                tvPunchNameOff.setTextColor(context.getResources().getColor(R.color.sdk_color_106));
                                ivPunchStatedotOff.setImageResource(R.drawable.shape_punchclock_punch_statedot_unset_icon);
                                rlPunchInfoOff.setVisibility(View.INVISIBLE);
                                tvPunchOffApprovalHint.setVisibility(View.GONE);
                            }
                            break;
                        // Both slots are done, so each is drawn with its recorded time, status and
                        // approval hint using the same steps as the clock-in slot.
                        case FINISH:
                            {
                                PunchLogDTO mPunchLogOn = punchLogs.get(0);
                                PunchLogDTO mPunchLogOff =  punchLogs.get(1);

                                String realMilliSecondOnTime = "";
                                if(mPunchLogOn.getRuleTime() != null)
                                    realMilliSecondOnTime = PunchUtils.getHHMMByMillisecond(mPunchLogOn.getRuleTime());
                                tvPunchRuleTimeOn.setText(realMilliSecondOnTime);
                                tvPunchRuleTimeOn.setTextColor(context.getResources().getColor(R.color.sdk_color_gray_dark));
                                tvPunchTomorrowOn.setText(PunchUtils.getTomorrow(mPunchLogOn.getRuleTime() == null ? 0 : mPunchLogOn.getRuleTime()));
                                tvPunchTomorrowOn.setTextColor(context.getResources().getColor(R.color.sdk_color_gray_dark));
                                tvPunchNameOn.setText("上班");
                                tvPunchNameOn.setTextColor(context.getResources().getColor(R.color.sdk_color_gray_dark));
                                if(mPunchLogOn.getClockStatus() == null || mPunchLogOn.getClockStatus() == PunchStatus.NORMAL.getCode())
                                    ivPunchStatedotOn.setImageResource(R.drawable.shape_punchclock_punch_statedot_normal_icon);
                                else
                                    ivPunchStatedotOn.setImageResource(R.drawable.shape_punchclock_punch_statedot_abnormal_icon);

                                if(mPunchLogOn.getPunchTime() != null)
                                    tvPunchTimeOn.setText("打卡时间 " + HHMM_FORMAT.format(new Date(mPunchLogOn.getPunchTime())));
                                else
                                    tvPunchTimeOn.setText("打卡时间 未打卡");
                                PunchStatus punchStatus1 = PunchStatus.fromCode(mPunchLogOn.getClockStatus() == null ? PunchStatus.UNPUNCH.getCode() : mPunchLogOn.getClockStatus());
                                ivPunchStatedotOn.setImageResource(R.drawable.shape_punchclock_punch_statedot_abnormal_icon);
                                tvPunchTimeOn.setTextColor(COLOR_ABNORMAL_STATUS);
                                tvPunchStateOn.setTextColor(COLOR_ABNORMAL_STATUS);
                                switch (punchStatus1) {
                                    //正常
                                    case NORMAL:
                                        tvPunchStateOn.setText("(正常)");
                                        ivPunchStatedotOn.setImageResource(R.drawable.shape_punchclock_punch_statedot_normal_icon);
                                        tvPunchTimeOn.setTextColor(COLOR_NORMAL_STATUS);
                                        tvPunchStateOn.setTextColor(COLOR_NORMAL_STATUS);
                                        break;
                                    //迟到
                                    case BELATE:
                                        tvPunchStateOn.setText("(迟到)");
                                        break;
                                    //早退
                                    case LEAVEEARLY:
                                        tvPunchStateOn.setText("(早退)");
                                        break;
                                    //缺勤
                                    case UNPUNCH:
                                        tvPunchTimeOn.setText("打卡时间 未打卡");
                                        tvPunchStateOn.setText("");
                                        break;
                                    case BLANDLE:
                                        tvPunchStateOn.setText("(迟到且早退)");
                                        break;
                                    case FORGOT:
                                        tvPunchTimeOn.setText("打卡时间 未打卡");
                                        tvPunchStateOn.setText("");
                                        break;
                                }
                                rlPunchInfoOn.setVisibility(View.VISIBLE);
                                inflatorApprovalStatus(mPunchLogOn, tvPunchOnApprovalHint, punchStatus1);

                                String realMilliSecondOffTime = "";
                                if(mPunchLogOff.getRuleTime() != null)
                                    realMilliSecondOffTime = PunchUtils.getHHMMByMillisecond(mPunchLogOff.getRuleTime());
                                tvPunchRuleTimeOff.setText(realMilliSecondOffTime);
                                tvPunchRuleTimeOff.setTextColor(context.getResources().getColor(R.color.sdk_color_gray_dark));
                                tvPunchTomorrowOff.setText(PunchUtils.getTomorrow(mPunchLogOff.getRuleTime() == null ? 0 : mPunchLogOff.getRuleTime()));
                                tvPunchTomorrowOff.setTextColor(context.getResources().getColor(R.color.sdk_color_gray_dark));
                                tvPunchNameOff.setText("下班");
                                tvPunchNameOff.setTextColor(context.getResources().getColor(R.color.sdk_color_gray_dark));
                                if(mPunchLogOff.getClockStatus() == null || mPunchLogOff.getClockStatus() == PunchStatus.NORMAL.getCode())
                                    ivPunchStatedotOff.setImageResource(R.drawable.shape_punchclock_punch_statedot_normal_icon);
                                else
                                    ivPunchStatedotOff.setImageResource(R.drawable.shape_punchclock_punch_statedot_abnormal_icon);

                                if(mPunchLogOff.getPunchTime() != null)
                                    tvPunchTimeOff.setText("打卡时间 " + HHMM_FORMAT.format(new Date(mPunchLogOff.getPunchTime())));
                                else
                                    tvPunchTimeOff.setText("打卡时间 未打卡");
                                PunchStatus punchStatus2 = PunchStatus.fromCode(mPunchLogOff.getClockStatus() == null ? PunchStatus.UNPUNCH.getCode() : mPunchLogOff.getClockStatus());
                                ivPunchStatedotOff.setImageResource(R.drawable.shape_punchclock_punch_statedot_abnormal_icon);
                                tvPunchTimeOff.setTextColor(COLOR_ABNORMAL_STATUS);
                                tvPunchStateOff.setTextColor(COLOR_ABNORMAL_STATUS);
                                switch (punchStatus2) {
                                    //正常
                                    case NORMAL:
                                        tvPunchStateOff.setText("(正常)");
                                        ivPunchStatedotOff.setImageResource(R.drawable.shape_punchclock_punch_statedot_normal_icon);
                                        tvPunchTimeOff.setTextColor(COLOR_NORMAL_STATUS);
                                        tvPunchStateOff.setTextColor(COLOR_NORMAL_STATUS);
                                        break;
                                    //迟到
                                    case BELATE:
                                        tvPunchStateOff.setText("(迟到)");
                                        break;
                                    //早退
                                    case LEAVEEARLY:
                                        tvPunchStateOff.setText("(早退)");
                                        break;
                                    //缺勤
                                    case UNPUNCH:
                                        tvPunchTimeOff.setText("打卡时间 未打卡");
                                        tvPunchStateOff.setText("");
                                        break;
                                    case BLANDLE:
                                        tvPunchStateOff.setText("(迟到且早退)");
                                        break;
                                    case FORGOT:
                                        tvPunchTimeOff.setText("打卡时间 未打卡");
                                        tvPunchStateOff.setText("");
                                        break;
                                }
                                rlPunchInfoOff.setVisibility(View.VISIBLE);
                                inflatorApprovalStatus(mPunchLogOff, tvPunchOffApprovalHint, punchStatus2);
                            }
                            break;
                        // Punch types other than the three handled ones draw the current interval
                        // exactly like ON_DUTY.
                        default:
                            {
                                rlPunchState.setVisibility(View.GONE);
                                List<PunchLogDTO> punchLogDTOList = punchIntevalLogDTO.getPunchLogs();
                                PunchLogDTO mPunchLogOn = punchLogDTOList.get(0);
                                PunchLogDTO mPunchLogOff =  punchLogDTOList.get(1);
                                String realMilliSecondOnTime = "";
                                if(mPunchLogOn.getRuleTime() != null)
                                    realMilliSecondOnTime = PunchUtils.getHHMMByMillisecond(mPunchLogOn.getRuleTime());
                                tvPunchRuleTimeOn.setText(realMilliSecondOnTime);
                                tvPunchRuleTimeOn.setTextColor(context.getResources().getColor(R.color.sdk_color_106));
                                tvPunchTomorrowOn.setText(PunchUtils.getTomorrow(mPunchLogOn.getRuleTime() == null ? 0 : mPunchLogOn.getRuleTime()));
                                tvPunchTomorrowOn.setTextColor(context.getResources().getColor(R.color.sdk_color_106));
                                tvPunchNameOn.setText("上班");
                                tvPunchNameOn.setTextColor(context.getResources().getColor(R.color.sdk_color_106));
                                ivPunchStatedotOn.setImageResource(R.drawable.shape_punchclock_punch_statedot_unset_icon);
                                rlPunchInfoOn.setVisibility(View.INVISIBLE);
                                tvPunchOnApprovalHint.setVisibility(View.GONE);

                                String realMilliSecondOffTime = "";
                                if(mPunchLogOff.getRuleTime() != null)
                                    realMilliSecondOffTime = PunchUtils.getHHMMByMillisecond(mPunchLogOff.getRuleTime());
                                tvPunchRuleTimeOff.setText(realMilliSecondOffTime);
                                tvPunchRuleTimeOff.setTextColor(context.getResources().getColor(R.color.sdk_color_106));
                                tvPunchTomorrowOff.setText(PunchUtils.getTomorrow(mPunchLogOff.getRuleTime() == null ? 0 : mPunchLogOff.getRuleTime()));
                                tvPunchTomorrowOff.setTextColor(context.getResources().getColor(R.color.sdk_color_106));
                                tvPunchNameOff.setText("下班");
                                tvPunchNameOff.setTextColor(context.getResources().getColor(R.color.sdk_color_106));
                                ivPunchStatedotOff.setImageResource(R.drawable.shape_punchclock_punch_statedot_unset_icon);
                                rlPunchInfoOff.setVisibility(View.INVISIBLE);
                                tvPunchOffApprovalHint.setVisibility(View.GONE);
                            }
                            break;
                    }

                } else {
                    // Reached for a later interval on today's date, or for any interval on a
                    // future date: nothing is recorded yet, so only scheduled times are shown and
                    // the status line is hidden.
                    List<PunchLogDTO> punchLogs = punchIntevalLogDTO.getPunchLogs();
                    rlPunchState.setVisibility(View.GONE);
                    PunchLogDTO mPunchLogOn = punchLogs.get(0);
                    PunchLogDTO mPunchLogOff =  punchLogs.get(1);

                    String realMilliSecondOnTime = "";
                    if(mPunchLogOn.getRuleTime() != null)
                        realMilliSecondOnTime = PunchUtils.getHHMMByMillisecond(mPunchLogOn.getRuleTime());
                    tvPunchRuleTimeOn.setText(realMilliSecondOnTime);
                    tvPunchRuleTimeOn.setTextColor(context.getResources().getColor(R.color.sdk_color_106));
                    tvPunchTomorrowOn.setText(PunchUtils.getTomorrow(mPunchLogOn.getRuleTime() == null ? 0 : mPunchLogOn.getRuleTime()));
                    tvPunchTomorrowOn.setTextColor(context.getResources().getColor(R.color.sdk_color_106));
                    tvPunchNameOn.setText("上班");
                    tvPunchNameOn.setTextColor(context.getResources().getColor(R.color.sdk_color_106));
                    ivPunchStatedotOn.setImageResource(R.drawable.shape_punchclock_punch_statedot_unset_icon);
                    rlPunchInfoOn.setVisibility(View.INVISIBLE);
                    tvPunchOnApprovalHint.setVisibility(View.GONE);

                    String realMilliSecondOffTime = "";
                    if(mPunchLogOff.getRuleTime() != null)
                        realMilliSecondOffTime = PunchUtils.getHHMMByMillisecond(mPunchLogOff.getRuleTime());
                    tvPunchRuleTimeOff.setText(realMilliSecondOffTime);
                    tvPunchRuleTimeOff.setTextColor(context.getResources().getColor(R.color.sdk_color_106));
                    tvPunchTomorrowOff.setText(PunchUtils.getTomorrow(mPunchLogOff.getRuleTime() == null ? 0 : mPunchLogOff.getRuleTime()));
                    tvPunchTomorrowOff.setTextColor(context.getResources().getColor(R.color.sdk_color_106));
                    tvPunchNameOff.setText("下班");
                    tvPunchNameOff.setTextColor(context.getResources().getColor(R.color.sdk_color_106));
                    ivPunchStatedotOff.setImageResource(R.drawable.shape_punchclock_punch_statedot_unset_icon);
                    rlPunchInfoOff.setVisibility(View.INVISIBLE);
                    tvPunchOffApprovalHint.setVisibility(View.GONE);
                }
            } else {
                // Reached for an earlier interval today, any day before today, or a day before the
                // punch date. Both slots show recorded results. Example: viewing yesterday, every
                // interval takes this path whatever the current interval number is.
                List<PunchLogDTO> punchLogs = punchIntevalLogDTO.getPunchLogs();
                PunchLogDTO mPunchLogOn = punchLogs.get(0);
                PunchLogDTO mPunchLogOff =  punchLogs.get(1);

                String realMilliSecondOnTime = "";
                if(mPunchLogOn.getRuleTime() != null)
                    realMilliSecondOnTime = PunchUtils.getHHMMByMillisecond(mPunchLogOn.getRuleTime());
                tvPunchRuleTimeOn.setText(realMilliSecondOnTime);
                tvPunchRuleTimeOn.setTextColor(context.getResources().getColor(R.color.sdk_color_gray_dark));
                tvPunchTomorrowOn.setText(PunchUtils.getTomorrow(mPunchLogOn.getRuleTime() == null ? 0 : mPunchLogOn.getRuleTime()));
                tvPunchTomorrowOn.setTextColor(context.getResources().getColor(R.color.sdk_color_gray_dark));
                tvPunchNameOn.setText("上班");
                tvPunchNameOn.setTextColor(context.getResources().getColor(R.color.sdk_color_gray_dark));
                if(mPunchLogOn.getClockStatus() == null || mPunchLogOn.getClockStatus() == PunchStatus.NORMAL.getCode())
                    ivPunchStatedotOn.setImageResource(R.drawable.shape_punchclock_punch_statedot_normal_icon);
                else
                    ivPunchStatedotOn.setImageResource(R.drawable.shape_punchclock_punch_statedot_abnormal_icon);

                if(mPunchLogOn.getPunchTime() != null)
                    tvPunchTimeOn.setText("打卡时间 " + HHMM_FORMAT.format(new Date(mPunchLogOn.getPunchTime())));
                else
                    tvPunchTimeOn.setText("打卡时间 未打卡");
                PunchStatus punchStatus1 = PunchStatus.fromCode(mPunchLogOn.getClockStatus() == null ? PunchStatus.UNPUNCH.getCode() : mPunchLogOn.getClockStatus());
                ivPunchStatedotOn.setImageResource(R.drawable.shape_punchclock_punch_statedot_abnormal_icon);
                tvPunchTimeOn.setTextColor(COLOR_ABNORMAL_STATUS);
                tvPunchStateOn.setTextColor(COLOR_ABNORMAL_STATUS);
                switch (punchStatus1) {
                    //正常
                    case NORMAL:
                        tvPunchStateOn.setText("(正常)");
                        ivPunchStatedotOn.setImageResource(R.drawable.shape_punchclock_punch_statedot_normal_icon);
                        tvPunchTimeOn.setTextColor(COLOR_NORMAL_STATUS);
                        tvPunchStateOn.setTextColor(COLOR_NORMAL_STATUS);
                        break;
                    //迟到
                    case BELATE:
                        tvPunchStateOn.setText("(迟到)");
                        break;
                    //早退
                    case LEAVEEARLY:
                        tvPunchStateOn.setText("(早退)");
                        break;
                    //缺勤
                    case UNPUNCH:
                        tvPunchTimeOn.setText("打卡时间 未打卡");
                        tvPunchStateOn.setText("");
                        break;
                    case BLANDLE:
                        tvPunchStateOn.setText("(迟到且早退)");
                        break;
                    case FORGOT:
                        tvPunchTimeOn.setText("打卡时间 未打卡");
                        tvPunchStateOn.setText("");
                        break;
                }
                rlPunchInfoOn.setVisibility(View.VISIBLE);
                inflatorApprovalStatus(mPunchLogOn, tvPunchOnApprovalHint, punchStatus1);

                String realMilliSecondOffTime = "";
                if(mPunchLogOff.getRuleTime() != null)
                    realMilliSecondOffTime = PunchUtils.getHHMMByMillisecond(mPunchLogOff.getRuleTime());
                tvPunchRuleTimeOff.setText(realMilliSecondOffTime);
                tvPunchRuleTimeOff.setTextColor(context.getResources().getColor(R.color.sdk_color_gray_dark));
                tvPunchTomorrowOff.setText(PunchUtils.getTomorrow(mPunchLogOff.getRuleTime() == null ? 0 : mPunchLogOff.getRuleTime()));
                tvPunchTomorrowOff.setTextColor(context.getResources().getColor(R.color.sdk_color_gray_dark));
                tvPunchNameOff.setText("下班");
                tvPunchNameOff.setTextColor(context.getResources().getColor(R.color.sdk_color_gray_dark));
                if(mPunchLogOff.getClockStatus() == null || mPunchLogOff.getClockStatus() == PunchStatus.NORMAL.getCode())
                    ivPunchStatedotOff.setImageResource(R.drawable.shape_punchclock_punch_statedot_normal_icon);
                else
                    ivPunchStatedotOff.setImageResource(R.drawable.shape_punchclock_punch_statedot_abnormal_icon);

                if(mPunchLogOff.getPunchTime() != null)
                    tvPunchTimeOff.setText("打卡时间 " + HHMM_FORMAT.format(new Date(mPunchLogOff.getPunchTime())));
                else
                    tvPunchTimeOff.setText("打卡时间 未打卡");
                PunchStatus punchStatus2 = PunchStatus.fromCode(mPunchLogOff.getClockStatus() == null ? PunchStatus.UNPUNCH.getCode() : mPunchLogOff.getClockStatus());
                ivPunchStatedotOff.setImageResource(R.drawable.shape_punchclock_punch_statedot_abnormal_icon);
                tvPunchTimeOff.setTextColor(COLOR_ABNORMAL_STATUS);
                tvPunchStateOff.setTextColor(COLOR_ABNORMAL_STATUS);
                switch (punchStatus2) {
                    //正常
                    case NORMAL:
                        tvPunchStateOff.setText("(正常)");
                        ivPunchStatedotOff.setImageResource(R.drawable.shape_punchclock_punch_statedot_normal_icon);
                        tvPunchTimeOff.setTextColor(COLOR_NORMAL_STATUS);
                        tvPunchStateOff.setTextColor(COLOR_NORMAL_STATUS);
                        break;
                    //迟到
                    case BELATE:
                        tvPunchStateOff.setText("(迟到)");
                        break;
                    //早退
                    case LEAVEEARLY:
                        tvPunchStateOff.setText("(早退)");
                        break;
                    //缺勤
                    case UNPUNCH:
                        tvPunchTimeOff.setText("打卡时间 未打卡");
                        tvPunchStateOff.setText("");
                        break;
                    case BLANDLE:
                        tvPunchStateOff.setText("(迟到且早退)");
                        break;
                    case FORGOT:
                        tvPunchTimeOff.setText("打卡时间 未打卡");
                        tvPunchStateOff.setText("");
                        break;
                }
                rlPunchInfoOff.setVisibility(View.VISIBLE);
                inflatorApprovalStatus(mPunchLogOff, tvPunchOffApprovalHint, punchStatus2);
            }

            // Applied last so it follows the final status label. Example: "迟到" becomes "迟到（智能校准）".
            // The suffix is appended to whatever the label currently holds.
            if (smartAlignment != null && smartAlignment > 0) {
                tvPunchStateName.setText(tvPunchStateName.getText().toString() + "（智能校准）");
            }
        }

        /**
         * Shows the approval hint under one slot only while the day's abnormal status is RUNNING.
         * It then either offers a new exception application or opens the existing request named by
         * the log's request token.
         */
        private void inflatorApprovalStatus(PunchLogDTO punchLogDTO, TextView tvPunchApprovalHint, PunchStatus punchStatus) {
            // Boxed Byte compared with the byte code: a null status or any other code hides the
            // hint and skips listener setup.
            if (mAbnormalStatus == null || mAbnormalStatus != GeneralApprovalStatus.RUNNING.getCode()) {
                tvPunchApprovalHint.setVisibility(View.GONE);
                return;
            } else {
                tvPunchApprovalHint.setVisibility(View.VISIBLE);
            }

            final String punchRequestToken = punchLogDTO.getRequestToken();
            final Byte punchApprovalStatus = punchLogDTO.getApprovalStatus();
            // No approval recorded yet. An application is offered only for statuses other than
            // normal, non-working day and no-entry.
            if (punchApprovalStatus == null) {
                //打卡状态如果是正常，休息日，免打卡，则不显示异常申请
                if (punchStatus != PunchStatus.NORMAL
                        && punchStatus != PunchStatus.NOTWORKDAY
                        && punchStatus != PunchStatus.NONENTRY) {
                    tvPunchApprovalHint.setText("异常申请");
                    // The click appends the selected day and slot to the base route. Example: with
                    // mDate at midnight, rule time 32400000, punch type 0 and interval 1, the
                    // result is ROUTE&punch_exception_date=<mDate
                    // millis>&punch_rule_time=32400000&punch_type=0&punch_interval_no=1. mDate
                    // must be non-null at click time.
                    tvPunchApprovalHint.setOnClickListener(new MildClickListener() {
                        @Override
                        public void onMildClick(View v) {
                            if (!Utils.isNullString(mApprovalRoute)) {
                                StringBuffer sb = new StringBuffer();
                                sb.append(mApprovalRoute)
                                        .append("&").append("punch_exception_date").append("=").append(mDate.getTime())
                                        .append("&").append("punch_rule_time").append("=").append(punchLogDTO.getRuleTime())
                                        .append("&").append("punch_type").append("=").append(punchLogDTO.getPunchType())
                                        .append("&").append("punch_interval_no").append("=").append(punchLogDTO.getPunchIntervalNo());
                                Router.open(context, sb.toString());
                            }
                        }
                    });
                }else {
                    tvPunchApprovalHint.setVisibility(View.GONE);
                }
            } else {
                // An approval exists. The hint text follows the approval outcome, and the request
                // token is used directly as the route to open. Without a token there is nothing to
                // open, so the hint is hidden.
                if (!Utils.isNullString(punchRequestToken)) {
                    if (punchApprovalStatus == ApprovalStatus.AGREEMENT.getCode()) {
                        tvPunchApprovalHint.setText("申请通过，状态已校准");
                    } else if (punchApprovalStatus == ApprovalStatus.REJECTION.getCode()) {
                        tvPunchApprovalHint.setText("申请不通过，查看详情");
                    } else {
                        tvPunchApprovalHint.setText("查看申请详情");
                    }
                    // The token is checked again at click time, although it is captured as final
                    // and cannot change after this point.
                    tvPunchApprovalHint.setOnClickListener(new MildClickListener() {
                        @Override
                        public void onMildClick(View v) {
                            if (!Utils.isNullString(punchRequestToken)) {
                                Router.open(context, punchRequestToken);
                            }
                        }
                    });
                } else {
                    tvPunchApprovalHint.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Draws one raw punch log as a numbered point on a vertical timeline. The connecting lines
     * above and below depend on the row's position in mPunchLogs.
     */
    private class OldViewHolder extends RecyclerView.ViewHolder{

        private View mHeaderSpan;
        private View mFooterSpan;
        private TextView mTvNumber;
        private View mLine1;
        private ImageView mCircle;
        private View mLine2;
        private TextView mTvPunchTime;
        private TextView mTvPunchStation;

        public OldViewHolder(View itemView) {
            super(itemView);
            mHeaderSpan = itemView.findViewById(R.id.header_span);
            mFooterSpan = itemView.findViewById(R.id.footer_span);
            mTvNumber = (TextView) itemView.findViewById(R.id.tv_number);
            mLine1 = itemView.findViewById(R.id.line1);
            mCircle = (ImageView) itemView.findViewById(R.id.circle);
            mLine2 = itemView.findViewById(R.id.line2);
            mTvPunchTime = (TextView) itemView.findViewById(R.id.tv_punch_time);
            mTvPunchStation = (TextView) itemView.findViewById(R.id.tv_punch_station);
        }

        /**
         * The header spacer appears only above the first row. The upper and lower lines are hidden
         * at the list's ends, so the timeline starts and stops at its first and last dots.
         */
        public void bindData(PunchLogDTO punchLogDTO, int position) {

            if (position == 0) {
                mHeaderSpan.setVisibility(View.VISIBLE);
            } else {
                mHeaderSpan.setVisibility(View.GONE);
            }

            // Example with three logs: row 0 shows only the lower line, row 1 shows both lines,
            // and row 2 shows only the upper line plus the footer spacer. A single log shows
            // neither line and keeps the footer.
            if(mPunchLogs.size() == 1) {
                mLine1.setVisibility(View.INVISIBLE);
                mLine2.setVisibility(View.INVISIBLE);
                mFooterSpan.setVisibility(View.VISIBLE);
            } else if(position == mPunchLogs.size() - 1) {
                mLine1.setVisibility(View.VISIBLE);
                mLine2.setVisibility(View.INVISIBLE);
                mFooterSpan.setVisibility(View.VISIBLE);
            } else if(position == 0) {
                mLine1.setVisibility(View.INVISIBLE);
                mLine2.setVisibility(View.VISIBLE);
                mFooterSpan.setVisibility(View.GONE);
            } else {
                mLine1.setVisibility(View.VISIBLE);
                mLine2.setVisibility(View.VISIBLE);
                mFooterSpan.setVisibility(View.GONE);
            }

            // Numbering is 1-based, so position 0 is shown as "1". Because of the reversal in
            // setPunchLogsDay, "1" is the last log the server sent.
            mTvNumber.setText(""+(position+1));
            // Only the time of day is shown. The station text is always cleared, so a recycled row
            // never keeps an old value.
            mTvPunchTime.setText(HHMM_FORMAT.format(new Date(punchLogDTO.getPunchTime())));
            mTvPunchStation.setText("");
        }
    }

    /**
     * Holds the single hint row used whenever there is no interval or timeline data to list.
     */
    private class EmptyViewHolder extends RecyclerView.ViewHolder{

        private TextView tvEmptyHint;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            tvEmptyHint = (TextView) itemView.findViewById(R.id.tv_empty_hint);
        }

        public void setEmptyText(String text) {
            tvEmptyHint.setText(text);
        }
    }

    /**
     * Only the GeneralApprovalStatus RUNNING code enables approval hints. Any change takes effect
     * on the next bind.
     */
    public void setAbnormalStatus(Byte abnormalStatus) {
        mAbnormalStatus = abnormalStatus;
    }

    /**
     * Base route used when starting an exception application. Query parameters are appended with
     * "&", so this value is expected to already contain a query part.
     */
    public void setApprovalRoute(String approvalRoute) {
        mApprovalRoute = approvalRoute;
    }
}
