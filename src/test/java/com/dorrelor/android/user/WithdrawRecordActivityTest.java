/*
 * Tests the withdrawal history screen against the test server. A user with no withdrawals gets a
 * toast, and a user with one pending and one rejected withdrawal sees each row's amount, time,
 * status and icon. The rejected one is made by changing the payout account between two requests.
 * Its reason opens in an overlay that the back key closes before it would close the screen.
 */
package com.dorrelor.android.user;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.request.RequestFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WithdrawRecordActivityTest extends ServerEnv {


    /** Saves an Alipay account on the server with the code sent to the user's phone. */
    private static void bindAccount(String phone, String account) {
        // setBankInfo below needs the code this call sends, and server.smsCode reads it back; a
        // second call with a new account replaces the saved one.
        RequestFactory.getInstance().api().sendSmsCode(phone, phone).blockingFirst();
        HashMap<String, String> values = new HashMap<>();
        values.put("type", "alipay");
        values.put("account", account);
        values.put("name", "张三");
        values.put("code", server.smsCode(phone));
        assertTrue(RequestFactory.getInstance().api().setBankInfo(values).blockingFirst().isSuccess());
    }

    @Test
    public void noRecordsSaySo() {
        login("13800011200");
        Robolectric.buildActivity(WithdrawRecordActivity.class).setup();
        idleUntil(() -> "您暂无提现记录哦".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void recordsShowAmountTimeStatusAndTheRejectionReason() {
        String phone = "13800011201";
        login(phone);
        bindAccount(phone, "old@pay.example");
        RequestFactory.getInstance().api().requestWithdraw(50).blockingFirst();
        // a new account while the withdrawal is under review: the server turns it down
        bindAccount(phone, "new@pay.example");
        RequestFactory.getInstance().api().requestWithdraw(50).blockingFirst();

        WithdrawRecordActivity a = Robolectric.buildActivity(WithdrawRecordActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        // Two records: row 0 is the pending one and row 1 the one the server turned down.
        idleUntil(() -> list.getAdapter().getCount() == 2);
        View pending = list.getAdapter().getView(0, null, list);
        // The amount is shown with one decimal, so 50 reads ¥50.0.
        assertEquals("提现金额： ¥50.0", text(pending, R.id.amount_tv));
        assertTrue(text(pending, R.id.request_date_tv).matches("申请时间： \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("审核中", text(pending, R.id.status_tv));
        TextView status = pending.findViewById(R.id.status_tv);
        // getCreatedFromResId tells which drawable was set as the status text's left icon.
        assertEquals(R.drawable.processing_hint, shadowOf(status.getCompoundDrawables()[0]).getCreatedFromResId());
        // A pending row has no reason to show.
        assertEquals(View.GONE, pending.findViewById(R.id.fail_reason_tv).getVisibility());

        View rejected = list.getAdapter().getView(1, null, list);
        status = rejected.findViewById(R.id.status_tv);
        assertEquals("未通过", status.getText().toString());
        assertEquals(R.drawable.fail_hint, shadowOf(status.getCompoundDrawables()[0]).getCreatedFromResId());
        // Tapping the reason opens the screen-wide show_layout overlay with the server's text.
        rejected.findViewById(R.id.fail_reason_tv).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.show_layout).getVisibility());
        assertEquals("提现账号已变更，请用新账号重新申请", text(a.findViewById(R.id.show_layout), R.id.show_content_tv));
        // back closes the reason first
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.show_layout).getVisibility());
        assertFalse(a.isFinishing());
    }
}
