/*
 * Drives the message list screen against the test server. Users get messages by saving a payout
 * account and withdrawing, and the tests then page through the list, tap rows and check what a
 * refresh does after a failed load. openWithTenRows builds the shared start state: eleven
 * messages, with the first page of ten shown. tap binds a row's view through the adapter before
 * clicking it, so the test can read that same view afterwards.
 */
package com.dorrelor.android.user;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.home.TaskCenterActivity;
import com.dorrelor.android.request.RequestApis;
import com.dorrelor.android.request.RequestFactory;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MsgActivityTest extends ServerEnv {

    /** Each withdrawal leaves the user a message: with the two welcome ones, 2 + n messages. */
    private static void withdrawals(String phone, int n) {
        RequestApis api = RequestFactory.getInstance().api();
        // setBankInfo below needs the code this call sends, and server.smsCode reads it back, so
        // the request must come first.
        api.sendSmsCode(phone, phone).blockingFirst();
        HashMap<String, String> bank = new HashMap<>();
        bank.put("type", "alipay");
        bank.put("account", phone + "@pay.example");
        bank.put("name", "张三");
        bank.put("code", server.smsCode(phone));
        assertTrue(api.setBankInfo(bank).blockingFirst().isSuccess());
        for (int i = 0; i < n; i++) {
            // Each requestWithdraw(1) must succeed, because the eleven-message count in
            // openWithTenRows rests on all n of them.
            assertTrue(api.requestWithdraw(1).blockingFirst().isSuccess());
        }
    }

    /** Logs in a new user with eleven messages (nine withdrawals) and opens the first page of ten. */
    private static MsgActivity openWithTenRows(String phone) {
        login(phone);
        withdrawals(phone, 9);
        MsgActivity msg = Robolectric.buildActivity(MsgActivity.class).setup().get();
        ListView list = msg.findViewById(R.id.listview);
        // Eleven messages with pages of ten: a count of 10 means page one has loaded and page two
        // has not.
        idleUntil(() -> list.getAdapter().getCount() == 10);
        return msg;
    }

    @Test
    public void aRefreshAfterAFailedLoadMoreShowsTheFirstPageOnce() {
        MsgActivity msg = openWithTenRows("13800010031");
        ListView list = msg.findViewById(R.id.listview);
        RefreshLayout refresh = msg.findViewById(R.id.refresh_layout);
        // Pointing dorrelor.server at port 1 on loopback makes the load-more request fail. The
        // property is set back before the refresh, so only that one call fails.
        System.setProperty("dorrelor.server", "http://127.0.0.1:1/");
        refresh.autoLoadmore();
        idleUntil(() -> "获取数据失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("dorrelor.server", server.url());
        refresh.autoRefresh();
        idleUntil(() -> !refresh.isRefreshing());
        // Ten, not twenty or eleven: the refresh replaces the list with page one, and the failed
        // load more added nothing to it.
        assertEquals(10, list.getAdapter().getCount());
    }

    /** Taps a row as the list does, with the row's view bound by the adapter. */
    private static View tap(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, 0);
        return row;
    }

    @Test
    public void messagesPageByOffsetAndATapOpensTheLinkAndMarksItReadOnce() {
        MsgActivity msg = openWithTenRows("13800010030");
        ListView list = msg.findViewById(R.id.listview);
        RefreshLayout refresh = msg.findViewById(R.id.refresh_layout);
        assertTrue(refresh.isEnableLoadmore());
        refresh.autoLoadmore();
        // Page two brings only the eleventh message, and after it load more is off.
        idleUntil(() -> list.getAdapter().getCount() == 11);
        assertFalse(refresh.isEnableLoadmore());

        // Row 10 is one of the two welcome messages the new user starts with, and it starts
        // unread.
        View row = list.getAdapter().getView(10, null, list);
        assertEquals("欢迎加入，阅读文章即可赚金币！", ((TextView) row.findViewById(R.id.content_tv)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.new_msg_iv).getVisibility());
        // _unreadCount is shared static state, so the checks below compare with its value here
        // rather than with a fixed number.
        int unread = Config._unreadCount;
        row = tap(list, 10);
        assertEquals(TaskCenterActivity.class.getName(), shadowOf(msg).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.new_msg_iv).getVisibility());
        assertEquals(unread - 1, Config._unreadCount);

        // a message without link opens nothing, and counts as read once
        tap(list, 0);
        // The second tap on a row already read must leave _unreadCount alone: unread - 2 counts
        // row 10 and row 0 once each.
        tap(list, 0);
        assertNull(shadowOf(msg).getNextStartedActivity());
        assertEquals(unread - 2, Config._unreadCount);
    }
}
