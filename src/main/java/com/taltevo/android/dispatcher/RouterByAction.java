/*
 * Maps route strings to screens, background services, URL redirects and system intents. Each
 * public static method carries a @Router annotation naming a route and the Bundle keys it expects,
 * grouped by value type, and takes a Context plus that Bundle. Handlers read their values from the
 * Bundle, where a missing long, int or byte key reads as 0 and a missing string as null. They then
 * hand those values to an activity, fragment launcher, service, URL redirect or intent. The class
 * keeps no state; the shared inputs come from outside it: the stored user id from
 * LocalPreferences, the entity cache and the app-wide message session manager.
 */
package com.taltevo.android.dispatcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.browser.oauth.UrlHandler;
import com.taltevo.android.cache.EntityCache;
import com.taltevo.android.entity.Entity;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.forum.fragment.PostShotsInCategoryFragment;
import com.taltevo.android.group.AllClubFragment;
import com.taltevo.android.group.ClubDetailActivity;
import com.taltevo.android.group.fragment.PrivateGroupListFragment;
import com.taltevo.android.group.services.JoinGroupByQRCodeService;
import com.taltevo.android.group.utils.ClubHelper;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.message.client.MessageSession;
import com.taltevo.android.message.client.MessageSessionType;
import com.taltevo.android.message.conversation.ConversationConfig;
import com.taltevo.android.message.conversation.MessageSessionManager;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.modual.activity.fragment.OfficialActivitesFragment;
import com.taltevo.android.modual.activity.services.CheckInActivityService;
import com.taltevo.android.modual.address.IntoFamilyActivity;
import com.taltevo.android.modual.address.fragment.AllAddressFragment;
import com.taltevo.android.modual.business.fragment.BusinessCategoryFragment;
import com.taltevo.android.oa.approval.activity.ApprovalMainActivity;
import com.taltevo.android.oa.enterprisenotice.activity.EnterpriseNoticeMainActivity;
import com.taltevo.android.oa.filemanager.activity.FileManagerMainActivity;
import com.taltevo.android.oa.remind.activity.OARemindMainActivity;
import com.taltevo.android.oa.workreport.activity.WorkReportDetailActivity;
import com.taltevo.android.oa.workreport.activity.WorkReportMainActivity;
import com.taltevo.android.plugin.accesscontrol.AccesscontrolActivity;
import com.taltevo.android.plugin.accesscontrol.model.AccessCapability;
import com.taltevo.android.plugin.accesscontrol.utils.CacheDoorKey;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.services.OfflineAppsUpgradeService;
import com.taltevo.android.tools.DeviceUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.user.profile.MyProfileEditorActivity;
import com.taltevo.android.user.profile.UserInfoActivity;
import com.taltevo.android.vendor.main.fragment.ActivitiesFragment;
import com.taltevo.android.vendor.main.fragment.ActivitiesScrollableTabFragment;
import com.taltevo.android.vendor.main.fragment.LaunchpadFragment;
import com.taltevo.android.vendor.modual.resourcereservation.fragment.ResourceDefaultPageFragment;
import com.taltevo.android.vendor.modual.servicealliance.ServiceAllianceActionData;
import com.taltevo.android.vendor.modual.servicealliance.fragment.ServiceAllianceListFragment;
import com.taltevo.android.vendor.modual.servicealliance.fragment.ServiceAllianceCategoryListFragment;
import com.taltevo.android.vendor.modual.servicealliance.fragment.ServiceAllianceGridFragment;
import com.taltevo.android.vendor.modual.servicealliance.fragment.ServiceAllianceIconTabFragment;
import com.taltevo.android.vendor.modual.servicealliance.fragment.ServiceAllianceTabFragment;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.common.ActivityActionData;
import com.taltevo.rest.common.RentalActionData;
import com.taltevo.rest.group.ClubType;
import com.taltevo.rest.group.GroupPrivacy;
import com.taltevo.rest.messaging.ChannelType;
import com.taltevo.rest.messaging.MessageChannel;
import com.taltevo.rest.user.MessageChannelType;
import com.taltevo.rest.user.UserCurrentEntityType;
import com.taltevo.rest.visibility.VisibleRegionType;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static route handlers and no fields, so a handler runs without an instance and none
 * depends on another.
 */
public class RouterByAction {

    @Router("action/none")
    public static void actionNone(Context context, Bundle itemData) {
        // empty
    }

