/*
 * Checks how the app ends a session: logout from the profile screen, and a stored token the server
 * rejects. Each test signs in through AppDriver, then either walks the screens or overwrites the
 * token with SPUtils before starting an activity whose first request fails. The started Intents
 * are read with AppDriver.nextStarted, and next polls for one when the screen change follows a
 * server reply.
 */
package com.wx.elekta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.wx.elekta.activity.DoctorDescriptionActivity;
import com.wx.elekta.activity.LaunchActivity;
import com.wx.elekta.activity.SubmitActivity;
import com.wx.elekta.activity.UserCoreActivity;
import com.wx.elekta.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Logout from the profile screen, and a sign-in the server no longer knows. */
public class SessionTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    private static String name(Intent intent) {
        // Null when nothing was started, so a missing screen fails as a mismatch instead of a
        // NullPointerException.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static Intent next() {
        // A one-slot array carries the Intent out of the lambda, which may only capture
        // effectively final locals.
        Intent[] next = new Intent[1];
        AppDriver.waitFor(() -> (next[0] = AppDriver.nextStarted()) != null);
        return next[0];
    }

    private static String field(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void logoutClearsTheUserAndOpensAnEmptySignIn() {
        MainActivity main = AppDriver.open(AppDriver.signIn(AppDriver.MOBILE, AppDriver.MR_NO));
        AppDriver.pass(100);
        main.findViewById(R.id.user_core).performClick();
        Intent profile = AppDriver.nextStarted();
        assertEquals(UserCoreActivity.class.getName(), name(profile));
        UserCoreActivity core = AppDriver.open(profile);
        String shown = AppDriver.texts(core.getWindow().getDecorView());
        // The profile screen has to show the stored name, mobile and record number, one text per
        // line.
        assertTrue(shown, shown.contains("张明\n") && shown.contains(AppDriver.MOBILE + "\n") && shown.contains(AppDriver.MR_NO + "\n"));

        core.findViewById(R.id.user_logout).performClick();
        AppDriver.pass(10);
        Intent signIn = AppDriver.nextStarted();
        assertEquals(SubmitActivity.class.getName(), name(signIn));
        assertTrue(core.isFinishing());
        assertTrue(main.isFinishing());
        // Defaults that differ from the expected values ("x", true) make these checks prove what
        // was stored rather than the fallback.
        assertEquals("", SPUtils.get(app, "userMobile", "x"));
        assertEquals("", SPUtils.get(app, "userMrNo", "x"));
        assertEquals(false, SPUtils.get(app, "isLogoing", true));
        Activity submit = AppDriver.open(signIn);
        assertEquals("", field(submit, R.id.submit_phoneet));
        assertEquals("", field(submit, R.id.submit_numet));
        // the next start asks for sign-in
        Robolectric.buildActivity(LaunchActivity.class).setup();
        AppDriver.pass(2000);
        assertEquals(SubmitActivity.class.getName(), name(AppDriver.nextStarted()));
    }

    @Test
    public void staleTokenOnTheMainScreenOpensTheFilledInSignIn() {
        AppDriver.signIn(AppDriver.MOBILE, AppDriver.MR_NO);
        SPUtils.put(app, Constant.M_TOKEN_NAME, "stale-token");
        // DateFragment (BaseFragment) asks for the month's appointments
        Robolectric.buildActivity(MainActivity.class).setup();
        // The rejected month request has to lead to the sign-in screen.
        Intent signIn = next();
        assertEquals(SubmitActivity.class.getName(), name(signIn));
        Activity submit = AppDriver.open(signIn);
        // This path keeps the stored mobile and record number and fills them in.
        assertEquals(AppDriver.MOBILE, field(submit, R.id.submit_phoneet));
        assertEquals(AppDriver.MR_NO, field(submit, R.id.submit_numet));
    }

    @Test
    public void staleTokenOnAScreenOfItsOwnOpensSignIn() {
        AppDriver.signIn(AppDriver.MOBILE, AppDriver.MR_NO);
        SPUtils.put(app, Constant.M_TOKEN_NAME, "stale-token");
        // DoctorDescriptionActivity (BaseActivity) asks for the doctor
        Robolectric.buildActivity(DoctorDescriptionActivity.class).setup();
        // Only the screen is checked here, not the fields.
        assertEquals(SubmitActivity.class.getName(), name(next()));
    }
}
