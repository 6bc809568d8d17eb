/*
 * Robolectric tests for the screen that shows one task the user has claimed. Each test logs in
 * with its own phone number, puts a task into that user's list through the server API, and opens
 * the screen with the list entry's id in the "taskid" extra. It then waits for the title to appear
 * before it checks anything. The three cases are a normal claimed task, whose link row and proof
 * button are followed, a task whose price is not yet set, and a task whose proof was already
 * submitted.
 */
package com.dorrelor.android.task;

import android.app.Activity;
import android.content.Intent;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.request.RequestFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.dorrelor.android.task.MyTaskActivityTest.claim;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskDetailMineActivityTest extends ServerEnv {

    /**
     * The details arrive from the server after setup, so the helper waits until name_tv shows the
     * expected title. Callers therefore pass the title that belongs to the task they claimed.
     */
    private static TaskDetailMineActivity open(String myTaskId, String title) {
        Intent intent = new Intent(context(), TaskDetailMineActivity.class).putExtra("taskid", myTaskId);
        TaskDetailMineActivity a = Robolectric.buildActivity(TaskDetailMineActivity.class, intent).setup().get();
        idleUntil(() -> text(a, R.id.name_tv).equals(title));
        return a;
    }


    @Test
    public void showsMyTaskOpensItsLinkAndTheProofUpload() {
        login("13800013101");
        String mine = claim("t15");
        TaskDetailMineActivity a = open(mine, "试用地图App");
        assertEquals("¥5.00", text(a, R.id.price_tv));
        assertEquals("截止日期: 2030-08-28", text(a, R.id.date_tv));
        assertTrue(text(a, R.id.remain_tv).startsWith("剩余数量: "));
        assertEquals("提交核销凭证", text(a, R.id.submit_tv));
        a.findViewById(R.id.task_url_layout).performClick();
        // The link row starts a new activity from the application, not from this activity, so the
        // intent is read from the application's shadow and carries the address in its "url" extra.
        assertEquals("https://www.example.com/task/15", shadowOf(a.getApplication()).getNextStartedActivity().getStringExtra("url"));
        a.findViewById(R.id.submit_tv).performClick();
        // The upload screen is started for a result. Its intent must carry the same "taskid" that
        // this screen was opened with.
        ShadowActivity.IntentForResult upload = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(TaskSubmitActivity.class.getName(), upload.intent.getComponent().getClassName());
        assertEquals(mine, upload.intent.getStringExtra("taskid"));
        // Answering with RESULT_OK and no data is enough to switch the button to the label offered
        // for changing a proof.
        shadowOf(a).receiveResult(upload.intent, Activity.RESULT_OK, null);
        assertEquals("修改核销凭证", text(a, R.id.submit_tv));
    }

    @Test
    public void anUndecidedPriceRefusesTheUpload() {
        login("13800013102");
        // The task is requested with saveToMyTask set instead of through claim. The list's first
        // entry is then taken as its id, which is only sound because this fresh user holds a
        // single task.
        RequestFactory.getInstance().api().requestTask("{\"taskId\":\"t6\",\"mobileNumber\":\"13800013102\",\"saveToMyTask\":\"true\"}").blockingFirst();
        String draft = RequestFactory.getInstance().api().getMyList(0, "", "").blockingFirst().getData().getList().get(0).getId();
        TaskDetailMineActivity a = open(draft, "企业推广：银行卡开户");
        a.findViewById(R.id.submit_tv).performClick();
        assertEquals("请等待管理员设置任务价格后再上传核销凭证", ShadowToast.getTextOfLatestToast());
        // Besides the toast, no activity may be started when the price is still open.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aSubmittedProofIsOfferedForChange() {
        login("13800013103");
        String mine = claim("t16");
        // The proof is submitted through the API before the screen opens, so the label comes only
        // from the status the screen loads.
        RequestFactory.getInstance().api().submitTask(mine, "{\"f1\":\"13800013103\"}", "").blockingFirst();
        TaskDetailMineActivity a = open(mine, "下载音乐App");
        assertEquals("修改核销凭证", text(a, R.id.submit_tv));
    }
}
