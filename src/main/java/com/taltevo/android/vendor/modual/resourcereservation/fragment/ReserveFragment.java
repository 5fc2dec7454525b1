/*
 * Android fragment that lets a user pick reservable cells on a ScheduleView grid, choose a
 * quantity, see a discounted total and submit the choice. Site settings come either from a JSON
 * argument or from a fetch by id. initScheduleData then builds local row and column labels, and
 * loadDataFromRemote asks ResourceReserveHandler for cell status; replies come back through
 * onRequestComplete, keyed by request id, into a layoutCellBy method that fills mScheduleMap. The
 * view pulls these shared arrays through the IScheduleLoader callbacks. Taps go through
 * onEventClick into the selection, count and price state, and the next-step button sends the
 * collected rules to confirm.
 */
package com.taltevo.android.vendor.modual.resourcereservation.fragment;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.core.log.Logger;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.SubmitButton;
import com.taltevo.android.sdk.widget.schedule.IScheduleLoader;
import com.taltevo.android.sdk.widget.schedule.ScheduleUtils;
import com.taltevo.android.sdk.widget.schedule.ScheduleView;
import com.taltevo.android.sdk.widget.schedule.model.IndexHeader;
import com.taltevo.android.sdk.widget.schedule.model.ScheduleEvent;
import com.taltevo.android.tools.DoubleUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.resourcereservation.RentalUtils;
import com.taltevo.android.vendor.modual.resourcereservation.ResourceReserveHandler;
import com.taltevo.android.vendor.modual.resourcereservation.activity.OrderConfirmActivity;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.rentalv2.AddRentalBillRestResponse;
import com.taltevo.rest.rentalv2.FindAutoAssignRentalSiteDayStatusResponse;
import com.taltevo.rest.rentalv2.FindAutoAssignRentalSiteDayStatusRestResponse;
import com.taltevo.rest.rentalv2.FindAutoAssignRentalSiteMonthStatusByWeekResponse;
import com.taltevo.rest.rentalv2.FindAutoAssignRentalSiteMonthStatusByWeekRestResponse;
import com.taltevo.rest.rentalv2.FindAutoAssignRentalSiteMonthStatusResponse;
import com.taltevo.rest.rentalv2.FindAutoAssignRentalSiteMonthStatusRestResponse;
import com.taltevo.rest.rentalv2.FindAutoAssignRentalSiteYearStatusResponse;
import com.taltevo.rest.rentalv2.FindAutoAssignRentalSiteYearStatusRestResponse;
import com.taltevo.rest.rentalv2.FindRentalSiteByIdRestResponse;
import com.taltevo.rest.rentalv2.FindRentalSiteMonthStatusByWeekCommandResponse;
import com.taltevo.rest.rentalv2.FindRentalSiteMonthStatusByWeekRestResponse;
import com.taltevo.rest.rentalv2.FindRentalSiteMonthStatusCommandResponse;
import com.taltevo.rest.rentalv2.FindRentalSiteMonthStatusRestResponse;
import com.taltevo.rest.rentalv2.FindRentalSiteWeekStatusCommandResponse;
import com.taltevo.rest.rentalv2.FindRentalSiteWeekStatusRestResponse;
import com.taltevo.rest.rentalv2.FindRentalSiteYearStatusCommandResponse;
import com.taltevo.rest.rentalv2.FindRentalSiteYearStatusRestResponse;
import com.taltevo.rest.rentalv2.NormalFlag;
import com.taltevo.rest.rentalv2.RentalBillDTO;
import com.taltevo.rest.rentalv2.RentalBillRuleDTO;
import com.taltevo.rest.rentalv2.RentalSiteDTO;
import com.taltevo.rest.rentalv2.RentalSiteDayRulesDTO;
import com.taltevo.rest.rentalv2.RentalSiteNumberDayRulesDTO;
import com.taltevo.rest.rentalv2.RentalSiteNumberRuleDTO;
import com.taltevo.rest.rentalv2.RentalSiteRulesDTO;
import com.taltevo.rest.rentalv2.RentalType;
import com.taltevo.rest.rentalv2.SitePricePackageDTO;
import com.taltevo.rest.rentalv2.admin.DiscountType;
import com.taltevo.rest.rentalv2.admin.PayMode;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Implements the listener and loader interfaces of ScheduleView plus the date picker callback. The
 * view does not own any data: it reads labels and cells from this fragment's fields each time it
 * redraws, so every change to those fields must be followed by a notifyDataChanged call for it to
 * show.
 */
