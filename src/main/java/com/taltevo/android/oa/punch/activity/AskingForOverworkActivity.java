/*
 * Overtime request form built on the shared attendance form. It adds start and end time fields,
 * and fill accepts them only when both parse and the end comes after the start, then records an
 * OVERTIME request for that range.
 */
package com.taltevo.android.oa.punch.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import com.taltevo.android.R;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.rest.approval.ApprovalType;
import com.taltevo.rest.approval.CreateApprovalRequestBySceneCommand;

/**
 * Asks for overtime: from when to when, and why.
 */
public class AskingForOverworkActivity extends AttendanceRequestActivity {

    private EditText mEtFrom;
    private EditText mEtTo;

    public static void actionActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, AskingForOverworkActivity.class), requestCode);
    }

    /**
     * Called from the base onCreate, so these two fields sit above the shared reason field.
     */
    @Override
    protected void addFields() {
        setTitle(R.string.punch_asking_for_overwork_table);
        mEtFrom = addInput("开始时间 (yyyy-MM-dd HH:mm)", InputType.TYPE_CLASS_DATETIME);
        mEtTo = addInput("结束时间 (yyyy-MM-dd HH:mm)", InputType.TYPE_CLASS_DATETIME);
    }

    @Override
    protected boolean fill(CreateApprovalRequestBySceneCommand cmd) {
        Long from = parseTime(mEtFrom);
        Long to = parseTime(mEtTo);
        // A blank or badly formatted field parses to null and is rejected here, with a toast,
        // before the reason is checked.
        if (from == null || to == null || to <= from) {
            ToastManager.show(this, "请输入正确的起止时间");
            return false;
        }
        cmd.setApprovalType(ApprovalType.OVERTIME.getCode());
        cmd.setTimeFrom(from);
        cmd.setTimeTo(to);
        return true;
    }
}
