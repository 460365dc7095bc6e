/*
 * Covers sign-in on SubmitActivity and SMS-code verification on LoginActivity against StubServer,
 * reading outcomes from started Intents, toasts and values stored through SPUtils. StubServer is
 * reset before and after every test because verifying patient 2 changes server state. Tests of
 * what persists call start to run LaunchActivity again and see whether it goes to MainActivity or
 * SubmitActivity. The SMS tests read the code the server issued with StubServer.lastSmsCode
 * instead of typing a fixed one.
 */
package com.wx.elekta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wx.elekta.activity.LaunchActivity;
import com.wx.elekta.activity.LoginActivity;
import com.wx.elekta.activity.SubmitActivity;
import com.wx.elekta.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.StubServer;

/** Sign-in with mobile and record number, and the SMS code for a patient not yet verified. */
public class SignInTest extends AppTestBase {
    // patient 2 of the seed: needs the SMS code
    private static final String MOBILE_2 = "13900139002";
    private static final String MR_NO_2 = "1700232";

    private final Context app = RuntimeEnvironment.getApplication();

    // The SMS-code test verifies patient 2 on the server: start and leave it as seeded
    @Before
    @After
    public void seed() {
        // Runs both before and after each test, so a failing test cannot leave patient 2 verified
        // for the next one.
        StubServer.reset();
    }

    private Object pref(String key) {
        // Stored values are read with an empty-string default, so an absent key reads as "".
        return SPUtils.get(app, key, "");
    }

    /** The screen the app's start lands on after its 2 s splash. */
    private Intent start() {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        AppDriver.pass(2000);
        // The 2 s pass covers the splash delay, after which the started Intent gives the screen
        // chosen.
        return AppDriver.nextStarted();
    }

