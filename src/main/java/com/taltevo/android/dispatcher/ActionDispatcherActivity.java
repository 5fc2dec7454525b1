/*
 * Carries an action type and its data in intent extras. On creation it hands them to
 * DispatchingController.forward, with this activity and a null action name, then finishes at once.
 */
package com.taltevo.android.dispatcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Runs one launchpad action (from a notification or a scanned code) and closes.
 */
public class ActionDispatcherActivity extends Activity {
    private static final String KEY_ACTION_TYPE = "action_type";
    private static final String KEY_ACTION_DATA = "action_data";

    public static Intent getIntent(Context context, byte actionType, String actionData) {
        Intent intent = new Intent(context, ActionDispatcherActivity.class);
        // Stored with the byte overload of putExtra, so that getByteExtra can read it back.
        intent.putExtra(KEY_ACTION_TYPE, actionType);
        intent.putExtra(KEY_ACTION_DATA, actionData);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing type extra reads as 0, and missing data reads as null.
        DispatchingController.forward(this, getIntent().getByteExtra(KEY_ACTION_TYPE, (byte) 0), null, getIntent().getStringExtra(KEY_ACTION_DATA));
        finish();
    }
}
