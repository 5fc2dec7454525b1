/*
 * Shows the maker zone's settle-in page, with a poster, a description and an apply button. Once
 * the activity exists, a ServiceAllianceHandler fetches the yellow page topic for the type stored
 * in the arguments, and its completion fills the poster and description. The views are found in
 * onCreateView, which runs before onActivityCreated, so they exist before that fetch starts.
 * Requests run through the fragment's executeRequest.
 */
package com.taltevo.android.vendor.modual.hackerspace;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.vendor.modual.enterprisesettled.settle.SettleApplyActivity;
import com.taltevo.android.vendor.modual.servicealliance.ServiceAllianceConstant;
import com.taltevo.android.vendor.modual.servicealliance.ServiceAllianceHandler;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.techpark.expansion.ApplyEntryApplyType;
import com.taltevo.rest.techpark.expansion.ApplyEntrySourceType;
import com.taltevo.rest.yellowPage.GetServiceAllianceRestResponse;
import com.taltevo.rest.yellowPage.ServiceAllianceDTO;

/**
 * The maker zone's settle-in page: its introduction (the service alliance topic of the zone's
 * type) and the way to apply to settle in.
 */
public class HackerSettledInfoFragment extends BaseFragment {
    private static final String KEY_TYPE = "type";

    private NetworkImageView mIvPoster;
    private TextView mTvDescription;

    /**
     * The type travels in the arguments, so it is kept when the fragment is re-created;
     * onActivityCreated reads it back.
     */
    public static Fragment newInstance(byte type) {
        Bundle args = new Bundle();
        args.putByte(KEY_TYPE, type);
        HackerSettledInfoFragment fragment = new HackerSettledInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hacker_settled_info, container, false);
        mIvPoster = (NetworkImageView) view.findViewById(R.id.iv_poster);
        mTvDescription = (TextView) view.findViewById(R.id.tv_description);
        view.findViewById(R.id.btn_apply).setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // Applies with type MAKER_ZONE and source MARKET_ZONE, passing 0L for both ids.
                // The topic loaded below plays no part in the application.
                SettleApplyActivity.actionActivity(getActivity(), ApplyEntryApplyType.MAKER_ZONE, ApplyEntrySourceType.MARKET_ZONE, 0L, 0L);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ServiceAllianceHandler handler = new ServiceAllianceHandler(getActivity()) {
            @Override
            public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            }

            @Override
            public void call(Request request) {
                executeRequest(request);
            }

            @Override
            public void onComplete(RestRequestBase request, RestResponseBase response) {
                // Only the topic request is handled; a null body leaves the poster and the
                // description as laid out.
                if (request.getId() == ServiceAllianceConstant.REST_YELLOW_PAGE_TOPIC) {
                    ServiceAllianceDTO dto = ((GetServiceAllianceRestResponse) response).getResponse();
                    if (dto != null) {
                        RequestManager.applyPortrait(mIvPoster, dto.getPosterUrl());
                        mTvDescription.setText(dto.getDescription());
                    }
                }
            }
        };
        // Requires the arguments set by newInstance. With no arguments, getArguments returns null
        // and this call throws, and a Bundle without the key yields type 0.
        handler.getYellowPageTopic(getArguments().getByte(KEY_TYPE));
    }
}
