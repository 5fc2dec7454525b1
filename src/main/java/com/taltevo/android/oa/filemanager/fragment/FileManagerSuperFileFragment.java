/*
 * Shows one local file in a SuperFileView and adjusts the view's embedded UI. newInstance stores
 * the path in the arguments, and onViewCreated reads it back before init runs. init sets the
 * title, registers a callback that passes the file to displayFile, and calls show(). Two
 * global-layout listeners then run on every layout pass: one blocks long presses, and the other
 * walks the child tree to hide two views and clear backgrounds. onDestroyView cancels tagged
 * requests and stops the display.
 */
package com.taltevo.android.oa.filemanager.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.oa.filemanager.widget.SuperFileView;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;

import java.io.File;

public class FileManagerSuperFileFragment extends BaseFragment {
    private static final String TAG = "FileManagerSuperFileFragment";
    private String filePath;

    /**
     * 长按不弹出对话窗
     */
    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    };

    private SuperFileView mSuperFileView;

    public static FileManagerSuperFileFragment newInstance(String path) {
        Bundle args = new Bundle();
        args.putString("path", path);

        FileManagerSuperFileFragment fragment = new FileManagerSuperFileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_filemanager_super_file, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        filePath = getArguments().getString("path");
        init();
    }

    public void init() {
        File file = new File(filePath);
        // The title is set only for an existing regular file. For a missing path or a directory
        // the title stays unchanged, but show() is still called.
        if (file.exists() && file.isFile()) {
            setTitle(file.getName());
        }

        mSuperFileView = (SuperFileView) findViewById(R.id.filemanager_sfv_superfileview);

        mSuperFileView.setOnGetFilePathListener(new SuperFileView.OnGetFilePathListener() {

            @Override
            public void onGetFilePath(SuperFileView superFileView) {
                getFilePathAndShowFile(superFileView);
            }
        });

        // 长按不弹出对话窗
        mSuperFileView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // This runs again on every layout pass, so long presses stay disabled after any
                // relayout. The listener returns true, which consumes the press.
                mSuperFileView.setLongClickable(false);
                mSuperFileView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
            }
        });

        mSuperFileView.show();

        mSuperFileView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                controlView(mSuperFileView);
            }
        });
    }


    /**
     * The walk is depth-first: each child ViewGroup is descended into before the child itself is
     * checked. Views whose runtime class name matches either string are set GONE. Every visited
     * view, hidden or not, gets the transparent background. Because this reruns on each layout
     * pass, children added after the first pass are handled too.
     */
    private void controlView(ViewGroup parentView){
        int childCount = parentView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parentView.getChildAt(i);
            if(view instanceof ViewGroup){
                controlView((ViewGroup) view);
            }
            if("com.tencent.mtt.external.reader.internal.menuConfig.MenuView".equals(view.getClass().getName())){
                view.setVisibility(View.GONE);
            }
            if("com.tencent.mtt.external.reader.internal.QBSelectView".equals(view.getClass().getName())){
                view.setVisibility(View.GONE);
            }
            view.setBackgroundResource(R.color.bg_transparent);
        }

    }

    /**
     * 调用displayFile展示本地文件
     * @param superFileView
     */
    private void getFilePathAndShowFile(SuperFileView superFileView) {
        superFileView.displayFile(new File(filePath));
    }

    @Override
    public void onDestroyView() {
        // Requests tagged with this fragment's toString() are cancelled. The null check covers a
        // view that init never found.
        RestRequestManager.cancelAll(this.toString());
        super.onDestroyView();
        if(mSuperFileView != null){
            mSuperFileView.onStopDisplay();
        }
    }


}
