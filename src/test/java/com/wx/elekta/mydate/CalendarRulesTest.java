package com.wx.elekta.mydate;

import static org.junit.Assert.assertEquals;

import com.wx.elekta.mydate.manager.CalendarManager;
import com.wx.elekta.mydate.manager.CalendarManager.State;
import com.wx.elekta.mydate.utils.DateUtils;

import org.joda.time.LocalDate;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The rules the calendar rests on: month bounds, week and month moves, the header text. */
public class CalendarRulesTest {

    private final List<String> mReported = new ArrayList<>();

    private CalendarManager manager(String selected, State state) {
        CalendarManager m = new CalendarManager(LocalDate.parse(selected), state,
                new LocalDate(100, 1, 1), new LocalDate(2126, 12, 31));
        m.setMonthChangeListener((month, day) -> mReported.add(month));
        m.reportMonth();
        return m;
    }

    /** As DateFragment turns a header into the HOME_MONTH_DATE range. */
    private static String range(String header) {
        int year = Integer.parseInt(header.split("年")[0].trim());
        int month = Integer.parseInt(header.split("年")[1].split("月")[0].trim());
        return DateUtils.getFirstDay(year, month) + ".." + DateUtils.getLastDay(year, month);
    }

    private static String shown(CalendarManager m) {
        return m.getFrom() + ".." + m.getTo();
    }

    @Test
    public void monthBoundsOfDateUtils() {
        assertEquals("2024-02-01..2024-02-29", range("2024年2月"));
        assertEquals("2026-02-01..2026-02-28", range("2026年2月"));
        assertEquals("2026-12-01..2026-12-31", range("2026年12月"));
        assertEquals("2027-04-01..2027-04-30", range("2027年4月"));
    }

    @Test
    public void weekMovesAcrossMonthAndYearEnd() {
        CalendarManager m = manager("2026-12-17", State.WEEK);
        assertEquals("2026-12-13..2026-12-19", shown(m));
        m.next();
        m.next();
        // the selected day left the view: the header follows the week's Saturday
        assertEquals("2026-12-27..2027-01-02", shown(m));
        assertEquals("2027年1月", m.getHeaderText());
        m.prev();
        assertEquals("2026-12-20..2026-12-26", shown(m));
        // one report per header change, each one a range for HOME_MONTH_DATE
        assertEquals("[2026年12月, 2027年1月, 2026年12月]", mReported.toString());
        assertEquals("2027-01-01..2027-01-31", range(mReported.get(1)));

        // a week across the month end heads with the selected day's month while it shows
        CalendarManager across = manager("2027-03-31", State.WEEK);
        assertEquals("2027-03-28..2027-04-03", shown(across));
        assertEquals("2027年3月", across.getHeaderText());
    }

    @Test
    public void monthMovesAcrossYearEnd() {
        CalendarManager m = manager("2026-12-17", State.MONTH);
        assertEquals("2026-12-01..2026-12-31", shown(m));
        m.next();
        assertEquals("2027-01-01..2027-01-31", shown(m));
        m.next();
        assertEquals("2027-02-01..2027-02-28", shown(m));
        m.prev();
        m.prev();
        m.prev();
        assertEquals("2026-11-01..2026-11-30", shown(m));
        assertEquals("[2026年12月, 2027年1月, 2027年2月, 2027年1月, 2026年12月, 2026年11月]",
                mReported.toString());
    }
}
