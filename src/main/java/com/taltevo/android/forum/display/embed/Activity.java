/*
 * Shows an embedded activity as one line of text: its start time, then its location if it has one.
 * The text is parsed from the post's embedded JSON on every bind. A tap passes that same raw JSON
 * string to the activity detail screen.
 */
package com.taltevo.android.forum.display.embed;

import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.forum.display.PostView;
import com.taltevo.android.modual.activity.activity.ActivityDetailActivity;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.activity.ActivityDTO;

/**
 * An activity in a post: its time and place; a tap opens the activity page.
 */
public class Activity extends PostView {

    private TextView tvContent;

    public Activity(android.app.Activity context, PostHandler handler, byte from) {
        super(context, handler, from);
    }

    @Override
    public View newView() {
        // Built once per view. The listener reads the post field when tapped, so it opens whatever
        // post was bound last.
        tvContent = (TextView) View.inflate(context, R.layout.embed_text, null);
        tvContent.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                ActivityDetailActivity.actionActivity(context, post.getPostDTO().getEmbeddedJson());
            }
        });
        return tvContent;
    }

    @Override
    public void bindView() {
        // If parsing yields null, the text keeps its previous value.
        ActivityDTO dto = GsonHelper.fromJson(post.getPostDTO().getEmbeddedJson(), ActivityDTO.class);
        if (dto != null) {
            // A null location gives the start time followed by a single trailing space.
            tvContent.setText(dto.getStartTime() + " " + (dto.getLocation() == null ? "" : dto.getLocation()));
        }
    }
}
