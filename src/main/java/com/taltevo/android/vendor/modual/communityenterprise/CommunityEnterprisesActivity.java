/*
 * Shows an alphabetical enterprise directory with pinned initial headers, a letter side bar and
 * filtering by building and keyword. Request 103 loads enterprises for mBuildingName. If it quits
 * or fails, the list falls back to EnterpriseDetailCache under the handler's API key. Request 101
 * sets flag, which decides whether tapping a row opens details. loadEnterprises turns DTOs into
 * the shared groups and items lists. The building filter comes back as a result from
 * CommBuildingChoosenFragment. Keyword search queries the cache on a background thread and posts
 * the rebuild to the UI thread. mAllDTOs lets goBack and onClose restore the full list without a
 * request. Search mode is shown by the hint bar being hidden and removed as a list header.
 */
package com.taltevo.android.vendor.modual.communityenterprise;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.EnterpriseDetailCache;
import com.taltevo.android.sdk.widget.SearchHintBar;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.sdk.widget.pinnedsectionlistview.PinnedSectionListView;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.communityenterprise.adapter.BuildingAdapter;
import com.taltevo.android.vendor.modual.communityenterprise.view.BuildingActionBar;
import com.taltevo.android.vendor.modual.park.model.Item;
import com.taltevo.android.vendor.modual.park.widget.SideBar;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.techpark.expansion.EnterpriseDetailDTO;
import com.taltevo.rest.techpark.expansion.EntryListEnterprisesAbstractRestResponse;
import com.taltevo.rest.techpark.expansion.ListEnterpriseDetailResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

@Router(stringParams = {"displayName"}, value = {"park-service/enterprises"})
public class CommunityEnterprisesActivity extends BaseFragmentActivity implements UiSceneView.OnUiSceneRetryListener, SideBar.OnTouchingLetterChangedListener, SearchHintBar.OnSearchBarClickListener, BuildingActionBar.OnKeywordChangeListener, BuildingActionBar.OnCloseListener {

    private FrameLayout mLayoutContainer;
    private FrameLayout mLayoutRoot;

    private UiSceneView mUiSceneView;

    private SideBar mSideBar;
    private TextView mDialog;
    private PinnedSectionListView mListView;
    private SearchHintBar mSearchHintBar;

    // groups holds the distinct initials, sorted, for the side bar. items is the flat list the
    // adapter shows, with type 0 header rows and type 1 enterprise rows.
    private ArrayList<String> groups = new ArrayList<String>();
    private ArrayList<Item> items = new ArrayList<Item>();
    private BuildingAdapter mAdapter;

    protected BuildingActionBar mActionBar;

    private static final int REQUEST_CODE_BUILDING = 1;
    private String mBuildingName = null;

