/*
 * Draws the manager's visible range as rows of seven day cells under a title and a weekday header.
 * init makes this view the manager's change listener, so each selection, page turn or view toggle
 * redraws through populateLayout. Taps go through select, where the manager can reject dates
 * outside its range before the select listener hears of them. Touch handling splits vertical drags
 * from cell taps. The select listener must be set before init to receive the initial day.
 */
package com.wx.elekta.mydate.imview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wx.elekta.R;
import com.wx.elekta.mydate.manager.CalendarManager;
import com.wx.elekta.mydate.utils.db.MyDateDBDao;

import org.joda.time.LocalDate;
import org.json.JSONObject;

/**
 * 作用 :可在周和月之间切换的日历
 * Shows the week or month of CalendarManager; each day has its number, the 休/班 label from
 * setArrayData, and a dot when MyDateDBDao holds the date (yyyy-MM-dd). Today has blue text, the
 * selected day a blue background. A vertical drag (up in month view, down in week view) calls
 * OnTonchCalendarListener; the caller toggles the manager.
 */
public class CollapseCalendarView extends LinearLayout {

    public interface OnDateSelect {
        void onDateSelected(LocalDate date);
    }

    public interface OnTitleClickListener {
        void onTitleClick();
    }

    public interface OnTonchCalendarListener {
        void onTonchCalendar();
    }

    private CalendarManager mManager;
    private TextView mTitle;
    private LinearLayout mDays;
    private MyDateDBDao mDao;
    private JSONObject mArrayData;
    private OnDateSelect mDateSelectListener;
    private OnTitleClickListener mTitleClickListener;
    private OnTonchCalendarListener mTonchListener;
    /**
     * System touch slop in pixels; movements shorter than this count as taps.
     */
    private final int mTouchSlop;
    /**
     * Set in both touch handlers: a down that a day cell takes is seen only by
     * onInterceptTouchEvent, and one that no child takes reaches onTouchEvent.
     */
    private float mDownY;

