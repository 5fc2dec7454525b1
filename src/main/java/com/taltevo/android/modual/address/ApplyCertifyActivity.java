/*
 * Shows a list of authorization form sources, fetched once when the screen is created. When the
 * user taps one, it opens a form-creation route built from that source's ids and types, then
 * closes itself. Fetched entries are appended to mSourceDto, the list the adapter was built on,
 * and the view is then refreshed. Errors and request state changes get no visible reaction here.
 */
package com.taltevo.android.modual.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.modual.address.adapter.ApplyCertifyAdapter;
import com.taltevo.android.modual.address.rest.ListAuthFormsRequest;
import com.taltevo.android.router.Route;
import com.taltevo.android.router.Router;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.ui.user.FormSourceDTO;
import com.taltevo.rest.ui.user.ListAuthFormsResponse;
import com.taltevo.rest.ui.user.UserListAuthFormsRestResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 申请认证
 */
public class ApplyCertifyActivity extends BaseFragmentActivity implements RestCallback {

    private static final String TAG = ApplyCertifyActivity.class.getSimpleName();

    private ListView mListView;
    /**
     * The adapter is given this list in onCreate, and it is filled only in onRestComplete, so rows
     * appear only after notifyDataSetChanged is called.
     */
    private List<FormSourceDTO> mSourceDto = new ArrayList<>();
    private ApplyCertifyAdapter mAdapter;

    public static void actionActivity(Context context) {
        Intent intent = new Intent(context, ApplyCertifyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_apply_certify);

        mListView = (ListView) findViewById(R.id.list);
        mAdapter = new ApplyCertifyAdapter(mSourceDto);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's item comes back from the adapter as a FormSourceDTO, whose
                // source and owner ids and types become the route parameters.
                FormSourceDTO formSourceDTO = (FormSourceDTO) parent.getItemAtPosition(position);

                Route route = new Route.Builder(ApplyCertifyActivity.this).path("zl://form/create")
                        .withParam("sourceId", formSourceDTO.getSourceId())
                        .withParam("sourceType", formSourceDTO.getSourceType())
                        .withParam("ownerId", formSourceDTO.getOwnerId())
                        .withParam("ownerType", formSourceDTO.getOwnerType())
                        .withParam("displayName", "申请认证")
                        .withParam("metaObject", "")
                        .build();
                Router.open(route);
                // Finishing right after Router.open takes this picker off the back stack, so
                // leaving the form does not return to the list.
                finish();
            }
        });

        // The fetch starts only after the adapter and click listener are set, so a late response
        // always has a list to refresh.
        listAuthForms();
    }

    private void listAuthForms() {

        ListAuthFormsRequest request = new ListAuthFormsRequest(this, null);
        // This activity is the request's callback, so its outcome arrives in onRestComplete,
        // onRestError or onRestStateChanged below.
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // The cast assumes the response belongs to the ListAuthFormsRequest, the only request sent
        // with this callback. A null or empty source list leaves the screen unchanged.
        UserListAuthFormsRestResponse restResponse = (UserListAuthFormsRestResponse) response;
        ListAuthFormsResponse resp = restResponse.getResponse();
        if (CollectionUtils.isNotEmpty(resp.getSourceDto())) {
            // Results are appended without clearing first, so each completed fetch adds rows after
            // the existing ones.
            mSourceDto.addAll(resp.getSourceDto());
            mAdapter.notifyDataSetChanged();
        }
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

    }
}
