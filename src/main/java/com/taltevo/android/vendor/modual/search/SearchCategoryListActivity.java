/*
 * Shows a search results screen for a keyword passed in by the caller, and lets the user search
 * again from its own search bar. onCreate reads the keyword, builds the toolbar, list and status
 * view, then calls loadData. loadData sends a scene-scoped search request and rebuilds the one
 * shared result list from three server lists. handlingData turns each server list into
 * SearchResultDto rows, marking where group headers and footers appear. A forum-topic deletion
 * event removes the matching row from that same list.
 */
package com.taltevo.android.vendor.modual.search;

import android.annotation.SuppressLint;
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
import com.taltevo.android.vendor.modual.search.adapter.SearchResultCategoryAdapter;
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
 * Every result is kept in mData, which is the same list instance handed to the adapter. Refreshes
 * and deletions therefore change mData in place and then call notifyDataSetChanged.
 */
public class SearchCategoryListActivity extends BaseFragmentActivity {

    //存放的是搜索结果数据
    private ArrayList<SearchResultDto> mData;
    private FrameLayout mLayoutContainer;
    private RelativeLayout mLayoutResult;
    private ListView mListView;
    private LoadFooter mLoadFooter;
    //存放的是对应绑定好的适配器对象
    private SearchResultCategoryAdapter mAdapter;
    private EditText mEditSearch;

    /**
     * Comes from the launching intent and is read by initView and the first loadData call, so
     * parseArguments must run before both.
     */
    private String mKeyword;
    private static final String INTENT_KEYWORD = "key_word";
    private UiSceneView mUiSceneView;

