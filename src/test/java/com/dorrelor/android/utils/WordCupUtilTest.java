/*
 * Opens the home screen on its mine tab, waits for the world cup image to get a click listener,
 * clicks it, and checks that the web view screen starts with PAGE as its url. It then checks that
 * the in-app world cup link opens the same url.
 */
package com.dorrelor.android.utils;

import android.content.Intent;
import android.view.View;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.activity.NormalWebViewActivity;
import com.dorrelor.android.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WordCupUtilTest extends ServerEnv {

    private static final String PAGE = "https://wx.newsapp.example/app/worldCup/index.action";

    @Test
    public void theMineTabsWorldCupSlideOpensItsPage() {
        // openMine starts HomeActivity from the context, and that intent is passed to
        // buildActivity so the home screen opens with the same extras.
        HomeActivity.openMine(context(), false);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // The view, or its click listener, appears only after loading finishes, so the test waits
        // for both before clicking.
        idleUntil(() -> home.findViewById(R.id.word_cup_image_view_mine) != null
                && home.findViewById(R.id.word_cup_image_view_mine).hasOnClickListeners());
        View slide = home.findViewById(R.id.word_cup_image_view_mine);
        slide.performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(NormalWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(PAGE, page.getStringExtra("url"));

        // the in-app link of the world cup opens the same page
        UrlJumpUtil.openUrl(context(), "zujitoutiao://worldCup");
        // The start goes through context(), so it is read from the application's shadow rather
        // than from home.
        assertEquals(PAGE, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
    }
}
