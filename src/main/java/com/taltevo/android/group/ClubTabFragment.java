/*
 * Fills the club tab's content container with the right child screen for one club type. Logged-out
 * users get AllClubFragment at once. Logged-in users see a loading scene while the
 * group-parameters request runs. When that request succeeds it stores permission flags in
 * ClubHelper and chains the joined-groups request. Bus events then swap in AllClubFragment or
 * ClubFragment, mark loading as done, or rerun the whole sequence after logon. Each event handler
 * ignores events whose type differs from mType.
 */
package com.taltevo.android.group;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.events.user.LogonEvent;
import com.taltevo.android.group.event.ClubLaunchpadShowEvent;
import com.taltevo.android.group.event.UpdateLoadingStateEvent;
import com.taltevo.android.group.utils.ClubHelper;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.group.GetGroupParametersRequest;
import com.taltevo.android.rest.group.ListPublicGroupsRequest;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.group.ClubType;
import com.taltevo.rest.group.GetGroupParametersCommand;
import com.taltevo.rest.group.GetGroupParametersRestResponse;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupParametersResponse;
import com.taltevo.rest.group.ListPublicGroupCommand;
import com.taltevo.rest.group.ListPublicGroupsRestResponse;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own RestCallback, so both requests report back here and are told apart by the id set
 * on each request.
 */
public class ClubTabFragment extends BaseFragment implements RestCallback {

    /**
     * Public field with a default of false, but parseArguments defaults it to true when arguments
     * exist and lack the key; when true, onCreateView adds top padding.
     */
    public boolean mIndex = false;// 是否显示在底导航的Tab中

    private static final int ALL_CLUB_FRAGMENT = 1;
    private static final int CLUB_FRAGMENT = 2;

    /**
     * Zero means no child has been chosen yet; it is compared with ALL_CLUB_FRAGMENT or
     * CLUB_FRAGMENT to avoid replacing a child with one of the same kind.
     */
    private int mCurFragmentType;

    private String mTitle;
    /**
     * Key for every ClubHelper value this fragment writes and the filter for incoming bus events.
     */
    private ClubType mType = ClubType.NORMAL;
    /**
     * Stays null until init runs, which is why the error and loading-state handlers check it.
     */
    private UiSceneView uiSceneView;

    public static Fragment newInstance(boolean index, byte type, String title) {
        Fragment fragment = new ClubTabFragment();
        fragment.setArguments(newBundle(index, type, title));
        return fragment;
    }

    /**
     * With no arguments parseArguments does nothing, leaving mIndex false, mType NORMAL and mTitle
     * null.
     */
    public static Fragment newInstance() {
        return new ClubTabFragment();
    }

