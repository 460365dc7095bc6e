/*
 * Checks where the splash leads: the sign-in screen by default, or the main screen once
 * "isLogoing" is true.
 */
package com.wx.elekta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.wx.elekta.activity.LaunchActivity;
import com.wx.elekta.activity.SubmitActivity;
import com.wx.elekta.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The splash waits 2 s, then opens the main screen when signed in, else the sign-in screen. */
public class LaunchTest extends AppTestBase {

    private String landing() {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // At 1900 ms nothing has started; 200 ms more passes the 2 s mark, and the next screen
        // must be started.
        AppDriver.pass(1900);
        assertNull(AppDriver.nextStarted());
        AppDriver.pass(200);
        return AppDriver.nextStarted().getComponent().getClassName();
    }

    @Test
    public void notSignedInOpensSubmitActivity() {
        assertEquals(SubmitActivity.class.getName(), landing());
    }

    @Test
    public void signedInOpensMainActivity() {
        SPUtils.put(RuntimeEnvironment.getApplication(), "isLogoing", true);
        assertEquals(MainActivity.class.getName(), landing());
    }
}
