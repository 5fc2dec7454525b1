/*
 * Searches activity hot tags by keyword and returns the chosen tag to the caller as JSON under
 * KEY_TAG. The Enter key and pull-to-refresh both reset the page anchor and call searchHotTag,
 * which sends a SearchTagCommand with the ACTIVITY service type. onRestComplete refills tagDTOs
 * with a first row holding the typed keyword, followed by the server's tags, and stores the next
 * anchor. The adapter was built on that same list, so notifyDataSetChanged is enough to show the
 * new rows. Tapping a row with a non-empty name finishes the screen with RESULT_OK.
 */
package com.taltevo.android.modual.activity.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.modual.activity.adapter.ActivityTagAdapter;
import com.taltevo.android.rest.hottag.SearchTagRequest;
import com.taltevo.android.sdk.widget.CleanableEditText;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.android.volley.vendor.tools.ToastManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.hotTag.HotTagServiceType;
import com.taltevo.rest.hotTag.SearchTagCommand;
import com.taltevo.rest.hotTag.SearchTagResponse;
import com.taltevo.rest.hotTag.SearchTagRestResponse;
import com.taltevo.rest.hotTag.TagDTO;

import java.util.ArrayList;
import java.util.List;

public class SearchTagActivity extends BaseFragmentActivity implements RestCallback
        , View.OnKeyListener, SwipeRefreshLayout.OnRefreshListener, ActivityTagAdapter.OnItemClickListener {

    private CleanableEditText mEtSearch;
    private FrameLayout mFrameRoot;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private UiSceneView mUiSceneView;
    private ActivityTagAdapter mAdapter;

    /**
     * Anchor from the last response. A new search or refresh clears it. It is null when the server reports
     * no further page.
     */
    private Long mPageAnchor;
    /**
     * Result extra key; its value is the chosen TagDTO serialized to JSON.
     */
    public static final String KEY_TAG = "tag";

    private List<TagDTO> tagDTOs = new ArrayList<>();


    /**
     * Starts this screen for a result; the caller reads KEY_TAG in its own onActivityResult.
     */
    public static void actionActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SearchTagActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_tag);
        initViews();
        initListeners();
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                finish();
                return true;
            default:
                return super.onOptionsItemMildSelected(item);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only Enter triggers a search; returning false lets other key handling continue.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // 收起软键盘
            InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // 搜索
            String keyword = mEtSearch.getText().toString().trim();
            // A blank or whitespace-only keyword shows the hint toast and sends no request.
            if (TextUtils.isEmpty(keyword)) {
                ToastManager.show(this, R.string.public_fragment_search_hint);
            } else {
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
                mPageAnchor = null;
                searchHotTag(keyword);
            }
        }
        return false;
    }

    @Override
    public void onRefresh() {
        // Refresh sends the trimmed text as it is, without the empty check that onKey applies.
        String keyword = mEtSearch.getText().toString().trim();
        mPageAnchor = null;
        searchHotTag(keyword);
    }

    private void initViews() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setCustomView(R.layout.layout_search_toolbar);

        mEtSearch = (CleanableEditText) findViewById(R.id.et_search);
        mFrameRoot = (FrameLayout) findViewById(R.id.frame_root);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        // The scene view wraps the swipe layout inside the root frame and starts in EMPTY until
        // the first search.
        mUiSceneView = new UiSceneView(this, mSwipeRefreshLayout);
        mFrameRoot.addView(mUiSceneView.getView());
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);

        // The adapter is built on the same tagDTOs list that the callbacks fill.
        mAdapter = new ActivityTagAdapter(tagDTOs);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initListeners() {
        mEtSearch.setOnKeyListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mAdapter.setOnItemClickListener(this);
    }

    private void searchHotTag(String keyword) {
        SearchTagCommand cmd = new SearchTagCommand();
        cmd.setKeyword(keyword);
        cmd.setServiceType(HotTagServiceType.ACTIVITY.getCode());
        // A null anchor asks the server for the first page.
        cmd.setPageAnchor(mPageAnchor);
        SearchTagRequest request = new SearchTagRequest(this, cmd);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public void onItemClick(int position, TagDTO tagDTO) {
        // Rows with a null or empty name are rejected with a toast, and the screen stays open.
        if(tagDTO != null && !Utils.isNullString(tagDTO.getName())) {
            Intent intent = new Intent();
            intent.putExtra(KEY_TAG, GsonHelper.toJson(tagDTO));
            setResult(RESULT_OK, intent);
            finish();
        }else{
            ToastManager.show(this,"invalid tag");
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase restRequestBase, RestResponseBase restResponseBase) {
        // These casts rely on this callback being registered only on SearchTagRequest.
        SearchTagRequest searchTagRequest = (SearchTagRequest)restRequestBase;
        SearchTagRestResponse restResponse = (SearchTagRestResponse) restResponseBase;
        SearchTagResponse searchTagResponse = restResponse.getResponse();
        // Each response replaces the previous rows instead of adding to them.
        tagDTOs.clear();

        //search input field
        TagDTO searchTag = new TagDTO();
        // The keyword row comes first so the typed text itself can be picked as a tag; for
        // example, "run" with server tags A and B gives [run, A, B].
        searchTag.setName(searchTagRequest.getKeyWord());

        tagDTOs.add(searchTag);
        if(searchTagResponse != null) {
            mPageAnchor = searchTagResponse.getNextPageAnchor();
            if (searchTagResponse.getTags() != null) {
                tagDTOs.addAll(searchTagResponse.getTags());
            }
            // Loading more stops once the server returns no next anchor.
            mAdapter.setStopLoadingMore(mPageAnchor == null);
        }

        mAdapter.notifyDataSetChanged();
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase restRequestBase, int errorCode, String errorMessage) {
        mSwipeRefreshLayout.setRefreshing(false);
        // The failure scene is shown only when there are no rows; otherwise the existing list
        // stays visible.
        if (tagDTOs == null || tagDTOs.size() == 0) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
        } else {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase restRequestBase, RestRequestBase.RestState restState) {
        switch (restState) {
            // A finished request and a quit request both end the refresh spinner.
            case DONE:
            case QUIT:
                mSwipeRefreshLayout.setRefreshing(false);
                break;
        }
    }
}
