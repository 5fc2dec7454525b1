/*
 * Shows a section title row whose text is fixed at construction; a null title hides the whole row.
 * The list adapter later sets the title's top margin through setMargins to space it from a section
 * shown above it.
 */
package com.taltevo.android.oa.filemanager.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;

/**
 * <p>文件管理导航/列表-section布局管理器</p>
 */
public class FileManagerSectionHolder extends RecyclerView.ViewHolder {

    private static final String TAG = FileManagerSectionHolder.class.getSimpleName();

    private final TextView mTvFileManagerSection;

    public FileManagerSectionHolder(Context context, String section) {
        super(inflateView(context));

        this.mTvFileManagerSection = (TextView) itemView.findViewById(R.id.tv_filemanager_section);

        // The list adapter passes null for unknown view types, and GONE means those rows take no
        // space.
        if(null == section){
            itemView.setVisibility(View.GONE);
        }else{
            itemView.setVisibility(View.VISIBLE);
            mTvFileManagerSection.setText(section);
        }
    }

    private static View inflateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.item_filemanager_section, null);
    }

    public void setMargins(int left, int top, int right, int bottom) {
        // The cast requires the title's parent in item_filemanager_section to be a RelativeLayout,
        // otherwise it throws ClassCastException; the params are changed in place and take effect
        // on the next layout pass.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvFileManagerSection.getLayoutParams();
        layoutParams.setMargins(left, top, right, bottom);
    }
}
