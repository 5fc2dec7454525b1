/*
 * Shows the subject of the activity in a check-in response. actionActivity turns the response's
 * activity into JSON and puts it in the intent; onCreate parses it back and fills in the subject
 * text.
 */
package com.taltevo.android.modual.activity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.activity.CheckinRestResponse;

/**
 * Result of a check-in made by scanning an activity's code. Started from a service.
 */
public class ActivityCheckInResultActivity extends BaseFragmentActivity {
    private static final String KEY_ACTIVITY_JSON = "activity_json";

    public static void actionActivity(Context context, CheckinRestResponse response) {
        Intent intent = new Intent(context, ActivityCheckInResultActivity.class);
        // NEW_TASK lets a context that is not an Activity, such as a service, start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null response puts a null extra, and onCreate then fills the subject only if parsing
        // still gives an activity.
        intent.putExtra(KEY_ACTIVITY_JSON, response == null ? null : GsonHelper.toJson(response.getResponse()));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_check_in_result);
        ActivityDTO activityDTO = GsonHelper.fromJson(getIntent().getStringExtra(KEY_ACTIVITY_JSON), ActivityDTO.class);
        // When no activity can be parsed, the layout shows without a subject.
        if (activityDTO != null) {
            ((TextView) findViewById(R.id.tv_subject)).setText(activityDTO.getSubject());
        }
    }
}
