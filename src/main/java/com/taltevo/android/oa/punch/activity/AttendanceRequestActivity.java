/*
 * Base for attendance request screens. onCreate builds a vertical form in code: the subclass's
 * fields from addFields, then a reason field, then a submit button. Submitting creates the command
 * with the scene token, lets the subclass's fill validate and set its own fields, checks the
 * reason, then sends the request with this activity as its callback. Request state drives the
 * progress indicator, and success shows a toast, returns RESULT_OK and closes the screen.
 */
package com.taltevo.android.oa.punch.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.rest.approval.CreateApprovalRequestBySceneRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.approval.CreateApprovalRequestBySceneCommand;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An attendance request form (leave, overtime, punch fix): the subclass adds its fields, the
 * reason is common, and submitting sends the request for approval and returns RESULT_OK.
 */
abstract class AttendanceRequestActivity extends BaseFragmentActivity implements RestCallback {

    /**
     * One shared format for both parseTime and format, so text produced by format parses back to
     * the same minute. Parsing uses the device's default time zone.
     */
    static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    /**
     * Created in onCreate before addFields runs, so subclasses can add their views to it.
     */
    protected LinearLayout mForm;
    private EditText mEtReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mForm = new LinearLayout(this);
        mForm.setOrientation(LinearLayout.VERTICAL);
        int padding = StaticUtils.dpToPixel(16);
        mForm.setPadding(padding, padding, padding, padding);
        // Must come after mForm exists and before the reason field and button are added, which
        // sets the on-screen order.
        addFields();
        mEtReason = addInput("事由", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        Button submit = new Button(this);
        submit.setText("提交");
        submit.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                submit();
            }
        });
        mForm.addView(submit);
        // Set only after every view has been added to the form.
        setContentView(mForm);
    }

    /** Adds the fields of this kind of request to mForm. */
    protected abstract void addFields();

    /** Fills in the fields of this kind of request; false (after telling the user) when one is missing. */
    protected abstract boolean fill(CreateApprovalRequestBySceneCommand cmd);

    /**
     * Appends a label and then its input to the end of mForm and returns the input, so the caller
     * can read it later.
     */
    protected EditText addInput(String title, int inputType) {
        TextView label = new TextView(this);
        label.setText(title);
        mForm.addView(label);
        EditText input = new EditText(this);
        input.setInputType(inputType);
        mForm.addView(input);
        return input;
    }

    /** A time typed as yyyy-MM-dd HH:mm, or null. */
    protected static Long parseTime(EditText input) {
        // DateFormat.parse need not consume the whole string, so "2020-01-01 08:30 extra" still
        // parses as 08:30. Blank or unmatched text throws ParseException and gives null.
        try {
            return TIME_FORMAT.parse(input.getText().toString().trim()).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Checks run in order: the subclass fields first, then the reason, so only the first problem
     * is toasted. Any failure returns before a request is built.
     */
    private void submit() {
        CreateApprovalRequestBySceneCommand cmd = new CreateApprovalRequestBySceneCommand();
        // The scene token is set before fill, so subclasses get a command that already has it.
        cmd.setSceneToken(SceneHelper.getToken());
        if (!fill(cmd)) {
            return;
        }
        String reason = mEtReason.getText().toString().trim();
        // Trimmed first, so a reason of only spaces counts as empty.
        if (reason.isEmpty()) {
            ToastManager.show(this, "请输入事由");
            return;
        }
        cmd.setReason(reason);
        CreateApprovalRequestBySceneRequest request = new CreateApprovalRequestBySceneRequest(this, cmd);
        // This activity handles the reply through its RestCallback methods below.
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        hideProgress();
        ToastManager.show(this, "提交成功");
        // Lets the caller that used startActivityForResult know the request was submitted.
        setResult(RESULT_OK);
        finish();
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // Only hides the progress; the screen stays open with the user's input kept.
        hideProgress();
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // Progress is shown while the request runs and hidden when it quits. Other states leave it
        // as it is.
        if (state == RestRequestBase.RestState.RUNNING) {
            showProgress();
        } else if (state == RestRequestBase.RestState.QUIT) {
            hideProgress();
        }
    }

    /**
     * Gives text in the same pattern parseTime reads, without seconds.
     */
    static String format(Date date) {
        return TIME_FORMAT.format(date);
    }
}
