package com.wx.elekta.mydate.manager;

import org.joda.time.LocalDate;

/**
 * 作用 :日历的状态：选中的日期、显示的周或月、周/月视图
 * Weeks start on Sunday (日一二三四五六).
 */
public class CalendarManager {

    public enum State {
        MONTH, WEEK
    }

    /**
     * month is the header text "yyyy年M月".
     */
    public interface OnMonthChangeListener {
        void monthChange(String month, LocalDate mSelected);
    }

    /**
     * The calendar view redraws itself through this when the state changes.
     */
    public interface OnChangeListener {
        void onChange();
    }

    private State mState;
    private LocalDate mSelected;
    private final LocalDate mMinDate;
    private final LocalDate mMaxDate;
    // First day shown: the Sunday of the week, or the 1st of the month.
    private LocalDate mFrom;
    // The header last told to mMonthChangeListener.
    private String mReported;
    private OnMonthChangeListener mMonthChangeListener;
    private OnChangeListener mChangeListener;

    public CalendarManager(LocalDate selected, State state, LocalDate minDate, LocalDate maxDate) {
        mSelected = selected;
        mState = state;
        mMinDate = minDate;
        mMaxDate = maxDate;
        mFrom = periodStart(selected);
    }

    public State getState() {
        return mState;
    }

    public LocalDate getSelectedDay() {
        return mSelected;
    }

    /**
     * First day of the week or month shown.
     */
    public LocalDate getFrom() {
        return mFrom;
    }

    /**
     * Last day of the week or month shown.
     */
    public LocalDate getTo() {
        return mState == State.WEEK ? mFrom.plusDays(6) : mFrom.dayOfMonth().withMaximumValue();
    }

    /**
     * "yyyy年M月": the month shown; in week view the selected day's month when it is in the week,
     * else the month of the week's Saturday.
     */
    public String getHeaderText() {
        LocalDate date;
        if (mState == State.MONTH) {
            date = mFrom;
        } else if (isShown(mSelected)) {
            date = mSelected;
        } else {
            date = getTo();
        }
        return date.getYear() + "年" + date.getMonthOfYear() + "月";
    }

    public void setMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mChangeListener = listener;
    }

    /**
     * Selects a day within min..max and shows its week or month; false when out of range.
     */
    public boolean selectDay(LocalDate date) {
        if (date.isBefore(mMinDate) || date.isAfter(mMaxDate)) {
            return false;
        }
        mSelected = date;
        if (!isShown(date)) {
            mFrom = periodStart(date);
        }
        changed();
        return true;
    }

    /**
     * 上一周或上一月
     */
    public boolean prev() {
        LocalDate from = mState == State.WEEK ? mFrom.minusWeeks(1) : mFrom.minusMonths(1);
        if (from.isBefore(periodStart(mMinDate))) {
            return false;
        }
        mFrom = from;
        changed();
        return true;
    }

    /**
     * 下一周或下一月
     */
    public boolean next() {
        LocalDate from = mState == State.WEEK ? mFrom.plusWeeks(1) : mFrom.plusMonths(1);
        if (from.isAfter(mMaxDate)) {
            return false;
        }
        mFrom = from;
        changed();
        return true;
    }

    public void toggleView() {
        if (mState == State.WEEK) {
            toggleMonth();
        } else {
            toggleWeek();
        }
    }

    /**
     * 改为月视图：the month of the current header.
     */
    public void toggleMonth() {
        if (mState == State.WEEK) {
            LocalDate month = isShown(mSelected) ? mSelected : getTo();
            mState = State.MONTH;
            mFrom = month.withDayOfMonth(1);
        }
        changed();
    }

    /**
     * 改为周视图：the selected day's week when it is in the month shown, else the month's first
     * week.
     */
    public void toggleWeek() {
        if (mState == State.MONTH) {
            LocalDate day = isShown(mSelected) ? mSelected : mFrom;
            mState = State.WEEK;
            mFrom = weekStart(day);
        }
        changed();
    }

    /**
     * Tells the listener the header month when it differs from the one told last (always the
     * first time).
     */
    public void reportMonth() {
        String header = getHeaderText();
        if (!header.equals(mReported)) {
            mReported = header;
            if (mMonthChangeListener != null) {
                mMonthChangeListener.monthChange(header, mSelected);
            }
        }
    }

    private void changed() {
        if (mChangeListener != null) {
            mChangeListener.onChange();
        }
        reportMonth();
    }

    private boolean isShown(LocalDate date) {
        return !date.isBefore(mFrom) && !date.isAfter(getTo());
    }

    private LocalDate periodStart(LocalDate date) {
        return mState == State.WEEK ? weekStart(date) : date.withDayOfMonth(1);
    }

    /**
     * The Sunday on or before date (joda: Monday 1 .. Sunday 7).
     */
    public static LocalDate weekStart(LocalDate date) {
        return date.minusDays(date.getDayOfWeek() % 7);
    }
}
