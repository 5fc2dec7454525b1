/*
 * Runs the workflow-case search screen. The user picks a search category (to-do, done or
 * supervised) from a popup, then types a keyword, taps a history tag or taps a service-type tag.
 * Each of these opens SearchFlowCaseResultActivity with the current keyword, search type, service
 * type, source type and module id. On create it reads the intent extras, builds the views and asks
 * the server for service types, and the REST callback then fills the service-type tag layout. On
 * each resume the keyword history is read from WorkflowSearchCache on a background task and posted
 * to mHandler, which updates the history views on the main thread.
 */
package com.taltevo.android.vendor.modual.workflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.WorkflowSearchCache;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.tagflow.FlowLayout;
import com.taltevo.android.sdk.widget.tagflow.TagAdapter;
import com.taltevo.android.sdk.widget.tagflow.TagFlowLayout;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.workflow.rest.ListFlowServiceTypesRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.flow.FlowCaseSearchType;
import com.taltevo.rest.flow.FlowServiceTypeDTO;
import com.taltevo.rest.flow.ListFlowServiceTypeResponse;
import com.taltevo.rest.flow.ListFlowServiceTypesCommand;
import com.taltevo.rest.flow.ListFlowServiceTypesRestResponse;

import java.util.List;

/**
 * Implements RestCallback so that the service-type request started in loadServiceType reports its
 * result back to this activity.
 */
public class SearchFlowCaseActivity extends BaseFragmentActivity implements RestCallback {

    private static final String TAG = SearchFlowCaseActivity.class.getSimpleName();

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the same object, so
     * destroying an older instance does not clear a newer one.
     */
    public static SearchFlowCaseActivity instance;

    /*****************************************************************************************************************
     *********************************** activity argument start *****************************************************
     *****************************************************************************************************************/

    private static final String EXTRA_SEARCH_TYPE = "searchType";
    private static final String EXTRA_SOURCE_TYPE = "sourceType";
    private static final String EXTRA_MODULE_ID = "module_id";
    private static final String EXTRA_ORGANIZATION_ID = "organization_id";

    /**
     * Only TYPE_SOURCE_NORMAL shows the search-type selector (see initView). Any other source
     * hides it, so the search type stays whatever the caller passed.
     */
    public static final int TYPE_SOURCE_NORMAL = 0;
    public static final int TYPE_SOURCE_MY_APPLY = 1;

    private long mModuleId;
    private long mOrganizationId;

    /*****************************************************************************************************************
     *********************************** activity argument end *******************************************************
     *****************************************************************************************************************/

    private TextView mType;
    private View lineBottom;
    private EditText mEditSearch;
    /**
     * Holds a FlowCaseSearchType code. It starts from the intent extra, the popup radio group can
     * change it, and every search passes it to the result screen.
     */
    private byte mSearchType;
    private int mSourceType;
    private PopupWindow mPopupWindow;
    private ImageView mTypeArrow;
    private TagFlowLayout mTypeFlowLayout;
    private TagFlowLayout mHistoryFlowLayout;
    private TextView mTvServiceType;
    private LinearLayout mLayoutTitleHistory;
    private ImageView mDeleteHistory;
    /**
     * Set only when a service-type tag is tapped, and reset to null in onResume. A typed search
     * after returning from results therefore does not carry over the last tapped service.
     */
    private String mServiceType;
    private List<FlowServiceTypeDTO> mTypes;
    /**
     * Filled on a background thread by loadCacheKeyword and read by the history adapter on the
     * main thread after MSG_SHOW_HISTORY arrives.
     */
    private List<String> keywords; //搜索的关键字

