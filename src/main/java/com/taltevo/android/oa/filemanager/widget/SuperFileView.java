package com.taltevo.android.oa.filemanager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltevo.android.oa.filemanager.utils.FileManagerUtil;

import java.io.File;

/**
 * Preview area for office, pdf and epub files. No document reader is built in: it shows the file's
 * name and size, and the screen offers to open it in another app.
 */
public class SuperFileView extends FrameLayout {

    public interface OnGetFilePathListener {
        void onGetFilePath(SuperFileView superFileView);
    }

    private OnGetFilePathListener mOnGetFilePathListener;
    private final TextView mTextView;

    public SuperFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnGetFilePathListener(OnGetFilePathListener listener) {
        mOnGetFilePathListener = listener;
    }

    /** Asks the listener for the file, which it hands back through displayFile. */
    public void show() {
        if (mOnGetFilePathListener != null) {
            mOnGetFilePathListener.onGetFilePath(this);
        }
    }

    public void displayFile(File file) {
        mTextView.setText(file.getName() + "\n" + FileManagerUtil.formatSize(file.length()));
    }

    public void onStopDisplay() {
        mTextView.setText(null);
    }
}
