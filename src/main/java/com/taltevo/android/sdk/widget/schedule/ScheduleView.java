/*
 * Draws a scrollable timetable grid on a Canvas: an optional left header column, an index column
 * of row labels, a top band of column titles, and one colored cell for each row-column pair that a
 * loader supplies. Every onDraw first calls dimensFit, which pulls all data from the
 * IScheduleLoader and recomputes widths and scroll limits. It then paints columns, index, context
 * strip, outer dividers and conflict borders in that order, so later layers cover cells scrolled
 * under the fixed areas. Touch input goes through a GestureDetectorCompat whose callbacks move the
 * shared mCurrentOrigin offset or start OverScroller flings and snaps, and computeScroll copies
 * the scroller position back into that offset. Single taps are matched against cell rectangles
 * recorded during the last frame drawn.
 */
package com.taltevo.android.sdk.widget.schedule;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.OverScroller;

import com.taltevo.android.sdk.widget.R;
import com.taltevo.android.sdk.widget.schedule.model.IndexHeader;
import com.taltevo.android.sdk.widget.schedule.model.ScheduleEvent;
import com.taltevo.android.sdk.widget.schedule.model.ScheduleEventRect;

import java.util.ArrayList;

public class ScheduleView extends View {

    /**
     * Chooses how many columns fill the width: setScheduleType maps AUTO to 0, ONE, TWO and THREE
     * to 1 to 3, and WEEK to 7. A value of 0 lets dimensFit pick a count from the number of
     * columns.
     */
    public enum Type {
        AUTO, ONE, TWO, THREE, WEEK
    }

    /**
     * Called from onSingleTapConfirmed with the cell key and event of the first recorded cell
     * rectangle that strictly contains the tap.
     */
    public interface EventClickListener {
        void onEventClick(String key, ScheduleEvent event);
    }

    /**
     * Fired from onFling on an upward vertical fling when the scroller reports isOverScrolled
     * right after the fling starts; the fling is then aborted.
     */
    public interface ScrollListener {
        void onScrollListener();
    }

    public interface SwitcherClickListener {
        void onSwitcherClick();
    }

    /**
     * Fired from a horizontal fling with the finger moving left once the offset passes the
     * threshold computed in onFling; the fling is then aborted.
     */
    public interface HorizontalRightScrollListener {
        void onHorizontalRightScrollListener();
    }

    /**
     * Fired from a horizontal fling with the finger moving right while origin x is already at 0 or
     * more, that is, at the first column.
     */
    public interface HorizontalLeftScrollListener {
        void onHorizontalLeftScrollListener();
    }

    private static final String TAG = ScheduleView.class.getSimpleName();

    private final Context mContext;
    /**
     * Sample text measured with getTextBounds in init to obtain text heights; it matters only
     * through the bounds it yields.
     */
    private static final String demo = "00 AM 星期一";
    // grid scroll parameter
    private static final float mXScrollingSpeed = 0.75f;
    /**
     * Both speeds scale finger drag distance and fling velocity by three quarters, so a 40 px drag
     * moves the grid 30 px.
     */
    private static final float mYScrollingSpeed = 0.75f;

    /**
     * Animates flings and the short snap after a drag; computeScroll copies its position into
     * mCurrentOrigin frame by frame.
     */
    private OverScroller mScroller;

    /**
     * Scroll offset of the grid in pixels. dimensFit clamps both coordinates to at most 0, so x is
     * the negated distance scrolled into later columns and y the negated distance scrolled into
     * later rows. Every draw method adds it to the positions of cells, labels and dividers.
     */
    private PointF mCurrentOrigin = new PointF(0f, 0f);

    /**
     * Axis locked by the first onScroll of a gesture; reset to NONE on a plain ACTION_UP and after
     * each snap.
     */
    private Direction mCurrentScrollDirection = Direction.NONE;
    /**
     * Copied from the scroll direction when a fling starts. While it is not NONE, onTouchEvent
     * skips its release snap and computeScroll snaps once the fling ends.
     */
    private Direction mCurrentFlingDirection = Direction.NONE;

    private enum Direction {
        NONE, HORIZONTAL, VERTICAL
    }


    // paint properties
    private Paint mIndexHeaderTextPaint,
            mIndexGrayTextPaint, // gray color style
            mIndexBlackTextPaint, // black color style
            mIndexTextPaint,
            mIndexHeaderWeekTextPaint,
            mIndexHeaderDayTextPaint,
            mIndexBgPaint,
            mColumnHeaderBgPaint,
            mColumnHeaderTextPaint,
            mColumnHeaderWeekTextPaint,
            mColumnHeaderDayTextPaint,
            mColumnHeaderTextSecondaryPaint, // column header secondary
            mColumnSectionIdleTextPaint, // column section is idle style
            mColumnSectionIdleColorStrikeTextPaint, // column section is idle style gray color strike style
            mColumnSectionIdleOrangeColorStrikeTextPaint, // column section is idle style orange color strike style
            mColumnSectionIdleActiveColorStrikeTextPaint, // column section active style gray color strike style
            mColumnSectionIdleBgPaint,
            mColumnSectionActiveTextPaint, // column section is active style
            mColumnSectionActiveBgPaint,
            mColumnSectionDisableTextPaint, // column section is disable style
            mColumnSectionDisableBgPaint,
            mColumnSectionConflictTextPaint, // column section is conflict style
            mColumnSectionConflictBgPaint,
            mColumnSectionConflictBorderPaint,
            mContextTextPaint, // context text paint
            mRowDividerPaint;

    // paint colors
    private int mIndexTextColor = Color.rgb(0x6d, 0x6d, 0x72), // SCHEDULE gray
            mIndexBgColor = Color.WHITE,
            mColumnHeaderTextColor = Color.rgb(0x0b, 0x87, 0xd9), // column blue
            mColumnHeaderBgColor = Color.WHITE,
            mColumnSectionIdleTextColor = Color.rgb(0x6d, 0x6d, 0x72), // column idle text color
            mColumnSectionIdleBgColor = Color.WHITE,
            mColumnSectionActiveTextColor = Color.WHITE, // column active text color
            mColumnSectionActiveBgColor = Color.rgb(0x0b, 0x87, 0xd9),
            mColumnSectionDisableTextColor = Color.rgb(0x6d, 0x6d, 0x72), // column disable
            mColumnSectionDisableBgColor = Color.rgb(0xd2, 0xd1, 0xd1),
            mColumnSectionConflictTextColor = Color.rgb(0x6d, 0x6d, 0x72), // column conflict
            mColumnSectionConflictBgColor = Color.rgb(0xd2, 0xd1, 0xd1),
            mColumnSectionConflictBorderColor = Color.rgb(0xd2, 0xd1, 0xd1),
            mDividerColor = Color.rgb(0xef, 0xef, 0xf4), // divider
            mContextTextColor = Color.rgb(0x0b, 0x87, 0xd9), // context text color
            mThemeColor = Color.rgb(0x1f, 0xa2, 0x4d);

    // dimens fit
    private int mIndexTextSize = 24,
            mColumnHeaderTextSize = 24,
            mColumnSectionTextSize = 24,
            mContextTextSize = 24,
            mIndexTextPadding = 32, // index title padding
            mColumnHeaderTextPadding = 32; // column header padding

    // dimens
    private float mIndexHeaderWidth = 0f,
            mIndexHeaderTextWidth = 0f,
            mIndexHeight = 100f, // index title height
            mIndexWidth = 0f,
            mIndexTextWidth = 0f,
            mIndexTextHeight = 88f, // index text height
            mColumnHeaderTextHeight = 80f, // column header text height
            mColumnHeaderTextSecondaryHeight = 0f,
            mColumnSectionWidth = 0f,
            mColumnSectionTextPadding;

    // row and column divider height and width
    private int mRowDividerHeight = 1,
            mColumnDividerWidth = 1;

    // is or not draw divider
    private boolean mTopDividerEnable = true,
            mBottomDividerEnable = true;

    // data source
    private SparseArray<IndexHeader> mIndexHeaderArray = new SparseArray<>(); // index header
    /**
     * Keys are read as 0 to size-1 throughout, so the loader is expected to key rows densely from
     * 0. Rows are stacked top to bottom in key order, each mIndexHeight tall.
     */
    private SparseArray<String> mIndexArray = new SparseArray<>(); // index value
    /**
     * Uses the same dense 0-based keys. Column k is placed k section widths, each plus one
     * divider, right of the index column before the scroll offset is applied.
     */
    private SparseArray<String> mColumnArray = new SparseArray<>(); // column value, because column represents date

    /**
     * Looked up with ScheduleUtils.generateKey(row, column). When a key is missing, the cell is
     * left empty or shows mEmptyDisplay.
     */
    private ArrayMap<String, ScheduleEvent> mScheduleMap = new ArrayMap<>(); // used to display the cell, and also tells which cells are filled by events in different columns.

    // store event display
    private ArrayList<ScheduleEventRect> mEventRects = new ArrayList<>();

