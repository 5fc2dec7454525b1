/*
 * Holds one notice row for EnterpriseNoticeListAdapter, inflating its own layout and caching the
 * secret marker, title, summary, time, publisher and divider views. bindData fills them from an
 * EnterpriseNoticeDTO. It shows the secret marker only for a positive flag and prints the creation
 * time as a calendar date.
 */
package com.taltevo.android.oa.enterprisenotice.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.rest.notice.EnterpriseNoticeDTO;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EnterpriseNoticeListHolder extends RecyclerView.ViewHolder {

    private static final String TAG = EnterpriseNoticeListHolder.class.getSimpleName();

    /**
     * An instance field, so each holder has its own formatter; the pattern yields year, month and
     * day digits joined by hyphens, with no time of day.
     */
    private SimpleDateFormat YYYY_MM_YY = new SimpleDateFormat("yyyy-MM-dd");

    private TextView mTvEnterpriseNoticeSecret;
    private TextView mTvEnterpriseNoticeTitle;
    private TextView mTvEnterpriseNoticeContent;
    private TextView mTvEnterpriseNoticeTime;
    private TextView mTvEnterpriseNoticeAuthor;
    private View mLayoutEnterpriseNoticeDivider;

    public EnterpriseNoticeListHolder(Context context) {
        super(inflateView(context));

        mTvEnterpriseNoticeSecret = (TextView) itemView.findViewById(R.id.tv_enterprise_notice_secret);
        mTvEnterpriseNoticeTitle = (TextView) itemView.findViewById(R.id.tv_enterprise_notice_title);
        mTvEnterpriseNoticeContent = (TextView) itemView.findViewById(R.id.tv_enterprise_notice_content);
        mTvEnterpriseNoticeTime = (TextView) itemView.findViewById(R.id.tv_enterprise_notice_time);
        mTvEnterpriseNoticeAuthor = (TextView) itemView.findViewById(R.id.tv_enterprise_notice_publisher);
        mLayoutEnterpriseNoticeDivider = itemView.findViewById(R.id.layout_enterprise_notice_divider);
    }

    /**
     * Static because it runs as the argument of the super constructor call, before any instance
     * method could be used.
     */
    private static View inflateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.item_enterprise_notice_list, null);
    }

    public void bindData(EnterpriseNoticeDTO dto) {
        // A null DTO leaves every view as it was, including text from a previous bind.
        if (dto != null) {
            // Null, zero and negative flags all hide the marker; GONE, unlike the divider's
            // INVISIBLE, also frees its layout space.
            if (dto.getSecretFlag() != null && dto.getSecretFlag() > 0) {
                mTvEnterpriseNoticeSecret.setVisibility(View.VISIBLE);
            } else {
                mTvEnterpriseNoticeSecret.setVisibility(View.GONE);
            }
            mTvEnterpriseNoticeTitle.setText(dto.getTitle());
            mTvEnterpriseNoticeContent.setText(dto.getSummary());
            // getCreateTime() must be non-null here; its millisecond value goes into a new Date,
            // formatted in the device's default time zone.
            mTvEnterpriseNoticeTime.setText(YYYY_MM_YY.format(new Date(dto.getCreateTime().getTime())));
            mTvEnterpriseNoticeAuthor.setText(dto.getPublisher());
        }
    }

    /**
     * INVISIBLE keeps the divider's space, so row height does not change when it is hidden.
     */
    public void showDivider(boolean isShow) {
        if (isShow) {
            mLayoutEnterpriseNoticeDivider.setVisibility(View.VISIBLE);
        } else {
            mLayoutEnterpriseNoticeDivider.setVisibility(View.INVISIBLE);
        }
    }

}