    private static String name(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Signs in patient 2 and opens the SMS screen the app asks for. */
    private LoginActivity smsScreen() {
        Intent next = AppDriver.signIn(MOBILE_2, MR_NO_2);
        // For an unverified patient, a successful sign-in starts LoginActivity instead of
        // MainActivity.
        assertEquals(LoginActivity.class.getName(), name(next));
        return AppDriver.open(next);
    }

    private static String resendText(LoginActivity login) {
        return ((TextView) login.findViewById(R.id.login_submitagintv)).getText().toString();
    }

    @Test
    public void verifiedPatientSignsInFromTheStartAndStaysSignedIn() {
        Intent next = start();
        assertEquals(SubmitActivity.class.getName(), name(next));
        Activity submit = AppDriver.open(next);
        type(submit, R.id.submit_phoneet, AppDriver.MOBILE);
        type(submit, R.id.submit_numet, AppDriver.MR_NO);
        submit.findViewById(R.id.submit_tv).performClick();
        Intent[] main = new Intent[1];
        // The one-slot array lets the polling lambda hand back the Intent it found.
        AppDriver.waitFor(() -> (main[0] = AppDriver.nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), name(main[0]));
        assertTrue(submit.isFinishing());
        assertEquals("张明", pref("userName"));
        assertEquals(AppDriver.MOBILE, pref("userMobile"));
        assertEquals(AppDriver.MR_NO, pref("userMrNo"));
        assertEquals("10001", pref("userId"));
        // Only the token's presence is checked, since its value comes from the server.
        assertFalse(((String) pref(Constant.M_TOKEN_NAME)).isEmpty());
        // the next start goes straight to the main screen
        assertEquals(MainActivity.class.getName(), name(start()));
    }

    @Test
    public void unverifiedPatientIsSentToTheSmsScreen() {
        LoginActivity login = smsScreen();
        assertEquals("10002", pref("userId"));
        assertEquals("李华", pref("userName"));
        assertFalse(((String) pref(Constant.M_TOKEN_NAME)).isEmpty());
        // The false default would also pass if the flag were absent, so this only shows that it is
        // not set to true.
        assertEquals(false, SPUtils.get(app, "isLogoing", false));
        // the SMS screen shows the stored mobile
        assertEquals(MOBILE_2, ((TextView) login.findViewById(R.id.login_phonetv)).getText().toString());
        // not signed in yet: the start still asks for sign-in
        assertEquals(SubmitActivity.class.getName(), name(start()));
    }

    @Test
    public void unknownRecordNumberShowsTheServerText() {
        Activity submit = Robolectric.buildActivity(SubmitActivity.class).setup().get();
        type(submit, R.id.submit_phoneet, AppDriver.MOBILE);
        type(submit, R.id.submit_numet, "1799999");
        // The mobile is valid here, so the request reaches the server and its error text is shown.
        submit.findViewById(R.id.submit_tv).performClick();
        AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("手机号码与病历号不匹配", ShadowToast.getTextOfLatestToast());
        assertNull(AppDriver.nextStarted());
        assertFalse(submit.isFinishing());
        // A refused sign-in stores no user id.
        assertEquals("", pref("userId"));
    }

    @Test
    public void emptyOrBadFieldsAreRefusedWithoutARequest() {
        Activity submit = Robolectric.buildActivity(SubmitActivity.class).setup().get();
        // Each case gives a blank or malformed field with the toast it has to produce; the third
        // uses a ten-digit mobile.
        String[][] cases = {
                {"", AppDriver.MR_NO, "请输入电话号码"},
                {AppDriver.MOBILE, "", "请输入病例号码"},
                {"1380013800", AppDriver.MR_NO, "电话号码有误"}};
        for (String[] c : cases) {
            type(submit, R.id.submit_phoneet, c[0]);
            type(submit, R.id.submit_numet, c[1]);
            submit.findViewById(R.id.submit_tv).performClick();
            AppDriver.pass(10);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // a request starts the loading view first
            assertEquals(View.GONE, submit.findViewById(R.id.progress_ll).getVisibility());
        }
        // After a further second the latest toast is still the last case's, which shows that no
        // server reply arrived and replaced it.
        AppDriver.pass(1000);
        assertEquals("电话号码有误", ShadowToast.getTextOfLatestToast());
        assertNull(AppDriver.nextStarted());
    }

    @Test
    public void smsCodeFromTheServerSignsIn() {
        LoginActivity login = smsScreen();
        // Kept so the test can show that verification replaces the token issued at sign-in.
        String unverifiedToken = (String) pref(Constant.M_TOKEN_NAME);
        type(login, R.id.login_codeet, StubServer.lastSmsCode(MOBILE_2));
        login.findViewById(R.id.login_submittv).performClick();
        Intent[] next = new Intent[1];
        AppDriver.waitFor(() -> (next[0] = AppDriver.nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), name(next[0]));
        assertTrue(login.isFinishing());
        assertEquals(true, SPUtils.get(app, "isLogoing", false));
        assertEquals("10002", pref("userId"));
        assertEquals(MOBILE_2, pref("userMobile"));
        assertEquals(MR_NO_2, pref("userMrNo"));
        assertNotEquals(unverifiedToken, pref(Constant.M_TOKEN_NAME));
        // the next start goes straight to the main screen
        assertEquals(MainActivity.class.getName(), name(start()));
    }

    @Test
    public void wrongOrEmptyCodeIsRefused() {
        LoginActivity login = smsScreen();
        login.findViewById(R.id.login_submittv).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        String code = StubServer.lastSmsCode(MOBILE_2);
        // Picks a code that surely differs from the issued one: "000000", or "111111" if the
        // server happened to issue "000000".
        type(login, R.id.login_codeet, code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.login_submittv).performClick();
        // Waits until the toast changes from the empty-field message, that is until the server has
        // answered the wrong code.
        AppDriver.waitFor(() -> !"请输入验证码".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("您输入的验证码有误,请重新输入!", ShadowToast.getTextOfLatestToast());
        assertNull(AppDriver.nextStarted());
        assertFalse(login.isFinishing());
        assertEquals(false, SPUtils.get(app, "isLogoing", false));
    }

    @Test
    public void resendIsBlockedDuringTheCountdownThenSendsANewCode() {
        LoginActivity login = smsScreen();
        String first = StubServer.lastSmsCode(MOBILE_2);
        AppDriver.pass(60000);
        // After 60 s of the 180 s countdown the remaining time must read 110 to 129 seconds.
        assertTrue(resendText(login), resendText(login).matches("1[12][0-9]秒后可重新发送"));
        login.findViewById(R.id.login_submitagintv).performClick();
        AppDriver.pass(1000);
        // a taken tap would restart the countdown at 180 s and send a code
        assertTrue(resendText(login), resendText(login).matches("1[01][0-9]秒后可重新发送"));
        assertNull(ShadowToast.getTextOfLatestToast());
        // The code the server holds is unchanged, so the blocked tap sent nothing.
        assertEquals(first, StubServer.lastSmsCode(MOBILE_2));

        // A further 120 s brings the total past 180 s, so the countdown has ended and the button
        // offers a new code.
        AppDriver.pass(120000);
        assertEquals("重新获取验证码", resendText(login));
        login.findViewById(R.id.login_submitagintv).performClick();
        AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(resendText(login).endsWith("秒后可重新发送"));
        String second = StubServer.lastSmsCode(MOBILE_2);
        // The resend must issue a fresh code, and only that code is then used to sign in.
        assertNotEquals(first, second);
        type(login, R.id.login_codeet, second);
        login.findViewById(R.id.login_submittv).performClick();
        Intent[] next = new Intent[1];
        AppDriver.waitFor(() -> (next[0] = AppDriver.nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), name(next[0]));
    }
}
