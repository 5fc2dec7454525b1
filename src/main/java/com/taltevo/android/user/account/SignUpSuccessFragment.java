/*
 * Shows the screen after sign-up, where the user either joins a company by email authentication or
 * picks a community, and either path ends the host activity with RESULT_OK. The community path
 * receives an id from CommunityChooseActivity through onActivityResult, sends it in a
 * ListScenesByCommunityIdRequest, and finishes once that request completes. The email path
 * finishes when an EnterpriseAuthFinishEvent arrives on EventBus, which is registered in
 * onCreateView and unregistered in onDestroyView. mInstance holds the live fragment from onCreate
 * until onDestroy.
 */
package com.taltevo.android.user.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.modual.auth.common.CommunityChooseActivity;
import com.taltevo.android.modual.auth.enterpriseauth2.EnterpriseAuthByEmailActivity;
import com.taltevo.android.modual.auth.enterpriseauth2.event.EnterpriseAuthFinishEvent;
import com.taltevo.android.rest.user.ListScenesByCommunityIdRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.ui.organization.SetCurrentCommunityForSceneCommand;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SignUpSuccessFragment extends BaseFragment implements RestCallback {

    /**
     * Static reference to the current fragment, set in onCreate and cleared in onDestroy.
     */
    public static SignUpSuccessFragment mInstance;

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View view) {
            switch (view.getId()) {
                case R.id.btn_confirm:
                    EnterpriseAuthByEmailActivity.actionActivity(getActivity());
                    break;
                case R.id.tv_view_community:
                    CommunityChooseActivity.actionActivityForResult(SignUpSuccessFragment.this, 1001, null);
                    break;
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnterpriseAuthFinishEvent(EnterpriseAuthFinishEvent enterpriseAuthFinishEvent) {
        // Skips setResult and finish if the host is already finishing.
        if (enterpriseAuthFinishEvent != null && !getActivity().isFinishing())
        {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Opens the fragment in its host activity through FragmentLaunch with the given request code,
     * so the caller receives the RESULT_OK set on completion.
     */
    public static void actionActivityForResult(Activity activity, int reqeustCode) {
        FragmentLaunch.launchForResult(activity, SignUpSuccessFragment.class.getName(), null, reqeustCode);
        activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup_success, container, false);

        // The check avoids registering twice when the view is created again for the same fragment.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
        initListeners();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so events stop arriving once the view is
        // gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mInstance = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 matches the request code passed to CommunityChooseActivity by the click listener.
        switch (requestCode) {
            case 1001:
                if (resultCode == Activity.RESULT_OK && null != data) {
                    setCurrentCommunity(data.getExtras());
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initViews() {
        setTitle("加入公司");
        // Hides the up arrow, so the screen offers no up navigation in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false); // 隐藏返回箭头
    }

    private void initListeners() {
        findViewById(R.id.btn_confirm).setOnClickListener(mMildClickListener);
        findViewById(R.id.tv_view_community).setOnClickListener(mMildClickListener);
    }

    public void setCurrentCommunity(Bundle bundle) {
        SetCurrentCommunityForSceneCommand cmd = new SetCurrentCommunityForSceneCommand();
        // If "key_community_id" is missing from the bundle, Bundle.getLong returns 0.
        cmd.setCommunityId(bundle.getLong("key_community_id"));

        ListScenesByCommunityIdRequest request = new ListScenesByCommunityIdRequest(getActivity(), cmd);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Any successful response ends the flow; its content is not read.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // On error only the progress indicator is hidden, and the screen stays open so the user
        // can choose again.
        hideProgress();
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            case RUNNING:
                showProgress();
                break;
            case DONE:
                // fall through
            case QUIT:
                hideProgress();
                break;
        }
    }
}
