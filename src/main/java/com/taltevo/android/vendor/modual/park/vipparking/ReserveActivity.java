/*
 * Runs the booking screen for one rental resource: it loads the resource, lays its bookable slots
 * out as a grid in ScheduleView, lets the user pick slots and a quantity, keeps a running price
 * with any discount, and submits the booking. parseArgument starts the chain by requesting the
 * resource; onRequestComplete then copies its flags, builds the row and column labels through
 * initData and initScheduleData, and requests slot status, whose replies a layoutCellBy method
 * turns into cells in mScheduleMap. ScheduleView reads those labels and cells back through the
 * IScheduleLoader callbacks after each notifyDataChanged. A tap goes through onEventClick to
 * handle, which toggles a cell and keeps mScheduleEvents, mSelectedSiteSparseArray and
 * mRulesSparseArray in step before updateChooseCount recomputes stock and price. The next-step
 * button sends the collected rules through ParkHandler, and a successful reply opens
 * OrderConfirmActivity with the returned bill.
 */
package com.taltevo.android.vendor.modual.park.vipparking;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.taltevo.android.annotation.Router;
import com.taltevo.android.base.BaseFragmentActivity;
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
import com.taltevo.android.vendor.modual.park.ParkHandler;
import com.taltevo.android.vendor.modual.park.constant.Constant;
import com.taltevo.android.vendor.modual.resourcereservation.RentalUtils;
import com.taltevo.android.vendor.modual.resourcereservation.ResourceReserveHandler;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.rentalv2.AddRentalBillRestResponse;
import com.taltevo.rest.rentalv2.FindAutoAssignRentalSiteDayStatusResponse;
import com.taltevo.rest.rentalv2.FindAutoAssignRentalSiteDayStatusRestResponse;
import com.taltevo.rest.rentalv2.FindAutoAssignRentalSiteMonthStatusResponse;
import com.taltevo.rest.rentalv2.FindAutoAssignRentalSiteMonthStatusRestResponse;
import com.taltevo.rest.rentalv2.FindAutoAssignRentalSiteYearStatusResponse;
import com.taltevo.rest.rentalv2.FindAutoAssignRentalSiteYearStatusRestResponse;
import com.taltevo.rest.rentalv2.FindRentalSiteByIdRestResponse;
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
import com.taltevo.rest.rentalv2.admin.DiscountType;
import com.taltevo.rest.rentalv2.admin.PayMode;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;

/**
 * <p><b>资源预约</b></p>
 */
