/*
 * Wraps one inflated attachment row: it looks up the icon, title, size and divider views once,
 * then fills them from an EnterpriseNoticeAttachmentDTO. The adapter keeps an instance in the
 * row's view tag. On each getView it sets dto and the divider flag, then calls bindData.
 */
package com.taltevo.android.oa.enterprisenotice.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.oa.enterprisenotice.utils.EnterpriseNoticeUtil;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.rest.notice.EnterpriseNoticeAttachmentDTO;

public class EnterpriseNoticeAttachmentHolder {

    private static final String TAG = EnterpriseNoticeAttachmentHolder.class.getSimpleName();

    public View itemView;

    /**
     * Last DTO assigned by the adapter; the row's click listener reads it, and bindData does not.
     */
    public EnterpriseNoticeAttachmentDTO dto;

    private NetworkImageView mNivEnterpriseNoticeIcon;
    private TextView mTvEnterpriseNoticeTitle;
    private TextView mTvEnterpriseNoticeSize;
    private View mLayoutEnterpriseNoticeDivider;

    public EnterpriseNoticeAttachmentHolder(View itemView) {
        this.itemView = itemView;

        mNivEnterpriseNoticeIcon = (NetworkImageView) itemView.findViewById(R.id.niv_enterprise_notice_icon);
        mTvEnterpriseNoticeTitle = (TextView) itemView.findViewById(R.id.tv_enterprise_notice_title);
        mTvEnterpriseNoticeSize = (TextView) itemView.findViewById(R.id.tv_enterprise_notice_size);
        mLayoutEnterpriseNoticeDivider = itemView.findViewById(R.id.layout_enterprise_notice_divider);
    }

    /**
     * INVISIBLE rather than GONE keeps the divider's space, so the row height is the same whether
     * or not the divider shows.
     */
    public void showDivider(boolean isShow) {
        if (isShow) {
            mLayoutEnterpriseNoticeDivider.setVisibility(View.VISIBLE);
        } else {
            mLayoutEnterpriseNoticeDivider.setVisibility(View.INVISIBLE);
        }
    }

    public void bindData(EnterpriseNoticeAttachmentDTO dto) {
        // Passes the icon view, a fallback drawable resource and the DTO's icon URL to
        // RequestManager.applyPortrait.
        RequestManager.applyPortrait(mNivEnterpriseNoticeIcon, R.drawable.filemanagement_preview_default, dto.getIconUrl());
        mTvEnterpriseNoticeTitle.setText(dto.getName());
        // getSize() is unboxed through intValue(), so a null size throws a NullPointerException
        // before anything is formatted.
        mTvEnterpriseNoticeSize.setText(EnterpriseNoticeUtil.formatSize(dto.getSize().intValue()));
    }

}
