/*
 * Shows a search screen with a toolbar search box and a grid of search categories fetched for the
 * current scene. onCreate publishes the static instance, builds the search bar, the status view
 * and the grid, then requests the categories only if the network is connected. The request
 * callback appends the returned types to mData, which the adapter, the span lookup and the handler
 * all share. It then posts a message so the handler can resize the grid to the item count, refresh
 * the adapter and reveal it. Submitting a non-blank keyword opens SearchCategoryListActivity with
 * that keyword.
 */
package com.taltevo.android.vendor.modual.search;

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
import com.taltevo.android.annotation.Router;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.search.adapter.SearchCategoryAdapter;
import com.taltevo.android.vendor.modual.search.rest.ListSearchTypesBySceneRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.ui.user.ListSearchTypesBySceneCommand;
import com.taltevo.rest.ui.user.ListSearchTypesBySceneReponse;
import com.taltevo.rest.ui.user.SearchTypeDTO;
import com.taltevo.rest.ui.user.UserListSearchTypesBySceneRestResponse;

import java.util.ArrayList;

@Router("search/main")
public class SearchActivity extends BaseFragmentActivity {

    /**
     * Set to the newest activity in onCreate and reset to null in onDestroy, so other code can
     * reach the live screen statically.
     */
    public static SearchActivity instance = null;
    private final int MSG_WHAT = 1;
    /**
     * Created once in initView and only appended to by the request callback; its size drives both
     * the span sizes and the grid width.
     */
    private ArrayList<SearchTypeDTO> mData;
    private SearchCategoryAdapter mCategoryAdapter;
    private EditText mEditSearch;
    private RecyclerView mRecyclerView;
    private UiSceneView mUiSceneView;
    private FrameLayout mLayoutContainer;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * handleMessage runs on the UI thread and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_WHAT) {


                RelativeLayout.LayoutParams params = null;
                // This message is only sent after at least one type was added, so one of these
                // branches applies. With a display width of 1080 px, the full width is 1080*13/15
                // = 936, one item gets 936/3 = 312, and two items get 312*2 = 624. This matches
                // the 6, 3 and 2 spans, so each cell stays about a third of the full width.
                // Integer division truncates at every step.
                if (mData.size() == 1) {
                    params = new RelativeLayout.LayoutParams(WidgetUtils.displayWidth(SearchActivity.this) * 13 / 15 / 3, RelativeLayout.LayoutParams.WRAP_CONTENT);
                } else if (mData.size() == 2) {
                    params = new RelativeLayout.LayoutParams(WidgetUtils.displayWidth(SearchActivity.this) * 13 / 15 / 3 * 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
                } else if (mData.size() > 2) {
                    params = new RelativeLayout.LayoutParams(WidgetUtils.displayWidth(SearchActivity.this) * 13 / 15, RelativeLayout.LayoutParams.WRAP_CONTENT);
                }


                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.BELOW, R.id.tips);
                // These margins are raw pixels, not dp.
                params.setMargins(15, 0, 15, 0);
                mRecyclerView.setLayoutParams(params);

                // The adapter already holds mData, so it only needs notifying after the list was
                // appended to.
                mCategoryAdapter.notifyDataSetChanged();

                mRecyclerView.setVisibility(View.VISIBLE);

            }

        }
    };

    /**
     * The context must be an Activity, because the cast for the transition animation throws a
     * ClassCastException otherwise.
     */
    public static void actionActivity(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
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
        // Clears the query on every resume, so returning from the result screen shows an empty
        // search box.
        mEditSearch.setText("");
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back finishes immediately with no further handling; all other keys go to the default
        // behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void initView() {

        initSearchBar();
        initTipView();
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mData = new ArrayList<>();

        mCategoryAdapter = new SearchCategoryAdapter(this, mData);
        // The grid has six columns: one item spans all 6, two items take 3 each, and three or more
        // take 2, giving three per row. An empty list falls through to 2.
        GridLayoutManager manager = new GridLayoutManager(this, 6);

        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mData.size() == 1) {
                    return 6;
                } else if (mData.size() == 2) {
                    return 3;
                } else if (mData.size() > 2) {
                    return 2;
                }
                return 2;
            }
        });
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mCategoryAdapter);

    }

    private void initTipView() {
        mLayoutContainer = (FrameLayout) findViewById(R.id.layout_container);
        // The status view lives inside layout_container, and its state is switched by loadData and
        // the request callback.
        mUiSceneView = new UiSceneView(this, mLayoutContainer);
        mLayoutContainer.addView(mUiSceneView.getView());
        mUiSceneView.setFailedMsg("数据加载失败");
        // Retry is disabled, so a failed or empty state stays until the screen is reopened.
        mUiSceneView.setRetryOnFailEnable(false);
        // Starts in the success state so nothing covers the screen until a result or network check
        // changes it.
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
    }

    private void initSearchBar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SearchView searchView = (SearchView) findViewById(R.id.searchView);
        View v = searchView.findViewById(R.id.search_plate);
        // A MULTIPLY colour filter tints the background of the search field's inner plate.
        v.getBackground().setColorFilter(0xffc8c7cc, PorterDuff.Mode.MULTIPLY);
        // Expanding and de-iconifying keeps the field open and editable at once, instead of
        // showing only a search icon.
        searchView.onActionViewExpanded();
        searchView.setIconified(false);
        searchView.setQueryHint("搜索");
        mEditSearch = (EditText) searchView.findViewById(R.id.search_src_text);
        // Makes the keyboard show a search action, which the listener below checks for.
        mEditSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) mEditSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard through the window token of whichever view currently has
                    // focus.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    String keyword = mEditSearch.getText().toString().trim();
                    // A blank or whitespace-only keyword shows a toast and returns false, leaving
                    // the event unhandled.
                    if (Utils.isNullString(keyword)) {
                        ToastManager.showToastShort(SearchActivity.this, "请输入搜索内容");
                    } else {
                        SearchCategoryListActivity.actionActivity(SearchActivity.this, keyword);
                        handled = true;
                    }

                }
                return handled;
            }
        });

        View btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                finish();
            }
        });
    }

    private void loadData() {

        // When offline, no request is made and the status view shows network unavailable instead.
        if (TaltevoApp.getNetHelper().isConnected()) {
            loadSearchType();
        } else {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.NETWORK_UNAVAILABLE);
        }

    }

    private void loadSearchType() {

        ListSearchTypesBySceneCommand cmd = new ListSearchTypesBySceneCommand();
        // The categories are requested for the scene identified by the token from SceneHelper.
        cmd.setSceneToken(SceneHelper.getToken());
        ListSearchTypesBySceneRequest request = new ListSearchTypesBySceneRequest(this, cmd);
        request.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                if (null == request || null == response) {
                    return false;
                }

                // The cast assumes this request always answers with a
                // UserListSearchTypesBySceneRestResponse.
                UserListSearchTypesBySceneRestResponse loadDataRestResponse = (UserListSearchTypesBySceneRestResponse) response;
                ListSearchTypesBySceneReponse contentResponse = loadDataRestResponse.getResponse();

                if (contentResponse != null && contentResponse.getSearchTypes() != null
                        && contentResponse.getSearchTypes().size() > 0) {

                    // Items are appended rather than replacing the list. Within this class the
                    // request runs only once, from onCreate.
                    mData.addAll(contentResponse.getSearchTypes());
                    handler.sendEmptyMessage(MSG_WHAT);
                }

                // The status uses the total list size, so a response with no types leaves the
                // screen in the EMPTY state.
                if (mData.size() > 0) {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                } else {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                }
                return true;
            }

            @Override
            public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

            }

            @Override
            public boolean onRestError(RestRequestBase request, int errorCode, String message) {
                return false;
            }
        });
        // call() builds the request that executeRequest then sends; the callback above handles the
        // answer.
        executeRequest(request.call());

    }

}
