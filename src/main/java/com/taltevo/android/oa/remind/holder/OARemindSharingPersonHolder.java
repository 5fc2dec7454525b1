/*
 * Shows one sharing person as a selectable list row. bindData fills the name from the DTO and
 * wires a click that returns that DTO to the listener. setSelected, driven by the caller, swaps
 * the background colour and toggles the marker view.
 */
package com.taltevo.android.oa.remind.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.rest.remind.SharingPersonDTO;

public class OARemindSharingPersonHolder extends RecyclerView.ViewHolder {

    private LinearLayout mLlOARemindContent;
    private View mVSignal;
    private ImageView ivOARemindIcon;
    private TextView tvOARemindName;
    private View mDivider;

    private OnItemClickListener mListener;

    public OARemindSharingPersonHolder(Context context) {
        super(inflate(context));

        mLlOARemindContent = (LinearLayout) itemView.findViewById(R.id.linear_oa_remind_content);
        mVSignal = itemView.findViewById(R.id.v_signal);
        ivOARemindIcon = (ImageView) itemView.findViewById(R.id.iv_oa_remind_icon);
        tvOARemindName = (TextView) itemView.findViewById(R.id.tv_oa_remind_name);
        mDivider = itemView.findViewById(R.id.divider);
    }

    private static View inflate(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.item_oa_remind_sharing_person, null);
    }

    /**
     * The DTO is final so the click listener can capture it; each bind replaces the previous click
     * listener with one for the new person.
     */
    public void bindData(final SharingPersonDTO sharingPersonDTO) {
        tvOARemindName.setText(sharingPersonDTO.getContractName());

        itemView.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(sharingPersonDTO);
                }
            }
        });
    }

    /**
     * INVISIBLE keeps the divider's space in the row.
     */
    public void showDivider(boolean isShow) {
        if (isShow) {
            mDivider.setVisibility(View.VISIBLE);
        } else {
            mDivider.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Selection state is not kept here, so the caller must call this on every bind or a recycled
     * row keeps the previous row's highlight. INVISIBLE keeps the marker's space so the content
     * does not shift.
     */
    public void setSelected(boolean isSelected) {
        if (isSelected) {
            mLlOARemindContent.setBackgroundResource(R.color.sdk_color_003);
            mVSignal.setVisibility(View.VISIBLE);
        } else {
            mLlOARemindContent.setBackgroundResource(R.color.sdk_color_001);
            mVSignal.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 处理item点击事件
     */
    public interface OnItemClickListener {

        void onItemClick(SharingPersonDTO sharingPerson);

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

}
