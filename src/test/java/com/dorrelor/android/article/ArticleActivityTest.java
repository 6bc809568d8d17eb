/*
 * Tests the native article screen against the test server. open waits until the title is bound,
 * and the helpers read the list through its adapter, scroll rows into view, drag with injected
 * touches and read which drawable an icon was made from. The tests cover the body and its picture
 * ratio, paged recommendations and the paragraph behind the more row, and the reading reward
 * earned by scrolling. They also cover favourites and comments that send logged-out users to
 * login, the share toast and saving a body picture. Frames are paused before each test, so
 * animation moves only as the tests advance the looper.
 */
package com.dorrelor.android.article;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.promotion.ShoutuActivity;
import com.dorrelor.android.request.bean.ArticleBean;
import com.dorrelor.android.request.bean.DetailListBean;
import com.dorrelor.android.user.LoginActivity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUiAutomation;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ArticleActivityTest extends ServerEnv {

    /**
     * Frames only as the clock moves: the "more" row's endless bounce would otherwise keep a
     * free-running frame clock busy forever.
     */
    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    static ArticleActivity open(int id) {
        Intent intent = new Intent(context(), ArticleActivity.class).putExtra("arid", id);
        ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        // The title stays empty until the article's detail is bound, so waiting for text means the
        // test starts on a loaded article.
        runUntil(() -> a.findViewById(R.id.title_tv) != null && ((TextView) a.findViewById(R.id.title_tv)).length() > 0);
        return a;
    }

    /** The texts of all the views inside v. */
    static String texts(View v) {
        // Each TextView adds its text and a "|" mark, groups add their children in order and other
        // views add nothing: a row with texts A and B gives "A|B|".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** The texts of every row of the list, as its adapter binds them. */
    static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        // getView with no view to reuse binds every row, including those far off screen that the
        // list's own children would not contain.
        for (int i = 0; i < list.getAdapter().getCount(); i++) b.append(texts(list.getAdapter().getView(i, null, list)));
        return b.toString();
    }

    /** Brings the list's rows into view one by one until one shows the view id, and gives that view. */
    static View shown(ListView list, int id) {
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            // setSelection only requests a layout; 50 ms of idling lets it run before the visible
            // children are checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (int c = 0; c < list.getChildCount(); c++) {
                View v = list.getChildAt(c).findViewById(id);
                if (v != null && v.getVisibility() == View.VISIBLE) return v;
            }
        }
        // Reaching the last row with no visible match fails the test.
        throw new AssertionError("no row shows the view");
    }

    /** A slow finger drag over the view by dy pixels. */
    static void drag(View v, int dy) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A press at the view's centre, four moves 100 ms apart each covering a quarter of dy, and
        // a release at 500 ms: for dy = -60 the finger rises 15, 30, 45 and 60 px.
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++)
            ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 4f, 0));
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    static int icon(ImageView v) {
        // Compared with R.drawable ids, this tells which icon a button shows.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void readsTheArticleThenTheRestThenRecommendations() {
        // The expected comment count comes from the API's detail for the same article rather than
        // a fixed number.
        ArticleBean info = api().getArticleDetail(101).blockingFirst().getData().getBaseInfo();
        ArticleActivity a = open(101);
        assertEquals("新一代手机芯片发布，续航提升三成", ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("科技日报", ((TextView) a.findViewById(R.id.author_tv)).getText().toString());
        assertEquals("2024-05-20 08:00", ((TextView) a.findViewById(R.id.date_tv)).getText().toString());
        assertEquals(String.valueOf(info.getCommentCount()), ((TextView) a.findViewById(R.id.comment_tv)).getText().toString());
        ListView list = a.findViewById(R.id.listview);
        String before = rows(list);
        assertTrue(before.contains("记者从有关方面获悉，新一代手机芯片发布，续航提升三成。"));
        // The text behind the more row is absent from the rows until that row is clicked.
        assertFalse(before.contains("更多内容"));
        // the body picture keeps the server's 1080 x 720 ratio
        View image = list.getAdapter().getView(2, null, list);
        // Measured at an exact width of 312 px, the 1080 x 720 ratio of 1.5 gives a height of 208
        // px, within one pixel.
        image.measure(View.MeasureSpec.makeMeasureSpec(312, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        View iv = image.findViewById(R.id.image_iv);
        assertEquals(View.VISIBLE, iv.getVisibility());
        assertEquals(iv.getMeasuredWidth() / 1.5f, iv.getMeasuredHeight(), 1);

        // each load-more appends the next page of recommendations; read more in between keeps them
        for (String offset : new String[]{"0", "5"}) {
            // Each offset's page is fetched from the API first, so the test knows how many rows
            // the load-more must add and which title ends them.
            List<DetailListBean> page = api().getArticleTuijiantList(offset).blockingFirst().getData().getList();
            int count = list.getAdapter().getCount();
            ((RefreshLayout) a.findViewById(R.id.refresh_layout)).autoLoadmore();
            runUntil(() -> list.getAdapter().getCount() == count + page.size());
            String last = texts(list.getAdapter().getView(count + page.size() - 1, null, list));
            // The new last row starts with the page's last title, so the page was appended at the
            // end in its own order.
            assertTrue(last.startsWith(page.get(page.size() - 1).getTitle()));
            if (offset.equals("0")) {
                // The more row sits among the body rows, out of view, so it is scrolled to before
                // the click.
                shown(list, R.id.more_view).performClick();
                String all = rows(list);
                assertTrue(all.contains("更多内容：业内人士认为，这一变化将持续影响未来几年。"));
                assertFalse(all.contains("展开阅读全文"));
                // the one hidden paragraph stands where the "more" row stood
                assertEquals(count + page.size(), list.getAdapter().getCount());
                assertTrue(all.endsWith(last));
            }
        }
    }

    @Test
    public void readingToTheHotListEarnsTheRewardOnce() {
        login("13800009001");
        // a route that starts its screen without a new task of its own (zujitoutiao://shoutu)
        String tasks = server.setData("taskCenter", "[]");
        // The replacement changes only the read reward's link, found by the picture name just
        // before it in the task JSON.
        server.setData("taskCenter", tasks.replace("read_reward.png\",\"link\":\"zujitoutiao://taskcenter", "read_reward.png\",\"link\":\"zujitoutiao://shoutu"));
        ArticleActivity a = open(102);
        ListView list = a.findViewById(R.id.listview);
        View circle = a.findViewById(R.id.circleView);
        // Scroll down while the list can still go down, otherwise back up, 250 ms apart, until the
        // reading circle hides. After 300 rounds the loop stops and the assertion below fails
        // instead of looping forever.
        for (int i = 0; i < 300 && circle.getVisibility() == View.VISIBLE; i++) {
            drag(list, list.canScrollList(1) ? -60 : 60);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertEquals(View.GONE, circle.getVisibility());
        // Earning the reward hides both the circle and the red packet view.
        assertEquals(View.GONE, a.findViewById(R.id.hongbao_view).getVisibility());
        runUntil(() -> popup() != null);
        // The task list is put back once the popup exists; the popup keeps the altered link, as
        // its button still leads to the shoutu screen.
        server.setData("taskCenter", tasks);
        View popup = popup().getContentView();
        assertEquals("阅读文章奖励", ((TextView) popup.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("+10金币", ((TextView) popup.findViewById(R.id.jc_tv)).getText().toString());
        // This user's first reading reward of the day reads 1 of 10.
        assertEquals("今日1/10", ((TextView) popup.findViewById(R.id.count_tv)).getText().toString());
        // the popup's button follows the task's link
        popup.findViewById(R.id.game_go_iv).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShoutuActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void favouriteAsksForLoginThenTogglesOnTheServer() {
        ArticleActivity out = open(103);
        out.findViewById(R.id.right2_btn).performClick();
        // A logged-out favourite click starts login for a result with request code 101.
        ShadowActivity.IntentForResult login = shadowOf(out).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(101, login.requestCode);

        login("13800009002");
        ArticleActivity a = open(103);
        ImageView fav = a.findViewById(R.id.right2_btn);
        assertEquals(R.drawable.icon_fav_off, icon(fav));
        fav.performClick();
        runUntil(() -> "关注成功,您可以在\"关注/历史\"中找到".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.icon_fav_on, icon(fav));
        // The server's favourites list now begins with article 103, so the toggle reached the
        // server and not just the icon.
        assertEquals(103, api().getFavList().blockingFirst().getData().getList().get(0).getId());
        // the article opened again shows the server's state
        assertEquals(R.drawable.icon_fav_on, icon(open(103).findViewById(R.id.right2_btn)));

        // The same button toggles back: the off icon returns and the server's list empties.
        fav.performClick();
        runUntil(() -> "取消关注".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.icon_fav_off, icon(fav));
        assertTrue(api().getFavList().blockingFirst().getData().getList().isEmpty());
    }

    @Test
    public void commentIsRefusedEmptyAndPostedWithItsReward() {
        ArticleActivity out = open(106);
        // Logged out, send also goes to login with request code 101.
        out.findViewById(R.id.send_tv).performClick();
        assertEquals(101, shadowOf(out).getNextStartedActivityForResult().requestCode);

        login("13800009003");
        ArticleActivity a = open(106);
        TextView count = a.findViewById(R.id.comment_tv);
        int before = Integer.parseInt(count.getText().toString());
        TextView box = a.findViewById(R.id.send_et);
        a.findViewById(R.id.send_tv).performClick();
        // The prompt toast is checked right after the click without waiting, so an empty box is
        // refused synchronously.
        assertEquals("吧啦吧啦我想说什么。。", ShadowToast.getTextOfLatestToast());

        box.setText("说得好");
        a.findViewById(R.id.send_tv).performClick();
        runUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // A posted comment clears the box, raises the count by one and heads the server's comment
        // list.
        assertEquals("", box.getText().toString());
        assertEquals(String.valueOf(before + 1), count.getText().toString());
        assertEquals("说得好", api().getArticleCommentList(106, "").blockingFirst().getData().getList().get(0).getComment());
        // a reward without a picture shows the timed task popup, which closes by itself
        PopupWindow task = popup();
        assertEquals("+5金币", ((TextView) task.getContentView().findViewById(R.id.desc1_tv)).getText().toString());
        runUntil(() -> !task.isShowing());
    }

    @Test
    public void sharingAnswersWithTheCodesToast() {
        ArticleActivity a = open(107);
        a.findViewById(R.id.share_btn).performClick();
        runUntil(() -> "分享失败,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBodyPictureOpensLargeAndIsSavedWithPermission() {
        ArticleActivity a = open(108);
        ListView list = a.findViewById(R.id.listview);
        shown(list, R.id.image_iv).performClick();
        View overlay = a.findViewById(R.id.scale_image_layout);
        runUntil(overlay::isShown);
        a.findViewById(R.id.save_tv).performClick();
        // Without the storage permission, save only requests it, with request code 321.
        assertEquals(321, shadowOf(a).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.save_tv).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The picture is written to a jiucaizixun folder on external storage, and the first file
        // found there must be non-empty.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "jiucaizixun").listFiles();
        assertNotNull(saved);
        assertTrue(saved.length > 0 && saved[0].length() > 0);
        // back closes the picture before the screen
        a.onBackPressed();
        assertFalse(overlay.isShown());
        assertFalse(a.isFinishing());
    }
}
