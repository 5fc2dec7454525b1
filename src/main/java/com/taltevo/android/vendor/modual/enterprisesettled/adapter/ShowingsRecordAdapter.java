/*
 * Lists entry applications for park units. Each row shows a unit name built from the building and
 * the apartment, a status text, the applying enterprise, the contact phone and the creation time.
 * A fixed placeholder stands in for a missing enterprise, phone or time. Rows are recycled, so
 * getView sets every field on each bind, and getHolder keeps the row's child views in its tag
 * between binds.
 */
package com.taltevo.android.vendor.modual.enterprisesettled.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.techpark.expansion.ApplyEntryStatus;
import com.taltevo.rest.techpark.expansion.EnterpriseApplyEntryDTO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShowingsRecordAdapter extends BaseAdapter {

    /**
     * Formats creation times to the minute in a fixed locale. One static instance serves every row
     * of every adapter instance.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    private List<EnterpriseApplyEntryDTO> enterpriseApplyEntryDTOs=new ArrayList<>();

    public ShowingsRecordAdapter(List<EnterpriseApplyEntryDTO> data, ArrayList<String> displayNames, ArrayList<Integer> displayOrders) {
       // The data list is kept as the caller's own list, so later changes to it show on the next
       // bind.
       this.enterpriseApplyEntryDTOs =data;
    }

    @Override
    public int getCount() {
        return enterpriseApplyEntryDTOs.size();
    }

    @Override
    public EnterpriseApplyEntryDTO getItem(int position) {
        return enterpriseApplyEntryDTOs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_showings_record, parent, false);
        }

        ViewHolder holder = getHolder(convertView);
        EnterpriseApplyEntryDTO dto = getItem(position);

        // The name is the building and the apartment joined by a space, or whichever one is
        // present. With neither, the view is hidden so a recycled row's name does not linger.
        if (!Utils.isNullString(dto.getBuildingName())) {
            if (!Utils.isNullString(dto.getApartmentName())) {
                holder.name.setText(dto.getBuildingName() + " " + dto.getApartmentName());
            } else {
                holder.name.setText(dto.getBuildingName());
            }
            holder.name.setVisibility(View.VISIBLE);
        } else {
            if (!Utils.isNullString(dto.getApartmentName())) {
                holder.name.setText(dto.getApartmentName());
                holder.name.setVisibility(View.VISIBLE);
            } else {
                holder.name.setVisibility(View.GONE);
            }
        }

        // The status text is cleared first and set only when a known status is present. INVALID
        // and RESIDED_IN both read as processed, and only PROCESSING reads as pending.
        holder.status.setText("");
        if (dto.getStatus() != null) {
            switch (ApplyEntryStatus.fromType(dto.getStatus())) {
                case PROCESSING:
                    holder.status.setText("待处理");
                    break;
                case INVALID:
                    holder.status.setText("已处理");
                    break;
                case RESIDED_IN:
                    holder.status.setText("已处理"); // 将已入驻类型的申请展示成已处理
                default:
                    break;
            }
        }

        // A missing enterprise name or contact shows the same label followed by 无, so the row
        // keeps its layout and never shows a recycled value.
        if (!Utils.isNullString(dto.getEnterpriseName())) {
            holder.enterprise.setText("企业：" + dto.getEnterpriseName());
        } else {
            holder.enterprise.setText("企业：无");
        }

        if (!Utils.isNullString(dto.getApplyContact())) {
            holder.mobile.setText("电话：" + dto.getApplyContact());
        } else {
            holder.mobile.setText("电话：无");
        }

        // A null creation time shows 无 on its own, without a label.
        if (dto.getCreateTime() != null) {
            holder.time.setText(FORMAT.format(dto.getCreateTime()));
        } else {
            holder.time.setText("无");
        }

        return convertView;
    }

    /**
     * A null tag means the view has just been inflated. The holder made here is then reused on
     * every later bind of that row view.
     */
    private ViewHolder getHolder(View view) {
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    static class ViewHolder {
        private TextView name;
        private TextView status;
        private TextView enterprise;
        private TextView mobile;
        private TextView time;

        public ViewHolder(View view) {
            this.name = (TextView)view.findViewById(R.id.name);
            this.status = (TextView)view.findViewById(R.id.status);
            this.enterprise = (TextView)view.findViewById(R.id.enterprise);
            this.mobile = (TextView)view.findViewById(R.id.mobile);
            this.time = (TextView)view.findViewById(R.id.time);
        }
    }

}
