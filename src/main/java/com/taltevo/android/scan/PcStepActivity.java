/*
 * Base screen for a step in which the user is given a link to open on a computer and then a scan
 * button. Subclasses supply the link icon, the link text and what the scan button does. initView
 * adds a "close" text button to the toolbar and shows the link inside a formatted string. That
 * link is a clickable span that copies it to the clipboard and confirms with a dialog. The scan
 * button calls the subclass hook, and finish plays a closing animation.
 */
package com.taltevo.android.scan;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;

public abstract class PcStepActivity extends BaseFragmentActivity {

    private Toolbar mToolbar;
    private ImageView mIcLink;
    private TextView mTvPcLink;
    private TextView mBtnScan;
    private String mLinkStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_layout);
        initView();
    }


    /**
     * Called from onCreate only after setContentView, because every findViewById here depends on
     * that layout.
     */
    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Title, home icon and up arrow are hidden and elevation is set to 0, so the close text
        // added below is the only toolbar item.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setElevation(0);
        TextView closeTv = new TextView(PcStepActivity.this);
        closeTv.setTextAppearance(this, R.style.Sdk_TextAppearance_Black_Light_Large);
        closeTv.setText("关闭");
        closeTv.setGravity(Gravity.CENTER);
        closeTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // Closing goes through the overridden finish, so the close button also plays the custom
        // exit animation.
        closeTv.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                finish();
            }
        });
        mToolbar.addView(closeTv);

        mIcLink = (ImageView) findViewById(R.id.ic_link);
        // A result of 0 means the subclass has no icon, and the image from the layout is kept.
        if(getIcLinkRes() != 0){
            mIcLink.setImageResource(getIcLinkRes());
        }
        mTvPcLink = (TextView) findViewById(R.id.tv_pc_link);
        // Held in a field because the span's click handler reads it later to copy and to display
        // it.
        mLinkStr = getLinkStr();
        // When Utils.isNullString reports the link as missing, the text view keeps its layout text
        // and no clickable span is added.
        if(!Utils.isNullString(mLinkStr)){
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getString(R.string.pc_upload_link, mLinkStr));
            // The clickable range starts at the first place the link appears in the formatted text
            // and runs to its end. For example, with 30 characters and the link at index 10,
            // characters 10 to 29 respond to taps, including any text the format puts after the
            // link.
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // Only the raw link is copied, not the surrounding sentence. The dialog then
                    // shows it, and its single button just closes the dialog.
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("Label",mLinkStr);
                    cmb.setPrimaryClip(clipData);
                    AlertDialog alertDialog = new AlertDialog.Builder(PcStepActivity.this)
                            .setTitle("链接复制成功")
                            .setMessage(mLinkStr)
                            .setPositiveButton(R.string.known, null)
                            .create();
                    alertDialog.show();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Draws the link in sdk_color_099 and removes the default underline that a
                    // ClickableSpan would otherwise get.
                    ds.setColor(getResources().getColor(R.color.sdk_color_099));
                    ds.setUnderlineText(false);
                }
            }, spannableStringBuilder.toString().indexOf(mLinkStr), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvPcLink.setText(spannableStringBuilder);
            // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan.
            mTvPcLink.setMovementMethod(LinkMovementMethod.getInstance());
        }

        mBtnScan = (TextView) findViewById(R.id.btn_scan);
        // Each click is handed to the subclass through onBtnScanClick.
        mBtnScan.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                onBtnScanClick();
            }
        });
    }

    @Override
    public void finish() {
        // The transition override comes after super.finish, so every way of leaving uses the
        // close-enter and bottom-out animations instead of the default.
        super.finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.dialog_bottom_out);
    }

    /**
     * Return 0 to keep the layout's icon. A missing link skips the span, and onBtnScanClick runs
     * on each scan-button click.
     */
    protected abstract int getIcLinkRes();
    protected abstract String getLinkStr();
    protected abstract void onBtnScanClick();
}
