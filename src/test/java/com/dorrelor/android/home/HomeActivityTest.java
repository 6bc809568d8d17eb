/*
 * Checks the home screen's tab host. It tests that each bottom tab shows its own fragment, and
 * that the static open helpers and new intents land on the right tab. It also tests that the
 * devote settings and the unread message count load, and are fetched again on resume. Helpers find
 * the visible fragment and find a tab by its label, so tests refer to tabs by name rather than by
 * position.
 */
package com.dorrelor.android.home;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.request.RequestFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends ServerEnv {

    /** The fragment of the tab that shows. */
    private static Fragment shown(HomeActivity activity) {
        // Idles the main looper first so fragment transactions still pending from a tab click are
        // applied before the fragments are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Hidden tabs stay added, so isHidden is what separates the shown fragment from the
            // others; the first match wins, and null comes back if none matches.
            if (f.isAdded() && !f.isHidden() && f.getView() != null) return f;
        }
        return null;
    }

    private static View tab(HomeActivity activity, String name) {
        // Tabs sit in the first child of tab_view and are matched by their tabName text; a missing
        // label fails the test at once.
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab_view)).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            View tab = row.getChildAt(i);
            if (((TextView) tab.findViewById(R.id.tabName)).getText().toString().equals(name)) return tab;
        }
        throw new AssertionError("no tab " + name);
    }

    @Test
    public void tabsSwitchTheirFragments() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(shown(activity) instanceof HomeFragment);
        // the 任务 tab (AllTaskFragment) is left out: it fails here without the host adaptation that TaskFragmentTest makes for it
        String[] names = {"我的", "金币任务", "任务大厅", "活动", "新闻"};
        Class<?>[] fragments = {MineFragment.class, TaskCenterFragment.class, TaskFragment.class, HuoDongFragment.class, HomeFragment.class};
        for (int i = 0; i < names.length; i++) {
            View tab = tab(activity, names[i]);
            tab.performClick();
            assertTrue(tab.isSelected());
            assertEquals(fragments[i], shown(activity).getClass());
        }
    }

    @Test
    public void openFormsLandOnTheirTab() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();

        // openMine only records a start intent here, and feeding that intent to newIntent is what
        // makes the running activity switch tabs.
        HomeActivity.openMine(activity, false);
        Intent mine = shadowOf(activity).getNextStartedActivity();
        controller.newIntent(mine);
        assertTrue(shown(activity) instanceof MineFragment);
        // a returning user is not welcomed
        settle();
        assertNull(popup());

        // goToHome is static and takes no activity, yet the running activity must switch back to
        // the news tab.
        HomeActivity.goToHome();
        assertTrue(shown(activity) instanceof HomeFragment);

        HomeActivity.openNotNew(activity);
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        assertTrue(shown(activity) instanceof HomeFragment);

        // a home screen started by openMine opens on the mine tab
        HomeActivity other = Robolectric.buildActivity(HomeActivity.class, mine).setup().get();
        assertTrue(shown(other) instanceof MineFragment);
    }

    @Test
    public void loadsTheDevoteSettingsAndTheUnreadCountAgainOnResume() {
        login("13800008001");
        // Keeps the current settings object so the wait below can detect a new one by reference.
        final Object before = Config._devoteConfBean;
        Intent mine = new Intent(context(), HomeActivity.class).putExtra("tab", 5);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, mine).setup();
        final TextView badge = controller.get().findViewById(R.id.msg_count_tv);
        idleUntil(() -> Config._devoteConfBean != before && Config._devoteConfBean != null);
        assertEquals(1, Config._devoteConfBean.getPopupBeanList().size());
        // The badge mirrors Config._unreadCount, which is 2 here.
        idleUntil(() -> badge.getText().toString().equals("2"));
        assertEquals(2, Config._unreadCount);

        // the messages are read elsewhere; coming back shows none unread
        RequestFactory.getInstance().api().getMsgList("0").blockingFirst();
        // Pause then resume must fetch the count again, because nothing else refreshes it between
        // the two checks; an empty badge stands for zero unread.
        controller.pause().resume();
        idleUntil(() -> badge.getText().toString().isEmpty());
        assertEquals(0, Config._unreadCount);
    }
}
