/*
 * Tests the doctor tab. It covers the doctor's detail screen and its once-a-day like, and the
 * paging of the to-do and done questionnaire lists. Before each test the StubServer is reset and
 * the Calls tracker is registered with xUtils, so every request the app makes is counted until it
 * finishes. settle() waits for that count to reach zero and then asserts that no reply handler
 * threw. Tests that leave a screen or tab while a reply is pending rely on it. Offline cases swap
 * the default ProxySelector and restore it in finally blocks.
 */
package com.wx.elekta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.elekta.activity.DoctorDescriptionActivity;
import com.wx.elekta.fragment.DoctorFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.xutils.http.RequestParams;
import org.xutils.http.app.RequestTracker;
import org.xutils.http.request.UriRequest;
import org.xutils.http.request.UriRequestFactory;
import org.xutils.x;

import java.lang.reflect.Field;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stub.backend.StubServer;

/** The doctor screen from the doctor tab, and the like that counts once a day; paging the questionnaire lists. */
public class DoctorTest extends AppTestBase {

    @Before
    public void freshStart() {
        StubServer.reset(); // likes live in the stand-in
        // Both sets are static, so entries left by an earlier test would make settle wait forever
        // or fail.
        Calls.errors.clear();
        Calls.open.clear();
        // xUtils builds a Calls for each request it creates, so every request is tracked from here
        // on.
        UriRequestFactory.registerDefaultTrackerClass(Calls.class);
    }

    @After
    public void noTracker() {
        // The registration is static and would outlive this test class, so it is undone after each
        // test.
        UriRequestFactory.registerDefaultTrackerClass(null);
    }

    /** Counts the app's requests and keeps what its reply handlers threw (xUtils hands that to onError quietly). */
    public static class Calls implements RequestTracker {
        /**
         * Exceptions thrown inside the app's reply handlers, in the order they were reported.
         */
        static final List<Throwable> errors = new ArrayList<>();
        /**
         * Requests not yet finished; it is empty when the app is idle.
         */
        static final Set<Calls> open = new HashSet<>();

        public Calls() { open.add(this); }
        public void onWaiting(RequestParams p) { }
        public void onStart(RequestParams p) { }
        public void onRequestCreated(UriRequest r) { }
        public void onCache(UriRequest r, Object o) { }
        public void onSuccess(UriRequest r, Object o) { }
        public void onCancelled(UriRequest r) { }
        /**
         * Only exceptions from the app's own callbacks are kept. Network failures in the offline
         * tests are expected and must not fail settle.
         */
        public void onError(UriRequest r, Throwable ex, boolean inHandler) { if (inHandler) errors.add(ex); }
        /**
         * Every request ends in onFinished, whether it succeeded, failed or was cancelled, so open
         * empties once all replies are handled.
         */
        public void onFinished(UriRequest r) { open.remove(this); }
    }

    /** Waits until every request is answered and handled; none of the handlers may have thrown. */
    private static void settle() {
        AppDriver.waitFor(Calls.open::isEmpty);
        // Comparing toString with "[]" prints the thrown exceptions in the failure message.
        assertEquals("[]", Calls.errors.toString());
    }

    private static MainActivity doctorTab() {
        MainActivity main = AppDriver.open(AppDriver.signIn(AppDriver.MOBILE, AppDriver.MR_NO));
        main.findViewById(R.id.main_doctor_tv).performClick();
        AppDriver.pass(100);
        return main;
    }

