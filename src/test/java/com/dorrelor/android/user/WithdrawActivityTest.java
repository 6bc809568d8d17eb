/*
 * Tests the gold exchange screen against the test server: the rate and totals shown, the ticker of
 * other users' withdrawals, and what tapping an exchange option does for a user with too little
 * gold, a user without a payout account and a user who can exchange. openLoaded waits until both
 * the balance and the totals are filled, then settles the looper, so each test starts from a
 * loaded screen. bindAccount saves a payout account with the SMS code the server sent, which the
 * successful exchange needs.
 */
package com.dorrelor.android.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.WithdrawRecordBean;
import com.dorrelor.android.request.bean.WithdrawSumResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WithdrawActivityTest extends ServerEnv {


    /** Saves an Alipay account on the server with the code sent to the user's phone. */
    private static void bindAccount(String phone) {
        // setBankInfo below needs the code this call sends, and server.smsCode reads it back.
        RequestFactory.getInstance().api().sendSmsCode(phone, phone).blockingFirst();
        HashMap<String, String> values = new HashMap<>();
        values.put("type", "alipay");
        values.put("account", phone + "@pay.example");
        values.put("name", "张三");
        values.put("code", server.smsCode(phone));
        assertTrue(RequestFactory.getInstance().api().setBankInfo(values).blockingFirst().isSuccess());
    }

    private static WithdrawActivity openLoaded() {
        return openLoaded(Robolectric.buildActivity(WithdrawActivity.class));
    }

    /**
     * Takes the controller so that a test can later drive the same screen through pause, stop and
     * destroy.
     */
    private static WithdrawActivity openLoaded(ActivityController<WithdrawActivity> screen) {
        WithdrawActivity a = screen.setup().get();
        idleUntil(() -> text(a, R.id.banlance_tv).length() > 0 && text(a, R.id.total_ex_tv).length() > 0);
        settle();
        return a;
    }

    @Test
    public void showsRateGoldTotalsAndTheTicker() {
        login("13800011100");
        ActivityController<WithdrawActivity> screen = Robolectric.buildActivity(WithdrawActivity.class);
        WithdrawActivity a = openLoaded(screen);
        // 1000 gold per yuan; the ticker and the 50-yuan exchange below both use this rate.
        assertEquals("1000", text(a, R.id.textView10));
        assertEquals("=1元", text(a, R.id.textView14));
        // A fresh login on this server shows 66100 gold.
        assertEquals("当前：66100", text(a, R.id.banlance_tv));
        WithdrawSumResponse users = RequestFactory.getInstance().api().getWithdrawUsers().blockingFirst().getData();
        assertEquals("" + users.getData().getExchangeCount(), text(a, R.id.total_ex_tv));
        assertEquals("" + users.getData().getExchangeTotalMoney(), text(a, R.id.total_money_tv));
        assertEquals("" + users.getData().getProfitUserCount(), text(a, R.id.total_user_tv));
        // every 2 s the ticker shows the next withdrawal
        WithdrawRecordBean second = users.getList().get(1);
        // After 2 s the ticker moves from the first record to the second. The gold shown is the
        // amount times 1000, so a 50-yuan record reads 使用50000.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(second.getName() + "  使用" + (int) (second.getAmount() * 1000), text(a, R.id.notice_label));
        assertEquals("兑换了" + (int) second.getAmount() + "元", text(a, R.id.money_tv_right));
        // once the screen is gone the ticker stops
        screen.pause().stop().destroy();
        ((TextView) a.findViewById(R.id.notice_label)).setText("");
        // The label was cleared just before, so any text now could only come from a ticker still
        // running after destroy.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("", text(a, R.id.notice_label));
    }

    @Test
    public void tooLittleGoldIsRefused() {
        login("13800011101");
        WithdrawActivity a = openLoaded();
        // Option 2 costs 300000 gold, well above the 66100 held, so confirming it brings up the
        // shortage dialog.
        a.findViewById(R.id.tixian_layout2).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.show_layout).getVisibility());
        assertEquals("使用300000", text(a, R.id.duihuan1_tv));
        a.findViewById(R.id.show_close_tv).performClick();
        assertEquals("抱歉,您的金币不足", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        a.findViewById(R.id.close_iv).performClick();
        // close_iv hides the option panel again.
        assertEquals(View.GONE, a.findViewById(R.id.show_layout).getVisibility());
    }

    @Test
    public void withoutAPayoutAccountGoesToSetOne() {
        login("13800011102");
        WithdrawActivity a = openLoaded();
        // With no saved account, confirming an option shows a toast and sends the user to
        // BankAccountActivity to set one.
        a.findViewById(R.id.tixian_layout1).performClick();
        a.findViewById(R.id.show_close_tv).performClick();
        assertEquals("请先设置提现账号", ShadowToast.getTextOfLatestToast());
        assertEquals(BankAccountActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withdrawalLowersTheGoldAndShowsThePoster() {
        login("13800011103");
        bindAccount("13800011103");
        WithdrawActivity a = openLoaded();
        // Option 1 is the 50-yuan exchange, 50000 gold at 1000 per yuan.
        a.findViewById(R.id.tixian_layout1).performClick();
        a.findViewById(R.id.show_close_tv).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定将您的金币兑换？", shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "申请兑换成功!".equals(ShadowToast.getTextOfLatestToast()));
        // 66100 and 100 for the account, less 50000 for 50 yuan, and 200 for the first withdrawal
        int gold = RequestFactory.getInstance().api().getProfitInfo().blockingFirst().getData().getGold();
        // That is 16400 gold. The balance label is waited on next, because it changes after the
        // request.
        assertEquals(66100 + 100 - 50000 + 200, gold);
        idleUntil(() -> text(a, R.id.banlance_tv).equals("当前：" + gold));
        // popup() gives the poster shown after success; its amount and the ordinal of the
        // withdrawal are checked, and the option panel must be closed by then.
        View poster = popup().getContentView();
        assertEquals("¥50", ((TextView) poster.findViewById(R.id.money_tv)).getText().toString());
        assertTrue(((TextView) poster.findViewById(R.id.position_tv)).getText().toString().matches("第\\d+次"));
        assertEquals(View.GONE, a.findViewById(R.id.show_layout).getVisibility());
    }
}
