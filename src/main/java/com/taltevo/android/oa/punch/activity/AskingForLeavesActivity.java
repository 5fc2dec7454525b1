/*
 * Leave request form built on the shared attendance form. While adding its fields, it starts a
 * request for the company's leave categories and fills the spinner with their names once the reply
 * arrives. On submit, fill checks that a category is selected and that the times are valid, then
 * writes an ABSENCE request with the chosen category id and the time range.
 */
package com.taltevo.android.oa.punch.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.taltevo.android.R;
import com.taltevo.android.editor.rest.ListApprovalCategoriesRequest;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.approval.ApprovalCategoryDTO;
import com.taltevo.rest.approval.ApprovalType;
import com.taltevo.rest.approval.CreateApprovalRequestBySceneCommand;
import com.taltevo.rest.techpark.punch.PunchListApprovalCategoriesRestResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for leave: the kind of leave (the company's categories), from when to when, and why.
 */
public class AskingForLeavesActivity extends AttendanceRequestActivity {

    /**
     * Kept in the same order as the spinner's names, so a spinner position indexes straight into
     * this list.
     */
    private final List<ApprovalCategoryDTO> mCategories = new ArrayList<>();
    private Spinner mSpCategory;
    private EditText mEtFrom;
    private EditText mEtTo;

    /**
     * Launches the form for a result. The base activity sets RESULT_OK after a successful
     * submission.
     */
    public static void actionActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, AskingForLeavesActivity.class), requestCode);
    }

    /**
     * Called from the base onCreate before the reason field and submit button are added, so these
     * fields appear above them.
     */
    @Override
    protected void addFields() {
        setTitle(R.string.punch_asking_for_leaves_table);
        mSpCategory = new Spinner(this);
        mForm.addView(mSpCategory);
        mEtFrom = addInput("开始时间 (yyyy-MM-dd HH:mm)", InputType.TYPE_CLASS_DATETIME);
        mEtTo = addInput("结束时间 (yyyy-MM-dd HH:mm)", InputType.TYPE_CLASS_DATETIME);
        // Until this request completes, the spinner has no items and fill rejects the form for
        // lacking a category.
        ListApprovalCategoriesRequest request = new ListApprovalCategoriesRequest(this);
        request.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                PunchListApprovalCategoriesRestResponse restResponse = (PunchListApprovalCategoriesRestResponse) response;
                List<String> names = new ArrayList<>();
                // A missing response or category list leaves mCategories empty, and the spinner is
                // then set with no names.
                if (restResponse.getResponse() != null && restResponse.getResponse().getCategoryList() != null) {
                    // Appends rather than replaces, so each completed reply adds its categories to
                    // the ones already held.
                    mCategories.addAll(restResponse.getResponse().getCategoryList());
                }
                for (ApprovalCategoryDTO category : mCategories) {
                    names.add(category.getCategoryName());
                }
                // The names are built from mCategories in order, so spinner position i shows
                // mCategories.get(i).
                mSpCategory.setAdapter(new ArrayAdapter<>(AskingForLeavesActivity.this, android.R.layout.simple_spinner_item, names));
                return true;
            }

            @Override
            public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
                // On error the spinner keeps no items, and submitting then fails the category
                // check.
                return false;
            }

            @Override
            public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            }
        });
        executeRequest(request.call());
    }

    @Override
    protected boolean fill(CreateApprovalRequestBySceneCommand cmd) {
        // getSelectedItemPosition() returns -1 when the spinner has no item, and the range check
        // below catches that.
        int position = mSpCategory.getSelectedItemPosition();
        Long from = parseTime(mEtFrom);
        Long to = parseTime(mEtTo);
        if (position < 0 || position >= mCategories.size()) {
            ToastManager.show(this, "请选择请假类型");
            return false;
        }
        // An end equal to the start is rejected too, e.g. 09:00 to 09:00 on the same day, as is
        // any field that did not parse.
        if (from == null || to == null || to <= from) {
            ToastManager.show(this, "请输入正确的起止时间");
            return false;
        }
        cmd.setApprovalType(ApprovalType.ABSENCE.getCode());
        // Valid because the check above kept position inside mCategories.
        cmd.setCategoryId(mCategories.get(position).getId());
        cmd.setTimeFrom(from);
        cmd.setTimeTo(to);
        return true;
    }
}
