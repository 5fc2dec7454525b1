/*
 * Shows a full-screen poster image, decoded from a local file path given in the launching intent,
 * with a countdown that closes the screen when the timeout runs out. onCreate reads the intent
 * extras, wires the views, then decodes the image and starts a self-rescheduling timer on a
 * main-thread Handler. Tapping the poster forwards the configured action and closes with RESULT_OK
 * if dispatching succeeds. The timer label doubles as a skip button when skipping is allowed.
 * Every exit goes through adsJump and then finish, which posts AdsCompletedEvent.
 */
package com.taltevo.android.ads;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.dispatcher.DispatchingController;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.rest.launchpad.ActionType;

import org.greenrobot.eventbus.EventBus;

/**
 * Declares the two routes and which extras are typed as byte, int and boolean; these extra names
 * match the keys read in parseArgments.
 */
@Router(value = {"internal/ads/poster", "internal/ads/poster/default"},
    byteParams = "action",
    intParams = "timeout",
    booleanParams = "supportSkip")
public class PosterAdsActivity extends BaseFragmentActivity {

    private ImageView mImgPoster;
    private TextView  mTvTimer;

    private String   mUrl;
    private String   mUri;
    private String   mActionData;
    // These defaults are overwritten in parseArgments, where a missing supportSkip extra yields
    // false rather than the true set here.
    private byte     mAction  = ActionType.NONE.getCode();
    private int      mTimeout = 0;
    private boolean  mSupportSkip = true;

    // Wall-clock start of the countdown. The remaining time is recomputed from it on every tick
    // instead of counting ticks, so late handler callbacks do not add drift.
    private long     mTimerStartTime = 0;

    private Bitmap mBitmap = null;

    // Created on the main thread with the activity; the runnable below re-enters timer on each
    // tick.
    private Handler mTimerHander = new Handler();
    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            timer();
        }
    };

    private MildClickListener mOnClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()){
                case R.id.img_poster:
                    // A zero action code disables the tap. Otherwise the screen closes only when
                    // DispatchingController.forward reports that it handled the action.
                    if(mAction != 0){
                        if(DispatchingController.forward(PosterAdsActivity.this, mAction, "", mActionData)){
                            adsJump(true);
                        }
                    }
                    break;
            }
        }
    };

    private View.OnClickListener mOnOneTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_timer:
                    // The flag is checked again here, so a tap is ignored when skipping is not
                    // allowed.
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
        setContentView(R.layout.activity_poster_ads);

        // parse arguments
        parseArgments();
        // init views
        initViews();
        // display
        display();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // decodeFile returns null for a path it cannot decode, so the null check covers a failed
        // decode as well as a second call.
        if(mBitmap != null && !mBitmap.isRecycled()){
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()){
            // The Up button is routed through onBackPressed, so it also ends the ad as cancelled.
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
        // Back always reports RESULT_CANCELED, and finish still posts the completion event.
        adsJump(false);
    }

    private void parseArgments(){
        Intent intent = getIntent();
        mUrl        = intent.getStringExtra("url");
        mUri        = intent.getStringExtra("uri");
        mActionData = intent.getStringExtra("actionData");
        mAction     = intent.getByteExtra("action", ActionType.NONE.getCode());
        mTimeout    = intent.getIntExtra("timeout", 0);
        // A missing timeout extra gives 0, which makes the first timer tick close the screen at
        // once.
        mSupportSkip = intent.getBooleanExtra("supportSkip", false);
    }

    private void initViews(){
        mImgPoster      = (ImageView) findViewById(R.id.img_poster);
        mTvTimer        = (TextView) findViewById(R.id.tv_timer);
        mImgPoster.setOnClickListener(mOnClickListener);
        mTvTimer.setOnClickListener(mOnOneTimeClickListener);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.hide();
        }

        if(mSupportSkip){
            mTvTimer.setVisibility(View.VISIBLE);
        }

        // Requests immersive sticky full screen: the status and navigation bars are hidden, and a
        // swipe shows them only briefly.
        mImgPoster.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void display(){
        // mUrl is read as a local file path. The timer starts right after decoding, whether or not
        // decoding succeeded.
        mBitmap = BitmapFactory.decodeFile(mUrl);
        mImgPoster.setImageBitmap(mBitmap);
        startTimer();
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
            // Ends the tick loop once the activity is finishing, so there are no more label
            // updates and no repeated adsJump.
            return;
        }

        // Example: with timeout 5, a tick 1000 ms after the start leaves 4000 ms and shows 4. A
        // tick at 4500 ms leaves 500 ms and shows 0, because integer division truncates; the next
        // tick then ends the ad.
        long gapTime = mTimerStartTime + mTimeout * 1000 - System.currentTimeMillis();
        if(0 < gapTime){
            mTvTimer.setText(String.valueOf(gapTime/1000) + " 秒跳过");
            // Rescheduled at 950 ms, just under a second, so each displayed second is refreshed at
            // least once.
            mTimerHander.postDelayed(mTimerRunnable, 950);
        }else {
            adsJump(true);
        }
    }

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
        // Posted after super.finish on every call to finish, including calls from outside this
        // class, so subscribers learn the ad closed whatever the result.
        EventBus.getDefault().post(new AdsCompletedEvent());
    }
}
