/*
 * Robolectric tests that drive the patient app's questionnaire screens against a stub backend,
 * which is reset to its seed at the start of each flow. Helpers put the app into a known state:
 * doctorTab reaches the loaded to-do list, and answeringScreen opens an exam's answering screen
 * directly. Other helpers find list rows and pager pages and tap choices, and move the looper
 * clock forward with AppDriver.pass and waitFor so that the screens' delayed handlers run. Server
 * state is read back by posting to the stub with the stored token, and local state is read through
 * ElektaCRUDDb. Offline replaces the default ProxySelector so that requests fail, and each test
 * that installs it puts the previous selector back in a finally block so later requests reach the
 * stub again.
 */
package com.wx.elekta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.wx.elekta.activity.AnSwerEndActivity;
import com.wx.elekta.activity.AnSwerFristActivity;
import com.wx.elekta.activity.AnswerActivity;
import com.wx.elekta.activity.LegendActivity;
import com.wx.elekta.adapter.doctor.SelectionImgFragmentAdapter;
import com.wx.elekta.bean.doctor.AnswerBean;
import com.wx.elekta.bean.doctor.DoctorFragmentBean;
import com.wx.elekta.db.AnswerMoreTab;
import com.wx.elekta.db.AnswerTab;
import com.wx.elekta.db.AnswreUnSubmit;
import com.wx.elekta.db.ElektaCRUDDb;
import com.wx.elekta.popwindows.FirstAnswerPop;
import com.wx.elekta.utils.GsonUtils;
import com.wx.elekta.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stub.backend.StubServer;

/** The questionnaire lists and their "doctorFragment" refreshes, and the intro, answering, end and example screens. */
public class QuestionnaireTest extends AppTestBase {

