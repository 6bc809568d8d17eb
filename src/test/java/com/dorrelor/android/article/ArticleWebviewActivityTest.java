/*
 * Tests the web-based article screen. Logged out, its favourite button starts login. Logged in,
 * the page loads the server's h5 article URL, the favourite toggles on the server with its toasts,
 * and share ends in the share-failed toast. An unknown article id shows a not-found toast, loads
 * no URL and leaves no dialog showing.
 */
package com.dorrelor.android.article;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dorrelor.android.article.ArticleActivityTest.icon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ArticleWebviewActivityTest extends ServerEnv {

    private static ArticleWebviewActivity open(int id) {
        Intent intent = new Intent(context(), ArticleWebviewActivity.class).putExtra("arid", id);
        return Robolectric.buildActivity(ArticleWebviewActivity.class, intent).setup().get();
    }

    @Test
    public void thePageLoadsAndItsFavouriteToggles() {
        ArticleWebviewActivity out = open(104);
        out.findViewById(R.id.right2_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivityForResult().intent.getComponent().getClassName());

        login("13800009006");
        ArticleWebviewActivity a = open(104);
        WebView web = a.findViewById(R.id.webview);
        // No URL is loaded yet when setup returns, so the load is awaited before comparing.
        idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(server.url() + "h5/article/104", shadowOf(web).getLastLoadedUrl());
        ImageView fav = a.findViewById(R.id.right2_btn);
        assertEquals(R.drawable.icon_fav_off, icon(fav));
        fav.performClick();
        idleUntil(() -> "关注成功,您可以在\"我的关注\"中找到".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.icon_fav_on, icon(fav));
        // After the toggle the server's favourites list leads with article 104.
        assertEquals(104, api().getFavList().blockingFirst().getData().getList().get(0).getId());
        fav.performClick();
        idleUntil(() -> "取消关注".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(api().getFavList().blockingFirst().getData().getList().isEmpty());

        a.findViewById(R.id.share_btn).performClick();
        idleUntil(() -> "分享失败,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anUnknownArticleSaysSo() {
        ArticleWebviewActivity a = open(9999);
        idleUntil(() -> "文章不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
        // The dialog shown last must no longer show once the not-found answer is handled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
