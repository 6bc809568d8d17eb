/*
 * Drives the in-app web page screen against the test server, acting through clicks, the WebView's
 * shadow and its JavaScript interface, and checking views, toasts, popups, started intents and the
 * events the server recorded. A plain page walks its WebView history on back. On a game page,
 * share builds a poster whose QR code carries the user's promo code. A page's shareGame call
 * starts a game-mode screen that shows the poster by itself. A rewarded page shows an ad and pays
 * once its circle fills.
 */
package com.dorrelor.android.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.request.bean.UserBean;
import com.dorrelor.android.utils.NormalWebViewJsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NormalWebViewActivityTest extends ServerEnv {

    /**
     * setup() takes the activity through create, start and resume, so its views exist and its
     * first load has begun when the test gets it.
     */
    private static NormalWebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(NormalWebViewActivity.class, intent).setup().get();
    }

    private static NormalWebViewActivity open(String url) {
        // The page address travels in the "url" extra, which the tests later read back as the
        // WebView's last loaded URL.
        return open(new Intent(context(), NormalWebViewActivity.class).putExtra("url", url));
    }


    /** The text of the QR code that the poster popup shows. */
    private static String qrText(View poster) {
        ImageView qr = poster.findViewById(R.id.qrcode_iv);
        // The QR image is set after the popup appears, so the drawable is awaited before decoding;
        // the cast fails the test if the view holds anything but a bitmap drawable.
        idleUntil(() -> qr.getDrawable() != null);
        Drawable d = qr.getDrawable();
        // Decoding needs real pixels, which is why the test calling this runs in native graphics
        // mode.
        return QRCodeDecoder.syncDecodeQRCode(((BitmapDrawable) d).getBitmap());
    }

    @Test
    public void aPageLoadsShowsItsTitleAndBackWalksItsHistory() {
        String url = server.url() + "h5/article/101";
        NormalWebViewActivity a = open(url);
        WebView web = a.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The shadow WebView renders no page, so the title callback is fed by hand; the title bar
        // is filled only from this callback.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "新一代手机芯片发布");
        assertEquals("新一代手机芯片发布", text(a, R.id.title_tv));
        // a link followed inside the page, then back twice
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory(server.url() + "h5/article/102");
        // With two history entries the first press goes back inside the WebView and keeps the
        // screen. The second press comes when going back is no longer possible, so it finishes the
        // activity.
        a.findViewById(R.id.left_btn).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(!a.isFinishing());
        a.findViewById(R.id.left_btn).performClick();
        assertTrue(a.isFinishing());

        NormalWebViewActivity b = open(url);
        b.findViewById(R.id.normal_share_btn).performClick();
        // The share-failed toast arrives asynchronously, hence the wait rather than a direct
        // check.
        idleUntil(() -> "分享失败,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        b.findViewById(R.id.image_close_btn).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGamePagePosterCarriesThePromoCodeAndIsSaved() {
        UserBean user = login("13800009007");
        String url = "https://game.example/jcDouble/index.html";
        NormalWebViewActivity a = open(url);
        // On a game URL the share button opens the poster popup rather than sharing at once.
        a.findViewById(R.id.normal_share_btn).performClick();
        View poster = popup().getContentView();
        assertEquals("@" + user.getName(), text(poster, R.id.name_tv));
        assertEquals("快来玩金币翻过瘾游戏哦，超高中奖率谁玩谁知道！", text(poster, R.id.desc_tv));
        // The QR holds the page URL with "?prom_code=" and the user's promo code appended, the
        // code being the only query parameter.
        assertEquals(url + "?prom_code=" + user.getPromo_code(), qrText(poster));

        poster.findViewById(R.id.imageView_share_1).performClick();
        idleUntil(() -> "分享失败,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // The save button first only requests the storage permission, with request code 321; the
        // second press, after the grant, writes the image and shows the saved toast.
        poster.findViewById(R.id.imageView_share_4).performClick();
        assertEquals(321, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        poster.findViewById(R.id.imageView_share_4).performClick();
        assertEquals("图片保存到相册成功", ShadowToast.getTextOfLatestToast());
        // Outside game mode the poster's close button dismisses only the popup and the screen
        // stays, unlike in the game-mode test below.
        poster.findViewById(R.id.imageView16).performClick();
        assertTrue(!popup().isShowing());
        assertTrue(!a.isFinishing());
    }

    @Test
    public void thePagesShareGameOpensTheGameShareMode() {
        // logged out: the poster has no user's name
        String url = "https://game.example/jcGuess/index.html";
        NormalWebViewActivity page = open(url);
        WebView web = page.findViewById(R.id.webview);
        ((NormalWebViewJsUtil) shadowOf(web).getJavascriptInterface("jczxgame")).shareGame("0");
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(url, intent.getStringExtra("gameUrl"));
        // a game screen left at once shows no poster
        open(intent).finish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(popup());

        NormalWebViewActivity game = open(intent);
        // Game mode hides the top bar and the share button; the poster then appears without any
        // click.
        assertEquals(View.GONE, game.findViewById(R.id.top_bar).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.normal_share_btn).getVisibility());
        runUntil(() -> popup() != null);
        PopupWindow poster = popup();
        assertEquals("快来玩金币翻过瘾游戏哦，超高中奖率谁玩谁知道！", text(poster.getContentView(), R.id.desc_tv));
        assertEquals("", text(poster.getContentView(), R.id.name_tv));
        // closing the poster leaves the game mode
        poster.getContentView().findViewById(R.id.imageView16).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void aRewardedPageShowsItsAdAndPaysAtTheFullCircle() {
        UserBean user = login("13800009009");
        // a page left before its circle is full pays nothing
        open("http://mini.eastday.com/a/news.html?qid=qid02523").findViewById(R.id.image_close_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        settle();
        // settle and 61 s of clock give any late report time to reach the server before checking
        // that this user got no hanshui event of type 12.
        assertTrue(server.events().stream().noneMatch(e -> e.endsWith(" hanshui " + user.getId() + " type=12 read_time=0")));
        // nine rewarded readings first: this page's reward lifts the user to level 2
        for (int i = 0; i < 9; i++) api().recordHanshui(6, 0).blockingFirst();
        NormalWebViewActivity a = open("http://mini.eastday.com/a/news.html?qid=qid02523");
        View circle = a.findViewById(R.id.circle_hb_view);
        assertEquals(View.VISIBLE, circle.getVisibility());
        View ad = a.findViewById(R.id.ad_layout);
        // The ad layout starts hidden and shows once the ad's answer arrives.
        idleUntil(() -> ad.getVisibility() == View.VISIBLE);
        View image = a.findViewById(R.id.image_iv);
        // The ad picture keeps a 640:200 ratio, within one pixel: a 320 px wide image must be 100
        // px high.
        assertEquals(image.getWidth() / (640 / 200f), image.getHeight(), 1);
        // Tapping the ad hides it and opens its link, here article 101's page, in a new screen;
        // the show event is already on the server by the time the click event arrives.
        image.performClick();
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(server.url() + "h5/article/101", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        idleUntil(() -> server.events().stream().anyMatch(e -> e.endsWith(" ad detail click")));
        assertTrue(server.events().stream().anyMatch(e -> e.endsWith(" ad detail show")));

        // the circle fills by one every 0.6 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.GONE, circle.getVisibility());
        runUntil(() -> popup() != null);
        PopupWindow task = popup();
        assertEquals("+10金币", text(task.getContentView(), R.id.desc1_tv));
        // the timed task popup closes and the level-up popup follows
        runUntil(() -> popup() != task);
        assertTrue(!task.isShowing());
        assertEquals("恭喜您升到LV2", text(popup().getContentView(), R.id.desc1_tv));
        popup().getContentView().findViewById(R.id.close_btn).performClick();
        assertTrue(!popup().isShowing());
    }
}
