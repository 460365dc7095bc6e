package com.wx.elekta;

import com.bumptech.glide.Glide;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Base of the app's tests. Robolectric gives each test a new Application but keeps static fields:
 * xUtils would go on reading the token from the first test's Application, and Glide would wait for
 * loads that died with an earlier test. Each test starts with both pointed at its own Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Before
    public void freshLibraries() throws ReflectiveOperationException {
        Field app = x.Ext.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, RuntimeEnvironment.getApplication());
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }
}
