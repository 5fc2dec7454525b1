/*
 * Fills one row of a list of reports the user has sent, from a WorkReportValDTO. The row shows the
 * title, the update time, the report period formatted for its report type, and the receiver names.
 * Unlike the received-report row, it has no unread marker. The divider is toggled separately for
 * each row.
 */
package com.taltevo.android.oa.workreport.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.oa.workreport.utils.WorkReportDateUtil;
import com.taltevo.rest.workReport.WorkReportValDTO;

public class WorkReportReporterListHolder extends RecyclerView.ViewHolder {

    private static final String TAG = WorkReportReporterListHolder.class.getSimpleName();

    private TextView mTvWorkReportReporterListWriteTime;
    private TextView mTvWorkReportReporterListTime;
    private TextView mTvWorkreportReporterListReciver;
    private TextView mTvWorkReportReporterListName;
    private View mDivider;

    public WorkReportReporterListHolder(View itemView) {
        super(itemView);
        mTvWorkReportReporterListName = (TextView) itemView.findViewById(R.id.tv_workreport_reporter_list_title);
        mTvWorkReportReporterListWriteTime = (TextView) itemView.findViewById(R.id.tv_workreport_reporter_list_write_time);
        mTvWorkReportReporterListTime = (TextView) itemView.findViewById(R.id.tv_workreport_reporter_list_time);
        mTvWorkreportReporterListReciver = (TextView) itemView.findViewById(R.id.tv_workreport_reporter_list_reciver);
        mDivider = itemView.findViewById(R.id.divider);
    }

    public void bindData(WorkReportValDTO dto) {
        mTvWorkReportReporterListName.setText(dto.getTitle());
        // Both dates are read as epoch milliseconds, so a null update or report time throws before
        // any text is set.
        mTvWorkReportReporterListWriteTime.setText(WorkReportDateUtil.formatTime(dto.getUpdateTime().getTime()));
        mTvWorkReportReporterListTime.setText(WorkReportDateUtil.formatTime2WorkReportTime(dto.getReportTime().getTime(), dto.getReportType()));
        mTvWorkreportReporterListReciver.setText(dto.getReceiverNames());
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
