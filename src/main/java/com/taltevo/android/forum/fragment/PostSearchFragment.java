/*
 * Searches forum posts as the user types and shows the results in a paged list with a loading
 * footer. Each text change resets the page anchor and footer, then calls search(), which sends a
 * request only while the footer is Idle and the keyword is not empty. The request's callbacks set
 * the footer to Loading while it runs, then either replace or append results depending on whether
 * a page anchor was sent. Scrolling to the bottom reuses the saved anchor to fetch the next page,
 * so keyword, pageAnchor, searchRequest and the footer state together drive every request.
 */
package com.taltevo.android.forum.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.forum.ForumHelper;
import com.taltevo.android.forum.adapter.PostResultAdapter;
import com.taltevo.android.rest.forum.SearchRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.CleanableEditText;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.forum.PostDTO;
import com.taltevo.rest.forum.SearchRestResponse;
import com.taltevo.rest.ui.forum.SearchTopicBySceneCommand;

import java.util.ArrayList;
import java.util.List;

public class PostSearchFragment extends BaseFragment implements RestCallback {
    private static final String KEY_ACTION_TYPE = "key_action_type";
    private static final String KEY_TARGET_FORUM = "key_target_forum";
    public static final int ACTION_TYPE_GLOBAL = 1;
    public static final int ACTION_TYPE_LOCAL = 2;

    private PostResultAdapter adapter;
    private List<PostDTO> postDTOs = new ArrayList<>();
    private ListView listView;
    private LoadingFooter loadingFooter;
    private CleanableEditText tvSearch;

    private int actionType = ACTION_TYPE_GLOBAL;
    private Long pageAnchor = null;
    private String keyword = "";
    private long forumId;
    private SearchRequest searchRequest;

    private FrameLayout mFrameContainer;
    private UiSceneView mUiSceneView;

    /**
     * Builds the launch intent; parseArgument later reads these extras from the hosting activity's
     * intent, not from fragment arguments.
     */
    public static void actionActivity(Context context, int actionType, long forumId) {
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtra("fragmentName", PostSearchFragment.class.getName());
        intent.putExtra(KEY_ACTION_TYPE, actionType);
        intent.putExtra(KEY_TARGET_FORUM, forumId);
        context.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_search, container, false);

        listView = (ListView) view.findViewById(R.id.list_shots);
        tvSearch = (CleanableEditText) view.findViewById(R.id.txt_search);
        mFrameContainer = (FrameLayout)view.findViewById(R.id.frame_container);

