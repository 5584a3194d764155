package com.alnerel.bgwatsup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appserver.AppDataServer;

/**
 * The start command (README): launches the app as Android's launcher would, against the app-data
 * server stand-in, and prints each screen it reaches. Not part of the test suite; asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDataServer server = AppHost.startServer();
        try {
            Activity screen = AppHost.launch();
            System.out.println("Screen " + AppHost.describe(screen));
            while (screen != null) {
                // screen is reassigned below, so the lambda captures this effectively final copy
                // instead.
                Activity from = screen;
                AppHost.runUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
                screen = AppHost.follow(from);
                if (screen != null) {
                    AppHost.runUntil(() -> false);
                    System.out.println("Screen " + AppHost.describe(screen));
                }
            }
        } finally {
            // In finally so the server stops even when launching or following a screen throws.
            server.stop();
        }
    }
}
