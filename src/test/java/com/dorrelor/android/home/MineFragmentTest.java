/*
 * Robolectric tests for the home screen's mine tab, logged in and logged out. The logged-in test
 * renames the user on the server after login, then checks that each profile field on screen
 * matches the server's user. The logged-out test checks the login prompt, then taps every entry.
 * Gated entries must start LoginActivity until login() runs, and afterwards the same open screen
 * must start their real screens. mineTab() builds the screen from the intent HomeActivity.openMine
 * starts, and opens() consumes one started intent per tap.
 */
package com.dorrelor.android.home;

import android.app.Activity;
import android.content.Intent;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.promotion.DevoteListActivity;
import com.dorrelor.android.promotion.EnterCodeActivity;
import com.dorrelor.android.promotion.ShoutuActivity;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.UserBean;
import com.dorrelor.android.settings.QAActivity;
import com.dorrelor.android.settings.SettingActivity;
import com.dorrelor.android.task.MyTaskActivity;
import com.dorrelor.android.user.FavHisActivity;
import com.dorrelor.android.user.FeedbackActivity;
import com.dorrelor.android.user.LoginActivity;
import com.dorrelor.android.user.MsgActivity;
import com.dorrelor.android.user.UInfoActivity;
import com.dorrelor.android.user.UlevelActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineFragmentTest extends ServerEnv {

    /** The home screen on its mine tab, opened the way login opens it. */
    private static HomeActivity mineTab() {
        // openMine only starts an activity, so the intent it queued is read back from the
        // application's shadow and used to build HomeActivity; this way the extras openMine sets
        // reach the screen, and setup() takes it to resumed and visible.
        HomeActivity.openMine(context(), false);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }


    /** Taps the view and checks the registered screen that it started. */
    private static void opens(Activity a, int id, Class<?> screen) {
        a.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap is matched with its
        // own start; if the click started nothing, next is null and the following line throws.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Fails when the started class is not declared in the manifest, even though the click
        // itself worked.
        assertNotNull(context().getPackageManager().resolveActivity(next, 0));
    }

    @Test
    public void loggedInTheServersUserIsShown() {
        UserBean user = login("13800010010");
        // renamed after login: the stored copy is stale until user/auth answers
        RequestFactory.getInstance().api().setInfo(Collections.singletonMap("name",
                RequestBody.create(MediaType.parse("text/plain"), "新名字10")), null).blockingFirst();
        // Built after the rename, so the name shown must come from the server's answer rather than
        // the copy stored at login.
        HomeActivity home = mineTab();
        // The name arrives asynchronously, so the test polls until it changes instead of reading
        // it once.
        idleUntil(() -> "新名字10".equals(text(home, R.id.name_tv)));
        assertFalse(home.findViewById(R.id.logout_avatar_layout).isShown());
        assertEquals("我的邀请码: " + user.getPromo_code(), text(home, R.id.prom_code_tv));
        assertEquals(user.getLevel(), text(home, R.id.level_tv));
        assertEquals(user.getLevel_title(), text(home, R.id.level_title_tv));
        assertEquals(String.valueOf(user.getProfile().getGold()), text(home, R.id.jc_textView10));
        assertEquals(String.valueOf(user.getTask_count()), text(home, R.id.info_tv));
        // The unread count is also polled, since it may fill in after the name does.
        idleUntil(() -> "2".equals(text(home, R.id.msg_count_tv)));
    }

    @Test
    public void loggedOutShowsTheLoginPromptAndEachEntryOpensItsScreenBehindItsGate() {
        HomeActivity home = mineTab();
        assertTrue(home.findViewById(R.id.logout_avatar_layout).isShown());
        assertFalse(home.findViewById(R.id.login_avatar_layout).isShown());
        // Logged out, the task count reads "0" rather than being left blank.
        assertEquals("0", text(home, R.id.info_tv));
        opens(home, R.id.logout_avatar_layout, LoginActivity.class);
        int[] gated = {R.id.msg_btn, R.id.task_layout, R.id.fav_layout, R.id.feedback_layout, R.id.new_layout,
                R.id.earn_layout, R.id.shoutu_layout, R.id.tudi_layout, R.id.enter_code_layout};
        for (int id : gated) {
            opens(home, id, LoginActivity.class);
        }
        opens(home, R.id.setting_btn, SettingActivity.class);
        opens(home, R.id.qa_layout, QAActivity.class);
        opens(home, R.id.level_layout, UlevelActivity.class);
        opens(home, R.id.task_center_layout, TaskActivity.class);

        // Login happens while this same screen stays open, so the gated taps below pass only if
        // the gate is checked at click time.
        login("13800010011");
        // Parallel to gated by index; new_layout and earn_layout both lead to EarnActivity.
        Class<?>[] screens = {MsgActivity.class, MyTaskActivity.class, FavHisActivity.class, FeedbackActivity.class,
                EarnActivity.class, EarnActivity.class, ShoutuActivity.class, DevoteListActivity.class, EnterCodeActivity.class};
        for (int i = 0; i < gated.length; i++) {
            opens(home, gated[i], screens[i]);
        }
        // The avatar and the hanshui link are checked only once the user is logged in.
        opens(home, R.id.avatar_iv, UInfoActivity.class);
        opens(home, R.id.hanshui_tv, TaskCenterActivity.class);
    }
}
