/*
 * Shows a confirmation that a manual request to join an enterprise was sent, using the enterprise
 * name taken from the launch arguments. Its confirm button finishes this activity and posts
 * EnterpriseAuthFinishEvent, so the other auth screens still subscribed on EventBus close as well.
 * Its own subscriber finishes this activity in the same way when another screen posts that event.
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
import com.taltevo.android.modual.auth.enterpriseauth2.event.EnterpriseAuthFinishEvent;
import com.taltevo.android.sdk.widget.MildClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EnterpriseAuthVerifyingFragment extends BaseFragment {

    private TextView mTvAuthByMail;
    private String mEnterpriseName;

    /**
     * 监听认证完成的事件
     **/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnterpriseAuthFinishEvent(EnterpriseAuthFinishEvent event) {
        // The isFinishing check keeps an activity that is already closing, such as after this
        // fragment's own confirm click, from being finished again.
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

                case R.id.btn_confirm:
                    // Because finishing comes before posting, the event finds this activity
                    // already finishing and only closes the other screens.
                    getActivity().finish();
                    EventBus.getDefault().post(new EnterpriseAuthFinishEvent());
                    break;
            }
        }
    };

    /**
     * The key must match the one read in parseArgument; a null name is stored as is.
     */
    public static void actionActivity(Context context, String enterpriseName) {
        Bundle args = new Bundle();
        args.putString("enterpriseName", enterpriseName);

        FragmentLaunch.launch(context, EnterpriseAuthVerifyingFragment.class.getName(), args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enterprise_auth_verifying, container, false);
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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
        mEnterpriseName = getArguments().getString("enterpriseName");
    }

    private void initViews() {
        setTitle(R.string.enterprise_auth_manual_apply);
        mTvAuthByMail = (TextView) findViewById(R.id.tv_auth_by_email);
        // The name is passed as the argument of the enterprise_auth_request_sended format string,
        // so parseArgument must run before this.
        mTvAuthByMail.setText(getString(R.string.enterprise_auth_request_sended, mEnterpriseName));
    }

    private void initListeners() {
        findViewById(R.id.btn_confirm).setOnClickListener(mMildClickListener);
    }
}
