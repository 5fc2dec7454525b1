/*
 * Binds lease contracts to a recycler list for picking one. Each row shows the contract number,
 * the end date and the rented units, and a tap hands that row's contract to the hosting activity
 * when it is a ContractChooseActivity. The constructor's list is held directly, and setData
 * replaces its contents in place and redraws all rows. onCreateViewHolder creates rows and
 * onBindViewHolder fills them through ViewHolder.bindData.
 */
package com.taltevo.android.vendor.modual.enterprisesettled.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.enterprisesettled.ContractChooseActivity;
import com.taltevo.rest.contract.BuildingApartmentDTO;
import com.taltevo.rest.contract.ContractDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 合同adapter
 *
 */
public class ContractAdapter extends RecyclerView.Adapter<ContractAdapter.ViewHolder> {

    private Activity mActivity;

    /**
     * After construction this is the caller's own list, so setData's clear and addAll also change
     * the list the caller holds.
     */
    private List<ContractDTO> mContractDTOList = new ArrayList<>();

    public ContractAdapter(Activity activity, List<ContractDTO> contractDTOList) {
        this.mActivity = activity;
        this.mContractDTOList = contractDTOList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mActivity).inflate(R.layout.recycler_item_contract, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final ContractDTO contractDTO = mContractDTOList.get(position);

        holder.bindData(contractDTO);

        // A new listener is set on every bind so the tap reports the contract now bound to this
        // recycled row. With any other host activity the tap does nothing.
        holder.mView.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View view) {
                if (mActivity instanceof ContractChooseActivity) {
                    ((ContractChooseActivity) mActivity).selected(contractDTO);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mContractDTOList.size();
    }

    /**
     * 设置数据
     *
     * @param list
     */
    public void setData(List<ContractDTO> list) {

        // A null or empty list is ignored: the current rows stay and no redraw happens, so this
        // method cannot empty the list.
        if (CollectionUtils.isNotEmpty(list)) {
            mContractDTOList.clear();
            mContractDTOList.addAll(list);

            notifyDataSetChanged();
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private View mView;
        private TextView mTvTitle;
        private TextView mTvDate;
        private TextView mTvLeaseDetail;

        public ViewHolder(View itemView) {
            super(itemView);

            mView = itemView;

            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mTvDate = (TextView) itemView.findViewById(R.id.tv_date);
            mTvLeaseDetail = (TextView) itemView.findViewById(R.id.tv_lease_detail);
        }

        public void bindData(ContractDTO contractDTO) {
            if (!Utils.isNullString(contractDTO.getContractNumber())) {
                mTvTitle.setText("租赁合同: " + contractDTO.getContractNumber());
            } else {
                mTvTitle.setText("租赁合同: 无");
            }

            mTvDate.setText(DateUtils.changeDate2String1(contractDTO.getContractEndDate()));

            List<BuildingApartmentDTO> buildings = contractDTO.getBuildings();
            int size = buildings.size();
            StringBuilder sb = new StringBuilder();
            // Builds one line per building entry, with the building name followed directly by the
            // apartment name and no separator. For entries B1/201 and B2/305 the text is "B1201"
            // and "B2305" on two lines. The newline goes only between entries, so there is none at
            // the end.
            for (int i = 0; i < size; i++) {
                BuildingApartmentDTO buildingApartmentDTO = buildings.get(i);
                sb.append(buildingApartmentDTO.getBuildingName()).append(buildingApartmentDTO.getApartmentName());
                if (i < size - 1) {
                    sb.append("\n");
                }
            }

            mTvLeaseDetail.setText(sb);
        }
    }
}
