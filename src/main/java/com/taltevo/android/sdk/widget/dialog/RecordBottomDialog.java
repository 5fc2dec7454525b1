/*
 * A dialog pinned to the bottom of the screen, with its layout built in code: a RecordButton, then
 * a row holding the cancel and done buttons. recordFlag drives one click handler through three
 * steps: start recording, stop it, then toggle playback of the saved file. recordRevert puts the
 * dialog back at the first step. RecordButton handles recording, stopping and the file path, and
 * the PlayVoice passed in handles playback.
 */
package com.taltevo.android.sdk.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.support.audio.PlayVoice;
import com.taltevo.android.support.audio.RecordButton;
import com.taltevo.android.manager.FileManager;

/**
 * Bottom dialog that records one voice clip: tap to record, tap to stop, then tap to play it back;
 * "完成" hands the file to {@link OnRecodeDone}, "取消" deletes it and starts over.
 */
public class RecordBottomDialog extends Dialog {

    private static final int RECORD_STATE_START = 1;
    private static final int RECORD_STATE_STOP = 2;
    private static final int RECORD_STATE_PLAY = 3;

    /**
     * This field is public, as is the button row, and the dialog is passed to finishRecord, so
     * code outside this class can read or change them.
     */
    public int recordFlag = RECORD_STATE_START;
    public LinearLayout mLlRecordFunctions;

    private final PlayVoice mPlayVoice;
    private final OnRecodeDone mOnRecodeDone;
    private final RecordButton mBtnRecord;

    public RecordBottomDialog(Context context, PlayVoice playVoice, OnRecodeDone onRecodeDone) {
        super(context);
        mPlayVoice = playVoice;
        mOnRecodeDone = onRecodeDone;

        Window window = getWindow();
        // requestFeature must come before setContentView, which is called further down.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16 dp in pixels; at a density of 2 that is 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        mBtnRecord = new RecordButton(context);
        mBtnRecord.setSaveDirPath(FileManager.getVoiceFileDir(context).getAbsolutePath());
        mBtnRecord.setBackgroundColor(0);
        root.addView(mBtnRecord);

        mLlRecordFunctions = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        Button done = new Button(context);
        done.setText("完成");
        mLlRecordFunctions.addView(cancel);
        mLlRecordFunctions.addView(done);
        root.addView(mLlRecordFunctions);
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mBtnRecord.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                switch (recordFlag) {
                    case RECORD_STATE_START:
                        // While recording, a tap outside the dialog must not dismiss it; cancel
                        // turns this back on.
                        setCanceledOnTouchOutside(false);
                        setIcon(R.drawable.theme_recording_btn);
                        recordFlag = RECORD_STATE_STOP;
                        mBtnRecord.initDialogAndStartRecord();
                        break;
                    case RECORD_STATE_STOP:
                        setIcon(R.drawable.theme_recording_stop_btn);
                        recordFlag = RECORD_STATE_PLAY;
                        mBtnRecord.finishRecord(RecordBottomDialog.this);
                        break;
                    case RECORD_STATE_PLAY:
                        // The dialog stays in this state until cancel or done, and repeated taps
                        // alternate between playing and stopping.
                        if (mPlayVoice.isPlaying()) {
                            mPlayVoice.stopPlay();
                        } else {
                            mPlayVoice.play(mBtnRecord.getAudioPath(), v, null);
                        }
                        break;
                }
            }
        });
        cancel.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // Playback is stopped before the recording is discarded, and then the dialog
                // returns to the first step.
                mPlayVoice.stopPlay();
                mBtnRecord.cancelRecord();
                recordRevert();
                setCanceledOnTouchOutside(true);
            }
        });
        done.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // The dialog is dismissed before the callback gets the path, and the callback may
                // be null.
                mPlayVoice.stopPlay();
                dismiss();
                if (mOnRecodeDone != null) {
                    mOnRecodeDone.onRecordDone(mBtnRecord.getAudioPath());
                }
            }
        });
        // Sets the start icon and hides the button row for the first display.
        recordRevert();
    }

    private void setIcon(int resId) {
        mBtnRecord.setImageDrawable(ContextCompat.getDrawable(getContext(), resId));
    }

    public void recordRevert() {
        setIcon(R.drawable.ic_record_start);
        recordFlag = RECORD_STATE_START;
        // INVISIBLE rather than GONE keeps the row's space, so the dialog height stays the same
        // when the row appears.
        mLlRecordFunctions.setVisibility(View.INVISIBLE);
    }

    public interface OnRecodeDone {
        void onRecordDone(String resPath);
    }
}