    // conflict border draw
    private ArrayList<RectF> mSectionBorderRects = new ArrayList<>();

    // the display of the empty cell
    private String mEmptyDisplay = "";

    /**
     * 0 means no count has been chosen yet, and dimensFit replaces it from the column count on the
     * next draw. The count also divides the usable width, so it has to be positive once data is
     * present.
     */
    private int mVisibleColumns = 0;

    /**
     * dimensFit calls this on every onDraw without a null check, so it has to be set before the
     * view is first drawn.
     */
    private IScheduleLoader mScheduleLoader;

    private GestureDetectorCompat mGestureDetector;

    private EventClickListener mEventClickListener;

    private ScrollListener mOnScrollListener;

    private HorizontalRightScrollListener mOnHorizontalRightScrollListener;

    private HorizontalLeftScrollListener mOnHorizontalLeftScrollListener;

    // store display (context)
    private String mContextDisplay;

    public ScheduleView(Context context) {
        // Chains through to the three-argument constructor with no attribute set, so every field
        // keeps its initializer value.
        this(context, null);
    }

    public ScheduleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads each styleable attribute with the field's current value as fallback, then builds all
     * paints in init. The three conflict colors fall back to the idle text and background colors,
     * not to their own initializers. Heights and widths are read with getFloat, so they are plain
     * numbers rather than dimension values, while text sizes and paddings are converted to pixels.
     */
    public ScheduleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;

