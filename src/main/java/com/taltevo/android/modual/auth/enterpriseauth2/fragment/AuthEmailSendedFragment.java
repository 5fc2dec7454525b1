/*
 * Shows the screen that follows an emailed enterprise contact request. It fills a hint with the
 * address it was launched with and offers three actions. Confirm closes this screen and posts
 * EnterpriseAuthFinishEvent, so every other auth screen registered on EventBus closes too. Resend
 * sends the same email request again with the stored organization id and address, and manual apply
 * opens EnterpriseChooserFragment. Arguments are read in onViewCreated before the views are built,
 * and the fragment stays subscribed to EventBus from then until onDestroyView.
 */
package com.taltevo.android.modual.auth.enterpriseauth2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.modual.address.rest.ApplyForEnterpriseContactByEmailRequest;
import com.taltevo.android.modual.auth.enterpriseauth2.event.EnterpriseAuthFinishEvent;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.organization.ApplyForEnterpriseContactByEmailCommand;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AuthEmailSendedFragment extends BaseFragment implements RestCallback {

    private TextView mTvAuthByMail;
    private String mMail;
    private long mOrganizationId;

    /**
     * 监听认证完成的事件
     **/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnterpriseAuthFinishEvent(EnterpriseAuthFinishEvent event) {
        // Runs on the main thread for each posted finish event, including one this fragment posted
        // itself; the isFinishing check keeps an activity that is already closing from being
        // finished a second time.
        if(event != null) {
            if(!getActivity().isFinishing()){
                getActivity().finish();
            }
        }
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {

                // The activity is finished before the event is posted, so this fragment's own
                // subscriber finds isFinishing() true and skips, while the event still reaches the
                // other registered auth screens.
                case R.id.btn_confirm:
                    getActivity().finish();
                    EventBus.getDefault().post(new EnterpriseAuthFinishEvent());
                    break;
                case R.id.tv_resend_email:
                    requestSendMail();
                    break;
                case R.id.tv_manual_apply:
                    EnterpriseChooserFragment.actionActivity(getActivity());
                    break;
            }
        }
    };

    /**
     * organizationId is unboxed by putLong, so a null value throws here; the keys "mail" and
     * "organizationId" must match the ones read in parseArgument.
     */
    public static void actionActivity(Context context, String mail, Long organizationId) {
        Bundle args = new Bundle();
        args.putString("mail", mail);
        args.putLong("organizationId", organizationId);

        FragmentLaunch.launch(context, AuthEmailSendedFragment.class.getName(), args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_email_sended, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The isRegistered check avoids registering twice when the view is created again while
        // this instance is still subscribed.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // parseArgument must run before initViews because the hint text is formatted with mMail.
        parseArgument();
        initViews();
        initListeners();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void parseArgument() {
        mMail = getArguments().getString("mail");
        mOrganizationId = getArguments().getLong("organizationId");
    }

    private void initViews() {
        setTitle("邮件认证");
        mTvAuthByMail = (TextView) findViewById(R.id.tv_auth_by_email);
        // The stored address is passed as the format argument of the hint string; a null address
        // is formatted as the text null.
        mTvAuthByMail.setText(getString(R.string.enterprise_auth_hint_email_sended, mMail));
    }

    private void initListeners() {
        findViewById(R.id.btn_confirm).setOnClickListener(mMildClickListener);
        findViewById(R.id.tv_resend_email).setOnClickListener(mMildClickListener);
        findViewById(R.id.tv_manual_apply).setOnClickListener(mMildClickListener);
    }

    /**
     * Progress is shown before sending, and each way the request can end (complete, error, or the
     * QUIT state) hides it and shows a toast, so those three callbacks must stay in step with this
     * call.
     */
    private void requestSendMail() {
        showProgress(getString(R.string.posting));
        ApplyForEnterpriseContactByEmailCommand cmd = new ApplyForEnterpriseContactByEmailCommand();
        cmd.setOrganizationId(mOrganizationId);
        cmd.setEmail(mMail);
        ApplyForEnterpriseContactByEmailRequest request = new ApplyForEnterpriseContactByEmailRequest(getActivity(), cmd);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Any completed response counts as success; the response body is not inspected.
        hideProgress();
        ToastManager.show(getActivity(), "发送成功");
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        hideProgress();
        ToastManager.show(getActivity(), "发送失败");
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            // Only QUIT is handled, and other states leave the progress showing until
            // onRestComplete or onRestError hides it.
            case QUIT:
                hideProgress();
                ToastManager.show(getActivity(), "发送失败");
                break;
        }
    }
}
