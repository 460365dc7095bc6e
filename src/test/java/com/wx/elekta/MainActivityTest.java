/*
 * Tests the main screen with no sign-in. Tapping each of the four tabs must leave exactly one
 * matching fragment visible in the main content container. A stored "type3" value shows the doctor
 * tab's dot until that tab opens, and a "finish" broadcast closes the activity.
 */
package com.wx.elekta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.wx.elekta.fragment.ConsultFragment;
import com.wx.elekta.fragment.DateFragment;
import com.wx.elekta.fragment.DoctorFragment;
import com.wx.elekta.fragment.RemindFragment;
import com.wx.elekta.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The main screen's four tabs, the doctor tab's dot, and the "finish" broadcast. */
public class MainActivityTest extends AppTestBase {

    private static Class<?> shown(MainActivity activity) {
        Class<?> visible = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only fragments in the main content container count, so fragments nested inside a tab
            // are ignored.
            if (f.isVisible() && f.getId() == R.id.main_content) {
                // A second visible fragment in the container fails here; null is returned if none
                // is visible.
                assertEquals(null, visible);
                visible = f.getClass();
            }
        }
        return visible;
    }

    @Test
    public void tabsSwitchFragments() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.pass(100);
        assertEquals(DateFragment.class, shown(activity));
        // The order ends on the date tab, so switching back to the first fragment is checked as
        // well.
        int[] tabs = {R.id.main_doctor_tv, R.id.main_consult_tv, R.id.main_remind_tv, R.id.main_date_tv};
        Class<?>[] fragments = {DoctorFragment.class, ConsultFragment.class, RemindFragment.class, DateFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            AppDriver.pass(100);
            assertEquals(fragments[i], shown(activity));
        }
    }

    @Test
    public void doctorDotShowsUntilDoctorTabOpens() {
        // "type3" set to 2 makes the doctor dot show, while the remind dot stays hidden.
        SPUtils.put(RuntimeEnvironment.getApplication(), "type3", 2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View dot = activity.findViewById(R.id.main_doctor_dot);
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_remind_dot).getVisibility());
        activity.findViewById(R.id.main_doctor_tv).performClick();
        AppDriver.pass(100);
        assertEquals(View.GONE, dot.getVisibility());
        // Opening the tab also resets the stored value to 0, so the dot stays hidden next time.
        assertEquals(0, SPUtils.get(activity, "type3", 0));
    }

    @Test
    public void finishBroadcastClosesMainScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.sendBroadcast(new Intent("finish"));
        // The broadcast is delivered asynchronously, so a short pass runs the receiver before the
        // check.
        AppDriver.pass(10);
        assertTrue(activity.isFinishing());
    }
}
