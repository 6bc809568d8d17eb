/*
 * Drives the earnings screen through Robolectric against the test server that ServerEnv provides.
 * Each test either logs in a phone number first or, on purpose, does not. The tests check the
 * summary figures and income rank, the login redirect for a logged-out user, offset paging and
 * pull-down reload of the ranking list, and that the share icon does nothing before the summary
 * has loaded. They also check the entry rows that start other screens, and the income poster popup
 * with its save and share buttons.
 */
package com.dorrelor.android.home;

import android.Manifest;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.user.BankAccountActivity;
import com.dorrelor.android.user.EarnHistoryActivity;
import com.dorrelor.android.user.LoginActivity;
import com.dorrelor.android.user.WithdrawActivity;
import com.dorrelor.android.user.WithdrawRecordActivity;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EarnActivityTest extends ServerEnv {


    /**
     * Builds and sets up the activity, then returns only once the current-gold text is non-empty
     * and settle() has run, so tests that read the summary do not race the first request.
     */
    private static EarnActivity openLoaded() {
        EarnActivity a = Robolectric.buildActivity(EarnActivity.class).setup().get();
        idleUntil(() -> text(a, R.id.cur_gold_tv).length() > 0);
        settle();
        return a;
    }

    @Test
    public void summaryShowsGoldItsYuanIncomeAndRank() {
        login("13800011000");
        EarnActivity a = openLoaded();
        // 66000 gold of the new-user packet and 100 for the bound phone, at 1000 gold a yuan
        assertEquals("66100", text(a, R.id.cur_gold_tv));
        // 66100 gold at 1000 per yuan is 66.1, shown with two decimals after the "≈".
        assertEquals("≈66.10元", text(a, R.id.jbanlance_tv));
        assertEquals("¥18.8", text(a, R.id.all_earn_tv));
        assertEquals("1000", text(a, R.id.textView10));
        assertEquals("0", text(a, R.id.may_earn_tv));
        assertEquals("我：66100", text(a, R.id.banlance_tv3));
        // The rank depends on how many other users the server holds, so only the label's shape is
        // checked; the assertion message shows the actual text on failure.
        assertTrue(text(a, R.id.top_label), text(a, R.id.top_label).matches("收入排行（我: \\d+名）"));
    }

    @Test
    public void loggedOutAsksForLoginThenShowsTheEarnings() {
        // No login has happened yet, so setup alone must start LoginActivity and show the
        // login-request toast.
        ActivityController<EarnActivity> c = Robolectric.buildActivity(EarnActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请您登录后查看收益", ShadowToast.getTextOfLatestToast());
        login("13800011001");
        // Takes the activity through stop and restart after logging in; the resumed activity must
        // then load the earnings and reach the same 66100 that a fresh account shows.
        c.pause().stop().restart().start().resume();
        idleUntil(() -> c.get().findViewById(R.id.cur_gold_tv) != null && text(c.get(), R.id.cur_gold_tv).equals("66100"));
    }

    @Test
    public void rankingPagesByOffsetAndAPullDownReloadsFromTheTop() {
        // Logs in twelve accounts (suffixes 10 to 21) so the ranking holds more than the ten rows
        // of a first page.
        for (int i = 10; i < 22; i++) login("138000110" + i);
        EarnActivity a = openLoaded();
        ListView list = a.findViewById(R.id.listview);
        idleUntil(() -> list.getAdapter().getCount() == 10);
        // Row views are built straight from the adapter, so these checks do not depend on what the
        // ListView has laid out.
        assertEquals("1", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.order_tv)).getText());
        assertEquals("¥880.0", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.amount_tv)).getText());
        RefreshLayout refresh = a.findViewById(R.id.refresh_layout);
        refresh.autoLoadmore();
        idleUntil(() -> list.getAdapter().getCount() > 10);
        // The appended page continues the numbering, so its first row, at index 10, is ranked 11.
        assertEquals("11", ((TextView) list.getAdapter().getView(10, null, list).findViewById(R.id.order_tv)).getText());
        // Total after one load-more, kept to check that paging after the reload reaches the same
        // count.
        int all = list.getAdapter().getCount();

        // gold earned meanwhile shows after the pull-down, and paging goes on from the first page
        api().recordHanshui(6, 0).blockingFirst();
        refresh.autoRefresh();
        // Waits for the refresh to end and for the summary to show the extra gold, 66100 becoming
        // 66110.
        idleUntil(() -> !refresh.isRefreshing() && text(a, R.id.cur_gold_tv).equals("66110"));
        settle();
        // The reload drops the appended page and goes back to the first ten rows.
        assertEquals(10, list.getAdapter().getCount());
        refresh.autoLoadmore();
        // One load-more after the reload must bring the count back to the earlier total, which
        // shows that paging restarted from the first page.
        idleUntil(() -> list.getAdapter().getCount() == all);
    }

    @Test
    public void withoutTheSummaryTheShareIconWaits() {
        login("13800029006");
        // Set before the activity is built, so its requests go to a local port where nothing is
        // expected to answer and the summary never loads.
        System.setProperty("dorrelor.server", "http://127.0.0.1:1/");
        EarnActivity a = Robolectric.buildActivity(EarnActivity.class).setup().get();
        settle();
        // The latest popup before the tap; the tap must not replace it.
        PopupWindow before = popup();
        a.findViewById(R.id.share_income_iv).performClick();
        assertEquals(before, popup());
    }

    @Test
    public void entriesOpenTheirScreens() {
        login("13800011002");
        EarnActivity a = openLoaded();
        // ids and screens are parallel arrays: each clicked entry must start the class at the same
        // index, and both withdraw rows lead to WithdrawActivity.
        int[] ids = {R.id.withdraw_layout, R.id.withdraw_layout3, R.id.withdraw_record_layout, R.id.earn_record_layout,
                R.id.earn_setting_layout, R.id.task_center_layout};
        Class<?>[] screens = {WithdrawActivity.class, WithdrawActivity.class, WithdrawRecordActivity.class,
                EarnHistoryActivity.class, BankAccountActivity.class, com.dorrelor.android.task.TaskCenterActivity.class};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own click started.
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Native graphics: the album insert decodes the saved file. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void incomePosterSharesOrSaves() {
        login("13800011003");
        // Grants storage writing up front so the save button runs without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EarnActivity a = openLoaded();
        a.findViewById(R.id.share_income_iv).performClick();
        PopupWindow popup = popup();
        View v = popup.getContentView();
        // Waits until the poster content has been measured before its buttons are used.
        idleUntil(() -> v.findViewById(R.id.content_l).getWidth() > 0);
        // The shared text carries the same 18.8 total that the summary shows.
        assertEquals("我在透点新闻中已累计收入18.8，四舍五入一个亿！", ((TextView) v.findViewById(R.id.desc_tv)).getText());
        v.findViewById(R.id.imageView_share_4).performClick();
        assertEquals("图片保存到相册成功", ShadowToast.getTextOfLatestToast());
        v.findViewById(R.id.imageView_share_1).performClick();
        // The share button dismisses the popup, and the latest toast must then be the
        // share-failure message.
        idleUntil(() -> !popup.isShowing());
        assertEquals("分享失败,请稍后重试", ShadowToast.getTextOfLatestToast());
    }
}
