/*
 * Builds the settings screen: switches for notification voice, vibration and shake-to-open-door,
 * plus rows that open the storage, feedback and about pages, start an update check, or log out.
 * onCreateView reads the launch arguments first, then binds the views and registers with EventBus,
 * and onDestroyView unregisters. Every row click goes through one listener that dispatches on view
 * id. Turning the shake switch saves it locally, writes it back into the arguments and uploads it
 * with UpdateShakeOpenDoorRequest. A version check started here is answered by an
 * AppVersionCheckerEvent, which is matched against this fragment's checker id.
 */
package com.taltevo.android.vendor.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.app.version.VersionUpdateHelper;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.events.AppVersionCheckerEvent;
import com.taltevo.android.forum.ForumHelper;
import com.taltevo.android.forum.activity.FeedbackActivity;
import com.taltevo.android.manager.SharedPreferenceManager;
import com.taltevo.android.plugin.accesscontrol.controller.ShakeController;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.user.LogonOffRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.services.VersionCheckerService;
import com.taltevo.android.tools.NotificationUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.user.account.LogonActivity;
import com.taltevo.android.vendor.main.AboutUsActivity;
import com.taltevo.android.vendor.main.fragment.rest.UpdateShakeOpenDoorRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.user.UpdateShakeOpenDoorCommand;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsFragment extends BaseFragment {

    /**
     * Extra keys written by actionActivity and read back from the fragment arguments in
     * parseParams; both carry TrueOrFalseFlag byte codes.
     */
    private static final String EXTRA_SHOW_SHAKE = "show_shake";
    private static final String EXTRA_SHAKE_STATUS = "shake_status";

    private SwitchCompat mVoice;
    private SwitchCompat mVibration;
    private TextView mVersion;
    private BottomDialog mBottomDialog;
    /**
     * Both stay 0 when the arguments are missing or lack the keys, since the field default and the
     * getByte fallback are both 0.
     */
    private byte mShowShake;
    private byte mShakeStatus;
    private SwitchCompat mShake;

    /**
     * Created once per fragment so its id can tell the version-check result this screen asked for
     * apart from the results of other checks.
     */
    private VersionCheckerService.VersionCheckerIdentifier mVersionCheckerIdentifier = new VersionCheckerService.VersionCheckerIdentifier();
    /**
     * Holds the last upload and whether it is still running; uploadShakeStatus uses them to cancel
     * an outstanding upload before sending a new one.
     */
    private UpdateShakeOpenDoorRequest request;
    private boolean isRequesting = false;

    /**
     * One listener serves all the rows bound in initViews; each case matches one row id.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.layout_voice:
                    // The switch is flipped first so the saved value is the new state, not the old
                    // one.
                    mVoice.setChecked(!mVoice.isChecked());
                    SharedPreferenceManager.saveNotificationVoice(getActivity(), mVoice.isChecked());
                    break;
                case R.id.layout_vibration:
                    mVibration.setChecked(!mVibration.isChecked());
                    SharedPreferenceManager.saveNotificationVibration(getActivity(), mVibration.isChecked());
                    break;
                case R.id.layout_accesscontrol:
                    // Only flips the switch; saving, uploading and ShakeController setup happen in
                    // the checked-change listener set in initViews.
                    mShake.setChecked(!mShake.isChecked());
                    break;
                case R.id.layout_storage:
                    FragmentLaunch.launch(getActivity(), AppStorageFragment.class.getName());
                    break;
                case R.id.layout_check_update:
                    requestVersionCode();
                    break;
                case R.id.layout_feedback:
                    FeedbackActivity.actionActivity(getActivity(), ForumHelper.getFeedbackForumId());
                    break;
                case R.id.layout_about_us:
                    AboutUsActivity.action(getActivity());
                    break;
                case R.id.tv_exit:
                    // When the user is not logged in, the exit row does nothing.
                    if(LocalPreferences.isLoggedIn(getActivity())){
                        handleExit();
                    }
                    break;
            }
        }
    };

    /**
     * Starts FragmentLaunch with this class name and the two shake flags; parseParams expects the
     * flags to reach the fragment as arguments.
     */
    public static void actionActivity(Context context, byte showShake, byte shakeStatus) {
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtra("fragmentName", SettingsFragment.class.getName());
        intent.putExtra(EXTRA_SHOW_SHAKE, showShake);
        intent.putExtra(EXTRA_SHAKE_STATUS, shakeStatus);
        context.startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.left_setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Must run before initViews, which decides row visibility and switch state from the parsed
        // flags.
        parseParams();
        initViews(view);
        // EventBus rejects a second registration of the same subscriber, so this check keeps a
        // recreated view from failing here.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView so version events stop arriving once the
        // view is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void parseParams(){
        Bundle bundle = getArguments();
        if(bundle != null){
            mShowShake = bundle.getByte(EXTRA_SHOW_SHAKE, (byte)0);
            mShakeStatus = bundle.getByte(EXTRA_SHAKE_STATUS, (byte)0);
        }
    }

    private void initViews(View view) {
        view.findViewById(R.id.layout_voice).setOnClickListener(mMildClickListener);
        view.findViewById(R.id.layout_vibration).setOnClickListener(mMildClickListener);
        view.findViewById(R.id.layout_accesscontrol).setOnClickListener(mMildClickListener);
        view.findViewById(R.id.layout_storage).setOnClickListener(mMildClickListener);
        view.findViewById(R.id.layout_check_update).setOnClickListener(mMildClickListener);
        view.findViewById(R.id.layout_feedback).setOnClickListener(mMildClickListener);
        view.findViewById(R.id.layout_about_us).setOnClickListener(mMildClickListener);
        view.findViewById(R.id.tv_exit).setOnClickListener(mMildClickListener);
        mVoice = (SwitchCompat) view.findViewById(R.id.switch_voice);
        mVibration = (SwitchCompat) view.findViewById(R.id.switch_vibration);
        mShake = (SwitchCompat) view.findViewById(R.id.switch_accesscontrol_shake);
        mVersion = (TextView) view.findViewById(R.id.text_version);

        mVoice.setChecked(SharedPreferenceManager.getNotificationVoice(getActivity()));
        mVibration.setChecked(SharedPreferenceManager.getNotificationVibraton(getActivity()));
        // The stored value is set before the listener is attached, so this initial state neither
        // uploads nor saves.
        mShake.setChecked(SharedPreferenceManager.getShakeConfig(getActivity()));
        mVersion.setText(getString(R.string.app_version, StaticUtils.getVersionName()));

        mShake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferenceManager.saveShakeConfig(getActivity(),isChecked);
                if (getArguments() != null) {
                    // Keeping the arguments in step means that parseParams in a recreated fragment
                    // sees the latest status instead of the one it was launched with.
                    getArguments().putByte(EXTRA_SHAKE_STATUS, isChecked ? (byte) 1 : (byte) 0);
                }
                uploadShakeStatus(isChecked? (byte) 1 : (byte) 0);
                // The controller is started only when the switch is turned on; turning it off
                // leaves the controller as it is here.
                if(isChecked){
                    ShakeController.getInstance().initialize(getContext());
                }
            }
        });

        // A show flag equal to the FALSE code hides the row and its divider. Any other value shows
        // the row and lets the passed status override the stored preference.
        if (TrueOrFalseFlag.FALSE.getCode() == mShowShake){
            view.findViewById(R.id.layout_accesscontrol).setVisibility(View.GONE);
            view.findViewById(R.id.line_accesscontrol).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.layout_accesscontrol).setVisibility(View.VISIBLE);
            // Because the listener is already attached, this setChecked fires it only when the
            // status differs from the stored preference, which then saves and uploads that status.
            if (TrueOrFalseFlag.FALSE.getCode() == mShakeStatus){
                mShake.setChecked(false);
            }else {
                mShake.setChecked(true);
            }
        }
    }

    private void handleExit() {
        // Built on first use and reused on later exit taps.
        if(mBottomDialog == null) {
            ArrayList<BottomDialogItem> list = new ArrayList<BottomDialogItem>();
            // The only item has id 0, which the click handler below checks before logging off.
            list.add(new BottomDialogItem(0, R.string.others_main_exit, 1));
            mBottomDialog = new BottomDialog(getActivity(), list, new BottomDialog.OnBottomDialogClickListener() {
                @Override
                public void onClick(BottomDialogItem item) {
                    if(item.id == 0) {
                        logonOffRequest();
                    }
                }
            });
            mBottomDialog.setMessage(R.string.others_activity_exit_msg);
        }
        mBottomDialog.show();
    }

    /**
     * The logoff call is queued and doExit runs right away, without waiting for the server reply.
     */
    private void logonOffRequest() {
        LogonOffRequest logonOffRequest = new LogonOffRequest(getActivity());
        executeRequest(logonOffRequest.call());
        doExit();
    }

    private void requestVersionCode(){
        VersionCheckerService.start(getActivity(), mVersionCheckerIdentifier, false);
    }

    /**
     * Clears the local login state in order: cancels notification 1, marks the user offline and
     * empties the session id, then disconnects the message client and opens the logon screen.
     */
    private void doExit() {
        NotificationUtils.cancelNotification(getActivity(),1);
        LocalPreferences.offLine(getActivity());
        StaticUtils.setSessionId("");
        // The instanceof test lets only BaseFragmentActivity hosts receive the flag, which is set
        // to false before the disconnect below.
        if(getActivity() != null && getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity)getActivity()).setDisconnectMessageClientOnPause(false);
        }
        TaltevoApp.getClientController().disconnect(true);
        LogonActivity.actionActivity(getActivity());
        // Finishing the host keeps back navigation from returning to the logged-out settings.
        getActivity().finish();

    }

    /**
     * Delivered on the main thread because handling the event may show a dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppVersionCheckerEvent(AppVersionCheckerEvent event){
        updateApp(event);
    }

    /**
     * 上传 门禁 抖动状态
     * @param status {@link TrueOrFalseFlag}
     */
    private void uploadShakeStatus(byte status){
        // A toggle made while an upload is running cancels that upload, so only the latest status
        // is sent.
        if (isRequesting && request != null){
            request.cancel();
        }
        isRequesting = true;
        UpdateShakeOpenDoorCommand cmd = new UpdateShakeOpenDoorCommand();
        cmd.setShakeOpenDoor(status);
        request = new UpdateShakeOpenDoorRequest(getContext(),cmd);
        request.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                // Both the complete and the error callbacks clear the flag, so the next toggle
                // will not try to cancel a finished request.
                isRequesting = false;
                return true;
            }

            @Override
            public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

            }

            @Override
            public boolean onRestError(RestRequestBase request, int error, String message) {
                isRequesting = false;
                return false;
            }
        });
        executeRequest(request.call());
    }

    private void updateApp(AppVersionCheckerEvent event){
        // Ignores null events, events arriving while isFinishing() reports true, and results of
        // version checks started elsewhere, whose checkerId differs.
        if(event != null
                && !isFinishing()) {
            if(event.checkerId == mVersionCheckerIdentifier.getId()) {
                VersionUpdateHelper.showUpdateDialog(getActivity(), event);
            }
        }
    }
}
