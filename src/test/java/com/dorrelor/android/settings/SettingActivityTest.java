/*
 * Exercises the settings screens against the test server. The update check is tested both when a
 * newer build exists (download, the unknown-sources step, then the install intent through the
 * FileProvider) and when none does. Logging out is tested along with how the home mine tab resets
 * afterwards, and so is the Q&A list. A test that changes server data restores it in a finally
 * block, so later tests see the default.
 */
package com.dorrelor.android.settings;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.home.HomeActivity;
import com.dorrelor.android.request.bean.UserBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends ServerEnv {

    @Test
    public void newerVersionIsDownloadedAndInstallIsReached() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With nobody logged in, the logout entry is hidden.
        assertEquals(View.GONE, setting.findViewById(R.id.logout_tv).getVisibility());
        setting.findViewById(R.id.update_tv).performClick();
        // Waits until a for-result launch has been queued, then checks that the latest toast is
        // the preparing-download one and that latest.apk was written under the external files
        // directory.
        idleUntil(() -> shadowOf(setting).peekNextStartedActivityForResult() != null);
        assertEquals("正在准备下载安装包...", ShadowToast.getTextOfLatestToast());
        File apk = new File(setting.getExternalFilesDir(null), "latest.apk");
        assertTrue(apk.length() > 0);

        // installing from this source is allowed first, then the install opens
        ShadowActivity.IntentForResult allow = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.intent.getAction());
        // Feeding RESULT_OK back for the settings intent is what lets the activity go on to start
        // the install.
        shadowOf(setting).receiveResult(allow.intent, Activity.RESULT_OK, null);
        Intent install = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // through the app's FileProvider, the one test that reaches it (the provider keeps the first root it sees)
        assertEquals("content://com.dorrelor.android.fileprovider/apk/latest.apk", install.getData().toString());
        // The read grant lets whatever handles the install intent open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void noNewerVersionIsSaid() {
        // A versionCode of 0 makes the installed build count as current. setData returns the
        // previous data, which is kept for the finally block.
        String update = server.setData("update", "{\"versionCode\": 0, \"url\": \"{base}app/latest.apk\"}");
        try {
            SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
            setting.findViewById(R.id.update_tv).performClick();
            idleUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
            // In this case no activity is started, neither a download step nor an install.
            assertNull(shadowOf(setting).getNextStartedActivity());
        } finally {
            server.setData("update", update);
        }
    }

    @Test
    public void logoutForgetsTheUserAndMineShowsTheLoginPrompt() {
        login("13800010070");
        HomeActivity.openMine(context(), false);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        assertTrue(home.get().findViewById(R.id.login_avatar_layout).isShown());
        // The unread count and gold are waited for before logout, so the zeros checked afterwards
        // show they were cleared rather than never loaded.
        idleUntil(() -> "2".equals(text(home.get(), R.id.msg_count_tv)));
        assertEquals("66100", text(home.get(), R.id.jc_textView10));
        home.get().findViewById(R.id.setting_btn).performClick();
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, open).setup().get();

        setting.findViewById(R.id.logout_tv).performClick();
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        // Logout finishes the settings screen, clears the login flag and removes the locally saved
        // user.
        assertTrue(setting.isFinishing());
        assertFalse(Config._isLogin);
        assertNull(UserBean.localUserBean(context()));
        // Pausing and resuming the same home activity makes it redraw for the logged-out state; no
        // new activity is built.
        home.pause().resume();
        assertTrue(home.get().findViewById(R.id.logout_avatar_layout).isShown());
        assertFalse(home.get().findViewById(R.id.login_avatar_layout).isShown());
        // no previous user's gold or unread messages
        assertEquals("0", text(home.get(), R.id.jc_textView10));
        assertEquals("", text(home.get(), R.id.msg_count_tv));
    }

    @Test
    public void qaListsTheAnswers() {
        QAActivity qa = Robolectric.buildActivity(QAActivity.class).setup().get();
        ListView list = qa.findViewById(R.id.listview);
        // Waits until the adapter holds all three answers. Each row puts the question in text1 and
        // the answer in text2.
        idleUntil(() -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("金币怎么获得？", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("阅读文章、签到、完成任务都能获得金币。", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }
}
