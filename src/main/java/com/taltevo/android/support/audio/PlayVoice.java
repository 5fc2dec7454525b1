package com.taltevo.android.support.audio;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.taltevo.android.R;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.tools.EncryptUtils;
import com.taltevo.android.tools.FileUtils;
import com.taltevo.android.tools.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PlayVoice {
    private final static String TAG = PlayVoice.class.getSimpleName();
    
    private Context mContext;
    private MediaPlayer mMediaPlayer;
    private Object mHolder;
    private ImageView mImageView;
    private String mPath;
    private boolean mPositionFlag;
    private OnVoiceStatusChanged mStatusChangedListener;
    private AnimationDrawable mAnimationDrawable;
    private ArrayList<String> mUrlList;
    private DownLoadThread mDownLoadThread;
    private int mDuration;
    private String mDownloadDir;
    /**
     * Zero-length array used only as the monitor that guards the player field.
     */
    private byte[] mLock = new byte[0];
    
    private AudioManager mAudioManager;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    
    /**
     * Bound to the looper of the thread that constructs PlayVoice, so a try2Play call from the
     * download thread lands back on that thread.
     */
    private Handler mMainHandler = new MHandler(this);
    private static class MHandler extends Handler{
        /**
         * Held weakly so that a pending message does not keep the PlayVoice instance alive.
         */
        WeakReference<PlayVoice> reference;
        public MHandler(PlayVoice playVoice) {
            reference = new WeakReference<PlayVoice>(playVoice);
        }
        @Override
        public void handleMessage(Message msg) {
            // The message content is ignored: any message plays the cached file for whatever mPath
            // holds when the message is handled.
            PlayVoice playVoice = reference.get();
            playVoice.playLocallyFile(playVoice.url2LocallyPath(reference.get().mPath));
        }
    }
    
    public interface OnVoiceStatusChanged{
        public void onPrepare(int duration);
        public void onStop();
    }
    
    /**
     * downloadDir is the root of the cache tree that url2LocallyPath builds.
     */
    public PlayVoice(Context context, String downloadDir){ 
        this.mContext = context;
        this.mDownloadDir = downloadDir;
        mAudioManager = (AudioManager)mContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }
    
    /**
     * Clearing mActive and interrupting wakes the thread from wait so it can exit. Dropping the
     * reference lets a later prepareLoad start a new thread.
     */
    public void quit(){
        stopPlay();
        if(null != mDownLoadThread){
            mDownLoadThread.mActive = false;
            mDownLoadThread.interrupt();
            mDownLoadThread = null;
        }
    }
    
    @Override
    protected void finalize() throws Throwable {
        quit();
        super.finalize();
    }

    public boolean play(String path, Object holder, OnVoiceStatusChanged onStatusChanged){
        return this.play(path, holder, null, 0, onStatusChanged);
    }

    /**
     * Acts as a toggle: if a clip is playing it is stopped, and if the same holder is passed again
     * the call ends there with false. It returns true only when the clip started synchronously; a
     * clip that must be downloaded returns false and starts later through try2Play. A flag of 0
     * selects the right-hand "myself" icons, and any other value selects the left-hand "others"
     * ones.
     */
    public boolean play(String path, Object holder, ImageView imageView, int flag, OnVoiceStatusChanged onStatusChanged){
        if(null != this.mMediaPlayer && this.mMediaPlayer.isPlaying()){
            stopPlay();
            if(mHolder == holder){
                return false;
            }
        }
        //record播放的对象和音频路径
        this.mHolder = holder;
        this.mStatusChangedListener = onStatusChanged;
        this.mPath = path;
        ELog.d(TAG, "play "+path);
        
        //初始化媒体播放器和音频管理器
        this.mImageView = imageView;
        this.mPositionFlag = (flag == 0);
        synchronized (mLock) {
            // stopPlay releases and nulls the player, so after every stop a new one is built here
            // with the completion and error listeners attached.
            if(null == mMediaPlayer){
            mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
                mMediaPlayer.setOnErrorListener(mOnErrorListener);
            }
        
            // The audio mode is switched on each call, even when the clip is then downloaded
            // instead of played.
            initAudioManager();
        }

        if(path.startsWith("http")){
            String fileName = url2LocallyPath(path);
            //文件存在直接播放
            if(new File(fileName).exists()){
                playLocallyFile(fileName);
                if(null != mMediaPlayer && mMediaPlayer.isPlaying()){
                    return true;
                }
                return false;
            }
            //文件不存在，下载
            prepareLoad(path);
            return false;//准备getting音频，未开始播放
        }
        else{
            playLocallyFile(path);
            if(null != mMediaPlayer && mMediaPlayer.isPlaying()){
                return true;
            }
            return false;
        }
    }
    
    /**
     * 将远程路径转换成本地路径
     * @param remotePath 远程路径
     * @return 如果是http，转化为下载目录中的本地路径，否则就是个本地路径，不用改变
     */
    private String url2LocallyPath(String remotePath){
        String localPath = remotePath;
        if(remotePath.toLowerCase().startsWith("http:") || remotePath.toLowerCase().startsWith("https:")){
            // Five zeros pad the hash, which may be negative, to at least six characters for the
            // two three-character folder levels. The file name is the MD5 of the URL. Example:
            // hashCode 42 gives "4200000", so the folders are 420/000; hashCode -123 gives
            // "-12300000", so the folders are -12/300.
            String hashString = String.valueOf(remotePath.hashCode()) + "00000";
            localPath = mDownloadDir + "/" + hashString.subSequence(0, 3) + "/" + hashString.subSequence(3, 6) + "/" + EncryptUtils.digestMD5(remotePath);
        }
        return localPath;
    }
    
    /**
     * 播放本地文件
     * @param path 音频文件路径
     */
    private void playLocallyFile(String path){
        ELog.d(TAG, "playLocallyFile "+path);
        // Returns without playing when stopPlay has already released the player, for instance when
        // a download finishes after the user stopped playback.
        if(null == mMediaPlayer) return;
        if(path.startsWith("file://")){
            path = path.substring("file://".length());
        }
        File file = new File(path);
        // A missing or empty file, such as the result of a failed download, only reports onStop to
        // the listener.
        if(!file.exists() || file.length() == 0){// invalid file
             if (mStatusChangedListener != null) {
                 mStatusChangedListener.onStop();
             }
             return;
        }
        
        try {
            mMediaPlayer.setDataSource(path);

            // prepare blocks until the file is ready, and the duration in milliseconds is reported
            // to the listener before playback starts.
            mMediaPlayer.prepare();
            mDuration = mMediaPlayer.getDuration();
            if(null != mStatusChangedListener){
                mStatusChangedListener.onPrepare(mDuration);
            }
            
            mMediaPlayer.start();
            if(null != mImageView){
                // The drawable is loaded once and reused until stopPlay discards it, so the flag
                // in effect at that first load fixes its direction.
                if(null == mAnimationDrawable){
                    if(mPositionFlag){
                        mAnimationDrawable = (AnimationDrawable) ContextCompat.getDrawable(mImageView.getContext(), R.drawable.voice_right);
                    }else{
                        mAnimationDrawable = (AnimationDrawable) ContextCompat.getDrawable(mImageView.getContext(), R.drawable.voice_left);
                    }
                }
                mImageView.setImageDrawable(mAnimationDrawable);
                mAnimationDrawable.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while setting the source, preparing or starting shows a toast and runs
            // stopPlay, which also reports onStop.
            ToastManager.showToastShort(mContext, R.string.toast_media_cannot_play);
            stopPlay();
        }
        
    }
    
    /**
     * The listener gets onStop on every call, even when nothing was playing. The icon is reset to
     * the static voice3 image, and the audio mode and speakerphone that play set are put back.
     */
    public void stopPlay(){
        synchronized (mLock) {
            if(null != mMediaPlayer){
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
                // While the field is null, isPlaying reports false and getCurrentPosition reports
                // 0, until the next play.
                mMediaPlayer = null;
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                mAudioManager.setSpeakerphoneOn(false);
            }
        }

        if(mImageView != null){
           if(mPositionFlag){
                mImageView.setImageResource(R.drawable.message_chat_myself_voice3_icon);
           }else{
               mImageView.setImageResource(R.drawable.message_chat_others_voice3_icon);  
           }
        }
        if(mAnimationDrawable != null){
            mAnimationDrawable.stop();
            mAnimationDrawable = null;
        }
        // The lock field is non-null only after setScreenOff, so the screen is turned back on only
        // if the proximity handling turned it off.
        if(null != mWakeLock){
            setScreenOn();
        }
        if(null != mStatusChangedListener){
            mStatusChangedListener.onStop();
        }
    }
    
    /**
     * Called from the download thread. Only a URL that is still the current mPath triggers
     * playback, so a clip the user has moved past is downloaded but not played.
     */
    public void try2Play(String path){
        if(path.equals(mPath)){
            mMainHandler.sendEmptyMessage(0);
        }
    }
    
    /**
     * 准备播放文件，下载音频文件到本地
     * @param remotePath 远程路径
     */
    public void prepareLoad(String remotePath){
        // Nothing is queued for an empty path, an already cached file, or a URL already in the
        // queue. The queue includes the URL being downloaded, because the thread removes it only
        // after the download.
        if(Utils.isNullString(remotePath)) return;
        String localPath = url2LocallyPath(remotePath);
        if(new File(localPath).exists()) return;
        if(null == mUrlList) mUrlList = new ArrayList<String>();
        boolean added;
        synchronized (mUrlList) {
            added = !mUrlList.contains(remotePath) && mUrlList.add(remotePath);
        }
        // The thread is started only once and is afterwards just woken. If it is busy downloading,
        // it rereads the queue after each file anyway.
        if(added){
            if(null == mDownLoadThread){
                mDownLoadThread = new DownLoadThread();
                mDownLoadThread.start();
            }
            mDownLoadThread.notifyDirty();
        }
    }
    
    /**
     * Duration in milliseconds of the last prepared clip; stopPlay does not reset it.
     */
    public int getAudioDuration(){
        return this.mDuration;
    }
    
    public int getCurrentPosition(){
        int duration = 0;
        synchronized (mLock) {
            duration = null == mMediaPlayer ? 0 : mMediaPlayer.getCurrentPosition();
        }
        return duration;
    }
    
    public boolean isPlaying(){
        boolean isPlaying = false;
        synchronized (mLock) {
            isPlaying = null == mMediaPlayer ? false : mMediaPlayer.isPlaying();
        }
        return isPlaying;
    }
    
    /**
     * 下载音频文件线程
     */
    private class DownLoadThread extends Thread{
        /**
         * Cleared by quit. The loop tests it after each download and after each wake-up.
         */
        private volatile boolean mActive = true;

        @Override
        public void run() {
            while(mActive){
                String url;
                // The emptiness check and the wait both run while holding this thread's monitor,
                // which notifyDirty also needs. So a URL added just before notifyDirty cannot slip
                // in between the check and the wait.
                synchronized (this) {
                    synchronized (mUrlList) {
                        url = mUrlList.size() == 0 ? null : mUrlList.get(0);
                    }
                    if(null == url){
                        try {
                            this.wait();
                        } catch (InterruptedException e) {
                            // An interrupt, such as the one quit sends, is only logged, and the
                            // loop goes back to test mActive.
                            ELog.w(TAG, "unexpected interrupt: ");
                        }
                        continue;
                    }
                }

                // The download runs outside both locks so that prepareLoad can keep queueing. The
                // head stays in the queue until the download returns.
                FileUtils.downLoadFile(url, url2LocallyPath(url));
                synchronized (mUrlList) {
                    if(null != mUrlList && mUrlList.size() > 0){
                        mUrlList.remove(0);//下载完成移出队列
                    }
                }
                // Runs even when the download failed; playLocallyFile then finds no usable file
                // and reports onStop.
                try2Play(url);
            }
            // When the thread exits, the URLs still waiting are dropped.
            synchronized (mUrlList) {
                mUrlList.clear();
            }
        }
        /**
         *通知下载队列有变化
         */
        public synchronized void notifyDirty() {
            notifyAll();
        }
    }
 
    @SuppressWarnings("deprecation")
    private void initAudioManager(){
        // MODE_IN_COMMUNICATION exists from API 11, and older versions use MODE_IN_CALL.
        // Speakerphone is switched on so that every clip starts on the loudspeaker.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        else{
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        mAudioManager.setSpeakerphoneOn(true);
    }
    
    /**
     * Does nothing while a wired headset is plugged in. While a clip plays, any reading other than
     * the sensor's exact maximum switches to the earpiece and takes the proximity wake lock.
     * Otherwise, including when nothing is playing, audio goes back to the speaker and the lock is
     * released.
     */
    public void setAudioMode(Sensor proximiny, float fproximiny) {
        if(!mAudioManager.isWiredHeadsetOn()){
            if(isPlaying()){
                // 距离传感器读数为最大值时表示未贴近，使用扬声器
                if(fproximiny == proximiny.getMaximumRange()){
                    changeToSpeakerMode();
                    setScreenOn();
                }
                else{
                    changeToEarpieceMode();
                    setScreenOff();
                }
            }
            else{
                changeToSpeakerMode();
                setScreenOn();
            }
        }
    }
    
    @SuppressWarnings("deprecation")
    public void changeToEarpieceMode(){
        // Also sets the music stream to full volume. Before API 11 the ring stream's maximum is
        // used as the level.
        mAudioManager.setSpeakerphoneOn(false);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,  mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        }
        else{
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,  mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
        }
    }
    
    public void changeToHeadsetMode() {
        mAudioManager.setSpeakerphoneOn(false);
    }
    
    public void changeToSpeakerMode() {
        mAudioManager.setSpeakerphoneOn(true);
    }
    
    /**
     * Fetches the PowerManager and creates a proximity screen-off lock only when they are missing.
     * While held, this lock turns the screen off whenever something is near the sensor.
     */
    private void initWakeLock(){
        if (mPowerManager == null) {
            mPowerManager = (PowerManager)mContext.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        }
        if (mWakeLock == null && mPowerManager != null) {
            mWakeLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
        }
    }
    
    @SuppressWarnings("deprecation")
    private void setScreenOff() {
        initWakeLock();
        mWakeLock.acquire();
    }
    
    @SuppressWarnings("deprecation")
    private void setScreenOn(){
        initWakeLock();
        if(mWakeLock != null){
            // With reference counting off, one release frees the lock however many times
            // setScreenOff acquired it. The field is then nulled, so the next setScreenOff makes a
            // new lock.
            mWakeLock.setReferenceCounted(false);
            mWakeLock.release();
            mWakeLock =  null;
        }
    }
    
    /**
     * Raises the music stream by one step and shows the system volume UI, but only when it is
     * below its maximum. lowerVolume does the same downward and stops at 0.
     */
    public void raiseVolume(){
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);  
        if(currentVolume < mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)){  
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);  
        }
    }
    
    public void lowerVolume(){
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);  
        if(currentVolume > 0) {  
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);  
        }
    }
    
    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // A clip that plays to its end is torn down through stopPlay.
            stopPlay();
        }
    };
    
    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            stopPlay();
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    };
}
