package com.dorrelor.android.home;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.user.LoginActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The task market: the home screen's 任务大厅 tab (TaskFragment) and its 任务 tab (AllTaskFragment). */
public class TaskFragmentTest extends ServerEnv {
    private static final String AGENCY_FIRST = "您需要先申请成为代理，才能认领高级任务哦";

    private static HomeActivity home(int tab) {
        return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("tab", tab)).setup().get();
    }

    private static View root(HomeActivity home) {
        return home.getWindow().getDecorView();
    }

    /** The list under the view (embedded windows included, which lookups skip) showing this task, or null. */
    private static ListView listOf(View v, String title) {
        if (v instanceof ListView) return position((ListView) v, title) >= 0 ? (ListView) v : null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView list = listOf(((ViewGroup) v).getChildAt(i), title);
            if (list != null) return list;
        }
        return null;
    }

    private static int position(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.name_tv);
            if (name != null && title.contentEquals(name.getText())) return i;
        }
        return -1;
    }

    private static void openRow(View root, String title) {
        ListView list = listOf(root, title);
        int i = position(list, title);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
    }

    /** Taps the pager tab with this name. */
    private static void tab(View v, String name) {
        if (v.getId() == R.id.tabName && name.contentEquals(((TextView) v).getText())) ((View) v.getParent()).performClick();
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tab(((ViewGroup) v).getChildAt(i), name);
    }

    @Test
    public void listsTasksByTierAndOpensOne() {
        login("13800012020");
        HomeActivity home = home(3);
        View root = root(home);
        idleUntil(() -> listOf(root, "注册某理财App") != null);
        ListView first = listOf(root, "注册某理财App");
        View row = first.getAdapter().getView(position(first, "注册某理财App"), null, first);
        assertEquals("¥3.00", ((TextView) row.findViewById(R.id.price_tv)).getText().toString());
        assertEquals("截止日期: 2030-12-31", ((TextView) row.findViewById(R.id.date_tv)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.remain_tv)).getText().toString().matches("剩余数量: \\d+"));

        // 中级 has eleven tasks: ten, then the last one on load-more
        tab(root, "中级");
        idleUntil(() -> listOf(root, "办理信用卡") != null);
        ListView middle = listOf(root, "办理信用卡");
        assertEquals(10, middle.getAdapter().getCount());
        SmartRefreshLayout refresh = (SmartRefreshLayout) middle.getParent();
        assertTrue(refresh.autoLoadmore());
        idleUntil(() -> middle.getAdapter().getCount() == 11);
        assertTrue(refresh.isLoadmoreFinished());

        tab(root, "高级(专属)");
        idleUntil(() -> AGENCY_FIRST.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.request_agency_tv).getVisibility());

        openRow(root, "办理信用卡");
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(com.dorrelor.android.task.TaskActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("t4", next.getStringExtra("taskid"));
    }

    /** A pending agency application relabels the button, an approved one shows the tier; logged out, it and my tasks ask for login. */
    @Test
    public void highTierGate() {
        HomeActivity out = home(3);
        tab(root(out), "高级(专属)");
        out.findViewById(R.id.request_agency_tv).performClick();
        assertEquals(".user.LoginActivity", shadowOf(out).getNextStartedActivity().getComponent().getShortClassName());
        out.findViewById(R.id.my_task_layout).performClick();
        assertEquals(".user.LoginActivity", shadowOf(out).getNextStartedActivity().getComponent().getShortClassName());

        login("13800012021");
        HashMap<String, String> form = new HashMap<>();
        for (String k : new String[]{"companyName", "businessDesc", "coverCities", "dailyTasksAbility", "proposerName"}) form.put(k, "x");
        form.put("mobileNumber", "13800012021");
        RequestFactory.getInstance().api().requestAgency(form).blockingFirst();
        HomeActivity home = home(3);
        tab(root(home), "高级(专属)");
        idleUntil(() -> "查看申请进度".contentEquals(((TextView) home.findViewById(R.id.request_agency_tv)).getText()));

        // once the operator approves the agency, the tier lists its tasks
        server.approve("13800012021", null);
        HomeActivity agency = home(3);
        tab(root(agency), "高级(专属)");
        idleUntil(() -> listOf(root(agency), "企业推广：银行卡开户") != null);
        assertEquals(View.GONE, agency.findViewById(R.id.request_agency_tv).getVisibility());
    }

    /** A load-more that failed leaves the pull-down to replace the list. */
    @Test
    public void aFailedLoadMoreThenARefreshShowsTheFirstPageOnce() {
        login("13800029001");
        HomeActivity home = home(3);
        View root = root(home);
        tab(root, "中级");
        idleUntil(() -> listOf(root, "办理信用卡") != null);
        ListView middle = listOf(root, "办理信用卡");
        SmartRefreshLayout refresh = (SmartRefreshLayout) middle.getParent();
        System.setProperty("dorrelor.server", "http://127.0.0.1:1/");
        assertTrue(refresh.autoLoadmore());
        idleUntil(() -> "加载任务失败，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("dorrelor.server", server.url());
        assertTrue(refresh.autoRefresh());
        idleUntil(() -> !refresh.isRefreshing());
        assertEquals(10, middle.getAdapter().getCount());
    }

    /** The agency answer that comes after the tab has gone is dropped. */
    @Test
    public void anAnswerAfterTheTabIsGoneIsDropped() {
        login("13800029002");
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        // an exception in an answer's callback reaches RxJava's error handler, not the test
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            HomeActivity home = home(3);
            tab(root(home), "高级(专属)");
            Fragment market = home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TaskFragment).findFirst().get();
            home.getSupportFragmentManager().beginTransaction().remove(market).commitNow();
            io.triggerActions();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[]", crashes.toString());
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    /** An agent: login, the agency application, its approval, and an application for t6 under review. */
    private static void agent(String phone) {
        login(phone);
        HashMap<String, String> form = new HashMap<>();
        for (String k : new String[]{"companyName", "businessDesc", "coverCities", "dailyTasksAbility", "proposerName"}) form.put(k, "x");
        form.put("mobileNumber", phone);
        api().requestAgency(form).blockingFirst();
        server.approve(phone, null);
        api().requestTask("{\"taskId\":\"t6\",\"mobileNumber\":\"" + phone + "\",\"saveToMyTask\":\"false\"}").blockingFirst();
    }

    /** The row of this task, drawn into the view first drawn for the task before. */
    private static View redrawn(ListView list, String title, String before) {
        View row = list.getAdapter().getView(position(list, before), null, list);
        return list.getAdapter().getView(position(list, title), row, list);
    }

    /** The two-tab market (home.TaskActivity): a recycled row shows only its own task's promotion and review status. */
    @Test
    public void marketRowsRecycledShowOnlyTheirOwnTask() {
        agent("13800029003");
        TaskActivity market = Robolectric.buildActivity(TaskActivity.class).setup().get();
        View root = market.getWindow().getDecorView();
        idleUntil(() -> listOf(root, "注册某理财App") != null);
        View plain = redrawn(listOf(root, "注册某理财App"), "注册某理财App", "填写问卷调查");
        assertEquals(View.GONE, plain.findViewById(R.id.gaoji_iv).getVisibility());
        assertEquals("", text(plain, R.id.price_tv_2));

        tab(root, "高额");
        idleUntil(() -> listOf(root, "企业推广：保险问卷") != null);
        ListView high = listOf(root, "企业推广：保险问卷");
        assertEquals("审核中", text(high.getAdapter().getView(position(high, "企业推广：银行卡开户"), null, high), R.id.price_tv_2));
        assertEquals("", text(redrawn(high, "企业推广：保险问卷", "企业推广：银行卡开户"), R.id.price_tv_2));
    }

    /** An agent who logs in from the normal tab finds the high-value list on the other tab. */
    @Test
    public void anAgentLoggedInOnTheNormalTabGetsTheHighValueList() {
        TaskActivity market = Robolectric.buildActivity(TaskActivity.class).setup().get();
        View root = market.getWindow().getDecorView();
        market.findViewById(R.id.my_task_layout).performClick();
        Intent login = shadowOf(market).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        agent("13800029004");
        shadowOf(market).receiveResult(login, LoginActivity.LOGIN_REQUEST_CODE, new Intent());
        settle();
        tab(root, "高额");
        idleUntil(() -> listOf(root, "企业推广：银行卡开户") != null);
    }

    /**
     * Host adaptation: LocalActivityManager launches through ActivityThread.performLaunchActivity,
     * whose SDK-sandbox check (on by a platform flag) asks the system context's package manager for
     * the sandbox package; the Robolectric host has neither, and no SDK sandbox, so the flag is off.
     */
    private static void hostWithoutSdkSandbox() {
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
    }

    /** The 任务 tab embeds the task centre and the two-tab market (home.TaskActivity) as pages. */
    @Test
    public void allTaskTabEmbedsCentreAndMarket() {
        hostWithoutSdkSandbox();
        login("13800012022");
        HomeActivity home = home(1);
        View root = root(home);
        idleUntil(() -> listOf(root, "注册某理财App") != null);
        ViewGroup pages = root.findViewById(R.id.taskviewPager);
        int days = 0;
        for (int i = 0; i < pages.getChildCount(); i++) {
            ViewGroup strip = pages.getChildAt(i).findViewById(R.id.qiandao_show_layout);
            if (strip != null) days = strip.getChildCount();
        }
        assertEquals(7, days);
        // the pages' activities run their resume code: the one started last is resumed
        assertTrue(ReflectionHelpers.callInstanceMethod(listOf(root, "注册某理财App").getContext(), "isResumed"));

        tab(root, "高额");
        idleUntil(() -> AGENCY_FIRST.equals(ShadowToast.getTextOfLatestToast()));
        openRow(root, "注册某理财App");
        assertEquals("t1", shadowOf(home.getApplication()).getNextStartedActivity().getStringExtra("taskid"));
    }

    @Test
    public void allTaskTabLoggedOutAsksForLogin() {
        hostWithoutSdkSandbox();
        HomeActivity home = home(1);
        assertEquals(".user.LoginActivity", shadowOf(home).getNextStartedActivity().getComponent().getShortClassName());
        // the embedded task centre, now resumed, may answer with a toast of its own afterwards
        assertTrue(ShadowToast.showedToast("您需要先登录才能完成任务"));
    }
}
