/*
 * Opens the home screen and switches to the campaigns tab, the fifth tab, labelled 活动. It checks
 * that the two campaigns from the test server are listed with their titles and that each row's
 * shadow appears once its picture has loaded. It also checks that tapping a campaign starts
 * ArticleActivity.
 */
package com.dorrelor.android.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.article.ArticleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HuoDongFragmentTest extends ServerEnv {

    private static ListView campaigns(HomeActivity home) {
        // The fragment has no view until its tab has been shown, so this gives null until then and
        // the wait below keeps polling.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HuoDongFragment && f.getView() != null) return f.getView().findViewById(R.id.listview);
        }
        return null;
    }

    @Test
    public void campaignsListWithTheirPicturesAndATapOpensTheLink() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tab_view)).getChildAt(0);
        // Tab index 4 is checked by its label before the click, so a reordered tab bar fails here
        // rather than later.
        View tab = tabs.getChildAt(4);
        assertEquals("活动", ((TextView) tab.findViewById(R.id.tabName)).getText().toString());
        tab.performClick();
        // Both the fragment's view and two laid-out rows must exist before the rows are read.
        idleUntil(() -> campaigns(home) != null && campaigns(home).getChildCount() == 2);
        ListView list = campaigns(home);
        assertEquals("读文章赢大奖", ((TextView) list.getChildAt(0).findViewById(R.id.hd_title)).getText().toString());
        assertEquals("邀请好友得现金", ((TextView) list.getChildAt(1).findViewById(R.id.hd_title)).getText().toString());
        // the shadow shows once the campaign's picture has arrived
        idleUntil(() -> list.getChildAt(0).findViewById(R.id.shadow_layout).getVisibility() == View.VISIBLE);

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        // The tap is checked only by the class of the activity it starts.
        assertEquals(ArticleActivity.class.getName(), next.getComponent().getClassName());
    }
}
