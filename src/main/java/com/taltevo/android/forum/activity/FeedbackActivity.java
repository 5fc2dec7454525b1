/*
 * Shows a screen whose single button opens the post editor in the feedback category for the forum
 * this screen was started with. The screen closes, with a thanks toast, when a NewPostEvent
 * reaches it on the main thread.
 */
package com.taltevo.android.forum.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.events.forum.NewPostEvent;
import com.taltevo.android.forum.PostCategory;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.sdk.widget.MildClickListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Feedback to the app's operator: the feedback is written with the post editor as a topic of the
 * feedback forum; once it is posted this screen thanks the user and closes.
 */
public class FeedbackActivity extends BaseFragmentActivity {

    private static final String KEY_FORUM_ID = "forum_id";

    /**
     * The forum id goes under KEY_FORUM_ID and the title under the literal "displayName" key,
     * taken from a string resource.
     */
    public static void actionActivity(Context context, long forumId) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra(KEY_FORUM_ID, forumId);
        intent.putExtra("displayName", context.getString(R.string.forum_post_feedback));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        findViewById(R.id.btn_write_feedback).setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // Defaults to 0 when the extra is missing. The same id is passed as both forum
                // arguments of the editor.
                long forumId = getIntent().getLongExtra(KEY_FORUM_ID, 0);
                PostEditorActivity.actionActivity(FeedbackActivity.this, PostCategory.FEEDBACK, forumId, forumId, null);
            }
        });
    }

    /**
     * No field of the event is checked, so any NewPostEvent delivered to this instance closes it.
     * The MAIN thread mode makes the toast and finish() run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewPostEvent(NewPostEvent event) {
        ToastManager.showToastShort(this, R.string.feedback_thanks);
        finish();
    }
}
