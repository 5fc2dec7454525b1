/*
 * Row of the category tab strip. bindData shows either a named category or, for a null bean, the
 * fixed "all reminders" entry with its own icon. setSelected swaps the row background and the
 * selection marker, and taps forward the bound bean, which may be null, to the listener.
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
import com.taltevo.android.oa.remind.bean.OARemindCategoryBean;
import com.taltevo.android.sdk.widget.MildClickListener;

/**
 *  日程分类 tab 子项
 */
public class OARemindCategoryTabHolder extends RecyclerView.ViewHolder {

    private View mVSignal; // 选中标记
    private LinearLayout mLlOARemindContent; // 内容
    private ImageView ivOARemindIcon; // icon
    private TextView tvOARemindName; // name
    private View mDivider; // divider

    private OnItemClickListener mListener;

    public OARemindCategoryTabHolder(Context context) {
        // inflate is static so it can run before the super constructor call. The layout is
        // inflated without a parent view.
        super(inflate(context));

        mLlOARemindContent = (LinearLayout) itemView.findViewById(R.id.linear_oa_remind_content);
        mVSignal = itemView.findViewById(R.id.v_signal);
        ivOARemindIcon = (ImageView) itemView.findViewById(R.id.iv_oa_remind_icon);
        tvOARemindName = (TextView) itemView.findViewById(R.id.tv_oa_remind_name);
        mDivider = itemView.findViewById(R.id.divider);

    }

    private static View inflate(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.item_oa_remind_category_tab, null);
    }

    public void bindData(OARemindCategoryBean bean) {
        // A null bean stands for the all-reminders tab. The same null is later passed to
        // onItemClick, so listeners must treat null as that tab.
        if (bean == null) {
            tvOARemindName.setText("所有日程");
            ivOARemindIcon.setBackgroundResource(R.drawable.schedule_all_icon);
        } else {
            tvOARemindName.setText(bean.getName());
            ivOARemindIcon.setBackgroundResource(R.drawable.schedule_category_icon);
        }
        //设置onclick
        itemView.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // The listener is read at tap time, so it may be attached after bindData.
                if (mListener != null) {
                    mListener.onItemClick(bean);
                }
            }
        });
    }

    /**
     *  分割线, 两种情况下都不显示
     */
    public void showDivider(boolean isShow) {
        if (isShow) {
            // INVISIBLE still reserves the divider's space in the row layout.
            mDivider.setVisibility(View.INVISIBLE);
        } else {
            mDivider.setVisibility(View.INVISIBLE);
        }
    }

    /**
     *  标记是否选中
     */
    public void setSelected(boolean isSelected) {
        // RecyclerView reuses holders and keeps their last look, so this must be called on every
        // bind. Otherwise a recycled row may still show as selected.
        if (isSelected) {
            mLlOARemindContent.setBackgroundResource(R.color.sdk_color_003);
            mVSignal.setVisibility(View.VISIBLE);
        } else {
            mLlOARemindContent.setBackgroundResource(R.color.sdk_color_001);
            mVSignal.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(OARemindCategoryBean dto);
    }
}
