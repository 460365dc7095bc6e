/*
 * Tests the news tab against the stub backend. They page its list ten titles at a time, open a
 * row's detail screen and retry after failed requests. They also reset the list with the
 * "consultFragment" broadcast and check the forum page. Tests share no state: each signs in, opens
 * the main screen, switches tabs by tapping them, and polls the views until the asynchronous
 * replies show. Tests that go offline swap the default ProxySelector and put the previous one back
 * in a finally block.
 */
package com.wx.elekta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.elekta.activity.consult.ConsultDetailActivity;
import com.wx.elekta.bean.consult.ConsultChildFgBean;
import com.wx.elekta.fragment.ConsultFragment;
import com.wx.elekta.fragment.consult.ConsultChildFragment;
import com.wx.elekta.fragment.consult.ForumFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProxySelector;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;

/** News (paged list and detail screen), the forum, and the "consultFragment" refresh. */
public class ConsultTest extends AppTestBase {


    /** Signs in, opens the main screen and taps the news tab. */
    private static MainActivity openNewsTab() {
        MainActivity main = AppDriver.open(AppDriver.signIn(AppDriver.MOBILE, AppDriver.MR_NO));
        main.findViewById(R.id.main_consult_tv).performClick();
        // A short pass lets the tab switch take effect before callers look up the news fragment
        // and its list.
        AppDriver.pass(100);
        return main;
    }

    /** The news list's titles, header and footer left out. */
    private static List<String> titles(ListView list) {
        return AppDriver.<ConsultChildFgBean.DataEntity.InfoEntity.ResultEntity>items(list).stream()
                .map(news -> news.infoTitle).toList();
    }

    /**
     * Twelve titles in the server's order; with ten per page, page 1 is the first ten and page 2
     * the last two.
     */
    private static final String[] SEED_TITLES = {"放疗期间如何保护皮肤", "放疗期间吃什么", "放疗会让人“带辐射”吗", "放疗中的疲乏怎么办",
            "口腔黏膜炎的预防", "什么是模拟定位", "放疗期间能洗澡吗", "如何应对治疗焦虑", "放疗结束后多久复查", "血常规为什么要定期查",
            "家属可以做些什么", "认识直线加速器"};

