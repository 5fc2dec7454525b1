/*
 * Builds the app's route table: map() registers each path string with Router, pairing it either
 * with a class target or with a MethodInvoker whose invoke(Context, Bundle) forwards to a static
 * method elsewhere. Each brace block builds an ExtraTypes that names the bundle keys passed to
 * setIntExtra, setLongExtra, setBooleanExtra or setByteExtra, always with a null transfer map. A
 * few blocks hand one ExtraTypes to two paths. The class keeps no state of its own; all
 * registration goes through static Router.map calls made in source order when map() runs.
 */
package com.taltevo.android.router;

import android.content.Context;
import android.os.Bundle;

import com.taltevo.android.ads.AdsPreloadService;
import com.taltevo.android.ads.PosterAdsActivity;
import com.taltevo.android.ads.VideoAdsActivity;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.browser.oauth.UrlHandler;
import com.taltevo.android.contacts.enterprisecontact.EnterpriseMemberApplyHandleFragment;
import com.taltevo.android.contacts.type.EnterpriseContactsView;
import com.taltevo.android.dispatcher.RouterByAction;
import com.taltevo.android.family.FamilyMemberApplyHandleFragment;
import com.taltevo.android.forum.activity.PostDetailActivity;
import com.taltevo.android.forum.activity.PostEditorActivity;
import com.taltevo.android.group.fragment.GroupManagerApplyHandleFragment;
import com.taltevo.android.group.fragment.GroupMemberApplyApproveFragment;
import com.taltevo.android.group.fragment.GroupMemberApplyHandleFragment;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.modual.activity.activity.ActivityAttachmentsActivity;
import com.taltevo.android.modual.activity.activity.ActivityDetailActivity;
import com.taltevo.android.modual.activity.fragment.ActivityEnrollDetailFragment;
import com.taltevo.android.modual.address.fragment.AllAddressFragment;
import com.taltevo.android.modual.business.activity.AppManagementActivity;
import com.taltevo.android.modual.business.fragment.BusinessCategoryFragment;
import com.taltevo.android.modual.hotlines.HotlinesActivity;
import com.taltevo.android.modual.report.ReportActivity;
import com.taltevo.android.oa.approval.activity.ApprovalActivity;
import com.taltevo.android.oa.enterprisenotice.activity.EnterpriseNoticeDetailActivity;
import com.taltevo.android.oa.filemanager.fragment.FileManagerViewerFragment;
import com.taltevo.android.oa.punch.fragment.PunchFragment;
import com.taltevo.android.oa.punch.utils.PunchUtils;
import com.taltevo.android.oa.remind.activity.OARemindCreateActivity;
import com.taltevo.android.oa.remind.activity.OARemindShareDetailActivity;
import com.taltevo.android.plugin.wifi.WifiConnectActivity;
import com.taltevo.android.sdk.widget.dialog.ShareActivity;
import com.taltevo.android.support.qrcode.CaptureActivity;
import com.taltevo.android.vendor.modual.associationindex.fragment.AssociationIndexFragment;
import com.taltevo.android.vendor.modual.attachment.AttachmentListActivity;
import com.taltevo.android.vendor.modual.attendanceapproval.MyAttendanceApprovalActivity;
import com.taltevo.android.vendor.modual.bulletinmanage.fragment.BulletinManageFragment;
import com.taltevo.android.vendor.modual.communicationhall.CommunicationHallActivity;
import com.taltevo.android.vendor.modual.communityenterprise.CommunityEnterprisesActivity;
import com.taltevo.android.vendor.modual.communitymap.activity.CommunityMapActivity;
import com.taltevo.android.vendor.modual.enterprisesettled.BuildingActivity;
import com.taltevo.android.vendor.modual.enterprisesettled.EnterpriseSettledBaseActivity;
import com.taltevo.android.vendor.modual.hackerspace.HackerSpaceActivity;
import com.taltevo.android.vendor.modual.newsfeed.NewsInDetailActivity;
import com.taltevo.android.vendor.modual.newsfeed.NewsListActivity;
import com.taltevo.android.vendor.modual.newsflash.NewsFlashListActivity;
import com.taltevo.android.vendor.modual.park.ParkActivity;
import com.taltevo.android.vendor.modual.park.vipparking.OrderDetailActivity;
import com.taltevo.android.vendor.modual.park.vipparking.ReserveActivity;
import com.taltevo.android.vendor.modual.resourcereservation.activity.ResourceReserveActivity;
import com.taltevo.android.vendor.modual.search.SearchActivity;
import com.taltevo.android.vendor.modual.vehiclerelease.VehicleReleaseActivity;
import com.taltevo.android.vendor.modual.workflow.FlowCaseDetailActivity;
import com.taltevo.android.vendor.modual.workflow.FlowCaseSimpleDetailActivity;
import com.taltevo.android.vendor.modual.workflow.MyTaskActivity;
import com.taltevo.android.vendor.modual.workflow.SearchFlowCaseActivity;

