/*
 * Lets a user apply for a provider's service through a form and submits it as a custom request.
 * actionActivity puts the provider, as JSON, and a type into the intent. onCreate parses them,
 * prefills name, phone and company from the cached user, the saved account and the current entity
 * context, and builds a handler whose callbacks show progress and, when the add request completes,
 * toast and close the screen. submit checks the form, packs the fields as JSON and passes them
 * with the ids to the handler; the menu opens the applications list built for the same type.
 */
package com.taltevo.android.vendor.modual.servicealliance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.vendor.modual.servicealliance.ServiceAllianceConstant;
import com.taltevo.android.vendor.modual.servicealliance.ServiceAllianceHandler;
import com.taltevo.android.vendor.modual.servicealliance.fragment.ServiceAllianceApplyListFragment;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.user.UserInfo;
import com.taltevo.rest.yellowPage.ServiceAllianceDTO;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Applies for a service of a provider with the custom-request form: name, phone, company and a
 * note. The menu opens the user's own applications.
 */
public class ServiceAllianceApplyActivity extends BaseFragmentActivity {
    /**
     * Intent extra keys shared by actionActivity and onCreate; TEMPLATE_TYPE is the template type
     * sent with every submitted request.
     */
    private static final String KEY_DATA = "data";
    private static final String KEY_TYPE = "type";
    private static final String TEMPLATE_TYPE = "ServiceAlliance";

    /**
     * Parsed from the KEY_DATA extra and may be null, so the title and the service id are only
     * taken when parsing gave an object. mType is 0 when the extra is absent, and it goes both to
     * the request and to the applications list.
     */
    private ServiceAllianceDTO mServiceAllianceDTO;
    private long mType;
    private EditText mEtName, mEtPhone, mEtCompany, mEtRemark;
    private ServiceAllianceHandler mHandler;

    /**
     * The provider arrives already serialized and onCreate parses it back as a ServiceAllianceDTO,
     * so the caller must pass that class's JSON.
     */
    public static void actionActivity(Context context, String json, long type) {
        Intent intent = new Intent(context, ServiceAllianceApplyActivity.class);
        intent.putExtra(KEY_DATA, json);
        intent.putExtra(KEY_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_alliance_apply);
        mServiceAllianceDTO = GsonHelper.fromJson(getIntent().getStringExtra(KEY_DATA), ServiceAllianceDTO.class);
        mType = getIntent().getLongExtra(KEY_TYPE, 0);
        if (mServiceAllianceDTO != null) {
            setTitle(mServiceAllianceDTO.getName());
        }
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtCompany = (EditText) findViewById(R.id.et_company);
        mEtRemark = (EditText) findViewById(R.id.et_remark);
        // These values only prefill the form and every field stays editable; with no cached user
        // the name stays blank, and submit refuses until one is typed.
        UserInfo userInfo = UserCacheSupport.get(this);
        if (userInfo != null) {
            mEtName.setText(userInfo.getNickName());
        }
        mEtPhone.setText(LocalPreferences.getAccount(this));
        mEtCompany.setText(EntityHelper.getEntityContextDisplay());
        // The listener uses mHandler, which is assigned further down; clicks only arrive after
        // onCreate returns, so the handler exists by then.
        findViewById(R.id.btn_submit).setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                submit();
            }
        });
        mHandler = new ServiceAllianceHandler(this) {
            @Override
            public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                // Progress shows while a request runs and hides on DONE or QUIT; other states
                // leave it as it is.
                if (state == RestRequestBase.RestState.RUNNING) {
                    showProgress();
                } else if (state == RestRequestBase.RestState.DONE || state == RestRequestBase.RestState.QUIT) {
                    hideProgress();
                }
            }

            @Override
            public void call(Request request) {
                executeRequest(request);
            }

            @Override
            public void onComplete(RestRequestBase request, RestResponseBase response) {
                // Only the add request closes the screen; a response to any other request id is
                // ignored here.
                if (request.getId() == ServiceAllianceConstant.REQUEST_ADD_CUSTOM_REQUEST_ID) {
                    ToastManager.show(ServiceAllianceApplyActivity.this, R.string.service_alliance_apply_success);
                    finish();
                }
            }
        };
    }

    private void submit() {
        // Name and phone are required. TextUtils.isEmpty is true only for null or zero length, so
        // a name made of spaces passes; company and note may be empty.
        if (TextUtils.isEmpty(mEtName.getText()) || TextUtils.isEmpty(mEtPhone.getText())) {
            ToastManager.show(this, R.string.service_alliance_apply_input_hint);
            return;
        }
        // A LinkedHashMap keeps insertion order, so the JSON keys come out as name, mobile,
        // organizationName, remarks.
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("name", mEtName.getText().toString());
        fields.put("mobile", mEtPhone.getText().toString());
        fields.put("organizationName", mEtCompany.getText().toString());
        fields.put("remarks", mEtRemark.getText().toString());
        Long serviceAllianceId = mServiceAllianceDTO == null ? null : mServiceAllianceDTO.getId();
        // An entity context id of 0 is sent as null rather than 0, and a missing provider sends a
        // null service id.
        long organizationId = EntityHelper.getEntityContextId();
        mHandler.addCustomRequest(GsonHelper.toJson(fields), TEMPLATE_TYPE, "community", EntityHelper.getCurrentCommunityId(),
                mType, null, organizationId == 0 ? null : organizationId, serviceAllianceId, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.menu_apply_records, Menu.NONE, R.string.service_alliance_apply_list);
        return true;
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_apply_records) {
            // Only the arguments that newInstance built for mType are passed on, together with the
            // class name.
            FragmentLaunch.launch(this, ServiceAllianceApplyListFragment.class.getName(), ServiceAllianceApplyListFragment.newInstance(mType).getArguments());
            return true;
        }
        return super.onOptionsItemMildSelected(item);
    }
}