    @Router("action/un-support")
    public static void actionUnsupport(Context context, Bundle itemData) {
        // Shows the shared unsupported message as a short toast; the access-control handler shows
        // the same string when neither QR nor smart opening is supported.
        ToastManager.showToastShort(context, context.getString(R.string.unsupport));
    }

    @Router(
            value = "launcher/app-store/more",
            stringParams = {"itemLocation", "itemGroup", "displayName"}
    )
    public static void actionMoreButton(Context context, Bundle itemData) {
        // The whole bundle goes through, so the category screen reads itemLocation, itemGroup and
        // displayName itself.
        BusinessCategoryFragment.actionActivity(context, itemData);
    }


    @Router(
            value = "launcher/navigation",
            stringParams = {"title", "layoutName", "itemLocation", "entityTag"}
    )
    public static void actionNavigation(Context context, Bundle itemData) {
        // Only title, layoutName and itemLocation are forwarded; entityTag stays in the bundle and
        // is not passed on.
        LaunchpadFragment.actionActivity(context, itemData.getString("title"), itemData.getString("layoutName"), itemData.getString("itemLocation"));
    }

    @Router(
            value = "user/d",
            longParams = {"userId"}
    )
    public static void actionUserDetail(Context context, Bundle itemData) {
        long userId = itemData.getLong("userId");
        // A missing userId reads as 0, so nothing opens. When the id equals the signed-in user's
        // stored uid, the editable own-profile screen opens instead of the public profile.
        // Example: with stored uid 42, userId 42 opens MyProfileEditorActivity, while userId 7
        // opens UserInfoActivity for user 7.
        if (0 != userId) {
            if (userId == LocalPreferences.getUid(context)) {
                MyProfileEditorActivity.actionActivity(context);
            } else {
                UserInfoActivity.actionActivity(context, userId);
            }
        }
    }

    @Router(
            value = "family/d",
            longParams = {"familyId", "inviterId"}
    )
    public static void actionFamilyDetails(Context context, Bundle itemData) {

        Long familyId = itemData.getLong("familyId");

        // A missing familyId reads as 0 and only produces the invalid-id toast.
        if(familyId == null || familyId == 0){
            ToastManager.showToastShort(context, R.string.toast_family_detail_invalid_id);
        }else{
            // Looks the family up in the entity cache by the FAMILY type code. On a hit its JSON
            // goes along; on a miss null is passed and IntoFamilyActivity gets only the id.
            Entity entity = EntityCache.get(context, UserCurrentEntityType.FAMILY.getCode(), familyId);
            if(entity == null){
                IntoFamilyActivity.actionActivity(context, familyId, null);
            }else{
                IntoFamilyActivity.actionActivity(context, familyId, entity.getEntityJson());
            }
        }
    }

    @Router(
            value = "group/d",
            byteParams = {"privateFlag"},
            longParams = {"groupId", "inviterId"},
            stringParams = {"scanJoinUrl"}
    )
    public static void actionGroupDetails(Context context, Bundle itemData) {
        Byte privateFlag = itemData.getByte("privateFlag");
        Long groupId = itemData.getLong("groupId");
        Long inviterId = itemData.getLong("inviterId");

        // Only a flag equal to the PRIVATE code takes the join path; any other value opens the
        // club detail screen directly with the group id.
        if(privateFlag != null && privateFlag.byteValue() == GroupPrivacy.PRIVATE.getCode()){
            String scanJoinUrl = itemData.getString("scanJoinUrl");
            if(!Utils.isNullString(scanJoinUrl)){
                // Appends the join parameters after ? or &, depending on whether the URL already
                // has a query, so existing parameters are kept. Example: groupId 5, stored uid 9
                // and inviterId 3 turn join into join?groupId=5&userId=9&inviterId=3, and join?a=1
                // into join?a=1&groupId=5&userId=9&inviterId=3. Absent ids appear as 0.
                scanJoinUrl = new StringBuilder(scanJoinUrl)
                        .append(scanJoinUrl.contains("?") ? "&" : "?")
                        .append("groupId=").append(groupId)
                        .append("&userId=").append(LocalPreferences.getUid(context))
                        .append("&inviterId=").append(inviterId).toString();
                UrlHandler.redirect(context, scanJoinUrl);
            }else{
                // Without a join URL the join goes through JoinGroupByQRCodeService with just the
                // group and inviter ids.
                JoinGroupByQRCodeService.startService(context, groupId, inviterId);
            }
        }else{
            ClubDetailActivity.actionActivity(context, groupId);
        }
    }


