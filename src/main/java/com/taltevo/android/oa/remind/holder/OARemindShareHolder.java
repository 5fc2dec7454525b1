/*
 * Binds a shared remind to a list row showing a title, a date and an add label. bindData stores
 * the bean and shows the add label only when the track status code maps to SUBSCRIBE. It then
 * styles the row through setStatus, which reads the stored bean's plan date, so the bean must be
 * stored first. Item clicks hand the bound bean to the registered listener.
 */
package com.taltevo.android.oa.remind.holder;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.oa.remind.bean.OARemindBean;
import com.taltevo.android.oa.remind.utils.OARemindDateUtil;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.rest.remind.RemindStatus;
import com.taltevo.rest.remind.SubscribeStatus;

public class OARemindShareHolder extends RecyclerView.ViewHolder {

    private static final int ONE_DAY = (1000 * 60 * 60 * 24);

    private TextView mTvOARemindTitle;
    private TextView mTvOARemindAdd;
    private TextView mTvOARemindDate;
    private View mDivider;

    private OnItemClickListener mListener;
    private OARemindBean mOARemindBean;

    public OARemindShareHolder(Context context) {
        super(inflate(context));

        mTvOARemindTitle = (TextView) itemView.findViewById(R.id.tv_oa_remind_title);
        mTvOARemindAdd = (TextView) itemView.findViewById(R.id.tv_oa_remind_add);
        mTvOARemindDate = (TextView) itemView.findViewById(R.id.tv_oa_remind_date);
        mDivider = itemView.findViewById(R.id.divider);
    }

    private static View inflate(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.item_oa_remind_share_member, null);
    }

    public void bindData(final OARemindBean bean) {
        mOARemindBean = bean;
        mTvOARemindTitle.setText(bean.getPlanDescription());
        // Set here from the raw plan date; setStatus may later overwrite the text, recolour it or
        // hide it.
        mTvOARemindDate.setText(OARemindDateUtil.formatRemindTime(bean.getPlanDate()));

        Byte trackStatus = bean.getTrackStatus();
        // A missing track status becomes code 0 before lookup. Any status other than SUBSCRIBE,
        // including that default, hides the add label.
        byte status = trackStatus == null ? 0 : trackStatus.byteValue();
        SubscribeStatus trackingStatus = SubscribeStatus.fromCode(status);
        switch (trackingStatus) {
            case SUBSCRIBE:
                mTvOARemindAdd.setVisibility(View.VISIBLE);
                break;
            default:
                mTvOARemindAdd.setVisibility(View.GONE);
                break;
        }

        Byte s = bean.getStatus();
        // A missing remind status is treated as UNDO, so such rows appear not done.
        byte remindStatus = s == null ? RemindStatus.UNDO.getCode() : s.byteValue();
        setStatus(remindStatus);

        // Captures the final bean parameter, so each bind installs a new listener for that bean.
        itemView.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(bean);
                }
            }
        });
    }


    /**
     * Only the UNDO code gets the normal style; every other code is drawn as done. Paint flags are
     * replaced as a whole, so anti-aliasing is set in both branches. The undone branch leaves the
     * date's colour and visibility to setRemindDate. The done branch mutes both texts and forces
     * the date visible without checking the plan time.
     */
    public void setStatus(byte status) {
        TextPaint paintTitle = mTvOARemindTitle.getPaint();
        TextPaint paintDate = mTvOARemindDate.getPaint();
        if (status == RemindStatus.UNDO.getCode()) {
            paintTitle.setFlags(Paint.ANTI_ALIAS_FLAG);
            paintDate.setFlags(Paint.ANTI_ALIAS_FLAG);
            int color = TaltevoApp.getContext().getResources().getColor(R.color.sdk_color_black_light);
            mTvOARemindTitle.setTextColor(color);
            setRemindDate(mOARemindBean.getPlanDate());
        } else {
            paintTitle.setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            paintDate.setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            int color = TaltevoApp.getContext().getResources().getColor(R.color.sdk_color_black_light_opaque_more);
            mTvOARemindTitle.setTextColor(color);
            mTvOARemindDate.setTextColor(color);
            mTvOARemindDate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the date for a null or non-positive time. Otherwise it shows the date in sdk_color_099
     * when getDateMillis of the plan time is at least that of now, and in red when it is earlier.
     */
    private void setRemindDate(Long timeInMillis) {
        if (timeInMillis != null && timeInMillis > 0) {
            mTvOARemindDate.setVisibility(View.VISIBLE);
            // set remind date
            String date = OARemindDateUtil.formatRemindTime(timeInMillis);
            mTvOARemindDate.setText(date);
            // after now or : before now
            if (OARemindDateUtil.getDateMillis(timeInMillis) >= OARemindDateUtil.getDateMillis(System.currentTimeMillis())) {
                mTvOARemindDate.setTextColor(TaltevoApp.getContext().getResources().getColor(R.color.sdk_color_099));
            } else {
                mTvOARemindDate.setTextColor(TaltevoApp.getContext().getResources().getColor(R.color.sdk_color_red));
            }
        } else {
            mTvOARemindDate.setVisibility(View.GONE);
        }
    }


    /**
     * INVISIBLE keeps the divider's space, so row heights stay equal.
     */
    public void showDivider(boolean isShow) {
        if (isShow) {
            mDivider.setVisibility(View.VISIBLE);
        } else {
            mDivider.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 处理item点击事件
     */
    public interface OnItemClickListener {

        void onItemClick(OARemindBean bean);

    }

    public void setOnItemClickListener(OARemindShareHolder.OnItemClickListener listener) {
        this.mListener = listener;
    }

}
