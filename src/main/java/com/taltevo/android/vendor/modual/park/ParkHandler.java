/*
 * Builds and sends the parking module's REST calls: parking lots, monthly cards and their
 * recharge, temporary parking fees, car verification, rental orders for reserved parking, and
 * parking space locks. Each public method fills one command object, usually scoped to the current
 * community as a COMMUNITY owner. It then wraps the command in a request tagged with an id from
 * Constant, registers this handler as its callback, and passes what request.call() returns to the
 * inherited call method. Replies come back through the three RestCallback methods at the end,
 * which forward to onComplete, onError and the abstract onStateChanged, so a subclass tells
 * replies apart by request id. Several payment methods choose between a V2 request and a plain
 * one, depending on StaticUtils.currentPaymentPlatform().
 */
package com.taltevo.android.vendor.modual.park;

import android.app.Activity;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.techpark.park.CreateParkingRechargeOrderRequest;
import com.taltevo.android.rest.techpark.park.CreateParkingRechargeOrderV2Request;
import com.taltevo.android.rest.techpark.park.CreateParkingTempOrderRequest;
import com.taltevo.android.rest.techpark.park.CreateParkingTempOrderV2Request;
import com.taltevo.android.rest.techpark.park.GetParkingRequestCardConfigRequest;
import com.taltevo.android.rest.techpark.park.GetParkingTempFeeRequest;
import com.taltevo.android.rest.techpark.park.ListParkingCarSeriesRequest;
import com.taltevo.android.rest.techpark.park.ListParkingCardRequestsRequest;
import com.taltevo.android.rest.techpark.park.ListParkingLotsRequest;
import com.taltevo.android.rest.techpark.park.ListParkingRechargeOrdersRequest;
import com.taltevo.android.rest.techpark.park.ListParkingRechargeRatesRequest;
import com.taltevo.android.rest.techpark.park.RequestParkingCardRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.park.constant.Constant;
import com.taltevo.android.vendor.modual.park.rest.AddRentalOrderUsingInfoRequest;
import com.taltevo.android.vendor.modual.park.rest.AddRentalOrderUsingInfoV2Request;
import com.taltevo.android.vendor.modual.park.rest.CompleteRentalOrderCommand;
import com.taltevo.android.vendor.modual.park.rest.CompleteRentalOrderRequest;
import com.taltevo.android.vendor.modual.park.rest.DeleteCarVerificationRequest;
import com.taltevo.android.vendor.modual.park.rest.DownParkingSpaceLockRequest;
import com.taltevo.android.vendor.modual.park.rest.GetCancelOrderTipRequest;
import com.taltevo.android.vendor.modual.park.rest.GetCarLocationRequest;
import com.taltevo.android.vendor.modual.park.rest.GetExpiredRechargeInfoRequest;
import com.taltevo.android.vendor.modual.park.rest.GetFreeSpaceNumRequest;
import com.taltevo.android.vendor.modual.park.rest.GetOpenCardInfoRequest;
import com.taltevo.android.vendor.modual.park.rest.GetParkingCarLockInfoRequest;
import com.taltevo.android.vendor.modual.park.rest.GetParkingCarNumsRequest;
import com.taltevo.android.vendor.modual.park.rest.GetParkingCardsRequest;
import com.taltevo.android.vendor.modual.park.rest.GetRechargeOrderResultRequest;
import com.taltevo.android.vendor.modual.park.rest.GetRenewRentalOrderInfoRequest;
import com.taltevo.android.vendor.modual.park.rest.GetRentalOrderDetailRequest;
import com.taltevo.android.vendor.modual.park.rest.ListOrganizationAddressesRequest;
import com.taltevo.android.vendor.modual.park.rest.ListOrganizationContactsRequest;
import com.taltevo.android.vendor.modual.park.rest.ListParkingCarVerificationsRequest;
import com.taltevo.android.vendor.modual.park.rest.ListParkingCardRequestTypesRequest;
import com.taltevo.android.vendor.modual.park.rest.ListParkingInvoiceTypesRequest;
import com.taltevo.android.vendor.modual.park.rest.ListRentalOrdersRequest;
import com.taltevo.android.vendor.modual.park.rest.LockParkingCarRequest;
import com.taltevo.android.vendor.modual.park.rest.RaiseParkingSpaceLockRequest;
import com.taltevo.android.vendor.modual.park.rest.RenewRentalOrderRequest;
import com.taltevo.android.vendor.modual.park.rest.RenewRentalOrderV2Request;
import com.taltevo.android.vendor.modual.park.rest.RequestCarVerificationRequest;
import com.taltevo.android.vendor.modual.resourcereservation.rest.AddRentalBillRequest;
import com.taltevo.android.vendor.modual.resourcereservation.rest.CancelRentalBillRequest;
import com.taltevo.android.vendor.modual.resourcereservation.rest.GetRentalBillPayInfoRequest;
import com.taltevo.android.vendor.modual.resourcereservation.rest.GetRentalBillPayInfoV2Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.organization.ListOrganizationAddressesCommand;
import com.taltevo.rest.organization.ListOrganizationContactCommand;
import com.taltevo.rest.parking.AttachmentDescriptor;
import com.taltevo.rest.parking.CreateParkingRechargeOrderCommand;
import com.taltevo.rest.parking.CreateParkingTempOrderCommand;
import com.taltevo.rest.parking.DeleteCarVerificationCommand;
import com.taltevo.rest.parking.DownParkingSpaceLockCommand;
import com.taltevo.rest.parking.GetCarLocationCommand;
import com.taltevo.rest.parking.GetExpiredRechargeInfoCommand;
import com.taltevo.rest.parking.GetFreeSpaceNumCommand;
import com.taltevo.rest.parking.GetOpenCardInfoCommand;
import com.taltevo.rest.parking.GetParkingCarLockInfoCommand;
import com.taltevo.rest.parking.GetParkingCarNumsCommand;
import com.taltevo.rest.parking.GetParkingCardsCommand;
import com.taltevo.rest.parking.GetParkingRequestCardConfigCommand;
import com.taltevo.rest.parking.GetParkingTempFeeCommand;
import com.taltevo.rest.parking.GetRechargeResultCommand;
import com.taltevo.rest.parking.ListParkingCarSeriesCommand;
import com.taltevo.rest.parking.ListParkingCarVerificationsCommand;
import com.taltevo.rest.parking.ListParkingCardRequestTypesCommand;
import com.taltevo.rest.parking.ListParkingCardRequestsCommand;
import com.taltevo.rest.parking.ListParkingInvoiceTypesCommand;
import com.taltevo.rest.parking.ListParkingLotsCommand;
import com.taltevo.rest.parking.ListParkingRechargeOrdersCommand;
import com.taltevo.rest.parking.ListParkingRechargeRatesCommand;
import com.taltevo.rest.parking.LockParkingCarCommand;
import com.taltevo.rest.parking.ParkingCarVerificationDTO;
import com.taltevo.rest.parking.ParkingOwnerType;
import com.taltevo.rest.parking.RaiseParkingSpaceLockCommand;
import com.taltevo.rest.parking.RequestCarVerificationCommand;
import com.taltevo.rest.parking.RequestParkingCardCommand;
import com.taltevo.rest.rentalv2.AddRentalBillCommand;
import com.taltevo.rest.rentalv2.AddRentalOrderUsingInfoCommand;
import com.taltevo.rest.rentalv2.CancelRentalBillCommand;
import com.taltevo.rest.rentalv2.GetCancelOrderTipCommand;
import com.taltevo.rest.rentalv2.GetRenewRentalOrderInfoCommand;
import com.taltevo.rest.rentalv2.GetRentalBillPayInfoCommand;
import com.taltevo.rest.rentalv2.GetRentalOrderDetailCommand;
import com.taltevo.rest.rentalv2.ListRentalOrdersCommand;
import com.taltevo.rest.rentalv2.RenewRentalOrderCommand;
import com.taltevo.rest.rentalv2.RentalBillRuleDTO;
import com.taltevo.rest.rentalv2.RentalV2ResourceType;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Every request sent here names this object as its callback, so one subclass instance receives the
 * replies to all of its calls. Because the id set on each request is the only thing tying a reply
 * back to the method that sent it, a subclass must keep the Constant ids it matches on in step
 * with the ones used below.
 */
