/*
 * Drives RequestTaskActivity through the task screen, through the overload with no price range,
 * and from a draft in My tasks. FORM lists the inputs in the order the screen validates them.
 * `fill` writes values into that order starting at the first input, `loaded` waits out the first
 * load, and `submit` waits for the answer toast. Task "t7" carries the range 10-15 and "t6" the
 * range 20-40, as the refusal messages show. The draft test then approves the application on the
 * server and claims the task, so its steps must run in order.
 */
package com.dorrelor.android.task;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.TaskBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Applying for an advanced task: from the task, and from a draft in My tasks. */
public class RequestTaskActivityTest extends ServerEnv {

    /**
     * The order matters: the refusal steps rely on the screen checking company, total, daily,
     * price, name, phone and then description.
     */
    private static final int[] FORM = {R.id.co_et, R.id.all_et, R.id.daily_et, R.id.price_et, R.id.name_et, R.id.phone_et, R.id.desc_et};

    /** The application as the task screen opens it for this advanced task. */
    private static Activity fromTask(String taskId) {
        // Reuses the task-screen helper, so the application is opened exactly as a user clicking
        // the task's button would open it.
        Activity task = TaskActivityTest.openTask(taskId);
        task.findViewById(R.id.take_task_layout).performClick();
        // The started intent carries the task id and price range that the form checks against.
        return loaded(shadowOf(task).getNextStartedActivity());
    }

    /** Opened and past its first load (the earlier answers; the agency's may come after). */
    private static Activity loaded(Intent intent) {
        Activity a = Robolectric.buildActivity(RequestTaskActivity.class, intent).setup().get();
        // Earlier answers arrive while the dialog is shown, so typing before it closes could be
        // overwritten; the agency's answer may still come later.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    private static void fill(Activity a, String... values) {
        // Only the first `values.length` inputs are written, and later ones keep their text, which
        // is why the refusal loop clears all seven first.
        for (int i = 0; i < values.length; i++) ((EditText) a.findViewById(FORM[i])).setText(values[i]);
    }

