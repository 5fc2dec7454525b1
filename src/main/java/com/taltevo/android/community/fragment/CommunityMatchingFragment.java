/*
 * Lets the user pick a community from the build's namespace by loading the list from the server
 * one page at a time. onViewCreated wires the list and requests the first page. onScroll asks for
 * the next page when a user drag reaches the bottom. onRestComplete appends each page and moves
 * the page anchor forward. The shared LoadingFooter state (Idle, Loading, TheEnd) gates every
 * request. update() then shows the list for two or more communities, hands a single community
 * straight back to the host activity, and reports no service when there are none.
 */
package com.taltevo.android.community.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.community.CommunityChoosenActivity;
import com.taltevo.android.modual.address.adapter.CommunitySimpleAdapter;
import com.taltevo.android.rest.namespace.ListCommunityByNamespaceRequest;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.address.CommunityDTO;
import com.taltevo.rest.namespace.ListCommunityByNamespaceCommand;
import com.taltevo.rest.namespace.ListCommunityByNamespaceRestResponse;

import java.util.ArrayList;
import java.util.List;

public class CommunityMatchingFragment extends BaseFragment implements AbsListView.OnScrollListener, RestCallback {

    private RelativeLayout mLoadingLayout;
    private ListView mListView;
    private CommunitySimpleAdapter mAdapter;
    private LoadingFooter mLoadingFooter;
    private List<CommunityDTO> mCommunities = new ArrayList<>();
    /**
     * Anchor sent with the next request; null means first page. After a response it holds the
     * server's next anchor, and null there means no more pages.
     */
    private Long mPageAnchor = null;
    /**
     * True only while the user is dragging the list, so scroll callbacks caused by layout or data
     * changes do not start a page load.
     */
    private boolean isUserOperation;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_matching, container, false);
        mLoadingLayout = (RelativeLayout) view.findViewById(R.id.layout_loading);
        mListView = (ListView) view.findViewById(R.id.list);

        // The action bar stays hidden until update() finds more than one community to choose from.
        if(((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new CommunitySimpleAdapter(this.getActivity(), mCommunities);
        mLoadingFooter = new LoadingFooter(this.getActivity());
        // The footer is added before setAdapter, which older ListView versions require. Passing
        // false makes the footer row unselectable, so item clicks only reach adapter rows.
        mListView.addFooterView(mLoadingFooter.getView(), null, false);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnMildItemClickListener);
        mListView.setOnScrollListener(this);

        loadCommunities();
    }

    private void loadCommunities() {
        // Only an Idle footer allows a request, which blocks duplicates while a page is Loading
        // and stops requests once TheEnd is reached.
        if (mLoadingFooter.getState() == LoadingFooter.State.Idle) {
            ListCommunityByNamespaceCommand cmd = new ListCommunityByNamespaceCommand();
            cmd.setNamespaceId(BuildConfig.NAMESPACE);
            cmd.setPageAnchor(mPageAnchor);
            ListCommunityByNamespaceRequest request = new ListCommunityByNamespaceRequest(this.getActivity(), cmd);
            request.setRestCallback(this);
            executeRequest(request.call());
        }
    }

    private OnMildItemClickListener mOnMildItemClickListener = new OnMildItemClickListener() {
        @Override
        public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
            // There are no header views, so the click position indexes the adapter directly.
            returnResult(mAdapter.getItem(position));
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                isUserOperation = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                isUserOperation = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads more only while the user is dragging, with no load running or finished, the last
        // row visible, and real items present beyond header and footer rows. Example: 20 items
        // plus the footer give totalItemCount 21, and firstVisibleItem 15 with 6 visible gives 21
        // >= 21, which triggers a load.
        if (isUserOperation && mLoadingFooter.getState() != LoadingFooter.State.Loading && mLoadingFooter.getState()
                != LoadingFooter.State.TheEnd && (firstVisibleItem + visibleItemCount >= totalItemCount) && (totalItemCount != 0)
                && (totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount())
                && mAdapter.getCount() > 0) {
            loadCommunities();
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // A request sent with a null anchor was a first-page load, so any earlier entries are
        // dropped before the new ones are added.
        if(((ListCommunityByNamespaceCommand)request.getCommand()).getPageAnchor() == null) {
            mCommunities.clear();
        }

        mPageAnchor = ((ListCommunityByNamespaceRestResponse)response).getResponse().getNextPageAnchor();
        List<CommunityDTO> dtos = ((ListCommunityByNamespaceRestResponse)response).getResponse().getCommunities();
        if (dtos != null && dtos.size() != 0){
            mCommunities.addAll(dtos);
            if(mPageAnchor == null) {
                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
            } else {
                mLoadingFooter.setState(LoadingFooter.State.Idle);
            }
        } else {
            // An empty or null page also ends paging, even if the server returned an anchor.
            mLoadingFooter.setState(LoadingFooter.State.TheEnd);
        }

        mAdapter.notifyDataSetChanged();

        update();

        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // RUNNING marks the footer Loading, which blocks loadCommunities and onScroll. QUIT and
        // DONE return it to Idle. Other states leave it unchanged.
        switch (state) {
            case RUNNING :
                mLoadingFooter.setState(LoadingFooter.State.Loading);
                break;
            case QUIT:
            case DONE:
                mLoadingFooter.setState(LoadingFooter.State.Idle);
                break;
        }
    }

    private void update() {
        // More than one community shows the list and the action bar and hides the loading layout.
        if(mAdapter.getCount() > 1) {
            if(((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().show();
            }
            mListView.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.GONE);
        } else if(mAdapter.getCount() == 1) {
            // Exactly one community is chosen automatically, so the list is never shown.
            returnResult(mAdapter.getItem(0));
        } else {
            if(getActivity() instanceof CommunityChoosenActivity) {
                ((CommunityChoosenActivity)getActivity()).notInService();
            }
        }
    }

    /**
     * Forwards the choice only when the host is a CommunityChoosenActivity; under any other host
     * the selection is ignored.
     */
    private void returnResult(CommunityDTO communityDTO) {
        if(getActivity() instanceof CommunityChoosenActivity) {
            ((CommunityChoosenActivity)getActivity()).returnResult(communityDTO);
        }
    }
}
