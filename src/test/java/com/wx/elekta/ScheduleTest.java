/*
 * Drives the main screen's first tab after signing patient 1 in through AppDriver, then checks the
 * calendar cells, the day's appointment list and the screens a list row opens. Most tests start
 * with openMain. Each step that sends requests is followed by settle, which counts the day and
 * month log lines so that assertions run only after the expected replies. Expected dots are
 * derived from OFFSETS relative to TODAY, so every check follows the run date. The calendar
 * helpers find visible cells of calendar_days by their day number, and the touch helpers send
 * synthetic MotionEvents for the list's pull-down and the calendar drag.
 */
package com.wx.elekta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.wx.elekta.activity.HomeDateMessage;
import com.wx.elekta.activity.WarningActivity;
import com.wx.elekta.bean.date.HomeDateForDay.DataEntity.ScheduleEntity.ResultEntity;
import com.wx.elekta.fragment.date.YuYueFragment;
import com.wx.elekta.mydate.utils.db.MyDateDBDao;
import com.wx.elekta.view.XListView;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The calendar and day list, WarningActivity, HomeDateMessage and the "dateFragment" refresh, for patient 1
 * of the stand-in's seed, from sign-in and the main screen's first tab.
 */
public class ScheduleTest extends AppTestBase {

    /**
     * Evaluated once when the class loads, so has, freeDayOfThisWeek and every header and cell
     * check measure from the same day.
     */
    private static final LocalDate TODAY = LocalDate.now();
    /** Patient 1's appointment days in seed.json (day offsets from today); six are today. */
    private static final List<Integer> OFFSETS = Arrays.asList(-9, -2, -1, 0, 1, 2, 14);
    /**
     * Compared with the ColorDrawable background of the selected day's number, and with today's
     * text colour once another day is selected.
     */
    private static final int BLUE = 0xFF2CB7ED;

    private MainActivity mMain;
    private XListView mList;
    /**
     * Running total of day replies expected since the test began; settle compares it with the
     * whole count of "result" logs, so it has to include every earlier load.
     */
    private int mDayReplies;

    @Test
    public void calendarOpensOnTodaysWeekAndPagesTheDay() {
        openMain();
        assertEquals(header(TODAY), text(R.id.top_date));
        // Joda numbers days Monday=1 to Sunday=7, so % 7 gives 0 on Sunday; on a Wednesday (3)
        // this steps back three days to the Sunday, and on a Sunday it stays put.
        LocalDate sunday = TODAY.minusDays(TODAY.getDayOfWeek() % 7);
        for (int i = 0; i < 7; i++) {
            LocalDate day = sunday.plusDays(i);
            // the dots come from the month of the header, which HOME_MONTH_DATE loaded
            boolean dot = has(day) && day.getMonthOfYear() == TODAY.getMonthOfYear();
            // The day's string is the failure message, so a mismatch names the cell.
            assertEquals(day.toString(), dot, dot(day));
        }
        // Today is the selected day on opening, so its number carries the blue selection
        // background.
        assertEquals(BLUE, ((ColorDrawable) num(TODAY).getBackground()).getColor());

        // The first page of today's list holds five rows; the footer click loads the next page,
        // and a second click finds nothing more, so it toasts and leaves six rows.
        assertEquals(5, rows());
        assertEquals("血常规检查", rowText(0, R.id.text_des));
        assertEquals("今天", rowText(0, R.id.list_item_right_today));
        mList.findViewById(R.id.xlistview_footer_content).performClick();
        settle(1);
        assertEquals(6, rows());
        assertEquals("放疗健康宣教", rowText(5, R.id.text_des));
        mList.findViewById(R.id.xlistview_footer_content).performClick();
        settle(1);
        assertEquals("已经全部加载完毕", ShadowToast.getTextOfLatestToast());
        assertEquals(6, rows());

        // Pull-down refresh reloads from the first page, which brings the count back to five;
        // settle(1) waits for that single day reply.
        pullDown();
        settle(1);
        assertEquals(5, rows());
    }