    private static String field(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void submit(Activity a, int button, String toast) {
        a.findViewById(button).performClick();
        // Submission is asynchronous, so the test waits for the named toast rather than reading
        // the latest one at once.
        idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void submitsAndFindsItsAnswersAgain() {
        login("13800012040");
        Activity a = fromTask("t7");
        fill(a, "某公司", "100", "10", "12.5", "李四", "13800012040", "做过问卷");
        submit(a, R.id.submit_tv, "申请已提交，请等待审核");
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        Activity again = fromTask("t7");
        // The reopened form fills itself from the earlier application, so the test waits for the
        // company to appear.
        idleUntil(() -> "某公司".equals(field(again, R.id.co_et)));
        assertEquals("12.5", field(again, R.id.price_et));
        assertEquals("做过问卷", field(again, R.id.desc_et));
        assertEquals("审核中", field(again, R.id.status_tv));
        assertEquals(View.VISIBLE, again.findViewById(R.id.status_layout).getVisibility());
    }

    /** Opened through the overload that passes no price range, the form is sent with no range to check. */
    @Test
    public void withNoPriceRangeTheFormIsSent() {
        login("13800012044");
        Activity task = TaskActivityTest.openTask("t7");
        // This overload passes no price range, so a price of 99 that would fail on "t7"'s 10-15
        // range is sent.
        RequestTaskActivity.openForResult(task, "t7", RequestTaskActivity.REQUEST_CODE, false);
        Activity a = loaded(shadowOf(task).getNextStartedActivity());
        fill(a, "某公司", "100", "10", "99", "李四", "13800012044");
        submit(a, R.id.submit_tv, "申请已提交，请等待审核");
        assertTrue(a.isFinishing());
    }

    /** Each empty or invalid field is refused in the form's order; save checks only the phone. */
    @Test
    public void refusesEachFieldInTurn() {
        login("13800012041");
        Activity a = fromTask("t7");
        // Each step's last item is the expected toast and the items before it are typed in order.
        // For example, "0" for the total is refused as invalid, "16" is above the top of 10-15,
        // and "10" sits on the lower bound and passes, so the next refusal asks for a name.
        String[][] steps = {
                {"", "请输入公司名称"}, {"某公司", "请输入计划完成总任务数"}, {"某公司", "0", "请输入有效的计划完成总任务数"},
                {"某公司", "100", "请输入每日计划完成总任务数"}, {"某公司", "100", "x", "请输入有效每日计划完成总任务数"},
                {"某公司", "100", "10", "请输入期望最低价格"}, {"某公司", "100", "10", "-1", "请输入有效期望最低价格"},
                {"某公司", "100", "10", "16", "期望价格只能在任务价格区间[ 10-15 ]"},
                {"某公司", "100", "10", "10", "请输入联系人姓名"}, {"某公司", "100", "10", "10", "李四", "请输入联系人电话"},
                {"某公司", "100", "10", "10", "李四", "1380001204", "请输入正确手机号"}};
        for (String[] step : steps) {
            fill(a, "", "", "", "", "", "", "");
            // Drops the trailing toast text so only the input values are typed.
            fill(a, Arrays.copyOf(step, step.length - 1));
            a.findViewById(R.id.submit_tv).performClick();
            assertEquals(step[step.length - 1], ShadowToast.getTextOfLatestToast());
        }
        // Only the phone is set, to a 3-digit number, to show that save skips the other checks but
        // still tests the phone.
        fill(a, "", "", "", "", "", "123", "");
        a.findViewById(R.id.save_tv).performClick();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
    }

    /** A draft saved to My tasks opens from there with the task's price range and submits; once approved, the task is claimed. */
    @Test
    public void draftFromMyTasksSubmitsAndOnceApprovedIsClaimed() {
        login("13800012042");
        Activity a = fromTask("t6");
        // Fills only the sixth input, the phone, leaving the rest blank, which save accepts.
        fill(a, "", "", "", "", "", "13800012042");
        submit(a, R.id.save_tv, "已保存到我的任务");
        // A successful save goes on to My tasks.
        Intent mine = shadowOf(a).getNextStartedActivity();
        assertEquals(MyTaskActivity.class.getName(), mine.getComponent().getClassName());

        Activity my = Robolectric.buildActivity(MyTaskActivity.class, mine).setup().get();
        ListView list = my.findViewById(R.id.listview);
        idleUntil(() -> list.getAdapter().getCount() == 1);
        // Clicking the draft's row reopens the application form for it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(my).getNextStartedActivity();
        Activity draft = loaded(next);
        // The status reads as a draft once loaded, and the save button is hidden for an existing
        // draft.
        idleUntil(() -> "草稿".equals(field(draft, R.id.status_tv)));
        assertEquals(View.GONE, draft.findViewById(R.id.save_tv).getVisibility());
        fill(draft, "某公司", "100", "10", "99", "李四", "13800012042");
        draft.findViewById(R.id.submit_tv).performClick();
        // The range 20-40 comes through My tasks, so 99 is refused here.
        assertEquals("期望价格只能在任务价格区间[ 20-40 ]", ShadowToast.getTextOfLatestToast());
        fill(draft, "某公司", "100", "10", "30", "李四", "13800012042");
        submit(draft, R.id.submit_tv, "申请已提交，请等待审核");
        assertTrue(draft.isFinishing());

        // the operator approves the application: the task is claimed, in the application's place
        Activity task = TaskActivityTest.openTask("t6");
        // Before approval, the task screen still offers to apply.
        assertEquals("申请认领", ((TextView) task.findViewById(R.id.take_task_layout)).getText().toString());
        // Approves this user's application for "t6" directly on the server.
        server.approve("13800012042", "t6");
        Activity myAgain = Robolectric.buildActivity(MyTaskActivity.class, mine).setup().get();
        ListView rows = myAgain.findViewById(R.id.listview);
        idleUntil(() -> rows.getAdapter().getCount() == 1);
        // My tasks now lists the application as approved, still as one row.
        assertEquals("状态: 申请已通过", text(rows.getAdapter().getView(0, null, rows), R.id.status_tv));
        Activity approved = TaskActivityTest.openTask("t6");
        // After approval, the task screen offers a plain claim instead of an application.
        assertEquals("马上认领", ((TextView) approved.findViewById(R.id.take_task_layout)).getText().toString());
        approved.findViewById(R.id.take_task_layout).performClick();
        idleUntil(() -> "认领成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(TaskDetailMineActivity.class.getName(), shadowOf(approved).getNextStartedActivity().getComponent().getClassName());
        List<TaskBean> claimed = RequestFactory.getInstance().api().getMyList(0, "", "0").blockingFirst().getData().getList();
        assertEquals(1, claimed.size());
        // The claim yields one my-task, and it is marked confirmed.
        assertTrue(claimed.get(0).isConfirmed());
    }

    /** With no earlier application the form takes the agency's company, contact and phone. */
    @Test
    public void agencyAnswersFillTheForm() {
        login("13800012043");
        HashMap<String, String> agency = new HashMap<>();
        // These three inputs of the agency request are not checked here; the three set below are
        // the ones expected on the form.
        for (String k : new String[]{"businessDesc", "coverCities", "dailyTasksAbility"}) agency.put(k, "x");
        agency.put("companyName", "代理公司");
        agency.put("proposerName", "王五");
        agency.put("mobileNumber", "13800012043");
        RequestFactory.getInstance().api().requestAgency(agency).blockingFirst();
        Activity a = fromTask("t6");
        idleUntil(() -> "代理公司".equals(field(a, R.id.co_et)));
        assertEquals("王五", field(a, R.id.name_et));
        assertEquals("13800012043", field(a, R.id.phone_et));
        // The form takes no task count from the agency, so that input stays empty.
        assertEquals("", field(a, R.id.all_et));
    }
}
