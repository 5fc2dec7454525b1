/*
 * Settings page for app storage with two entries: one clears the cache and one opens offline cache
 * management. Clearing shows progress, then runs FileManager.ClearCache on the app thread pool
 * through an inner job that is also its own completion listener. When the job completes, the
 * progress is hidden and a toast is shown if the clear succeeded.
 */
package com.taltevo.android.vendor.main.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.core.threadpool.Future;
import com.taltevo.android.core.threadpool.FutureListener;
import com.taltevo.android.core.threadpool.ThreadPool;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.manager.ToastManager;

/**
 * 应用空间界面
 */
public class AppStorageFragment extends BaseFragment implements View.OnClickListener{

    //---------------------------------------------------------------------------------
    //---------------------------------------fragment生命周期--------------------------
    //---------------------------------------------------------------------------------
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_storage,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();

        initListener();
    }

    //---------------------------------------------------------------------------------
    //---------------------------------------Init功能--------------------------
    //---------------------------------------------------------------------------------
    private void initViews(){
        setTitle(R.string.settings_storage);
    }

    private void initListener(){
        // Both rows share this fragment as listener, and onClick tells them apart by view id.
        findViewById(R.id.layout_clear_cache).setOnClickListener(this);
        findViewById(R.id.layout_offline_cache_manage).setOnClickListener(this);
    }

    //----------------------event-----------------------------------------------
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_clear_cache:
                // Progress is shown before the job starts, and the job's completion callback is
                // what hides it again.
                showProgress();
                // The object is not kept: its constructor submits it to the thread pool, so
                // creating it starts the work.
                new ClearCacheJob();
                break;
            case R.id.layout_offline_cache_manage:
                FragmentLaunch.launch(getActivity(), OfflineCacheManageFragment.class.getName());
                break;
        }
    }

    //----------------------实现清空缓存逻辑-----------------------------------------------
    private class ClearCacheJob implements ThreadPool.Job<Boolean>, FutureListener<Boolean> {

        // Taken while the fragment is still attached, so neither the pool thread nor the result
        // depends on it.
        private final Activity activity = getActivity();

        public ClearCacheJob() {
            // Passes itself both as the job and as the listener, so run does the work and
            // onFutureDone reports it.
            TaltevoApp.getThreadPool().submit(this, this, true);
        }

        @Override
        public Boolean run(ThreadPool.JobContext jc) {
            // Runs on a pool thread, and the Boolean it returns is what future.get gives the
            // listener.
            return FileManager.ClearCache(activity);
        }

        @Override
        public void onFutureDone(Future<Boolean> future) {
            hideProgress();
            // Only a true result shows the success toast; false hides the progress without any
            // message.
            if(future.get()){
                ToastManager.showToastShort(activity,R.string.toast_clear_catch_success);
            }
        }
    }

}
