/*
 * Checks the my-tasks screen. It covers paging by ten with load-more to the end, and a failed
 * load-more not spoiling the next reload. It also covers tabs by status, sorting from a popup,
 * delete behind a confirmation, which screen a row opens, and the logged-out refusal. Data is
 * created through the API the way the app would, by claiming and submitting tasks, before the
 * screen opens. The helpers find the list on the current pager page and draw rows from its
 * adapter, so row and title reflect adapter data rather than the views on screen.
 */
package com.dorrelor.android.task;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.request.RequestFactory;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyTaskActivityTest extends ServerEnv {

    /** Claims a task the way task.TaskActivity does; answers the new my-task's id. */
    static String claim(String taskId) {
        return RequestFactory.getInstance().api().takeTask(taskId).blockingFirst().getData().getId();
    }

    /** The list of the page shown: the only one holding the shared adapter. */
    static ListView shown(MyTaskActivity a) {
        // Each pager page has a list, but only the shown page's list has an adapter set. Throws if
        // no list has one.
        ViewGroup pager = a.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView lv = pager.getChildAt(i).findViewById(R.id.listview);
            if (lv.getAdapter() != null) return lv;
        }
        throw new AssertionError("no list shown");
    }

    static View row(MyTaskActivity a, int i) {
        ListView lv = shown(a);
        // Draws row i fresh with no convertView, so the result does not depend on on-screen
        // recycling.
        return lv.getAdapter().getView(i, null, lv);
    }

    static String title(MyTaskActivity a, int i) {
        return ((TextView) row(a, i).findViewById(R.id.name_tv)).getText().toString();
    }

    static MyTaskActivity openLoaded(int rows) {
        MyTaskActivity a = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
        // Waits until the adapter holds exactly rows items; settle then lets pending work finish
        // before the test clicks anything.
        idleUntil(() -> shown(a).getAdapter().getCount() == rows);
        settle();
        return a;
    }

    /** Logs in a new user who claims eleven tasks, and opens the first page of ten. */
    static MyTaskActivity openWithElevenTasks(String phone) {
        login(phone);
        // Eleven claims are one more than a page of ten, so the first load shows ten rows and
        // load-more stays enabled.
        for (String t : new String[]{"t1", "t2", "t8", "t9", "t10", "t11", "t12", "t13", "t14", "t15", "t16"}) claim(t);
        return openLoaded(10);
    }

    static void tab(MyTaskActivity a, int i) {
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(i).performClick();
    }

    @Test
    public void pagesThroughMyTasksToTheEnd() {
        MyTaskActivity a = openWithElevenTasks("13800013001");
        SmartRefreshLayout refresh = (SmartRefreshLayout) shown(a).getParent();
        assertTrue(refresh.isEnableLoadmore());
        // autoLoadmore starts a load-more that fetches the eleventh task. After it, load-more is
        // disabled because the list has reached the end.
        assertTrue(refresh.autoLoadmore());
        idleUntil(() -> shown(a).getAdapter().getCount() == 11);
        assertFalse(refresh.isEnableLoadmore());
        assertEquals("下载音乐App", title(a, 0));
        assertEquals("注册某理财App", title(a, 10));
    }

    @Test
    public void aFailedLoadMoreLeavesTheNextReloadWhole() {
        MyTaskActivity a = openWithElevenTasks("13800013006");
        SmartRefreshLayout refresh = (SmartRefreshLayout) shown(a).getParent();
        // Port 1 on localhost makes the load-more fail. The real server URL is restored once
        // loading has stopped.
        System.setProperty("dorrelor.server", "http://127.0.0.1:1/");
        assertTrue(refresh.autoLoadmore());
        idleUntil(() -> !refresh.isLoading());
        System.setProperty("dorrelor.server", server.url());
        a.findViewById(R.id.rgt_image_view).performClick();
        // Choosing a sort reloads from the first page, which must show exactly ten rows after the
        // failed load-more.
        popup().getContentView().findViewById(R.id.sort_c1_tv).performClick();
        settle();
        assertEquals(10, shown(a).getAdapter().getCount());
    }

    @Test
    public void tabsListByStatus() {
        login("13800013002");
        String submitted = claim("t1");
        claim("t2");
        // Submitting proof for one of the two claims moves it to tab index 2; the other claim
        // appears on tab 1.
        RequestFactory.getInstance().api().submitTask(submitted, "{\"f1\":\"13800013002\",\"f2\":\"ok\"}", "").blockingFirst();
        MyTaskActivity a = openLoaded(2);
        tab(a, 2);
        idleUntil(() -> shown(a).getAdapter().getCount() == 1);
        View r = row(a, 0);
        assertEquals("注册某理财App", ((TextView) r.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("修改核销", ((TextView) r.findViewById(R.id.up_textView)).getText().toString());
        assertEquals(View.GONE, r.findViewById(R.id.status_tv).getVisibility());
        // A submitted row offers to edit its proof, hides the status, and makes the delete control
        // invisible while it keeps its space.
        assertEquals(View.INVISIBLE, r.findViewById(R.id.view_del).getVisibility());
        tab(a, 1);
        idleUntil(() -> shown(a).getAdapter().getCount() == 1 && title(a, 0).equals("填写问卷调查"));
    }

    @Test
    public void sortReordersTheList() {
        login("13800013003");
        claim("t8");
        String submitted = claim("t10");
        claim("t12");
        RequestFactory.getInstance().api().submitTask(submitted, "{\"f1\":\"13800013003\"}", "").blockingFirst();
        MyTaskActivity a = openLoaded(3);
        assertEquals("填写满意度问卷", title(a, 0));
        a.findViewById(R.id.rgt_image_view).performClick();
        // The sort popup is found as the application's latest popup window. The third option
        // reorders the three tasks away from the default order.
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sort_c3_tv).performClick();
        idleUntil(() -> title(a, 0).equals("下载购物App"));
        assertEquals("试玩小游戏", title(a, 1));
        assertEquals("填写满意度问卷", title(a, 2));
        // the rows on screen are recycled: a row that showed the submitted task now shows a new one
        ListView lv = shown(a);
        idleUntil(() -> lv.getChildCount() > 1 && ((TextView) lv.getChildAt(1).findViewById(R.id.name_tv)).getText().toString().equals("试玩小游戏"));
        // Child 0 now shows the submitted task and child 1 an unsubmitted one. Each row's upload
        // label must match its own task, not the task its recycled view showed before.
        assertEquals("修改核销", ((TextView) lv.getChildAt(0).findViewById(R.id.up_textView)).getText().toString());
        assertEquals("上传核销", ((TextView) lv.getChildAt(1).findViewById(R.id.up_textView)).getText().toString());
    }

    @Test
    public void deleteAsksThenRemoves() {
        login("13800013004");
        claim("t13");
        claim("t14");
        MyTaskActivity a = openLoaded(2);
        row(a, 0).findViewById(R.id.view_del).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确认删除任务吗？", shadowOf(dialog).getTitle().toString());
        // Cancelling deletes nothing, and the server still lists both tasks.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(2, RequestFactory.getInstance().api().getMyList(0, "", "").blockingFirst().getData().getList().size());
        row(a, 0).findViewById(R.id.view_del).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shown(a).getAdapter().getCount() == 1);
        assertEquals("体验记账App", title(a, 0));
    }

    @Test
    public void rowOpensTheMyTaskOrTheApplication() {
        login("13800013005");
        String mine = claim("t2");
        // requestTask with saveToMyTask set to true adds an application to my tasks alongside the
        // claimed task.
        RequestFactory.getInstance().api().requestTask("{\"taskId\":\"t7\",\"mobileNumber\":\"13800013005\",\"saveToMyTask\":\"true\"}").blockingFirst();
        MyTaskActivity a = openLoaded(2);
        ListView lv = shown(a);
        // Row 0, the application, opens RequestTaskActivity. Row 1, the claimed task, opens the
        // detail screen with its my-task id in "taskid".
        lv.performItemClick(row(a, 0), 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RequestTaskActivity.class.getName(), next.getComponent().getClassName());
        lv.performItemClick(row(a, 1), 1, 0);
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(TaskDetailMineActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mine, next.getStringExtra("taskid"));
        // an application not yet confirmed has no proof to upload
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.up_textView).getVisibility());
    }

    @Test
    public void loggedOutShowsTheServersRefusal() {
        // With no user logged in, the screen toasts the server's refusal.
        Robolectric.buildActivity(MyTaskActivity.class).setup();
        idleUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
