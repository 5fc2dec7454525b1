/*
 * Lists the members of one family in a plain ListView. actionActivity puts the family id and a
 * display-name string into the arguments. onCreateView binds an adapter to the member list, and
 * onViewCreated sends one list request with this fragment as its callback. When the request
 * completes, the list is refilled and the adapter notified; a progress indicator shows while the
 * request runs and hides once it is done or quits.
 */
package com.taltevo.android.family;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.contacts.groups.adapter.FamilyMemberAdapter;
import com.taltevo.android.rest.family.ListFamilyMembersRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.family.FamilyMemberDTO;
import com.taltevo.rest.family.ListFamilyMembersCommand;
import com.taltevo.rest.family.ListFamilyMembersRestResponse;

import java.util.ArrayList;

/**
 * The members of one family (argument "family_id"), with a call button for the others.
 */
public class FamilyMemberFragment extends BaseFragment implements RestCallback {

    private static final String KEY_FAMILY_ID = "family_id";

    /**
     * The adapter is built over this same list object, so the list is cleared and refilled in
     * place and never reassigned.
     */
    private ArrayList<FamilyMemberDTO> mMembers = new ArrayList<>();
    private FamilyMemberAdapter mAdapter;

    public static void actionActivity(Context context, long familyId) {
        Bundle args = new Bundle();
        args.putLong(KEY_FAMILY_ID, familyId);
        args.putString("displayName", context.getString(R.string.family_members));
        FragmentLaunch.launch(context, FamilyMemberFragment.class.getName(), args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        mAdapter = new FamilyMemberAdapter(getContext(), mMembers);
        listView.setAdapter(mAdapter);
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListFamilyMembersCommand cmd = new ListFamilyMembersCommand();
        // The id comes from the launch arguments; getLong gives 0 if the key is absent.
        cmd.setFamilyId(getArguments().getLong(KEY_FAMILY_ID));
        ListFamilyMembersRequest request = new ListFamilyMembersRequest(getContext(), cmd);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        mMembers.clear();
        // Clearing first means a reply with a null member list shows an empty list rather than the
        // previous members.
        if (((ListFamilyMembersRestResponse) response).getResponse() != null) {
            mMembers.addAll(((ListFamilyMembersRestResponse) response).getResponse());
        }
        mAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // States other than these three leave the progress indicator as it is.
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
