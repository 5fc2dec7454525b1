/*
 * Binds one folder row: an icon loaded from the FileContentDTO's icon URL, its name, its creation
 * time, and a divider that the adapter toggles. The constructor inflates
 * item_filemanager_directory and looks up each view once. After that, bindData and showDivider
 * only update the cached views, so RecyclerView can rebind the same holder as it recycles it.
 */
package com.taltevo.android.oa.filemanager.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.rest.filemanagement.FileContentDTO;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>文件管理列表-文件夹类型：item布局管理器</p>
 */
public class FileManagerDirectoryHolder extends RecyclerView.ViewHolder {
    private static final String TAG = FileManagerDirectoryHolder.class.getSimpleName();

    /**
     * Shows the creation time to the minute on a 24-hour clock, using the default locale and time
     * zone.
     */
    private static final SimpleDateFormat DIRECTORY_CREATE_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private NetworkImageView mIvFileManagerDirectoryIcon;
    private TextView mTvFileManagerDirectoryLabel;
    private TextView mTvFileManagerDirectoryTime;
    private ImageView mIvFileManagerDirectoryNext;

    private View mLayoutFileManagerDirectoryDivider;

    public FileManagerDirectoryHolder(Context context) {
        // The view must exist before super() is called, and no instance method may run before
        // then, so inflation lives in a static helper.
        super(inflateView(context));
        mIvFileManagerDirectoryIcon = (NetworkImageView) itemView.findViewById(R.id.iv_filemanager_directory_icon);
        mTvFileManagerDirectoryLabel = (TextView) itemView.findViewById(R.id.tv_filemanager_directory_label);
        mTvFileManagerDirectoryTime = (TextView) itemView.findViewById(R.id.tv_filemanager_directory_time);
        mIvFileManagerDirectoryNext = (ImageView) itemView.findViewById(R.id.iv_filemanager_directory_next);
        mLayoutFileManagerDirectoryDivider = itemView.findViewById(R.id.layout_filemanager_directory_divider);
    }

    private static View inflateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.item_filemanager_directory, null);
    }

    public void bindData(FileContentDTO fileContentDTO){
        // Passes the default preview drawable to RequestManager.applyPortrait together with the
        // icon URL.
        RequestManager.applyPortrait(mIvFileManagerDirectoryIcon, R.drawable.filemanagement_preview_default, fileContentDTO.getIconUrl());
        mTvFileManagerDirectoryLabel.setText(fileContentDTO.getName());
        // getCreateTime() must not be null; its epoch milliseconds are wrapped in a new Date for
        // formatting.
        mTvFileManagerDirectoryTime.setText(DIRECTORY_CREATE_TIME.format(new Date(fileContentDTO.getCreateTime().getTime())));
    }

    public void showDivider(boolean isShow){
        if(isShow){
            mLayoutFileManagerDirectoryDivider.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the divider's space, so rows with and without it
            // have the same height.
            mLayoutFileManagerDirectoryDivider.setVisibility(View.INVISIBLE);
        }
    }
}
