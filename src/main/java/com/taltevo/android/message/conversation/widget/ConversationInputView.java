package com.taltevo.android.message.conversation.widget;

import android.content.Context;

import com.taltevo.android.forum.widget.ForumInputView;

/**
 * The input bar of a conversation: the forum input bar (text, emoji, attachments, voice) whose
 * panels the conversation screen can close.
 */
public abstract class ConversationInputView extends ForumInputView {

    /** Plain text input: the panels closed and their buttons reset. */
    public static final int INPUT_FLAG_TEXT = 2;

    public ConversationInputView(Context context) {
        super(context);
    }

    public void setInputFlag(int inputFlag) {
        if (inputFlag == INPUT_FLAG_TEXT) {
            hideAll();
            inputRevert();
        }
    }

    public void isShowOthers(boolean show) {
        mLlOthers.setVisibility(show ? VISIBLE : GONE);
    }

    public void isShowSmileyPicker(boolean show) {
        if (show) {
            mExpressionView.show();
        } else {
            mExpressionView.hide();
        }
    }
}
