/*
 * Fills one row of the list of work reports that can be written, showing only the report name, and
 * lets the divider under the row be shown or hidden.
 */
package com.taltevo.android.oa.workreport.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.rest.workReport.WorkReportDTO;

public class WorkReportTableListHolder extends RecyclerView.ViewHolder {

    private static final String TAG = WorkReportTableListHolder.class.getSimpleName();

    private TextView mTvWorkReportTableListName;
    private View mDivider;

    public WorkReportTableListHolder(View itemView) {
        super(itemView);
        mTvWorkReportTableListName = (TextView) itemView.findViewById(R.id.tv_workreport_table_list_name);
        mDivider = itemView.findViewById(R.id.divider);
    }

    public void bindData(WorkReportDTO dto) {
        // Only the name is bound; the id used to open the write screen is read from the adapter's
        // item, not from this holder.
        mTvWorkReportTableListName.setText(dto.getReportName());
    }

    public void showDivider(){
        mDivider.setVisibility(View.VISIBLE);
    }

    public void hideDivider() {
        mDivider.setVisibility(View.GONE);
    }
}
