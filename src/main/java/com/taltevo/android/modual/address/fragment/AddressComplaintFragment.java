/*
 * Collects a complaint about an address and sends it as feedback aimed at that address. action
 * sets the feedback type to complaint and sets the title. launch puts the target id, feedback type
 * and title into the arguments, so a subclass can reuse the screen with another type and title.
 * submit checks the text, builds the feedback command from the arguments and sends it; progress
 * shows while the request runs, and on success a toast appears and the screen closes.
 */
package com.taltevo.android.modual.address.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.modual.report.ReportConstant;
import com.taltevo.android.rest.user.FeedbackRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.user.FeedbackCommand;

/**
 * A complaint about an address someone else holds: the user describes it and it is sent as
 * feedback on that address.
 */
public class AddressComplaintFragment extends BaseFragment implements RestCallback {

    /**
     * Package-private, so subclasses in this package use the same argument keys.
     */
    static final String KEY_TARGET_ID = "target_id";
    static final String KEY_FEEDBACK_TYPE = "feedback_type";

    private EditText mEtContent;

    public static void action(Activity activity, long addressId) {
        launch(activity, AddressComplaintFragment.class, addressId, ReportConstant.FEEDBACK_TYPE_COMPLAINT,
                R.string.address_complaint_title);
    }

    /**
     * Takes the fragment class, so a subclass can start itself with its own feedback type and
     * title through the same arguments.
     */
    static void launch(Activity activity, Class<? extends AddressComplaintFragment> fragment, long targetId,
                       byte feedbackType, int titleResId) {
        Bundle args = new Bundle();
        args.putLong(KEY_TARGET_ID, targetId);
        args.putByte(KEY_FEEDBACK_TYPE, feedbackType);
        args.putString("displayName", activity.getString(titleResId));
        FragmentLaunch.launch(activity, fragment.getName(), args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_address_complaint, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEtContent = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.btn_submit).setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Empty text stops here with a toast, and no request is sent.
        if (TextUtils.isEmpty(mEtContent.getText())) {
            ToastManager.showToastShort(getContext(), R.string.address_complaint_empty);
            return;
        }
        FeedbackCommand cmd = new FeedbackCommand();
        cmd.setFeedbackType(getArguments().getByte(KEY_FEEDBACK_TYPE));
        // The target type is always address, whatever the feedback type.
        cmd.setTargetType(ReportConstant.TARGET_TYPE_ADDRESS);
        cmd.setTargetId(getArguments().getLong(KEY_TARGET_ID));
        cmd.setContent(mEtContent.getText().toString());
        FeedbackRequest request = new FeedbackRequest(getContext(), cmd);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        ToastManager.showToastShort(getContext(), R.string.address_complaint_sent);
        // The screen closes only on success; on error the typed text stays for another try.
        getActivity().finish();
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // RUNNING shows the progress and both DONE and QUIT hide it, so it does not stay up after
        // either end state; other states are ignored.
        switch (state) {
            case RUNNING:
                showProgress();
                break;
            case DONE:
            case QUIT:
                hideProgress();
                break;
        }
    }
}
