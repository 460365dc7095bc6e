package com.wx.elekta;

import org.junit.runner.notification.RunListener;

import stub.backend.StubServer;

/**
 * Starts the backend stand-in once per test JVM, before any Robolectric sandbox loads the app's
 * Constant, which reads the server address from the system property that this sets.
 */
public class StubServerListener extends RunListener {
    public StubServerListener() {
        StubServer.ensureStarted();
    }
}