    /** Fresh seed, patient 1 signed in, main screen on the doctor tab with the to-do list loaded. */
    private static MainActivity doctorTab() {
        // Resetting before sign-in gives each test the same seeded exams, and the sign-in stores
        // the token that the app's requests and post() both read.
        StubServer.reset();
        MainActivity main = AppDriver.open(AppDriver.signIn(AppDriver.MOBILE, AppDriver.MR_NO));
        main.findViewById(R.id.main_doctor_tv).performClick();
        AppDriver.pass(100);
        ListView list = main.findViewById(R.id.doctortodofg_lv);
        // The adapter count is compared with 2 rather than 0 because it also counts the list's
        // header and footer views (see rows), so the wait ends only once real questionnaire rows
        // have arrived.
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // Gives the list time to lay out its children, because row() only looks at child views
        // that exist.
        AppDriver.pass(100);
        return main;
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.doctortodofg_lv);
    }

    /** The shown row holding the text, or null. */
    private static View row(ListView list, String text) {
        // Only views currently attached as children are scanned, so a row scrolled out of view is
        // reported as null, and the first row whose texts contain the string wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Number of questionnaire rows the list holds (header and footer left out). */
    static int rows(ListView list) {
        return AppDriver.items(list).size();
    }

    /** The exams the list holds, in order. */
    private static List<String> exams(ListView list) {
        // Each list item is mapped to its userExamId, which keeps the adapter's order, so tests
        // can check that one exam has come or gone regardless of titles.
        return AppDriver.<DoctorFragmentBean.DataEntity.ExamListEntity.ResultEntity>items(list).stream()
                .map(exam -> exam.userExamId).toList();
    }

    /** Fresh seed, patient 1 signed in, an exam opened as the to-do list does, its questions loaded. */
    private static AnswerActivity answering(String examId, String total) {
        return answeringScreen(examId, total).get();
    }

    /**
     * Opens the answering screen with the same two extras the to-do list sends, skipping the list
     * and the intro screen. The controller is returned so that a test can drive the lifecycle
     * (pause, stop, destroy) itself.
     */
    private static ActivityController<AnswerActivity> answeringScreen(String examId, String total) {
        StubServer.reset();
        AppDriver.signIn(AppDriver.MOBILE, AppDriver.MR_NO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerActivity.class);
        intent.putExtra("userExamId", examId);
        intent.putExtra("userExamTotal", total);
        ActivityController<AnswerActivity> screen = Robolectric.buildActivity(AnswerActivity.class, intent).setup();
        TextView count = screen.get().findViewById(R.id.doctoranswer_counttv);
        // The count view shows the exam's total only after the questions have been loaded, so a
        // matching text marks the screen as ready to tap.
        AppDriver.waitFor(() -> total.equals(count.getText().toString()));
        AppDriver.pass(600); // the first-time tip and the progress popup come after 500 ms
        return screen;
    }

    private static ViewPager pager(Activity activity) {
        return activity.findViewById(R.id.doctoranswer_viewpager);
    }

    /** The view of question page i. */
    private static View page(Activity activity, int i) {
        // Relies on getItem giving back the page fragment the pager already shows, because a
        // fragment that has not been created has no view to search.
        return ((FragmentPagerAdapter) pager(activity).getAdapter()).getItem(i).getView();
    }

    /** Taps choices of a word (list) or picture (grid) page. */
    private static void tap(Activity activity, int page, int... choices) {
        View view = page(activity, page);
        // Word pages hold a list under this id. Picture pages lack it, so findViewById returns
        // null and the grid id is used instead.
        AdapterView<?> items = view.findViewById(R.id.selection_wordfg_lv);
        if (items == null) {
            items = view.findViewById(R.id.selection_img_gr);
        }
        // Taps are sent in the given order, and the order matters: single-choice pages keep the
        // last tap, and multiple-choice pages toggle each tapped item.
        for (int c : choices) {
            shadowOf(items).performItemClick(c);
        }
    }

    private static void button(Activity activity) {
        activity.findViewById(R.id.doctoranswer_submittv).performClick();
    }

    /** A finger swipe to the next page: the pager selects it as it does when the finger lets go. */
    private static void swipe(Activity activity) {
        ViewPager pager = pager(activity);
        // Sets the next page directly instead of replaying touch events. This triggers the same
        // page-selected handling, which is where the screen submits the page it left.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    /** Lets the looper clock run until the pager shows the page (submits answer after about 1 s). */
    private static void waitForPage(Activity activity, int page) {
        AppDriver.waitFor(() -> {
            // Each check first advances 100 ms of looper time; without this the clock would not
            // move and the delayed page change would never happen.
            AppDriver.pass(100);
            return pager(activity).getCurrentItem() == page;
        });
    }

    /** Waits until the screen has the reply to its last upload and has acted on it (1 s later). */
    private static void settle() {
        // The popup is captured before waiting, and the most recent one is taken as the upload's
        // progress popup. Its hiding marks the arrival of the reply, and the extra 1100 ms covers
        // the action the screen runs 1 s later.
        PopupWindow progress = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppDriver.waitFor(() -> !progress.isShowing());
        AppDriver.pass(1100);
    }

    /** Posts {"userExamId": examId} to the server as the signed-in patient; returns the reply. */
    private static String post(String path, String examId) {
        try {
            // HttpURLConnection turns the request into a POST because output is enabled and a body
            // is written; the path is appended to the server base URL.
            HttpURLConnection c = (HttpURLConnection) new URL(Constant.M_SEVER_URL + path).openConnection();
            c.setDoOutput(true);
            // Sends the token the app stored at sign-in, or an empty value if nobody is signed in,
            // so the stub answers as if the app itself made the request.
            c.setRequestProperty(Constant.M_TOKEN_KEY,
                    (String) SPUtils.get(RuntimeEnvironment.getApplication(), Constant.M_TOKEN_NAME, ""));
            // The body is built by string concatenation, so examId goes in without escaping; the
            // ids used here are plain digit strings.
            c.getOutputStream().write(("{\"userExamId\":\"" + examId + "\"}").getBytes(StandardCharsets.UTF_8));
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Turning the IOException into an AssertionError fails the test at this point and
            // spares every caller a throws clause.
            throw new AssertionError(e);
        }
    }

    /** An exam's questions with the answers and extras the server holds. */
    static JsonArray serverQuestions(String examId) {
        // The reply is expected to be an object whose data member holds questionList. If a member
        // is missing, Gson's getters fail and the test fails with them.
        return JsonParser.parseString(post("exam/listQuestion.do", examId)).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray("questionList");
    }

    static String serverAnswer(String examId, int no) {
        // The question number is 1-based: serverAnswer("3001", 1) reads index 0, which is the
        // first question's stored userQuestionAnswer.
        return serverQuestions(examId).get(no - 1).getAsJsonObject().get("userQuestionAnswer").getAsString();
    }

    /**
     * Lookup key is exam, question and the userId stored at sign-in; tests read a null result as
     * meaning no local answer row is saved.
     */
    private static AnswerTab localAnswer(String examId, String questionId) {
        return ElektaCRUDDb.selector(AnswerTab.class, examId, questionId,
                (String) SPUtils.get(RuntimeEnvironment.getApplication(), "userId", ""));
    }

    private static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the active network as a connected Wi-Fi network; the end-to-end test sets this
        // just before pressing the end screen's button.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void todoListPagesRefreshesAndOpensExams() {
        MainActivity main = doctorTab();
        ListView list = list(main);
        // The seed gives the first page ten rows; the first exam is untouched, and the nutrition
        // exam has one answer already.
        assertEquals(10, rows(list));
        String first = AppDriver.texts(row(list, "《放疗期间症状自评》"));
        assertTrue(first, first.contains("共5项") && first.contains("已完成0项") && first.contains("开始答题"));
        String started = AppDriver.texts(row(list, "《营养状况评估》"));
        assertTrue(started, started.contains("已完成1项") && started.contains("继续答题"));

        // Clicking the footer loads the next page and adds one row, making 11. The pull-down
        // refresh that follows goes back to the first page only, making 10 again.
        list.findViewById(R.id.xlistview_footer_content).performClick();
        AppDriver.waitFor(() -> rows(list) == 11);
        pullDown(list);
        AppDriver.waitFor(() -> rows(list) == 10);
        AppDriver.pass(100);

        // An exam with nothing answered opens the intro screen first, while one already started
        // goes straight to answering; each Intent carries the exam's id.
        row(list, "《放疗期间症状自评》").performClick();
        Intent intro = AppDriver.nextStarted();
        assertEquals(AnSwerFristActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("3001", intro.getStringExtra("userExamId"));
        row(list, "《营养状况评估》").performClick();
        Intent answer = AppDriver.nextStarted();
        assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals("3002", answer.getStringExtra("userExamId"));
    }

    private static void pullDown(ListView list) {
        // A synthetic drag: one down event at y 10, moves to 400 and 900, then up, over 150 ms,
        // all sharing the same down time so the list treats them as a single gesture.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 900, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 900, 0));
    }

    @Test
    public void doneListOpensExamReadOnly() {
        MainActivity main = doctorTab();
        // Switches to the done list, which the seed fills with three exams: one completed and one
        // that expired unfinished.
        main.findViewById(R.id.doctorFragment_hastv).performClick();
        AppDriver.pass(100);
        ListView list = list(main);
        AppDriver.waitFor(() -> rows(list) == 3);
        AppDriver.pass(100);
        assertTrue(AppDriver.texts(row(list, "《生活质量调查")).contains("已完成"));
        assertTrue(AppDriver.texts(row(list, "《放疗期间症状自评（首周）")).contains("过期未完成"));

        // The click goes to the inner doctorhasfg_ll layout rather than to the row itself, and the
        // started Intent carries status "1".
        row(list, "《生活质量调查").findViewById(R.id.doctorhasfg_ll).performClick();
        Intent intent = AppDriver.nextStarted();
        assertEquals("1", intent.getStringExtra("userExamStatus"));
        AnswerActivity done = AppDriver.open(intent);
        // Four pages must exist before page 0's choice views can be read; the 600 ms matches the
        // delayed popups.
        AppDriver.waitFor(() -> pager(done).getAdapter() != null && pager(done).getAdapter().getCount() == 4);
        AppDriver.pass(600);
        ListView choices = page(done, 0).findViewById(R.id.selection_wordfg_lv);
        // White text marks a chosen item: here A, which the server already holds as the answer.
        int white = done.getResources().getColor(R.color.wihte);
        assertEquals(white, ((TextView) choices.getChildAt(0).findViewById(R.id.doctorssfg_tva)).getCurrentTextColor()); // A, as given
        // On a finished exam a tap neither saves a local row nor turns choice C white.
        tap(done, 0, 2);
        assertNull(localAnswer("3003", "300301"));
        assertTrue(white != ((TextView) choices.getChildAt(2).findViewById(R.id.doctorssfg_tva)).getCurrentTextColor());
        button(done);
        AppDriver.pass(100);
        // On a finished exam the button only pages forward, so after one press the pager is on
        // page 1 with no progress popup to wait for.
        assertEquals(1, pager(done).getCurrentItem()); // moves on without an upload
        button(done);
        AppDriver.pass(100);
        ListView several = page(done, 2).findViewById(R.id.selection_wordfg_lv); // answered "A,B"
        // Only the first two items (A and B) of the multiple-choice page are white, matching the
        // stored answer "A,B".
        for (int i = 0; i < 4; i++) {
            assertEquals(i < 2, white == ((TextView) several.getChildAt(i).findViewById(R.id.doctorssfg_tva)).getCurrentTextColor());
        }
    }

    @Test
    public void introShowsExamAndStartsAnswering() {
        MainActivity main = doctorTab();
        row(list(main), "《放疗期间症状自评》").performClick();
        Activity intro = AppDriver.open(AppDriver.nextStarted());
        String texts = AppDriver.texts(intro.getWindow().getDecorView());
        // The intro screen must show the exam title, the question count, the names and the message
        // exactly as the seed gives them.
        for (String shown : new String[]{"放疗期间症状自评", "(共5 项）", "张明", "请在本周内完成症状自评，方便我了解您的情况。", "王建国"}) {
            assertTrue(texts, texts.contains(shown));
        }
        intro.findViewById(R.id.answer_first_starttv).performClick();
        Intent answer = AppDriver.nextStarted();
        assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals("3001", answer.getStringExtra("userExamId"));
        assertEquals("5", answer.getStringExtra("userExamTotal"));
        // Starting to answer passes the total "5" on and finishes the intro screen, so going back
        // does not return to it.
        assertTrue(intro.isFinishing());
    }

    @Test
    public void answeringExamEndToEnd() {
        MainActivity main = doctorTab();
        row(list(main), "《放疗期间症状自评》").performClick();
        Activity intro = AppDriver.open(AppDriver.nextStarted());
        intro.findViewById(R.id.answer_first_starttv).performClick();
        AnswerActivity answering = AppDriver.open(AppDriver.nextStarted());
        TextView count = answering.findViewById(R.id.doctoranswer_counttv);
        AppDriver.waitFor(() -> "5".equals(count.getText().toString()));
        AppDriver.pass(600);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof FirstAnswerPop);

        // The five pages mix the two submit paths: pressing the button (then waiting for the page
        // to change) and swiping. settle() after each lets the upload reply be handled before the
        // next page is touched.
        tap(answering, 0, 1);                 // word, single: B
        button(answering);
        waitForPage(answering, 1);
        settle();
        tap(answering, 1, 0, 2);              // word, multiple: A and C
        swipe(answering);
        settle();
        tap(answering, 2, 1);                 // picture, single: B
        button(answering);
        waitForPage(answering, 3);
        settle();
        tap(answering, 3, 0, 3);              // picture, multiple: A and D
        swipe(answering);
        settle();
        ((EditText) page(answering, 4).findViewById(R.id.answer_dectv)).setText("晚上咳嗽");
        // On the last page the button's label changes to the submit text.
        assertEquals("提交问卷", ((TextView) answering.findViewById(R.id.doctoranswer_submittv)).getText().toString());
        button(answering);
        // A one-slot array lets the lambda store the Intent it finds, since captured locals must
        // be effectively final.
        Intent[] next = new Intent[1];
        AppDriver.waitFor(() -> (next[0] = AppDriver.nextStarted()) != null);
        assertEquals(AnSwerEndActivity.class.getName(), next[0].getComponent().getClassName());

        Activity end = AppDriver.open(next[0]);
        WebView feedback = end.findViewById(R.id.webview);
        AppDriver.waitFor(() -> shadowOf(feedback).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(feedback).getLastLoadDataWithBaseURL().data;
        // The feedback page shows the total and each answer as letters with their texts, with
        // multiple picks joined, and the free-text answer.
        for (String shown : new String[]{"您回答了5题", "B 一般", "A 乏力、C 皮肤发红", "B 轻度发红", "A 头颈部、D 四肢", "晚上咳嗽"}) {
            assertTrue(html, html.contains(shown));
        }

        wifi();
        // A saved local row is checked for before finishing, so the later null proves that
        // finishing deleted it.
        assertTrue(localAnswer("3001", "300101") != null);
        end.findViewById(R.id.answer_first_starttv).performClick();
        AppDriver.pass(100);
        assertTrue(end.isFinishing());
        assertTrue(answering.isFinishing());          // "fishAnswerActivity"
        assertNull(localAnswer("3001", "300101"));    // the exam's local rows are gone
        AppDriver.waitFor(() -> !exams(list(main)).contains("3001")); // "doctorrefresh" reloads the to-do list
    }

    @Test
    public void singleChoiceKeepsLastTapMultipleChoiceJoinsTaps() {
        AnswerActivity answering = answering("3001", "5");
        // Single choice: tapping A then C leaves "C".
        tap(answering, 0, 0, 2);
        assertEquals("C", localAnswer("3001", "300101").getAnswerItem());
        // Multiple choice: A, C, A toggles A on and off, leaving "C"; a later tap on D adds it to
        // give "C,D".
        tap(answering, 1, 0, 2, 0);
        assertEquals("C", localAnswer("3001", "300102").getAnswerItem());
        tap(answering, 1, 3);
        assertEquals("C,D", localAnswer("3001", "300102").getAnswerItem());
    }

    @Test
    public void swipeSubmitsPageLeftBehindAndBlankPageSaysSo() {
        AnswerActivity answering = answering("3001", "5");
        // With nothing chosen the button shows a toast and stays on the page.
        button(answering);
        assertEquals("请选择答案", ShadowToast.getTextOfLatestToast());
        // A swipe away from a blank page is let through, but about 600 ms later the pager is moved
        // back to it.
        swipe(answering);
        assertEquals(1, pager(answering).getCurrentItem());
        AppDriver.pass(600);
        assertEquals(0, pager(answering).getCurrentItem()); // back to the blank page

        // Swiping away from an answered page uploads that page's answer (D for question 1), and
        // question 2 on the server stays empty.
        tap(answering, 0, 3);
        swipe(answering);
        AppDriver.waitFor(() -> "D".equals(serverAnswer("3001", 1)));
        assertEquals("", serverAnswer("3001", 2));
        // After 1500 ms the pager is still on page 1, so this time no move back happens.
        AppDriver.pass(1500);
        assertEquals(1, pager(answering).getCurrentItem());
    }

    @Test
    public void lastButtonListsUnsubmittedPositions() {
        // Exam 3007 has three questions; the first upload fails while offline, and the other two
        // go through.
        AnswerActivity answering = answering("3007", "3");
        ProxySelector online = ProxySelector.getDefault();
        ProxySelector.setDefault(new Offline());
        try {
            tap(answering, 0, 0);
            button(answering);          // the upload fails; the screen still moves on
            waitForPage(answering, 1);
            AppDriver.pass(1500);
        } finally {
            ProxySelector.setDefault(online);
        }
        tap(answering, 1, 0);
        button(answering);
        waitForPage(answering, 2);
        AppDriver.pass(1500);
        ((EditText) page(answering, 2).findViewById(R.id.answer_dectv)).setText("三餐正常");
        button(answering);
        AppDriver.waitFor(() -> "三餐正常".equals(serverAnswer("3007", 3)));
        // When the last page is submitted the screen lists the 1-based positions still not
        // uploaded, here only "1", in a toast and opens no end screen.
        AppDriver.waitFor(() -> "1,没有提交答案".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AppDriver.nextStarted());
    }

    @Test
    public void swipesWhileButtonSubmitPendsMarkItsOwnRow() {
        AnswerActivity answering = answering("3001", "5");
        // The button upload for page 0 is still pending when both swipes happen; after settling
        // only question 1 is marked submitted, and positions 2 to 5 remain in the unsubmitted
        // table.
        tap(answering, 0, 1);
        tap(answering, 1, 0);
        button(answering);
        swipe(answering);
        swipe(answering);
        settle();
        assertTrue(localAnswer("3001", "300101").isAnswerSubmit());
        List<String> left = new ArrayList<>();
        // Rows are read back for exam 3001 through their position strings; the expected order
        // assumes selectorAll returns them as stored.
        for (Object u : ElektaCRUDDb.selectorAll(AnswreUnSubmit.class, "3001")) {
            left.add(((AnswreUnSubmit) u).getPostion());
        }
        assertEquals("[2, 3, 4, 5]", left.toString());
    }

    @Test
    public void failedLastAnswerOpensNoEndScreenAndLeavingIsSafe() {
        ActivityController<AnswerActivity> screen = answeringScreen("3007", "3");
        AnswerActivity answering = screen.get();
        // Answers the first two pages online, waiting 1500 ms after each page change so each
        // upload is handled before the next tap.
        for (int i = 0; i < 2; i++) {
            tap(answering, i, 0);
            button(answering);
            waitForPage(answering, i + 1);
            AppDriver.pass(1500);
        }
        ((EditText) page(answering, 2).findViewById(R.id.answer_dectv)).setText("三餐正常");
        ProxySelector online = ProxySelector.getDefault();
        ProxySelector.setDefault(new Offline());
        try {
            // Only the last submit goes out offline; the progress popup is captured right after
            // the press and its hiding marks the failed reply.
            button(answering);
            PopupWindow progress = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            AppDriver.waitFor(() -> !progress.isShowing());
        } finally {
            ProxySelector.setDefault(online);
        }
        assertNull(AppDriver.nextStarted());
        screen.pause().stop().destroy(); // before the failure message, 1 s later
        // Lets the delayed failure handling run after the activity has been destroyed; the test
        // passes as long as nothing throws.
        AppDriver.pass(1100);
    }

    @Test
    public void legendAndSubmitWaitForTheQuestions() {
        ProxySelector online = ProxySelector.getDefault();
        ProxySelector.setDefault(new Offline());
        try {
            // No total extra is given and the network is down, so the questions never load, and
            // neither the example button nor the submit button may start a screen.
            AnswerActivity answering = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), AnswerActivity.class)
                    .putExtra("userExamId", "3001"));
            AppDriver.pass(600);
            answering.findViewById(R.id.doctorFragment_todotv).performClick();
            button(answering);
            assertNull(AppDriver.nextStarted());
        } finally {
            ProxySelector.setDefault(online);
        }
    }

    @Test
    public void endScreenSaysWhenTheExamCannotBeSubmitted() {
        ProxySelector online = ProxySelector.getDefault();
        ProxySelector.setDefault(new Offline());
        try {
            // The end screen tries to submit the exam as it opens; when offline it shows the toast
            // saying the answers will be sent once Wi-Fi is connected.
            AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), AnSwerEndActivity.class).putExtra("userExamId", "3001"));
            AppDriver.waitFor(() -> "网络已断开，答案将在连接WiFi后提交".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ProxySelector.setDefault(online);
        }
    }

    @Test
    public void questionListSerializes() throws IOException {
        StubServer.reset();
        AppDriver.signIn(AppDriver.MOBILE, AppDriver.MR_NO);
        // The stub's question list is parsed into AnswerBean with the app's own Gson helper.
        AnswerBean bean = GsonUtils.json2Bean(post("exam/listQuestion.do", "3001"), AnswerBean.class);
        assertTrue(bean.data.questionList.get(0).choiceItems.size() > 0);
        // writeObject throws NotSerializableException if any object reachable from the bean is not
        // Serializable, and that fails the test.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(bean);
    }

    @Test
    public void pictureChoiceWithoutRowDropsRecycledHighlight() {
        // Builds a picture question with two choices, c1 and c2, without any server data.
        AnswerBean.DataEntity.QuestionListEntity q = new AnswerBean.DataEntity.QuestionListEntity();
        q.userExamId = "3001";
        q.userQuestionId = "300104";
        q.userId = "u1";
        q.userQuestionMultiChoice = "1";
        q.choiceItems = new ArrayList<>();
        for (String item : new String[]{"1", "2"}) {
            AnswerBean.DataEntity.QuestionListEntity.ChoiceItemsEntity c = new AnswerBean.DataEntity.QuestionListEntity.ChoiceItemsEntity();
            c.questionChoiceId = "c" + item;
            c.questionChoiceItem = item;
            q.choiceItems.add(c);
        }
        // Saves a selection only for c1, so the adapter has a chosen row for position 0 and none
        // for position 1.
        AnswerMoreTab chosen = new AnswerMoreTab();
        chosen.setExamId("3001");
        chosen.setQuestionId("300104");
        chosen.setQuestionChoiceId("c1");
        chosen.setUserId("u1");
        chosen.setQusetionIschoiced(true);
        ElektaCRUDDb.save(chosen);
        SelectionImgFragmentAdapter adapter = new SelectionImgFragmentAdapter(RuntimeEnvironment.getApplication(), q.choiceItems, q, null);
        FrameLayout grid = new FrameLayout(RuntimeEnvironment.getApplication());
        // Choice 1 is drawn with its highlight image visible because of the saved row.
        View view = adapter.getView(0, null, grid);
        assertEquals(View.VISIBLE, view.findViewById(R.id.doctormcfg_bg_img).getVisibility());
        // Passing the same view back as convertView makes the adapter redraw it for c2, which has
        // no row; the highlight left over from c1 must then be hidden.
        adapter.getView(1, view, grid); // the grid recycles the view for choice 2
        assertEquals(View.GONE, view.findViewById(R.id.doctormcfg_bg_img).getVisibility());
    }

    /** No connection: every request fails before it leaves the device. */
    static class Offline extends ProxySelector {
        @Override
        public List<Proxy> select(URI uri) {
            // Throwing from select makes each request fail before a connection is attempted;
            // because no proxy is ever tried, connectFailed has nothing to do.
            throw new IllegalStateException("网络已断开");
        }

        @Override
        public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        }
    }

    @Test
    public void legendShowsQuestionExample() {
        AnswerActivity answering = answering("3001", "5");
        answering.findViewById(R.id.doctorFragment_todotv).performClick();
        Intent intent = AppDriver.nextStarted();
        assertEquals(LegendActivity.class.getName(), intent.getComponent().getClassName());
        Activity legend = AppDriver.open(intent);
        WebView web = legend.findViewById(R.id.webview);
        // The example screen loads the question's example HTML into its WebView exactly as the
        // stub provides it.
        assertEquals("<p>按最近七天的平均情况选择即可。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void doctorFragmentBroadcastReloadsLists() {
        MainActivity main = doctorTab();
        ListView list = list(main);
        // Submitting on the server alone leaves 3005 on the list; only the broadcast with type "1"
        // makes the to-do list reload.
        assertTrue(exams(list).contains("3005"));
        submitOnServer("3005");
        main.sendBroadcast(new Intent("doctorFragment").putExtra("doctorFragmentType", "1"));
        AppDriver.waitFor(() -> !exams(list).contains("3005"));

        main.findViewById(R.id.doctorFragment_hastv).performClick();
        AppDriver.pass(100);
        ListView done = list(main);
        AppDriver.waitFor(() -> done.getAdapter() != null && exams(done).contains("3005"));
        submitOnServer("3006");
        // Type "2" reloads the done list, so the exam submitted on the server shows up there.
        main.sendBroadcast(new Intent("doctorFragment").putExtra("doctorFragmentType", "2"));
        AppDriver.waitFor(() -> exams(done).contains("3006"));

        main.findViewById(R.id.doctorFragment_todotv).performClick(); // the done list goes away
        AppDriver.pass(100);
        ListView todo = list(main);
        // Back on the to-do list, nine rows are left, since 3005 and 3006 were both submitted.
        AppDriver.waitFor(() -> rows(todo) == 9);
        // With the done list gone, a type "2" broadcast must leave the to-do list unchanged and
        // must not throw.
        main.sendBroadcast(new Intent("doctorFragment").putExtra("doctorFragmentType", "2"));
        AppDriver.pass(100);
        assertEquals(9, rows(todo));
    }

    /** Another device submits the exam. */
    static void submitOnServer(String examId) {
        // Submits through the same helper and token as the app, so the server's state changes
        // without the app knowing until it reloads.
        assertTrue(post("exam/submitExam.do", examId).contains("\"0000\""));
    }
}