    private final int MSG_SHOW_HISTORY = 1;
    private final int MSG_HIDE_HISTORY = 2;
    /**
     * Created without an explicit Looper, so it runs on the thread that builds the activity. The
     * background cache tasks send messages here instead of touching views themselves.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg != null) {
                switch (msg.what) {
                    case MSG_SHOW_HISTORY:
                        mLayoutTitleHistory.setVisibility(View.VISIBLE);
                        mHistoryFlowLayout.setVisibility(View.VISIBLE);
                        // A new adapter is built from the current keywords list on each show
                        // message, so the tags reflect the latest cache read.
                        mHistoryFlowLayout.setAdapter(new TagAdapter<String>(keywords) {

                            @Override
                            public View getView(FlowLayout parent, int position, String s) {
                                TextView tv = (TextView) getLayoutInflater().inflate(R.layout.item_tagflow_workflow_search,
                                        mTypeFlowLayout, false);
                                tv.setText(s);
                                return tv;
                            }

                            @Override
                            public void onSelected(int position, View view) {
                                super.onSelected(position, view);
                                // A history tag searches its stored keyword with a null service
                                // type, whatever service tag was tapped earlier.
                                String keyword = keywords.get(position);
                                SearchFlowCaseResultActivity.actionActivity(SearchFlowCaseActivity.this,
                                        keyword, mSearchType, null, mSourceType, mModuleId);
                            }

                            @Override
                            public void unSelected(int position, View view) {
                                super.unSelected(position, view);
                            }
                        });
                        break;
                    case MSG_HIDE_HISTORY:
                        mLayoutTitleHistory.setVisibility(View.GONE);
                        mHistoryFlowLayout.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    });

    /**
     * Packs the arguments under the same keys parseArguments reads, then goes through the Bundle
     * overload used by the router.
     */
    public static void actionActivity(Context context, byte searchType, int sourceType, long moduleId, long organizationId) {
        Bundle bundle = new Bundle();
        bundle.putByte(EXTRA_SEARCH_TYPE, searchType);
        bundle.putInt(EXTRA_SOURCE_TYPE, sourceType);
        bundle.putLong(EXTRA_MODULE_ID, moduleId);
        bundle.putLong(EXTRA_ORGANIZATION_ID, organizationId);
        actionActivity(context, bundle);
    }

    @Router(value = "workflow/search",
            byteParams = "searchType",
            intParams = "sourceType",
            longParams = {EXTRA_MODULE_ID, EXTRA_ORGANIZATION_ID})
    public static void actionActivity(Context context, Bundle bundle) {
        // The context must be an Activity, because the transition override casts it and would
        // throw a ClassCastException for any other context.
        Intent intent = new Intent(context, SearchFlowCaseActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.activity_open_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_task_search);
        instance = this;

        // Order matters here. parseArguments must run before initView, which reads mSourceType to
        // show or hide the type selector. initData runs last because it writes into mType and
        // starts a request whose callback fills the views.
        parseArguments();

        initView();

        initData();
    }

