/*
 * Uses a new MediaRecorder for each recording: startRecord builds and starts it writing to
 * audioPath, and stopRecord stops and releases it. Failures go to the optional listener and come
 * back as a false return instead of being thrown. The path has to be set before startRecord.
 */
package com.taltevo.android.support.audio;

import android.media.MediaRecorder;

/**
 * Records the microphone as AAC in an MPEG-4 file (.m4a) at the path set before each start.
 */
public class VoAACRecorder {

    public interface OnStateExceptionListener {
        void onStateException(Exception e);
    }

    private MediaRecorder recorder;
    private String audioPath;
    private OnStateExceptionListener stateExceptionListener;

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setStateExceptionListener(OnStateExceptionListener listener) {
        this.stateExceptionListener = listener;
    }

    /** False (and the listener told) when the recorder cannot start. */
    public boolean startRecord() {
        try {
            recorder = new MediaRecorder();
            // MediaRecorder requires this order: source, then format, then encoder, then output
            // file, then prepare and start. Out of order it throws IllegalStateException, which
            // the catch below turns into a false return.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(audioPath);
            recorder.prepare();
            recorder.start();
            return true;
        } catch (Exception e) {
            // Releasing here means a half-set-up recorder is not kept, and a later stopRecord
            // finds null and returns.
            release();
            if (stateExceptionListener != null) {
                stateExceptionListener.onStateException(e);
            }
            return false;
        }
    }

    public void stopRecord() {
        if (recorder == null) {
            return;
        }
        try {
            // stop throws a RuntimeException when no valid audio was recorded, for example when it
            // is called right after start.
            recorder.stop();
        } catch (RuntimeException e) {
            if (stateExceptionListener != null) {
                stateExceptionListener.onStateException(e);
            }
        }
        // Release runs whether or not stop succeeded, so the recorder is always freed and cleared.
        release();
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
