/*
 * Covers search. The home screen's hint rotates, and tapping it opens the search screen with that
 * keyword; the results are listed and a result opens its article. A blank keyword sends nothing,
 * and a search with no hits says so.
 */
package com.dorrelor.android.search;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.article.ArticleActivity;
import com.dorrelor.android.home.HomeActivity;
import com.dorrelor.android.request.bean.ArticleBean;
import com.dorrelor.android.views.ArticleListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends ServerEnv {

    /**
     * Builds and sets up SearchActivity with the keyword in the "keyword" extra, the same extra
     * the home hint sets when tapped.
     */
    private static SearchActivity search(String keyword) {
        return Robolectric.buildActivity(SearchActivity.class,
                new Intent(context(), SearchActivity.class).putExtra("keyword", keyword)).setup().get();
    }

    @Test
    public void feedHintRotatesAndItsSearchListsTheResults() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final TextView hint = home.findViewById(R.id.right_btn);
        idleUntil(() -> hint.getText().toString().equals("手机"));
        // The hint first shows one keyword; after six more seconds of main-looper time it must
        // show the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("理财", hint.getText().toString());

        hint.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("理财", intent.getStringExtra("keyword"));
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        final ArticleListView list = activity.findViewById(R.id.listview);
        idleUntil(() -> list.getArticleList() != null);
        assertEquals(1, list.getArticleList().size());
        assertEquals("理财新规落地，收益怎么变", list.getArticleList().get(0).getTitle());

        // a result opens the article as the feed does
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());
        // The article id travels as the int extra "arid", read here with 0 as the default.
        assertEquals(list.getArticleList().get(0).getId(), open.getIntExtra("arid", 0));
    }

    @Test
    public void emptyKeywordIsNotSentAndNoResultIsSaid() {
        // The keyword is only spaces. After a second of idling, no list has been set and no toast
        // raised, which shows nothing was sent.
        SearchActivity activity = search("  ");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(((ArticleListView) activity.findViewById(R.id.listview)).getArticleList());
        assertNull(ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.search_et)).setText("没有这篇");
        // A keyword with no match toasts the no-result message and leaves an empty list, not a
        // null one.
        activity.findViewById(R.id.right_btn).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("没有搜索到相关内容", ShadowToast.getTextOfLatestToast());
        assertTrue(((ArticleListView) activity.findViewById(R.id.listview)).getArticleList().isEmpty());
    }
}
