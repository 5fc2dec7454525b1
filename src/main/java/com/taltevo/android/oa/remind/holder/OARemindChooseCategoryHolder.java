/*
 * Row for picking a category. bindData shows the category name and routes taps to the listener,
 * while a check icon marks the chosen row. No field stores the selection: setSelected toggles the
 * icon's visibility, and isSelected reads that visibility back.
 */
package com.taltevo.android.oa.remind.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.oa.remind.bean.OARemindCategoryBean;
import com.taltevo.android.sdk.widget.MildClickListener;

/**
 *  选择分类的 holder
 */
public class OARemindChooseCategoryHolder extends RecyclerView.ViewHolder {

    private TextView mTvOARemindChooseCategory; // 显示文字
    private ImageView mIvOARemindChooseCategory; // 选中 icon
    private View mVDivider; // 分割线

    private OnItemClickListener mListener;

    public OARemindChooseCategoryHolder(Context context) {
        // inflate is static so it can run before the super constructor call.
        super(inflate(context));

        mTvOARemindChooseCategory = (TextView) itemView.findViewById(R.id.tv_oa_remind_choose_category);
        mIvOARemindChooseCategory = (ImageView) itemView.findViewById(R.id.iv_oa_remind_choose_category);
        mVDivider = itemView.findViewById(R.id.v_divider);

    }

    /**
     *  bind data
     */
    public void bindData(OARemindCategoryBean dto) {
        // A null dto throws here, because the row has no fallback label.
        mTvOARemindChooseCategory.setText(dto.getName());
        itemView.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View view) {
                if (mListener != null) {
                    mListener.onItemClick(dto);
                }
            }
        });
    }

    /**
     *  设置是否选中
     */
    public void setSelected(boolean selected) {
        if (selected) {
            mIvOARemindChooseCategory.setVisibility(View.VISIBLE);
        } else {
            mIvOARemindChooseCategory.setVisibility(View.INVISIBLE);
        }
    }

    /**
     *  获取选中状态
     */
    public boolean isSelected() {
        // Selection is read from the icon itself. For example, after setSelected(false) the icon
        // is INVISIBLE, so this returns false. A recycled holder keeps its last value until
        // setSelected is called again.
        return mIvOARemindChooseCategory.getVisibility() == View.VISIBLE;
    }

    /**
     *  设置是否显示分割线
     */
    public void setShowDivider(boolean isShow) {
        if (isShow) {
            mVDivider.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps every row the same height.
            mVDivider.setVisibility(View.INVISIBLE);
        }
    }

    private static View inflate(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.item_oa_remind_choose_category, null);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(OARemindCategoryBean dto);
    }
}
