/*
 * Binds one remind entry to a list row with a done checkbox, title, date, alert/repeat/share icons
 * and a category label with a colour swatch. bindData is the entry point. It stores the bean,
 * fills each view and styles the title and date through check. Only then does it hook the checkbox
 * listener, so its own setChecked call never reports a change. When the user toggles the checkbox,
 * the listener writes the new status code into that same bean, restyles the row and forwards the
 * bean to the status listener. Rows whose owner differs from the cached current user get a
 * disabled checkbox and no icons.
 */
package com.taltevo.android.oa.remind.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.oa.remind.bean.OARemindBean;
import com.taltevo.android.oa.remind.utils.OARemindDateUtil;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.rest.remind.RemindRepeatType;
import com.taltevo.rest.remind.RemindStatus;

public class OARemindSelfHolder extends RecyclerView.ViewHolder{

    private static final int ONE_DAY = (1000 * 60 * 60 * 24);

    private CheckBox mCbOARemindState;
    private TextView mTvOARemindTitle;
    private TextView mTvOARemindDate;
    private ImageView mIvOARemindAlert;
    private ImageView mIvOARemindRepeat;
    private ImageView mIvOARemindShare;
    private TextView mTvOARemindCategory;
    private ImageView mIvOARemindCategoryColor;
    private View mVDivider;

    private com.taltevo.android.oa.remind.holder.OARemindSelfHolder.OnItemClickListener mListener;
    private OnRemindStatusChangeListener mOnRemindStatusChangeListener;
    private OARemindBean mOARemindBean;

    /**
     * Fires only while attached, since bindData detaches it during binding. It changes the bound
     * bean's status to the DONE or UNDO code before notifying, so the listener receives the
     * already-updated bean.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mOARemindBean.setStatus(isChecked ? RemindStatus.DONE.getCode() : RemindStatus.UNDO.getCode());
            check(isChecked);
            if (mOnRemindStatusChangeListener != null) {
                mOnRemindStatusChangeListener.onRemindStatusChange(mOARemindBean, isChecked);
            }
        }
    };

    public OARemindSelfHolder(Context context) {
        super(inflate(context));
        mCbOARemindState = (CheckBox) itemView.findViewById(R.id.cb_oa_remind_state);
        mTvOARemindTitle = (TextView) itemView.findViewById(R.id.tv_oa_remind_title);
        mTvOARemindDate = (TextView) itemView.findViewById(R.id.tv_oa_remind_date);
        mIvOARemindAlert = (ImageView) itemView.findViewById(R.id.iv_oa_remind_alert);
        mIvOARemindRepeat = (ImageView) itemView.findViewById(R.id.iv_oa_remind_repeat);
        mIvOARemindShare = (ImageView) itemView.findViewById(R.id.iv_oa_remind_share);
        mTvOARemindCategory = (TextView) itemView.findViewById(R.id.tv_oa_remind_category);
        mIvOARemindCategoryColor = (ImageView) itemView.findViewById(R.id.iv_oa_remind_category_color);
        mVDivider = itemView.findViewById(R.id.v_divider);
    }

    public void bindData(OARemindBean data){
        // Detached first because a recycled holder still carries its listener, and setChecked
        // below would otherwise fire it against the new bean and report a change the user never
        // made.
        mCbOARemindState.setOnCheckedChangeListener(null);
        mOARemindBean = data;
        setRemindTitle(data.getPlanDescription());
        setRemindDate(data.getPlanDate());

        // The alert icon depends only on whether a display name is present, not on its content, so
        // an empty string still shows it.
        if (data.getRemindDisplayName() != null) {
            showAlert(true);
        } else {
            showAlert(false);
        }

        // The repeat icon shows for any non-null repeat code other than the NONE code.
        if (data.getRepeatType() != null
                && data.getRepeatType() != RemindRepeatType.NONE.getCode()) {
            showRepeat(true);
        } else {
            showRepeat(false);
        }

        // A null or zero share count hides the share icon.
        if (data.getShareCount() != null
                && data.getShareCount() > 0) {
            showShare(true);
        } else {
            showShare(false);
        }

        setCategoryName(data.getDisplayCategoryName());
        setCategoryColor(data.getDisplayColour());
        // set remind done or undo
        if (data.getStatus() == RemindStatus.DONE.getCode()) {
            check(true);
            mCbOARemindState.setChecked(true);
        } else {
            check(false);
            mCbOARemindState.setChecked(false);
        }

        // Runs after the icon visibility calls above, so for another user's remind it overrides
        // them and hides all three icons whatever the bean holds.
        if (isSelfRemind()) {
            mCbOARemindState.setEnabled(true);
        } else {
            mCbOARemindState.setEnabled(false);
            mIvOARemindAlert.setVisibility(View.GONE);
            mIvOARemindRepeat.setVisibility(View.GONE);
            mIvOARemindShare.setVisibility(View.GONE);
        }

        // The click reports the holder's bean field rather than the parameter, so after a rebind
        // it delivers the newest bean.
        itemView.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(mOARemindBean);
                }
            }
        });

        // Reattached last, so from here on only later checkbox changes reach
        // mOnCheckedChangeListener.
        mCbOARemindState.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    /**
     * set the remind state true or false.
     * @param isCheck true is checked, otherwise uncheck.
     */
    public void check(boolean isCheck) {
        // Paint flags are replaced as a whole, so anti-aliasing is added back alongside
        // strike-through. Done rows give title and date the same muted colour. Undone rows restore
        // the title colour and let setRemindDate recolour and possibly hide the date, which needs
        // mOARemindBean already set.
        TextPaint paintTitle = mTvOARemindTitle.getPaint();
        TextPaint paintDate = mTvOARemindDate.getPaint();
        paintTitle.setAntiAlias(true);
        paintDate.setAntiAlias(true);
        if (isCheck) {
            paintTitle.setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            paintDate.setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            int color = TaltevoApp.getContext().getResources().getColor(R.color.sdk_color_black_light_opaque_more);
            mTvOARemindTitle.setTextColor(color);
            mTvOARemindDate.setTextColor(color);
        } else {
            paintTitle.setFlags(Paint.ANTI_ALIAS_FLAG);
            paintDate.setFlags(Paint.ANTI_ALIAS_FLAG);
            int color = TaltevoApp.getContext().getResources().getColor(R.color.sdk_color_black_light);
            mTvOARemindTitle.setTextColor(color);

            setRemindDate(mOARemindBean.getPlanDate());

        }
    }

