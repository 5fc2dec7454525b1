/*
 * Builds an exception approval request for one punch day and one interval. actionActivityForResult
 * packs three intent extras: the day as epoch milliseconds, the interval number as a Serializable,
 * and the day's logs as JSON. addFields reads the date and logs back and adds them to the form as
 * one read-only text block. fill copies the date and interval into the command and sets the
 * approval type. Both overrides read the keys that the launcher writes, so the keys must stay in
 * step.
 */
package com.taltevo.android.oa.punch.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.oa.punch.utils.PunchUtils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.approval.ApprovalType;
import com.taltevo.rest.approval.CreateApprovalRequestBySceneCommand;
import com.taltevo.rest.techpark.punch.PunchLogDTO;
import com.taltevo.rest.techpark.punch.PunchLogsDay;

import java.io.Serializable;
import java.util.Date;

/**
 * Asks to fix a day's punch: shows the day's punches of the interval, and sends why.
 */
public class PunchAbnormalApplyActivity extends AttendanceRequestActivity {

    private static final String KEY_PUNCH_DATE = "punch_date";
    private static final String KEY_INTERVAL_NO = "punch_interval_no";
    private static final String KEY_LOGS = "punch_logs";

    /**
     * punchDate must be non-null because its getTime is read. The interval is put as a
     * Serializable so that a null Integer is stored as it is. fill reads it back with
     * getSerializableExtra.
     */
    public static void actionActivityForResult(Activity activity, int requestCode, Date punchDate, Integer punchIntervalNo, String logsJson) {
        Intent intent = new Intent(activity, PunchAbnormalApplyActivity.class);
        intent.putExtra(KEY_PUNCH_DATE, punchDate.getTime());
        intent.putExtra(KEY_INTERVAL_NO, (Serializable) punchIntervalNo);
        intent.putExtra(KEY_LOGS, logsJson);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void addFields() {
        setTitle(R.string.punch_abnormal_apply_table);
        // If the extra is missing, the default of 0 gives the epoch date.
        long punchDate = getIntent().getLongExtra(KEY_PUNCH_DATE, 0);
        // The first ten characters of the formatted date become the heading line. The log lines
        // below keep the part from the twelfth character on, so both depend on the layout that
        // format returns.
        StringBuilder text = new StringBuilder(format(new Date(punchDate)).substring(0, 10));
        // A missing or unparsable logs extra can leave day null, and the guard below then shows
        // only the date.
        PunchLogsDay day = GsonHelper.fromJson(getIntent().getStringExtra(KEY_LOGS), PunchLogsDay.class);
        if (day != null && day.getPunchLogs() != null) {
            for (PunchLogDTO log : day.getPunchLogs()) {
                // Each log adds a line: the rule time, or blank if there is none, then two spaces
                // and either the not-punched label or the punch label with the time. For example,
                // a rule time of 32,400,000 ms shows as 09:00.
                text.append('\n').append(log.getRuleTime() == null ? "" : PunchUtils.getPreHHMMByMillisecond(log.getRuleTime()))
                        .append("  ").append(log.getPunchTime() == null ? "未打卡" : "打卡 " + format(new Date(log.getPunchTime())).substring(11));
            }
        }
        TextView logs = new TextView(this);
        logs.setText(text);
        mForm.addView(logs);
    }

    @Override
    protected boolean fill(CreateApprovalRequestBySceneCommand cmd) {
        // Returns true without checks. The date falls back to 0 if its extra is absent, and the
        // interval may be null.
        cmd.setApprovalType(ApprovalType.EXCEPTION.getCode());
        cmd.setPunchDate(getIntent().getLongExtra(KEY_PUNCH_DATE, 0));
        cmd.setPunchIntervalNo((Integer) getIntent().getSerializableExtra(KEY_INTERVAL_NO));
        return true;
    }
}