    @Router(
            value = "action/download",
            stringParams = {"androidUrl", "iosUrl"}
    )
    public static void actionDownloadApp(Context context, Bundle itemData) {
        // Only androidUrl is used; iosUrl is declared for the route but not read here. The parsed
        // URI is opened with ACTION_VIEW, letting the system choose the handling app.
        Uri uri = Uri.parse(itemData.getString("androidUrl"));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }


    @Router(
            value = "activity/check-in",
            longParams = {"forumId", "topicId", "activityId"}
    )
    public static void actionActivityCheckIn(Context context, Bundle itemData) {

        long forumId = itemData.getLong("forumId");
        long topicId = itemData.getLong("topicId");
        long activityId = itemData.getLong("activityId");
        // All three ids read as 0 when absent and go straight to CheckInActivityService without
        // opening a screen here.
        CheckInActivityService.startService(context, forumId, topicId, activityId);
    }


    @Router(
            value = "message/open-session",
            stringParams = {"dstChannel", "srcChannel"},
            longParams = {"dstChannelId", "srcChannelId", "senderUid"}
    )
    public static void actionOpenSession(Context context, Bundle itemData) {

        String dstChannel = itemData.getString("dstChannel");
        String srcChannel = itemData.getString("srcChannel");

        Long dstChannelId = itemData.getLong("dstChannelId");
        Long srcChannelId = itemData.getLong("srcChannelId");

        Long senderUid = itemData.getLong("senderUid");

        // If fromCode yields null for the source code, the first branch is skipped. A null
        // destination type then matches neither later branch, so nothing opens.
        ChannelType dstChannelType = ChannelType.fromCode(dstChannel);
        ChannelType srcChannelType = ChannelType.fromCode(srcChannel);


        // Priority order: a source channel with a type and a non-zero id wins and both ends are
        // passed. Otherwise a GROUP destination opens the group conversation with no source.
        // Otherwise a USER destination opens a conversation whose source is the sender's user
        // channel. srcChannelId is boxed from getLong, so an absent key is caught by the zero
        // check, not the null check.
        if (srcChannelType != null
                && srcChannelId != null
                && srcChannelId != 0) {
            // channel
            ConversationActivity.actionActivity(context, srcChannel, srcChannelId, dstChannel, dstChannelId, senderUid);
        } else if (dstChannelType == ChannelType.GROUP) {
            ConversationActivity.actionActivity(context, dstChannel, dstChannelId, null, 0, senderUid);
        } else if (dstChannelType == ChannelType.USER) {
            ConversationActivity.actionActivity(context, ChannelType.USER.getCode(), senderUid, dstChannel, dstChannelId, senderUid);
        }

    }


    @Router(
            value = "message/send",
            stringParams = {"dstChannel"},
            longParams = {"dstChannelId"}
    )
    public static void actionSendMessage(Context context, Bundle itemData) {

        String dstChannel = itemData.getString("dstChannel");
        Long dstChannelId = itemData.getLong("dstChannelId");

        // The signed-in uid is both the source participant and the user argument for user-to-group
        // sessions.
        long uid = LocalPreferences.getUid(context);

        MessageSessionManager sessionManager = TaltevoApp.getUserMessageApp().getMessageSessionManager();
        List<MessageChannel> participants = new ArrayList<>();
        MessageChannel src = new MessageChannel(MessageChannelType.USER.getCode(), String.valueOf(uid));
        // Destination goes first and the local user second; this temporary session exists so
        // getSessionType can classify the pair.
        MessageChannel dst = new MessageChannel(dstChannel, String.valueOf(dstChannelId));
        participants.add(dst);
        participants.add(src);
        MessageSession messageSession = new MessageSession();
        messageSession.setParticipants(participants);

        MessageSessionType sessionType = messageSession.getSessionType();
        // Swaps the temporary session for the manager's own. User-to-group is keyed by uid and
        // group id, both user-to-user kinds by the other user's id, and group sessions by group
        // id. Any other type keeps the temporary session.
        switch (sessionType) {
            case U2G_SESSION:
                messageSession = sessionManager.getUserToGroupSession(uid, dstChannelId);
                break;
            case U2U_CONTEXT_SESSION:
            case U2U_SESSION:
                messageSession = sessionManager.getUserToUserSession(dstChannelId);
                break;
            case GROUP_SESSION:
                messageSession = sessionManager.getGroupSession(dstChannelId);
                break;
            default:
                break;
        }

        ConversationConfig config = new ConversationConfig();
        // back2main is false, and the whole config travels as JSON under key_config rather than as
        // separate extras.
        config.back2main = false;
        config.messageSession = messageSession;
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra("key_config", ConversationConfig.toJson(config));
        context.startActivity(intent);
    }


