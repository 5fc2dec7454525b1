/*
 * Lets the user pick a community before opening task management, but first checks the user's
 * entrance privilege for the module. On view creation it reads the action data from the arguments,
 * builds the list and the scene view, and then asks for the entrance privilege. Only a non-empty
 * privilege leads on to the community list request. Both requests report to this fragment's
 * callbacks and are told apart by request id. Tapping a community hands the stored privilege and
 * the community id to TaskManageFragment. The retry listener re-runs whichever stage has not yet
 * succeeded, judged by whether the privilege string is set.
 */
package com.taltevo.android.vendor.modual.taskmanage.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.rest.community.ListCommunitiesBySceneRequest;
import com.taltevo.android.rest.privilege.GetEntranceByPrivilegeRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.taskmanage.adapter.TaskManageCommunityListAdapter;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.address.CommunityDTO;
import com.taltevo.rest.common.TaskManagerActionData;
import com.taltevo.rest.ui.community.CommunityListCommunitiesBySceneRestResponse;
import com.taltevo.rest.ui.organization.ListCommunitiesBySceneCommand;
import com.taltevo.rest.ui.organization.ListCommunitiesBySceneResponse;
import com.taltevo.rest.ui.privilege.GetEntranceByPrivilegeCommand;
import com.taltevo.rest.ui.privilege.GetEntranceByPrivilegeResponse;
import com.taltevo.rest.ui.privilege.PrivilegeGetEntranceByPrivilegeRestResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择社区
 */
public class TaskManageChooseCommunityFragment extends BaseFragment implements RestCallback {

    /**
     * actionActivity stores the action data under this key, and parseArguments reads it back.
     */
    private static final String KEY_ACTION_DATA = "action_data";

    /**
     * These ids are the only way the shared onRestComplete and onRestError callbacks tell the two
     * requests apart, so they must stay distinct.
     */
    private static final int REST_ID_LIST_COMMUNITIES = 1;
    private static final int REST_ID_GET_ENTRANCE_BY_PRIVILEGE = 2;

    private FrameLayout mView;
    private UiSceneView mUiSceneView;
    private View mLayoutAuthorityLimit;
    private ListView mListView;
    private TaskManageCommunityListAdapter mAdapter;

    private List<CommunityDTO> mList = new ArrayList<>();
    private TaskManagerActionData mTaskManagerActionData;
    /**
     * Set only when a privilege response carries a non-empty value. While it is null, the retry
     * listener repeats the privilege request instead of the list request.
     */
    private String mEntrancePrivilegeStr;

    /**
     * The action data must not be null: getEntranceByPrivilege calls getModule on it, and a null
     * would throw a NullPointerException when the view is created.
     */
    public static void actionActivity(Context context, String actionBarTitle,
                                      TaskManagerActionData actionData) {

        Bundle bundle = new Bundle();
        bundle.putString("displayName", actionBarTitle);
        bundle.putSerializable(KEY_ACTION_DATA, actionData);

        FragmentLaunch.launch(context, TaskManageChooseCommunityFragment.class.getName(), bundle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = (FrameLayout) inflater.inflate(R.layout.fragment_task_manage_choose_community, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters. The arguments must be parsed before the privilege request reads
        // mTaskManagerActionData, and the views must exist before request callbacks update
        // mUiSceneView.
        parseArguments();
        initViews();
        getEntranceByPrivilege();
    }

    private void parseArguments() {
        mTaskManagerActionData = (TaskManagerActionData) getArguments().getSerializable(KEY_ACTION_DATA);
    }

    private void initViews() {
        // Falls back to the task_manage string when no action bar title is set.
        if (Utils.isNullString(mActionBarTitle)) {
            setTitle(R.string.task_manage);
        } else {
            setTitle(mActionBarTitle);
        }

        mListView = (ListView) findViewById(R.id.listview);
        mAdapter = new TaskManageCommunityListAdapter(getActivity(), mList);
        mListView.setAdapter(mAdapter);

        mLayoutAuthorityLimit = findViewById(R.id.layout_authority_limit);

        // The scene view wraps the list and is added over the root FrameLayout. It starts in
        // LOADING_SUCCESS, and onRestStateChanged switches it to LOADING once a request runs.
        mUiSceneView = new UiSceneView(getActivity(), mListView);
        mView.addView(mUiSceneView.getView());
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);

        initListeners();

    }

    private void initListeners() {
        mListView.setOnItemClickListener(mOnItemClickListener);
        mUiSceneView.setOnRetryListener(mOnUiSceneRetryListener);
    }

    private OnMildItemClickListener mOnItemClickListener = new OnMildItemClickListener() {
        @Override
        public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The item comes from the adapter, which is backed by mList. A null item or an item
            // with a null id shows a toast, and the chooser stays open.
            final CommunityDTO dto = mAdapter.getItem(position);

            if (dto != null && dto.getId() != null) {

                TaskManageFragment.actionActivity(getActivity(), mEntrancePrivilegeStr, dto.getId());
                // Finishing the hosting activity closes the chooser once the task screen has been
                // launched.
                getActivity().finish();

            } else {
                ToastManager.showToastShort(getActivity(), R.string.task_manage_invalid_community);
            }
        }
    };

