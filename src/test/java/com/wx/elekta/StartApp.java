package com.wx.elekta;

import android.app.Activity;
import android.content.Intent;

import com.wx.elekta.activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.backend.StubServer;

/**
 * Starts the app as a phone would: the real EApplication and LaunchActivity, the 2 s splash, then
 * the screen it lands on, printed with its texts. Not a test: run it with the README's start command.
 * It talks to the server that -Delekta.server names, else to the backend stand-in started in-process.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        System.out.println("server: " + StubServer.ensureStarted());
        Activity screen = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AppDriver.pass(2000);
        Intent next = AppDriver.nextStarted();
        if (next != null) {
            screen = AppDriver.open(next);
            AppDriver.pass(500);
        }
        System.out.println("== " + screen.getClass().getSimpleName());
        System.out.print(AppDriver.texts(screen.getWindow().getDecorView()));
    }
}
