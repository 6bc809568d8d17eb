/*
 * Checks the article reading history: newest first, each article listed once, at most 100 kept,
 * and a list saved in one run kept when a new run adds to it. HistoryUtil holds a static cached
 * list beside the stored one. newProcess clears that cache by reflection, so the next call loads
 * from storage as a fresh process would.
 */
package com.dorrelor.android.utils;

import com.dorrelor.android.request.bean.ArticleBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HistoryUtilTest {

    /** A new process starts with no cached list: only the stored one is there. */
    @Before
    public void newProcess() throws Exception {
        Field cache = HistoryUtil.class.getDeclaredField("_sHistoryList");
        cache.setAccessible(true);
        // The field is static, so the target object passed is null.
        cache.set(null, null);
    }

    private static ArticleBean article(int id) {
        ArticleBean bean = new ArticleBean();
        bean.setId(id);
        return bean;
    }

    @Test
    public void latestComesFirstAndAnArticleStandsOnce() {
        HistoryUtil.addHistory(RuntimeEnvironment.getApplication(), article(1));
        HistoryUtil.addHistory(RuntimeEnvironment.getApplication(), article(2));
        // Reading article 1 again moves it to the front rather than adding a second entry.
        HistoryUtil.addHistory(RuntimeEnvironment.getApplication(), article(1));
        List<ArticleBean> list = HistoryUtil.getHistoryList(RuntimeEnvironment.getApplication());
        assertEquals(2, list.size());
        assertEquals(1, list.get(0).getId());
        assertEquals(2, list.get(1).getId());
    }

    @Test
    public void theNewestHundredAreKept() {
        for (int id = 1; id <= 101; id++) HistoryUtil.addHistory(RuntimeEnvironment.getApplication(), article(id));
        List<ArticleBean> list = HistoryUtil.getHistoryList(RuntimeEnvironment.getApplication());
        assertEquals(100, list.size());
        assertEquals(101, list.get(0).getId());
        // Article 1, the oldest of the 101, is the one dropped.
        assertEquals(2, list.get(99).getId());
    }

    @Test
    public void firstArticleReadInANewRunKeepsTheSavedHistory() throws Exception {
        HistoryUtil.addHistory(RuntimeEnvironment.getApplication(), article(7));
        // Adding 8 with no cache has to start from the stored list that holds 7, or 7 would be
        // lost. Clearing the cache again makes the read below come from storage.
        newProcess();
        HistoryUtil.addHistory(RuntimeEnvironment.getApplication(), article(8));
        newProcess();
        List<ArticleBean> list = HistoryUtil.getHistoryList(RuntimeEnvironment.getApplication());
        assertEquals(2, list.size());
        assertEquals(8, list.get(0).getId());
        assertEquals(7, list.get(1).getId());
    }
}
