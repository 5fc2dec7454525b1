/*
 * Shows the name of the group embedded in a post. A tap opens the group's detail page by its id.
 * The parsed DTO is kept in a field so the listener attached in newView uses the latest bind.
 */
package com.taltevo.android.forum.display.embed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.forum.display.PostView;
import com.taltevo.android.group.ClubDetailActivity;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.group.GroupDTO;

/**
 * A group card in a post: the group name; a tap opens the group.
 */
public class GroupCard extends PostView {

    private TextView tvContent;
    /**
     * Overwritten on every bind, and set to null when parsing fails.
     */
    private GroupDTO dto;

    public GroupCard(Activity context, PostHandler handler, byte from) {
        super(context, handler, from);
    }

    @Override
    public View newView() {
        tvContent = (TextView) View.inflate(context, R.layout.embed_text, null);
        tvContent.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // Does nothing when the last parse failed or the group has no id, even if an
                // earlier name is still on screen.
                if (dto != null && dto.getId() != null) {
                    ClubDetailActivity.actionActivity(context, dto.getId());
                }
            }
        });
        return tvContent;
    }

    @Override
    public void bindView() {
        dto = GsonHelper.fromJson(post.getPostDTO().getEmbeddedJson(), GroupDTO.class);
        // On a null DTO the text keeps the previously bound name.
        if (dto != null) {
            tvContent.setText(dto.getName());
        }
    }
}