        // Starts in the EMPTY scene, so the empty-result message shows before the first search.
        mUiSceneView = new UiSceneView(getActivity(), listView);
        mFrameContainer.addView(mUiSceneView.getView());
        mUiSceneView.setEmptyMsg(R.string.empty_result);
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);

        parseArgument();

        setTitle(R.string.button_search);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new PostResultAdapter(getActivity(), postDTOs);
        loadingFooter = new LoadingFooter(getActivity());

        // The footer is added before setAdapter with null data and not selectable, so
        // getItemAtPosition on it yields null, which the click handler's null check skips.
        listView.addFooterView(loadingFooter.getView(), null, false);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                PostDTO postDTO = (PostDTO)listView.getItemAtPosition(position);
                if(postDTO != null && postDTO.getId() != null) {
                    ForumHelper.gotoDetail(getActivity(), postDTO);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set only during a touch scroll and cleared at idle, so onScroll calls caused by
            // layout or data changes never trigger paging; a fling keeps the true value from the
            // preceding touch.
            private boolean isUserOperation;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        isUserOperation = false;
                        break;

                    case SCROLL_STATE_TOUCH_SCROLL:
                        isUserOperation = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging is skipped while a page is loading or after the last page, so one scroll
                // gesture does not send duplicate requests.
                if (isUserOperation && loadingFooter.getState() != LoadingFooter.State.Loading) {
                    if (loadingFooter.getState() == LoadingFooter.State.TheEnd) {
                        return;
                    }

                    //listView滑动到最后一个Item && listView总数据量 不等于 HeaderView+FooterView
                    if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0
                            && totalItemCount != listView.getHeaderViewsCount() + listView.getFooterViewsCount()
                            && adapter.getCount() > 0) {
                        // Called with the anchor from the last response, so the next page is
                        // appended rather than replacing the list.
                        search();
                    }
                }

            }
        });

        tvSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                keyword = s != null ? s.toString() : "";
                // Forcing Idle lets a new keyword start a search even while an older request is
                // still loading; that older response is then dropped by the searchRequest check in
                // onRestComplete.
                loadingFooter.setState(LoadingFooter.State.Idle);
                pageAnchor = null;
                search();
            }
        });
    }

    private void parseArgument() {
        // A missing extra falls back to global search, and a missing forum id to 0.
        actionType = getActivity().getIntent().getIntExtra(KEY_ACTION_TYPE, ACTION_TYPE_GLOBAL);
        forumId = getActivity().getIntent().getLongExtra(KEY_TARGET_FORUM, 0);
    }

    private void search() {
        // The footer state acts as the gate: Loading or TheEnd blocks the request entirely.
        if (loadingFooter != null && loadingFooter.getState() == LoadingFooter.State.Idle) {

            // An empty keyword sends no request and leaves the current results and scene as they
            // are.
            if (Utils.isNullString(keyword)) {
                loadingFooter.setState(LoadingFooter.State.Idle);
            } else {
                SearchTopicBySceneCommand cmd = new SearchTopicBySceneCommand();
                cmd.setQueryString(keyword);
                cmd.setPageAnchor(pageAnchor);
                cmd.setSceneToken(SceneHelper.getToken());
                // Global sends flag 1; local and any other action type send 0.
                if(actionType == ACTION_TYPE_GLOBAL) {
                    cmd.setSearchFlag(1);
                } else {
                    cmd.setSearchFlag(0);
                }
                SearchRequest request = new SearchRequest(getActivity(), cmd);
                request.setRestCallback(this);
                // Stored before executing so the callbacks can tell the latest request from
                // superseded ones.
                searchRequest = request;
                executeRequest(request.call());
            }
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Responses from older requests are ignored but still reported as handled.
        if(request != searchRequest) {
            return true;
        }
        // A null anchor in the sent command means a first page, so old results are cleared; for
        // example, typing "ab" after "a" resets the anchor to null and the "ab" results replace
        // the "a" results.
        if(((SearchTopicBySceneCommand)(request.getCommand())).getPageAnchor()==null) {
            postDTOs.clear();
        }
        List<PostDTO> postDTOList = ((SearchRestResponse) response).getResponse().getPosts();
        this.pageAnchor = ((SearchRestResponse) response).getResponse().getNextPageAnchor();
        // No next anchor means no more pages; an empty page below also ends paging even if an
        // anchor came back.
        if(pageAnchor == null){
            loadingFooter.setState(LoadingFooter.State.TheEnd);
        }

        if (postDTOList != null && postDTOList.size() > 0) {
            if(pageAnchor == null) {
                loadingFooter.setState(LoadingFooter.State.TheEnd);
            } else {
                loadingFooter.setState(LoadingFooter.State.Idle);
            }
            postDTOs.addAll(postDTOList);

            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        } else {
            loadingFooter.setState(LoadingFooter.State.TheEnd);
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        }

        // The adapter is notified only while the fragment is attached, so a response arriving
        // after detach updates the list data without touching the view.
        if (isAdded()) {
            adapter.notifyDataSetChanged();
        }

        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // Only the current request resets the footer to Idle, which lets the user retry by typing
        // or scrolling; the failed scene is shown for any request.
        if(request == searchRequest) {
            loadingFooter.setState(LoadingFooter.State.Idle);
        }
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // Only RUNNING is handled; completion and error callbacks set the final footer and scene
        // state.
        switch (state) {
            case RUNNING:
                loadingFooter.setState(LoadingFooter.State.Loading);
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
                break;
        }
    }
}
