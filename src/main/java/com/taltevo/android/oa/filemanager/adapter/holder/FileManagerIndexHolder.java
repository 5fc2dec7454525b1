/*
 * Binds one catalog row: an icon loaded from the FileCatalogDTO's icon URL, its name, and a
 * divider that both the index adapter and the list adapter toggle. Views are found once in the
 * constructor after item_filemanager_index is inflated, and later calls only update them.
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
import com.taltevo.rest.filemanagement.FileCatalogDTO;

/**
 * <p>文件管理导航-目录：item布局管理器</p>
 */
public class FileManagerIndexHolder extends RecyclerView.ViewHolder {
    private static final String TAG = FileManagerIndexHolder.class.getSimpleName();

    private NetworkImageView mIvFileManagerIndexIcon;
    private TextView mTvFileManagerIndexLabel;
    private ImageView mIvFileManagerIndexNext;

    private View mLayoutFileManagerIndexDivider;

    public FileManagerIndexHolder(Context context) {
        // The inflated view must be passed to super(), so it comes from a static helper.
        super(inflateView(context));
        mIvFileManagerIndexIcon = (NetworkImageView) itemView.findViewById(R.id.iv_filemanager_index_icon);
        mTvFileManagerIndexLabel = (TextView) itemView.findViewById(R.id.tv_filemanager_index_label);
        mIvFileManagerIndexNext = (ImageView) itemView.findViewById(R.id.iv_filemanager_index_next);
        mLayoutFileManagerIndexDivider = itemView.findViewById(R.id.layout_filemanager_index_divider);
    }

    private static View inflateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.item_filemanager_index, null);
    }

    public void bindData(FileCatalogDTO fileCatalogDTO){
        // Passes the default preview drawable to RequestManager.applyPortrait together with the
        // icon URL.
        RequestManager.applyPortrait(mIvFileManagerIndexIcon, R.drawable.filemanagement_preview_default, fileCatalogDTO.getIconUrl());
        mTvFileManagerIndexLabel.setText(fileCatalogDTO.getName());
    }

    public void showDivider(boolean isShow){
        if(isShow){
            mLayoutFileManagerIndexDivider.setVisibility(View.VISIBLE);
        }else{
            // Uses INVISIBLE, not GONE, so the last row, which hides its divider, keeps the same
            // height as the others.
            mLayoutFileManagerIndexDivider.setVisibility(View.INVISIBLE);
        }
    }
}