    @Test
    public void newsListOpensDetailScreen() {
        MainActivity main = openNewsTab();
        ListView list = AppDriver.fragment(main, ConsultChildFragment.class).getView().findViewById(R.id.doctortodofg_lv);
        AppDriver.waitFor(() -> titles(list).size() > 0);
        // Only the first page is loaded at first, so the list holds exactly the first ten seed
        // titles.
        assertEquals(java.util.Arrays.asList(SEED_TITLES).subList(0, 10), titles(list));

        View row = list.getChildAt(list.getHeaderViewsCount()); // the first news row on screen
        // Each row shows its date as two-digit month and day; the first seed item is dated
        // yesterday, so for example on 6 March it reads "03月05日".
        LocalDate yesterday = LocalDate.now().minusDays(1);
        assertEquals(String.format("%02d月%02d日", yesterday.getMonthValue(), yesterday.getDayOfMonth()),
                ((TextView) row.findViewById(R.id.consult_child_timetv)).getText().toString());
        assertEquals("放疗期间如何保护皮肤", ((TextView) row.findViewById(R.id.consult_child_titletv)).getText().toString());
        assertEquals("照射野皮肤护理的五个要点。", ((TextView) row.findViewById(R.id.consult_child_dectv)).getText().toString());
        ImageView picture = row.findViewById(R.id.consult_child_picimg);
        // The picture arrives asynchronously after the text, so the test polls until the ImageView
        // has a drawable.
        AppDriver.waitFor(() -> picture.getDrawable() != null);

        row.findViewById(R.id.consult_child_readrl).performClick();
        // Tapping the row's read area only records an intent under Robolectric; the test checks
        // its target and then opens that activity itself.
        Intent next = AppDriver.nextStarted();
        assertEquals(ConsultDetailActivity.class.getName(), next.getComponent().getClassName());
        ConsultDetailActivity detail = AppDriver.open(next);
        assertEquals("放疗期间如何保护皮肤", ((TextView) detail.findViewById(R.id.head_title_tv)).getText().toString());
        WebView web = detail.findViewById(R.id.webview);
        // The detail body goes into the WebView through loadDataWithBaseURL, and the shadow
        // records the HTML of the last such call.
        assertEquals("<h3>放疗期间如何保护皮肤</h3><p>保持清洁干燥，避免日晒，不要使用刺激性护肤品。</p>",
                shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void loadMoreAppendsNextPageAndRefreshBroadcastStartsOver() {
        MainActivity main = openNewsTab();
        ListView list = AppDriver.fragment(main, ConsultChildFragment.class).getView().findViewById(R.id.doctortodofg_lv);
        AppDriver.waitFor(() -> titles(list).size() == 10);
        list.findViewById(R.id.xlistview_footer_content).performClick(); // 查看更多
        // The footer tap requests page 2, whose two titles are appended after the first ten,
        // giving all twelve in order.
        AppDriver.waitFor(() -> titles(list).size() > 10);
        assertEquals(java.util.Arrays.asList(SEED_TITLES), titles(list));

        Intent refresh = new Intent("consultFragment");
        // With type "1" the broadcast makes the news list reload from page 1, so the appended page
        // is dropped.
        refresh.putExtra("consultFragmentType", "1");
        main.sendBroadcast(refresh);
        // Dropping below 12 rows is how the test sees that the reload replaced the list rather
        // than appending to it.
        AppDriver.waitFor(() -> titles(list).size() < 12);
        assertEquals(java.util.Arrays.asList(SEED_TITLES).subList(0, 10), titles(list));
        // load more starts over at page 2; past the last page the footer reads 查看更多 again
        list.findViewById(R.id.xlistview_footer_content).performClick();
        AppDriver.waitFor(() -> titles(list).size() > 10);
        assertEquals(java.util.Arrays.asList(SEED_TITLES), titles(list));
        // Page 3 has nothing, so this tap brings no rows; the footer leaving its loading state is
        // the only sign that the request ended.
        list.findViewById(R.id.xlistview_footer_content).performClick();
        TextView hint = list.findViewById(R.id.xlistview_footer_hint_textview);
        AppDriver.waitFor(() -> "查看更多".equals(hint.getText().toString()));
    }

    @Test
    public void failedRequestsCanBeRetriedAndALeftNewsListStopsListening() {
        MainActivity main = AppDriver.open(AppDriver.signIn(AppDriver.MOBILE, AppDriver.MR_NO));
        // The default selector is kept so the finally block can restore it; otherwise later tests
        // would stay offline.
        ProxySelector online = ProxySelector.getDefault();
        try {
            // While this selector is the default, every request fails and the app reports it with
            // the 请求失败 toast.
            ProxySelector.setDefault(new QuestionnaireTest.Offline());
            main.findViewById(R.id.main_consult_tv).performClick(); // the first page fails
            AppDriver.waitFor(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
            ProxySelector.setDefault(online);
            ListView list = AppDriver.fragment(main, ConsultChildFragment.class).getView().findViewById(R.id.doctortodofg_lv);
            View more = list.findViewById(R.id.xlistview_footer_content);
            more.performClick(); // with no list shown yet, load more brings the first page
            AppDriver.waitFor(() -> titles(list).size() > 0);
            assertEquals(java.util.Arrays.asList(SEED_TITLES).subList(0, 10), titles(list));

            // Clearing the toasts makes the next wait see a new failure toast, not the one from
            // the first page.
            ShadowToast.reset();
            ProxySelector.setDefault(new QuestionnaireTest.Offline());
            more.performClick(); // page 2 fails: a toast, and the footer can be tapped again
            AppDriver.waitFor(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
            ProxySelector.setDefault(online);
            more.performClick();
            AppDriver.waitFor(() -> titles(list).size() > 10);
            assertEquals(java.util.Arrays.asList(SEED_TITLES), titles(list));
        } finally {
            ProxySelector.setDefault(online);
        }
        // after a visit to the forum only the new news list listens for the refresh
        View consult = AppDriver.fragment(main, ConsultFragment.class).getView();
        consult.findViewById(R.id.doctorFragment_hastv).performClick();
        AppDriver.pass(100);
        consult.findViewById(R.id.doctorFragment_todotv).performClick();
        AppDriver.pass(100);
        // Switching to the forum and back replaces the news fragment. Exactly one receiver means
        // the new list registered and the left one unregistered; a leftover would make it two.
        assertEquals(1, shadowOf(main.getApplication()).getReceiversForIntent(new Intent("consultFragment")).size());
    }

    @Test
    public void forumOpensThePatientsGreetingPage() throws Exception {
        MainActivity main = openNewsTab();
        // The done-tab button of the consult fragment opens the forum here.
        AppDriver.fragment(main, ConsultFragment.class).getView().findViewById(R.id.doctorFragment_hastv).performClick(); // 论坛
        AppDriver.pass(100);
        WebView web = AppDriver.fragment(main, ForumFragment.class).getView().findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The forum WebView loads the forum's login URL, built from the signed-in account's
        // credentials.
        assertEquals(Constant.M_SEVER_URL_BB + "loginByElekta.jspx?username=10001&password=1700231", url);

        // The URL is fetched directly to check that the server accepts that login and serves the
        // greeting page and a forum thread.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        String page = read(c.getInputStream());
        assertTrue(page, page.contains("欢迎您，张明！"));
        assertTrue(page, page.contains("放疗期间大家都吃些什么"));
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        // The bytes are decoded once at the end, so a multi-byte UTF-8 character split across two
        // reads stays whole.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