    @Router(
            value = "post/list-by-category",
            stringParams = {"entityTag", "displayName"},
            longParams = {
                    "forumId",
                    "contentCategory",
                    "actionCategory",

                    "organizationId",
                    "communityId",
                    "embeddedAppId",
                    "excludeCategories"
            }
    )
    public static void actionPostByCategory(Context context, Bundle itemData) {
        // displayName is passed twice, as title and as the last argument. The region is always
        // COMMUNITY and the community id comes from EntityHelper's current community, not from the
        // bundle. forumId and the two category values read as 0 when absent.
        PostShotsInCategoryFragment.actionActivity(context, itemData.getString("displayName"), itemData.getString("entityTag"), itemData.getLong("forumId"), VisibleRegionType.COMMUNITY.getCode(), EntityHelper.getCurrentCommunityId(),
                itemData.getLong("contentCategory"), itemData.getLong("actionCategory"), itemData.getString("displayName"));
    }

    @Router(
            value = "action/dial",
            stringParams = {"number"}
    )
    public static void actionPhoneCall(Context context, Bundle itemData) {
        String number = itemData.getString("number");
        // The number is handed unchanged to DeviceUtils.call, which decides how the call is
        // placed.
        DeviceUtils.call(context, number);
    }


    @Router(
            value = "action/launch-intent",
            stringParams = {"pkg", "download"}
    )
    public static void actionLaunchIntent(Context context, Bundle itemData) {
        String pkg = itemData.getString("pkg");
        String downoad = itemData.getString("download");

        PackageManager pm = context.getPackageManager();

        // getLaunchIntentForPackage returns null when the package has no launchable activity, for
        // example when it is not installed. In that case a non-empty download URL is opened with
        // ACTION_VIEW; with neither available nothing happens.
        Intent intent = pm.getLaunchIntentForPackage(pkg);
        if (intent == null) {
            if (!TextUtils.isEmpty(downoad)) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downoad)));
            }
        } else {
            context.startActivity(intent);
        }
    }

    @Router(
            value = "service-alliance/main",
            stringParams = {"actionData", "displayName"}
    )
    public static void actionServiceAlliance(Context context, Bundle itemData) {

        String actionData = itemData.getString("actionData");
        String displayName = itemData.getString("displayName");

        // Without actionData the route does nothing at all, even when displayName is present.
        if(!Utils.isNullString(actionData)){
            // actionData is a JSON string decoded into ServiceAllianceActionData; its type,
            // parentId and displayType choose and configure the list screen.
            ServiceAllianceActionData serviceAllianceActionData = GsonHelper.fromJson(actionData, ServiceAllianceActionData.class);

            long type = serviceAllianceActionData.type;
            long parentId = serviceAllianceActionData.parentId;
            String displayType = serviceAllianceActionData.displayType;

            // A non-empty title inside the action data overrides the displayName parameter.
            if(!Utils.isNullString(serviceAllianceActionData.title)){
                displayName = serviceAllianceActionData.title;
            }

            if(!TextUtils.isEmpty(displayType)){
                // Each recognised displayType maps to one fragment with the same four arguments. A
                // value matching no case opens nothing, while an empty or null displayType falls
                // back to the grid below.
                switch (displayType) {
                    case "grid":
                        ServiceAllianceGridFragment.actionActivity(context, displayName, type, parentId);
                        break;
                    case "tab":
                        ServiceAllianceTabFragment.actionActivity(context, displayName, type, parentId);
                        break;

                    case "list":
                        ServiceAllianceListFragment.actionActivity(context, displayName, type, parentId);
                        break;
                    case "typelist":
                        ServiceAllianceCategoryListFragment.actionActivity(context, displayName, type, parentId);
                        break;
                    case "icontab":
                        ServiceAllianceIconTabFragment.actionActivity(context, displayName, type, parentId);
                        break;


                }
            }else{
                ServiceAllianceGridFragment.actionActivity(context, displayName, type, parentId);
            }
        }

    }


    @Router(
            value = "group/list",
            intParams = {"privateFlag"}
    )
    public static void actionGroups(Context context, Bundle itemData) {

        int privateFlag = itemData.getInt("privateFlag");
        // Only privateFlag 1 is handled; 0, which is also what a missing key reads as, and every
        // other value open nothing.
        if(privateFlag == 1){
            PrivateGroupListFragment.actionActivity(context, 1);
        }
    }

    @Router(
            value = "group/list-all-public",
            byteParams = {"clubType"},
            stringParams = {"displayName"}
    )
    public static void actionListPublicGroups(Context context, Bundle itemData) {
        byte clubType = itemData.getByte("clubType");
        // ClubType.fromCode converts the raw byte for the title helper, while
        // AllClubFragment.newBundle receives the raw byte itself together with false. The fragment
        // is then launched by class name through FragmentLaunch.
        ClubHelper.setTilt(ClubType.fromCode(clubType), itemData.getString("displayName"));
        FragmentLaunch.launch(context, AllClubFragment.class.getName(), AllClubFragment.newBundle(false, clubType));
    }


    @Router(
            value = "access-control/main",
            intParams = {"isSupportSmart", "isSupportQR", "isSupportKeyShowing", "isHighlight"},
            stringParams = {"displayName", "doorId", "hardwareId"}
    )
    public static void actionAccessControl(Context context, Bundle itemData) {
        AccessCapability accessCapability = new AccessCapability();
        // Builds the door capability from int flags. isSupportQR and isSupportSmart rely on
        // getInt's 0 default, while the other two state it explicitly.
        accessCapability.setIsSupportQR(itemData.getInt("isSupportQR"));
        accessCapability.setIsSupportSmart(itemData.getInt("isSupportSmart"));
        accessCapability.setIsShowMyKey(itemData.getInt("isSupportKeyShowing", 0));
        accessCapability.setIsHighlight(itemData.getInt("isHighlight", 0));//是否点亮
        if(accessCapability != null){
            // With both QR and smart opening at 0, only the unsupported toast appears and nothing
            // is cached. Example: isSupportQR 1 with isSupportSmart 0 caches the capability and
            // opens the screen.
            if(accessCapability.getIsSupportQR() == 0 && accessCapability.getIsSupportSmart() == 0){
                ToastManager.showToastShort(context, context.getString(R.string.unsupport));
            } else {
                // Caching comes before the launch, so the capability JSON is already stored when
                // AccesscontrolActivity starts with the display name and the fixed arguments 2 and
                // 0.
                CacheDoorKey.cacheAccessCapapility(context, GsonHelper.toJson(accessCapability));
                AccesscontrolActivity.actionActivity(context,itemData.getString("displayName"), 2, 0);
            }
        }else{
            ToastManager.showToastShort(context, context.getString(R.string.unsupport));
        }

    }





    @Router(
            value = "activity/list-nearby",
            intParams = {"scope"},
            longParams = {"categoryId"},
            stringParams = {"displayName"}
    )
    public static void actionActivities(Context context, Bundle itemData) {
        String displayName = itemData.getString("displayName");
        int scope = itemData.getInt("scope");
        long categoryId = itemData.getLong("categoryId");
        // scope and categoryId read as 0 when absent and are passed through unchanged with the
        // title.
        ActivitiesFragment.actionActivity(context, displayName, scope, categoryId);
    }

    @Router(
            value = "browser/nar",
            stringParams = {"realm", "entry"}
    )
    public static void actionOfflineWebApp(Context context, Bundle itemData) {
        // The upgrade for the realm's offline package is requested before the entry URL is
        // redirected to through UrlHandler.
        OfflineAppsUpgradeService.upgrade(context, itemData.getString("realm"));
        UrlHandler.redirect(context, itemData.getString("entry"));
    }

    @Router(
            value = "resource-reservation/list",
            byteParams = {"pageType", "communityFilterFlag", "payMode"},
            longParams = {"resourceTypeId"},
            stringParams = {"displayName"}
    )
    public static void actionResourceReservation(Context context, Bundle itemData) {
        byte pageType = itemData.getByte("pageType");
        String displayName = itemData.getString("displayName");

        // Packs the bundle values into RentalActionData. payMode defaults to 0 explicitly, and
        // resourceTypeId, pageType and communityFilterFlag read as 0 when absent.
        RentalActionData data = new RentalActionData();
        data.setResourceTypeId(itemData.getLong("resourceTypeId"));
        data.setPageType(itemData.getByte("pageType"));
        data.setPayMode(itemData.getByte("payMode", (byte) 0));
        data.setCommunityFilterFlag(itemData.getByte("communityFilterFlag"));
        ResourceDefaultPageFragment.actionActivity(context, displayName, data);
    }

    @Router(
            value = "activity/list-official",
            longParams = {"categoryId"},
            stringParams = {"displayName"}
    )
    public static void actionOfficialActivity(Context context, Bundle itemData){
        // categoryId is boxed from getLong, so it is 0 rather than null when absent.
        Long categoryId = itemData.getLong("categoryId");
        String displayName = itemData.getString("displayName");
        OfficialActivitesFragment.actionActivity(context, displayName, categoryId);
    }

    @Router(value = "access/auth")
    public static void actionNeedAuth(Context context, Bundle itemData) {
        // Opens the address list screen; no bundle values are read.
        AllAddressFragment.actionActivity(context);
    }

    @Router(value = "park-service/vehicle-release")
    public static void actionVehicleRelease(Context context, Bundle itemData) {
    }

    @Router(
            value = "activity/list-by-tags",
            byteParams = {"scope", "publishPrivilege", "livePrivilege", "listStyle", "style"},
            longParams = {"categoryId"},
            stringParams = {"displayName"}
    )
    public static void actionActivityByTags(Context context, Bundle itemData){

        // The five byte settings and categoryId are gathered into ActivityActionData and handed to
        // the tab screen as one JSON string. Absent keys read as 0.
        ActivityActionData data = new ActivityActionData();
        data.setScope(itemData.getByte("scope"));
        data.setPublishPrivilege(itemData.getByte("publishPrivilege"));
        data.setLivePrivilege(itemData.getByte("livePrivilege"));
        data.setListStyle(itemData.getByte("listStyle"));
        data.setStyle(itemData.getByte("style"));
        data.setCategoryId(itemData.getLong("categoryId"));

        String displayName = itemData.getString("displayName");
        ActivitiesScrollableTabFragment.actionActivity(context, displayName, GsonHelper.toJson(data));
    }

    @Router(value = "access-control/remote",
            stringParams = {"hardwareId" , "displayName"})
    public static void actionAccessRemote(Context context, Bundle itemData){
    }

    /**
     * 跳转到审批列表
    */
    @Router(value = "approval/list")
    public static void actionApprovalList(Context context, Bundle itemData){
        // The whole bundle is forwarded, so the approval screen reads whatever values it needs
        // itself.
        ApprovalMainActivity.actionActivity(context, itemData);
    }

    /**
     * 跳转到工作报告列表
     */
    @Router(value = "work-report/main")
    public static void actionWorkReport(Context context, Bundle itemData){
        // Same whole-bundle forwarding as the approval route.
        WorkReportMainActivity.actionActivity(context, itemData);
    }

    /**
     * 跳转到工作详情
     */
    @Router(value = "work-report/details",
            longParams = {"reportId", "reportValId"})
    public static void actionWorkReportDetail(Context context, Bundle itemData){
        // reportId and reportValId read as 0 when absent and are passed as separate arguments.
        WorkReportDetailActivity.actionActivity(context, itemData.getLong("reportId"),
                itemData.getLong("reportValId"));
    }

    /**
     * 跳转到文件中心
     */
    @Router(value = "file-management/main",
            stringParams = {"displayName"})
    public static void actionFileManager(Context context, Bundle itemData){
        // displayName is the only declared parameter, but the whole bundle is forwarded.
        FileManagerMainActivity.actionActivity(context,itemData);
    }
    /**
     * 企业公告
     */
    @Router(value = "enterprise-bulletin/main")
    public static void actionEnterpriseNoticeMain(Context context, Bundle itemData){
        // No parameters are declared for this route, yet the bundle is still forwarded as
        // received.
        EnterpriseNoticeMainActivity.actionActivity(context, itemData);
    }

    @Router(value = "remind/main")
    public static void actionOARemindMain(Context context, Bundle itemData){
        // Like the bulletin route, it declares no parameters and forwards the bundle unchanged.
        OARemindMainActivity.actionActivity(context, itemData);
    }
}
