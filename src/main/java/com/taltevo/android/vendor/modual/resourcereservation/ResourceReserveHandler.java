/*
 * Builds and sends the reservation module's REST calls, and routes their results to a subclass.
 * Each request method fills a command object, wraps it in the matching request class, tags the
 * request with a numeric id, registers this handler as its callback and passes it to the inherited
 * call(). loadSiteDataFromRemote picks one of eight availability queries from the auto-assign flag
 * and the rental period type. Other methods book, add items or using info, fetch, cancel or delete
 * bills, list sites and communities, and load order detail or cancel tips. Several methods choose
 * between a plain and a V2 request from the current payment platform code. Responses return
 * through the RestCallback methods, which forward to onComplete, onError and the abstract
 * onStateChanged.
 */
package com.taltevo.android.vendor.modual.resourcereservation;

import android.app.Activity;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.namespace.ListCommunityByNamespaceRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.resourcereservation.rest.AddRentalBillRequest;
import com.taltevo.android.vendor.modual.resourcereservation.rest.AddRentalItemBillRequest;
import com.taltevo.android.vendor.modual.resourcereservation.rest.AddRentalItemBillV2Request;
import com.taltevo.android.vendor.modual.park.rest.AddRentalOrderUsingInfoRequest;
import com.taltevo.android.vendor.modual.park.rest.AddRentalOrderUsingInfoV2Request;
import com.taltevo.android.vendor.modual.resourcereservation.rest.CancelRentalBillRequest;
import com.taltevo.android.vendor.modual.resourcereservation.rest.DeleteRentalBillRequest;
import com.taltevo.android.vendor.modual.resourcereservation.rest.FindAutoAssignRentalSiteDayStatusRequest;
import com.taltevo.android.vendor.modual.resourcereservation.rest.FindAutoAssignRentalSiteMonthStatusByWeekRequest;
import com.taltevo.android.vendor.modual.resourcereservation.rest.FindAutoAssignRentalSiteMonthStatusRequest;
import com.taltevo.android.vendor.modual.resourcereservation.rest.FindAutoAssignRentalSiteYearStatusRequest;
import com.taltevo.android.vendor.modual.resourcereservation.rest.FindRentalBillsRequest;
import com.taltevo.android.vendor.modual.resourcereservation.rest.FindRentalSiteByIdRequest;
import com.taltevo.android.vendor.modual.resourcereservation.rest.FindRentalSiteItemsAndAttachmentsRequest;
import com.taltevo.android.vendor.modual.resourcereservation.rest.FindRentalSiteMonthStatusByWeekRequest;
import com.taltevo.android.vendor.modual.resourcereservation.rest.FindRentalSiteMonthStatusRequest;
import com.taltevo.android.vendor.modual.resourcereservation.rest.FindRentalSiteWeekStatusRequest;
import com.taltevo.android.vendor.modual.resourcereservation.rest.FindRentalSiteYearStatusRequest;
import com.taltevo.android.vendor.modual.park.rest.GetCancelOrderTipRequest;
import com.taltevo.android.vendor.modual.resourcereservation.rest.GetRentalBillRequest;
import com.taltevo.android.vendor.modual.park.rest.GetRentalOrderDetailRequest;
import com.taltevo.android.vendor.modual.resourcereservation.rest.RentalFindRentalSitesRequest;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.namespace.ListCommunityByNamespaceCommand;
import com.taltevo.rest.rentalv2.AddRentalBillCommand;
import com.taltevo.rest.rentalv2.AddRentalBillItemCommand;
import com.taltevo.rest.rentalv2.AddRentalOrderUsingInfoCommand;
import com.taltevo.rest.rentalv2.AttachmentDTO;
import com.taltevo.rest.rentalv2.CancelRentalBillCommand;
import com.taltevo.rest.rentalv2.DeleteRentalBillCommand;
import com.taltevo.rest.rentalv2.FindAutoAssignRentalSiteDayStatusCommand;
import com.taltevo.rest.rentalv2.FindAutoAssignRentalSiteMonthStatusByWeekCommand;
import com.taltevo.rest.rentalv2.FindAutoAssignRentalSiteMonthStatusCommand;
import com.taltevo.rest.rentalv2.FindAutoAssignRentalSiteYearStatusCommand;
import com.taltevo.rest.rentalv2.FindRentalBillsCommand;
import com.taltevo.rest.rentalv2.FindRentalSiteByIdCommand;
import com.taltevo.rest.rentalv2.FindRentalSiteItemsAndAttachmentsCommand;
import com.taltevo.rest.rentalv2.FindRentalSiteMonthStatusByWeekCommand;
import com.taltevo.rest.rentalv2.FindRentalSiteMonthStatusCommand;
import com.taltevo.rest.rentalv2.FindRentalSiteWeekStatusCommand;
import com.taltevo.rest.rentalv2.FindRentalSiteYearStatusCommand;
import com.taltevo.rest.rentalv2.FindRentalSitesCommand;
import com.taltevo.rest.rentalv2.GetCancelOrderTipCommand;
import com.taltevo.rest.rentalv2.GetRentalOrderDetailCommand;
import com.taltevo.rest.rentalv2.RentalBillDTO;
import com.taltevo.rest.rentalv2.RentalBillRuleDTO;
import com.taltevo.rest.rentalv2.RentalType;
import com.taltevo.rest.rentalv2.SiteItemDTO;
import com.taltevo.rest.rentalv2.admin.GetRentalBillCommand;
import com.taltevo.rest.techpark.rental.RentalOwnerType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Abstract because onStateChanged must come from a subclass. The same handler instance is the
 * callback for every request it sends, so the numeric id set on each request is what tells one
 * operation's response from another's.
 */
