/*
 * Runs the monthly parking card application screen for one parking lot. The lot arrives as JSON in
 * the launching intent, and its flags decide whether the invoice section is shown and which path a
 * submission takes. On load, requests fill in the user name, the addresses and the request-tip
 * config, and every response comes back through mHandler into onRequestComplete. Pressing apply
 * starts a chain: getParkingCards, then listParkingCardRequests if the plate has no card, then a
 * confirm dialog if it has no pending request either. After confirming, the card is either
 * requested directly or the collected data is bundled and passed to an agreement or upload screen,
 * depending on the lot's flow mode. Brand selection arrives later as an EventBus event, which
 * fills the brand fields.
 */
package com.taltevo.android.vendor.modual.park.apply;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.SubmitTextView;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.tools.ValidatorUtil;
import com.taltevo.android.vendor.modual.park.ParkHandler;
import com.taltevo.android.vendor.modual.park.apply.event.GetBrandEvent;
import com.taltevo.android.vendor.modual.park.constant.Constant;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.organization.ListOrganizationAddressesRestResponse;
import com.taltevo.rest.organization.ListOrganizationContactCommandResponse;
import com.taltevo.rest.organization.ListOrganizationContactsRestResponse;
import com.taltevo.rest.organization.OrgAddressDTO;
import com.taltevo.rest.organization.OrganizationContactDTO;
import com.taltevo.rest.parking.GetParkingCardsCommand;
import com.taltevo.rest.parking.GetParkingCardsRestResponse;
import com.taltevo.rest.parking.GetParkingRequestCardConfigRestResponse;
import com.taltevo.rest.parking.ListParkingCardRequestsCommand;
import com.taltevo.rest.parking.ListParkingCardRequestsRestResponse;
import com.taltevo.rest.parking.ListParkingInvoiceTypesRestResponse;
import com.taltevo.rest.parking.ParkingCardDTO;
import com.taltevo.rest.parking.ParkingCardRequestDTO;
import com.taltevo.rest.parking.ParkingConfigFlag;
import com.taltevo.rest.parking.ParkingInvoiceTypeDTO;
import com.taltevo.rest.parking.ParkingLotDTO;
import com.taltevo.rest.parking.ParkingRequestCardConfigDTO;
import com.taltevo.rest.parking.ParkingRequestFlowType;
import com.taltevo.rest.parking.RequestParkingCardRestResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApplyCardActivity extends BaseFragmentActivity{
    /**
     * Raw lot JSON from the intent. It is parsed into mParkingLotDTO and also forwarded unchanged
     * in the bundle built for the non-queue flows.
     */
    private String mJson;
    private String mParkingPlateNumber;
    private ParkingLotDTO mParkingLotDTO;
    private TextView mTvParkingLot;
    private TextView mTvCompanyName;
    private TextView mTvApartment;
    private TextView mTvUserName;
    private TextView mTvMobile;
    private TextView mTvCarAreaPrefix;
    private TextView mTvCarAreaCode;
    private EditText mEtCarNo;
    private SubmitTextView mBtnApply;
    private TextView mTvBrand;
    private TextView mTvCardRequestTip;
    private EditText mEtColor;
    private LinearLayout mBrandContainer;
    private LinearLayout mInvoiceContainer;

    /**
     * Null until the card-config response arrives; the confirm dialog reads its agreement flag and
     * URL only when it is non-null.
     */
    private ParkingRequestCardConfigDTO mParkingRequestCardConfigDTO;
    private String mCardTypeId;

    private BottomDialog mInvoiceDialog;

    /**
     * Null until the invoice types load or the user picks one. Choosing the extra dialog item with
     * id 0 stores 0L.
     */
    private Long mInvoiceType;

    /**
     * Replaced wholesale by the invoice-types response. The invoice dialog is built from this list
     * on first click only.
     */
    private List<ParkingInvoiceTypeDTO> mParkingInvoiceTypeDTOs = new ArrayList<>();

    private String carBrand;
    private String carSeriesName;
    /**
     * Stays 0 until a GetBrandEvent arrives.
     */
    private long carSeriesId;
    private String carColor;
    /**
     * Starts as the cached nickname and is overwritten by the first contact's name when that is
     * non-empty. Only the non-queue flows send this field; the queue flow reads the name TextView
     * instead.
     */
    private String username;
    private TextView mTvInvoiceType;

    /**
     * Set from the first organization address or from the chooser result. The non-queue bundle
     * substitutes 0L while it is still null.
     */
    private Long mAddressId;

    /**
     * Routes handler-built requests into the activity's executeRequest. Of all the request ids,
     * only LIST_PARKING_CARD_REQUESTS_REQUEST_ID drives the apply button's state here.
     */
    private ParkHandler mHandler = new ParkHandler(this) {

        @Override
        public void call(Request request) {
            ApplyCardActivity.this.executeRequest(request);
        }

        @Override
        public void cancel(Request request) {
            request.cancel();
        }

        @Override
        public void progressShow() {

        }

        @Override
        public void progressHide() {

        }

        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            // The button gets state 2 while the duplicate-request lookup runs. It returns to state
            // 1 when the lookup finishes, quits, or fails in onError, so it cannot stay in state 2
            // after any outcome.
            switch (state) {
                case RUNNING:
                    switch (request.getId()) {
                        case Constant.LIST_PARKING_CARD_REQUESTS_REQUEST_ID:
                            mBtnApply.updateState(2);
                            break;
                    }
                    break;
                case DONE:
                case QUIT:
                    switch (request.getId()) {
                        case Constant.LIST_PARKING_CARD_REQUESTS_REQUEST_ID:
                            mBtnApply.updateState(1);
                            break;
                    }
                    break;
            }
        }

        @Override
        public void onComplete(RestRequestBase request, RestResponseBase response) {
            onRequestComplete(request, response);
        }

        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            switch (request.getId()) {
                case Constant.LIST_PARKING_CARD_REQUESTS_REQUEST_ID:
                    mBtnApply.updateState(1);
                    break;
            }
            return false;
        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

        }

    };

    /**
     * Dispatches each successful response by request id. GET_PARKING_CARDS and
     * LIST_PARKING_CARD_REQUESTS form the submit chain, while the other ids fill or configure the
     * form.
     */
    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case Constant.REQUEST_PARKING_CARD_REQUEST_ID:
                ParkingCardRequestDTO parkingCardRequestDTO = ((RequestParkingCardRestResponse) response).getResponse();
                // Navigation to the result screen happens only when the response carries a
                // ranking; otherwise nothing visible follows the request.
                if(parkingCardRequestDTO != null && parkingCardRequestDTO.getRanking() != null){
                    ParkApplyResultActivity.actionActivity(this, String.valueOf(parkingCardRequestDTO.getRanking()));
                }
                break;
            case Constant.GET_PARKING_REQUEST_CARD_CONFIG_REQUEST_ID:
                mParkingRequestCardConfigDTO = ((GetParkingRequestCardConfigRestResponse) response).getResponse();
                // The tip text is replaced only when the tip flag is SUPPORT and the tip is
                // non-empty; otherwise the layout's own text remains.
                if(mParkingRequestCardConfigDTO != null  && mParkingRequestCardConfigDTO.getCardRequestTipFlag() != null
                        && mParkingRequestCardConfigDTO.getCardRequestTipFlag().byteValue() == ParkingConfigFlag.SUPPORT.getCode()
                        && !Utils.isNullString(mParkingRequestCardConfigDTO.getCardRequestTip())){
                    mTvCardRequestTip.setText(mParkingRequestCardConfigDTO.getCardRequestTip());
                }
                break;

            case Constant.LIST_PARKING_INVOICE_TYPES_REQUEST_ID:
                mParkingInvoiceTypeDTOs =((ListParkingInvoiceTypesRestResponse) response).getResponse();
                if(CollectionUtils.isNotEmpty(mParkingInvoiceTypeDTOs)) {
                    //  preselect the first invoice type
                    mInvoiceType = mParkingInvoiceTypeDTOs.get(0).getId();
                    mTvInvoiceType.setText(mParkingInvoiceTypeDTOs.get(0).getName());
                }
                break;
            case Constant.LIST_PARKING_CARD_REQUESTS_REQUEST_ID:
                // A non-empty request list means this plate already has an application, so a toast
                // built from the plate is shown and the chain stops. An empty list proceeds to
                // confirmation.
                if(CollectionUtils.isNotEmpty(((ListParkingCardRequestsRestResponse)response).getResponse().getRequests())){
                    ToastManager.showToastShort(this, "\u8f66\u724c\u4e3a"+((ListParkingCardRequestsCommand)request.getCommand()).getPlateNumber()+"\u7684\u8f66\u8f86\u5df2\u7533\u8bf7\u6708\u5361\uff0c\u65e0\u6cd5\u91cd\u590d\u7533\u8bf7\u3002");

                }else{
                    // The plate comes from the finished request's command, so it is the plate that
                    // was checked. Brand, series and color come from the fields as they are when
                    // the response arrives.
                    showConfirmDialog(((ListParkingCardRequestsCommand)request.getCommand()).getPlateNumber(), carSeriesId, carSeriesName, carBrand, carColor);
                }
                break;

            case Constant.LIST_ORGANIZATION_PERSONNELS_REQUEST_ID:
                ListOrganizationContactCommandResponse listOrganizationContactCommandResponse = ((ListOrganizationContactsRestResponse) response).getResponse();
                if(listOrganizationContactCommandResponse != null && CollectionUtils.isNotEmpty(listOrganizationContactCommandResponse.getMembers())){
                    List<OrganizationContactDTO> members = listOrganizationContactCommandResponse.getMembers();
                    // Only the first member is used, and a blank contact name keeps the cached
                    // nickname.
                    if(!Utils.isNullString(members.get(0).getContactName())){
                        username = members.get(0).getContactName();
                        mTvUserName.setText(username);
                    }
                }
                break;

            case Constant.GET_PARKING_CARDS_REQUEST_ID:
                // The command is kept so the follow-up lookup reuses the exact plate that was
                // queried.
                GetParkingCardsCommand getParkingCardsCommand = (GetParkingCardsCommand)request.getCommand();
                List<ParkingCardDTO> parkingCardDTOs = ((GetParkingCardsRestResponse)response).getResponse();
                // Any existing card for the plate shows a blocking hint dialog. Only an empty or
                // null list continues to the pending-request check.
                if(CollectionUtils.isNotEmpty(parkingCardDTOs)){
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.dialog_title_hint)
                            .setMessage("\u8be5\u8f66\u5df2\u662f\u6708\u5361\u8f66\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\u8f66\u724c\u53f7")
                            .setNegativeButton(R.string.button_cancel, null)
                            .create();
                    alertDialog.show();
                }else{
                    mHandler.listParkingCardRequests(mParkingLotDTO.getId(), getParkingCardsCommand.getPlateNumber(), null);
                }
                break;

            case Constant.LIST_ORGANIZATION_ADDRESSES_REQUEST_ID:
                List<OrgAddressDTO> orgAddressDTOs = ((ListOrganizationAddressesRestResponse)response).getResponse();
                if(CollectionUtils.isNotEmpty(orgAddressDTOs)){
                    // The first address is preselected. With several addresses, an arrow icon and
                    // a click handler let the user open the chooser with the whole list and the
                    // current id.
                    mAddressId = orgAddressDTOs.get(0).getAddressId();
                    mTvApartment.setText(orgAddressDTOs.get(0).getBuildingName()+orgAddressDTOs.get(0).getApartmentName());
                    if(orgAddressDTOs.size() > 1){
                        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_navigation_next);
                        mTvApartment.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                        mTvApartment.setOnClickListener(new MildClickListener() {
                            @Override
                            public void onMildClick(View v) {
                                // Reads mAddressId at click time, so after a pick the chooser
                                // receives the newly selected id.
                                ChooseOrgAddressActivity.actionActivity(ApplyCardActivity.this, GsonHelper.toJson(orgAddressDTOs), mAddressId);
                            }
                        });
                    }
                }else{
                    mTvApartment.setText("\u65e0");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts only RESULT_OK with request code 100, reading the chosen id and display name
        // from the "id" and "addressName" extras.
        if(resultCode == RESULT_OK && requestCode == 100){
            mAddressId = (Long) data.getSerializableExtra("id");
            String name = data.getStringExtra("addressName");
            mTvApartment.setText(name);
        }
    }

    /**
     * Puts the three extras that loadData reads back under the same keys. SINGLE_TOP keeps an
     * instance already at the top of the stack from being stacked again.
     */
    public static void actionActivity(Context context, String json, String plateNumber, String cardTypeId){
        Intent intent = new Intent(context, ApplyCardActivity.class);
        intent.putExtra("json", json);
        intent.putExtra("plateNumber", plateNumber);
        intent.putExtra("cardTypeId", cardTypeId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode moves the window instead of resizing it when the keyboard opens; autoScrollView
        // adds extra scrolling on top of that.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_apply_card);
        // The isRegistered guard prevents a second registration, which EventBus rejects with an
        // exception.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // Views must be bound before initListener attaches handlers and before loadData writes
        // texts and fires requests whose responses update these views.
        initView();
        initListener();
        loadData();
    }

    private void initView(){
        mTvParkingLot = (TextView) findViewById(R.id.tv_parking_lot);
        mTvCompanyName =  (TextView) findViewById(R.id.tv_company_name);
        mTvApartment =  (TextView) findViewById(R.id.tv_apartment);
        mTvUserName =  (TextView) findViewById(R.id.tv_user_name);
        mTvMobile =  (TextView) findViewById(R.id.tv_mobile);
        mTvCarAreaPrefix =  (TextView) findViewById(R.id.tv_car_area_prefix);
        mTvCarAreaCode =  (TextView) findViewById(R.id.tv_car_area_code);
        mEtCarNo = (EditText) findViewById(R.id.et_car_no);
        mBtnApply = (SubmitTextView) findViewById(R.id.btn_apply);

        // AllCaps upper-cases typed plate characters before they are stored, so the concatenated
        // plate is upper case.
        mEtCarNo.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        mBrandContainer = (LinearLayout) findViewById(R.id.brand_container);
        mTvCardRequestTip = (TextView) findViewById(R.id.tv_card_request_tip);
        mTvBrand = (TextView) findViewById(R.id.tv_brand);
        mEtColor = (EditText) findViewById(R.id.et_color);
        mInvoiceContainer = (LinearLayout) findViewById(R.id.invoice_container);
        mTvInvoiceType = (TextView) findViewById(R.id.tv_invoice_type);

        // Keeps the apply button above the keyboard by scrolling the container.
        autoScrollView(findViewById(R.id.container), mBtnApply);
    }

    private void initListener(){
        mTvCarAreaPrefix.setOnClickListener(mMildClickListener);
        mTvCarAreaCode.setOnClickListener(mMildClickListener);
        mBtnApply.setOnClickListener(mMildClickListener);
        mBrandContainer.setOnClickListener(mMildClickListener);
        // Passes a limit of 10 and a message for the color field to ValidatorUtil.lengthFilter.
        ValidatorUtil.lengthFilter(this, mEtColor, 10, "\u989c\u8272\u5b57\u6570\u4e0d\u8d85\u8fc710\u4e2a\u5b57\u7b26");
        mEtColor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Removes newlines from the color text. Calling setText re-enters this callback,
                // but the new text has no newline, so the branch is skipped and no loop occurs.
                if(str.contains("\n")){
                    str = str.replaceAll("\n","");
                    mEtColor.setText(str);
                    mEtColor.setSelection(str.length());
                }
            }
        });
        mInvoiceContainer.setOnClickListener(mMildClickListener);

    }

    private void loadData(){
        Intent intent = getIntent();
        mJson = intent.getStringExtra("json");
        mParkingPlateNumber = intent.getStringExtra("plateNumber");
        mCardTypeId = intent.getStringExtra("cardTypeId");
        // Every later step dereferences mParkingLotDTO, so the "json" extra must hold a parsable
        // lot.
        mParkingLotDTO = GsonHelper.fromJson(mJson, ParkingLotDTO.class);

        // The invoice section appears and its types are fetched only when the lot's invoice flag
        // equals SUPPORT; a null flag hides the section.
        if(mParkingLotDTO.getInvoiceFlag() != null && mParkingLotDTO.getInvoiceFlag().byteValue() == ParkingConfigFlag.SUPPORT.getCode()){
            mInvoiceContainer.setVisibility(View.VISIBLE);

            mHandler.listParkingInvoiceTypes(mParkingLotDTO.getId());
        }else{
            mInvoiceContainer.setVisibility(View.GONE);
        }

        if(!Utils.isNullString(mParkingLotDTO.getName())){
            mTvParkingLot.setText(mParkingLotDTO.getName());
        }

        String currentCommunityName = EntityHelper.getEntityContextDisplay();

        mTvCompanyName.setText(currentCommunityName);
        mTvMobile.setText(LocalPreferences.getAccount(this));
        username = UserCacheSupport.get(this).getNickName();
        mTvUserName.setText(username);

        // Splits a prefilled plate into its parts: for example, "ABC123" gives prefix "A", code
        // "B" and number "C123". The plate is expected to have at least two characters.
        if(!Utils.isNullString(mParkingPlateNumber)) {
            mTvCarAreaPrefix.setText(mParkingPlateNumber.substring(0, 1));
            mTvCarAreaCode.setText(mParkingPlateNumber.substring(1, 2));
            mEtCarNo.setText(mParkingPlateNumber.substring(2, mParkingPlateNumber.length()));
            mEtCarNo.setSelection(mEtCarNo.getText().length());
        }
        // These three requests run independently, and their responses may refine the name, show
        // the tip and preselect an address in any order.
        mHandler.listOrganizationContact();
        mHandler.getParkingRequestCardConfig(mParkingLotDTO.getId(), null);

        mHandler.listOrganizationAddresses();
    }

    /**
     * Shows the plate in colored text for a final confirmation. The negative listener is empty, so
     * cancel only dismisses the dialog.
     */
    private void showConfirmDialog(final String plateNumber, final long carSeriesId, final String carSeriesName, final String carBrand, final String carColor){
        AlertDialog alertDialog = new AlertDialog.Builder(ApplyCardActivity.this)
                .setTitle(R.string.dialog_title_hint)
                .setMessage(Html.fromHtml("\u8bf7\u786e\u8ba4\u60a8\u7684\u8f66\u724c\u53f7<font color='#f58f3e'>"+plateNumber+"</font>\uff0c\u63d0\u4ea4\u540e\u4e0d\u53ef\u4fee\u6539\u3002"))
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The lot's flow mode selects the path. Flow types other than the three
                        // handled cases do nothing on confirm.
                        ParkingRequestFlowType parkingRequestFlowType = ParkingRequestFlowType.fromCode(mParkingLotDTO.getFlowMode());
                        switch (parkingRequestFlowType){
                            case QUEQUE:
                                String name = mTvUserName.getText().toString().trim();
                                // In the queue flow, a blank name TextView means no request is
                                // sent and no feedback is given.
                                if(!Utils.isNullString(name)){
                                    mHandler.requestParkingCard(mParkingLotDTO.getId(), plateNumber, name, carSeriesId, carSeriesName, carBrand, carColor, mCardTypeId, mAddressId, mInvoiceType,null,"");
                                }
                                break;
                            case SEMI_AUTOMATIC:
                            case INTELLIGENT:
                                    Bundle bundle = new Bundle();
                                    bundle.putString("json", mJson);
                                    bundle.putString("plateNumber", plateNumber);
                                    bundle.putString("name", username);
                                    bundle.putLong("carSeriesId", carSeriesId);
                                    bundle.putString("carSeriesName", carSeriesName);
                                    bundle.putString("carBrand", carBrand);
                                    bundle.putString("carColor", carColor);
                                    bundle.putString("cardTypeId", mCardTypeId);
                                    // addressId is stored as a Serializable Long with 0L in place
                                    // of null. invoiceType is added only when one is set, so a
                                    // reader of the bundle can tell the two cases apart.
                                    bundle.putSerializable("addressId", mAddressId!=null? mAddressId: 0L);
                                    if (mInvoiceType != null){
                                        bundle.putLong("invoiceType", mInvoiceType);
                                    }
                                    // Branches in priority order: a supported agreement with a
                                    // non-empty URL goes to the agreement screen first; otherwise
                                    // a supported business-license flag goes to license upload;
                                    // otherwise the ID upload screen opens.
                                    if(mParkingRequestCardConfigDTO != null && mParkingRequestCardConfigDTO.getCardAgreementFlag() != null
                                            && mParkingRequestCardConfigDTO.getCardAgreementFlag().byteValue() == ParkingConfigFlag.SUPPORT.getCode()
                                            && !Utils.isNullString(mParkingRequestCardConfigDTO.getCardAgreementUrl())){
                                            bundle.putString("cardAgreement", mParkingRequestCardConfigDTO.getCardAgreementUrl());
                                            AgreementActivity.actionActivity(ApplyCardActivity.this, bundle);
                                    }else if(mParkingLotDTO.getBusinessLicenseFlag().byteValue() == ParkingConfigFlag.SUPPORT.getCode()){
                                        UploadBizLicenseActivity.actionActivity(ApplyCardActivity.this, bundle);
                                    }else{
                                        UploadIDActivity.actionActivity(ApplyCardActivity.this, bundle, null);
                                    }

                                break;
                        }

                    }
                })
                .create();
        alertDialog.show();

    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            // One shared listener for all clickable form parts, dispatched by view id.
            switch (v.getId()){
                case R.id.tv_car_area_prefix:
                    // Both plate pickers use the same grid dialog, filled from different
                    // string-array resources.
                    showDialog(mTvCarAreaPrefix,getResources().getStringArray(R.array.car_prefix_items));
                    break;
                case R.id.tv_car_area_code:
                    showDialog(mTvCarAreaCode,getResources().getStringArray(R.array.alphabet_items));
                    break;
                case R.id.brand_container:
                    BrandActivity.actionActivity(ApplyCardActivity.this);
                    break;
                case R.id.invoice_container:
                    // Clicks do nothing until invoice types have loaded. The dialog is created
                    // once, so its items reflect the list as it was at the first click.
                    if(CollectionUtils.isNotEmpty(mParkingInvoiceTypeDTOs)) {
                        if (mInvoiceDialog == null) {
                            ArrayList<BottomDialogItem> items = new ArrayList<>();
                            for(ParkingInvoiceTypeDTO mParkingInvoiceTypeDTO: mParkingInvoiceTypeDTOs){
                                // Item ids are the type ids narrowed to int, followed by an extra
                                // item with id 0.
                                items.add(new BottomDialogItem(mParkingInvoiceTypeDTO.getId().intValue(), mParkingInvoiceTypeDTO.getName()));
                            }
                            //  option for no invoice
                            items.add(new BottomDialogItem(0, "\u4e0d\u9700\u8981\u53d1\u7968"));
                            mInvoiceDialog = new BottomDialog(ApplyCardActivity.this, items, new InvoiceTypeChooseListener());
                        }
                        mInvoiceDialog.show();
                    }
                    break;
                case R.id.btn_apply:
                    String carNo = mEtCarNo.getText().toString().trim();
                    // The color is stored in the field at click time so the later confirm step
                    // sends it.
                    carColor = mEtColor.getText().toString().trim();
                    if(Utils.isNullString(carNo)) {
                        ToastManager.showToastShort(ApplyCardActivity.this, R.string.please_enter_license_plate_number);
                    }else{
                        // Builds the plate as prefix + area code + typed number; for example, "A"
                        // + "B" + "C123" gives "ABC123".
                        String plateNumber = TextUtils.concat(mTvCarAreaPrefix.getText().toString().trim() ,mTvCarAreaCode.getText().toString().trim() , carNo).toString();
                        //  check first whether the car already has a parking card
                        mHandler.getParkingCards(mParkingLotDTO.getId(), plateNumber);
                    }
                    break;
            }
        }
    };

    /**
     * Stores the chosen item's id as the invoice type and shows its title. A cancel item leaves
     * the current choice and does not dismiss the dialog here.
     */
    private class InvoiceTypeChooseListener implements BottomDialog.OnBottomDialogClickListener {
        @Override
        public void onClick(BottomDialogItem item) {
            if (item.id != BottomDialog.INDEX_CANCEL) {
                mInvoiceType = (long) item.getId();
                mTvInvoiceType.setText(item.getTitle());
                mInvoiceDialog.dismiss();
            }
        }
    }

    /**
     * Opens a bottom grid picker that writes the tapped entry into the given TextView and closes
     * itself.
     */
    private void showDialog(final TextView textView, final String[] items) {
        final Dialog dlg = new Dialog(this, R.style.DataSheet);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final GridView layout = (GridView) inflater.inflate(R.layout.dialog_car_prefix, null);
        layout.setMinimumWidth(10000);
        // Each column is an eighth of the screen width; for example, a 1080-pixel screen gives
        // 135-pixel columns.
        layout.setColumnWidth(getResources().getDisplayMetrics().widthPixels/8);
        layout.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                textView.setText(items[position]);
                dlg.dismiss();
            }
        });
        layout.setAdapter(new ArrayAdapter(this, R.layout.grid_item_car_prefix, items));

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        // Sets the window gravity to BOTTOM with x 0 and y -1000, then applies these attributes
        // through onWindowAttributesChanged before showing the dialog.
        final int cMakeBottomMargin = -1000;
        lp.y = cMakeBottomMargin;
        lp.gravity =  Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(layout);
        dlg.show();
    }

    /**
     * Delivered on the main thread so the brand TextView can be updated directly. The series id
     * and names are stored for the later submission.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetBrandEvent(GetBrandEvent event){
        carBrand = event.carBrand;
        carSeriesName = event.name;
        carSeriesId = event.id;
        mTvBrand.setText(carBrand+" "+carSeriesName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate so the bus no longer holds this activity after it
        // is destroyed.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Accumulated scroll offset, shared across layout passes; it is reset to 0 whenever the hidden
     * height is 150 or less.
     */
    private int  scrollToPosition = 0;
    /**
     * On each global layout, compares the root view's height with the bottom of the visible window
     * frame to decide whether to add scroll or reset it.
     */
    private void autoScrollView(final View root, final View scrollToView){
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

          @Override
          public void onGlobalLayout() {
              Rect rect = new Rect();
              root.getWindowVisibleDisplayFrame(rect);

              //  height of the root view hidden below the visible frame
              int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;

              //  keyboard shown: scroll so that the target view stays visible
              if (rootInvisibleHeight > 150) {
                  int[] location = new int[2];
                  scrollToView.getLocationInWindow(location);
                  // Adds the amount by which the target's bottom plus 45 pixels falls below the
                  // visible frame. For example, with the target at y 1500, height 100 and frame
                  // bottom 1200, the first pass adds 445. The following pass then finds the target
                  // at y 1055, adds 0, and the offset stays at 445.
                  int srollHeight = (location[1]+scrollToView.getHeight() + 45) - rect.bottom;
                  scrollToPosition = scrollToPosition + srollHeight;
              }else{
                  //  keyboard hidden: reset the scroll
                  scrollToPosition = 0;
              }
              // Applied on every pass, so when the hidden height drops back to 150 or less the
              // root returns to offset 0.
              root.scrollTo(0,scrollToPosition);
          }
      });
    }

}
