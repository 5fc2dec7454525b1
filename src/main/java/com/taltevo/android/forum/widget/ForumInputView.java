/*
 * A chat-style input bar with a text box, an expression panel, an attachment panel, a
 * voice-recording panel and a single-image preview, all opening in the space below the text field.
 * A subclass supplies sendText and sendRecord, and a host must call one of the init overloads
 * after inflation, because the child views, keyboard service and listeners are bound only there.
 * One click listener routes every button tap. Boolean flags track whether the expression and
 * attach buttons will open or close their panel next, and recordFlag and playFlag drive a record,
 * stop, play and replay cycle on the record button. During playback a Handler loop steps a
 * circular progress bar.
 */
package com.taltevo.android.forum.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.message.conversation.ui.ConversationAttachView;
import com.taltevo.android.sdk.widget.CircleProgressBarView;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.expression.ExpressionView;
import com.taltevo.android.sdk.widget.expression.SmileyUtils;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.support.audio.PlayVoice;
import com.taltevo.android.support.audio.RecordButton;
import com.taltevo.android.support.audio.VoAACRecorder;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public abstract class ForumInputView extends LinearLayout implements TextView.OnEditorActionListener {
    public RecordButton mBtnRecord;
    public EditText mEtContent;
    public ImageButton mIBtnOthers;
    public ImageButton mIBtnExpression;
    public LinearLayout mLlOthers;
    public RelativeLayout mLlRecord;
    public Chronometer mChronometer;
    public LinearLayout mLlRecordFunctions;
    public Button mCancelButton;
    public Button mSendButton;
    public FrameLayout mFrameLayout;
    public ExpressionView mExpressionView;
    public ConversationAttachView mConversationAttachView;
    private Activity mActivity;
    private BaseFragment mFragment;
    private View mLayoutInputBarRight;
    private View mLayoutEdit;
    private InputMethodManager inputMethodManager;
    /**
     * Index of the next playback progress step; playCircleBar resets it to 0 and the Handler ends
     * the loop once it reaches 101.
     */
    private int mProgressCount;
    private CircleProgressBarView mBarView;
    /**
     * Record button cycle: RECORD_STATE_START, then RECORD_STATE_STOP, then RECORD_STATE_PLAY;
     * recordRevert sets it back to START.
     */
    public int recordFlag = 1;
    public int playFlag = 1;
    /**
     * True means the next tap on the expression button opens its panel; false means the panel is
     * open and the tap returns to the keyboard. mAttachFlag works the same way for the attach
     * button.
     */
    public boolean mExpressionFlag = true;
    public boolean mAttachFlag = true;
    private boolean recordMode = true;
    public static final int RECORD_STATE_START = 0x1;
    public static final int RECORD_STATE_STOP = 0x2;
    public static final int RECORD_STATE_PLAY = 0x3;
    public static final int PLAY_STATE_START = 0x1;
    public static final int PLAY_STATE_STOP = 0x2;
    private PlayVoice mPlayVoice;
    private ImageButton mBtnDeletePreview;
    private FrameLayout mLayoutPreviewImg;
    private NetworkImageView mIvPreviewImg;
    private View mView;
    /**
     * Drives the playback progress bar. Each message sets the bar to msg.what and schedules the
     * next index, so handling message k finds mProgressCount at k+1. Message 100 therefore sees
     * 101, which resets the bar and re-enables send and cancel. Setting mBarView to null stops the
     * chain, because a pending message then does nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(mBarView != null) {
                if(mProgressCount == 101) {
                    mBarView.setProgress(0);
                    mBtnRecord.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.theme_recording_stop_btn));
                    playFlag = PLAY_STATE_START;

                    mSendButton.setClickable(true);
                    mCancelButton.setClickable(true);
                    mSendButton.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_theme_white));
                    mCancelButton.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_theme_white));
                } else {
                    mBarView.setProgress(msg.what);
                    // Each step waits one hundredth of the audio duration, so about 100 steps fill
                    // the bar over the clip; for a duration of 5000 the delay is 50 per step.
                    mHandler.sendEmptyMessageDelayed(mProgressCount++, mPlayVoice.getAudioDuration()/100);
                }
            }
            super.handleMessage(msg);
        }
    };
    private List<String> mImgPaths = new ArrayList<>();
    /**
     * MildClickListener is the base here; every clickable child registered in initListener routes
     * its taps to this one method by view id.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            if (v.getId() == R.id.ibtn_forum_input_attach) {//点击加号
                // Opening the attach panel first hides the keyboard and the other two panels, then
                // shows the panel 200 ms later through the same Handler used for progress. Inside
                // that delayed step the expression button is reset, so only one panel counts as
                // open.
                if (mAttachFlag) {
                    closeSoft();
                    isShowSmileyPicker(false);
                    isShowRecord(false);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isShowOthers(true);
                            mIBtnOthers.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.selector_keyboard_circle));
                            mAttachFlag = false;
                            mIBtnExpression.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.selector_expression_black));
                            mExpressionFlag = true;
                        }
                    }, 200);
                } else {
                    // Closing the panel hides every panel, toggles the soft keyboard back and
                    // focuses the text box; the focus listener then runs hideAll and inputRevert
                    // as well.
                    hideAll();
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    mEtContent.requestFocus();
                    mIBtnOthers.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.selector_edittext_attach));
                    mAttachFlag = true;

                    mIBtnExpression.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.selector_expression_black));
                    mExpressionFlag = true;
                }
            } else if (v.getId() == R.id.ibtn_forum_input_expression) {//点击表情
                // Mirrors the attach branch with the panels swapped: the expression panel appears
                // after the same 200 ms delay, and the attach button is reset.
                if (mExpressionFlag) {
                    closeSoft();
                    isShowOthers(false);
                    isShowRecord(false);

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isShowSmileyPicker(true);
                            mIBtnExpression.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.selector_keyboard_circle));
                            mExpressionFlag = false;
                            mIBtnOthers.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.selector_edittext_attach));
                            mAttachFlag = true;
                        }
                    }, 200);
                } else {
                    hideAll();
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    mEtContent.requestFocus();

                    mIBtnExpression.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.selector_expression_black));
                    mExpressionFlag = true;

                    mIBtnOthers.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.selector_edittext_attach));
                    mAttachFlag = true;
                }
            } else if (v.getId() == R.id.btn_record) {//点击录音按键开始录音，点击停止后播放
                // Record button state machine. The first tap locks the other inputs and starts
                // recording and the chronometer. The second tap finishes the recording and stops
                // the timer. Later taps alternate between playing the clip and stopping playback.
                switch (recordFlag){
                    case RECORD_STATE_START:
                        setButtonState(false);
                        mBtnRecord.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.theme_recording_btn));
                        recordFlag = RECORD_STATE_STOP;
                        mBtnRecord.initDialogAndStartRecord();

                        mChronometer.setFormat("%s");
                        mChronometer.setBase(SystemClock.elapsedRealtime());
                        mChronometer.start();
                        break;
                    case RECORD_STATE_STOP:
                        mBtnRecord.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.theme_recording_stop_btn));
                        recordFlag = RECORD_STATE_PLAY;
                        // finishRecord receives this view; the record functions row stays
                        // INVISIBLE (set by recordRevert) until PLAY_STATE_STOP shows it.
                        mBtnRecord.finishRecord(ForumInputView.this);
                        mChronometer.stop();
                        break;
                    case RECORD_STATE_PLAY:
                        switch (playFlag) {
                            case PLAY_STATE_START:
                                mBtnRecord.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.theme_recording_btn));
                                playFlag = PLAY_STATE_STOP;
                                mPlayVoice.play(mBtnRecord.getAudioPath(), v, null);
                                playCircleBar();
                                break;
                            // Stopping playback removes the progress bar and nulls mBarView, which
                            // ends any pending Handler steps. It also re-enables send and cancel
                            // before stopping the player.
                            case PLAY_STATE_STOP:
                                mFrameLayout.removeAllViews();
                                mBarView = null;

                                mSendButton.setClickable(true);
                                mCancelButton.setClickable(true);
                                mSendButton.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_theme_white));
                                mCancelButton.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_theme_white));

                                mLlRecordFunctions.setVisibility(View.VISIBLE);
                                mBtnRecord.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.theme_recording_stop_btn));
                                playFlag = PLAY_STATE_START;
                                mPlayVoice.stopPlay();
                                break;
                        }
                        break;
                }
            } else if (v.getId() == R.id.btn_record_send) {//点击发送录音
                mPlayVoice.stopPlay();
                setButtonState(true);
                inputRevert();
                // The cast binds before the division, so the interval is truncated to whole units
                // of 1000; an interval of 3900 gives 3.
                sendRecord(mBtnRecord.getAudioPath(), (int)mBtnRecord.getIntervalTime()/1000);
                isShowRecord(false);
            } else if (v.getId() == R.id.btn_record_cancel) {//点击取消录音
                mPlayVoice.stopPlay();
                setButtonState(true);
                // Cancelling discards the recording and resets the button and timer; unlike send,
                // the record panel stays visible.
                mBtnRecord.cancelRecord();
                recordRevert();
            } else if (v.getId() == R.id.ibtn_delete_preview) {
                clearPreviewImg();
            }
        }
    };
    private Context mContext;

    /**********************************************
                        初始化
     **********************************************/
    //必须实现的构造方法
    public ForumInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Both constructors inflate the same layout into this view; child lookups wait until init.
        LayoutInflater.from(context).inflate(R.layout.forum_input_bar,this);
    }

    //必须实现的构造方法
    public ForumInputView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.forum_input_bar,this);
    }

    /**
     * Must run before any other public method, since initView reads mActivity and initListener
     * needs the views found by initView. The caller's view is disabled and re-enabled alongside
     * the input in setButtonState.
     */
    public void init(Activity activity, View view, PlayVoice voice, boolean recordMode) {
        this.mView = view;
        this.mPlayVoice = voice;
        this.mActivity = activity;
        this.recordMode = recordMode;

        inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
        initListener();
    }

    /**
     * Same as the Activity overload, but the activity comes from the fragment, and the fragment is
     * also handed to the attachment view. It should be called while the fragment is attached to an
     * activity.
     */
    public void init(BaseFragment fragment, View view, PlayVoice voice, boolean recordMode) {
        this.mView = view;
        this.mPlayVoice = voice;
        this.mFragment = fragment;
        this.mActivity = fragment.getActivity();
        this.recordMode = recordMode;

        inputMethodManager = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
        initListener();
    }

    private void initView() {
        mEtContent = (EditText) findViewById(R.id.et_forum_input_content);
        mEtContent.setOnEditorActionListener(this);
        mEtContent.setHorizontallyScrolling(false);
        mEtContent.setMaxLines(4);//自己设置你输入框行数

        mIBtnOthers = (ImageButton) findViewById(R.id.ibtn_forum_input_attach);
        mIBtnExpression = (ImageButton) findViewById(R.id.ibtn_forum_input_expression);

        //Expression view
        mExpressionView = (ExpressionView) findViewById(R.id.expression_view);
        // The expression panel is widened to the full display width before it recalculates its
        // height.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mExpressionView.getLayoutParams();
        params.width = WidgetUtils.displayWidth(mContext);
        mExpressionView.updateLayoutHeight();
        mExpressionView.setHandleEditTextView(mEtContent);

        //Attachment view
        mLlOthers = (LinearLayout) findViewById(R.id.ll_forum_others);
        // The attachment grid is built in code and added to mLlOthers, sharing the text box as its
        // target.
        mConversationAttachView = new ConversationAttachView(mContext);
        mConversationAttachView.attachActivity(mActivity);
        mConversationAttachView.attachFragment(mFragment);
        mConversationAttachView.setHandleView(mEtContent);
        mConversationAttachView.setItemVisibility(false);
        mLlOthers.addView(mConversationAttachView);

        //Voice view
        mLlRecord = (RelativeLayout) findViewById(R.id.conversation_rl_record);
        // The record panel starts hidden, and recorded files are saved under the voice directory
        // from FileManager.
        mLlRecord.setVisibility(GONE);
        mChronometer = (Chronometer) findViewById(R.id.chronometer_record);
        mBtnRecord = (RecordButton) findViewById(R.id.btn_record);
        mBtnRecord.setSaveDirPath(FileManager.getVoiceFileDir(mContext).getAbsolutePath());

        mLlRecordFunctions = (LinearLayout) findViewById(R.id.record_ll_functions);
        mCancelButton = (Button) findViewById(R.id.btn_record_cancel);
        mSendButton = (Button) findViewById(R.id.btn_record_send);
        mFrameLayout = (FrameLayout) findViewById(R.id.record_fl_progress_bar);

        //preview img
        mLayoutPreviewImg = (FrameLayout) findViewById(R.id.layout_preview_img);
        mBtnDeletePreview = (ImageButton) findViewById(R.id.ibtn_delete_preview);
        mIvPreviewImg = (NetworkImageView) findViewById(R.id.iv_preview_img);

        mLayoutInputBarRight = findViewById(R.id.forum_input_bar_right_layout);
        mLayoutEdit = findViewById(R.id.forum_input_bar_edit_layout);
        mLayoutEdit.setBackgroundColor(mActivity.getResources().getColor(R.color.sdk_color_002));


        initInputLayout();
    }

    /**
     * Defers the margin change to the first pre-draw, when the right-hand button area has a
     * measured width; before layout getWidth would be 0. The listener removes itself so it runs
     * once.
     */
    public void initInputLayout() {
        mLayoutInputBarRight.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mLayoutInputBarRight.getViewTreeObserver().removeOnPreDrawListener(this);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mEtContent.getLayoutParams();
                // The right margin becomes the right area's width plus 8 dp, so the text box ends
                // 8 dp before that area; for a 120 px area on a 2x screen the margin is 136 px.
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, mLayoutInputBarRight.getWidth() + WidgetUtils.dp2px(mContext, 8), layoutParams.bottomMargin);
                mEtContent.setLayoutParams(layoutParams);
                return true;
            }
        });
    }

    private void initListener() {
        mBtnDeletePreview.setOnClickListener(mMildClickListener);
        mIBtnOthers.setOnClickListener(mMildClickListener);
        mIBtnExpression.setOnClickListener(mMildClickListener);
        mBtnRecord.setOnClickListener(mMildClickListener);
        mCancelButton.setOnClickListener(mMildClickListener);
        mSendButton.setOnClickListener(mMildClickListener);
        // A recorder state exception restores the input buttons, resets the record button and
        // timer, and shows a failure toast. The work is posted with runOnUiThread because it
        // touches views.
        mBtnRecord.mRecorder.setStateExceptionListener(new VoAACRecorder.OnStateExceptionListener() {
            @Override
            public void onStateException(Exception e) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setButtonState(true);
                        recordRevert();
                        ToastManager.show(mActivity, R.string.toast_record_fail);
                    }
                });
            }
        });

        // Focusing the text box closes every panel and resets both panel buttons to their "open"
        // state; losing focus does nothing.
        mEtContent.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideAll();
                    inputRevert();


                }
            }
        });
    }


    /**********************************************
                      公共 api
     **********************************************/
    /**
     * 显示预览图片
     */
    public void showPreviewImg(List<String> imgPaths) {
        // A null or empty list is ignored and leaves any earlier images in place. Otherwise the
        // paths are copied into mImgPaths and only the first is shown.
        if (imgPaths != null && imgPaths.size() > 0) {
            mImgPaths.clear();
            mImgPaths.addAll(imgPaths);
            RequestManager.applyPortrait(mIvPreviewImg, mImgPaths.get(0));
            mLayoutPreviewImg.setVisibility(VISIBLE);
        }
    }

    public void clearPreviewImg() {
        mImgPaths.clear();
        mLayoutPreviewImg.setVisibility(GONE);
    }

    /**
     * Re-shows the stored first image after hidePreviewImg; nothing happens when no paths are
     * stored.
     */
    public void showPreviewImg() {
        if (mImgPaths != null && mImgPaths.size() > 0) {
            RequestManager.applyPortrait(mIvPreviewImg, mImgPaths.get(0));
            mLayoutPreviewImg.setVisibility(VISIBLE);
        }
    }

    public void hidePreviewImg() {
        mLayoutPreviewImg.setVisibility(GONE);
    }

    /**
     * Returns the live list, so clearPreviewImg also empties any reference a caller holds.
     */
    public List<String> getImgPaths() {
        return mImgPaths;
    }

    /**
     * 点击发送键发送文字
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME send action is handled. An empty box with no images shows a toast but still
        // consumes the action, so the keyboard does not act on it.
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            if (mEtContent.length() == 0 && mImgPaths.size() <= 0) {
                ToastManager.show(mContext, R.string.toast_input_null_content);
                handled = true;
            } else {
                // sendText runs before clearPreviewImg, so it can still read getImgPaths; the
                // images are cleared right afterwards.
                sendText();
                clearPreviewImg();
                handled = true;
                if(recordMode)
                    inputRevert();
            }
        }
        return handled;
    }

    /**
     * for send text
     */
    public abstract void sendText();

    /**
     * for send voice
     */
    public abstract void sendRecord(String audioPath, int recordTime);


    /**********************************************
                        界面控制
     **********************************************/
    private void isShowRecord(boolean isShowRecord) {
        // Showing the record panel resets the record cycle first and sizes the panel to the stored
        // keyboard height, so it takes the keyboard's place.
        if (isShowRecord) {
            recordRevert();
            int mPickerHeight = SmileyUtils.getKeyboardHeight(mActivity);
            ViewGroup.LayoutParams layoutParams = mLlRecord.getLayoutParams();
            layoutParams.height = mPickerHeight;
            mLlRecord.setVisibility(View.VISIBLE);
        } else {
            // isShown is also false when an ancestor is hidden, in which case the panel's own
            // visibility is left as it is.
            if (mLlRecord.isShown()) {
                mLlRecord.setVisibility(View.GONE);
            }
        }
    }

    private void isShowSmileyPicker(boolean isShowSmileyPicker) {
        if (isShowSmileyPicker) {
            mExpressionView.show();
        } else {
            mExpressionView.hide();
        }
    }

    /**
     * Like the record panel, the attach panel is given the keyboard height before it is shown.
     */
    private void isShowOthers(boolean isShowOthers) {
        if (isShowOthers) {
            int mPickerHeight = SmileyUtils.getKeyboardHeight(mActivity);
            ViewGroup.LayoutParams layoutParams = mLlOthers.getLayoutParams();
            layoutParams.height = mPickerHeight;
            mLlOthers.setVisibility(View.VISIBLE);
        } else {
            if (mLlOthers.isShown()) {
                mLlOthers.setVisibility(GONE);
            }
        }
    }

    public void hideAll() {
        isShowRecord(false);
        isShowSmileyPicker(false);
        isShowOthers(false);
    }

    /**
     * Sets both panel buttons back to their default icons with flags true, so the next tap on
     * either one opens its panel.
     */
    public void inputRevert() {
        mIBtnExpression.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.selector_expression_black));
        mExpressionFlag = true;
        mIBtnOthers.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.selector_edittext_attach));
        mAttachFlag = true;
    }

    /**
     * Resets the chronometer base to now so the next recording counts from zero, restores the
     * start icon and hides the send and cancel row.
     */
    public void recordRevert() {
        mChronometer.stop();//停止计时器
        mChronometer.setBase(SystemClock.elapsedRealtime());// 重置计时
        mBtnRecord.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_record_start));//恢复录音按键样式
        recordFlag = RECORD_STATE_START;
        mLlRecordFunctions.setVisibility(View.INVISIBLE);
    }

    /**
     * 是否能点击加号或表情
     */
    public void setButtonState(boolean isTrue) {
        // Passing false locks the bar while recording or playing: pressed icons are shown, the
        // caller's view and the text box are disabled, and the panel buttons stop taking clicks.
        // Passing true undoes all of this.
        if (isTrue) {
            mIBtnOthers.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.selector_edittext_attach));
            mIBtnExpression.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.selector_expression_black));
        } else {
            mIBtnOthers.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_edittext_attach_pressed));
            mIBtnExpression.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_attach_expression_black_pressed));
        }
        mView.setEnabled(isTrue);        //disable all the click buttons received
        mEtContent.setEnabled(isTrue);
        mIBtnOthers.setClickable(isTrue);
        mIBtnExpression.setClickable(isTrue);
    }

    public void setEditHintText(String text) {
        mEtContent.setHint(text);
    }

    public void setTextContent(CharSequence content) {
        mEtContent.setText(content);
    }

    /**
     * Returns null only when the EditText reports no text; otherwise an empty box gives "".
     */
    public String getTextContent() {
        CharSequence charSequence = mEtContent.getText();

        if(charSequence != null)
            return charSequence.toString();
        else
            return null;
    }

    public void clearTextContent(String hint) {
        mEtContent.setText("");
        mEtContent.setHint(hint);
    }

    /**
     * Moves the cursor to the end before focusing, then toggles the soft keyboard on.
     */
    public void setFocus() {
        if (mEtContent != null) {
            mEtContent.setFocusable(true);
            mEtContent.setSelection(mEtContent.length());
            mEtContent.requestFocus();
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Any view in the same window supplies the token; clearing focus keeps the focus listener from
     * treating a later focus as unchanged.
     */
    public void closeSoft() {
        inputMethodManager.hideSoftInputFromWindow(mLlRecord.getWindowToken(), 0);
        mEtContent.clearFocus();
    }

    /**
     * True when any of the three bottom panels is VISIBLE, for example so a host can close them
     * before handling back.
     */
    public boolean isExpandBottom() {
        boolean result = false;
        if (mLlRecord.getVisibility() == View.VISIBLE
                || mExpressionView.getVisibility() == View.VISIBLE
                || mLlOthers.getVisibility() == View.VISIBLE) {
            result = true;
        }
        return result;
    }

    /**********************************************
                    playVoice圆圈播放控制
     **********************************************/
    private void playCircleBar() {
        // Send and cancel are greyed and made unclickable during playback; the Handler re-enables
        // them when the bar completes, and so does the stop branch in the click listener.
        mSendButton.setClickable(false);
        mCancelButton.setClickable(false);
        mSendButton.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_white_grey));
        mCancelButton.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_white_grey));
        mFrameLayout.bringToFront();
        // The bar is sized to the frame's current width and height, so the frame must already be
        // laid out.
        mBarView = new CircleProgressBarView(mContext, mFrameLayout.getWidth(), mFrameLayout.getHeight());
        mBarView.setMax(100);
        mFrameLayout.addView(mBarView);

        // Starts the Handler chain at index 0 with no delay; the post-increment leaves
        // mProgressCount at 1 for the first message.
        mProgressCount = 0;
        mHandler.sendEmptyMessage(mProgressCount++);
    }

    /**********************************************
                     辅助函数
     **********************************************/
    public EditText getEditText() {
        return mEtContent;
    }
}
