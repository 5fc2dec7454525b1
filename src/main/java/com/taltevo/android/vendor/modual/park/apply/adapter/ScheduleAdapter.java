/*
 * Lists parking card requests, one row per request, showing plate number, creation time, a status
 * label and, for queued requests, the queue position. getView inflates or reuses a row and hands
 * the DTO to the holder cached in the view tag. The holder's bindView does all the formatting. The
 * numeric status code is mapped through ParkingCardRequestStatus.fromCode before a label is
 * chosen.
 */
package com.taltevo.android.vendor.modual.park.apply.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.parking.ParkingCardRequestDTO;
import com.taltevo.rest.parking.ParkingCardRequestStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScheduleAdapter extends BaseAdapter {
    /**
     * Shared by every row of every instance. It uses a 24-hour clock with minute precision, so a
     * time of 2:05 p.m. prints its clock part as 14:05.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private List<ParkingCardRequestDTO> parkingCardRequestDTOs = new ArrayList<>();
    public ScheduleAdapter(List<ParkingCardRequestDTO> parkingCardRequestDTOs) {
        // The list is kept by reference, so later changes by the caller need notifyDataSetChanged
        // to show.
        this.parkingCardRequestDTOs = parkingCardRequestDTOs;
    }

    @Override
    public int getCount() {
        return parkingCardRequestDTOs.size();
    }

    @Override
    public ParkingCardRequestDTO getItem(int i) {
        return parkingCardRequestDTOs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_schedule, viewGroup, false);
        }
        ViewHolder holder = getHolder(convertView);
        ParkingCardRequestDTO parkingCardRequestDTO = getItem(i);
        holder.bindView(parkingCardRequestDTO);
        return convertView;
    }

    private ViewHolder getHolder(View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    static class ViewHolder {
        TextView tvCarNo;
        TextView tvDate;
        TextView tvStatus;
        TextView tvNumber;

        /**
         * The four views are looked up once per row view; bindView then only writes text and
         * visibility.
         */
        private ViewHolder(View view) {
            tvCarNo = (TextView) view.findViewById(R.id.tv_car_no);
            tvDate = (TextView) view.findViewById(R.id.tv_date);
            tvStatus = (TextView) view.findViewById(R.id.tv_status);
            tvNumber = (TextView) view.findViewById(R.id.tv_number);
        }
        public void bindView(ParkingCardRequestDTO parkingCardRequestDTO) {
            // Plate and time are written when present and cleared when missing.
            if (!Utils.isNullString(parkingCardRequestDTO.getPlateNumber())) {
                tvCarNo.setText(parkingCardRequestDTO.getPlateNumber());
            } else {
                tvCarNo.setText("");
            }
            if (parkingCardRequestDTO.getCreateTime() != null) {
                tvDate.setText(DATE_FORMAT.format(parkingCardRequestDTO.getCreateTime()));
            } else {
                tvDate.setText("");
            }
            // The status views are written only when the code is present and maps to a known
            // constant. Otherwise they keep whatever a recycled row last showed.
            if (parkingCardRequestDTO.getStatus() != null) {
                ParkingCardRequestStatus status = ParkingCardRequestStatus.fromCode(parkingCardRequestDTO.getStatus());
                if (status != null) {
                    switch (status) {
                        case QUEUEING:
                            tvStatus.setText(R.string.queueing_status);
                            // A null ranking shows as 0; otherwise its int value is shown, so a
                            // ranking of 3 gives 当前排队：3.
                            tvNumber.setText("当前排队：" + (parkingCardRequestDTO.getRanking() == null ? 0 : parkingCardRequestDTO.getRanking().intValue()));
                            // Only the queueing state shows the number view. Each other listed
                            // state hides it with GONE, so it takes no space in the row.
                            tvNumber.setVisibility(View.VISIBLE);
                            break;
                        case INACTIVE:
                            tvStatus.setText("已取消");
                            tvNumber.setVisibility(View.GONE);
                            break;
                        case AUDITING:
                            tvStatus.setText("待审核");
                            tvNumber.setVisibility(View.GONE);
                            break;
                        case PROCESSING:
                            tvStatus.setText("待办理");
                            tvNumber.setVisibility(View.GONE);
                            break;
                        case SUCCEED:
                            tvStatus.setText("办理成功");
                            tvNumber.setVisibility(View.GONE);
                            break;
                        case OPENED:
                            tvStatus.setText("已开通");
                            tvNumber.setVisibility(View.GONE);
                            break;
                        // Constants not listed above leave both status views untouched.
                        default:
                            break;
                    }
                }
            }
        }
    }
}
