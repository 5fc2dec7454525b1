/*
 * Shows flow-case search results for one keyword and lets the user change the keyword or switch
 * the list type. The launch extras are read into fields, and a TaskFragment is then added with a
 * request bundle built from them. Later searches pass a new bundle to that same fragment through
 * setRequestCondition instead of replacing it. The search type is shared state: the type popup
 * rewrites mSearchType and re-runs the search, and the keyboard search action reads the same
 * field, so both paths query the type chosen last. initSearchBar must run before anything touches
 * mEditSearch.
 */
package com.taltevo.android.vendor.modual.workflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.workflow.fragment.TaskFragment;
import com.taltevo.rest.flow.FlowCaseSearchType;
import com.taltevo.rest.user.UserInfo;

public class SearchFlowCaseResultActivity extends BaseFragmentActivity {

    private static final String EXTRA_SEARCHTYPE = "search_type";
    private static final String EXTRA_KEYWORD = "keyword";
    private static final String EXTRA_SERVICE_TYPE = "service_type";
    private static final String EXTRA_SOURCE_TYPE = "source_type";
    private static final String EXTRA_MODULE_ID = "module_id";
    /**
     * Code of a FlowCaseSearchType; it starts from the launch extra (0 when absent) and is
     * overwritten when the user picks another type in the popup.
     */
    private byte mSearchType;
    private String mKeyword;
    private String mServiceType;
    private long mModuleId;
    /**
     * 0 shows the type label and arrow; any other value hides them, so the search type cannot be
     * changed on this screen.
     */
    private int mSourceType;
    private LinearLayout mLayoutTypeSelect;
    private View lineBottom;
    private TextView mType;
    private ImageView mTypeArrow;
    private TaskFragment mTaskFragment;

    /**
     * Built on the first tap on the type label and reused afterwards, so its radio listener stays
     * bound to the buttons created that first time.
     */
    private PopupWindow mPopupWindow;
    private EditText mEditSearch;

