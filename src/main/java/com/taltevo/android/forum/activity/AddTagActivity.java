/*
 * Android screen for picking one tag. On start it reads the launch extras, builds a search bar,
 * two tag lists and a result list, and asks the server for hot tags. The hot-tag reply fills both
 * the hot and the custom sections. Typing in the search box waits 200 ms, then sends a keyword
 * search whose results replace the list contents. Tapping a tag returns it as JSON with an
 * isCustom flag under RESULT_OK and closes the screen. Both requests report to one callback, which
 * tells them apart by request id.
 */
package com.taltevo.android.forum.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.forum.widget.TagListView;
import com.taltevo.android.modual.activity.adapter.ActivityTagAdapter;
import com.taltevo.android.rest.hottag.ListHotTagRequest;
import com.taltevo.android.rest.hottag.SearchTagRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.expression.SmileyUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.android.volley.vendor.tools.ToastManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.hotTag.ListHotTagCommand;
import com.taltevo.rest.hotTag.ListHotTagRestResponse;
import com.taltevo.rest.hotTag.SearchTagCommand;
import com.taltevo.rest.hotTag.SearchTagResponse;
import com.taltevo.rest.hotTag.SearchTagRestResponse;
import com.taltevo.rest.hotTag.TagDTO;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * <ul>
 *     <li>下标志，搜索</li>
 *     <li>点取消/回退，退出</li>
 * </ul>
 */