public abstract class ResourceReserveHandler extends RequestHandler implements RestCallback {

    /**
     * Kept so every request can be built against the same Activity, and so the account can be read
     * from LocalPreferences. It is never reassigned after construction.
     */
    private final Activity mContext;

    /**
     * The Activity goes both to RequestHandler and to mContext, so the requests and the inherited
     * call() work with the same context.
     */
    protected ResourceReserveHandler(Activity context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Dispatches on the pair (autoAssign, rentalType) to exactly one status query, each sent with
     * the current scene token. For example, autoAssign equal to the FALSE code with rentalType
     * DAY, HALFDAY or THREETIMEADAY sends the month status request with id 8, while the TRUE code
     * with HOUR sends the auto-assign day status request with id 7. If autoAssign matches neither
     * flag code, or the rental type is not covered, nothing is sent and no callback follows. When
     * autoAssign does match a flag, rentalType must be non-null because byteValue() is called on
     * it.
     */
    public void loadSiteDataFromRemote(Byte autoAssign, Byte rentalType, Long rentalSiteId, Long ruleDate, String packageName, Byte priceType, String resourceType) {
        // Manual assignment with hourly rental asks for a week of per-hour status (id 6).
        if (TrueOrFalseFlag.FALSE.getCode().equals(autoAssign) && rentalType.byteValue() == RentalType.HOUR.getCode()) {
            findRentalSiteWeekStatus(rentalType, rentalSiteId, ruleDate, SceneHelper.getToken(), packageName, priceType, resourceType);
        } else if (TrueOrFalseFlag.FALSE.getCode().equals(autoAssign) && (rentalType.byteValue() == RentalType.DAY.getCode() || rentalType.byteValue() == RentalType.HALFDAY.getCode() || rentalType.byteValue() == RentalType.THREETIMEADAY.getCode())) {
            findRentalSiteMonthStatus(rentalType, rentalSiteId, ruleDate, SceneHelper.getToken(), packageName, priceType, resourceType);
        } else if (TrueOrFalseFlag.TRUE.getCode().equals(autoAssign) && rentalType.byteValue() == RentalType.HOUR.getCode()) {
            findAutoAssignRentalSiteDayStatus(rentalType, rentalSiteId, ruleDate, SceneHelper.getToken(), packageName, priceType, resourceType);
        } else if (TrueOrFalseFlag.TRUE.getCode().equals(autoAssign) && (rentalType.byteValue() == RentalType.DAY.getCode() || rentalType.byteValue() == RentalType.HALFDAY.getCode() || rentalType.byteValue() == RentalType.THREETIMEADAY.getCode())) {
            findAutoAssignRentalSiteMonthStatus(rentalType, rentalSiteId, ruleDate, SceneHelper.getToken(), packageName, priceType, resourceType);
        } else if (TrueOrFalseFlag.TRUE.getCode().equals(autoAssign) && rentalType.byteValue() == RentalType.MONTH.getCode()) {
            findAutoAssignRentalSiteYearStatus(rentalType, rentalSiteId, ruleDate, SceneHelper.getToken(), packageName, priceType, resourceType);
        } else if (TrueOrFalseFlag.FALSE.getCode().equals(autoAssign) && rentalType.byteValue() == RentalType.MONTH.getCode()) {
            findRentalSiteYearStatus(rentalType, rentalSiteId, ruleDate, SceneHelper.getToken(), packageName, priceType, resourceType);
        } else if (TrueOrFalseFlag.TRUE.getCode().equals(autoAssign) && rentalType.byteValue() == RentalType.WEEK.getCode()) {
            findAutoAssignRentalSiteMonthStatusByWeek(rentalType, rentalSiteId, ruleDate, SceneHelper.getToken(), packageName, priceType, resourceType);
        } else if (TrueOrFalseFlag.FALSE.getCode().equals(autoAssign) && rentalType.byteValue() == RentalType.WEEK.getCode()) {
            findRentalSiteMonthStatusByWeek(rentalType, rentalSiteId, ruleDate, SceneHelper.getToken(), packageName, priceType, resourceType);
        }
    }

    /**
     * 场所按小时一周状态
     */
    private void findRentalSiteWeekStatus(Byte rentalType, Long rentalSiteId, Long ruleDate, String sceneToken, String packageName, Byte priceType, String resourceType) {
        // packageName is sent only when non-empty and priceType only when non-null, so an absent
        // value leaves the command field unset rather than blank. resourceType is set even when
        // null. The other status builders below follow the same pattern.
        FindRentalSiteWeekStatusCommand cmd = new FindRentalSiteWeekStatusCommand();
        cmd.setRentalType(rentalType);
        cmd.setSiteId(rentalSiteId);


        cmd.setRuleDate(ruleDate);
        cmd.setSceneToken(sceneToken);

        if (!Utils.isNullString(packageName)) {
            cmd.setPackageName(packageName);
        }
        if (priceType != null) {
            cmd.setPriceType(priceType);
        }
        cmd.setResourceType(resourceType);
        FindRentalSiteWeekStatusRequest request = new FindRentalSiteWeekStatusRequest(mContext, cmd);
        // Id 6 marks the manual hourly week-status response in the shared callbacks.
        request.setId(6);
        request.setRestCallback(this);
        call(request.call());
    }

    private void findAutoAssignRentalSiteDayStatus(Byte rentalType, Long rentalSiteId, Long ruleDate, String sceneToken, String packageName, Byte priceType, String resourceType) {
        FindAutoAssignRentalSiteDayStatusCommand cmd = new FindAutoAssignRentalSiteDayStatusCommand();
        cmd.setRentalType(rentalType);
        cmd.setSiteId(rentalSiteId);


        cmd.setRuleDate(ruleDate);
        cmd.setSceneToken(sceneToken);
        if (!Utils.isNullString(packageName)) {
            cmd.setPackageName(packageName);
        }
        if (priceType != null) {
            cmd.setPriceType(priceType);
        }
        cmd.setResourceType(resourceType);
        FindAutoAssignRentalSiteDayStatusRequest request = new FindAutoAssignRentalSiteDayStatusRequest(mContext, cmd);
        // Id 7 marks the auto-assign hourly day-status response.
        request.setId(7);
        request.setRestCallback(this);
        call(request.call());
    }

    private void findRentalSiteMonthStatus(Byte rentalType, Long rentalSiteId, Long ruleDate, String sceneToken, String packageName, Byte priceType, String resourceType) {
        FindRentalSiteMonthStatusCommand cmd = new FindRentalSiteMonthStatusCommand();
        cmd.setRentalType(rentalType);
        cmd.setSiteId(rentalSiteId);


        cmd.setRuleDate(ruleDate);
        cmd.setSceneToken(sceneToken);
        if (!Utils.isNullString(packageName)) {
            cmd.setPackageName(packageName);
        }
        if (priceType != null) {
            cmd.setPriceType(priceType);
        }
        cmd.setResourceType(resourceType);
        FindRentalSiteMonthStatusRequest request = new FindRentalSiteMonthStatusRequest(mContext, cmd);
        // Id 8 covers the manual daily, half-day and three-times-a-day month view.
        request.setId(8);
        request.setRestCallback(this);
        call(request.call());
    }

    private void findAutoAssignRentalSiteMonthStatus(Byte rentalType, Long rentalSiteId, Long ruleDate, String sceneToken, String packageName, Byte priceType, String resourceType) {
        FindAutoAssignRentalSiteMonthStatusCommand cmd = new FindAutoAssignRentalSiteMonthStatusCommand();
        cmd.setRentalType(rentalType);
        cmd.setSiteId(rentalSiteId);


        cmd.setRuleDate(ruleDate);
        cmd.setSceneToken(sceneToken);
        if (!Utils.isNullString(packageName)) {
            cmd.setPackageName(packageName);
        }
        if (priceType != null) {
            cmd.setPriceType(priceType);
        }
        cmd.setResourceType(resourceType);
        FindAutoAssignRentalSiteMonthStatusRequest request = new FindAutoAssignRentalSiteMonthStatusRequest(mContext, cmd);
        // Id 13 marks the auto-assign month view for the same day-based rental types.
        request.setId(13);
        request.setRestCallback(this);
        call(request.call());
    }

    private void findRentalSiteMonthStatusByWeek(Byte rentalType, Long rentalSiteId, Long ruleDate, String sceneToken, String packageName, Byte priceType, String resourceType) {
        FindRentalSiteMonthStatusByWeekCommand cmd = new FindRentalSiteMonthStatusByWeekCommand();
        cmd.setRentalType(rentalType);
        cmd.setSiteId(rentalSiteId);


        cmd.setRuleDate(ruleDate);
        cmd.setSceneToken(sceneToken);
        if (!Utils.isNullString(packageName)) {
            cmd.setPackageName(packageName);
        }
        if (priceType != null) {
            cmd.setPriceType(priceType);
        }
        cmd.setResourceType(resourceType);
        FindRentalSiteMonthStatusByWeekRequest request = new FindRentalSiteMonthStatusByWeekRequest(mContext, cmd);
        // Id 19 marks the manual weekly-rental month view.
        request.setId(19);
        request.setRestCallback(this);
        call(request.call());
    }

    private void findAutoAssignRentalSiteMonthStatusByWeek(Byte rentalType, Long rentalSiteId, Long ruleDate, String sceneToken, String packageName, Byte priceType, String resourceType) {
        FindAutoAssignRentalSiteMonthStatusByWeekCommand cmd = new FindAutoAssignRentalSiteMonthStatusByWeekCommand();
        cmd.setRentalType(rentalType);
        cmd.setSiteId(rentalSiteId);


        cmd.setRuleDate(ruleDate);
        cmd.setSceneToken(sceneToken);
        if (!Utils.isNullString(packageName)) {
            cmd.setPackageName(packageName);
        }
        if (priceType != null) {
            cmd.setPriceType(priceType);
        }
        cmd.setResourceType(resourceType);
        FindAutoAssignRentalSiteMonthStatusByWeekRequest request = new FindAutoAssignRentalSiteMonthStatusByWeekRequest(mContext, cmd);
        // Id 20 marks the auto-assign weekly-rental month view.
        request.setId(20);
        request.setRestCallback(this);
        call(request.call());
    }

    private void findRentalSiteYearStatus(Byte rentalType, Long rentalSiteId, Long ruleDate, String sceneToken, String packageName, Byte priceType, String resourceType) {
        FindRentalSiteYearStatusCommand cmd = new FindRentalSiteYearStatusCommand();
        cmd.setRentalType(rentalType);


        cmd.setRuleDate(ruleDate);
        cmd.setSceneToken(sceneToken);
        // The site id is set after the scene token here. Setter order has no effect on the command
        // that is sent.
        cmd.setSiteId(rentalSiteId);

        if (!Utils.isNullString(packageName)) {
            cmd.setPackageName(packageName);
        }
        if (priceType != null) {
            cmd.setPriceType(priceType);
        }
        cmd.setResourceType(resourceType);
        FindRentalSiteYearStatusRequest request = new FindRentalSiteYearStatusRequest(mContext, cmd);
        // Id 10 marks the manual monthly-rental year view.
        request.setId(10);
        request.setRestCallback(this);
        call(request.call());
    }


    private void findAutoAssignRentalSiteYearStatus(Byte rentalType, Long rentalSiteId, Long ruleDate, String sceneToken, String packageName, Byte priceType, String resourceType) {
        FindAutoAssignRentalSiteYearStatusCommand cmd = new FindAutoAssignRentalSiteYearStatusCommand();
        cmd.setRentalType(rentalType);


        cmd.setRuleDate(ruleDate);
        cmd.setSceneToken(sceneToken);
        cmd.setSiteId(rentalSiteId);

        if (!Utils.isNullString(packageName)) {
            cmd.setPackageName(packageName);
        }
        if (priceType != null) {
            cmd.setPriceType(priceType);
        }
        cmd.setResourceType(resourceType);
        FindAutoAssignRentalSiteYearStatusRequest request = new FindAutoAssignRentalSiteYearStatusRequest(mContext, cmd);
        // Id 14 marks the auto-assign monthly-rental year view.
        request.setId(14);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * 提交预定，生成订单
     */
    public void confirm(Long rentalSiteId, ArrayList<RentalBillRuleDTO> mRules, Byte rentalType, String packageName, String resourceType) {
        AddRentalBillCommand cmd = new AddRentalBillCommand();
        cmd.setRentalSiteId(rentalSiteId);
        // The rental date is today's local midnight, not the moment of the call. For example, a
        // call at 15:42:10.123 sends the millisecond value of 00:00:00.000 on the same day. The
        // selected slots themselves travel in the rules list.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        cmd.setRentalDate(calendar.getTimeInMillis());
        cmd.setRules(mRules);
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setRentalType(rentalType);
        // Unlike the status queries, resourceType here is sent only when non-empty, and so is
        // packageName.
        if (!Utils.isNullString(packageName)) {
            cmd.setPackageName(packageName);
        }
        if (!Utils.isNullString(resourceType)) {
            cmd.setResourceType(resourceType);
        }
        AddRentalBillRequest request = new AddRentalBillRequest(mContext, cmd);
        // Id 9 marks the booking response, which the subclass handles as the newly created bill.
        request.setId(9);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * 加载订单
     */
    public void getRentalBill(Long billId) {
        GetRentalBillCommand command = new GetRentalBillCommand();
        // Id 11 marks the response to a single-bill lookup by bill id.
        command.setBillId(billId);
        GetRentalBillRequest request = new GetRentalBillRequest(mContext, command);
        request.setId(11);
        request.setRestCallback(this);
        call(request.call());
    }

    public void cancelRentalBill(Long rentalBillId) {
        // Id 4 marks the cancel response. Delete uses id 5, so the two can be told apart.
        CancelRentalBillCommand cmd = new CancelRentalBillCommand();
        cmd.setRentalBillId(rentalBillId);
        CancelRentalBillRequest request = new CancelRentalBillRequest(mContext, cmd);
        request.setId(4);
        request.setRestCallback(this);
        call(request.call());
    }


    /**
     * 订单关联的商品和附件
     */
    public void addRentalItemBill(RentalBillDTO rentalBillDTO) {
        // This variant takes the bill id and selected site items straight from the DTO, and the
        // attachments through RentalUtils. It sets no rental type or user details, unlike the
        // overloads below.
        AddRentalBillItemCommand cmd = new AddRentalBillItemCommand();
        cmd.setRentalBillId(rentalBillDTO.getRentalBillId());
        cmd.setRentalItems(rentalBillDTO.getSiteItems());
        cmd.setRentalAttachments(RentalUtils.getRentalAttachments(rentalBillDTO));
        // A payment platform code of exactly 1 selects the V2 request with id 3 and a fixed client
        // app name. Any other code sends the plain request with id 2 and no client app name. The
        // item-bill overloads below make the same choice.
        if (StaticUtils.currentPaymentPlatform() == 1L){
            cmd.setClientAppName("Android_CShiDai");
            AddRentalItemBillV2Request request = new AddRentalItemBillV2Request(mContext, cmd);
            request.setId(3);
            request.setRestCallback(this);
            call(request.call());
        }else {
            AddRentalItemBillRequest request = new AddRentalItemBillRequest(mContext, cmd);
            request.setId(2);
            request.setRestCallback(this);
            call(request.call());
        }

    }

    public void findRentalSites(String resourceType, Long id) {
        // Looks up a single rental site by id within a resource type, using the current scene
        // token. Its response is tagged id 0.
        FindRentalSiteByIdCommand cmd = new FindRentalSiteByIdCommand();
        cmd.setResourceType(resourceType);
        cmd.setId(id);
        cmd.setSceneToken(SceneHelper.getToken());
        FindRentalSiteByIdRequest request = new FindRentalSiteByIdRequest(mContext, cmd);
        request.setId(0);
        request.setRestCallback(this);
        call(request.call());


    }

    public void findRentalBills(Long resourceTypeId, Long pageAnchor, Byte billStatus) {
        FindRentalBillsCommand cmd = new FindRentalBillsCommand();
        // pageAnchor carries the paging position and billStatus filters the list. Id 18 marks the
        // response.
        cmd.setResourceTypeId(resourceTypeId);
        cmd.setPageAnchor(pageAnchor);
        cmd.setBillStatus(billStatus);
        FindRentalBillsRequest request = new FindRentalBillsRequest(mContext, cmd);
        request.setId(18);
        request.setRestCallback(this);
        call(request.call());
    }

    public void deleteRentalBill(Long rentalBillId) {
        DeleteRentalBillCommand cmd = new DeleteRentalBillCommand();
        cmd.setRentalBillId(rentalBillId);
        DeleteRentalBillRequest request = new DeleteRentalBillRequest(mContext, cmd);
        // Id 5 marks the delete response. Cancel uses id 4.
        request.setId(5);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Unlike the DTO variant, this overload also sends the rental type and the current user's
     * enterprise and phone details.
     */
    public void addRentalItemBill(Long rentalBillId, List<SiteItemDTO> rentalItems, List<AttachmentDTO> rentalAttachments, Byte rentalType) {
        AddRentalBillItemCommand cmd = new AddRentalBillItemCommand();
        cmd.setRentalBillId(rentalBillId);
        cmd.setRentalType(rentalType);
        // An empty or null item list leaves the command's items unset instead of sending an empty
        // list. Attachments are passed through unchanged, even if null or empty.
        if (CollectionUtils.isNotEmpty(rentalItems)) {
            cmd.setRentalItems(rentalItems);
        }
        cmd.setRentalAttachments(rentalAttachments);
        // An entity context id of 0 is treated as no enterprise, so the enterprise id field is
        // left unset.
        if (EntityHelper.getEntityContextId() != 0)
            cmd.setUserEnterpriseId(EntityHelper.getEntityContextId());
        if (!Utils.isNullString(EntityHelper.getEntityContextDisplay()))
            cmd.setUserEnterpriseName(EntityHelper.getEntityContextDisplay());
        // The stored account is sent as the user's phone, and only when it is non-empty.
        if (!Utils.isNullString(LocalPreferences.getAccount(mContext)))
            cmd.setUserPhone(LocalPreferences.getAccount(mContext));

        if (StaticUtils.currentPaymentPlatform() == 1L){
            cmd.setClientAppName("Android_CShiDai");
            AddRentalItemBillV2Request request = new AddRentalItemBillV2Request(mContext, cmd);
            request.setId(3);
            request.setRestCallback(this);
            call(request.call());
        }else {
            AddRentalItemBillRequest request = new AddRentalItemBillRequest(mContext, cmd);
            request.setId(2);
            request.setRestCallback(this);
            call(request.call());
        }

    }

    /**
     * Same as the previous overload, plus a user name and address id, which are set even when
     * null.
     */
    public void addRentalItemBill(Long rentalBillId, List<SiteItemDTO> rentalItems, List<AttachmentDTO> rentalAttachments
            , Byte rentalType,String username , Long addressId) {
        AddRentalBillItemCommand cmd = new AddRentalBillItemCommand();
        cmd.setRentalBillId(rentalBillId);
        cmd.setRentalType(rentalType);
        if (CollectionUtils.isNotEmpty(rentalItems)) {
            cmd.setRentalItems(rentalItems);
        }
        cmd.setRentalAttachments(rentalAttachments);
        if (EntityHelper.getEntityContextId() != 0)
            cmd.setUserEnterpriseId(EntityHelper.getEntityContextId());
        if (!Utils.isNullString(EntityHelper.getEntityContextDisplay()))
            cmd.setUserEnterpriseName(EntityHelper.getEntityContextDisplay());
        if (!Utils.isNullString(LocalPreferences.getAccount(mContext)))
            cmd.setUserPhone(LocalPreferences.getAccount(mContext));
        // The user name and address id are copied without any empty check, unlike the enterprise
        // and phone fields above.
        cmd.setUserName(username);
        cmd.setAddressId(addressId);
        if (StaticUtils.currentPaymentPlatform() == 1L){
            cmd.setClientAppName("Android_CShiDai");
            AddRentalItemBillV2Request request = new AddRentalItemBillV2Request(mContext, cmd);
            request.setId(3);
            request.setRestCallback(this);
            call(request.call());
        }else {
            AddRentalItemBillRequest request = new AddRentalItemBillRequest(mContext, cmd);
            request.setId(2);
            request.setRestCallback(this);
            call(request.call());
        }

    }

    public void findRentalSiteItemsAndAttachments(Long rentalSiteId, List<Long> rentalSiteRuleIds) {
        FindRentalSiteItemsAndAttachmentsCommand cmd = new FindRentalSiteItemsAndAttachmentsCommand();
        // Requests the items and attachments available for the given rules of one site, typically
        // the rule ids chosen before booking. Id 1 marks the response.
        cmd.setRentalSiteId(rentalSiteId);
        cmd.setRentalSiteRuleIds(rentalSiteRuleIds);
        FindRentalSiteItemsAndAttachmentsRequest request = new FindRentalSiteItemsAndAttachmentsRequest(mContext, cmd);
        request.setRestCallback(this);
        request.setId(1);
        call(request.call());
    }

    public void listCommunityByNamespace() {
        ListCommunityByNamespaceCommand cmd = new ListCommunityByNamespaceCommand();
        // The namespace comes from the build configuration, so each build flavour lists its own
        // communities. Id 12 marks the response.
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        ListCommunityByNamespaceRequest request = new ListCommunityByNamespaceRequest(mContext, cmd);
        request.setId(12);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * This overload lists sites for a resource type page by page, while the two-argument
     * findRentalSites fetches one site by id.
     */
    public void findRentalSites(Long communityId, Long resourceTypeId, Long anchor) {
        FindRentalSitesCommand cmd = new FindRentalSitesCommand();
        // The owner is always the current community from EntityHelper. The communityId argument is
        // sent as a separate filter, and only when non-null.
        cmd.setOwnerType(RentalOwnerType.COMMUNITY.getCode());
        cmd.setOwnerId(EntityHelper.getCurrentCommunityId());
        if (communityId != null)
            cmd.setCommunityId(communityId);
        cmd.setResourceTypeId(resourceTypeId);
        cmd.setSceneToken(SceneHelper.getToken());
        // anchor is the paging position. A null anchor is passed through as-is.
        cmd.setAnchor(anchor);
        RentalFindRentalSitesRequest request = new RentalFindRentalSitesRequest(mContext, cmd);
        request.setId(17);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Id 99 marks the order-detail response. The command and request classes used here come from
     * the park package.
     */
    public void getRentalOrderDetail(Long orderId) {
        GetRentalOrderDetailCommand cmd = new GetRentalOrderDetailCommand();
        cmd.setOrderId(orderId);
        GetRentalOrderDetailRequest request = new GetRentalOrderDetailRequest(mContext, cmd);
        request.setId(99);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Fetches the notice to show before cancelling an order. Id 100 marks the response.
     */
    public void getCancelOrderTip(Long orderId) {
        GetCancelOrderTipCommand cmd = new GetCancelOrderTipCommand();
        cmd.setOrderId(orderId);
        GetCancelOrderTipRequest request = new GetCancelOrderTipRequest(mContext, cmd);
        request.setId(100);
        request.setRestCallback(this);
        call(request.call());
    }


    /**
     * Attaches usage information to an existing bill. customObject is sent as a string, exactly as
     * received.
     */
    public void addRentalOrderUsingInfo(Long rentalBillId,Byte rentalType, String customObject,String userName,Long addressId) {
        AddRentalOrderUsingInfoCommand cmd = new AddRentalOrderUsingInfoCommand();
        cmd.setRentalBillId(rentalBillId);
        cmd.setRentalType(rentalType);
        cmd.setCustomObject(customObject);
        // Enterprise and phone fields follow the same rules as addRentalItemBill: an enterprise id
        // of 0 and empty strings are skipped.
        if (EntityHelper.getEntityContextId() != 0)
            cmd.setUserEnterpriseId(EntityHelper.getEntityContextId());
        if (!Utils.isNullString(EntityHelper.getEntityContextDisplay()))
            cmd.setUserEnterpriseName(EntityHelper.getEntityContextDisplay());
        if (!Utils.isNullString(LocalPreferences.getAccount(mContext)))
            cmd.setUserPhone(LocalPreferences.getAccount(mContext));
        cmd.setUserName(userName);
        cmd.setAddressId(addressId);
        // Payment platform code 1 selects the V2 request with id 101 and a fixed client app name.
        // Any other code uses the plain request with id 102.
        if (StaticUtils.currentPaymentPlatform() == 1L){
            cmd.setClientAppName("Android_CShiDai");
            AddRentalOrderUsingInfoV2Request request = new AddRentalOrderUsingInfoV2Request(mContext, cmd);
            request.setId(101);
            request.setRestCallback(this);
            call(request.call());
        }else {
            AddRentalOrderUsingInfoRequest request = new AddRentalOrderUsingInfoRequest(mContext, cmd);
            request.setId(102);
            request.setRestCallback(this);
            call(request.call());
        }


    }


    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        onComplete(request, response);
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        return onError(request, errCode, errDesc);
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        onStateChanged(request, state);
    }

    /**
     * The subclass receives each request with its new state and can use the request id to tell
     * which call changed state.
     */
    public abstract void onStateChanged(RestRequestBase request, RestRequestBase.RestState state);
}