    private void initSearchBar() {
        Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SearchView searchView = (SearchView) findViewById(R.id.searchView);
        // search_plate is the SearchView's inner container. Its background color is set to the
        // transparent resource so that only the toolbar's look shows.
        View search_plate = searchView.findViewById(R.id.search_plate);
        search_plate.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_transparent));

        // Expands the view and keeps it un-iconified so the text field is open and editable as
        // soon as the screen appears.
        searchView.onActionViewExpanded();
        searchView.setIconified(false);
        searchView.setQueryHint("搜索");

        // The SearchView's inner text field gets the search IME action, so the keyboard's search
        // key raises IME_ACTION_SEARCH in the listener below.
        mEditSearch = (EditText) searchView.findViewById(R.id.search_src_text);
        mEditSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // IME_ACTION_SEARCH is the action set on the field above. Any other editor action
                // falls through and returns false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    if (getCurrentFocus() != null) {//取消键盘显示
                        ((InputMethodManager) mEditSearch.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    // A keyword that is empty after trimming shows a toast and returns false. A
                    // non-empty one launches the result screen, caches the keyword and returns
                    // true to consume the action.
                    String keyword = mEditSearch.getText().toString().trim();
                    if (Utils.isNullString(keyword)) {
                        ToastManager.showToastShort(SearchFlowCaseActivity.this, "请输入搜索内容");
                        result = false;
                    } else {
                        // mServiceType is null here unless a service-type tag was tapped since the
                        // last onResume.
                        SearchFlowCaseResultActivity.actionActivity(SearchFlowCaseActivity.this,
                                keyword, mSearchType, mServiceType, mSourceType, mModuleId);
                        //缓存此次搜索的关键字
                        cacheKeyword(keyword);
                        result = true;
                    }
                }

                return result;
            }
        });

        // The search button repeats the keyboard path (hide the keyboard, check the trimmed text,
        // launch, cache) but has no return value to report.
        findViewById(R.id.btn_search).setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View view) {
                if (getCurrentFocus() != null) {//取消键盘显示
                    ((InputMethodManager) mEditSearch.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                }

                String keyword = mEditSearch.getText().toString().trim();
                if (Utils.isNullString(keyword)) {
                    ToastManager.showToastShort(SearchFlowCaseActivity.this, "请输入搜索内容");
                } else {
                    SearchFlowCaseResultActivity.actionActivity(SearchFlowCaseActivity.this,
                            keyword, mSearchType, mServiceType, mSourceType, mModuleId);
                    //缓存此次搜索的关键字
                    cacheKeyword(keyword);
                }
            }
        });
    }

    private void initView() {

        initSearchBar();

        mTypeArrow = findViewById(R.id.img_arrow);
        mType = findViewById(R.id.tv_type);
        mTvServiceType = findViewById(R.id.tv_service_type);
        lineBottom = findViewById(R.id.line_bootom);
        mTypeFlowLayout = findViewById(R.id.flowlayout_type);
        mHistoryFlowLayout = findViewById(R.id.flowlayout_history);
        mLayoutTitleHistory = findViewById(R.id.layout_title_history);
        mDeleteHistory = findViewById(R.id.img_delete);

        mType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopup();
            }
        });

        mDeleteHistory.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View view) {

                // Deletes the whole history off the main thread, then hides the history views
                // through mHandler, because the background task must not touch views.
                ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(this) {
                    @Override
                    protected Object doInBackground(Object o, Object... params) {
                        WorkflowSearchCache.deleteAllItems(SearchFlowCaseActivity.this);
                        mHandler.sendEmptyMessage(MSG_HIDE_HISTORY);
                        return null;
                    }
                });
            }
        });

        // For example, sourceType TYPE_SOURCE_MY_APPLY (1) hides both the label and the arrow, so
        // showPopup can never be reached and mSearchType never changes.
        if (mSourceType == TYPE_SOURCE_NORMAL) {
            mTypeArrow.setVisibility(View.VISIBLE);
            mType.setVisibility(View.VISIBLE);
        } else {
            mTypeArrow.setVisibility(View.GONE);
            mType.setVisibility(View.GONE);
        }
    }

    private void parseArguments() {
        Bundle args = getIntent().getExtras();
        if (args != null) {
            // With no extras the fields keep their Java defaults, which equal these fallbacks:
            // search type 0, TYPE_SOURCE_NORMAL (0) and ids 0.
            mSearchType = args.getByte(EXTRA_SEARCH_TYPE, (byte) 0);
            mSourceType = args.getInt(EXTRA_SOURCE_TYPE, TYPE_SOURCE_NORMAL);
            mModuleId = args.getLong(EXTRA_MODULE_ID, 0L);
            mOrganizationId = args.getLong(EXTRA_ORGANIZATION_ID, 0L);
        }
    }

    private void initData() {

        loadServiceType();

        // Sets the selector label from the incoming code. A code matching none of the three cases
        // leaves the label's text from the layout.
        switch (FlowCaseSearchType.fromCode(mSearchType)) {
            case SUPERVISOR:
                mType.setText("我的督办");
                break;
            case TODO_LIST:
                mType.setText("待办任务");
                break;
            case DONE_LIST:
                mType.setText("已办任务");
                break;
        }
    }

    private void showPopup() {

        // The popup is built once and reused. The radio button is preselected only at build time,
        // and after that the radio group keeps its own checked state between showings.
        if (mPopupWindow == null) {
            LinearLayout linearLayout = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.layout_search_flow_case_select, null);
            RadioGroup radioGroup = linearLayout.findViewById(R.id.radiogroup);
            final RadioButton todoRb = linearLayout.findViewById(R.id.rb_todo);
            final RadioButton doneRb = linearLayout.findViewById(R.id.rb_done);
            final RadioButton supervisorRb = linearLayout.findViewById(R.id.rb_supervisor);

            switch (FlowCaseSearchType.fromCode(mSearchType)) {
                case SUPERVISOR:
                    supervisorRb.setChecked(true);
                    break;
                case TODO_LIST:
                    todoRb.setChecked(true);
                    break;
                case DONE_LIST:
                    doneRb.setChecked(true);
                    break;
            }

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    // Matches the checked id against each button, updates the label and
                    // mSearchType together, then closes the popup. The next search uses the new
                    // type.
                    if (todoRb.getId() == checkedId) {
                        mType.setText("待办任务");
                        mSearchType = FlowCaseSearchType.TODO_LIST.getCode();
                    } else if (doneRb.getId() == checkedId) {
                        mType.setText("已办任务");
                        mSearchType = FlowCaseSearchType.DONE_LIST.getCode();
                    } else if (supervisorRb.getId() == checkedId) {
                        mType.setText("我的督办");
                        mSearchType = FlowCaseSearchType.SUPERVISOR.getCode();
                    }
                    mPopupWindow.dismiss();
                }
            });

            // The width is one third of the display width, and the popup takes focus. The
            // transparent ColorDrawable gives it a background drawable alongside outside-touch
            // dismissal, without changing the inflated layout's look.
            mPopupWindow = new PopupWindow(linearLayout, WidgetUtils.displayWidth(this) / 3, WindowManager.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setAnimationStyle(R.style.Animation_Dialog);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        }

        // The isShowing check stops a second tap from re-showing an open popup. It drops below
        // lineBottom, shifted 10 pixels left.
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(lineBottom, -10, 0);
        }
    }

    private void loadServiceType() {
        ListFlowServiceTypesCommand cmd = new ListFlowServiceTypesCommand();
        // A module id of 0 or -1 counts as unset and is left out of the command, while an
        // organization id is left out only when it is 0. For example, moduleId -1 with
        // organizationId 5 sends only the organization id.
        if (0L != mModuleId && -1L != mModuleId) {
            cmd.setModuleId(mModuleId);
        }
        if (0L != mOrganizationId) {
            cmd.setOrganizationId(mOrganizationId);
        }
        ListFlowServiceTypesRequest request = new ListFlowServiceTypesRequest(this, cmd);
        request.setRestCallback(this);
        // The result comes back through onRestComplete or onRestError, because this activity is
        // registered as the callback.
        executeRequest(request.call());
    }

    private void loadCacheKeyword() {
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(SearchFlowCaseActivity.this) {
            @Override
            protected Object doInBackground(Object o, Object... params) {
                // Replaces keywords with the cached list. A null or empty list sends
                // MSG_HIDE_HISTORY; for example, a list of ["leave", "trip"] sends
                // MSG_SHOW_HISTORY and shows two tags.
                keywords = WorkflowSearchCache.getAllItems(SearchFlowCaseActivity.this);
                if (keywords == null || keywords.size() == 0) {
                    //隐藏搜索历史
                    mHandler.sendEmptyMessage(MSG_HIDE_HISTORY);
                } else {
                    //展示搜索历史
                    mHandler.sendEmptyMessage(MSG_SHOW_HISTORY);
                }
                return null;
            }
        });
    }

    private void cacheKeyword(String keyword) {
        // Adds the keyword only if the cache lacks it, so duplicates are not stored. For example,
        // with ["leave"] cached, "leave" writes nothing and "trip" is added. The views are not
        // refreshed here; the new entry appears on the next onResume.
        if (!TextUtils.isEmpty(keyword)) {
            ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(this) {
                @Override
                protected Object doInBackground(Object o, Object... params) {
                    List<String> tempWords = WorkflowSearchCache.getAllItems(SearchFlowCaseActivity.this);
                    if (tempWords != null && tempWords.size() > 0) {
                        if (!tempWords.contains(keyword)) {
                            WorkflowSearchCache.incrementUpdate(SearchFlowCaseActivity.this, keyword);
                        }
                    } else {
                        WorkflowSearchCache.incrementUpdate(SearchFlowCaseActivity.this, keyword);
                    }
                    return null;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the history on each resume, which picks up keywords cached by searches made
        // before the result screen opened.
        loadCacheKeyword();

        //清空服务名称
        mServiceType =null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if no newer instance has replaced it.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * State changes of the request are not used.
     */
    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {

        // The cast assumes every response reaching this callback comes from
        // ListFlowServiceTypesRequest, the only request that registers this activity.
        ListFlowServiceTypesRestResponse listModulesRestResponse = (ListFlowServiceTypesRestResponse) response;
        ListFlowServiceTypeResponse listModulesRestResponseResponse = listModulesRestResponse.getResponse();

        // A null response body or a null service list hides the service-type title and tags and
        // returns false. An empty list still shows the title but with no tags.
        if (listModulesRestResponseResponse != null) {
            mTypes = listModulesRestResponseResponse.getServiceTypes();

            if (mTypes == null) {
                mTvServiceType.setVisibility(View.GONE);
                mTypeFlowLayout.setVisibility(View.GONE);
                return false;
            }

            mTvServiceType.setVisibility(View.VISIBLE);
            mTypeFlowLayout.setVisibility(View.VISIBLE);
            mTypeFlowLayout.setAdapter(new TagAdapter<FlowServiceTypeDTO>(mTypes) {

                @Override
                public View getView(FlowLayout parent, int position, FlowServiceTypeDTO flowServiceTypeDTO) {
                    TextView tv = (TextView) getLayoutInflater().inflate(R.layout.item_tagflow_workflow_search,
                            mTypeFlowLayout, false);
                    tv.setText(flowServiceTypeDTO.getServiceName());
                    return tv;
                }

                @Override
                public void onSelected(int position, View view) {
                    super.onSelected(position, view);

                    // Records the tapped service name and searches at once with the current text.
                    // There is no emptiness check here, so an empty keyword is passed to the
                    // result screen.
                    mServiceType = mTypes.get(position).getServiceName();
                    String keyword = mEditSearch.getText().toString().trim();
                    SearchFlowCaseResultActivity.actionActivity(SearchFlowCaseActivity.this,
                            keyword, mSearchType, mServiceType, mSourceType, mModuleId);
                }

                @Override
                public void unSelected(int position, View view) {
                    super.unSelected(position, view);
                }
            });
            return true;
        }
        mTvServiceType.setVisibility(View.GONE);
        mTypeFlowLayout.setVisibility(View.GONE);
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        // Errors are not handled, so the service-type views stay as the layout defines them.
        return false;
    }
}
