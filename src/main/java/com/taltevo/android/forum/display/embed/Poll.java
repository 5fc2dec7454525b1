/*
 * Shows a poll in a post as one line combining the choice type with the stop time. Both come from
 * the poll inside the embedded show-result JSON.
 */
package com.taltevo.android.forum.display.embed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.forum.display.PostView;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.poll.PollDTO;
import com.taltevo.rest.poll.PollShowResultResponse;

/**
 * A poll in a post list: its choice type and stop time; voting happens in the detail page.
 */
public class Poll extends PostView {

    private TextView tvContent;

    public Poll(Activity context, PostHandler handler, byte from) {
        super(context, handler, from);
    }

    @Override
    public View newView() {
        tvContent = (TextView) View.inflate(context, R.layout.embed_text, null);
        return tvContent;
    }

    @Override
    public void bindView() {
        PollShowResultResponse response = GsonHelper.fromJson(post.getPostDTO().getEmbeddedJson(), PollShowResultResponse.class);
        if (response == null || response.getPoll() == null) {
            return;
        }
        PollDTO poll = response.getPoll();
        // A null flag counts as single choice, and any non-zero value as multiple choice.
        boolean multiple = poll.getMultiChoiceFlag() != null && poll.getMultiChoiceFlag() != 0;
        // The format string takes two arguments: the choice-type text, then the stop time as the
        // DTO gives it.
        tvContent.setText(context.getString(R.string.forum_poll_item_list_title,
                context.getString(multiple ? R.string.multiple_choice : R.string.single_choice), poll.getStopTime()));
    }
}
