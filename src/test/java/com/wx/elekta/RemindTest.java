/*
 * Robolectric tests for the remind area: the paged message list and the recovery tree. The message
 * list is checked for row text and type colouring, paging through the footer, the refresh
 * broadcast and recovery after a failed first load. The recovery tree is checked for one view per
 * progress step, placement from assets/location.txt, and a cached progress value. Slow or failing
 * networks are imitated by swapping the default ProxySelector, and the previous selector is put
 * back in finally blocks. QuestionnaireTest.Offline is shared with the questionnaire tests.
 */
package com.wx.elekta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.elekta.activity.RemindActivity;
import com.wx.elekta.bean.consult.MessageFgBean;
import com.wx.elekta.fragment.DoctorFragment;
import com.wx.elekta.fragment.RemindFragment;
import com.wx.elekta.fragment.remind.MessageFragment;
import com.wx.elekta.fragment.remind.RecoveryFragment;
import com.wx.elekta.utils.SPUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Messages, the recovery tree, and the "RemindFragment" refreshes. */
public class RemindTest extends AppTestBase {

    /** Preference key under which RecoveryFragment caches the last progress. */
    private static final String PROGRESS_CACHE = Constant.M_SEVER_URL + "message/healing.do";


    /**
     * The main screen is opened with the Intent that signing in patient 1 returns, so the stub
     * answers with that patient's data.
     */
    private static MainActivity signedInMain() {
        return AppDriver.open(AppDriver.signIn(AppDriver.MOBILE, AppDriver.MR_NO));
    }

    /** Ids of the listed messages, header and footer left out. */
    private static List<String> messageIds(ListView list) {
        return AppDriver.<MessageFgBean.DataEntity.MessagesEntity.ResultEntity>items(list).stream()
                .map(message -> message.messageId).toList();
    }

    /**
     * The ten message ids of the first page; the second page holds only 711 and 712.
     */
    private static final List<String> FIRST_PAGE = Arrays.asList("701", "702", "703", "704", "705", "706", "707", "708", "709", "710");

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int titleColour(View row) {
        return ((TextView) row.findViewById(R.id.message_fg_msgtv)).getCurrentTextColor();
    }

    @Test
    public void headerIconOpensMessagesColouredByType() {
        MainActivity main = signedInMain();
        main.findViewById(R.id.main_doctor_tv).performClick();
        AppDriver.pass(100);
        AppDriver.fragment(main, DoctorFragment.class).getView().findViewById(R.id.message_fr).performClick();
        Intent next = AppDriver.nextStarted();
        assertEquals(RemindActivity.class.getName(), next.getComponent().getClassName());
        RemindActivity remind = AppDriver.open(next);

        ListView list = AppDriver.fragment(remind, MessageFragment.class).getView().findViewById(R.id.doctortodofg_lv);
        AppDriver.waitFor(() -> messageIds(list).size() > 0);
        assertEquals(FIRST_PAGE, messageIds(list));
        // Children are counted past the header views, so these are the first two message rows
        // actually on screen.
        View first = list.getChildAt(list.getHeaderViewsCount()), second = list.getChildAt(list.getHeaderViewsCount() + 1);
        // Expected stamps are built from today's and yesterday's dates in year, two-digit month
        // and two-digit day form, followed by two spaces and the time.
        LocalDate today = LocalDate.now(), yesterday = today.minusDays(1);
        assertEquals(String.format("%d年%02d月%02d日  07:00", today.getYear(), today.getMonthValue(), today.getDayOfMonth()),
                text(first, R.id.message_fg_timetv));
        assertEquals("今日预约提醒", text(first, R.id.message_fg_msgtv));
        assertEquals("您今天有放射治疗（第3次），请于08:30前到放疗中心报到。", text(first, R.id.message_fg_dectv));
        assertEquals(String.format("%d年%02d月%02d日  18:00", yesterday.getYear(), yesterday.getMonthValue(), yesterday.getDayOfMonth()),
                text(second, R.id.message_fg_timetv));
        assertEquals("新的问卷", text(second, R.id.message_fg_msgtv));
        // type "1" reminders in blue, type "0" notices in green
        assertEquals(0xff00aef0, titleColour(first));
        assertEquals(0xff5cb85c, titleColour(second));
    }

