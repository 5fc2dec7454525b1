/*
 * Lets the user pick which park-group entries a post will be visible to, and returns that choice
 * to the calling activity. The region ids passed in as JSON set the starting selection. The scope
 * list is shown first from TopicSendScopeCache and then replaced by the network response, and each
 * load narrows the flat list to the children of the park group node. The adapter reads and writes
 * the same parkGroup and selectParkGroup lists this fragment owns, and its change observer keeps
 * the select-all box in step with them. Confirming puts the chosen names and ids into the result
 * intent and finishes the activity.
 */
package com.taltevo.android.forum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.cache.TopicSendScopeCache;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.forum.adapter.PostScopeVisibleAdapter;
import com.taltevo.android.rest.scope.GetTopicSentScopesRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.android.volley.vendor.tools.ToastManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.ui.forum.ForumGetTopicSentScopesRestResponse;
import com.taltevo.rest.ui.forum.GetTopicSentScopeCommand;
import com.taltevo.rest.ui.forum.TopicScopeDTO;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class PostVisibleScopeChosenFragment extends BaseFragment implements RestCallback, UiSceneView.OnUiSceneRetryListener {
    private static final String TAG = PostVisibleScopeChosenFragment.class.getSimpleName();
    /**
     * Request id set on the scope request and matched in onRestComplete to choose the response
     * handler.
     */
    private static final int REST_GET_POST_SCOPE = 1;

    /**
     * Keys of the result extras; KEY_SELECT_REGION_ID_LIST is also the input key, holding a JSON
     * array of region ids in both directions.
     */
    public static final String KEY_DISPLAY = "key_display";
    public static final String KEY_SELECT_REGION_ID_LIST = "key_select_region_id_list";
    public static final String KEY_FORUM_ID = "key_forum_id";
    public static final String KEY_VISIBLE_REGION_TYPE = "key_visible_region_type";

    private PostScopeVisibleAdapter adapter;
    private View contentView;
    private UiSceneView uiSceneView;
    private CheckBox checkAll;
    private ListView listView;

    private FrameLayout root;

    /**
     * Flat scope list from the cache or from the last non-empty network response; refreshParkGroup
     * filters it.
     */
    private List<TopicScopeDTO> mTopicScopeDTOs = new ArrayList<>();
    /**
     * Region ids to preselect: filled from the arguments and rewritten only when the result is
     * built, so every refresh reselects these same ids.
     */
    private List<Long> selectRegionIds = new ArrayList<>();
    /**
     * Checked entries, handed to the adapter, so changes made here show up after
     * notifyDataSetChanged.
     */
    private List<TopicScopeDTO> selectParkGroup = new ArrayList<>();
    /**
     * Child entries of the park group node, the rows the adapter displays.
     */
    private List<TopicScopeDTO> parkGroup = new ArrayList<>();
    /**
     * Snapshot of a partial selection: adapterDateChanged fills it only while it sets the
     * select-all box and clears it right after, so it is empty whenever the user taps the box.
     */
    private List<TopicScopeDTO> copyParkGroup = new ArrayList<>();

    /**
     * Builds the launch intent. The ids travel as JSON under the key parseArguments reads, so a
     * list of 3 and 7 becomes the string [3,7].
     */
    public static Intent buildIntent(Context context, List<Long> selectRegionIds) {
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtra("fragmentName", PostVisibleScopeChosenFragment.class.getName());
        intent.putExtra(KEY_SELECT_REGION_ID_LIST, GsonHelper.toJson(selectRegionIds));
        return intent;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_visible_scope_chosen, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initViews creates uiSceneView, which refreshDatas uses, and the cache
        // fills the list while the network request is still running.
        parseArguments();
        initViews();
        loadFromCache();
        getTopicSendScopes();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_confirm, menu);
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        switch (item.getItemId()) {
            // With nothing selected, a toast is shown and no result is set, so the screen stays
            // open.
            case R.id.menu_confirm:
                /** 提交选中的id */
                // 未选择任何选项
                if (CollectionUtils.isEmpty(selectParkGroup)) {
                    ToastManager.show(getContext(), "请最少选择一项");
                    break;
                }
                setResult();
                break;
        }
        return super.onOptionsItemMildSelected(item);
    }

    private void parseArguments() {
        //获取在外面选中的园区id
        String selectJson = getArguments().getString(KEY_SELECT_REGION_ID_LIST);
        // If the parse gives null, the starting selection stays empty.
        List<Long> list = (List<Long>) GsonHelper.fromJson(selectJson, new TypeToken<List<Long>>() {
        }.getType());
        if (list != null) {
            selectRegionIds.addAll(list);
        }
    }

    private void initViews() {
        setTitle("可见范围");
        root = (FrameLayout) findViewById(R.id.root);
        contentView = findViewById(R.id.content);
        listView = (ListView) findViewById(R.id.list_view);
        // The adapter is handed these fields' own lists, and the listeners below change them in
        // place before calling notifyDataSetChanged.
        adapter = new PostScopeVisibleAdapter(getContext(), parkGroup, selectParkGroup);
        listView.setAdapter(adapter);
        checkAll = (CheckBox) findViewById(R.id.check_all);
        checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box selects every entry. Unchecking restores copyParkGroup, which
                // holds a partial selection only when adapterDateChanged caused the change; when
                // the user taps the box it is empty, so nothing stays selected.
                selectParkGroup.clear();
                if (isChecked) {
                    //添加所有项
                    selectParkGroup.addAll(parkGroup);
                } else {
                    //恢复为拷贝动作之前的状态
                    selectParkGroup.addAll(copyParkGroup);
                }
                adapter.notifyDataSetChanged();
            }
        });
        //点击单项监听
        adapter.setOnCheckedChangeListener(new PostScopeVisibleAdapter.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked, TopicScopeDTO data) {
                //选中
                if (isChecked) {
                    // The contains checks stop a tapped entry from being added twice and skip
                    // removing one that is absent.
                    if (!selectParkGroup.contains(data)) {
                        selectParkGroup.add(data);
                    }
                } else {
                    if (selectParkGroup.contains(data)) {
                        selectParkGroup.remove(data);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        //当adapter中数据变换的时候执行
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                adapterDateChanged();
            }
        });
        // Runs once before any data arrives: with both lists empty, containsAll is true, so the
        // box starts out checked.
        adapterDateChanged();

        // The scene view wraps contentView inside root and shows loading until the request or an
        // empty result changes it.
        uiSceneView = new UiSceneView(getContext(), contentView);
        uiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
        uiSceneView.setOnRetryListener(this);
        uiSceneView.attachTo(root);
    }

    private void adapterDateChanged() {
        //判断已选择状态里面是否包含所有项,全选时为true
        boolean isCheckAll = selectParkGroup.containsAll(parkGroup);
        if (!isCheckAll) {
            copyParkGroup.clear();
            copyParkGroup.addAll(selectParkGroup);
        }
        checkAll.setChecked(isCheckAll);
        copyParkGroup.clear();
    }

    private void setResult() {
        // Names are joined with a full-width comma, so selecting A then B gives "A，B". forumId and
        // visibleRegionType take the values of the last selected entry.
        String display = "";
        Long forumId = 0L;
        Byte visibleRegionType = null;
        // The id list is rebuilt from the current selection, so the returned ids match the names
        // in display.
        selectRegionIds.clear();
        for (TopicScopeDTO topicScopeDTO : selectParkGroup) {
            if (!TextUtils.isEmpty(display)) {
                display += "，";
            }
            forumId = topicScopeDTO.getForumId();
            display += topicScopeDTO.getName();
            visibleRegionType = topicScopeDTO.getVisibleRegionType();
            selectRegionIds.add(topicScopeDTO.getVisibleRegionId());
        }
        Intent intent = new Intent();
        intent.putExtra(KEY_FORUM_ID, forumId);
        intent.putExtra(KEY_DISPLAY, display);
        //回传选中的园区id
        intent.putExtra(KEY_SELECT_REGION_ID_LIST, GsonHelper.toJson(selectRegionIds));
        //回传选中的可见范围分类
        intent.putExtra(KEY_VISIBLE_REGION_TYPE, visibleRegionType);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void loadFromCache() {
        // The cached list is shown at once, before the network answer arrives.
        mTopicScopeDTOs = TopicSendScopeCache.get(getActivity());
        ELog.d(TAG, "loadFromCache, 获取到 mTopicScopeDTOs = " + mTopicScopeDTOs);
        refreshDatas();
    }

    private void refreshDatas() {
        ELog.d(TAG, "--refreshDatas()-- mTopicScopeDTOs = " + mTopicScopeDTOs);
        // copyParkGroup is cleared so an old snapshot cannot be restored into the new list.
        parkGroup.clear();
        copyParkGroup.clear();
        refreshParkGroup();
        // With no park group children, the empty scene is shown; otherwise the scene is left as it
        // is and the redraw re-syncs the select-all box.
        if (CollectionUtils.isEmpty(parkGroup)) {
            uiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        }
        adapter.notifyDataSetChanged();
    }

    private void refreshParkGroup() {
        int size = mTopicScopeDTOs.size();
        for (int i = 0; i < size; i++) {
            TopicScopeDTO topicScopeDTO = mTopicScopeDTOs.get(i);
            // Only the first non-leaf entry whose name equals the park_group string counts as the
            // group node. Its children are searched for only after it in the list, and the loop
            // stops once it is handled, so a list without such a node leaves parkGroup empty.
            if (topicScopeDTO.getLeafFlag() != null && topicScopeDTO.getLeafFlag() == 0 && getContext().getString(R.string.park_group).equals(topicScopeDTO.getName())) {
                //园区，找到它的所有子节点，填充值parkGroup
                for (int j = i + 1; j < size; j++) {
                    TopicScopeDTO topicScopeDTO_parkGroup = mTopicScopeDTOs.get(j);
                    if (topicScopeDTO_parkGroup.getParentId() != null && topicScopeDTO_parkGroup.getParentId().longValue() == topicScopeDTO.getId().longValue()) {
                        parkGroup.add(topicScopeDTO_parkGroup);
                    }
                }
                break;
            }
        }
        selectParkGroup.clear();

        // The selection is rebuilt from selectRegionIds by visibleRegionId, so null ids and ids
        // with no matching child are dropped, and toggles made before a network refresh are
        // replaced by the original ids.
        for (Long id : selectRegionIds) {
            for (TopicScopeDTO topic : parkGroup) {
                if ((null != id) && id.equals(topic.getVisibleRegionId())) {
                    //获取选中的园区id，并添加到PostScopeVisibleAdapter中
                    selectParkGroup.add(topic);
                }
            }
        }
    }

    /**
     * Requests the discovery scopes for the current scene; the answer comes back to onRestComplete
     * or onRestError, matched by the id set here.
     */
    private void getTopicSendScopes() {
        GetTopicSentScopeCommand cmd = new GetTopicSentScopeCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setScopeType("discovery");
        GetTopicSentScopesRequest request = new GetTopicSentScopesRequest(getActivity(), cmd);
        request.setId(REST_GET_POST_SCOPE);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case REST_GET_POST_SCOPE:
                // A non-empty answer overwrites the cache and the list and then refreshes. An
                // empty answer keeps the cached entries, and the empty scene is shown only if
                // neither source produced any.
                uiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                ELog.d(TAG, "--onRestComplete--REST_GET_POST_SCOPE--");
                ForumGetTopicSentScopesRestResponse restResponse = (ForumGetTopicSentScopesRestResponse) response;
                List<TopicScopeDTO> topicScopeDTOs = restResponse.getResponse();
                if (topicScopeDTOs != null && topicScopeDTOs.size() > 0) {
                    TopicSendScopeCache.updateAll(getContext(), topicScopeDTOs);
                    mTopicScopeDTOs = topicScopeDTOs;
                    ELog.e(TAG, "--onRestComplete--loadFromNetwork, mTopicScopeDTOs = " + mTopicScopeDTOs);
                    refreshDatas();
                } else if (CollectionUtils.isEmpty(parkGroup)) {
                    uiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                }
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        // Any request error shows the failure scene, whose retry listener calls onUiSceneRetry to
        // send the request again.
        uiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

    }

    @Override
    public void onUiSceneRetry() {
        getTopicSendScopes();
    }
}
