/*
 * Fills one row of a list of received work reports from a WorkReportValDTO. The row shows an
 * unread marker, the title, the update time, the report period formatted for its report type, and
 * the reporter's name. The divider can be shown or hidden for each row.
 */
package com.taltevo.android.oa.workreport.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.oa.workreport.utils.WorkReportDateUtil;
import com.taltevo.rest.workReport.WorkReportValDTO;

public class WorkReportReciverListHolder extends RecyclerView.ViewHolder {

    private static final String TAG = WorkReportReciverListHolder.class.getSimpleName();

    private TextView mTvWorkReportReciverListWriteTime;
    private TextView mTvWorkReportReciverListTime;
    private TextView mTvWorkReportReciverListReporter;
    private TextView mTvWorkReportReciverListTitle;
    private ImageView ivWorkReportReciverListUnread;
    private View mDivider;

    public WorkReportReciverListHolder(View itemView) {
        super(itemView);

        ivWorkReportReciverListUnread = (ImageView) itemView.findViewById(R.id.iv_workreport_reciver_list_unread);
        mTvWorkReportReciverListTitle = (TextView) itemView.findViewById(R.id.tv_workreport_reciver_list_title);
        mTvWorkReportReciverListWriteTime = (TextView) itemView.findViewById(R.id.tv_workreport_reciver_list_write_time);
        mTvWorkReportReciverListTime = (TextView) itemView.findViewById(R.id.tv_workreport_reciver_list_time);
        mTvWorkReportReciverListReporter = (TextView) itemView.findViewById(R.id.tv_workreport_reciver_list_reporter);
        mDivider = itemView.findViewById(R.id.divider);
    }

    public void bindData(WorkReportValDTO dto) {
        Byte readStatus = dto.getReadStatus();
        // A null or non-positive status counts as unread and shows the marker, so 0 shows it and 1
        // hides it.
        boolean isRead = readStatus != null && readStatus > 0;
        ivWorkReportReciverListUnread.setVisibility(isRead ? View.GONE : View.VISIBLE);
        mTvWorkReportReciverListTitle.setText(dto.getTitle());
        // Both times are passed to WorkReportDateUtil as epoch milliseconds. The report time is
        // formatted according to the report type, and the update time as a plain time. A null
        // update or report time would throw here.
        mTvWorkReportReciverListWriteTime.setText(WorkReportDateUtil.formatTime(dto.getUpdateTime().getTime()));
        mTvWorkReportReciverListTime.setText(WorkReportDateUtil.formatTime2WorkReportTime(dto.getReportTime().getTime(), dto.getReportType()));
        mTvWorkReportReciverListReporter.setText(dto.getApplierName());
    }

    /**
     * Hides the divider, for example on the last row.
     */
    public void hideDivider(){
        mDivider.setVisibility(View.GONE);
    }

    public void showDivider() {
        mDivider.setVisibility(View.VISIBLE);
    }
}
