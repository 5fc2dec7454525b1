/*
 * Lets a user look up organizations by typing an email address, then apply to join one of them.
 * Each edit of the address field starts an organizations-by-email lookup when the text is a valid
 * address. The result fills a list shared with an OrganizationAdapter and switches between the
 * list and empty layouts. Tapping an organization closes the flow when the user is already active
 * or pending there; otherwise it sends an apply request for the last looked-up address, then opens
 * the email-sent screen and finishes. REST results come back through the RestCallback methods,
 * routed by the id set on each request before it is executed.
 */
package com.taltevo.android.modual.auth.enterpriseauth2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.modual.address.rest.ApplyForEnterpriseContactByEmailRequest;
import com.taltevo.android.modual.address.rest.ListOrganizationsByEmailRequest;
import com.taltevo.android.modual.auth.enterpriseauth2.adapter.OrganizationAdapter;
import com.taltevo.android.modual.auth.enterpriseauth2.event.EnterpriseAuthFinishEvent;
import com.taltevo.android.modual.auth.enterpriseauth2.fragment.AuthEmailSendedFragment;
import com.taltevo.android.modual.auth.enterpriseauth2.fragment.EnterpriseChooserFragment;
import com.taltevo.android.sdk.widget.CleanableEditText;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.expression.SmileyUtils;
import com.taltevo.android.services.DataSync;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.tools.ValidatorUtil;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.organization.ApplyForEnterpriseContactByEmailCommand;
import com.taltevo.rest.organization.ListOrganizationsByEmailCommand;
import com.taltevo.rest.organization.ListOrganizationsByEmailRestResponse;
import com.taltevo.rest.organization.OrganizationDTO;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EnterpriseAuthByEmailActivity extends BaseFragmentActivity implements RestCallback, OrganizationAdapter.OnItemClickListener {

    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy, so it is null
     * whenever no instance is between those two calls.
     */
    public static EnterpriseAuthByEmailActivity mInstance;
    private CleanableEditText mEditText;
    private RecyclerView mRecyclerView;
    private OrganizationAdapter mAdapter;
    private View mLayoutList;
    private View mLayoutEmpty;

    /**
     * Request ids: onRestComplete, onRestError and onRestStateChanged switch on request.getId() to
     * tell a lookup from an apply.
     */
    private final int REST_LIST_ORGANIZATION = 1;
    private final int REST_APPLY_FOR_ENTERPRISE_CONTACT = 2;

    /**
     * The same list instance is handed to the adapter in initViews, so the activity refreshes the
     * list by mutating this list and then calling notifyDataSetChanged.
     */
    private List<OrganizationDTO> mData = new ArrayList<>();
    /**
     * Last address for which a lookup was sent; it stays set when the field later becomes invalid,
     * and onItemClick applies with it.
     */
    private String mEmail;

    /**
     * Closes the screen when an EnterpriseAuthFinishEvent is delivered on the main thread; the
     * isFinishing check skips a second finish when the screen is already closing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnterpriseAuthFinishEvent(EnterpriseAuthFinishEvent event) {
        if (event != null && !isFinishing()) {
            finish();
        }
    }

    /**
     * Starts this screen from any context with no extras, so nothing has to be prepared
     * beforehand.
     */
    public static void actionActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, EnterpriseAuthByEmailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        setContentView(R.layout.activity_enterprise_auth_by_email);
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        mInstance = null;
        super.onDestroy();
    }

    private void initViews() {
        mEditText = (CleanableEditText) findViewById(R.id.et_email);

        mLayoutList = findViewById(R.id.layout_list);
        mLayoutEmpty = findViewById(R.id.layout_empty);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_result);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new OrganizationAdapter(EnterpriseAuthByEmailActivity.this, mData);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initListeners() {

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String email = s.toString();
                // An empty field resets the screen to show neither the list nor the empty view.
                // Other text goes to listOrganizationsByEmail, which sends nothing for an invalid
                // address, so the previous result stays on screen.
                if (Utils.isNullString(email)) {
                    mData.clear();
                    mAdapter.notifyDataSetChanged();
                    mLayoutList.setVisibility(View.GONE);
                    mLayoutEmpty.setVisibility(View.GONE);
                } else {
                    listOrganizationsByEmail(email);
                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The keyboard is hidden once, when a drag begins, not on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    SmileyUtils.hideSoftInput(EnterpriseAuthByEmailActivity.this, mEditText);
                }
            }
        });

        // The button and its surrounding layout share one handler, so a tap on either opens the
        // enterprise chooser.
        findViewById(R.id.btn_apply_to_manager).setOnClickListener(mMildClickListener);
        findViewById(R.id.layout_apply_to_manager).setOnClickListener(mMildClickListener);
        findViewById(R.id.layout_empty).setOnClickListener(mMildClickListener);
        mAdapter.setOnItemClickListener(EnterpriseAuthByEmailActivity.this);
    }

    private void listOrganizationsByEmail(String email) {
        // Partial input such as "a@b" sends nothing. mEmail is recorded before the call so that
        // onRestComplete can compare it with the field when the answer arrives.
        if(ValidatorUtil.isEmail(email)) {
            mEmail = email;
            ListOrganizationsByEmailCommand cmd = new ListOrganizationsByEmailCommand();
            cmd.setEmail(email);
            ListOrganizationsByEmailRequest request = new ListOrganizationsByEmailRequest(this, cmd);
            request.setId(REST_LIST_ORGANIZATION);
            request.setRestCallback(this);
            executeRequest(request.call());
        }
    }

    /**
     * Sends the apply request for one organization while a progress dialog is shown. The dialog is
     * hidden when the request completes, fails, or reaches the DONE or QUIT state.
     */
    private void requestSendMail(String mail, long organzationId) {
        showProgress("正在加入...");

        ApplyForEnterpriseContactByEmailCommand cmd = new ApplyForEnterpriseContactByEmailCommand();
        cmd.setOrganizationId(organzationId);
        cmd.setEmail(mail);
        ApplyForEnterpriseContactByEmailRequest request = new ApplyForEnterpriseContactByEmailRequest(this, cmd);
        request.setId(REST_APPLY_FOR_ENTERPRISE_CONTACT);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case REST_LIST_ORGANIZATION:
                // A response for an email that is no longer in the field is dropped.
                if (mEmail == null || !mEmail.equals(mEditText.getText().toString())) {
                    break;
                }
                List<OrganizationDTO> dataList = ((ListOrganizationsByEmailRestResponse) response).getResponse();
                mData.clear();
                // A null response list counts as no matches, which leads to the empty layout
                // below.
                if (dataList != null) {
                    mData.addAll(dataList);
                }
                mAdapter.notifyDataSetChanged();
                if (mData.size() > 0) {
                    mLayoutList.setVisibility(View.VISIBLE);
                    mLayoutEmpty.setVisibility(View.GONE);
                } else {
                    mLayoutList.setVisibility(View.GONE);
                    mLayoutEmpty.setVisibility(View.VISIBLE);
                }
                break;
            case REST_APPLY_FOR_ENTERPRISE_CONTACT:
                hideProgress();

                DataSync.startService(this, 3);

                // The email and organization id are read back from the request's own command, so
                // the next screen gets the values that were sent even if the field changed in the
                // meantime.
                ApplyForEnterpriseContactByEmailCommand command = (ApplyForEnterpriseContactByEmailCommand) request.getCommand();
                AuthEmailSendedFragment.actionActivity(EnterpriseAuthByEmailActivity.this, command.getEmail(), command.getOrganizationId());
                // Finishing after launching the next screen takes this one off the back stack.
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // Only the apply request needs cleanup on error; a failed lookup leaves the list as it
        // was.
        switch (request.getId()) {
            case REST_APPLY_FOR_ENTERPRISE_CONTACT:
                hideProgress();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // DONE and QUIT hide the apply progress as well, so the dialog closes whichever end
        // callback arrives first; hideProgress may therefore run more than once for one request.
        switch (state) {
            case DONE:
            case QUIT:
                switch (request.getId()) {
                    case REST_APPLY_FOR_ENTERPRISE_CONTACT:
                        hideProgress();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.layout_apply_to_manager:
                case R.id.btn_apply_to_manager:
                    EnterpriseChooserFragment.actionActivity(EnterpriseAuthByEmailActivity.this);
                    break;
                // A tap on the empty-result layout is handled with no action.
                case R.id.layout_empty:
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onItemClick(int position, OrganizationDTO organizationDTO) {
        if (organizationDTO != null) {
            // When fromCode gives null, the switch is skipped and the organization is applied for,
            // like any status outside the three listed.
            GroupMemberStatus groupMemberStatus = GroupMemberStatus.fromCode(organizationDTO.getMemberStatus());
            if (groupMemberStatus != null) {
                switch (groupMemberStatus) {
                    case WAITING_FOR_ACCEPTANCE:
                    case WAITING_FOR_APPROVAL:
                    case ACTIVE:
                        // Already applied or joined: close the auth flow instead of applying again
                        EventBus.getDefault().post(new EnterpriseAuthFinishEvent());
                        finish();

                        return;
                    default:
                        break;
                }
            }
            // The apply uses mEmail, the last address looked up, not the field's current text; an
            // item without an id is ignored.
            if (organizationDTO.getId() != null) {
                requestSendMail(mEmail, organizationDTO.getId());
            }
        }
    }
}
