/*
 * Shows a paged list of scene search results for a keyword and content type, and lets the user
 * search again from the toolbar's search view. onCreate reads the launch extras and builds the
 * views. It then either loads the first page or, when a type name was passed, shows a blank scene
 * until the user submits a query. loadFirstPageData resets paging and bumps a request sequence
 * number; loadData sends the request, and its callbacks drop any reply whose captured sequence is
 * no longer current. Replies are flattened into one mData list shared with the adapter, onScroll
 * asks for the next page through the stored anchor when the user drags to the bottom, and forum
 * topic deletions from the event bus remove matching rows.
 */
package com.taltevo.android.vendor.modual.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.forum.DeleteForumTopicEvent;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.search.adapter.SearchResultAdapter;
import com.taltevo.android.vendor.modual.search.model.SearchResultDto;
import com.taltevo.android.vendor.modual.search.rest.SearchContentsBySceneRequest;
import com.taltevo.android.vendor.modual.servicealliance.widget.LoadFooter;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.business.ShopDTO;
import com.taltevo.rest.launchpad.LaunchPadItemDTO;
import com.taltevo.rest.ui.user.ContentBriefDTO;
import com.taltevo.rest.ui.user.SearchContentsBySceneCommand;
import com.taltevo.rest.ui.user.SearchContentsBySceneReponse;
import com.taltevo.rest.ui.user.UserSearchContentsBySceneRestResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索结果列表
 */
public class SearchDetailsListActivity extends BaseFragmentActivity implements AbsListView.OnScrollListener {

    private static final String INTENT_TYPE = "type";
    private static final String INTENT_KEYWORD = "key_word";
    private static final String INTENT_TYPE_NAME = "type_name";
    private ListView mListView;
    private SearchResultAdapter mAdapter;
    private ArrayList<SearchResultDto> mData;
    private FrameLayout mLayoutContainer;
    private RelativeLayout mLayoutResult;
    private UiSceneView mUiSceneView;
    private LoadFooter mLoadFooter;
    /**
     * Set when a touch scroll starts and cleared when scrolling goes idle; a fling leaves it
     * unchanged, so the fling that follows a drag still counts as user scrolling.
     */
    private boolean isUserOperation;
    /**
     * Blocks a second page request while one is in flight; it is set before loadData and cleared
     * only by callbacks of the current request.
     */
    private boolean mIsLoading;
    /**
     * Incremented for each new first-page search; every callback compares its captured copy with
     * this value to ignore replies to earlier searches.
     */
    private int mRequestSeq;
    /**
     * Server paging cursor; 0 means the next reply is treated as a first page.
     */
    private long mPageAnchor;
    private String mType;  //搜索内容类型
    private String mKeyword;  //搜索关键字
    private String mTypeName;
    private EditText mEditSearch;

