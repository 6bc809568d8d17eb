/*
 * Robolectric tests for the screen where a user sets the payout account and name, confirmed by an
 * SMS code sent to the bound phone. The fillAndSave helper runs the whole form in order: type
 * account and name, ask for the code, wait for the "sent" toast, read the code the test server
 * issued, and save. After a good save the screen switches from setting_layout to show_layout, and
 * the server's profit info reports an account. The tests also cover changing to the WeChat type
 * once the 60 second resend timer has run out, and refusals for an empty account, an empty name
 * and a wrong code.
 */
package com.dorrelor.android.user;

import android.view.View;
import android.widget.EditText;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.request.RequestFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BankAccountActivityTest extends ServerEnv {


    private static BankAccountActivity openLoaded() {
        // settle runs after setup so the profile load has finished before a test reads the
        // layouts.
        BankAccountActivity a = Robolectric.buildActivity(BankAccountActivity.class).setup().get();
        settle();
        return a;
    }

    /** Types the account and name, asks for the code, types it and saves. */
    private static void fillAndSave(BankAccountActivity a, String phone, String account, String name) {
        ((EditText) a.findViewById(R.id.account_et)).setText(account);
        ((EditText) a.findViewById(R.id.name_et)).setText(name);
        // The code must be requested before it can be typed, since server.smsCode only has a value
        // once the send succeeds. The toast wait ensures that.
        a.findViewById(R.id.get_smscode_tv).performClick();
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("发送成功"));
        ((EditText) a.findViewById(R.id.smscode_et)).setText(server.smsCode(phone));
        a.findViewById(R.id.save_tv).performClick();
    }

    @Test
    public void savesTheAccountWithTheCodeSentToTheBoundPhone() {
        String phone = "13800011400";
        login(phone);
        BankAccountActivity a = openLoaded();
        assertEquals(View.VISIBLE, a.findViewById(R.id.setting_layout).getVisibility());
        // The server is checked directly before and after saving, so a change in hasAccount proves
        // the save went through.
        assertFalse(RequestFactory.getInstance().api().getProfitInfo().blockingFirst().getData().hasAccount());
        fillAndSave(a, phone, "zhang@pay.example", "张三");
        idleUntil(() -> "新的设置已成功生效".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.show_layout).getVisibility());
        assertEquals("zhang@pay.example", text(a, R.id.bank_account_tv));
        assertTrue(RequestFactory.getInstance().api().getProfitInfo().blockingFirst().getData().hasAccount());

        // opened again it shows the saved account
        BankAccountActivity again = openLoaded();
        idleUntil(() -> again.findViewById(R.id.show_layout).getVisibility() == View.VISIBLE);
        assertEquals("张三", text(again, R.id.bank_name_tv));
    }

    @Test
    public void theCodeGoesToTheBoundPhoneAgainAfterASave() {
        String phone = "13800011401";
        login(phone);
        BankAccountActivity a = openLoaded();
        fillAndSave(a, phone, "li@pay.example", "李四");
        idleUntil(() -> "新的设置已成功生效".equals(ShadowToast.getTextOfLatestToast()));
        // The toast is reset so the next "sent" wait cannot match the toast left from the first
        // round.
        ShadowToast.reset();
        a.findViewById(R.id.change_account_tv).performClick();
        a.findViewById(R.id.wxpay_layout).performClick();
        assertEquals("微信账号", text(a, R.id.account_title_tv));
        assertEquals("微信姓名", text(a, R.id.name_title_tv));
        // the 60 s timer of the first code runs out first
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        // Once the timer has run out, the button is back to its idle label and accepts a new
        // request.
        assertEquals("获取验证码", text(a, R.id.get_smscode_tv));
        fillAndSave(a, phone, "liwx", "李四");
        // The toast gives the bound phone in masked form, so the second code also goes to the
        // login phone.
        assertEquals("发送成功，请您在手机138****1401查收验证码", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> "新的设置已成功生效".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("liwx", text(a, R.id.bank_account_tv));
    }

    @Test
    public void refusesAnEmptyAccountOrNameAndAWrongCode() {
        login("13800011402");
        BankAccountActivity a = openLoaded();
        a.findViewById(R.id.save_tv).performClick();
        assertEquals("请输入完整账号", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.account_et)).setText("wang@pay.example");
        // Both save_tv and top_save_tv run the same checks. The empty name is caught before the
        // code is looked at.
        a.findViewById(R.id.top_save_tv).performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.name_et)).setText("王五");
        ((EditText) a.findViewById(R.id.smscode_et)).setText("0000000");
        a.findViewById(R.id.save_tv).performClick();
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.setting_layout).getVisibility());
    }
}
