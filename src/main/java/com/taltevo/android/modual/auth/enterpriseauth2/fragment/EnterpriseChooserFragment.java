/*
 * Lets the user search enterprises by name and pick one to join, with results paged by an anchor
 * that the server returns. Each edit of the keyword resets paging and sends a new
 * SearchEnterprisesRequest, and scrolling to the end of the list requests the next page with the
 * saved anchor. Replies are checked against the current keyword, so those for older text are
 * dropped; a first-page reply replaces the list and later pages are appended. mEnterpriseDTOs is
 * shared with the adapter, and the loading, error and network-blocked states are shown only while
 * that list is empty. Picking an enterprise either ends the whole auth flow or opens
 * EnterpriseAuthAccFragment.
 */
package com.taltevo.android.modual.auth.enterpriseauth2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.modual.auth.enterpriseauth2.adapter.EnterpriseAdapter;
import com.taltevo.android.modual.auth.enterpriseauth2.event.EnterpriseAuthFinishEvent;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.rest.enterprise.SearchEnterprisesRequest;
import com.taltevo.android.sdk.widget.expression.SmileyUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.enterprise.EnterpriseDTO;
import com.taltevo.rest.enterprise.SearchEnterpriseCommand;
import com.taltevo.rest.enterprise.SearchEnterpriseRestResponse;
import com.taltevo.rest.group.GroupMemberStatus;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EnterpriseChooserFragment extends BaseFragment implements RestCallback, EnterpriseAdapter.OnItemClickListener, Progress.Callback{

    /**
     * Set to this instance in onCreate and cleared in onDestroy, so it is null outside that span.
     */
    public static EnterpriseChooserFragment mInstance;

    private FrameLayout mLayoutContainer;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private EnterpriseAdapter mAdapter;
    private Progress mProgress;
    private EditText mEtKeyWord;
    private String mKeyword;
    /**
     * Anchor of the next page to request; null asks for the first page, and every new search
     * resets it to null.
     */
    private Long mPageAnchor = null;
    /**
     * True while a search request is outstanding, so scrolling does not send the same page twice.
     */
    private boolean mLoadingMore = false;

    /**
     * The same list object is handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<EnterpriseDTO> mEnterpriseDTOs = new ArrayList<>();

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

    public static void actionActivity(Context context) {
        Bundle args = new Bundle();

        FragmentLaunch.launch(context, EnterpriseChooserFragment.class.getName(), args);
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
        View view = inflater.inflate(R.layout.fragment_enterprise_chooser, container, false);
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

    @Override
    public void onDestroy() {
        mInstance = null;
        super.onDestroy();
    }



    private void parseArgument() {
    }

    private void initViews() {
        setTitle("选择公司");
        mEtKeyWord = (EditText) findViewById(R.id.et_keyword);
        mEtKeyWord.setHint("输入公司名称");
        mLayoutContainer = (FrameLayout) findViewById(R.id.layout_container);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new EnterpriseAdapter(getActivity(), mEnterpriseDTOs);
        mRecyclerView.setAdapter(mAdapter);
        // Paging stays off until a reply supplies a non-null next page anchor.
        mAdapter.setStopLoadingMore(true);
        mProgress = new Progress(getActivity(), this);
        mProgress.attach(mLayoutContainer, mRecyclerView);
    }

    private void initListeners() {
        mEtKeyWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null Editable is treated as an empty keyword, and every change, including
                // deleting down to empty, restarts the search.
                mKeyword = s != null?s.toString():"";
                resetSearch();
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Position of the last visible row as of the latest scroll callback, read when
            // scrolling stops.
            int lastVisibleItem = 0;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    SmileyUtils.hideSoftInput(getActivity(), mEtKeyWord);
                }
                // Loads the next page only when scrolling stops with the last row visible, more
                // pages remain and no request is outstanding; for example, with 20 items and row
                // 19 last visible, 19 + 1 equals 20 and loadData runs, but at row 18 nothing
                // happens.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == mAdapter.getItemCount() && !mAdapter.isStopLoadingMore()
                        && !mLoadingMore) {
                    loadData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();

            }
        });
        mAdapter.setOnItemClickListener(this);
    }

    private void loadData(){
        // An empty keyword sends nothing, so clearing the field only empties the list through
        // resetSearch.
        if(!Utils.isNullString(mKeyword)){
            SearchEnterpriseCommand cmd = new SearchEnterpriseCommand();
            cmd.setNamespaceId(BuildConfig.NAMESPACE);
            cmd.setKeyword(mKeyword);
            cmd.setPageAnchor(mPageAnchor);

            SearchEnterprisesRequest request = new SearchEnterprisesRequest(getActivity(), cmd);
            request.setRestCallback(this);
            // Set before executing so that a scroll stop during the request does not send the same
            // page again; it is cleared on a reply for the current keyword, on error, on QUIT and
            // on reset.
            mLoadingMore = true;
            executeRequest(request.call());

        }
    }

    private void resetSearch() {
        // The anchor is cleared so the next request asks for the first page, and
        // RequestManager.cancelAll is called with this fragment before starting again; replies for
        // older text that still arrive are filtered by keyword in onRestComplete.
        mPageAnchor = null;
        RequestManager.cancelAll(this);
        mLoadingMore = false;
        // With a non-empty keyword the old results stay visible until the first-page reply clears
        // them.
        if(Utils.isNullString(mKeyword)){
            mEnterpriseDTOs.clear();
            mAdapter.notifyDataSetChanged();
            mProgress.loadingSuccess();
        }
        loadData();
    }

    /**
     * Shows the empty state when the list has no items after a reply and the loaded state
     * otherwise, but only while isFinishing() is false.
     */
    private void update() {
        if(!isFinishing()) {
            empty(mEnterpriseDTOs.size() == 0);
        }
    }

    private void empty(boolean showEmpty) {
        if (showEmpty) {
            mProgress.loadingSuccessButEmpty();
        } else {
            mProgress.loadingSuccess();
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        SearchEnterprisesRequest searchEnterprisesRequest = (SearchEnterprisesRequest) request;
        // Replies whose keyword differs from the current one are ignored and leave the list and
        // mLoadingMore untouched; typing ab and then abc, for example, drops the reply for ab.
        if(searchEnterprisesRequest.getKeyWord().equals(mKeyword)) {
            mLoadingMore = false;
            SearchEnterpriseRestResponse rsp = (SearchEnterpriseRestResponse) response;
            List<EnterpriseDTO> dtos = rsp.getResponse().getEnterprises();
            // The anchor this request was sent with tells which page it was: null means the first
            // page, so the list is cleared before adding; otherwise the new items are appended.
            Long lastAnchor = ((SearchEnterpriseCommand) request.getCommand()).getPageAnchor();
            if(lastAnchor == null){
                mEnterpriseDTOs.clear();
            }
            // A null next anchor means no more pages, so paging is stopped in the adapter.
            mPageAnchor = rsp.getResponse().getNextPageAnchor();
            mAdapter.setStopLoadingMore(null==mPageAnchor);
            if(dtos != null && dtos.size() > 0) {
                mEnterpriseDTOs.addAll(dtos);
            }
            mAdapter.notifyDataSetChanged();
            update();
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        mLoadingMore = false;
        // With nothing listed, the error view takes the list's place and true is returned; when
        // results are already shown they stay and false is returned.
        if(mEnterpriseDTOs.size() == 0) {
            mProgress.error();
            return true;
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            case RUNNING:
                // The loading view appears only for an empty list, so fetching further pages keeps
                // the current results visible.
                if(mEnterpriseDTOs.size() == 0) {
                    mProgress.loading();
                }
                break;
            case QUIT:
                // QUIT also clears the flag so that a later scroll can try again; the
                // network-blocked view appears only when the list is empty.
                mLoadingMore = false;
                if(mEnterpriseDTOs.size() == 0) {
                    mProgress.networkblocked();
                }
                break;
        }
    }

    @Override
    public void onItemClick(int position, EnterpriseDTO enterpriseDTO) {
        if(enterpriseDTO != null){
            // The status is looked up from the contact status code, and a null status falls
            // through to the join form.
            GroupMemberStatus groupMemberStatus = GroupMemberStatus.fromCode(enterpriseDTO.getContactStatus());
            if(groupMemberStatus != null){
                switch (groupMemberStatus){
                    // For a pending or active membership the whole flow ends: the event closes the
                    // other auth screens and this activity finishes without opening the join form.
                    case WAITING_FOR_ACCEPTANCE:
                    case WAITING_FOR_APPROVAL:
                    case ACTIVE:
                        EventBus.getDefault().post(new EnterpriseAuthFinishEvent());
                        getActivity().finish();
                        return;
                }
            }
            // Any other status, or no status, opens the join form with this enterprise's id and
            // name.
            EnterpriseAuthAccFragment.actionActivity(getActivity(), enterpriseDTO.getId(), enterpriseDTO.getName());
        }
    }

    @Override
    public void todoAfterEmpty() {

    }

    @Override
    public void todoAfterError() {
        // Retrying from the error view restarts the search from the first page with the current
        // keyword.
        resetSearch();
    }

    @Override
    public void todoAfterNetworkBlocked() {
    }
}