public class AddTagActivity extends BaseFragmentActivity implements RestCallback, ActivityTagAdapter.OnItemClickListener,
        TagListView.OnItemClickListener {

    /**
     * KEY_TAG and KEY_IS_CUSTOM are public because the result intent built in onItemClick carries
     * them back to the launching activity. The other keys are only used between buildIntent and
     * parseArguments.
     */
    private static final String KEY_CUSTOM_TAG_LIST = "KEY_CUSTOM_TAG_LIST";
    private static final String KEY_SERVICE_TYPE = "KEY_SERVICE_TYPE";
    public static final String KEY_TAG = "KEY_TAG";
    public static final String KEY_IS_CUSTOM = "KEY_IS_CUSTOM";
    private static final String KEY_ENTRY_CATEGORY_ID = "KEY_ENTRY_CATEGORY_ID";
    private static final String KEY_FORUM_MODULE_TYPE = "KEY_FORUM_MODULE_TYPE";

    /**
     * Set on each request so onRestComplete can route the reply. The two values must stay
     * distinct.
     */
    private static final int LIST_HOT_TAG_REQUEST_ID = 1000;
    private static final int SEARCH_TAG_REQUEST_ID = 1001;

    private String serviceType;
    /**
     * The empty list is replaced by the parsed value in parseArguments. onRestComplete tests it
     * with CollectionUtils.isNotEmpty, which treats null as empty.
     */
    private List<TagDTO> customTags = new ArrayList<>();
    private List<TagDTO> hotTags = new ArrayList<>();
    /**
     * The adapter is given this same list instance. It is therefore only cleared and refilled in
     * place; reassigning it would leave the adapter showing the old list.
     */
    private List<TagDTO> searchTags = new ArrayList<>();
    private Long entryCategoryId;
    private Byte forumModuleType;
    private EditText searchEdit;
    private ViewGroup layoutHotTags, layoutCustomTags;
    private TagListView hotTagsView, customTagsView;
    private RecyclerView recyclerView;

    /**
     * The paging cursor for the search. Null means the first page. It is set from the reply's
     * next-page anchor and reset to null on every text change.
     */
    private Long pageAnchor;
    private LinearLayoutManager layoutManager;
    private ActivityTagAdapter adapter;

    /**
     * The boxed Long and Byte arguments resolve to the Serializable putExtra overload. A null
     * category id therefore reads back as 0L through getLongExtra, while a null module type reads
     * back as null.
     */
    public static Intent buildIntent(Context context, String customTagsJson, String serviceType, Long entryCategoryId, Byte forumModuleType) {
        Intent intent = new Intent(context, AddTagActivity.class);
        intent.putExtra(KEY_CUSTOM_TAG_LIST, customTagsJson);
        intent.putExtra(KEY_SERVICE_TYPE, serviceType);
        intent.putExtra(KEY_ENTRY_CATEGORY_ID, entryCategoryId);
        intent.putExtra(KEY_FORUM_MODULE_TYPE, forumModuleType);
        return intent;
    }

    /**
     * The caller receives the chosen tag in onActivityResult under this requestCode, with KEY_TAG
     * and KEY_IS_CUSTOM in the data intent.
     */
    public static void actionActivityForResult(Activity context, String customTagsJson, String serviceType, Long entryCategoryId, Byte forumModuleType, int requestCode) {
        context.startActivityForResult(buildIntent(context, customTagsJson, serviceType, entryCategoryId, forumModuleType), requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_add_tag_activity);

        // Arguments must be parsed before listHotTag, because the hot-tag command is built from
        // serviceType, forumModuleType and entryCategoryId. Views must exist before the reply
        // touches them.
        parseArguments();

        initViews();

        listHotTag();
    }

    private void parseArguments() {
        serviceType = getIntent().getStringExtra(KEY_SERVICE_TYPE);

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds TagDTO
        // objects rather than plain maps.
        Type type = new TypeToken<List<TagDTO>>(){}.getType();
        customTags = GsonHelper.fromJson(getIntent().getStringExtra(KEY_CUSTOM_TAG_LIST), type);

        // Falls back to 0L when the extra is absent or was stored as null.
        entryCategoryId = getIntent().getLongExtra(KEY_ENTRY_CATEGORY_ID, 0L);

        // The cast matches buildIntent, which stored the Byte through the Serializable overload.
        forumModuleType = (Byte)getIntent().getSerializableExtra(KEY_FORUM_MODULE_TYPE);
    }

    private void initViews() {
        initSearchBar();

        layoutHotTags = (ViewGroup) findViewById(R.id.layout_hot_tags);
        layoutCustomTags = (ViewGroup) findViewById(R.id.layout_custom_tags);
        hotTagsView = (TagListView) findViewById(R.id.hot_tags_view);
        customTagsView = (TagListView) findViewById(R.id.custom_tags_view);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // searchTags is shared with the adapter, so the search callback only mutates it and then
        // notifies the adapter.
        adapter = new ActivityTagAdapter(searchTags);
        recyclerView.setAdapter(adapter);

        // The activity listens to all three views. Which onItemClick overload a view calls decides
        // the isCustom flag in the result.
        adapter.setOnItemClickListener(this);
        hotTagsView.setOnItemClickListener(this);
        customTagsView.setOnItemClickListener(this);
    }

    private void initSearchBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SearchView searchView = (SearchView) findViewById(R.id.searchView);
        View searchplate = searchView.findViewById(R.id.search_plate);
        // Tints the search plate's existing background grey by multiplying colours, so the
        // original drawable's shape is kept.
        searchplate.getBackground().setColorFilter(0xffc8c7cc, PorterDuff.Mode.MULTIPLY);
        // Expanding the view and clearing iconified opens the text field immediately instead of
        // showing only a search icon.
        searchView.onActionViewExpanded();
        searchView.setIconified(false);
        searchView.setQueryHint("输入标签");
        searchEdit = (EditText) searchView.findViewById(R.id.search_src_text);
        // No IME action is offered, because the search is driven by text changes rather than by a
        // submit key.
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_NONE);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Debounce step. Any pending search is cancelled first, so typing "a" then "b"
                // within 200 ms posts the task twice but runs one search for "ab".
                searchEdit.removeCallbacks(searchTask);
                // a new keyword starts from the first page
                pageAnchor = null;

                String keyword = searchEdit.getText().toString();
                if (!Utils.isNullString(keyword)) {
                    searchEdit.postDelayed(searchTask, 200);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    searchTags.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                finish();
            }
        });
    }

    /**
     * Kept as a field so the same Runnable instance can be passed to removeCallbacks on the next
     * keystroke.
     */
    private Runnable searchTask = new Runnable() {
        @Override
        public void run() {
            searchTag();
        }
    };

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // back
            case android.R.id.home:
                // Hides the keyboard before finishing so it does not stay over the previous
                // screen.
                SmileyUtils.hideSoftInput(this, searchEdit);
                finish();
                break;
            default:
                result = super.onOptionsItemMildSelected(item);
                break;
        }
        return result;
    }

    private void listHotTag() {
        ListHotTagCommand cmd = new ListHotTagCommand();
        // Asks for the first 10 hot tags, scoped by service type, module type, build namespace and
        // entry category.
        cmd.setPageSize(10);
        cmd.setServiceType(serviceType);
        cmd.setModuleType(forumModuleType);
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        cmd.setCategoryId(entryCategoryId);
        ListHotTagRequest request = new ListHotTagRequest(this, cmd);
        request.setId(LIST_HOT_TAG_REQUEST_ID);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private void searchTag() {
        SearchTagCommand cmd = new SearchTagCommand();
        // The keyword is trimmed here, although the emptiness check in afterTextChanged runs on
        // the raw text. pageAnchor is null for a fresh keyword.
        cmd.setKeyword(searchEdit.getText().toString().trim());
        cmd.setServiceType(serviceType);
        cmd.setPageAnchor(pageAnchor);
        SearchTagRequest request = new SearchTagRequest(this, cmd);
        request.setId(SEARCH_TAG_REQUEST_ID);
        request.setRestCallback(this);
        executeRequest(request.call());
    }


    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case LIST_HOT_TAG_REQUEST_ID: {
                ListHotTagRestResponse listHotTagRestResponse = (ListHotTagRestResponse) response;
                // hotTags is reassigned to the reply's list. The null-safe isNotEmpty then decides
                // whether the hot section is shown at all.
                hotTags = listHotTagRestResponse.getResponse();
                if (CollectionUtils.isNotEmpty(hotTags)) {
                    layoutHotTags.setVisibility(View.VISIBLE);
                    hotTagsView.addTag(hotTags);
                } else {
                    layoutHotTags.setVisibility(View.GONE);
                }

                // The custom section is only filled in this branch, so it appears once the hot-tag
                // request completes.
                if (CollectionUtils.isNotEmpty(customTags)) {
                    layoutCustomTags.setVisibility(View.VISIBLE);
                    customTagsView.addTag(customTags);
                } else {
                    layoutCustomTags.setVisibility(View.GONE);
                }
                break;
            }
            case SEARCH_TAG_REQUEST_ID: {
                SearchTagRestResponse restResponse = (SearchTagRestResponse) response;
                SearchTagResponse searchTagResponse = restResponse.getResponse();
                // Each search reply replaces the list contents rather than appending, even when a
                // page anchor was sent.
                searchTags.clear();
                if (null != searchTagResponse) {
                    pageAnchor = searchTagResponse.getNextPageAnchor();
                    if (searchTagResponse.getTags() != null) {
                        searchTags.addAll(searchTagResponse.getTags());
                    }
                    // A null next anchor tells the adapter there are no further pages. If the
                    // whole reply is null, the list is left empty and this flag is unchanged.
                    adapter.setStopLoadingMore(pageAnchor == null);
                }
                adapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {

    }

    /**
     * The two-argument listener form marks the tag as custom (true); the one-argument form below
     * marks it false.
     */
    @Override
    public void onItemClick(int position, TagDTO tagDTO) {
        onItemClick(tagDTO, true);
    }

    @Override
    public void onItemClick(TagDTO tagDTO) {
        onItemClick(tagDTO, false);
    }

    /**
     * A tag is accepted only if it is non-null and its name passes Utils.isNullString. The result
     * then holds the tag as JSON under KEY_TAG plus the isCustom flag, and the screen closes.
     */
    private void onItemClick(TagDTO tagDTO, boolean isCustom) {
        if (tagDTO != null && !Utils.isNullString(tagDTO.getName())) {
            Intent intent = new Intent();
            intent.putExtra(KEY_TAG, GsonHelper.toJson(tagDTO));
            intent.putExtra(KEY_IS_CUSTOM, isCustom);
            setResult(RESULT_OK, intent);
            SmileyUtils.hideSoftInput(this, searchEdit);
            finish();
        } else {
            // A rejected tag only shows a toast. The activity stays open and no result is set.
            ToastManager.show(this, "invalid tag");
        }
    }
}