    /**
     * The context must be an Activity, because it is cast to one to apply the open transition
     * after startActivity; an application context would throw ClassCastException.
     */
    public static void actionActivity(Context context, String keyword, byte searchType, String serviceType, int sourceType, long moduleId) {
        Intent intent = new Intent(context, SearchFlowCaseResultActivity.class);
        intent.putExtra(EXTRA_KEYWORD, keyword);
        intent.putExtra(EXTRA_SEARCHTYPE, searchType);
        intent.putExtra(EXTRA_SERVICE_TYPE,serviceType);
        intent.putExtra(EXTRA_SOURCE_TYPE,sourceType);
        intent.putExtra(EXTRA_MODULE_ID,moduleId);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_flow_case_result);
        // parseArguments must run before initView, which reads the keyword, type and source fields
        // to build the first request and the label.
        parseArguments();
        initView();
    }

    private void parseArguments() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mSearchType = bundle.getByte(EXTRA_SEARCHTYPE,(byte) 0);
            mKeyword = bundle.getString(EXTRA_KEYWORD);
            mServiceType = bundle.getString(EXTRA_SERVICE_TYPE);
            mSourceType = bundle.getInt(EXTRA_SOURCE_TYPE,0);
            mModuleId = bundle.getLong(EXTRA_MODULE_ID,0);
        }
    }

    private void initView() {
        initSearchBar();
        mLayoutTypeSelect = (LinearLayout) findViewById(R.id.layout_type_select);
        mType = (TextView) findViewById(R.id.tv_type);
        mTypeArrow = (ImageView) findViewById(R.id.img_arrow);
        lineBottom = findViewById(R.id.line_bootom);
        // Only a non-empty keyword is copied into the hint; the query listener set in
        // initSearchBar blanks the hint whenever the field becomes empty.
        if (!TextUtils.isEmpty(mKeyword)) {
            mEditSearch.setHint(mKeyword);
        }
        // This first request and the bundles built for later searches all carry moduleId.
        Bundle bundle = new Bundle();
        bundle.putByte("searchType",mSearchType);
        bundle.putString("serviceType",mServiceType);
        bundle.putString("searchKeyword",mKeyword);
        bundle.putLong("moduleId",mModuleId);
        // userId is added only when a cached user exists; otherwise the fragment gets the bundle
        // without it.
        UserInfo mUserInfo= UserCacheSupport.get(this);
        if (mUserInfo!=null)
            bundle.putLong("userId", mUserInfo.getId());
        mTaskFragment = TaskFragment.newInstance(bundle);
        // The single results fragment is added here once; every later search updates it in place
        // through setRequestCondition.
        getSupportFragmentManager().beginTransaction().add(R.id.container,mTaskFragment, "TaskFragment").show(mTaskFragment).commit();
        mType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });
        if (mSourceType==0){
            mTypeArrow.setVisibility(View.VISIBLE);
            mType.setVisibility(View.VISIBLE);
        }else {
            mTypeArrow.setVisibility(View.GONE);
            mType.setVisibility(View.GONE);
        }

        // Only these three types set a label; other types leave the label text unchanged.
        switch (FlowCaseSearchType.fromCode(mSearchType)) {
            case SUPERVISOR:mType.setText("我的督办");
                break;
            case TODO_LIST:mType.setText("待办任务");
                break;
            case DONE_LIST:mType.setText("已办任务");
                break;
        }
    }

    private void initSearchBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SearchView searchView = (SearchView) findViewById(R.id.searchView);
        View searchplate = searchView.findViewById(R.id.search_plate);
        // MULTIPLY blends the plate background with the light grey, tinting the default underline.
        searchplate.getBackground().setColorFilter(0xffc8c7cc, PorterDuff.Mode.MULTIPLY);
        // Expanding and de-iconifying keep the text field open without needing a tap on the search
        // icon.
        searchView.onActionViewExpanded();
        searchView.setIconified(false);

        searchView.setQueryHint("搜索");
        mEditSearch = (EditText) searchView.findViewById(R.id.search_src_text);
        if (!TextUtils.isEmpty(mKeyword)){
            mEditSearch.setText(mKeyword);
            // Puts the cursor after the prefilled keyword, e.g. at position 4 for a four-character
            // keyword.
            mEditSearch.setSelection(mKeyword.length());
        }
        mEditSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled; an empty keyword shows a toast and falls
                // through to return false, so only a search that is actually sent consumes the
                // event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((InputMethodManager) mEditSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Trimming makes a keyword of only spaces count as empty, so it is rejected
                    // instead of searched.
                    String keyword = mEditSearch.getText().toString().trim();
                    if (Utils.isNullString(keyword)) {
                        ToastManager.showToastShort(SearchFlowCaseResultActivity.this, "请输入搜索内容");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putByte("searchType",mSearchType);
                        bundle.putString("serviceType",mServiceType);
                        bundle.putString("searchKeyword",keyword);
                        bundle.putLong("moduleId",mModuleId);
                        UserInfo mUserInfo=UserCacheSupport.get(SearchFlowCaseResultActivity.this);
                        if (mUserInfo!=null)
                            bundle.putLong("userId", mUserInfo.getId());
                        // Gives the existing fragment the new condition rather than adding another
                        // fragment.
                        mTaskFragment.setRequestCondition(bundle);
                        return true;
                    }
                }
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clears the hint once the field is emptied, so the original keyword does not
                // appear as a placeholder.
                if (TextUtils.isEmpty(newText)) {
                    mEditSearch.setHint("");
                }
                return false;
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View view) {
                // instance is a static reference to the search entry screen; finishing it as well
                // closes both search screens at once, and the null check covers that screen
                // already being gone.
                if (SearchFlowCaseActivity.instance!=null)
                    SearchFlowCaseActivity.instance.finish();
                finish();
            }
        });
    }


    /**
     * Re-runs the search after a type change; unlike the keyboard path it accepts an empty keyword
     * and sends an empty string, so a blank field still reloads the newly chosen list.
     */
    private void searchData(){
        String keyword = mEditSearch.getText().toString().trim();
        Bundle bundle = new Bundle();
        bundle.putByte("searchType",mSearchType);
        bundle.putString("serviceType",mServiceType);
        if (TextUtils.isEmpty(keyword))
            keyword = "";
        bundle.putString("searchKeyword",keyword);
        bundle.putLong("moduleId",mModuleId);
        UserInfo mUserInfo=UserCacheSupport.get(SearchFlowCaseResultActivity.this);
        if (mUserInfo!=null)
            bundle.putLong("userId", mUserInfo.getId());
        mTaskFragment.setRequestCondition(bundle);
    }

    private void showPopup(){
        if (mPopupWindow==null) {
            LinearLayout linearyout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_search_flow_case_select, null);
            RadioGroup radioGroup = (RadioGroup) linearyout.findViewById(R.id.radiogroup);
            final RadioButton todoRb = (RadioButton) linearyout.findViewById(R.id.rb_todo);
            final RadioButton doneRb = (RadioButton) linearyout.findViewById(R.id.rb_done);
            final RadioButton supervisorRb = (RadioButton) linearyout.findViewById(R.id.rb_supervisor);
            // The button is checked before the listener is attached, so this initial selection
            // does not trigger searchData.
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
                    if (todoRb.getId() == checkedId) {
                        SearchFlowCaseResultActivity.this.mType.setText("待办任务");
                        mSearchType = FlowCaseSearchType.TODO_LIST.getCode();
                    } else if (doneRb.getId() == checkedId) {
                        SearchFlowCaseResultActivity.this.mType.setText("已办任务");
                        mSearchType = FlowCaseSearchType.DONE_LIST.getCode();
                    } else if (supervisorRb.getId() == checkedId) {
                        SearchFlowCaseResultActivity.this.mType.setText("我的督办");
                        mSearchType = FlowCaseSearchType.SUPERVISOR.getCode();
                    }
                    // mSearchType was updated just above, so searchData builds its bundle with the
                    // new type before the popup closes.
                    searchData();
                    mPopupWindow.dismiss();

                }
            });
            // Width is a third of the display, e.g. 360 px on a 1080 px wide screen; the final
            // true makes the popup focusable.
            mPopupWindow = new PopupWindow(linearyout, WidgetUtils.displayWidth(this) / 3, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setAnimationStyle(R.style.Animation_Dialog);
            // A transparent background is set so that touches outside the popup can dismiss it.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        }
        // The isShowing check keeps a second tap from re-showing an open popup; it drops below
        // lineBottom, shifted 10 px to the left.
        if (!mPopupWindow.isShowing())
            mPopupWindow.showAsDropDown(lineBottom, -10, 0);

    }
}
