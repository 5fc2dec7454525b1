/*
 * Shows a file that can be neither previewed nor downloaded. It builds a centred vertical column
 * in code: the file name, its formatted size, and a fixed hint that preview is unsupported and
 * downloading is not allowed.
 */
package com.taltevo.android.oa.filemanager.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.oa.filemanager.utils.FileManagerUtil;

/**
 * A file that can be neither previewed here nor downloaded: shows its name and size only.
 */
public class FileManagerNotDownloadAndNotOpenFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Callers pass the name under "file_name" and the size under "file_size". With no
        // arguments at all, the name stays empty and the size is formatted from 0.
        Bundle arguments = getArguments();
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView name = new TextView(getContext());
        name.setText(arguments == null ? null : arguments.getString("file_name"));
        layout.addView(name);
        TextView size = new TextView(getContext());
        // Bundle.getLong returns 0 when the key is missing, so a missing size shows the same as an
        // empty file.
        size.setText(FileManagerUtil.formatSize(arguments == null ? 0 : arguments.getLong("file_size")));
        layout.addView(size);
        TextView hint = new TextView(getContext());
        hint.setText("该文件暂不支持预览，且无下载权限");
        layout.addView(hint);
        return layout;
    }
}