public class ReserveFragment extends BaseFragment implements ScheduleView.EventClickListener
        , ScheduleView.SwitcherClickListener, IScheduleLoader, DatePickerDialog.OnDateSetListener {

    private static final String TAG = ReserveFragment.class.getSimpleName();

    /**
     * Loop bounds for the hour layout, which has one column per weekday, and for the month layout,
     * which has one row per month.
     */
    private static final int DATES_IN_WEEK = 7;
    private static final int MONTHS_IN_YEAR = 12;
    /**
     * Argument keys shared by actionActivity, newInstance and parseArgument. The "price_type" and
     * "rentalSiteID" keys are written as literals rather than constants, so any rename must change
     * every literal by hand.
     */
    private static final String KEY_EXTRAS = "key_extras";
    private static final String KEY_PACKAGE_EXTRAS = "key_package_extra";
    private static final String RESOURCE_TYPE = "resourceType";

    /**
     * Prints at most two fraction digits and drops trailing zeros, so 30.0 shows as "30" and 12.5
     * shows as "12.5". It formats both the total and the discount thresholds.
     */
    private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");
    /**
     * The formatters below do more than display text. The strings they produce are stored in
     * mArray and later matched with indexOf against server dates formatted the same way, so a row
     * and a rule only meet when the same pattern and locale are used on both sides.
     */
    private final SimpleDateFormat FORMAT_MMDD_WEEKDAY = new SimpleDateFormat("MM-dd\nEEEE", Locale.CHINA);
    private final SimpleDateFormat FORMAT_MMDD = new SimpleDateFormat("MM-dd", Locale.CHINA);
    private final SimpleDateFormat FORMAT_HHMM = new SimpleDateFormat("HH:mm", Locale.CHINA);
    private final SimpleDateFormat FORMAT_MMMM = new SimpleDateFormat("MMMM", Locale.CHINA);
    private final SimpleDateFormat FORMAT_MMDD_TAB_WEEKDAY = new SimpleDateFormat("d\nEEEE", Locale.CHINA);
    private final SimpleDateFormat FORMAT_WEEKDAY_TAB_MMDD = new SimpleDateFormat("EEEE\nMM-dd", Locale.CHINA);
    private final SimpleDateFormat FORMAT_M_YYYY = new SimpleDateFormat("M月\nyyyy", Locale.CHINA);

    /**
     * Text handed to the view through onContextDisplayLoader. The scroll listeners and onDateSet
     * write to it, but onContextDisplayLoader recomputes it from mCalendar whenever a branch
     * applies.
     */
    private String mContextDisplay = "";
    /**
     * Row labels given to the view by position. mArray holds the same strings as a list so that
     * positions can be found with indexOf.
     */
    private final SparseArray<String> mIndexArray = new SparseArray<>();
    /**
     * Group headers used only by the half-day and three-part layouts, where each day spans several
     * consecutive rows.
     */
    private final SparseArray<IndexHeader> mIndexHeaderArray = new SparseArray<>();
    /**
     * Column headers given to the view. Single-site layouts put one empty header at 0, and
     * multi-site layouts put one site name per column.
     */
    private final SparseArray<String> mColumnArray = new SparseArray<>();
    /**
     * One cloned Calendar per page position (a day, a month or a weekday), built by
     * initScheduleData and reused by the layout methods to rebuild row labels after a reply.
     */
    private final SparseArray<Calendar> mCurrentCalendar = new SparseArray<>();
    /**
     * Every cell shown by the grid, keyed by the key text produced by ScheduleUtils.generateKey.
     * The click code reads the first comma-separated part of a key as the column and the second
     * part as the row.
     */
    private final ArrayMap<String, ScheduleEvent> mScheduleMap = new ArrayMap<>();
    /**
     * Events the user has selected. In contiguous-range mode onEventClick keeps them ordered by
     * column, adding at the front or the back, and the order is also passed on as the id list sent
     * to order confirmation.
     */
    private final LinkedList<ScheduleEvent> mScheduleEvents = new LinkedList<>();
    /**
     * Bill rules to submit, keyed by rule id. Entries are added by updateChooseCount and removed
     * by event id in inactiveScheduleEvent and handle, so a rule is only dropped there when the
     * two ids agree.
     */
    private final LongSparseArray<RentalBillRuleDTO> mRulesSparseArray = new LongSparseArray<>();
    /**
     * A list rebuilt from mRulesSparseArray just before confirm, because the handler takes a list.
     */
    private final ArrayList<RentalBillRuleDTO> mRules = new ArrayList<>();
    /**
     * Decoded rule of each selected cell, keyed by the event id. It drives the maximum count, the
     * price lookup by rule id and the full-day discount count.
     */
    private final LongSparseArray<RentalSiteRulesDTO> mSelectedSiteSparseArray = new LongSparseArray<>();

    /**
     * 总价
     */
    private double mTotalPrice = 0;
    /**
     * 支付方式
     */
    private Byte mPayMode = PayMode.ONLINE_PAY.getCode();
    /**
     * 自动分配
     */
    private Byte mAutoAssign = TrueOrFalseFlag.FALSE.getCode();
    /**
     * 是否整个场所占用
     */
    private Byte mExclusiveFlag = TrueOrFalseFlag.FALSE.getCode();
    /**
     * When 1 and auto-assign is 0, taps build a contiguous range of cells in one row instead of
     * toggling a single cell.
     */
    private Byte multiTimeInterval = TrueOrFalseFlag.FALSE.getCode();
    /**
     * When 1, together with exclusive flag 0 and auto-assign 0, the quantity chooser is shown.
     * With auto-assign on, it turns on free multi-cell toggling.
     */
    private Byte multiUnit = TrueOrFalseFlag.FALSE.getCode();

    /**
     * A list copy of the row labels, used for indexOf matching and by the default-row helpers.
     */
    private final ArrayList<String> mArray = new ArrayList<>();

    /**
     * Recomputed by updateResourceMaxCount as the smallest remaining count among the selected
     * rules. It is the upper clamp for the text watcher and the plus button.
     */
    private long maxCount = 0L; // 最大选择数量
    /**
     * The anchor date of the current page. Scroll listeners, the date picker and the end-time
     * shift move it, and its time in milliseconds is what loadDataFromRemote sends.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    /**
     * Scroll targets passed to ScheduleView.scrollTo. The helpers store a found index plus one, so
     * a failed indexOf gives 0. resetAll also sets both to 0.
     */
    private int mDefaultShowRow = 1;
    private int mDefaultShowColumn = 1;
    @Nullable
    private RentalSiteDTO mRentalSiteDTO;
    @Nullable
    private Long mRentalSiteId;
    @Nullable
    private RentalSiteRulesDTO mRentalSiteRulesDTO;
    @Nullable
    private SitePricePackageDTO mSitePricePackageDTO; // 当前所选价格包

    /**
     * Sent with every status request and with confirm. It stays empty when no package JSON is
     * given or the package has no name.
     */
    private String mPackageName = ""; // 当前所选价格包 名称

    /**
     * Read as a RentalType code by every switch. It stays 0 unless the site DTO carries a type.
     */
    private byte mRentalType;
    @Nullable
    private Long id; // 资源id

    /**
     * Passed through to the requests and the cell builder. In calculateTotalPrice a value of 1
     * selects the first-rule/start-price pricing.
     */
    @Nullable
    private Byte mPriceType;

    private String mResourceType;

    /**
     * Created in initHandler, which must run before parseArgument because both branches of
     * parseArgument issue requests through it.
     */
    private ResourceReserveHandler mResourceReserveHandler;
    /**
     * The site notice. When it is non-empty, initData inflates the remark stub to show it.
     */
    @Nullable private String mRemark;

    @Nullable private LinearLayout mNextStepContainer;
    @Nullable private RelativeLayout mChooseCountContainer;
    @Nullable private ScheduleView mScheduleView;
    @Nullable private DatePickerDialog mDatePickerDialog;
    @Nullable private ViewStub mViewStub;
    /**
     * Discount settings copied from the latest status reply. Each is overwritten only when that
     * reply carries a non-null value, so earlier values survive replies that omit them.
     */
    private double mCutPrice;
    private double mFullPrice;
    private Byte mDiscountType;
    private TextView mTvTotalPrice;

    private SubmitButton mBtnNextStep;
    private TextView mTvResidueCount;
    @Nullable private EditText mEtChooseCount;
    private ImageView mIvCountDecrease;
    private ImageView mIvCountIncrease;

    /**
     * Quantity currently applied to every selected rule. updateChooseCount sets it, the plus and
     * minus buttons reread it from the text, and it is reset to 0 when the last rule is removed.
     */
    private long mSelectedCount;

    /**
     * 是否计费
     */
    private boolean mNeedPay;
    private TextView mTvDiscount;
    /**
     * Remembers which way the contiguous range last grew, so that a tap inside the range knows
     * which end to trim.
     */
    private Direction mCurrentDirection;

    /**
     * 启动预约界面
     */
    public static void actionActivity(Context context, @Nullable String siteRentJson, String packageJson, Byte priceType, String resourceType) {
        // Builds the same arguments as newInstance and opens the fragment by class name through
        // FragmentLaunch. parseArgument reads them back once the view is created.
        Bundle args = new Bundle();
        args.putString(KEY_EXTRAS, siteRentJson);
        args.putString(KEY_PACKAGE_EXTRAS, packageJson);
        args.putSerializable("price_type", priceType);
        args.putString(RESOURCE_TYPE, resourceType);
        FragmentLaunch.launch(context, ReserveFragment.class.getName(), args);
    }

    /**
     * When siteRentJson is null or empty, parseArgument takes its other branch and reads a
     * "rentalSiteID" Long from the arguments to fetch the site instead.
     */
    public static ReserveFragment newInstance(@Nullable String siteRentJson, String packageJson, Byte priceType, String resourceType) {
        ReserveFragment fragment = new ReserveFragment();
        Bundle args = new Bundle();
        args.putString(KEY_EXTRAS, siteRentJson);
        args.putString(KEY_PACKAGE_EXTRAS, packageJson);
        args.putSerializable("price_type", priceType);
        args.putString(RESOURCE_TYPE, resourceType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order of the calls below matters. Views are bound before listeners attach to them,
        // the handler exists before parseArgument sends requests, and parseArgument comes last
        // because initData writes into the bound views.
        View view = inflater.inflate(R.layout.fragment_resource_reserve, container, false);
        // mActionBarTitle comes from the base class. A fixed title is used when it is empty.
        if(!Utils.isNullString(mActionBarTitle)) {
            setTitle(mActionBarTitle);
        }else {
            setTitle("选择预订时间");
        }
        // The progress shown here is hidden by onStateChanged once a request reaches DONE or QUIT.
        showProgress();
        initReceiver();
        initView(view);
        initHandler();
        initListener();
        parseArgument();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the menu item that opens the date picker handled below.
        inflater.inflate(R.menu.menu_choose_date, menu);
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean handle;
        // The dialog is created once, starting at mCalendar's date, and then reused. Later
        // openings show whatever onDateSet last passed to updateDate.
        switch (item.getItemId()) {
            case R.id.action_choose_date:
                if (null == mDatePickerDialog) {
                    mDatePickerDialog = new DatePickerDialog(getContext(), this
                            , mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
                    // A minimum of one second before now keeps earlier days from being picked
                    // while still allowing today.
                    mDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                }
                mDatePickerDialog.show();
                handle = true;
                break;
            default:
                handle = super.onOptionsItemMildSelected(item);
                break;
        }
        return handle;
    }

    private void parseArgument() {
        Bundle args = getArguments();
        // With site JSON the settings are decoded here and the grid is built at once. Without it,
        // the site is fetched and the same setup runs in onRequestComplete for request 0.
        if (!Utils.isNullString(args.getString(KEY_EXTRAS))) {
            String packageJson = args.getString(KEY_PACKAGE_EXTRAS);
            if(!Utils.isNullString(packageJson)) {
                // The package is optional. Only its name is kept, and only when it is non-empty.
                mSitePricePackageDTO = GsonHelper.fromJson(packageJson, SitePricePackageDTO.class);
                if(null != mSitePricePackageDTO && !Utils.isNullString(mSitePricePackageDTO.getName())) {
                    mPackageName = mSitePricePackageDTO.getName();
                }
            }
            // Stored as a Serializable Byte, so it may be null. The pricing code checks for null
            // before using it.
            mPriceType = (Byte)args.getSerializable("price_type");
            mResourceType = args.getString(RESOURCE_TYPE);
            String json = args.getString(KEY_EXTRAS);
            // The decoded DTO is used straight away without a null check, so the argument must be
            // valid site JSON.
            mRentalSiteDTO = GsonHelper.fromJson(json, RentalSiteDTO.class);
            mRentalSiteId = mRentalSiteDTO.getRentalSiteId();
            mRemark = mRentalSiteDTO.getNotice();
            // Each setting replaces the field default only when the DTO has a value. The same
            // copying is repeated for request 0 in onRequestComplete, so the two blocks must be
            // kept in step.
            if (null != mRentalSiteDTO.getRentalType()) {
                mRentalType = mRentalSiteDTO.getRentalType();
            }
            if(null != mRentalSiteDTO.getAutoAssign()) {
                mAutoAssign = mRentalSiteDTO.getAutoAssign();
            }
            if(null != mRentalSiteDTO.getExclusiveFlag()) {
                mExclusiveFlag = mRentalSiteDTO.getExclusiveFlag();
            }
            if(null != mRentalSiteDTO.getMultiTimeInterval()) {
                multiTimeInterval = mRentalSiteDTO.getMultiTimeInterval();
            }
            if(null != mRentalSiteDTO.getMultiUnit()) {
                multiUnit = mRentalSiteDTO.getMultiUnit();
            }
            if(null != mRentalSiteDTO.getPayMode()) {
                mPayMode = mRentalSiteDTO.getPayMode();
            }

            // A null need-pay flag counts as free. In that case updateTotalPrice always shows "0"
            // and hides the discount row.
            mNeedPay = mRentalSiteDTO.getNeedPay() != null && mRentalSiteDTO.getNeedPay().byteValue() == NormalFlag.NEED.getCode();
            // initData lays out the empty local grid first, so the page has labels before the
            // status reply fills the cells.
            initData();
            loadDataFromRemote();
        } else {
            // The id is read as a Serializable Long and passed to findRentalSites. Its reply
            // arrives as request 0.
            id = (Long) args.getSerializable("rentalSiteID");
            mPriceType = (Byte) args.getSerializable("price_type");
            mResourceType = args.getString(RESOURCE_TYPE);
            mResourceReserveHandler.findRentalSites(mResourceType, id);
        }
    }

    private void initView(View view) {
        mNextStepContainer = view.findViewById(R.id.next_step_container);
        mChooseCountContainer = view.findViewById(R.id.choose_count_container);
        mScheduleView = view.findViewById(R.id.schedule_view);
        // This text is what the view shows for a cell it has nothing for.
        mScheduleView.setEmptyDisplay(getString(R.string.resource_reservation_status_unavailable));
        mViewStub = view.findViewById(R.id.view_stub);
        mTvDiscount = view.findViewById(R.id.tv_discount);
        mTvTotalPrice = view.findViewById(R.id.tv_total_price);
        mBtnNextStep = view.findViewById(R.id.btn_next_step);
        mTvResidueCount = view.findViewById(R.id.tv_residue_count);
        mEtChooseCount = view.findViewById(R.id.et_choose_count);
        // Dropping focus keeps the keyboard from opening on entry, since the field is the first
        // editable view.
        mEtChooseCount.clearFocus();
        mIvCountDecrease = view.findViewById(R.id.iv_count_decrease);
        mIvCountIncrease = view.findViewById(R.id.iv_count_increase);
    }

    private void initHandler() {
        // The handler is anchored to getActivity() at the time it is created, and routes requests
        // through the base fragment's executeRequest.
        mResourceReserveHandler = new ResourceReserveHandler(getActivity()) {
            @Override
            public void call(Request request) {
                executeRequest(request);
            }

            @Override
            public void cancel(Request request) {
                request.cancel();
            }

            // Progress is not driven here. onStateChanged shows and hides it from each request's
            // state instead.
            @Override
            public void progressShow() {

            }

            @Override
            public void progressHide() {

            }

            @Override
            public void onComplete(RestRequestBase request, RestResponseBase response) {
                onRequestComplete(request, response);
            }

            // Request 9 only restores the submit button to state 1. Any other failure empties the
            // bill-rule maps, so the next submit sends no rules until cells are picked again. Both
            // paths return false.
            @Override
            public boolean onError(RestRequestBase request, int errCode, String errDesc) {
                switch (request.getId()) {
                    case 9:
                        mBtnNextStep.updateState(1);
                        break;
                    default:
                        // Only the bill rules are dropped here. The selected events and decoded
                        // cell rules are left as they were.
                        mRulesSparseArray.clear();
                        mRules.clear();
                        return false;
                }
                return false;
            }

            // RUNNING shows progress, and DONE or QUIT hide it. For request 9 the submit button is
            // also put into state 2 while it runs and back to state 1 when it ends, as on error.
            @Override
            public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                switch (state) {
                    case RUNNING:
                        if (request.getId() == 9) {
                            mBtnNextStep.updateState(2);
                        }
                        showProgress();
                        break;
                    case QUIT:
                    case DONE:
                        if (request.getId() == 9) {
                            mBtnNextStep.updateState(1);
                        }
                        hideProgress();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent data, int requestCode) {

            }
        };
    }

    /**
     * 初始化界面数据，不耗时
     */
    private void initData() {
        ELog.d("aaa", mExclusiveFlag + "," + mAutoAssign + "," + multiUnit);
        // The quantity chooser appears only for a site with exclusive flag 0, auto-assign 0 and
        // multi-unit 1. Every other combination hides it, whichever branch runs.
        if (mExclusiveFlag == 0 && mAutoAssign == 0 && multiUnit == 1) {
            mChooseCountContainer.setVisibility(View.VISIBLE);
            mTvResidueCount.setVisibility(View.GONE);
            // Setting the text fires textWatcher. With nothing selected yet, a change of value
            // leads to updateChooseCount(null, 0).
            mEtChooseCount.setText("0");
            mEtChooseCount.setSelection(mEtChooseCount.getText().length());
        } else if (mExclusiveFlag == 1) {
            // 整个场所占用
            mChooseCountContainer.setVisibility(View.GONE);
        } else if (mExclusiveFlag == 0 && mAutoAssign == 0 && multiUnit == 0) {
            // 单个单位
            mChooseCountContainer.setVisibility(View.GONE);
        } else if (mExclusiveFlag == 0 && mAutoAssign == 1) {
            // 多个资源
            mChooseCountContainer.setVisibility(View.GONE);
        } else {
            // 其他情况都不显示
            mChooseCountContainer.setVisibility(View.GONE);
        }
        // A ViewStub can be inflated only once, so initData must not run twice on the same view.
        // Each argument path calls it a single time.
        if (!Utils.isNullString(mRemark)) {
            View inflate = mViewStub.inflate();
            TextView mTvRemark = inflate.findViewById(R.id.tv_remark);
            mTvRemark.setText(mRemark);
        }
        // true lets the first build apply the site's advance end-time shift to mCalendar. Later
        // rebuilds from resetAll pass false.
        initScheduleData(true);
    }

    private void updateTotalPrice(String totalPrice) {
        // For free sites the total is forced to "0" and the discount row is hidden. Because every
        // status reply calls this after showing the discount label, the label ends up hidden again
        // for free sites.
        if (mNeedPay) {
            mTvTotalPrice.setText(getString(R.string.reserve_price, totalPrice));
        } else {
            mTvTotalPrice.setText(getString(R.string.reserve_price, "0"));
            findViewById(R.id.divider).setVisibility(View.GONE);
            mTvDiscount.setVisibility(View.GONE);
        }
    }

    /**
     * 依据rentalType在本地生成一页的格子信息
     */
    private void initScheduleData(final boolean isAdvance) {
        // The column labels and page calendars are rebuilt from scratch. Row labels are cleared
        // inside each branch of the second switch.
        mColumnArray.clear();
        mCurrentCalendar.clear();
        final Calendar calendar = Calendar.getInstance();
        // Only on the first build, and only when the end-time flag is NEED and a time is set,
        // mCalendar itself is pushed forward by that many milliseconds, converted to seconds. For
        // example, 86,400,000 ms becomes 86,400 s, which is one day ahead. The shift stays for all
        // later pages.
        if (isAdvance &&
                mRentalSiteDTO.getRentalEndTimeFlag() != null &&
                mRentalSiteDTO.getRentalEndTimeFlag().byteValue() == NormalFlag.NEED.getCode() &&
                mRentalSiteDTO.getRentalEndTime() != null) {
            mCalendar.add(Calendar.SECOND, (int)(mRentalSiteDTO.getRentalEndTime() / 1000));
            calendar.setTime(mCalendar.getTime());
        }else {
            calendar.setTime(mCalendar.getTime());
        }
        //1.初始化预约界面，依据rentalType生成一页的格子信息
        switch (RentalType.fromCode(mRentalType)) {
            case DAY:
            case HALFDAY://半天
            case THREETIMEADAY:
                // Starting from day 1, a 30-day month gives positions 0 to 29. Each one stores a
                // clone, because the loop keeps mutating the same calendar, and storing it
                // directly would leave every entry at the last day.
                calendar.set(Calendar.DATE, 1);
                int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int i = 0; i < days; i++) {
                    calendar.set(Calendar.DATE, i + 1);
                    mColumnArray.put(i, FORMAT_MMDD_WEEKDAY.format(calendar.getTime()));
                    mCurrentCalendar.put(i, (Calendar) calendar.clone());
                }
                // Scrolling past the end moves mCalendar one month forward, then resets and
                // reloads. The view is scrolled back to the origin so the new page starts at its
                // top.
                mScheduleView.setOnScrollListener(new ScheduleView.ScrollListener() {
                    @Override
                    public void onScrollListener() {
                        mCalendar.add(Calendar.MONTH, 1); // 默认加一个月
                        mContextDisplay = FORMAT_MMMM.format(mCalendar.getTime());
                        resetAll();
                        loadDataFromRemote();
                        mScheduleView.scrollTo(0, 0);
                    }
                });
                break;
            // No columns are created for WEEK here or in the second pass, so isEmpty holds and
            // nothing is drawn until layoutCellByWeek or layoutCellByWeekMultiSite adds headers.
            case WEEK:
                mScheduleView.setColumnSectionTextPadding(90f);
                mScheduleView.setIndexHeight(220f);
                mScheduleView.setOnScrollListener(new ScheduleView.ScrollListener() {
                    @Override
                    public void onScrollListener() {
                        mCalendar.add(Calendar.MONTH, 1); // 默认加一个月
                        mContextDisplay = FORMAT_MMMM.format(mCalendar.getTime());
                        resetAll();
                        loadDataFromRemote();
                        mScheduleView.scrollTo(0, 0);
                    }
                });
                break;
            // Twelve positions, January to December of the calendar's year. The year listener
            // below pages by one year.
            case MONTH:
                calendar.set(Calendar.MONTH, 0); // 一月
                for (int i = 0; i < MONTHS_IN_YEAR; i++) {
                    calendar.set(Calendar.MONTH, i);
                    mColumnArray.put(i, FORMAT_M_YYYY.format(calendar.getTime()));
                    mCurrentCalendar.put(i, (Calendar) calendar.clone());
                }

                mScheduleView.setOnScrollListener(new ScheduleView.ScrollListener() {
                    @Override
                    public void onScrollListener() {
                        mCalendar.add(Calendar.YEAR, 1);
                        resetAll();
                        loadDataFromRemote();
                        mScheduleView.scrollTo(0, 0);
                    }
                });
                break;
            case HOUR:
            default:
                // Calendar.SUNDAY is 1, so the calendar first moves back to the preceding
                // Saturday. For a Wednesday (4) it moves back 4 days, and for a Sunday back 1 day.
                // The loop then steps forward one day before each column, so the columns always
                // run Sunday to Saturday of that week.
                int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
                calendar.add(Calendar.DATE, weekDay == Calendar.SUNDAY ? -1 : -weekDay);
                for (int i = 0; i < DATES_IN_WEEK; i++) {
                    calendar.add(Calendar.DATE, 1);
                    mColumnArray.put(i, FORMAT_WEEKDAY_TAB_MMDD.format(calendar.getTime()));
                    mCurrentCalendar.put(i, (Calendar) calendar.clone());
                }
                // Only sites without auto-assign page by week with horizontal swipes. The
                // auto-assign hour layout keeps the first page.
                if (mAutoAssign == 0) {
                    mScheduleView.setOnHorizontalRightScrollListener(new ScheduleView.HorizontalRightScrollListener() {
                        @Override
                        public void onHorizontalRightScrollListener() {
                            // Moves the anchor by seven days. resetAll rebuilds the seven columns
                            // around the new date, and the reload fetches that week.
                            mCalendar.add(Calendar.DATE, DATES_IN_WEEK); // 加一周
                            resetAll();
                            loadDataFromRemote();
                            mScheduleView.scrollTo(0, 0);

                        }
                    });
                    mScheduleView.setOnHorizontalLeftScrollListener(new ScheduleView.HorizontalLeftScrollListener() {
                        @Override
                        public void onHorizontalLeftScrollListener() {
                            mCalendar.add(Calendar.DATE, -DATES_IN_WEEK); // 减一周
                            resetAll();
                            loadDataFromRemote();
                            mScheduleView.scrollTo(0, 0);

                        }
                    });
                }
                break;
        }

        // 空key占位
        mScheduleMap.put("", null);

        //2.生成行列索引
        switch (RentalType.fromCode(mRentalType)) {
            // Each day of the month becomes a row, using the same weekday pattern as the column
            // labels from the first pass.
            case DAY:
                mColumnArray.clear();
                mColumnArray.put(0, "");
                mIndexArray.clear();
                mArray.clear();
                int size = mCurrentCalendar.size();
                for (int i = 0; i < size; i++) {
                    Calendar calendar1 = mCurrentCalendar.get(i);
                    mIndexArray.put(i, FORMAT_MMDD_WEEKDAY.format(calendar1.getTime()));
                    mArray.add(i, FORMAT_MMDD_WEEKDAY.format(calendar1.getTime()));
                }
                initDefaultRowForDayLayout();
                break;
            // Each day gets one row per day part. With 2 parts and 30 days there are 60 rows, and
            // day i uses rows 2i and 2i+1. The IndexHeader records that day's starting row count,
            // its span and its label, and mArray stores the date plus part text that the reply
            // lookup must reproduce to match.
            case HALFDAY:
            case THREETIMEADAY:
                mColumnArray.clear();
                mColumnArray.put(0, "");
                String[] dayPath = RentalUtils.generateSeparateDayPath(mRentalType);
                int dayLength = dayPath.length;
                mIndexHeaderArray.clear();
                mIndexArray.clear();
                mArray.clear();

                int previousRowCount = 0;
                IndexHeader indexHeader;
                int size1 = mCurrentCalendar.size();
                for (int i = 0; i < size1; i++) {
                    Calendar calendar1 = mCurrentCalendar.get(i);
                    indexHeader = new IndexHeader(i, previousRowCount, dayLength, FORMAT_MMDD_TAB_WEEKDAY.format(calendar1.getTime()));
                    mIndexHeaderArray.put(i, indexHeader);
                    for (int j = 0; j < dayLength; j++) {
                        mIndexArray.put(i * dayLength + j, dayPath[j]);
                        mArray.add(i * dayLength + j, FORMAT_MMDD.format(calendar1.getTime()) + " " + dayPath[j]);
                    }
                    previousRowCount = previousRowCount + dayLength;
                }
                initDefaultRowForHalfDayLayout();
                break;
            // Rows come from RentalUtils.generateWeekArray for the anchor date. The week layouts
            // add no default row.
            case WEEK:
                String[] weeks = RentalUtils.generateWeekArray(mCalendar);
                mIndexArray.clear();
                mArray.clear();
                int length = weeks.length;
                for (int i = 0; i < length; i++) {
                    mIndexArray.put(i, weeks[i]);
                    mArray.add(i, weeks[i]);
                }
                initDefaultRowForWeekLayout();
                break;
            // The twelve month positions become rows labelled with the month-and-year pattern,
            // matching how layoutCellByMonth formats rule dates.
            case MONTH:
                mColumnArray.clear();
                mColumnArray.put(0, "");
                mIndexArray.clear();
                mArray.clear();
                int size2 = mCurrentCalendar.size();
                for (int i = 0; i < size2; i++) {
                    Calendar calendar2 = mCurrentCalendar.get(i);
                    mIndexArray.put(i, FORMAT_M_YYYY.format(calendar2.getTime()));
                    mArray.add(i, FORMAT_M_YYYY.format(calendar2.getTime()));
                }
                initDefaultRowForMonthLayout();
                break;
            // Rows are time slots built from the site's day begin, day end and step. The seven
            // weekday columns from the first pass are left in place.
            case HOUR:
                String[] hours = RentalUtils.generateHourArray(mRentalSiteDTO.getDayBeginTime(), mRentalSiteDTO.getDayEndTime(), mRentalSiteDTO.getTimeStep());
                mIndexArray.clear();
                mArray.clear();
                int length1 = hours.length;
                for (int i = 0; i < length1; i++) {
                    mIndexArray.put(i, hours[i]);
                    mArray.add(i, hours[i]);
                }
                initDefaultColumnForHourLayout();
                break;
            default:
                break;
        }
        // Redraws only when labels exist. For WEEK, nothing is redrawn until the reply arrives.
        notifyScheduleViewDataChange();
    }

    private void initListener() {
        // The fragment serves as both tap listener and data loader. One MildClickListener handles
        // the submit, minus and plus views by id.
        mScheduleView.setEventClickListener(this);
        mScheduleView.setScheduleLoader(this);
        mBtnNextStep.setOnClickListener(mMildClickListener);
        mIvCountDecrease.setOnClickListener(mMildClickListener);
        mIvCountIncrease.setOnClickListener(mMildClickListener);
        mEtChooseCount.addTextChangedListener(textWatcher);
    }

    private boolean checkScheduleEventSelected() {
        // An empty selection shows a short toast and returns false, which blocks the count buttons
        // and submit.
        if (CollectionUtils.isEmpty(mScheduleEvents)) {
            // 提示请选择时间
            ToastManager.showToastShort(getContext(), R.string.resource_reservation_blank_time);
            return false;
        }
        return true;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        // Shared between callbacks. Because updateChooseCount calls setText from inside
        // afterTextChanged, a nested beforeTextChanged overwrites this value before the outer call
        // finishes.
        long beforeCount = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            String text = s.toString();
            if (Utils.isNullString(text)) {
                text = "0";
            }
            // An empty field counts as 0.
            beforeCount = Long.parseLong(text);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, typing "15" with a maximum of 3 gives before 1 and after 15, which is
            // clamped to 3. The nested setText("3") then sees 15 and 3, clamps to 3 again, and the
            // third pass sees 3 and 3 and stops.
            String text = s.toString();
            long afterCount = Long.parseLong(Utils.isNullString(text) ? "0" : text);
            // Clearing the field writes "0" back at once. The nested callback leaves beforeCount
            // at 0, so the outer comparison below finds no change.
            if (Utils.isNullString(text)) {
                updateChooseCount(mRentalSiteRulesDTO, 0);
            }
            // Without a selection any edit resets the count to 0 and records no rule.
            if (beforeCount != afterCount) {
                if (CollectionUtils.isEmpty(mScheduleEvents)) {
                    updateChooseCount(null, 0);
                } else {
                    // The lower clamp to 1 runs before the upper clamp to maxCount, so the upper
                    // one wins. If maxCount were 0, the result would be 0.
                    if (afterCount <= 1) {
                        afterCount = 1;
                    }
                    if (afterCount >= maxCount) {
                        afterCount = maxCount;
                    }
                    updateChooseCount(mRentalSiteRulesDTO, afterCount);
                }
            }
        }
    };
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                // Reads the current text and adds one only while below maxCount. With a maximum of
                // 3, "2" becomes "3", and a further tap does nothing.
                case R.id.iv_count_increase:
                    if(checkScheduleEventSelected() && mEtChooseCount.getText() != null) {
                        String countStr = mEtChooseCount.getText().toString();
                        mSelectedCount = Long.parseLong(Utils.isNullString(countStr) ? "0" : countStr);
                        if (mSelectedCount < maxCount) {
                            updateChooseCount(mRentalSiteRulesDTO, ++mSelectedCount);
                        }
                    }
                    break;
                // Subtracts one only above 1, so the buttons never take a live selection below 1.
                case R.id.iv_count_decrease:
                    if(checkScheduleEventSelected() && mEtChooseCount.getText() != null) {
                        String countStr = mEtChooseCount.getText().toString();
                        mSelectedCount = Long.parseLong(Utils.isNullString(countStr) ? "0" : countStr);
                        if (mSelectedCount > 1) {
                            updateChooseCount(mRentalSiteRulesDTO, --mSelectedCount);
                        }
                    }
                    break;

                case R.id.btn_next_step:
                    if (checkScheduleEventSelected()) {
                        // A selection with count 0 is refused with a toast.
                        if (mSelectedCount == 0) {
                            ToastManager.showToastShort(getContext(), R.string.resource_reservation_blank_select_count);
                        } else {
                            // LongSparseArray iterates in ascending key order, so the submitted
                            // rules are ordered by rule id, not by tap order.
                            mRules.clear();
                            for (int i = 0, size = mRulesSparseArray.size(); i < size; i++) {
                                mRules.add(mRulesSparseArray.valueAt(i));
                            }
                            ArrayList<Long> rulesTime = new ArrayList<>();
                            // Each selected cell's jsonTag is decoded again. As a side effect,
                            // mRentalSiteRulesDTO is left holding the last cell's rule, which
                            // later count changes pass to updateChooseCount.
                            for (ScheduleEvent scheduleEvent : mScheduleEvents) {
                                if(!Utils.isNullString(scheduleEvent.jsonTag)) {
                                    mRentalSiteRulesDTO = GsonHelper.fromJson(scheduleEvent.jsonTag, RentalSiteRulesDTO.class);
                                    if(null != mRentalSiteRulesDTO.getBeginTime()) {
                                        rulesTime.add(mRentalSiteRulesDTO.getBeginTime());
                                    }
                                    if(null != mRentalSiteRulesDTO.getEndTime()) {
                                        rulesTime.add(mRentalSiteRulesDTO.getEndTime());
                                    }
                                }
                            }
                            Arrays.sort(rulesTime.toArray());
                            // The quantity is not passed separately here. calculateTotalPrice has
                            // already stored it in each bill rule as the rental count. The reply
                            // arrives as request 9.
                            mResourceReserveHandler.confirm(mRentalSiteDTO.getRentalSiteId(), mRules, mRentalSiteDTO.getRentalType(),
                                    mPackageName, mResourceType);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void updateChooseCount(@Nullable RentalSiteRulesDTO siteRulesDTO, long selectedCount) {
        // Updates the field first, so later reads of mSelectedCount see the new value even though
        // setText re-enters textWatcher.
        mSelectedCount = selectedCount;
        if (null != mEtChooseCount) {
            // Writes the value and puts the cursor at the end, so typing continues after the
            // digits.
            mEtChooseCount.setText(String.valueOf(selectedCount));
            mEtChooseCount.setSelection(mEtChooseCount.getText().length());
            // At the bounds the buttons turn gray. For example, count 1 with a maximum of 3 gives
            // a gray minus and an orange plus.
            if (selectedCount <= 1) {
                mIvCountDecrease.setImageResource(R.drawable.ic_count_decrease_gray);
            } else {
                mIvCountDecrease.setImageResource(R.drawable.ic_count_decrease_orange);
            }
            if (selectedCount >= maxCount) {
                mIvCountIncrease.setImageResource(R.drawable.ic_count_increase_gray);
            } else {
                mIvCountIncrease.setImageResource(R.drawable.ic_count_increase_orange);
            }
        }
        // 记录新选中的规则
        if (null != siteRulesDTO && null != siteRulesDTO.getId()
                && mRulesSparseArray.indexOfKey(siteRulesDTO.getId()) < 0) {
            // A rule is added only when it has an id that is not recorded yet. Repeated calls for
            // the same rule keep the existing bill rule instead of replacing it.
            RentalBillRuleDTO billRuleDTO = new RentalBillRuleDTO();
            billRuleDTO.setRuleId(siteRulesDTO.getId());
            mRulesSparseArray.put(billRuleDTO.getRuleId(), billRuleDTO);
        }
        // The remaining-count line is shown whenever at least one bill rule is recorded. The map
        // is final, so the null test never fails.
        mTvResidueCount.setVisibility(mRulesSparseArray != null && mRulesSparseArray.size() != 0 ? View.VISIBLE : View.GONE);
        mTvResidueCount.setText(getString(R.string.residue_count, maxCount));
        // The total is recomputed from scratch on every count change and then formatted with
        // DECIMAL_FORMAT.
        calculateTotalPrice(selectedCount);
        updateTotalPrice(DECIMAL_FORMAT.format(mTotalPrice));
    }

    private void calculateTotalPrice(long selectedCount) {
        // The total is rebuilt from scratch on each call. Every bill rule is given the same rental
        // count, and each price is found through mSelectedSiteSparseArray by rule id, so a rule
        // with no decoded cell under that id adds nothing.
        mTotalPrice = 0;
        Log.d("aaa", "size: " + mRulesSparseArray.size());
        for (int i = 0, size = mRulesSparseArray.size(); i < size; i++) {
            RentalBillRuleDTO rentalBillRuleDTO = mRulesSparseArray.valueAt(i);
            if (null != rentalBillRuleDTO) {
                // Stores the count inside each bill rule. This is the value confirm later submits.
                rentalBillRuleDTO.setRentalCount((double) selectedCount);
                if (null != rentalBillRuleDTO.getRuleId()) {
                    RentalSiteRulesDTO rentalSiteRulesDTO = mSelectedSiteSparseArray.get(rentalBillRuleDTO.getRuleId());
                    if (null != rentalSiteRulesDTO && null != rentalSiteRulesDTO.getPrice()) {
                        if (mPriceType != null && mPriceType.byteValue() == 1) {
                            // 首个规则按单价计算，其余按起步价计算
                            if (i == 0) {
                                // Position 0 here is the lowest rule id, not the first cell
                                // tapped. For example, count 2 with prices 20 then a start price
                                // of 10 gives 2 × 20 + 2 × 10 = 60.
                                mTotalPrice = rentalBillRuleDTO.getRentalCount() * rentalSiteRulesDTO.getPrice().doubleValue();
                            } else if (null != rentalSiteRulesDTO.getInitiatePrice()) {
                                mTotalPrice = DoubleUtils.add(mTotalPrice,
                                        rentalBillRuleDTO.getRentalCount() * rentalSiteRulesDTO.getInitiatePrice().doubleValue());
                            }
                        } else {
                            // Plain pricing: for example, two rules priced 20 and 30 with count 2
                            // give 40 + 60 = 100.
                            mTotalPrice = DoubleUtils.add(mTotalPrice,
                                    rentalBillRuleDTO.getRentalCount() * rentalSiteRulesDTO.getPrice().doubleValue());
                        }
                    }
                }
            }
        }
        // The discount is applied last, so it always works on the full undiscounted sum.
        addDiscountToTotalPrice();
    }

    private void addDiscountToTotalPrice() {
        // With no discount type from the server, the total is left as computed.
        if (null != mDiscountType) {
            switch (DiscountType.fromCode(mDiscountType)) {
                case FULL_MOENY_CUT_MONEY:
                    // The cut is applied once when the threshold is reached. With a full price of
                    // 100 and a cut of 20, a total of 100 becomes 80 and 99.9 stays 99.9.
                    if (mTotalPrice >= mFullPrice) {
                        mTotalPrice = DoubleUtils.sub(mTotalPrice, mCutPrice);
                    }
                    break;
                case FULL_DAY_CUT_MONEY:
                    // days stays 0 unless the cut is positive and the site rents by half day or
                    // three parts, so other types subtract nothing.
                    int days = 0;
                    if (mCutPrice > 0 && (mRentalType == RentalType.HALFDAY.getCode()
                            || mRentalType == RentalType.THREETIMEADAY.getCode())) {
                        // 统计同一资源同一天内所有时段都被选中的天数
                        HashMap<String, String> resourceMap = new HashMap<>();
                        // The number of day parts that make a whole day: 3 for three parts and 2
                        // for half day.
                        int valueMaxLength;
                        if (mRentalType == RentalType.THREETIMEADAY.getCode()) {
                            valueMaxLength = 3;
                        } else {
                            valueMaxLength = 2;
                        }
                        // Cells are grouped by site number joined with rule date. With
                        // single-character parts a, b and c, the first cell stores "a". The second
                        // builds "ab"; for half day that reaches 2, so the entry is removed and a
                        // day is counted. For three parts it stores "a" plus "ab", which is "aab",
                        // and the third cell builds "aabc", reaching 3 and counting the day.
                        for (int i = 0, size = mSelectedSiteSparseArray.size(); i < size; i++) {
                            RentalSiteRulesDTO rentalSiteRulesDTO = mSelectedSiteSparseArray.valueAt(i);
                            String key = rentalSiteRulesDTO.getSiteNumber() + rentalSiteRulesDTO.getRuleDate();
                            String value = rentalSiteRulesDTO.getAmorpm().toString();
                            if (resourceMap.containsKey(key)) {
                                value = resourceMap.get(key) + value;
                                if (value.length() >= valueMaxLength) {
                                    resourceMap.remove(key);
                                    days++;
                                } else {
                                    resourceMap.put(key, resourceMap.get(key) + value);
                                }
                            } else {
                                resourceMap.put(key, value);
                            }
                        }
                    }
                    // For example, 2 full days with a cut of 15 and a count of 3 subtract 90.
                    mTotalPrice = DoubleUtils.sub(mTotalPrice, days * mCutPrice * mSelectedCount);
                    break;
                default:
                    break;
            }
            // The total never goes below zero, whichever discount applied.
            if (mTotalPrice < 0) {
                mTotalPrice = 0;
            }
        }
    }

    private void updateResourceMaxCount() {
        // Starts at 1 so an empty selection, or one with no counts, still allows one unit.
        maxCount = 1;
        boolean firstRule = true;
        // 取所选规则中最小的可用数量
        for (int i = 0, size = mSelectedSiteSparseArray.size(); i < size; i++) {
            // Keeps the smallest count. For example, counts 5, 3 and 8 give 3, so no quantity can
            // exceed what the scarcest selected cell has left.
            RentalSiteRulesDTO rentalSiteRulesDTO = mSelectedSiteSparseArray.valueAt(i);
            if (null != rentalSiteRulesDTO && null != rentalSiteRulesDTO.getCounts()) {
                if (firstRule) {
                    maxCount = rentalSiteRulesDTO.getCounts().longValue();
                    firstRule = false;
                } else if (rentalSiteRulesDTO.getCounts() < maxCount) {
                    maxCount = rentalSiteRulesDTO.getCounts().longValue();
                }
            }
        }
    }

    /**
     * Handles a tap on a cell. After the visibility and status checks, one of three selection
     * modes runs: single toggle, contiguous range in one row, or free multi-toggle. Each mode
     * keeps mScheduleEvents, mScheduleMap, the rule maps and the price display in step.
     */
    @Override
    public void onEventClick(String key, @Nullable ScheduleEvent event) {
        // By Java precedence this reads as (unauthVisible present and not FALSE) or (access check
        // passes). Either one lets the tap through.
        if((mRentalSiteDTO.getUnauthVisible() != null && !TrueOrFalseFlag.FALSE.getCode().equals(mRentalSiteDTO.getUnauthVisible())
                || AccessController.verify(getActivity(), Access.AUTH, Access.SERVICE))) { // 未认证可见或已通过认证
            // A tap with no event, or an event with no status, still passes, so the empty-key
            // check below is what filters header taps.
            if (null == event || null == event.status || (!ScheduleEvent.Status.DISABLE.equals(event.status)
                    && !ScheduleEvent.Status.CONFLICT.equals(event.status))) { // 非不可选类型
                if (!Utils.isNullString(key)) { // 去除列头点击
                    // The submit bar appears on the first accepted tap and is never hidden again
                    // by this method.
                    mNextStepContainer.setVisibility(View.VISIBLE);
                    // Sites without auto-assign choose between single toggle and contiguous range.
                    // Auto-assign sites use the branch at the end.
                    if (mAutoAssign == 0) {
                        if (multiTimeInterval == 0) {
                            // Single-toggle mode toggles the old selection off before toggling the
                            // new one on. If the tapped event is the same object as the old one,
                            // it goes off and straight back on, so it stays selected.
                            if (CollectionUtils.isNotEmpty(mScheduleEvents)) {
                                handle(mScheduleEvents.get(0));
                            }
                            // A null event only clears the old selection. The map entry is written
                            // back so the view redraws the changed status.
                            if (null != event) {
                                mScheduleMap.put(key, handle(event));
                                mScheduleView.notifyDataChanged();
                            }
                        } else {
                            // The range is kept in one row and ordered by column. Unavailable
                            // cells are ignored here without changing anything.
                            if (null != event && !event.status.equals(ScheduleEvent.Status.CONFLICT)
                                    && !event.status.equals(ScheduleEvent.Status.DISABLE)) { // 如果是不可选项直接不滑动
                                // 1. 如果历史选择是空的，那么直接加入event
                                if (mScheduleEvents.isEmpty()) {
                                    // The list is empty here, so clearScheduleEvent has nothing to
                                    // undo. The tapped cell starts a new range with no direction.
                                    clearScheduleEvent();
                                    mScheduleEvents.add(event);
                                    activeScheduleEvent(event);
                                    mScheduleMap.put(key, event);
                                    mScheduleView.notifyDataChanged();
                                    mCurrentDirection = Direction.empty;
                                } else {
                                    // 2. 如果历史选择非空，检查是否在同一行
                                    ScheduleEvent event2 = mScheduleEvents.getFirst();
                                    int row1 = getEventRowIndex(event);
                                    int row2 = getEventRowIndex(event2);
                                    if (row1 == row2) {
                                        // 3. 在同一行的时候检查是否不隔断(两个值包括在内)
                                        int column1 = getEventColumnIndex(event);
                                        int column2 = getEventColumnIndex(event2);
                                        // Only the cells strictly between the two ends are
                                        // checked. For columns 2 and 5 that means 3 and 4, while
                                        // neighbours 2 and 3 need no check. A missing cell, or a
                                        // DISABLE or CONFLICT one, counts as a gap.
                                        int start = column1 < column2 ? column1 : column2; // 小值
                                        int end = column1 < column2 ? column2 : column1; // 大值
                                        boolean hasConflict = false;
                                        for (int i = start + 1; i < end; i++) {
                                            ScheduleEvent scheduleEvent = mScheduleMap.get(i + "," + row1);
                                            if (scheduleEvent != null && !scheduleEvent.status.equals(ScheduleEvent.Status.DISABLE) &&
                                                    !scheduleEvent.status.equals(ScheduleEvent.Status.CONFLICT)) {
                                                hasConflict = false;
                                            } else {
                                                hasConflict = true;
                                                break;
                                            }
                                        }
                                        // 3.1 如果有隔断，重新选择
                                        if (hasConflict) {
                                            clearScheduleEvent();
                                            activeScheduleEvent(event);
                                            mScheduleEvents.add(event);
                                            mScheduleMap.put(key, event);
                                            mScheduleView.notifyDataChanged();
                                            mCurrentDirection = Direction.empty;
                                        } else {
                                            // 3.2 如果没有隔断
                                            if (mScheduleEvents.size() == 1 && column1 == column2) { // 1. 历史只有1个点，而且是同一个
                                                // Tapping the only selected cell again deselects it.
                                                // clearScheduleEvent has already set it to IDLE, so
                                                // the following inactive call finds nothing to
                                                // change.
                                                clearScheduleEvent();
                                                inactiveScheduleEvent(event);
                                                mScheduleMap.put(key, event);
                                                mScheduleView.notifyDataChanged();
                                                mCurrentDirection = Direction.empty;
                                            } else if (mScheduleEvents.size() == 1) {
                                                mCurrentDirection = column1 < column2 ? Direction.negative : Direction.positive;
                                                switch (mCurrentDirection) {
                                                    case positive:
                                                        // Growing right appends. From column 2, a tap on 5
                                                        // lights 3, 4 and 5, giving [2, 3, 4, 5].
                                                        for (int i = column2 + 1; i <= column1; i++) { // 点亮column2到column1间的元素
                                                            ScheduleEvent scheduleEvent = mScheduleMap.get(i + "," + row1);
                                                            activeScheduleEvent(scheduleEvent);
                                                            mScheduleEvents.add(scheduleEvent);
                                                            mScheduleMap.put(key, event);
                                                            mScheduleView.notifyDataChanged();
                                                        }
                                                        break;
                                                    case negative:
                                                        // Growing left puts each cell at the front. From
                                                        // column 5, a tap on 2 lights 4, 3 and 2, giving [2,
                                                        // 3, 4, 5], so the list stays in ascending column
                                                        // order.
                                                        for (int i = column2 - 1; i >= column1; i--) { // 点亮column2到column1间的元素
                                                            ScheduleEvent scheduleEvent = mScheduleMap.get(i + "," + row1);
                                                            activeScheduleEvent(scheduleEvent);
                                                            mScheduleEvents.addFirst(scheduleEvent);
                                                            mScheduleMap.put(key, event);
                                                            mScheduleView.notifyDataChanged();
                                                        }
                                                        break;
                                                }
                                            } else if (mScheduleEvents.contains(event)) {
                                                // 2. 历史有多个点，且column1在已选范围内
                                                // 2.1 正方向时，清除column1及之后所有的元素
                                                if (mCurrentDirection == Direction.positive) {
                                                    // After growing right, a tap inside the range trims
                                                    // from that cell to the end. Tapping 4 in [2, 3, 4,
                                                    // 5] leaves [2, 3]. The iterator's remove avoids a
                                                    // concurrent-modification error.
                                                    Iterator iterator = mScheduleEvents.iterator();
                                                    while (iterator.hasNext()) {
                                                        ScheduleEvent scheduleEvent = (ScheduleEvent) iterator.next();
                                                        if (column1 <= getEventColumnIndex(scheduleEvent)) {
                                                            inactiveScheduleEvent(scheduleEvent);
                                                            mScheduleMap.put(key, event);
                                                            iterator.remove();
                                                        }
                                                    }
                                                    mScheduleView.notifyDataChanged();
                                                } else {
                                                    // 2.2 否则清除column1及之前所有的元素
                                                    Iterator iterator = mScheduleEvents.iterator();
                                                    // Otherwise the tapped cell and everything before it
                                                    // is trimmed. Tapping 3 in [2, 3, 4, 5] leaves [4,
                                                    // 5]. The direction is not changed by trimming.
                                                    while (iterator.hasNext()) {
                                                        ScheduleEvent scheduleEvent = (ScheduleEvent) iterator.next();
                                                        if (column1 >= getEventColumnIndex(scheduleEvent)) {
                                                            inactiveScheduleEvent(scheduleEvent);
                                                            mScheduleMap.put(key, event);
                                                            iterator.remove();
                                                        }
                                                    }
                                                    mScheduleView.notifyDataChanged();
                                                }
                                            } else {
                                                // 3. 历史有多个点，且column1不在已选范围内，按方向补齐区间
                                                mCurrentDirection = column1 < column2 ? Direction.negative : Direction.positive;
                                                switch (mCurrentDirection) {
                                                    case positive:
                                                        // Extends from the current last column. With [2, 3]
                                                        // and a tap on 6, cells 4, 5 and 6 are added.
                                                        ScheduleEvent lastEvent1 = mScheduleEvents.getLast();
                                                        int column3 = getEventColumnIndex(lastEvent1);
                                                        for (int i = column3 + 1; i <= column1; i++) { // 点亮column3到column1间的元素
                                                            ScheduleEvent scheduleEvent = mScheduleMap.get(i + "," + row1);
                                                            activeScheduleEvent(scheduleEvent);
                                                            mScheduleEvents.add(scheduleEvent);
                                                            mScheduleMap.put(key, event);
                                                        }
                                                        break;
                                                    case negative:
                                                        // Extends downward from the first column. With [4,
                                                        // 5] and a tap on 1, cells 3, 2 and 1 are put in
                                                        // front.
                                                        for (int i = column2 - 1; i >= column1; i--) { // 点亮column2到column1间的元素
                                                            ScheduleEvent scheduleEvent = mScheduleMap.get(i + "," + row1);
                                                            activeScheduleEvent(scheduleEvent);
                                                            mScheduleEvents.addFirst(scheduleEvent);
                                                            mScheduleMap.put(key, event);
                                                        }
                                                        break;
                                                }
                                                mScheduleView.notifyDataChanged();
                                            }
                                        }
                                    } else {
                                        // A tap in another row drops the whole range and starts
                                        // again from the tapped cell.
                                        clearScheduleEvent();
                                        activeScheduleEvent(event);
                                        mScheduleEvents.add(event);
                                        mScheduleMap.put(key, event);
                                        mScheduleView.notifyDataChanged();
                                        mCurrentDirection = Direction.empty;
                                    }
                                }
                            }
                        }
                    } else {
                        // With auto-assign and no multi-unit, a single cell is toggled, as in the
                        // first mode.
                        if (multiUnit == 0) { // 表格点击
                            if (CollectionUtils.isNotEmpty(mScheduleEvents)) {
                                handle(mScheduleEvents.get(0));
                            }
                            if (null != event) {
                                mScheduleMap.put(key, handle(event));
                                mScheduleView.notifyDataChanged();
                            }
                        } else { // Tab选择
                            // With multi-unit, each tap toggles its own cell independently, so any
                            // number of cells can be selected.
                            if (null != event) {
                                mScheduleMap.put(key, handle(event));
                                mScheduleView.notifyDataChanged();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 从scheduleEvent的key中获取所在列
     */
    private int getEventColumnIndex(ScheduleEvent scheduleEvent) {
        // Returns the key's first comma-separated part, so "3,7" gives 3. A null or empty key, or
        // a part that is not a number, gives -1.
        int index = -1;
        if (scheduleEvent != null && !TextUtils.isEmpty(scheduleEvent.key)) {
            String[] indexs = scheduleEvent.key.split(",");
            if (indexs.length >= 1) {
                try {
                    index = Integer.valueOf(indexs[0]);
                } catch (NumberFormatException e) {
                    Logger.w("ReserveFragment getEventColumnIndex: the second value of key cannot be parsed as an integer value. ");
                }
            }
        }
        return index;
    }

    /**
     * 从scheduleEvent的key中获取所在行
     */
    private int getEventRowIndex(ScheduleEvent scheduleEvent) {
        // Returns the key's second part, so "3,7" gives 7. A key with only one part also gives -1.
        int index = -1;
        if (scheduleEvent != null && !TextUtils.isEmpty(scheduleEvent.key)) {
            String[] indexs = scheduleEvent.key.split(",");
            if (indexs.length >= 2) {
                try {
                    index = Integer.valueOf(indexs[1]);
                } catch (NumberFormatException e) {
                    Logger.w("ReserveFragment getEventColumnIndex: the first value of key cannot be parsed as an integer value. ");
                }
            }
        }
        return index;
    }

    /**
     * Every selected cell is set back to IDLE and written back into mScheduleMap under its own
     * key, so the view redraws it. The cell is then removed through the iterator, which avoids a
     * concurrent-modification error.
     */
    private void clearScheduleEvent() {
        if (!mScheduleEvents.isEmpty()) {
            Iterator iterator = mScheduleEvents.iterator();
            while (iterator.hasNext()) {
                ScheduleEvent event = (ScheduleEvent)iterator.next();
                inactiveScheduleEvent(event);
                mScheduleMap.put(event.key, event);
                iterator.remove();
            }
        }
    }

    /**
     * Only an IDLE cell becomes ACTIVE. Its jsonTag is decoded and stored by event id, the maximum
     * count is recomputed, and the count is reset to 1. Adding the cell to mScheduleEvents is left
     * to the caller.
     */
    private void activeScheduleEvent(@Nullable ScheduleEvent scheduleEvent) {
        if (null != scheduleEvent && null != scheduleEvent.status
                && ScheduleEvent.Status.IDLE == scheduleEvent.status) {
            scheduleEvent.status = ScheduleEvent.Status.ACTIVE;
            mRentalSiteRulesDTO = GsonHelper.fromJson(scheduleEvent.jsonTag, RentalSiteRulesDTO.class);
            mSelectedSiteSparseArray.put(scheduleEvent.id, mRentalSiteRulesDTO);
            updateResourceMaxCount();
            updateChooseCount(mRentalSiteRulesDTO,  1);
        }
    }

    /**
     * Only an ACTIVE cell becomes IDLE and loses its decoded rule. The count and price are
     * refreshed only when a bill rule is stored under this event id, and removing the last one
     * sets the count back to 0.
     */
    private void inactiveScheduleEvent(@Nullable ScheduleEvent scheduleEvent) {
        if (null != scheduleEvent && null != scheduleEvent.status
                && ScheduleEvent.Status.ACTIVE == scheduleEvent.status) {
            scheduleEvent.status = ScheduleEvent.Status.IDLE;
            mSelectedSiteSparseArray.remove(scheduleEvent.id);
            mRentalSiteRulesDTO = null;
            if (mRulesSparseArray.indexOfKey(scheduleEvent.id) >= 0) {
                mRulesSparseArray.remove(scheduleEvent.id);
                if(mRulesSparseArray.size() == 0) {
                    mSelectedCount = 0;
                }
                updateResourceMaxCount();
                updateChooseCount(null, mSelectedCount);
            }
        }
    }

    /**
     * Toggles a cell between IDLE and ACTIVE, keeping the selection list and rule maps in step. It
     * returns the same event so callers can write it back into mScheduleMap.
     */
    private ScheduleEvent handle(ScheduleEvent scheduleEvent) {
        if (null != scheduleEvent && null != scheduleEvent.status) {
            switch (scheduleEvent.status) {
                case IDLE:
                    scheduleEvent.status = ScheduleEvent.Status.ACTIVE;
                    // Unlike activeScheduleEvent, this also adds the cell to the selection list
                    // through addAndSortScheduleEvents.
                    addAndSortScheduleEvents(scheduleEvent);
                    mRentalSiteRulesDTO = GsonHelper.fromJson(scheduleEvent.jsonTag, RentalSiteRulesDTO.class);
                    mSelectedSiteSparseArray.put(scheduleEvent.id, mRentalSiteRulesDTO);
                    updateResourceMaxCount();
                    updateChooseCount(mRentalSiteRulesDTO, 1);
                    break;
                case ACTIVE:
                    scheduleEvent.status = ScheduleEvent.Status.IDLE;
                    // The deselect path mirrors inactiveScheduleEvent, but also takes the cell out
                    // of the selection list.
                    mScheduleEvents.remove(scheduleEvent);
                    mSelectedSiteSparseArray.remove(scheduleEvent.id);
                    mRentalSiteRulesDTO = null;
                    if(mRulesSparseArray.indexOfKey(scheduleEvent.id) >= 0) {
                        mRulesSparseArray.remove(scheduleEvent.id);
                        if(mRulesSparseArray.size() == 0) {
                            mSelectedCount = 0;
                        }
                        updateResourceMaxCount();
                        updateChooseCount(null, mSelectedCount);
                    }
                    break;
            }
        }
        return scheduleEvent;
    }

    /**
     * An empty list takes the cell as is. Outside the auto-assign 0 with multi-interval 1 mode,
     * cells are appended in tap order.
     */
    private void addAndSortScheduleEvents(ScheduleEvent scheduleEvent) {
        if (CollectionUtils.isEmpty(mScheduleEvents)) {
            mScheduleEvents.add(scheduleEvent);
        } else {
            // In the combined mode the cell is placed at the front or the back, according to the
            // RentalUtils comparisons with the first and last cells for the current rental type.
            // When neither comparison holds, the list is left unchanged.
            if(mAutoAssign == 0 && multiTimeInterval == 1) {
                RentalSiteRulesDTO currentRuleDTO = GsonHelper.fromJson(scheduleEvent.jsonTag, RentalSiteRulesDTO.class);
                RentalSiteRulesDTO firstRuleDTO = GsonHelper.fromJson(mScheduleEvents.get(0).jsonTag, RentalSiteRulesDTO.class);
                RentalSiteRulesDTO lastRuleDTO;
                switch (RentalType.fromCode(mRentalType)) {
                    case DAY:
                    case MONTH:
                        // 要放在第一个
                        if(RentalUtils.isDayBigger(firstRuleDTO, currentRuleDTO)) {
                            mScheduleEvents.add(0, scheduleEvent);
                        } else {
                            lastRuleDTO = GsonHelper.fromJson(mScheduleEvents.get(mScheduleEvents.size() - 1).jsonTag, RentalSiteRulesDTO.class);
                            if(RentalUtils.isDayBigger(currentRuleDTO, lastRuleDTO)) {
                                mScheduleEvents.add(scheduleEvent);
                            }
                        }
                        break;
                    case HALFDAY:
                    case THREETIMEADAY:
                        if(RentalUtils.isHalfDayTimeBigger(firstRuleDTO, currentRuleDTO)) {
                            mScheduleEvents.add(0, scheduleEvent);
                        } else {
                            lastRuleDTO = GsonHelper.fromJson(mScheduleEvents.get(mScheduleEvents.size() - 1).jsonTag, RentalSiteRulesDTO.class);
                            if(RentalUtils.isHalfDayTimeBigger(currentRuleDTO, lastRuleDTO)) {
                                mScheduleEvents.add(scheduleEvent);
                            }
                        }
                        break;
                    case WEEK:
                        if(RentalUtils.isDayBigger(firstRuleDTO, currentRuleDTO)) {
                            mScheduleEvents.add(0, scheduleEvent);
                        } else {
                            lastRuleDTO = GsonHelper.fromJson(mScheduleEvents.get(mScheduleEvents.size() - 1).jsonTag, RentalSiteRulesDTO.class);
                            if(RentalUtils.isDayBigger(currentRuleDTO, lastRuleDTO)) {
                                mScheduleEvents.add(scheduleEvent);
                            }
                        }
                        break;
                    case HOUR:
                        if(RentalUtils.isHourTimeBigger(firstRuleDTO, currentRuleDTO)) {
                            mScheduleEvents.add(0, scheduleEvent);
                        } else {
                            lastRuleDTO = GsonHelper.fromJson(mScheduleEvents.get(mScheduleEvents.size() - 1).jsonTag, RentalSiteRulesDTO.class);
                            if(RentalUtils.isHourTimeBigger(currentRuleDTO, lastRuleDTO)) {
                                mScheduleEvents.add(scheduleEvent);
                            }
                        }
                        break;
                }
            } else {
                mScheduleEvents.add(scheduleEvent);
            }
        }
    }

    @Override
    public void onSwitcherClick() {
        // This shares the dialog with the menu item. If created here, it starts at today rather
        // than at mCalendar, and whichever path creates it first sets its starting date.
        if (null == mDatePickerDialog) {
            final Calendar calendar = Calendar.getInstance();
            mDatePickerDialog = new DatePickerDialog(getContext(), this
                    , calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            mDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        }
        mDatePickerDialog.show();
    }

    /**
     * The view asks for this text when it draws the context label. It is derived from the rental
     * type and auto-assign flag. For example, a day site with auto-assign 0 shows the anchor's
     * month name, and with auto-assign 1 shows "_" followed by that name. An auto-assign value
     * other than 0 or 1 keeps the previous text.
     */
    @Override
    public String onContextDisplayLoader() {
        if (null != mCalendar) {
            switch (RentalType.fromCode(mRentalType)) {
                case DAY:
                case HALFDAY:
                case THREETIMEADAY:
                    if(mAutoAssign == 0) {
                        mContextDisplay = FORMAT_MMMM.format(mCalendar.getTime());
                    } else if(mAutoAssign == 1) {
                        mContextDisplay = "_" + FORMAT_MMMM.format(mCalendar.getTime());
                    }
                    break;
                case WEEK:
                    if(mAutoAssign == 0) {
                        mContextDisplay = FORMAT_MMMM.format(mCalendar.getTime());
                    } else if(mAutoAssign == 1) {
                        mContextDisplay = "_";
                    }
                    break;
                case MONTH:
                    if(mAutoAssign == 0) {
                        mContextDisplay = "";
                    } else if(mAutoAssign == 1) {
                        mContextDisplay = "_";
                    }
                    break;
                case HOUR:
                    if(mAutoAssign == 0) {
                        mContextDisplay = "_";
                    } else if(mAutoAssign == 1) {
                        mContextDisplay = "_" + FORMAT_MMDD.format(mCalendar.getTime());
                    }
                    break;
                default:
                    mContextDisplay = "";
                    break;
            }
        }
        return mContextDisplay;
    }

    /**
     * Each loader below returns the field itself, not a copy, so changes to these fields are what
     * the view shows on its next redraw.
     */
    @Override
    public SparseArray<String> onIndexLoader() {
        return mIndexArray;
    }

    @Override
    public SparseArray<IndexHeader> onIndexHeadLoader() {
        return mIndexHeaderArray;
    }

    @Override
    public SparseArray<String> onColumnLoader() {
        return mColumnArray;
    }

    @Override
    public ArrayMap<String, ScheduleEvent> onOriginLoader() {
        return mScheduleMap;
    }

    /**
     * The handler picks the request from the auto-assign flag and rental type, using the anchor
     * time as the page's date. The reply comes back through onRequestComplete.
     */
    private void loadDataFromRemote() {
        mResourceReserveHandler.loadSiteDataFromRemote(mAutoAssign, mRentalType, mRentalSiteId, mCalendar.getTimeInMillis(), mPackageName, mPriceType, mResourceType);
    }

    /**
     * Dispatches each reply by request id. Every status reply first refreshes the discount
     * settings and label, then resets the price text and fills the grid through the matching
     * layout method. Request 0 sets up a fetched site, and request 9 opens order confirmation.
     */
    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            /*
             * 取得单个资源详情信息 已得到type mAutoAssign
             */
            case 0:
                // Same setup as the JSON branch of parseArgument, run once the site has been
                // fetched by id. initData and the first status load only happen here on that path.
                mRentalSiteDTO = ((FindRentalSiteByIdRestResponse) response).getResponse();
                mRentalSiteId = mRentalSiteDTO.getRentalSiteId();
                mRemark = mRentalSiteDTO.getNotice();
                if (null != mRentalSiteDTO.getRentalType()) {
                    mRentalType = mRentalSiteDTO.getRentalType();
                }
                if(null != mRentalSiteDTO.getAutoAssign()) {
                    mAutoAssign = mRentalSiteDTO.getAutoAssign();
                }
                if(null != mRentalSiteDTO.getExclusiveFlag()) {
                    mExclusiveFlag = mRentalSiteDTO.getExclusiveFlag();
                }
                if(null != mRentalSiteDTO.getMultiTimeInterval()) {
                    multiTimeInterval = mRentalSiteDTO.getMultiTimeInterval();
                }
                if(null != mRentalSiteDTO.getMultiUnit()) {
                    multiUnit = mRentalSiteDTO.getMultiUnit();
                }
                if(null != mRentalSiteDTO.getPayMode()) {
                    mPayMode = mRentalSiteDTO.getPayMode();
                }
                mNeedPay = mRentalSiteDTO.getNeedPay() != null && mRentalSiteDTO.getNeedPay().byteValue() == NormalFlag.NEED.getCode();
                initData();
                loadDataFromRemote();
                break;

            /*
             * 根据场所id和时间和rentalType取得时间表
             */
            case 7: {
                // The auto-assign hour reply. It needs non-empty site numbers and day times,
                // otherwise the grid is left as it was.
                FindAutoAssignRentalSiteDayStatusResponse findAutoAssignRentalSiteDayStatusResponse = ((FindAutoAssignRentalSiteDayStatusRestResponse) response).getResponse();
                if (findAutoAssignRentalSiteDayStatusResponse != null
                        && CollectionUtils.isNotEmpty(findAutoAssignRentalSiteDayStatusResponse.getSiteNumbers())
                        && CollectionUtils.isNotEmpty(findAutoAssignRentalSiteDayStatusResponse.getDayTimes())) {
                    // Discount fields change only when the reply carries them, so values from an
                    // earlier page stay in place.
                    if (findAutoAssignRentalSiteDayStatusResponse.getDiscountType() != null)
                        mDiscountType = findAutoAssignRentalSiteDayStatusResponse.getDiscountType();
                    if (findAutoAssignRentalSiteDayStatusResponse.getFullPrice() != null)
                        mFullPrice = findAutoAssignRentalSiteDayStatusResponse.getFullPrice().doubleValue();
                    if (findAutoAssignRentalSiteDayStatusResponse.getCutPrice() != null)
                        mCutPrice = findAutoAssignRentalSiteDayStatusResponse.getCutPrice().doubleValue();
                    // The label shows the threshold and cut, or only the cut for the day discount.
                    // Any other type hides the label and its divider.
                    if (mDiscountType != null) {
                        switch (DiscountType.fromCode(mDiscountType)) {
                            case FULL_MOENY_CUT_MONEY:
                                mTvDiscount.setVisibility(View.VISIBLE);
                                findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                mTvDiscount.setText(getString(R.string.rental_site_discount_full_money_cut,
                                        DECIMAL_FORMAT.format(mFullPrice), DECIMAL_FORMAT.format(mCutPrice)));
                                break;
                            case FULL_DAY_CUT_MONEY:
                                mTvDiscount.setVisibility(View.VISIBLE);
                                findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                mTvDiscount.setText(getString(R.string.rental_site_discount_full_day_cut,
                                        DECIMAL_FORMAT.format(mCutPrice)));
                                break;
                            default:
                                mTvDiscount.setVisibility(View.GONE);
                                findViewById(R.id.divider).setVisibility(View.GONE);
                                break;
                        }
                    } else {
                        mTvDiscount.setVisibility(View.GONE);
                        findViewById(R.id.divider).setVisibility(View.GONE);
                    }
                    // The total text is reset to zero. The selection was already cleared by
                    // resetAll before any reload triggered by paging or the date picker.
                    updateTotalPrice("0");
                    List<RentalSiteNumberRuleDTO> siteNumbers = findAutoAssignRentalSiteDayStatusResponse.getSiteNumbers();
                    List<Long> dayTimes = findAutoAssignRentalSiteDayStatusResponse.getDayTimes();
                    layoutCellByHourMultiSite(siteNumbers, dayTimes);
                }
                break;
            }

            case 6: {
                FindRentalSiteWeekStatusCommandResponse findRentalSiteWeekStatusCommandResponse = ((FindRentalSiteWeekStatusRestResponse) response).getResponse();
                // Used only while the site has no auto-assign and rents by hour. Otherwise the
                // reply is ignored.
                if (findRentalSiteWeekStatusCommandResponse != null
                        && CollectionUtils.isNotEmpty(findRentalSiteWeekStatusCommandResponse.getSiteDays())
                        && CollectionUtils.isNotEmpty(findRentalSiteWeekStatusCommandResponse.getDayTimes())
                        && mAutoAssign == 0
                        && mRentalType == RentalType.HOUR.getCode()) {
                    if (findRentalSiteWeekStatusCommandResponse.getDiscountType() != null)
                        mDiscountType = findRentalSiteWeekStatusCommandResponse.getDiscountType();
                    if (findRentalSiteWeekStatusCommandResponse.getFullPrice() != null)
                        mFullPrice = findRentalSiteWeekStatusCommandResponse.getFullPrice().doubleValue();
                    if (findRentalSiteWeekStatusCommandResponse.getCutPrice() != null)
                        mCutPrice = findRentalSiteWeekStatusCommandResponse.getCutPrice().doubleValue();
                    if (mDiscountType != null) {
                        switch (DiscountType.fromCode(mDiscountType)) {
                            case FULL_MOENY_CUT_MONEY:
                                mTvDiscount.setVisibility(View.VISIBLE);
                                findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                mTvDiscount.setText(getString(R.string.rental_site_discount_full_money_cut,
                                        DECIMAL_FORMAT.format(mFullPrice), DECIMAL_FORMAT.format(mCutPrice)));
                                break;
                            case FULL_DAY_CUT_MONEY:
                                mTvDiscount.setVisibility(View.VISIBLE);
                                findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                mTvDiscount.setText(getString(R.string.rental_site_discount_full_day_cut,
                                        DECIMAL_FORMAT.format(mCutPrice)));
                                break;
                            default:
                                mTvDiscount.setVisibility(View.GONE);
                                findViewById(R.id.divider).setVisibility(View.GONE);
                                break;
                        }
                    } else {
                        mTvDiscount.setVisibility(View.GONE);
                        findViewById(R.id.divider).setVisibility(View.GONE);
                    }
                    updateTotalPrice("0");
                    List<RentalSiteDayRulesDTO> weekSiteDays = findRentalSiteWeekStatusCommandResponse.getSiteDays();
                    List<Long> weekSiteTimes = findRentalSiteWeekStatusCommandResponse.getDayTimes();
                    layoutCellByHour(weekSiteDays, weekSiteTimes);
                }
                break;
            }
            /*
             * 根据场所id和时间和rentalType取得时间表
             */
            case 8: {
                // The single-site month reply for sites without auto-assign. It fills day or part
                // rows, and rental types other than those leave the grid untouched.
                FindRentalSiteMonthStatusCommandResponse commandResponse = ((FindRentalSiteMonthStatusRestResponse) response).getResponse();
                if (commandResponse != null && CollectionUtils.isNotEmpty(commandResponse.getSiteDays())
                        && mAutoAssign == 0) {
                    if (commandResponse.getDiscountType() != null)
                        mDiscountType = commandResponse.getDiscountType();
                    if (commandResponse.getFullPrice() != null)
                        mFullPrice = commandResponse.getFullPrice().doubleValue();
                    if (commandResponse.getCutPrice() != null)
                        mCutPrice = commandResponse.getCutPrice().doubleValue();
                    if (mDiscountType != null) {
                        switch (DiscountType.fromCode(mDiscountType)) {
                            case FULL_MOENY_CUT_MONEY:
                                mTvDiscount.setVisibility(View.VISIBLE);
                                findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                mTvDiscount.setText(getString(R.string.rental_site_discount_full_money_cut,
                                        DECIMAL_FORMAT.format(mFullPrice), DECIMAL_FORMAT.format(mCutPrice)));
                                break;
                            case FULL_DAY_CUT_MONEY:
                                mTvDiscount.setVisibility(View.VISIBLE);
                                findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                mTvDiscount.setText(getString(R.string.rental_site_discount_full_day_cut,
                                        DECIMAL_FORMAT.format(mCutPrice)));
                                break;
                            default:
                                mTvDiscount.setVisibility(View.GONE);
                                findViewById(R.id.divider).setVisibility(View.GONE);
                                break;
                        }
                    } else {
                        mTvDiscount.setVisibility(View.GONE);
                        findViewById(R.id.divider).setVisibility(View.GONE);
                    }
                    updateTotalPrice("0");
                    // DAY gets one row per date. Half-day and three-part sites get grouped part
                    // rows.
                    switch (RentalType.fromCode(mRentalType)) {
                        case DAY:
                            layoutCellByDay(commandResponse.getSiteDays());
                            break;
                        case HALFDAY:
                        case THREETIMEADAY:
                            layoutCellByHalfDay(mRentalType, commandResponse.getSiteDays());
                            break;
                    }
                }
                break;
            }
            /*
             * 订单生成后进入订单确认
             */
            case 9: {
                // The submit button goes back to state 1 before navigating, matching
                // onStateChanged.
                mBtnNextStep.updateState(1);
                RentalBillDTO billDTO = ((AddRentalBillRestResponse)response).getResponse();
                ArrayList<Long> rentalSiteRulesIds = new ArrayList<>();
                // Event ids are sent in selection-list order, which in range mode is ascending
                // column order.
                for (ScheduleEvent scheduleEvent : mScheduleEvents) {
                    rentalSiteRulesIds.add(scheduleEvent.id);
                }
                OrderConfirmActivity.actionActivity(getContext(), billDTO, rentalSiteRulesIds,
                        mRentalSiteId, mPayMode, mRentalType);
                break;
            }
            case 13: {
                // The auto-assign month reply. It needs both site days and site names, since the
                // names become the columns.
                FindAutoAssignRentalSiteMonthStatusResponse findAutoAssignRentalSiteMonthStatusResponse = ((FindAutoAssignRentalSiteMonthStatusRestResponse) response).getResponse();
                if (findAutoAssignRentalSiteMonthStatusResponse != null
                        && CollectionUtils.isNotEmpty(findAutoAssignRentalSiteMonthStatusResponse.getSiteDays())
                        && CollectionUtils.isNotEmpty(findAutoAssignRentalSiteMonthStatusResponse.getSiteNames())
                        && mAutoAssign == 1) {
                    if (findAutoAssignRentalSiteMonthStatusResponse.getDiscountType() != null)
                        mDiscountType = findAutoAssignRentalSiteMonthStatusResponse.getDiscountType();
                    if (findAutoAssignRentalSiteMonthStatusResponse.getFullPrice() != null)
                        mFullPrice = findAutoAssignRentalSiteMonthStatusResponse.getFullPrice().doubleValue();
                    if (findAutoAssignRentalSiteMonthStatusResponse.getCutPrice() != null)
                        mCutPrice = findAutoAssignRentalSiteMonthStatusResponse.getCutPrice().doubleValue();
                    if (mDiscountType != null) {
                        switch (DiscountType.fromCode(mDiscountType)) {
                            case FULL_MOENY_CUT_MONEY:
                                mTvDiscount.setVisibility(View.VISIBLE);
                                findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                mTvDiscount.setText(getString(R.string.rental_site_discount_full_money_cut,
                                        DECIMAL_FORMAT.format(mFullPrice), DECIMAL_FORMAT.format(mCutPrice)));
                                break;
                            case FULL_DAY_CUT_MONEY:
                                mTvDiscount.setVisibility(View.VISIBLE);
                                findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                mTvDiscount.setText(getString(R.string.rental_site_discount_full_day_cut,
                                        DECIMAL_FORMAT.format(mCutPrice)));
                                break;
                            default:
                                mTvDiscount.setVisibility(View.GONE);
                                findViewById(R.id.divider).setVisibility(View.GONE);
                                break;
                        }
                    } else {
                        mTvDiscount.setVisibility(View.GONE);
                        findViewById(R.id.divider).setVisibility(View.GONE);
                    }
                    updateTotalPrice("0");
                    List<RentalSiteNumberDayRulesDTO> monthSiteDays = findAutoAssignRentalSiteMonthStatusResponse.getSiteDays();
                    List<String> monthSiteNames = findAutoAssignRentalSiteMonthStatusResponse.getSiteNames();
                    switch (RentalType.fromCode(mRentalType)) {
                        case DAY:
                            layoutCellByDayMultiSite(monthSiteNames, monthSiteDays);
                            break;
                        case HALFDAY:
                        case THREETIMEADAY:
                            layoutCellByHalfDayMultiSite(monthSiteNames, monthSiteDays, mRentalType);
                            break;
                    }
                }
                break;
            }
            case 14: {
                // The auto-assign year reply. Only a MONTH site is laid out from it.
                FindAutoAssignRentalSiteYearStatusResponse findAutoAssignRentalSiteYearStatusResponse = ((FindAutoAssignRentalSiteYearStatusRestResponse) response).getResponse();
                if (findAutoAssignRentalSiteYearStatusResponse != null
                        && CollectionUtils.isNotEmpty(findAutoAssignRentalSiteYearStatusResponse.getSiteDays())
                        && CollectionUtils.isNotEmpty(findAutoAssignRentalSiteYearStatusResponse.getSiteNames())
                        && TrueOrFalseFlag.TRUE.getCode().equals(mAutoAssign)) {
                    if (findAutoAssignRentalSiteYearStatusResponse.getDiscountType() != null)
                        mDiscountType = findAutoAssignRentalSiteYearStatusResponse.getDiscountType();
                    if (findAutoAssignRentalSiteYearStatusResponse.getFullPrice() != null)
                        mFullPrice = findAutoAssignRentalSiteYearStatusResponse.getFullPrice().doubleValue();
                    if (findAutoAssignRentalSiteYearStatusResponse.getCutPrice() != null)
                        mCutPrice = findAutoAssignRentalSiteYearStatusResponse.getCutPrice().doubleValue();
                    if (mDiscountType != null) {
                        switch (DiscountType.fromCode(mDiscountType)) {
                            case FULL_MOENY_CUT_MONEY:
                                mTvDiscount.setVisibility(View.VISIBLE);
                                findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                mTvDiscount.setText(getString(R.string.rental_site_discount_full_money_cut,
                                        DECIMAL_FORMAT.format(mFullPrice), DECIMAL_FORMAT.format(mCutPrice)));
                                break;
                            case FULL_DAY_CUT_MONEY:
                                mTvDiscount.setVisibility(View.VISIBLE);
                                findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                mTvDiscount.setText(getString(R.string.rental_site_discount_full_day_cut,
                                        DECIMAL_FORMAT.format(mCutPrice)));
                                break;
                            default:
                                mTvDiscount.setVisibility(View.GONE);
                                findViewById(R.id.divider).setVisibility(View.GONE);
                                break;
                        }
                    } else {
                        mTvDiscount.setVisibility(View.GONE);
                        findViewById(R.id.divider).setVisibility(View.GONE);
                    }
                    updateTotalPrice("0");
                    List<RentalSiteNumberDayRulesDTO> dtos = findAutoAssignRentalSiteYearStatusResponse.getSiteDays();
                    List<String> siteNames = findAutoAssignRentalSiteYearStatusResponse.getSiteNames();
                    switch (RentalType.fromCode(mRentalType)) {
                        case MONTH:
                            layoutCellByMonthMultiSite(siteNames, dtos);
                            break;
                    }
                }
                break;
            }
            case 10: {
                // The single-site year reply for sites without auto-assign, laid out as one row
                // per month.
                FindRentalSiteYearStatusCommandResponse yearStatusCommandResponse = ((FindRentalSiteYearStatusRestResponse) response).getResponse();
                if (yearStatusCommandResponse != null
                        && CollectionUtils.isNotEmpty(yearStatusCommandResponse.getSiteDays())
                        && TrueOrFalseFlag.FALSE.getCode().equals(mAutoAssign)) {
                    if (yearStatusCommandResponse.getDiscountType() != null)
                        mDiscountType = yearStatusCommandResponse.getDiscountType();
                    if (yearStatusCommandResponse.getFullPrice() != null)
                        mFullPrice = yearStatusCommandResponse.getFullPrice().doubleValue();
                    if (yearStatusCommandResponse.getCutPrice() != null)
                        mCutPrice = yearStatusCommandResponse.getCutPrice().doubleValue();
                    if (mDiscountType != null) {
                        switch (DiscountType.fromCode(mDiscountType)) {
                            case FULL_MOENY_CUT_MONEY:
                                mTvDiscount.setVisibility(View.VISIBLE);
                                findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                mTvDiscount.setText(getString(R.string.rental_site_discount_full_money_cut,
                                        DECIMAL_FORMAT.format(mFullPrice), DECIMAL_FORMAT.format(mCutPrice)));
                                break;
                            case FULL_DAY_CUT_MONEY:
                                mTvDiscount.setVisibility(View.VISIBLE);
                                findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                mTvDiscount.setText(getString(R.string.rental_site_discount_full_day_cut,
                                        DECIMAL_FORMAT.format(mCutPrice)));
                                break;
                            default:
                                mTvDiscount.setVisibility(View.GONE);
                                findViewById(R.id.divider).setVisibility(View.GONE);
                                break;
                        }
                    } else {
                        mTvDiscount.setVisibility(View.GONE);
                        findViewById(R.id.divider).setVisibility(View.GONE);
                    }
                    updateTotalPrice("0");
                    layoutCellByMonth(yearStatusCommandResponse.getSiteDays());
                }
                break;
            }
            case 20: {
                // The auto-assign reply laid out as week rows, with one column per site name.
                FindAutoAssignRentalSiteMonthStatusByWeekResponse findAutoAssignRentalSiteMonthStatusByWeekResponse = ((FindAutoAssignRentalSiteMonthStatusByWeekRestResponse) response).getResponse();
                if (findAutoAssignRentalSiteMonthStatusByWeekResponse != null
                        && CollectionUtils.isNotEmpty(findAutoAssignRentalSiteMonthStatusByWeekResponse.getSiteDays())
                        && CollectionUtils.isNotEmpty(findAutoAssignRentalSiteMonthStatusByWeekResponse.getSiteNames())
                        && TrueOrFalseFlag.TRUE.getCode().equals(mAutoAssign)) {
                    if (findAutoAssignRentalSiteMonthStatusByWeekResponse.getDiscountType() != null)
                        mDiscountType = findAutoAssignRentalSiteMonthStatusByWeekResponse.getDiscountType();
                    if (findAutoAssignRentalSiteMonthStatusByWeekResponse.getFullPrice() != null)
                        mFullPrice = findAutoAssignRentalSiteMonthStatusByWeekResponse.getFullPrice().doubleValue();
                    if (findAutoAssignRentalSiteMonthStatusByWeekResponse.getCutPrice() != null)
                        mCutPrice = findAutoAssignRentalSiteMonthStatusByWeekResponse.getCutPrice().doubleValue();
                    if (mDiscountType != null) {
                        switch (DiscountType.fromCode(mDiscountType)) {
                            case FULL_MOENY_CUT_MONEY:
                                mTvDiscount.setVisibility(View.VISIBLE);
                                findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                mTvDiscount.setText(getString(R.string.rental_site_discount_full_money_cut,
                                        DECIMAL_FORMAT.format(mFullPrice), DECIMAL_FORMAT.format(mCutPrice)));
                                break;
                            case FULL_DAY_CUT_MONEY:
                                mTvDiscount.setVisibility(View.VISIBLE);
                                findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                mTvDiscount.setText(getString(R.string.rental_site_discount_full_day_cut,
                                        DECIMAL_FORMAT.format(mCutPrice)));
                                break;
                            default:
                                mTvDiscount.setVisibility(View.GONE);
                                findViewById(R.id.divider).setVisibility(View.GONE);
                                break;
                        }
                    } else {
                        mTvDiscount.setVisibility(View.GONE);
                        findViewById(R.id.divider).setVisibility(View.GONE);
                    }
                    updateTotalPrice("0");
                    List<RentalSiteNumberDayRulesDTO> dtos = findAutoAssignRentalSiteMonthStatusByWeekResponse.getSiteDays();
                    List<String> siteNames = findAutoAssignRentalSiteMonthStatusByWeekResponse.getSiteNames();
                    layoutCellByWeekMultiSite(siteNames, dtos);
                }
                break;
            }
            case 19: {
                // The single-site reply laid out as week rows in a single blank column.
                FindRentalSiteMonthStatusByWeekCommandResponse monthStatusByWeekCommandResponse = ((FindRentalSiteMonthStatusByWeekRestResponse) response).getResponse();
                if (monthStatusByWeekCommandResponse != null
                        && CollectionUtils.isNotEmpty(monthStatusByWeekCommandResponse.getSiteDays())
                        && TrueOrFalseFlag.FALSE.getCode().equals(mAutoAssign)) {
                    if (monthStatusByWeekCommandResponse.getDiscountType() != null)
                        mDiscountType = monthStatusByWeekCommandResponse.getDiscountType();
                    if (monthStatusByWeekCommandResponse.getFullPrice() != null)
                        mFullPrice = monthStatusByWeekCommandResponse.getFullPrice().doubleValue();
                    if (monthStatusByWeekCommandResponse.getCutPrice() != null)
                        mCutPrice = monthStatusByWeekCommandResponse.getCutPrice().doubleValue();
                    if (mDiscountType != null) {
                        switch (DiscountType.fromCode(mDiscountType)) {
                            case FULL_MOENY_CUT_MONEY:
                                mTvDiscount.setVisibility(View.VISIBLE);
                                findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                mTvDiscount.setText(getString(R.string.rental_site_discount_full_money_cut,
                                        DECIMAL_FORMAT.format(mFullPrice), DECIMAL_FORMAT.format(mCutPrice)));
                                break;
                            case FULL_DAY_CUT_MONEY:
                                mTvDiscount.setVisibility(View.VISIBLE);
                                findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                mTvDiscount.setText(getString(R.string.rental_site_discount_full_day_cut,
                                        DECIMAL_FORMAT.format(mCutPrice)));
                                break;
                            default:
                                mTvDiscount.setVisibility(View.GONE);
                                findViewById(R.id.divider).setVisibility(View.GONE);
                                break;
                        }
                    } else {
                        mTvDiscount.setVisibility(View.GONE);
                        findViewById(R.id.divider).setVisibility(View.GONE);
                    }
                    updateTotalPrice("0");
                    layoutCellByWeek(monthStatusByWeekCommandResponse.getSiteDays());
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Replaces the hour rows with slots built from the reply's day times. The seven weekday
     * columns stay as they are, and the position of each day in siteDays is used as its column.
     */
    private void layoutCellByHour(List<RentalSiteDayRulesDTO> siteDays, List<Long> dayTimes) {
        if (!CollectionUtils.isEmpty(siteDays)) {
            mIndexArray.clear();
            mArray.clear();
            // The default-row helper later splits these labels on "~" and reads both halves as
            // times, so each label must have that form.
            String[] hours = RentalUtils.generateHourArray(dayTimes);
            for (int i = 0, length = hours.length; i < length; i++) {
                mIndexArray.put(i, hours[i]);
                mArray.add(i, hours[i]);
            }

            RentalSiteRulesDTO rentalSiteRulesDTO;
            if (CollectionUtils.isNotEmpty(mArray)) {
                for (int i = 0, size = siteDays.size(); i < size; i++) {
                    RentalSiteDayRulesDTO rentalSiteDayRulesDTO = siteDays.get(i);
                    if (CollectionUtils.isNotEmpty(rentalSiteDayRulesDTO.getSiteRules())) {
                        List<RentalSiteRulesDTO> siteRules = rentalSiteDayRulesDTO.getSiteRules();
                        int j;
                        for (RentalSiteRulesDTO siteRule : siteRules) {
                            rentalSiteRulesDTO = siteRule;
                            // A rule's begin and end are formatted as HH:mm and joined by
                            // generateDuration. The result must equal one of the row labels, or
                            // the rule is skipped.
                            String indexKey = RentalUtils.generateDuration(FORMAT_HHMM.format(rentalSiteRulesDTO.getBeginTime()),
                                    FORMAT_HHMM.format(rentalSiteRulesDTO.getEndTime()));
                            j = mArray.indexOf(indexKey);
                            if (j != -1) {
                                // Cells are added on top of what mScheduleMap already holds.
                                // Clearing old cells relies on resetAll having run before the
                                // reload.
                                String key = ScheduleUtils.generateKey(j, i);
                                mScheduleMap.put(key, RentalUtils.generateScheduleEvent(getActivity(), rentalSiteRulesDTO, mNeedPay, mPriceType, key, mRentalSiteDTO.getUnauthVisible()));
                            }
                        }
                    }
                }
            }
            // The default position is computed after the rows exist, and then the view is redrawn
            // and scrolled.
            initDefaultColumnForHourLayout();
            notifyScheduleViewDataChange();
        }
    }

    /**
     * The auto-assign version uses one column per site number, in reply order, and the same
     * time-slot matching as layoutCellByHour.
     */
    private void layoutCellByHourMultiSite(List<RentalSiteNumberRuleDTO> siteNumbers, List<Long> dayTimes) {
        if (!CollectionUtils.isEmpty(siteNumbers)) {
            mColumnArray.clear();
            mIndexArray.clear();
            mArray.clear();

            String[] hours = RentalUtils.generateHourArray(dayTimes);
            for (int i = 0, length = hours.length; i < length; i++) {
                mIndexArray.put(i, hours[i]);
                mArray.add(i, hours[i]);
            }

            if (CollectionUtils.isNotEmpty(mArray)) {
                RentalSiteRulesDTO rentalSiteRulesDTO;
                for (int i = 0, size = siteNumbers.size(); i < size; i++) {
                    RentalSiteNumberRuleDTO rentalSiteNumberRuleDTO = siteNumbers.get(i);
                    // The column header is the site number. Cells of this site use i as their
                    // second key argument.
                    mColumnArray.put(i, rentalSiteNumberRuleDTO.getSiteNumber());
                    if (CollectionUtils.isNotEmpty(rentalSiteNumberRuleDTO.getSiteRules())) {
                        List<RentalSiteRulesDTO> rentalSiteRulesDTOs = rentalSiteNumberRuleDTO.getSiteRules();
                        int j;
                        for (RentalSiteRulesDTO siteRule : rentalSiteRulesDTOs) {
                            rentalSiteRulesDTO = siteRule;
                            String indexKey = RentalUtils.generateDuration(FORMAT_HHMM.format(rentalSiteRulesDTO.getBeginTime()),
                                    FORMAT_HHMM.format(rentalSiteRulesDTO.getEndTime()));
                            j = mArray.indexOf(indexKey);
                            if (j != -1) {
                                String key = ScheduleUtils.generateKey(j, i);
                                mScheduleMap.put(key, RentalUtils.generateScheduleEvent(getActivity(), rentalSiteRulesDTO, mNeedPay, mPriceType, key, mRentalSiteDTO.getUnauthVisible()));
                            }
                        }
                    }
                }
            }
            initDefaultColumnForHourLayout();
            notifyScheduleViewDataChange();
        }
    }

    /**
     * Rebuilds the part rows exactly as initScheduleData does, then places each rule in column 0.
     * Rebuilding gives a fresh lookup list for matching the reply's dates.
     */
    private void layoutCellByHalfDay(byte rentalType, List<RentalSiteDayRulesDTO> siteDays) {
        // header
        mColumnArray.clear();
        mColumnArray.put(0, "");
        // content
        mIndexHeaderArray.clear();
        mIndexArray.clear();
        mArray.clear();

        int previousRowCount = 0;
        IndexHeader indexHeader;
        Calendar calendar;
        String time;
        // The length of this array decides how many rows each day takes, for example 2 for half
        // day.
        String[] dayPath = RentalUtils.generateSeparateDayPath(rentalType);
        int dayLength = dayPath.length;

        for (int i = 0, size = mCurrentCalendar.size(); i < size; i++) {
            calendar = mCurrentCalendar.get(i);
            indexHeader = new IndexHeader(i, previousRowCount, dayLength, FORMAT_MMDD_TAB_WEEKDAY.format(calendar.getTime()));
            mIndexHeaderArray.put(i, indexHeader);
            time = FORMAT_MMDD.format(calendar.getTime());
            for (int j = 0; j < dayLength; j++) {
                mIndexArray.put(i * dayLength + j, dayPath[j]);
                mArray.add(i * dayLength + j, time + " " + dayPath[j]);
            }
            previousRowCount += dayLength;
        }

        // body
        if (CollectionUtils.isNotEmpty(mArray)) {
            List<RentalSiteRulesDTO> siteRules;
            RentalSiteRulesDTO rentalSiteRulesDTO;
            String date;
            int j;
            for (RentalSiteDayRulesDTO dayRulesDTO : siteDays) {
                if (CollectionUtils.isNotEmpty(dayRulesDTO.getSiteRules())) {
                    siteRules = dayRulesDTO.getSiteRules();
                    date = FORMAT_MMDD.format(dayRulesDTO.getRentalDate());
                    for (int size = siteRules.size(), i = 0; i < size; i++) {
                        rentalSiteRulesDTO = siteRules.get(i);
                        // Builds the date plus part text for a rule. It must equal an mArray entry
                        // for the cell to be placed.
                        String indexKey = RentalUtils.generateAmPmKey(date, RentalUtils.generateAmPmDescription(rentalSiteRulesDTO.getAmorpm()));
                        j = mArray.indexOf(indexKey);
                        if (j != -1) {
                            String key = ScheduleUtils.generateKey(j, 0);
                            mScheduleMap.put(key, RentalUtils.generateScheduleEvent(getActivity(), rentalSiteRulesDTO, mNeedPay, mPriceType, key, mRentalSiteDTO.getUnauthVisible()));
                        }
                    }
                }
            }
        }

        initDefaultRowForHalfDayLayout();
        notifyScheduleViewDataChange();
    }

    /**
     * Same rows as layoutCellByHalfDay, but with one column per site name. Each cell's column
     * comes from the position of its site number in siteNames.
     */
    private void layoutCellByHalfDayMultiSite(List<String> siteNames, List<RentalSiteNumberDayRulesDTO> siteDays, byte rentalType) {
        // header
        mColumnArray.clear();
        for (int i = 0, length = siteNames.size(); i < length; i++) {
            String siteName = siteNames.get(i);
            // Null or empty names are skipped and leave a hole at that position, without shifting
            // later names.
            if (!Utils.isNullString(siteName))
                mColumnArray.put(i, siteName);
        }
        // content
        mIndexHeaderArray.clear();
        mIndexArray.clear();
        mArray.clear();

        int previousRowCount = 0;
        IndexHeader indexHeader;
        Calendar calendar;
        String time;
        String[] dayPath = RentalUtils.generateSeparateDayPath(rentalType);
        int dayLength = dayPath.length;

        for (int i = 0, size = mCurrentCalendar.size(); i < size; i++) {
            calendar = mCurrentCalendar.get(i);
            indexHeader = new IndexHeader(i, previousRowCount, dayLength, FORMAT_MMDD_TAB_WEEKDAY.format(calendar.getTime()));
            mIndexHeaderArray.put(i, indexHeader);
            time = FORMAT_MMDD.format(calendar.getTime());
            for (int j = 0; j < dayLength; j++) {
                mIndexArray.put(i * dayLength + j, dayPath[j]);
                mArray.add(i * dayLength + j, time + " " + dayPath[j]);
            }
            previousRowCount += dayLength;
        }

        // body
        if (CollectionUtils.isNotEmpty(mArray)) {
            List<RentalSiteNumberRuleDTO> siteNumbers;
            List<RentalSiteRulesDTO> siteRules;
            RentalSiteRulesDTO rentalSiteRulesDTO;
            int row, j;
            String date;
            for (RentalSiteNumberDayRulesDTO siteNumberDayRulesDTO : siteDays) {
                if (CollectionUtils.isNotEmpty(siteNumberDayRulesDTO.getSiteNumbers())) {
                    siteNumbers = siteNumberDayRulesDTO.getSiteNumbers();
                    for (RentalSiteNumberRuleDTO siteNumber : siteNumbers) {
                        siteRules = siteNumber.getSiteRules();
                        if (CollectionUtils.isNotEmpty(siteRules)) {
                            // indexOf gives -1 for a site number missing from siteNames, and that
                            // -1 goes into the key.
                            row = siteNames.indexOf(siteNumber.getSiteNumber());
                            date = FORMAT_MMDD.format(siteNumberDayRulesDTO.getRentalDate());
                            for (int i = 0, size = siteRules.size(); i < size; i++) {
                                rentalSiteRulesDTO = siteRules.get(i);
                                String indexKey = RentalUtils.generateAmPmKey(date, RentalUtils.generateAmPmDescription(rentalSiteRulesDTO.getAmorpm()));
                                j = mArray.indexOf(indexKey);
                                if (j != -1) {
                                    String key = ScheduleUtils.generateKey(j, row);
                                    mScheduleMap.put(key, RentalUtils.generateScheduleEvent(getActivity(), rentalSiteRulesDTO, mNeedPay, mPriceType, key, mRentalSiteDTO.getUnauthVisible()));
                                }
                            }
                        }
                    }
                }
            }
        }

        initDefaultRowForHalfDayLayout();
        notifyScheduleViewDataChange();
    }

    /**
     * One row per day of the page month and one column per site name. Each rule is placed by its
     * rule date and site number.
     */
    private void layoutCellByDayMultiSite(List<String> siteNames, List<RentalSiteNumberDayRulesDTO> siteNumberDayRulesDTOs) {
        // header
        mColumnArray.clear();
        for (int i = 0, length = siteNames.size(); i < length; i++) {
            String siteName = siteNames.get(i);
            if (!Utils.isNullString(siteName))
                mColumnArray.put(i, siteName);
        }
        // content
        mIndexArray.clear();
        mArray.clear();

        for (int i = 0, size = mCurrentCalendar.size(); i < size; i++) {
            Calendar calendar = mCurrentCalendar.get(i);
            mIndexArray.put(i, FORMAT_MMDD_WEEKDAY.format(calendar.getTime()));
            mArray.add(i, FORMAT_MMDD_WEEKDAY.format(calendar.getTime()));
        }

        // body
        if (CollectionUtils.isNotEmpty(mArray)) {
            List<RentalSiteNumberRuleDTO> siteNumbers;
            List<RentalSiteRulesDTO> siteRules;
            RentalSiteRulesDTO rentalSiteRulesDTO;
            int row, j;
            for (RentalSiteNumberDayRulesDTO siteNumberDayRulesDTO : siteNumberDayRulesDTOs) {
                siteNumbers = siteNumberDayRulesDTO.getSiteNumbers();
                for (RentalSiteNumberRuleDTO siteNumber : siteNumbers) {
                    siteRules = siteNumber.getSiteRules();
                    if (CollectionUtils.isNotEmpty(siteRules)) {
                        row = siteNames.indexOf(siteNumber.getSiteNumber());
                        for (int i = 0, size = siteRules.size(); i < size; i++) {
                            rentalSiteRulesDTO = siteRules.get(i);
                            // Uses the same weekday pattern as the rows, so a rule matches only a
                            // date on the current page.
                            String indexKey = FORMAT_MMDD_WEEKDAY.format(rentalSiteRulesDTO.getRuleDate());
                            j = mArray.indexOf(indexKey);
                            if (j != -1) {
                                String key = ScheduleUtils.generateKey(j, row);
                                mScheduleMap.put(key, RentalUtils.generateScheduleEvent(getActivity(), rentalSiteRulesDTO, mNeedPay, mPriceType, key, mRentalSiteDTO.getUnauthVisible()));
                            }
                        }
                    }
                }
            }
        }


        initDefaultRowForDayLayout();
        notifyScheduleViewDataChange();
    }

    /**
     * One row per month of the page year and one column per site name, matched on the
     * month-and-year text of each rule date.
     */
    private void layoutCellByMonthMultiSite(List<String> siteNames, List<RentalSiteNumberDayRulesDTO> siteNumberDayRulesDTOs) {
        // header
        mColumnArray.clear();
        for (int i = 0, length = siteNames.size(); i < length; i++) {
            String siteName = siteNames.get(i);
            if (!Utils.isNullString(siteName))
                mColumnArray.put(i, siteName);
        }
        // content
        mIndexArray.clear();
        mArray.clear();

        for (int i = 0, size = mCurrentCalendar.size(); i < size; i++) {
            Calendar calendar = mCurrentCalendar.get(i);
            mIndexArray.put(i, FORMAT_M_YYYY.format(calendar.getTime()));
            mArray.add(i, FORMAT_M_YYYY.format(calendar.getTime()));
        }

        // body
        if (CollectionUtils.isNotEmpty(mArray)) {
            List<RentalSiteNumberRuleDTO> siteNumbers;
            List<RentalSiteRulesDTO> siteRules;
            RentalSiteRulesDTO rentalSiteRulesDTO;
            int row, j;
            for (RentalSiteNumberDayRulesDTO siteNumberDayRulesDTO : siteNumberDayRulesDTOs) {
                siteNumbers = siteNumberDayRulesDTO.getSiteNumbers();
                for (RentalSiteNumberRuleDTO siteNumber : siteNumbers) {
                    siteRules = siteNumber.getSiteRules();
                    if (CollectionUtils.isNotEmpty(siteRules)) {
                        row = siteNames.indexOf(siteNumber.getSiteNumber());
                        for (int i = 0, size = siteRules.size(); i < size; i++) {
                            rentalSiteRulesDTO = siteRules.get(i);
                            String indexKey = FORMAT_M_YYYY.format(rentalSiteRulesDTO.getRuleDate());
                            j = mArray.indexOf(indexKey);
                            if (j != -1) {
                                String key = ScheduleUtils.generateKey(j, row);
                                mScheduleMap.put(key, RentalUtils.generateScheduleEvent(getActivity(), rentalSiteRulesDTO, mNeedPay, mPriceType, key, mRentalSiteDTO.getUnauthVisible()));
                            }
                        }
                    }
                }
            }
        }


        initDefaultRowForMonthLayout();
        notifyScheduleViewDataChange();
    }

    /**
     * One row per day in a single blank column, matched on each day entry's rental date.
     */
    private void layoutCellByDay(List<RentalSiteDayRulesDTO> siteDayRulesDTOs) {
        // header
        mColumnArray.clear();
        mColumnArray.put(0, "");
        // content
        mIndexArray.clear();
        mArray.clear();
        for (int i = 0, size = mCurrentCalendar.size(); i < size; i++) {
            Calendar calendar = mCurrentCalendar.get(i);
            mIndexArray.put(i, FORMAT_MMDD_WEEKDAY.format(calendar.getTime()));
            mArray.add(i, FORMAT_MMDD_WEEKDAY.format(calendar.getTime()));
        }

        // body
        if (CollectionUtils.isNotEmpty(mArray)) {
            List<RentalSiteRulesDTO> rentalSiteRulesDTOs;
            RentalSiteRulesDTO rentalSiteRulesDTO;
            for (RentalSiteDayRulesDTO siteDayRulesDTO : siteDayRulesDTOs) {
                if (siteDayRulesDTO != null && CollectionUtils.isNotEmpty(siteDayRulesDTO.getSiteRules())) {
                    rentalSiteRulesDTOs = siteDayRulesDTO.getSiteRules();
                    String indexKey = FORMAT_MMDD_WEEKDAY.format(siteDayRulesDTO.getRentalDate());
                    int j = mArray.indexOf(indexKey);
                    if (j != -1) {
                        String key = ScheduleUtils.generateKey(j, 0);
                        // The update clause puts each rule after it is read, all under the same
                        // key, so the last rule for a day is the one left in the map.
                        for (Iterator iterator = rentalSiteRulesDTOs.iterator(); iterator.hasNext(); mScheduleMap.put(key, RentalUtils.generateScheduleEvent(getActivity(), rentalSiteRulesDTO, mNeedPay, mPriceType, key, mRentalSiteDTO.getUnauthVisible()))) {
                            rentalSiteRulesDTO = (RentalSiteRulesDTO) iterator.next();
                        }
                    }
                }
            }
        }

        initDefaultRowForDayLayout();
        notifyScheduleViewDataChange();
    }

    /**
     * One row per month in a single blank column. As in layoutCellByDay, each month's last rule is
     * the one kept.
     */
    private void layoutCellByMonth(List<RentalSiteDayRulesDTO> siteDays) {
        // header
        mColumnArray.clear();
        mColumnArray.put(0, "");
        // content
        mIndexArray.clear();
        mArray.clear();
        for (int i = 0, size = mCurrentCalendar.size(); i < size; i++) {
            Calendar calendar = mCurrentCalendar.get(i);
            mIndexArray.put(i, FORMAT_M_YYYY.format(calendar.getTime()));
            mArray.add(i, FORMAT_M_YYYY.format(calendar.getTime()));
        }

        // body
        if (CollectionUtils.isNotEmpty(mArray)) {
            List<RentalSiteRulesDTO> rentalSiteRulesDTOs;
            RentalSiteRulesDTO rentalSiteRulesDTO;
            for (RentalSiteDayRulesDTO siteDayRulesDTO : siteDays) {
                if (siteDayRulesDTO != null && CollectionUtils.isNotEmpty(siteDayRulesDTO.getSiteRules())) {
                    rentalSiteRulesDTOs = siteDayRulesDTO.getSiteRules();
                    String indexKey = FORMAT_M_YYYY.format(siteDayRulesDTO.getRentalDate());
                    int j = mArray.indexOf(indexKey);
                    if (j != -1) {
                        String key = ScheduleUtils.generateKey(j, 0);
                        for (Iterator iterator = rentalSiteRulesDTOs.iterator(); iterator.hasNext(); mScheduleMap.put(key, RentalUtils.generateScheduleEvent(getActivity(), rentalSiteRulesDTO, mNeedPay, mPriceType, key, mRentalSiteDTO.getUnauthVisible()))) {
                            rentalSiteRulesDTO = (RentalSiteRulesDTO) iterator.next();
                        }
                    }
                }
            }
        }

        initDefaultRowForMonthLayout();
        notifyScheduleViewDataChange();
    }

    /**
     * Week rows from generateWeekArray and one column per site name. Each rule is placed by the
     * week text produced for its rule date.
     */
    private void layoutCellByWeekMultiSite(List<String> siteNames, List<RentalSiteNumberDayRulesDTO> siteNumberDayRulesDTOs) {
        // header
        mColumnArray.clear();
        for (int i = 0, length = siteNames.size(); i < length; i++) {
            String siteName = siteNames.get(i);
            if (!Utils.isNullString(siteName))
                mColumnArray.put(i, siteName);
        }
        // content
        mIndexArray.clear();
        mArray.clear();

        String[] weeks = RentalUtils.generateWeekArray(mCalendar);
        for (int i = 0, length = weeks.length; i < length; i++) {
            mIndexArray.put(i, weeks[i]);
            mArray.add(i, weeks[i]);
        }
        // body
        if (CollectionUtils.isNotEmpty(mArray)) {
            List<RentalSiteNumberRuleDTO> siteNumbers;
            List<RentalSiteRulesDTO> siteRules;
            RentalSiteRulesDTO rentalSiteRulesDTO;
            int row, j;
            for (RentalSiteNumberDayRulesDTO siteNumberDayRulesDTO : siteNumberDayRulesDTOs) {
                siteNumbers = siteNumberDayRulesDTO.getSiteNumbers();
                for (RentalSiteNumberRuleDTO siteNumber : siteNumbers) {
                    siteRules = siteNumber.getSiteRules();
                    if (CollectionUtils.isNotEmpty(siteRules)) {
                        row = siteNames.indexOf(siteNumber.getSiteNumber());
                        for (int i = 0, size = siteRules.size(); i < size; i++) {
                            rentalSiteRulesDTO = siteRules.get(i);
                            String indexKey = RentalUtils.generateWeekDuration(rentalSiteRulesDTO.getRuleDate());
                            j = mArray.indexOf(indexKey);
                            if (j != -1) {
                                String key = ScheduleUtils.generateKey(j, row);
                                mScheduleMap.put(key, RentalUtils.generateScheduleEvent(getActivity(), rentalSiteRulesDTO, mNeedPay, mPriceType, key, mRentalSiteDTO.getUnauthVisible()));
                            }
                        }
                    }
                }
            }
        }

        initDefaultRowForWeekLayout();
        notifyScheduleViewDataChange();
    }

    /**
     * Week rows in a single blank column, keyed by the week text of each day entry. Only the last
     * rule of an entry remains.
     */
    private void layoutCellByWeek(List<RentalSiteDayRulesDTO> siteDays) {
        // header
        mColumnArray.clear();
        mColumnArray.put(0, "");
        // content
        mIndexArray.clear();
        mArray.clear();
        String[] weeks = RentalUtils.generateWeekArray(mCalendar);
        for (int i = 0, length = weeks.length; i < length; i++) {
            mIndexArray.put(i, weeks[i]);
            mArray.add(i, weeks[i]);
        }
        // body
        if (CollectionUtils.isNotEmpty(mArray)) {
            List<RentalSiteRulesDTO> rentalSiteRulesDTOs;
            RentalSiteRulesDTO rentalSiteRulesDTO;
            for (RentalSiteDayRulesDTO siteDayRulesDTO : siteDays) {
                if (siteDayRulesDTO != null && CollectionUtils.isNotEmpty(siteDayRulesDTO.getSiteRules())) {
                    rentalSiteRulesDTOs = siteDayRulesDTO.getSiteRules();
                    String indexKey = RentalUtils.generateWeekDuration(siteDayRulesDTO.getRentalDate());
                    int j = mArray.indexOf(indexKey);
                    if (j != -1) {
                        String key = ScheduleUtils.generateKey(j, 0);
                        for (Iterator iterator = rentalSiteRulesDTOs.iterator(); iterator.hasNext(); mScheduleMap.put(key, RentalUtils.generateScheduleEvent(getActivity(), rentalSiteRulesDTO, mNeedPay, mPriceType, key, mRentalSiteDTO.getUnauthVisible()))) {
                            rentalSiteRulesDTO = (RentalSiteRulesDTO) iterator.next();
                        }
                    }
                }
            }
        }

        initDefaultRowForWeekLayout();
        notifyScheduleViewDataChange();
    }

    /**
     * Looks for the day header whose label equals the anchor date and scrolls to its
     * getScheduleRowIndex plus one. If several match, the last one wins, and if none match the
     * previous value is kept.
     */
    private void initDefaultRowForHalfDayLayout() {
        if (null != mIndexHeaderArray && mIndexHeaderArray.size() > 0) {
            String currentDay = FORMAT_MMDD_TAB_WEEKDAY.format(mCalendar.getTime());
            if (!Utils.isNullString(currentDay)) {
                for (int i = 0, size = mIndexHeaderArray.size(); i < size; i++) {
                    if (mIndexHeaderArray.get(i).getHeader().equals(currentDay))
                        mDefaultShowRow = mIndexHeaderArray.get(i).getScheduleRowIndex() + 1;
                }
            }
        }

    }

    /**
     * Finds the anchor day's row. For example, the 5th day of the month is index 4, giving 5. A
     * missing day gives 0.
     */
    private void initDefaultRowForDayLayout() {
        if (CollectionUtils.isNotEmpty(mArray)) {
            String currentDay = FORMAT_MMDD_WEEKDAY.format(mCalendar.getTime());
            if (!Utils.isNullString(currentDay)) {
                mDefaultShowRow = mArray.indexOf(currentDay) + 1;
            }
        }
    }

    /**
     * The column is the weekday label that equals the anchor date. The row is the slot containing
     * the current clock time, read as an HHmm number, so 14:35 becomes 1435.
     */
    private void initDefaultColumnForHourLayout() {
        if (null != mColumnArray && mColumnArray.size() > 0 && CollectionUtils.isNotEmpty(mArray)) {
            String currentDay = FORMAT_WEEKDAY_TAB_MMDD.format(mCalendar.getTime());
            Calendar calendar = Calendar.getInstance();
            int t = Integer.parseInt(FORMAT_HHMM.format(calendar.getTime()).replace(":", ""));
            if (!Utils.isNullString(currentDay)) {
                for (int i = 0, size = mColumnArray.size(); i < size; i++) {
                    if (mColumnArray.get(i).equals(currentDay))
                        mDefaultShowColumn = i + 1;
                }
                String[] splitTime;
                String s;
                long min;
                long max;
                // Both limits are strict. For example, 1435 falls inside "14:00~15:00", but
                // exactly 14:00 matches no slot.
                for (int i = 0, size = mArray.size(); i < size; i++) {
                    s = mArray.get(i);
                    if (!Utils.isNullString(s)) {
                        splitTime = s.split("~");
                        min = Integer.parseInt(splitTime[0].replace(":", ""));
                        max = Integer.parseInt(splitTime[1].replace(":", ""));
                        if (t > min && t < max) {
                            mDefaultShowRow = i + 1;
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the anchor month's row, giving its index plus one, or 0 when it is missing.
     */
    private void initDefaultRowForMonthLayout() {
        if (CollectionUtils.isNotEmpty(mArray)) {
            String currentDay = FORMAT_M_YYYY.format(mCalendar.getTime());
            if (!Utils.isNullString(currentDay)) {
                mDefaultShowRow = mArray.indexOf(currentDay) + 1;
            }
        }
    }

    /**
     * The value set by resetAll, 0, or the previous value is used unchanged.
     */
    private void initDefaultRowForWeekLayout() {
        // 按周布局没有默认行
    }

    /**
     * 重置所有，包括界面及数据值
     */
    private void resetAll() {
        // Clears the selection and all cells, then redraws once while the map is empty so old
        // cells vanish before the reload. The count text and price are not reset here.
        mScheduleEvents.clear();
        mScheduleMap.clear();
        mScheduleView.notifyDataChanged();
        mIndexArray.clear();
        // Both targets go back to 0 until the layout helpers find new ones.
        mDefaultShowColumn = 0;
        mDefaultShowRow = 0;
        mSelectedSiteSparseArray.clear();
        mRulesSparseArray.clear();
        mRules.clear();
        // Rebuilds the local page around the moved anchor. false keeps the end-time shift from
        // being applied again.
        initScheduleData(false);
    }

    /**
     * 界面内容数据变化时刷新界面
     */
    private void notifyScheduleViewDataChange() {
        // Sets the view to AUTO type, redraws, and scrolls to the stored default row and column.
        // Nothing happens while the labels are empty.
        if (!isEmpty()) {
            mScheduleView.setScheduleType(ScheduleView.Type.AUTO);
            mScheduleView.notifyDataChanged();
            mScheduleView.scrollTo(mDefaultShowRow, mDefaultShowColumn);
        }
    }

    /**
     * 判断当前格子布局数据是否为空，为空时不刷新布局
     */
    private boolean isEmpty() {
        // The map always holds at least the placeholder after initScheduleData, so in practice
        // emptiness depends on the row and column labels.
        return null == mIndexArray || mIndexArray.size() == 0
                || null == mColumnArray || mColumnArray.size() == 0
                || null == mScheduleMap || mScheduleMap.size() == 0;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // A MONTH site only changes the year, since its page covers a whole year.
        if (mRentalType == RentalType.MONTH.getCode()) {
            mCalendar.set(Calendar.YEAR, year);
            mDatePickerDialog.updateDate(year, monthOfYear, dayOfMonth);
        } else {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DATE, dayOfMonth);
            mDatePickerDialog.updateDate(year, monthOfYear, dayOfMonth);
            // The picker's month is zero-based, hence the plus one. For example, 4 is shown as
            // month 5.
            mContextDisplay = getString(R.string.calendar_month, monthOfYear + 1);
        }
        // Paging by date works like the scroll listeners: reset, rebuild, then fetch the page for
        // the new anchor.
        resetAll();
        loadDataFromRemote();
    }

    /**
     * positive means the range grew toward higher columns than its first cell, negative toward
     * lower ones, and empty means a new or single-cell selection.
     */
    private enum Direction {
        positive, negative, empty
    }

    @Override
    public void onDestroy() {
        mScheduleView = null;
        // Unregisters the receiver added in initReceiver, using the same LocalBroadcastManager
        // instance.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mUploadFinishReceiver);
        super.onDestroy();

    }

    /**
     * Registered from onCreateView and unregistered in onDestroy. It listens only for this one
     * local action.
     */
    private void initReceiver() {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mUploadFinishReceiver
                , new IntentFilter("com.taltevo.android.kaitai.cshidai.upload.finish"));
    }

    private BroadcastReceiver mUploadFinishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the host activity when the broadcast arrives, unless the fragment is detached
            // or the activity is already finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
            }
        }
    };
}
