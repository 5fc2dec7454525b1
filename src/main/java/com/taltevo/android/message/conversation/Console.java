/*
 * Drives one open conversation screen. It builds the conversation, its message provider and an
 * AssistInfoLoader, then fetches names and avatars for the session's users and groups on the
 * shared thread pool. Loader change notifications refresh the action bar title, recompute access
 * control and forward to the message provider's listener. Access control decides which menu
 * appears, whether input is allowed and which detail screen the member menu item opens. EventBus
 * group membership events and a result from the group detail screen trigger further refreshes, and
 * destroy must be called to unregister and stop pending work.
 */
package com.taltevo.android.message.conversation;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.cache.GroupCacheSupport;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.core.threadpool.Future;
import com.taltevo.android.core.threadpool.ThreadPool;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.events.group.AddByGroupManagerEvent;
import com.taltevo.android.events.group.RevokedByGroupManagerEvent;
import com.taltevo.android.message.client.MessageSessionType;
import com.taltevo.android.message.conversation.data.AssistInfo;
import com.taltevo.android.message.conversation.ui.PrivateConversationDetailActivity;
import com.taltevo.android.message.group.GroupChatDetailActivity;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.messaging.MessageChannel;
import com.taltevo.rest.user.UserCurrentEntityType;
import com.taltevo.rest.user.UserInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Console {

    private static final String TAG = Console.class.getName();

    private ConversationConfig config;
    private Activity activity;
    private Conversation conversation;
    private Future future;
    private MessagePackageProvider messagePackageProvider;
    private AssistInfoLoader assistInfoLoader;
    private MessageSessionType sessionType;
    private ConversationAccessControl cac;

    /**
     * The loader listener is set before the background job is submitted, so responses from the
     * first refresh already reach onAssistInfoListener. Registration is guarded so the same
     * instance is not registered twice.
     */
    public Console(final Activity activity, final ConversationConfig config){
        this.activity = activity;
        this.config = config;
        this.sessionType = config.messageSession.getSessionType();
        this.cac = ConversationAccessControl.check(activity, config);
        this.conversation = new Conversation(activity, config);
        this.messagePackageProvider = new MessagePackageProvider(activity, config, conversation);
        this.assistInfoLoader = new AssistInfoLoader(activity, config.messageSession.getSessionIdentifier());
        this.assistInfoLoader.setListener(onAssistInfoListener);
        this.future = TaltevoApp.getThreadPool().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                updateUserInfo();
                return null;
            }
        });
        //检查是否有注册
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Each participant channel token is parsed as a long id. Group sessions treat the first
     * participant as the group. G2G sessions treat the first two as the groups and refresh the own
     * user and each collected user against both; for example, three collected users give six
     * member requests plus two for the own user. A null or other session type does nothing.
     */
    private void updateUserInfo() {
        if(sessionType == null){
            return;
        }
        switch (sessionType){
            case U2U_SESSION:
            case U2U_CONTEXT_SESSION:{
                // Own name and avatar are written locally first, since only the other participants
                // are fetched below.
                addUserInfo2AssistInfoProvider();
                //刷新对方信息
                long myId = LocalPreferences.getUid(activity);
                for (MessageChannel messageChannel : config.messageSession.getParticipants()) {
                    // The parsed token is compared to the current user id after unboxing, which
                    // skips the own channel.
                    if(Long.valueOf(messageChannel.getChannelToken()) != myId){
                        assistInfoLoader.refreshUserInfo(Long.valueOf(messageChannel.getChannelToken()), null);
                    }
                }
            }
            break;
            case GROUP_SESSION:{
                Long groupId = Long.valueOf(config.messageSession.getParticipants().get(0).getChannelToken());
                //刷新组信息
                assistInfoLoader.refreshGroupInfo(groupId);
                //刷新自己的信息
                assistInfoLoader.refreshUserInfo(LocalPreferences.getUid(activity), groupId);
                //刷新在这个组里的其他用户信息
                for (Long userId : conversation.collectUserID()) {
                    assistInfoLoader.refreshUserInfo(userId, groupId);
                }
            }
            break;

            case G2G_SESSION:{
                Long group1Id = Long.valueOf(config.messageSession.getParticipants().get(0).getChannelToken());
                Long group2Id = Long.valueOf(config.messageSession.getParticipants().get(1).getChannelToken());
                //刷新组信息
                assistInfoLoader.refreshGroupInfo(group1Id);
                assistInfoLoader.refreshGroupInfo(group2Id);
                //刷新自己的信息
                assistInfoLoader.refreshUserInfo(LocalPreferences.getUid(activity), group1Id);
                assistInfoLoader.refreshUserInfo(LocalPreferences.getUid(activity), group2Id);
                //刷新在这个组里的其他用户信息
                for (Long userId : conversation.collectUserID()) {
                    assistInfoLoader.refreshUserInfo(userId, group1Id);
                    assistInfoLoader.refreshUserInfo(userId, group2Id);
                }
            }
            break;
        }
    }

    public MessagePackageProvider getMessagePackageProvider() {
        return messagePackageProvider;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public ConversationConfig getConfig() {
        return config;
    }

    /**
     * Unregisters first so events stop arriving during teardown. The loader is destroyed last,
     * which cancels its requests and silences onChanged.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
        messagePackageProvider.destroy();
        if (!future.isDone()) {
            future.cancel();
        }
        assistInfoLoader.destroy();
    }

    /**
     * Runs after any saved change. The title comes from the conversation only when the config
     * gives no fixed title, and the cast requires an AppCompatActivity with a support action bar.
     * Access is recomputed because fresh group or user data can change it.
     */
    private AssistInfoLoader.OnAssistInfoListener onAssistInfoListener = new AssistInfoLoader.OnAssistInfoListener() {
        @Override
        public void onChanged() {
            if(config.title == null) {
                ((AppCompatActivity) activity).getSupportActionBar().setTitle(conversation.getTitle());
            }
            cac = ConversationAccessControl.check(activity, config);
            if (messagePackageProvider.getOnDataLoadedListener() != null) {
                messagePackageProvider.getOnDataLoadedListener().onAssistInfoChanged();
            }
        }
    };

    /**
     * Reads the cached own user and writes nothing when it is absent. Save results are ignored, so
     * this never triggers onChanged.
     */
    private void addUserInfo2AssistInfoProvider() {
        //将自己的用户信息保存到本地数据库里面去，以便会话Tag解析
        UserInfo userInfo = UserCacheSupport.get(activity);
        if (userInfo != null) {
            AssistInfoProvider assistInfoProvider = TaltevoApp.getUserMessageApp().getAssistInfoProvider();
            AssistInfo assistInfo = new AssistInfo();
            assistInfo.sessionIdentifier = config.messageSession.getSessionIdentifier();
            assistInfo.tagKey = "user/name/" + userInfo.getId();
            assistInfo.tagValue = userInfo.getNickName();
            assistInfoProvider.saveInfo(assistInfo);

            assistInfo.tagKey = "user/avatar/" + userInfo.getId();
            assistInfo.tagValue = userInfo.getAvatarUrl();
            assistInfoProvider.saveInfo(assistInfo);
        }
    }

    /**
     * Does nothing without detail access. U2U opens the private detail screen; U2G opens the group
     * detail screen with REQUEST_CODE_GROUPCHAT_DETAIL so onActivityResult can refresh afterwards.
     * Other access kinds are ignored.
     */
    private void gotoDetails(){
        if(cac == null || cac.access == null || !cac.access.isDetailAccess()){
            return;
        }
        long targetEntityId = cac.targetEntityId;
        ConversationAccessControl.Access businessAccess = ConversationAccessControl.Access.fromCode(cac.access.getCode());
        switch (businessAccess){
            case U2U_MESSAGE:
                //进入用户详情页面
                PrivateConversationDetailActivity.actionActivity(activity, config.messageSession.getSessionIdentifier(), targetEntityId);
                break;
            case U2G_MESSAGE:
                //进入Group详情页面
                GroupChatDetailActivity.actionActivity(activity, REQUEST_CODE_GROUPCHAT_DETAIL, targetEntityId, config.messageSession.getSessionIdentifier());
                break;
        }
    }

    public void createMenu(MenuInflater menuInflater, Menu menu){
        // Clearing first keeps repeated calls from stacking items; a zero detail resource id
        // leaves the menu empty.
        menu.clear();
        if(cac == null || cac.access == null || cac.access.getDetailResId() == 0){
            return;
        }
        long targetEntityId = cac.targetEntityId;
        ConversationAccessControl.Access businessAccess = ConversationAccessControl.Access.fromCode(cac.access.getCode());
        switch (businessAccess){
            case U2U_MESSAGE:
                menuInflater.inflate(R.menu.menu_nc_conversation, menu);
                break;
            case U2G_MESSAGE:
                // For the scene's default group with a known entity type, the break below leaves
                // the outer switch. FAMILY, ORGANIZATION and ENTERPRISE get the menu, any other
                // type gets none, and the group cache is not consulted.
                if(targetEntityId == SceneHelper.getDefaultGroupId()){
                    UserCurrentEntityType type = UserCurrentEntityType.fromCode(EntityHelper.getEntityType());
                    if(type != null){
                        switch (type) {
                            case FAMILY:
                                menuInflater.inflate(R.menu.menu_nc_conversation, menu);
                                break;
                            case ORGANIZATION:
                            case ENTERPRISE:
                                menuInflater.inflate(R.menu.menu_nc_conversation, menu);
                                break;
                        }
                        break;
                    }
                }
                // Otherwise the menu appears only for a cached group that has a discriminator.
                GroupDTO group = GroupCacheSupport.getByGroupId(activity, targetEntityId);
                if(group != null && group.getDiscriminator() != null){
                    menuInflater.inflate(R.menu.menu_nc_conversation, menu);
                }
                break;
        }
    }

    public void onMenuSelected(MenuItem menuItem){
        switch (menuItem.getItemId()) {
            case R.id.menu_conversation_member:
                gotoDetails();
                break;
        }
    }

    /**
     * False whenever access control or its access is missing.
     */
    public boolean inputSupport(){
        return cac != null && cac.access != null ? cac.access.isInputAccess() : false;
    }

    /**
     * Request code for the group detail screen, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_GROUPCHAT_DETAIL = 10001;

    /**
     * Returns true only for RESULT_OK from the group detail screen; that case reruns
     * updateUserInfo on the calling thread rather than the pool.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handleSuccess = false;
        switch(resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case REQUEST_CODE_GROUPCHAT_DETAIL:
                        handleSuccess = true;
                        updateUserInfo();
                        break;
                }
                break;
        }

        return handleSuccess;
    }

    /**
     * 当前用户被管理者打出团队
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRevokedByGroupManagerEvent(RevokedByGroupManagerEvent event){
        // Handled on the main thread; only a group session whose group id equals the event's
        // refreshes its group info.
        if(event == null || sessionType == null){
            return;
        }
        switch (sessionType){
            case GROUP_SESSION:{
                Long groupId = Long.valueOf(config.messageSession.getParticipants().get(0).getChannelToken());
                //刷新组信息
                if(event.groupId == groupId){
                    assistInfoLoader.refreshGroupInfo(groupId);
                }
            }
            break;
        }
    }

    /**
     * 管理者添加用户到团队中
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddByGroupManagerEvent(AddByGroupManagerEvent event){
        // Uses the same filter as the revoke handler: a matching group session refreshes group
        // info, and anything else is ignored.
        if(event == null || sessionType == null){
            return;
        }
        switch (sessionType){
            case GROUP_SESSION:{
                Long groupId = Long.valueOf(config.messageSession.getParticipants().get(0).getChannelToken());
                //刷新组信息
                if(event.groupId == groupId){
                    assistInfoLoader.refreshGroupInfo(groupId);
                }
            }
            break;
        }
    }
}
