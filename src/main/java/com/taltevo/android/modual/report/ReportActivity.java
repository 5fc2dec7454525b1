/*
 * Screen where the user reports a piece of content. The static actionActivity methods put the
 * feedback type, target type, target id and optional target parameter and subject into the Intent,
 * and onCreate reads them back before building the views. The user picks a reason from a list
 * built from a string array, which sets contentCategory, then types a description and presses
 * confirm, which sends a FeedbackCommand as a FeedbackRequest. The activity is its own
 * RestCallback: request state changes switch the submit button between running and enabled, and a
 * success response shows a dialog whose confirm button closes the screen.
 */
package com.taltevo.android.modual.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.rest.user.FeedbackRequest;
import com.taltevo.android.sdk.widget.CleanableEditText;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.SubmitTextView;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.tools.ListInScrollSupporter;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.user.FeedbackCommand;
import com.taltevo.rest.user.UserInfo;

public class ReportActivity extends BaseFragmentActivity implements RestCallback {

    private ListView mListView;
    private CleanableEditText mEditText;
    private SubmitTextView mButton;
    private TextView tvDesc;
    private ReportListAdapter mAdapter;
    private String[] mReportItem;

    /**
     * Extra keys shared by the actionActivity methods and parseArgument; the Router annotation
     * maps only the first three, to byte and long parameters.
     */
    private static final String KEY_FEEDBACK_TYPE = "feedback_type";
    private static final String KEY_TARGET_TYPE = "target_type";
    private static final String KEY_TARGET_ID = "target_id";
    private static final String KEY_TARGET_PARAM = "targetParam";
    private static final String KEY_SUBJECT = "subject";

    private Byte feedbackType;
    private Byte targetType;
    private long postId;
    /**
     * contentCategory starts at 0, which is CONTENT_CATEGORY_OTHERS, so a report sent without
     * choosing a list item is filed as others.
     */
    private int contentCategory;
    private String targetParam;
    private String subject;
    //Actions
    @Router(byteParams = {KEY_FEEDBACK_TYPE, KEY_TARGET_TYPE}, longParams = KEY_TARGET_ID, value = "report/detail")
    public static void actionActivity(Context c, Bundle bundle) {
        // The context is cast to Activity, so this entry needs an Activity context; the screen
        // opens only when the AUTH access check passes.
        if (AccessController.verify((Activity) c, Access.AUTH)) {
            Intent intent = new Intent(c, ReportActivity.class);
            intent.putExtras(bundle);
            c.startActivity(intent);
        }
    }

    /**
     * These overloads start the screen without the access check; this shorter one leaves
     * targetParam and subject unset, so both read back as null.
     */
    public static void actionActivity(Context context, Byte feedbackType, Byte targetType, long postId){
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra(KEY_FEEDBACK_TYPE, feedbackType);
        intent.putExtra(KEY_TARGET_TYPE, targetType);
        intent.putExtra(KEY_TARGET_ID, postId);
        context.startActivity(intent);
    }

