/*
 * Tests the launch screen against the test server. The first launch sets the app_launched flag and
 * shows a three-page guide, while later launches ask the server for a full-screen ad. An image ad
 * shows with a close countdown. The screen then goes home exactly once: when the countdown ends,
 * on close or start, on a tap on the ad (which hands its link to the home screen), or at once when
 * no ad can be shown. Tests note the size of server.events() first and then look only at later
 * entries.
 */
package com.dorrelor.android.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.home.HomeActivity;
import com.dorrelor.android.home.TaskCenterActivity;
import com.dorrelor.android.utils.LocalDataUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartActivityTest extends ServerEnv {

    private static StartActivity launch() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** A launch after the first one (which showed the guide), once its image ad shows. */
    private static StartActivity launchWithAd() {
        // Only a launch after the first asks for an ad, so while the flag is unset one extra
        // launch uses up the guide.
        if (!LocalDataUtil.getBoolValue(context(), "app_launched")) {
            launch();
        }
        final StartActivity activity = launch();
        // The ad answer arrives asynchronously; the close label being shown marks the ad as on
        // screen.
        idleUntil(() -> activity.findViewById(R.id.close_ad_tv).isShown());
        return activity;
    }

    /** Whether the server recorded the event since it had the given number of events. */
    private static boolean sent(int since, String event) {
        List<String> events = server.events();
        // Only events at index since or later count, and the leading space makes the name match as
        // whole words.
        return events.subList(since, events.size()).stream().anyMatch(e -> e.endsWith(" " + event));
    }

    private static void assertWentHome(StartActivity activity) {
        // getNextStartedActivity takes the intent off the queue, so a later null check sees only
        // starts made afterwards.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchShowsTheGuideAndStartsHome() {
        StartActivity activity = launch();
        assertTrue(LocalDataUtil.getBoolValue(context(), "app_launched"));
        ViewPager pages = (ViewPager) ((ViewGroup) activity.findViewById(R.id.view_flipper)).getChildAt(0);
        // The guide is a three-page pager inside the flipper, and nothing starts until its start
        // button is pressed.
        assertEquals(3, pages.getAdapter().getCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
        pages.getChildAt(0).findViewById(R.id.start_tv).performClick();
        assertWentHome(activity);
    }

    @Test
    public void imageAdCountsDownThenGoesHome() {
        int before = server.events().size();
        StartActivity activity = launchWithAd();
        idleUntil(() -> sent(before, "ad splash show"));
        // 2.6 s after the ad shows, the label reads 2 seconds and home has not started; 2 s more
        // bring it to 0, and home starts then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals("关闭（2秒）", ((TextView) activity.findViewById(R.id.close_ad_tv)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("关闭（0秒）", ((TextView) activity.findViewById(R.id.close_ad_tv)).getText().toString());
        assertWentHome(activity);
        // Reaching zero starts home once, with no second start queued.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void closeOrStartGoesHomeAtOnceAndTheCountdownStops() {
        for (int button : new int[] {R.id.close_ad_tv, R.id.start_tv}) {
            StartActivity activity = launchWithAd();
            activity.findViewById(button).performClick();
            assertWentHome(activity);
            // Six seconds is longer than the countdown runs, so no further start shows that the
            // click stopped it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // left before the ad's answer: the answer then shows no ad and opens no second home screen
        StartActivity early = launch();
        early.findViewById(R.id.start_tv).performClick();
        assertWentHome(early);
        // settle is what lets that late answer arrive, and the 6 s idle then covers any countdown
        // it could have started.
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(early).getNextStartedActivity());
    }

    @Test
    public void tapOnTheAdOpensHomeWithTheAdLink() {
        int before = server.events().size();
        StartActivity activity = launchWithAd();
        activity.findViewById(R.id.ad_image_view).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        idleUntil(() -> sent(before, "ad splash click"));

        // A home screen built from the intent the ad tap produced follows the ad link, here to the
        // task center.
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        Intent link = shadowOf(homeActivity).getNextStartedActivity();
        assertEquals(TaskCenterActivity.class.getName(), link.getComponent().getClassName());
    }

    private static void launchGoesHome() {
        final StartActivity activity = launch();
        idleUntil(activity::isFinishing);
        assertWentHome(activity);
    }

    /** A "gdt" ad (the ad stand-in has none), no ad at all and a failed answer all go home. */
    @Test
    public void noShownAdGoesHome() {
        // This launch only uses up the guide, so the launches below reach the ad request.
        launch();
        // setData returns the value it replaces, which the finally block puts back for later
        // launches.
        String imageAd = server.setData("fullscreenAd", "{\"source\": \"gdt\"}");
        try {
            launchGoesHome();
            server.setData("fullscreenAd", null);
            launchGoesHome();
        } finally {
            server.setData("fullscreenAd", imageAd);
        }
        // The app is pointed at a loopback port where the ad request gets no answer.
        System.setProperty("dorrelor.server", "http://127.0.0.1:1/");
        launchGoesHome();
    }
}
