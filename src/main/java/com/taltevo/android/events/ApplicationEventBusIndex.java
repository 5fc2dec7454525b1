/*
 * Gives the greenrobot EventBus a fixed table of subscriber classes, the handler methods each one
 * exposes, the event type each handler takes and, where set, the thread it runs on. A bus built
 * with this index can then look handlers up here instead of scanning each registering class for
 * annotated methods. The static block fills one shared map through putIndex once, when the class
 * is initialised. After that, getSubscriberInfo only reads the map, answering the bus's question
 * for one class at a time. Every entry is keyed by the exact subscriber class, and lookups never
 * fall through to a subclass or superclass.
 */
package com.taltevo.android.events;

import com.taltevo.android.ads.AdsCompletedEvent;
import com.taltevo.android.events.activity.CloseActivityEvent;
import com.taltevo.android.events.activity.HideActivityBtnEvent;
import com.taltevo.android.events.forum.NewPostEvent;
import com.taltevo.android.events.group.AddByGroupManagerEvent;
import com.taltevo.android.events.group.NewBroadcastEvent;
import com.taltevo.android.events.group.RevokedByGroupManagerEvent;
import com.taltevo.android.events.launchpad.LaunchpadUpdateEvent;
import com.taltevo.android.events.reservation.RecordUpdateEvent;
import com.taltevo.android.events.user.AuthChangedEvent;
import com.taltevo.android.events.user.LogoffEvent;
import com.taltevo.android.events.user.LogonEvent;
import com.taltevo.android.events.user.TouristJumpToLogonEvent;
import com.taltevo.android.events.user.UserPhoneChangedEvent;
import com.taltevo.android.events.webview.JsCallbackEvent;
import com.taltevo.android.events.webview.NetworkBlockedEvent;
import com.taltevo.android.events.webview.PageFinishedEvent;
import com.taltevo.android.events.webview.PageStartedEvent;
import com.taltevo.android.events.webview.ProgressChangedEvent;
import com.taltevo.android.events.webview.ReceivedErrorEvent;
import com.taltevo.android.events.webview.ReceivedTitleEvent;
import com.taltevo.android.events.webview.VisitedHistoryUpdateEvent;
import com.taltevo.android.events.webview.WebViewChooseFileResultEvent;
import com.taltevo.android.forum.DeleteForumTopicEvent;
import com.taltevo.android.forum.PollSucEvent;
import com.taltevo.android.group.event.ClubLaunchpadShowEvent;
import com.taltevo.android.group.event.FinishClubEvent;
import com.taltevo.android.group.event.FinishMemberEvent;
import com.taltevo.android.group.event.RefreshClubEvent;
import com.taltevo.android.group.event.RefreshClubMemberEvent;
import com.taltevo.android.group.event.UpdateLoadingStateEvent;
import com.taltevo.android.modual.activity.event.ActivityDetailInputEvent;
import com.taltevo.android.modual.activity.event.CancelSignUpEvent;
import com.taltevo.android.modual.activity.event.UpdateActivityDTOEvent;
import com.taltevo.android.modual.activity.event.UpdateActivityDetailFloatingActionButtonEvent;
import com.taltevo.android.modual.activity.event.UpdateCommentCountEvent;
import com.taltevo.android.modual.address.model.Address;
import com.taltevo.android.modual.auth.enterpriseauth2.event.EnterpriseAuthFinishEvent;
import com.taltevo.android.modual.launchpad.event.StatisticsEvent;
import com.taltevo.android.oa.approval.event.ApprovalUnReadCountChangeEvent;
import com.taltevo.android.oa.approval.event.AttachmentUploadSuccessEvent;
import com.taltevo.android.oa.punch.event.PunchDayStatusEvent;
import com.taltevo.android.oa.punch.event.PunchMonthStatusEvent;
import com.taltevo.android.oa.remind.event.OARemindCategoryChangedEvent;
import com.taltevo.android.oa.remind.event.OARemindSortEvent;
import com.taltevo.android.oa.workreport.event.WorkReportDelectedEvent;
import com.taltevo.android.oa.workreport.event.WorkReportUnReadCountChangeEvent;
import com.taltevo.android.oa.workreport.event.WorkReportUpdateUnReadCountEvent;
import com.taltevo.android.oa.workreport.event.WorkReportWriteReportEvent;
import com.taltevo.android.pay.PaymentNotifyEvent;
import com.taltevo.android.scan.logon.LogonSucByScanEvent;
import com.taltevo.android.scan.logon.ScanLogonIdSucEvent;
import com.taltevo.android.scan.upload.ScanUploadIdSucEvent;
import com.taltevo.android.scan.upload.SyncFileCompleteEvent;
import com.taltevo.android.sdk.widget.dialog.model.ShareEvent;
import com.taltevo.android.support.qrcode.CheckBarcodeResultEvent;
import com.taltevo.android.vendor.modual.enterprisesettled.event.RefreshRecordsEvent;
import com.taltevo.android.vendor.modual.park.apply.event.CategoryLoadedEvent;
import com.taltevo.android.vendor.modual.park.apply.event.GetBrandEvent;
import com.taltevo.android.vendor.modual.park.apply.event.SelectCategoryEvent;
import com.taltevo.android.vendor.modual.park.apply.event.SubCategoryLoadedEvent;
import com.taltevo.android.vendor.modual.park.event.RefreshVIPOrderEvent;
import com.taltevo.android.vendor.modual.park.event.RefreshVehicleEvent;
import com.taltevo.android.vendor.modual.workflow.event.WorkflowEvent;
import com.taltevo.android.vendor.modual.workflow.model.ChoosenStaffData;
import com.taltevo.android.vendor.modual.workflow.model.EventSelectionData;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Implements the library's SubscriberInfoIndex contract. The bus calls getSubscriberInfo with a
 * class and treats a null answer as "not indexed here". Nothing in this class holds per-instance
 * state, so any number of instances share the same static table.
 */
