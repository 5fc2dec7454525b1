/*
 * Shows the open or closed state of a lost-and-found post as a button and lets the post's creator
 * toggle it. bindView parses the embedded LostAndFoundDTO, marks the viewer as owner when the
 * creator uid matches the locally stored uid, and paints the button through updateUI. A click from
 * the owner sends an UpdateLostAndFoundRequest for the opposite status, tagged REST_ON or
 * REST_OFF. onRestComplete uses that tag to update the cached DTO and repaint only after success.
 * The request state shows and hides the handler's progress indicator.
 */
package com.taltevo.android.forum.display.embed;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.forum.display.PostView;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.forum.UpdateLostAndFoundRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.forum.LostAndFoundCommand;
import com.taltevo.rest.forum.LostAndFoundDTO;
import com.taltevo.rest.forum.LostAndFoundStatus;

/**
 * 失物招领
 */
 public class LostAndFound extends PostView implements RestCallback {

    private TextView tvOnoff;

    /**
     * Stays false until a bind with a parseable DTO, so clicks before then are ignored.
     */
    private boolean isOwner = false;
    private LostAndFoundDTO dto;

    public LostAndFound(Activity context, PostHandler handler, byte type) {
        super(context, handler, type);
    }

    @Override
    public View newView() {
        View view = View.inflate(context, R.layout.embed_onoff, null);
        tvOnoff = (TextView)view.findViewById(R.id.tv_onoff);
        tvOnoff.setOnClickListener(mMildClickListener);
        return view;
    }

    @Override
    public void bindView() {
        dto = GsonHelper.fromJson(post.getPostDTO().getEmbeddedJson(), LostAndFoundDTO.class);
        if (dto != null){
            // The creator uid is unboxed before it is compared with the uid from LocalPreferences.
            isOwner = post.getPostDTO().getCreatorUid().longValue() == LocalPreferences.getUid(context);
            byte status = dto.getStatus();
            updateUI(status);
        }
    }

    private void updateUI(byte status) {
        // Text, background and colour depend on both the status and ownership. A status other than
        // OPEN or CLOSE hits the default branch and leaves the button as it was.
        switch (LostAndFoundStatus.fromCode(status)) {
            case OPEN:
                // open的情况下
                if (isOwner) {
                    // 如果是发布者
                    tvOnoff.setText(context.getString(R.string.deal_close));
                    tvOnoff.setBackgroundResource(R.drawable.button_rec_green_light);
                    tvOnoff.setTextColor(ContextCompat.getColor(context, R.color.sdk_color_theme));
                    // The selected flag is cleared here and set in the CLOSE owner branch, so both
                    // owner states share one background resource in different selection states.
                    tvOnoff.setSelected(false);
                } else {
                    // 如果不是发布者
                    tvOnoff.setText(context.getString(R.string.deal_in_progress));
                    tvOnoff.setBackgroundResource(R.color.bg_deal_in_progress);
                    tvOnoff.setTextColor(ContextCompat.getColor(context, R.color.text_white));
                }
                break;

            case CLOSE:
                if (isOwner) {
                    // 如果是发布者
                    tvOnoff.setText(context.getString(R.string.deal_reopen));
                    tvOnoff.setBackgroundResource(R.drawable.button_rec_green_light);
                    tvOnoff.setTextColor(ContextCompat.getColor(context, R.color.text_white));
                    tvOnoff.setSelected(true);
                } else {
                    // 如果不是发布者
                    tvOnoff.setText(context.getString(R.string.deal_done));
                    tvOnoff.setBackgroundResource(R.color.bg_deal_done);
                    tvOnoff.setTextColor(ContextCompat.getColor(context, R.color.text_grey));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Request ids that let onRestComplete tell which transition the server accepted.
     */
    private static final int REST_ON = 1;
    private static final int REST_OFF = 2;

    /**
     * on=true asks the server to reopen the post (OPEN), and false asks it to close it (CLOSE).
     * Nothing changes locally until the callback runs.
     */
    private void update(boolean on){
        LostAndFoundCommand cmd = new LostAndFoundCommand();
        cmd.setId(post.getPostDTO().getId());
        if (on){
            cmd.setStatus(LostAndFoundStatus.OPEN.getCode());
        } else {
            cmd.setStatus(LostAndFoundStatus.CLOSE.getCode());
        }

        // The post is passed along with the command, in addition to the id already set on the
        // command.
        UpdateLostAndFoundRequest request = new UpdateLostAndFoundRequest(context, cmd, post);
        if (on){
            request.setId(REST_ON);
        } else {
            request.setId(REST_OFF);
        }
        request.setRestCallback(this);
        // The request is handed to the PostHandler to run. Callbacks then arrive through this
        // class's RestCallback methods.
        handler.call(request.call());
    }


    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()){
                case R.id.tv_onoff:
                    // Non-owners see only a status label: their clicks return before any request
                    // is made.
                    if (!isOwner){
                        return;
                    }
                    if (dto==null){
                        return;
                    }
                    byte status = dto.getStatus();
                    // An OPEN post is sent a close request and a CLOSE post a reopen request. Any
                    // other status sends nothing.
                    switch (LostAndFoundStatus.fromCode(status)){
                        case OPEN:
                            update(false);
                            break;
                        case CLOSE:
                            update(true);
                            break;
                    }
                    break;
            }
        }
    };

    /**************** network ****************/

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // The DTO status changes only on success, so the next click toggles from the confirmed
        // state. For example, a successful REST_OFF stores CLOSE, and the next owner click sends
        // update(true).
        switch (request.getId()){
            case REST_ON:
                dto.setStatus(LostAndFoundStatus.OPEN.getCode());
                updateUI(LostAndFoundStatus.OPEN.getCode());
                ToastManager.showToastShort(context, context.getString(R.string.deal_opened));
                break;
            case REST_OFF:
                dto.setStatus(LostAndFoundStatus.CLOSE.getCode());
                updateUI(LostAndFoundStatus.CLOSE.getCode());
                ToastManager.showToastShort(context, context.getString(R.string.deal_closed));
                break;
        }
        // Returns true for every request id, including ones not matched above.
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String msg) {
        // No local state changes on error, so the button keeps showing the status from before the
        // click.
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // RUNNING shows the progress indicator and both DONE and QUIT hide it, so it is dismissed
        // whether the request finishes or stops. Other states are ignored.
        switch (state) {
            case RUNNING:
                this.handler.progressShow();
                break;
            case DONE:
            case QUIT:
                this.handler.progressHide();
                break;
        }
    }
}
