/*
 * Turns the task status code in the post's embedded JSON into a label: processing, processed, or
 * pending for anything else. When the task carries an option, the label also opens the task
 * processing screen with the embedded id and the post.
 */
package com.taltevo.android.forum.display.embed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.forum.display.PostView;
import com.taltevo.android.vendor.modual.taskmanage.fragment.TaskProcessFragment;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.organization.OrganizationTaskDTO;
import com.taltevo.rest.organization.OrganizationTaskStatus;

/**
 * A task for the organization (repair, complaint...) in a post: its processing state.
 */
public class OrganizationTask extends PostView {

    private TextView tvStatus;

    public OrganizationTask(Activity context, PostHandler handler, byte from) {
        super(context, handler, from);
    }

    @Override
    public View newView() {
        tvStatus = (TextView) View.inflate(context, R.layout.embed_text, null);
        return tvStatus;
    }

    @Override
    public void bindView() {
        OrganizationTaskDTO dto = GsonHelper.fromJson(post.getPostDTO().getEmbeddedJson(), OrganizationTaskDTO.class);
        // Without a parsed status nothing changes: the label keeps its old text and no listener is
        // added.
        if (dto == null || dto.getTaskStatus() == null) {
            return;
        }
        // Pending is the fallback for any code other than PROCESSING or PROCESSED.
        int text = R.string.task_manage_status_pending;
        if (dto.getTaskStatus() == OrganizationTaskStatus.PROCESSING.getCode()) {
            text = R.string.task_manage_status_processing;
        } else if (dto.getTaskStatus() == OrganizationTaskStatus.PROCESSED.getCode()) {
            text = R.string.my_task_done;
        }
        tvStatus.setText(text);
        // Opened from task management (the task carries its entrance): the state opens the
        // processing screen.
        if (dto.getOption() != null) {
            // The post is read when tapped, so the tap uses the post of the latest bind.
            tvStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaskProcessFragment.actionActivity(context, post.getPostDTO().getEmbeddedId(), post);
                }
            });
        }
    }
}