@Router(value = {"resource-reservation/booking-v2"}, longParams = {"rentalSiteID"}, stringParams = {"resourceType", "metaObject"})
public class ReserveActivity extends BaseFragmentActivity implements ScheduleView.EventClickListener,
        ScheduleView.SwitcherClickListener, IScheduleLoader, DatePickerDialog.OnDateSetListener {

    private static final String TAG = ReserveActivity.class.getSimpleName();

    // Names of the intent extras; the first two are read in parseArgument and match the parameter
    // names declared in the @Router annotation on the class, so a link to this page must use the
    // same names.
    private static final String KEY_ID = "rentalSiteID";
    private static final String KEY_RESOURCE_TYPE = "resourceType";
    private static final String KEY_META_OBJECT = "metaObject";

    // Counts for generated calendars: a MONTH layout shows twelve months of one year, and the
    // default branch of initScheduleData, used by HOUR, shows seven day columns starting on
    // Sunday.
    private static final int MONTH_IN_YEAR = 12;
    private static final int DATE_IN_WEEK = 7;

    // Formats prices and discount amounts with at most two decimals and no trailing zeros, e.g.
    // 12.50 shows as 12.5 and 12.0 as 12. DecimalFormat rounds half-even by default, so 0.125
    // shows as 0.12.
    private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");
    // These formats serve both as labels and as lookup keys: rows and columns are located by
    // comparing formatted strings, so a label list and the lookup for a reply date must use the
    // same pattern or the slot is skipped. Locale.CHINA fixes the weekday and month names, so the
    // strings do not depend on the device language.
    private final SimpleDateFormat FORMAT_MMDD_WEEKDAY = new SimpleDateFormat("MM-dd\nEEEE", Locale.CHINA);
    private final SimpleDateFormat FORMAT_MMDD = new SimpleDateFormat("MM-dd", Locale.CHINA);
    private final SimpleDateFormat FORMAT_HHMM = new SimpleDateFormat("HH:mm", Locale.CHINA);
    private final SimpleDateFormat FORMAT_MMMM = new SimpleDateFormat("MMMM", Locale.CHINA);
    private final SimpleDateFormat FORMAT_MMDD_TAB_WEEKDAY = new SimpleDateFormat("d\nEEEE", Locale.CHINA);
    private final SimpleDateFormat FORMAT_WEEKDAY_TAB_MMDD = new SimpleDateFormat("EEEE\nMM-dd", Locale.CHINA);
    // Month pattern used as the row label and lookup key in the month layouts; month number over
    // year, so one year gives twelve distinct keys.
    private final SimpleDateFormat FORMAT_M_YYYY = new SimpleDateFormat("M月\nyyyy", Locale.CHINA);
    // Text handed to ScheduleView by onContextDisplayLoader; the month scroll listeners and
    // onDateSet also set it, but onContextDisplayLoader overwrites it for every rental type it
    // handles.
    private String mContextDisplay = "";
    // Resource type from the intent; it is passed unchanged into the resource request, the status
    // requests and the bill request.
    private String mResourceType;

    // 排期视图的行列与单元格数据
    private final SparseArray<String> mIndexArray = new SparseArray<>();
    // mIndexArray above holds the row labels by row index. This array holds one header per day for
    // the half-day and three-times layouts, each recording the first row and the number of rows
    // that day spans, so several part-of-day rows are grouped under one date.
    private final SparseArray<IndexHeader> mIndexHeaderArray = new SparseArray<>();
    // Column labels by column index. Single-resource layouts replace the calendar columns with one
    // blank column, and multi-site layouts fill it with site names or numbers.
    private final SparseArray<String> mColumnArray = new SparseArray<>();
    // One Calendar per generated day or month, built in the first switch of initScheduleData; the
    // later layout methods walk it to derive their rows, so it must be filled before any
    // layoutCellBy call.
    private final SparseArray<Calendar> mCurrentCalendar = new SparseArray<>();
    // Cells by key. Keys come from ScheduleUtils.generateKey(row, column) and are split on a comma
    // in onEventClick, whose range loops rebuild them as row number, comma, column part. The map
    // is handed to ScheduleView by reference through onOriginLoader.
    private final ArrayMap<String, ScheduleEvent> mScheduleMap = new ArrayMap<>();
    // Currently selected cells. With several time intervals on a single resource,
    // addAndSortScheduleEvents keeps them in ascending time order, so index 0 is the earliest and
    // the last index the latest slot; onEventClick relies on that when extending a run.
    private final ArrayList<ScheduleEvent> mScheduleEvents = new ArrayList<>();

    // 展示预约的相关数据
    private final LongSparseArray<RentalBillRuleDTO> mRulesSparseArray = new LongSparseArray<>();
    // Snapshot of mRulesSparseArray rebuilt on each next-step click and sent with the bill
    // request. mRulesSparseArray above holds one bill rule per selected slot, keyed by rule id,
    // with its rental count set in calculateTotalPrice.
    private final ArrayList<RentalBillRuleDTO> mRules = new ArrayList<>();
    // 记录已经选择过的时间槽
    private final LongSparseArray<RentalSiteRulesDTO> mSelectedSiteSparseArray = new LongSparseArray<>();

    // Price after discounts, rebuilt from zero by calculateTotalPrice on every quantity or
    // selection change. mSelectedSiteSparseArray above maps event id to the parsed rule of each
    // selected slot and is the source for both price and stock.
    private double mTotalPrice = 0D;
    // True when the site's NeedPay flag equals NormalFlag.NEED; when false the price label shows 0
    // and the discount line is hidden.
    private boolean mNeedPay;
    // Price type of the site's first price rule; value 1 makes calculateTotalPrice charge the
    // first rule's flat price plus count times the starting price of each later rule.
    private Byte mPriceType;
    // Defaults to online pay and is replaced by the site's pay mode when the site reply carries
    // one.
    private Byte mPayMode = PayMode.ONLINE_PAY.getCode();
    // Rental type code from the site reply; it selects the grid layout, the paging step, the
    // ordering used for selections and which status replies are laid out.
    private byte mRentalType;
    // Auto-assign flag, 0 or 1. With 0 the grid shows one resource over time; with 1 the columns
    // are the resource's site names or numbers and status arrives in the auto-assign reply types.
    private Byte mAutoAssign = TrueOrFalseFlag.FALSE.getCode();
    // Set by the site reply (request 0); initScheduleData, onEventClick and every layoutCellBy
    // method dereference it, so none of them may run before that reply.
    private RentalSiteDTO mRentalSiteDTO;
    private Long mRentalSiteId;
    private String mRemark;

    // 互斥
    private Byte mExclusiveFlag = TrueOrFalseFlag.FALSE.getCode();
    // 多时间段可预约
    private Byte multiTimeInterval = TrueOrFalseFlag.FALSE.getCode();
    // 多数量（单元）可预约
    private Byte multiUnit = TrueOrFalseFlag.FALSE.getCode();

    // Lookup keys parallel to mIndexArray: an entry's position here is its row index. For half-day
    // layouts each entry joins the date, a space and the part-of-day label, so parts of different
    // days stay distinct even though mIndexArray repeats the bare part labels.
    private final ArrayList<String> mArray = new ArrayList<>();

    // 屏幕初始显示行列
    private int mDefaultShowRow = 1;
    // Row and column that notifyScheduleViewDataChange scrolls to; the initDefault methods set
    // them to the current day or time plus one, and page changes reset them to 0.
    private int mDefaultShowColumn = 1;

    // 资源ID
    private Long id;
    // 包名称
    private String mPackageName = "";
    // 资源对应的数量
    private long mSelectedCount;
    // Stock cap for the quantity, recomputed by updateResourceMaxCount as the smallest count among
    // the selected slots. mSelectedCount above is the one quantity applied to every selected slot.
    private long maxCount = 0L;
    // 折扣相关变量名称声明
    private TextView mTvDiscount;
    // Rule of the most recently selected slot; the count buttons and the text watcher pass it to
    // updateChooseCount, which adds a bill rule for it when missing. It is null after a
    // deselection.
    private RentalSiteRulesDTO mRentalSiteRulesDTO;
    // Discount settings copied from the latest status reply; each is overwritten only when the
    // reply carries a value, so earlier values survive a reply that omits them.
    private Byte mDiscountType;
    private double mFullPrice;
    private double mCutPrice;

    // 处理handler
    private ParkHandler mHandler;
    // 处理handler
    private ResourceReserveHandler mResourceReserveHandler;
    // Anchor date of the page on screen. Paging, the date picker and the end-time advance in
    // initScheduleData move it, and its time in milliseconds is what loadDataFromRemote sends.
    private final Calendar mCalendar = Calendar.getInstance();

    // 公共控件
    private DatePickerDialog mDatePickerDialog;
    // Next-step button; the handlers put it in state 2 while the bill request runs and back to
    // state 1 when it stops or fails.
    private SubmitButton mBtnNextStep;
    private LinearLayout mNextStepContainer;
    private TextView mTvTotalPrice, mTvResidueCount;
    private EditText mEtChooseCount;
    private ImageView mIvCountDecrease;
    private ImageView mIvCountIncrease;
    private ScheduleView mScheduleView;
    private ViewStub mViewStub;
    private RelativeLayout mChooseCountContainer;

    // The init order matters: views are looked up before handlers and listeners touch them, and
    // parseArgument comes last because it fires the resource request whose reply uses the views,
    // the handlers and the receiver set up first.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_resource_reserve);
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
            // mActionBarTitle comes from the base activity; a blank value keeps the default title.
            if (!Utils.isNullString(mActionBarTitle)) {
                setTitle(mActionBarTitle);
            }
        }
        initReceiver();
        initView();
        initHandler();
        initListener();
        parseArgument();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the choose-date action that onOptionsItemMildSelected handles.
        getMenuInflater().inflate(R.menu.menu_choose_date, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        // Opens the shared date picker for the choose-date item and hands every other item to the
        // base class.
        boolean consume = false;
        switch (item.getItemId()) {
            case R.id.action_choose_date:
                // 选择日期
                if (mDatePickerDialog == null) {
                    // The dialog is created once and reused; it starts at mCalendar's date and
                    // onDateSet keeps it in step through updateDate. onSwitcherClick shares this
                    // field, so whichever path opens it first decides the starting date.
                    mDatePickerDialog = new DatePickerDialog(this, this, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));
                    // A minimum date one second before now keeps today selectable while blocking
                    // earlier days.
                    mDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000L);
                }
                mDatePickerDialog.show();
                consume = true;
                break;
            default:
                consume = super.onOptionsItemMildSelected(item);
                break;
        }
        return consume;
    }

    // Reads the resource id and type and requests the resource. KEY_ID must carry a Long as a
    // Serializable; a missing extra gives a null id, which is passed on as it is.
    private void parseArgument() {
        Intent intent = getIntent();
        id = (Long) intent.getSerializableExtra(KEY_ID);
        mResourceType = intent.getStringExtra(KEY_RESOURCE_TYPE);
        // 根据ID 查询V2 版本的场所
        mResourceReserveHandler.findRentalSites(mResourceType, id);
    }

    private void initView() {
        mNextStepContainer = (LinearLayout) findViewById(R.id.next_step_container);
        mChooseCountContainer = (RelativeLayout) findViewById(R.id.choose_count_container);
        mScheduleView = (ScheduleView) findViewById(R.id.schedule_view);
        mScheduleView.setEmptyDisplay(getString(R.string.resource_reservation_status_unavailable));
        mViewStub = (ViewStub) findViewById(R.id.view_stub);
        mTvDiscount = (TextView) findViewById(R.id.tv_discount);
        mTvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        mBtnNextStep = (SubmitButton) findViewById(R.id.btn_next_step);

        mTvResidueCount = (TextView) findViewById(R.id.tv_residue_count);
        mEtChooseCount = (EditText) findViewById(R.id.et_choose_count);
        mEtChooseCount.clearFocus();
        mIvCountDecrease = (ImageView) findViewById(R.id.iv_count_decrease);
        mIvCountIncrease = (ImageView) findViewById(R.id.iv_count_increase);
    }

    private void initHandler() {
        // Handler used for the bill request. Both handlers forward execution to executeRequest and
        // successes to onRequestComplete, so one switch on request id serves both.
        mHandler = new ParkHandler(ReserveActivity.this) {
            @Override
            public void call(Request request) {
                ReserveActivity.this.executeRequest(request);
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
            public void onComplete(RestRequestBase request, RestResponseBase response) {
                onRequestComplete(request, response);
            }

            @Override
            public boolean onError(RestRequestBase request, int errCode, String desc) {
                // A failed bill request returns the button to state 1; any other failure clears
                // the collected bill rules through resetAll while the selection on the grid stays.
                switch (request.getId()) {
                    case Constant.ADD_RENTAL_BILL_REQUEST_ID:
                        mBtnNextStep.updateState(1);
                        break;
                    default:
                        resetAll();
                        break;
                }
                return false;
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int code) {

            }

            @Override
            public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                // RUNNING shows the activity progress and, for the bill request, puts the button
                // in state 2; QUIT and DONE undo both.
                switch (state) {
                    case RUNNING:
                        if (request.getId() == Constant.ADD_RENTAL_BILL_REQUEST_ID) {
                            mBtnNextStep.updateState(2);
                        }
                        ReserveActivity.this.showProgress();
                        break;
                    case QUIT:
                    case DONE:
                        if (request.getId() == Constant.ADD_RENTAL_BILL_REQUEST_ID) {
                            mBtnNextStep.updateState(1);
                        }
                        ReserveActivity.this.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        };

        // Handler for the resource and status requests. Its callbacks mirror the ParkHandler ones,
        // with the button treatment here keyed on request id 9.
        mResourceReserveHandler = new ResourceReserveHandler(ReserveActivity.this) {
            @Override
            public void call(Request request) {
                ReserveActivity.this.executeRequest(request);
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
            public void onComplete(RestRequestBase request, RestResponseBase response) {
                onRequestComplete(request, response);
            }

            @Override
            public boolean onError(RestRequestBase request, int errCode, String desc) {
                switch (request.getId()) {
                    case 9:
                        mBtnNextStep.updateState(1);
                        break;
                    default:
                        resetAll();
                        break;
                }
                return false;
            }

            @Override
            public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                switch (state) {
                    case RUNNING:
                        if (request.getId() == 9) {
                            mBtnNextStep.updateState(2);
                        }
                        ReserveActivity.this.showProgress();
                        break;
                    case QUIT:
                    case DONE:
                        if (request.getId() == 9) {
                            mBtnNextStep.updateState(1);
                        }
                        ReserveActivity.this.hideProgress();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int code) {

            }
        };
    }

    // Decides whether the quantity picker appears, shows the notice, then builds the first grid.
    // The picker is shown for one combination only: not exclusive, not auto-assigned and
    // multi-unit, e.g. flags 0, 0, 1; every other combination, including flag values other than 0
    // and 1, hides it.
    private void initData() {
        ELog.d("aaa", mExclusiveFlag + "," + mAutoAssign + "," + multiUnit);
        if (mExclusiveFlag == (byte) 0 && mAutoAssign == (byte) 0 && multiUnit == (byte) 1) {
            mChooseCountContainer.setVisibility(View.VISIBLE);
            mTvResidueCount.setVisibility(View.GONE);
            // Resets the box to 0 with the cursor at the end; setText fires textWatcher, which
            // updates the count only when the parsed number changed.
            mEtChooseCount.setText("0");
            mEtChooseCount.setSelection(mEtChooseCount.getText().length());
        } else if (mExclusiveFlag == (byte) 1) {
            mChooseCountContainer.setVisibility(View.GONE);
        } else if (mExclusiveFlag == (byte) 0 && mAutoAssign == (byte) 0 && multiUnit == (byte) 0) {
            mChooseCountContainer.setVisibility(View.GONE);
        } else if (mExclusiveFlag == (byte) 0 && mAutoAssign == (byte) 1) {
            mChooseCountContainer.setVisibility(View.GONE);
        } else {
            mChooseCountContainer.setVisibility(View.GONE);
        }
        // ViewStub.inflate may be called only once per stub; this runs once per site reply, and
        // parseArgument requests the site once.
        if (!Utils.isNullString(mRemark)) {
            View view = mViewStub.inflate();
            TextView mTvRemark = (TextView) view.findViewById(R.id.tv_remark);
            mTvRemark.setText(mRemark);
        }
        initScheduleData(true);
    }

    // Shows the given amount, or 0 with the divider and discount line hidden when the site needs
    // no payment, so a free site shows no discount.
    private void updateTotalPrice(String totalPrice) {
        if (mNeedPay) {
            mTvTotalPrice.setText(getString(R.string.reserve_price, totalPrice));
        } else {
            mTvTotalPrice.setText(getString(R.string.reserve_price, "0"));
            findViewById(R.id.divider).setVisibility(View.GONE);
            mTvDiscount.setVisibility(View.GONE);
        }
    }

    /**
     * Init schedule view according to mCalendar.
     */
    private void initScheduleData(boolean advance) {
        // Rebuilds the grid for mCalendar in two steps: the first switch fills mColumnArray and
        // mCurrentCalendar with the calendar's days or months and installs the paging listener;
        // the second switch turns those into rows for the single-resource layouts. The cell map is
        // not cleared here; page-change callers clear it first.
        mColumnArray.clear();
        mCurrentCalendar.clear();
        Calendar calendar = Calendar.getInstance();
        // advance is true only on the call from initData. When the site sets its end-time flag to
        // NEED, mCalendar itself is pushed forward by the end time, given in milliseconds and
        // added as seconds: 86,400,000 ms becomes 86,400 s, one day later. Because mCalendar
        // moves, later pages start from the shifted date.
        if (advance &&
                mRentalSiteDTO.getRentalEndTimeFlag() != null
                && mRentalSiteDTO.getRentalEndTimeFlag().byteValue() == NormalFlag.NEED.getCode()
                && mRentalSiteDTO.getRentalEndTime() != null) {
            mCalendar.add(Calendar.SECOND, (int) (mRentalSiteDTO.getRentalEndTime() / 1000L));
            calendar.setTime(mCalendar.getTime());
        } else {
            calendar.setTime(mCalendar.getTime());
        }
        // 跟日期累关联处理逻辑
        switch (RentalType.fromCode(mRentalType)) {
            // Day, half-day and three-times rentals show one whole month; setting the date to 1
            // first makes getActualMaximum read the month in view, e.g. February 2024 gives 29
            // columns.
            case DAY:
            case HALFDAY:
            case THREETIMEADAY:
                // 固定给一个月的数据
                calendar.set(Calendar.DATE, 1);
                final int dayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int i = 0; i < dayOfMonth; i++) {
                    calendar.set(Calendar.DATE, i + 1);
                    mColumnArray.put(i, FORMAT_MMDD_WEEKDAY.format(calendar.getTime()));
                    // Clones are stored because the loop keeps mutating calendar; storing it
                    // directly would leave every entry pointing at the last day.
                    mCurrentCalendar.put(i, (Calendar) calendar.clone());
                }
                // Scrolling to the end advances one month. Each paging listener clears the
                // selection and cells, notifies so the view drops the old cells, rebuilds labels
                // without the end-time advance, reloads status and scrolls back to the top-left.
                mScheduleView.setOnScrollListener(new ScheduleView.ScrollListener() {
                    @Override
                    public void onScrollListener() {
                        mCalendar.add(Calendar.MONTH, 1);
                        mContextDisplay = FORMAT_MMMM.format(mCalendar.getTime());
                        mScheduleEvents.clear();
                        mScheduleMap.clear();
                        mScheduleView.notifyDataChanged();
                        mScheduleMap.clear();
                        mIndexArray.clear();
                        mDefaultShowColumn = 0;
                        mDefaultShowRow = 0;
                        initScheduleData(false);
                        loadDataFromRemote();
                        mScheduleView.scrollTo(0, 0);
                    }
                });
                break;
            // WEEK adds no columns here and the second switch has no WEEK case, so the columns
            // cleared above stay empty; only the spacing of the view changes.
            case WEEK:
                mScheduleView.setColumnSectionTextPadding(90);
                mScheduleView.setIndexHeight(220);
                mScheduleView.setOnScrollListener(new ScheduleView.ScrollListener() {
                    @Override
                    public void onScrollListener() {
                        mCalendar.add(Calendar.MONTH, 1);
                        mContextDisplay = FORMAT_MMMM.format(mCalendar.getTime());
                        mScheduleEvents.clear();
                        mScheduleMap.clear();
                        mScheduleView.notifyDataChanged();
                        mScheduleMap.clear();
                        mIndexArray.clear();
                        mDefaultShowColumn = 0;
                        mDefaultShowRow = 0;
                        initScheduleData(false);
                        loadDataFromRemote();
                        mScheduleView.scrollTo(0, 0);
                    }
                });
                break;
            // Month rentals show January to December of mCalendar's year, and scrolling to the end
            // advances one year.
            case MONTH:
                calendar.set(Calendar.MONTH, 0);
                for (int i = 0; i < MONTH_IN_YEAR; i++) {
                    calendar.set(Calendar.MONTH, i);
                    mColumnArray.put(i, FORMAT_M_YYYY.format(calendar.getTime()));
                    mCurrentCalendar.put(i, (Calendar) calendar.clone());
                }
                mScheduleView.setOnScrollListener(new ScheduleView.ScrollListener() {
                    @Override
                    public void onScrollListener() {
                        mCalendar.add(Calendar.YEAR, 1);
                        mScheduleEvents.clear();
                        mScheduleMap.clear();
                        mScheduleView.notifyDataChanged();
                        mScheduleMap.clear();
                        mIndexArray.clear();
                        mDefaultShowColumn = 0;
                        mDefaultShowRow = 0;
                        initScheduleData(false);
                        loadDataFromRemote();
                        mScheduleView.scrollTo(0, 0);
                    }
                });
                break;
            // Default branch, used by HOUR: seven day columns starting on Sunday, labelled weekday
            // over date.
            default:
                // 列从周日开始
                int day = calendar.get(Calendar.DAY_OF_WEEK);
                // DAY_OF_WEEK is 1 for Sunday. For Wednesday (4) the calendar goes back four days
                // to Saturday and the loop's first step lands on Sunday; for Sunday it goes back
                // one day and the first step lands on that same Sunday.
                calendar.add(Calendar.DATE, day == 1 ? -1 : -day);
                for (int i = 0; i < DATE_IN_WEEK; i++) {
                    calendar.add(Calendar.DATE, 1);
                    mColumnArray.put(i, FORMAT_WEEKDAY_TAB_MMDD.format(calendar.getTime()));
                    mCurrentCalendar.put(i, (Calendar) calendar.clone());
                }
                // Week paging is installed only for a single resource; in auto-assign the columns
                // are replaced by site numbers when status arrives.
                if (mAutoAssign == (byte) 0) {
                    mScheduleView.setOnHorizontalRightScrollListener(new ScheduleView.HorizontalRightScrollListener() {
                        @Override
                        public void onHorizontalRightScrollListener() {
                            // A right swipe moves one week forward and a left swipe one week back;
                            // both then run the same reset as the month listeners.
                            mCalendar.add(Calendar.DAY_OF_MONTH, 7);
                            mScheduleEvents.clear();
                            mScheduleMap.clear();
                            mScheduleView.notifyDataChanged();
                            mScheduleMap.clear();
                            mIndexArray.clear();
                            mDefaultShowColumn = 0;
                            mDefaultShowRow = 0;
                            initScheduleData(false);
                            loadDataFromRemote();
                            mScheduleView.scrollTo(0, 0);
                        }
                    });

                    mScheduleView.setOnHorizontalLeftScrollListener(new ScheduleView.HorizontalLeftScrollListener() {
                        @Override
                        public void onHorizontalLeftScrollListener() {
                            mCalendar.add(Calendar.DAY_OF_MONTH, -7);
                            mScheduleEvents.clear();
                            mScheduleMap.clear();
                            mScheduleView.notifyDataChanged();
                            mScheduleMap.clear();
                            mIndexArray.clear();
                            mDefaultShowColumn = 0;
                            mDefaultShowRow = 0;
                            initScheduleData(false);
                            loadDataFromRemote();
                            mScheduleView.scrollTo(0, 0);
                        }
                    });
                }
                break;
        }
        // Puts an entry under an empty key so the map is not empty, letting
        // notifyScheduleViewDataChange draw labels before any status arrives; onEventClick ignores
        // blank keys, so this entry cannot be selected.
        mScheduleMap.put("", null);

        // Second step: for single-resource layouts the calendar entries become rows under one
        // blank column. Each branch fills mIndexArray with labels and mArray with the matching
        // lookup keys, then picks the default row or column.
        switch (RentalType.fromCode(mRentalType)) {
            case DAY:
                mColumnArray.clear();
                mColumnArray.put(0, "");
                mIndexArray.clear();
                mArray.clear();
                for (int i = 0, count = mCurrentCalendar.size(); i < count; i++) {
                    final Calendar calendar1 = mCurrentCalendar.get(i);
                    mIndexArray.put(i, FORMAT_MMDD_WEEKDAY.format(calendar1.getTime()));
                    mArray.add(i, FORMAT_MMDD_WEEKDAY.format(calendar1.getTime()));
                }
                initDefaultRowForDayLayout();
                break;
            // Rows are each day times the parts from generateSeparateDayPath, at index day * parts
            // + part: with two parts, the third day (index 2) covers rows 4 and 5.
            // previousRowCount gives each header its first row, 0, 2, 4 and so on.
            case HALFDAY:
            case THREETIMEADAY:
                mColumnArray.clear();
                mColumnArray.put(0, "");
                // 公共半日租，三次时租 规则区别，规则已经生成完成
                String[] dayPath = RentalUtils.generateSeparateDayPath(mRentalType);
                int dayLength = dayPath.length;
                mIndexHeaderArray.clear();
                mIndexArray.clear();
                mArray.clear();
                int previousRowCount = 0;
                for (int i = 0, count = mCurrentCalendar.size(); i < count; i++) {
                    final Calendar calendar1 = mCurrentCalendar.get(i);
                    mIndexHeaderArray.put(i, new IndexHeader(i, previousRowCount, dayLength, FORMAT_MMDD_TAB_WEEKDAY.format(calendar1.getTime())));
                    for (int j = 0; j < dayLength; j++) {
                        mIndexArray.put(i * dayLength + j, dayPath[j]);
                        mArray.add(i * dayLength + j, FORMAT_MMDD.format(calendar1.getTime()) + " " + dayPath[j]);
                    }
                    previousRowCount += dayLength;
                }
                initDefaultRowForHalfDayLayout();
                break;
            case MONTH:
                mColumnArray.clear();
                mColumnArray.put(0, "");
                mIndexArray.clear();
                mArray.clear();
                for (int i = 0, count = mCurrentCalendar.size(); i < count; i++) {
                    final Calendar calendar1 = mCurrentCalendar.get(i);
                    mIndexArray.put(i, FORMAT_M_YYYY.format(calendar1.getTime()));
                    mArray.add(i, FORMAT_M_YYYY.format(calendar1.getTime()));
                }
                initDefaultRowForMonthLayout();
                break;
            // HOUR rows are time ranges from the site's day start, day end and step, while the
            // seven week columns from the first switch are kept. layoutCellByHour later rebuilds
            // the rows from the times in the status reply.
            case HOUR:
                // 固定行
                String[] hours = RentalUtils.generateHourArray(mRentalSiteDTO.getDayBeginTime(), mRentalSiteDTO.getDayEndTime(), mRentalSiteDTO.getTimeStep());
                mIndexArray.clear();
                mArray.clear();
                for (int i = 0, count = hours.length; i < count; i++) {
                    mIndexArray.put(i, hours[i]);
                    mArray.add(i, hours[i]);
                }
                initDefaultColumnForHourLayout();
                break;
            default:
                break;
        }
        // 通知数据改变
        notifyScheduleViewDataChange();
    }

    // One click listener serves the next-step and both count buttons, dispatching on view id; the
    // text watcher covers typed quantities.
    private void initListener() {
        mScheduleView.setEventClickListener(this);
        mScheduleView.setScheduleLoader(this);
        mBtnNextStep.setOnClickListener(mMildClickListener);
        mIvCountDecrease.setOnClickListener(mMildClickListener);
        mIvCountIncrease.setOnClickListener(mMildClickListener);
        mEtChooseCount.addTextChangedListener(textWatcher);
    }

    /**
     * 校验时限规则
     *
     * @return true 校验通过
     */
    private boolean checkScheduleEventSelected() {
        // Guards every action that needs a selection; shows a toast and returns false when nothing
        // is selected, including after a page change has cleared the selection.
        boolean ret = true;
        if (CollectionUtils.isEmpty(mScheduleEvents)) {
            ToastManager.showToastShort(ReserveActivity.this, R.string.resource_reservation_blank_time);
            ret = false;
        }
        return ret;
    }

    // Central refresh after any quantity or selection change: stores the count, rewrites the box
    // and button icons, registers a bill rule for the given slot, then recomputes the price.
    // setText re-enters textWatcher; the nested call stops once the parsed value no longer
    // changes.
    private void updateChooseCount(RentalSiteRulesDTO rentalSiteRulesDTO, long count) {
        mSelectedCount = count;
        if (mEtChooseCount != null) {
            mEtChooseCount.setText(String.valueOf(count));
            mEtChooseCount.setSelection(mEtChooseCount.getText().length());
            // Decrease turns grey at 1 or below and increase at or above maxCount, mirroring the
            // limits the buttons enforce.
            if (count <= 1) {
                mIvCountDecrease.setImageResource(R.drawable.ic_count_decrease_gray);
            } else {
                mIvCountDecrease.setImageResource(R.drawable.ic_count_decrease_orange);
            }
            if (count >= maxCount) {
                mIvCountIncrease.setImageResource(R.drawable.ic_count_increase_gray);
            } else {
                mIvCountIncrease.setImageResource(R.drawable.ic_count_increase_orange);
            }
        }
        // 校验数据，添加数量
        if (rentalSiteRulesDTO != null && rentalSiteRulesDTO.getId() != null && mRulesSparseArray.indexOfKey(rentalSiteRulesDTO.getId()) < 0) {
            RentalBillRuleDTO rule = new RentalBillRuleDTO();
            rule.setRuleId(rentalSiteRulesDTO.getId());
            mRulesSparseArray.put(rule.getRuleId(), rule);
        }
        // Remaining stock is maxCount minus the count, e.g. stock 5 with 2 chosen shows 3, and the
        // line is visible only while some bill rule exists.
        mTvResidueCount.setVisibility(mRulesSparseArray != null && mRulesSparseArray.size() != 0 ? View.VISIBLE : View.GONE);
        mTvResidueCount.setText(getString(R.string.resource_reservation_remain_count, maxCount - count));
        calculateTotalPrice(count);
        updateTotalPrice(DECIMAL_FORMAT.format(mTotalPrice));
    }

    /**
     * 计算价格
     *
     * @param count
     */
    private void calculateTotalPrice(long count) {
        // Sums the price of every bill rule for the given count, then applies the discount. Every
        // rule's rental count is set to the same count, so all selected slots are booked in the
        // same quantity.
        mTotalPrice = 0;
        Log.d("aaa", "size: " + mRulesSparseArray.size());
        // LongSparseArray keeps its keys in ascending order, so index 0 is the rule with the
        // smallest id.
        for (int i = 0, size = mRulesSparseArray.size(); i < size; i++) {
            RentalBillRuleDTO rentalBillRuleDTO = mRulesSparseArray.valueAt(i);
            if (rentalBillRuleDTO != null) {
                rentalBillRuleDTO.setRentalCount((double) count);
                Log.d("aaa", "" + mPriceType);
                if (rentalBillRuleDTO.getRuleId() != null) {
                    RentalSiteRulesDTO rentalSiteRulesDTO = mSelectedSiteSparseArray.get(rentalBillRuleDTO.getRuleId());
                    if (rentalSiteRulesDTO != null && rentalSiteRulesDTO.getPrice() != null) {
                        // Price type 1: the first rule contributes its price once, whatever the
                        // count, and each later rule adds count times its starting price; a later
                        // rule without a starting price adds nothing. Price 50, starting price 20
                        // and count 2 give 50 + 2 × 20 = 90.
                        if (mPriceType != null && mPriceType == 1) {
                            if (i == 0) {
                                mTotalPrice = rentalSiteRulesDTO.getPrice().doubleValue();
                            } else if (rentalSiteRulesDTO.getInitiatePrice() != null) {
                                mTotalPrice = DoubleUtils.add(mTotalPrice, rentalBillRuleDTO.getRentalCount() * rentalSiteRulesDTO.getInitiatePrice().doubleValue());
                            }
                        } else {
                            // Other price types: count times price for each rule, e.g. prices 50
                            // and 30 with count 2 give 160.
                            mTotalPrice = DoubleUtils.add(mTotalPrice, rentalBillRuleDTO.getRentalCount() * rentalSiteRulesDTO.getPrice().doubleValue());
                        }
                    }
                }

            }
        }

        // 打折
        addDiscountToTotalPrice();
    }

    // Applies the discount from the latest status reply and clamps the result at zero; with no
    // discount type known the total is left as it is.
    private void addDiscountToTotalPrice() {
        if (mDiscountType != null) {
            switch (DiscountType.fromCode(mDiscountType)) {
                case FULL_MOENY_CUT_MONEY:
                    // Spend-and-save: the cut is subtracted once when the total reaches the
                    // threshold, e.g. threshold 100 and cut 20 turn 120 into 100 but leave 90
                    // unchanged.
                    if (mTotalPrice >= mFullPrice) {
                        mTotalPrice = DoubleUtils.sub(mTotalPrice, mCutPrice);
                    }
                    break;
                // Full-day cut: counts site and date pairs whose parts of the day are all
                // selected, then subtracts days × cut × quantity, e.g. one full day, cut 10 and
                // quantity 2 subtract 20. Only half-day and three-times rentals with a positive
                // cut can count a day; otherwise nothing is subtracted.
                case FULL_DAY_CUT_MONEY:
                    // 同一资源同一天的各时段都选中时，按天减免
                    int twoDayOrder = 0;
                    if (mCutPrice > 0.0 && (
                            mRentalType == RentalType.HALFDAY.getCode() || mRentalType == RentalType.THREETIMEADAY.getCode())) {
                        HashMap<String, String> resourceMap = new HashMap<>();
                        int valueMaxLength;
                        if (mRentalType == RentalType.THREETIMEADAY.getCode()) {
                            valueMaxLength = 3;
                        } else {
                            valueMaxLength = 2;
                        }
                        for (int i = 0, count = mSelectedSiteSparseArray.size(); i < count; i++) {
                            RentalSiteRulesDTO rentalSiteRulesDTO = mSelectedSiteSparseArray.valueAt(i);
                            // Slots are grouped by site number joined with rule date, and each
                            // slot's part-of-day code is appended as text. For a half-day rental,
                            // two slots with one-character codes for the same site and date build
                            // a two-character value, which reaches the limit of 2, counts one day
                            // and drops the key.
                            String key = rentalSiteRulesDTO.getSiteNumber() + rentalSiteRulesDTO.getRuleDate();
                            String value = rentalSiteRulesDTO.getAmorpm().toString();
                            if (resourceMap.containsKey(key)) {
                                value = resourceMap.get(key) + value;
                                if (value.length() >= valueMaxLength) {
                                    resourceMap.remove(key);
                                    twoDayOrder = twoDayOrder + 1;
                                } else {
                                    resourceMap.put(key, resourceMap.get(key) + value);
                                }
                            } else {
                                resourceMap.put(key, value);
                            }
                        }
                    }
                    mTotalPrice = DoubleUtils.sub(mTotalPrice, twoDayOrder * mCutPrice * mSelectedCount);
                    break;
                default:
                    break;
            }
            if (mTotalPrice < 0) {
                mTotalPrice = 0;
            }
        }
    }

    // Sets maxCount to the smallest stock among selected slots that report one, e.g. 5, 3 and 8
    // give 3; with no selection or no reported counts it falls back to 1.
    private void updateResourceMaxCount() {
        // 更新对应资源的库存
        maxCount = 1;
        boolean isFirst = true;
        for (int i = 0, count = mSelectedSiteSparseArray.size(); i < count; i++) {
            RentalSiteRulesDTO rentalSiteRulesDTO = mSelectedSiteSparseArray.valueAt(i);
            if (rentalSiteRulesDTO != null && rentalSiteRulesDTO.getCounts() != null) {
                if (isFirst) {
                    maxCount = rentalSiteRulesDTO.getCounts().longValue();
                    isFirst = false;
                } else if (rentalSiteRulesDTO.getCounts() < maxCount) {
                    maxCount = rentalSiteRulesDTO.getCounts().longValue();
                }
            }
        }
    }

    // Handles a tap on a cell. After the access and status checks it branches on auto-assign and
    // on whether several intervals may be booked, and every branch selects or deselects through
    // handle so the selection lists, bill rules and price stay in step.
    @Override
    public void onEventClick(String key, ScheduleEvent event) {
        // event.status 标记时间槽的选中状态
        // mScheduleEvents 用来记录时间槽选中事件集合 存在多时间槽也就是多组ScheduleEvent
        if (mRentalSiteDTO.getUnauthVisible() == null) {
            // A site without the unauthenticated-visibility flag accepts no taps.
            return;
        }
        //权限控制的场景 未勾选仅允许企业用户预约
        if (mRentalSiteDTO.getUnauthVisible().equals(TrueOrFalseFlag.FALSE.getCode())
                && !AccessController.verify(this, new Access[]{Access.AUTH, Access.SERVICE})) {
            // When the site does not allow unauthenticated booking, taps do nothing unless
            // AccessController.verify accepts the AUTH and SERVICE access list.
            return;
        }
        // Disabled and conflicting cells cannot be selected; a null event or a null status passes
        // this check.
        if (event != null && null != event.status
                && (event.status == ScheduleEvent.Status.DISABLE || event.status == ScheduleEvent.Status.CONFLICT)) {
            return;
        }
        // Blank keys, such as the placeholder put in initScheduleData, are ignored.
        if (Utils.isNullString(key)) { // Invalid key.
            return;
        }
        // 显示下一步
        mNextStepContainer.setVisibility(View.VISIBLE);
        // 是否支持自动分配
        if (mAutoAssign == (byte) 0) {

            // 是否支持多时间段选择
            if (multiTimeInterval == (byte) 0) {
                // 不支持
                if (CollectionUtils.isNotEmpty(mScheduleEvents)) {
                    // Single interval: the previous selection is toggled off first, then the
                    // tapped cell toggled on, so at most one cell stays selected. Tapping the
                    // selected cell toggles it off and straight back on, so it stays selected.
                    handle(mScheduleEvents.get(0));
                }
                if (event != null) {
                    mScheduleMap.put(key, handle(event));
                    mScheduleView.notifyDataChanged();
                }
            } else {
                // 支持
                if (event == null) {
                    return;
                }
                // 当前的规则数据
                RentalSiteRulesDTO current = GsonHelper.fromJson(event.jsonTag, RentalSiteRulesDTO.class);
                // 处理规则
                if (CollectionUtils.isNotEmpty(mScheduleEvents)) {
                    // The run's ends: the first and last selected events, as kept sorted by
                    // addAndSortScheduleEvents. Their keys are split into row and column parts for
                    // the range loops below.
                    RentalSiteRulesDTO minRentalSiteRules = GsonHelper.fromJson(mScheduleEvents.get(0).jsonTag, RentalSiteRulesDTO.class);
                    RentalSiteRulesDTO maxRentalSiteRules = GsonHelper.fromJson(mScheduleEvents.get(mScheduleEvents.size() - 1).jsonTag, RentalSiteRulesDTO.class);
                    String[] str = key.split(",");
                    String[] minStr = mScheduleEvents.get(0).key.split(",");
                    String[] maxStr = mScheduleEvents.get(mScheduleEvents.size() - 1).key.split(",");
                    // Tapping the only selected cell clears the selection.
                    if (mScheduleEvents.size() == 1 && mScheduleEvents.contains(event)) {
                        cancelScheduleEventAfterIndex();
                        mScheduleView.notifyDataChanged();
                    } else {
                        // 点了连续时间段, 是不能跨天的
                        switch (RentalType.fromCode(mRentalType)) {
                            // HOUR: a run that already spans several rows of one column is
                            // replaced by the tapped cell alone, so a run can be extended only
                            // from a single selected cell. Otherwise a tap below the run fills
                            // every row from the run's end to the tap in that column, a tap above
                            // fills from the tap to the run's start, and a tap in another column
                            // restarts at that cell.
                            case HOUR:
                                if (!maxStr[0].equals(minStr[0]) && maxStr[1].equals(minStr[1])) {
                                    //若点击同一列不连续的区，清除重新选择
                                    cancelScheduleEventAfterIndex();
                                    mScheduleMap.put(key, handle(event));
                                    mScheduleView.notifyDataChanged();
                                    break;
                                }
                                //在最大最小两端扩展, 如果有非连续的不可预约的话，从点击的item到最小或者最大的item连续选择
                                if (Integer.valueOf(str[0]) >= Integer.valueOf(maxStr[0])) {
                                    //在最大端扩展
                                    cancelScheduleEventAfterIndex();
                                    // Example: row 3 of column 2 is selected and row 6 of column 2
                                    // is tapped; after clearing, rows 3 to 6 are toggled on in
                                    // order. If any of those cells is missing or CONFLICT, the
                                    // selection is cleared again and only the tapped cell is
                                    // selected.
                                    if (maxStr[1].equals(str[1])) {
                                        int max = Integer.parseInt(maxStr[0]);
                                        int min = Integer.parseInt(str[0]);
                                        for (int i = max; i <= min; i++) {
                                            ScheduleEvent event1 = mScheduleMap.get(i + "," + maxStr[1]);
                                            //判断循环中的数据是否为空，或者状态是否是可选达到过滤的目的
                                            if (event1 == null || event1 != null && event1.status.equals(ScheduleEvent.Status.CONFLICT)) {
                                                //若循环中 有不可选的 ，清除重新选择
                                                cancelScheduleEventAfterIndex();
                                                mScheduleMap.put(key, handle(event));
                                                mScheduleView.notifyDataChanged();
                                                return;
                                            }
                                            mScheduleMap.put(i + "," + maxStr[1], handle(event1));
                                        }
                                    } else {
                                        mScheduleMap.put(key, handle(event));
                                        mScheduleView.notifyDataChanged();
                                    }
                                }
                                // Same fill toward the start of the run, from the tapped row up to
                                // the first selected row. This check runs after the previous
                                // block, using the ends captured before it.
                                if (Integer.valueOf(minStr[0]) >= Integer.valueOf(str[0])) {
                                    //在最小端扩展
                                    cancelScheduleEventAfterIndex();
                                    if (minStr[1].equals(str[1])) {
                                        int max = Integer.parseInt(str[0]);
                                        int min = Integer.parseInt(minStr[0]);
                                        for (int i = max; i <= min; i++) {
                                            ScheduleEvent event1 = mScheduleMap.get(i + "," + minStr[1]);
                                            //判断循环中的数据是否为空，或者状态是否是可选达到过滤的目的
                                            if (event1 == null || event1 != null && event1.status.equals(ScheduleEvent.Status.CONFLICT)) {
                                                //若循环中 有不可选的 ，清除重新选择
                                                cancelScheduleEventAfterIndex();
                                                mScheduleMap.put(key, handle(event));
                                                mScheduleView.notifyDataChanged();
                                                return;
                                            }
                                            mScheduleMap.put(i + "," + minStr[1], handle(event1));
                                        }
                                    } else {
                                        mScheduleMap.put(key, handle(event));
                                        mScheduleView.notifyDataChanged();
                                    }
                                }
                                mScheduleView.notifyDataChanged();
                                break;
                            // Half-day and three-times follow the same rules, but order is decided
                            // by RentalUtils.isHalfDayTimeBigger on the parsed slots rather than
                            // by row numbers.
                            case HALFDAY:
                            case THREETIMEADAY:
                                // 最低、最高时间段
                                if (null == mScheduleEvents.get(0) || null == mScheduleEvents.get(mScheduleEvents.size() - 1)) {
                                    mScheduleView.notifyDataChanged();
                                    break;
                                }
                                if (!maxStr[0].equals(minStr[0]) && maxStr[1].equals(minStr[1])) {
                                    //若点击同一列不连续的区，清除重新选择
                                    cancelScheduleEventAfterIndex();
                                    mScheduleMap.put(key, handle(event));
                                    mScheduleView.notifyDataChanged();
                                    break;
                                }
                                // 最新的比之前的还要大
                                if (RentalUtils.isHalfDayTimeBigger(current, maxRentalSiteRules)) {
                                    // After clearing, the range is filled only when the tapped
                                    // cell shares the run's column.
                                    cancelScheduleEventAfterIndex();
                                    if (maxStr[1].equals(str[1])) {
                                        int max = Integer.parseInt(maxStr[0]);
                                        int min = Integer.parseInt(str[0]);
                                        for (int i = max; i <= min; i++) {
                                            ScheduleEvent event1 = mScheduleMap.get(i + "," + maxStr[1]);
                                            //判断循环中的数据是否为空，或者状态是否是可选达到过滤的目的
                                            if (event1 == null || event1.status.equals(ScheduleEvent.Status.CONFLICT)) {
                                                //若循环中 有不可选的 ，清除重新选择
                                                cancelScheduleEventAfterIndex();
                                                mScheduleMap.put(key, handle(event));
                                                mScheduleView.notifyDataChanged();
                                                return;
                                            }
                                            mScheduleMap.put(i + "," + maxStr[1], handle(event1));
                                        }
                                    }
                                }
                                // 最新的比之前的还要小
                                if (RentalUtils.isHalfDayTimeBigger(minRentalSiteRules, current)) {
                                    cancelScheduleEventAfterIndex();
                                    if (minStr[1].equals(str[1])) {
                                        int max = Integer.parseInt(str[0]);
                                        int min = Integer.parseInt(minStr[0]);
                                        for (int i = max; i <= min; i++) {
                                            ScheduleEvent event1 = mScheduleMap.get(i + "," + minStr[1]);
                                            //判断循环中的数据是否为空，或者状态是否是可选达到过滤的目的
                                            if (event1 == null || event1.status.equals(ScheduleEvent.Status.CONFLICT)) {
                                                //若循环中 有不可选的 ，清除重新选择
                                                cancelScheduleEventAfterIndex();
                                                mScheduleMap.put(key, handle(event));
                                                mScheduleView.notifyDataChanged();
                                                return;
                                            }
                                            mScheduleMap.put(i + "," + minStr[1], handle(event1));
                                        }
                                    }
                                }
                                mScheduleView.notifyDataChanged();
                                break;
                            // Week and month rentals compare with RentalUtils.isDayBigger and
                            // otherwise follow the same clear-and-fill steps.
                            case WEEK:
                            case MONTH:
                                // 最低、最高时间段 可能不连续
                                if (null != mScheduleEvents.get(0) && null != mScheduleEvents.get(mScheduleEvents.size() - 1)) {
                                    if (!maxStr[0].equals(minStr[0]) && maxStr[1].equals(minStr[1])) {
                                        cancelScheduleEventAfterIndex();
                                        mScheduleMap.put(key, handle(event));
                                        mScheduleView.notifyDataChanged();
                                        break;
                                    } else {
                                        //在最大端扩展
                                        if (RentalUtils.isDayBigger(current, maxRentalSiteRules)) {
                                            cancelScheduleEventAfterIndex();
                                            if (maxStr[1].equals(str[1])) {
                                                int max = Integer.parseInt(maxStr[0]);
                                                int min = Integer.parseInt(str[0]);
                                                for (int i = max; i <= min; i++) {
                                                    ScheduleEvent event1 = mScheduleMap.get(i + "," + maxStr[1]);
                                                    //判断循环中的数据是否为空，或者状态是否是可选达到过滤的目的
                                                    if (event1 == null || event1.status.equals(ScheduleEvent.Status.CONFLICT)) {
                                                        //若循环中 有不可选的 ，清除重新选择
                                                        cancelScheduleEventAfterIndex();
                                                        mScheduleMap.put(key, handle(event));
                                                        mScheduleView.notifyDataChanged();
                                                        return;
                                                    }
                                                    mScheduleMap.put(i + "," + maxStr[1], handle(event1));
                                                }
                                            }
                                        }
                                        // 最新的比之前的还要小
                                        if (RentalUtils.isDayBigger(minRentalSiteRules, current)) {
                                            cancelScheduleEventAfterIndex();
                                            if (minStr[1].equals(str[1])) {
                                                int max = Integer.parseInt(str[0]);
                                                int min = Integer.parseInt(minStr[0]);
                                                for (int i = max; i <= min; i++) {
                                                    ScheduleEvent event1 = mScheduleMap.get(i + "," + minStr[1]);
                                                    //判断循环中的数据是否为空，或者状态是否是可选达到过滤的目的
                                                    if (event1 == null || event1.status.equals(ScheduleEvent.Status.CONFLICT)) {
                                                        //若循环中 有不可选的 ，清除重新选择
                                                        cancelScheduleEventAfterIndex();
                                                        mScheduleMap.put(key, handle(event));
                                                        mScheduleView.notifyDataChanged();
                                                        return;
                                                    }
                                                    mScheduleMap.put(i + "," + minStr[1], handle(event1));
                                                }
                                            }
                                        }
                                    }
                                }
                                mScheduleView.notifyDataChanged();
                                break;
                            // Day rentals follow the same rules as week and month, also ordered by
                            // isDayBigger.
                            case DAY:
                                // 最低、最高时间段 可能不连续
                                if (null != mScheduleEvents.get(0) && null != mScheduleEvents.get(mScheduleEvents.size() - 1)) {
                                    if (!maxStr[0].equals(minStr[0]) && maxStr[1].equals(minStr[1])) {
                                        cancelScheduleEventAfterIndex();
                                        mScheduleMap.put(key, handle(event));
                                        mScheduleView.notifyDataChanged();
                                        break;
                                    } else {
                                        //在最大端扩展
                                        if (RentalUtils.isDayBigger( current, maxRentalSiteRules)) {
                                            cancelScheduleEventAfterIndex();
                                            if (maxStr[1].equals(str[1])) {
                                                int max = Integer.parseInt(maxStr[0]);
                                                int min = Integer.parseInt(str[0]);
                                                for (int i = max; i <= min; i++) {
                                                    ScheduleEvent event1 = mScheduleMap.get(i + "," + maxStr[1]);
                                                    //判断循环中的数据是否为空，或者状态是否是可选达到过滤的目的
                                                    if (event1 == null || event1.status.equals(ScheduleEvent.Status.CONFLICT)) {
                                                        //若循环中 有不可选的 ，清除重新选择
                                                        cancelScheduleEventAfterIndex();
                                                        mScheduleMap.put(key, handle(event));
                                                        mScheduleView.notifyDataChanged();
                                                        return;
                                                    }
                                                    mScheduleMap.put(i + "," + maxStr[1], handle(event1));
                                                }
                                            }
                                        }
                                        // 最新的比之前的还要小
                                        if (RentalUtils.isDayBigger(minRentalSiteRules, current)) {
                                            cancelScheduleEventAfterIndex();
                                            if (minStr[1].equals(str[1])) {
                                                int max = Integer.parseInt(str[0]);
                                                int min = Integer.parseInt(minStr[0]);
                                                for (int i = max; i <= min; i++) {
                                                    ScheduleEvent event1 = mScheduleMap.get(i + "," + minStr[1]);
                                                    //判断循环中的数据是否为空，或者状态是否是可选达到过滤的目的
                                                    if (event1 == null || event1.status.equals(ScheduleEvent.Status.CONFLICT)) {
                                                        //若循环中 有不可选的 ，清除重新选择
                                                        cancelScheduleEventAfterIndex();
                                                        mScheduleMap.put(key, handle(event));
                                                        mScheduleView.notifyDataChanged();
                                                        return;
                                                    }
                                                    mScheduleMap.put(i + "," + minStr[1], handle(event1));
                                                }
                                            }
                                        }
                                    }
                                }
                                mScheduleView.notifyDataChanged();
                                break;
                        }
                    }
                } else {
                    // First pick with nothing selected yet: only the tapped cell is toggled on.
                    mScheduleMap.put(key, handle(event));
                    mScheduleView.notifyDataChanged();
                }
            }
        } else {
            // 支持自动分配
            if (multiUnit == (byte) 0) {
                // Auto-assign without multiple units behaves like the single-interval case,
                // keeping at most one cell selected; with multiple units each tap toggles its own
                // cell.
                if (CollectionUtils.isNotEmpty(mScheduleEvents)) {
                    handle(mScheduleEvents.get(0));
                }
                if (event != null) {
                    mScheduleMap.put(key, handle(event));
                    mScheduleView.notifyDataChanged();
                }
            } else {
                if (event != null) {
                    mScheduleMap.put(key, handle(event));
                    mScheduleView.notifyDataChanged();
                }
            }
        }
    }

    /**
     * 切换时间槽的选中状态
     *
     * @param event 时间槽
     * @return 传入的时间槽
     */
    private ScheduleEvent handle(ScheduleEvent event) {
        // Toggles one cell between IDLE and ACTIVE and keeps the selection state in step; other
        // statuses come back untouched. It returns the same event so callers can write it back
        // under its key in mScheduleMap.
        if (event == null || event.status == null) {
            return event;
        }
        switch (event.status) {
            // Selecting: adds the event in order, records its parsed rule by event id, recomputes
            // stock and resets the quantity to 1, which also registers a bill rule for this slot
            // and reprices.
            case IDLE: // To selected.
                event.status = ScheduleEvent.Status.ACTIVE;
                addAndSortScheduleEvents(event);
                mRentalSiteRulesDTO = GsonHelper.fromJson(event.jsonTag, RentalSiteRulesDTO.class);
                mSelectedSiteSparseArray.put(event.id, mRentalSiteRulesDTO);
                // 更新最大数量
                updateResourceMaxCount();
                updateChooseCount(mRentalSiteRulesDTO, 1);
                break;
            // Deselecting: removes the event and its parsed rule; when a bill rule is stored under
            // this event id it is dropped, the quantity becomes 0 if none remain, and stock, count
            // and price are refreshed.
            case ACTIVE: // To normal.
                event.status = ScheduleEvent.Status.IDLE;
                mScheduleEvents.remove(event);

                mSelectedSiteSparseArray.remove(event.id);
                mRentalSiteRulesDTO = null;
                if (mRulesSparseArray.indexOfKey(event.id) >= 0) {
                    mRulesSparseArray.remove(event.id);
                    if (mRulesSparseArray.size() == 0) {
                        mSelectedCount = 0;
                    }

                    // 更新资源最大数量
                    updateResourceMaxCount();
                    updateChooseCount(null, mSelectedCount);
                }
                break;
            default:
                break;
        }
        return event;
    }

    // Deselects every selected cell. It toggles a copy because handle removes each event from
    // mScheduleEvents, which would shift indices under a loop over the list itself; every listed
    // event is ACTIVE, so each toggle turns it off.
    private void cancelScheduleEventAfterIndex() {
        ArrayList<ScheduleEvent> arrayList = new ArrayList<>();
        for (int i = 0, size = mScheduleEvents.size(); i < size; i++) {
            arrayList.add(mScheduleEvents.get(i));
        }
        for (int i = 0, len = arrayList.size(); i < len; i++) {
            handle(arrayList.get(i));
        }
    }

    // Keeps mScheduleEvents sorted when one resource allows several intervals: a slot earlier than
    // the first goes to the front, a slot later than the last goes to the end, and a slot between
    // them is not added to the list. Rental types missing from the switch add nothing after the
    // first; every other mode simply appends.
    private void addAndSortScheduleEvents(ScheduleEvent event) {
        // 没有预选的，就开始新建
        if (CollectionUtils.isEmpty(mScheduleEvents)) {
            mScheduleEvents.add(event);
        } else if (mAutoAssign == (byte) 0 && multiTimeInterval == (byte) 1) { //单个资源多个时间段
            // 获取当前时间排序信息
            RentalSiteRulesDTO current = GsonHelper.fromJson(event.jsonTag, RentalSiteRulesDTO.class);
            // 第一个时间排序信息
            RentalSiteRulesDTO scheduleEvent0 = GsonHelper.fromJson(mScheduleEvents.get(0).jsonTag, RentalSiteRulesDTO.class);
            // DAY and MONTH compare with isDayBigger, the half-day kinds with isHalfDayTimeBigger
            // and HOUR with isHourTimeBigger. The range fills in onEventClick toggle cells from
            // earliest to latest, so each one lands at the end.
            switch (RentalType.fromCode(mRentalType)) {
                case DAY:
                case MONTH:
                    // 第一位是否比当前的大
                    if (RentalUtils.isDayBigger(scheduleEvent0, current)) {
                        // 在顶部插入
                        mScheduleEvents.add(0, event);
                    } else {
                        RentalSiteRulesDTO scheduleEventN = GsonHelper.fromJson(mScheduleEvents.get(mScheduleEvents.size() - 1).jsonTag, RentalSiteRulesDTO.class);
                        // 当前的是否比末位大
                        if (RentalUtils.isDayBigger(current, scheduleEventN)) {
                            // 加入到末位
                            mScheduleEvents.add(event);
                        }
                    }
                    break;
                case HALFDAY:
                case THREETIMEADAY:
                    // 第一位是否比当前的大
                    if (RentalUtils.isHalfDayTimeBigger(scheduleEvent0, current)) {
                        // 在顶部插入
                        mScheduleEvents.add(0, event);
                    } else {
                        RentalSiteRulesDTO scheduleEvent4 = GsonHelper.fromJson(mScheduleEvents.get(mScheduleEvents.size() - 1).jsonTag, RentalSiteRulesDTO.class);
                        // 当前的是否比末位大
                        if (RentalUtils.isHalfDayTimeBigger(current, scheduleEvent4)) {
                            // 加入到末位
                            mScheduleEvents.add(event);
                        }
                    }
                    break;
                case HOUR:
                    // 第一位是否比当前的大
                    if (RentalUtils.isHourTimeBigger(scheduleEvent0, current)) {
                        // 在顶部插入
                        mScheduleEvents.add(0, event);
                    } else {
                        RentalSiteRulesDTO scheduleEvent5 = GsonHelper.fromJson(mScheduleEvents.get(mScheduleEvents.size() - 1).jsonTag, RentalSiteRulesDTO.class);
                        // 当前的是否比末位大
                        if (RentalUtils.isHourTimeBigger(current, scheduleEvent5)) {
                            // 加入到末位
                            mScheduleEvents.add(event);
                        }
                    }
                    break;
            }
        } else {
            mScheduleEvents.add(event);
        }
    }

    // Switcher in the schedule header; opens the same dialog as the menu action, created here at
    // today's date if the menu has not created it yet.
    @Override
    public void onSwitcherClick() { // 选择日期
        if (mDatePickerDialog == null) {
            Calendar calendar = Calendar.getInstance();
            mDatePickerDialog = new DatePickerDialog(this, this,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
            mDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        }
        mDatePickerDialog.show();
    }

    // Context text chosen from rental type and auto-assign. Auto-assign results start with an
    // underscore, while non-auto DAY, HALFDAY and THREETIMEADAY show the month name, e.g. 三月 for
    // March in the Chinese locale. For these types a flag other than 0 or 1 keeps the previous
    // text; other types get an empty string.
    @Override
    public String onContextDisplayLoader() {
        if (mCalendar != null) {
            switch (RentalType.fromCode(mRentalType)) {
                case DAY:
                case HALFDAY:
                case THREETIMEADAY:
                    if (mAutoAssign == (byte) 0) {
                        mContextDisplay = FORMAT_MMMM.format(mCalendar.getTime());
                    } else if (mAutoAssign == (byte) 1) {
                        mContextDisplay = "_" + FORMAT_MMMM.format(mCalendar.getTime());
                    }
                    break;
                case MONTH:
                    if (mAutoAssign == (byte) 0) {
                        mContextDisplay = "";
                    } else if (mAutoAssign == (byte) 1) {
                        mContextDisplay = "_";
                    }
                    break;
                case HOUR:
                    if (mAutoAssign == (byte) 0) {
                        mContextDisplay = "_";
                    } else if (mAutoAssign == (byte) 1) {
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

    // The loaders return the live arrays rather than copies, so ScheduleView sees whatever the
    // layout methods put there by the time notifyDataChanged runs.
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

    // Asks for slot status around mCalendar's time; the handler picks the request from the
    // auto-assign flag and rental type, and the reply arrives in onRequestComplete under one of
    // the status ids.
    private void loadDataFromRemote() {
        mResourceReserveHandler.loadSiteDataFromRemote(mAutoAssign, mRentalType, mRentalSiteId, mCalendar.getTimeInMillis(), mPackageName, null, mResourceType);
    }

    // Dispatches replies by request id: 0 is the resource, 8, 13, 7, 6, 10 and 14 are the status
    // kinds named by their casts, and the bill constant is the booking result. Each status branch
    // repeats the same steps: copy the discount, show or hide its line, zero the price label and
    // lay out the cells.
    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            // Flags are copied only when present, so the field defaults hold otherwise. initData
            // must follow because it reads these flags and mRentalType, and loadDataFromRemote
            // comes after it because it needs mRentalSiteId and the anchored mCalendar.
            case 0:
                // 请求到场所信息
                FindRentalSiteByIdRestResponse findRentalSiteByIDV2Response = (FindRentalSiteByIdRestResponse) response;
                mRentalSiteDTO = findRentalSiteByIDV2Response.getResponse();
                mRentalSiteId = mRentalSiteDTO.getRentalSiteId();
                mRemark = mRentalSiteDTO.getNotice();
                if (mRentalSiteDTO.getRentalType() != null) {
                    mRentalType = mRentalSiteDTO.getRentalType();
                }
                if (mRentalSiteDTO.getAutoAssign() != null) {
                    mAutoAssign = mRentalSiteDTO.getAutoAssign();
                }
                if (mRentalSiteDTO.getExclusiveFlag() != null) {
                    mExclusiveFlag = mRentalSiteDTO.getExclusiveFlag();
                }
                if (mRentalSiteDTO.getMultiTimeInterval() != null) {
                    multiTimeInterval = mRentalSiteDTO.getMultiTimeInterval();
                }
                if (mRentalSiteDTO.getMultiUnit() != null) {
                    multiUnit = mRentalSiteDTO.getMultiUnit();
                }
                if (mRentalSiteDTO.getPayMode() != null) {
                    mPayMode = mRentalSiteDTO.getPayMode();
                }
                mNeedPay = null != mRentalSiteDTO.getNeedPay() && mRentalSiteDTO.getNeedPay().byteValue() == NormalFlag.NEED.getCode();
                if (CollectionUtils.isNotEmpty(mRentalSiteDTO.getSitePriceRules())) {
                    // Only the first price rule's type is used for the whole booking.
                    mPriceType = mRentalSiteDTO.getSitePriceRules().get(0).getPriceType();
                }
                initData();
                // 拉去场所信息成功之后，拉取规则信息
                loadDataFromRemote();
                break;
            // Month status for a single resource; used only when not auto-assigned, and only DAY,
            // HALFDAY and THREETIMEADAY are laid out from it.
            case 8:
                FindRentalSiteMonthStatusRestResponse monthStatusRestResponse = (FindRentalSiteMonthStatusRestResponse) response;
                FindRentalSiteMonthStatusCommandResponse commandResponse = monthStatusRestResponse.getResponse();
                // 获取请求返回参数的处理逻辑
                if (commandResponse != null && CollectionUtils.isNotEmpty(commandResponse.getSiteDays())) { // 数据可用
                    // 是否非自动分配
                    if (mAutoAssign == (byte) 0) {
                        if (commandResponse.getDiscountType() != null) {
                            mDiscountType = commandResponse.getDiscountType();
                        }
                        if (commandResponse.getFullPrice() != null) {
                            mFullPrice = commandResponse.getFullPrice().doubleValue();
                        }
                        if (commandResponse.getCutPrice() != null) {
                            mCutPrice = commandResponse.getCutPrice().doubleValue();
                        }
                        // Shows the discount text for the two known types and hides the line
                        // otherwise; updateTotalPrice hides it again for sites that need no
                        // payment.
                        if (mDiscountType != null) {
                            switch (DiscountType.fromCode(mDiscountType)) {
                                case FULL_MOENY_CUT_MONEY:
                                    mTvDiscount.setVisibility(View.VISIBLE);
                                    findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                    mTvDiscount.setText(getString(R.string.rental_site_discount_full_money_cut, DECIMAL_FORMAT.format(mFullPrice), DECIMAL_FORMAT.format(mCutPrice)));
                                    break;
                                case FULL_DAY_CUT_MONEY:
                                    mTvDiscount.setVisibility(View.VISIBLE);
                                    findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                    mTvDiscount.setText(getString(R.string.rental_site_discount_full_day_cut, DECIMAL_FORMAT.format(mCutPrice)));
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
                        // The label restarts at 0 because freshly built cells carry no selection.
                        updateTotalPrice("0");
                        switch (RentalType.fromCode(mRentalType)) {
                            case DAY:
                                List<RentalSiteDayRulesDTO> rentalSiteDayRulesDTOs = commandResponse.getSiteDays();
                                layoutCellByDay(rentalSiteDayRulesDTOs);
                                break;
                            case HALFDAY:
                            case THREETIMEADAY:
                                layoutCellByHalfDay(mRentalType, commandResponse.getSiteDays());
                                break;
                        }
                    }
                }
                break;
            // Auto-assign month status: needs site names for the columns and applies only with
            // auto-assign on; DAY and the half-day kinds are laid out from it.
            case 13:
                FindAutoAssignRentalSiteMonthStatusRestResponse monthStatusResponse = (FindAutoAssignRentalSiteMonthStatusRestResponse) response;
                FindAutoAssignRentalSiteMonthStatusResponse monthStatusResp = monthStatusResponse.getResponse();
                // Any failed condition leaves the reply unused.
                if (monthStatusResp != null && CollectionUtils.isNotEmpty(monthStatusResp.getSiteDays()) && CollectionUtils.isNotEmpty(monthStatusResp.getSiteNames())
                        && mAutoAssign == (byte) 1) {
                    if (monthStatusResp.getDiscountType() != null) {
                        mDiscountType = monthStatusResp.getDiscountType();
                    }
                    if (monthStatusResp.getFullPrice() != null) {
                        mFullPrice = monthStatusResp.getFullPrice().doubleValue();
                    }
                    if (monthStatusResp.getCutPrice() != null) {
                        mCutPrice = monthStatusResp.getCutPrice().doubleValue();
                    }
                    if (mDiscountType != null) {
                        switch (DiscountType.fromCode(mDiscountType)) {
                            case FULL_MOENY_CUT_MONEY:
                                mTvDiscount.setVisibility(View.VISIBLE);
                                findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                mTvDiscount.setText(getString(R.string.rental_site_discount_full_money_cut, DECIMAL_FORMAT.format(mFullPrice), DECIMAL_FORMAT.format(mCutPrice)));
                                break;
                            case FULL_DAY_CUT_MONEY:
                                mTvDiscount.setVisibility(View.VISIBLE);
                                findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                mTvDiscount.setText(getString(R.string.rental_site_discount_full_day_cut, DECIMAL_FORMAT.format(mCutPrice)));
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
                    List<RentalSiteNumberDayRulesDTO> monthSiteDays = monthStatusResp.getSiteDays();
                    List<String> monthSiteNames = monthStatusResp.getSiteNames();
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
            // Auto-assign day status: columns are site numbers and rows the time ranges in
            // dayTimes. This branch does not check the auto-assign flag itself.
            case 7: {
                FindAutoAssignRentalSiteDayStatusRestResponse dayStatusRestResponse = (FindAutoAssignRentalSiteDayStatusRestResponse) response;
                FindAutoAssignRentalSiteDayStatusResponse dayStatusResp = dayStatusRestResponse.getResponse();
                if (dayStatusResp != null && CollectionUtils.isNotEmpty(dayStatusResp.getSiteNumbers()) && CollectionUtils.isNotEmpty(dayStatusResp.getDayTimes())) {
                    if (dayStatusResp.getDiscountType() != null) {
                        mDiscountType = dayStatusResp.getDiscountType();
                    }
                    if (dayStatusResp.getFullPrice() != null) {
                        mFullPrice = dayStatusResp.getFullPrice().doubleValue();
                    }
                    if (dayStatusResp.getCutPrice() != null) {
                        mCutPrice = dayStatusResp.getCutPrice().doubleValue();
                    }
                    if (mDiscountType != null) {
                        switch (DiscountType.fromCode(mDiscountType)) {
                            case FULL_MOENY_CUT_MONEY:
                                mTvDiscount.setVisibility(View.VISIBLE);
                                findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                mTvDiscount.setText(getString(R.string.rental_site_discount_full_money_cut, DECIMAL_FORMAT.format(mFullPrice), DECIMAL_FORMAT.format(mCutPrice)));
                                break;
                            case FULL_DAY_CUT_MONEY:
                                mTvDiscount.setVisibility(View.VISIBLE);
                                findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                mTvDiscount.setText(getString(R.string.rental_site_discount_full_day_cut, DECIMAL_FORMAT.format(mCutPrice)));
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
                    List<RentalSiteNumberRuleDTO> siteNumbers = dayStatusResp.getSiteNumbers();
                    List<Long> dayTimes = dayStatusResp.getDayTimes();
                    layoutCellByHourMultiSite(siteNumbers, dayTimes);
                }
                break;
            }
            // Week status for a single hourly resource; its days fill the week columns built in
            // initScheduleData and dayTimes rebuilds the rows.
            case 6: {
                FindRentalSiteWeekStatusRestResponse weekStatusRestResponse = (FindRentalSiteWeekStatusRestResponse) response;
                FindRentalSiteWeekStatusCommandResponse weekStatusResp = weekStatusRestResponse.getResponse();
                // Checks both the flag and the rental type, so this reply changes nothing in other
                // modes.
                if (weekStatusResp != null && CollectionUtils.isNotEmpty(weekStatusResp.getSiteDays())
                        && CollectionUtils.isNotEmpty(weekStatusResp.getDayTimes()) && mAutoAssign == (byte) 0 && mRentalType == RentalType.HOUR.getCode()) {
                    if (weekStatusResp.getDiscountType() != null) {
                        mDiscountType = weekStatusResp.getDiscountType();
                    }
                    if (weekStatusResp.getFullPrice() != null) {
                        mFullPrice = weekStatusResp.getFullPrice().doubleValue();
                    }
                    if (weekStatusResp.getCutPrice() != null) {
                        mCutPrice = weekStatusResp.getCutPrice().doubleValue();
                    }
                    if (mDiscountType != null) {
                        switch (DiscountType.fromCode(mDiscountType)) {
                            case FULL_MOENY_CUT_MONEY:
                                mTvDiscount.setVisibility(View.VISIBLE);
                                findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                mTvDiscount.setText(getString(R.string.rental_site_discount_full_money_cut, DECIMAL_FORMAT.format(mFullPrice), DECIMAL_FORMAT.format(mCutPrice)));
                                break;
                            case FULL_DAY_CUT_MONEY:
                                mTvDiscount.setVisibility(View.VISIBLE);
                                findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                mTvDiscount.setText(getString(R.string.rental_site_discount_full_day_cut, DECIMAL_FORMAT.format(mCutPrice)));
                                break;
                            default:
                                findViewById(R.id.divider).setVisibility(View.GONE);
                                mTvDiscount.setVisibility(View.GONE);
                                break;
                        }
                    } else {
                        findViewById(R.id.divider).setVisibility(View.GONE);
                        mTvDiscount.setVisibility(View.GONE);
                    }
                    updateTotalPrice("0");
                    List<RentalSiteDayRulesDTO> siteDays = weekStatusResp.getSiteDays();
                    List<Long> dayTimes = weekStatusResp.getDayTimes();
                    layoutCellByHour(siteDays, dayTimes);
                }
                break;
            }
            // Year status for a single resource, laid out one cell per month.
            case 10:
                FindRentalSiteYearStatusRestResponse yearStatusRestResponse = (FindRentalSiteYearStatusRestResponse) response;
                FindRentalSiteYearStatusCommandResponse yearStatusCommandResponse = yearStatusRestResponse.getResponse();
                if (yearStatusCommandResponse != null && CollectionUtils.isNotEmpty(yearStatusCommandResponse.getSiteDays()) && mAutoAssign.equals(TrueOrFalseFlag.FALSE.getCode())) {
                    if (yearStatusCommandResponse.getDiscountType() != null) {
                        mDiscountType = yearStatusCommandResponse.getDiscountType();
                    }
                    if (yearStatusCommandResponse.getFullPrice() != null) {
                        mFullPrice = yearStatusCommandResponse.getFullPrice().doubleValue();
                    }
                    if (yearStatusCommandResponse.getCutPrice() != null) {
                        mCutPrice = yearStatusCommandResponse.getCutPrice().doubleValue();
                    }
                    if (mDiscountType != null) {
                        switch (DiscountType.fromCode(mDiscountType)) {
                            case FULL_MOENY_CUT_MONEY:
                                mTvDiscount.setVisibility(View.VISIBLE);
                                findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                mTvDiscount.setText(getString(R.string.rental_site_discount_full_money_cut, DECIMAL_FORMAT.format(mFullPrice), DECIMAL_FORMAT.format(mCutPrice)));
                                break;
                            case FULL_DAY_CUT_MONEY:
                                mTvDiscount.setVisibility(View.VISIBLE);
                                findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                mTvDiscount.setText(getString(R.string.rental_site_discount_full_day_cut, DECIMAL_FORMAT.format(mCutPrice)));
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
                    List<RentalSiteDayRulesDTO> rentalSiteDayRulesDTOs = yearStatusCommandResponse.getSiteDays();
                    layoutCellByMonth(rentalSiteDayRulesDTOs);
                }
                break;
            // Auto-assign year status; only MONTH rentals are laid out from it.
            case 14:
                FindAutoAssignRentalSiteYearStatusRestResponse yearStatusResponse = (FindAutoAssignRentalSiteYearStatusRestResponse) response;
                FindAutoAssignRentalSiteYearStatusResponse yearStatusResponse1 = yearStatusResponse.getResponse();
                if (yearStatusResponse1 != null && CollectionUtils.isNotEmpty(yearStatusResponse1.getSiteDays()) && CollectionUtils.isNotEmpty(yearStatusResponse1.getSiteNames())
                        && mAutoAssign.equals(TrueOrFalseFlag.TRUE.getCode())) {
                    if (yearStatusResponse1.getDiscountType() != null) {
                        mDiscountType = yearStatusResponse1.getDiscountType();
                    }
                    if (yearStatusResponse1.getFullPrice() != null) {
                        mFullPrice = yearStatusResponse1.getFullPrice().doubleValue();
                    }
                    if (yearStatusResponse1.getCutPrice() != null) {
                        mCutPrice = yearStatusResponse1.getCutPrice().doubleValue();
                    }
                    if (mDiscountType != null) {
                        switch (DiscountType.fromCode(mDiscountType)) {
                            case FULL_MOENY_CUT_MONEY:
                                mTvDiscount.setVisibility(View.VISIBLE);
                                findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                mTvDiscount.setText(getString(R.string.rental_site_discount_full_money_cut, DECIMAL_FORMAT.format(mFullPrice), DECIMAL_FORMAT.format(mCutPrice)));
                                break;
                            case FULL_DAY_CUT_MONEY:
                                mTvDiscount.setVisibility(View.VISIBLE);
                                findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                mTvDiscount.setText(getString(R.string.rental_site_discount_full_day_cut, DECIMAL_FORMAT.format(mCutPrice)));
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
                    List<RentalSiteNumberDayRulesDTO> dtos = yearStatusResponse1.getSiteDays();
                    List<String> siteNames = yearStatusResponse1.getSiteNames();
                    switch (RentalType.fromCode(mRentalType)) {
                        case MONTH:
                            layoutCellByMonthMultiSite(siteNames, dtos);
                            break;
                    }
                }
                break;
            //这里是去添加订单的结果
            case Constant.ADD_RENTAL_BILL_REQUEST_ID:
                // Booking created: the returned bill goes to OrderConfirmActivity as JSON together
                // with the rental type.
                AddRentalBillRestResponse addRentalBillV2Response = (AddRentalBillRestResponse) response;
                RentalBillDTO billDTO = addRentalBillV2Response.getResponse();
                ArrayList<Long> mRentalBillRulesArrays = new ArrayList<>();
                for (ScheduleEvent scheduleEvent : mScheduleEvents) {
                    mRentalBillRulesArrays.add(scheduleEvent.id);
                }
                OrderConfirmActivity.actionActivity(ReserveActivity.this, (GsonHelper.toJson(billDTO)), mRentalType);
                break;
        }
    }

    // 小时星期
    private void layoutCellByHour(List<RentalSiteDayRulesDTO> siteDays, List<Long> dayTimes) {
        // Lays out a week of hourly slots for one resource. Column i is the i-th entry of
        // siteDays, so the reply must list days in the same Sunday-first order as the columns.
        if (CollectionUtils.isEmpty(siteDays)) {
            return;
        }

        mIndexArray.clear();
        mArray.clear();
        // Rows are rebuilt from the reply's times; labels are time ranges joined by a tilde, as
        // initDefaultColumnForHourLayout expects when it splits them.
        String[] hours = RentalUtils.generateHourArray(dayTimes);
        for (int i = 0, count = hours.length; i < count; i++) {
            mIndexArray.put(i, hours[i]);
            mArray.add(i, hours[i]);
        }
        if (CollectionUtils.isNotEmpty(mArray)) {
            for (int i = 0, size = siteDays.size(); i < size; i++) {
                RentalSiteDayRulesDTO rentalSiteDayRulesDTO = siteDays.get(i);
                if (CollectionUtils.isNotEmpty(rentalSiteDayRulesDTO.getSiteRules())) {
                    List<RentalSiteRulesDTO> rentalSiteRulesDTOs = rentalSiteDayRulesDTO.getSiteRules();
                    for (RentalSiteRulesDTO rentalSiteRulesDTO : rentalSiteRulesDTOs) {
                        String indexKey = RentalUtils.generateDuration(
                                FORMAT_HHMM.format(rentalSiteRulesDTO.getBeginTime()),
                                FORMAT_HHMM.format(rentalSiteRulesDTO.getEndTime())
                        );
                        // A slot lands in the row whose key equals its begin and end formatted by
                        // generateDuration; slots with no matching row are skipped. Cells are
                        // added on top of the map, which page changes clear beforehand.
                        int j = mArray.indexOf(indexKey);
                        if (j != -1) {
                            String key = ScheduleUtils.generateKey(j, i);
                            mScheduleMap.put(key, RentalUtils.generateScheduleEvent(ReserveActivity.this, rentalSiteRulesDTO, mNeedPay, mPriceType, key, mRentalSiteDTO.getUnauthVisible()));
                        }
                    }
                }
            }
        }

        // With the cells in place, the default scroll position is chosen and the view is notified.
        initDefaultColumnForHourLayout();
        notifyScheduleViewDataChange();
    }

    /**
     * 多资源小时类型
     *
     * @param siteNumbers
     * @param dayTimes
     */
    private void layoutCellByHourMultiSite(List<RentalSiteNumberRuleDTO> siteNumbers, List<Long> dayTimes) {
        // Auto-assign hourly layout: columns become site numbers in reply order and cells are
        // placed the same way as in layoutCellByHour.
        if (CollectionUtils.isEmpty(siteNumbers)) {
            return;
        }

        mColumnArray.clear();
        mIndexArray.clear();
        mArray.clear();
        String[] hours = RentalUtils.generateHourArray(dayTimes);
        for (int i = 0, count = hours.length; i < count; i++) {
            mIndexArray.put(i, hours[i]);
            mArray.add(i, hours[i]);
        }
        if (CollectionUtils.isNotEmpty(mArray)) { // 多个数据行
            for (int i = 0, size = siteNumbers.size(); i < size; i++) {
                RentalSiteNumberRuleDTO rentalSiteNumberRuleDTO = siteNumbers.get(i);
                mColumnArray.put(i, rentalSiteNumberRuleDTO.getSiteNumber());
                if (CollectionUtils.isNotEmpty(rentalSiteNumberRuleDTO.getSiteRules())) {
                    List<RentalSiteRulesDTO> rentalSiteRulesDTOs = rentalSiteNumberRuleDTO.getSiteRules();
                    for (RentalSiteRulesDTO rentalSiteRulesDTO : rentalSiteRulesDTOs) {
                        String indexKey = RentalUtils.generateDuration(
                                FORMAT_HHMM.format(rentalSiteRulesDTO.getBeginTime()),
                                FORMAT_HHMM.format(rentalSiteRulesDTO.getEndTime())
                        );
                        int j = mArray.indexOf(indexKey);
                        if (j != -1) {
                            String key = ScheduleUtils.generateKey(j, i);
                            mScheduleMap.put(key, RentalUtils.generateScheduleEvent(ReserveActivity.this, rentalSiteRulesDTO, mNeedPay, mPriceType, key, mRentalSiteDTO.getUnauthVisible()));
                        }
                    }
                }
            }
        }

        initDefaultColumnForHourLayout();
        notifyScheduleViewDataChange();
    }

    /**
     * 半日 三次租
     *
     * @param rentalTye 半日 三次租的类型标记
     */
    private void layoutCellByHalfDay(byte rentalTye, List<RentalSiteDayRulesDTO> siteDays) {
        // Single-resource half-day layout: rebuilds the day-part rows and headers as
        // initScheduleData does, then places each slot in column 0 of the row whose key matches
        // its date and part.
        mColumnArray.clear();
        // 默认给一列，保持跟日行相同的匹配关系
        mColumnArray.put(0, "");

        mIndexHeaderArray.clear();
        mIndexArray.clear();
        mArray.clear();

        // 公共半日租，三次时租 规则区别，规则已经生成完成
        int previousRowCount = 0;
        // 天当作头，半天当作标签
        String[] dayPath = RentalUtils.generateSeparateDayPath(rentalTye);
        int dayLength = dayPath.length;
        int count = mCurrentCalendar.size();
        for (int i = 0; i < count; i++) {
            Calendar calendar = mCurrentCalendar.get(i);
            IndexHeader indexHeader = new IndexHeader(i, previousRowCount, dayLength, FORMAT_MMDD_TAB_WEEKDAY.format(calendar.getTime()));
            mIndexHeaderArray.put(i, indexHeader);
            // 天
            String time = FORMAT_MMDD.format(calendar.getTime());
            for (int j = 0; j < dayLength; j++) {
                mIndexArray.put(i * dayLength + j, dayPath[j]);
                mArray.add(i * dayLength + j, time + " " + dayPath[j]);
            }
            previousRowCount += dayLength;
        }

        if (CollectionUtils.isNotEmpty(mArray)) {
            for (RentalSiteDayRulesDTO rentalSiteDayRulesDTO : siteDays) {
                if (CollectionUtils.isNotEmpty(rentalSiteDayRulesDTO.getSiteRules())) {
                    List<RentalSiteRulesDTO> rentalSiteRulesDTOs = rentalSiteDayRulesDTO.getSiteRules();
                    // Slot keys are built from the rule date formatted as MM-dd and the
                    // part-of-day description, and must equal an entry in mArray for the slot to
                    // appear.
                    String rentalDate = FORMAT_MMDD.format(rentalSiteDayRulesDTO.getRentalDate());
                    for (RentalSiteRulesDTO rentalSiteRulesDTO : rentalSiteRulesDTOs) {
                        String indexKey = RentalUtils.generateAmPmKey(
                                rentalDate,
                                RentalUtils.generateAmPmDescription(rentalSiteRulesDTO.getAmorpm())
                        );
                        int j = mArray.indexOf(indexKey);
                        if (j != -1) {
                            String key = ScheduleUtils.generateKey(j, 0);
                            mScheduleMap.put(key, RentalUtils.generateScheduleEvent(ReserveActivity.this, rentalSiteRulesDTO, mNeedPay, mPriceType, key, mRentalSiteDTO.getUnauthVisible()));
                        }
                    }
                }
            }
        }

        initDefaultRowForHalfDayLayout();
        notifyScheduleViewDataChange();
    }

    /**
     * @param siteNames
     * @param siteDays  横向自动分配
     */

    private void layoutCellByHalfDayMultiSite(List<String> siteNames, List<RentalSiteNumberDayRulesDTO> siteDays, byte rentalType) {
        // Auto-assign half-day layout: columns are site names, and a blank name leaves its index
        // without a label.
        mColumnArray.clear();
        for (int i = 0, size = siteNames.size(); i < size; i++) {
            String siteName = siteNames.get(i);
            if (!Utils.isNullString(siteName)) {
                mColumnArray.put(i, siteName);
            }
        }
        mIndexHeaderArray.clear();
        mIndexArray.clear();
        mArray.clear();
        // 公共半日租，三次时租 规则区别，规则已经生成完成
        int previousRowCount = 0;
        // 天当作头，半天当作标签
        String[] dayPath = RentalUtils.generateSeparateDayPath(rentalType);
        int dayLength = dayPath.length;
        for (int i = 0, count = mCurrentCalendar.size(); i < count; i++) {
            Calendar calendar = mCurrentCalendar.get(i);
            IndexHeader indexHeader = new IndexHeader(i, previousRowCount, dayLength, FORMAT_MMDD_TAB_WEEKDAY.format(calendar.getTime()));
            mIndexHeaderArray.put(i, indexHeader);
            // 天
            String time = FORMAT_MMDD.format(calendar.getTime());
            for (int j = 0; j < dayLength; j++) {
                mIndexArray.put(i * dayLength + j, dayPath[j]);
                // 横向
                mArray.add(i * dayLength + j, time + " " + dayPath[j]);
            }
            previousRowCount += dayLength;
        }
        if (CollectionUtils.isNotEmpty(mArray)) {
            for (RentalSiteNumberDayRulesDTO rentalSiteNumberDayRulesDTO : siteDays) {
                if (CollectionUtils.isNotEmpty(rentalSiteNumberDayRulesDTO.getSiteNumbers())) {
                    List<RentalSiteNumberRuleDTO> rentalSiteNumberRuleDTOs = rentalSiteNumberDayRulesDTO.getSiteNumbers();
                    for (RentalSiteNumberRuleDTO rentalSiteNumberRuleDTO : rentalSiteNumberRuleDTOs) {
                        List<RentalSiteRulesDTO> rentalSiteRulesDTOs = rentalSiteNumberRuleDTO.getSiteRules();
                        if (CollectionUtils.isNotEmpty(rentalSiteRulesDTOs)) {
                            //获取某一行所在的siteNumber
                            int row = siteNames.indexOf(rentalSiteNumberRuleDTO.getSiteNumber());
                            // The variable named row is the site's position in siteNames and goes
                            // into the column slot of the key; a site number absent from siteNames
                            // gives -1 there.
                            String rentalDate = FORMAT_MMDD.format(rentalSiteNumberDayRulesDTO.getRentalDate());
                            for (RentalSiteRulesDTO rentalSiteRulesDTO : rentalSiteRulesDTOs) {
                                String indexKey = RentalUtils.generateAmPmKey(
                                        rentalDate,
                                        RentalUtils.generateAmPmDescription(rentalSiteRulesDTO.getAmorpm())
                                );
                                int j = mArray.indexOf(indexKey);
                                if (j != -1) {
                                    String key = ScheduleUtils.generateKey(j,row);
                                    mScheduleMap.put(key, RentalUtils.generateScheduleEvent(ReserveActivity.this, rentalSiteRulesDTO, mNeedPay, mPriceType, key, mRentalSiteDTO.getUnauthVisible()));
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
     * @param siteNames
     * @param siteNumberDayRulesDTOs 按天横向自动分
     */
    private void layoutCellByDayMultiSite(List<String> siteNames, List<RentalSiteNumberDayRulesDTO> siteNumberDayRulesDTOs) {
        // Auto-assign day layout: rows are the month's days, columns the site names, and each slot
        // is matched by its own rule date in the day-with-weekday format.
        mColumnArray.clear();
        for (int i = 0, count = siteNames.size(); i < count; i++) {
            String siteName = siteNames.get(i);
            if (!Utils.isNullString(siteName)) {
                mColumnArray.put(i, siteName);
            }
        }
        mIndexArray.clear();
        mArray.clear();
        for (int i = 0, count = mCurrentCalendar.size(); i < count; i++) {
            final Calendar calendar = mCurrentCalendar.get(i);
            mIndexArray.put(i, FORMAT_MMDD_WEEKDAY.format(calendar.getTime()));
            mArray.add(i, FORMAT_MMDD_WEEKDAY.format(calendar.getTime()));
        }
        if (CollectionUtils.isNotEmpty(mArray)) {
            for (RentalSiteNumberDayRulesDTO rentalSiteNumberDayRulesDTO : siteNumberDayRulesDTOs) {
                List<RentalSiteNumberRuleDTO> rentalSiteNumberRuleDTOs = rentalSiteNumberDayRulesDTO.getSiteNumbers();
                for (RentalSiteNumberRuleDTO rentalSiteNumberRuleDTO : rentalSiteNumberRuleDTOs) {
                    List<RentalSiteRulesDTO> rentalSiteRulesDTOs = rentalSiteNumberRuleDTO.getSiteRules();
                    if (CollectionUtils.isNotEmpty(rentalSiteRulesDTOs)) {
                        // 第几行
                        int row = siteNames.indexOf(rentalSiteNumberRuleDTO.getSiteNumber());
                        FORMAT_MMDD.format(rentalSiteNumberDayRulesDTO.getRentalDate());
                        for (RentalSiteRulesDTO rentalSiteRulesDTO : rentalSiteRulesDTOs) {
                            String indexKey = FORMAT_MMDD_WEEKDAY
                                    .format(rentalSiteRulesDTO.getRuleDate());
                            int j = mArray.indexOf(indexKey);
                            if (j != -1) {
                                String key = ScheduleUtils.generateKey(j, row);
                                mScheduleMap.put(key, RentalUtils.generateScheduleEvent(ReserveActivity.this, rentalSiteRulesDTO, mNeedPay, mPriceType, key, mRentalSiteDTO.getUnauthVisible()));
                            }
                        }
                    }
                }
            }
        }
        initDefaultRowForDayLayout();
        notifyScheduleViewDataChange();
    }

    // Auto-assign month layout: rows are the twelve months, columns the site names, and slots are
    // matched by rule date in the month format.
    private void layoutCellByMonthMultiSite(List<String> siteNames, List<RentalSiteNumberDayRulesDTO> siteNumberDayRulesDTOs) {
        mColumnArray.clear();
        for (int i = 0, count = siteNames.size(); i < count; i++) {
            String siteName = siteNames.get(i);
            if (!Utils.isNullString(siteName)) {
                mColumnArray.put(i, siteName);
            }
        }
        mIndexArray.clear();
        mArray.clear();
        for (int i = 0, count = mCurrentCalendar.size(); i < count; i++) {
            final Calendar calendar = mCurrentCalendar.get(i);
            mIndexArray.put(i, FORMAT_M_YYYY.format(calendar.getTime()));
            mArray.add(i, FORMAT_M_YYYY.format(calendar.getTime()));
        }
        if (CollectionUtils.isNotEmpty(mArray)) {
            for (RentalSiteNumberDayRulesDTO rentalSiteNumberDayRulesDTO : siteNumberDayRulesDTOs) {
                List<RentalSiteNumberRuleDTO> rentalSiteNumberRuleDTOs = rentalSiteNumberDayRulesDTO.getSiteNumbers();
                for (RentalSiteNumberRuleDTO rentalSiteNumberRuleDTO : rentalSiteNumberRuleDTOs) {
                    List<RentalSiteRulesDTO> rentalSiteRulesDTOs = rentalSiteNumberRuleDTO.getSiteRules();
                    if (CollectionUtils.isNotEmpty(rentalSiteRulesDTOs)) {
                        // 第几行
                        int row = siteNames.indexOf(rentalSiteNumberRuleDTO.getSiteNumber());
                        for (RentalSiteRulesDTO rentalSiteRulesDTO : rentalSiteRulesDTOs) {
                            String indexKey = FORMAT_M_YYYY.format(rentalSiteRulesDTO.getRuleDate());
                            int j = mArray.indexOf(indexKey);
                            if (j != -1) {
                                String key = ScheduleUtils.generateKey(j, row);
                                mScheduleMap.put(key, RentalUtils.generateScheduleEvent(ReserveActivity.this, rentalSiteRulesDTO, mNeedPay, mPriceType, key, mRentalSiteDTO.getUnauthVisible()));
                            }
                        }
                    }
                }
            }
        }
        initDefaultRowForMonthLayout();
        notifyScheduleViewDataChange();
    }

    // Single-resource day layout: one row per day, all in column 0. Each day's rules go to the
    // same key, so when a day carries several rules the last one is the cell shown.
    private void layoutCellByDay(List<RentalSiteDayRulesDTO> siteDayRulesDTOs) {
        mColumnArray.clear();
        // 默认给一列，保持跟日行相同的匹配关系
        mColumnArray.put(0, "");

        mIndexArray.clear();
        mArray.clear();

        for (int i = 0, count = mCurrentCalendar.size(); i < count; i++) {
            final Calendar calendar = mCurrentCalendar.get(i);
            mIndexArray.put(i, FORMAT_MMDD_WEEKDAY.format(calendar.getTime()));
            mArray.add(i, FORMAT_MMDD_WEEKDAY.format(calendar.getTime()));
        }

        if (CollectionUtils.isNotEmpty(mArray)) {
            for (RentalSiteDayRulesDTO rentalSiteDayRulesDTO : siteDayRulesDTOs) {
                if (rentalSiteDayRulesDTO != null && CollectionUtils.isNotEmpty(rentalSiteDayRulesDTO.getSiteRules())) {
                    List<RentalSiteRulesDTO> rentalSiteRulesDTOs = rentalSiteDayRulesDTO.getSiteRules();
                    String indexKey = FORMAT_MMDD_WEEKDAY
                            .format(rentalSiteDayRulesDTO.getRentalDate());
                    int j = mArray.indexOf(indexKey);

                    if (j != -1) {
                        // 某一天，第一格子
                        String key = ScheduleUtils.generateKey(j, 0);
                        for (RentalSiteRulesDTO rentalSiteRulesDTO : rentalSiteRulesDTOs) {
                            mScheduleMap.put(key, RentalUtils.generateScheduleEvent(ReserveActivity.this, rentalSiteRulesDTO, mNeedPay, mPriceType, key, mRentalSiteDTO.getUnauthVisible()));
                        }
                    }
                }
            }
        }

        initDefaultRowForDayLayout();
        notifyScheduleViewDataChange();
    }

    // 月
    private void layoutCellByMonth(List<RentalSiteDayRulesDTO> siteDays) {
        // Single-resource month layout, the day layout applied to months: one cell per month, with
        // the last rule of a month written last.
        mColumnArray.clear();
        // 默认给一列，保持跟日行相同的匹配关系
        mColumnArray.put(0, "");

        mIndexArray.clear();
        mArray.clear();

        for (int i = 0, count = mCurrentCalendar.size(); i < count; i++) {
            final Calendar calendar = mCurrentCalendar.get(i);
            mIndexArray.put(i, FORMAT_M_YYYY.format(calendar.getTime()));
            mArray.add(i, FORMAT_M_YYYY.format(calendar.getTime()));
        }

        if (CollectionUtils.isNotEmpty(mArray)) {
            for (RentalSiteDayRulesDTO rentalSiteDayRulesDTO : siteDays) {
                if (rentalSiteDayRulesDTO != null && CollectionUtils.isNotEmpty(rentalSiteDayRulesDTO.getSiteRules())) {
                    List<RentalSiteRulesDTO> rentalSiteRulesDTOs = rentalSiteDayRulesDTO.getSiteRules();
                    String indexKey = FORMAT_M_YYYY.format(rentalSiteDayRulesDTO.getRentalDate());
                    int j = mArray.indexOf(indexKey);
                    if (j != -1) {
                        // 月第一格子是整月
                        String key = ScheduleUtils.generateKey(j, 0);
                        for (RentalSiteRulesDTO rentalSiteRulesDTO : rentalSiteRulesDTOs) {
                            mScheduleMap.put(key, RentalUtils.generateScheduleEvent(ReserveActivity.this, rentalSiteRulesDTO, mNeedPay, mPriceType, key, mRentalSiteDTO.getUnauthVisible()));

                        }
                    }
                }
            }
        }
        initDefaultRowForMonthLayout();
        notifyScheduleViewDataChange();
    }

    // Picks the default row for half-day grids: finds the header whose label matches mCalendar's
    // day of month and weekday and takes that header's first row plus one. If several headers
    // match, the last wins; if none does, the previous value stays.
    private void initDefaultRowForHalfDayLayout() {
        if (mIndexHeaderArray == null || mIndexHeaderArray.size() <= 0) {
            return;
        }
        // 行头
        String currentDay = FORMAT_MMDD_TAB_WEEKDAY.format(mCalendar.getTime());
        if (!Utils.isNullString(currentDay)) {
            int size = mIndexHeaderArray.size();
            for (int i = 0; i < size; i++) {
                //找到当天所在行的下一行
                if (mIndexHeaderArray.get(i).getHeader().equals(currentDay)) {
                    mDefaultShowRow = mIndexHeaderArray.get(i).getScheduleRowIndex() + 1;
                }
            }
        }
    }

    private void initDefaultRowForDayLayout() {
        if (CollectionUtils.isEmpty(mArray)) {
            return;
        }
        // 日期默认
        String currentDay = FORMAT_MMDD_WEEKDAY.format(mCalendar.getTime());
        if (!Utils.isNullString(currentDay)) {
            // indexOf gives -1 when mCalendar's day is not on the page, which sets the row to 0.
            mDefaultShowRow = mArray.indexOf(currentDay) + 1;
        }
    }

    // Picks the default column from mCalendar's date and the default row from the device's current
    // clock time. Row labels must have the form HH:mm~HH:mm, otherwise the parsing below throws.
    private void initDefaultColumnForHourLayout() {
        if (mColumnArray == null || mColumnArray.size() <= 0 || CollectionUtils.isEmpty(mArray)) {
            return;
        }
        // 列头
        String currentDay = FORMAT_WEEKDAY_TAB_MMDD.format(mCalendar.getTime());
        Calendar calendar=Calendar.getInstance();
        // Clock time as an HHmm number, e.g. 14:35 gives 1435. A label 14:00~15:00 gives 1400 and
        // 1500, and since both bounds are strict, exactly 14:00 matches no row and the previous
        // row stays.
        int t=Integer.parseInt(FORMAT_HHMM.format(calendar.getTime()).replace(":",""));
        if (!Utils.isNullString(currentDay)) {
            int size = mColumnArray.size();
            for (int i = 0; i < size; i++) {
                //找到当天所在列的下一列
                if (mColumnArray.get(i).equals(currentDay)) {
                    // The column whose weekday-then-date label matches mCalendar; the stored value
                    // is its index plus one.
                    mDefaultShowColumn = i + 1;
                }
            }
            for (int i = 0, count = mArray.size(); i < count; i++) {
                String header = mArray.get(i);
                if (!Utils.isNullString(header)) {
                    String[] rowArr = header.split("~");
                    int time1=Integer.parseInt(rowArr[0].replace(":",""));
                    int time2=Integer.parseInt(rowArr[1].replace(":",""));
                    // 00:00~01:00
                    if (t>time1&&t<time2) {
                        mDefaultShowRow = i + 1;
                    }
                }
            }
        }
    }

    private void initDefaultRowForMonthLayout() {
        if (CollectionUtils.isEmpty(mArray)) {
            return;
        }
        // 月
        String currentDay = FORMAT_M_YYYY.format(mCalendar.getTime());
        if (!Utils.isNullString(currentDay)) {
            // The month row is the position of mCalendar's month plus one, or 0 when that month is
            // not on the page.
            mDefaultShowRow = mArray.indexOf(currentDay) + 1;
        }
    }

    private void initDefaultRowForWeekLayout() {

    }

    // Called after a failed request other than the bill; drops the bill rules but leaves the
    // selected cells and their parsed rules in place.
    private void resetAll() {
        mRulesSparseArray.clear();
        mRules.clear();
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                // Next step needs a selection and a quantity above zero, then sends the bill rules
                // in rule-id order, each already carrying the quantity set by calculateTotalPrice.
                case R.id.btn_next_step:
                    // 下一步，需要进行下一步的校验
                    if (checkScheduleEventSelected()) {
                        // 校验通过，需要校验数量的大小
                        if (mSelectedCount == 0) {
                            ToastManager.showToastShort(ReserveActivity.this, R.string.resource_reservation_blank_select_count);
                            return;
                        }
                        // mRules is rebuilt on every tap, so a retry after a failure sends the
                        // current selection.
                        mRules.clear();
                        for (int i = 0, size = mRulesSparseArray.size(); i < size; i++) {
                            mRules.add(mRulesSparseArray.valueAt(i));
                        }
                        // 收集所选时段的起止时间
                        ArrayList<Long> rulesTime = new ArrayList<>();
                        // Collects begin and end times of the selected slots. The loop also leaves
                        // mRentalSiteRulesDTO holding the rule of the last selected slot that has
                        // a tag, which the count buttons pass on afterwards.
                        for (ScheduleEvent e : mScheduleEvents) {
                            if (!Utils.isNullString(e.jsonTag)) {
                                mRentalSiteRulesDTO = GsonHelper.fromJson(e.jsonTag, RentalSiteRulesDTO.class);
                                if (mRentalSiteRulesDTO.getBeginTime() != null) {
                                    rulesTime.add(mRentalSiteRulesDTO.getBeginTime());
                                }
                                if (mRentalSiteRulesDTO.getEndTime() != null) {
                                    rulesTime.add(mRentalSiteRulesDTO.getEndTime());
                                }
                            }
                        }

                        Arrays.sort(rulesTime.toArray());
                        // 校验通过，开始请求数据
                        mHandler.addRentalBill(mRentalSiteDTO.getRentalSiteId(), mRentalSiteDTO.getRentalType(), mRules, mPackageName, mResourceType);
                    }

                    break;
                // Increase reads the current text, counting blank as 0, and steps up by one only
                // below maxCount, e.g. with stock 3 a box showing 3 stays at 3.
                case R.id.iv_count_increase:
                    // 数量增加
                    if (checkScheduleEventSelected() && mEtChooseCount.getText() != null) {
                        String temp = mEtChooseCount.getText().toString();
                        mSelectedCount = Utils.isNullString(temp) ? 0 : Long.parseLong(temp);
                        if (mSelectedCount < maxCount) {
                            updateChooseCount(mRentalSiteRulesDTO, ++mSelectedCount);
                        }
                    }
                    break;
                // Decrease steps down only above 1, so the buttons do not take the quantity below
                // 1.
                case R.id.iv_count_decrease:
                    // 数量减少
                    if (checkScheduleEventSelected() && mEtChooseCount.getText() != null) {
                        String temp = mEtChooseCount.getText().toString();
                        mSelectedCount = Utils.isNullString(temp) ? 0 : Long.parseLong(temp);
                        if (mSelectedCount > 1) {
                            updateChooseCount(mRentalSiteRulesDTO, --mSelectedCount);
                        }
                    }
                    break;
            }
        }
    };
    // Applies typed quantities: the value parsed before the edit is kept, and when the value after
    // the edit differs it is clamped between 1 and maxCount, or reset to 0 when nothing is
    // selected. The text must parse as a long; a blank box counts as 0.
    private TextWatcher textWatcher = new TextWatcher() {
        long beforeCount = 0;

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            // 记录修改前的数量
            String text = sequence.toString();
            text = Utils.isNullString(text) ? "0" : text;
            beforeCount = Long.parseLong(text);
        }

        @Override
        public void onTextChanged(CharSequence sequence, int s, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable edit) {
            // 根据输入内容修改现在的数量
            String text = edit.toString();
            text = Utils.isNullString(text) ? "0" : text;
            long afterCount = Long.parseLong(text);
            // Clearing the box sets the quantity to 0 at once, which writes 0 back into the box.
            if (Utils.isNullString(edit.toString())) {
                updateChooseCount(mRentalSiteRulesDTO, 0);
            }
            // 如果前后不一样，则发生改变
            if (beforeCount != afterCount) {
                if (CollectionUtils.isEmpty(mScheduleEvents)) {
                    updateChooseCount(null, 0);
                } else {
                    // Clamp order: first at least 1, then at most maxCount. With stock 4, typing 9
                    // gives 4 and typing 0 gives 1; with stock 0 the result is 0.
                    afterCount = (afterCount <= 1) ? 1 : afterCount;
                    afterCount = afterCount >= maxCount ? maxCount : afterCount;
                    updateChooseCount(mRentalSiteRulesDTO, afterCount);
                }
            }
        }
    };
    // 收到上传完成广播后关闭页面
    private BroadcastReceiver mUploadFinishReceiver = new BroadcastReceiver() {
        // Closes this page when the upload-finish broadcast arrives; the isFinishing check avoids
        // finishing twice.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ReserveActivity.this.isFinishing()) {
                ReserveActivity.this.finish();
            }
        }
    };

    // Handles the picked date. Month rentals take only the year, since the page covers a whole
    // year; other types move to the exact day.
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Dates picked before the resource has loaded are ignored.
        if (mRentalSiteDTO != null) {
            if (mRentalType == RentalType.MONTH.getCode()) {
                mCalendar.set(Calendar.YEAR, year);
                mDatePickerDialog.updateDate(year, monthOfYear, dayOfMonth);
            } else {
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DATE, dayOfMonth);
                mDatePickerDialog.updateDate(year, monthOfYear, dayOfMonth);
                // The picker's months start at 0, so the picked month is shifted by one for the
                // label, e.g. 2 becomes 3.
                mContextDisplay = getString(R.string.calendar_month, monthOfYear + 1);
            }
            // Same reset as paging: clear the selection and cells, notify so the view drops them,
            // rebuild without the end-time advance and reload status.
            mScheduleEvents.clear();
            mScheduleMap.clear();
            mScheduleView.notifyDataChanged();
            mScheduleMap.clear();
            mIndexArray.clear();
            mDefaultShowColumn = 0;
            mDefaultShowRow = 0;
            initScheduleData(false);
            loadDataFromRemote();
        }
    }

    // Redraws only when rows, columns and cells all exist, switching the view to the AUTO type and
    // scrolling to the chosen default row and column.
    private void notifyScheduleViewDataChange() {
        if (!isEmpty()) {
            mScheduleView.setScheduleType(ScheduleView.Type.AUTO);
            // 通知数据元素变化
            mScheduleView.notifyDataChanged();
            // 滚动到默认行列
            mScheduleView.scrollTo(mDefaultShowRow, mDefaultShowColumn);
        }
    }

    private boolean isEmpty() {
        return mIndexArray == null || mIndexArray.size() == 0
                || mColumnArray == null || mColumnArray.size() == 0
                || mScheduleMap == null || mScheduleMap.size() == 0;
    }

    // Unregisters the receiver registered in initReceiver so the broadcast manager drops its
    // reference to this activity.
    @Override
    public void onDestroy() {
        mScheduleView = null;
        LocalBroadcastManager.getInstance(ReserveActivity.this).unregisterReceiver(mUploadFinishReceiver);
        super.onDestroy();
    }

    // Registers with the local broadcast manager for the upload-finish action, so only broadcasts
    // sent inside this app reach the receiver.
    private void initReceiver() {
        LocalBroadcastManager.getInstance(ReserveActivity.this).registerReceiver(
                mUploadFinishReceiver, new IntentFilter("com.taltevo.android.kaitai.cshidai.upload.finish"));
    }
}
