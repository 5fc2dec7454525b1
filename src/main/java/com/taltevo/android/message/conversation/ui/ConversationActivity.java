/*
 * Shows one message session as a scrolling list with an optional input bar. The static launchers
 * first resolve a session, either from a type code and id or from channel pairs. They then read an
 * assist-info value that can send the user to the notice list instead, and otherwise put a
 * ConversationConfig into the intent as JSON. On create, the config is read back, given defaults
 * and validated, then wrapped in a Console. The Console's MessagePackageProvider loads pages and
 * calls back into onDataLoadedListener, which redraws the list according to loadingMode; the send
 * paths and scroll-to-top set that mode. Draft text is keyed by session identifier, and proximity
 * readings are forwarded to PlayVoice only between resume and pause.
 */
package com.taltevo.android.message.conversation.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.GroupCacheSupport;
import com.taltevo.android.cache.draft.Draft;
import com.taltevo.android.contacts.ContactHelper;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.gallery.module.Image;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.message.client.MessageSession;
import com.taltevo.android.message.client.MessageSessionType;
import com.taltevo.android.message.conversation.AssistInfoProvider;
import com.taltevo.android.message.conversation.Console;
import com.taltevo.android.message.conversation.Conversation;
import com.taltevo.android.message.conversation.ConversationAdapter;
import com.taltevo.android.message.conversation.ConversationConfig;
import com.taltevo.android.message.conversation.MessagePackage;
import com.taltevo.android.message.conversation.MessagePackageProvider;
import com.taltevo.android.message.conversation.MessageSessionManager;
import com.taltevo.android.message.conversation.widget.ConversationInputView;
import com.taltevo.android.message.notice.activity.NoticeListActivity;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.sdk.widget.expression.SmileyUtils;
import com.taltevo.android.support.audio.PlayVoice;
import com.taltevo.android.tools.PermissionUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupDiscriminator;
import com.taltevo.rest.group.GroupPrivacy;
import com.taltevo.rest.messaging.ChannelType;
import com.taltevo.rest.messaging.MessageChannel;
import com.taltevo.rest.messaging.UserMessageType;
import com.taltevo.rest.ui.user.SceneContactV2DTO;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ConversationActivity extends BaseFragmentActivity implements PermissionUtils.PermissionListener, SensorEventListener {

    private static final String TAG = ConversationActivity.class.getSimpleName();

    /**
     * Extra holding the JSON form of ConversationConfig; getConfig prefers it and consults the two
     * extras below only when it is absent.
     */
    public static final String KEY_CONFIG = "key_config";
    /**
     * Fallback extra, a session identifier resolved through getMessageSession when KEY_CONFIG is
     * missing.
     */
    public static final String KEY_SESSION_ID = "key_session_id";
    /**
     * Fallback back-to-main flag; getConfig reads it with a default of true.
     */
    public static final String KEY_BACK_TO_MAIN = "key_back_to_main";

    /**
     * Unpacks the routed bundle into the six-argument actionConversation; by Bundle defaults a
     * missing int reads as 0, a missing boolean as false and a missing title as null, and an
     * intentFlag of 0 leaves the intent flags untouched.
     */
    @Router(value = "conversation/open", intParams = {"type", "intentFlag"}, longParams = {"id"}, booleanParams = "back2main")
    public static void conversation(Context context, Bundle bundle) {
        actionConversation(context, bundle.getInt("type"), bundle.getLong("id"), bundle.getString("title"), bundle.getBoolean("back2main"), bundle.getInt("intentFlag"));
    }

    /**
     * The overloads below all funnel into the six-argument form, with title defaulting to null
     * (the action bar then shows the conversation's own title), back2main to true unless given,
     * and intentFlag to 0.
     */
    public static void actionConversation(Context context, int noteObjectType, long noteObjectId, int intentFlag) {
        actionConversation(context, noteObjectType, noteObjectId, null, true, intentFlag);
    }

    public static void actionConversation(Context context, int noteObjectType, long noteObjectId) {
        actionConversation(context, noteObjectType, noteObjectId, null, true, 0);
    }

    public static void actionConversation(Context context, int noteObjectType, long noteObjectId, boolean back2main) {
        actionConversation(context, noteObjectType, noteObjectId, null, back2main, 0);
    }

    public static void actionConversation(Context context, int noteObjectType, long noteObjectId, String title) {
        actionConversation(context, noteObjectType, noteObjectId, title, true, 0);
    }

    /**
     * 在 intent action: 通知列表, 消息.所有公共逻辑判断都在此处.
     */
    public static void actionConversation(Context context, int noteObjectType, long noteObjectId, String title, boolean back2main, int intentFlag) {
        MessageSessionManager messageSessionManager = TaltevoApp.getUserMessageApp().getMessageSessionManager();
        MessageSession messageSession = null;
        String messageTypeAssistInfoKey = "";

        // The type code picks both the session lookup and the assist-info key prefix: 2 a group
        // session, 5 a user-to-user session, 6 a group-to-group session scoped to the current
        // entity context; any other code leaves the session null.
        switch (noteObjectType) {
            case 2:
                messageSession = messageSessionManager.getGroupSession(noteObjectId);
                messageTypeAssistInfoKey = "group/message/type/";
                break;
            case 5:
                messageSession = messageSessionManager.getUserToUserSession(noteObjectId);
                messageTypeAssistInfoKey = "user/message/type/";
                break;
            case 6:
                messageSession = messageSessionManager.getGroupToGroupSession(noteObjectId, EntityHelper.getEntityContextId());
                messageTypeAssistInfoKey = "group/message/type/";
                break;
            default:
                break;
        }

        // An unknown type or an unresolved session only logs, shows a toast and starts nothing.
        if (messageSession == null) {
            ELog.w(TAG, "actionConversation type=" + noteObjectType + ", id=" + noteObjectId);
            ToastManager.showToastShort(context, R.string.conversation_invalid_params);
            return ;
        }

        AssistInfoProvider assistInfoProvider = TaltevoApp.getUserMessageApp().getAssistInfoProvider();
        // The key is the prefix plus the peer member id as seen from the current uid, e.g. peer 42
        // under type 5 gives user/message/type/42; a null peer id becomes the text null through
        // string concatenation.
        Long memberId = messageSession.getSessionPeerMemberId(LocalPreferences.getUid(context));
        String key = messageTypeAssistInfoKey + memberId;
        String value = assistInfoProvider.getInfoValue(messageSession.getSessionIdentifier(), key);

        // Sessions whose assist info marks them as NOTICE open the notice list with the same type
        // code, and the conversation screen is never started.
        if (!Utils.isNullString(value) && value.equals(UserMessageType.NOTICE.getCode())) {
            NoticeListActivity.actionActivity(context,messageSession.getSessionIdentifier(), memberId, noteObjectType);
            return;
        }

        ConversationConfig config = new ConversationConfig();
        config.messageSession = messageSession;
        config.back2main = back2main;
        config.title = title;

        Intent intent = new Intent(context, ConversationActivity.class);
        // The config travels as a JSON string, and getConfig parses it back with
        // ConversationConfig.fromJson.
        intent.putExtra(ConversationActivity.KEY_CONFIG, ConversationConfig.toJson(config));
        // setFlags replaces all intent flags, so it is applied only when a nonzero flag was
        // supplied.
        if (intentFlag != 0) {
            intent.setFlags(intentFlag);
        }
        context.startActivity(intent);
    }

    /**
     * Opens a session by identifier directly: there is no notice-list check, no title and no
     * intent flags, and init later validates whatever config results.
     */
    public static void actionActivity(Context context, String sessionID, boolean back2main) {
        ConversationConfig config = new ConversationConfig();
        config.messageSession = TaltevoApp.getUserMessageApp().getMessageSession(sessionID);
        config.back2main = back2main;

        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra(ConversationActivity.KEY_CONFIG, ConversationConfig.toJson(config));
        context.startActivity(intent);
    }

    /**
     * 跳转ConversationActivity
     * 对通知类型消息路由到通知列表
     */
    public static void actionActivity(Context context, String dstChannelType, long dstChannelId, String srcChannelType, long srcChannelId, long senderUid) {
        MessageSessionManager messageSessionManager = TaltevoApp.getUserMessageApp().getMessageSessionManager();
        List<MessageChannel> messageChannels = new ArrayList<>();
        // A channel is added only when its type is non-empty and its id is positive; destination
        // goes first, then source, so either or both may be missing.
        if (!Utils.isNullString(dstChannelType) && dstChannelId > 0) {
            MessageChannel dstChannel = new MessageChannel(dstChannelType, String.valueOf(dstChannelId));
            messageChannels.add(dstChannel);
        }
        if (!Utils.isNullString(srcChannelType) && srcChannelId > 0) {
            MessageChannel srcChannel = new MessageChannel(srcChannelType, String.valueOf(srcChannelId));
            messageChannels.add(srcChannel);
        }
        // This temporary session exists only to derive the session type from the participants just
        // collected.
        MessageSession messageSession = new MessageSession();
        messageSession.setParticipants(messageChannels);

        MessageSessionType sessionType = messageSession.getSessionType();
        String messageTypeAssistInfoKey = "";
        // The type code handed to NoticeListActivity stays 5 unless the switch changes it:
        // U2G_SESSION sets 2 and GROUP_SESSION sets 6.
        int conversationType = 5;

        switch (sessionType) {
            case U2U_SESSION:
                ELog.e(TAG, "sessionType:U2U_SESSION");
                // Falls back to the destination id when no sender uid was given (senderUid of 0).
                messageSession = messageSessionManager.getUserToUserSession(senderUid != 0 ? senderUid : dstChannelId);
                messageTypeAssistInfoKey = "user/message/type/";
                break;
            case U2U_CONTEXT_SESSION:
                ELog.e(TAG, "sessionType:U2U_CONTEXT_SESSION");
                messageSession = messageSessionManager.getUserToUserSession(senderUid);
                messageTypeAssistInfoKey = "user/message/type/";
                break;
            case U2G_SESSION:
                ELog.e(TAG, "sessionType:U2G_SESSION");
                // The user-to-group session is built from the local uid and the destination
                // channel id.
                messageSession = messageSessionManager.getUserToGroupSession(LocalPreferences.getUid(context), dstChannelId);
                messageTypeAssistInfoKey = "group/message/type/";
                conversationType = 2;
                break;
            case GROUP_SESSION:
                ELog.e(TAG, "sessionType:GROUP_SESSION");
                messageSession = messageSessionManager.getGroupSession(dstChannelId);
                messageTypeAssistInfoKey = "group/message/type/";
                conversationType = 6;
                break;
            // Any other session type keeps the temporary session built above, and its identifier
            // is then used for the assist-info lookup and the launch.
            default:
                break;
        }

        AssistInfoProvider assistInfoProvider = TaltevoApp.getUserMessageApp().getAssistInfoProvider();
        Long memberId = messageSession.getSessionPeerMemberId(LocalPreferences.getUid(context));
        String key = messageTypeAssistInfoKey + memberId;

        String value = assistInfoProvider.getInfoValue(messageSession.getSessionIdentifier(), key);
        if (!Utils.isNullString(value) && value.equals(UserMessageType.NOTICE.getCode())) {
            NoticeListActivity.actionActivity(context, messageSession.getSessionIdentifier() , memberId, conversationType);
            return;
        }

        ConversationConfig conversationConfig = new ConversationConfig();
        // back2main is forced false, so back returns to the caller instead of bringing up
        // MainActivity.
        conversationConfig.back2main = false;
        conversationConfig.messageSession = messageSession;

        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra(ConversationActivity.KEY_CONFIG, ConversationConfig.toJson(conversationConfig));
        context.startActivity(intent);
    }

    /**
     * The mode tells onDataLoad where to scroll after new data arrives: FIRSTTIME and END jump to
     * the newest row, PREVIOUS keeps the old first row in view after older rows are prepended, and
     * UNKNOWN only swaps the data.
     */
    private static final int LOADINGMODE_UNKNOWN       = -1;
    private static final int LOADINGMODE_FIRSTTIME     = 0;
    private static final int LOADINGMODE_PREVIOUS      = 1;
    private static final int LOADINGMODE_END           = 2;

    private PlayVoice playVoice;

    private ConversationConfig config;
    private Console console;
    private ConversationAdapter conversationAdapter;
    private ConversationInputView inputView;

    private ListView listView;
    private LinearLayout headLayout;
    private UserActionListener userActionListener;

    private SensorManager mSensorManager;
    private Sensor mProximiny;

    /**
     * Page last reported by the provider; scrolling to the top requests pageNumber + 1.
     */
    private int pageNumber = 1;
    /**
     * True when the provider reports more pages than the current one, i.e. older messages remain.
     */
    private boolean hasPrePage;
    /**
     * Unread anchor from the last load, -2 until the first onDataLoad arrives.
     */
    private int unreadAnchorIndex = -2;
    /**
     * Starts as FIRSTTIME so the first delivered page scrolls to the bottom.
     */
    @LoadingMode
    private int loadingMode = LOADINGMODE_FIRSTTIME;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_conversation);


        // Audio permission is requested when missing, but init runs either way and neither
        // permission callback does anything.
        if (!PermissionUtils.hasPermissionForAudio(this)) {
            PermissionUtils.requestPermissions(this, PermissionUtils.PERMISSION_AUDIO, null, null, 0);
        }

        init();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionUtils handles its own request codes; anything it does not claim goes to the
        // superclass.
        if (!PermissionUtils.onRequestPermissionResult(requestCode, permissions, grantResults, this)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The draft is saved while config still points at the old session; the activity then
        // finishes and relaunches itself with the new intent, so init runs again with the new
        // session.
        saveDraft();
        finish();
        startActivity(intent);
    }

    private void init() {

        // Defaults must be filled before isValid is checked, because initConversationConfig
        // supplies the selection and sortOrder.
        config = getConfig();
        initConversationConfig(config);

        if (!ConversationConfig.isValid(config)) {
            ToastManager.showToastShort(this, R.string.conversation_invalid);
            // Returning here leaves console, playVoice and the sensor fields null.
            finish();
            return;
        }

        if (config != null) {
            playVoice = TaltevoApp.getPlayVoice();
            console = new Console(this, config);
            conversationAdapter = new ConversationAdapter(console);
            // The listener is attached before loadBestPage so the first page reaches onDataLoad.
            console.getMessagePackageProvider().setOnDataLoadedListener(onDataLoadedListener);

            // init titlebar;
            if (config.title == null) {
                getSupportActionBar().setTitle(console.getConversation().getTitle());
            } else {
                getSupportActionBar().setTitle(config.title);
            }

            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mProximiny = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

            // initView runs before loadDraft because loadDraft needs the input view that initView
            // may create.
            initView();
            loadDraft();

            // Messages are marked read before the first page is requested.
            console.getConversation().setAllMessage2Read();

            // request data;
            console.getMessagePackageProvider().loadBestPage();
        }
    }

    /**
     * Prefers the JSON config extra; otherwise builds a config from the session-id extra (the
     * session stays null if that extra is missing) and the back-to-main extra.
     */
    private ConversationConfig getConfig() {
        ConversationConfig config = null;
        String strConfig = getIntent().getStringExtra(KEY_CONFIG);

        if (strConfig == null) {
            ConversationConfig c = new ConversationConfig();

            String sessionStr = getIntent().getStringExtra(KEY_SESSION_ID);

            if (sessionStr != null) {
                c.messageSession = TaltevoApp.getUserMessageApp().getMessageSession(sessionStr);
            }
            c.back2main = getIntent().getBooleanExtra(KEY_BACK_TO_MAIN, true);

            config = c;
        } else {
            config = ConversationConfig.fromJson(strConfig);
        }
        return config;
    }

    /**
     * Fills only the fields that are still null, so values carried in the JSON config win over
     * these defaults.
     */
    private void initConversationConfig(ConversationConfig config) {
        if (config != null && config.messageSession != null) {
            if (config.selection == null) {
                // sqlEscapeString quotes the identifier and doubles any embedded single quote,
                // e.g. ab'c becomes session_identifier='ab''c'.
                config.selection = "session_identifier=" + DatabaseUtils.sqlEscapeString(String.valueOf(config.messageSession.getSessionIdentifier()));
            }

            if (config.sortOrder == null) {
                // Rows are ordered ascending by store_sequence, with _id breaking ties.
                config.sortOrder = "store_sequence ASC, _id ASC ";
            }

            if (config.readOnly == null) {
                config.readOnly = false;
            }

            if (config.back2main == null) {
                config.back2main = true;
            }


            // When the first participant is a group channel, the conversation becomes read-only
            // unless the cached group has a privacy flag other than PUBLIC; a group missing from
            // the cache also counts as read-only. The channel token must parse as a long.
            if (config.messageSession != null && config.messageSession.getParticipants() != null &&
                    config.messageSession.getParticipants().get(0) != null
                    && config.messageSession.getParticipants().get(0).getChannelType().equals(ChannelType.GROUP.getCode())) {

                long groupId = Long.valueOf(config.messageSession.getParticipants().get(0).getChannelToken());
                GroupDTO groupDTO = GroupCacheSupport.getByGroupId(this, groupId);
                // 公开群组不可回复;
                if (groupDTO == null || groupDTO.getPrivateFlag() == null
                        || groupDTO.getPrivateFlag() == GroupPrivacy.PUBLIC.getCode()) {
                    config.readOnly = true;
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks this session active while the screen is started; onStop clears it.
        TaltevoApp.getUserMessageApp().setActiveMessageSession(config.messageSession);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The proximity listener is active only between onResume and onPause.
        mSensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        mSensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Marks messages read again so those that arrived while the screen was shown also count as
        // read.
        console.getConversation().setAllMessage2Read();
        TaltevoApp.getUserMessageApp().setActiveMessageSession(null);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // console and playVoice are null when init finished early.
        if (console != null) {
            console.destroy();
        }
        if (playVoice != null) {
            playVoice.quit();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The draft is saved first. With back2main, MainActivity is brought forward using
        // CLEAR_TOP and SINGLE_TOP, and super then finishes this activity either way.
        saveDraft();
        if (config.back2main) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu comes from the console; invalidateOptionsMenu in onAssistInfoChanged makes it
        // rebuild.
        console.createMenu(getMenuInflater(), menu);
        return true;
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        // Home goes through onBackPressed, so the draft is saved and back2main is honoured.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            console.onMenuSelected(item);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // Returning true consumes every key. Back is therefore handled here by calling
            // onBackPressed(). Volume keys change playback only through PlayVoice.
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (playVoice != null) {
                    playVoice.raiseVolume();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (playVoice != null) {
                    playVoice.lowerVolume();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void loadDraft() {
        if (inputView != null) {
            // Drafts are stored per session under getDraftKey with the field name draft.
            String content = Draft.get(this, getDraftKey(), "draft");
            inputView.mEtContent.setText(content);
        }
    }

    private void saveDraft() {
        if (inputView != null) {
            String content = inputView.mEtContent.getText().toString();
            Draft.save(this, getDraftKey(), "draft", content);
        }
    }

    private String getDraftKey() {
        // e.g. identifier abc yields session/abc.
        StringBuffer sb = new StringBuffer("session/");
        sb.append(config.messageSession.getSessionIdentifier());
        return sb.toString();
    }

    private void initView() {
        // The header row shows the loading indicator for older pages and starts hidden.
        View listHead = LayoutInflater.from(this).inflate(R.layout.conversation_list_note_head, null);
        headLayout = (LinearLayout) listHead.findViewById(R.id.conversation_note_head);
        listView = (ListView) findViewById(R.id.conversation_family_list_view);

        userActionListener = new UserActionListener();

        listView.setOnTouchListener(userActionListener);
        listView.setOnScrollListener(userActionListener);
        // The header is added before setAdapter, which older Android versions require for ListView
        // headers.
        listView.addHeaderView(listHead);
        listView.setAdapter(conversationAdapter);
        headLayout.setVisibility(View.GONE);

        // The input bar is created only when the console allows input; onAssistInfoChanged may
        // create it later.
        if (console.inputSupport()) {
            initInputView();
        }

        showWaterMark();
    }

    private void initInputView() {
        // The anonymous subclass routes the input view's send actions to the conversation.
        inputView = new ConversationInputView(this) {
            @Override
            public void sendText() {
                String text = mEtContent.getText().toString();
                // Blank text only shows a toast and leaves the input unchanged.
                if (Utils.isNullString(text)) {
                    ToastManager.showToastShort(getApplicationContext(), R.string.toast_input_null_content);
                } else {
                    mEtContent.setText("");
                    // Setting END before sending makes the reload that follows scroll to the
                    // newest message.
                    inputView.setInputFlag(2);
                    loadingMode = LOADINGMODE_END;
                    console.getConversation().sendText(text);
                }
            }

            @Override
            public void sendRecord(String pathName, int audioTimeLength) {
                loadingMode = LOADINGMODE_END;
                console.getConversation().sendAudio(pathName, audioTimeLength);
            }
        };
        // Attaches the input bar to the list and the shared PlayVoice and adds it to the
        // container.
        inputView.init(this, listView, playVoice, true);
        ((ViewGroup) findViewById(R.id.conversation_container)).addView(inputView);
        // The @-mention listener is registered only when an input bar exists.
        console.getConversation().setOnOperationListener(onOperationListener);
    }

    private Conversation.OnOperationListener onOperationListener = new Conversation.OnOperationListener() {
        @Override
        public void onApplyUser(long uid, String name) {
            if (inputView != null) {
                // Appends a mention, e.g. text hello and name Lee gives hello@Lee followed by a
                // space.
                inputView.setTextContent(inputView.getTextContent() + "@" + name + " ");
                inputView.setFocus();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are dropped before the console or the request codes below see them.
        if (Activity.RESULT_OK != resultCode)
            return;

        // The console gets first claim on the result and stops further handling when it returns
        // true.
        if (console.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        switch (requestCode) {
            // Request code 1001 sends the photo whose path the attach view kept; 1002 sends each
            // non-null image from the files extra.
            case 1001: {
                String imagePathCamera = inputView.mConversationAttachView.getCameraPicturePath();
                loadingMode = LOADINGMODE_END;
                console.getConversation().sendImage(imagePathCamera);
            }
            break;

            case 1002: {
                if (data == null)
                    return;
                ArrayList<Image> images = data.getParcelableArrayListExtra("files");
                loadingMode = LOADINGMODE_END;
                for (int i = 0; i < images.size(); i++) {
                    if(images.get(i) != null)
                        console.getConversation().sendImage(images.get(i).urlPath);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (playVoice != null) {
            // The proximity reading (values[0]) and the sensor are passed to PlayVoice to pick the
            // audio mode.
            playVoice.setAudioMode(mProximiny, event.values[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private MessagePackageProvider.OnDataLoadedListener onDataLoadedListener = new MessagePackageProvider.OnDataLoadedListener() {
        @Override
        public void onAssistInfoChanged() {
            // Posted to the UI thread. A change in assist info can switch input support, so this
            // shows or hides the bar (also hiding the keyboard), creates it lazily if needed, and
            // refreshes the menu and watermark.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    conversationAdapter.notifyDataSetChanged();
                    invalidateOptionsMenu();
                    if (inputView != null) {
                        inputView.setVisibility(console.inputSupport() ? View.VISIBLE : View.GONE);
                        if (!console.inputSupport()) {
                            hideSoftInputFromWindow();
                        }
                    } else {
                        if (console.inputSupport()) {
                            initInputView();
                        }
                    }
                    showWaterMark();
                }
            });
        }

        @Override
        public void onDataLoad(int totalPage, int currentPage, MessagePackage[] messagePackages, int unreadMessageAnchor) {
            // Paging state is stored on the calling thread before the list update is posted.
            hasPrePage = ((totalPage > currentPage) ? true : false);
            pageNumber = currentPage;
            unreadAnchorIndex = unreadMessageAnchor;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (loadingMode) {
                        case LOADINGMODE_FIRSTTIME:
                        case LOADINGMODE_END: {
                            conversationAdapter.setMessagePackageList(messagePackages);
                            // With the header at list position 0, position getCount() is the last
                            // message, so this scrolls to the newest.
                            listView.setSelection(conversationAdapter.getCount());
                        }
                        break;
                        case LOADINGMODE_PREVIOUS: {
                            // keep the previously first visible message in place after older ones are prepended
                            int currentCount = conversationAdapter.getCount() - 1;
                            conversationAdapter.setMessagePackageList(messagePackages);

                            listView.setSelection(conversationAdapter.getCount() - currentCount);
                        }
                        break;

                        default:
                            conversationAdapter.setMessagePackageList(messagePackages);
                            break;
                    }
                    // The loading header is hidden after every delivery.
                    headLayout.setVisibility(View.GONE);

                    // Reset so that later reloads nobody asked for swap the data without moving
                    // the list.
                    loadingMode = LOADINGMODE_UNKNOWN;
                }
            });
        }
    };

    /**
     * Source-only IntDef lets lint restrict loadingMode to the four constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LOADINGMODE_END, LOADINGMODE_FIRSTTIME, LOADINGMODE_PREVIOUS, LOADINGMODE_UNKNOWN})
    private @interface LoadingMode {}

    /**
     * Handles touches and scroll state for the message list.
     */
    private class UserActionListener implements View.OnTouchListener, AbsListView.OnScrollListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A touch on the list collapses the attachment and smiley panels and hides the
            // keyboard; returning false lets the list still scroll.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (inputView != null) {
                    inputView.isShowOthers(false);
                    inputView.isShowSmileyPicker(false);
                    inputView.inputRevert();
                    if (SmileyUtils.isKeyBoardShow(ConversationActivity.this)) {
                        SmileyUtils.hideSoftInput(ConversationActivity.this, inputView.mEtContent);
                    }
                }
            }
            return false;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // State 0 is SCROLL_STATE_IDLE. Position 0 is the header, so stopping at the top with
            // older pages left shows the loader and requests the next page.
            if (scrollState == 0 && listView.getFirstVisiblePosition() == 0) {
                if (hasPrePage) {
                    headLayout.setVisibility(View.VISIBLE);
                    loadingMode = LOADINGMODE_PREVIOUS;
                    console.getMessagePackageProvider().setActivePage(pageNumber + 1);
                }
            }
        }
    }

    /**
     * A watermark is drawn only for a cached private enterprise group, using the current user's
     * organization info from assist info, parsed as SceneContactV2DTO.
     */
    private void showWaterMark() {
        String watarMarkInfo = "";
        if(config.messageSession != null && config.messageSession.getParticipants() != null &&
                config.messageSession.getParticipants().get(0) != null
                && config.messageSession.getParticipants().get(0).getChannelType().equals(ChannelType.GROUP.getCode())) {
            long groupId = Long.valueOf(config.messageSession.getParticipants().get(0).getChannelToken());
            GroupDTO groupDTO = GroupCacheSupport.getByGroupId(this, groupId);
            // watermark only for private enterprise groups
            if (groupDTO != null && groupDTO.getPrivateFlag() != null
                    && groupDTO.getPrivateFlag() == GroupPrivacy.PRIVATE.getCode() &&
                    groupDTO.getDiscriminator() != null && groupDTO.getDiscriminator().equals(GroupDiscriminator.ENTERPRISE.getCode())) {
                String json = TaltevoApp.getUserMessageApp().getAssistInfoProvider().getInfoValue(config.messageSession.getSessionIdentifier(), "group/organization/userinfo/" + LocalPreferences.getUid(getApplicationContext()));
                if (!Utils.isNullString(json)) {
                    SceneContactV2DTO sceneContactV2DTO = GsonHelper.fromJson(json, SceneContactV2DTO.class);
                    watarMarkInfo = ContactHelper.parseWaterMarkText(sceneContactV2DTO);
                }
            }
        }
        // Nothing is drawn when no text was derived or the list does not exist yet.
        if (listView != null && !Utils.isNullString(watarMarkInfo)) {
            ContactHelper.setWaterMarkText(watarMarkInfo, listView, getResources().getColor(android.R.color.transparent), getResources().getColor(R.color.sdk_color_124));
        }
    }
}
