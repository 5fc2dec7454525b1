/*
 * Lets the user create a community with a name and an address in a region, then hands it back to
 * the caller. request puts the region name, the region id and a suggested name into the fragment
 * arguments and launches the screen for a result. Submitting with a non-empty name sends a create
 * request. On success the arguments are copied into the result, the name is replaced by the
 * created community's name and its id is added, so the caller gets the region and the community
 * together.
 */
package com.taltevo.android.modual.address.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.rest.address.CreateCommunityRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.address.CommunityDTO;
import com.taltevo.rest.address.CreateCommunityCommand;
import com.taltevo.rest.address.CreateCommunityRestResponse;

/**
 * Adds a community that the search did not find, in the given region; the new community comes back
 * as the result (key_result_community_id/name, key_result_region_id/name).
 */
public class AddCommunityFragment extends BaseFragment implements RestCallback {

    private static final String KEY_REGION_NAME = "key_result_region_name";
    private static final String KEY_REGION_ID = "key_result_region_id";
    /**
     * The same key carries the suggested name in and the created name out, so the server's name
     * overrides the argument in the result.
     */
    private static final String KEY_NAME = "key_result_community_name";

    private EditText mEtName;
    private EditText mEtAddress;

    public static void request(Activity activity, String regionName, long regionId, String name, int requestCode) {
        Bundle args = new Bundle();
        args.putString(KEY_REGION_NAME, regionName);
        args.putLong(KEY_REGION_ID, regionId);
        args.putString(KEY_NAME, name);
        args.putString("displayName", activity.getString(R.string.community_add_title));
        FragmentLaunch.launchForResult(activity, AddCommunityFragment.class.getName(), args, requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_community, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtAddress = (EditText) findViewById(R.id.et_address);
        mEtName.setText(getArguments().getString(KEY_NAME));
        findViewById(R.id.btn_submit).setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // An empty name sends nothing and shows no message; the address may be left empty.
                if (!TextUtils.isEmpty(mEtName.getText())) {
                    CreateCommunityCommand cmd = new CreateCommunityCommand();
                    // The region id passed to request is sent as the city id.
                    cmd.setCityId(getArguments().getLong(KEY_REGION_ID));
                    cmd.setName(mEtName.getText().toString());
                    cmd.setAddress(mEtAddress.getText().toString());
                    CreateCommunityRequest request = new CreateCommunityRequest(getContext(), cmd);
                    request.setRestCallback(AddCommunityFragment.this);
                    executeRequest(request.call());
                }
            }
        });
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        CommunityDTO community = ((CreateCommunityRestResponse) response).getResponse();
        Intent data = new Intent();
        // Copying the arguments carries the region name and region id back unchanged.
        data.putExtras(getArguments());
        data.putExtra(KEY_NAME, community.getName());
        data.putExtra("key_result_community_id", community.getId().longValue());
        getActivity().setResult(Activity.RESULT_OK, data);
        // Finishing delivers the result to the caller's onActivityResult under the request code
        // given to request.
        getActivity().finish();
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // On error no result is set and the screen stays open, so the user can submit again.
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
    }
}