    public void setRemindTitle(String title) {
        mTvOARemindTitle.setText(title);
    }

    /**
     * Only a non-null, positive timestamp is shown; null or 0 hides the date view with GONE.
     * Otherwise the colour comes from comparing getDateMillis of the plan time with getDateMillis
     * of now: equal or later gets sdk_color_099, earlier gets red.
     */
    public void setRemindDate(Long timeInMillis) {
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


    public void showAlert(boolean isShow) {
        if (isShow) {
            mIvOARemindAlert.setVisibility(View.VISIBLE);
        } else {
            mIvOARemindAlert.setVisibility(View.GONE);
        }
    }

    public void showRepeat(boolean isShow) {
        if (isShow) {
            mIvOARemindRepeat.setVisibility(View.VISIBLE);
        } else {
            mIvOARemindRepeat.setVisibility(View.GONE);
        }
    }

    public void showShare(boolean isShow) {
        if (isShow) {
            mIvOARemindShare.setVisibility(View.VISIBLE);
        } else {
            mIvOARemindShare.setVisibility(View.GONE);
        }
    }

    /**
     * set remind category name.
     */
    public void setCategoryName(String categoryName) {
        mTvOARemindCategory.setText(categoryName);
    }

    /**
     * set remind category color.
     */
    public void setCategoryColor(String colour) {
        // A null or empty colour and an unparsable one both leave the swatch INVISIBLE, keeping
        // its space in the row. Color.parseColor throws IllegalArgumentException for strings it
        // cannot read, and the catch absorbs that.
        if (TextUtils.isEmpty(colour)) {
            mIvOARemindCategoryColor.setVisibility(View.INVISIBLE);
        } else {
            try {
                int color = Color.parseColor(colour);
                mIvOARemindCategoryColor.setBackgroundColor(color);
                mIvOARemindCategoryColor.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                mIvOARemindCategoryColor.setVisibility(View.INVISIBLE);
                e.printStackTrace();
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the row height the same whether or not the divider shows.
     */
    public void showDivider(boolean isShow) {
        if (isShow) {
            mVDivider.setVisibility(View.VISIBLE);
        } else {
            mVDivider.setVisibility(View.INVISIBLE);
        }
    }

    private static View inflate(Context context) {
        // Inflating with a null parent means the layout_ attributes on the XML root are not
        // applied.
        return LayoutInflater.from(context).inflate(R.layout.item_oa_remind_self, null);
    }

    /**
     * on remind status change listener
     */
    public interface OnRemindStatusChangeListener{

        /**
         * Receives the bean after its status field has already been changed, together with the new
         * checked state.
         */
        void onRemindStatusChange(OARemindBean bean, boolean isChecked);

    }

    public void setOnRemindStatusChangeListener(OnRemindStatusChangeListener l) {
        mOnRemindStatusChangeListener = l;
    }

    /**
     * check is oneself remind
     * @return true : oneself remind, false : other share remind.
     */
    public boolean isSelfRemind() {
        // With no bean bound it defaults to true. Otherwise it compares the owner id with the id
        // of the user held in UserCacheSupport, both unboxed to long, so equal values match even
        // when the Long objects differ.
        boolean result = true;
        if (mOARemindBean != null) {
            result = (mOARemindBean.getOwnerUserId().longValue() == UserCacheSupport.get(TaltevoApp.getContext()).getId().longValue());
        }
        return result;
    }

    /**
     * Both parts are forced VISIBLE, so calling this with true after bindData shows the swatch
     * even when setCategoryColor hid it for a missing colour.
     */
    public void setShowCategory(boolean isShow) {
        if (isShow) {
            mTvOARemindCategory.setVisibility(View.VISIBLE);
            mIvOARemindCategoryColor.setVisibility(View.VISIBLE);
        } else {
            mTvOARemindCategory.setVisibility(View.GONE);
            mIvOARemindCategoryColor.setVisibility(View.GONE);
        }
    }

    /**
     * 处理item点击事件
     */
    public interface OnItemClickListener {

        void onItemClick(OARemindBean bean);

    }

    public void setOnItemClickListener(com.taltevo.android.oa.remind.holder.OARemindSelfHolder.OnItemClickListener listener) {
        this.mListener = listener;
    }

}