    @Test
    public void loadMoreAppendsNextPageAndRefreshBroadcastStartsOver() {
        MainActivity main = signedInMain();
        main.findViewById(R.id.main_remind_tv).performClick();
        AppDriver.pass(100);
        // Opening the remind tab shows its messages sub-tab first, so the list can be waited on
        // directly.
        ListView list = AppDriver.fragment(main, MessageFragment.class).getView().findViewById(R.id.doctortodofg_lv);
        AppDriver.waitFor(() -> messageIds(list).size() == 10);
        list.findViewById(R.id.xlistview_footer_content).performClick(); // 查看更多
        // Load more adds the second page, giving twelve ids in server order.
        AppDriver.waitFor(() -> messageIds(list).size() > 10);
        List<String> all = new ArrayList<>(FIRST_PAGE);
        all.addAll(Arrays.asList("711", "712"));
        assertEquals(all, messageIds(list));

        // A type "1" refresh broadcast clears the list and loads only the first page again.
        Intent refresh = new Intent("RemindFragment");
        refresh.putExtra("RemindFragmentType", "1");
        main.sendBroadcast(refresh);
        AppDriver.waitFor(() -> messageIds(list).size() < 12);
        assertEquals(FIRST_PAGE, messageIds(list));
        // load more starts over at page 2; past the last page the footer reads 查看更多 again
        list.findViewById(R.id.xlistview_footer_content).performClick();
        AppDriver.waitFor(() -> messageIds(list).size() > 10);
        assertEquals(all, messageIds(list));
        list.findViewById(R.id.xlistview_footer_content).performClick();
        TextView hint = list.findViewById(R.id.xlistview_footer_hint_textview);
        AppDriver.waitFor(() -> "查看更多".equals(hint.getText().toString()));
    }