    /**
     * Starts the list with the given extras and plays the open transition; context must be an
     * Activity, because it is cast to call overridePendingTransition.
     */
    public static void actionActivity(Context context, String keyword, String type, String typeName) {
        Intent intent = new Intent(context, SearchDetailsListActivity.class);
        intent.putExtra(INTENT_KEYWORD, keyword);
        intent.putExtra(INTENT_TYPE, type);
        intent.putExtra(INTENT_TYPE_NAME, typeName);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_details_list);
        parseArguments();
        initView();
        // A non-empty type name means the screen was opened to search within one type, so nothing
        // is fetched until the user submits a keyword; the footer is hidden so the blank scene
        // shows alone.
        if (Utils.isNullString(mTypeName)) {
            loadFirstPageData(mKeyword, mType);
        } else {

            mUiSceneView.updateUIStatus(UiSceneView.UiScene.BLANK);
            mLoadFooter.getView().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes only this screen and consumes the key, skipping the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return  true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        initSearchBar();
        initTipView();
        mListView = (ListView) findViewById(R.id.lv_result);
        mLoadFooter = new LoadFooter(this);
        // The footer is added as non-selectable, so taps on it never reach the item click
        // listener; no header is added, so list positions index mData directly.
        mListView.addFooterView(mLoadFooter.getView(), null, false);
        mData = new ArrayList<>();
        mAdapter = new SearchResultAdapter(this, mData);
        mAdapter.setKeyWord(mKeyword);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchUtils.gotoDetail(SearchDetailsListActivity.this, mData.get(position));
            }
        });

        mListView.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        break;
                }
                // Returning false leaves the touch to the list so scrolling still works; a press
                // only hides the keyboard first.
                return false;
            }
        });
    }

    private void initTipView() {
        mLayoutContainer = (FrameLayout) findViewById(R.id.layout_container);
        mLayoutResult = (RelativeLayout) findViewById(R.id.layout_result);
        mUiSceneView = new UiSceneView(this, mLayoutResult);
        mLayoutContainer.addView(mUiSceneView.getView());
        mUiSceneView.setFailedMsg("数据加载失败");
        // With retry disabled, a failed first page stays on the failure message until the user
        // submits another search.
        mUiSceneView.setRetryOnFailEnable(false);
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
    }

    private void initSearchBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SearchView searchView = (SearchView) findViewById(R.id.searchView);
        //修改searchView的颜色
        View searchplate = searchView.findViewById(R.id.search_plate);
        searchplate.getBackground().setColorFilter(0xFFC8C7CC, PorterDuff.Mode.MULTIPLY);
        // Expanding and de-iconifying shows the text field at once instead of a collapsed search
        // icon.
        searchView.onActionViewExpanded();
        searchView.setIconified(false);
        if (!Utils.isNullString(mTypeName)) {
            searchView.setQueryHint("搜索" + mTypeName);
        } else {
            searchView.setQueryHint("请输入搜索内容");
        }
        // The inner text field is used directly so a submit is handled by the editor action
        // listener below and not by the search view itself.
        mEditSearch = (EditText) searchView.findViewById(R.id.search_src_text);
        mEditSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        if (!Utils.isNullString(mKeyword)) {
            mEditSearch.setText(mKeyword);
            // Puts the cursor after the prefilled keyword.
            mEditSearch.setSelection(mKeyword.length());
        }
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) mEditSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String keyword = mEditSearch.getText().toString().trim();
                    // Blank or whitespace-only input only shows a toast; returning false reports
                    // the action as unhandled and no request is sent.
                    if (Utils.isNullString(keyword)) {
                        ToastManager.showToastShort(SearchDetailsListActivity.this, "请输入搜索内容");
                        return false;
                    }
                    // mKeyword is replaced before loading so later pages requested from onScroll
                    // use the new query.
                    mKeyword = keyword;
                    loadFirstPageData(keyword, mType);
                    mAdapter.setKeyWord(keyword);
                    return true;
                }

                return false;
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // Also finishes the SearchActivity held in its static instance, if any, so cancel
                // closes both screens.
                if (SearchActivity.instance != null) {
                    SearchActivity.instance.finish();
                }
                SearchDetailsListActivity.this.finish();
            }
        });
    }

    private void parseArguments() {
        Bundle bundle = getIntent().getExtras();
        // Without extras all three fields stay null; onCreate then sees no type name and loads a
        // first page with a null keyword and type.
        if (bundle != null) {
            mType = bundle.getString(INTENT_TYPE);
            mKeyword = bundle.getString(INTENT_KEYWORD);
            mTypeName = bundle.getString(INTENT_TYPE_NAME);
        }
    }

    /**
     * 加载第一页数据
     * @param type
     */
    private void loadFirstPageData(String keyword, String type) {

        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);

        // Anchor 0 marks the first page: loadData then omits the anchor, and the callback clears
        // old rows. The footer leaves the end state of an earlier search, so onScroll pages again.
        mPageAnchor = 0;
        mLoadFooter.setState(null);
        mRequestSeq++;
        mIsLoading = true;
        loadData(keyword, type);
    }

    private void loadData(String keyword, String type) {

        SearchContentsBySceneCommand cmd = new SearchContentsBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        // An empty keyword is left unset in the command rather than sent as empty text.
        if (!Utils.isNullString(keyword)) {
            cmd.setKeyword(keyword);
        }

        // Each request asks for 15 rows; where to continue comes back as the reply's next page
        // anchor.
        cmd.setPageSize(15);
        cmd.setContentType(type);
        if (mPageAnchor != 0) {
            cmd.setPageAnchor(mPageAnchor);
        }

        SearchContentsBySceneRequest request = new SearchContentsBySceneRequest(this,
                cmd);
        // Captures the sequence at send time; if a new search starts before the reply, mRequestSeq
        // has moved on and this reply is dropped.
        final int requestSeq = mRequestSeq;
        request.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {

                // A stale reply returns without touching mIsLoading, which now belongs to the
                // newer request.
                if (requestSeq != mRequestSeq) {
                    return true;
                }
                mIsLoading = false;
                // A null request or response clears the loading flag but leaves the rows and scene
                // as they were.
                if (request == null || response == null) {
                    return false;
                }

                UserSearchContentsBySceneRestResponse
                        loadDataRestResponse = (UserSearchContentsBySceneRestResponse) response;
                SearchContentsBySceneReponse contentResponse = loadDataRestResponse.getResponse();

                // Checked before mPageAnchor is replaced further down, so a first-page reply
                // replaces the old rows and a later page appends to them.
                if (0 == mPageAnchor) {
                    mData.clear();
                }

                List<ContentBriefDTO> contentBriefDTOs = contentResponse.getDtos();
                List<LaunchPadItemDTO> launchPadItemDtos = contentResponse.getLaunchPadItemDtos();
                List<ShopDTO> shopDTOs = contentResponse.getShopDTOs();

                // Rows are appended in a fixed order: content items with data type 0, then launch
                // pad items with 2, then shops with 1; gotoDetail later dispatches on the content
                // type copied into each row.
                if (contentBriefDTOs != null && contentBriefDTOs.size() > 0) {
                    for (int i = 0; i  < contentBriefDTOs.size(); i++) {
                        SearchResultDto resultDto = new SearchResultDto();
                        ContentBriefDTO tempDto = contentBriefDTOs.get(i);
                        resultDto.setDataType(0);
                        resultDto.setId(tempDto.getId());
                        resultDto.setSearchTypeId(tempDto.getSearchTypeId());
                        resultDto.setSearchTypeName(tempDto.getSearchTypeName());
                        resultDto.setContentType(tempDto.getContentType());
                        // Content rows use the post URL as their icon.
                        resultDto.setIconUrl(tempDto.getPostUrl());
                        resultDto.setSubject(tempDto.getSubject());
                        resultDto.setContent(tempDto.getContent());
                        resultDto.setFootnoteJson(tempDto.getFootnoteJson());
                        resultDto.setNewsToken(tempDto.getNewsToken());
                        resultDto.setForumId(tempDto.getForumId());
                        mData.add(resultDto);
                    }
                }

                if (launchPadItemDtos != null && launchPadItemDtos.size() > 0) {
                    for (int i = 0; i < launchPadItemDtos.size(); i++) {
                        SearchResultDto resultDto = new SearchResultDto();
                        LaunchPadItemDTO tempDto = launchPadItemDtos.get(i);
                        resultDto.setDataType(2);
                        resultDto.setId(tempDto.getId());
                        resultDto.setSearchTypeId(tempDto.getSearchTypeId());
                        resultDto.setSearchTypeName(tempDto.getSearchTypeName());
                        resultDto.setContentType(tempDto.getContentType());
                        resultDto.setIconUrl(tempDto.getIconUrl());
                        resultDto.setSubject(tempDto.getItemLabel());
                        resultDto.setActionType(tempDto.getActionType() == null ? 0 : tempDto.getActionType()); //actionType 可能为null，避免代码报错。
                        resultDto.setActionData(tempDto.getActionData());
                        mData.add(resultDto);
                    }
                }

                if (shopDTOs != null && shopDTOs.size() > 0) {
                    for (int i = 0; i < shopDTOs.size(); i++) {
                        SearchResultDto resultDto = new SearchResultDto();
                        ShopDTO tempDto = shopDTOs.get(i);
                        resultDto.setDataType(1);
                        // Shop rows get no id or forum id; gotoDetail opens them through the shop
                        // URL set below.
                        resultDto.setSearchTypeId(tempDto.getSearchTypeId());
                        resultDto.setSearchTypeName(tempDto.getSearchTypeName());
                        resultDto.setContentType(tempDto.getContentType());
                        resultDto.setIconUrl(tempDto.getShopLogo());
                        resultDto.setSubject(tempDto.getShopName());
                        resultDto.setShopUrl(tempDto.getAppUserShopUrl());
                        mData.add(resultDto);
                    }
                }

                mAdapter.notifyDataSetChanged();

                //第一页时更新界面状态
                if (0 == mPageAnchor) {
                    if (mData.size() > 0) {
                        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                        mLoadFooter.getView().setVisibility(View.VISIBLE);
                    } else {
                        mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                        mLoadFooter.getView().setVisibility(View.INVISIBLE);
                    }
                }

                //设置加载更多状态
                if (contentResponse.getNextPageAnchor() != null) {
                    mPageAnchor = contentResponse.getNextPageAnchor() == null ? 0 :contentResponse.getNextPageAnchor();
                } else if (mData.size() > 0) {
                    mLoadFooter.setState(LoadFooter.State.LoadAll);
                }
                return true;
            }

            @Override
            public boolean onRestError(RestRequestBase request, int errorCode, String errorMessage) {
                // A failure on the first page shows the failed scene. A failed later page keeps
                // the loaded rows and the old anchor, so the next scroll to the bottom asks for
                // the same page again.
                if (requestSeq != mRequestSeq) {
                    return false;
                }
                mIsLoading = false;
                if (0 == mPageAnchor) {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                    mLoadFooter.getView().setVisibility(View.VISIBLE);
                }
                return false;
            }

            @Override
            public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                if (requestSeq != mRequestSeq) {
                    return;
                }
                switch (state){
                    // On QUIT the loading flag is cleared. The network-unavailable scene is shown
                    // only when the device is offline and no rows are loaded; otherwise the list
                    // stays visible.
                    case QUIT:
                        mIsLoading = false;
                        if (!TaltevoApp.getNetHelper().isConnected() && mData.size() == 0) {
                            mUiSceneView.updateUIStatus(UiSceneView.UiScene.NETWORK_UNAVAILABLE);
                        } else {
                            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                        }
                        mLoadFooter.getView().setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        executeRequest(request.call());
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Only a drag sets the flag onScroll requires, so scroll events from layout or adapter
        // changes alone never trigger paging.
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                isUserOperation = false;
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                isUserOperation = true;
                break;
            case SCROLL_STATE_FLING:
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int VisibleItem, int visibleItemCount, int totalItemCount) {

        // Loads the next page when the user is scrolling, no request or footer load is running,
        // the footer is not at an end state, and the last item is visible. Example: 15 rows plus
        // the footer give totalItemCount 16; with first visible 6 and 10 visible, 6 + 10 >= 16
        // fires. A total equal to the header plus footer count means there are no real rows.
        if (isUserOperation
                && !mIsLoading
                && mLoadFooter.getState() != LoadFooter.State.Loading
                && mLoadFooter.getState() != LoadFooter.State.TheEnd
                && mLoadFooter.getState() != LoadFooter.State.LoadAll
                && VisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount != 0
                && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()
                && mAdapter.getCount() > 0) {
            mIsLoading = true;
            loadData(mKeyword, mType);

        }
    }

    /**
     * Runs on the main thread because it changes the adapter's list and the scene.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteForumTopicEvent event){
        if (event != null && !CollectionUtils.isEmpty(mData)) {
            // Only the first row matching both forum id and topic id is removed; breaking right
            // after the removal also ends the for-each loop before it can step over the changed
            // list.
            for (SearchResultDto dto : mData) {
                if (dto.getForumId() == event.getForumId() && dto.getId() == event.getTopicId()) {
                    mData.remove(dto);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
            // If the deletion emptied the list, the empty scene replaces it.
            if (CollectionUtils.isEmpty(mData)) {
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
            }
        }
    }
}
