/*
 * Tests the single-task screen: showing a task, claiming it, refusing a repeat claim, sending a
 * logged-out user to login, and routing an advanced task to its application. `openTask` builds the
 * screen from a "taskid" extra and waits for the name, and RequestTaskActivityTest reuses it.
 * `remain` turns the remaining-count label into a number so a claim's effect can be measured by
 * reopening the task.
 */
package com.dorrelor.android.task;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** One task: see it, claim it (task/take), or apply for it when it is advanced. */
public class TaskActivityTest extends ServerEnv {

    /** The task screen as a market row opens it (TaskActivity.open), loaded. */
    static Activity openTask(String id) {
        Activity a = Robolectric.buildActivity(TaskActivity.class, new Intent().putExtra("taskid", id)).setup().get();
        // A filled name marks the end of the task load.
        idleUntil(() -> ((TextView) a.findViewById(R.id.name_tv)).length() > 0);
        return a;
    }


    private static int remain(Activity a) {
        // Strips the label prefix and parses the rest, so a label of "剩余数量: 37" gives 37; any
        // other text makes `parseInt` throw.
        return Integer.parseInt(text(a, R.id.remain_tv).replace("剩余数量: ", ""));
    }

    @Test
    public void claimLowersTheRemainAndOpensTheMyTask() {
        login("13800012030");
        Activity a = openTask("t5");
        assertEquals("键盘侠评论任务", text(a, R.id.name_tv));
        assertEquals("¥5.00", text(a, R.id.price_tv));
        assertEquals("截止日期: 2030-12-31", text(a, R.id.date_tv));
        // Read before the claim so a fresh screen can be compared after it.
        int before = remain(a);

        a.findViewById(R.id.take_task_layout).performClick();
        idleUntil(() -> "认领成功".equals(ShadowToast.getTextOfLatestToast()));
        Intent mine = shadowOf(a).getNextStartedActivity();
        assertEquals(TaskDetailMineActivity.class.getName(), mine.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(TaskDetailMineActivity.class, mine).setup().get();
        idleUntil(() -> "键盘侠评论任务".contentEquals(((TextView) detail.findViewById(R.id.name_tv)).getText()));
        // A newly loaded screen shows one fewer remaining after the claim.
        assertEquals(before - 1, remain(openTask("t5")));
    }

    /** Claiming the same task twice gets the server's refusal and opens nothing. */
    @Test
    public void secondClaimIsRefused() {
        login("13800012031");
        Activity a = openTask("t9");
        a.findViewById(R.id.take_task_layout).performClick();
        idleUntil(() -> "认领成功".equals(ShadowToast.getTextOfLatestToast()));
        // Removes the start from the first claim so the null check below sees only what the second
        // click started.
        shadowOf(a).getNextStartedActivity();
        a.findViewById(R.id.take_task_layout).performClick();
        idleUntil(() -> "您已经认领过该任务".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void loggedOutClaimAsksForLogin() {
        // No login happens in this test, so the claim goes to login with a plain start.
        Activity a = openTask("t5");
        a.findViewById(R.id.take_task_layout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** An advanced task the user is not confirmed for opens the application, with its price range. */
    @Test
    public void advancedTaskOpensTheApplication() {
        login("13800012032");
        Activity a = openTask("t6");
        // For an advanced task the button reads as an application instead of a claim.
        assertEquals("申请认领", text(a, R.id.take_task_layout));
        a.findViewById(R.id.take_task_layout).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RequestTaskActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("t6", next.getStringExtra("taskid"));
        // The price range is passed as the text "¥20~40".
        assertEquals("¥20~40", next.getStringExtra("price"));
    }
}
