/*
 * Exercises the news tab of the home screen against the test server. It covers the channel strip,
 * the article list with its offset paging, pull-to-refresh and failure toasts, the banner and
 * hot-slider rows, opening and dismissing articles, and editing channels through
 * ArticleChannelActivity. Expected article ids come from asking the server directly through
 * serverPage with the same channel and offset the screen uses, so the checks follow the server's
 * data rather than fixed ids. list() reaches the page through the static
 * HomeFragment.refreshLayout, so it reads whichever page is current. Helpers such as strip, sent
 * and hotRowShown turn views and server events into plain values.
 */
package com.dorrelor.android.home;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.activity.NormalWebViewActivity;
import com.dorrelor.android.article.ArticleActivity;
import com.dorrelor.android.article.ArticleChannelActivity;
import com.dorrelor.android.promotion.ShoutuActivity;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.ArticleBean;
import com.dorrelor.android.user.LoginActivity;
import com.dorrelor.android.utils.HistoryUtil;
import com.dorrelor.android.views.ArticleListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends ServerEnv {

    /** The home screen on the news tab, once the channels and the first list have come. */
    private static HomeActivity home() {
        // Waits for both the channel strip and a non-empty first list, because most tests read the
        // list right away.
        final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleUntil(() -> strip(activity).size() > 0 && list().getArticleList() != null && list().getArticleList().size() > 0);
        return activity;
    }

    /** The article list of the page that shows. */
    private static ArticleListView list() {
        // refreshLayout is static, so after a channel switch or a new activity this returns the
        // list of the page now shown, not of an earlier one.
        return (ArticleListView) ((View) HomeFragment.refreshLayout).findViewById(R.id.listview);
    }

    private static ViewPager banner() {
        // Adapter row 0 is the banner header, and its first child is the slide pager.
        return (ViewPager) ((ViewGroup) list().getAdapter().getView(0, null, list())).getChildAt(0);
    }

    private static List<String> strip(HomeActivity activity) {
        RecyclerView channels = activity.findViewById(R.id.channel_list_view);
        List<String> names = new ArrayList<>();
        // Reads only the child views the RecyclerView has laid out, so a channel scrolled off
        // screen would be missing; the tests use at most four channels.
        for (int i = 0; i < channels.getChildCount(); i++) {
            names.add(((TextView) channels.getChildAt(i).findViewById(R.id.channel_tv)).getText().toString());
        }
        return names;
    }

    private static List<Integer> ids(List<ArticleBean> list) {
        List<Integer> ids = new ArrayList<>();
        for (ArticleBean a : list) ids.add(a.getId());
        return ids;
    }

    /** Whether the server recorded the event since it had the given number of events. */
    private static boolean sent(int since, String event) {
        List<String> events = server.events();
        // Slicing from the earlier count leaves out events recorded before the test; each entry is
        // matched by its ending after a space.
        return events.subList(since, events.size()).stream().anyMatch(e -> e.endsWith(" " + event));
    }

    private static List<Integer> serverPage(String channel, String offset) {
        // Asks the server synchronously for one page; in these tests channel -1 is the first strip
        // entry 推荐, and 1, 2 and 3 follow the strip order.
        return ids(RequestFactory.getInstance().api().getArticleList(channel, offset, 0, 0).blockingFirst().getData().getList());
    }

    @Test
    public void showsTheChannelStripAndTheFirstChannelsList() {
        HomeActivity activity = home();
        idleUntil(() -> strip(activity).size() == 4);
        assertEquals("[推荐, 科技, 财经, 生活]", strip(activity).toString());
        // The first channel's list must match the server's page at offset 0, id for id and in
        // order.
        assertEquals(serverPage("-1", "0"), ids(list().getArticleList()));
    }

    @Test
    public void loadMoreAppendsByOffsetUntilTheEnd() {
        HomeActivity activity = home();
        List<Integer> first = serverPage("-1", "0");
        List<Integer> all = new ArrayList<>(first);
        // The next offset is the id of the first page's last article, not a count: if that page
        // ends with id 57, the second request passes "57".
        all.addAll(serverPage("-1", String.valueOf(first.get(first.size() - 1))));
        assertEquals(10, list().getArticleList().size());
        HomeFragment.refreshLayout.autoLoadmore();
        idleUntil(() -> list().getArticleList().size() > 10);
        assertEquals(all, ids(list().getArticleList()));
        // After the second page, 推荐 has no more articles and load-more is switched off.
        assertFalse(HomeFragment.refreshLayout.isEnableLoadmore());
    }

    @Test
    public void aFailedLoadMoreLeavesTheNextChannelItsOwnList() {
        HomeActivity activity = home();
        idleUntil(() -> strip(activity).size() == 4);
        // Sends only the load-more to an unserved local port; the real server address is restored
        // before the channel tap.
        System.setProperty("dorrelor.server", "http://127.0.0.1:1/");
        HomeFragment.refreshLayout.autoLoadmore();
        idleUntil(() -> "获取信息失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("dorrelor.server", server.url());
        ((RecyclerView) activity.findViewById(R.id.channel_list_view)).getChildAt(1).performClick();
        List<Integer> tech = serverPage("1", "0");
        // The failed request must leave nothing of 推荐 on 科技's page, whose list must equal the
        // server's first 科技 page exactly.
        idleUntil(() -> list().getArticleList() != null && ids(list().getArticleList()).equals(tech));
    }

    @Test
    public void tappingAChannelShowsItsPageAndPullToRefreshPrependsNews() {
        HomeActivity activity = home();
        RecyclerView channels = activity.findViewById(R.id.channel_list_view);
        idleUntil(() -> strip(activity).size() == 4);
        channels.getChildAt(1).performClick();
        List<Integer> tech = serverPage("1", "0");
        idleUntil(() -> list().getArticleList() != null && ids(list().getArticleList()).equals(tech));

        // Lets a second of looper time pass after the page settles and before the pull-down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HomeFragment.refreshLayout.autoRefresh();
        // The pull-down ends with a toast, which serves as the signal that the refresh has
        // finished.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // the server publishes up to two queued articles of the channel (fewer if a test took some)
        List<Integer> now = ids(list().getArticleList());
        // The number of prepended rows is how much the list grew: with n old rows and n + 2 now it
        // is 2, and the toast must name 2.
        int fresh = now.size() - tech.size();
        assertTrue(fresh > 0);
        assertEquals("为您推荐了" + fresh + "条新内容", ShadowToast.getTextOfLatestToast());
        // The old page must sit unchanged after the new rows, so a refresh only prepends and never
        // reorders.
        assertEquals(tech, now.subList(fresh, now.size()));
    }

    @Test
    public void bannerAndHotSliderShowAndOpenTheirLinks() {
        // Counts events before the screen opens, so sent() looks only at what this test causes.
        int before = server.events().size();
        HomeActivity activity = home();
        // Waits until the banner has been added as the list's single header.
        idleUntil(() -> list().getHeaderViewsCount() == 1);
        // where the first rows came before the banner, the list keeps them on top: scroll up to it
        list().setSelection(0);
        ViewPager slides = banner();
        idleUntil(() -> slides.getChildCount() > 0);
        // Three slides; the indicator text is the position then the total, "1 / 3".
        assertEquals(3, slides.getAdapter().getCount());
        View slide = slides.getChildAt(0);
        assertEquals("世界杯专区", ((TextView) slide.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("1 / 3", ((TextView) slide.findViewById(R.id.indicator_pos_tv)).getText().toString()
                + ((TextView) slide.findViewById(R.id.indicator_total_tv)).getText());
        slide.performClick();
        assertEquals(NormalWebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        idleUntil(() -> sent(before, "ad slider1 show"));

        // the hot-slider row sits at the server's position (3) in the list, below the banner
        idleUntil(() -> list().getAdapter().getView(1 + 3, null, list()).findViewById(R.id.slider_rv) != null);
        View hot = list().getAdapter().getView(1 + 3, null, list());
        assertEquals("热门活动", ((TextView) hot.findViewById(R.id.title_tv)).getText().toString());
        // Scrolls the row onto the screen, because its inner RecyclerView creates its three cards
        // only once laid out.
        list().setSelection(1 + 3);
        idleUntil(() -> ((RecyclerView) hot.findViewById(R.id.slider_rv)).getChildCount() == 3);
        View card = ((RecyclerView) hot.findViewById(R.id.slider_rv)).getChildAt(0);
        assertEquals("收徒赚钱", ((TextView) card.findViewById(R.id.title_tv)).getText().toString());
        card.performClick();
        assertEquals(ShoutuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openingAnArticleKeepsItInTheHistory() {
        HomeActivity activity = home();
        // Article index 1 is at adapter position headers + 1, which is the row clicked below.
        ArticleBean article = list().getArticleList().get(1);
        list().performItemClick(null, list().getHeaderViewsCount() + 1, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(article.getId(), open.getIntExtra("arid", 0));
        // The opened article becomes the newest history entry, at index 0.
        assertEquals(article.getId(), HistoryUtil.getHistoryList(context()).get(0).getId());
    }

    /** Taps the ✕ of the first row that has one and answers the popup with "不感兴趣"; gives that row's article. */
    private static ArticleBean dismissFirst(HomeActivity activity) {
        // Scrolls past the headers and idles so the first article rows have views whose ✕ can be
        // found.
        list().setSelection(list().getHeaderViewsCount() + 1);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list().getChildCount(); i++) {
            View close = list().getChildAt(i).findViewById(R.id.ignore_iv);
            if (close != null && close.getVisibility() == View.VISIBLE) {
                // The ✕ carries its article's index in the article list as its tag.
                ArticleBean article = list().getArticleList().get((Integer) close.getTag());
                close.performClick();
                // The not-interested option is in the latest popup window, which the ✕ tap opened.
                shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.not_like_tv).performClick();
                return article;
            }
        }
        throw new AssertionError("no row with ✕");
    }

    @Test
    public void dismissingAnArticleNeedsALoginThenLeavesItOut() {
        HomeActivity activity = home();
        ArticleBean article = dismissFirst(activity);
        // While logged out, the dismissal starts LoginActivity and the article stays in the list.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ids(list().getArticleList()).contains(article.getId()));

        login("13800008002");
        // A fresh home screen picks up the login, and list() now reads the new activity's page.
        activity = home();
        article = dismissFirst(activity);
        assertFalse(ids(list().getArticleList()).contains(article.getId()));
        final int id = article.getId();
        // The removal also reaches the server, whose first page eventually stops containing the
        // article.
        idleUntil(() -> !serverPage("-1", "0").contains(id));
    }

    /** Turns the channels at these rows of 频道 on or off and comes back. */
    private static void toggleChannels(HomeActivity home, int... rows) {
        // The plus icon starts the channel editor; the test builds that editor from the recorded
        // intent itself.
        home.findViewById(R.id.channel_plus_iv).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        ArticleChannelActivity activity = Robolectric.buildActivity(ArticleChannelActivity.class, edit).setup().get();
        ListView channels = activity.findViewById(R.id.listview);
        // Each click toggles the channel at that row; rows come from the laid-out children, so
        // only rows on screen can be used.
        for (int row : rows) channels.performItemClick(channels.getChildAt(row), row, row);
        activity.findViewById(R.id.left_btn).performClick();
        // Hands the editor's result back as if it had finished, which is what makes the home
        // screen rebuild its strip.
        shadowOf(home).receiveResult(edit, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }

    /** Whether the list shows a row besides its headers and articles: the hot row. */
    private static boolean hotRowShown() {
        // With one banner header and ten articles the plain rows number 11, so an adapter count of
        // 12 means the hot row is there.
        return list().getAdapter().getCount() > list().getHeaderViewsCount() + list().getArticleList().size();
    }

    @Test
    public void aHotRowAtANegativePositionIsOff() {
        // The call's result is the stored hot-slider data, which the finally block puts back so
        // later tests see the original.
        String hot = server.setData("hotSlider", null);
        try {
            // Changes only the position, from 3 to -1.
            server.setData("hotSlider", hot.replace("\"position\":3", "\"position\":-1"));
            home();
            settle();
            // A negative position must keep the hot row out of the adapter entirely.
            assertFalse(hotRowShown());
        } finally {
            server.setData("hotSlider", hot);
        }
    }

    @Test
    public void aChannelTurnedOffLeavesTheStrip() {
        final HomeActivity home = home();
        idleUntil(() -> strip(home).size() == 4);
        // Row 1 of the editor is 科技.
        toggleChannels(home, 1);
        idleUntil(() -> strip(home).size() == 3);
        assertEquals("[推荐, 财经, 生活]", strip(home).toString());

        // the next start merges the server's channels in and keeps it off
        final HomeActivity next = home();
        idleUntil(() -> strip(next).size() == 3);
        assertEquals("[推荐, 财经, 生活]", strip(next).toString());
    }

    @Test
    public void editedChannelsEachShowTheirOwnArticles() {
        final HomeActivity home = home();
        RecyclerView channels = home.findViewById(R.id.channel_list_view);
        idleUntil(() -> strip(home).size() == 4);
        channels.getChildAt(1).performClick();
        idleUntil(() -> list().getArticleList() != null && ids(list().getArticleList()).equals(serverPage("1", "0")));
        // Turning off rows 0 and 1 removes 推荐 and 科技, including the page being viewed, so the page
        // must move to 财经 (channel 2).
        toggleChannels(home, 0, 1);
        idleUntil(() -> strip(home).size() == 2 && list().getArticleList() != null && ids(list().getArticleList()).equals(serverPage("2", "0")));
        assertEquals("[财经, 生活]", strip(home).toString());
        channels.getChildAt(1).performClick();
        idleUntil(() -> list().getArticleList() != null && ids(list().getArticleList()).equals(serverPage("3", "0")));

        // the next start shows the first chosen channel, with no banner
        home();
        assertEquals(serverPage("2", "0"), ids(list().getArticleList()));
        // With 推荐 off, a second of idle time must still add no header row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, list().getHeaderViewsCount());
    }

    @Test
    public void aPageTakenByAnotherChannelKeepsNothingOfTheOld() {
        final HomeActivity home = home();
        // Starts from a page that has the hot row, so the switch below has something to clear.
        idleUntil(() -> strip(home).size() == 4 && hotRowShown());
        // Turning off 推荐 moves the shown page to 科技, which must drop both the hot row and the
        // banner header.
        toggleChannels(home, 0);
        idleUntil(() -> list().getArticleList() != null && ids(list().getArticleList()).equals(serverPage("1", "0")));
        settle();
        assertFalse(hotRowShown());
        assertEquals(0, list().getHeaderViewsCount());
        // 科技 fits on one page, so load-more is off; 推荐 back on page 0 loads more again
        assertFalse(HomeFragment.refreshLayout.isEnableLoadmore());
        toggleChannels(home, 0);
        // Turning 推荐 back on reloads it from offset 0, so a load-more then grows the list past its
        // first ten again.
        idleUntil(() -> list().getArticleList() != null && ids(list().getArticleList()).equals(serverPage("-1", "0")));
        settle();
        HomeFragment.refreshLayout.autoLoadmore();
        idleUntil(() -> list().getArticleList().size() > 10);
    }

    @Test
    public void theLastShownChannelStaysOn() {
        home();
        ArticleChannelActivity activity = Robolectric.buildActivity(ArticleChannelActivity.class).setup().get();
        ListView channels = activity.findViewById(R.id.listview);
        for (int i = 0; i < 4; i++) {
            // Tries to uncheck all four channels; the last uncheck is refused with a toast, so
            // only row 3 stays checked.
            channels.performItemClick(channels.getChildAt(i), i, i);
        }
        assertEquals("至少保留一个频道", ShadowToast.getTextOfLatestToast());
        assertEquals(1, channels.getCheckedItemCount());
        assertTrue(channels.isItemChecked(3));
    }

    @Test
    public void aFeedThatCannotLoadSaysSo() {
        // With the server unreachable from the start, the first feed request fails and the failure
        // toast appears.
        System.setProperty("dorrelor.server", "http://127.0.0.1:1/");
        Robolectric.buildActivity(HomeActivity.class).setup();
        idleUntil(() -> "获取信息失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }
}
