/*
 * Shows one subject's text and images, fetched by a subject id passed as an intent extra. The
 * activity is its own RestCallback: onCreate builds the views and issues the request, and
 * onRestComplete puts the content into the TextView. If the response carries images, it builds a
 * PictureView from them and adds it to the container; with no images the container is hidden.
 */
package com.taltevo.android.vendor.modual.workflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.vendor.modual.workflow.rest.GetSubjectByIdRequest;
import com.taltevo.android.vendor.modual.workflow.view.BaseItemView;
import com.taltevo.android.vendor.modual.workflow.view.PictureView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.flow.FlowGetSubjectDetailById;
import com.taltevo.rest.flow.FlowSubjectDTO;
import com.taltevo.rest.flow.GetSubjectByIdRestResponse;

import java.util.ArrayList;
import java.util.List;

public class PostscriptDetailActivity extends BaseFragmentActivity implements RestCallback {

    private static final String SUBJECT_ID = "SubjectId";
    private final static String TAG = PostscriptDetailActivity.class.getSimpleName();

    private LinearLayout mContainer;
    private TextView mContent;

    private Activity mActivity;
    private PictureView mPictureView;

    private long mSubjectId;

    /**
     * Starts the detail screen for the given subject id.
     */
    public static void actionActivity(Context context, Long SubjectId){
        Intent intent = new Intent(context, PostscriptDetailActivity.class);
        intent.putExtra(SUBJECT_ID, SubjectId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postscript_detail);
        mActivity = this;
        init();
    }


    private void init(){
        initView();
        initData();
    }

    private void initView(){
        mContent = (TextView) findViewById(R.id.content);
        mContainer = (LinearLayout) findViewById(R.id.container);
    }

    private void initData(){
        // -1 is the default when the extra is absent; getSubjectById turns any negative id into a
        // null subject id.
        mSubjectId = getIntent().getLongExtra(SUBJECT_ID, -1);
        getSubjectById();
    }

    public void getSubjectById( ){
        FlowGetSubjectDetailById cmd = new FlowGetSubjectDetailById();
        // A negative id is sent as null rather than as a number.
        cmd.setSubjectId(mSubjectId < 0 ? null : mSubjectId);
        GetSubjectByIdRequest request = new GetSubjectByIdRequest(mActivity, cmd);
        request.setId(1);
        request.setRestCallback(this);
        executeRequest(request.call());
    }


    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        GetSubjectByIdRestResponse getSubjectByIdRestResponse = (GetSubjectByIdRestResponse)response;
        FlowSubjectDTO flowSubjectDTO = getSubjectByIdRestResponse.getResponse();
        if(flowSubjectDTO != null){
            String content = flowSubjectDTO.getContent();
            mContent.setText(content);
            List<String> images = flowSubjectDTO.getImages();
            // The image section is built only when at least one image URL came back.
            if(images != null && images.size() > 0){
                mContainer.setVisibility(View.VISIBLE);
                ArrayList<BaseItemView.KeyValue> entities = new ArrayList<BaseItemView.KeyValue>();

                int size = images.size();
                for(int i = 0; i < size; i ++){
                    BaseItemView.KeyValue keyValue = new BaseItemView.KeyValue();
                    // Each image gets its index as a string key ("0", "1", ...) and the IMAGE
                    // type, so PictureView renders it as a picture.
                    keyValue.setKey("" + i);
                    keyValue.setValue(images.get(i));
                    keyValue.setType(BaseItemView.KeyValueType.IMAGE);
                    entities.add(keyValue);
                }

                // The PictureView's view is bound without a title and appended to the container on
                // each successful response.
                mPictureView = new PictureView(mActivity, entities, 0);
                View v = mPictureView.getView();
                mPictureView.bindNoTitleData();
                mContainer.addView(v);
            }else{
                // No images: the container is collapsed so it takes no space.
                mContainer.setVisibility(View.GONE);
            }
        }
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {

    }
}
