/*
 * Shows a post's text with an optional audio play control. newView styles the text for list or
 * detail mode. bindView sets the text, resets the audio control, then turns it on only when the
 * first attachment has the audio content type, preloading the file through the player taken from
 * the PostHandler. Playback state comes back through OnVoiceStatusChanged, whose onStop clears the
 * control's selected look.
 */
package com.taltevo.android.forum.display.content;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.forum.display.PostView;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.support.audio.PlayVoice;
import com.taltevo.rest.forum.AttachmentDTO;
import com.taltevo.rest.forum.PostContentType;

import java.util.List;

public class TxtAudio extends PostView implements PlayVoice.OnVoiceStatusChanged {
	private TextView tvPostContent;
	private TextView tvAudio;

	private String resPath;

	private MildClickListener mMildClickListener = new MildClickListener() {
		@Override
		public void onMildClick(View v) {
			if (play != null) {
				// Marks the control selected only when a path exists and the player reports that
				// playback began.
				if (!TextUtils.isEmpty(resPath) && play.play(resPath, v, TxtAudio.this)) {

					tvAudio.setSelected(true);
				} else {
					tvAudio.setSelected(false);
				}
			}
		}
	};
	private PlayVoice play;
	
	public TxtAudio(Activity context, PostHandler handler, byte inDetail) {
		super(context, handler, inDetail);
		play = handler.getPlayVoice();
	}

	@Override
	public View newView() {
		View view = View.inflate(context, R.layout.post_item_txt_audio, null);
		tvPostContent = (TextView) view.findViewById(R.id.tv_post_content);
		tvAudio = (TextView) view.findViewById(R.id.tv_voice_control);
		if (!inDetail) {
			tvPostContent.setMaxLines(context.getResources().getInteger(R.integer.post_content_lines_limit));
			tvPostContent.setEllipsize(TextUtils.TruncateAt.END);
			tvPostContent.setTextAppearance(context, R.style.Sdk_TextAppearance_Gray_Dark_Normal);
		}else {
			tvPostContent.setTextAppearance(context, R.style.Sdk_TextAppearance_Black_Light_Large);
		}
		return view;
	}
	
	@Override
	public void bindView() {
		tvPostContent.setText(post.getPostDTO().getContent());
		List<AttachmentDTO> attachmentDTOs = post.getPostDTO().getAttachments();
		// Clearing the path, visibility, selection and click handler first stops a reused view
		// from showing or playing an earlier post's audio when this post has none.
		resPath = null;
		tvAudio.setVisibility(View.GONE);
		tvAudio.setSelected(false);
		tvAudio.setOnClickListener(null);
		if (attachmentDTOs != null && attachmentDTOs.size() != 0) {

			AttachmentDTO attach = attachmentDTOs.get(0);

			if (attach.getContentType().equals(PostContentType.AUDIO.getCode())) {
				resPath = post.getPostDTO().getAttachments().get(0).getContentUrl();
				if (play != null) {
					play.prepareLoad(resPath);
				}

				tvAudio.setVisibility(View.VISIBLE);
				tvAudio.setSelected(false);
				tvAudio.setOnClickListener(mMildClickListener);
			}
		}
	}

	@Override
	public void onPrepare(int duration) {
	}

	@Override
	public void onStop() {
		// Called when playback ends, which returns the control to its idle look.
		tvAudio.setSelected(false);
	}
}