public abstract class ParkHandler extends RequestHandler implements RestCallback{
    /**
     * The Activity is kept for the whole life of the handler and handed to every request
     * constructor. LocalPreferences.getAccount also reads from it, so that the logged-in account
     * can fill phone and keyword fields.
     */
    private final Activity mContext;

    public ParkHandler(Activity context) {
        super(context);
        mContext = context;
    }

    /**
     * Asks for every parking lot owned by the current community; no paging or filter is sent. Most
     * other calls need one of the returned lot ids as their parkingLotId.
     */
    public void listParkingLots() {

        ListParkingLotsCommand cmd = new ListParkingLotsCommand();
        cmd.setOwnerType(ParkingOwnerType.COMMUNITY.getCode());
        cmd.setOwnerId(EntityHelper.getCurrentCommunityId());

        ListParkingLotsRequest request = new ListParkingLotsRequest(mContext, cmd);
        // All requests share this callback, so this id is what lets the reply side recognise a lot
        // list among the other replies.
        request.setId(Constant.LIST_PARKING_LOTS_REQUEST_ID);
        request.setRestCallback(this);
        // request.call() builds the outgoing request and the inherited call dispatches it; this
        // method returns nothing, and the result only shows up later in onRestComplete or
        // onRestError.
        call(request.call());
    }

