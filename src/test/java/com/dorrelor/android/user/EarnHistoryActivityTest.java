/*
 * Robolectric tests for the income history screen, whose ViewPager holds a cash page and a gold
 * page, each with a list. The open helper waits until both pages exist and their lists reach the
 * row counts expected for the user, then settles. A month picker can limit both lists to one
 * month. It puts a header row at the top of each list (which then sits in a
 * HeaderViewListAdapter), shows toasts for empty months, and is closed by cancel or back. Another
 * test adds gold records through the API and loads the rest of the gold list with the refresh
 * layout's load-more.
 */
package com.dorrelor.android.user;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.request.RequestFactory;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class EarnHistoryActivityTest extends ServerEnv {


    /** The list of the cash (0) or gold (1) page. */
    private static ListView list(EarnHistoryActivity a, int page) {
        // The pages are taken by their index among the ViewPager's children, which relies on both
        // pages being attached. open checks this by waiting for two children.
        return ((ViewPager) a.findViewById(R.id.viewPager)).getChildAt(page).findViewById(R.id.listview);
    }

    private static EarnHistoryActivity open(int money, int gold) {
        EarnHistoryActivity a = Robolectric.buildActivity(EarnHistoryActivity.class).setup().get();
        // The child count is tested first, so list(a, 1) is never asked for before the second page
        // exists.
        idleUntil(() -> ((ViewPager) a.findViewById(R.id.viewPager)).getChildCount() == 2
                && list(a, 0).getAdapter().getCount() == money && list(a, 1).getAdapter().getCount() == gold);
        settle();
        return a;
    }

    @Test
    public void cashAndGoldTabsList() {
        login("13800011300");
        EarnHistoryActivity a = open(1, 2);
        View cash = list(a, 0).getAdapter().getView(0, null, list(a, 0));
        assertEquals("新人红包", text(cash, R.id.title_tv));
        assertEquals("+18.80", text(cash, R.id.amount_tv));
        // Position 1 of the gold list is read, the gold record the test expects from signup.
        View gold = list(a, 1).getAdapter().getView(1, null, list(a, 1));
        assertEquals("新人红包", text(gold, R.id.title_tv));
        assertEquals("+66000", text(gold, R.id.amount_tv));
        a.findViewById(R.id.tab_2_tv).performClick();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void goldTabPagesToTheEnd() {
        login("13800011301");
        // Ten records are added to the gold income this user already has from signup (two rows, as
        // the first test shows), giving twelve in all. The first load shows ten of them.
        for (int i = 0; i < 10; i++) RequestFactory.getInstance().api().recordHanshui(6, 60).blockingFirst();
        EarnHistoryActivity a = open(1, 10);
        // a date scrolled to and cancelled leaves the query as it was
        a.findViewById(R.id.select_month_iv).performClick();
        ((DatePicker) a.findViewById(R.id.date_picker)).updateDate(2020, 0, 15);
        a.findViewById(R.id.cancel_btn).performClick();
        SmartRefreshLayout more = (SmartRefreshLayout) list(a, 1).getParent();
        // Load-more fetches the remaining two rows (10 + 2 = 12) and then turns itself off because
        // nothing is left.
        more.autoLoadmore();
        idleUntil(() -> list(a, 1).getAdapter().getCount() == 12);
        assertFalse(more.isEnableLoadmore());
    }

    @Test
    public void aDateFromThePickerQueriesBothListsWithItsHeader() {
        login("13800011302");
        EarnHistoryActivity a = open(1, 2);
        View picker = a.findViewById(R.id.date_picker_layout);
        a.findViewById(R.id.select_month_iv).performClick();
        assertEquals(View.VISIBLE, picker.getVisibility());
        // confirmed as it opened: today
        a.findViewById(R.id.ok_btn).performClick();
        assertEquals(View.GONE, picker.getVisibility());
        // Once the month is picked, each list gets a header at position 0, so the gold count of 3
        // is 2 rows plus the header.
        idleUntil(() -> list(a, 0).getAdapter() instanceof HeaderViewListAdapter && list(a, 1).getAdapter() instanceof HeaderViewListAdapter
                && list(a, 1).getAdapter().getCount() == 3);
        Calendar now = Calendar.getInstance();
        // The picker opened on the current date, so the header shows the current month, built the
        // same way, for example "2030年8月". The month number is not zero-padded.
        String month = now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月";
        View cashHeader = list(a, 0).getAdapter().getView(0, null, list(a, 0));
        assertEquals(month, text(cashHeader, R.id.date_tv));
        assertEquals("18.80元", text(cashHeader, R.id.total_money_tv));
        // The gold header shows the month's total with no unit, unlike the cash header, which adds
        // 元.
        assertEquals("66100", text(list(a, 1).getAdapter().getView(0, null, list(a, 1)), R.id.total_money_tv));

        // a month without income
        a.findViewById(R.id.select_month_iv).performClick();
        ((DatePicker) a.findViewById(R.id.date_picker)).updateDate(2020, 0, 15);
        a.findViewById(R.id.ok_btn).performClick();
        // For a month with no income, the gold list holds only its header, count 1, and the cash
        // empty toast is shown.
        idleUntil(() -> "您在该月暂无收益哦".equals(ShadowToast.getTextOfLatestToast()) && list(a, 1).getAdapter().getCount() == 1);
        assertEquals("2020年1月", text(list(a, 0).getAdapter().getView(0, null, list(a, 0)), R.id.date_tv));
        a.findViewById(R.id.tab_2_tv).performClick();
        // Switching to the gold tab shows the gold page's own empty toast for the same month.
        assertEquals("您在该月无金币收益哦", ShadowToast.getTextOfLatestToast());

        // cancel and back close the picker
        a.findViewById(R.id.select_month_iv).performClick();
        a.findViewById(R.id.cancel_btn).performClick();
        assertEquals(View.GONE, picker.getVisibility());
        a.findViewById(R.id.select_month_iv).performClick();
        // Back closes an open picker instead of leaving the screen, so the activity is not
        // finishing.
        a.onBackPressed();
        assertEquals(View.GONE, picker.getVisibility());
        assertFalse(a.isFinishing());
    }
}
