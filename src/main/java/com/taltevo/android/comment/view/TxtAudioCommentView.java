/*
 * Shows a comment's text together with an audio toggle for its first attachment, played through
 * the app-wide PlayVoice player. newView inflates the layout and captures both labels before
 * bindView can use them. bindView sets the text, then, for an AUDIO first attachment, preloads its
 * URL and wires the click listener. Clicks start playback, and the player's onStop callback clears
 * the label's selection.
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

public class TxtAudioCommentView extends BaseCommentView implements PlayVoice.OnVoiceStatusChanged {

    private String resPath;
    private TextView tvComment;
    private TextView tvAudio;

    public TxtAudioCommentView(Activity activity, int type) {
        super(activity, type);
    }

    @Override
    protected View newView() {
        View view = View.inflate(activity, R.layout.comment_item_txt_audio, null);
        tvComment = (TextView) view.findViewById(R.id.tv_comment_content);
        tvAudio = (TextView) view.findViewById(R.id.tv_voice_control);
        return view;
    }

    @Override
    protected void bindView() {
        // The text is set before the attachment checks, so it still shows when there are no
        // attachments or the first one is not audio.
        tvComment.setText(commentDTOWrapper.getCommentDTO().getContent());
        List<AttachmentDTO> attachmentDTOs = commentDTOWrapper.getCommentDTO().getAttachments();
        if(attachmentDTOs == null || attachmentDTOs.size() == 0){
            return;
        }
        AttachmentDTO attach = attachmentDTOs.get(0);
        if(attach.getContentType().equals(ContentType.AUDIO.getCode())){
            resPath = commentDTOWrapper.getCommentDTO().getAttachments().get(0).getContentUrl();
            // With no app player, preloading is skipped and clicks leave the label unchanged.
            if(play != null)
                play.prepareLoad(resPath);
            tvAudio.setVisibility(View.VISIBLE);
            tvAudio.setSelected(false);
            tvAudio.setOnClickListener(mMildClickListener);
        }
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            if (play != null) {
                // The label is marked selected only if the path is non-empty and play returns
                // true; otherwise it is reset to unselected.
                if (!TextUtils.isEmpty(resPath) && play.play(resPath, v, TxtAudioCommentView.this)) {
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
