/*
 * Plays a video from a path or URI string in a VideoView. onCreateView builds the URI, attaches it
 * and registers an onPrepared callback. onPause saves the position while playing, and onPrepared
 * seeks back to it. Only the first preparation starts playback; any later one stays paused at the
 * saved spot. onDestroyView stops playback.
 */
package com.taltevo.android.oa.filemanager.fragment;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.io.File;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;

/**
 * 视频播放界面
 */
public class FileManagerVideoFragment extends BaseFragment {
    private String mVideoPath;

    private VideoView mVvFileManagerVideo;

    private boolean isFirstPlay = true;
    private int mCurrentPosition;
    private View mView;

    public static FileManagerVideoFragment newInstance(String path){
        Bundle bundle = new Bundle();
        bundle.putString("path",path);
        FileManagerVideoFragment fragment = new FileManagerVideoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_filemanager_video, null);
        mVideoPath = getArguments().getString("path");
        // A string that starts with "/" is treated as a local file path and wrapped with
        // Uri.fromFile. Anything else, such as a string with a scheme, is parsed as it is.
        Uri uri = mVideoPath.startsWith("/") ? Uri.fromFile(new File(mVideoPath)) : Uri.parse(mVideoPath);

        mVvFileManagerVideo = (VideoView) mView.findViewById(R.id.vv_filemanager_video);
        mVvFileManagerVideo.setZOrderOnTop(true);
        mVvFileManagerVideo.setVideoURI(uri);

        //监听videoview是否做好准备
        mVvFileManagerVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //已经准备好了，直接跳转到上次保存的位置
                mVvFileManagerVideo.seekTo(mCurrentPosition);
                // isFirstPlay is set to false after the first start, so any later preparation
                // seeks and then pauses. For example, if onPause saved 12000 ms, the video reopens
                // at 12000 ms and waits.
                if (isFirstPlay) {
                    //如果是第一次播放，则自动播放
                    mVvFileManagerVideo.start();
                    mVvFileManagerVideo.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The black background is set 100 ms after start(), posted on the
                            // view's message queue.
                            mView.setBackgroundColor(Color.BLACK);
                        }
                    }, 100);
                    //记录第一次被播放
                    isFirstPlay = false;
                } else {
                    //如果不是第一次播放，则暂停播放，显示暂停状态
                    mVvFileManagerVideo.pause();
                }
            }
        });
        return mView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is stored only while playing. If the user had already paused,
        // mCurrentPosition keeps its earlier value, which starts at 0.
        if (mVvFileManagerVideo.isPlaying()) {
            mVvFileManagerVideo.pause();
            mCurrentPosition = mVvFileManagerVideo.getCurrentPosition();
        }
    }

    @Override
    public void onDestroyView() {
        RestRequestManager.cancelAll(this.toString());
        super.onDestroyView();
        //销毁时释放资源
        mVvFileManagerVideo.stopPlayback();
    }
}