    /** Signs in, opens the doctor tab and taps the doctor's picture; returns the intent it starts. */
    private static Intent tapDoctorPicture() {
        MainActivity main = doctorTab();
        AppDriver.fragment(main, DoctorFragment.class).getView().findViewById(R.id.datefg_docotorimg).performClick();
        Intent next = AppDriver.nextStarted();
        assertEquals(DoctorDescriptionActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Opens the doctor screen and waits for the doctor and the answer to "liked today?". */
    private static DoctorDescriptionActivity open(Intent intent) {
        DoctorDescriptionActivity doctor = AppDriver.open(intent);
        // The screen is ready only once the private "liked today" reply field is set.
        AppDriver.waitFor(() -> likedTodayReply(doctor) != null);
        return doctor;
    }

    private static Object likedTodayReply(DoctorDescriptionActivity doctor) {
        try {
            // mIsGoodBean is private and stays null until the screen gets the server's answer to
            // whether today's like was given.
            Field f = DoctorDescriptionActivity.class.getDeclaredField("mIsGoodBean");
            f.setAccessible(true);
            return f.get(doctor);
        } catch (ReflectiveOperationException e) {
            // A missing field means the screen changed, so the test fails instead of declaring a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    private static int likeIcon(DoctorDescriptionActivity doctor) {
        // The shadow gives the resource the like button's background was made from, so the icon
        // can be compared with the mipmap ids.
        return shadowOf(doctor.findViewById(R.id.dianzuan_img).getBackground()).getCreatedFromResId();
    }

    private static String tapLike(DoctorDescriptionActivity doctor) {
        // Clearing the toasts first makes the wait see only the toast from this tap.
        ShadowToast.reset();
        doctor.findViewById(R.id.dianzuan_img).performClick();
        AppDriver.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void doctorScreenShowsDoctorAndTakesTodaysLike() {
        DoctorDescriptionActivity doctor = open(tapDoctorPicture());
        assertEquals("王建国", ((TextView) doctor.findViewById(R.id.doctor_description_name)).getText().toString());
        assertEquals("放疗科主任医师，从事肿瘤放射治疗二十余年。",
                ((TextView) doctor.findViewById(R.id.doctor_description)).getText().toString());
        WebView web = doctor.findViewById(R.id.webview);
        assertEquals("<h3>王建国 主任医师</h3><p>擅长胸部及头颈部肿瘤的精确放射治疗，主持多项放疗质量控制课题。</p><p>门诊时间：周一、周三上午。</p>",
                shadowOf(web).getLastLoadDataWithBaseURL().data);
        ImageView photo = doctor.findViewById(R.id.doctor_description_photoimg);
        AppDriver.waitFor(() -> photo.getDrawable() != null);
        assertEquals(View.GONE, doctor.findViewById(R.id.progress_ll).getVisibility());

        // The unfilled icon shows no like today; a tap gives the like-string toast and switches to
        // the filled icon.
        assertEquals(R.mipmap.dianzan_white2x, likeIcon(doctor));
        assertEquals(doctor.getString(R.string.ek_doctortodo_like), tapLike(doctor));
        assertEquals(R.mipmap.dianzan02_white2x, likeIcon(doctor));
        // a second tap is answered on the spot
        assertEquals("今天已经点过赞了", tapLike(doctor));
        assertEquals(R.mipmap.dianzan02_white2x, likeIcon(doctor));
    }

    @Test
    public void secondLikeOnTheSameDayIsRefused() {
        Intent intent = tapDoctorPicture();
        // Both screens load the liked-today state before either likes, so both start out unliked.
        DoctorDescriptionActivity first = open(intent), second = open(intent);
        assertEquals(R.mipmap.dianzan_white2x, likeIcon(second));
        tapLike(first);
        assertEquals(R.mipmap.dianzan02_white2x, likeIcon(first));
        // the second screen still thinks no like was given today: the server refuses it with its text
        assertEquals("今天已经点过赞了", tapLike(second));
        // The refused like leaves the second screen's icon unfilled.
        assertEquals(R.mipmap.dianzan_white2x, likeIcon(second));
        // a screen opened later shows today's like as given
        assertEquals(R.mipmap.dianzan02_white2x, likeIcon(open(intent)));
    }

    @Test
    public void doctorScreenLeftBeforeItsRepliesDropsThem() {
        AppDriver.signIn(AppDriver.MOBILE, AppDriver.MR_NO);
        // The screen is created and destroyed before its first replies arrive; settle then checks
        // that the late replies' handlers threw nothing.
        Robolectric.buildActivity(DoctorDescriptionActivity.class).create().destroy();
        settle();
        ActivityController<DoctorDescriptionActivity> screen = Robolectric.buildActivity(DoctorDescriptionActivity.class).setup();
        AppDriver.waitFor(() -> likedTodayReply(screen.get()) != null);
        // A like request is sent and the screen destroyed before its answer, the same check for
        // the like reply.
        screen.get().findViewById(R.id.dianzuan_img).performClick();
        screen.destroy();
        settle();
    }

    /** The list of the questionnaire tab just tapped (to-do or done). */
    private static ListView tab(MainActivity main, int tab) {
        main.findViewById(tab).performClick();
        AppDriver.pass(100);
        // Both tabs use the same list id, so the lookup after the switch finds the list now shown.
        return main.findViewById(R.id.doctortodofg_lv);
    }

    private static void waitRows(ListView list, int n) {
        AppDriver.waitFor(() -> QuestionnaireTest.rows(list) == n);
        // Waiting on the row count alone could return before the handlers have finished, so settle
        // also runs.
        settle();
    }

    private static void more(ListView list) {
        list.findViewById(R.id.xlistview_footer_content).performClick(); // 查看更多
    }

    /** A finger drag on the list: down from the top refreshes, up from the bottom loads more. */
    private static void drag(ListView list, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        // For example, drag(list, 10, 900) sends down at y 10, moves at 455 and 900, and up at
        // 900, spaced 50 ms apart, which reads as a pull down from the top.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    private static boolean spinning(ListView list) {
        // A request counts as still showing if either the refresh header's or the load-more
        // footer's progress bar is visible.
        return list.findViewById(R.id.xlistview_header_progressbar).getVisibility() == View.VISIBLE
                || list.findViewById(R.id.xlistview_footer_progressbar).getVisibility() == View.VISIBLE;
    }

    @Test
    public void doneListPagesOverAfterRefreshAndStopsSpinningOffline() {
        MainActivity main = doctorTab();
        for (int id = 3005; id <= 3013; id++) {
            // Nine questionnaires, 3005 to 3013, are submitted, and the done list already holds
            // three after a reset (see listsLeftWhileLoadingMoreDropTheirReplies), making 12.
            QuestionnaireTest.submitOnServer("" + id); // 12 done questionnaires: 10 on page 1
        }
        ListView list = tab(main, R.id.doctorFragment_hastv);
        waitRows(list, 10);
        more(list);
        waitRows(list, 12);
        // A pull down from the top refreshes, dropping page 2 and showing page 1's ten rows again.
        drag(list, 10, 900);
        waitRows(list, 10);
        more(list);
        // After the refresh, load more asks for page 2 again, not page 3.
        waitRows(list, 12); // page 2 again
        ProxySelector online = ProxySelector.getDefault();
        ProxySelector.setDefault(new QuestionnaireTest.Offline());
        try {
            drag(list, 10, 900);
            settle();
            more(list);
            settle();
            // Both failed requests must leave the header and footer spinners hidden.
            assertFalse(spinning(list));
            tab(main, R.id.doctorFragment_todotv);
            list = tab(main, R.id.doctorFragment_hastv); // the cached page shows; page 1 fails
            settle();
        } finally {
            ProxySelector.setDefault(online);
        }
        int cached = QuestionnaireTest.rows(list);
        more(list);
        // With the network back, load more adds page 2's two rows to whatever the failed reload
        // left shown, so the page count survived the failure.
        waitRows(list, cached + 2);
    }

    @Test
    public void todoListStartsWithALoadMoreAndStopsSpinningAtTheEnd() {
        MainActivity main = AppDriver.open(AppDriver.signIn(AppDriver.MOBILE, AppDriver.MR_NO));
        ProxySelector online = ProxySelector.getDefault();
        ProxySelector.setDefault(new QuestionnaireTest.Offline());
        ListView list;
        try {
            // Opening the doctor tab shows its to-do list first, and its first page request fails
            // offline.
            list = tab(main, R.id.main_doctor_tv); // no cached copy, page 1 fails
            settle();
        } finally {
            ProxySelector.setDefault(online);
        }
        // A drag up from the bottom loads more, and with nothing loaded yet it brings page 1.
        drag(list, 900, 10);
        // Eleven to-do questionnaires give ten rows on page 1, one on page 2, and an empty page 3.
        waitRows(list, 10); // page 1 of 11
        more(list);
        waitRows(list, 11);
        more(list); // page 3 is empty
        settle();
        // An empty last page must still stop the footer spinner.
        assertFalse(spinning(list));
    }

    /** Taps the other tab and load-more on the list at once: the list goes before the reply comes. */
    private static ListView leaveLoading(MainActivity main, ListView list, int tab) {
        main.findViewById(tab).performClick();
        // The load-more tap lands on the list whose tab was just left, so its reply comes back to
        // a list that is no longer shown.
        more(list);
        AppDriver.pass(100);
        return main.findViewById(R.id.doctortodofg_lv);
    }

    @Test
    public void listsLeftWhileLoadingMoreDropTheirReplies() {
        MainActivity main = doctorTab();
        ListView todo = main.findViewById(R.id.doctortodofg_lv);
        waitRows(todo, 10);
        ListView done = leaveLoading(main, todo, R.id.doctorFragment_hastv);
        waitRows(done, 3);
        leaveLoading(main, done, R.id.doctorFragment_todotv);
        // No reply handler of a left list may throw.
        settle();
    }
}
