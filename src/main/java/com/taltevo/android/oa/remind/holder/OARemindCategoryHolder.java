/*
 * Row view holder for the category management list. bindDTO paints a colour circle, the category
 * name and the share summary, then forwards row taps to an optional listener. The listener can be
 * set before or after binding, because the click handler reads mListener only when the row is
 * tapped.
 */
package com.taltevo.android.oa.remind.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.oa.remind.bean.OARemindCategoryBean;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;

/**
 *  日程分类列表 holder
 */
public class OARemindCategoryHolder extends RecyclerView.ViewHolder {

    private ImageView mIvOARemindCategoryColor; // 分类颜色
    private TextView mTvOARemindCategoryName; // 日程分类名称
    private TextView mTvOARemindCategoryMembers; // 分享成员信息
    private View mVDivider; // 分割线

    private OnItemClickListener mListener;

    public OARemindCategoryHolder(Context context) {
        // inflate is static because no instance method can run before the super constructor call.
        // The row is inflated without a parent view.
        super(inflate(context));

        mIvOARemindCategoryColor = (ImageView) itemView.findViewById(R.id.iv_oa_remind_category_color);
        mTvOARemindCategoryName = (TextView) itemView.findViewById(R.id.tv_oa_remind_category_name);
        mTvOARemindCategoryMembers = (TextView) itemView.findViewById(R.id.tv_oa_remind_category_members);
        mVDivider = itemView.findViewById(R.id.v_divider);

    }

    public void bindDTO(OARemindCategoryBean bean) {
        //设置颜色
        String colour = bean.getColour();
        // When Utils.isNullString reports no colour, a fixed no-colour icon is shown instead of a
        // tinted circle.
        if (Utils.isNullString(colour)){
            mIvOARemindCategoryColor.setImageResource(R.drawable.schedule_category_management_nocolor_icon);
        } else {
            // Color.parseColor accepts strings such as "#RRGGBB". It throws
            // IllegalArgumentException for text it cannot parse, and that exception leaves
            // bindDTO.
            int color = Color.parseColor(colour);
            // mutate() gives this row its own drawable state, so setColor does not tint the shared
            // circle drawable loaded from the same resource elsewhere.
            GradientDrawable myGrad = (GradientDrawable) TaltevoApp.getContext().getResources().getDrawable(R.drawable.shape_circle_theme).mutate();
            myGrad.setColor(color);
            mIvOARemindCategoryColor.setImageDrawable(myGrad);
        }
        //设置name
        mTvOARemindCategoryName.setText(bean.getName());
        // 显示分享人信息
        mTvOARemindCategoryMembers.setText(bean.getShareShortDisplay());
        // 添加监听
        itemView.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // Taps do nothing until a listener has been set.
                if (mListener != null) {
                    mListener.onItemClick(bean);
                }
            }
        });
    }

    /**
     *  是否显示分割线
     */
    public void showDivider(boolean isShow) {
        if (isShow) {
            mVDivider.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the divider's space, so the row height is the same whether or not
            // the divider shows.
            mVDivider.setVisibility(View.INVISIBLE);
        }
    }

    private static View inflate(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.item_oa_remind_category, null);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(OARemindCategoryBean bean);
    }
}
