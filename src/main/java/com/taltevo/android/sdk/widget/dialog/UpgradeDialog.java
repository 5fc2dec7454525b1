/*
 * Shows a centered, title-less dialog with HTML content text, a progress bar with a percent label,
 * and a confirm/cancel button row; each button reports to an optional listener and then dismisses
 * the dialog. Every constructor ends in initContent, which looks up the views that all setters
 * use, so setters work only after construction. Callers feed progress through setProgress, which
 * clamps to 0–100, and use setBtnHidden to switch between showing the button row and showing the
 * percent label.
 */
package com.taltevo.android.sdk.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;

public class UpgradeDialog extends Dialog {

    public interface OnConfirmClickedListener {
        void onConfirmClicked();

        void onCancelClicked();

    }

    public TextView tvContent;
    public TextView tvCancel;
    public TextView tvConfirm;
    public TextView tvProgress;
    public ProgressBar progressBar;


    /**
     * Read once by initContent, so only the constructor that takes this flag, which sets it before
     * calling initContent, can left-align the content.
     */
    private boolean mIsLeftCenter = false;
    private OnConfirmClickedListener mListener;

    private LinearLayout btnLinear;

    private String mContent;

    public UpgradeDialog(Context context, String aContent, OnConfirmClickedListener aListener) {
        super(context);
        mContent = aContent;
        mListener = aListener;
        initContent();
    }

    public UpgradeDialog(Context context,String aContent,
                               boolean isLeftCenter, OnConfirmClickedListener aListener){
        super(context);
        mContent = aContent;
        mListener = aListener;
        this.mIsLeftCenter = isLeftCenter;
        initContent();
    }

    /**
     * Resolves the string resource and delegates, so content built this way always keeps the
     * layout's default gravity.
     */
    public UpgradeDialog(Context context, int aContent, OnConfirmClickedListener aListener) {
        this(context, context.getResources().getString(aContent), aListener);
    }

    /**
     * Window setup comes first because requestFeature must be called before setContentView or
     * Android throws; the transparent background replaces the default dialog window background.
     */
    private void initContent() {
        final WindowManager.LayoutParams windowLayoutParams = getWindow().getAttributes();
        windowLayoutParams.gravity = Gravity.CENTER;
        Window window = getWindow();

        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(R.color.bg_transparent);
        onWindowAttributesChanged(windowLayoutParams);
        // Touching outside dismisses the dialog without calling either listener method.
        setCanceledOnTouchOutside(true);

        setContentView(R.layout.dialog_upgrade);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tvContent = (TextView) findViewById(R.id.waiting_dialog_content);
        tvProgress = (TextView) findViewById(R.id.show_progress);
        tvCancel = (TextView) findViewById(R.id.dialog_prompt_cancel);
        tvConfirm = (TextView) findViewById(R.id.dialog_prompt_confirm);
        btnLinear = (LinearLayout) findViewById(R.id.btn_linear);

        if(mIsLeftCenter){
            tvContent.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        // Empty content hides the text view; otherwise the string is parsed as HTML, so markup
        // such as bold or line-break tags renders rather than showing as text.
        if(Utils.isNullString(mContent)) {
            tvContent.setVisibility(View.GONE);
        }else{
            tvContent.setText(Html.fromHtml(mContent));
        }

        tvCancel.setOnClickListener(mMildClickListener);
        tvConfirm.setOnClickListener(mMildClickListener);
    }

    /**
     * Out-of-range values are clamped rather than ignored: 42 shows 42%, −5 shows 0% and 150 shows
     * 100%, and the bar and label always agree.
     */
    public void setProgress(int progress){
        if(progress >= 0 && progress <= 100) {
            progressBar.setProgress(progress);
            tvProgress.setText(progress + "%");
        }else if(progress < 0){
            progressBar.setProgress(0);
            tvProgress.setText("0%");
        }else if(progress > 100){
            progressBar.setProgress(100);
            tvProgress.setText("100%");
        }
    }

    /**
     * A true argument shows the button row and makes the percent label invisible; false does the
     * reverse. INVISIBLE keeps each view's space, so the dialog does not resize when switching.
     */
    public void setBtnHidden(boolean isShowBtn) {
        if(isShowBtn){
            btnLinear.setVisibility(View.VISIBLE);
            tvProgress.setVisibility(View.INVISIBLE);
        }else{
            btnLinear.setVisibility(View.INVISIBLE);
            tvProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Text is set as-is, not parsed as HTML as in the constructor; null leaves the current text.
     */
    public void setContent(String content){
        if(content != null) {
            tvContent.setText(content);
        }
    }

    /**
     * Dispatches by view id; the listener callback runs before dismiss, and a null listener still
     * lets either button close the dialog.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            if (v.getId() == R.id.dialog_prompt_confirm) {
                if (mListener != null) {
                    mListener.onConfirmClicked();
                }
                dismiss();
            } else if (v.getId() == R.id.dialog_prompt_cancel) {
                if (mListener != null) {
                    mListener.onCancelClicked();
                }
                dismiss();
            }
        }
    };

    /**
     * A highlighted label uses the app's blue, otherwise the sdk module's grey, so the two colors
     * come from different R classes.
     */
    public void setConfirmHint(String string, boolean isHighLight){
        tvConfirm.setText(string);
        if(isHighLight){
            tvConfirm.setTextColor(ContextCompat.getColor(getContext(), R.color.text_blue));
        }else {
            tvConfirm.setTextColor(ContextCompat.getColor(getContext(), com.taltevo.android.sdk.R.color.text_grey));
        }
    }
    /**
     * Same coloring rule as setConfirmHint, applied to the cancel label.
     */
    public void setCancelHint(String string, boolean isHighLight){
        tvCancel.setText(string);
        if(isHighLight){
            tvCancel.setTextColor(ContextCompat.getColor(getContext(), R.color.text_blue));
        }else {
            tvCancel.setTextColor(ContextCompat.getColor(getContext(), com.taltevo.android.sdk.R.color.text_grey));
        }
    }

    public void setContentGravity(int gravity){
        tvContent.setGravity(gravity);
    }

}
