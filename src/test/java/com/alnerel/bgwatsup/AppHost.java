package com.alnerel.bgwatsup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import appserver.AppDataServer;

/**
 * Does the Android host's part under Robolectric: the app-data server on a loopback port, the
 * launcher intent, the main looper, and starting the activities the app asks for.
 */
public class AppHost {

    public static AppDataServer startServer() throws Exception {
        // Port 0 takes any free port; the base url carries the chosen one.
        AppDataServer server = AppDataServer.start(new File("stubs/data"), 0);
        // Set before any activity starts, so the app's first requests already use this base.
        System.setProperty("bgwatsup.api.base", server.getBaseUrl());
        return server;
    }

    /** Runs the main looper, and lets the app's own threads (http, image loader) answer, until done() or 20 s. */
    public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        // Each round gives 100 ms of looper time and 50 ms of real sleep. The sleep is what lets
        // the app's own threads run; 400 rounds is the 20 s limit.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Checked once more, so a condition met in the last round still counts.
        return done.getAsBoolean();
    }

    /** StartActivity through the manifest's launcher intent, after the manifest's lifecycle provider started. */
    public static StartActivity launch() {
        // The provider is set up before the activity, so ProcessLifecycleOwner is ready when the
        // activity starts.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs create, start, postCreate, resume and visible.
        return (StartActivity) Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
    }

    /** Launches the app and follows it to the home screen (SplashActivity), as the launcher would. */
    public static SplashActivity launchToHome() throws Exception {
        StartActivity start = launch();
        // The next screen may wait on the app's threads, so the start is awaited before following.
        runUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
        return follow(start);
    }

    /** The activity that the given one started, created and resumed as Android would; null when none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws Exception {
        // getNextStartedActivity consumes the intent, so a second follow goes to the activity
        // started after it.
        Intent next = shadowOf(from).getNextStartedActivity();
        // An intent with no component is not followed.
        if (next == null || next.getComponent() == null) {
            return null;
        }
        // T comes from the intent and is unchecked; a wrong T fails at the caller's assignment.
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The visible texts of a screen and the size of each list, one line. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append(":");
        describe(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        // Hidden and gone views are left out, with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            // The list needs an id; without one the name lookup throws.
            out.append(" [").append(view.getResources().getResourceEntryName(view.getId())).append(": ")
                    .append(((RecyclerView) view).getAdapter().getItemCount()).append(" items]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // A list's rows are counted, not walked.
        if (view instanceof ViewGroup && !(view instanceof RecyclerView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