    /**
     * Starts this screen with the given keyword and plays the open animation. The cast means
     * context must be an Activity, or a ClassCastException is thrown after startActivity has
     * already been called.
     */
    public static void actionActivity(Context context, String keyword) {
        Intent intent = new Intent(context, SearchCategoryListActivity.class);
        intent.putExtra(INTENT_KEYWORD, keyword);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // parseArguments runs before initView because the search bar text and the adapter's
        // keyword both read mKeyword.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_category_list);
        parseArguments();
        initView();
        loadData(mKeyword);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and the screen simply finishes, so the default back handling in
        // super never runs for that key; all other keys fall through to super.
        boolean isKeyDown = false;
        switch (keyCode) {
            //对回退按钮，进行不执行底层方法的设置
            case KeyEvent.KEYCODE_BACK:
                finish();
                isKeyDown = true;
                break;
        }
        if(isKeyDown) {
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 初始化视图
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        //初始化搜索栏
        initSearchBar();
        //初始化插入界面视图
        initTipView();

        // The footer is added as a non-selectable view, so clicks can only hit data rows, and
        // positions map straight onto mData indices.
        mListView = (ListView) findViewById(R.id.lv_result);
        mLoadFooter = new LoadFooter(this);
        mListView.addFooterView(mLoadFooter.getView(), null, false);

        // The adapter's keyword is set from the initial search and is updated again before each
        // new search from the edit box.
        mData = new ArrayList<SearchResultDto>();
        mAdapter = new SearchResultCategoryAdapter(this, mData);
        mAdapter.setKeyword(mKeyword);
        mListView.setAdapter(mAdapter);
        //列表项点击事件
        mListView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mData directly, which works because no header view sits above
                // the rows.
                SearchResultDto dto = mData.get(position);
                if (dto != null) {
                    SearchUtils.gotoDetail(SearchCategoryListActivity.this, dto);
                }
            }
        });
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch-down on the list hides the soft keyboard. Returning false leaves the
                // event unconsumed, so scrolling and item clicks still work.
                switch (event.getAction()) {
                    //按下
                    case MotionEvent.ACTION_DOWN:
                        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });
    }


    /**
     * 初始化插入视图
     */
    private void initTipView(){
        // UiSceneView is built around mLayoutResult and its view is added to the container. From
        // then on, loading, empty, failed and offline states are shown by calling updateUIStatus.
        mLayoutContainer = (FrameLayout) findViewById(R.id.layout_container);
        mLayoutResult = (RelativeLayout) findViewById(R.id.layout_result);
        mUiSceneView = new UiSceneView(this, mLayoutResult);
        mLayoutContainer.addView(mUiSceneView.getView());

        mUiSceneView.setFailedMsg("数据加载失败");
        // Retry is disabled, so a failed load stays on the failure message until the user searches
        // again.
        mUiSceneView.setRetryOnFailEnable(false);
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
    }

    /**
     * 设置搜索栏
     */
    private void initSearchBar(){
        // The SearchView is forced open, with its input field set to show a search action.
        // Pressing that action runs a new query in place.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SearchView searchView = (SearchView) findViewById(R.id.searchView);
        //搜索条的背景区域
        View searchplate = searchView.findViewById(R.id.search_plate);
        //给搜索条背景着色
        searchplate.getBackground().setColorFilter(0xFFC8C7CC, PorterDuff.Mode.MULTIPLY);

        //一直显示初始化搜索框
        searchView.onActionViewExpanded();
        //重点设置不打开直接输入
        searchView.setIconified(false);
        //设置搜索提示文字
        searchView.setQueryHint("输入搜索内容");
        //搜索输入框
        mEditSearch = (EditText) searchView.findViewById(R.id.search_src_text);
        mEditSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        //如果上一个页面有查询到数据传递
        if(!Utils.isNullString(mKeyword)){
            // The cursor is placed after the prefilled keyword, so typing appends to it.
            mEditSearch.setText(mKeyword);
            mEditSearch.setSelection(mKeyword.length());
        }

        //注册监听事件
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled; other editor actions return false and get
                // default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    //强制隐藏软键盘
                    InputMethodManager manager = ((InputMethodManager)mEditSearch.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE));
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String content = mEditSearch.getText().toString().trim();
                    // A blank query (after trimming) shows a toast and returns false, which leaves
                    // the current results untouched. A non-blank query first updates the adapter's
                    // highlight keyword, then reloads.
                    if(Utils.isNullString(content)){
                        ToastManager.showToastShort(SearchCategoryListActivity.this,"请输入搜索内容");
                        return false;
                    }else {
                        mAdapter.setKeyword(content);
                        loadData(content);
                        return true;
                    }
                }
                return false;
            }
        });
        //取消事件
        findViewById(R.id.btn_cancel).setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // Cancel also closes the search screen that launched this one, through its static
                // instance, so both screens go away together.
                if(SearchActivity.instance != null){
                    SearchActivity.instance.finish();
                }
                finish();
            }
        });
    }


    /**
     * If the intent has no extras, mKeyword stays null. loadData then sends the command without a
     * keyword, and the search bar is left empty.
     */
    private void parseArguments() {
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null) {
            mKeyword = bundle.getString(INTENT_KEYWORD);
        }
    }

    /**
     * 网络加载数据的接口
     * @param keyWord 当前搜索关键字
     */
    private void loadData(String keyWord){
        // When offline, no request is built and the status view goes straight to
        // NETWORK_UNAVAILABLE.
        if (TaltevoApp.getNetHelper().isConnected()) {
            //组合传入数据
            SearchContentsBySceneCommand cmd = new SearchContentsBySceneCommand();
            // The command always carries the current scene token. The keyword is added only when
            // it is non-empty.
            cmd.setSceneToken(SceneHelper.getToken());
            if(!Utils.isNullString(keyWord)) {
                cmd.setKeyword(keyWord);
            }
            SearchContentsBySceneRequest request = new SearchContentsBySceneRequest(this, cmd);
            request.setRestCallback(new RestCallback(){
                @Override
                public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                    if(request != null && response != null){
                        //解析数据到对象对应的集合中
                        UserSearchContentsBySceneRestResponse loadDataRestResponse = (UserSearchContentsBySceneRestResponse) response;
                        SearchContentsBySceneReponse contentResponse = loadDataRestResponse.getResponse();
                        // The list is cleared before refilling, so each search replaces the old
                        // results instead of appending to them. A response whose body is null
                        // therefore leaves an empty list and shows the EMPTY state.
                        mData.clear();

                        if(contentResponse != null){
                            List<ContentBriefDTO> contentDTOS = contentResponse.getDtos();
                            List<LaunchPadItemDTO> launchPadItemDtos = contentResponse.getLaunchPadItemDtos();
                            List<ShopDTO> shopDTOs = contentResponse.getShopDTOs();

                            // Rows are appended in a fixed order: content items (type 0), then
                            // launch-pad items (type 2), then shops (type 1). Each group gets its
                            // own header and footer flags from handlingData.
                            if(contentDTOS != null && contentDTOS.size() > 0){
                                List<SearchResultDto> tempList = handlingData(0,contentDTOS);
                                //集合添加
                                mData.addAll(tempList);
                            }
                            if(launchPadItemDtos != null && launchPadItemDtos.size() > 0){
                                List<SearchResultDto> tempList = handlingData(2,launchPadItemDtos);
                                mData.addAll(tempList);
                            }
                            if(shopDTOs != null && shopDTOs.size() > 0){
                                List<SearchResultDto> tempList = handlingData(1,shopDTOs);
                                mData.addAll(tempList);
                            }
                        }
                        //绑定数据到适配器
                        mAdapter.notifyDataSetChanged();
                        if(mData.size() > 0){
                            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                        }else {
                            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                        }

                        // The footer switches to LoadAll only when the server sends no next-page
                        // anchor and at least one row exists. This screen never requests further
                        // pages.
                        if(contentResponse != null && contentResponse.getNextPageAnchor() == null && mData.size() > 0){
                            mLoadFooter.setState(LoadFooter.State.LoadAll);
                        }
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                    return false;
                }

                @Override
                public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                    switch (state){
                        // When the request quits, the offline view is shown only if the network is
                        // down and there are no rows; otherwise the success state is set. The load
                        // footer is made visible in both cases.
                        case QUIT:
                            if(!TaltevoApp.getNetHelper().isConnected() && mData.size() == 0){
                                mUiSceneView.updateUIStatus(UiSceneView.UiScene.NETWORK_UNAVAILABLE);
                            }else {
                                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                            }
                            mLoadFooter.getView().setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });
            //发送一个请求到队列中
            executeRequest(request.call());
        }else{
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.NETWORK_UNAVAILABLE);
        }
    }

    /**
     * 数据处理:添加标题
     * @param dataType 对应数据类型(0=>内容,1=>商店,2=>应用)
     */
    private List<SearchResultDto> handlingData(int dataType,List<?> list){
        ArrayList<SearchResultDto> tempList = new ArrayList<>();
        if(list != null && list.size() > 0) {
            // sameCount tracks how many rows of the current contentType run have been passed. It
            // decides whether the last row of a run shows a footer.
            int sameCount = 0;

            for (int i = 0; i < list.size(); i++) {
                SearchResultDto resultDto = new SearchResultDto();
                if(dataType == 2){
                    LaunchPadItemDTO tempDto = (LaunchPadItemDTO)list.get(i);
                    resultDto.setDataType(2);
                    resultDto.setId(tempDto.getId());
                    resultDto.setSearchTypeId(tempDto.getSearchTypeId());
                    resultDto.setSearchTypeName(tempDto.getSearchTypeName());
                    resultDto.setContentType(tempDto.getContentType());
                    resultDto.setIconUrl(tempDto.getIconUrl());
                    resultDto.setSubject(tempDto.getItemLabel());
                    // A null action type from the server is stored as 0.
                    resultDto.setActionType(tempDto.getActionType() == null ? (byte) 0 : tempDto.getActionType().byteValue());
                    resultDto.setActionData(tempDto.getActionData());
                }else if(dataType == 1){
                    ShopDTO tempDto = (ShopDTO)list.get(i);
                    resultDto.setDataType(1);
                    resultDto.setSearchTypeId(tempDto.getSearchTypeId());
                    resultDto.setSearchTypeName(tempDto.getSearchTypeName());
                    resultDto.setContentType(tempDto.getContentType());
                    resultDto.setIconUrl(tempDto.getShopLogo());
                    resultDto.setSubject(tempDto.getShopName());
                    resultDto.setShopUrl(tempDto.getAppUserShopUrl());
                }else if(dataType == 0){
                    ContentBriefDTO tempDto = (ContentBriefDTO)list.get(i);
                    resultDto.setDataType(0);
                    resultDto.setId(tempDto.getId());
                    resultDto.setSearchTypeId(tempDto.getSearchTypeId());
                    resultDto.setSearchTypeName(tempDto.getSearchTypeName());
                    resultDto.setContentType(tempDto.getContentType());
                    resultDto.setIconUrl(tempDto.getPostUrl());
                    resultDto.setSubject(tempDto.getSubject());
                    resultDto.setContent(tempDto.getContent());
                    resultDto.setFootnoteJson(tempDto.getFootnoteJson());
                    resultDto.setNewsToken(tempDto.getNewsToken());
                    resultDto.setForumId(tempDto.getForumId());
                }
                // The first row always gets a header and never a footer, even when it is the only
                // row.
                if(i == 0){
                    sameCount ++;
                    resultDto.setShowHeader(true);
                    resultDto.setShowFooter(false);
                }else if(i > 0){
                    Object lastDto = list.get(i-1);
                    String lastContentType = null;
                    if(dataType == 2){
                        lastContentType = ((LaunchPadItemDTO)lastDto).getContentType();
                    }else if(dataType == 1){
                        lastContentType = ((ShopDTO)lastDto).getContentType();
                    }else if(dataType == 0){
                        lastContentType = ((ContentBriefDTO)lastDto).getContentType();
                    }
                    // A header is shown when the previous item's contentType differs, ignoring
                    // case, from this row's type. If the previous type is null, no header is
                    // shown.
                    if(lastDto != null && lastContentType != null && !lastContentType.equalsIgnoreCase(resultDto.getContentType())){
                        //设置title(需添加title)
                        resultDto.setShowHeader(true);
                    }else {
                        resultDto.setShowHeader(false);
                    }
                    // Trace with types A,A,A,B,B. At i=0, s becomes 1. At i=1 the next item is A,
                    // so s becomes 2. At i=2 the next item is B, s is 2, so the footer is shown
                    // and s resets to 0. At i=3 the next item is B, so s becomes 1. At i=4 there
                    // is no next item and s is 1, so no footer.
                    if(i + 1 < list.size()){
                        Object nextDto = list.get(i+1);
                        String nextContentType = null;
                        if(dataType == 2){
                            nextContentType = ((LaunchPadItemDTO)nextDto).getContentType();
                        }else if(dataType == 1){
                            nextContentType = ((ShopDTO)nextDto).getContentType();
                        }else if(dataType == 0){
                            nextContentType = ((ContentBriefDTO)nextDto).getContentType();
                        }
                        // When the next item starts a new contentType, this row ends its run. It
                        // gets a footer only if sameCount has reached 2, and then the count
                        // restarts at 0 for the next run.
                        if(nextDto != null && nextContentType != null && !nextContentType.equalsIgnoreCase(resultDto.getContentType())){
                            if(sameCount < 2){
                                resultDto.setShowFooter(false);
                            }else {
                                resultDto.setShowFooter(true);
                            }
                            sameCount = 0;
                        }else {
                            sameCount ++;
                            resultDto.setShowFooter(false);
                        }
                    }else{
                        // The last item ends the final run and uses the same rule: a footer
                        // appears only when sameCount is at least 2.
                        if(sameCount < 2){
                            resultDto.setShowFooter(false);
                        }else {
                            resultDto.setShowFooter(true);
                        }

                    }
                }
                tempList.add(resultDto);
            }
        }
        return tempList;
    }


    /**
     * Runs on the main thread, so mData and the adapter are only changed on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteForumTopicEvent event) {
        if (event != null && !CollectionUtils.isEmpty(mData)) {
            for (SearchResultDto dto : mData) {
                // Removes the first row whose forum id and topic id both match the deleted topic.
                // Rows built from shops or launch-pad items never have a forum id set.
                if (dto.getForumId() == event.getForumId() &&
                        dto.getId() == event.getTopicId()) {
                    mData.remove(dto);
                    mAdapter.notifyDataSetChanged();
                    // Stopping right after remove is required, because continuing the for-each
                    // loop over a list that was just changed would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
            // If that removal emptied the list, the status view switches to EMPTY.
            if (CollectionUtils.isEmpty(mData)) {
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
            }
        }
    }
}