    /**
     * Keys must match the ones read in parseArguments.
     */
    public static Bundle newBundle(boolean index, byte type, String title) {
        Bundle args = new Bundle();
        args.putBoolean("key_index", index);
        args.putString("key_title", title);
        args.putByte("key_type", type);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check matters because EventBus throws if the same subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setTitle("");
        parseArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_club_tab, container, false);
        if (mIndex) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Offsets content below both bars, e.g. a 24px status bar plus a 56px action bar
                // gives 80px of top padding.
                view.setPadding(0, DensityUtils.getStatusBarHeight(getActivity()) + getSupportActionBar().getHeight(), 0, 0);
            } else {
                if (getSupportActionBar() != null) {
                    view.setPadding(0, getSupportActionBar().getHeight(), 0, 0);
                }
            }
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The logged-out path never calls init, so no request is sent and uiSceneView stays null.
        if (!LocalPreferences.isLoggedIn(getContext())) {//沒有登录，直接进入全部俱乐部
            getChildFragmentManager().beginTransaction().replace(R.id.content, AllClubFragment.newInstance(mIndex, mType.getCode())).commitAllowingStateLoss();
        }else{
            init();
        }
    }
    private void init(){
        FrameLayout content = (FrameLayout) findViewById(R.id.content);
        // Clears whatever the container already shows, which matters when init reruns after a
        // logon event.
        content.removeAllViewsInLayout();
        // Resetting to zero ensures the next launchpad event always replaces the loading scene,
        // even if it asks for the same child as before.
        mCurFragmentType = 0;
        uiSceneView = new UiSceneView(getContext(), null);
        content.addView(uiSceneView.getView());
        uiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
        uiSceneView.setOnRetryListener(new UiSceneView.OnUiSceneRetryListener() {
            @Override
            public void onUiSceneRetry() {
                getGroupParameters(BuildConfig.NAMESPACE);
            }
        });
        getGroupParameters(BuildConfig.NAMESPACE);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void parseArguments() {
        if (getArguments() != null) {
            mIndex = getArguments().getBoolean("key_index", true);
            // Falls back to the localized club title when no title was passed.
            mTitle = getArguments().getString("key_title", getString(R.string.combo_club));//俱乐部
            mType = ClubType.fromCode(getArguments().getByte("key_type", ClubType.NORMAL.getCode()));
            ClubHelper.setTilt(mType, mTitle);
        }
    }

    //查询论坛既是我的俱乐部接口
    private void listPublicGroups(Long userId) {
        ListPublicGroupCommand cmd = new ListPublicGroupCommand();
        cmd.setUserId(userId);
        cmd.setClubType(mType.getCode());

        // Id 100 routes the result to the joined-groups branch of onRestComplete.
        int what = 100;
        ListPublicGroupsRequest request = new ListPublicGroupsRequest(TaltevoApp.getContext(), cmd);
        request.setId(what);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), this);
    }

    //获取俱乐部参数信息
    private void getGroupParameters(Integer namespaceId){
        GetGroupParametersCommand cmd = new GetGroupParametersCommand();
        cmd.setNamespaceId(namespaceId);
        cmd.setClubType(mType.getCode());
        // Id 106 routes the result to the parameters branch of onRestComplete.
        int what = 106;
        GetGroupParametersRequest request = new GetGroupParametersRequest(getContext(), cmd);
        request.setId(what);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), this);
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()){
            case 100:
                ListPublicGroupsRestResponse listPublicGroupsRestResponse = (ListPublicGroupsRestResponse)response;
                // A null response or a null list both record zero joined groups; otherwise the
                // list size is stored, e.g. three groups gives 3.
                if(listPublicGroupsRestResponse == null){
                    ClubHelper.setJoinedCount(mType, 0);
                    break;
                }
                List<GroupDTO> groupDTOList = null;
                if(listPublicGroupsRestResponse.getResponse() == null){
                    ClubHelper.setJoinedCount(mType, 0);
                    break;
                }
                groupDTOList = listPublicGroupsRestResponse.getResponse();
                ClubHelper.setJoinedCount(mType, groupDTOList.size());
                break;
            case 106:
                // Chains the joined-groups request only when the cached user and its id are
                // present; the parameters are still applied either way.
                if(UserCacheSupport.get(TaltevoApp.getContext()) != null && UserCacheSupport.get(TaltevoApp.getContext()).getId() != null) {
                    listPublicGroups(UserCacheSupport.get(TaltevoApp.getContext()).getId());
                }
                GetGroupParametersRestResponse getGroupParametersRestResponse = (GetGroupParametersRestResponse) response;
                GroupParametersResponse groupParametersResponse = getGroupParametersRestResponse.getResponse();
                if(groupParametersResponse != null){
                    // Each flag is true only when the server code equals TrueOrFalseFlag.TRUE's
                    // code; any other value, including an unknown one, stores false.
                    ClubHelper.setCreateFlag(mType,TrueOrFalseFlag.TRUE.getCode() == groupParametersResponse.getCreateFlag());
                    ClubHelper.setMemberPostFlag(mType,TrueOrFalseFlag.TRUE.getCode() == groupParametersResponse.getMemberPostFlag());
                    ClubHelper.setAdminBroadcastFlag(mType,TrueOrFalseFlag.TRUE.getCode() == groupParametersResponse.getAdminBroadcastFlag());
                    ClubHelper.setCreateVerifyFlag(mType,TrueOrFalseFlag.TRUE.getCode() == groupParametersResponse.getVerifyFlag());
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String message) {

        switch (request.getId()){

            // Only a default branch exists, so a failure of either request shows LOADING_FAILED,
            // whose retry restarts from the parameters request.
            default:
                if(uiSceneView != null) {
                    uiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                }
                break;
        }
        return false;
    }


    @Override
    public void onRestStateChanged(RestRequestBase restRequestBase, RestRequestBase.RestState restState) {
    }

    @SuppressWarnings(value = "unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClubLaunchpadShowEvent event){
        if (null == event) {
            return;
        }

        if (event.getType() != mType) {
            return;
        }

        // Skips replacing fragments once the host is finishing.
        if (isFinishing()) {
            return;
        }

        int fragmentType;
        boolean empty = event.isEmpty();
        // An empty launchpad shows the all-clubs list; otherwise the user's club screen is shown.
        if (empty) {
            fragmentType = ALL_CLUB_FRAGMENT;
        } else {
            fragmentType = CLUB_FRAGMENT;
        }

        // The same kind of child is already shown, so no replace is done.
        if (fragmentType == mCurFragmentType) {
            return;
        }

        mCurFragmentType = fragmentType;
        Fragment fragment;
        if (empty) {
            fragment = AllClubFragment.newInstance(mIndex, mType.getCode());
        } else {
            fragment = ClubFragment.newInstance(mIndex, mType.getCode());
        }
        // commitAllowingStateLoss lets the swap run even after the host has saved its state; the
        // change may then be lost on restore.
        getChildFragmentManager().beginTransaction().replace(R.id.content, fragment).commitAllowingStateLoss();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateLoadingStateEvent event){
        if (null == event) {
            return;
        }
        if (event.getType() != mType) {
            return;
        }
        if(uiSceneView != null) {
            // Switches the scene to LOADING_SUCCESS; before init has run, uiSceneView is null and
            // the event is ignored.
            uiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LogonEvent event) {
        if (null == event) {
            return;
        }
        // Any other state value is ignored. Calling init replaces the container contents and
        // requests the parameters again.
        if (3 == event.state) {
            //重新请求该系统的权限参数
            //再显示系统首页或所有俱乐部
            init();//登录成功后，自动刷新
        }
    }
}
