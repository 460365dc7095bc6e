/*
 * Tests answers given with no connection. The test reports a lost network, so "netbreak" is stored
 * as true, and answers two questions while requests fail. A mobile connection starts nothing. A
 * wifi connection clears "netbreak" and starts the upload service. The test runs that service and
 * waits until the server holds both answers, the local AnswerTab rows are marked submitted, and
 * the service has stopped itself.
 */
package com.wx.elekta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.wx.elekta.activity.AnswerActivity;
import com.wx.elekta.db.AnswerTab;
import com.wx.elekta.db.ElektaCRUDDb;
import com.wx.elekta.service.SubmitAnswerService;
import com.wx.elekta.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.ProxySelector;

import stub.backend.StubServer;

/** Answers given while the network is down are uploaded one by one once a connectivity change reports wifi. */
public class OfflineAnswerTest extends AppTestBase {

    /**
     * The Application of the current test; AppTestBase points the libraries at it too.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The system's report of a new network state (null: none) to the app's receivers. */
    private void network(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null type clears the active network, which the app reads as having no connection.
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // The app learns of the change only through this broadcast; the pass then lets its
        // receivers run.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.pass(100);
    }

    /** Taps a choice on the page and presses the button; with no connection the upload fails and the screen moves on. */
    private static void answerOffline(AnswerActivity answering, int page, int choice) {
        ViewPager pager = answering.findViewById(R.id.doctoranswer_viewpager);
        AdapterView<?> choices = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView()
                .findViewById(R.id.selection_wordfg_lv);
        // The choice is taken by position, so 2 gives answer "C" and 1 gives "B", as the server
        // checks show later.
        shadowOf(choices).performItemClick(choice);
        answering.findViewById(R.id.doctoranswer_submittv).performClick();
        // The pager moves only after the failed upload, so each poll lets 100 ms pass before
        // checking the page.
        AppDriver.waitFor(() -> {
            AppDriver.pass(100);
            return pager.getCurrentItem() == page + 1;
        });
        // This extra pass lets the screen's delayed work after the move finish before the next
        // answer.
        AppDriver.pass(1500);
    }

    private String userId() {
        return (String) SPUtils.get(app, "userId", "");
    }

    @Test
    public void answersGivenOfflineAreUploadedOnWifi() {
        StubServer.reset();
        AppDriver.signIn(AppDriver.MOBILE, AppDriver.MR_NO);
        AnswerActivity answering = AppDriver.open(new Intent(app, AnswerActivity.class).putExtra("userExamId", "3007"));
        TextView count = answering.findViewById(R.id.doctoranswer_counttv);
        // Questionnaire 3007 is loaded once the count shows 3; the pass lets its pages get ready.
        AppDriver.waitFor(() -> "3".equals(count.getText().toString()));
        AppDriver.pass(600);

        // Losing the network stores "netbreak" as true, which marks answers given from now on for
        // a later upload.
        network(null);
        assertEquals(true, SPUtils.get(app, "netbreak", false));
        ProxySelector online = ProxySelector.getDefault();
        ProxySelector.setDefault(new QuestionnaireTest.Offline());
        try {
            answerOffline(answering, 0, 2);
            answerOffline(answering, 1, 1);
        } finally {
            ProxySelector.setDefault(online);
        }
        // Both uploads failed, so the server has no answer for question 1 yet.
        assertEquals("", QuestionnaireTest.serverAnswer("3007", 1));

        network(ConnectivityManager.TYPE_MOBILE);
        // Mobile data alone starts no upload service.
        assertNull(shadowOf(app).getNextStartedService());
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals(false, SPUtils.get(app, "netbreak", true));
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(SubmitAnswerService.class.getName(), upload.getComponent().getClassName());
        // The recorded intent is not run by Robolectric, so the service is built and created here
        // to do the upload.
        SubmitAnswerService service = Robolectric.buildService(SubmitAnswerService.class, upload).create().get();
        AppDriver.waitFor(() -> "B".equals(QuestionnaireTest.serverAnswer("3007", 2)));
        assertEquals("C", QuestionnaireTest.serverAnswer("3007", 1));
        // The local rows 300701 and 300702 hold the two answers for user userId(); each must be
        // marked submitted after its upload.
        AppDriver.waitFor(() -> ((AnswerTab) ElektaCRUDDb.selector(AnswerTab.class, "3007", "300702", userId())).isAnswerSubmit());
        assertTrue(((AnswerTab) ElektaCRUDDb.selector(AnswerTab.class, "3007", "300701", userId())).isAnswerSubmit());
        AppDriver.waitFor(() -> shadowOf(service).isStoppedBySelf()); // the next start collects again
    }
}
