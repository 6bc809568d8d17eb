/*
 * Robolectric tests for signing in. Code login goes through a slider captcha (LoginCodeActivity,
 * started for a result), then sends an SMS code and shows a countdown. On success the token is
 * saved locally and the home screen is opened. The helpers share a fixed order: codePanel starts
 * the captcha request, captcha only peeks at that request, and answer later takes it off the queue
 * and returns the captcha's result. The other tests cover a missed captcha, bad phone and code
 * input, WeChat login with and without the WeChat package, and binding a phone to a WeChat user
 * that has none.
 */
package com.dorrelor.android.user;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.home.HomeActivity;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.UserBean;
import com.dorrelor.android.task.NewTaskActivity;
import com.mcxtzhang.captchalib.SwipeCaptchaView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends ServerEnv {

    /** Opens the code panel and taps "get code", which opens the captcha. */
    private static LoginActivity codePanel(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The code panel must be chosen before the phone is typed and "get code" is tapped. The
        // tap starts the captcha, not the SMS send.
        login.findViewById(R.id.use_code_tv).performClick();
        type(login, R.id.phone_et, phone);
        login.findViewById(R.id.get_smscode_tv).performClick();
        return login;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static LoginCodeActivity captcha(LoginActivity login) {
        // The request is peeked, not taken, so answer can remove the same request later when it
        // returns the captcha's result.
        Intent captcha = shadowOf(login).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(LoginCodeActivity.class, captcha).setup().get();
    }

    /** Slides the captcha onto its gap and hands its answer back. */
    private static LoginActivity passCaptcha(LoginActivity login) throws Exception {
        LoginCodeActivity code = captcha(login);
        slide(code, gap(code));
        assertTrue(code.isFinishing());
        answer(login, code);
        return login;
    }

    private static void answer(LoginActivity login, LoginCodeActivity code) {
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
    }

    private static int gap(LoginCodeActivity code) throws Exception {
        // The gap's x position is private to SwipeCaptchaView, so it is read by reflection from
        // the view on the captcha screen.
        Field x = SwipeCaptchaView.class.getDeclaredField("captchaX");
        x.setAccessible(true);
        return x.getInt(code.findViewById(R.id.swipeCaptchaView));
    }

    /** Drags the bar as a finger does: touch, move, let go. */
    private static void slide(Activity code, int value) {
        SeekBar bar = code.findViewById(R.id.dragBar);
        // setProgress alone does not run the check. The listener sees the start of the drag, the
        // new progress and the release, and the release is what decides.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(value);
        l.onStopTrackingTouch(bar);
    }


    @Test
    public void codeLoginPassesCaptchaSendsCodeAndOpensMineWithTheUser() throws Exception {
        String phone = "13800010001";
        // The result of a passed captcha makes the login screen send the code. The label then
        // counts down once a second from 60.
        LoginActivity login = passCaptcha(codePanel(phone));
        idleUntil(() -> "发送成功，请您在手机查收验证码".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("重发(60秒)", text(login, R.id.get_smscode_tv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重发(59秒)", text(login, R.id.get_smscode_tv));

        // 61 seconds in all have now passed, so the countdown has ended and the idle label is
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", text(login, R.id.get_smscode_tv));

        // The code issued by the test server for this phone is typed, so the login succeeds
        // against the server's check.
        type(login, R.id.smscode_et, server.smsCode(phone));
        login.findViewById(R.id.login_tv).performClick();
        idleUntil(() -> Config._isLogin);
        assertTrue(login.isFinishing());
        // The login screen finishes with LOGIN_REQUEST_CODE as its result code, not RESULT_OK.
        assertEquals(LoginActivity.LOGIN_REQUEST_CODE, shadowOf(login).getResultCode());
        // kept for the next start, which BaseApplication reads back
        assertEquals(Config._userToken, UserBean.localUserBean(context()).getToken());

        // The next activity is taken from the application queue, and that intent is used to open
        // HomeActivity as the app would.
        Intent mine = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, mine).setup().get();
        assertTrue(home.findViewById(R.id.login_avatar_layout).isShown());
        assertEquals(phone, Config._userInfo.getPhone());
        assertEquals(Config._userInfo.getName(), text(home, R.id.name_tv));

        // the new account is welcomed: the popup's button opens its link, then the float banner shows
        idleUntil(() -> popup() != null && popup().getContentView().findViewById(R.id.reg_go_image) != null);
        PopupWindow welcome = popup();
        welcome.getContentView().findViewById(R.id.reg_go_image).performClick();
        assertFalse(welcome.isShowing());
        // Its button closes the welcome popup and opens NewTaskActivity. popup() then gives the
        // newer float banner, which is showing.
        assertEquals(NewTaskActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(popup().isShowing());
        assertTrue(popup().getContentView().findViewById(R.id.hb_bg_iv).isShown());
    }

    @Test
    public void captchaMissMakesANewPuzzleAndBackClosesLogin() throws Exception {
        LoginActivity login = codePanel("13800010002");
        LoginCodeActivity code = captcha(login);
        // Thirty pixels short of the gap is a miss. The bar goes back to 0 and the captcha stays
        // open with a new puzzle.
        slide(code, gap(code) - 30);
        assertFalse(code.isFinishing());
        assertEquals(0, ((SeekBar) code.findViewById(R.id.dragBar)).getProgress());
        // Back on the captcha returns a result that makes the login screen finish as well.
        code.onBackPressed();
        answer(login, code);
        assertTrue(login.isFinishing());
    }

    @Test
    public void refusalsWrongPhoneEmptyCodeAndWrongCode() throws Exception {
        // A seven-digit phone passes the captcha but is refused afterwards, and the countdown
        // never starts.
        LoginActivity login = passCaptcha(codePanel("1380001"));
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", text(login, R.id.get_smscode_tv));

        String phone = "13800010003";
        type(login, R.id.phone_et, phone);
        login.findViewById(R.id.get_smscode_tv).performClick();
        // Waiting for the server to hold a code ensures the send finished before login is tapped
        // with an empty code.
        idleUntil(() -> server.smsCode(phone) != null);
        login.findViewById(R.id.login_tv).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        // Whatever code the server sent, the typed one is chosen to differ: "1111" if it was
        // "0000", otherwise "0000".
        type(login, R.id.smscode_et, server.smsCode(phone).equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.login_tv).performClick();
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Config._isLogin);
        assertFalse(login.isFinishing());
    }

    @Test
    public void weChatLoginShowsTheSignInAnswer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.wxlogin_tv).performClick();
        // With no WeChat package installed, the tap is refused at once with a toast.
        assertEquals("您还没有安装微信，暂时无法登录", ShadowToast.getTextOfLatestToast());

        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // Installing a package with the WeChat name lets the login start. Only a "登录失败：" toast is
        // waited for, and no login may follow.
        shadowOf(context().getPackageManager()).installPackage(wx);
        login.findViewById(R.id.weixin_login_iv).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("登录失败："));
        assertFalse(Config._isLogin);
    }

    @Test
    public void bindPhonePanelBindsTheWeChatUserAndLogsIn() {
        // a WeChat user without a phone, made by user/wxlogin as the app's WeChat login does
        UserBean wxUser = RequestFactory.getInstance().api().wxLogin(new HashMap<>(
                Collections.singletonMap("unionid", "wx-13800010004"))).blockingFirst().getData();
        // The WeChat user is saved as the local user, so the bind panel binds this account and
        // does not create a new one.
        Config.saveLocalUserInfo(context(), wxUser);

        Intent intent = new Intent(context(), LoginActivity.class).putExtra("bind_phone", 1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The bind_phone extra of 1 opens the bind panel directly and shows its prompt toast.
        assertEquals("请绑定您的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.bind_phone_layout).isShown());
        String phone = "13800010004";
        type(login, R.id.reg_phone_et, phone);
        login.findViewById(R.id.reg_get_smscode_tv).performClick();
        idleUntil(() -> server.smsCode(phone) != null);
        type(login, R.id.reg_smscode_et, server.smsCode(phone));
        // an unknown promo code: refused, and nothing changed on the server
        type(login, R.id.reg_promo_code_et, "NOSUCHCODE");
        login.findViewById(R.id.reg_tv).performClick();
        idleUntil(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.findViewById(R.id.bind_phone_layout).isShown());
        // Read back from the server: the user still has no phone and the same gold, so the refused
        // promo code changed nothing.
        UserBean still = RequestFactory.getInstance().api().auth().blockingFirst().getData();
        assertTrue(still.noPhone());
        assertEquals(wxUser.getProfile().getGold(), still.getProfile().getGold());
        // the same code binds without the promo code
        type(login, R.id.reg_promo_code_et, "");
        // The code sent earlier is still valid. Without a promo code the bind succeeds, and the
        // user id stays that of the WeChat user.
        login.findViewById(R.id.reg_tv).performClick();
        idleUntil(login::isFinishing);
        assertEquals(phone, Config._userInfo.getPhone());
        assertEquals(wxUser.getId(), Config._userInfo.getId());
    }
}
