/*
 * Opens the task centre, checks in from the first cell of its strip, and then uses a task row's
 * button to close the screen with a tab index for the caller. The test waits for the content to
 * show and settles before it reads the seven strip cells. It checks that a second check-in is
 * refused, reads each row's progress text, and checks the result intent after finishing.
 */
package com.dorrelor.android.task;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The task centre as the earnings screen opens it: check in, then a row's button hands back its tab. */
public class TaskCenterActivityTest extends ServerEnv {

    @Test
    public void checksInAndHandsBackATab() {
        login("13800012005");
        Activity a = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        // Content becomes visible only after loading, and `settle` is called before the strip is
        // read.
        idleUntil(() -> a.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
        settle();
        ViewGroup strip = a.findViewById(R.id.qiandao_show_layout);
        assertEquals(7, strip.getChildCount());
        // The first cell carries a click listener, so it can start the check-in.
        assertTrue(strip.getChildAt(0).hasOnClickListeners());

        strip.getChildAt(0).performClick();
        idleUntil(() -> "签到成功，获得10金币".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast, the check-in label switches to its checked-in text.
        idleUntil(() -> "已签到".contentEquals(((TextView) a.findViewById(R.id.qiandao_tv)).getText()));
        a.findViewById(R.id.qiandao_layout).performClick();
        // A repeat check-in is refused straight away, with no wait for the server.
        assertEquals("您今天已经签过到了", ShadowToast.getTextOfLatestToast());

        ListView list = a.findViewById(R.id.listview);
        // a new-user task counts one step: the first unfinished row (绑定提现账号) is open
        assertEquals("立即完成 0/1", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.do_tv)).getText().toString());
        assertEquals("已完成 1/1", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.do_tv)).getText().toString());
        // with 阅读文章 (fifth) open, the tab handed back is 1
        list.getAdapter().getView(4, null, list).findViewById(R.id.title_layout).performClick();
        list.getAdapter().getView(4, null, list).findViewById(R.id.do_tv).performClick();
        // The row's button finishes the screen instead of starting another one.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // A default of -1 makes a missing "tabindex" extra fail the check.
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("tabindex", -1));
    }
}
