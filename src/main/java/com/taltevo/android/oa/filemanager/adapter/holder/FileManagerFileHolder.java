/*
 * Binds one file row: an icon from the FileContentDTO's icon URL, the file name, its creation
 * time, its formatted size, and a divider that the adapter toggles. The constructor inflates
 * item_filemanager_file and caches each view. After that, bindData and showDivider only update
 * those views, so RecyclerView can rebind the holder freely as it recycles it.
 */
package com.taltevo.android.oa.filemanager.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.oa.filemanager.utils.FileManagerUtil;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.rest.filemanagement.FileContentDTO;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>文件管理列表-文件类型：item布局管理器</p>
 */
public class FileManagerFileHolder extends RecyclerView.ViewHolder {
    private static final String TAG = FileManagerFileHolder.class.getSimpleName();

    /**
     * Uses the same pattern as the folder rows: minute precision, 24-hour clock, default locale
     * and time zone.
     */
    private static final SimpleDateFormat FILE_CREATE_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private NetworkImageView mIvFileManagerFileIcon;
    private TextView mTvFileManagerFileLabel;
    private TextView mTvFileManagerFileTime;
    private TextView mTvFileManagerFileSize;

    private View mLayoutFileManagerFileDivider;

    public FileManagerFileHolder(Context context) {
        // Inflation is a static helper because no instance method may run before super().
        super(inflateView(context));
        mIvFileManagerFileIcon = (NetworkImageView) itemView.findViewById(R.id.iv_filemanager_file_icon);
        mTvFileManagerFileLabel = (TextView) itemView.findViewById(R.id.tv_filemanager_file_label);
        mTvFileManagerFileTime = (TextView) itemView.findViewById(R.id.tv_filemanager_file_time);
        mTvFileManagerFileSize = (TextView) itemView.findViewById(R.id.tv_filemanager_file_size);
        mLayoutFileManagerFileDivider = itemView.findViewById(R.id.layout_filemanager_file_divider);
    }

    private static View inflateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.item_filemanager_file, null);
    }

    public void bindData(FileContentDTO fileContentDTO){
        RequestManager.applyPortrait(mIvFileManagerFileIcon, R.drawable.filemanagement_preview_default, fileContentDTO.getIconUrl());
        mTvFileManagerFileLabel.setText(fileContentDTO.getName());
        // getCreateTime() must be non-null; its epoch milliseconds become a Date for formatting.
        mTvFileManagerFileTime.setText(FILE_CREATE_TIME.format(new Date(fileContentDTO.getCreateTime().getTime())));
        // getSize() must be non-null; it is narrowed with intValue() before
        // FileManagerUtil.formatSize turns it into text.
        mTvFileManagerFileSize.setText(FileManagerUtil.formatSize(fileContentDTO.getSize().intValue()));
    }

    public void showDivider(boolean isShow){
        if(isShow){
            mLayoutFileManagerFileDivider.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the divider's space, so every file row keeps one height whether or
            // not its divider shows.
            mLayoutFileManagerFileDivider.setVisibility(View.INVISIBLE);
        }
    }
}