    private OnMildItemClickListener mOnMildItemClickListener = new OnMildItemClickListener() {
        @Override
        public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
            // flag starts true and changes only when response 101 arrives.
            if (flag) {
                int index = position;
                // While the search hint bar is attached as a header, it occupies position 0. For
                // example, tapping list position 3 maps to items[2]. In search mode the header is
                // removed and positions map directly.
                if (mListView.getHeaderViewsCount() == 1) {
                    index--;
                }
                Item item = items.get(index);
                // Header rows (type 0) are not clickable.
                if (item.type == 1) {
                    EnterpriseDetailsActivity.actionActivity(CommunityEnterprisesActivity.this, item.parentId);
                }
            }
        }
    };

    private EnterpriseHandler mHandler = new EnterpriseHandler(this) {
        @Override
        public void call(Request request) {
            executeRequest(request);
        }

        @Override
        public void cancel(Request request) {
            request.cancel();
        }

        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            // Only request 103 affects the scene view. DONE needs no work here because onComplete
            // already rebuilt the list.
            switch (state) {
                case RUNNING:
                    switch (request.getId()) {
                        case 103:
                            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
                            break;
                    }
                    break;
                case DONE:
                    break;
                case QUIT:
                    switch (request.getId()) {
                        case 103:
                            // When the request quits, the cached list for the handler's API key is
                            // used. If that cache is empty, the failed scene is shown.
                            List<EnterpriseDetailDTO> dtos = EnterpriseDetailCache.get(CommunityEnterprisesActivity.this, mHandler.getApiKey());
                            if (CollectionUtils.isNotEmpty(dtos)) {
                                groups.clear();
                                items.clear();
                                loadEnterprises(dtos);
                                mAdapter = new BuildingAdapter(CommunityEnterprisesActivity.this, -1, items);
                                mListView.setAdapter(mAdapter);
                                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                            } else {
                                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                            }
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onComplete(RestRequestBase request, RestResponseBase response) {
            onRequestComplete(request, response);
        }

        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            // On a failed 103, the current keyword and building decide the next step. The list is
            // rebuilt either by rerunning search over the cache or by showing the whole cached
            // list. With no cache, the failed scene is shown. Other request ids are ignored.
            if (request.getId() == 103) {
                List<EnterpriseDetailDTO> dtos = EnterpriseDetailCache.get(CommunityEnterprisesActivity.this, mHandler.getApiKey());
                if (CollectionUtils.isNotEmpty(dtos)) {
                    if (!Utils.isNullString(mKeyword) && Utils.isNullString(mBuildingName) && !getString(R.string.all).equals(mBuildingName)) {
                        search(mKeyword);
                    } else {
                        groups.clear();
                        items.clear();
                        loadEnterprises(dtos);
                        mAdapter = new BuildingAdapter(CommunityEnterprisesActivity.this, -1, items);
                        mListView.setAdapter(mAdapter);
                        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                    }
                } else {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                }
            }
            return false;
        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

        }
    };

    private boolean flag = true;
    // Unfiltered list, replaced only by responses with no keyword and building "all". goBack
    // and onClose rebuild the list from it without a request.
    private List<EnterpriseDetailDTO> mAllDTOs = new ArrayList<EnterpriseDetailDTO>();

    // An empty string means no keyword filter. The full-list responses and goBack/onClose depend
    // on that.
    protected String mKeyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_enterprise);

        setTitle(mActionBarTitle);

        mLayoutContainer = (FrameLayout) findViewById(R.id.root_container);
        mLayoutRoot = (FrameLayout) findViewById(R.id.frame_root);

        //init uiSceneView
        mUiSceneView = new UiSceneView(this, mLayoutRoot);
        mUiSceneView.setFailedMsg(R.string.activity_shots_loading_failed);
        mUiSceneView.setEmptyOrFailedShowDelayMillis(100);
        mLayoutContainer.addView(mUiSceneView.getView());
        // The scene starts in LOADING before any request is sent, so the first frame shows
        // progress rather than an empty list.
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
        mUiSceneView.setOnRetryListener(this);


        mSideBar = (SideBar) findViewById(R.id.side_bar);
        mDialog = (TextView) findViewById(R.id.dialog);
        mListView = (PinnedSectionListView) findViewById(R.id.list);

        mListView.setOnItemClickListener(mOnMildItemClickListener);
        mSideBar.setTextView(mDialog);
        mListView.setShadowVisible(false);
        mSideBar.setOnTouchingLetterChangedListener(this);

        mSearchHintBar = new SearchHintBar(this);
        mSearchHintBar.setOnSearchBarClickListener(this);
        // Attaching the hint bar as a header shifts item positions by one. The click listener
        // accounts for this.
        mListView.addHeaderView(mSearchHintBar);

        mSearchHintBar.setSearchHint("搜索");



        mActionBar = new BuildingActionBar(this, getSupportActionBar(), true);
        setSupportActionBar(mActionBar);

        // The response to this request (id 101) sets flag.
        mHandler.getOrganizationDetailFlag();
        // "all" is the default filter. Only a 103 response fetched with this value and an empty
        // keyword refreshes mAllDTOs.
        mBuildingName = getString(R.string.all);
        loadData();
    }

    // This only registers the activity as keyword and close listener on the given bar. It does not
    // install an action bar.
    public void setSupportActionBar(BuildingActionBar actionBar){
        actionBar.setOnKeywordChangeLisetener(this);
        actionBar.setOnCloseListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()){
            case R.id.action_filter:
                // The current building is passed so the picker can mark it as checked.
                startActivityForResult(CommBuildingChoosenFragment.buildIntent(this, mBuildingName), REQUEST_CODE_BUILDING);
                break;
            default:
                handled = super.onOptionsItemMildSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean handled = true;
        switch (id) {
            case android.R.id.home:
                // If goBack handled the press, the switch breaks. Otherwise control falls through
                // into default and super handles it.
                if(goBack()){
                    break;
                }
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void loadData() {
        mHandler.listEnterprisesAbstract(mBuildingName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK, or that carry no data, are ignored.
        if(resultCode == Activity.RESULT_OK && data != null){
            switch (requestCode){
                case REQUEST_CODE_BUILDING:
                    // Picking a building leaves search mode. The hint bar header is restored and
                    // the keyword is cleared, so a pick of "all" also refreshes mAllDTOs when its
                    // response arrives.
                    mActionBar.closeSearch();
                    boolean show = mSearchHintBar.isShow();
                    if(!show) {
                        mSearchHintBar.show();
                        mListView.addHeaderView(mSearchHintBar);
                    }
                    mKeyword = "";
                    mBuildingName = data.getExtras().getString(CommBuildingChoosenFragment.KEY_BUILDING_NAME);
                    mHandler.listEnterprisesAbstract(mBuildingName);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case 101:
                String respStr = ((StringRestResponse) response).getResponse();
                // flag is true only for the exact string "1". Any other reply, including null,
                // turns details off.
                flag = "1".equals(respStr);
                break;
            case 103:
                ListEnterpriseDetailResponse resp = ((EntryListEnterprisesAbstractRestResponse) response).getResponse();
                if (resp != null) {
                    List<EnterpriseDetailDTO> dtos = resp.getDetails();
                    if (CollectionUtils.isNotEmpty(dtos)) {
                        // Only an unfiltered response is kept in mAllDTOs. Picking building "X"
                        // shows X's list but leaves the previous full list stored for goBack and
                        // onClose.
                        if (Utils.isNullString(mKeyword) && !Utils.isNullString(mBuildingName) && getString(R.string.all).equals(mBuildingName)) {
                            mAllDTOs.clear();
                            mAllDTOs.addAll(dtos);
                        }
                        groups.clear();
                        items.clear();
                        loadEnterprises(dtos);
                        // A new adapter is created over items each time, instead of notifying the
                        // old one.
                        mAdapter = new BuildingAdapter(CommunityEnterprisesActivity.this, -1, items);
                        mListView.setAdapter(mAdapter);
                        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                    } else {
                        mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                    }
                } else {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                }
                break;
            default:
                break;
        }
    }

    // Appends to groups and items without clearing them, so every caller clears both first. DTOs
    // with a blank name or blank trimmed initial are skipped. A header item is added the first
    // time each initial appears.
    private void loadEnterprises(List<EnterpriseDetailDTO> dtos){
        if(CollectionUtils.isNotEmpty(dtos)){
            for(EnterpriseDetailDTO dto: dtos){
                if(!Utils.isNullString(dto.getEnterpriseName())) {
                    String enterpriseName = dto.getEnterpriseName().trim();
                    String initial = dto.getInitial().trim();
                    if(!Utils.isNullString(initial)){
                        if(!groups.contains(initial)){
                            groups.add(initial);
                            Item group = new Item();
                            group.type = 0;
                            group.text = initial;
                            group.initial = initial;
                            items.add(group);
                        }
                        Item child = new Item();
                        child.text = enterpriseName;
                        child.type = 1;
                        child.parentId = dto.getId();
                        child.address = dto.getAddress();
                        child.avatarUrl = dto.getAvatarUrl();
                        child.json = GsonHelper.toJson(dto);
                        child.initial = initial;
                        items.add(child);
                    }
                }
            }
            // Collections.sort is stable, and each header is added before the first child with its
            // initial, so headers stay on top of their section. Example: Beta(B), Alpha(A),
            // Bravo(B) gives [B, Beta, A, Alpha, Bravo], which becomes [A, Alpha, B, Beta, Bravo].
            Collections.sort(items, new Comparator<Item>() {
                @Override
                public int compare(Item lhs, Item rhs) {
                    return lhs.initial.compareTo(rhs.initial);
                }
            });
            Collections.sort(groups, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return lhs.compareTo(rhs);
                }
            });
            mSideBar.setLetters(groups.toArray(new String[groups.size()]));
        }else{
            // Empty input shows the EMPTY scene and leaves the side bar letters and adapter
            // unchanged.
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        }
    }

    @Override
    public void onUiSceneRetry() {
        mHandler.listEnterprisesAbstract(mBuildingName);
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // The adapter looks up the section by the letter's first character. -1 means no section
        // starts with that letter, and then the list is left where it is.
        int position = mAdapter.getPositionForSection(s.charAt(0));
        if (position != -1) {
            mListView.setSelection(position);
        }
    }

    @Override
    public void onSearchBarClick(View view) {
        // Entering search mode hides the hint bar, removes it as a header, and opens the action
        // bar's search field. Nothing happens if the bar is already hidden.
        boolean show = mSearchHintBar.isShow();
        if(show) {
            mSearchHintBar.hide();
            mListView.removeHeaderView(mSearchHintBar);
            mActionBar.openSearch();
        }
    }

    @Override
    public void beforeKeywordChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onKeywordChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterKeywordChanged(Editable s) {
        // Every text change triggers a search. An empty keyword makes search do nothing, so the
        // last results stay on screen until onClose or goBack.
        mKeyword = s != null ? s.toString() : "";
        search(mKeyword);
    }

    // Each non-empty keyword starts its own thread. The thread compares its keyword with mKeyword
    // before the cache query, so it skips the query only if a newer keyword had already been
    // stored by the time it runs.
    private void search(final String keyword){
        if(!Utils.isNullString(keyword)) {
            synchronized (mKeyword) {
                mKeyword = keyword;
            }
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    if(keyword.equals(mKeyword)){
                        final List<EnterpriseDetailDTO> enterpriseDetailDTOS = EnterpriseDetailCache.searchEnterprise(CommunityEnterprisesActivity.this, mHandler.generateApiKey(), keyword);
                        if (CollectionUtils.isNotEmpty(enterpriseDetailDTOS)) {
                            // The cache query runs on the worker thread. Every change to the
                            // lists, the adapter and the scene is posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    groups.clear();
                                    items.clear();
                                    loadEnterprises(enterpriseDetailDTOS);
                                    // The adapter is still null if no 103 response has built one
                                    // yet. In that case it is created here over the rebuilt items.
                                    if (mAdapter == null) {
                                        mAdapter = new BuildingAdapter(CommunityEnterprisesActivity.this, -1, items);
                                        mListView.setAdapter(mAdapter);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                                }
                            });
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                                }
                            });
                        }
                    }
                }
            }.start();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves search mode. Only when the hint bar is already showing does the
        // activity close.
        if (!goBack()) {
            super.onBackPressed();
        }
    }

    // Restores the unfiltered list from mAllDTOs and resets the building to "all" without a new
    // request. If mAllDTOs is empty, loadEnterprises sets EMPTY, but 664 then overrides it with
    // LOADING_SUCCESS. Returns false when not in search mode.
    private boolean goBack(){
        boolean handled;
        boolean show = mSearchHintBar.isShow();
        if(!show) {
            mKeyword = "";
            mBuildingName = getString(R.string.all);
            groups.clear();
            items.clear();
            loadEnterprises(mAllDTOs);
            mAdapter.notifyDataSetChanged();
            mActionBar.closeSearch();
            mSearchHintBar.show();
            mListView.addHeaderView(mSearchHintBar);
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
            handled = true;
        }else{
            handled = false;
        }
        return handled;
    }

    @Override
    public void onClose() {
        mActionBar.setKeyword("");
        mKeyword = "";
        mBuildingName = getString(R.string.all);
        groups.clear();
        items.clear();
        loadEnterprises(mAllDTOs);
        mAdapter.notifyDataSetChanged();
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
    }
}