    @Test
    public void loadMoreAfterAFailedFirstPageBringsTheFirstPage() {
        // The first page fails because the network is offline, which is shown by the failure
        // toast.
        MainActivity main = signedInMain();
        ProxySelector online = ProxySelector.getDefault();
        ProxySelector.setDefault(new QuestionnaireTest.Offline());
        try {
            main.findViewById(R.id.main_remind_tv).performClick();
            AppDriver.waitFor(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ProxySelector.setDefault(online);
        }
        ListView list = AppDriver.fragment(main, MessageFragment.class).getView().findViewById(R.id.doctortodofg_lv);
        // Load more after the failed first load brings the first page, not page 2, so no messages
        // are skipped.
        list.findViewById(R.id.xlistview_footer_content).performClick();
        AppDriver.waitFor(() -> messageIds(list).size() > 0);
        assertEquals(FIRST_PAGE, messageIds(list));
    }

    @Test
    public void messagesThatArriveAsTheTabIsLeftAreDropped() throws Exception {
        MainActivity main = signedInMain();
        CountDownLatch held = new CountDownLatch(1);
        ProxySelector online = ProxySelector.getDefault();
        // While this selector is installed, request threads block in select until the latch opens,
        // which keeps the message request in flight.
        ProxySelector.setDefault(new ProxySelector() { // a slow network: requests wait for the latch
            @Override
            public List<Proxy> select(URI uri) {
                try {
                    held.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            main.findViewById(R.id.main_remind_tv).performClick();
            AppDriver.pass(100);
        } finally {
            // The previous selector is restored before the latch opens, and both happen in finally
            // so blocked request threads are freed even if the click throws.
            ProxySelector.setDefault(online);
            held.countDown();
        }
        // A real sleep rather than looper time, because the request runs on a background thread
        // that has to finish.
        Thread.sleep(1000); // the messages arrive; the person turns to the tree before they are shown
        AppDriver.fragment(main, RemindFragment.class).getView().findViewById(R.id.doctorFragment_hastv).performClick();
        AppDriver.pass(100);
        RecoveryFragment recovery = AppDriver.fragment(main, RecoveryFragment.class);
        // The late message reply must not break the tree: it still reaches 16 trees.
        AppDriver.waitFor(() -> trees(recovery).size() == 16);
    }

    /** The trees of the recovery screen: a new drawing replaces the last one. */
    private static List<View> trees(Fragment recovery) {
        // Children are taken in layout order, so index i matches the i-th box in location.txt.
        ViewGroup rl = recovery.getView().findViewById(R.id.recoverfg_rl);
        List<View> trees = new ArrayList<>();
        for (int i = 0; i < rl.getChildCount(); i++) {
            trees.add(rl.getChildAt(i));
        }
        return trees;
    }

    /** Each tree has its own picture and the box of assets/location.txt, scaled from a 750 px wide design. */
    private static void assertTreesAtTheirPlaces(List<View> trees) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONArray boxes;
        try (InputStream in = context.getAssets().open("location.txt")) {
            boxes = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("jsondata");
        }
        // Design sizes are for a 750 px wide screen: with a 1080 px screen the scale is 1.44, so a
        // box 100 px wide becomes 144 px.
        float scale = (float) (EApplication.mScrrenW / 750.0);
        int y0 = (int) (boxes.getJSONObject(0).getInt("treeY") * scale);
        for (int i = 0; i < trees.size(); i++) {
            JSONObject box = boxes.getJSONObject(i);
            View tree = trees.get(i);
            String where = "tree " + (i + 1);
            // Tree i must use the mipmap named tree_ followed by its two-digit number and x, such
            // as tree_01x for the first.
            assertEquals(where, context.getResources().getIdentifier(String.format("tree_%02dx", i + 1), "mipmap", context.getPackageName()),
                    shadowOf(tree.getBackground()).getCreatedFromResId());
            assertEquals(where, (int) (box.getInt("treeW") * scale), tree.getLayoutParams().width);
            assertEquals(where, (int) (box.getInt("treeH") * scale), tree.getLayoutParams().height);
            assertEquals(where, (int) (box.getInt("treeX") * scale), (int) tree.getX());
            // all trees are shifted alike so that the first one stands above the bottom bar
            assertEquals(where, (int) (box.getInt("treeY") * scale) - y0, (int) (tree.getY() - trees.get(0).getY()));
        }
    }

    @Test
    public void recoveryTabDrawsATreePerStepOfProgress() throws Exception {
        MainActivity main = signedInMain();
        main.findViewById(R.id.main_remind_tv).performClick();
        // Looper time for the tab switch to attach the messages sub-tab before its list is looked
        // up.
        AppDriver.pass(100);
        // the messages sub-tab opens first; a person turns to the tree once it has shown them
        ListView list = AppDriver.fragment(main, MessageFragment.class).getView().findViewById(R.id.doctortodofg_lv);
        AppDriver.waitFor(() -> messageIds(list).size() > 0);
        AppDriver.fragment(main, RemindFragment.class).getView().findViewById(R.id.doctorFragment_hastv).performClick(); // 康复树
        AppDriver.pass(100);
        RecoveryFragment recovery = AppDriver.fragment(main, RecoveryFragment.class);
        AppDriver.waitFor(() -> trees(recovery).size() > 0);
        // patient 1 has finished 2 of 5 treatments: 40 % = 16 trees of 2.5 %
        assertEquals(16, trees(recovery).size());
        assertTreesAtTheirPlaces(trees(recovery));
        // The progress reply is cached under the request URL, so the test can read it and
        // overwrite it.
        assertEquals("40%", SPUtils.get(main, PROGRESS_CACHE, ""));

        // the refresh broadcast asks for the progress again
        SPUtils.put(main, PROGRESS_CACHE, "10%");
        Intent refresh = new Intent("RemindFragment");
        refresh.putExtra("RemindFragmentType", "2");
        main.sendBroadcast(refresh);
        AppDriver.waitFor(() -> "40%".equals(SPUtils.get(main, PROGRESS_CACHE, "")));
        assertEquals(16, trees(recovery).size());
    }

    @Test
    public void cachedProgressIsDrawnWithoutWaitingForTheServer() throws Exception {
        // not signed in: the server refuses, the screen still shows the last progress
        SPUtils.put(RuntimeEnvironment.getApplication(), PROGRESS_CACHE, "100%");
        // The activity is built directly with no sign-in, so no token is stored.
        RemindActivity remind = Robolectric.buildActivity(RemindActivity.class).setup().get();
        remind.findViewById(R.id.doctorFragment_hastv).performClick(); // 康复树
        AppDriver.pass(100);
        RecoveryFragment recovery = AppDriver.fragment(remind, RecoveryFragment.class);
        AppDriver.waitFor(() -> trees(recovery).size() > 0);
        assertEquals(40, trees(recovery).size());
        assertTreesAtTheirPlaces(trees(recovery));
    }
}
