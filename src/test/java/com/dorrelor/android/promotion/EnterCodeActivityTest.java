/*
 * Tests for the invitation-code screen. submit() types a code and taps the submit button. A
 * master's code must close the screen, and the master's devote list must then name the apprentice.
 * Empty, unknown and own codes must each be refused with a toast while the screen stays open, and
 * so must a second master's code once the user already has a master.
 */
package com.dorrelor.android.promotion;

import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.request.RequestFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EnterCodeActivityTest extends ServerEnv {

    private static void submit(EnterCodeActivity activity, String code) {
        ((TextView) activity.findViewById(R.id.code_et)).setText(code);
        activity.findViewById(R.id.submit_btn).performClick();
    }

    @Test
    public void theMastersCodeMakesTheUserAnApprentice() {
        String master = login("13800014041").getPromo_code();
        String apprentice = login("13800014042").getName();
        EnterCodeActivity activity = Robolectric.buildActivity(EnterCodeActivity.class).setup().get();
        submit(activity, master);
        // Success finishes the screen, so the test waits on isFinishing before reading the toast.
        idleUntil(activity::isFinishing);
        assertEquals("恭喜您拜师成功，快去向师父请教赚钱秘诀吧", ShadowToast.getTextOfLatestToast());

        login("13800014041");
        assertEquals(apprentice, RequestFactory.getInstance().api().getDevoteList(1).blockingFirst().getData().getList().get(0).getUinfo().getName());
    }

    @Test
    public void emptyWrongAndSecondCodesAreRefused() {
        String master = login("13800014043").getPromo_code();
        String own = login("13800014044").getPromo_code();
        EnterCodeActivity activity = Robolectric.buildActivity(EnterCodeActivity.class).setup().get();
        submit(activity, "");
        // The empty-code toast is read without waiting.
        assertEquals("请填写邀请码", ShadowToast.getTextOfLatestToast());
        submit(activity, "NOSUCH");
        idleUntil(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
        submit(activity, own);
        idleUntil(() -> "不能填写自己或徒弟的邀请码".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        // The master is set through the API, bypassing the screen, so the next submit meets the
        // server's already-has-a-master refusal.
        RequestFactory.getInstance().api().sendPromoCode(master).blockingFirst();
        submit(activity, master);
        idleUntil(() -> "您已经有师父了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }
}
