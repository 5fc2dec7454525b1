/*
 * Shows a comment whose first attachment is audio as a toggle label and plays it through the
 * app-wide PlayVoice player. newView inflates the layout and captures the label, so it must run
 * before bindView. bindView reads the attachment URL, asks the player to preload it and wires the
 * click listener. A click starts playback and marks the label selected, and the player's onStop
 * callback clears that selection.
 */
package com.taltevo.android.comment.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.support.audio.PlayVoice;
import com.taltevo.rest.comment.AttachmentDTO;
import com.taltevo.rest.comment.ContentType;

import java.util.List;

public class AudioCommentView extends BaseCommentView implements PlayVoice.OnVoiceStatusChanged {

    private TextView tvAudio;

    public AudioCommentView(Activity activity, int type) {
        super(activity, type);
    }

    @Override
    protected View newView() {
        View view = View.inflate(activity, R.layout.post_item_audio, null);
        tvAudio = (TextView) view.findViewById(R.id.tv_voice_control);
        return view;
    }

    @Override
    protected void bindView() {
        List<AttachmentDTO> attachmentDTOs = commentDTOWrapper.getCommentDTO().getAttachments();
        // With no attachments, the label is left untouched and resPath keeps its previous value.
        if(attachmentDTOs == null || attachmentDTOs.size() == 0){
            return;
        }
        AttachmentDTO attach = attachmentDTOs.get(0);
        // Only an AUDIO first attachment sets up playback; any other type is ignored here.
        if(attach.getContentType().equals(ContentType.AUDIO.getCode())){
            resPath = commentDTOWrapper.getCommentDTO().getAttachments().get(0).getContentUrl();
            if(play != null)
                play.prepareLoad(resPath);
            tvAudio.setVisibility(View.VISIBLE);
            tvAudio.setSelected(false);
            tvAudio.setOnClickListener(mMildClickListener);
        }
    }

    private String resPath;
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            if (play != null) {
                // The label is selected only when the path is non-empty and play reports success;
                // passing this view registers it for the onStop callback.
                if (!TextUtils.isEmpty(resPath) && play.play(resPath, v, AudioCommentView.this)) {
                    tvAudio.setSelected(true);
                }else{
                    tvAudio.setSelected(false);
                }
            }
        }
    };
    private PlayVoice play = TaltevoApp.getPlayVoice();

    @Override
    public void onPrepare(int duration) {

    }

    @Override
    public void onStop() {
        tvAudio.setSelected(false);
    }
}
