/*
 * Shows a horizontal strip of picked-item avatars with a confirm button whose label carries the
 * current pick count. Each avatar is tagged with the caller's object, and removal finds the avatar
 * again by that tag, so the tag object acts as the item's key. Tapping an avatar removes it and
 * reports onDelElement, the public delElement removes without a callback, and tapping confirm
 * reports onConfirm. After each add or delete, the child count drives updateConfirmView, which
 * sets the label and, in only-show-on-selected mode, hides the whole bar when nothing is picked.
 */
package com.taltevo.android.contacts.widget.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;

/**
 * 选中的联系人展示条
 */
public class PickResultBarView {

    private static int neChoosenContainerLayout = R.layout.ne_choosen_container;
    private static int containerLayoutId = R.id.container_layout;
    private String TAG_DEFAULT = "default";
    private int defaultImage = R.drawable.default_avatar_person;
    private Context mContext;
    private View mView;
    private LinearLayout mContainerLayout;
    private HorizontalScrollView mLayoutHorizontalScrollView;
    private TextView mTvConfirm;
    private OnPickBarListener mOnPickBarListener;
    /**
     * Custom label used in place of the button_confirm string. The count suffix is appended to
     * whichever label is active.
     */
    private String mComfirmBottonText;
    private boolean mOnlyShowOnSelected;


    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.tv_confirm:
                    if (mOnPickBarListener != null) {
                        mOnPickBarListener.onConfirm();
                    }
                    break;
            }
        }
    };

    public PickResultBarView(Context context) {
        mContext = context;
        // initViews must run first because initListeners attaches to mTvConfirm, which initViews
        // looks up.
        initViews();
        initListeners();
    }

    public View getView() {
        return mView;
    }

    private void initViews() {
        mView = LayoutInflater.from(mContext).inflate(neChoosenContainerLayout, null);

        mLayoutHorizontalScrollView = (HorizontalScrollView) mView.findViewById(R.id.layout_horizontalscrollview);
        mContainerLayout = (LinearLayout) mView.findViewById(containerLayoutId);
        mTvConfirm = (TextView) mView.findViewById(R.id.tv_confirm);
        addDefaultItem();
        // Starts the label without a count. mOnlyShowOnSelected is still false at this point, so
        // the bar stays visible.
        updateConfirmView(0);
    }

    private void initListeners() {
        mTvConfirm.setOnClickListener(mMildClickListener);
    }

    private void addDefaultItem() {
    }

    private void setImageView(NetworkImageView imageView, final Object object, String loadingImage, int bgColor, int defaultImage) {
        // A defaultImage of 0 falls back to the class's default person avatar.
        RequestManager.applyPortrait(imageView, bgColor, (defaultImage == 0) ? this.defaultImage : defaultImage, loadingImage);
        // Each avatar is a square of the contacts avatar height, with equal left and right
        // margins.
        int size = TaltevoApp.getContext().getResources().getDimensionPixelSize(R.dimen.contacts_avatar_height);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.conversation_transmit_image_margin);
        lp.setMargins(margin, 0, margin, 0);
        imageView.setLayoutParams(lp);
        imageView.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                delElement(object, true);
            }
        });
        // The tag set here is the key that delElement later searches for.
        imageView.setTag(object);
    }

    private void updateConfirmView(int count) {
        //更新“确认”Button的样式
        if (count >= 0) {
            // A count of 0 also takes this branch, so the button stays enabled and themed even
            // with nothing picked.
            mTvConfirm.setEnabled(true);
            mTvConfirm.setBackgroundColor(ContextCompat.getColor(TaltevoApp.getContext(), R.color.sdk_color_theme));
        } else {
            mTvConfirm.setEnabled(false);
            mTvConfirm.setBackgroundColor(ContextCompat.getColor(TaltevoApp.getContext(), R.color.bg_green_transparent));
        }

        //更新“确认”Button的显示字段
        //有选中才显示，且如果mOnlyShowOnSelected为true，则 0 选中时隐藏该区域
        if (count > 0) {
            // A positive count re-shows a bar that only-show-on-selected mode or hide() left
            // hidden.
            if (mView.getVisibility() != View.VISIBLE) {
                mView.setVisibility(View.VISIBLE);
            }
            // For example, count 3 with no custom text gives the button_confirm string followed by
            // (3), and with custom text Send it becomes Send(3).
            if (Utils.isNullString(mComfirmBottonText)) {
                mTvConfirm.setText(TaltevoApp.getContext().getResources().getString(R.string.button_confirm) + "" + "(" + count + ")");
            } else {
                mTvConfirm.setText(mComfirmBottonText + "" + "(" + count + ")");
            }
        } else {
            if (mOnlyShowOnSelected) {
                mView.setVisibility(View.GONE);
            } else {
                if (Utils.isNullString(mComfirmBottonText)) {
                    mTvConfirm.setText(TaltevoApp.getContext().getResources().getString(R.string.button_confirm));
                } else {
                    mTvConfirm.setText(mComfirmBottonText);
                }
            }
        }
    }

    public void setOnPickBarListener(OnPickBarListener onConfirmListener) {
        this.mOnPickBarListener = onConfirmListener;
    }

    /**
     * @param elementTag    需要设置Tag的Object对象
     * @param loadingImage  需要加载的头像网络地址
     * @param bgColor       头像背景色
     * @param defaultImage  传0时使用默认头像
     */
    public void addElement(Object elementTag, String loadingImage, int bgColor, int defaultImage) {
        // A null tag is ignored. Adding the same tag twice creates two avatars, and each delete
        // then removes only the first one found.
        if (elementTag != null) {

            CircleImageView image = (CircleImageView) LayoutInflater.from(mContext).inflate(R.layout.merge_image_view, null);
            image.setConfig(new NetworkImageView.Config(1));

            setImageView(image, elementTag, loadingImage, bgColor, defaultImage);
            mContainerLayout.addView(image);

            // Any child tagged with the default marker is removed so it does not count toward the
            // picked total passed to updateConfirmView.
            View view = mContainerLayout.findViewWithTag(TAG_DEFAULT);
            if (view != null) {
                mContainerLayout.removeView(view);
            }
            updateConfirmView(mContainerLayout.getChildCount());
        }
    }

    private void delElement(Object object, boolean needCallback) {
        // findViewWithTag matches the tag by equals, so the object must equal the one passed to
        // addElement. An unknown object does nothing, with no label update and no callback.
        View itemView = mContainerLayout.findViewWithTag(object);
        if (itemView != null) {
            mContainerLayout.removeView(itemView);

            int count = mContainerLayout.getChildCount();
            updateConfirmView(count);

            // addDefaultItem has an empty body, so an emptied strip stays empty.
            if (count == 0) {
                addDefaultItem();
            }

            if (mOnPickBarListener != null && needCallback) {
                mOnPickBarListener.onDelElement(object);
            }
        }
    }

    public void delElement(Object object) {
        delElement(object, false);
    }


    public void clearElements() {
        // Unlike delElement, this updates neither the label nor the visibility and sends no
        // callback, so the button keeps its old count until the next add or delete.
        mContainerLayout.removeAllViews();
    }

    public void show() {
        mView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mView.setVisibility(View.GONE);
    }

    public void setComfirmBottonText(String text) {
        // The text is shown at once without a count, and the next count update appends one.
        mTvConfirm.setText(text);
        mComfirmBottonText = text;
    }

    public void setComfirmBottonWidth(int width) {
        ViewGroup.LayoutParams layoutParams = mTvConfirm.getLayoutParams();
        layoutParams.width = width;
        mTvConfirm.setLayoutParams(layoutParams);
    }

    /**
     * 只有选中了才显示该控件
     * @param onlyShowOnSelected
     */
    public void setOnlyShowOnSelected(boolean onlyShowOnSelected) {
        this.mOnlyShowOnSelected = onlyShowOnSelected;
        // The bar is hidden or shown immediately regardless of the current count, and a later add
        // re-shows it.
        if (mOnlyShowOnSelected) {
            mView.setVisibility(View.GONE);
        } else {
            mView.setVisibility(View.VISIBLE);
        }
    }

    public interface OnPickBarListener {
        public void onConfirm();

        public void onDelElement(Object object);
    }

}
