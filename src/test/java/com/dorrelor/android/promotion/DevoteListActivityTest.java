/*
 * Tests for the apprentice screen, whose pager has a page for apprentices and a page for their
 * apprentices. Each test builds the relations on the server first, by logging in as each user in
 * turn and sending a promo code through the API. It then logs back in as the master and builds the
 * screen, because the screen asks for the logged-in user's lists. listsOf() finds the two pages'
 * ListViews by their heading label, not by pager position. The tests cover the shown rows and
 * counts, the empty-state invitation popup, an answer that arrives after a page switch, and a
 * request that ends after the screen is destroyed.
 */
package com.dorrelor.android.promotion;

import android.view.View;
import android.widget.ListView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.UserBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DevoteListActivityTest extends ServerEnv {


    @Test
    public void apprenticesAndTheirApprenticesShowPerTab() {
        // login returns the server's user, so the master's promo code comes from the same record
        // the server matches against.
        String master = login("13800014051").getPromo_code();
        UserBean tudi = login("13800014052");
        // Sent while the second user is logged in, this makes that user the master's apprentice.
        RequestFactory.getInstance().api().sendPromoCode(master).blockingFirst();
        String tusun = login("13800014053").getName();
        // the grand-apprentice joins (its master earns the invitation) and reads (which earns for both above)
        RequestFactory.getInstance().api().sendPromoCode(tudi.getPromo_code()).blockingFirst();
        RequestFactory.getInstance().api().recordHanshui(6, 30).blockingFirst();
        // Logging back in as the master is required, since the screen loads the lists of whoever
        // is logged in.
        login("13800014051");

        DevoteListActivity activity = Robolectric.buildActivity(DevoteListActivity.class).setup().get();
        ListView[] lists = listsOf(activity);
        // Waits for exactly one row; the count and totals below are read only after the answer has
        // filled the page.
        idleUntil(() -> lists[0].getChildCount() == 1);
        View first = (View) lists[0].getParent();
        assertEquals("1", text(first, R.id.man_count_tv));
        assertEquals("100", text(first, R.id.jiucai_count));
        assertEquals(tudi.getName(), text(lists[0].getChildAt(0), R.id.name_tv));
        assertEquals("100", text(lists[0].getChildAt(0), R.id.jiucai_tv));

        activity.findViewById(R.id.tab_tusun_tv).performClick();
        idleUntil(() -> lists[1].getChildCount() == 1);
        assertEquals("徒孙", text((View) lists[1].getParent(), R.id.tudi_name_tv));
        assertEquals(tusun, text(lists[1].getChildAt(0), R.id.name_tv));
        assertEquals("1", text(lists[1].getChildAt(0), R.id.jiucai_tv));
        assertEquals(View.GONE, activity.findViewById(R.id.no_tu_sun).getVisibility());
    }

    @Test
    public void withoutApprenticesTheScreenOffersTheInvitation() {
        login("13800014054");
        DevoteListActivity activity = Robolectric.buildActivity(DevoteListActivity.class).setup().get();
        // With no apprentices the screen shows a popup; its go_tv button must start
        // ShoutuActivity.
        idleUntil(() -> popup() != null);
        popup().getContentView().findViewById(R.id.go_tv).performClick();
        assertEquals(ShoutuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.tab_tusun_tv).performClick();
        idleUntil(() -> activity.findViewById(R.id.no_tu_sun).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aListAnsweredAfterAPageSwitchShowsOnItsOwnPage() {
        String master = login("13800014055").getPromo_code();
        login("13800014056");
        RequestFactory.getInstance().api().sendPromoCode(master).blockingFirst();
        login("13800014055");
        // the apprentices' answer comes after the switch to the second page
        ActivityController<DevoteListActivity> screen = Robolectric.buildActivity(DevoteListActivity.class).create().start().resume();
        DevoteListActivity activity = screen.get();
        activity.findViewById(R.id.tab_tusun_tv).performClick();
        screen.visible();
        // settle lets the delayed answers arrive after the switch; the assertions then check that
        // the apprentices' answer filled the first page rather than the page currently shown.
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_tu_sun).getVisibility());
        activity.findViewById(R.id.tab_tudi_tv).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.no_tu_sun).getVisibility());
        assertEquals("1", text((View) listsOf(activity)[0].getParent(), R.id.man_count_tv));
    }

    @Test
    public void aRequestEndingAfterTheScreenClosedShowsNothing() throws Exception {
        // A loopback socket with a backlog of one that accepts the connection but never replies;
        // the 10000 ms timeout makes accept fail rather than hang if the screen never connects.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            silent.setSoTimeout(10000);
            System.setProperty("dorrelor.server", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            ActivityController<DevoteListActivity> screen = Robolectric.buildActivity(DevoteListActivity.class).setup();
            // the screen closes while its request waits on a server that has not answered
            Socket request = silent.accept();
            screen.pause().stop().destroy();
            // Closing the connection ends the request with a failure, after the screen is already
            // gone.
            request.close();
        }
        settle();
        // No toast means the failed request showed nothing once its screen was destroyed.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** The two pages' lists, apprentices first. */
    private static ListView[] listsOf(DevoteListActivity activity) {
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.viewPager);
        ListView[] lists = new ListView[2];
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            // A page whose label reads 徒孙 goes in the second slot and any other page in the first;
            // a page not yet attached leaves its slot null.
            boolean second = "徒孙".equals(text(p, R.id.tudi_name_tv));
            lists[second ? 1 : 0] = p.findViewById(R.id.listview);
        }
        return lists;
    }
}