    public static void actionActivity(Context context, Byte feedbackType, Byte targetType, long postId, String targetParam, String subject){
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra(KEY_FEEDBACK_TYPE, feedbackType);
        intent.putExtra(KEY_TARGET_TYPE, targetType);
        intent.putExtra(KEY_TARGET_ID, postId);
        intent.putExtra(KEY_TARGET_PARAM, targetParam);
        intent.putExtra(KEY_SUBJECT, subject);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        // parseArgument must run first, and initViews must run before initData and initListener,
        // because the later steps use the fields and views set by the earlier ones.
        parseArgument();
        initViews();
        initData();
        initListener();
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            if(v.getId() == R.id.report_button_confirm){
                FeedbackCommand cmd = new FeedbackCommand();
                cmd.setFeedbackType(feedbackType);
                // A target id of 0, which is also the default when the extra is missing, is left
                // out of the command.
                if(postId != 0)
                    cmd.setTargetId(postId);
                cmd.setTargetType(targetType);
                if(!Utils.isNullString(targetParam)){
                    cmd.setTargetParam(targetParam);
                }

                UserInfo userInfo = UserCacheSupport.get(ReportActivity.this);
                // The contact is the first phone of the cached user, and it is sent only when the
                // cache holds a user with at least one phone.
                if(userInfo != null && userInfo.getPhones() != null && userInfo.getPhones().size() > 0){
                    cmd.setContact(userInfo.getPhones().get(0));
                }

                cmd.setContentCategory((long) contentCategory);
                if(!Utils.isNullString(subject)) {
                    cmd.setSubject(subject);
                }
                cmd.setContent(mEditText.getText().toString());


                FeedbackRequest request = new FeedbackRequest(ReportActivity.this,cmd);
                request.setRestCallback(ReportActivity.this);
                executeRequest(request.call());

            }
        }
    };


    private void parseArgument() {
        Intent intent = getIntent();
        // Missing extras fall back to 0 for the type bytes and the target id, and to null for
        // targetParam and subject.
        feedbackType = intent.getByteExtra(KEY_FEEDBACK_TYPE, (byte)0);
        targetType = intent.getByteExtra(KEY_TARGET_TYPE, (byte)0);
        postId = intent.getLongExtra(KEY_TARGET_ID, 0);
        targetParam = intent.getStringExtra(KEY_TARGET_PARAM);
        subject = intent.getStringExtra(KEY_SUBJECT);
    }

    private void initViews(){
        mListView = (ListView) findViewById(R.id.report_lv);
        mEditText = (CleanableEditText) findViewById(R.id.report_et_content);
        mButton = (SubmitTextView) findViewById(R.id.report_button_confirm);
        tvDesc = (TextView) findViewById(R.id.textView1);
        tvDesc.setText(getString(R.string.report_notice, getString(R.string.flavor_vi)));
    }

    private void initData(){
        mReportItem = getResources().getStringArray(R.array.report_item);
        mAdapter = new ReportListAdapter(this, mReportItem);
        mListView.setAdapter(mAdapter);
        ListInScrollSupporter.setListViewHeightBasedOnChildren(mListView);
    }

    private void initListener(){
        mListView.setOnItemClickListener(mOnMildItemClickListener);
        mButton.setOnClickListener(mMildClickListener);
    }

    private OnMildItemClickListener mOnMildItemClickListener = new OnMildItemClickListener() {
        @Override
        public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Walks one child view per report item and shows the check image only on the tapped
            // row. This assumes child index i is adapter position i, that is, every row is laid
            // out and none has scrolled off.
            for(int i=0; i<mReportItem.length; i++){
                ImageView mImageView = (ImageView) mListView.getChildAt(i).findViewById(R.id.select_item_iv);
                if(i == position){
                    mImageView.setVisibility(View.VISIBLE);
                }else{
                    mImageView.setVisibility(View.INVISIBLE);
                }
            }

            // Positions 0 to 4 map to categories 11 to 15 in list order, so the string array's
            // order must match; any later position, e.g. 5, maps to 0 (others).
            switch (position){
                case 0:
                    contentCategory = ReportConstant.CONTENT_CATEGORY_SENSITIVE_INFO;
                    break;
                case 1:
                    contentCategory = ReportConstant.CONTENT_CATEGORY_COPYRIGHT;
                    break;
                case 2:
                    contentCategory = ReportConstant.CONTENT_CATEGORY_VIO_POR;
                    break;
                case 3:
                    contentCategory = ReportConstant.CONTENT_CATEGORY_DEFRAUD;
                    break;
                case 4:
                    contentCategory = ReportConstant.CONTENT_CATEGORY_HARASS;
                    break;
                default:
                    contentCategory = ReportConstant.CONTENT_CATEGORY_OTHERS;
                    break;
            }
        }
    };

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // 1: enabled state of the submit button
        mButton.updateState(1);
        // The confirmation dialog appears only when the response error code is 200; otherwise the
        // button is just re-enabled and the screen stays open.
        if(request != null && response.getErrorCode() == 200){
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.report_dialog_content, getString(R.string.flavor_vi)))
                    .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ReportActivity.this.finish();
                        }
                    })
                    .show();
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // A failed request only re-enables the button, so the user can submit again.
        mButton.updateState(1);
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // Updates for a null request are ignored; QUIT and DONE both return the button to state 1
        // after RUNNING set state 2.
        if(request != null)
        switch (state) {
            case RUNNING:
                // 2: running state of the submit button
                mButton.updateState(2);
                break;
            case QUIT:
            case DONE:
                mButton.updateState(1);
                break;
        }
    }
}