    @Test
    public void emptyDayShowsTheWarningThenNextWeekAndTodayMoveTheCalendar() {
        openMain();
        // A day with no appointment makes the day request come back without rows, which is what
        // switches the list for the warning text.
        LocalDate free = freeDayOfThisWeek();
        cell(free).performClick();
        settle(1);
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.text_warning).getVisibility());
        assertEquals(View.GONE, mList.getVisibility());
        assertEquals(BLUE, ((ColorDrawable) num(free).getBackground()).getColor());
        // Once another day is selected, today loses its background but keeps a blue number so it
        // still stands out.
        assertNull(num(TODAY).getBackground());
        assertEquals(BLUE, num(TODAY).getCurrentTextColor());

        mMain.findViewById(R.id.date_right).performClick();
        // Paging the week sends a month request but no day request, so no day reply is added and
        // settle only waits for month replies to match requests.
        settle(0);
        // Saturday of the following week, since date_right moves one week in week view; on a
        // Wednesday the Sunday is three days back and +13 lands on the next week's Saturday, and
        // the header shows that Saturday's month.
        LocalDate saturday = TODAY.minusDays(TODAY.getDayOfWeek() % 7).plusDays(13);
        assertEquals(header(saturday), text(R.id.top_date));
        assertEquals(numbers(saturday.minusDays(6), saturday), shownNumbers());

        // today_view moves back to today's week and reloads today's list, which is one more day
        // reply.
        mMain.findViewById(R.id.today_view).performClick();
        settle(1);
        assertEquals(header(TODAY), text(R.id.top_date));
        assertEquals(View.VISIBLE, mList.getVisibility());
        assertEquals(View.GONE, mMain.findViewById(R.id.text_warning).getVisibility());
        assertEquals(5, rows());
    }

    @Test
    public void monthViewMovesByMonthWithDotsAndLabelsAndTheDragTurnsItBack() {
        openMain();
        mMain.findViewById(R.id.month_view).performClick();
        // In month view only the month's own days are visible cells, so the shown numbers run from
        // 1 to the month's last day.
        assertEquals(numbers(TODAY.withDayOfMonth(1), TODAY.dayOfMonth().withMaximumValue()), shownNumbers());

        mMain.findViewById(R.id.date_right).performClick();
        settle(0);
        LocalDate next = TODAY.plusMonths(1).withDayOfMonth(1);
        assertEquals(header(next), text(R.id.top_date));
        for (LocalDate d = next; d.getMonthOfYear() == next.getMonthOfYear(); d = d.plusDays(1)) {
            assertEquals(d.toString(), has(d), dot(d));
        }

        // DateFragment's 休/班 labels: 休 from September 30 to October 6, 班 from October 7 to 10
        LocalDate october = new LocalDate(TODAY.getYear(), 10, 1);
        // Month steps from next to October of TODAY's year; if today is in December, next is
        // January of the following year and 10 - 1 - 12 = -3 gives three left taps, while in March
        // it is 10 - 4 = 6 right taps and in September 0.
        int months = 10 - next.getMonthOfYear() - 12 * (next.getYear() - TODAY.getYear());
        for (int i = 0; i < Math.abs(months); i++) {
            // The sign chooses the direction and the absolute value the number of taps.
            mMain.findViewById(months < 0 ? R.id.date_left : R.id.date_right).performClick();
            settle(0);
        }
        assertEquals(header(october), text(R.id.top_date));
        assertEquals("休", label(october));
        assertEquals("班", label(october.withDayOfMonth(8)));
        // The 12th falls outside both ranges, so its label is empty.
        assertEquals("", label(october.withDayOfMonth(12)));

        // the week and month views follow the selected day
        LocalDate mid = october.withDayOfMonth(15);
        // Selecting a day loads its list, hence one day reply.
        cell(mid).performClick();
        settle(1);
        mMain.findViewById(R.id.week_view).performClick();
        LocalDate sunday = mid.minusDays(mid.getDayOfWeek() % 7);
        // Week view shows the Sunday-to-Saturday week that holds the selected 15th.
        assertEquals(numbers(sunday, sunday.plusDays(6)), shownNumbers());
        // A downward drag of 200 px opens the month, and the upward drag below closes it back to
        // the selected day's week.
        drag(mMain.findViewById(R.id.calendar), 200);
        AppDriver.pass(500);
        assertEquals(numbers(october, october.withDayOfMonth(31)), shownNumbers());
        drag(mMain.findViewById(R.id.calendar), -200);
        AppDriver.pass(500);
        assertEquals(numbers(sunday, sunday.plusDays(6)), shownNumbers());
        // monch_week_change toggles from the week view back to the month.
        mMain.findViewById(R.id.monch_week_change).performClick();
        assertEquals(numbers(october, october.withDayOfMonth(31)), shownNumbers());
    }

    /** The attention HTML that the 注意事项 tab loads. */
    private static String attention(WarningActivity warning) {
        // The tab fills the WebView through loadDataWithBaseURL, so the wait polls Robolectric's
        // record of that call and returns its HTML data.
        WebView web = (WebView) warning.findViewById(R.id.webview);
        AppDriver.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Turns to the 预约 tab and returns its texts. */
    private static String appointment(WarningActivity warning) {
        // Tapping doctorFragment_hastv switches to the 预约 tab; AppDriver.texts then reads the
        // visible texts of remind_fr, one per line.
        warning.findViewById(R.id.doctorFragment_hastv).performClick();
        AppDriver.pass(10);
        return AppDriver.texts(warning.findViewById(R.id.remind_fr));
    }

    @Test
    public void rowOpensAttentionAndAppointment() {
        openMain();
        row(1).findViewById(R.id.click_item).performClick();
        // The row tap starts WarningActivity; AppDriver.open builds it from the Intent that was
        // started.
        WarningActivity warning = AppDriver.open(AppDriver.nextStarted());
        // 放射治疗, treatment type 1 on part 1 (胸部)
        assertTrue(attention(warning).contains("胸部放疗注意事项"));

        String texts = appointment(warning);
        // Turns TODAY's yyyy-MM-dd string into yyyy年MM月dd日 by replacing the first dash, then the
        // next one, and appending 日.
        String date = TODAY.toString().replaceFirst("-", "年").replaceFirst("-", "月") + "日";
        // Each block must appear as consecutive lines of the tab's texts, so label and value have
        // to be shown in this order.
        assertTrue(texts, texts.contains(date + "08:30\n地点\n放疗中心一楼 直线加速器2号机房\n预计等待时间为25分钟\n"));
        assertTrue(texts, texts.contains("08:00\n前一位\n08:20\n后一位\n08:40\n排队情况\n赵*    钱*    孙*\n"));
    }

    @Test
    public void halfDayRowGetsCheckAttentionAndItsPartOfDay() {
        openMain();
        // The warning view on row 0 opens WarningActivity as the row's click_item does on row 1.
        row(0).findViewById(R.id.warning).performClick();
        WarningActivity warning = AppDriver.open(AppDriver.nextStarted());
        // 血常规检查 is booked by half day (scheduleType 1): the attention of type 4
        assertTrue(attention(warning).contains("检查注意事项"));

        String texts = appointment(warning);
        assertTrue(texts, texts.contains("日  上午\n地点\n门诊楼二楼 检验科\n"));
        // Half-day bookings show the part of day in place of a time and give no waiting estimate.
        assertFalse(texts, texts.contains("预计等待"));
    }

    @Test
    public void homeDateMessageShowsTheRowsDetails() {
        openMain();
        // no screen of the app starts it: it gets the entity a row hands to WarningActivity
        row(1).findViewById(R.id.click_item).performClick();
        // The serializable entity is taken from the Intent the row tap started and passed on
        // unchanged under the same key.
        Intent intent = new Intent(mMain, HomeDateMessage.class);
        intent.putExtra("entity", AppDriver.nextStarted().getSerializableExtra("entity"));
        HomeDateMessage message = AppDriver.open(intent);
        // Reading from the root view covers every text on the screen, not just the time view.
        String texts = AppDriver.texts(message.findViewById(R.id.time).getRootView());
        // This screen prints times with seconds and words the wait differently from the 预约 tab, so
        // the expected strings differ from those in rowOpensAttentionAndAppointment.
        assertTrue(texts, texts.contains("08:30:00\n地点\n放疗中心一楼 直线加速器2号机房\n预计等候时间为25分钟\n"));
        assertTrue(texts, texts.contains("08:00:00\n前一位\n08:20:00\n后一位\n08:40:00\n排队情况\n赵*    钱*    孙*\n"));
    }

    @Test
    public void dateFragmentBroadcastReloadsTheDayAndTheMonth() {
        openMain();
        // a stale cached date, drawn by the next redraw (a tap on today)
        LocalDate free = freeDayOfThisWeek();
        // The free day gets no appointment from the server, so a dot on it can only come from this
        // cached row.
        new MyDateDBDao(mMain).addDate(free.toString());
        cell(TODAY).performClick();
        settle(1);
        assertTrue(dot(free));
        mList.findViewById(R.id.xlistview_footer_content).performClick();
        settle(1);
        // A second page is loaded first so that the broadcast's reload can be seen to reset the
        // list to five rows.
        assertEquals(6, rows());

        mMain.sendBroadcast(new Intent("dateFragment"));
        // The broadcast reloads the day and the month; settle(2) waits for two more day replies
        // and for the month replies.
        settle(2);
        assertEquals(5, rows());
        // After the month reload the cached date no longer marks the free day, while today's dot
        // remains from the server's data.
        assertFalse(dot(free));
        assertTrue(dot(TODAY));
    }

    @Test
    public void appointmentFragmentSurvivesRecreation() {
        openMain();
        row(1).findViewById(R.id.click_item).performClick();
        // Hosts YuYueFragment in a bare FragmentActivity, with the entity a row hands to
        // WarningActivity, so that recreate has to rebuild the fragment without that row.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new YuYueFragment(
                (ResultEntity) AppDriver.nextStarted().getSerializableExtra("entity"))).commitNow();
        host.recreate();
        // After recreation the rebuilt fragment must still show the appointment's location.
        String texts = AppDriver.texts(host.get().findViewById(android.R.id.content));
        assertTrue(texts, texts.contains("放疗中心一楼 直线加速器2号机房"));
    }

    @Test
    public void closedMainScreenNoLongerHearsDateFragment() {
        // The activity is driven through its own controller so that the test can take it through
        // pause, stop and destroy.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                AppDriver.signIn(AppDriver.MOBILE, AppDriver.MR_NO)).setup();
        mList = (XListView) main.get().findViewById(R.id.date_listview);
        // Both day loads are awaited before the screen is torn down.
        settle(2);
        main.pause().stop().destroy();
        // No receiver may be left for the "dateFragment" action once the main screen is destroyed.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("dateFragment")).isEmpty());
    }

    // ---- helpers ----

    /** Signs patient 1 in and waits for the two loads of today (initData and onResume) and the month. */
    private void openMain() {
        // Signing in returns the Intent for the main screen, which AppDriver.open then starts.
        mMain = AppDriver.open(AppDriver.signIn(AppDriver.MOBILE, AppDriver.MR_NO));
        mList = (XListView) mMain.findViewById(R.id.date_listview);
        // Two day replies: initData and onResume both load today, as the Javadoc above says.
        settle(2);
    }

    /**
     * Waits for this many more day replies and for a reply to every month request: DateFragment
     * logs each day reply under "result", each month request (debug) and reply (error) under
     * "ssssssssss".
     */
    private void settle(int dayReplies) {
        // Adds to the running total instead of replacing it, because the "result" count covers the
        // whole test.
        mDayReplies += dayReplies;
        // Both conditions are equalities, so a wait can end only with exactly the expected day
        // replies and with every month request answered.
        AppDriver.waitFor(() -> count("result", Log.ERROR) == mDayReplies
                && count("ssssssssss", Log.DEBUG) == count("ssssssssss", Log.ERROR));
    }

    /**
     * Counts the captured log entries of one tag at one level.
     */
    private static int count(String tag, int level) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.type == level) {
                n++;
            }
        }
        return n;
    }

    private static boolean has(LocalDate day) {
        // A day has an appointment when its offset from TODAY is in OFFSETS; TODAY+14 gives 14 and
        // counts, TODAY+3 gives 3 and does not.
        return OFFSETS.contains(Days.daysBetween(TODAY, day).getDays());
    }

    /** A day of today's week (Sunday first) without appointments: at most five of seven have one. */
    private static LocalDate freeDayOfThisWeek() {
        // Starts from the week's Sunday and returns the first day without an appointment.
        LocalDate day = TODAY.minusDays(TODAY.getDayOfWeek() % 7);
        while (has(day)) {
            day = day.plusDays(1);
        }
        return day;
    }

    private static String header(LocalDate day) {
        // The month is not zero-padded, so March gives "…年3月".
        return day.getYear() + "年" + day.getMonthOfYear() + "月";
    }

    private String text(int id) {
        return ((TextView) mMain.findViewById(id)).getText().toString();
    }

    private int rows() {
        // Counts the list's items through AppDriver.items.
        return AppDriver.items(mList).size();
    }

    private View row(int i) {
        // The adapter's positions include the list's header views, so the row index is shifted
        // past them; a null convertView makes the adapter build a fresh row view.
        return mList.getAdapter().getView(i + mList.getHeaderViewsCount(), null, mList);
    }

    private String rowText(int i, int id) {
        return ((TextView) row(i).findViewById(id)).getText().toString();
    }

    /** The shown calendar cell of a day (day numbers are unique among the shown cells). */
    private View cell(LocalDate day) {
        ViewGroup days = (ViewGroup) mMain.findViewById(R.id.calendar_days);
        for (int r = 0; r < days.getChildCount(); r++) {
            ViewGroup week = (ViewGroup) days.getChildAt(r);
            for (int c = 0; c < week.getChildCount(); c++) {
                View cell = week.getChildAt(c);
                TextView num = (TextView) cell.findViewById(R.id.calendar_day_num);
                // Invisible cells are padding outside the shown range, so only visible cells
                // count.
                if (cell.getVisibility() == View.VISIBLE
                        && num.getText().toString().equals(String.valueOf(day.getDayOfMonth()))) {
                    return cell;
                }
            }
        }
        // Fails the test when the day is not among the visible cells.
        throw new AssertionError(day + " is not shown");
    }

    /** The day numbers from..to, one a line, as shownNumbers gives them. */
    private static String numbers(LocalDate from, LocalDate to) {
        StringBuilder out = new StringBuilder();
        // Inclusive of both ends; each number is followed by a newline to match shownNumbers.
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            out.append(d.getDayOfMonth()).append('\n');
        }
        return out.toString();
    }

    /** The numbers of the shown calendar days, one a line. */
    private String shownNumbers() {
        StringBuilder out = new StringBuilder();
        ViewGroup days = (ViewGroup) mMain.findViewById(R.id.calendar_days);
        for (int r = 0; r < days.getChildCount(); r++) {
            ViewGroup week = (ViewGroup) days.getChildAt(r);
            for (int c = 0; c < week.getChildCount(); c++) {
                View cell = week.getChildAt(c);
                // Hidden cells are skipped, so the string lists only the days the calendar shows.
                if (cell.getVisibility() == View.VISIBLE) {
                    out.append(((TextView) cell.findViewById(R.id.calendar_day_num)).getText()).append('\n');
                }
            }
        }
        return out.toString();
    }

    private TextView num(LocalDate day) {
        return (TextView) cell(day).findViewById(R.id.calendar_day_num);
    }

    private boolean dot(LocalDate day) {
        return cell(day).findViewById(R.id.calendar_day_dot).getVisibility() == View.VISIBLE;
    }

    private String label(LocalDate day) {
        return ((TextView) cell(day).findViewById(R.id.calendar_day_label)).getText().toString();
    }

    /** A finger pulls the list down from its top by 600 px and lets go. */
    private void pullDown() {
        // The finger goes down at y = 10, moves in twelve steps of 50 px to 610 and lifts there,
        // 600 px in all.
        touch(mList, MotionEvent.ACTION_DOWN, 10);
        for (int y = 60; y <= 610; y += 50) {
            touch(mList, MotionEvent.ACTION_MOVE, y);
        }
        touch(mList, MotionEvent.ACTION_UP, 610);
    }

    /** A finger moves vertically over the view by dy px. */
    private static void drag(View view, int dy) {
        // The start is chosen so that the finger never goes above y = 40: dy = 200 runs 40 to 240,
        // and dy = -200 runs 240 to 40 through 140.
        int y = dy > 0 ? 40 : 40 - dy;
        touch(view, MotionEvent.ACTION_DOWN, y);
        touch(view, MotionEvent.ACTION_MOVE, y + dy / 2);
        touch(view, MotionEvent.ACTION_MOVE, y + dy);
        touch(view, MotionEvent.ACTION_UP, y + dy);
    }

    private static void touch(View view, int action, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, x is fixed at 100 and no meta keys are set; the
        // event is recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(now, now, action, 100, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }
}