    /**
     * Looks up the cards of one plate in one lot. Unlike getParkingCarLockInfo, it always sends
     * the entity context id as the organization, even when that id is 0.
     */
    public void getParkingCards(Long parkingLotId, String plateNumber) {

        GetParkingCardsCommand cmd = new GetParkingCardsCommand();
        cmd.setOwnerType(ParkingOwnerType.COMMUNITY.getCode());
        cmd.setOwnerId(EntityHelper.getCurrentCommunityId());
        cmd.setParkingLotId(parkingLotId);
        cmd.setPlateNumber(plateNumber);
        cmd.setOrganizationId(EntityHelper.getEntityContextId());

        GetParkingCardsRequest request = new GetParkingCardsRequest(mContext, cmd);
        request.setId(Constant.GET_PARKING_CARDS_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Asks for the lock state of a car. The plate and lot are passed through unchanged, and the
     * community supplies the owner.
     */
    public void getParkingCarLockInfo(String plateNumber, Long parkingLotId) {
        GetParkingCarLockInfoCommand cmd = new GetParkingCarLockInfoCommand();
        cmd.setPlateNumber(plateNumber);
        cmd.setParkingLotId(parkingLotId);
        cmd.setOwnerType(ParkingOwnerType.COMMUNITY.getCode());
        cmd.setOwnerId(EntityHelper.getCurrentCommunityId());
        // A context id of 0 is simply left off the command instead of being sent as an
        // organization id of 0.
        if(EntityHelper.getEntityContextId() != 0){
            cmd.setOrganizationId(EntityHelper.getEntityContextId());
        }

        GetParkingCarLockInfoRequest request = new GetParkingCarLockInfoRequest(mContext, cmd);
        request.setId(Constant.GET_PARKING_CAR_LOCK_INFO_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Asks for the car numbers linked to one lot of the current community. Only owner and lot are
     * sent, so the reply is not narrowed to any plate.
     */
    public void getParkingCarNums(Long parkingLotId) {

        GetParkingCarNumsCommand cmd = new GetParkingCarNumsCommand();

        cmd.setOwnerId(EntityHelper.getCurrentCommunityId());
        cmd.setOwnerType(ParkingOwnerType.COMMUNITY.getCode());
        cmd.setParkingLotId(parkingLotId);

        GetParkingCarNumsRequest request = new GetParkingCarNumsRequest(mContext, cmd);
        request.setId(Constant.GET_PARKING_CAR_NUMS_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Asks how many free spaces one lot of the current community has, using the same owner and lot
     * fields as getParkingCarNums.
     */
    public void getFreeSpaceNum(Long parkingLotId) {
        GetFreeSpaceNumCommand  cmd = new GetFreeSpaceNumCommand();
        cmd.setOwnerType(ParkingOwnerType.COMMUNITY.getCode());
        cmd.setOwnerId(EntityHelper.getCurrentCommunityId());
        cmd.setParkingLotId(parkingLotId);

        GetFreeSpaceNumRequest request = new GetFreeSpaceNumRequest(mContext, cmd);
        request.setId(Constant.GET_FREE_SPACE_NUM_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Asks where a given plate is parked in one lot. The plate string is sent as passed in, with
     * no empty check.
     */
    public void getCarLocation(Long parkingLotId, String plateNumber) {
        GetCarLocationCommand cmd = new GetCarLocationCommand();
        cmd.setOwnerType(ParkingOwnerType.COMMUNITY.getCode());
        cmd.setOwnerId(EntityHelper.getCurrentCommunityId());
        cmd.setParkingLotId(parkingLotId);
        cmd.setPlateNumber(plateNumber);

        GetCarLocationRequest request = new GetCarLocationRequest(mContext, cmd);
        request.setId(Constant.GET_CAR_LOCATION_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Lists the recharge rates that fit a card number and plate in one lot. Neither string is
     * checked for empty before it is sent.
     */
    public void listParkingRechargeRates(Long parkingLotId, String cardNo, String plateNumber) {
        ListParkingRechargeRatesCommand cmd = new ListParkingRechargeRatesCommand();
        cmd.setOwnerType(ParkingOwnerType.COMMUNITY.getCode());
        cmd.setOwnerId(EntityHelper.getCurrentCommunityId());
        cmd.setParkingLotId(parkingLotId);
        cmd.setCardNo(cardNo);
        cmd.setPlateNumber(plateNumber);

        ListParkingRechargeRatesRequest request = new ListParkingRechargeRatesRequest(mContext, cmd);
        request.setId(Constant.LIST_PARKING_RECHARGE_RATES_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Creates a card recharge order. The payer enterprise always comes from the entity context,
     * and the other fields come from the arguments. On the V2 path the command also carries a
     * client app name; on the plain path it does not.
     */
    public void createParkingRechargeOrder(Long parkingLotId,  String plateNumber, String plateOwnerName, String plateOwnerPhone, String cardNumber, String rateToken, String rateName, Integer monthCount, BigDecimal price, Byte orderType, Long invoiceType) {

        CreateParkingRechargeOrderCommand cmd = new CreateParkingRechargeOrderCommand();
        cmd.setOwnerType(ParkingOwnerType.COMMUNITY.getCode());
        cmd.setOwnerId(EntityHelper.getCurrentCommunityId());
        cmd.setParkingLotId(parkingLotId);
        cmd.setPlateNumber(plateNumber);
        cmd.setPlateOwnerName(plateOwnerName);
        cmd.setPlateOwnerPhone(plateOwnerPhone);
        cmd.setPayerEnterpriseId(EntityHelper.getEntityContextId());
        cmd.setCardNumber(cardNumber);
        cmd.setRateToken(rateToken);
        cmd.setRateName(rateName);
        cmd.setMonthCount(monthCount);
        cmd.setPrice(price);
        if(orderType!=null){
            cmd.setOrderType(orderType);
        }
        cmd.setOrderType(orderType);
        // An invoice type of null or 0 leaves the field unset. For example, invoiceType 0 and
        // invoiceType null both produce a command with no invoice type, while 3 is sent as 3.
        if(invoiceType!=null&&invoiceType!=0){
            cmd.setInvoiceType(invoiceType);
        }
        // When the payment platform is 1, the command gets a fixed client app name and goes out as
        // the V2 request under its own id; any other value uses the plain request. A subclass has
        // to handle both ids to see the result on either platform.
        if (StaticUtils.currentPaymentPlatform() == 1L) {
            cmd.setClientAppName("Android_CShiDai");
            CreateParkingRechargeOrderV2Request request = new CreateParkingRechargeOrderV2Request(mContext, cmd);
            request.setId(Constant.CREATE_PARKING_RECHARGE_ORDER_V2_REQUEST_ID);
            request.setRestCallback(this);
            call(request.call());
        } else {
            CreateParkingRechargeOrderRequest request = new CreateParkingRechargeOrderRequest(mContext, cmd);
            request.setId(Constant.CREATE_PARKING_RECHARGE_ORDER_REQUEST_ID);
            request.setRestCallback(this);
            call(request.call());
        }
    }

    /**
     * Lists earlier card applications for one lot, page by page. A null pageAnchor leaves the
     * anchor unset, and an empty plate, as judged by Utils.isNullString, leaves the plate filter
     * off. parkingLotId is a primitive long here, so callers cannot pass null.
     */
    public void listParkingCardRequests(long parkingLotId, String plateNumber, Long pageAnchor) {
        ListParkingCardRequestsCommand cmd = new ListParkingCardRequestsCommand();
        cmd.setOwnerType(ParkingOwnerType.COMMUNITY.getCode());
        cmd.setOwnerId(EntityHelper.getCurrentCommunityId());
        cmd.setParkingLotId(parkingLotId);
        if (pageAnchor != null) {
            cmd.setPageAnchor(pageAnchor);
        }
        if (!Utils.isNullString(plateNumber)) {
            cmd.setPlateNumber(plateNumber);
        }
        ListParkingCardRequestsRequest request = new ListParkingCardRequestsRequest(mContext, cmd);
        request.setId(Constant.LIST_PARKING_CARD_REQUESTS_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Lists the kinds of card application a lot accepts, scoped by owner and lot only. It adds no
     * other filter and sends no paging field.
     */
    public void listParkingCardRequestTypes(Long parkingLotId) {
        ListParkingCardRequestTypesCommand cmd = new ListParkingCardRequestTypesCommand();
        cmd.setOwnerType(ParkingOwnerType.COMMUNITY.getCode());
        cmd.setOwnerId(EntityHelper.getCurrentCommunityId());
        cmd.setParkingLotId(parkingLotId);

        ListParkingCardRequestTypesRequest request = new ListParkingCardRequestTypesRequest(mContext, cmd);
        request.setId(Constant.LIST_PARKING_CARD_REQUEST_TYPES_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Lists the invoice types a lot offers. requestParkingCard and createParkingRechargeOrder send
     * such a type only when it is non-zero.
     */
    public void listParkingInvoiceTypes(Long parkingLotId) {
        ListParkingInvoiceTypesCommand cmd = new ListParkingInvoiceTypesCommand();
        cmd.setOwnerType(ParkingOwnerType.COMMUNITY.getCode());
        cmd.setOwnerId(EntityHelper.getCurrentCommunityId());
        cmd.setParkingLotId(parkingLotId);

        ListParkingInvoiceTypesRequest request = new ListParkingInvoiceTypesRequest(mContext, cmd);
        request.setId(Constant.LIST_PARKING_INVOICE_TYPES_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Lists the addresses of the current organization within the build's namespace, taken from
     * BuildConfig.NAMESPACE rather than from any argument.
     */
    public void listOrganizationAddresses() {
        ListOrganizationAddressesCommand cmd = new ListOrganizationAddressesCommand();
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        cmd.setOrganizationId(EntityHelper.getEntityContextId());
        ListOrganizationAddressesRequest request = new ListOrganizationAddressesRequest(mContext, cmd);
        request.setId(Constant.LIST_ORGANIZATION_ADDRESSES_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Submits a parking card application. The enterprise id and display name come from the entity
     * context and the phone from the stored account, not from the arguments. Optional fields such
     * as series, brand, invoice type and identity card are only set when present.
     */
    public void requestParkingCard(Long parkingLotId, String plateNumber, String plateOwnerName, Long carSeriesId, String carSeriesName, String carBrand, String carColor, String cardTypeId, Long addressId, Long invoiceType, List<AttachmentDescriptor> attachments, String identityCard) {

        RequestParkingCardCommand cmd = new RequestParkingCardCommand();
        cmd.setOwnerType(ParkingOwnerType.COMMUNITY.getCode());
        cmd.setOwnerId(EntityHelper.getCurrentCommunityId());
        cmd.setParkingLotId(parkingLotId);
        cmd.setRequestorEnterpriseId(EntityHelper.getEntityContextId());
        cmd.setPlateNumber(plateNumber);
        cmd.setPlateOwnerEntperiseName(EntityHelper.getEntityContextDisplay());
        cmd.setPlateOwnerName(plateOwnerName);
        // The applicant's phone is always the logged-in account, whatever plateOwnerName says.
        cmd.setPlateOwnerPhone(LocalPreferences.getAccount(mContext));
        // A carSeriesId of 0 is treated as "no series chosen" and left off the command.
        if (carSeriesId != 0) {
            cmd.setCarSerieId(carSeriesId);
        }
        if (!Utils.isNullString(carSeriesName)) {
            cmd.setCarSerieName(carSeriesName);
        }
        if (!Utils.isNullString(carBrand)) {
            cmd.setCarBrand(carBrand);
        }
        cmd.setCarColor(carColor);
        cmd.setCardTypeId(cardTypeId);
        cmd.setAddressId(addressId);
        // The same rule as createParkingRechargeOrder: a null or 0 invoice type is not sent.
        if(invoiceType!=null&&invoiceType!=0){
            cmd.setInvoiceType(invoiceType);
        }
        // The attachment list is set as given, with no empty check, unlike requestCarVerification,
        // which drops an empty list.
        cmd.setAttachments(attachments);
        if(!Utils.isNullString(identityCard)){
            cmd.setIdentityCard(identityCard);
        }

        RequestParkingCardRequest request = new RequestParkingCardRequest(mContext, cmd);
        request.setId(Constant.REQUEST_PARKING_CARD_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Fetches the configuration of the card application form for one lot. flowId is optional and
     * is only sent when non-null; parkingLotId is a primitive long.
     */
    public void getParkingRequestCardConfig(long parkingLotId, Long flowId) {
        GetParkingRequestCardConfigCommand cmd = new GetParkingRequestCardConfigCommand();
        cmd.setOwnerType(ParkingOwnerType.COMMUNITY.getCode());
        cmd.setOwnerId(EntityHelper.getCurrentCommunityId());
        cmd.setParkingLotId(parkingLotId);
        if(flowId!=null){
            cmd.setFlowId(flowId);
        }

        GetParkingRequestCardConfigRequest request = new GetParkingRequestCardConfigRequest(mContext, cmd);
        request.setId(Constant.GET_PARKING_REQUEST_CARD_CONFIG_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Searches the current organization's contacts, using the logged-in account as the keyword,
     * with a page size of 1. At most one match is requested, which suits finding the caller's own
     * contact record.
     */
    public void listOrganizationContact() {
        ListOrganizationContactCommand cmd = new ListOrganizationContactCommand();
        cmd.setOrganizationId(EntityHelper.getEntityContextId());
        cmd.setKeywords(LocalPreferences.getAccount(mContext));
        cmd.setPageSize(1);

        ListOrganizationContactsRequest request = new ListOrganizationContactsRequest(mContext, cmd);
        // The reply id is LIST_ORGANIZATION_PERSONNELS_REQUEST_ID, not a name that mirrors this
        // method, so match on this constant when handling the reply.
        request.setId(Constant.LIST_ORGANIZATION_PERSONNELS_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Asks for the temporary parking fee owed by one plate in one lot. createParkingTempOrder
     * takes an order token and price for paying such a fee.
     */
    public void getParkingTempFee(Long parkingLotId, String plateNumber) {
        GetParkingTempFeeCommand cmd = new GetParkingTempFeeCommand();
        cmd.setOwnerType(ParkingOwnerType.COMMUNITY.getCode());
        cmd.setOwnerId(EntityHelper.getCurrentCommunityId());
        cmd.setParkingLotId(parkingLotId);
        cmd.setPlateNumber(plateNumber);

        GetParkingTempFeeRequest request = new GetParkingTempFeeRequest(mContext, cmd);
        request.setId(Constant.GET_PARKING_TEMP_FEE_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Asks for the recharge details of a plate whose card in this lot is expired. Owner, lot and
     * plate are the only fields sent.
     */
    public void getExpiredRechargeInfo(Long parkingLotId, String plateNumber) {
        GetExpiredRechargeInfoCommand cmd = new GetExpiredRechargeInfoCommand();
        cmd.setOwnerType(ParkingOwnerType.COMMUNITY.getCode());
        cmd.setOwnerId(EntityHelper.getCurrentCommunityId());
        cmd.setParkingLotId(parkingLotId);
        cmd.setPlateNumber(plateNumber);

        GetExpiredRechargeInfoRequest request = new GetExpiredRechargeInfoRequest(mContext, cmd);
        request.setId(Constant.GET_EXPIRED_RECHARGE_INFO_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Lists car series, optionally under a parent id. A null parentId leaves the field unset, so
     * the command goes out without one. No owner or lot is sent, unlike most calls here.
     */
    public void listParkingCarSeries(Long parentId) {

        ListParkingCarSeriesCommand cmd = new ListParkingCarSeriesCommand();
        if(parentId != null){
            cmd.setParentId(parentId);
        }

        ListParkingCarSeriesRequest request = new ListParkingCarSeriesRequest(mContext, cmd);
        request.setId(Constant.LIST_PARKING_CAR_SERIES_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());

    }

    /**
     * Sets a car's lock state in a lot. The lockStatus byte is passed through as is, with no null
     * check.
     */
    public void lockParkingCar(Long parkingLotId, String plateNumber, Byte lockStatus) {
        LockParkingCarCommand cmd = new LockParkingCarCommand();
        cmd.setOwnerType(ParkingOwnerType.COMMUNITY.getCode());
        cmd.setOwnerId(EntityHelper.getCurrentCommunityId());
        cmd.setParkingLotId(parkingLotId);
        cmd.setPlateNumber(plateNumber);
        cmd.setLockStatus(lockStatus);

        LockParkingCarRequest request = new LockParkingCarRequest(mContext, cmd);
        request.setId(Constant.LOCK_PARKING_CAR_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Asks for the result of a recharge order by lot and order id. Both are primitive longs, so a
     * caller must already hold real values.
     */
    public void getRechargeOrderResult(long parkingLotId, long orderId) {
        GetRechargeResultCommand cmd = new GetRechargeResultCommand();
        cmd.setOwnerType(ParkingOwnerType.COMMUNITY.getCode());
        cmd.setOwnerId(EntityHelper.getCurrentCommunityId());
        cmd.setParkingLotId(parkingLotId);
        cmd.setOrderId(orderId);

        GetRechargeOrderResultRequest request = new GetRechargeOrderResultRequest(mContext, cmd);
        request.setId(Constant.GET_RECHARGE_ORDER_RESULT_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Lists the car verifications of one lot. pageAnchor is always set, even when null, while
     * pageSize is only set when non-null.
     */
    public void listParkingCarVerifications(Long parkingLotId, Long pageAnchor, Integer pageSize) {
        ListParkingCarVerificationsCommand cmd = new ListParkingCarVerificationsCommand();
        cmd.setOwnerType(ParkingOwnerType.COMMUNITY.getCode());
        cmd.setOwnerId(EntityHelper.getCurrentCommunityId());
        cmd.setParkingLotId(parkingLotId);
        cmd.setPageAnchor(pageAnchor);
        if(pageSize!=null){
            cmd.setPageSize(pageSize);
        }

        ListParkingCarVerificationsRequest request = new ListParkingCarVerificationsRequest(mContext, cmd);
        request.setId(Constant.LIST_PARKING_CAR_VERIFICATIONS_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Submits a car verification request. The enterprise id and name are added only in a company
     * scene and only when each is present. Phone and attachments are likewise optional: the phone
     * comes from the stored account, and the attachment list is sent only if it is not empty.
     */
    public void requestCarVerification(Long parkingLotId, String plateNumber, String plateOwnerName, List<AttachmentDescriptor> attachments, Byte requestType) {
        RequestCarVerificationCommand cmd = new RequestCarVerificationCommand();
        cmd.setOwnerType(ParkingOwnerType.COMMUNITY.getCode());
        cmd.setOwnerId(EntityHelper.getCurrentCommunityId());
        cmd.setParkingLotId(parkingLotId);
        if(SceneHelper.isCompany()){
            if(EntityHelper.getEntityContextId() != 0 ){
                cmd.setRequestorEnterpriseId(EntityHelper.getEntityContextId());
            }
            if(!Utils.isNullString(EntityHelper.getEntityContextDisplay())){
                cmd.setRequestorEnterpriseName(EntityHelper.getEntityContextDisplay());
            }
        }
        cmd.setPlateNumber(plateNumber);
        if(!Utils.isNullString(plateOwnerName)){
            cmd.setPlateOwnerName(plateOwnerName);
        }
        // getAccount is read twice here; an empty or null account leaves the phone unset instead
        // of sending an empty value.
        if(!Utils.isNullString(LocalPreferences.getAccount(mContext))){
            cmd.setPlateOwnerPhone(LocalPreferences.getAccount(mContext));
        }
        if(CollectionUtils.isNotEmpty(attachments)){
            cmd.setAttachments(attachments);
        }
        cmd.setRequestType(requestType);

        RequestCarVerificationRequest request = new RequestCarVerificationRequest(mContext, cmd);
        request.setId(Constant.REQUEST_CAR_VERIFICATION_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Deletes one verification. The lot and id come from the DTO, so a null DTO fails here, before
     * any request is built.
     */
    public void deleteCarVerification(ParkingCarVerificationDTO parkingCarVerificationDTO) {

        DeleteCarVerificationCommand cmd = new DeleteCarVerificationCommand();
        cmd.setOwnerType(ParkingOwnerType.COMMUNITY.getCode());
        cmd.setOwnerId(EntityHelper.getCurrentCommunityId());
        cmd.setParkingLotId(parkingCarVerificationDTO.getParkingLotId());
        cmd.setId(parkingCarVerificationDTO.getId());

        DeleteCarVerificationRequest request = new DeleteCarVerificationRequest(mContext, cmd);
        // The DTO rides along on the request object, and the callback receives that same request
        // object, so the reply handler can get back which verification was deleted.
        request.setParkingCarVerificationDTO(parkingCarVerificationDTO);
        request.setId(Constant.DELETE_CAR_VERIFICATION_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Creates a payment order for a temporary parking fee. It follows the same platform-1 V2 /
     * plain split as createParkingRechargeOrder, with the payer enterprise again taken from the
     * entity context.
     */
    public void createParkingTempOrder(Long parkingLotId, String plateNumber,String orderToken, BigDecimal price) {
        CreateParkingTempOrderCommand cmd = new CreateParkingTempOrderCommand();
        cmd.setOwnerType(ParkingOwnerType.COMMUNITY.getCode());
        cmd.setOwnerId(EntityHelper.getCurrentCommunityId());
        cmd.setParkingLotId(parkingLotId);
        cmd.setPlateNumber(plateNumber);
        cmd.setPayerEnterpriseId(EntityHelper.getEntityContextId());
        cmd.setOrderToken(orderToken);
        cmd.setPrice(price);

        if (StaticUtils.currentPaymentPlatform() == 1L) {
            cmd.setClientAppName("Android_CShiDai");
            CreateParkingTempOrderV2Request request = new CreateParkingTempOrderV2Request(mContext, cmd);
            request.setId(Constant.CREATE_PARKING_TEMP_ORDER_V2_REQUEST_ID);
            request.setRestCallback(this);
            call(request.call());
        } else {
            CreateParkingTempOrderRequest request = new CreateParkingTempOrderRequest(mContext, cmd);
            request.setId(Constant.CREATE_PARKING_TEMP_ORDER_REQUEST_ID);
            request.setRestCallback(this);
            call(request.call());
        }
    }

    /**
     * Lists past recharge orders of one lot. pageAnchor is sent even when null, so a null anchor
     * goes out as an unset anchor.
     */
    public void listParkingRechargeOrders(Long parkingLotId, Long pageAnchor) {
        ListParkingRechargeOrdersCommand cmd = new ListParkingRechargeOrdersCommand();
        cmd.setOwnerType(ParkingOwnerType.COMMUNITY.getCode());
        cmd.setOwnerId(EntityHelper.getCurrentCommunityId());
        cmd.setParkingLotId(parkingLotId);
        cmd.setPageAnchor(pageAnchor);

        ListParkingRechargeOrdersRequest request = new ListParkingRechargeOrdersRequest(mContext, cmd);
        request.setId(Constant.LIST_PARKING_RECHARGE_ORDERS_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Asks for the card-opening details of an approved application, sending the request id and
     * plate together with the lot.
     */
    public void getOpenCardInfo(Long parkingLotId, Long parkingRequestId, String plateNumber) {
        GetOpenCardInfoCommand cmd = new GetOpenCardInfoCommand();
        cmd.setOwnerType(ParkingOwnerType.COMMUNITY.getCode());
        cmd.setOwnerId(EntityHelper.getCurrentCommunityId());
        cmd.setParkingLotId(parkingLotId);
        cmd.setParkingRequestId(parkingRequestId);
        cmd.setPlateNumber(plateNumber);

        GetOpenCardInfoRequest request = new GetOpenCardInfoRequest(mContext, cmd);
        request.setId(Constant.GET_OPEN_CARD_INFO_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Attaches user details to a rental bill. The enterprise id, enterprise name and phone come
     * from the context and the account, each only when present, while userName and addressId are
     * always set from the arguments. The platform split below matches the other payment calls.
     */
    public void addRentalOrderUsingInfo(Long rentalBillId, Byte rentalType, String customObject, String userName, Long addressId) {

        AddRentalOrderUsingInfoCommand cmd = new AddRentalOrderUsingInfoCommand();
        cmd.setRentalBillId(rentalBillId);
        cmd.setRentalType(rentalType);
        cmd.setCustomObject(customObject);
        if(EntityHelper.getEntityContextId() != 0){
            cmd.setUserEnterpriseId(EntityHelper.getEntityContextId());
        }
        if(!Utils.isNullString(EntityHelper.getEntityContextDisplay())){
            cmd.setUserEnterpriseName(EntityHelper.getEntityContextDisplay());
        }
        if(!Utils.isNullString(LocalPreferences.getAccount(mContext))){
            cmd.setUserPhone(LocalPreferences.getAccount(mContext));
        }
        cmd.setUserName(userName);
        cmd.setAddressId(addressId);

        // Platform 1 adds the client app name and sends the V2 request; any other value sends the
        // plain one under a different id.
        if (StaticUtils.currentPaymentPlatform() == 1L) {
            cmd.setClientAppName("Android_CShiDai");
            AddRentalOrderUsingInfoV2Request request = new AddRentalOrderUsingInfoV2Request(mContext, cmd);
            request.setId(Constant.ADD_RENTAL_ORDER_USING_INFO_V2_REQUEST_ID);
            request.setRestCallback(this);
            call(request.call());
        } else {
            AddRentalOrderUsingInfoRequest request = new AddRentalOrderUsingInfoRequest(mContext, cmd);
            request.setId(Constant.ADD_RENTAL_ORDER_USING_INFO_REQUEST_ID);
            request.setRestCallback(this);
            call(request.call());
        }
    }

    /**
     * Renews a rental order. The time step, cell count, end time and amount are passed through
     * unchanged, then sent as a V2 or plain request according to the payment platform.
     */
    public void renewRentalOrder(Long rentalBillId, Byte rentalType, Double timeStep, Double cellCount, Long endTime, BigDecimal amount) {

        RenewRentalOrderCommand cmd = new RenewRentalOrderCommand();
        cmd.setRentalBillId(rentalBillId);
        cmd.setRentalType(rentalType);
        cmd.setTimeStep(timeStep);
        cmd.setCellCount(cellCount);
        cmd.setEndTime(endTime);
        cmd.setAmount(amount);
        if (StaticUtils.currentPaymentPlatform() == 1L) {
            cmd.setClientAppName("Android_CShiDai");
            RenewRentalOrderV2Request request = new RenewRentalOrderV2Request(mContext, cmd);
            request.setId(Constant.RENEW_RENTAL_ORDER_V2_REQUEST_ID);
            request.setRestCallback(this);
            call(request.call());
        } else {
            RenewRentalOrderRequest request = new RenewRentalOrderRequest(mContext, cmd);
            request.setId(Constant.RENEW_RENTAL_ORDER_REQUEST_ID);
            request.setRestCallback(this);
            call(request.call());
        }
    }

    /**
     * Fetches payment info for a rental bill by id, choosing the V2 or plain request by payment
     * platform like the order-creating calls.
     */
    public void getRentalBillPayInfo(Long id) {
        GetRentalBillPayInfoCommand cmd = new GetRentalBillPayInfoCommand();
        cmd.setId(id);
        if (StaticUtils.currentPaymentPlatform() == 1L) {
            cmd.setClientAppName("Android_CShiDai");
            GetRentalBillPayInfoV2Request request = new GetRentalBillPayInfoV2Request(mContext, cmd);
            request.setId(Constant.GET_RENTAL_BILL_PAY_INFO_V2_REQUEST_ID);
            request.setRestCallback(this);
            call(request.call());
        } else {
            GetRentalBillPayInfoRequest request = new GetRentalBillPayInfoRequest(mContext, cmd);
            request.setId(Constant.GET_RENTAL_BILL_PAY_INFO_REQUEST_ID);
            request.setRestCallback(this);
            call(request.call());
        }
    }

    /**
     * Lists the current organization's rental orders for one site, always for resource type
     * VIP_PARKING. resourceTypeId and pageSize are optional, while pageAnchor is sent even when
     * null.
     */
    public void listRentalOrders(Long rentalSiteId, Long resourceTypeId, Long pageAnchor, Integer pageSize) {
        ListRentalOrdersCommand cmd = new ListRentalOrdersCommand();
        cmd.setOrganizationId(EntityHelper.getEntityContextId());
        cmd.setRentalSiteId(rentalSiteId);
        cmd.setResourceType(RentalV2ResourceType.VIP_PARKING.getCode());
        if(resourceTypeId != null){
            cmd.setResourceTypeId(resourceTypeId);
        }
        cmd.setPageAnchor(pageAnchor);
        if(pageSize != null){
            cmd.setPageSize(pageSize);
        }

        ListRentalOrdersRequest request = new ListRentalOrdersRequest(mContext, cmd);
        request.setId(Constant.LIST_RENTAL_ORDERS_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Cancels a rental bill by id. Only the bill id is sent; the reply id constant carries a REST_
     * prefix, unlike most others.
     */
    public void cancelRentalBill(Long billId) {
        CancelRentalBillCommand cmd = new CancelRentalBillCommand();
        cmd.setRentalBillId(billId);

        CancelRentalBillRequest request = new CancelRentalBillRequest(mContext, cmd);
        request.setId(Constant.REST_CANCEL_RENTAL_BILL_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Fetches the details of one rental order by its order id.
     */
    public void getRentalOrderDetail(Long orderId) {

        GetRentalOrderDetailCommand cmd = new GetRentalOrderDetailCommand();
        cmd.setOrderId(orderId);

        GetRentalOrderDetailRequest request = new GetRentalOrderDetailRequest(mContext, cmd);
        request.setId(Constant.GET_RENTAL_ORDER_DETAIL_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Raises the lock of a parking space tied to a rental order. The lock id is a string and the
     * order id a Long, both passed through unchanged.
     */
    public void raiseParkingSpaceLock(String lockId, Long orderId) {
        RaiseParkingSpaceLockCommand cmd = new RaiseParkingSpaceLockCommand();
        cmd.setLockId(lockId);
        cmd.setOrderId(orderId);

        RaiseParkingSpaceLockRequest request = new RaiseParkingSpaceLockRequest(mContext, cmd);
        request.setId(Constant.RAISE_PARKING_SPACE_LOCK_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Lowers the lock of a parking space tied to an order. It takes the same two fields as
     * raiseParkingSpaceLock and differs only in the request class and its id.
     */
    public void downParkingSpaceLock(String lockId, Long orderId) {

        DownParkingSpaceLockCommand cmd = new DownParkingSpaceLockCommand();
        cmd.setLockId(lockId);
        cmd.setOrderId(orderId);

        DownParkingSpaceLockRequest request = new DownParkingSpaceLockRequest(mContext, cmd);
        request.setId(Constant.DOWN_PARKING_SPACE_LOCK_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());


    }

    /**
     * Creates a rental bill for a site, dated today, with the given rules and the current scene
     * token. The package name and resource type are set only when non-empty.
     */
    public void addRentalBill(Long rentalSiteId, Byte rentalType, List<RentalBillRuleDTO> rules, String packageName, String resourceType) {

        AddRentalBillCommand cmd = new AddRentalBillCommand();
        cmd.setRentalSiteId(rentalSiteId);
        cmd.setRentalType(rentalType);
        // The rental date is today's midnight in the device's default time zone. For example, a
        // call at 15:42:10.123 sends the epoch milliseconds of the same date at 00:00:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        cmd.setRentalDate(calendar.getTimeInMillis());
        cmd.setRules(rules);
        cmd.setSceneToken(SceneHelper.getToken());
        if(!Utils.isNullString(packageName)){
            cmd.setPackageName(packageName);
        }
        if(!Utils.isNullString(resourceType)){
            cmd.setResourceType(resourceType);
        }

        AddRentalBillRequest request = new AddRentalBillRequest(mContext, cmd);
        request.setId(Constant.ADD_RENTAL_BILL_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Asks for renewal info using the same first four values as renewRentalOrder, without its
     * endTime and amount.
     */
    public void getRenewRentalOrderInfo(Long rentalBillId, Byte rentalType, Double timeStep, Double cellCount) {
        GetRenewRentalOrderInfoCommand cmd = new GetRenewRentalOrderInfoCommand();
        cmd.setRentalBillId(rentalBillId);
        cmd.setRentalType(rentalType);
        cmd.setTimeStep(timeStep);
        cmd.setCellCount(cellCount);

        GetRenewRentalOrderInfoRequest request = new GetRenewRentalOrderInfoRequest(mContext, cmd);
        request.setId(Constant.GET_RENEW_RENTAL_ORDER_INFO_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Marks a rental order complete by its bill id. No owner or organization is attached.
     */
    public void completeRentalOrder(Long rentalBillId) {
        CompleteRentalOrderCommand cmd = new CompleteRentalOrderCommand();
        cmd.setRentalBillId(rentalBillId);

        CompleteRentalOrderRequest request = new CompleteRentalOrderRequest(mContext, cmd);
        request.setId(Constant.COMPLETE_RENTAL_ORDER_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Fetches the tip shown before cancelling an order, by its order id.
     */
    public void getCancelOrderTip(Long orderId) {
        GetCancelOrderTipCommand cmd = new GetCancelOrderTipCommand();
        cmd.setOrderId(orderId);

        GetCancelOrderTipRequest request = new GetCancelOrderTipRequest(mContext, cmd);
        request.setId(Constant.GET_CANCEL_ORDER_TIP_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Successful replies are handed to onComplete, and this method always answers true, whatever
     * onComplete does with them.
     */
    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        onComplete(request, response);
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // the screen's own error handling (it answers whether the error is handled)
        return onError(request, errCode, errDesc);
    }

    /**
     * State changes of every request, such as start and finish, go to the subclass's
     * onStateChanged.
     */
    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        onStateChanged(request, state);
    }

    /**
     * Subclasses implement this to react to a request's state. They can use the request's id to
     * know which call it belongs to.
     */
    public abstract void onStateChanged(RestRequestBase request, RestRequestBase.RestState state);
}
