/*
 * Shows the open or closed deal state of a used-goods or rental post, and lets the post's creator
 * switch it. bindView parses the embedded JSON into a UsedAndRentalDTO, decides whether the
 * current user owns the post, and updateUI styles the single text button. An owner's tap sends an
 * update request for the opposite status. On success the stored status and the button are updated
 * and a toast is shown, while state changes of the request show and hide the handler's progress
 * indicator.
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
import com.taltevo.android.rest.forum.UpdateUsedAndRentalRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.forum.UsedAndRentalCommand;
import com.taltevo.rest.forum.UsedAndRentalDTO;
import com.taltevo.rest.forum.UsedAndRentalStatus;

public class UsedAndRental extends PostView implements RestCallback {

    /**
     * Request ids that tell onRestComplete which status to apply locally.
     */
    private static final int REST_ON = 1;
    private static final int REST_OFF = 2;

    private TextView tvOnoff;
    private UsedAndRentalDTO dto;
    /**
     * Owners get action texts such as close or reopen; everyone else gets a read-only status
     * label.
     */
    private boolean isOwner = false;

    public UsedAndRental(Activity context, PostHandler handler, byte from) {
        super(context, handler, from);
    }

    @Override
    public View newView() {
        final View rootView = View.inflate(context, R.layout.embed_onoff, null);
        tvOnoff = (TextView) rootView.findViewById(R.id.tv_onoff);
        tvOnoff.setOnClickListener(mMildClickListener);
        return rootView;
    }

    @Override
    public void bindView() {
        dto = GsonHelper.fromJson(super.post.getPostDTO().getEmbeddedJson(), UsedAndRentalDTO.class);
        if (dto != null) {
            // Ownership compares the post creator's uid with the uid stored in local preferences.
            isOwner = super.post.getPostDTO().getCreatorUid() == LocalPreferences.getUid(context);
            byte status = dto.getStatus();
            updateUI(status);
        }
    }

    private void updateUI(byte status) {

        // Status codes other than OPEN and CLOSE leave the button as it was.
        switch (UsedAndRentalStatus.fromCode(status)) {

            case OPEN:   //  deal open

                if (isOwner) {
                    tvOnoff.setText(context.getString(R.string.deal_close));
                    tvOnoff.setBackgroundResource(R.drawable.button_rec_green_light);
                    tvOnoff.setTextColor(ContextCompat.getColor(context, R.color.sdk_color_theme));
                    // The selected flag separates the owner's open styling (false) from the closed
                    // styling (true) on the same background.
                    tvOnoff.setSelected(false);
                } else {
                    tvOnoff.setText(context.getString(R.string.deal_in_progress));
                    tvOnoff.setBackgroundResource(R.color.bg_deal_in_progress);
                    tvOnoff.setTextColor(ContextCompat.getColor(context, R.color.text_white));
                }

                break;


            case CLOSE:  // deal close

                if (isOwner) {
                    tvOnoff.setText(context.getString(R.string.deal_reopen));
                    tvOnoff.setBackgroundResource(R.drawable.button_rec_green_light);
                    tvOnoff.setTextColor(ContextCompat.getColor(context, R.color.text_white));
                    tvOnoff.setSelected(true);
                } else {
                    tvOnoff.setText(context.getString(R.string.deal_done));
                    tvOnoff.setBackgroundResource(R.color.bg_deal_done);
                    tvOnoff.setTextColor(ContextCompat.getColor(context, R.color.text_grey));
                }

                break;

        }

    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {

            // Clicks are ignored unless the user owns the post and the post data parsed.
            if (v.getId() == R.id.tv_onoff && isOwner && dto != null) {
                byte status = dto.getStatus();
                switch (UsedAndRentalStatus.fromCode(status)) {

                    case OPEN:   //  deal open
                        // The switch inverts the status: an open deal sends a close request, and a
                        // closed deal sends a reopen request.
                        update(false);
                        break;

                    case CLOSE:  // deal close
                        update(true);
                        break;

                }

            }

        }
    };

    private void update(boolean on) {
        UsedAndRentalCommand cmd = new UsedAndRentalCommand();
        cmd.setId(super.post.getPostDTO().getId());

        // on true requests OPEN and false requests CLOSE; the request id set below matches this
        // choice, so the callback applies the same status.
        if (on) {
            cmd.setStatus(UsedAndRentalStatus.OPEN.getCode());
        } else {
            cmd.setStatus(UsedAndRentalStatus.CLOSE.getCode());
        }

        UpdateUsedAndRentalRequest request = new UpdateUsedAndRentalRequest(context, cmd, super.post);
        if (on) {
            request.setId(REST_ON);
        } else {
            request.setId(REST_OFF);
        }
        request.setRestCallback(this);
        handler.call(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {

        switch (request.getId()) {

            case REST_ON:

                // The local copy is changed only after the server confirms, so a failed request
                // leaves the old status and button in place.
                dto.setStatus(UsedAndRentalStatus.OPEN.getCode());
                updateUI(UsedAndRentalStatus.OPEN.getCode());
                ToastManager.showToastShort(context, context.getString(R.string.deal_opened));

                break;

            case REST_OFF:

                dto.setStatus(UsedAndRentalStatus.CLOSE.getCode());
                updateUI(UsedAndRentalStatus.CLOSE.getCode());
                ToastManager.showToastShort(context, context.getString(R.string.deal_closed));

                break;

        }

        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String message) {
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {

        // The progress indicator is shown while either request runs and hidden when it quits or
        // finishes.
        switch (restState) {
            case RUNNING:
                handler.progressShow();
                break;

            case QUIT:
            case DONE:
                handler.progressHide();
                break;
        }

    }

}
