/*
 * Shows a ForumInputView inside a dialog pinned to the bottom of the screen, with no title and no
 * dimming, for typing comments and replies. Text and voice sends from the view are passed on to an
 * OnForumInputListener. Both constructors store the host activity, and the fragment when there is
 * one, before initViews runs: the input view is built from mActivity and initialized against the
 * fragment if one was given. Most public methods hand off to the inner view. dismiss first closes
 * the view's panels and hides the soft keyboard.
 */
package com.taltevo.android.oa.workreport.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.forum.widget.ForumInputView;
import com.taltevo.android.sdk.widget.expression.SmileyUtils;
import com.taltevo.android.tools.DensityUtils;

import java.util.List;

/**
 * 评论及帖子回复的输入框，调用接口相同，参考 {@link ForumInputView}
 */

public class WorkReportForumInputDialog extends Dialog {
    private ForumInputView mInputView;
    private Activity mActivity;
    private BaseFragment mFragment;
    private View mView;
    private OnForumInputListener mOnForumInputListener;

    public WorkReportForumInputDialog(BaseFragmentActivity activity, View view) {
        super(activity);
        // mActivity must be set before initViews, which builds the input view from it.
        mActivity = activity;
        this.mView = view;
        this.initViews();
    }

    public WorkReportForumInputDialog(BaseFragment fragment, View view) {
        super(fragment.getContext());
        this.mFragment = fragment;
        this.mActivity = fragment.getActivity();
        this.mView = view;
        this.initViews();
    }

    private void initViews() {
        // Sets gravity to BOTTOM with zero offsets, so the dialog sits at the bottom edge until y
        // is changed.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.x = 0; // 新位置X坐标
        layoutParams.y = 0; // 新位置Y坐标
        layoutParams.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(layoutParams);
        setCanceledOnTouchOutside(true); // 外部点击取消

        Window window = this.getWindow();
        // requestFeature has to run before setContentView below, or Android throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(R.drawable.shape_transparent);
        // 背景色的不透明度
        window.setDimAmount(0f);
        // The anonymous subclass reroutes the view's send actions to mOnForumInputListener. When
        // no listener is set, a send is silently dropped.
        mInputView = new ForumInputView(mActivity) {
            @Override
            public void sendText() {
                if (null != mOnForumInputListener) {
                    // The text is read when the user sends, so it matches what is in the box at
                    // that moment.
                    mOnForumInputListener.sendText(mInputView.getTextContent());
                }
            }

            @Override
            public void sendRecord(String recordPath, int recordTime) {
                if (null != mOnForumInputListener) {
                    mOnForumInputListener.sendRecord(recordPath, recordTime);
                }
            }
        };
        if (null != mFragment) {
            mInputView.init(mFragment, mView, TaltevoApp.getPlayVoice(), false);
        } else {
            mInputView.init(mActivity, mView, TaltevoApp.getPlayVoice(), false);
        }

        mInputView.setEditHintText(mActivity.getString(R.string.write_comment_hint));
        // A very large minimum width makes the view ask for all the width the dialog window can
        // give it.
        mInputView.setMinimumWidth(10000);
        setContentView(mInputView);
    }

    public String getTextContent() {
        return mInputView.getTextContent();
    }

    /**
     * Replaces the text, focuses the field and puts the caret at the end. For example, "abc"
     * leaves the caret at index 3.
     */
    public void setTextContent(CharSequence text) {
        mInputView.getEditText().setText(text);
        mInputView.getEditText().setFocusable(true);
        mInputView.getEditText().requestFocus();
        mInputView.getEditText().setSelection(mInputView.getEditText().length());
    }

    /**
     * 清除输入框
     * @param hint 输入框提示文字
     */
    public void clearInput(String hint) {
        mInputView.clearTextContent(hint);
    }

    /**
     * 清除图片
     */
    public void clearPreviewImg(){
        mInputView.clearPreviewImg();
    }

    /**
     * 获取相机图片地址
     */
    public String getCameraPicturePath(){
        // Reads the camera path straight from the input view's attachment view field.
        return mInputView.mConversationAttachView.getCameraPicturePath();
    }

    public OnForumInputListener getOnForumInputListener() {
        return mOnForumInputListener;
    }

    public void setOnForumInputListener(OnForumInputListener onForumInputListener) {
        this.mOnForumInputListener = onForumInputListener;
    }

    /**
     * Works out how far to lift the bottom-anchored dialog so it rests on the keyboard: y = root
     * height − visible frame bottom − navigation bar height. For example, with a root of 1920, a
     * visible bottom of 1100 and a bar of 120, y = 700. With the keyboard hidden and the frame
     * bottom at 1800, y = 0.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            WindowManager.LayoutParams layoutParams =  getWindow().getAttributes();
            // 计算布局可视高度的变化，设置输入框紧贴键盘
            Rect r = new Rect();
            mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int screenHeight = mActivity.getWindow().getDecorView().getRootView().getHeight();

            layoutParams.y = screenHeight - r.bottom - DensityUtils.getNavigationBarHeight(mActivity);
            onWindowAttributesChanged(layoutParams);
        }
    };

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // The input view is collapsed and the keyboard hidden while the dialog is still showing.
        // Only after that does super.dismiss remove the window.
        needInput(false);
        super.dismiss();
    }

    /**
     * With false, the function key panels are hidden and the input is reset. The keyboard is
     * hidden only when SmileyUtils reports that it is shown.
     */
    private void needInput(boolean need) {
        if (need) {
            SmileyUtils.showKeyBoard(mActivity, mInputView.mEtContent);
        } else {
            mInputView.hideAll();
            mInputView.inputRevert();
            if (SmileyUtils.isKeyBoardShow(mActivity)) {
                SmileyUtils.hideSoftInput(mActivity, mInputView.mEtContent);
            }
        }
    }

    /**
     * Receives what the user sends from the dialog. Text arrives as the current content, and a
     * recording as a file path plus its duration.
     */
    public interface OnForumInputListener {
        void sendText(String text);

        void sendRecord(String recordPath, int recordTime);
    }

    /**
     * 显示键盘
     */
    public void showKeyBoard() {
        SmileyUtils.showKeyBoard(mActivity, mInputView.mEtContent);
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyBoard() {
        SmileyUtils.hideSoftInput(mActivity, mInputView.mEtContent);
    }

    /**
     * 隐藏表情、图片等功能键
     */
    public void inputHideAll(){
        if (mInputView != null) {
            mInputView.hideAll();
        }
    }

    /**
     * 显示表情、图片等功能键
     */
    public void inputRevert(){
        if (mInputView != null) {
            mInputView.inputRevert();
        }
    }

    /**聚焦到当前输入框**/
    public void setFocusEdit() {
        if (mInputView != null) {
            mInputView.setFocus();
        }
    }

    //******************* public image operation *******************//
    public void showPreviewImg(List<String> paths) {
        if (mInputView != null) {
            mInputView.showPreviewImg(paths);
        }
    }

    public List<String> getImgPaths(){
        // Returns null rather than an empty list when there is no input view.
        return mInputView != null ?  mInputView.getImgPaths() : null;
    }

    //******************* /public image operation *******************//

    public EditText getEditText(){

        return mInputView.getEditText();
    }


}
