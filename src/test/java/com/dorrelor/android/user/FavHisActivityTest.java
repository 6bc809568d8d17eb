/*
 * Robolectric tests for the screen with a favourites page and a reading history page. Favourites
 * are made through the server API. Opening a row from either list must start ArticleActivity with
 * the article id in the "arid" extra. The history is expected to list what was read, newest first.
 * It must also survive a simulated restart, made by clearing HistoryUtil's static cached list
 * before and after each test and in the middle of one, so only the stored copy is left. Another
 * test checks the toast for an empty favourites list.
 */
package com.dorrelor.android.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.article.ArticleActivity;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.utils.HistoryUtil;
import com.dorrelor.android.views.ArticleListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FavHisActivityTest extends ServerEnv {

    /** A new run of the app starts without HistoryUtil's cached list: only the stored one is there. */
    @Before
    @After
    public void newRun() throws Exception {
        // The field is private and static, so it is reached by reflection, and setting it to null
        // needs no instance.
        Field cache = HistoryUtil.class.getDeclaredField("_sHistoryList");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    /** The list of page 0 (favourites) or 1 (history) of the screen's pager. */
    private static ArticleListView page(Activity a, int index) {
        // Child 2 of the viewPager layout holds the pages and child 0 holds the tabs. The index
        // picks the page's list inside child 2.
        ViewGroup tabs = a.findViewById(R.id.viewPager);
        return (ArticleListView) ((ViewGroup) tabs.getChildAt(2)).getChildAt(index);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.titleTv)).getText().toString());
        }
        return titles;
    }

    /** Taps a row and says which article it opened. */
    private static int open(Activity a, ListView list, int position) {
        // performItemClick is given a freshly built row view, which is enough for the screen's
        // click listener to read the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), next.getComponent().getClassName());
        return next.getIntExtra("arid", 0);
    }

    /** Taps the history tab and gives its list. */
    private static ArticleListView historyTab(Activity a) {
        ViewGroup tabs = a.findViewById(R.id.viewPager);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(1, ((com.dorrelor.android.views.ViewPager) tabs).getCurrentItem());
        return page(a, 1);
    }

    @Test
    public void favouritesListAndTheArticlesReadShowNewestFirstAcrossRestarts() throws Exception {
        login("13800010040");
        // Article 101 is favourited before 102, and the list shows 102 first, so favourites come
        // newest first.
        RequestFactory.getInstance().api().fav("article", 101, 1).blockingFirst();
        RequestFactory.getInstance().api().fav("article", 102, 1).blockingFirst();
        ActivityController<FavHisActivity> c = Robolectric.buildActivity(FavHisActivity.class).setup();
        FavHisActivity screen = c.get();
        ArticleListView fav = page(screen, 0);
        idleUntil(() -> fav.getAdapter().getCount() == 2);
        List<String> favTitles = titles(fav);
        assertEquals(Arrays.asList("人工智能助手走进千家万户", "新一代手机芯片发布，续航提升三成"), favTitles);
        assertEquals(102, open(screen, fav, 0));
        assertEquals(101, open(screen, fav, 1));
        // Pausing and resuming lets the screen reload the history that the two openings just
        // recorded.
        c.pause().resume();
        // Article 102 was read before 101, so newest-first history is the favourites order
        // reversed: [101's title, 102's title].
        Collections.reverse(favTitles);
        assertEquals(favTitles, titles(historyTab(screen)));

        // With the cache cleared, the new instance can only show the history kept in storage, and
        // it must match the order seen before.
        newRun();
        FavHisActivity again = Robolectric.buildActivity(FavHisActivity.class).setup().get();
        ArticleListView his = historyTab(again);
        assertEquals(favTitles, titles(his));
        // Position 1 of the history is article 102, the first one read.
        assertEquals(102, open(again, his, 1));
    }

    @Test
    public void emptyFavouritesAreTold() {
        login("13800010041");
        Robolectric.buildActivity(FavHisActivity.class).setup();
        idleUntil(() -> "您的收藏夹还是空的哦".equals(ShadowToast.getTextOfLatestToast()));
    }
}
