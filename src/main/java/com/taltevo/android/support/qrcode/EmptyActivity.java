/*
 * Shows a full-screen empty-state view with a message from the caller. actionActivity puts the
 * text in the launching Intent, and onCreate reads it back and switches the scene to EMPTY.
 */
package com.taltevo.android.support.qrcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.vendor.main.view.UiSceneView;

public class EmptyActivity extends BaseFragmentActivity {

    private static final String KEY_EMPTY_MSG = "KEY_EMPTY_MSG";

    public static void actionActivity(Context context, String emptyTip){
        Intent intent = new Intent(context, EmptyActivity.class);
        intent.putExtra(KEY_EMPTY_MSG, emptyTip);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_activity_layout);
        UiSceneView uiSceneView = new UiSceneView(this, null);
        // R.id.root in empty_activity_layout must be a FrameLayout, because the scene view is
        // added into it.
        FrameLayout root = (FrameLayout) findViewById(R.id.root);
        root.addView(uiSceneView.getView());
        // If the extra is missing, null is passed as the message.
        uiSceneView.setEmptyMsg(getIntent().getStringExtra(KEY_EMPTY_MSG));
        uiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        // The title is blanked only when the theme provides an action bar.
        if(getSupportActionBar() != null)
            getSupportActionBar().setTitle("");
    }
}
