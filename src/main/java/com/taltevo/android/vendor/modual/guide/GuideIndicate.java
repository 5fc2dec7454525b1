/*
 * Lays a full-screen guide overlay over an Activity's decor view, with highlighted holes for
 * registered elements and an optional arrow plus description beside each. Callers add ElementBean
 * holes with addHighLightView, optionally set touch-to-dismiss and a listener, then call show().
 * show() hands the list to GuideView, builds indicators for flagged holes via addIndicateImg,
 * attaches the overlay and reports onShowed. remove() recycles and detaches the overlay and drops
 * the reference, after which show() and remove() do nothing on this instance.
 */
package com.taltevo.android.vendor.modual.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.tools.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideIndicate {

    private FrameLayout mParentView;
    private Activity mActivity;
    private Context mContext;
    private GuideView mGuideView;
    private List<ElementBean> mHoleList;

    /**
     * Read only inside show(), so changing it after the overlay is attached does not affect that
     * overlay.
     */
    private boolean mEveryWhereTouchable = true;
    public static final int CENTER = 0;

    private OnGuideChangedListener mOnGuideChangedListener;
    /**
     * Sets where the arrow sits relative to the hole. addIndicateImg treats any value other than
     * 1, 2 or 3, including NONE, as the right-bottom layout.
     */
    public static final int INDICATE_DIRECTION_NONE = 0;
    public static final int INDICATE_DIRECTION_LEFT_TOP = 1;
    public static final int INDICATE_DIRECTION_RIGHT_TOP = 2;
    public static final int INDICATE_DIRECTION_LEFT_BOTTOM = 3;
    public static final int INDICATE_DIRECTION_RIGHT_BOTTOM = 4;

    public GuideIndicate(Context context) {
        init(context);
    }

    /**
     * The Context must be an Activity whose window decor view is a FrameLayout; otherwise these
     * casts throw ClassCastException.
     */
    private GuideIndicate init(Context context) {
        this.mContext = context;
        mActivity = (Activity) mContext;
        mParentView = (FrameLayout) ((Activity) mContext).getWindow().getDecorView();
        mGuideView = new GuideView(mActivity);
        mHoleList = new ArrayList<ElementBean>();
        return this;
    }

    /**
     * 设置 高亮区域 视图
     *
     */
    public GuideIndicate addHighLightView(ElementBean hole) {
        // Holes are only collected here; show() builds indicators in list order.
        mHoleList.add(hole);
        return this;
    }

    /**
     * 在 高亮区域 旁 添加指示性 视图
     *
     */
    public GuideIndicate addIndicateImg(ElementBean hole) {
        // Screen coordinates of the hole are read now, so the target must already be laid out.
        RectF rectF = hole.getRectF();


        // 获取高亮区域 左 顶 右 底 距离最上层 View 的距离
        int left = (int) rectF.left;
        // The vertical edges are shifted up by the status bar height, matching the status-bar top
        // padding that show() gives the overlay.
        int top = (int) rectF.top - DensityUtils.getStatusBarHeight(mActivity);
        int right = (int) rectF.right;
        int bottom = (int) rectF.bottom - DensityUtils.getStatusBarHeight(mActivity);

        int indicateDirection = hole.getIndicate();
        String describe = hole.getDescribe();

        // dp sizes are converted to px. textHeight is used only to lift the text above the arrow
        // in the bottom layouts; the text view itself wraps its content.
        int textWidth = WidgetUtils.dp2px(mContext, 200);
        int textHeight = WidgetUtils.dp2px(mContext, 25);
        int arrowWidth = WidgetUtils.dp2px(mContext, 40);
        int arrowHeight = WidgetUtils.dp2px(mContext, 86);


        ImageView arrowImg = new ImageView(mActivity);
        //设置图片坐标 需要根据 高亮区域的 top bottom left right 来设置

        if (indicateDirection == INDICATE_DIRECTION_LEFT_TOP) {
            int arraowLeft = right + WidgetUtils.dp2px(mContext, 10);
            int arrowTop = bottom;
            int textLeft = arrowWidth / 2 + arraowLeft - textWidth / 2;
            int textTop = WidgetUtils.dp2px(mContext, 2) + bottom + arrowHeight;

            arrowImg.setImageResource(R.drawable.uikit_guide_arrow_top_left_corner);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(arrowWidth, arrowHeight);
            layoutParams.setMargins(arraowLeft, arrowTop, 0, 0);
            arrowImg.setLayoutParams(layoutParams);
            mGuideView.addView(arrowImg, layoutParams);

            if (!TextUtils.isEmpty(describe)) {
                TextView textView = new TextView(mActivity);
                RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                textLayoutParams.setMargins(textLeft, textTop, 0, 0);
                textView.setLayoutParams(textLayoutParams);
                // The id is the child count plus one at the moment of adding. It is therefore
                // positive and grows as children are added to the overlay.
                textView.setId(mGuideView.getChildCount() + 1);
                textView.setText(describe);
                textView.setTextSize(16);
                textView.setTextColor(Color.WHITE);
                mGuideView.addView(textView, textLayoutParams);
            }

        } else if (indicateDirection == INDICATE_DIRECTION_RIGHT_TOP) {
            // Right-top mirrors left-top: the arrow ends 10 dp left of the hole's left edge, still
            // hangs below the hole, and has the text centred under it.
            int arraowLeft = left - arrowWidth - WidgetUtils.dp2px(mContext, 10);
            int arrowTop = bottom;
            int textLeft = arrowWidth / 2 + arraowLeft - textWidth / 2;
            int textTop = WidgetUtils.dp2px(mContext, 2) + bottom + arrowHeight;

            arrowImg.setImageResource(R.drawable.uikit_guide_arrow_top_right_corner);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(arrowWidth, arrowHeight);
            layoutParams.setMargins(arraowLeft, arrowTop, 0, 0);
            arrowImg.setLayoutParams(layoutParams);
            mGuideView.addView(arrowImg, layoutParams);

            if (!TextUtils.isEmpty(describe)) {
                TextView textView = new TextView(mActivity);
                RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                textLayoutParams.setMargins(textLeft, textTop, 0, 0);
                textView.setLayoutParams(textLayoutParams);
                textView.setId(mGuideView.getChildCount() + 1);
                textView.setText(describe);
                textView.setTextSize(16);
                textView.setTextColor(Color.WHITE);
                mGuideView.addView(textView, textLayoutParams);
            }
        } else if (indicateDirection == INDICATE_DIRECTION_LEFT_BOTTOM) {
            int arraowLeft = right + WidgetUtils.dp2px(mContext, 10);
            // The bottom layouts put the arrow above the hole, with its bottom on the hole's top
            // edge, and reserve textHeight (25 dp) above the arrow for the description.
            int arrowTop = top - arrowHeight;
            int textLeft = arrowWidth / 2 + arraowLeft - textWidth / 2;
            int textTop = top - arrowHeight - textHeight;

            arrowImg.setImageResource(R.drawable.uikit_guide_arrow_lower_left_corner);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(arrowWidth, arrowHeight);
            layoutParams.setMargins(arraowLeft, arrowTop, 0, 0);
            arrowImg.setLayoutParams(layoutParams);
            mGuideView.addView(arrowImg, layoutParams);

            if (!TextUtils.isEmpty(describe)) {
                TextView textView = new TextView(mActivity);
                RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                textLayoutParams.setMargins(textLeft, textTop, 0, 0);
                textView.setLayoutParams(textLayoutParams);
                textView.setId(mGuideView.getChildCount() + 1);
                textView.setText(describe);
                textView.setTextSize(16);
                textView.setTextColor(Color.WHITE);
                mGuideView.addView(textView, textLayoutParams);
            }
        } else { // INDICATE_DIRECTION_RIGHT_BOTTOM

            // Also reached for INDICATE_DIRECTION_NONE and any unknown value. The arrow ends 10 dp
            // left of the hole and sits above it.
            int arraowLeft = left - arrowWidth - WidgetUtils.dp2px(mContext, 10);
            int arrowTop = top - arrowHeight;
            int textLeft = arrowWidth / 2 + arraowLeft - textWidth / 2;
            int textTop = top - arrowHeight - textHeight;

            arrowImg.setImageResource(R.drawable.uikit_guide_arrow_lower_right_corner);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(arrowWidth, arrowHeight);
            layoutParams.setMargins(arraowLeft, arrowTop, 0, 0);
            arrowImg.setLayoutParams(layoutParams);
            mGuideView.addView(arrowImg, layoutParams);

            if (!TextUtils.isEmpty(describe)) {
                TextView textView = new TextView(mActivity);
                RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                textLayoutParams.setMargins(textLeft, textTop, 0, 0);
                textView.setLayoutParams(textLayoutParams);
                textView.setText(describe);
                textView.setTextSize(16);
                textView.setTextColor(Color.WHITE);
                // Only this layout centres the description horizontally within its 200 dp width.
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setId(mGuideView.getChildCount() + 1);
                mGuideView.addView(textView, textLayoutParams);
            }

        }

        return this;
    }

    /**
     * Show guide view.
     */
    public void show() {
        // Acts once per attachment: an overlay that is already attached, or one dropped by
        // remove(), makes this a no-op.
        if (mGuideView != null && mGuideView.getParent() == null) {
            int paddingTop = DensityUtils.getStatusBarHeight(mActivity);
            mGuideView.setPadding(0, paddingTop, 0, 0);
            // Holes go to GuideView before indicators are built, and indicators are added before
            // the overlay is attached.
            mGuideView.setDate(mHoleList);
            // add indication
            for (int i = 0; i < mHoleList.size(); i++) {
                ElementBean holeBean = mHoleList.get(i);
                // Only holes flagged for indication get an arrow. Calling addIndicateImg directly
                // on such a hole as well adds a second arrow.
                if (holeBean.isNeedIndicate()) {
                    addIndicateImg(holeBean);
                }
            }
            // add guide view.
            mParentView.addView(mGuideView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // call back.
            if (mOnGuideChangedListener != null) {
                mOnGuideChangedListener.onShowed();
            }
            // dismiss on tap.
            if (mEveryWhereTouchable) {
                mGuideView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // Any touch dismisses the overlay; returning false leaves the event
                        // unconsumed.
                        remove();
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Remove guide view.
     */
    public void remove() {
        if (mGuideView != null && mGuideView.getParent() != null) {
            // recycler() runs while the overlay is still attached. Clearing mGuideView afterwards
            // turns later show() and remove() calls into no-ops, so a new GuideIndicate is needed
            // to show again.
            mGuideView.recycler();
            ((ViewGroup) mGuideView.getParent()).removeView(mGuideView);
            mGuideView = null;
            // call back.
            if (mOnGuideChangedListener != null) {
                mOnGuideChangedListener.onRemoved();
            }
        }
    }

    /**
     * Sets everywhere touchable.
     */
    public GuideIndicate setEveryWhereTouchable(boolean everyWhereTouchable) {
        // Must be called before show() to take effect.
        mEveryWhereTouchable = everyWhereTouchable;
        return this;
    }

    /**
     * The interface On guide changed listener.
     */
    public interface OnGuideChangedListener {
        /**
         * On showed.
         */
        void onShowed();

        /**
         * On removed.
         */
        void onRemoved();
    }

    public void setOnGuideChangedListener(OnGuideChangedListener onGuideChangedListener) {
        mOnGuideChangedListener = onGuideChangedListener;
    }

}
