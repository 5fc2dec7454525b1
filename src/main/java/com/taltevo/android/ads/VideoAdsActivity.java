/*
 * Plays a full-screen video ad from a URI given in the intent, keeping a cover layout visible
 * until playback actually starts. onCreate parses the extras, wires the views and sets the
 * prepared, completion and error listeners. Once the video is prepared, playback starts after a
 * short delay, and only then does the countdown begin. The screen closes with RESULT_OK when the
 * video completes, the countdown runs out, the skip label is tapped or a touch dispatches the
 * configured action. Errors, Back and Up close it with RESULT_CANCELED, and each exit runs finish,
 * which posts AdsCompletedEvent.
 */
package com.taltevo.android.ads;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.dispatcher.DispatchingController;
import com.taltevo.rest.launchpad.ActionType;

import org.greenrobot.eventbus.EventBus;

@Router(value = {"internal/ads/video", "internal/ads/video/default"},
    byteParams = "action",
    intParams = "timeout",
    booleanParams = "supportSkip")
public class VideoAdsActivity extends BaseFragmentActivity {

    private RelativeLayout mCoverLayout;
    private VideoView      mVideoView;
    private TextView       mTvTimer;

    private String   mUrl;
    private String   mUri;
    private String   mActionData;
    private byte     mAction  = ActionType.NONE.getCode();
    private int      mTimeout = 0;
    private boolean  mSupportSkip = true;

    private long     mTimerStartTime = 0;

    private Handler mTimerHander = new Handler();
    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            timer();
        }
    };

    // A touch listener rather than a click listener: it acts on ACTION_DOWN and returns true for
    // every event, so the VideoView itself never handles touches.
    private View.OnTouchListener mOnVideoTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A zero action code disables the tap. Otherwise the ad closes only when forward
            // reports success.
            if(mAction != 0){
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        if(DispatchingController.forward(VideoAdsActivity.this, mAction, "", mActionData)){
                            adsJump(true);
                        }
                        break;
                }
            }
            return true;
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_timer:
                    // Checked again so taps do nothing when skipping is not allowed.
                    if(mSupportSkip){
                        adsJump(true);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_ads);

        // parse arguments
        parseArguments();
        // init views
        initViews();
        // play video
        play();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mVideoView != null){
            // Paired with the pause in onPause, so playback stops while the activity is not in the
            // foreground.
            mVideoView.resume();
        }
    }

    @Override
    protected void onPause() {
        if(mVideoView != null){
            mVideoView.pause();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // suspend releases the player's resources. The field is nulled so that the delayed start
        // runnable in play finds null and does nothing if it fires after destruction.
        if(mVideoView != null){
            mVideoView.suspend();
            mVideoView = null;
        }
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemMildSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED; finish still posts the completion event.
        adsJump(false);
    }

    private void parseArguments(){
        Intent intent = getIntent();
        mUrl        = intent.getStringExtra("url");
        mUri        = intent.getStringExtra("uri");
        mActionData = intent.getStringExtra("actionData");
        mAction     = intent.getByteExtra("action", ActionType.NONE.getCode());
        mTimeout    = intent.getIntExtra("timeout", 0);
        // A missing supportSkip extra gives false. A missing timeout gives 0, which ends the ad at
        // the first tick after playback starts.
        mSupportSkip = intent.getBooleanExtra("supportSkip", false);
    }

    private void initViews(){
        mCoverLayout    = (RelativeLayout)  findViewById(R.id.layout_cover);
        mVideoView      = (VideoView)       findViewById(R.id.videoview);
        mTvTimer        = (TextView)        findViewById(R.id.tv_timer);
        mTvTimer.setOnClickListener(mOnClickListener);
        // Touches are taken on the VideoView; the cover layout only hides it until playback
        // begins.
        mVideoView.setOnTouchListener(mOnVideoTouchListener);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.hide();
        }

        if(mSupportSkip){
            mTvTimer.setVisibility(View.VISIBLE);
        }

        // Both the cover and the video view request immersive sticky full screen, so the flags
        // stay in force after the cover is set to GONE.
        mCoverLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        mVideoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void play(){
        // mUrl is parsed as a URI. Passing null as the media controller leaves the video without
        // on-screen playback controls.
        mVideoView.setVideoURI(Uri.parse(mUrl));
        mVideoView.setMediaController(null);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The 150 ms delay postpones starting playback, starting the countdown and
                // uncovering the view, all together.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Covers the case where the activity was destroyed during the delay, since
                        // onDestroy nulls the view.
                        if(mVideoView == null){
                            return;
                        }
                        mVideoView.start();
                        // The countdown is measured from playback start, not from onCreate, so
                        // preparation time does not use up the timeout.
                        startTimer();
                        // Hidden only after start, so the cover stays over the view until the
                        // video is playing.
                        mCoverLayout.setVisibility(View.GONE);
                    }
                }, 150);
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Skipped if the countdown, skip or a tap has already begun finishing, which
                // avoids a second result and a second event.
                if(!VideoAdsActivity.this.isFinishing()){
                    adsJump(true);
                }
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener, which would turn the failure into RESULT_OK.
                adsJump(false);
                return true;
            }
        });
    }

    private void startTimer(){
        mTimerStartTime = System.currentTimeMillis();
        timer();
    }

    private void timer(){
        /*
         * check activity state
         */
        if(isFinishing()){
            return;
        }

        // Example: with timeout 10, a tick 3200 ms after playback started leaves 6800 ms and shows
        // 6. At or past 10000 ms the else branch ends the ad.
        long gapTime = mTimerStartTime + mTimeout * 1000 - System.currentTimeMillis();
        if(0 < gapTime){
            mTvTimer.setText(String.valueOf(gapTime/1000) + " 秒跳过");
            // The 950 ms tick keeps the displayed whole second current. The loop ends through the
            // isFinishing check or through adsJump.
            mTimerHander.postDelayed(mTimerRunnable, 950);
        }else {
            adsJump(true);
        }
    }

    // isFinished chooses RESULT_OK or RESULT_CANCELED for the caller before finish runs.
    private void adsJump(boolean isFinished){
        if(isFinished){
            setResult(RESULT_OK);
        }else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Posted on every finish call, whichever path ended the ad.
        EventBus.getDefault().post(new AdsCompletedEvent());
    }
}