import java.util.Map;

/**
 * Holds only the static map() method and no fields, so it is used by calling
 * RouterMapping_application.map() rather than by creating instances.
 */
public final class RouterMapping_application {


    /**
     * Calls Router.map once per path, in the order written, and builds new ExtraTypes and invoker
     * objects on each call. Each inner brace block scopes its own transfer and extraTypes locals,
     * so the next block can declare the same names again.
     */
    public static final void map() {


        {
            // transfer is null here and in every block below, so setTransfer always receives null;
            // a route that needs a transfer map would have to build and pass a real Map in its own
            // block.
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // The class argument is null, so this route is served by the MethodInvoker. Its invoke
            // passes the caller's context and bundle unchanged to AdsPreloadService.preload, so
            // any reading of the bundle happens there. No typed keys are declared for this path.
            Router.map("internal/ads/preload", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    AdsPreloadService.preload(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // String.split on a name with no comma yields a one-element array, e.g.
            // "timeout".split(",") gives {"timeout"}. The comma-joined form lets several keys
            // share one setter call, as in later blocks.
            extraTypes.setIntExtra("timeout".split(","));
            extraTypes.setBooleanExtra("supportSkip".split(","));
            extraTypes.setByteExtra("action".split(","));

            // The poster path and its default variant are both handed this same ExtraTypes object,
            // so they carry identical int, boolean and byte key declarations.
            Router.map("internal/ads/poster", PosterAdsActivity.class, null, extraTypes);

            Router.map("internal/ads/poster/default", PosterAdsActivity.class, null, extraTypes);

        }
        {
            // Declares the same keys as the poster block but builds a separate ExtraTypes. A
            // change to one ad type's keys therefore has to be made in both blocks.
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            extraTypes.setIntExtra("timeout".split(","));
            extraTypes.setBooleanExtra("supportSkip".split(","));
            extraTypes.setByteExtra("action".split(","));

            // As with the poster routes, both video paths receive the one ExtraTypes built just
            // above.
            Router.map("internal/ads/video", VideoAdsActivity.class, null, extraTypes);

            Router.map("internal/ads/video/default", VideoAdsActivity.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // Class-based route: FragmentLaunch is the target with no invoker, and no typed keys
            // are declared beyond the null transfer.
            Router.map("internal/activity/fragmentlaunch", FragmentLaunch.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // "declareFlag" is the only key declared for browser/i and goes through setByteExtra;
            // browser/e below declares no keys.
            extraTypes.setByteExtra("declareFlag".split(","));

            // browser/i and browser/e both forward to UrlHandler but call different methods,
            // redirect here and open below, with the same context and bundle.
            Router.map("browser/i", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    UrlHandler.redirect(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            Router.map("browser/e", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    UrlHandler.open(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // The fragment is not passed as a class target; the invoker calls its static
            // actionActivity with the incoming context and bundle. The same pattern serves the
            // other fragment routes below.
            Router.map("enterprise/member-apply", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    EnterpriseMemberApplyHandleFragment.actionActivity(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // EnterpriseContactsView is reached through its static actionActivity, with no typed
            // keys declared.
            Router.map("enterprise/contact", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    EnterpriseContactsView.actionActivity(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // RouterByAction supplies the static handler for this route and the run of routes
            // after it; each invoker is a one-line forward of context and bundle.
            Router.map("action/none", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionNone(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // No typed keys are declared; only the null transfer is set before the invoker
            // forwards to actionUnsupport.
            Router.map("action/un-support", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionUnsupport(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // "launcher/app-store/more" is registered here with RouterByAction.actionMoreButton
            // and again further down with BusinessCategoryFragment.actionActivity. Which handler
            // serves the path rests on how Router.map treats a path it has already seen.
            Router.map("launcher/app-store/more", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionMoreButton(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // launcher/navigation forwards to RouterByAction.actionNavigation and declares no
            // typed keys.
            Router.map("launcher/navigation", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionNavigation(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // "userId" is passed to setLongExtra as the one-element array {"userId"}.
            extraTypes.setLongExtra("userId".split(","));

            Router.map("user/d", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionUserDetail(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // "familyId,inviterId".split(",") gives {"familyId","inviterId"}, so both keys are
            // declared long in one call.
            extraTypes.setLongExtra("familyId,inviterId".split(","));

            Router.map("family/d", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionFamilyDetails(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // group/d declares groupId and inviterId as long and "privateFlag" as byte. group/list
            // below declares the same name "privateFlag" through setIntExtra, so each route's
            // ExtraTypes sets the type of a shared key name on its own.
            extraTypes.setLongExtra("groupId,inviterId".split(","));
            extraTypes.setByteExtra("privateFlag".split(","));

            Router.map("group/d", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionGroupDetails(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // action/download declares no keys and forwards to RouterByAction.actionDownloadApp.
            Router.map("action/download", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionDownloadApp(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // Three long keys: forumId, topicId and activityId. activity/d further down declares
            // the same three for its class target.
            extraTypes.setLongExtra("forumId,topicId,activityId".split(","));

            Router.map("activity/check-in", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionActivityCheckIn(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // message/open-session declares three long keys, while message/send below declares
            // only "dstChannelId".
            extraTypes.setLongExtra("dstChannelId,srcChannelId,senderUid".split(","));

            Router.map("message/open-session", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionOpenSession(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            extraTypes.setLongExtra("dstChannelId".split(","));

            Router.map("message/send", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionSendMessage(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // One string is split into seven names: forumId, contentCategory, actionCategory,
            // organizationId, communityId, embeddedAppId and excludeCategories, all passed to
            // setLongExtra in one call. post/new spells its app key embedAppId, so the two routes
            // declare different key names.
            extraTypes.setLongExtra("forumId,contentCategory,actionCategory,organizationId,communityId,embeddedAppId,excludeCategories".split(","));

            Router.map("post/list-by-category", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionPostByCategory(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // action/dial and action/launch-intent declare no typed keys; only the null transfer
            // is set.
            Router.map("action/dial", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionPhoneCall(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            Router.map("action/launch-intent", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionLaunchIntent(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // service-alliance/main forwards to RouterByAction.actionServiceAlliance with no typed
            // keys.
            Router.map("service-alliance/main", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionServiceAlliance(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // Here "privateFlag" is int-typed, unlike the byte declaration under group/d.
            extraTypes.setIntExtra("privateFlag".split(","));

            Router.map("group/list", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionGroups(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // "clubType" is the only key for the public group list and is byte-typed.
            extraTypes.setByteExtra("clubType".split(","));

            Router.map("group/list-all-public", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionListPublicGroups(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // Four names from one split: isSupportSmart, isSupportQR, isSupportKeyShowing and
            // isHighlight. They go through setIntExtra, not setBooleanExtra as supportSkip does in
            // the ads blocks.
            extraTypes.setIntExtra("isSupportSmart,isSupportQR,isSupportKeyShowing,isHighlight".split(","));

            Router.map("access-control/main", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionAccessControl(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // "scope" is int here but byte under activity/list-by-tags, while "categoryId" is long
            // in both blocks.
            extraTypes.setIntExtra("scope".split(","));
            extraTypes.setLongExtra("categoryId".split(","));

            Router.map("activity/list-nearby", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionActivities(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // browser/nar goes to RouterByAction.actionOfflineWebApp, unlike browser/i and
            // browser/e, which go to UrlHandler.
            Router.map("browser/nar", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionOfflineWebApp(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // One long key, resourceTypeId, and three byte keys from
            // "pageType,communityFilterFlag,payMode".split(","), which gives
            // {"pageType","communityFilterFlag","payMode"}.
            extraTypes.setLongExtra("resourceTypeId".split(","));
            extraTypes.setByteExtra("pageType,communityFilterFlag,payMode".split(","));

            Router.map("resource-reservation/list", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionResourceReservation(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // activity/list-official declares only the long "categoryId"; that name is declared
            // long in every block that lists it.
            extraTypes.setLongExtra("categoryId".split(","));

            Router.map("activity/list-official", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionOfficialActivity(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // access/auth declares no keys and forwards to RouterByAction.actionNeedAuth.
            Router.map("access/auth", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionNeedAuth(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // The invoker forwards to RouterByAction.actionVehicleRelease. vehiclerelease/create
            // further down instead targets VehicleReleaseActivity directly as a class.
            Router.map("park-service/vehicle-release", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionVehicleRelease(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            extraTypes.setLongExtra("categoryId".split(","));
            // Five byte keys come from one split: scope, publishPrivilege, livePrivilege,
            // listStyle and style, alongside the long categoryId.
            extraTypes.setByteExtra("scope,publishPrivilege,livePrivilege,listStyle,style".split(","));

            Router.map("activity/list-by-tags", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionActivityByTags(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // access-control/remote declares no keys, unlike access-control/main above with its
            // four int keys.
            Router.map("access-control/remote", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionAccessRemote(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // approval/list declares no keys and forwards to RouterByAction.actionApprovalList.
            Router.map("approval/list", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionApprovalList(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // work-report/main declares no keys; its detail route below declares two long ids.
            Router.map("work-report/main", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionWorkReport(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // reportId and reportValId are both passed to setLongExtra.
            extraTypes.setLongExtra("reportId,reportValId".split(","));

            Router.map("work-report/details", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionWorkReportDetail(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // file-management/main declares no keys. The preview route below declares fileSize as
            // long and operationType as byte.
            Router.map("file-management/main", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionFileManager(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // Forwards to RouterByAction.actionEnterpriseNoticeMain; the detail route further down
            // calls EnterpriseNoticeDetailActivity directly.
            Router.map("enterprise-bulletin/main", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionEnterpriseNoticeMain(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // remind/main is the last route in this run handled by RouterByAction.
            Router.map("remind/main", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    RouterByAction.actionOARemindMain(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // Forwards to FamilyMemberApplyHandleFragment's static actionActivity, mirroring the
            // enterprise/member-apply route near the top.
            Router.map("family/member-apply", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    FamilyMemberApplyHandleFragment.actionActivity(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // Class target with forumId and topicId declared long; activity/d declares these plus
            // activityId.
            extraTypes.setLongExtra("forumId,topicId".split(","));

            Router.map("post/d", PostDetailActivity.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // Five long keys plus "visibleRegionType" as byte, so the region id and region type
            // use different setters.
            extraTypes.setLongExtra("forumId,actionCategory,contentCategory,visibleRegionId,embedAppId".split(","));
            extraTypes.setByteExtra("visibleRegionType".split(","));

            Router.map("post/new", PostEditorActivity.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // Each of the three group apply routes calls a different class: manager-apply goes to
            // GroupManagerApplyHandleFragment, member-apply to GroupMemberApplyApproveFragment and
            // invite-apply to GroupMemberApplyHandleFragment.
            Router.map("group/manager-apply", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    GroupManagerApplyHandleFragment.actionActivity(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            Router.map("group/member-apply", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    GroupMemberApplyApproveFragment.actionActivity(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            Router.map("group/invite-apply", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    GroupMemberApplyHandleFragment.actionActivity(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // conversation/open uses three setters in one block: type and intentFlag are int, id
            // is long, and back2main is boolean. The invoker calls
            // ConversationActivity.conversation rather than an actionActivity method.
            extraTypes.setIntExtra("type,intentFlag".split(","));
            extraTypes.setLongExtra("id".split(","));
            extraTypes.setBooleanExtra("back2main".split(","));

            Router.map("conversation/open", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    ConversationActivity.conversation(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // "activityId" is declared long and the invoker calls
            // ActivityAttachmentsActivity.actionActivity.
            extraTypes.setLongExtra("activityId".split(","));

            Router.map("activity/attachment", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    ActivityAttachmentsActivity.actionActivity(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            extraTypes.setLongExtra("forumId,topicId,activityId".split(","));

            // Class target with the same three long keys as activity/check-in.
            Router.map("activity/d", ActivityDetailActivity.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // activity/enroll-detail declares the same single long key as activity/attachment.
            extraTypes.setLongExtra("activityId".split(","));

            Router.map("activity/enroll-detail", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    ActivityEnrollDetailFragment.actionActivity(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // address/list declares no keys and forwards to AllAddressFragment.actionActivity.
            Router.map("address/list", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    AllAddressFragment.actionActivity(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // launcher/app-store uses AppManagementActivity as a class target. The "/more" path
            // that follows is the second registration of that path in this method.
            Router.map("launcher/app-store", AppManagementActivity.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // This path was first registered with RouterByAction.actionMoreButton; this block
            // registers it again with BusinessCategoryFragment.actionActivity.
            Router.map("launcher/app-store/more", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    BusinessCategoryFragment.actionActivity(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // Class target with no typed keys.
            Router.map("park-service/hot-line", HotlinesActivity.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // report/detail uses snake_case key names, target_id, feedback_type and target_type,
            // and these strings are what is declared.
            extraTypes.setLongExtra("target_id".split(","));
            extraTypes.setByteExtra("feedback_type,target_type".split(","));

            Router.map("report/detail", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    ReportActivity.actionActivity(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // ApprovalActivity is reached two ways: approval/create as a class target with
            // approvalId and sourceId, and form/create below through its static actionActivity
            // with sourceId and ownerId.
            extraTypes.setLongExtra("approvalId,sourceId".split(","));

            Router.map("approval/create", ApprovalActivity.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            extraTypes.setLongExtra("sourceId,ownerId".split(","));

            Router.map("form/create", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    ApprovalActivity.actionActivity(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // bulletinId is declared long and showType byte before the invoker calls
            // EnterpriseNoticeDetailActivity.actionActivity.
            extraTypes.setLongExtra("bulletinId".split(","));
            extraTypes.setByteExtra("showType".split(","));

            Router.map("enterprise-bulletin/detail", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    EnterpriseNoticeDetailActivity.actionActivity(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            extraTypes.setLongExtra("fileSize".split(","));
            extraTypes.setByteExtra("operationType".split(","));

            // This fragment's entry point is launcherFragment rather than actionActivity; it
            // receives the same context and bundle.
            Router.map("file-management/preview-details", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    FileManagerViewerFragment.launcherFragment(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            Router.map("attendance/punch", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    // attendance/punch declares no keys and forwards to
                    // PunchFragment.actionActivity.
                    PunchFragment.actionActivity(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // "type" is byte-typed here. The handler is the static
            // PunchUtils.actionpunchClockTool, called by that exact name.
            extraTypes.setByteExtra("type".split(","));

            Router.map("attendance/punchClockTool", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    PunchUtils.actionpunchClockTool(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // remind/create declares the long "remindId"; remind/share-detail below adds
            // remindUserId.
            extraTypes.setLongExtra("remindId".split(","));

            Router.map("remind/create", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    OARemindCreateActivity.actionActivity(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            extraTypes.setLongExtra("remindId,remindUserId".split(","));

            Router.map("remind/share-detail", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    OARemindShareDetailActivity.actionActivity(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // Class target with no typed keys.
            Router.map("park-service/wifi", WifiConnectActivity.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            Router.map("share/default", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    // share/default calls ShareActivity.action, a different entry name from the
                    // actionActivity used by most invoker routes.
                    ShareActivity.action(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // native/scan uses CaptureActivity as a class target with no keys.
            Router.map("native/scan", CaptureActivity.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // "versionCode" is declared long for association/main.
            extraTypes.setLongExtra("versionCode".split(","));

            Router.map("association/main", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    AssociationIndexFragment.actionActivity(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // ownerId and businessType are both declared long for attachment/detail.
            extraTypes.setLongExtra("ownerId,businessType".split(","));

            Router.map("attachment/detail", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    AttachmentListActivity.actionActivity(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // Class target with no typed keys.
            Router.map("attendance/approval", MyAttendanceApprovalActivity.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // bulletin/own-by-org forwards to BulletinManageFragment.actionActivity with no keys.
            Router.map("bulletin/own-by-org", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    BulletinManageFragment.actionActivity(context, bundle);
                }
            }, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // The exchange hall route declares categoryId as long, like the other park-service
            // list routes.
            extraTypes.setLongExtra("categoryId".split(","));

            Router.map("park-service/exchange-hall", CommunicationHallActivity.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // park-service/enterprises and community-map/main are class targets with no keys.
            Router.map("park-service/enterprises", CommunityEnterprisesActivity.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            Router.map("community-map/main", CommunityMapActivity.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // communityId and categoryId are declared long for the building list.
            extraTypes.setLongExtra("communityId,categoryId".split(","));

            Router.map("park-service/settle-building-list", BuildingActivity.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            extraTypes.setLongExtra("categoryId".split(","));

            Router.map("park-service/settle", EnterpriseSettledBaseActivity.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // Three long keys from "forumId,categoryId,parentId".split(","), plus "type" as byte,
            // which is the same type it has under attendance/punchClockTool.
            extraTypes.setLongExtra("forumId,categoryId,parentId".split(","));
            extraTypes.setByteExtra("type".split(","));

            Router.map("park-service/maker-zone", HackerSpaceActivity.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // Class target with no typed keys.
            Router.map("community-news/d", NewsInDetailActivity.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            extraTypes.setLongExtra("categoryId".split(","));

            // The news feed and newsflash routes each declare only the long categoryId, in
            // separate ExtraTypes objects.
            Router.map("park-service/news-feed", NewsListActivity.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            extraTypes.setLongExtra("categoryId".split(","));

            Router.map("park-service/newsflash", NewsFlashListActivity.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // resourceTypeId is declared long and searchCarFlag byte, and one ExtraTypes serves
            // both paths below.
            extraTypes.setLongExtra("resourceTypeId".split(","));
            extraTypes.setByteExtra("searchCarFlag".split(","));

            // parking/query and park-service/parking-recharge both target ParkActivity and receive
            // the same ExtraTypes object.
            Router.map("parking/query", ParkActivity.class, null, extraTypes);

            Router.map("park-service/parking-recharge", ParkActivity.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            extraTypes.setLongExtra("orderId".split(","));

            // This first "resource-reservation/detail" registration targets the
            // OrderDetailActivity imported from the vipparking package.
            Router.map("resource-reservation/detail", OrderDetailActivity.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            extraTypes.setLongExtra("rentalSiteID".split(","));

            // "rentalSiteID" is spelled with a capital ID here and under
            // resource-reservation/booking.
            Router.map("resource-reservation/booking-v2", ReserveActivity.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            extraTypes.setLongExtra("orderId".split(","));

            // The fully qualified name is needed because the simple name OrderDetailActivity is
            // already imported from the vipparking package. The path string is the same as the
            // block above, so which class it resolves to rests on Router.map's handling of a
            // repeated path.
            Router.map("resource-reservation/detail", com.taltevo.android.vendor.modual.resourcereservation.activity.OrderDetailActivity.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            extraTypes.setLongExtra("rentalSiteID".split(","));

            // booking-v2 targets ReserveActivity and booking targets ResourceReserveActivity, with
            // the same long key declared for each.
            Router.map("resource-reservation/booking", ResourceReserveActivity.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // search/main and vehiclerelease/create are class targets with no typed keys.
            Router.map("search/main", SearchActivity.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            Router.map("vehiclerelease/create", VehicleReleaseActivity.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // workflow/toDealDetail and workflow/detail declare the same flowCaseId and moduleId
            // keys but open different classes.
            extraTypes.setLongExtra("flowCaseId,moduleId".split(","));

            Router.map("workflow/toDealDetail", FlowCaseDetailActivity.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            extraTypes.setLongExtra("flowCaseId,moduleId".split(","));

            Router.map("workflow/detail", FlowCaseSimpleDetailActivity.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);

            // workflow/tasks declares no keys.
            Router.map("workflow/tasks", MyTaskActivity.class, null, extraTypes);

        }
        {
            Map<String,String> transfer = null;
            ExtraTypes extraTypes = new ExtraTypes();
            extraTypes.setTransfer(transfer);
            // workflow/search uses three setters: sourceType is int, module_id and organization_id
            // are long in snake_case (unlike organizationId in post/list-by-category), and
            // searchType is byte.
            extraTypes.setIntExtra("sourceType".split(","));
            extraTypes.setLongExtra("module_id,organization_id".split(","));
            extraTypes.setByteExtra("searchType".split(","));

            // The last route is served by an invoker calling SearchFlowCaseActivity.actionActivity
            // rather than by a class target, although the other workflow routes use class targets.
            Router.map("workflow/search", null, new MethodInvoker() {
                @Override
                public void invoke(Context context, Bundle bundle) {
                    SearchFlowCaseActivity.actionActivity(context, bundle);
                }
            }, extraTypes);

        }
    }
}
