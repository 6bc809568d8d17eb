/*
 * Drives the invitation screen end to end under Robolectric. A logged-in user reaches it from the
 * home screen's mine tab, and the test checks the shown promo code, the reward rates, and copying
 * the code and the share link to the clipboard. It also checks that the four platform shares each
 * toast a failure and that the help icon opens the rules screen. Each next screen is built from
 * the intent the previous click started, taken from the shadow, so every step depends on the click
 * before it.
 */
package com.dorrelor.android.promotion;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.home.HomeActivity;
import com.dorrelor.android.request.bean.UserBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShoutuActivityTest extends ServerEnv {

    /**
     * Reads the first item of the primary clip as text. It assumes a clip was set, so call it only
     * after a copy click.
     */
    private static String clip() {
        ClipboardManager cm = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void mineTabOpensTheInvitationWithItsCodeRatesAndShares() {
        UserBean user = login("13800014031");
        // the home screen loads the devote settings; its mine tab opens the screen
        HomeActivity.openMine(context(), false);
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Both conditions are needed, because the click below goes nowhere useful until the devote
        // config is loaded and the mine layout is inflated.
        idleUntil(() -> Config._devoteConfBean != null && activity.findViewById(R.id.shoutu_layout) != null);
        activity.findViewById(R.id.shoutu_layout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        ShoutuActivity shoutu = Robolectric.buildActivity(ShoutuActivity.class, next).setup().get();

        assertEquals(user.getPromo_code(), ((TextView) shoutu.findViewById(R.id.code_tv)).getText().toString());
        String rates = ((TextView) shoutu.findViewById(R.id.rate_tv)).getText().toString();
        // The assertion message is the whole rate text, so a failure shows what was rendered; both
        // the 0.2 and the 0.1 parts must be present.
        assertTrue(rates, rates.contains("获得超过10金币时，您还能得到TA的0.2倍") && rates.contains("TA的0.1倍同等金币奖励"));

        shoutu.findViewById(R.id.copy_code).performClick();
        assertEquals("您的推荐码已成功复制到剪贴板", ShadowToast.getTextOfLatestToast());
        assertEquals(user.getPromo_code(), clip());

        // the share stand-in has no target: each platform answers with the error toast
        int[] shares = {R.id.imageView_share_0, R.id.imageView_share_1, R.id.imageView_share_2, R.id.imageView_share_3};
        for (int id : shares) {
            // Resetting first means the wait below matches only a toast raised by this click, not
            // one left by the previous platform.
            ShadowToast.reset();
            shoutu.findViewById(id).performClick();
            idleUntil(() -> "分享失败,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        }
        // The fifth share target does not share: it copies a link made of the fixed share prefix
        // followed by the user's promo code.
        shoutu.findViewById(R.id.imageView_share_4).performClick();
        assertEquals("分享链接复制成功，可以发给朋友们了。", ShadowToast.getTextOfLatestToast());
        assertEquals("http://share.example/invite/" + user.getPromo_code(), clip());

        shoutu.findViewById(R.id.help_iv).performClick();
        // The help icon's intent is built straight into the rules screen, whose text must match
        // both reward lines exactly, joined by a newline.
        PromoRuleActivity rules = Robolectric.buildActivity(PromoRuleActivity.class, shadowOf(shoutu).getNextStartedActivity()).setup().get();
        assertEquals("每当徒弟完成日常任务获得超过10金币时，师傅能得到徒弟的0.2倍同等金币奖励。\n"
                        + "每当徒孙完成日常任务获得超过10金币时，师祖能得到徒孙的0.1倍同等金币奖励。",
                ((TextView) rules.findViewById(R.id.rate_tv)).getText().toString());
    }
}
