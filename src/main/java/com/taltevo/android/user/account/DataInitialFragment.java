/*
 * Runs the startup data load while a loading spinner is shown, then hands control to the hosting
 * activity. A logged-in user goes through user info, then their related scenes, then the namespace
 * detail. A visitor who is not logged in goes through tourist scenes and then straight to done.
 * Every request registers this fragment as its callback with an integer id, and onRestComplete
 * switches on that id to pick the next step. The mRequrieAuth flag links requireAuth to the
 * namespace detail reply, which either redirects to authentication or finishes. Any request error
 * opens a dialog offering exit or retry.
 */
package com.taltevo.android.user.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.cache.SceneCache;
import com.taltevo.android.events.user.AuthChangedEvent;
import com.taltevo.android.manager.SharedPreferenceManager;
import com.taltevo.android.message.conversation.ConversationUtils;
import com.taltevo.android.modual.auth.AuthController;
import com.taltevo.android.modual.auth.common.CommunityChooseActivity;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.namespace.GetNamespaceDetailRequest;
import com.taltevo.android.rest.user.GetUserInfoRequest;
import com.taltevo.android.rest.user.ListScenesByCommunityIdRequest;
import com.taltevo.android.rest.user.ListTouristRelatedScenesRequest;
import com.taltevo.android.rest.user.ListUserRelatedScenesRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.modual.guide.GuideConst;
import com.taltevo.android.volley.AuthorizationState;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.namespace.GetNamespaceDetailCommand;
import com.taltevo.rest.namespace.GetNamespaceDetailRestResponse;
import com.taltevo.rest.namespace.NamespaceCommunityType;
import com.taltevo.rest.namespace.NamespaceDetailDTO;
import com.taltevo.rest.ui.organization.SetCurrentCommunityForSceneCommand;
import com.taltevo.rest.ui.user.SceneDTO;
import com.taltevo.rest.ui.user.UserListUserRelatedScenesRestResponse;
import com.taltevo.rest.user.GetUserInfoRestResponse;
import com.taltevo.rest.user.UserInfo;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DataInitialFragment extends BaseFragment implements RestCallback{
    private static final String TAG = DataInitialFragment.class.getName();

    private ProgressBar mLoadingProgress;

    /**
     * Set only by requireAuth and cleared after authRedirect or on retry, so only the namespace
     * detail reply that follows requireAuth redirects instead of finishing.
     */
    private boolean mRequrieAuth;

    /**
     * Request ids that tie each reply in onRestComplete back to the call that sent it, so they
     * must stay distinct.
     */
    private static final int REST_LOAD_SCENES = 1;
    private static final int REST_SET_CURRENT_COMMUNITY = 2;
    private static final int REST_GET_USER_INFO = 3;
    private static final int REST_GET_NAMESPACE_DETAIL = 4;
    private static final int REST_LOAD_SCENES_IN_TOURIST_MODE = 5;

    /**
     * Restarts the whole load when a successful auth change is posted, delivered on the main
     * thread so the view and requests are touched there; other statuses and a null event are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogonByTokenSuccess(AuthChangedEvent event) {
        if (event != null && event.status == AuthorizationState.SUCCESS.code) {
            init();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_launchpad_loading, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingProgress = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load starts only here, after onViewCreated has bound mLoadingProgress, because
        // initializeDone hides it when the chain ends.
        init();
    }

    private void init(){
        if (LocalPreferences.isLoggedIn(getContext())) {
            getUserInfo();
        } else {
            loadScenesInTouristMode();
        }
        // Runs on both the logged-in and the tourist branch, right after the first request is
        // handed to executeRequest.
        ConversationUtils.generateDefaultSnapshot(getActivity());

    }

    private void loadScenesInTouristMode() {
        ListTouristRelatedScenesRequest request = new ListTouristRelatedScenesRequest(getContext());
        request.setId(REST_LOAD_SCENES_IN_TOURIST_MODE);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private void loadScenes() {
        ListUserRelatedScenesRequest request = new ListUserRelatedScenesRequest(getContext());
        request.setId(REST_LOAD_SCENES);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private void requireAuth(){
        mRequrieAuth = true;
        // Even on the auth path the namespace detail is fetched first, so guide and popup settings
        // are filled in before authRedirect runs from that reply.
        getNamespaceDetailRequest();
    }


    private void getUserInfo() {
        GetUserInfoRequest request = new GetUserInfoRequest(getActivity());
        request.setId(REST_GET_USER_INFO);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private void getNamespaceDetailRequest() {
        GetNamespaceDetailCommand cmd = new GetNamespaceDetailCommand();
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        GetNamespaceDetailRequest request = new GetNamespaceDetailRequest(getActivity(), cmd);
        request.setId(REST_GET_NAMESPACE_DETAIL);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    /**
     * Takes the community id from the bundle key "key_community_id" (Bundle.getLong gives 0 when
     * absent); the reply carries a scene list that is checked under REST_SET_CURRENT_COMMUNITY.
     */
    public void setCurrentCommunity(Bundle bundle) {
        SetCurrentCommunityForSceneCommand cmd = new SetCurrentCommunityForSceneCommand();
        cmd.setCommunityId(bundle.getLong("key_community_id"));
        ListScenesByCommunityIdRequest request = new ListScenesByCommunityIdRequest(getActivity(), cmd);
        request.setId(REST_SET_CURRENT_COMMUNITY);
        request.setRestCallback(this);
        executeRequest(request.call());
    }


    /**
     * Resumes the logged-in chain at the scene step, skipping the user info check that sent the
     * user to complete their account.
     */
    public void onAccountInfoComplete() {
        loadScenes();
    }

    /**
     * Ends the load: hides the spinner and notifies the host only when it is a MainActivity,
     * otherwise nothing further happens.
     */
    private void initializeDone() {
        mLoadingProgress.setVisibility(View.GONE);
        if(getActivity() instanceof MainActivity){
            ((MainActivity)getActivity()).onDataInitialDone();
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            // A null reply is treated like unusable scenes and goes to requireAuth; otherwise the
            // cache is updated first, because SceneHelper.isValid is checked right after.
            case REST_LOAD_SCENES:
                if(response == null){
                    requireAuth();
                } else {
                    SceneCache.update(getContext(), ((UserListUserRelatedScenesRestResponse) response).getResponse());
                    if(!SceneHelper.isValid()) {
                        requireAuth();
                    } else {
                        getNamespaceDetailRequest();
                    }
                }
                break;

            // Tourist mode finishes without the namespace detail request, so GuideConst and the
            // auth popup config keep whatever values they already had.
            case REST_LOAD_SCENES_IN_TOURIST_MODE:
                SceneCache.update(getContext(), ((UserListUserRelatedScenesRestResponse) response).getResponse());
                initializeDone();
                break;
            case REST_GET_USER_INFO:
                UserInfo info = ((GetUserInfoRestResponse)response).getResponse();
                // A null info or an empty nickname sends the user to AccountInfoCompleteActivity
                // with request code 2000 instead of loading scenes.
                if(info != null && !TextUtils.isEmpty(info.getNickName())) {
                    loadScenes();
                } else {
                    AccountInfoCompleteActivity.request(getActivity(), 2000);
                }
                break;
            case REST_SET_CURRENT_COMMUNITY: {
                List<SceneDTO> dtos = ((UserListUserRelatedScenesRestResponse) response).getResponse();
                // A null or empty scene list for the chosen community falls back to requireAuth;
                // any scene at all continues to the namespace detail.
                if (dtos != null && dtos.size() != 0) {
                    getNamespaceDetailRequest();
                } else {
                    requireAuth();
                }
            }
            break;

            case REST_GET_NAMESPACE_DETAIL:
                // A null reply skips all config updates but still reaches the mRequrieAuth check
                // below, so the chain never stalls here.
                if (response != null){
                    NamespaceDetailDTO namespaceDetailDTO = ((GetNamespaceDetailRestResponse)response).getResponse();
                    String resourceType = null;
                    if (namespaceDetailDTO != null) {
                        //如果maskFlag没有返回字段，则默认为1
                        GuideConst.maskFlag = namespaceDetailDTO.getMaskFlag() == null ? 1 : namespaceDetailDTO.getMaskFlag();
                        GuideConst.pmMasks = namespaceDetailDTO.getPmMasks();
                        resourceType = namespaceDetailDTO.getResourceType();
                        // A missing popup config leaves the previous StaticUtils.authPopupConfig
                        // in place rather than resetting it.
                        Byte config = namespaceDetailDTO.getAuthPopupConfig();
                        if(config != null) {
                            StaticUtils.authPopupConfig = config;
                        }
                    }
                    // When the guide flag is set it is cleared together with the launchpad scene
                    // flag, so both are reset on that pass and stay false afterwards.
                    if (SharedPreferenceManager.getGuideConfig(getContext())) {
                        SharedPreferenceManager.saveGuideConfig(getContext(), false);
                        SharedPreferenceManager.saveLaunchpadSceneConfig(getContext(), false);
                    }
                    // The guide title switches on a case-insensitive match with the COMMUNITY_MIX
                    // code; a null resource type, for example when the detail DTO is null, gets
                    // the general title.
                    if (resourceType != null && resourceType.equalsIgnoreCase(NamespaceCommunityType.COMMUNITY_MIX.getCode())) {
                        GuideConst.guideHeadTitle = "自由切换工作和家庭场景";
                    } else {
                        GuideConst.guideHeadTitle = "自由切换使用场景";
                    }
                }
                // The flag is cleared after redirecting, so a later namespace reply from a normal
                // chain calls initializeDone instead.
                if (mRequrieAuth){
                    authRedirect();
                    mRequrieAuth = false;
                } else {
                    initializeDone();
                }
                break;
            default:
                break;
        }
        // Every reply, including unknown ids, is reported as handled.
        return true;
    }


    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // The failed-sync marker is saved before the dialog shows, whichever button the user
        // picks.
        LocalPreferences.saveBoolean(getActivity(), "pref_key_initial_sync_failed", true);
        DialogInterface.OnClickListener onOK = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Exit logs the user out locally, resets the scene helper and closes the host
                // activity.
                LocalPreferences.offLine(getActivity());
                SceneHelper.reset(null);
                getActivity().finish();
            }
        };

        DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry clears the auth flag before restarting, so a fresh chain does not inherit
                // a redirect left by the failed one.
                mRequrieAuth = false;
                init();
            }
        };

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.prompt_dialog_title)
                .setMessage(R.string.account_initial_failed)
                .setNegativeButton(R.string.button_exit_to_logon, onOK)
                .setPositiveButton(R.string.button_retry, onCancel)
                .create();
        alertDialog.show();
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {}

    private void authRedirect() {
        // Uses the stored namespace community type, falling back to the COMMUNITY_MIX code when
        // nothing was saved.
        String type = SharedPreferenceManager.getString(getActivity(), "key_namespace_community_type",
                NamespaceCommunityType.COMMUNITY_MIX.getCode());
        boolean success = AuthController.auth(getActivity(), type, true);

        // When AuthController.auth reports failure, the community chooser opens for a result with
        // request code 1001.
        if (!success) {
            CommunityChooseActivity.actionActivityForResult(getActivity(), 1001, null, true);
        }
    }
}