    private UiSceneView.OnUiSceneRetryListener mOnUiSceneRetryListener = new UiSceneView.OnUiSceneRetryListener() {
        @Override
        public void onUiSceneRetry() {
            if (Utils.isNullString(mEntrancePrivilegeStr)) {
                // 没有entrancePrivilege说明没有请求过privilege
                getEntranceByPrivilege();
            } else {
                // The privilege is already known here, so only the community list request is
                // repeated.
                loadCommunitiesData();
            }
        }
    };

    private void getEntranceByPrivilege() {

        GetEntranceByPrivilegeCommand cmd = new GetEntranceByPrivilegeCommand();
        // The module from the action data decides which privilege the server looks up. The scene
        // token comes from SceneHelper.
        cmd.setModule(mTaskManagerActionData.getModule());
        cmd.setSceneToken(SceneHelper.getToken());

        GetEntranceByPrivilegeRequest request = new GetEntranceByPrivilegeRequest(getActivity(), cmd);
        request.setId(REST_ID_GET_ENTRANCE_BY_PRIVILEGE);
        request.setRestCallback(this);
        executeRequest(request.call());

    }

    private void loadCommunitiesData() {

        ListCommunitiesBySceneCommand cmd = new ListCommunitiesBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());

        ListCommunitiesBySceneRequest request = new ListCommunitiesBySceneRequest(getActivity(), cmd);
        request.setId(REST_ID_LIST_COMMUNITIES);
        request.setRestCallback(this);
        // Runs only after a privilege has been stored, either from onRestComplete or from a retry.
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {

        // Each cast below assumes that the response type matches the request id set when the
        // request was built.
        switch (request.getId()) {
            case REST_ID_LIST_COMMUNITIES:
                ListCommunitiesBySceneResponse listCommunitiesBySceneResponse = ((CommunityListCommunitiesBySceneRestResponse) response).getResponse();
                if (listCommunitiesBySceneResponse != null) {
                    List<CommunityDTO> list = listCommunitiesBySceneResponse.getDtos();
                    // A null list and an empty list both show the EMPTY scene. Neither of them
                    // touches mList.
                    if (list == null || list.size() == 0) {
                        mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                    } else {
                        // The adapter holds this same mList instance, so appending to it and
                        // notifying the adapter is enough to show the rows.
                        mList.addAll(list);
                        mAdapter.notifyDataSetChanged();
                        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                    }
                } else {
                    // A null response body counts as a failed load, so the retry listener stays
                    // reachable.
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                }
                // Returning true marks the response as handled. Ids that match no case fall
                // through and return false.
                return true;

            case REST_ID_GET_ENTRANCE_BY_PRIVILEGE:
                GetEntranceByPrivilegeResponse getEntranceByPrivilegeResponse = ((PrivilegeGetEntranceByPrivilegeRestResponse) response).getResponse();
                // An empty privilege string is treated the same as no permission, not as a
                // failure.
                if (getEntranceByPrivilegeResponse != null && !Utils.isNullString(getEntranceByPrivilegeResponse.getEntrancePrivilege())) {

                    mEntrancePrivilegeStr = getEntranceByPrivilegeResponse.getEntrancePrivilege();

                    loadCommunitiesData();

                } else {
                    authorityLimit();
                }
                return true;

            default:
                break;
        }

        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {

        switch (request.getId()) {
            case REST_ID_LIST_COMMUNITIES:
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                return true;

            case REST_ID_GET_ENTRANCE_BY_PRIVILEGE:

                // Only error code 100001 shows the authority-limit layout. Any other error code
                // shows the failed scene, from which the user can retry.
                if (errCode == 100001) {
                    authorityLimit();
                } else {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                }
                return true;

            default:
                break;
        }

        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // RUNNING shows the loading scene for either request, and QUIT shows the failed scene.
        // Success, empty and error states are set by the callbacks above.
        switch (state) {
            case RUNNING:
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
                break;
            case QUIT:
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the limit layout and hides the scene view, so no retry control stays visible. Clearing
     * the click listener leaves taps on the layout with no action.
     */
    private void authorityLimit() {
        mLayoutAuthorityLimit.setVisibility(View.VISIBLE);
        mLayoutAuthorityLimit.setOnClickListener(null);
        mUiSceneView.hide();
    }
}
