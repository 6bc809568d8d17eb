/*
 * Tests the new-user task list. Permission tasks complete once the permission is granted, whether
 * in the request's answer or beforehand. Account tasks open their own screens, and the
 * payout-account task shows as done after it is saved there. Rows are found by title by drawing
 * every adapter row. A task counts as done only when its done mark is visible and its action
 * button reads the completed label.
 */
package com.dorrelor.android.task;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.user.BankAccountActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class NewTaskActivityTest extends ServerEnv {

    private static ActivityController<NewTaskActivity> open() {
        ActivityController<NewTaskActivity> c = Robolectric.buildActivity(NewTaskActivity.class).setup();
        // The content layout turns visible once the list has loaded, and callers rely on this
        // before they look up rows.
        idleUntil(() -> c.get().findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
        return c;
    }

    /** The row with this title, as the list draws it. */
    private static View row(Activity a, String title) {
        ListView list = a.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            // contentEquals compares the CharSequence from getText directly. Throws if no row has
            // the title.
            if (title.contentEquals(((TextView) v.findViewById(R.id.title_tv)).getText())) return v;
        }
        throw new AssertionError("no row " + title);
    }

    private static boolean done(Activity a, String title) {
        View row = row(a, title);
        return row.findViewById(R.id.done_tv).getVisibility() == View.VISIBLE
                && "已完成".contentEquals(((TextView) row.findViewById(R.id.do_tv)).getText());
    }

    @Test
    public void permissionTaskIsDoneOnceGranted() {
        login("13800012010");
        Activity a = open().get();
        // The list holds seven tasks; for this user, the phone-binding task is already done and
        // the location task is not.
        assertEquals(7, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals(true, done(a, "绑定手机号"));
        assertEquals(false, done(a, "开启定位"));

        row(a, "开启定位").findViewById(R.id.do_tv).performClick();
        // The location task requests its permission with request code 103.
        assertEquals(103, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is set on the shadow application and then the result is delivered by hand,
        // since the test calls onRequestPermissionsResult itself.
        a.onRequestPermissionsResult(103, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        idleUntil(() -> "恭喜您完成任务".equals(ShadowToast.getTextOfLatestToast()));
        idleUntil(() -> done(a, "开启定位"));
    }

    /** A refused permission sends nothing; one granted before completes at the tap. */
    @Test
    public void permissionAnswers() {
        login("13800012011");
        Activity a = open().get();
        row(a, "开启相机").findViewById(R.id.do_tv).performClick();
        // The camera task is answered with a denial under code 107; after idling, no toast has
        // been raised.
        a.onRequestPermissionsResult(107, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(a.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // Contacts is granted beforehand. Tapping its task still requests with code 107, yet it
        // completes without any result being delivered.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        row(a, "读取通讯录").findViewById(R.id.do_tv).performClick();
        assertEquals(107, shadowOf(a).getLastRequestedPermission().requestCode);
        idleUntil(() -> done(a, "读取通讯录"));
        assertEquals(false, done(a, "开启相机"));
    }

    /** Account tasks open their screens; the payout account shows done once it is saved there. */
    @Test
    public void accountTasksOpenTheirScreens() {
        String phone = "13800012012";
        login(phone);
        ActivityController<NewTaskActivity> c = open();
        Activity a = c.get();
        row(a, "绑定手机号").findViewById(R.id.do_tv).performClick();
        assertEquals("您已经绑定过手机号了", ShadowToast.getTextOfLatestToast());
        row(a, "完善个人资料").findViewById(R.id.do_tv).performClick();
        // The profile task opens UInfoActivity, checked by its short class name.
        assertEquals(".user.UInfoActivity", shadowOf(a).getNextStartedActivity().getComponent().getShortClassName());
        row(a, "绑定提现账号").findViewById(R.id.do_tv).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(".user.BankAccountActivity", next.getComponent().getShortClassName());

        // The task list is paused while the bank-account screen is in front and resumed
        // afterwards, so the resume shows the saved account.
        c.pause();
        Activity bank = Robolectric.buildActivity(BankAccountActivity.class, next).setup().get();
        settle();
        assertEquals(View.VISIBLE, bank.findViewById(R.id.setting_layout).getVisibility());
        ((EditText) bank.findViewById(R.id.account_et)).setText("pay@example.com");
        ((EditText) bank.findViewById(R.id.name_et)).setText("张三");
        bank.findViewById(R.id.get_smscode_tv).performClick();
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("发送成功"));
        ((EditText) bank.findViewById(R.id.smscode_et)).setText(server.smsCode(phone));
        bank.findViewById(R.id.save_tv).performClick();
        idleUntil(() -> "新的设置已成功生效".equals(ShadowToast.getTextOfLatestToast()));

        c.resume();
        // After the resume, the payout-account task must show as done.
        idleUntil(() -> done(a, "绑定提现账号"));
    }
}
