/*
 * An ImageButton that records a voice message with VoAACRecorder, writes each recording to a new
 * timestamped .m4a file, and decides whether to keep it. Starting a recording stops app-wide voice
 * playback and launches the recorder. A finishRecord overload, one each for the forum input, the
 * conversation input and the bottom dialog, stops the recorder, measures the wall-clock length,
 * and either discards the file or keeps it. cancelRecord stops and deletes instead. setSaveDirPath
 * must be called before the first recording, because the output folder is built from that path.
 */
package com.taltevo.android.support.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.forum.widget.ForumInputView;
import com.taltevo.android.message.conversation.widget.ConversationInputView;
import com.taltevo.android.message.conversation.widget.VolumeDialog;
import com.taltevo.android.sdk.widget.dialog.RecordBottomDialog;
import com.taltevo.android.tools.Utils;

import java.io.File;

public class RecordButton extends ImageButton {
	/**
	 * Minimum length, in milliseconds, of a recording that is kept.
	 */
	private static final int MIN_INTERVAL_TIME = 2000;// 2s
	private static final String TAG = "RecordButton";
	public static final int VOLUME_MAX = 8;
	private String mFileName = null;// 指定的目录下按时间生成名字
	private String mFileDirString = null;// 用户自定义目录；
	/**
	 * Screen y of the button's top edge, refreshed on every layout.
	 */
	public int mYpositon = 0;
	private long mStartTime;
	private long intervalTime;
	public VoAACRecorder mRecorder;
	private boolean mRecordFailed;
	private ObtainDecibelThread mThread;
	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RecordButton(Context context) {
		super(context);
		init();
	}

	/**
	 * 设置文件保存的目录
	 * @param dirPath
	 */
	public void setSaveDirPath(String dirPath){
		this.mFileDirString = dirPath;
	}
	
	private void init() {
		
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		// One recorder is reused for every recording; only its output path changes on each start.
		mRecorder = new VoAACRecorder();
		
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int[] location = new int[2];
		this.getLocationOnScreen(location);
		mYpositon = location[1];
	}

	public void initDialogAndStartRecord() {
		// The start time is taken before the recorder starts, so the measured length includes
		// recorder start-up.
		mStartTime = System.currentTimeMillis();
		startRecording();
	}
	
	public void initDialogAndStartRecord(VolumeDialog dialog) {
		mStartTime = System.currentTimeMillis();
		startRecording();
	}

	/**
	 * Stops first, then measures the length. A recording under 2 s, or one whose recorder failed to
	 * start, is deleted and the input view goes back to its pre-record state; otherwise the record
	 * functions are shown.
	 */
	public void finishRecord(ForumInputView inputView) {
		stopRecording();
		intervalTime = System.currentTimeMillis() - mStartTime;
		if (discardBadRecording()) {
			inputView.recordRevert();
			inputView.setButtonState(true);
			inputView.recordFlag = 1;
			inputView.mLlRecordFunctions.setVisibility(View.INVISIBLE);
		}else{
			inputView.mLlRecordFunctions.setVisibility(View.VISIBLE);
		}
	}
	
	public void finishRecord(ConversationInputView inputView) {
		stopRecording();
		intervalTime = System.currentTimeMillis() - mStartTime;
		if (!discardBadRecording()) {
			// The length is sent in whole seconds by integer division, so 5999 ms becomes 5.
			inputView.sendRecord(mFileName, (int)intervalTime/1000);
		}
		
	}
	
	/**
	 * Same outcome as the ForumInputView overload, except that after a discard the dialog can
	 * again be closed by touching outside it.
	 */
	public void finishRecord(RecordBottomDialog dialog) {
		stopRecording();
		intervalTime = System.currentTimeMillis() - mStartTime;
		if (discardBadRecording()) {
			dialog.recordRevert();
			dialog.setCanceledOnTouchOutside(true);
			dialog.recordFlag = 1;
			dialog.mLlRecordFunctions.setVisibility(View.INVISIBLE);
		}else{
			dialog.mLlRecordFunctions.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * A recording under 2 s, or one whose recorder failed to start, gets a toast naming the reason
	 * and its file is deleted. Returns true in that case.
	 */
	private boolean discardBadRecording() {
		// Example: a 1500 ms recording is discarded with the too-short toast, and a 2000 ms one is
		// kept unless the start failed. A failed start takes priority in the toast text.
		if (intervalTime < MIN_INTERVAL_TIME || mRecordFailed) {
			Toast.makeText(getContext(), mRecordFailed ? R.string.toast_record_fail : R.string.toast_record_too_short, Toast.LENGTH_SHORT).show();
			File file = new File(mFileName);
			file.delete(); // 删除录制文件
			return true;
		}
		return false;
	}
	
	/**
	 * Acts only once a file name exists, that is, after some recording has started. The name is
	 * kept afterwards, so a later cancel stops the recorder again and deletes that path again.
	 */
	public void cancelRecord() {
		if (!Utils.isNullString(mFileName)) {
			stopRecording();
			File file = new File(mFileName);
			file.delete();
		}
	}

	private void startRecording() {
		// Playback is stopped first, which also returns the audio mode and speakerphone to normal.
		TaltevoApp.getPlayVoice().stopPlay();
		intervalTime = 0;
		mFileName = createNewRecordFile();// 新生成一个录音文件
		mRecorder.setAudioPath(mFileName);
		boolean xx = mRecorder.startRecord();
		// A failed start is only recorded here; the file is discarded when the recording is
		// finished.
		mRecordFailed = !xx;
		ELog.d(TAG, "startRecording "+xx);
		mThread = new ObtainDecibelThread();
		mThread.start();
	}
	
	
	private String createNewRecordFile(){
		// new File throws NullPointerException here if setSaveDirPath was never called. Missing
		// folders are created.
		File dir = new File(this.mFileDirString);
		if (!dir.exists())
			dir.mkdirs();
		
		// The file name is the current time in milliseconds, as in <dir>/<millis>.m4a.
		return dir.getAbsolutePath() + "/" + System.currentTimeMillis() +  ".m4a";
	}
	
	

	private void stopRecording() {
		if (mThread != null) {
			// The polling thread is told to stop before the recorder stops. The reference is
			// dropped so each start creates a new thread.
			mThread.exit();
			mThread = null;
		}
		if(mRecorder!=null){
			mRecorder.stopRecord();
		}
	}

	/**
	 * Length in milliseconds of the last finished recording; it is 0 from a start until a
	 * finishRecord call.
	 */
	public long getIntervalTime() {
		return intervalTime;
	}

	public String getAudioPath() {
		return mFileName;
	}

	private class ObtainDecibelThread extends Thread {
		private volatile boolean running = true;

		public void exit() {
			running = false;
		}

		@Override
		public void run() {
			// Sleeps in 200 ms steps and ends within one step after exit() or when the recorder
			// field is null. An interrupt is printed and the loop continues.
			while (running) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (mRecorder == null || !running) {
					break;
				}

			}
		}

	}

}
