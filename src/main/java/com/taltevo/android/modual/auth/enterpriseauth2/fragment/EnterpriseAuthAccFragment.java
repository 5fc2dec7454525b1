/*
 * Collects a contact name and an optional description for joining a chosen enterprise and submits
 * them as a CreateOrganizationMemberCommand. The submit menu item calls confirm, which checks the
 * name, and confirm calls apply, which sends the request tagged with REST_ID_JOIN_ENTERPRISE. When
 * that request completes, the keyboard is hidden, a data sync is started,
 * EnterpriseAuthVerifyingFragment opens with the enterprise name, and this activity finishes.
 * Request state changes drive the progress indicator, and an EnterpriseAuthFinishEvent from
 * another auth screen closes this one while its view exists.
 */
package com.taltevo.android.modual.auth.enterpriseauth2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.modual.auth.enterpriseauth2.event.EnterpriseAuthFinishEvent;
import com.taltevo.android.rest.org.ApplyForEnterpriseContactRequest;
import com.taltevo.android.sdk.widget.CleanableEditText;
import com.taltevo.android.sdk.widget.expression.SmileyUtils;
import com.taltevo.android.services.DataSync;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.ToastManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.organization.CreateOrganizationMemberCommand;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EnterpriseAuthAccFragment extends BaseFragment implements RestCallback {

    /**
     * Tags the join request so onRestComplete can recognise its reply; it must match the id set in
     * apply.
     */
    private final int REST_ID_JOIN_ENTERPRISE = 1;

    private Long mEnterpriseId;
    private String mEnterpriseName;
    private CleanableEditText mEtName;
    private CleanableEditText mEtDesc;

    /**
     * 监听认证完成的事件
     **/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnterpriseAuthFinishEvent(EnterpriseAuthFinishEvent event) {
        if(event != null) {
            if(!getActivity().isFinishing()){
                getActivity().finish();
            }
        }
    }

    /**
     * A null enterpriseId leaves the key out of the bundle, and parseArgument then reads it with
     * getLong, which yields 0 for a missing key.
     */
    public static void actionActivity(Context context, Long enterpriseId, String enterpriseName) {
        Bundle args = new Bundle();
        if(enterpriseId != null) {
            args.putLong("enterpriseId", enterpriseId);
        }
        args.putString("enterpriseName", enterpriseName);

        FragmentLaunch.launch(context, EnterpriseAuthAccFragment.class.getName(), args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enterprise_auth_acc, container, false);
        // Registration happens here rather than in onViewCreated and is undone in onDestroyView,
        // so the subscription lasts as long as the view.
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
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_submit_apply, menu);
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_action_submit:
                confirm();
                break;
            default:
                break;
        }
        return super.onOptionsItemMildSelected(item);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void parseArgument() {
        mEnterpriseId = getArguments().getLong("enterpriseId");
        mEnterpriseName = getArguments().getString("enterpriseName");
    }

    private void initViews() {
        setTitle(R.string.enterprise_auth_manual_apply);
        mEtName = (CleanableEditText) findViewById(R.id.et_name);
        mEtDesc = (CleanableEditText) findViewById(R.id.et_desc);
    }

    /**
     * When Utils.isNullString flags the typed name, a toast is shown and no request is sent.
     */
    private void confirm() {
        String name = mEtName.getText().toString();
        if(Utils.isNullString(name)) {
            ToastManager.show(getActivity(), R.string.enterprise_auth_hint_name_empty);
        } else {
            apply();
        }
    }

    private void apply() {
        CreateOrganizationMemberCommand cmd = new CreateOrganizationMemberCommand();
        cmd.setOrganizationId(mEnterpriseId);
        cmd.setContactName(mEtName.getText().toString());
        // The description is set only when the field has text, so an empty field leaves it unset
        // on the command instead of sending an empty string.
        if(!TextUtils.isEmpty(mEtDesc.getText()))
            cmd.setContactDescription(mEtDesc.getText().toString());
        ApplyForEnterpriseContactRequest request = new ApplyForEnterpriseContactRequest(getActivity(), cmd);
        request.setRestCallback(this);
        request.setId(REST_ID_JOIN_ENTERPRISE);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case REST_ID_JOIN_ENTERPRISE:
                // Hides the keyboard tied to the description field before this activity finishes
                // and the verifying screen opens.
                SmileyUtils.hideSoftInput(getActivity(), mEtDesc);
                DataSync.startService(getContext(), 3);
                // Opens the verifying screen with the stored enterprise name and then finishes
                // this activity, so the form does not stay in the back stack.
                EnterpriseAuthVerifyingFragment.actionActivity(getActivity(), mEnterpriseName);
                getActivity().finish();

                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // Progress is hidden on error as well as on the QUIT and DONE states below, so it is
        // cleared whichever way the request ends.
        hideProgress();
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // RUNNING shows progress and QUIT or DONE hide it, so progress covers the whole life of
        // the join request.
        switch (state) {
            case RUNNING:
                showProgress();
                break;
            case QUIT:
            case DONE:
                hideProgress();
                break;
        }
    }
}
