/*
 * Plays one audio source, given by the path argument, once and without looping. It can also show
 * an icon. onViewCreated creates the MediaPlayer and prepares it asynchronously. When preparation
 * finishes, onPrepared starts playback, unless the fragment is stopped; in that case mPendingStart
 * defers the start to the next onStart. onStop pauses playback, and onDestroyView stops and
 * releases the player.
 */
package com.taltevo.android.oa.filemanager.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;

import java.io.IOException;

public class FileManagerMusicPlayerFragment extends BaseFragment implements MediaPlayer.OnPreparedListener{

    private NetworkImageView mIvFileManagerIcon;

    private String mIconUrl;
    private String mMusicPath;
    private MediaPlayer mMediaPlayer;
    /**
     * Set in onStart and cleared in onStop. onPrepared reads it to decide whether starting now is
     * allowed.
     */
    private boolean mStopped;
    /**
     * True only when preparation finished while the fragment was stopped. It is consumed by the
     * next onStart.
     */
    private boolean mPendingStart;

    /**
     * Only "path" is stored. The icon is shown only if the arguments also carry "file_icon_url",
     * which this factory does not set.
     */
    public static FileManagerMusicPlayerFragment newInstance(String path){
        Bundle bundle = new Bundle();
        bundle.putString("path", path);

        FileManagerMusicPlayerFragment fragment = new FileManagerMusicPlayerFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_filemanager_music_player, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mIvFileManagerIcon = (NetworkImageView) findViewById(R.id.iv_filemanager_icon);

        Bundle bundle = getArguments();

        mMusicPath = bundle.getString("path");
        mIconUrl = bundle.getString("file_icon_url");
        if(!Utils.isNullString(mIconUrl)){
            RequestManager.applyPortrait(mIvFileManagerIcon, R.drawable.filemanagement_preview_default, mIconUrl);
        }

        mMediaPlayer = new MediaPlayer();
        mPendingStart = false;
        // If setDataSource throws, prepareAsync is never called, so onPrepared never fires and
        // nothing plays.
        try {
            mMediaPlayer.setDataSource(mMusicPath);
            mMediaPlayer.setLooping(false);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        RestRequestManager.cancelAll(toString());
        super.onDestroyView();

        mMediaPlayer.stop();
        mMediaPlayer.release();
        mMediaPlayer = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        mStopped = false;

        if(mPendingStart && mMediaPlayer != null){
            mPendingStart = false;
            mMediaPlayer.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mStopped = true;

        // Pausing keeps the playback position, but onStart only starts the player for a deferred
        // start. A track paused here is not resumed automatically.
        if(mMediaPlayer.isPlaying()){
            mMediaPlayer.pause();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Preparation finished in the background while the fragment is stopped, so onStart will
        // start the track later.
        if(mStopped){
            mPendingStart = true;
            return;
        }
        mp.start();
    }
}