    public CollapseCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.calendar_layout, this);
        mTitle = (TextView) findViewById(R.id.calendar_title);
        mDays = (LinearLayout) findViewById(R.id.calendar_days);
        mTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTitleClickListener != null) {
                    mTitleClickListener.onTitleClick();
                }
            }
        });
        // 星期标题：日一二三四五六
        LinearLayout weekdays = (LinearLayout) findViewById(R.id.calendar_weekdays);
        // Each name gets weight 1, so the columns split the width evenly; the array order must
        // start on Sunday to line up with CalendarManager.weekStart.
        for (String name : getResources().getStringArray(R.array.calendar_weekdays)) {
            TextView tv = new TextView(context);
            tv.setText(name);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(0xFF9B9B9B);
            weekdays.addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Queried once for each bound day to decide its dot.
        mDao = new MyDateDBDao(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 隐藏日历自己的月份标题
     */
    public void hideHeader() {
        mTitle.setVisibility(GONE);
    }

    public void setDateSelectListener(OnDateSelect listener) {
        mDateSelectListener = listener;
    }

    public void setTitleClickListener(OnTitleClickListener listener) {
        mTitleClickListener = listener;
    }

    public void setOnTonchCalendarListener(OnTonchCalendarListener listener) {
        mTonchListener = listener;
    }

    /**
     * Per "yyyy-MM-dd" key an object whose "type" (休/班) is shown on that day.
     */
    public void setArrayData(JSONObject json) {
        mArrayData = json;
        // Before init, populateLayout returns at once, so the data is only stored and appears on
        // the first draw.
        populateLayout();
    }

    /**
     * Shows the manager's week or month, then reports the selected day and its month so the
     * caller loads the day's list and the month's dots.
     */
    public void init(CalendarManager manager) {
        mManager = manager;
        mManager.setOnChangeListener(new CalendarManager.OnChangeListener() {
            @Override
            public void onChange() {
                populateLayout();
            }
        });
        // Drawn before the listeners are told, so the first list and dot loads happen with the
        // grid already shown.
        populateLayout();
        if (mDateSelectListener != null) {
            // Sent even though nothing was tapped, so the caller loads the initial day's list.
            mDateSelectListener.onDateSelected(mManager.getSelectedDay());
        }
        // On the first call the header has never been reported, so the month listener always fires
        // here.
        mManager.reportMonth();
    }

    /**
     * 重新画出当前的周或月
     */
    public void populateLayout() {
        // Nothing to draw before init sets the manager.
        if (mManager == null) {
            return;
        }
        mTitle.setText(mManager.getHeaderText());
        mDays.removeAllViews();
        LocalDate from = mManager.getFrom();
        LocalDate to = mManager.getTo();
        // Rows start on the Sunday on or before from; for May 2017, from is Monday the 1st, so the
        // first row begins on 30 April. The loop keeps going while day is not after to and always
        // fills whole rows, so the last row runs to Saturday 3 June. In week view from is already
        // a Sunday, giving one row.
        LocalDate day = CalendarManager.weekStart(from);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        while (!day.isAfter(to)) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            for (int i = 0; i < 7; i++) {
                View cell = inflater.inflate(R.layout.calendar_day, row, false);
                if (day.isBefore(from) || day.isAfter(to)) {
                    // 月视图中不属于本月的格子留空
                    cell.setVisibility(INVISIBLE);
                } else {
                    bindDay(cell, day);
                }
                row.addView(cell);
                day = day.plusDays(1);
            }
            mDays.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void bindDay(View cell, final LocalDate day) {
        TextView num = (TextView) cell.findViewById(R.id.calendar_day_num);
        TextView label = (TextView) cell.findViewById(R.id.calendar_day_label);
        View dot = cell.findViewById(R.id.calendar_day_dot);
        // LocalDate.toString gives yyyy-MM-dd, the key form used by mArrayData and the dao.
        String key = day.toString();
        num.setText(String.valueOf(day.getDayOfMonth()));
        // Selection outranks today: a selected today gets the blue background with white text.
        if (day.equals(mManager.getSelectedDay())) {
            num.setBackgroundColor(0xFF2CB7ED);
            num.setTextColor(Color.WHITE);
        } else if (day.equals(LocalDate.now())) {
            num.setTextColor(0xFF2CB7ED);
        } else {
            num.setTextColor(0xFF1B1B1B);
        }
        // No data or no entry for the day leaves the label empty.
        JSONObject item = mArrayData == null ? null : mArrayData.optJSONObject(key);
        String type = item == null ? "" : item.optString("type");
        label.setText(type);
        // Only 休 is green; 班 and an empty label get the orange color.
        label.setTextColor("休".equals(type) ? 0xFF5CB85C : 0xFFF19149);
        dot.setVisibility(mDao.findDate(key) ? VISIBLE : INVISIBLE);
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(day);
            }
        });
    }

    private void select(LocalDate day) {
        // The listener hears only dates the manager accepted; the manager's change listener has
        // already redrawn by then.
        if (mManager.selectDay(day) && mDateSelectListener != null) {
            mDateSelectListener.onDateSelected(day);
        }
    }

    /**
     * 跳到某天（yyyy-MM-dd）并选中它
     */
    public void changeDate(String date) {
        // Joda's LocalDate.parse throws IllegalArgumentException on text that is not a date.
        select(LocalDate.parse(date));
    }

    public void prev() {
        // At the edge of the manager's range nothing moves and no redraw happens.
        mManager.prev();
    }

    public void next() {
        mManager.next();
    }

    // A vertical move past the touch slop takes the gesture from the day cells.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Either direction past the slop steals the gesture, so the day cells get a cancel
                // instead of a click.
                if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    return true;
                }
                break;
        }
        return false;
    }

    // On release: up in month view or down in week view asks the caller to toggle.
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - mDownY;
                if (mManager != null && mTonchListener != null && Math.abs(dy) > mTouchSlop
                        && (mManager.getState() == CalendarManager.State.MONTH ? dy < 0 : dy > 0)) {
                    mTonchListener.onTonchCalendar();
                }
                break;
        }
        // Returning true on down keeps the later move and up events coming here.
        return true;
    }
}
