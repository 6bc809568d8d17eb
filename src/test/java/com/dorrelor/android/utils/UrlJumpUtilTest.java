/*
 * Checks that UrlJumpUtil.openUrl turns each in-app link and each web link into a start of the
 * expected screen with the expected extra, and that an apk link first asks for storage permission
 * and then downloads. Every check builds a PromoRuleActivity as host and reads what openUrl
 * started from Robolectric's record of started activities. The apk test fetches files from the
 * test server that ServerEnv supplies. It uses idleUntil to wait for work that ends after openUrl
 * returns.
 */
package com.dorrelor.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.activity.NormalWebViewActivity;
import com.dorrelor.android.article.ArticleActivity;
import com.dorrelor.android.article.ArticleCommentActivity;
import com.dorrelor.android.article.ArticleWebviewActivity;
import com.dorrelor.android.home.EarnActivity;
import com.dorrelor.android.home.TaskCenterActivity;
import com.dorrelor.android.promotion.DevoteListActivity;
import com.dorrelor.android.promotion.PromoRuleActivity;
import com.dorrelor.android.promotion.ShoutuActivity;
import com.dorrelor.android.task.MyTaskActivity;
import com.dorrelor.android.task.NewTaskActivity;
import com.dorrelor.android.task.QrcodeDetailActivity;
import com.dorrelor.android.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UrlJumpUtilTest extends ServerEnv {

    /**
     * setup() runs the activity through create, start and resume, so it can start screens and
     * request permissions. Each test builds its own host, so that host's record of started
     * activities begins empty.
     */
    private static Activity host() {
        return Robolectric.buildActivity(PromoRuleActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only later starts.
     * It gives null when openUrl started nothing, and the last loop relies on that.
     */
    private static Intent follow(Activity host, String url) {
        UrlJumpUtil.openUrl(host, url);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void eachRouteOpensItsScreenWithItsArgument() {
        Activity host = host();
        // Each row holds the link, the expected screen, the extra's key or null, and the extra's
        // value. The value's type counts: 101 is an Integer, so an article id put as the string
        // "101" would fail, while the task ids must be strings.
        Object[][] routes = {
                {"zujitoutiao://article/101", ArticleActivity.class, "arid", 101},
                {"zujitoutiao://articleweb/104", ArticleWebviewActivity.class, "arid", 104},
                {"zujitoutiao://comment/7", ArticleCommentActivity.class, "commentid", 7},
                {"zujitoutiao://taskpromo/q5", QrcodeDetailActivity.class, "qrcodeId", "q5"},
                {"zujitoutiao://task/t3", com.dorrelor.android.task.TaskActivity.class, "taskid", "t3"},
                {"zujitoutiao://task007", com.dorrelor.android.home.TaskActivity.class, null, null},
                {"zujitoutiao://mytask007", MyTaskActivity.class, null, null},
                {"zujitoutiao://mymoney", EarnActivity.class, null, null},
                {"zujitoutiao://taskcenter", TaskCenterActivity.class, null, null},
                {"zujitoutiao://newtask", NewTaskActivity.class, null, null},
                {"zujitoutiao://shoutu", ShoutuActivity.class, null, null},
                {"zujitoutiao://mytudi", DevoteListActivity.class, null, null},
                {"zujitoutiao://login", LoginActivity.class, null, null},
                {"zujitoutiao://worldCup", NormalWebViewActivity.class, null, null},
                {"https://news.example/a.html", NormalWebViewActivity.class, "url", "https://news.example/a.html"},
        };
        for (Object[] route : routes) {
            Intent open = follow(host, (String) route[0]);
            // The link is the assertion message, so a failure names the route that broke.
            assertEquals((String) route[0], ((Class<?>) route[1]).getName(), open.getComponent().getClassName());
            // Rows with a null key check only the screen.
            if (route[2] != null) assertEquals(route[3], open.getExtras().get((String) route[2]));
        }
        // from the application context, as the task centre opens its rows' links, each screen starts in a new task
        for (Object[] route : routes) {
            // These starts go through the application context rather than the host. Robolectric
            // therefore records them on the application's shadow, which the next line reads.
            UrlJumpUtil.openUrl(RuntimeEnvironment.getApplication(), (String) route[0], true);
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals((String) route[0], ((Class<?>) route[1]).getName(), open.getComponent().getClassName());
        }
        // an article link without its id, an unknown route and a link with no scheme open nothing
        for (String url : Arrays.asList("zujitoutiao://article", "zujitoutiao://nothing/1", "news.example/a.html")) {
            // A null intent means openUrl started no screen for this link.
            assertNull(url, follow(host, url));
        }
    }

    @Test
    public void anApkLinkAsksForStorageThenDownloads() {
        Activity host = host();
        // The last path segment, latest.apk, is also the file name checked below.
        String url = server.url() + "app/latest.apk";
        UrlJumpUtil.openUrl(host, url);
        // The storage permission is not granted yet, so this first call only requests it, with
        // request code 333.
        assertEquals(333, shadowOf(host).getLastRequestedPermission().requestCode);
        // Drops any start-for-result that the first call may have queued, so the wait below sees
        // only the one that follows the download.
        shadowOf(host).getNextStartedActivityForResult();

        // The grant is made on the application's shadow, and the host reads it from there on the
        // next call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UrlJumpUtil.openUrl(host, url);
        // The preparing toast is checked right away, before the download can finish.
        assertEquals("正在准备下载安装包...", ShadowToast.getTextOfLatestToast());
        // once it is down, installing from this app is asked for with request 45 (SettingActivityTest goes on to the install)
        idleUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        assertEquals(45, shadowOf(host).getNextStartedActivityForResult().requestCode);
        // The download is saved under the host's external files directory with the link's file
        // name.
        assertTrue(new File(host.getExternalFilesDir(null), "latest.apk").length() > 0);

        // The server does not serve this path, so the download fails and the wait below ends only
        // once the failure toast shows.
        UrlJumpUtil.openUrl(host, server.url() + "none/missing.apk");
        idleUntil(() -> "下载失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
    }
}
