/*
 * Drives the app from its launcher activity to the home screen under Robolectric against a local
 * stub server, printing each screen's class and visible texts. It follows every started-activity
 * intent by building that activity, taps start_tv whenever it is shown, and gives up after 30
 * seconds; the server address reaches the app through the dorrelor.server property, set before the
 * first activity is built.
 */
package com.dorrelor.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrelor.android.activity.StartActivity;
import com.dorrelor.android.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test; surefire runs it only by name): starts the server
 * replacement on this machine, launches the launcher activity under Robolectric pointed at it, runs the
 * main looper until the home screen shows, and prints the screens it reached and their texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        // The port comes from the port system property, 8080 when unset.
        StubServer server = StubServer.start(Integer.getInteger("port", 8080));
        System.setProperty("dorrelor.server", server.url());
        Activity current = show(Robolectric.buildActivity(StartActivity.class).setup().get());
        long end = System.currentTimeMillis() + 30000;
        while (!(current instanceof HomeActivity) && System.currentTimeMillis() < end) {
            // Runs posted main-thread work, including answers handed back from the io thread; the
            // 50 ms sleep below gives those answers time to come.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                // The intent names its class only, so the class is loaded by name and the activity
                // built with the same intent so its extras arrive.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = show(Robolectric.buildActivity(type, next).setup().get());
                continue;
            }
            View start = current.findViewById(R.id.start_tv);
            if (start != null && start.isShown()) {
                System.out.println("tap: " + ((TextView) start).getText());
                start.performClick();
            }
            Thread.sleep(50);
        }
        // Gives the home screen 3 seconds of looper runs for its requests before its texts are
        // printed.
        for (long wait = System.currentTimeMillis() + 3000; System.currentTimeMillis() < wait; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        show(current);
        server.stop();
    }

    private static Activity show(Activity activity) {
        System.out.println("screen: " + activity.getClass().getName());
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("texts: " + texts);
        return activity;
    }

    private static void collect(View view, StringBuilder texts) {
        // Hidden subtrees are skipped, so the texts hold only what a user could see.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
