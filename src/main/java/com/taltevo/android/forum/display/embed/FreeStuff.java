/*
 * Shows a free-stuff post's deal state as a label whose text and background change with the status
 * code. The code is parsed from the embedded JSON on each bind.
 */
package com.taltevo.android.forum.display.embed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.forum.display.PostView;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.forum.FreeStuffCommand;
import com.taltevo.rest.forum.FreeStuffStatus;

/**
 * The deal state of a free-stuff post, as a label.
 */
public class FreeStuff extends PostView {

    private TextView tvOnoff;

    public FreeStuff(Activity context, PostHandler handler, byte from) {
        super(context, handler, from);
    }

    @Override
    public View newView() {
        View view = View.inflate(context, R.layout.embed_onoff, null);
        tvOnoff = (TextView) view.findViewById(R.id.tv_onoff);
        return view;
    }

    @Override
    public void bindView() {
        FreeStuffCommand dto = GsonHelper.fromJson(post.getPostDTO().getEmbeddedJson(), FreeStuffCommand.class);
        if (dto != null && dto.getStatus() != null) {
            // Only the OPEN code counts as in progress, and any other non-null code shows as done.
            // A null status or a failed parse leaves the label unchanged.
            boolean open = dto.getStatus() == FreeStuffStatus.OPEN.getCode();
            tvOnoff.setText(open ? R.string.deal_in_progress : R.string.deal_done);
            tvOnoff.setBackgroundResource(open ? R.color.bg_deal_in_progress : R.color.bg_deal_done);
        }
    }
}