        // The constructor's defStyleAttr is not passed on here; with 0 and 0, only attributes from
        // XML or the theme are read.
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ScheduleView,
                0, 0
        );

        try{

            mIndexTextColor = typedArray.getColor(R.styleable.ScheduleView_indexTextColor, mIndexTextColor);
            mIndexBgColor = typedArray.getColor(R.styleable.ScheduleView_indexBgColor, mIndexBgColor);
            mColumnHeaderTextColor = typedArray.getColor(R.styleable.ScheduleView_columnHeaderTextColor, mColumnHeaderTextColor);
            mColumnHeaderBgColor = typedArray.getColor(R.styleable.ScheduleView_columnHeaderBgColor, mColumnHeaderBgColor);
            mColumnSectionIdleTextColor = typedArray.getColor(R.styleable.ScheduleView_columnSectionIdleTextColor, mColumnSectionIdleTextColor);
            mColumnSectionIdleBgColor = typedArray.getColor(R.styleable.ScheduleView_columnSectionIdleBgColor, mColumnSectionIdleBgColor);
            mColumnSectionActiveTextColor = typedArray.getColor(R.styleable.ScheduleView_columnSectionActiveTextColor, mColumnSectionActiveTextColor);
            mColumnSectionActiveBgColor = typedArray.getColor(R.styleable.ScheduleView_columnSectionActiveBgColor, mColumnSectionActiveBgColor);
            mColumnSectionDisableTextColor = typedArray.getColor(R.styleable.ScheduleView_columnSectionDisableTextColor, mColumnSectionDisableTextColor);
            mColumnSectionDisableBgColor = typedArray.getColor(R.styleable.ScheduleView_columnSectionDisableBgColor, mColumnSectionDisableBgColor);
            mColumnSectionConflictTextColor = typedArray.getColor(R.styleable.ScheduleView_columnSectionConflictTextColor, mColumnSectionIdleTextColor);
            mColumnSectionConflictBgColor = typedArray.getColor(R.styleable.ScheduleView_columnSectionConflictBgColor, mColumnSectionIdleBgColor);
            mColumnSectionConflictBorderColor = typedArray.getColor(R.styleable.ScheduleView_columnSectionConflictBorderColor, mColumnSectionIdleBgColor);

            mDividerColor = typedArray.getColor(R.styleable.ScheduleView_dividerColor, mDividerColor);
            mContextTextColor = typedArray.getColor(R.styleable.ScheduleView_contextTextColor, mContextTextColor);
            mThemeColor = typedArray.getColor(R.styleable.ScheduleView_themeColor, mThemeColor);

            mIndexTextSize = typedArray.getDimensionPixelSize(R.styleable.ScheduleView_indexTextSize, mIndexTextSize);
            mColumnHeaderTextSize = typedArray.getDimensionPixelSize(R.styleable.ScheduleView_columnHeaderTextSize, mColumnHeaderTextSize);
            mColumnSectionTextSize = typedArray.getDimensionPixelSize(R.styleable.ScheduleView_columnSectionTextSize, mColumnSectionTextSize);
            mContextTextSize = typedArray.getDimensionPixelSize(R.styleable.ScheduleView_contextTextSize, mContextTextSize);
            mIndexTextPadding = typedArray.getDimensionPixelSize(R.styleable.ScheduleView_indexTextPadding, mIndexTextPadding);
            mColumnHeaderTextPadding = typedArray.getDimensionPixelSize(R.styleable.ScheduleView_columnHeaderTextPadding, mColumnHeaderTextPadding);

            mIndexHeight = typedArray.getFloat(R.styleable.ScheduleView_indexHeight, mIndexHeight);
            mIndexWidth = typedArray.getFloat(R.styleable.ScheduleView_indexWidth, mIndexWidth);
            mIndexTextWidth = typedArray.getFloat(R.styleable.ScheduleView_indexTextWidth, mIndexTextWidth);
            mIndexTextHeight = typedArray.getFloat(R.styleable.ScheduleView_indexTextHeight, mIndexTextHeight);
            mColumnHeaderTextHeight = typedArray.getFloat(R.styleable.ScheduleView_columnHeaderTextHeight, mColumnHeaderTextHeight);
            mColumnSectionWidth = typedArray.getFloat(R.styleable.ScheduleView_columnSectionWidth, mColumnSectionWidth);

            mRowDividerHeight = typedArray.getInteger(R.styleable.ScheduleView_rowDividerHeight, mRowDividerHeight);
            mColumnDividerWidth = typedArray.getInteger(R.styleable.ScheduleView_columnDividerWidth, mColumnDividerWidth);
            mVisibleColumns = typedArray.getInteger(R.styleable.ScheduleView_visibleColumns, mVisibleColumns);

            mTopDividerEnable = typedArray.getBoolean(R.styleable.ScheduleView_topDividerEnable, mTopDividerEnable);
            mBottomDividerEnable = typedArray.getBoolean(R.styleable.ScheduleView_bottomDividerEnable, mBottomDividerEnable);

            // Cell text uses the same padding as index text unless setColumnSectionTextPadding
            // changes it later.
            mColumnSectionTextPadding = mIndexTextPadding;

        }finally {
            // Recycled in finally so the TypedArray is released even if an attribute lookup
            // throws.
            typedArray.recycle();
        }

        // Runs after the attributes are read, because every paint takes its size and color from
        // those fields.
        init();

    }

    // when the indexHeight changed, need to trigger dimensFit()
    // notifyDataChanged() triggers dimensFit() through a redraw
    public void setIndexHeight(float indexHeight) {
        // Row height feeds every row position, the vertical clamp in dimensFit and the lower fling
        // bound, so the change is followed by a redraw.
        mIndexHeight = indexHeight;
        notifyDataChanged();
    }

    public void setIndexWidth(float indexWidth) {
        // Only stored. dimensFit recomputes mIndexWidth from the measured label widths plus
        // padding on the next draw, which overwrites this value.
        mIndexWidth = indexWidth;
    }

    public void setIndexTextPadding(int indexTextPadding) {
        // Takes effect on the next draw, when dimensFit adds it on both sides of the measured
        // header and index widths. No redraw is requested here.
        mIndexTextPadding = indexTextPadding;
    }

    private void init(){

        // mGestureListener is a field initializer, so it is already assigned when the constructor
        // body calls init. The detector and scroller have to exist before any touch event or
        // computeScroll call.
        mGestureDetector = new GestureDetectorCompat(mContext, mGestureListener);
        mScroller = new OverScroller(mContext);

        // index and index header init
        mIndexHeaderTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIndexHeaderTextPaint.setTextAlign(Paint.Align.RIGHT);
        mIndexHeaderTextPaint.setTextSize(mIndexTextSize);
        mIndexHeaderTextPaint.setColor(mIndexTextColor);
        // getTextBounds writes into the shared rect. Only some paints keep the result afterwards;
        // here it is overwritten by the next measurement.
        mIndexHeaderTextPaint.getTextBounds(demo, 0, demo.length(), rect);

        mIndexTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIndexTextPaint.setTextAlign(Paint.Align.CENTER);
        mIndexTextPaint.setTextSize(mIndexTextSize);
        mIndexTextPaint.setColor(mIndexTextColor);
        mIndexTextPaint.getTextBounds(demo, 0, demo.length(), rect);
        // Replaces any indexTextHeight attribute with the measured height of the sample text. This
        // height places text baselines in index rows, header spans and cells.
        mIndexTextHeight = rect.height();

        final Resources resources = getResources();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Screen width in pixels, used only as the horizontal fling threshold in onFling.
        width = displayMetrics.widthPixels;

        mIndexGrayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIndexGrayTextPaint.setTextAlign(Paint.Align.CENTER);
        // 12sp converted to pixels through the display metrics, so these fixed sizes follow the
        // user's font scale and ignore the indexTextSize attribute.
        mIndexGrayTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, displayMetrics));
        mIndexGrayTextPaint.setColor(ContextCompat.getColor(mContext, R.color.sdk_color_gray_dark));
        mIndexGrayTextPaint.getTextBounds(demo, 0, demo.length(), rect);

        mIndexBlackTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIndexBlackTextPaint.setTextAlign(Paint.Align.CENTER);
        mIndexBlackTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, displayMetrics));
        mIndexBlackTextPaint.setColor(ContextCompat.getColor(mContext, R.color.sdk_color_black_light));
        mIndexBlackTextPaint.getTextBounds(demo, 0, demo.length(), rect);

        mIndexHeaderDayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIndexHeaderDayTextPaint.setTextAlign(Paint.Align.RIGHT);
        mIndexHeaderDayTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, displayMetrics));
        mIndexHeaderDayTextPaint.setColor(ContextCompat.getColor(mContext, R.color.sdk_color_black_light));
        mIndexHeaderDayTextPaint.getTextBounds(demo, 0, demo.length(), rect);

        mIndexHeaderWeekTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIndexHeaderWeekTextPaint.setTextAlign(Paint.Align.RIGHT);
        mIndexHeaderWeekTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, displayMetrics));
        mIndexHeaderWeekTextPaint.setColor(ContextCompat.getColor(mContext, R.color.sdk_color_gray_dark));
        mIndexHeaderWeekTextPaint.getTextBounds(demo, 0, demo.length(), rect);

        mIndexBgPaint = new Paint();
        mIndexBgPaint.setColor(mIndexBgColor);

        // column title init
        mColumnHeaderTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColumnHeaderTextPaint.setTextAlign(Paint.Align.CENTER);
        mColumnHeaderTextPaint.setTextSize(mColumnHeaderTextSize);
        mColumnHeaderTextPaint.setColor(mColumnHeaderTextColor);
        mColumnHeaderTextPaint.getTextBounds(demo, 0, demo.length(), rect);
        // Also overrides the columnHeaderTextHeight attribute. Together with twice
        // mColumnHeaderTextPadding it forms the top band that every row is offset by; for example,
        // a measured 30 with the default padding of 32 gives a 94 px band.
        mColumnHeaderTextHeight = rect.height();

        mColumnHeaderWeekTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColumnHeaderWeekTextPaint.setTextAlign(Paint.Align.CENTER);
        mColumnHeaderWeekTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, displayMetrics));
        mColumnHeaderWeekTextPaint.setColor(ContextCompat.getColor(mContext, R.color.sdk_color_black_light));
        mColumnHeaderWeekTextPaint.getTextBounds(demo, 0, demo.length(), rect);

        mColumnHeaderDayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColumnHeaderDayTextPaint.setTextAlign(Paint.Align.CENTER);
        mColumnHeaderDayTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9, displayMetrics));
        mColumnHeaderDayTextPaint.setColor(ContextCompat.getColor(mContext, R.color.sdk_color_gray_dark));
        mColumnHeaderDayTextPaint.getTextBounds(demo, 0, demo.length(), rect);

        mColumnHeaderTextSecondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColumnHeaderTextSecondaryPaint.setTextAlign(Paint.Align.CENTER);
        // Four pixels smaller than the main title paint; used when a column title is too wide for
        // its section.
        mColumnHeaderTextSecondaryPaint.setTextSize(mColumnHeaderTextSize - 4);
        mColumnHeaderTextSecondaryPaint.setColor(mColumnHeaderTextColor);
        mColumnHeaderTextSecondaryPaint.getTextBounds(demo, 0, demo.length(), rect);
        // Height of the smaller text; drawHeader raises shortened titles by half the difference
        // from the main height.
        mColumnHeaderTextSecondaryHeight = rect.height();

        mColumnHeaderBgPaint = new Paint();
        mColumnHeaderBgPaint.setColor(mColumnHeaderBgColor);

        // column section style init
        // idle style
        mColumnSectionIdleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColumnSectionIdleTextPaint.setTextAlign(Paint.Align.CENTER);
        mColumnSectionIdleTextPaint.setTextSize(mColumnSectionTextSize);
        mColumnSectionIdleTextPaint.setColor(mColumnSectionIdleTextColor);

        mColumnSectionIdleBgPaint = new Paint();
        mColumnSectionIdleBgPaint.setColor(mColumnSectionIdleBgColor);

        // idle style strike text
        mColumnSectionIdleColorStrikeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColumnSectionIdleColorStrikeTextPaint.setTextAlign(Paint.Align.CENTER);
        // Fixed 10sp size for the second, struck-through part of an idle cell's split text.
        mColumnSectionIdleColorStrikeTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, displayMetrics));
        mColumnSectionIdleColorStrikeTextPaint.setColor(ContextCompat.getColor(mContext, R.color.sdk_color_gray_light));
        mColumnSectionIdleColorStrikeTextPaint.setStrikeThruText(true);

        mColumnSectionIdleOrangeColorStrikeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColumnSectionIdleOrangeColorStrikeTextPaint.setTextAlign(Paint.Align.CENTER);
        // Used for the first part of an idle split text unless that part equals the one fixed
        // label; this paint has no strike-through set.
        mColumnSectionIdleOrangeColorStrikeTextPaint.setTextSize(mColumnSectionTextSize);
        mColumnSectionIdleOrangeColorStrikeTextPaint.setColor(ContextCompat.getColor(mContext, R.color.sdk_color_orange));

        // active style
        mColumnSectionActiveTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColumnSectionActiveTextPaint.setTextAlign(Paint.Align.CENTER);
        mColumnSectionActiveTextPaint.setTextSize(mColumnSectionTextSize);
        mColumnSectionActiveTextPaint.setColor(mColumnSectionActiveTextColor);

        mColumnSectionActiveBgPaint = new Paint();
        mColumnSectionActiveBgPaint.setColor(mColumnSectionActiveBgColor);

        mColumnSectionIdleActiveColorStrikeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColumnSectionIdleActiveColorStrikeTextPaint.setTextAlign(Paint.Align.CENTER);
        mColumnSectionIdleActiveColorStrikeTextPaint.setTextSize(mColumnSectionTextSize);
        mColumnSectionIdleActiveColorStrikeTextPaint.setColor(ContextCompat.getColor(mContext, R.color.sdk_color_062));
        mColumnSectionIdleActiveColorStrikeTextPaint.setStrikeThruText(true);

        // disable style
        mColumnSectionDisableTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColumnSectionDisableTextPaint.setTextAlign(Paint.Align.CENTER);
        mColumnSectionDisableTextPaint.setTextSize(mColumnSectionTextSize);
        mColumnSectionDisableTextPaint.setColor(mColumnSectionDisableTextColor);

        mColumnSectionDisableBgPaint = new Paint();
        mColumnSectionDisableBgPaint.setColor(mColumnSectionDisableBgColor);

        // conflict style
        mColumnSectionConflictTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColumnSectionConflictTextPaint.setTextAlign(Paint.Align.CENTER);
        mColumnSectionConflictTextPaint.setTextSize(mColumnSectionTextSize);
        mColumnSectionConflictTextPaint.setColor(mColumnSectionConflictTextColor);

        mColumnSectionConflictBgPaint = new Paint();
        mColumnSectionConflictBgPaint.setColor(mColumnSectionConflictBgColor);

        mColumnSectionConflictBorderPaint = new Paint();
        mColumnSectionConflictBorderPaint.setStyle(Paint.Style.STROKE);
        mColumnSectionConflictBorderPaint.setStrokeWidth(mRowDividerHeight);
        mColumnSectionConflictBorderPaint.setColor(mColumnSectionConflictBorderColor);

        // context text init
        mContextTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mContextTextPaint.setTextAlign(Paint.Align.CENTER);
        mContextTextPaint.setTextSize(mContextTextSize);
        mContextTextPaint.setColor(mContextTextColor);

        mRowDividerPaint = new Paint();
        mRowDividerPaint.setStyle(Paint.Style.STROKE);
        // This one paint draws all grid lines, horizontal and vertical, with the column divider
        // width as its stroke.
        mRowDividerPaint.setStrokeWidth(mColumnDividerWidth);
        mRowDividerPaint.setColor(mDividerColor);

    }

    /**
     * Shared scratch bounds for getTextBounds. As a field initializer it is ready before the
     * constructor calls init.
     */
    private final Rect rect = new Rect();

    /**
     * Order matters. dimensFit runs first because it loads the data and computes the widths all
     * other steps read. Columns come before the index and context strip, so their opaque
     * backgrounds hide cells scrolled left. drawSections fills mSectionBorderRects, which
     * drawSectionBorders reads last, so conflict borders lie on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // dimens fit
        dimensFit();

        // draw column sections, headers
        drawColumns(canvas);

        // draw index, all children of index, :D
        drawIndex(canvas);

        // context display
        drawContextRect(canvas);

        // divider
        drawTopAndBottomDivider(canvas);

        // draw conflict border
        drawSectionBorders(canvas);

    }

    /**
     * Set once in init from the display metrics, not from the view size.
     */
    private int width; // The screen width pixels
    /**
     * dimens fit the real scale
     */
    private void dimensFit(){

        // All five sources are reloaded on every frame, so changes in the loader's data appear on
        // any later redraw, such as one from notifyDataChanged.
        mIndexHeaderArray = mScheduleLoader.onIndexHeadLoader();
        mIndexArray = mScheduleLoader.onIndexLoader();
        mColumnArray = mScheduleLoader.onColumnLoader();
        mScheduleMap = mScheduleLoader.onOriginLoader();
        mContextDisplay = mScheduleLoader.onContextDisplayLoader();

        // When index, column or cell data is null or empty, the method stops here and widths and
        // offset keep their previous values. Each draw method repeats this test and then draws
        // nothing.
        if(mIndexArray == null || mIndexArray.size() == 0 ||
                mColumnArray == null || mColumnArray.size() == 0 ||
                mScheduleMap == null || mScheduleMap.size() == 0
                ){ // do not handle it.
            return;
        }

        // auto scale when trigger it in xml
        if(mVisibleColumns == 0) {
            // For example, 1 column gives 1, 6 gives 2 because evenness is tested first, and both
            // 9 and 7 give 3. The chosen count persists, so data changes do not rerun this unless
            // setScheduleType(AUTO) resets it to 0.
            final int columnSize = mColumnArray.size();
            if(columnSize == 1) {
                mVisibleColumns = 1;
            }else {
                if(columnSize % 2 == 0) {
                    mVisibleColumns = 2;
                }else if(columnSize % 3 == 0) {
                    mVisibleColumns = 3;
                }else {
                    mVisibleColumns = 3; // use type three to handle it
                }
            }

        }

        // get a maximum header width
        for (int i = 0, len = mIndexHeaderArray.size(); i < len; i++) {
            // A header containing a line break is measured as two lines, the 20sp day paint for
            // the first and the week paint for the second, and the wider one counts. Because the
            // max starts from the field's current value, this width never shrinks when data
            // changes.
            String header = mIndexHeaderArray.get(i).getHeader();
            if(header.contains("\n")) {
                String[] str = header.split("\n");
                mIndexHeaderTextWidth = Math.max(mIndexHeaderTextWidth, Math.max(mIndexHeaderDayTextPaint.measureText(str[0]), mIndexHeaderWeekTextPaint.measureText(str[1])));
            }else {
                mIndexHeaderTextWidth = Math.max(mIndexHeaderTextWidth, mIndexHeaderTextPaint.measureText(header));
            }
        }

        // get a maximum index width
        for (int i = 0, len = mIndexArray.size(); i < len; i++){
            // Same scheme for index labels, but a two-line label uses the column-header week paint
            // for its first line and the 20sp day paint for its second. Like the header width,
            // mIndexTextWidth only grows across frames.
            String indexArray = mIndexArray.get(i);
            if(indexArray.contains("\n")) {
                String[] str = indexArray.split("\n");
                mIndexTextWidth = Math.max(mIndexTextWidth, Math.max(mColumnHeaderWeekTextPaint.measureText(str[0]), mIndexHeaderDayTextPaint.measureText(str[1])));
            }else {
                mIndexTextWidth = Math.max(mIndexTextWidth, mIndexTextPaint.measureText(mIndexArray.get(i)));
            }
        }

        // The header column exists only when some header text was measured. A measured width of 0
        // gives the header column no width; otherwise it is the text width plus padding on both
        // sides.
        mIndexHeaderWidth = (mIndexHeaderTextWidth == 0f)? 0f : mIndexHeaderTextWidth + mIndexTextPadding * 2;
        mIndexWidth = mIndexTextWidth + mIndexTextPadding * 2;
        // For example, a view 1080 wide with no header, index width 160, divider 1 and three
        // visible columns gives (1080 - 160 - 3) / 3 = 305.67 px per section. The visible sections
        // and their dividers then exactly fill the space right of the index.
        mColumnSectionWidth = getWidth() - mIndexHeaderWidth - mIndexWidth - mColumnDividerWidth * mVisibleColumns;
        mColumnSectionWidth = mColumnSectionWidth / mVisibleColumns;

        // cannot scroll top.
        if (mCurrentOrigin.y < getHeight() - mIndexHeight * mIndexArray.size() - mColumnHeaderTextHeight - mColumnHeaderTextPadding * 2) {
            mCurrentOrigin.y = getHeight() - mIndexHeight * mIndexArray.size() - mColumnHeaderTextHeight - mColumnHeaderTextPadding * 2;
        }

        if (mCurrentOrigin.y > 0) {
            mCurrentOrigin.y = 0;
        }

        // cannot scroll left.
        if (mCurrentOrigin.x < getWidth() - mColumnSectionWidth * mColumnArray.size() - mColumnDividerWidth * mColumnArray.size() - mIndexHeaderWidth - mIndexWidth) {
            mCurrentOrigin.x = getWidth() - mColumnSectionWidth * mColumnArray.size() - mColumnDividerWidth * mColumnArray.size() - mIndexHeaderWidth - mIndexWidth;
        }

        // cannot scroll right.
        if (mCurrentOrigin.x > 0) {
            mCurrentOrigin.x = 0;
        }

    }

    private void drawTopAndBottomDivider(Canvas canvas) {

        if(mIndexArray == null || mIndexArray.size() == 0 ||
                mColumnArray == null || mColumnArray.size() == 0 ||
                mScheduleMap == null || mScheduleMap.size() == 0 ){
            return;
        }

        if(mTopDividerEnable) {
            canvas.drawLine(0, 0, getWidth(), 0, mRowDividerPaint);
        }

        if(mBottomDividerEnable) {
            // The bottom line is raised by the divider height, so it lies inside the view rather
            // than on its outer edge.
            canvas.drawLine(0, getHeight() - mRowDividerHeight, getWidth(), getHeight() - mRowDividerHeight, mRowDividerPaint);
        }

    }

    public void setTopDividerEnable(boolean topDividerEnable) {
        this.mTopDividerEnable = topDividerEnable;
        // Redraws at once so the change shows without a data reload.
        invalidate();
    }

    public void setBottomDividerEnable(boolean bottomDividerEnable) {
        this.mBottomDividerEnable = bottomDividerEnable;
        invalidate();
    }

    /**
     * draw index header
     * @param canvas
     */
    private void drawIndexHeader(Canvas canvas) {

        // draw the index header background
        final float left = 0;
        // The header background runs from below the top band to the view bottom and does not
        // scroll.
        canvas.drawRect(left, mColumnHeaderTextHeight + mColumnHeaderTextPadding * 2, left + mIndexHeaderWidth, getHeight(), mIndexBgPaint);

        // draw the index header text
        int previousRowCount = 0;

        // Each header spans getRowCount consecutive rows, stacked in key order. previousRowCount
        // is the number of rows above the current header.
        for (int i = 0, len = mIndexHeaderArray.size(); i < len; i++){

            IndexHeader indexHeader = mIndexHeaderArray.get(i);

            // index header row count
            if(indexHeader == null || indexHeader.getRowCount() <= 0) {
                // Null entries and non-positive spans are skipped without advancing the row count,
                // so the next header starts at the same row.
                continue;
            }

            // Middle of the header's span minus half the text height. For example, a band of 144,
            // offset 0, rows of 100, 4 rows above and a span of 4 give 144 + 400 + 200 = 744 as
            // the span's center.
            float top = mColumnHeaderTextHeight + mColumnHeaderTextPadding * 2 + mCurrentOrigin.y + mIndexHeight * previousRowCount + mIndexHeight * indexHeader.getRowCount() / 2 - mIndexTextHeight / 2;

            // cannot scroll top.
            if (top < getHeight()) {
                // Headers scrolled above the band still pass this test. They are drawn and then
                // covered by the context strip, which is painted later over the top-left corner.
                if(!TextUtils.isEmpty(indexHeader.getHeader())) {
                    if(indexHeader.getHeader().contains("\n")) {
                        String[] str = indexHeader.getHeader().split("\n");
                        // Both header paints are right-aligned, so x is a right edge at the header
                        // text width plus one padding. The first line is moved left by the
                        // absolute difference of the two half widths, and the second line sits
                        // 12sp lower.
                        canvas.drawText(str[0], left + mIndexHeaderTextWidth + mIndexTextPadding - Math.abs(mIndexHeaderDayTextPaint.measureText(str[0]) / 2 - mIndexHeaderWeekTextPaint.measureText(str[1]) / 2), top + mIndexTextHeight / 2, mIndexHeaderDayTextPaint);
                        canvas.drawText(str[1], left + mIndexHeaderTextWidth + mIndexTextPadding, top + mIndexTextHeight / 2 + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()), mIndexHeaderWeekTextPaint);
                    }else {
                        // A single-line header uses the centered index paint at half the text
                        // width plus padding, with its baseline a full text height below top.
                        canvas.drawText(indexHeader.getHeader(), left + mIndexHeaderTextWidth / 2 + mIndexTextPadding, top + mIndexTextHeight, mIndexTextPaint);
                    }
                }
            }

            previousRowCount += indexHeader.getRowCount();

        }

        // draw divider
        drawIndexHeaderDividers(canvas);

    }

    /**
     * draw index header dividers
     * @param canvas
     */
    private void drawIndexHeaderDividers(Canvas canvas){

        int previousRowCount = 0;

        // Four floats per line, start x and y then stop x and y, as Canvas.drawLines expects; one
        // line per header.
        float[] xDividers = new float[mIndexHeaderArray.size() * 4];

        for(int index = 0, len = mIndexHeaderArray.size(); index < len; index++) {

            float top = mColumnHeaderTextHeight + mColumnHeaderTextPadding * 2 + mCurrentOrigin.y + previousRowCount * mIndexHeight;
            // The line sits at the bottom of the header's span. For example, a band of 144, rows
            // of 100, 4 rows above and a span of 4 put it at y 944 when the offset is 0.
            top = top + mIndexHeaderArray.get(index).getRowCount() * mIndexHeight;

            xDividers[index * 4] = 0;
            xDividers[index * 4 + 1] = top;
            xDividers[index * 4 + 2] = mIndexHeaderWidth;
            xDividers[index * 4 + 3] = top;

            previousRowCount += mIndexHeaderArray.get(index).getRowCount();

        }

        canvas.drawLines(xDividers, mRowDividerPaint);

    }

    public void setmCurrentOrigin(PointF mCurrentOrigin) {
        // Keeps the passed object itself, so later scrolling changes the caller's PointF in place.
        // Nothing is redrawn here, and dimensFit clamps the point on the next draw.
        this.mCurrentOrigin = mCurrentOrigin;
    }

    /**
     * draw index (not header)
     * @param canvas
     */
    private void drawIndex(Canvas canvas) {

        // draw all point of index
        if(mIndexArray == null || mIndexArray.size() == 0 ||
                mColumnArray == null || mColumnArray.size() == 0 ||
                mScheduleMap == null || mScheduleMap.size() == 0 ){
            // Neither the header, the index nor their dividers are drawn when data is missing.
            return;
        }

        // draw header
        drawIndexHeader(canvas);

        // draw the index background
        final float left = mIndexHeaderWidth; // index view left
        // The index background runs from the band to the bottom. Because it is painted after the
        // columns, it hides cells that scrolled under it.
        canvas.drawRect(left, mColumnHeaderTextHeight + mColumnHeaderTextPadding * 2, left + mIndexWidth, getHeight(), mIndexBgPaint);

        // draw vertical divider
        if(mIndexHeaderArray != null && mIndexHeaderArray.size() > 0) {
            // The line between the header and index columns is drawn only when headers exist.
            canvas.drawLine(left, mColumnHeaderTextHeight + mColumnHeaderTextPadding * 2, left, getHeight(), mRowDividerPaint);
        }

        // draw the index text
        for (int i = 0, len = mIndexArray.size(); i < len; i++){

            // Row i is centered at the band plus offset plus i rows plus half a row. The text
            // baseline then sits a full text height below this top, putting the label in the row's
            // middle.
            float top = mColumnHeaderTextHeight + mColumnHeaderTextPadding * 2 + mCurrentOrigin.y + mIndexHeight * i +  mIndexHeight / 2 - mIndexTextHeight / 2;

            // cannot scroll top.
            if (top < getHeight()) {
                // A two-line label draws its first line with the 12sp week paint and its second
                // with the 9sp day paint 12sp lower, both centered in the index column.
                if(mIndexArray.get(i).contains("\n")) {
                    String[] str = mIndexArray.get(i).split("\n");
                    canvas.drawText(str[0], left + mIndexTextWidth / 2 + mIndexTextPadding, top + mIndexTextHeight / 2, mColumnHeaderWeekTextPaint);
                    canvas.drawText(str[1], left + mIndexTextWidth / 2 + mIndexTextPadding, top + mIndexTextHeight / 2 + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()), mColumnHeaderDayTextPaint);
                }else {
                    // These three exact labels use the 12sp gray paint; all other single-line
                    // labels use mIndexTextPaint.
                    if("上午".equals(mIndexArray.get(i)) || "下午".equals(mIndexArray.get(i)) || "晚上".equals(mIndexArray.get(i))) {
                        canvas.drawText(mIndexArray.get(i), left + mIndexTextWidth / 2 + mIndexTextPadding, top + mIndexTextHeight, mIndexGrayTextPaint);
                    }else {
                        canvas.drawText(mIndexArray.get(i), left + mIndexTextWidth / 2 + mIndexTextPadding, top + mIndexTextHeight, mIndexTextPaint);
                    }
                }
            }
        }

        // draw index divider
        drawIndexDividers(canvas);

    }

    private void drawIndexDividers(Canvas canvas){

        // One horizontal line at the top of each row across the index column. Row 0's line
        // coincides with the bottom of the top band.
        float[] xDividers = new float[mIndexArray.size() * 4];

        for(int index = 0, len = mIndexArray.size(); index < len; index++) {

            float top = mColumnHeaderTextHeight + mColumnHeaderTextPadding * 2 + mCurrentOrigin.y + mIndexHeight * index;

            xDividers[index * 4] = mIndexHeaderWidth;
            xDividers[index * 4 + 1] = top;
            xDividers[index * 4 + 2] = mIndexHeaderWidth + mIndexWidth;
            xDividers[index * 4 + 3] = top;

        }

        canvas.drawLines(xDividers, mRowDividerPaint);

    }

    /**
     * draw column view (including events)
     * @param canvas
     */
    private void drawColumns(Canvas canvas){

        // draw all point of columns
        if(mIndexArray == null || mIndexArray.size() == 0 ||
                mColumnArray == null || mColumnArray.size() == 0 ||
                mScheduleMap == null || mScheduleMap.size() == 0 ){
            return;
        }

        // [start, end) index
        int leftColumn = (int)-Math.ceil(mCurrentOrigin.x / (mColumnSectionWidth + mColumnDividerWidth));

        // initialization.
        float startPixel = mCurrentOrigin.x + (mColumnSectionWidth + mColumnDividerWidth) * leftColumn + mIndexHeaderWidth + mIndexWidth;

        // clear all event display
        if(mEventRects != null) {
            // Hit-test rectangles are rebuilt from scratch by drawSections on every frame, so taps
            // only match cells drawn in the last frame.
            mEventRects.clear();
        }

        // draw column sections
        drawSections(canvas, leftColumn, startPixel);

        // draw weeks
        drawHeader(canvas, leftColumn, startPixel);

    }

    /**
     * draw event header view
     * @param canvas
     * @param leftColumn
     * @param startPixel
     */
    private void drawHeader(Canvas canvas, int leftColumn, float startPixel){

        int max = mColumnArray.size();

        // After clamping, leftColumn is at least 0, so this exit only happens when the visible
        // count is not positive.
        if(max == 0 || mVisibleColumns + leftColumn <= 0) { // nothing to draw when empty or the origin is out of range
            return;
        }

        // One slot more than the visible count, because a partly scrolled grid shows a partial
        // column at each edge.
        int columnCount = mVisibleColumns + 1;
        float[] columnDividers =  new float[columnCount * 4];
        int index = 0;

        // draw the column header background
        for (int column = leftColumn, len = leftColumn + mVisibleColumns; column <= len; column++, index++){

            canvas.drawRect(startPixel, 0, startPixel + mColumnSectionWidth, mColumnHeaderTextHeight + mColumnHeaderTextPadding * 2, mColumnHeaderBgPaint);

            // Indices past the last column wrap round through the modulo: with 7 columns, slot 7
            // shows column 0's title.
            String columnHeaderName = mColumnArray.get(column % max);

            float columnHeaderTextWidth = mColumnHeaderTextPaint.measureText(columnHeaderName);

            // The width is measured with the main title paint, line break included, before
            // choosing the two-line, one-line or shortened layout.
            if(columnHeaderTextWidth <= mColumnSectionWidth) {
                if(columnHeaderName.contains("\n")) {
                    String[] s = columnHeaderName.split("\n");
                    canvas.drawText(s[0], startPixel + mColumnSectionWidth / 2, (mColumnHeaderTextHeight / 2) + mColumnHeaderTextPadding, mColumnHeaderWeekTextPaint);
                    // COMPLEX_UNIT_PX returns its value unchanged, so the second line sits exactly
                    // 20 px lower at any density.
                    canvas.drawText(s[1], startPixel + mColumnSectionWidth / 2, (mColumnHeaderTextHeight) + mColumnHeaderTextPadding + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 20, getResources().getDisplayMetrics()), mColumnHeaderDayTextPaint);
                }else {
                    canvas.drawText(columnHeaderName, startPixel + mColumnSectionWidth / 2, (mColumnHeaderTextHeight) + mColumnHeaderTextPadding, mColumnHeaderTextPaint);
                }
            }else {
                // A title that is too wide passes through ScheduleUtils.dynamicTextByWidth with
                // the section width and the smaller paint. Its baseline is raised by half the
                // height difference between the two paints.
                columnHeaderName = ScheduleUtils.dynamicTextByWidth(columnHeaderName, mColumnSectionWidth, mColumnHeaderTextSecondaryPaint);
                canvas.drawText(columnHeaderName, startPixel + mColumnSectionWidth / 2, (mColumnHeaderTextHeight) + mColumnHeaderTextPadding - ((mColumnHeaderTextHeight - mColumnHeaderTextSecondaryHeight) / 2), mColumnHeaderTextSecondaryPaint);
            }

            // add column
            addColumnDividers(index, columnDividers, startPixel, 0);

            // Moves on by one section plus its divider, the same stride used by drawColumns and by
            // the column snap.
            startPixel += mColumnSectionWidth + mColumnDividerWidth;

        }

        // draw column divider
        canvas.drawLines(columnDividers, mRowDividerPaint);

        // draw line transverse
        canvas.drawLine(mIndexHeaderWidth + mIndexWidth, mColumnHeaderTextHeight + mColumnHeaderTextPadding * 2, getWidth(), mColumnHeaderTextHeight + mColumnHeaderTextPadding * 2, mRowDividerPaint);

    }

    /**
     * add column dividers
     * @param index
     * @param columnDividers
     * @param startX
     * @param startY
     */
    private void addColumnDividers(int index, float[] columnDividers, float startX, float startY){
        // The line sits at the section's left edge and runs from startY down through the whole
        // band, title height plus both paddings.
        columnDividers[index * 4] = startX;
        columnDividers[index * 4 + 1] = startY;
        columnDividers[index * 4 + 2] = startX;
        columnDividers[index * 4 + 3] = mColumnHeaderTextHeight + startY + mColumnHeaderTextPadding * 2;
    }

    public void setColumnSectionTextPadding(float columnSectionTextPadding) {
        // No redraw is requested; the new padding applies to cell text baselines on the next draw.
        this.mColumnSectionTextPadding = columnSectionTextPadding;
    }

    /**
     * draw event viewS
     * @param canvas
     * @param leftColumn
     * @param startPixel
     */
    private void drawSections(Canvas canvas, int leftColumn, float startPixel){

        float[] rowDividers, columnDividers;

        // Number of rows that fit below the band, rounded down, plus one for a partial row. For
        // example, height 1200, band 144 and rows of 100 give 1056 / 100 = 10.56, so 10 + 1 = 11,
        // and times 4 slots for three visible columns that makes 44.
        int lineCount = (int)((getHeight() - mColumnHeaderTextHeight - mColumnHeaderTextPadding * 2) / mIndexHeight) + 1;

        lineCount = lineCount * (mVisibleColumns + 1);

        rowDividers = new float[lineCount * 4];
        // Both arrays are shared by all columns of this frame and are refilled from slot 0 by each
        // drawSectionDividers call.
        columnDividers = new float[(mVisibleColumns + lineCount + 1) * 4];
        // Cleared here and refilled in the loop below; drawSectionBorders reads it at the end of
        // onDraw.
        mSectionBorderRects.clear();

        // draw the event background
        for (int column = leftColumn, len = leftColumn + mVisibleColumns; column <= len; column++){

            // A section lying more than one width left of the screen is moved to start at x 0.
            final float left = startPixel < -mColumnSectionWidth ? 0 : startPixel;

            for (int i = 0, rowCount = mIndexArray.size(); i < rowCount; i++){

                float top = mColumnHeaderTextHeight + mColumnHeaderTextPadding * 2 + mCurrentOrigin.y + mIndexHeight * i;

                // cannot scroll top.
                if (top < getHeight()) {

                    // The key combines row i with the absolute column. The same key finds the
                    // event in mScheduleMap and is handed to EventClickListener on a tap.
                    String key = ScheduleUtils.generateKey(i, column);

                    ScheduleEvent event = mScheduleMap.get(key);

                    if(event != null) {

                        // store event display
                        mEventRects.add(new ScheduleEventRect(key, event, new RectF(left, top, left + mColumnSectionWidth, top + mIndexHeight)));

                        switch (event.status) {
                            case IDLE:
                                // draw section bg
                                canvas.drawRect(left, top, left + mColumnSectionWidth, top + mIndexHeight, mColumnSectionIdleBgPaint);

                                // An idle text with "_" is split into a main part and a
                                // struck-through secondary part. The main part uses the idle paint
                                // when it equals the one fixed label, and the orange paint
                                // otherwise.
                                if(event.display.contains("_")) {
                                    String[] s = event.display.split("_");
                                    // Measured with the small strike paint although the main part
                                    // is drawn larger. This local also shadows the screen-width
                                    // field inside this block.
                                    float width = mColumnSectionIdleColorStrikeTextPaint.measureText(s[0]);
                                    if("免费".equals(s[0])) {
                                        // draw section text half
                                        canvas.drawText(s[0], left + mColumnSectionWidth / 2, top + mIndexTextHeight + mColumnSectionTextPadding, mColumnSectionIdleTextPaint);
                                    }else {
                                        canvas.drawText(s[0], left + mColumnSectionWidth / 2, top + mIndexTextHeight + mColumnSectionTextPadding, mColumnSectionIdleOrangeColorStrikeTextPaint);
                                    }
                                    // draw section text secondary
                                    float strikeStartX = left + mColumnSectionWidth / 2 + width + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 30, getResources().getDisplayMetrics());

                                    canvas.drawText(s[1], strikeStartX, top + mIndexTextHeight + mColumnSectionTextPadding, mColumnSectionIdleColorStrikeTextPaint);
                                }else {
                                    // draw section text half
                                    canvas.drawText(event.display, left + mColumnSectionWidth / 2, top + mIndexTextHeight + mColumnSectionTextPadding, mColumnSectionIdleTextPaint);
                                }

                                break;
                            case ACTIVE:
                                // draw section bg
                                canvas.drawRect(left, top, left + mColumnSectionWidth, top + mIndexHeight, mColumnSectionActiveBgPaint);
                                // draw section text
                                if(event.display.contains("_")) {
                                    // Active cells show only the text before the first "_".
                                    canvas.drawText(event.display.split("_")[0], left + mColumnSectionWidth / 2, top + mIndexTextHeight + mColumnSectionTextPadding, mColumnSectionActiveTextPaint);
                                }else {
                                    canvas.drawText(event.display, left + mColumnSectionWidth / 2, top + mIndexTextHeight + mColumnSectionTextPadding, mColumnSectionActiveTextPaint);
                                }
                                break;
                            case DISABLE:
                                // draw section bg
                                canvas.drawRect(left, top, left + mColumnSectionWidth, top + mIndexHeight, mColumnSectionDisableBgPaint);
                                // draw section text
                                canvas.drawText(event.display, left + mColumnSectionWidth / 2, top + mIndexTextHeight + mColumnSectionTextPadding, mColumnSectionDisableTextPaint);
                                break;
                            case CONFLICT:
                                // draw section bg
                                canvas.drawRect(left, top, left + mColumnSectionWidth, top + mIndexHeight, mColumnSectionConflictBgPaint);
                                // draw section text
                                canvas.drawText(event.display, left + mColumnSectionWidth / 2, top + mIndexTextHeight + mColumnSectionTextPadding, mColumnSectionConflictTextPaint);

                                // no border is drawn when it has the same color as the divider
                                if(mDividerColor != mColumnSectionConflictBorderColor){
                                    // The border spans row i and reaches one divider height past
                                    // the section's right edge. On the last row its bottom is
                                    // raised by one divider height so it stays inside the grid.
                                    mSectionBorderRects.add(new RectF(left, mColumnHeaderTextHeight + mColumnHeaderTextPadding * 2 + mCurrentOrigin.y + mIndexHeight * i, left + mColumnSectionWidth + mRowDividerHeight,
                                            mColumnHeaderTextHeight + mColumnHeaderTextPadding * 2 + mCurrentOrigin.y + mIndexHeight * (i + 1) - ((i == rowCount - 1) ? mRowDividerHeight : 0)));
                                }
                                break;
                        }

                    }else {
                        // draw empty view
                        if(!TextUtils.isEmpty(mEmptyDisplay)) {
                            // draw section bg
                            canvas.drawRect(left, top, left + mColumnSectionWidth, top + mIndexHeight, mColumnSectionDisableBgPaint);
                            // draw section text
                            canvas.drawText(mEmptyDisplay, left + mColumnSectionWidth / 2, top + mIndexTextHeight + mColumnSectionTextPadding, mColumnSectionDisableTextPaint);
                        }
                    }

                }

            }

            // draw divider
            drawSectionDividers(canvas, rowDividers, columnDividers, startPixel);

            // Same stride as drawHeader, so section and title slots line up.
            startPixel += mColumnSectionWidth + mColumnDividerWidth;

        }

    }

    /**
     * draw grid dividers, transverse divider and vertical divider; (grid view、column)
     * @param canvas
     * @param startPixel
     */
    private void drawSectionDividers(Canvas canvas, float[] rowDividers, float[] columnDividers, float startPixel){

        // Row lines start no further left than the index edge, so they never cross the fixed
        // columns.
        float start = (startPixel < mIndexHeaderWidth + mIndexWidth)? (mIndexHeaderWidth + mIndexWidth) : startPixel;
        // i counts the row lines and j the vertical segments written in this call.
        int i = 0, j = 0;
        for(int index = 0, len = mIndexArray.size(); index < len; index++){

            float top = mColumnHeaderTextHeight + mColumnHeaderTextPadding * 2 + mCurrentOrigin.y + mIndexHeight * index;

            // The first row's top line is skipped because drawHeader's horizontal line already
            // marks it. A line is added only when the row is below the band minus one divider,
            // above the view bottom, and the section reaches past the index edge.
            if(index > 0 && top > (mColumnHeaderTextHeight + mColumnHeaderTextPadding * 2 - mRowDividerHeight) && top < getHeight() && mColumnSectionWidth + startPixel - start > 0){
                rowDividers[i * 4] = start;
                rowDividers[i * 4 + 1] = top;
                rowDividers[i * 4 + 2] = mColumnSectionWidth + startPixel;
                rowDividers[i * 4 + 3] = top;
                // ++ append divider
                i ++;
            }

            // A vertical segment is added for each row whose bottom lies below the band and whose
            // top is above the view bottom. It runs the full row height at the section's left
            // edge.
            if(top > ((mColumnHeaderTextHeight + mColumnHeaderTextPadding * 2 - mRowDividerHeight) - mIndexHeight) && top < getHeight()){
                columnDividers[j * 4] = startPixel;
                columnDividers[j * 4 + 1] = top;
                columnDividers[j * 4 + 2] = startPixel;
                columnDividers[j * 4 + 3] = top + mIndexHeight;
                j ++;
            }
        }

        // Slots not written in this call keep earlier columns' lines or zeros, and they are drawn
        // too.
        canvas.drawLines(rowDividers, mRowDividerPaint);
        canvas.drawLines(columnDividers, mRowDividerPaint);

    }

    /**
     * Handling event overlap.
     * @param canvas
     */
    private void drawSectionBorders(Canvas canvas){

        if(mIndexArray == null || mIndexArray.size() == 0 ||
                mColumnArray == null || mColumnArray.size() == 0 ||
                mScheduleMap == null || mScheduleMap.size() == 0 ||
                mSectionBorderRects == null || mSectionBorderRects.size() == 0){
            return;
        }

        // A new paint is built on each call, with the column divider width as its stroke and the
        // conflict border color.
        Paint mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mColumnDividerWidth);
        mBorderPaint.setColor(mColumnSectionConflictBorderColor);

        for (RectF rect : mSectionBorderRects) {
            if(rect != null){
                // hide the left
                if(rect.right > mIndexHeaderWidth + mIndexWidth && !(rect.bottom < mColumnHeaderTextHeight + mColumnHeaderTextPadding * 2)){
                    float left = rect.left < mIndexHeaderWidth + mIndexWidth? mIndexHeaderWidth + mIndexWidth : rect.left;
                    float top = rect.top < mColumnHeaderTextHeight + mColumnHeaderTextPadding * 2 ? mColumnHeaderTextHeight + mColumnHeaderTextPadding * 2: rect.top;
                    float right = rect.right;
                    float bottom = rect.bottom;
                    // left line, shared with the index edge when hidden
                    if(Math.ceil(rect.left) >= mIndexHeaderWidth + mIndexWidth) { // if Math.ceil is false not draw left line.
                        canvas.drawLine(left, bottom, left, top, mBorderPaint);
                    }
                    // hide the top
                    if(rect.top >= mColumnHeaderTextHeight + mColumnHeaderTextPadding * 2){
                        canvas.drawLine(left, top, right, top, mBorderPaint);
                    }
                    // right line, shared with the index edge when hidden
                    if(Math.floor(right) > mIndexHeaderWidth + mIndexWidth) { // if Math.floor is false not draw right line.
                        canvas.drawLine(right, top, right, bottom, mBorderPaint);
                    }
                    // The bottom line is always drawn, even when it lies below the view.
                    canvas.drawLine(right, bottom, left, bottom, mBorderPaint);
                }
            }
        }

    }

    /**
     * draw contextRect range { conflict and exclusive }
     * @param canvas
     */
    private void drawContextRect(Canvas canvas){

        if(mIndexArray == null || mIndexArray.size() == 0 ||
                mColumnArray == null || mColumnArray.size() == 0 ||
                mScheduleMap == null || mScheduleMap.size() == 0 ) {
            return;
        }

        // a context containing "_" only covers the index header and index, otherwise the screen width
        int contextWidth;

        // A context containing "_" makes the strip cover only the header and index columns, for
        // example 160 px. Otherwise it spans the full screen width, not the view width.
        if(mContextDisplay != null && mContextDisplay.contains("_")) {
            contextWidth = (int) (mIndexHeaderWidth + mIndexWidth);
        }else {
            contextWidth = getResources().getDisplayMetrics().widthPixels;
        }

        if(!TextUtils.isEmpty(mContextDisplay)) {
            // The "_" markers are removed from the stored text after the width is chosen.
            // dimensFit reloads the text every frame, so the next frame sees the marker again.
            mContextDisplay = mContextDisplay.replace("_", "");

            // draw context bg
            canvas.drawRect(0, 0, contextWidth, mColumnHeaderTextHeight + mColumnHeaderTextPadding * 2, mColumnHeaderBgPaint);
            // draw context str
            canvas.drawText(mContextDisplay, contextWidth / 2, mColumnHeaderTextHeight + mColumnHeaderTextPadding, mContextTextPaint);

            // draw divider
            // divider points
            float[] xLine = {
                    // y值代表了轴高度
                    0, mColumnHeaderTextHeight + mColumnHeaderTextPadding * 2, // start point（x, y)
                    contextWidth, mColumnHeaderTextHeight + mColumnHeaderTextPadding * 2 // end point（x, y）
            };

            float[] yLine = {
                    // x值代表了轴起点，x轴宽度值
                    contextWidth, 0, // start point（x, y)
                    contextWidth, getHeight() // end point（x, y）
            };

            // One line is drawn under the strip and one vertical line at its right edge down the
            // full view height.
            canvas.drawLines(xLine, mRowDividerPaint);
            canvas.drawLines(yLine, mRowDividerPaint);
        }else {
            // Without context text the band height and padding become 0. From the next frame on,
            // the titles and top band vanish and rows start at y 0, and no method of this class
            // sets these values back. This frame's columns and index were already drawn with the
            // old values.
            mColumnHeaderTextHeight = 0;
            mColumnHeaderTextPadding = 0;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Detector callbacks, onFling included, run inside this call. For a fling's ACTION_UP, the
        // fling direction is therefore already set when the check below runs.
        boolean val = this.mGestureDetector.onTouchEvent(event);

        // A plain release after a drag: horizontal drags snap to the nearest column and vertical
        // drags just end. After a fling, the snap is left to computeScroll.
        if (event.getAction() == MotionEvent.ACTION_UP && mCurrentFlingDirection == Direction.NONE) {
            if (mCurrentScrollDirection == Direction.HORIZONTAL) {
                goToNearestOrigin();
            }
            mCurrentScrollDirection = Direction.NONE;
        }

        return val;
    }

    private void goToNearestOrigin() {

        // Finds the nearest column boundary. With a 306.67 px stride, offset -500 gives -1.63,
        // rounded to -2, leaving -500 + 613.33 = 113 after truncation, so the scroll moves by -113
        // to -613. Offset -400 gives -1, leaving -93, so it moves by +93 to -307.
        float leftColumn = Math.round(mCurrentOrigin.x / (mColumnSectionWidth + mColumnDividerWidth));

        // offset x distance
        int nearestOrigin = (int) (mCurrentOrigin.x - (mColumnSectionWidth + mColumnDividerWidth) * leftColumn);

        if(nearestOrigin != 0){
            mScroller.forceFinished(true);
            // A 50 ms animation that changes only x. Truncation to int can leave the result up to
            // a pixel off the exact boundary.
            mScroller.startScroll((int) mCurrentOrigin.x, (int) mCurrentOrigin.y, -nearestOrigin, 0, 50);
            ViewCompat.postInvalidateOnAnimation(ScheduleView.this);
        }

        // Clearing the fling direction keeps computeScroll from starting another snap when this
        // one finishes.
        mCurrentScrollDirection = mCurrentFlingDirection = Direction.NONE;

    }

    @Override
    public void computeScroll() {

        super.computeScroll();

        // Once a fling has finished, a snap follows. This also happens after vertical flings,
        // where x moves only if it is off a boundary.
        if(mScroller.isFinished()){
            if(mCurrentFlingDirection != Direction.NONE){
                goToNearestOrigin();
            }
        }else{
            // Copies the scroller position into the origin, which dimensFit clamps on the next
            // draw, and asks for another frame until the scroller stops.
            if (mScroller.computeScrollOffset()) {
                mCurrentOrigin.y = mScroller.getCurrY(); // vertical scroll
                mCurrentOrigin.x = mScroller.getCurrX(); // transverse scroll
                ViewCompat.postInvalidateOnAnimation(ScheduleView.this);
            }
        }

    }

    /**
     * Its callbacks read and write mCurrentOrigin and the two direction flags, which onTouchEvent
     * and computeScroll also use.
     */
    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Every touch down snaps to the nearest column and resets both direction flags, so a
            // new gesture can lock its own axis. Returning true keeps the detector receiving the
            // rest of the gesture.
            goToNearestOrigin();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Taps count only right of mIndexWidth, with the header column width not added, and
            // below the band.
            if (mEventClickListener != null && mEventRects != null && e.getX() > mIndexWidth && e.getY() > mColumnHeaderTextHeight + mColumnHeaderTextPadding * 2) {
                for (ScheduleEventRect scheduleEventRect : mEventRects) {
                    RectF rectF = scheduleEventRect.rectF;
                    // The comparisons are strict, so a tap exactly on a cell edge matches neither
                    // neighbor. The first matching rectangle wins.
                    if (rectF != null && e.getX() > rectF.left && e.getX() < rectF.right && e.getY() > rectF.top && e.getY() < rectF.bottom) {
                        mEventClickListener.onEventClick(scheduleEventRect.key, scheduleEventRect.event);
                        playSoundEffect(SoundEffectConstants.CLICK);
                        return true;
                    }
                }
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // The axis is fixed by the first scroll event: the larger absolute movement wins, and
            // a tie picks vertical.
            if (mCurrentScrollDirection == Direction.NONE) {
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    mCurrentScrollDirection = Direction.HORIZONTAL;
                } else {
                    mCurrentScrollDirection = Direction.VERTICAL;
                }
            }

            switch (mCurrentScrollDirection){
                case NONE: break;
                // distanceX is the previous finger x minus the current one. A 40 px drag to the
                // left gives 40 and moves the origin 30 px further negative, revealing later
                // columns; limits are applied by dimensFit on redraw.
                case HORIZONTAL:
                    // 横向滚动
                    mCurrentOrigin.x -= distanceX * mXScrollingSpeed;
                    ViewCompat.postInvalidateOnAnimation(ScheduleView.this);
                    break;
                case VERTICAL:
                    // 纵向滚动
                    mCurrentOrigin.y -= distanceY * mYScrollingSpeed;
                    ViewCompat.postInvalidateOnAnimation(ScheduleView.this);
                    break;
            }

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // stop all the animation.
            mScroller.forceFinished(true);
            // A fling follows the locked scroll axis. A fling with no prior scroll only redraws.
            mCurrentFlingDirection = mCurrentScrollDirection;
            // Lowest origin y either fling may reach: the grid's full height scrolled up to the
            // view's bottom edge.
            int minY = (int) -(mIndexHeight * (mIndexArray == null ? 0 : mIndexArray.size()) + mColumnHeaderTextHeight + mColumnHeaderTextPadding * 2 + mIndexTextHeight / 2 - getHeight());

            // For example, 20 rows of 100, a band of 144, text height 30 and a view of 1200 give
            // minY = -(2000 + 144 + 15 - 1200) = -959. This is slightly below dimensFit's -944,
            // which clamps the offset on draw.
            switch (mCurrentFlingDirection){
                case NONE: break;
                case HORIZONTAL:
                    // 横向滚动
                    mScroller.fling((int) mCurrentOrigin.x, (int) mCurrentOrigin.y,(int) (velocityX * mXScrollingSpeed), 0, Integer.MIN_VALUE, Integer.MAX_VALUE, minY, 0);
                    // The finger moved left. The threshold is the screen width minus a quarter of
                    // the fixed columns' width: with 1080 and 160 it is 1040, so an offset of
                    // -1226 passes. The callback replaces the fling, and no redraw is posted.
                    if(mOnHorizontalRightScrollListener != null && e2.getX() < e1.getX()){ // scroll right
                        if(-mCurrentOrigin.x > width - (mIndexHeaderWidth + mIndexWidth) / 4){ // onScrollListener
                            mOnHorizontalRightScrollListener.onHorizontalRightScrollListener();
                            mScroller.abortAnimation(); // stop invoke
                            return true;
                        }
                    }
                    if(mOnHorizontalLeftScrollListener != null && e2.getX() > e1.getX()){ // scroll left
                        // The finger moved right while the grid already shows its first column.
                        if(mCurrentOrigin.x >= 0){ // onScrollListener
                            mOnHorizontalLeftScrollListener.onHorizontalLeftScrollListener();
                            mScroller.abortAnimation(); // stop invoke
                            return true;
                        }
                    }
                    break;
                case VERTICAL:
                    // 纵向滚动
                    mScroller.fling((int) mCurrentOrigin.x, (int) mCurrentOrigin.y, 0, (int) (velocityY * mYScrollingSpeed), Integer.MIN_VALUE, Integer.MAX_VALUE, minY, 0);
                    // The finger moved up, and the scroller reported an overscroll for the fling
                    // just started.
                    if(mOnScrollListener != null && e2.getY() < e1.getY() && mScroller.isOverScrolled()){ // onScrollListener
                        mOnScrollListener.onScrollListener();
                        mScroller.abortAnimation(); // stop invoke
                        return true;
                    }
                    break;
            }

            // Posting a frame starts the computeScroll loop that moves the origin along the fling.
            ViewCompat.postInvalidateOnAnimation(ScheduleView.this);

            return true;

        }

    };

    /**
     * to set a custom view loader interface.
     * @param scheduleLoader
     */
    public void setScheduleLoader(IScheduleLoader scheduleLoader) {
        // dimensFit pulls every data source from this loader on each draw; setting it does not
        // request a redraw.
        this.mScheduleLoader = scheduleLoader;
    }

    public void setEventClickListener(EventClickListener eventClickListener) {
        this.mEventClickListener = eventClickListener;
    }

    public void setOnScrollListener(ScrollListener onScrollListener) {
        this.mOnScrollListener = onScrollListener;
    }

    public void setOnHorizontalRightScrollListener(HorizontalRightScrollListener horizontalRightScrollListener) {
        this.mOnHorizontalRightScrollListener = horizontalRightScrollListener;
    }

    public void setOnHorizontalLeftScrollListener(HorizontalLeftScrollListener horizontalLeftScrollListener) {
        this.mOnHorizontalLeftScrollListener = horizontalLeftScrollListener;
    }

    public void setScheduleType(Type type){
        switch (type){
            case AUTO: // auto scale
                // 0 makes dimensFit choose a count again on the next draw.
                mVisibleColumns = 0;
                break;
            case ONE: // days
                mVisibleColumns = 1;
                break;
            case TWO:
                mVisibleColumns = 2;
                break;
            case THREE:
                mVisibleColumns = 3;
                break;
            case WEEK:
                mVisibleColumns = 7;
                break;
        }
        // The offset goes back to the top-left, so the new column width cannot leave it in the
        // middle of a column.
        mCurrentOrigin.x = 0;
        mCurrentOrigin.y = 0;
        invalidate(); // call dimensFit
    }

    public void notifyDataChanged(){
        // invalidate leads to onDraw, whose dimensFit reloads everything from the loader.
        invalidate(); // call dimensFit
    }

    public void setEmptyDisplay(String empty) {
        // No redraw is requested. A null or empty value turns off painting of empty cells.
        this.mEmptyDisplay = empty;
    }

    @Override
    public void scrollTo(int row, int column) {
        // Overrides View.scrollTo with row and column meanings, where positive values count from
        // 1. For example, row 5 becomes 4 and gives y -400 with 100 px rows, while 0 and negative
        // values stay as they are. x uses the section width from the last dimensFit, and both
        // values are clamped on the next draw.
        row = row > 0? row - 1 : row;
        column = column > 0? column - 1 : column;
        mCurrentOrigin.x = -column * (mColumnSectionWidth + mColumnDividerWidth);
        mCurrentOrigin.y = -row * mIndexHeight;
        ViewCompat.postInvalidateOnAnimation(ScheduleView.this);
    }

}
