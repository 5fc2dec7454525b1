/*
 * Shows the community map's search categories as a grid and lets the user enter a search keyword.
 * onCreate publishes the instance in a static field, builds the search bar, status view and grid,
 * and requests the category list if the network is connected. On completion the categories are
 * appended to mData, which the adapter and the span lookup share, and a message is posted whose
 * handler resizes and reveals the grid. Submitting a non-empty trimmed keyword from the keyboard
 * opens SearchCategoryListActivity, while back or cancel finishes the screen.
 */
package com.taltevo.android.vendor.modual.communitymap.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.communitymap.ParkMapHandler;
import com.taltevo.android.vendor.modual.communitymap.adapter.SearchCategoryAdapter;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.community_map.CommunityMapSearchTypeDTO;
import com.taltevo.rest.community_map.ListCommunityMapSearchTypesResponse;
import com.taltevo.rest.community_map.ListCommunityMapSearchTypesRestResponse;

import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 搜索类型
 */
public class SearchActivity extends BaseFragmentActivity {
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance has been
     * created or the last one is destroyed.
     */
    public static SearchActivity instance = null;
    private static final String TAG = SearchActivity.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private SearchCategoryAdapter mCategoryAdapter;
    private EditText mEditSearch;
    private UiSceneView mUiSceneView;

    /**
     * The message code that makes the handler resize and reveal the grid.
     */
    private final int MSG_WHAT = 1;
    /**
     * List shared by the adapter and the span lookup; it is only ever appended to.
     */
    private final ArrayList<CommunityMapSearchTypeDTO> mData = new ArrayList<>();
    /**
     * Casts the context to Activity to apply the open animation, so callers must pass an Activity.
     */
    public static void actionActivity(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        instance = this;
        initView();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the query each time the screen returns, for example after coming back from the
        // results list.
        mEditSearch.setText("");
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back always finishes this screen directly and reports the key as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            ret = true;
        }else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    private void initView() {
        initSearchBar();
        initTipView();

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mCategoryAdapter = new SearchCategoryAdapter(mData);
        GridLayoutManager manager = new GridLayoutManager(this, 6);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The grid has 6 spans and an item normally takes 2, giving three per row. A
                // single category takes all 6 and two categories take 3 each, so one or two tiles
                // still fill a row.
                int ret = 2;
                if (mData.size() == 1) {
                    ret = 6;
                }else if(mData.size() == 2){
                    ret = 3;
                }

                return ret;
            }
        });
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mCategoryAdapter);

    }

    private void initTipView() {
        FrameLayout mLayoutContainer = (FrameLayout) findViewById(R.id.layout_container);
        mUiSceneView = new UiSceneView(this, mLayoutContainer);
        mLayoutContainer.addView(mUiSceneView.getView());
        // Failure text is set and retry is turned off. The status view starts in the success state
        // so nothing covers the grid before loading.
        mUiSceneView.setFailedMsg("数据加载失败");
        mUiSceneView.setRetryOnFailEnable(false);
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
    }

    private void initSearchBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        SearchView searchView = (SearchView) findViewById(R.id.searchView);
        View searchPlate = searchView.findViewById(R.id.search_plate);
        // Tints the search plate background with a fixed ARGB colour, using MULTIPLY.
        searchPlate.getBackground().setColorFilter(0xFFC8C7CC, PorterDuff.Mode.MULTIPLY);
        // Expanded and not iconified, so the text field is open as soon as the screen appears.
        searchView.onActionViewExpanded();
        searchView.setIconified(false);
        searchView.setQueryHint("搜索");
        mEditSearch = (EditText) searchView.findViewById(R.id.search_src_text);
        // Makes the keyboard action key a search key, so onEditorAction receives
        // IME_ACTION_SEARCH.
        mEditSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only when a search is launched. An empty keyword shows a toast and
                // returns false, as does any other action.
                boolean ret = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //点击键盘软件搜索按钮，关闭键盘
                    if (getCurrentFocus() != null){
                        ((InputMethodManager) mEditSearch.getContext().getSystemService(INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    // Trimmed, so a query of only spaces counts as empty.
                    String keyword = mEditSearch.getText().toString().trim();
                    if (Utils.isNullString(keyword)) {
                        ToastManager.showToastShort(SearchActivity.this , "请输入搜索内容");
                    }else{
                        SearchCategoryListActivity.actionActivity(SearchActivity.this, keyword);
                        ret = true;
                    }
                }

                return ret;
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                finish();
            }
        });
    }

    private void loadData() {
        // Offline, no request is sent and the network-unavailable state is shown; retry was
        // disabled in initTipView.
        if(TaltevoApp.getNetHelper().isConnected()){
            mParkMapHandler.listCommunityMapSearchTypes(SceneHelper.getToken());
        }else{
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.NETWORK_UNAVAILABLE);
        }
    }

    /**
     * Routes requests through executeRequest and completion to onRequestComplete. State changes
     * and errors are ignored, so a failed request leaves the status view unchanged.
     */
    private final ParkMapHandler mParkMapHandler = new ParkMapHandler(this) {

        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        }

        @Override
        public void call(Request request) {
            executeRequest(request);
        }

        @Override
        public void cancel(Request request) {
            request.cancel();
        }

        @Override
        public void progressShow() {

        }

        @Override
        public void progressHide() {

        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

        }

        @Override
        public void onComplete(RestRequestBase request, RestResponseBase response) {
            onRequestComplete(request, response);
        }

        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {

            return false;
        }
    };

    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        // The cast relies on the search-type list being the only request this screen sends.
        ListCommunityMapSearchTypesResponse resp = ((ListCommunityMapSearchTypesRestResponse) response).getResponse();
        if (resp != null) {
            if (CollectionUtils.isNotEmpty(resp.getSearchTypes())) {
                mData.addAll(resp.getSearchTypes());
                handler.sendEmptyMessage(MSG_WHAT);
            }
        }

        // The state depends on all of mData, so a response with no types shows EMPTY.
        if (CollectionUtils.isNotEmpty(mData)) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        }else{
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        }
    }

    /**
     * Created without a Looper while the activity is constructed, so it runs on the main thread
     * and can touch views.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == MSG_WHAT) {
                // The grid is 13/15 of the display width, narrowed to one third for one category
                // or two thirds for two. For example, a 1080 px display gives 936, then 312 for
                // one category or 624 for two. This matches the span sizes, so each tile keeps the
                // width of a three-column tile.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WidgetUtils.displayWidth(SearchActivity.this)*13/15, RelativeLayout.LayoutParams.WRAP_CONTENT);
                if (mData.size() == 1) {
                    params = new RelativeLayout.LayoutParams(WidgetUtils.displayWidth(SearchActivity.this)*13/15/3, RelativeLayout.LayoutParams.WRAP_CONTENT);
                }else if(mData.size() == 2){
                    params = new RelativeLayout.LayoutParams(WidgetUtils.displayWidth(SearchActivity.this)*13/15/3 * 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
                }
                // -1 is RelativeLayout.TRUE. The grid is centred horizontally below the tips view,
                // with 15 px side margins.
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                params.addRule(RelativeLayout.BELOW, R.id.tips);
                params.setMargins(15, 0, 15, 0);
                mRecyclerView.setLayoutParams(params);
                // Notifies the adapter after the resize so it draws the categories just appended
                // to mData.
                mCategoryAdapter.notifyDataSetChanged();
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    };
}
