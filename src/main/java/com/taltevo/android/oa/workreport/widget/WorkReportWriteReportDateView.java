/*
 * Shows the date or period of a work report being written, with a "previous" and a "current"
 * toggle whose labels depend on the report type: day, week or month. Changes of type, toggle or
 * status all call updateWorkReportTime. It rebuilds the date text from mTodayTime and the toggle
 * state, and as a side effect stores the period's time in mSelectedTime. The selected flags of the
 * two toggles are the only record of which period is chosen; getStatus and setStatus map them to 1
 * for previous and 0 for current. setSelectedTime replaces the reference day, hides both toggles
 * and forces the current period, for showing a fixed date.
 */
package com.taltevo.android.oa.workreport.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.rest.workReport.WorkReportType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WorkReportWriteReportDateView extends FrameLayout implements View.OnClickListener{

    private static final String TAG = WorkReportWriteReportDateView.class.getSimpleName();

    private TextView mTvWorkReportWriteReportDateTime;
    private TextView mTvWorkReportWriteReportDatePre;
    private TextView mTvWorkReportWriteReportDateNow;

    /**
     * Reference instant that each period is computed from; defaults to construction time and is
     * replaced only by setSelectedTime.
     */
    private long mTodayTime = System.currentTimeMillis();
    /**
     * Raw type code; a code that fromCode maps to null is treated as DAY.
     */
    private Byte mReportType;
    /**
     * Overwritten on every text rebuild; the constructor's setReportType call sets it before any
     * caller can read it.
     */
    private long mSelectedTime = System.currentTimeMillis();

    /**
     * Shared static formatters; SimpleDateFormat is not thread-safe, so they are meant for use
     * from a single thread such as the UI thread.
     */
    private static final SimpleDateFormat MMDD = new SimpleDateFormat("MM月dd日");
    private static final SimpleDateFormat YYYYMM = new SimpleDateFormat("yyyy年MM月");
    private static final int DAY_TIME = 24*60*60*1000;

    public WorkReportWriteReportDateView(Context context) {
        this(context, null);
    }

    public WorkReportWriteReportDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkReportWriteReportDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with a null parent drops the layout root's own layout params; the tree is then
        // added as this FrameLayout's child, which findViewById below searches.
        addView(LayoutInflater.from(context).inflate(R.layout.view_workreport_write_report_date, null));
        mTvWorkReportWriteReportDateTime = (TextView) findViewById(R.id.tv_workreport_write_report_date_time);

        mTvWorkReportWriteReportDatePre = (TextView) findViewById(R.id.tv_workreport_write_report_date_pre);
        mTvWorkReportWriteReportDatePre.setSelected(false);
        mTvWorkReportWriteReportDatePre.setOnClickListener(this);

        mTvWorkReportWriteReportDateNow = (TextView) findViewById(R.id.tv_workreport_write_report_date_now);
        // The current period is the initial choice, matching getStatus returning 0.
        mTvWorkReportWriteReportDateNow.setSelected(true);
        mTvWorkReportWriteReportDateNow.setOnClickListener(this);

        // Defaults to DAY, which also fills the date text and mSelectedTime.
        setReportType(WorkReportType.DAY.getCode());
    }


    public void setReportType(Byte reportType){
        this.mReportType = reportType;
        WorkReportType workReportType = WorkReportType.fromCode(mReportType);
        if(workReportType == null){
            workReportType = WorkReportType.DAY;
        }
        // The default branch leaves the labels unchanged.
        switch (workReportType){
            case DAY:
                mTvWorkReportWriteReportDatePre.setText("昨日");
                mTvWorkReportWriteReportDateNow.setText("今日");
                break;
            case WEEK:
                mTvWorkReportWriteReportDatePre.setText("上周");
                mTvWorkReportWriteReportDateNow.setText("本周");
                break;
            case MONTH:
                mTvWorkReportWriteReportDatePre.setText("上月");
                mTvWorkReportWriteReportDateNow.setText("本月");
                break;
            default:
                break;
        }
        updateWorkReportTime();
    }

    private void updateWorkReportTime(){
        mTvWorkReportWriteReportDateTime.setText(createWorkReportTime());
    }

    private String createWorkReportTime(){
        WorkReportType workReportType = WorkReportType.fromCode(mReportType);
        if(workReportType == null){
            workReportType = WorkReportType.DAY;
        }
        StringBuffer sb = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        // Each rebuild starts again from mTodayTime, so toggling between previous and current
        // never piles up shifts.
        calendar.setTimeInMillis(mTodayTime);

        switch (workReportType){
            case DAY:
                if(!mTvWorkReportWriteReportDateNow.isSelected()){
                    // Example: mTodayTime on 13 March with "previous" selected gives 12 March,
                    // shown as "03月12日" followed by that day's weekday name.
                    calendar.add(Calendar.DATE, -1);
                }
                mSelectedTime = calendar.getTimeInMillis();
                sb.append(MMDD.format(calendar.getTime())).append(" ").append(getWeekOfDate(calendar.getTime()));
                break;
            case WEEK:
                if(!mTvWorkReportWriteReportDateNow.isSelected()){
                    // Subtracting one WEEK_OF_MONTH moves back seven days, crossing month
                    // boundaries as needed.
                    calendar.add(Calendar.WEEK_OF_MONTH, -1);
                }

                // 2 is Calendar.MONDAY. The week used runs from Monday to Sunday, whatever the
                // default locale's first day of week. Hours, minutes and seconds are zeroed.
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                // Example: Wednesday 13 March 2024 at 15:30 becomes Monday 11 March at 00:00:00;
                // milliseconds are not zeroed, and this Monday is the stored mSelectedTime.
                calendar.set(Calendar.DAY_OF_WEEK, 2);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                mSelectedTime = calendar.getTimeInMillis();
                sb.append(MMDD.format(calendar.getTime()));

                sb.append("～");
                // Sunday, six days after Monday, ends the range, so the text reads
                // "03月11日～03月17日".
                calendar.add(Calendar.DATE, 6);
                sb.append(MMDD.format(calendar.getTime()));
                break;
            case MONTH:

                if(!mTvWorkReportWriteReportDateNow.isSelected()){
                    // The day of month is kept and clamped, so 31 March 2024 with "previous"
                    // becomes 29 February 2024, shown as "2024年02月", and that instant is stored.
                    calendar.add(Calendar.MONTH, -1);
                }
                mSelectedTime = calendar.getTimeInMillis();
                sb.append(YYYYMM.format(calendar.getTime()));
                break;
            default:
                mSelectedTime = calendar.getTimeInMillis();
                break;
        }
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id){
            case R.id.tv_workreport_write_report_date_pre:
                // The flags are set before the rebuild because createWorkReportTime reads the
                // current toggle's selected state.
                mTvWorkReportWriteReportDatePre.setSelected(true);
                mTvWorkReportWriteReportDateNow.setSelected(false);
                updateWorkReportTime();
                break;
            case R.id.tv_workreport_write_report_date_now:
                mTvWorkReportWriteReportDatePre.setSelected(false);
                mTvWorkReportWriteReportDateNow.setSelected(true);
                updateWorkReportTime();
                break;
        }
    }

    /**
     * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); subtracting 1 gives an index 0 to 6 into
     * the array, which starts with Sunday.
     */
    public static String getWeekOfDate(Date date) {
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return weekDays[w];
    }

    public long getSelectedTime() {
        return mSelectedTime;
    }

    /**
     * The argument replaces the reference day, not mSelectedTime directly; getSelectedTime returns
     * the derived value, so for WEEK it is that week's Monday at midnight.
     */
    public void setSelectedTime(long selectedTime) {
        //设置当前时间为需要的时间值！
        this.mTodayTime = selectedTime;
        // Hiding the toggles keeps the user from switching away from the fixed date.
        setEditable(false);
        setStatus((byte) 0);
    }

    public void setEditable(boolean editable){
        if(editable){
            mTvWorkReportWriteReportDatePre.setVisibility(View.VISIBLE);
            mTvWorkReportWriteReportDateNow.setVisibility(View.VISIBLE);
        }else{
            mTvWorkReportWriteReportDatePre.setVisibility(View.GONE);
            mTvWorkReportWriteReportDateNow.setVisibility(View.GONE);
        }
    }

    public byte getStatus(){
        // Returns 1 when "previous" is selected and 0 otherwise, the same codes setStatus accepts.
        return mTvWorkReportWriteReportDatePre.isSelected() ? (byte)1 : 0;
    }

    public void setStatus(byte status){
        // Only 0 selects the current period; any other value selects the previous one.
        if(status == 0){
            mTvWorkReportWriteReportDateNow.setSelected(true);
            mTvWorkReportWriteReportDatePre.setSelected(false);
        }else{
            mTvWorkReportWriteReportDateNow.setSelected(false);
            mTvWorkReportWriteReportDatePre.setSelected(true);
        }
        updateWorkReportTime();
    }
}
