package com.dorrelor.android.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class TaskCenterActivityTest extends ServerEnv {

    /** The screen as the taskcenter link opens it (TaskCenterActivity.open), loaded. */
    private static Activity openCenter() {
        Intent intent = new Intent(context(), TaskCenterActivity.class).putExtra("newTask", false).putExtra("hasTopBar", "hasTopBar");
        Activity a = Robolectric.buildActivity(TaskCenterActivity.class, intent).setup().get();
        idleUntil(() -> a.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
        settle();
        return a;
    }

    /** The button of the task row with this title, as the list draws it. */
    private static TextView button(Activity a, String title) {
        ListView list = a.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (title.contentEquals(((TextView) v.findViewById(R.id.title_tv)).getText())) return v.findViewById(R.id.do_tv);
        }
        throw new AssertionError("no row " + title);
    }

    /** Day cells: today's open one is the only one that takes a tap. */
    private static int openDays(Activity a) {
        ViewGroup strip = a.findViewById(R.id.qiandao_show_layout);
        int open = 0;
        for (int i = 0; i < strip.getChildCount(); i++) if (strip.getChildAt(i).hasOnClickListeners()) open++;
        return open;
    }

    private static void checkIn(Activity a, String toast) {
        a.findViewById(R.id.qiandao_layout).performClick();
        idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void checksInOnceADay() {
        login("13800012001");
        Activity a = openCenter();
        assertEquals(7, ((ViewGroup) a.findViewById(R.id.qiandao_show_layout)).getChildCount());
        assertEquals(1, openDays(a));
        assertEquals("立即完成 0/10", button(a, "阅读文章").getText().toString());
        assertEquals("已完成", button(a, "绑定手机号").getText().toString());

        checkIn(a, "签到成功，获得10金币");
        idleUntil(() -> openDays(a) == 0);
        assertEquals("已签到", ((TextView) a.findViewById(R.id.qiandao_tv)).getText().toString());
        a.findViewById(R.id.qiandao_layout).performClick();
        assertEquals("您今天已经签过到了", ShadowToast.getTextOfLatestToast());
    }

    /** A screen loaded before today's check-in elsewhere gets the server's refusal. */
    @Test
    public void staleScreenGetsTheServersRefusal() {
        login("13800012002");
        Activity first = openCenter(), second = openCenter();
        checkIn(first, "签到成功，获得10金币");
        checkIn(second, "您今天已经签过到了");
        assertEquals("立即签到", ((TextView) second.findViewById(R.id.qiandao_tv)).getText().toString());
    }

    private static String next(Activity a, String title) {
        button(a, title).performClick();
        Intent next = shadowOf(a.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName();
    }

    @Test
    public void eachRowGoesWhereItsTypeSays() {
        login("13800012003");
        Activity a = openCenter();
        assertEquals(".user.WithdrawActivity", next(a, "首次提现"));
        assertEquals(".user.BankAccountActivity", next(a, "绑定提现账号"));
        assertEquals(".user.UInfoActivity", next(a, "完善个人资料"));
        assertEquals(".home.HomeActivity", next(a, "阅读文章"));
        assertEquals(".home.TaskActivity", next(a, "高额任务"));
        assertEquals(".home.EarnActivity", next(a, "晒收入"));
        assertEquals(".article.ArticleActivity", next(a, "每日一读"));
        assertEquals(null, next(a, "绑定手机号"));
        assertEquals("您已经绑定过手机号了", ShadowToast.getTextOfLatestToast());

        // the invite share draws the QR card, then shares it (no share target here)
        button(a, "邀请好友(朋友圈)").performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.shoutu_content).getVisibility());
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> "分享失败,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The home screen's 金币任务 tab (TaskCenterFragment): the button follows the open row. */
    @Test
    public void fragmentTwinChecksInAndGoes() {
        login("13800012004");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("tab", 2)).setup().get();
        idleUntil(() -> openDays(home) == 1);
        checkIn(home, "签到成功，获得10金币");
        idleUntil(() -> openDays(home) == 0);

        // a new-user task counts one step: the first unfinished row (绑定提现账号) is open
        assertEquals("立即完成 0/1", button(home, "绑定提现账号").getText().toString());
        assertEquals("已完成 1/1", button(home, "绑定手机号").getText().toString());
        // the pressed row decides, whichever row is open: below the first four the market, else the news tab
        assertEquals(".home.TaskActivity", next(home, "阅读文章"));
        ListView list = home.findViewById(R.id.listview);
        list.getAdapter().getView(4, null, list).findViewById(R.id.title_layout).performClick();
        button(home, "绑定提现账号").performClick();
        idleUntil(() -> !home.findViewById(R.id.qiandao_layout).isShown());

        // its launchers open the task centre screen
        TaskCenterFragment.open(context(), true);
        Intent centre = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(context().getPackageManager().resolveActivity(centre, 0));
    }

    /** No check-in days: the centre and its fragment twin show their tasks all the same. */
    @Test
    public void noCheckInDaysStillShowsTheTasks() {
        login("13800029005");
        String days = server.setData("qiandao", "[]");
        // an exception in an answer's callback reaches RxJava's error handler, not the test
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            assertEquals("立即完成 0/10", button(openCenter(), "阅读文章").getText().toString());
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("tab", 2)).setup().get();
            idleUntil(() -> home.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
            settle();
            assertEquals("[]", crashes.toString());
        } finally {
            server.setData("qiandao", days);
            RxJavaPlugins.setErrorHandler(null);
        }
    }
}