public class ApplicationEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the subscriber's Class object, so two classes with the same simple name in
     * different packages get separate entries. The resourcereservation and vipparking
     * OrderConfirmActivity and OrderDetailActivity pairs are examples. The map is written only
     * inside this class's static initialiser and is read-only afterwards in the code shown.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // A plain HashMap is enough because all writes happen during class initialisation, before
        // any instance can call getSubscriberInfo. The order of the putIndex calls below has no
        // effect on lookups.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The boolean after the class is the library's shouldCheckSuperclass argument, and every
        // entry here passes true. Each SubscriberMethodInfo names a handler and its single
        // event-parameter type. The bus resolves that method on the subscriber class by name and
        // parameter type when the class registers. Renaming a handler or changing its parameter
        // without editing this entry breaks registration for the class.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.forum.fragment.PostShotsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNewPostEvent", NewPostEvent.class, ThreadMode.MAIN),
        }));

        // Two handlers on one class, each bound to a different group-manager event type. An event
        // of either type reaches only the matching method.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.message.conversation.Console.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRevokedByGroupManagerEvent", RevokedByGroupManagerEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAddByGroupManagerEvent", AddByGroupManagerEvent.class, ThreadMode.MAIN),
        }));

        // Attachment upload success is also indexed for ApprovalActivity further down. A single
        // post of AttachmentUploadSuccessEvent therefore reaches whichever of the two is
        // registered at that moment.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.oa.workreport.fragment.WorkReportWriteReportFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAttachmentUploadSuccess", AttachmentUploadSuccessEvent.class, ThreadMode.MAIN),
        }));

        // One of many subscribers to PaymentNotifyEvent across the payment screens. Every
        // registered instance of any of these classes receives each posted payment notification,
        // so handlers must tell for themselves whether a notification concerns them.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.vendor.modual.workflow.independent.listener.OnReservationWorkflowButtonListener.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPaymentNotifyEvent", PaymentNotifyEvent.class, ThreadMode.MAIN),
        }));

        // GetBrandEvent has only this subscriber in the table. If ApplyCardActivity is not
        // registered when the event is posted, no indexed handler receives it.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.vendor.modual.park.apply.ApplyCardActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onGetBrandEvent", GetBrandEvent.class, ThreadMode.MAIN),
        }));

        // Keyed by the resourcereservation package's OrderDetailActivity, which is distinct from
        // the vipparking OrderDetailActivity entry near the end. The two never overwrite each
        // other in the map.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.vendor.modual.resourcereservation.activity.OrderDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPaymentNotifyEvent", PaymentNotifyEvent.class, ThreadMode.MAIN),
        }));

        // SelectCategoryEvent is indexed only for this fragment, while the category-loaded events
        // below go to BrandCategoryActivity.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.vendor.modual.park.apply.fragment.SubCategoryFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSelectCategoryEvent", SelectCategoryEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.taltevo.android.vendor.modual.park.recharge.CardRechargeActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPaymentNotifyEvent", PaymentNotifyEvent.class, ThreadMode.MAIN),
        }));

        // The sort event and the category-changed event each reach this activity.
        // OARemindCategoryManagerActivity also subscribes to the sort event and
        // OARemindCreateActivity to the category event, so one post can update several of these
        // screens at once.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.oa.remind.activity.OARemindMainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onOARemindSortEvent", OARemindSortEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOARemindCategoryChangedEvent", OARemindCategoryChangedEvent.class, ThreadMode.MAIN),
        }));

        // The handler name does not follow the event type's name. The bus matches on the string
        // onLogonByTokenSuccess together with the AuthChangedEvent parameter, so both must match
        // the fragment's declared method exactly.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.user.account.DataInitialFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogonByTokenSuccess", AuthChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.taltevo.android.modual.activity.fragment.EvaluateFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onActivityDetailInputEvent", ActivityDetailInputEvent.class, ThreadMode.MAIN),
        }));

        // ApprovalMainActivity subscribes to the same unread-count event, so a change in the count
        // is seen by both screens if they are registered.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.oa.approval.fragment.MyApprovalTaskFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onApprovalUnReadCountChangedEvent", ApprovalUnReadCountChangeEvent.class, ThreadMode.MAIN),
        }));

        // Both handlers share the name onEvent. They are told apart only by their parameter type,
        // so each SubscriberMethodInfo resolves a different overload. No ThreadMode is given here,
        // and the library's two-argument constructor then uses POSTING. The handler runs on
        // whatever thread posted the event, not necessarily the main thread.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.group.SearchClubActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshClubMemberEvent.class),
            new SubscriberMethodInfo("onEvent", FinishMemberEvent.class),
        }));

        // EnterpriseAuthFinishEvent fans out to several enterprise-auth fragments and activities,
        // as well as SignUpSuccessFragment. Each registered one gets the same event, so the
        // auth-flow screens can all react to one finish signal.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.modual.auth.enterpriseauth2.fragment.EnterpriseChooserFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEnterpriseAuthFinishEvent", EnterpriseAuthFinishEvent.class, ThreadMode.MAIN),
        }));

        // Two handlers on this activity for the top-level and sub-level category load results.
        // Each event type routes only to its own method.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.vendor.modual.park.apply.BrandCategoryActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onCategoryLoadedEvent", CategoryLoadedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSubCategoryLoadedEvent", SubCategoryLoadedEvent.class, ThreadMode.MAIN),
        }));

        // The event type here is EventSelectionData, a class from a model package rather than an
        // event package. Any posted instance of it reaches this handler. Without a ThreadMode,
        // delivery happens on the posting thread.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.vendor.modual.workflow.FireButtonActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventSelectionData.class),
        }));

        // NewPostEvent has the widest fan-out in the table, reaching forum, club, activity,
        // launchpad and main-screen fragments and views. Each one registered at posting time
        // receives it on the main thread.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.forum.activity.FeedbackActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNewPostEvent", NewPostEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.taltevo.android.modual.auth.enterpriseauth2.fragment.EnterpriseAuthAccFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEnterpriseAuthFinishEvent", EnterpriseAuthFinishEvent.class, ThreadMode.MAIN),
        }));

        // RefreshRecordsEvent is indexed only for ShowingsRecordActivity.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.vendor.modual.enterprisesettled.ShowingsRecordActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRefreshRecordsEvent", RefreshRecordsEvent.class, ThreadMode.MAIN),
        }));

        // Two onEvent overloads, distinguished by FinishClubEvent and RefreshClubEvent. Unlike the
        // member-list entries, both are delivered on the main thread.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.group.MyClubActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", FinishClubEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshClubEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.taltevo.android.oa.approval.activity.ApprovalActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAttachmentUploadSuccess", AttachmentUploadSuccessEvent.class, ThreadMode.MAIN),
        }));

        // Same payment event as the other recharge and order screens. It is delivered on the main
        // thread, so the handler may touch views directly.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.vendor.modual.park.tempcard.TempCardRechargeActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPaymentNotifyEvent", PaymentNotifyEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.taltevo.android.modual.bill.EnterPayAmountFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPaymentNotifyEvent", PaymentNotifyEvent.class, ThreadMode.MAIN),
        }));

        // RecordUpdateEvent has only this fragment as a subscriber.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.vendor.modual.resourcereservation.fragment.OrderRecordFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRecordUpdateEvent", RecordUpdateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.taltevo.android.user.account.SignUpSuccessFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEnterpriseAuthFinishEvent", EnterpriseAuthFinishEvent.class, ThreadMode.MAIN),
        }));

        // The two work-report events share this fragment. WorkReportDelectedEvent is used under
        // that name, and WorkReportReporterListFragment below also subscribes to it.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.oa.workreport.fragment.WorkReportReciverListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onWorkReportDelectedEvent", WorkReportDelectedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onWorkReportUpdateUnReadCountEvent", WorkReportUpdateUnReadCountEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.taltevo.android.modual.auth.enterpriseauth2.fragment.AuthEmailSendedFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEnterpriseAuthFinishEvent", EnterpriseAuthFinishEvent.class, ThreadMode.MAIN),
        }));

        // Keyed by LaunchPadBaseView itself. A subclass that registers is not found under its own
        // key. Because the entry passes true, the bus can continue to this class while walking the
        // registering class's hierarchy.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.modual.launchpad.view.LaunchPadBaseView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLaunchpadUpdateEvent", LaunchpadUpdateEvent.class, ThreadMode.MAIN),
        }));

        // The largest entry in this table at eight handlers, each with a distinct event type and
        // main-thread delivery. If a handler is removed from the activity, its line here must go
        // too, or registration fails when the method cannot be found.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.modual.activity.activity.ActivityDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUpdateCommentCountEvent", UpdateCommentCountEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPageCloseEvent", CloseActivityEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onHideBtnEvent", HideActivityBtnEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUpdateActivityDetailFloatingActionButtonEvent", UpdateActivityDetailFloatingActionButtonEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCancelSignUpEvent", CancelSignUpEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPaymentNotifyEvent", PaymentNotifyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUpdateActivityDTOEvent", UpdateActivityDTOEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onShareEvent", ShareEvent.class, ThreadMode.MAIN),
        }));

        // SyncFileCompleteEvent is shared with PcUploadStepActivity below. A completed sync
        // therefore reaches both upload screens if they are registered.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.scan.upload.FileUploadActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSyncFileCompleteEvent", SyncFileCompleteEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.taltevo.android.vendor.modual.park.workflow.PaymentConfirmActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPaymentNotifyEvent", PaymentNotifyEvent.class, ThreadMode.MAIN),
        }));

        // RefreshVehicleEvent has only ParkActivity as a subscriber.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.vendor.modual.park.ParkActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRefreshVehicleEvent", RefreshVehicleEvent.class, ThreadMode.MAIN),
        }));

        // NewBroadcastEvent reaches this activity and ClubDetailActivity.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.group.BroadcastActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNewBroadcastEvent", NewBroadcastEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.taltevo.android.oa.remind.activity.OARemindCreateActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onOARemindCategoryChangedEvent", OARemindCategoryChangedEvent.class, ThreadMode.MAIN),
        }));

        // Mixes an onEvent overload for RefreshClubEvent with a separately named NewPostEvent
        // handler. Each is resolved by its own name and type pair.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.group.ClubFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshClubEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNewPostEvent", NewPostEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.taltevo.android.group.ClubSettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", FinishClubEvent.class, ThreadMode.MAIN),
        }));

        // Four handlers: two named, and two onEvent overloads for the finish and refresh club
        // events. Posting FinishClubEvent also reaches MyClubActivity and ClubSettingActivity if
        // they are registered.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.group.ClubDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNewBroadcastEvent", NewBroadcastEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNewPostEvent", NewPostEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", FinishClubEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshClubEvent.class, ThreadMode.MAIN),
        }));

        // LogonEvent goes to this activity, LogonActivity and ClubTabFragment. ClubTabFragment
        // receives it through an onEvent overload rather than onLogonEvent.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.vendor.main.AppGuidanceActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogonEvent", LogonEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.taltevo.android.vendor.modual.park.vipparking.VIPReserveFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRefreshVIPOrderEvent", RefreshVIPOrderEvent.class, ThreadMode.MAIN),
        }));

        // ShareEvent is also handled by ActivityDetailActivity and PostWebDetailActivity. Any
        // registered one of them receives a posted share event, regardless of which screen started
        // the share.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.forum.activity.PostDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onShareEvent", ShareEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", PollSucEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.taltevo.android.user.profile.MyProfileEditorActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserPhoneChangedEvent", UserPhoneChangedEvent.class, ThreadMode.MAIN),
        }));

        // WorkflowEvent is indexed only for this detail activity.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.vendor.modual.workflow.FlowCaseDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onWorkflowEvent", WorkflowEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.taltevo.android.oa.approval.activity.ApprovalMainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onApprovalUnReadCountChangedEvent", ApprovalUnReadCountChangeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.taltevo.android.forum.fragment.ForumFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNewPostEvent", NewPostEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.taltevo.android.modual.activity.fragment.OfficialActivitesFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNewPostEvent", NewPostEvent.class, ThreadMode.MAIN),
        }));

        // Keyed by BaseFragmentActivity. A subclass that registers gets this AuthChangedEvent
        // handler only if the bus walks up to this class, which the true flag allows. It is not
        // matched through the subclass's own key.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.base.BaseFragmentActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAuthStatusChangedEvent", AuthChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.taltevo.android.vendor.modual.resourcereservation.activity.OrderConfirmActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPaymentNotifyEvent", PaymentNotifyEvent.class, ThreadMode.MAIN),
        }));

        // Three onEvent overloads on one fragment, separated only by the event types
        // ClubLaunchpadShowEvent, UpdateLoadingStateEvent and LogonEvent.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.group.ClubTabFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ClubLaunchpadShowEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", UpdateLoadingStateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", LogonEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.taltevo.android.user.account.LogonActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogonEvent", LogonEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.taltevo.android.forum.fragment.PostShotsInCategoryFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNewPostEvent", NewPostEvent.class, ThreadMode.MAIN),
        }));

        // The handler name starts with a capital O. Method lookup is case-sensitive, so the string
        // must equal the controller's declared method name exactly as written here.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.modual.launchpad.LaunchPadLayoutController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("OnStatisticsEvent", StatisticsEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.taltevo.android.oa.workreport.activity.WorkReportDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onWorkReportWriteReport", WorkReportWriteReportEvent.class, ThreadMode.MAIN),
        }));

        // Handles only the unread-count change. WorkReportReciverListFragment instead takes
        // WorkReportUpdateUnReadCountEvent, which is a different type, so a post of one does not
        // reach the other's handler.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.oa.workreport.activity.WorkReportMainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onWorkReportUnReadCountChangedEvent", WorkReportUnReadCountChangeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.taltevo.android.vendor.main.fragment.ActivitiesFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNewPostEvent", NewPostEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.taltevo.android.modual.activity.activity.ActivityConfirmSignUpActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPaymentNotifyEvent", PaymentNotifyEvent.class, ThreadMode.MAIN),
        }));

        // DeleteForumTopicEvent reaches this activity and SearchCategoryListActivity through
        // onEvent. Both are delivered on the main thread.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.vendor.modual.search.SearchDetailsListActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", DeleteForumTopicEvent.class, ThreadMode.MAIN),
        }));

        // The month and day punch status events both land in this fragment, each through its own
        // named handler.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.oa.punch.fragment.PunchLogFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPunchMonthStatusEvent", PunchMonthStatusEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPunchDayStatusEvent", PunchDayStatusEvent.class, ThreadMode.MAIN),
        }));

        // AppVersionCheckerEvent is also subscribed by MainActivity. A version-check result is
        // seen by both the settings screen and the main screen if they are registered.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.vendor.main.fragment.SettingsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAppVersionCheckerEvent", AppVersionCheckerEvent.class, ThreadMode.MAIN),
        }));

        // Keyed by the vipparking OrderConfirmActivity class, separate from the
        // resourcereservation one earlier. Both receive PaymentNotifyEvent.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.vendor.modual.park.vipparking.OrderConfirmActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPaymentNotifyEvent", PaymentNotifyEvent.class, ThreadMode.MAIN),
        }));

        // Same pair of onEvent overloads as SearchClubActivity, with no ThreadMode, so both run on
        // the posting thread. A post from a background thread reaches these handlers on that
        // background thread.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.group.MemberActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshClubMemberEvent.class),
            new SubscriberMethodInfo("onEvent", FinishMemberEvent.class),
        }));

        // Nine handlers covering page start and finish, errors, JavaScript callbacks, file
        // choosing, history, progress, blocked network and title. All run on the main thread.
        // Every registered WebViewFragment instance receives each of these posts, so a handler
        // that must react only to its own page has to filter inside the fragment.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.browser.ui.WebViewFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPageStarted", PageStartedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPageFinished", PageFinishedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onReceivedError", ReceivedErrorEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onJsCallbackEvent", JsCallbackEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onChooseFileResultEvent", WebViewChooseFileResultEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVisitedHistoryUpdate", VisitedHistoryUpdateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onProgressChanged", ProgressChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNetworkBlocked", NetworkBlockedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onReceivedTitle", ReceivedTitleEvent.class, ThreadMode.MAIN),
        }));

        // Only RefreshClubEvent, without a ThreadMode, so this fragment's handler runs on the
        // posting thread.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.group.AllClubFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshClubEvent.class),
        }));

        // The event type is Address, a model class. Posting any Address object reaches this
        // handler on the main thread.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.modual.activity.activity.AddActivityActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAddressEvent", Address.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.taltevo.android.oa.workreport.fragment.WorkReportReporterListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onWorkReportDelectedEvent", WorkReportDelectedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onWorkReportWriteReportEvent", WorkReportWriteReportEvent.class, ThreadMode.MAIN),
        }));

        // The scan-logon flow uses two events, one for a scanned logon id and one for a logon
        // completed by scan. Each is routed to its own handler here.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.scan.logon.PcLogonStepActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onScanLogonIdSucEvent", ScanLogonIdSucEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogonSucByScanEvent", LogonSucByScanEvent.class, ThreadMode.MAIN),
        }));

        // Holds the upload-side counterparts: a scanned upload id, plus the file-sync completion
        // that FileUploadActivity also receives.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.scan.upload.PcUploadStepActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSyncFileCompleteEvent", SyncFileCompleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onScanUploadIdSucEvent", ScanUploadIdSucEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.taltevo.android.modual.launchpad.view.PostListView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNewPostEvent", NewPostEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.taltevo.android.vendor.modual.search.SearchCategoryListActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", DeleteForumTopicEvent.class, ThreadMode.MAIN),
        }));

        // Four handlers on the main activity covering ads completion, log-off, a tourist jump to
        // logon, and the version-check result it shares with SettingsFragment.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.vendor.main.MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAdsCompletedEvent", AdsCompletedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogoffEvent", LogoffEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onTouristJumpToLogon", TouristJumpToLogonEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAppVersionCheckerEvent", AppVersionCheckerEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.taltevo.android.forum.activity.PostWebDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onShareEvent", ShareEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.taltevo.android.modual.auth.enterpriseauth2.fragment.EnterpriseAuthVerifyingFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEnterpriseAuthFinishEvent", EnterpriseAuthFinishEvent.class, ThreadMode.MAIN),
        }));

        // ChoosenStaffData is a model type used directly as the event, with delivery on the
        // posting thread because no ThreadMode is given.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.vendor.modual.workflow.NextSectionHandllerActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ChoosenStaffData.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.taltevo.android.vendor.main.fragment.InfoFlowFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNewPostEvent", NewPostEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.taltevo.android.vendor.modual.park.vipparking.OrderDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPaymentNotifyEvent", PaymentNotifyEvent.class, ThreadMode.MAIN),
        }));

        // Another PaymentNotifyEvent subscriber. Card renewal and card recharge are separate
        // classes, and each handles the same notification independently.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.vendor.modual.park.recharge.CardRenewalActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPaymentNotifyEvent", PaymentNotifyEvent.class, ThreadMode.MAIN),
        }));

        // Subscribes only to the sort event, while OARemindMainActivity takes both the sort and
        // the category events.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.oa.remind.activity.OARemindCategoryManagerActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onOARemindSortEvent", OARemindSortEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.taltevo.android.modual.auth.enterpriseauth2.EnterpriseAuthByEmailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEnterpriseAuthFinishEvent", EnterpriseAuthFinishEvent.class, ThreadMode.MAIN),
        }));

        // CheckBarcodeResultEvent has a single subscriber, CaptureActivity.
        putIndex(new SimpleSubscriberInfo(com.taltevo.android.support.qrcode.CaptureActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onCheckBarcodeResultEvent", CheckBarcodeResultEvent.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Stores an entry under the class returned by getSubscriberClass. Putting a second entry for
     * the same class would silently replace the first, because HashMap.put overwrites.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * Returns the entry registered for exactly this class, or null when the class has no entry
     * here. For a null answer the bus falls back to its own method discovery for that class level.
     * A class inherits nothing from its superclass's entry through this lookup.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Exact-key lookup. Passing a subclass of an indexed class, or null, yields null here,
        // since HashMap accepts a null key but none is stored.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        // Both branches return what the map gave: the entry when one exists, null otherwise.
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
